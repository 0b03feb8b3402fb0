/*
 * Holds the patient's profile as strings set once by the constructor and read through getters;
 * none is checked or converted, so dob, phone and area code keep whatever text the caller passed.
 */
package com.eldarel.classes;

/**
 * The profile of the signed-in patient as the web service keeps it; country is the nationality.
 */
public class Patient {

	private String id;
	private String email;
	/**
	 * The password string is stored as received and returned unchanged by getPassword.
	 */
	private String password;
	private String sex;
	private String txt_firstname;
	private String txt_middlename;
	private String txt_lastname;
	/**
	 * Area code and phone number are kept apart, so a reader who needs the full number must join
	 * them.
	 */
	private String txt_areaCode;
	private String txt_phone;
	private String dob;
	private String country;

	/**
	 * Eleven String arguments are taken in field order and stored without checks.
	 */
	public Patient(String id, String email, String password, String sex, String txt_firstname,
			String txt_middlename, String txt_lastname, String txt_areaCode, String txt_phone,
			String dob, String country) {
		this.id = id;
		this.email = email;
		this.password = password;
		this.sex = sex;
		this.txt_firstname = txt_firstname;
		this.txt_middlename = txt_middlename;
		this.txt_lastname = txt_lastname;
		this.txt_areaCode = txt_areaCode;
		this.txt_phone = txt_phone;
		this.dob = dob;
		this.country = country;
	}

	public String getPassword() {
		return password;
	}

	public String getSex() {
		return sex;
	}

	public String getTxt_firstname() {
		return txt_firstname;
	}

	public String getTxt_middlename() {
		return txt_middlename;
	}

	public String getTxt_lastname() {
		return txt_lastname;
	}

	public String getTxt_areaCode() {
		return txt_areaCode;
	}

	public String getTxt_phone() {
		return txt_phone;
	}

	public String getDob() {
		return dob;
	}

	public String getCountry() {
		return country;
	}
}
