/*
 * Holder for a beginning city and the list of arrival cities, both typed ArriveCityPo.
 */
package com.tordario.keithwang.logistics.data;

import java.util.List;

public class WriteEditCityPo {
    /**
     * The begin city uses the same type as the arrival entries.
     */
    private ArriveCityPo beginCity;
    private List<ArriveCityPo> arriveCity;


    public List<ArriveCityPo> getArriveCity() {
        return arriveCity;
    }

    public void setArriveCity(List<ArriveCityPo> arriveCity) {
        this.arriveCity = arriveCity;
    }


    public ArriveCityPo getBeginCity() {
        return beginCity;
    }

    public void setBeginCity(ArriveCityPo beginCity) {
        this.beginCity = beginCity;
    }


}
