/*
 * A page of address-book entries: PageCountBean's fields plus the AddressBook list, which stays
 * null until it is set.
 */
package com.garrono.tusousou.bean;

import java.util.List;

public class BackAddressBookBean extends PageCountBean {
    private List<AddressBook> addressList;

    public List<AddressBook> getAddressList() {
        return addressList;
    }

    public void setAddressList(List<AddressBook> addressList) {
        this.addressList = addressList;
    }
}
