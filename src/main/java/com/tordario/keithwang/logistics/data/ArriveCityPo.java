/*
 * A plain holder with getters and setters and no logic of its own. Contacts nest two levels deep:
 * a city has a list of Contactsl groups, and each group has its wechat, qq and address plus a list
 * of people. Inside this class, the name UserInfo means the nested ArriveCityPo.UserInfo with name
 * and tel. It does not mean the package's data.UserInfo, which has userName and tel.
 */
package com.tordario.keithwang.logistics.data;

import java.util.List;

/**
 * One city of a line detail (LineDetial), as the begin city or an arrive city, with its contacts.
 */
public class ArriveCityPo {

    /**
     * Stays 0 until setId is called, because int fields start at zero.
     */
    private int id;
    private String cityname; // 城市名称
    private String radiationcityname; // 辐射城市名称
    /**
     * Null until set. The getter returns this same list, so a caller that edits it edits this
     * city's contacts.
     */
    private List<Contactsl> contactsl;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCityname() {
        return cityname;
    }

    public void setCityname(String cityname) {
        this.cityname = cityname;
    }

    public String getRadiationcityname() {
        return radiationcityname;
    }

    public void setRadiationcityname(String radiationcityname) {
        this.radiationcityname = radiationcityname;
    }

    public List<Contactsl> getContactsl() {
        return contactsl;
    }

    public void setContactsl(List<Contactsl> contactsl) {
        this.contactsl = contactsl;
    }

    /**
     * One contact group of a city. Its people are kept in list, not in separate fields.
     */
    public static class Contactsl {
        private String wechat;
        private String qq;
        private String address;
        /**
         * This resolves to ArriveCityPo.UserInfo below, because the nested name shadows
         * data.UserInfo in the same package.
         */
        private List<UserInfo> list;

        public String getWechat() {
            return wechat;
        }

        public void setWechat(String wechat) {
            this.wechat = wechat;
        }

        public String getQq() {
            return qq;
        }

        public void setQq(String qq) {
            this.qq = qq;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public List<UserInfo> getList() {
            return list;
        }

        public void setList(List<UserInfo> list) {
            this.list = list;
        }
    }

    /**
     * Unlike data.UserInfo this is not Serializable, and its name field is called name, not
     * userName.
     */
    public static class UserInfo {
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
