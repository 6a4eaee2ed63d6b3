/*
 * Plain holder pairing a city id and name with its contacts.
 */
package com.tordario.keithwang.logistics.data;

import java.util.List;

public class City {

    public int cityId;
    public String cityName;
    public List<Contact> contactList;

}
