/*
 * Plain holder for a user's profile, with every field a string set through a setter. Names, email,
 * sex, birth and locale also have getters here, while picURL, s_UUID and c_UUID have setters only.
 */
package com.valvotra.etc;

/**
 * The signed-in user's profile as the APP_USER read returns it.
 */
public class UserObject {
    private String firstName;
    private String lastName;
    /**
     * The accessors keep the field's spelling: getuEmail and setuEmail.
     */
    private String uEmail;
    private String sex;
    /**
     * Kept as text and never parsed or checked here.
     */
    private String birth;
    private String locale;
    private String picURL;
    /**
     * Stored exactly as given, with no format check.
     */
    private String s_UUID;
    private String c_UUID;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getuEmail() {
        return uEmail;
    }

    public void setuEmail(String uEmail) {
        this.uEmail = uEmail;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setPicURL(String picURL) {
        this.picURL = picURL;
    }

    public void setS_UUID(String s_UUID) {
        this.s_UUID = s_UUID;
    }

    public void setC_UUID(String c_UUID) {
        this.c_UUID = c_UUID;
    }
}
