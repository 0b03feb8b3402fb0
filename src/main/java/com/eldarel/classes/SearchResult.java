/*
 * Holds the data for one search hit, which the document's results adapter turns into a list row
 * showing name, clinic, place, distance, specialities, picture and appointment slots. Values
 * arrive through the constructor and are read back through getters. The adapter uses
 * scheduleBoolean to choose what the row shows: the schedules list drives the slot buttons, and
 * scheduleNext feeds a single next-available line. The lists and the JSON object are stored as the
 * references passed in, so later changes the caller makes to them show through here.
 */
package com.eldarel.classes;

import java.util.ArrayList;

import org.json.JSONObject;

public class SearchResult {

	private String id;
	private String fullName;
	/**
	 * The adapter loads this as a file name under a fixed image path only when it contains a dot
	 * and is not "null"; otherwise the thumbnail is cleared.
	 */
	private String image;
	private String clinicName;
	private String txt_Block;
	private String txt_Floor;
	private String txt_Street;
	private String txt_Unit;
	private String txt_Suite;
	private String cityCountry;
	private int schedulesCounter;
	/**
	 * When true the adapter shows up to three slot buttons plus "more" from schedules; when false
	 * it reads scheduleNext instead.
	 */
	private boolean scheduleBoolean;
	/**
	 * The adapter reads the time and scheduleId of the first three entries and, when there are
	 * more than three, the fourth entry's scheduleId.
	 */
	private ArrayList<Schedule> schedules;
	private ArrayList<Speciality> specialityName;
	/**
	 * Read for the "scheduleDate" and "scheduleTime" keys when scheduleBoolean is false; if a key
	 * is missing the row shows the no-appointments text.
	 */
	private JSONObject scheduleNext;
	private boolean gender;
	private String distance;
	
	/**
	 * The parameters do not follow the field order: specialityName, then scheduleNext, then
	 * schedules, then gender. Callers must pass them in exactly this sequence.
	 */
	public SearchResult(String id,
	String fullName,
	String image,
	String clinicName,
	String txt_Block,
	String txt_Floor,
	String txt_Street,
	String txt_Unit,
	String txt_Suite,
	String cityCountry,
	int schedulesCounter,
	boolean scheduleBoolean,
	ArrayList<Speciality> specialityName,
	JSONObject scheduleNext,
	ArrayList<Schedule> schedules,
	boolean gender,
	String distance){
		
		this.id= id;
		this.fullName= fullName;
		this.image= image;
		this.clinicName= clinicName;
		this.txt_Block= txt_Block;
		this.txt_Floor= txt_Floor;
		this.txt_Street= txt_Street;
		this.txt_Unit= txt_Unit;
		this.txt_Suite= txt_Suite;
		this.cityCountry= cityCountry;
		this.schedulesCounter= schedulesCounter;
		this.scheduleBoolean= scheduleBoolean;
		this.schedules= schedules;
		this.specialityName=specialityName;
		this.scheduleNext= scheduleNext;
		this.gender= gender;
		this.distance=distance;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getClinicName() {
		return clinicName;
	}

	public void setClinicName(String clinicName) {
		this.clinicName = clinicName;
	}

	public String getTxt_Block() {
		return txt_Block;
	}

	public void setTxt_Block(String txt_Block) {
		this.txt_Block = txt_Block;
	}

	public String getTxt_Floor() {
		return txt_Floor;
	}

	public void setTxt_Floor(String txt_Floor) {
		this.txt_Floor = txt_Floor;
	}

	public String getTxt_Street() {
		return txt_Street;
	}

	public void setTxt_Street(String txt_Street) {
		this.txt_Street = txt_Street;
	}

	public String getTxt_Unit() {
		return txt_Unit;
	}

	public void setTxt_Unit(String txt_Unit) {
		this.txt_Unit = txt_Unit;
	}

	public String getTxt_Suite() {
		return txt_Suite;
	}

	public void setTxt_Suite(String txt_Suite) {
		this.txt_Suite = txt_Suite;
	}

	public String getCityCountry() {
		return cityCountry;
	}

	public void setCityCountry(String cityCountry) {
		this.cityCountry = cityCountry;
	}

	public int getSchedulesCounter() {
		return schedulesCounter;
	}

	public void setSchedulesCounter(int schedulesCounter) {
		this.schedulesCounter = schedulesCounter;
	}

	public boolean isScheduleBoolean() {
		return scheduleBoolean;
	}

	public void setScheduleBoolean(boolean scheduleBoolean) {
		this.scheduleBoolean = scheduleBoolean;
	}

	public ArrayList<Schedule> getSchedules() {
		return schedules;
	}

	public void setSchedules(ArrayList<Schedule> schedules) {
		this.schedules = schedules;
	}

	public JSONObject getScheduleNext() {
		return scheduleNext;
	}

	public void setScheduleNext(JSONObject scheduleNext) {
		this.scheduleNext = scheduleNext;
	}

	/**
	 * Exposes the gender flag under a male reading, so true here means the flag passed as gender
	 * was true.
	 */
	public boolean isMale() {
		return gender;
	}

	public void setGender(boolean gender) {
		this.gender = gender;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public ArrayList<Speciality> getSpecialityName() {
		return specialityName;
	}

	public void setSpecialityName(ArrayList<Speciality> specialityName) {
		this.specialityName = specialityName;
	}

	
}
