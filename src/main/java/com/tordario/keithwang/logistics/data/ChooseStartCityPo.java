/*
 * Serializable holder for a starting city choice: a numeric city id, the city name and its
 * radiation city name, plus three independently set lists of related people. Nothing keeps the
 * lists in step; each getter returns whatever its setter stored, or null.
 */
package com.tordario.keithwang.logistics.data;

import java.io.Serializable;
import java.util.List;

public class ChooseStartCityPo implements Serializable {

    /**
     * The only numeric field; it defaults to 0 when never set.
     */
    private int cityid;
    private String cityname; // 所属城市名称
    private String radiationcity; // 所属輻射城市名称
    private List<CityUserPo> userlist;
    /**
     * Holds Contact items and is separate from contactPoList, which holds ContactPo items; filling
     * one does not fill the other.
     */
    private List<Contact> contactsl;
    private List<ContactPo> contactPoList;

    public int getCityid() {
        return cityid;
    }

    public List<ContactPo> getContactPoList() {
        return contactPoList;
    }

    public void setContactPoList(List<ContactPo> contactPoList) {
        this.contactPoList = contactPoList;
    }

    public void setCityid(int cityid) {
        this.cityid = cityid;
    }

    public String getCityname() {
        return cityname;
    }

    public void setCityname(String cityname) {
        this.cityname = cityname;
    }

    public String getRadiationcity() {
        return radiationcity;
    }

    public void setRadiationcity(String radiationcity) {
        this.radiationcity = radiationcity;
    }

    public List<CityUserPo> getUserlist() {
        return userlist;
    }

    public void setUserlist(List<CityUserPo> userlist) {
        this.userlist = userlist;
    }

    public List<Contact> getContactsl() {
        return contactsl;
    }

    public void setContactsl(List<Contact> contactsl) {
        this.contactsl = contactsl;
    }

}
