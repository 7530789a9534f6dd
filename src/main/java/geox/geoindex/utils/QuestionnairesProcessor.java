/*
 * Turns the answers held in a vector of questionnaire items into variable/value Properties by
 * walking the items along the path the answers select. getDatasAsProperties starts at the first
 * item and records entries according to the item's question type. It then asks getNextIndex where
 * to go next. getNextIndex follows "jump_next" to the following item or "jump" to the item with
 * the matching uid, found by getQuestionnairesItemIndex, and returns -1 to stop, e.g. when a
 * set_task is present.
 */
package geox.geoindex.utils;

import geox.geoindex.dialogs.QuestionnaireDialog;

import java.util.Properties;
import java.util.Vector;

public class QuestionnairesProcessor {
	/**
	 * Kept by reference, so changes the caller makes to the vector are seen by later walks.
	 */
	private Vector<QuestionnaireDialog.QuestionnairesItem> vQuestionnairesItems = null;

	public QuestionnairesProcessor(
			Vector<QuestionnaireDialog.QuestionnairesItem> vQuestionnairesItems) {
		this.vQuestionnairesItems = vQuestionnairesItems;
	}

	/**
	 * Returns the index of the next item to visit, or -1 to end the walk.
	 */
	private int getNextIndex(int aktIndex) {

		int nextIndex = -1;
		QuestionnaireDialog.QuestionnairesItem aktItem = vQuestionnairesItems.get(aktIndex);

		if (aktItem.type_of_question_text.equalsIgnoreCase("multiple_choice")) {
			boolean wasSelectedItem = false;
			// The first sub-item with a non-empty set_task stops the scan and resets the result to
			// -1, so later sub-items are not examined; among selected sub-items scanned, the last
			// one's jump wins.
			for (int i = 0; i < aktItem.subItems.size(); i++) {
				if ((aktItem.subItems.get(i).set_task != null)
						&& (aktItem.subItems.get(i).set_task.length() > 0)) {
					nextIndex = -1;
					break;
				} else if (aktItem.subItems.get(i).value != null
						&& aktItem.subItems.get(i).value
								.equalsIgnoreCase("true")) {
					wasSelectedItem = true;
					if (aktItem.subItems.get(i).jump_value
							.equalsIgnoreCase("jump_next")
							&& aktIndex <= vQuestionnairesItems.size() - 2) {

						nextIndex = aktIndex + 1;
					} else if (aktItem.subItems.get(i).jump_value
							.equalsIgnoreCase("jump")) {
						nextIndex = getQuestionnairesItemIndex(aktItem.subItems
								.get(i).jumpUID);
					}

				}
			}

			// The item-level jump applies only when no sub-item was selected and the "other"
			// answer was chosen.
			if (!wasSelectedItem) {
				// The Boolean built from the string is true only for "true" ignoring case,
				// matching the equalsIgnoreCase test in getDatasAsProperties.
				if (new Boolean(aktItem.show_other_options)
						&& aktItem.wasOtherItemSelected) {
					if ((aktItem.set_task != null)
							&& (aktItem.set_task.length() > 0)) {
						return -1;
					}
					if (aktItem.jump_value.equalsIgnoreCase("jump_next")
							&& aktIndex <= vQuestionnairesItems.size() - 2) {

						nextIndex = aktIndex + 1;
					} else if (aktItem.jump_value.equalsIgnoreCase("jump")) {
						nextIndex = getQuestionnairesItemIndex(vQuestionnairesItems
								.get(aktIndex).jumpUID);
					}

				}
			}

		} else {
			if ((aktItem.set_task != null) && (aktItem.set_task.length() > 0)) {
				return -1;
			} else if (aktItem.jump_value
					.equalsIgnoreCase("jump_next")
					&& aktIndex <= vQuestionnairesItems.size() - 2) {

				nextIndex = aktIndex + 1;
			} else if (aktItem.jump_value.equalsIgnoreCase("jump")) {
				// An unmatched uid yields -1 and ends the walk; jump values other than the two
				// handled also leave -1.
				nextIndex = getQuestionnairesItemIndex(vQuestionnairesItems
						.get(aktIndex).jumpUID);
			}

		}

		return nextIndex;
	}

	/**
	 * Finds the first item whose uid equals jumpUID ignoring case, or -1.
	 */
	private int getQuestionnairesItemIndex(String jumpUID) {
		int ret = -1;
		for (int i = 0; i < vQuestionnairesItems.size(); i++) {
			if (vQuestionnairesItems.get(i).uid.equalsIgnoreCase(jumpUID)) {
				ret = i;
				break;
			}

		}

		return ret;
	}

	/**
	 * Needs at least one item, since the walk starts at index 0; entries come in visiting order,
	 * and a jump back to an earlier uid revisits it, so the loop ends only when getNextIndex
	 * returns -1.
	 */
	public Vector<Properties> getDatasAsProperties() {
		Vector<Properties> datas = new Vector<Properties>();

		int aktIndex = 0;

		// follow the answer path until no next item is found
		while (true) {
			QuestionnaireDialog.QuestionnairesItem aktItem = vQuestionnairesItems.get(aktIndex);

			if (aktItem.type_of_question_text.equalsIgnoreCase("text")
					|| aktItem.type_of_question_text
							.equalsIgnoreCase("paragraph_text")) {
				Properties aktProp = new Properties();
				// Concatenating with "" turns a null value into the string "null" instead of
				// skipping it.
				aktProp.setProperty("variable", "" + aktItem.variable);
				aktProp.setProperty("variable_value", "" + aktItem.value);
				datas.add(aktProp);
			} else if (aktItem.type_of_question_text
					.equalsIgnoreCase("multiple_choice")) {
				// Only the first selected sub-item is recorded, under the item's own variable.
				for (int i = 0; i < aktItem.subItems.size(); i++) {
					QuestionnaireDialog.QuestionnairesSubItem aktSubItem = aktItem.subItems.get(i);
					if (aktSubItem.value != null
							&& aktSubItem.value.equalsIgnoreCase("true")) {
						Properties aktProp = new Properties();
						aktProp.setProperty("variable", "" + aktItem.variable);
						aktProp.setProperty("variable_value", ""
								+ aktSubItem.variable_value);
						datas.add(aktProp);
						break;
					}
				}

				if ((aktItem.show_other_options.equalsIgnoreCase("true"))
						&& aktItem.wasOtherItemSelected) {
					Properties aktProp = new Properties();
					aktProp.setProperty("variable", "" + aktItem.variable);
					aktProp.setProperty("variable_value", ""
							+ aktItem.value);
					datas.add(aktProp);
				}
			} else if (aktItem.type_of_question_text
					.equalsIgnoreCase("checkboxes")) {

				// Every selected sub-item is recorded, each under its own variable.
				for (int i = 0; i < aktItem.subItems.size(); i++) {
					QuestionnaireDialog.QuestionnairesSubItem aktSubItem = aktItem.subItems.get(i);
					if (aktSubItem.value != null
							&& aktSubItem.value.equalsIgnoreCase("true")) {
						Properties aktProp = new Properties();
						aktProp.setProperty("variable", "" + aktSubItem.variable);
						aktProp.setProperty("variable_value", ""
								+ aktSubItem.variable_value);
						datas.add(aktProp);
						
					}
				}
				
				if ((aktItem.show_other_options.equalsIgnoreCase("true"))
						&& aktItem.wasOtherItemSelected) {
					Properties aktProp = new Properties();
					aktProp.setProperty("variable", "" + aktItem.variable);
					aktProp.setProperty("variable_value", ""
							+ aktItem.value);
					datas.add(aktProp);
				}
			} else if (aktItem.type_of_question_text
					.equalsIgnoreCase("gridview")) {
				// Grid sub-items are all recorded with their raw value, whatever it is.
				for (int i = 0; i < aktItem.subItems.size(); i++) {

					QuestionnaireDialog.QuestionnairesSubItem aktSubItem = aktItem.subItems.get(i);

					Properties aktProp = new Properties();
					aktProp.setProperty("variable", "" + aktSubItem.variable);
					aktProp.setProperty("variable_value", ""
							+ aktSubItem.value);
					datas.add(aktProp);

				}
			}

			aktIndex = getNextIndex(aktIndex);
			if (aktIndex < 0) {
				break;
			}
		}

		return datas;
	}

}
