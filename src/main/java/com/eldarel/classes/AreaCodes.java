/*
 * Holds one area code in two string forms, the code alone and the code with its country part, set
 * together by the constructor and changeable one at a time through setters.
 */
package com.eldarel.classes;

public class AreaCodes {

	private String areaCode;
	private String areaCodeWithCountry;
	
	public AreaCodes (String areaCode, String areaCodeWithCountry){
		
		this.areaCode = areaCode;
		this.areaCodeWithCountry = areaCodeWithCountry;
		
	}

	public String getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public String getAreaCodeWithCountry() {
		return areaCodeWithCountry;
	}

	public void setAreaCodeWithCountry(String areaCodeWithCountry) {
		this.areaCodeWithCountry = areaCodeWithCountry;
	}
	
	
	
}
