/*
 * Serializable line summary: id, start city name and covered cities as one string.
 */
package com.tordario.keithwang.logistics.data;

import java.io.Serializable;

/*
 * 专线
 */
public class Line implements Serializable{
	public int lineId;
	public String startCityName;
	public String coverCitys;
}
