/*
 * A flat, Serializable record of one contact: a single person's name (contant) and tel, next to
 * the group's address, qq and wechat. All fields are plain strings with no checks. Unlike Contact
 * or ContactPo it holds one person rather than a list, so several people need several instances.
 */
package com.tordario.keithwang.logistics.data;

import java.io.Serializable;

/**
 * One contact of a city: the first user of a ContactPo with its address, qq and wechat.
 */
public class CityUserPo implements Serializable {

    private String address;
    private String contant; // 联系人
    private String tel;
    private String qq;
    private String wechat;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getContant() {
        return contant;
    }

    public void setContant(String contant) {
        this.contant = contant;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getWechat() {
        return wechat;
    }

    public void setWechat(String wechat) {
        this.wechat = wechat;
    }
}
