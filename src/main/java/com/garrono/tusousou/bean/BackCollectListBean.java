package com.garrono.tusousou.bean;

/** The collected stores: a page of stores, as in the store list. */
public class BackCollectListBean extends BackStoreListBean {
}
