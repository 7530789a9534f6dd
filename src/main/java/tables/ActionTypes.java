/*
 * Three kinds of change: insert, update and delete.
 */
package tables;

public enum ActionTypes {
	INSERT, UPDATE, DELETE
}
