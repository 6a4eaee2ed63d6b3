/*
 * Serializable holder for a center city and its radiation city name, with two separate lists of
 * people tied to them. The setters store the lists as given, and the getters return them unchanged
 * or null.
 */
package com.tordario.keithwang.logistics.data;

import java.io.Serializable;
import java.util.List;

public class CityLineUserPo implements Serializable {
    private String CityName;// 中心城市
    private String RadiationCityName;// 辐射城市
    /**
     * The field shares its name with its element type, CityUserInfo; Java tells them apart by
     * context.
     */
    private List<CityUserInfo> CityUserInfo;
    /**
     * Holds ContactPo entries and is independent of the CityUserInfo list.
     */
    private List<ContactPo> CityUserList;

    public List<ContactPo> getCityUserList() {
        return CityUserList;
    }

    public void setCityUserList(List<ContactPo> cityUserList) {
        CityUserList = cityUserList;
    }

    public List<CityUserInfo> getCityUserInfo() {
        return CityUserInfo;
    }

    public void setCityUserInfo(List<CityUserInfo> cityUserInfo) {
        CityUserInfo = cityUserInfo;
    }

    public String getCityName() {
        return CityName;
    }

    public void setCityName(String cityName) {
        CityName = cityName;
    }

    public String getRadiationCityName() {
        return RadiationCityName;
    }

    public void setRadiationCityName(String radiationCityName) {
        RadiationCityName = radiationCityName;
    }
}
