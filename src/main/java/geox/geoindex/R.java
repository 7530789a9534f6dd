package geox.geoindex;

public final class R {
    public static final class attr {
		public static final int actionbarCompatItemHomeStyle=0x7f010002;
        public static final int actionbarCompatItemStyle=0x7f010001;
        public static final int actionbarCompatProgressIndicatorStyle=0x7f010003;
        public static final int actionbarCompatTitleStyle=0x7f010000;
        /** BezelImageView specific attributes. */
        public static final int borderDrawable=0x7f010005;
        public static final int maskDrawable=0x7f010004;
    }
    public static final class color {
        public static final int actionbar_title_color=0x7f050000;
        public static final int background_color=0x7f050001;
        public static final int background_color_for_pager=0x7f050004;
        public static final int border_area_color=0x7f050003;
        public static final int foreground_color=0x7f050002;
        public static final int radio_off=0x7f050006;
        public static final int radio_off_pressed=0x7f050008;
        public static final int radio_on=0x7f050005;
        public static final int radio_on_pressed=0x7f050007;
        public static final int custom_theme_color=0x7f050009;
    }
    public static final class dimen {
        public static final int actionbar_compat_button_home_width=0x7f060002;
        public static final int actionbar_compat_button_width=0x7f060001;
        public static final int actionbar_compat_height=0x7f060000;
    }
    public static final class drawable {
        public static final int actionbar_compat_item=0x7f020000;
        public static final int actionbar_compat_item_focused=0x7f020001;
        public static final int actionbar_compat_item_pressed=0x7f020002;
        public static final int actionbar_shadow=0x7f020003;
        public static final int address_for_random_route_off=0x7f020004;
        public static final int address_for_random_route_on=0x7f020005;
        public static final int addresses_off=0x7f020006;
        public static final int addresses_on=0x7f020007;
        public static final int animated_icon=0x7f020008;
        public static final int antenna=0x7f020009;
        public static final int antenna_off=0x7f02000a;
        public static final int appointment=0x7f02000b;
        public static final int arabic_radio_button=0x7f02000c;
        public static final int bbox=0x7f02000d;
        public static final int button_radio=0x7f02000e;
        public static final int button_radio_start=0x7f02000f;
        public static final int existmap=0x7f020010;
        public static final int graymaker=0x7f020011;
        public static final int greenmarker=0x7f020012;
        public static final int greenmarker_inabled=0x7f020013;
        public static final int ic_action_refresh=0x7f020014;
        public static final int ic_action_search=0x7f020015;
        public static final int ic_action_share=0x7f020016;
        public static final int ic_launcher=0x7f020017;
        public static final int ic_menu_share=0x7f020018;
        public static final int icon=0x7f020019;
        public static final int invalid=0x7f02001a;
        public static final int invisible=0x7f02001b;
        public static final int lang_chooser=0x7f02001c;
        public static final int locked=0x7f02001d;
        public static final int login=0x7f02001e;
        public static final int logout=0x7f02001f;
        public static final int menu_more=0x7f020020;
        public static final int missingimage=0x7f020021;
        public static final int my_position=0x7f020022;
        public static final int my_position_on_map=0x7f020023;
        public static final int nomap=0x7f020024;
        public static final int offline=0x7f020025;
        public static final int online=0x7f020026;
        public static final int project_info_off=0x7f020027;
        public static final int project_info_on=0x7f020028;
        public static final int projects_off=0x7f020029;
        public static final int projects_on=0x7f02002a;
        public static final int questionaire=0x7f02002b;
        public static final int radio_off=0x7f02002c;
        public static final int radio_off_pressed=0x7f02002d;
        public static final int radio_on=0x7f02002e;
        public static final int radio_on_pressed=0x7f02002f;
        public static final int rec_off=0x7f020030;
        public static final int rec_on=0x7f020031;
        public static final int redmarker=0x7f020032;
        public static final int redmarker_inabled=0x7f020033;
        public static final int satellite=0x7f020034;
        public static final int satellite_off=0x7f020035;
        public static final int tab_off=0x7f020036;
        public static final int tab_on=0x7f020037;
        public static final int tab_pressed=0x7f020038;
        public static final int tasks_off=0x7f020039;
        public static final int tasks_on=0x7f02003a;
        public static final int valid=0x7f02003b;
        public static final int yellowmarker=0x7f02003c;
        public static final int yellowmarker_inabled=0x7f02003d;
    }
	public static final class edit {
        public static final int viewFlipper=0x7f0b0000;
        public static final int resp_language_title=0x7f0b0001;
        public static final int resp_language=0x7f0b0002;
        public static final int resp_language_other_value=0x7f0b0003;
        public static final int country=0x7f0b0004;
        public static final int region=0x7f0b0005;
        public static final int settlement=0x7f0b0006;
        public static final int postal_code=0x7f0b0007;
        public static final int street=0x7f0b0008;
        public static final int house_number=0x7f0b0009;
        public static final int floor=0x7f0b000a;
        public static final int door_number=0x7f0b000b;
        public static final int latLonLayout=0x7f0b000c;
        public static final int lat=0x7f0b000d;
        public static final int lon=0x7f0b000e;
        public static final int btStartInverseGeocoding=0x7f0b000f;
        public static final int btGetCoordinates=0x7f0b0010;
        public static final int description=0x7f0b0011;
        public static final int resp_first_name=0x7f0b0012;
        public static final int resp_middle_name=0x7f0b0013;
        public static final int resp_last_name=0x7f0b0014;
        public static final int resp_age=0x7f0b0015;
        public static final int resp_household=0x7f0b0016;
        public static final int resp_other=0x7f0b0017;
        public static final int phone_number=0x7f0b0018;
        public static final int groupGender=0x7f0b0019;
        public static final int rbGenderMale=0x7f0b001a;
        public static final int rbGenderFemale=0x7f0b001b;
        public static final int date_picker=0x7f0b001c;
        public static final int time_picker=0x7f0b001d;
        public static final int btAppointment=0x7f0b001e;
        public static final int btCancel=0x7f0b001f;
        public static final int btConfirm=0x7f0b0020;
        public static final int btCancelGeocoding=0x7f0b0021;
        public static final int btConfirmGeocoding=0x7f0b0022;

    }    
	public static final class id {
        public static final int actionbar_compat=0x7f070000;
        public static final int actionbar_compat_title=0x7f070001;
        public static final int actionbar_compat_subtitle=0x7f070002;
        public static final int actionbar_compat_item_refresh_progress=0x7f070003;
        public static final int actionbar_compat_item_refresh=0x7f070004;
        public static final int menu_refresh=0x7f070005;
        public static final int linearLayout1=0x7f070006;
        public static final int back=0x7f070007;
        public static final int select=0x7f070008;
        public static final int scrollView1=0x7f070009;
        public static final int radioGroup1=0x7f07000a;
        public static final int rbInvalidAddress=0x7f07000b;
        public static final int rbSingleFlat=0x7f07000c;
        public static final int rbMultipleFlat=0x7f07000d;
        public static final int editTextNumberOfFlats=0x7f07000e;
        public static final int textView1=0x7f070017;
        public static final int linearLayout2=0x7f070014;
        public static final int linearLayout3=0x7f070013;
        public static final int scrollView=0x7f07000f;
        public static final int linearLayoutContent=0x7f070010;
        public static final int table_details=0x7f070011;
        public static final int filter=0x7f070012;
        public static final int confirm=0x7f070023;
        public static final int cancel=0x7f070024;
        public static final int imageView1=0x7f070021;
        public static final int imageView2=0x7f070022;
        public static final int btBack=0x7f070025;
        public static final int gallery1=0x7f070026;
        public static final int infoLabel=0x7f070027;
        public static final int details=0x7f070028;
        public static final int map=0x7f07002a;
        public static final int task_history=0x7f070029;
        public static final int progressBar1=0x7f070015;
        public static final int textView2=0x7f070016;
        public static final int textView3=0x7f070049;
        public static final int rb10dip=0x7f070018;
        public static final int rb15dip=0x7f070019;
        public static final int rb23dip=0x7f07001a;
        public static final int rb30dip=0x7f07001b;
        public static final int textViewBiggest=0x7f07001c;
        public static final int textViewBigger=0x7f07001d;
        public static final int textViewNormal=0x7f07001e;
        public static final int textViewSmaller=0x7f07001f;
        public static final int textViewSmallest=0x7f070020;
        public static final int imageViewSyncState=0x7f070034;
        public static final int textViewError=0x7f070033;
        public static final int btLogin=0x7f070032;
        public static final int cbOfflineLogin=0x7f070031;
        public static final int cbShowPassword=0x7f07002f;
        public static final int cbRememberMe=0x7f070030;
        public static final int editTextPassword=0x7f07002e;
        public static final int textViewPassword=0x7f07002d;
        public static final int editTextUsername=0x7f07002c;
        public static final int textViewUsername=0x7f07002b;
        public static final int tableLayout1=0x7f070037;
        public static final int btCancel=0x7f070036;
        public static final int btConfirm=0x7f070035;
        public static final int btSelect=0x7f07003e;
        public static final int editTextAndroidID=0x7f07003f;
        public static final int btChange=0x7f070040;
        public static final int btReset=0x7f070041;
        public static final int listViewPersons=0x7f07003d;
        public static final int btDraw=0x7f07003c;
        public static final int btNewPerson=0x7f07003b;
        public static final int linearLayoutScrollerContent=0x7f07003a;
        public static final int editTextGender=0x7f070039;
        public static final int editTextAge=0x7f070038;
        public static final int editTextNumberOfPerson=0x7f070042;
        public static final int textViewTargetPopulation=0x7f070043;
        public static final int textViewTaskDetails=0x7f070044;
        public static final int listViewTaskTryings=0x7f070046;
        public static final int separator1=0x7f070045;
        public static final int textViewStatusBar=0x7f070047;
        public static final int welcome_layout=0x7f070048;
        public static final int text_view_program_info=0x7f07004a;
    }
    public static final class geo_index_map {
        public static final int cbShowActiveTasksAndAddresses=0x7f0e0004;
        public static final int cbShowActiveStartPoints=0x7f0e0005;
        public static final int cbShowInactiveTasksAndAddresses=0x7f0e0006;
        public static final int cbShowInactiveStartPoints=0x7f0e0007;
        public static final int cbShowOwnPositionMarkers=0x7f0e0003;
        public static final int radioGroupChangeView=0x7f0e0000;  
        public static final int rbSatteliteView=0x7f0e0001;
        public static final int rbStreetView=0x7f0e0002;
        public static final int miChangeView=0x7f0e0009;
        public static final int miZoomToBB=0x7f0e000a;
        public static final int miShowOwnPosition=0x7f0e0008;
        public static final int miMarkers=0x7f0e000b;
        public static final int set_map_source_file=0x7f0e000c;
    }
	public static final class layout {
        public static final int actionbar_compat=0x7f030000;
        public static final int actionbar_indeterminate_progress=0x7f030001;
        public static final int address_selecting=0x7f030002;
        public static final int contact_sheet_dialog=0x7f030003;
        public static final int details=0x7f030004;
        public static final int edit=0x7f030005;
        public static final int error_reporter=0x7f030006;
        public static final int font_settings=0x7f030007;
        public static final int geoindex_map_layout=0x7f030008;
        public static final int get_coordinates=0x7f030009;
        public static final int image_gallery_for_questionnaire=0x7f03000a;
        public static final int item_select_layout=0x7f03000b;
        public static final int login=0x7f03000c;
        public static final int main=0x7f03000d;
        public static final int media_player_dialog=0x7f03000f;
        public static final int min_q_closer=0x7f030010;
        public static final int mini_layouts=0x7f030011;
        public static final int multi_line_list_item=0x7f030012;
        public static final int new_person=0x7f030013;
        public static final int redefine_android_id=0x7f030017;
        public static final int selecting_person=0x7f030018;
        public static final int test=0x7f03001d;
        public static final int map_layers_dialog=0x7f03000e;
        public static final int welcome=0x7f03001e;
        public static final int task_info=0x7f03001a;
        public static final int task_info_ar=0x7f03001b;
        public static final int quota_person_selection_app=0x7f030016;
        public static final int task_details=0x7f030019;
        public static final int task_snipper_row=0x7f03001c;
        public static final int questionnaire_dialog=0x7f030014;
        public static final int questionnaire_web_view=0x7f030015;
    }
    public static final class mini_layouts {
        public static final int linear_layout = 0x7f120000;
    }
    public static final class multi_line_list_item {
        public static final int button1 = 0x7f130000;
        public static final int textViewLarge = 0x7f130001;
        public static final int textViewSmall = 0x7f130002;
        public static final int textViewMedium = 0x7f130003;
    }
    public static final class main {
		/*linear layouts*/
        public static final int layout_project_details=0x7f0f000a;
        public static final int layoutClearFilters=0x7f0f000e;
        public static final int linear_layout_addresses=0x7f0f0013;
        public static final int linear_layout_address_start_point=0x7f0f0015;
        
        /*listviews*/
        public static final int listViewProjects=0x7f0f0009;
        public static final int listViewTasks=0x7f0f0012;
        public static final int listViewAddresses=0x7f0f0014;
        public static final int listViewAddressesForRandomRoute=0x7f0f0016;
        
        /*text view*/
        public static final int textViewStatusBar=0x7f0f0008;
        public static final int project_name=0x7f0f000b;
        public static final int project_details=0x7f0f000c;
        public static final int project_p_target=0x7f0f000d;
        public static final int textViewClearFilters=0x7f0f0010;
        /*pager*/
        public static final int horizontalPager=0x7f0f0007;
        
        /*spinner*/
        public static final int spinnerSortTasks=0x7f0f0011;
        
        /*buttons*/
        public static final int btClearFilters=0x7f0f000f;
        
        /*footer*/
        public static final int footer=0x7f0f0000;
        public static final int radioGroupFooter=0x7f0f0001;
        public static final int rbFooter1=0x7f0f0002;
        public static final int rbFooter2=0x7f0f0003;
        public static final int rbFooter3=0x7f0f0004;
        public static final int rbFooter4=0x7f0f0005;
        public static final int rbFooter5=0x7f0f0006;
    }
    
    public static final class min_q_closer {
        /**linear layouts*/
        public static final int linearLayout2=0x7f110004;
        /**text view*/
        public static final int textViewMessage=0x7f110005;
        /**check boxes*/
        public static final int cbContinue=0x7f110006;
        public static final int cbCloseTask=0x7f110007;
        public static final int cbCloseAddress=0x7f110008;
        public static final int cbCloseAddressStartPoint=0x7f110009;
        /**button*/
        public static final int btConfirm=0x7f110001;
        public static final int btCancel=0x7f110002;
        /**others*/
        public static final int linearLayout1=0x7f110000;
        public static final int scrollView1=0x7f110003;   
        
    }

    public static final class media_player {
    	/*linear layout*/	
    	public static final int linearLayout1=0x7f100000;
    	/*button*/
    	public static final int btPlay=0x7f100002;
    	public static final int btStop=0x7f100003;
    	public static final int btPrev=0x7f100001;
    	public static final int btNext=0x7f100004;
    	
    	/*others*/
    	public static final int listView1=0x7f100005;
	}
    
    public static final class questionnaires {
        public static final int scroller=0x7f140000;        
        public static final int progressBar1=0x7f140008;
        public static final int layoutItems=0x7f140003;
        public static final int layoutPrevNextButton=0x7f140004;
        
        public static final int layoutTitle=0x7f140002;
        public static final int lbTitle=0x7f140001;
                
        public static final int btConfirm=0x7f140007;        
        public static final int btNext=0x7f140006;
        public static final int btPrevious=0x7f140005;        
       
    }
    public static final class geoindex_map_layout {
    	public static final int progress_bar=0x7f0d0004;
    	public static final int progress_text_view=0x7f0d0005;
    	public static final int progress_layout=0x7f0d0003;
    	
    	public static final int mapview=0x7f0d0000;
    	
    	public static final int btShowAll=0x7f0d0002;
    	public static final int btShowOwnPosition=0x7f0d0001;
    }
    
    public static final class menu_bar {
        public static final int addresses_for_random_route=0x7f170007;
        public static final int login=0x7f170000;
        public static final int change_lang=0x7f170001;
        public static final int change_font_size=0x7f170002;
        public static final int changeProject=0x7f170003;
        public static final int project_details=0x7f170004;
        public static final int tasks=0x7f170005;
        public static final int addresses=0x7f170006;        
        public static final int create_task=0x7f170008;
        public static final int synch_state=0x7f170009;
        public static final int force_sync=0x7f17000b;
        public static final int give_back_phone=0x7f17000a;
        public static final int logout=0x7f17000c;
        public static final int redefine_android_id=0x7f17000d;
        public static final int details=0x7f17000e;
        public static final int synch_state_online=0x7f17000f;
        public static final int synch_state_offline=0x7f170010;
    }
    
    public static final class menu {
        public static final int global_menu=0x7f0a0001;
        public static final int login_menu = 0x7f0a0002;
        public static final int main_menu = 0x7f0a0003;
        public static final int geoindex_map_menu = 0x7f0a0000;
    }
    public static final class raw {
        public static final int auth_public = 0x7f040000;
        public static final int geoindexdb_struct = 0x7f040001;
        public static final int jquery = 0x7f040002;
    }
    public static final class string {
        public static final int DK = 0x7f0800a4;
        public static final int REF = 0x7f0800a5;
        public static final int accuracy = 0x7f08009e;
        public static final int address = 0x7f080036;
        public static final int address_based = 0x7f08002c;
        public static final int address_based_map_based = 0x7f08010a;
        public static final int address_count_from_this = 0x7f08008f;
        public static final int address_details = 0x7f08008c;
        public static final int address_level_contact_sheet = 0x7f08007c;
        public static final int address_select = 0x7f080073;
        public static final int address_selection_help = 0x7f08005b;
        public static final int addresses = 0x7f080021;
        public static final int addresses_for_random_route = 0x7f080022;
        public static final int alert = 0x7f0800ba;
        public static final int all_fields_needs_to_be_filled = 0x7f080076;
        public static final int all_random_route_addresses = 0x7f08000e;
        public static final int all_tasks = 0x7f080030;
        public static final int all_tasks_and_addresses = 0x7f080055;
        public static final int alternate_title = 0x7f080003;
        public static final int android_id = 0x7f080100;
        public static final int app_name = 0x7f080001;
        public static final int appointment = 0x7f0800b1;
        public static final int authentication = 0x7f080018;
        public static final int available_random_route_addresses = 0x7f08000f;
        public static final int available_tasks = 0x7f08002e;
        public static final int back = 0x7f080014;
        public static final int bad_date = 0x7f08003e;
        public static final int bad_date_the_project_ending_time_is_earlier = 0x7f0800c7;
        public static final int birthday = 0x7f0800a2;
        public static final int can_not_select_muliple_subtasks = 0x7f08010d;
        public static final int cancel = 0x7f080013;
        public static final int cancel_person_selection_confirm = 0x7f08007a;
        public static final int cant_open_db = 0x7f08002a;
        public static final int ceo_full_name = 0x7f08011f;
        public static final int ceo_position = 0x7f080120;
        public static final int change = 0x7f0800fe;
        public static final int change_fonts_size = 0x7f0800f4;
        public static final int change_lang = 0x7f0800c0;
        public static final int change_project = 0x7f08001e;
        public static final int change_screen = 0x7f080040;
        public static final int choose_lang = 0x7f0800be;
        public static final int clear_filters = 0x7f08003f;
        public static final int close_address = 0x7f0800ae;
        public static final int close_start_point = 0x7f0800af;
        public static final int close_task = 0x7f0800ad;
        public static final int company_name = 0x7f08011e;
        public static final int completed = 0x7f080080;
        public static final int completed_interviews = 0x7f080082;
        public static final int completed_tasks = 0x7f08002f;
        public static final int confirm = 0x7f080035;
        public static final int cont_email = 0x7f080126;
        public static final int cont_name = 0x7f080124;
        public static final int cont_phone = 0x7f080125;
        public static final int contact_sheet = 0x7f080058;
        public static final int continue_selected = 0x7f0800c8;
        public static final int country = 0x7f080044;
        public static final int create_address = 0x7f080047;
        public static final int create_task = 0x7f080024;
        public static final int dateformat = 0x7f080005;
        public static final int dateformat_short = 0x7f080006;
        public static final int default_lang = 0x7f080087;
        public static final int define_address = 0x7f080074;
        public static final int delete_map = 0x7f0800e9;
        public static final int description = 0x7f080052;
        public static final int details = 0x7f080029;
        public static final int door_level_contact_sheet = 0x7f08007d;
        public static final int door_number = 0x7f08003d;
        public static final int download_aborted = 0x7f0800eb;
        public static final int download_map = 0x7f0800e8;
        public static final int draw = 0x7f0800f8;
        public static final int end_date = 0x7f080086;
        public static final int exit = 0x7f080011;
        public static final int female = 0x7f080051;
        public static final int file_not_found = 0x7f0800d2;
        public static final int filter = 0x7f080033;
        public static final int floor = 0x7f08003c;
        public static final int force_sync = 0x7f0800bc;
        public static final int gender = 0x7f080079;
        public static final int geocoding = 0x7f08007f;
        public static final int get_coords = 0x7f08009d;
        public static final int give_back_phone = 0x7f0800a0;
        public static final int give_this_responses = 0x7f080117;
        public static final int google_maps = 0x7f0800f1;
        public static final int hello = 0x7f080000;
        public static final int house_number = 0x7f080046;
        public static final int identifier = 0x7f080010;
        public static final int image_gallery = 0x7f0800ee;
        public static final int in_hall = 0x7f080053;
        public static final int indefinitely = 0x7f0800cb;
        public static final int individual = 0x7f08002d;
        public static final int instuction = 0x7f0800bf;
        public static final int invalid_address = 0x7f08005f;
        public static final int invalid_number = 0x7f0800a7;
        public static final int inverse_geocoding = 0x7f080075;
        public static final int is_closed = 0x7f08008d;
        public static final int is_out_of_range = 0x7f0800a6;
        public static final int last = 0x7f080118;
        public static final int lat = 0x7f080048;
        public static final int list_based_dwelling = 0x7f0800da;
        public static final int list_based_individual = 0x7f0800dc;
        public static final int locality = 0x7f080037;
        public static final int login = 0x7f080016;
        public static final int login_trying = 0x7f080017;
        public static final int logout = 0x7f080015;
        public static final int lon = 0x7f080049;
        public static final int male = 0x7f080050;
        public static final int map = 0x7f080025;
        public static final int map_based_address = 0x7f0800db;
        public static final int map_view = 0x7f080095;
        public static final int markers = 0x7f08009c;
        public static final int max_q_per_address = 0x7f080089;
        public static final int max_q_per_household = 0x7f08008a;
        public static final int max_response_count_is = 0x7f0800c9;
        public static final int media_count = 0x7f0800d0;
        public static final int media_next = 0x7f0800cc;
        public static final int media_play = 0x7f0800d6;
        public static final int media_player = 0x7f0800d1;
        public static final int media_prev = 0x7f0800cd;
        public static final int media_record = 0x7f0800d4;
        public static final int media_start = 0x7f0800ce;
        public static final int media_start_recording = 0x7f0800d8;
        public static final int media_stop = 0x7f0800cf;
        public static final int media_stop_record = 0x7f0800d5;
        public static final int media_stop_recording = 0x7f0800d9;
        public static final int min_count_of_succesful_task = 0x7f080090;
        public static final int min_length_is = 0x7f0800ff;
        public static final int min_q_num_is_accomplished_what_would_you_like_doing = 0x7f0800ac;
        public static final int min_q_per_psu = 0x7f08008b;
        public static final int minimize = 0x7f080012;
        public static final int missing_password = 0x7f08001d;
        public static final int missing_username = 0x7f08001c;
        public static final int multiple_flats = 0x7f08005d;
        public static final int name = 0x7f080038;
        public static final int nearestPoint = 0x7f08011c;
        public static final int network_is_unreachable = 0x7f08010b;
        public static final int network_timeout_error = 0x7f08010c;
        public static final int new_person = 0x7f0800f7;
        public static final int new_persons = 0x7f080105;
        public static final int new_version_is_available_it_will_be_installed_now = 0x7f080007;
        public static final int next = 0x7f080064;
        public static final int no = 0x7f080067;
        public static final int number_of_flats = 0x7f08005e;
        public static final int number_of_persons = 0x7f080062;
        public static final int number_of_target_interviews = 0x7f080081;
        public static final int offline_login = 0x7f0800b0;
        public static final int offline_map = 0x7f0800f0;
        public static final int offline_mode = 0x7f080042;
        public static final int online_mode = 0x7f080041;
        public static final int open_or_hide_grid = 0x7f08012b;
        public static final int open_or_hide_grid_empty = 0x7f08012a;
        public static final int open_tasks = 0x7f080083;
        public static final int original_address = 0x7f080034;
        public static final int other = 0x7f0800b4;
        public static final int other_answer = 0x7f080070;
        public static final int other_language = 0x7f0800b5;
        public static final int password = 0x7f08001a;
        public static final int person_details = 0x7f0800f3;
        public static final int phone_number = 0x7f080039;
        public static final int phone_number_2 = 0x7f080119;
        public static final int phoneid = 0x7f08011b;
        public static final int please_confirm_the_number_of_people_living_in_the_household_with_the_repondent = 0x7f08010e;
        public static final int please_fill_other_language = 0x7f0800b7;
        public static final int please_give_correct_age = 0x7f0800b2;
        public static final int please_give_number_of_flats = 0x7f080061;
        public static final int please_give_number_of_persons = 0x7f080063;
        public static final int please_login = 0x7f080027;
        public static final int please_select = 0x7f080071;
        public static final int please_select_language = 0x7f0800b6;
        public static final int please_select_map = 0x7f0800f2;
        public static final int please_select_one = 0x7f080060;
        public static final int please_select_one_tap_the_question = 0x7f0800bd;
        public static final int please_select_projects = 0x7f080023;
        public static final int please_select_the_question_you_want_to_keep = 0x7f080115;
        public static final int please_wait = 0x7f0800b3;
        public static final int postal_code = 0x7f08003b;
        public static final int prequestionnaire_please_ask_this_person_first = 0x7f080102;
        public static final int press_again_to_exit = 0x7f080032;
        public static final int previous = 0x7f080065;
        public static final int program_update = 0x7f080008;
        public static final int project_details = 0x7f08001f;
        public static final int project_id = 0x7f08000c;
        public static final int project_name = 0x7f08000b;
        public static final int project_type = 0x7f08000d;
        public static final int psu_name = 0x7f080084;
        public static final int questionnaire = 0x7f080059;
        public static final int questionnaire_completed_confirm = 0x7f08006e;
        public static final int random_route = 0x7f08002b;
        public static final int really_back = 0x7f08006b;
        public static final int really_back_before_finishing_questionnaire = 0x7f0800a8;
        public static final int really_back_without_finished_questionnaire = 0x7f08006d;
        public static final int really_back_without_finished_task = 0x7f08006c;
        public static final int really_exit = 0x7f08006a;
        public static final int really_finishing_questionnaire = 0x7f0800c6;
        public static final int recording_in_progress = 0x7f0800d7;
        public static final int recording_interview = 0x7f0800e5;
        public static final int redefine_android_id = 0x7f0800fc;
        public static final int ref_name = 0x7f080122;
        public static final int ref_phone = 0x7f080121;
        public static final int ref_pos = 0x7f080123;
        public static final int region = 0x7f080045;
        public static final int remember_me = 0x7f08001b;
        public static final int reset = 0x7f0800fd;
        public static final int resp_age = 0x7f08004d;
        public static final int resp_first_name = 0x7f08004a;
        public static final int resp_household = 0x7f08004e;
        public static final int resp_last_name = 0x7f08004b;
        public static final int resp_middle_name = 0x7f08004c;
        public static final int resp_other = 0x7f08004f;
        public static final int satellite_view = 0x7f080096;
        public static final int save_contact_sheet = 0x7f080069;
        public static final int save_task = 0x7f080068;
        public static final int section_ended_would_you_like_to_go_the_next_selection = 0x7f080108;
        public static final int select = 0x7f080028;
        public static final int select_action = 0x7f0800ef;
        public static final int select_map = 0x7f0800e7;
        public static final int selected_person_contact_sheet = 0x7f08007b;
        public static final int selected_person_details = 0x7f080072;
        public static final int selected_project = 0x7f080031;
        public static final int selecting_map_source_file = 0x7f0800e6;
        public static final int selecting_person = 0x7f080056;
        public static final int set_map_source_file = 0x7f0800ed;
        public static final int settlement = 0x7f080043;
        public static final int show_active_start_points = 0x7f080099;
        public static final int show_active_tasks_and_addresses = 0x7f080098;
        public static final int show_inactive_start_points = 0x7f08009b;
        public static final int show_inactive_tasks_and_addresses = 0x7f08009a;
        public static final int show_own_position = 0x7f080094;
        public static final int show_password = 0x7f080101;
        public static final int single_flat = 0x7f08005c;
        public static final int skip = 0x7f080091;
        public static final int skip_step = 0x7f080057;
        public static final int snow_ball = 0x7f080054;
        public static final int sort_by_address = 0x7f0800c3;
        public static final int sort_by_age = 0x7f0800c4;
        public static final int sort_by_appointment_date = 0x7f0800c2;
        public static final int sort_by_birthday = 0x7f0800c5;
        public static final int sort_by_categories = 0x7f0800df;
        public static final int sort_by_name = 0x7f0800c1;
        public static final int special_value = 0x7f0800a3;
        public static final int start_date = 0x7f080085;
        public static final int start_questionnaire = 0x7f08005a;
        public static final int state_of_connection = 0x7f08009f;
        public static final int street = 0x7f08003a;
        public static final int street_2 = 0x7f08011a;
        public static final int switch_to_offline_mode = 0x7f0800e0;
        public static final int synchronization = 0x7f0800a1;
        public static final int synchronize_data_count = 0x7f0800e3;
        public static final int task_and_subtasks_will_be_closed = 0x7f080103;
        public static final int task_details = 0x7f08011d;
        public static final int task_history = 0x7f0800fb;
        public static final int task_state_will_be_successful = 0x7f0800f6;
        public static final int task_state_will_be_unsuccessful = 0x7f0800f5;
        public static final int tasks = 0x7f080020;
        public static final int template_content = 0x7f080128;
        public static final int template_grid = 0x7f080129;
        public static final int text_alignment = 0x7f080004;
        public static final int tha_task_was_too_often_opened = 0x7f0800ab;
        public static final int the_household_table_was_filled_in_would_you_like_to_go_to_the_next_section = 0x7f080110;
        public static final int the_selected_flat = 0x7f080078;
        public static final int the_selected_items_is_exclusive_if_selected_this_you_can_not_select_other_item = 0x7f0800ca;
        public static final int the_selected_person = 0x7f080077;
        public static final int these_responses_are_cohering_and_you_must_select_all_or_neither = 0x7f080116;
        public static final int this_operation_is_available_only_online_mode = 0x7f0800b9;
        public static final int toggle_title = 0x7f080002;
        public static final int try_again = 0x7f0800e1;
        public static final int try_count = 0x7f08008e;
        public static final int try_min_count = 0x7f080088;
        public static final int turn_on_gps = 0x7f080113;
        public static final int unknown = 0x7f08000a;
        public static final int unsuccessful = 0x7f0800bb;
        public static final int update = 0x7f080009;
        public static final int user_is_loged_in = 0x7f0800e2;
        public static final int username = 0x7f080019;
        public static final int value = 0x7f08006f;
        public static final int waiting_for_gps = 0x7f08007e;
        public static final int warning = 0x7f080111;
        public static final int welcome = 0x7f080026;
        public static final int would_you_like_to_close_task = 0x7f0800a9;
        public static final int would_you_like_to_delete = 0x7f0800ec;
        public static final int would_you_like_to_download = 0x7f0800d3;
        public static final int would_you_like_to_go_next_if_yes_you_cant_step_back = 0x7f080109;
        public static final int would_you_like_to_go_online_mode_and_start_download = 0x7f0800dd;
        public static final int would_you_like_to_recording_interview = 0x7f0800e4;
        public static final int would_you_like_to_start_draw = 0x7f0800f9;
        public static final int would_you_like_to_start_force_synchronization_it_will_be_few_minute = 0x7f0800de;
        public static final int would_you_like_to_start_point = 0x7f0800aa;
        public static final int wrong_login = 0x7f080092;
        public static final int wrong_map_url = 0x7f0800ea;
        public static final int yes = 0x7f080066;
        public static final int you_are_not_allowed_to_exit_here = 0x7f080093;
        public static final int you_can_answer_only_one_question_at_a_time = 0x7f080114;
        public static final int you_have_enough_persons = 0x7f080106;
        public static final int you_have_not_enough_persons = 0x7f080107;
        public static final int you_havent_got_successful_person_the_task_will_be_closed = 0x7f0800fa;
        public static final int you_must_add = 0x7f080104;
        public static final int you_must_enabled_gps_for_use_this_program = 0x7f080112;
        public static final int you_must_give_back_the_phone_before_change_user = 0x7f0800b8;
        public static final int you_must_select_this_response = 0x7f080127;
        public static final int you_recorded_the_personal_details_would_you_like_to_go_next = 0x7f08010f;
        public static final int zoom_to_all_map_points = 0x7f080097;
    }
    
    public static final class style {
        public static final int ActionBarCompat=0x7f090001;
        public static final int ActionBarCompatItemBase=0x7f090002;
        public static final int ActionBarCompatProgressIndicator=0x7f090003;
        public static final int ActionBarCompatTitleBase=0x7f090004;
        public static final int ActionBarCompatTitle=0x7f090005;
        public static final int ActionBarCompatItem=0x7f090006;
        public static final int ActionBarCompatHomeItem=0x7f090007;
        public static final int ActionBar=0x7f090008;
        public static final int BlueLabel=0x7f09000c;
        public static final int ButtonStyle=0x7f09000d;
        public static final int RadioButton = 0x7f09000f;
        public static final int TabRadioButton = 0x7f090010;
        
        public static final int full_screen_dialog=0x7f09000e;
        
        public static final int ActionBarTitle=0x7f09000a;
        public static final int ActionBarSubtitle=0x7f09000b;
        public static final int ActionBarOverflow=0x7f090009;
        public static final int AppTheme=0x7f090000;
    }
    public static final class styleable {
	    public static final int[] AppTheme = {
	        0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003
	    };        
	    public static final int AppTheme_actionbarCompatTitleStyle=0;
	    public static final int AppTheme_actionbarCompatItemStyle=1;
	    public static final int AppTheme_actionbarCompatItemHomeStyle=2;
	    public static final int AppTheme_actionbarCompatProgressIndicatorStyle=3;
	    
        /** BezelImageView specific attributes.
           @see #BezelImageView_borderDrawable
           @see #BezelImageView_maskDrawable
         */
         public static final int[] BezelImageView = {
             0x7f010004, 0x7f010005
         };
         /**
           <p>This symbol is the offset where the {@link R.attr#borderDrawable} attribute's value can be found in the {@link #BezelImageView} array.
         */
         public static final int BezelImageView_borderDrawable = 1;
         /**
           <p>This symbol is the offset where the {@link R.attr#maskDrawable} attribute's value can be found in the {@link #BezelImageView} array.
         */
         public static final int BezelImageView_maskDrawable = 0;
    }
    public static final class task_info {
        

        public static final int controls=0x7f150001;
        public static final int scrollView=0x7f150000;

        public static final int country=0x7f150003;
        public static final int region=0x7f150005;
        public static final int settlement=0x7f150007;
        public static final int postal_code=0x7f150009;

        public static final int street_2=0x7f15000d;
		public static final int street=0x7f15000b;
        public static final int house_number=0x7f15000f;
        public static final int floor=0x7f150011;
        public static final int door_number=0x7f150013;
        public static final int phoneid=0x7f150015;        
        public static final int nearestPoint=0x7f150017;

        public static final int company_name=0x7f150019;
        public static final int ceo_full_name=0x7f15001b;
        public static final int ceo_position=0x7f15001d;
        public static final int ref_phone=0x7f15001f;
        public static final int ref_name=0x7f150021;
        public static final int ref_pos=0x7f150023;
        public static final int cont_name=0x7f150025;
        public static final int cont_phone=0x7f150027;
        public static final int cont_email=0x7f150029;
        public static final int resp_first_name=0x7f15002b;
        public static final int appointment=0x7f150031;
        public static final int phone_number=0x7f15002d;
        public static final int phone_number_2=0x7f15002f;
        public static final int questionnaire_datas=0x7f150032;

        public static final int info_country=0x7f150002;
        public static final int info_region=0x7f150004;
        public static final int info_settlement=0x7f150006;
        public static final int info_postal_code=0x7f150008;
        public static final int info_street_2=0x7f15000c;
        public static final int info_street=0x7f15000a;
        public static final int info_house_number=0x7f15000e;
        public static final int info_floor=0x7f150010;
        public static final int info_door_number=0x7f150012;
        public static final int info_phoneid=0x7f150014;
        public static final int info_nearestPoint=0x7f150016;


        public static final int info_company_name=0x7f150018;
        public static final int info_ceo_full_name=0x7f15001a;
        public static final int info_ceo_position=0x7f15001c;
        public static final int info_ref_phone=0x7f15001e;
        public static final int info_ref_name=0x7f150020;
        public static final int info_ref_pos=0x7f150022;
        public static final int info_cont_name=0x7f150024;
        public static final int info_cont_phone=0x7f150026;
        public static final int info_cont_email=0x7f150028;
        public static final int info_resp_first_name=0x7f15002a;
        public static final int info_appointment=0x7f150030;
        public static final int info_phone_number=0x7f15002c;
        public static final int info_phone_number_2=0x7f15002e;

    }

    public static final class task_snipper_row {
        public static final int header_text=0x7f160000;
        public static final int subtext=0x7f160001;
    }
    
    public static final class error_reporter {
        //buttons
        public static final int send_report_and_db=0x7f0c0000;
        public static final int send_report=0x7f0c0001;
        
        //text view
        public static final int text_view_error_report=0x7f0c0002;
        
    }
    
}
