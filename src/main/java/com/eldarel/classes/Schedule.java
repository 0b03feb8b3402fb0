/*
 * Holds one slot's ids, its time and an optional date as strings fixed at construction.
 */
package com.eldarel.classes;

/**
 * One appointment slot of a doctor. The date is known only for slots that come with a search
 * result; the doctor page's slots are all of the day it shows.
 */
public class Schedule {

	private String scheduleId;
	private String doctorId;
	private String time;
	private String date;

	public Schedule(String scheduleId, String doctorId, String time, String date) {
		this.scheduleId = scheduleId;
		this.doctorId = doctorId;
		this.time = time;
		this.date = date;
	}

	/**
	 * Delegates with a null date, so the slot's day has to come from the screen that shows it.
	 */
	public Schedule(String scheduleId, String doctorId, String time) {
		this(scheduleId, doctorId, time, null);
	}

	public String getScheduleId() {
		return scheduleId;
	}

	public String getDoctorId() {
		return doctorId;
	}

	public String getTime() {
		return time;
	}
}
