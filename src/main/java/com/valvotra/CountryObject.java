package com.valvotra;

/**
 * One entry of the country spinners: the name shown, the ISO country code and the language code.
 */
public class CountryObject {
    String displayName;
    String name;
    String language;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
