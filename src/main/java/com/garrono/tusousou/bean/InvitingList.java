/*
 * Represents one entry with a nested User, a phone and a creation date string, each with a plain
 * getter and setter.
 */
package com.garrono.tusousou.bean;

public class InvitingList {
    /**
     * Null until set. Callers reading getUser().getName() must handle that case.
     */
    private User user;
    private String phone;
    private String createDate;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    /**
     * Static nested class, so it keeps no reference to an enclosing InvitingList and can be
     * created on its own.
     */
    public static class User {
        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
