/*
 * Serializable line record: city name, covered city names, line id and contacts.
 */
package com.tordario.keithwang.logistics.data;

import java.io.Serializable;
import java.util.List;

public class CityLine implements Serializable {
	public String cityName;
	public String coverCityNames;
	public int lineId;
	public List<Contact> contactList;
}
