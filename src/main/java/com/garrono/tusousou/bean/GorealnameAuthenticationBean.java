/*
 * Holds a user id, an authentication results string and a ticket id, each behind a plain getter
 * and setter.
 */
package com.garrono.tusousou.bean;

public class GorealnameAuthenticationBean {
    private String userId;
    /**
     * The results are kept as a free string, so nothing here interprets them or limits their
     * values.
     */
    private String authenticationResults;
    private String ticketId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAuthenticationResults() {
        return authenticationResults;
    }

    public void setAuthenticationResults(String authenticationResults) {
        this.authenticationResults = authenticationResults;
    }

    public String getTicketId() {
        return ticketId;
    }

    public void setTicketId(String ticketId) {
        this.ticketId = ticketId;
    }
}
