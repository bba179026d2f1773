/*
 * Carries one text field, context, with its getter and setter.
 */
package com.garrono.tusousou.bean;

public class BackAgreeBean {
    private String context;

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }
}
