/*
 * A Serializable record of a contact: qq, wechat and address strings plus a list of TelName name
 * and phone pairs. It has the same shape as ArriveCityPo.Contactsl, but its people are TelName
 * objects, and the whole thing can be serialized.
 */
package com.tordario.keithwang.logistics.data;

import java.io.Serializable;
import java.util.List;

/**
 * A contact as the server sends it: qq, wechat, address and a list of name/phone pairs.
 */
public class Contact implements Serializable {

    private String qq;
    private String wechat;
    private String address;
    /**
     * Null until set. The getter returns this same list, not a copy.
     */
    private List<TelName> list;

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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public List<TelName> getList() {
        return list;
    }

    public void setList(List<TelName> list) {
        this.list = list;
    }

    /**
     * TelName must be Serializable as well. Serializing a Contact also writes every TelName in its
     * list, and would throw NotSerializableException otherwise.
     */
    public static class TelName implements Serializable {
        private String name;
        private String tel;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getTel() {
            return tel;
        }

        public void setTel(String tel) {
            this.tel = tel;
        }
    }
}
