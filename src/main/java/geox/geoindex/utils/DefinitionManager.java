package geox.geoindex.utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

/**
 * Class to read and work with definitions like "EDIT(Geschwindigkeit)"
 * and extract their values
 *
 */
public class DefinitionManager {
	/**
	 * Known definition keywords
	 */
	public enum DefinitionClass {
		/**
		 * EDIT(title)
		 */
		EDIT,
		/**
		 * NEXT_SCREEN(name)
		 */
		NEXT_SCREEN,
		/**
		 * SHOW_CONFIRM(true/false)
		 */
		SHOW_CONFIRM,
		/**
		 * CLOSE(a;b;c)
		 */
		CLOSE,
		/**
		 * EDIT_TITLE(title)
		 */
		EDIT_TITLE,
		/**
		 * NEW_LINE(true/false)
		 */
		NEW_LINE, 
		/**
		 * OPEN_ADDITIONAL_ADDRESS(true/false)
		 */
		OPEN_ADDITIONAL_ADDRESS, 
		/**
		 * EDIT_TASK(name)
		 */
		EDIT_TASK,
		/**QA - Continue with questionnaire if quota is full
		 * QA_CONTINUE_QUOTA_QUESTIONNAIRE()
		 */
		QA_CONTINUE_QUOTA_QUESTIONNAIRE,
		/**
		 * Q_SET_CS(value)
		 */
		Q_SET_CS, 
		/**
		 * QA_CLOSE_UNSUCCESSFUL_TASK_AND_SUBTASKS(true/false)
		 */
		QA_CLOSE_UNSUCCESSFUL_TASK_AND_SUBTASKS, 
		/**
		 * Q_CONTINUE_BEFORE_PERSON_SELECTIONS
		 */
		Q_CONTINUE_BEFORE_PERSON_SELECTIONS,
		/**
		 * Q_CLOSE_UNSUCCESSFUL_AND_STOP_PERSON_SELECTION
		 */
		Q_CLOSE_UNSUCCESSFUL_AND_STOP_PERSON_SELECTION,
		/**
		 * Q_CLOSE_QUESTIONNAIRE_AND_CONTINUE_PERSON_SELECTION
		 */
		Q_CLOSE_QUESTIONNAIRE_AND_CONTINUE_PERSON_SELECTION,
		/**
		 * Set values of fields of a another table
		 */
		SET_FIELD,
		/**
		 * is PopupQuestion
		 */
		IS_POPUP_QUESTION,
		/**
		 * CAN_NOT_SELECT_MULIPLE_SUBTASKS(true/false)
		 */
		CAN_NOT_SELECT_MULIPLE_SUBTASKS,
		/**
		 * ONLY_ONE_QUESTION_HAS_RESULT
		 */
		ONLY_ONE_QUESTION_HAS_RESULT,
		/**
		 * Takes an integer argument; getSelectOtherResponse returns the first argument that parses
		 * as one.
		 */
		SELECT_OTHER_RESPONSE,
		/**
		 * HAS_SELECT_OTHER_RESPONSE_GROUPS
		 */
		HAS_SELECT_OTHER_RESPONSE_GROUPS, JUMP_WITHOUT_DELETE,
		/**
		 * FIRST_MUST_SELECT_THIS_RESPONSE
		 */
		FIRST_MUST_SELECT_THIS_RESPONSE;
	}

	/**
	 * Only the first OPEN_ADDITIONAL_ADDRESS entry counts; later ones are ignored even if the
	 * first is malformed. A null list throws, unlike isNewLine.
	 */
	public static boolean	isOpenNewAdditionalAddress(ArrayList<String>	sources)	{
		//if not found, return false
		boolean	ret;

		ret	=false;

		//	Check OPEN_ADDITIONAL_ADDRESS definitions
		for (Iterator<String> iterator	=sources.iterator()	;	iterator.hasNext();)	{
			String	src;
			String	[]	args;

			src	=iterator.next();
			if (getDefinitionClass(src)	!=DefinitionClass.OPEN_ADDITIONAL_ADDRESS)	
				continue;
			//	get arguments
			args	=getArguments(src);
			// Anything but exactly one argument equal to "true" (any case) leaves the result
			// false, e.g. OPEN_ADDITIONAL_ADDRESS(yes) gives false.
			if (args!=null) {
				if (args.length==1) {
					//	OPEN_ADDITIONAL_ADDRESS(false)->ret=false;
					if ("true".equalsIgnoreCase(args[0]))
						ret	=true;
				}
			}
			// Stops at the first matching definition whether or not its argument was usable.
			break;
		}
		return ret;
	}


	/**
	 * Defaults to true when no SHOW_CONFIRM is present, but a SHOW_CONFIRM with a missing or
	 * malformed argument yields false. A null list throws.
	 */
	public static boolean	isShowConfirm(ArrayList<String>	sources)	{
		boolean	showConfirm;

		showConfirm	=true;
		for (Iterator<String> iterator	=sources.iterator()	;	iterator.hasNext();)	{
			String	src;
			String	[]	args;

			src	=iterator.next();
			if (getDefinitionClass(src)	!=DefinitionClass.SHOW_CONFIRM)	
				continue;
			//	get arguments
			args	=getArguments(src);
			// Without a ')' getArguments returns null, so a bare SHOW_CONFIRM turns confirmation
			// off.
			if (args!=null) {
				if (args.length==1) {
					//	SHOW_CONFIRM(false)->showConfirm=false;
					if ("true".equalsIgnoreCase(args[0]))
						showConfirm	=true;
					else
						showConfirm	=false;
				}
				else
					showConfirm	=false;
			}
			else
				showConfirm	=false;
			break;
		}
		return showConfirm;
	}

	/**
	 * Like isOpenNewAdditionalAddress, but a null list returns false instead of throwing.
	 */
	public static boolean	isNewLine(ArrayList<String>	sources)	{
		boolean	newLine;	//if not found, return false => no new line

		newLine	=false;
		if (sources!=null)	{
			for (Iterator<String> iterator	=sources.iterator()	;	iterator.hasNext();)	{
				String	src;
				String	[]	args;

				src	=iterator.next();
				if (getDefinitionClass(src)	!=DefinitionClass.NEW_LINE)	
					continue;
				//	get arguments
				args	=getArguments(src);
				if (args!=null) {
					if (args.length==1) {
						//	NEW_LINE(false)->newLine=false;
						if ("true".equalsIgnoreCase(args[0]))
							newLine	=true;
					}
				}
				break;
			}
		}
		return newLine;
	}

	/**
	 * A bare IS_POPUP_QUESTION without arguments gives false.
	 */
	public static boolean	isPopupQuestion(ArrayList<String>	sources)	{
		//if not found, return false
		boolean	popupQuestion;
		
		popupQuestion	=false;
		if (sources!=null)	{
			for (Iterator<String> iterator	=sources.iterator()	;	iterator.hasNext();)	{
				String	src;
				String	[]	args;

				src	=iterator.next();
				if (getDefinitionClass(src)	!=DefinitionClass.IS_POPUP_QUESTION)	
					continue;
				//	get arguments
				args	=getArguments(src);
				if (args!=null) {
					if (args.length==1) {
						//	IS_POPUP_QUESTION(false)->popupQuestion=false;
						if ("true".equalsIgnoreCase(args[0]))
							popupQuestion	=true;
					}
				}
				break;
			}
		}
		return popupQuestion;
	}


	/**
	 * Returns null when NEXT_SCREEN is absent or does not carry exactly one argument; only the
	 * first NEXT_SCREEN is read.
	 */
	public static String	getNextScreen(ArrayList<String>	sources)	{
		String	nextScreen;
		
		nextScreen	=null;
		//	Check NEXT_SCREEN definitions
		for (Iterator<String> iterator	=sources.iterator()	;	iterator.hasNext();)	{
			String	src;
			String	[]	args;
			
			src	=iterator.next();
			if (getDefinitionClass(src)	!=DefinitionClass.NEXT_SCREEN)	{
				continue;
			}
			//	get arguments
			args	=getArguments(src);
			if (args!=null) {
				if (args.length	==1) {
					//	is defined as NEXT_SCREEN(name)
					//	save name of next dialog
					nextScreen	=args[0];
				}
			}
			break;
		}
		return nextScreen;

	}

	/**
	 * Arguments of the first EDIT_TITLE are joined with no separator, so EDIT_TITLE(a;b) gives
	 * "ab"; absent or argument-less yields "".
	 */
	public static String	getEditTitle(ArrayList<String>	sources)	{
		StringBuffer fieldTitle;
		
		fieldTitle	=new StringBuffer();
		//	Look for EDIT_TITLE definitions
		
		for (Iterator<String> iterator	=sources.iterator()	;	iterator.hasNext();)	{
			String	src;
			String	[]	args;
			
			src	=iterator.next();
			if (getDefinitionClass(src)		!=DefinitionClass.EDIT_TITLE)
				continue;
			//	get arguments
			args	=getArguments(src);
			if (args!=null) {
				for (String	s:args) {
					fieldTitle.append(s);
				}
			}
			
			break;
		}
		return fieldTitle.toString();
	}

	
	/**
	 * 
	 * @param sources
	 * @return	Integer => first integer argument of SELECT_OTHER_RESPONSE
	 * 			null => not defined or no integer argument
	 */
	public static Integer	getSelectOtherResponse(ArrayList<String>	sources)	{
		
		// Only the first SELECT_OTHER_RESPONSE is examined; a non-numeric argument is skipped and
		// the next one tried, e.g. (x,3) gives 3.
		for (Iterator<String> iterator	=sources.iterator()	;	iterator.hasNext();)	{
			String	src;
			String	[]	args;
			
			src	=iterator.next();
			if (getDefinitionClass(src)		!=DefinitionClass.SELECT_OTHER_RESPONSE)
				continue;
			//	get arguments
			args	=getArguments(src);
			if (args!=null) {
				for (String	s:args) {
					try {
						//	only first integer is picked up
						return Integer.parseInt(s);
					}
					catch (Exception e) {}
				}
			}
			
			break;
		}
		return null;
	}

	/*
	 * returns all arguments of definition EDIT(vklasse) concatenated
	 */
	public static String	getEdit(ArrayList<String>	sources)	{
		StringBuffer fieldTitle;
		
		fieldTitle	=new StringBuffer();
		//	Look for EDIT definitions
		
		for (Iterator<String> iterator	=sources.iterator()	;	iterator.hasNext();)	{
			String	src;
			String	[]	args;
			
			src	=iterator.next();
			if (getDefinitionClass(src)		!=DefinitionClass.EDIT)
				continue;
			//	get arguments
			args	=getArguments(src);
			if (args!=null) {
				for (String	s:args) {
					fieldTitle.append(s);
				}
			}
			
			break;
		}
		return fieldTitle.toString();
	}

	
	/**
	 * 
	 * @param sources
	 * @return Semikolon separated value in brackets after CLOSE definition trimmed without brackets
	 * e.g. "CLOSE(a;b;c)" returns for value in field "a;b;c", 
	 * null returned if CLOSE not found
	 */
	public static String	getCloseOps(ArrayList<String>	sources)	{
		String	ret;
		
		ret	=null;
		//	Check CLOSE definitions
		for (Iterator<String> iterator	=sources.iterator()	;	iterator.hasNext();)	{
			String	src;
			String	[]	args;
			
			src	=iterator.next();
			if (getDefinitionClass(src)	!=DefinitionClass.CLOSE)	{
				continue;
			}
			args	=getArguments(src);
			// Set before parsing so a matched but unparseable CLOSE still returns "" instead of
			// null.
			ret	="";
			if (args!=null) {
				//	is defined as CLOSE(name1,name2)
				for	(int	i=0;i<args.length;i++) {
					//	extract values witout leading and trailing spaces
					ret	+=args[i].trim();
					if (i<args.length-1)
						//	append semicolon
						ret	+=";";
				}
			}
			break;
		}
		return ret;
	}


	
	/**
	 * Returns null for unknown keywords, for a null source (the NPE is caught), and for text with
	 * surrounding spaces and no parenthesis, since only the part before '(' is trimmed. Matching
	 * is case sensitive.
	 */
	public static DefinitionClass	getDefinitionClass(String	source) {
		DefinitionClass	dc;
		String	resultStr;
		
		dc	=null;
		try {
			if (source.contains("(")) {
				resultStr	=source.substring(0,source.indexOf('('));
				resultStr	=resultStr.trim();
				dc	=DefinitionClass.valueOf(resultStr);
			}
			else
				dc	=DefinitionClass.valueOf(source);
		}
		catch (Exception e) {
			//	unknown enum. We ignore and try other definitions.
		}
		return dc;
	}


	/**
	 * 
	 * @param source
	 * @return	null => no defined arguments, return null
	 * 			array with all values trimmed => value in () separated by comma or semicolon
	 */
	public static String[]	getArguments(String	source) {
		// Returns null when '(' or ')' is missing or ')' comes before '('. Empty parentheses give
		// a one-element array holding "", not null. Nested or later parentheses are cut at the
		// first ')'.
		String[]	ss;
		
		try {
			source	=source.substring(source.indexOf('(')+1,source.indexOf(')'));
			
			//	some arguments could be separated by ;
			ss	=source.trim().split(",|;");
			for	(int i=0;i<ss.length;i++)
				ss[i]	=ss[i].trim();
			return ss;
		}
		catch (Exception e) {
		}
		return null;
	}

	/**
	 * @param sources
	 * @return	EDIT_TASK(m1) => taskname
	 */
	public static String getEditTask(ArrayList<String> sources) {
		String	newTask;
		String	[]	args;
	
		newTask	=null;
		
		//	Look for EDIT_TASK definitions
		for (Iterator<String> iterator	=sources.iterator()	;	iterator.hasNext();)	{
			String	src;
			
			src	=iterator.next();
			if (getDefinitionClass(src)		!=DefinitionClass.EDIT_TASK)
				continue;
			
			//	get task_names
			args	=getArguments(src);
			if (args!=null) {
				if (args.length==1) {
					//	EDIT_TASK(name)
					//	return name of next task
					newTask	=args[0];
				}
			}
			break;
		}
		return newTask;
	}


	/**
	 * 
	 * @param sources
	 * @return List of Properties in the folloing format
	 * table		=><table-name>
	 * field		=><field-name>
	 * example: SET_FIELD(Q_STICHPROBE,STRAUM)
	 */
	public static ArrayList<Properties> getSetFields(ArrayList<String> sources) {
		ArrayList<Properties> ret;

		ret	=new ArrayList<Properties>();
		//	Look for SET_FIELD definitions
		for (Iterator<String> iterator	=sources.iterator()	;	iterator.hasNext();)	{
			String	src;
			String[] args;

			src	=iterator.next();
			if (getDefinitionClass(src)		!=DefinitionClass.SET_FIELD)
				continue;

			//	get table and field
			args	=getArguments(src);
			if (args!=null) {
				if (args.length==2) {
					//	SET_FIELD(Q_STICHPROBE,STRAUM)
					Properties p;
					
					p	=new Properties();
					p.setProperty("table", args[0]);
					p.setProperty("field", args[1]);
					ret.add(p);
				}
			}
		}
		return ret;
	}
	
	/**
	 * Presence alone counts; any arguments are ignored.
	 */
	public static boolean	isContinueQuotaQuestionnaire(ArrayList<String>	sources)	{
		//if not found, return false
		
		if (sources!=null)	{
			for (String src :sources)	{
				if (getDefinitionClass(src)	==DefinitionClass.QA_CONTINUE_QUOTA_QUESTIONNAIRE)	
					return	true;
			}
		}
		return	false;
	}

	public static boolean	isCanNotSelectMultipleSubtasks(ArrayList<String>	sources)	{
		boolean	ret;	//if not found, return false

		ret	=false;
		if (sources!=null)	{
			for (Iterator<String> iterator	=sources.iterator()	;	iterator.hasNext();)	{
				String	src;
				String	[]	args;

				src	=iterator.next();
				if (getDefinitionClass(src)	!=DefinitionClass.CAN_NOT_SELECT_MULIPLE_SUBTASKS)	
					continue;
				//	get arguments
				args	=getArguments(src);
				if (args!=null) {
					if (args.length==1) {
						//	CAN_NOT_SELECT_MULIPLE_SUBTASKS(false)->ret=false;
						if ("true".equalsIgnoreCase(args[0]))
							ret	=true;
					}
				}
				break;
			}
		}
		return ret;
	}

	public static boolean	isOnlyOneQuestionHasResult(ArrayList<String>	sources)	{
		boolean	ret;	//if not found, return false

		ret	=false;
		if (sources!=null)	{
			for (Iterator<String> iterator	=sources.iterator()	;	iterator.hasNext();)	{
				String	src;
				String	[]	args;

				src	=iterator.next();
				if (getDefinitionClass(src)	!=DefinitionClass.ONLY_ONE_QUESTION_HAS_RESULT)	
					continue;
				//	get arguments
				args	=getArguments(src);
				if (args!=null) {
					if (args.length==1) {
						//	ONLY_ONE_QUESTION_HAS_RESULT(false)->ret=false;
						if ("true".equalsIgnoreCase(args[0]))
							ret	=true;
					}
				}
				break;
			}
		}
		return ret;
	}

	/**
	 * 
	 * @param sources
	 * @return	true => Q_CONTINUE_BEFORE_PERSON_SELECTIONS defined
	 * 			false => Q_CONTINUE_BEFORE_PERSON_SELECTIONS not defined
	 */
	public static boolean	isContinueBeforePersonSelections(ArrayList<String>	sources)	{
		if (sources!=null)	{
			for (Iterator<String> iterator	=sources.iterator()	;	iterator.hasNext();)	{
				String	src;

				src	=iterator.next();
				if (getDefinitionClass(src)	==DefinitionClass.Q_CONTINUE_BEFORE_PERSON_SELECTIONS)
					return	true;
			}
		}
		return	false;
	}

	/**
	 * 
	 * @param sources
	 * @return	Q_SET_CS arguments
	 */
	public static ArrayList<Integer> getSetCsValue(ArrayList<String> sources) {
		// Collects one value from every Q_SET_CS with exactly one integer argument; non-numeric
		// values are skipped, so the list can be empty.
		ArrayList<Integer> ret;

		ret	=new ArrayList<Integer>();

		for (Iterator<String> iterator	=sources.iterator()	;	iterator.hasNext();)	{
			String	src;
			String[] args;

			src	=iterator.next();
			if (getDefinitionClass(src)		==DefinitionClass.Q_SET_CS)
			{
				//	get arguments
				args	=getArguments(src);
				if (args!=null) {
					//	Q_SET_CS(1)
					if (args.length==1) {
						try {
							//	Parse Integer-Value Q_SET_CS(1)
							ret.add(Integer.parseInt(args[0]));
						}
						catch (Exception e) {
							//	unknow, nothing to do
						}
					}
				}
			}
		}

		return ret;
	}


	/**
	 * 
	 * @param sources
	 * @return	true => QA_CLOSE_UNSUCCESSFUL_TASK_AND_SUBTASKS(true)
	 * 			false => else
	 */
	public static boolean	isCloseUnsuccessfulTaskAndSubtasks(ArrayList<String>	sources)	{
		// Only the first matching entry counts and only an argument of "true" sets the flag; a
		// null list throws.
		boolean	ret;	//if not found, return false

		ret	=false;
		for (Iterator<String> iterator	=sources.iterator()	;	iterator.hasNext();)	{
			String	src;
			String	[]	args;

			src	=iterator.next();
			if (getDefinitionClass(src)	!=DefinitionClass.QA_CLOSE_UNSUCCESSFUL_TASK_AND_SUBTASKS)	{
				continue;
			}
			args	=getArguments(src);
			if (args!=null) {
				if (args.length==1) {
					//	QA_CLOSE_UNSUCCESSFUL_TASK_AND_SUBTASKS(false)->ret=false;
					if ("true".equalsIgnoreCase(args[0]))
						ret	=true;
				}
			}
			break;
		}
		return ret;
	}

	/**
	 * 
	 * @param sources
	 * @return	true => Q_CLOSE_QUESTIONNAIRE_AND_CONTINUE_PERSON_SELECTION defined
	 * 			false => Q_CLOSE_QUESTIONNAIRE_AND_CONTINUE_PERSON_SELECTION not defined
	 */
	public static boolean	isCloseQuestionnaireAndContinuePersonSelection(ArrayList<String>	sources)	{
		if (sources!=null)	{
			for (Iterator<String> iterator	=sources.iterator()	;	iterator.hasNext();)	{
				String	src;

				src	=iterator.next();
				if (getDefinitionClass(src)	==DefinitionClass.Q_CLOSE_QUESTIONNAIRE_AND_CONTINUE_PERSON_SELECTION)
					return	true;
			}
		}
		return	false;
	}

	
	/**
	 * 
	 * @param sources
	 * @return	true => HAS_SELECT_OTHER_RESPONSE_GROUPS defined
	 * 			false => HAS_SELECT_OTHER_RESPONSE_GROUPS not defined
	 */
	public static boolean	isHasSelectOtherResponseGroups(ArrayList<String>	sources)	{
		if (sources!=null)	{
			for (Iterator<String> iterator	=sources.iterator()	;	iterator.hasNext();)	{
				String	src;

				src	=iterator.next();
				if (getDefinitionClass(src)	==DefinitionClass.HAS_SELECT_OTHER_RESPONSE_GROUPS)
					return	true;
			}
		}
		return	false;
	}


	/**
	 * 
	 * @param sources
	 * @return	true => Q_CLOSE_UNSUCCESSFUL_AND_STOP_PERSON_SELECTION defined
	 * 			false => Q_CLOSE_UNSUCCESSFUL_AND_STOP_PERSON_SELECTION not defined
	 */
	public static boolean	isCloseUnsuccessfulAndStopPersonSelection(ArrayList<String>	sources)	{
		if (sources!=null)	{
			for (Iterator<String> iterator	=sources.iterator()	;	iterator.hasNext();)	{
				String	src;

				src	=iterator.next();
				if (getDefinitionClass(src)	==DefinitionClass.Q_CLOSE_UNSUCCESSFUL_AND_STOP_PERSON_SELECTION)
					return	true;
			}
		}
		return	false;
	}

	/**
	 * 
	 * @param sources
	 * @return	true => JUMP_WITHOUT_DELETE defined
	 * 			false => JUMP_WITHOUT_DELETE not defined
	 */
	public static boolean	isJumpWithoutDelete(ArrayList<String>	sources)	{
		if (sources!=null)	{
			for (Iterator<String> iterator	=sources.iterator()	;	iterator.hasNext();)	{
				String	src;

				src	=iterator.next();
				if (getDefinitionClass(src)	==DefinitionClass.JUMP_WITHOUT_DELETE)
					return	true;
			}
		}
		return	false;
	}
	
	/**
	 * 
	 * @param sources
	 * @return	true => FIRST_MUST_SELECT_THIS_RESPONSE defined
	 * 			false => FIRST_MUST_SELECT_THIS_RESPONSE not defined
	 */
	public static boolean	isFirstMustSelectThisResponse(ArrayList<String>	sources)	{
		if (sources!=null)	{
			for (Iterator<String> iterator	=sources.iterator()	;	iterator.hasNext();)	{
				String	src;

				src	=iterator.next();
				if (getDefinitionClass(src)	==DefinitionClass.FIRST_MUST_SELECT_THIS_RESPONSE)
					return	true;
			}
		}
		return	false;
	}
	
}
