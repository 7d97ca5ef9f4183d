/*
 * Mutable holder for one request's values: an action type, two string identifiers, a cleaning time
 * setting, two on/off flags and a timestamp. Fields are public and also reached through getters
 * and setters, so both access paths read and write the same state.
 */
package com.valvotra.http;

public class PostREQObject {
	public String type_action;
	public String USER_ID;
	public String VALVOTRA_UDID_S;
	/**
	 * Number fields stay null until set, while the two boolean flags default to false in a new
	 * object.
	 */
	public Number S_CLEAN_TIMESET;
	public boolean S_CLEAN_ONOFF;
	public boolean S_UVC_ONOFF;
	public Number TIMESTAMP;
	
	/**
	 * Leaves every field at its default, so callers fill in what they need through the setters or
	 * the public fields.
	 */
	public PostREQObject() {
	}
	
	public String getType_action() {
		return type_action;
	}
	
	public void setType_action(String type_action) {
		this.type_action = type_action;
	}
	
	public String getUSER_ID() {
		return USER_ID;
	}
	
	public void setUSER_ID(String USER_ID) {
		this.USER_ID = USER_ID;
	}
	
	public String getVALVOTRA_UDID_S() {
		return VALVOTRA_UDID_S;
	}
	
	public void setVALVOTRA_UDID_S(String VALVOTRA_UDID_S) {
		this.VALVOTRA_UDID_S = VALVOTRA_UDID_S;
	}
	
	public Number getS_CLEAN_TIMESET() {
		return S_CLEAN_TIMESET;
	}
	
	public void setS_CLEAN_TIMESET(Number s_CLEAN_TIMESET) {
		S_CLEAN_TIMESET = s_CLEAN_TIMESET;
	}
	
	public boolean isS_CLEAN_ONOFF() {
		return S_CLEAN_ONOFF;
	}
	
	public void setS_CLEAN_ONOFF(boolean s_CLEAN_ONOFF) {
		S_CLEAN_ONOFF = s_CLEAN_ONOFF;
	}
	
	public boolean isS_UVC_ONOFF() {
		return S_UVC_ONOFF;
	}
	
	public void setS_UVC_ONOFF(boolean s_UVC_ONOFF) {
		S_UVC_ONOFF = s_UVC_ONOFF;
	}
	
	public Number getTIMESTAMP() {
		return TIMESTAMP;
	}
	
	public void setTIMESTAMP(Number TIMESTAMP) {
		this.TIMESTAMP = TIMESTAMP;
	}
	
}
