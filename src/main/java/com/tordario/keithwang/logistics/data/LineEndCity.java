/*
 * Destination end city with its covered cities, as names and as objects, plus contacts.
 */
package com.tordario.keithwang.logistics.data;

import java.util.List;

/*
 * line end city 专线到达城市
 */
public class LineEndCity {

	public City endCity;
	public String coverCityNames;
	public List<City> coverCityList;
	public List<Contact> contactList;

}
