/*
 * Holds three text values, a name, an identification number and a remainder, each with a plain
 * getter and setter and no checks.
 */
package com.garrono.tusousou.bean;

public class BackRealnameAuthenticationBean {
    private String name;
    /**
     * Kept as a String, so any leading zeros or letters in the number survive unchanged.
     */
    private String identificationNumber;
    private String remainder;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdentificationNumber() {
        return identificationNumber;
    }

    public void setIdentificationNumber(String identificationNumber) {
        this.identificationNumber = identificationNumber;
    }

    public String getRemainder() {
        return remainder;
    }

    public void setRemainder(String remainder) {
        this.remainder = remainder;
    }
}
