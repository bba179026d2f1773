/*
 * A plain holder of a user's identity and credentials: text fields for the id, invitation code,
 * phone, access token and password, and one int, isPayPassWord.
 */
package com.garrono.tusousou.bean;

public class BackLoginBean {
    private String userId;
    private String invitationCode;
    /**
     * An int rather than a boolean; when never set it reads as 0, and this class gives no meaning
     * to its values.
     */
    private int isPayPassWord;
    private String userPhone;
    private String accessToken;
    private String password;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getInvitationCode() {
        return invitationCode;
    }

    public void setInvitationCode(String invitationCode) {
        this.invitationCode = invitationCode;
    }

    public int getIsPayPassWord() {
        return isPayPassWord;
    }

    public void setIsPayPassWord(int isPayPassWord) {
        this.isPayPassWord = isPayPassWord;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
