/*
 * Loads a contact sheet's items from the database into a tree and shows one level of it at a time
 * as a scrolling column of buttons, handing each built view to the ContactSheetViewer. The
 * constructor loads the whole tree once through getCS and shows the top-level items. Clicking an
 * item that has children descends into them, and clicking a leaf submits it with its button text.
 * The parent field records whose children are on screen, and onBackPressed uses it to climb one
 * level or, at the top, asks the viewer to go back. Each button's visibility comes from matching
 * the condition string against the item's isVisible value.
 */
package geox.geoindex.renderers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import geox.geoindex.db.DataBaseHelper;
import geox.geoindex.utils.Consts;
import geox.geoindex.utils.LangManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import tables.ContactSheetItem;
import tables.ContactSheetItemStruct;
import tables.Contactsheet;

public class ContactSheetRenderer implements OnClickListener {

    /**
     * Whole tree loaded once in the constructor; find, findParent and the top-level redraws all
     * read it.
     */
    private Contactsheet cs;
    private ContactSheetViewer contactSheetViewer;
    private Context context;
    /**
     * -1 while the top-level items are shown, otherwise the id of the item whose children are on
     * screen; set by onClick, reset by changeLang and onBackPressed.
     */
    private int parent;
    /**
     * Read by getDefineVisibility each time a screen is built, so a new value only takes effect at
     * the next redraw.
     */
    public String condition;
    private LangManager langManager;

    /**
     * What the renderer needs from its host: database access and project id, a place to show each
     * built view, back navigation, and a receiver for the chosen leaf item and its value.
     */
    public interface ContactSheetViewer {
        DataBaseHelper getDbHelper();
        void updateScreen(View view);
        void back();
        String getProjectID();
        void submit(ContactSheetItem cs, String value);
    }

    public ContactSheetRenderer(Context context, int csId, ContactSheetViewer contactSheetViewer, String condition) {
        this.cs = null;
        this.contactSheetViewer = null;
        this.context = null;
        this.parent = -1;
        this.condition = null;
        this.langManager = null;
        // The language comes from the "default_contact_sheet_lang" key of the private
        // "geoindexuserdatas" preferences; if the key is absent, null is passed on to LangManager.
        SharedPreferences settings = contactSheetViewer.getDbHelper().getContext()
                .getSharedPreferences("geoindexuserdatas", Context.MODE_PRIVATE);
        this.langManager = new LangManager(contactSheetViewer.getDbHelper(),
                settings.getString("default_contact_sheet_lang", null), contactSheetViewer.getProjectID());
        // Order matters: langManager must exist before generateScreen translates button texts, and
        // contactSheetViewer must be set before getCS, whose query goes through its database
        // helper.
        this.context = context;
        this.condition = condition;
        this.contactSheetViewer = contactSheetViewer;
        this.cs = getCS(csId);
        contactSheetViewer.updateScreen(this.generateScreen(this.cs.getItems()));
        this.parent = -1;
    }

    /**
     * Reinitialises translations for the same project and always returns to the top level,
     * whatever depth was shown.
     */
    public void changeLang(String resp_lang) {
        langManager.init(resp_lang, contactSheetViewer.getProjectID());
        parent = -1;
        contactSheetViewer.updateScreen(generateScreen(cs.getItems()));
    }

    public String getLang() {
        return langManager.getResp_lang();
    }

    /**
     * Builds fresh views on every call, one button per item. The button id is the item id, which
     * is how onClick maps a click back to its item. Items with children get the ic_menu_more icon,
     * leaves get ic_menu_view.
     */
    private View generateScreen(ArrayList<ContactSheetItem> items) {
        // The same params object is shared by the layout and the scroll view.
        ViewGroup.LayoutParams matchParent = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(matchParent);
        layout.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < items.size(); i++) {
            ContactSheetItem cs = items.get(i);
            Button bt = new Button(context);
            bt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Consts.DEFAULT_TEXT_SIZE);
            if (cs.getChildrens() != null && cs.getChildrens().size() > 0) {
                bt.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(android.R.drawable.ic_menu_more), null);
            } else {
                bt.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(android.R.drawable.ic_menu_view), null);
            }
            // The translation is looked up by table, column and item id as a string, with the
            // item's own name passed along.
            bt.setText(langManager.getTranslate("contact_sheet_item", "name", "" + cs.getId(), cs.getName()));
            bt.setId(cs.getId());
            // GONE rather than INVISIBLE, so filtered items leave no gap in the column.
            bt.setVisibility(getDefineVisibility(cs.getIsVisible()));
            bt.setOnClickListener(this);
            layout.addView(bt);
        }
        ScrollView scroll = new ScrollView(context);
        scroll.setLayoutParams(matchParent);
        scroll.addView(layout);
        return scroll;
    }

    // Visible if no condition is set or any condition token matches a value token; otherwise GONE.
    private int getDefineVisibility(String value) {
        int visible = View.VISIBLE;
        // A null or empty condition or value leaves the item VISIBLE. Tokens are trimmed and
        // compared case-insensitively.
        if (condition != null && value != null && condition.length() > 0 && value.length() > 0) {
            visible = View.GONE;
            String[] conditions = condition.split(";");
            String[] values = value.split(";");
            int k;
            for (k = 0; k < conditions.length; k++) {
                String con = conditions[k].trim();
                for (int j = 0; j < values.length; j++) {
                    String val = values[j].trim();
                    if (con.equalsIgnoreCase(val)) {
                        return View.VISIBLE;
                    }
                }
            }
            // Example: condition "a,b" and value "b". The semicolon pass compares "a,b" with "b"
            // and fails; this pass also splits on commas, matches "b" and returns VISIBLE.
            conditions = condition.split(",|;");
            values = value.split(",|;");
            for (k = 0; k < conditions.length; k++) {
                String con = conditions[k].trim();
                for (int j = 0; j < values.length; j++) {
                    String val = values[j].trim();
                    if (con.equalsIgnoreCase(val)) {
                        return View.VISIBLE;
                    }
                }
            }
        }
        return visible;
    }

    @Override
    public void onClick(View v) {
        // The id is searched through the whole tree, not just the level on screen.
        ContactSheetItem item = find(v.getId());
        if (item.getChildrens().size() > 0) {
            parent = v.getId();
            contactSheetViewer.updateScreen(generateScreen(item.getChildrens()));
        } else if (v instanceof Button) {
            // Submits the displayed text, so the value is the translated name.
            contactSheetViewer.submit(item, ((Button) v).getText().toString());
        } else {
            contactSheetViewer.submit(item, item.getName());
        }
    }

    /**
     * Worked case for tree X(1) > Y(2) > Z(3). With parent 2, findParent returns X, whose id 1
     * differs, so parent becomes 1 and X's children are shown. With parent 1, findParent returns X
     * itself because it is a top-level match, so the top level is redrawn and parent goes back to
     * -1.
     */
    public void onBackPressed() {
        if (parent == -1) {
            contactSheetViewer.back();
        } else {
            ContactSheetItem item = findParent(parent);
            if (item.getId().intValue() == parent) {
                parent = -1;
                contactSheetViewer.updateScreen(generateScreen(cs.getItems()));
            } else {
                parent = item.getId();
                contactSheetViewer.updateScreen(generateScreen(item.getChildrens()));
            }
        }
    }

    /**
     * Searches the top-level items in order and returns the first hit.
     */
    private ContactSheetItem findParent(int id) {
        for (int i = 0; i < cs.getItems().size(); i++) {
            ContactSheetItem item = findParent(cs.getItems().get(i), id);
            if (item != null) {
                return item;
            }
        }
        return null;
    }

    /**
     * Depth-first. aktItem is returned for its own id only at the top level, because the recursion
     * runs only on children already checked not to match; deeper down, the result is the item that
     * holds the matching child.
     */
    private ContactSheetItem findParent(ContactSheetItem aktItem, int id) {
        if (aktItem.getId().intValue() != id) {
            for (int i = 0; i < aktItem.getChildrens().size(); i++) {
                if (aktItem.getChildrens().get(i).getId().intValue() == id) {
                    return aktItem;
                }
                if (aktItem.getChildrens().get(i).getChildrens().size() > 0) {
                    ContactSheetItem f = findParent(aktItem.getChildrens().get(i), id);
                    if (f != null) {
                        return f;
                    }
                }
            }
            return null;
        }
        return aktItem;
    }

    /**
     * Same depth-first walk as findParent but returns the matching item itself; with duplicate ids
     * the first one found wins.
     */
    private ContactSheetItem find(int id) {
        for (int i = 0; i < cs.getItems().size(); i++) {
            ContactSheetItem item = find(cs.getItems().get(i), id);
            if (item != null) {
                return item;
            }
        }
        return null;
    }

    private ContactSheetItem find(ContactSheetItem aktItem, int id) {
        if (aktItem.getId().intValue() != id) {
            for (int i = 0; i < aktItem.getChildrens().size(); i++) {
                if (aktItem.getChildrens().get(i).getId().intValue() == id) {
                    return aktItem.getChildrens().get(i);
                }
                if (aktItem.getChildrens().get(i).getChildrens().size() > 0) {
                    ContactSheetItem f = find(aktItem.getChildrens().get(i), id);
                    if (f != null) {
                        return f;
                    }
                }
            }
            return null;
        }
        return aktItem;
    }

    /**
     * Builds the tree from one query row per item placement. The ORDER BY on parent and item_order
     * keeps siblings in item_order within each child list.
     */
    private Contactsheet getCS(int csId) {
        Contactsheet cs = new Contactsheet();
        ArrayList<ContactSheetItem> root = new ArrayList<>();
        ArrayList<ContactSheetItem> children = new ArrayList<>();
        int index = 0;
        String cmdText = "SELECT contact_sheet.user_id cs_user_id,contact_sheet.id cs_id,contact_sheet.name cs_name, cs_item_struct.parent, cs_item_struct.item_order, contact_sheet_item.id, contact_sheet_item.name, contact_sheet_item.description, contact_sheet_item.value, contact_sheet_item.closeTask, contact_sheet_item.set_task,cs_item_struct.id css_id,contact_sheet_item.isVisible FROM contact_sheet LEFT OUTER JOIN cs_item_struct ON contact_sheet.id = cs_item_struct.cs_id LEFT OUTER JOIN contact_sheet_item ON cs_item_struct.cs_item_id = contact_sheet_item.id WHERE contact_sheet.id = ? order by parent,item_order";
        // The type array gives one type per selected column in select order, and each row comes
        // back as a map keyed by column name or alias.
        List<HashMap<String, Object>> result = contactSheetViewer.getDbHelper()
                .selectOpenAndCloseWithTableNames(cmdText,
                        new String[]{String.valueOf(csId)},
                        new String[]{"int", "int", "text", "int", "int", "int", "text", "text", "int", "int", "text", "int", "text"});
        for (int i = 0; i < result.size(); i++) {
            HashMap<String, Object> row = result.get(i);
            ContactSheetItem item = new ContactSheetItem();
            // The sheet's own id, name and user come from the first row only.
            if (index == 0) {
                cs.setId((Integer) row.get("cs_id"));
                cs.setName((String) row.get("cs_name"));
                cs.setUserId((Integer) row.get("cs_user_id"));
            }
            item.setId((Integer) row.get("id"));
            item.setCloseTask((Integer) row.get("closeTask"));
            item.setDesc((String) row.get("description"));
            item.setSetTask((String) row.get("set_task"));
            item.setName((String) row.get("name"));
            item.setValue((Integer) row.get("value"));
            item.setIsVisible((String) row.get("isVisible"));
            ContactSheetItemStruct struct = new ContactSheetItemStruct();
            struct.setCsId(cs.getId());
            struct.setCsItemId(item.getId());
            struct.setId((Integer) row.get("css_id"));
            struct.setOrder((Integer) row.get("item_order"));
            struct.setParent((Integer) row.get("parent"));
            item.setStruct(struct);
            // Parent 0 marks a top-level item; every other row waits in children until its parent
            // is in the tree.
            if (item.getStruct().getParent().intValue() == 0) {
                root.add(item);
            } else {
                children.add(item);
            }
            index++;
        }

        ArrayList<ContactSheetItem> items = new ArrayList<>();
        for (ContactSheetItem csItem : root) {
            items.add(csItem);
        }
        int countLeft = children.size();
        // Children are attached in row order, each one to every matching item already in the tree.
        // A child whose parent has not been attached yet goes to the end of the list and is tried
        // again; countLeft counts the children left to try since the last one was attached, so a
        // child whose parent never comes is dropped.
        while (countLeft > 0) {
            // Only the head of the list is tried each round. Example: root X id 1, children in row
            // order C (parent 3) then D (id 3, parent 1). C fails and is re-queued, leaving [D, C]
            // with countLeft 1. D attaches under X and countLeft becomes 1 again. C then attaches
            // under D, and countLeft reaches 0.
            Iterator<ContactSheetItem> iterator = children.iterator();
            if (iterator.hasNext()) {
                ContactSheetItem csItem = iterator.next();
                if (SetChildren(items, csItem)) {
                    // Minus one because the head is removed just below.
                    countLeft = children.size() - 1;
                } else {
                    children.add(csItem);
                    countLeft--;
                }
            }
            // Drops the item just tried, whether it was attached or re-queued at the end.
            children.remove(0);
        }
        cs.setItems(items);
        return cs;
    }

    /**
     * Recursively adds newItem under every item in the tree whose id equals its parent id; false
     * when there is none.
     */
    private boolean SetChildren(ArrayList<ContactSheetItem> actual, ContactSheetItem newItem) {
        boolean added = false;
        if (actual != null && actual.size() > 0) {
            for (ContactSheetItem item : actual) {
                // Compares the boxed ids by value. The loop does not stop at a match, and the OR
                // below keeps the result true once any attachment happens.
                if (item.getId().equals(newItem.getStruct().getParent())) {
                    item.getChildrens().add(newItem);
                    added = true;
                } else if (item.getChildrens() != null && item.getChildrens().size() > 0) {
                    added |= SetChildren(item.getChildrens(), newItem);
                }
            }
        }
        return added;
    }

}
