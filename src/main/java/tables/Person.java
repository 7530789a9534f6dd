/*
 * Serializable person record with age, gender and an address id, all boxed and null until set.
 */
package tables;

import java.io.Serializable;

/**
 * Household member recorded during respondent selection; sent to the server by InsertPerson.
 */
public class Person implements Serializable {

	private static final long serialVersionUID = -8869247263071883270L;

	private Long id;
	/**
	 * Age and gender are Integers with no range check here.
	 */
	private Integer age;
	private Integer gender;
	/**
	 * A Long, the same type as Address.getId.
	 */
	private Long addressId;

	public void setId(Long id) {
		this.id = id;
	}

	public Long getId() {
		return id;
	}

	public void setAge(Integer age) {
		this.age = age;
	}

	public Integer getAge() {
		return age;
	}

	public void setGender(Integer gender) {
		this.gender = gender;
	}

	public Integer getGender() {
		return gender;
	}

	public void setAddressId(Long addressId) {
		this.addressId = addressId;
	}

	public Long getAddressId() {
		return addressId;
	}
}
