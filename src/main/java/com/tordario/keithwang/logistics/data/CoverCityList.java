/*
 * Groups destinations under one departure name; LineAdapter renders one row per instance.
 */
package com.tordario.keithwang.logistics.data;

import java.util.List;

public class CoverCityList {

	public String fromCity;
	public int order;// 排序
	public List<CoverCity> toCityList;

}
