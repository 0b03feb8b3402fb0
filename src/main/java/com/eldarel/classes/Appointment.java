/*
 * Holds one appointment as text fields fixed by the constructor and read through getters, with no
 * parsing or checks, so dates, coordinates and ids stay strings exactly as given.
 * ExpandListAdapter reads the full name, date, time and relative name of each one to draw its row.
 */
package com.eldarel.classes;

/**
 * One booking as the web service lists it; releativeName is empty for the patient's own.
 */
public class Appointment {

	private String appointmentDate;
	private String appointmentTime;
	private String id;
	private String doctorId;
	private String fullName;
	private String image;
	private String area;
	private String insurance_name;
	private String insurance_id;
	private String reason_name;
	private String reason_id;
	/**
	 * The date is kept a second time, split into year, month and day; nothing here ties these to
	 * appointmentDate, so whoever builds the object must keep the two in agreement.
	 */
	private String year;
	private String month;
	private String day;
	private String latitude;
	private String longitude;
	/**
	 * Must not be null: the adapter calls equals("") on it to decide whether to show the relative
	 * line.
	 */
	private String releativeName;

	/**
	 * Seventeen String parameters are stored in order without checks; since all share one type,
	 * swapped arguments still compile.
	 */
	public Appointment(String appointmentDate, String appointmentTime, String id, String doctorId,
			String fullName, String image, String area, String insurance_name,
			String insurance_id, String reason_name, String reason_id, String year,
			String month, String day, String latitude, String longitude,
			String releativeName) {
		this.appointmentDate = appointmentDate;
		this.appointmentTime = appointmentTime;
		this.id = id;
		this.doctorId = doctorId;
		this.fullName = fullName;
		this.image = image;
		this.area = area;
		this.insurance_name = insurance_name;
		this.insurance_id = insurance_id;
		this.reason_name = reason_name;
		this.reason_id = reason_id;
		this.year = year;
		this.month = month;
		this.day = day;
		this.latitude = latitude;
		this.longitude = longitude;
		this.releativeName = releativeName;
	}

	public String getAppointmentDate() {
		return appointmentDate;
	}

	public String getAppointmentTime() {
		return appointmentTime;
	}

	public String getId() {
		return id;
	}

	public String getDoctorId() {
		return doctorId;
	}

	public String getFullName() {
		return fullName;
	}

	public String getImage() {
		return image;
	}

	public String getArea() {
		return area;
	}

	public String getInsurance_name() {
		return insurance_name;
	}

	public String getReason_name() {
		return reason_name;
	}

	public String getYear() {
		return year;
	}

	public String getMonth() {
		return month;
	}

	public String getDay() {
		return day;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getReleativeName() {
		return releativeName;
	}
}
