/*
 * Two-value enum for a person's gender, either MALE or FEMALE.
 */
package geox.geoindex.datas;

public enum Gender {
	 MALE,
	 FEMALE
}
