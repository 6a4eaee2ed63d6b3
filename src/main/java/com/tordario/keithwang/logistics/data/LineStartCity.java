package com.tordario.keithwang.logistics.data;

import java.util.List;

/*
 * line start city 专线出发城市
 */
public class LineStartCity {

	public City startCity;
	public List<Contact> contactList;

}
