/*
 * Holds the text and int values of an invoice request together with a list of Invoice entries
 * under orderIdList. Each field has its own plain getter and setter, and no method checks how
 * fields relate, so for example a taxNo can be set whatever titleType holds.
 */
package com.garrono.tusousou.bean;

import java.util.List;

public class GoInvoiceBean {
    private String userId;
    /**
     * Both type selectors are ints that read 0 until set; any int is accepted, since no range is
     * enforced.
     */
    private int invoiceType;
    private int titleType;
    private String title;
    private String taxNo;
    private String conten;
    /**
     * amoun is a String, so its exact decimal text is kept, and nothing checks that it parses or
     * that it matches the entries in orderIdList.
     */
    private String amoun;
    private String email;
    private String recipients;
    private String phone;
    private String address;
    /**
     * Holds Invoice objects rather than Strings; it is stored by reference and is null until set.
     */
    private List<Invoice> orderIdList;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getInvoiceType() {
        return invoiceType;
    }

    public void setInvoiceType(int invoiceType) {
        this.invoiceType = invoiceType;
    }

    public int getTitleType() {
        return titleType;
    }

    public void setTitleType(int titleType) {
        this.titleType = titleType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTaxNo() {
        return taxNo;
    }

    public void setTaxNo(String taxNo) {
        this.taxNo = taxNo;
    }

    public String getConten() {
        return conten;
    }

    public void setConten(String conten) {
        this.conten = conten;
    }

    public String getAmoun() {
        return amoun;
    }

    public void setAmoun(String amoun) {
        this.amoun = amoun;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getRecipients() {
        return recipients;
    }

    public void setRecipients(String recipients) {
        this.recipients = recipients;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public List<Invoice> getOrderIdList() {
        return orderIdList;
    }

    public void setOrderIdList(List<Invoice> orderIdList) {
        this.orderIdList = orderIdList;
    }
}
