/*
 * Carries a list of MessageList entries together with whatever members it inherits from
 * PageCountBean.
 */
package com.garrono.tusousou.bean;

import java.util.List;

public class BackMessageListBean extends PageCountBean {
    private List<MessageList> messageList;

    public List<MessageList> getMessageList() {
        return messageList;
    }

    public void setMessageList(List<MessageList> messageList) {
        this.messageList = messageList;
    }
}
