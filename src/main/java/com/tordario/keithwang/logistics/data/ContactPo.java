/*
 * A Serializable contact record: QQ, wechat and address strings plus a list of people, with only
 * getters and setters.
 */
package com.tordario.keithwang.logistics.data;

import java.io.Serializable;
import java.util.List;

/**
 * A contact written on the device (WriteAddContactActivity): qq, wechat, address and its users.
 */
public class ContactPo implements Serializable {

    /**
     * Spelled QQ in capitals, unlike qq in Contact and CityUserPo. Copying between these classes
     * has to pair the two names by hand.
     */
    private String QQ;
    private String wechat;
    private String address;
    /**
     * The elements are data.UserInfo, which is Serializable. The whole record can be serialized as
     * long as the List implementation is Serializable too.
     */
    private List<UserInfo> userList;

    public String getQQ() {
        return QQ;
    }

    public void setQQ(String QQ) {
        this.QQ = QQ;
    }

    public String getWechat() {
        return wechat;
    }

    public void setWechat(String wechat) {
        this.wechat = wechat;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public List<UserInfo> getUserList() {
        return userList;
    }

    public void setUserList(List<UserInfo> userList) {
        this.userList = userList;
    }
}
