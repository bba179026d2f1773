/*
 * Holds login input: two int selectors, loginPlatform and loginMethod, and four text values,
 * loginName, passWord, authCode and openID.
 */
package com.garrono.tusousou.bean;

public class GoLoginBean {
    /**
     * The selectors read 0 when never set, and nothing here checks which text fields a given
     * loginMethod value needs, so unused ones simply stay null.
     */
    private int loginPlatform;
    private int loginMethod;
    private String loginName;
    private String passWord;
    private String authCode;
    private String openID;

    public int getLoginPlatform() {
        return loginPlatform;
    }

    public void setLoginPlatform(int loginPlatform) {
        this.loginPlatform = loginPlatform;
    }

    public int getLoginMethod() {
        return loginMethod;
    }

    public void setLoginMethod(int loginMethod) {
        this.loginMethod = loginMethod;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public String getOpenID() {
        return openID;
    }

    public void setOpenID(String openID) {
        this.openID = openID;
    }
}
