/*
 * Holds seven text values, userId, userType, orderId, edUserId and three eval values, evalSpeed,
 * evalServer and evalClea, each with a plain getter and setter.
 */
package com.garrono.tusousou.bean;

public class GoEvaluateBean {
    private String userId;
    private String userType;
    private String orderId;
    /**
     * edUserId is set separately from userId; nothing here checks that they differ or that either
     * is present.
     */
    private String edUserId;
    /**
     * The three eval values are Strings, so any numeric rating must be parsed by the reader, and
     * nothing here limits their range or rejects empty text.
     */
    private String evalSpeed;
    private String evalServer;
    private String evalClea;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getEdUserId() {
        return edUserId;
    }

    public void setEdUserId(String edUserId) {
        this.edUserId = edUserId;
    }

    public String getEvalSpeed() {
        return evalSpeed;
    }

    public void setEvalSpeed(String evalSpeed) {
        this.evalSpeed = evalSpeed;
    }

    public String getEvalServer() {
        return evalServer;
    }

    public void setEvalServer(String evalServer) {
        this.evalServer = evalServer;
    }

    public String getEvalClea() {
        return evalClea;
    }

    public void setEvalClea(String evalClea) {
        this.evalClea = evalClea;
    }
}
