/*
 * One departure-to-destination pair for a company; LineAdapter passes its three ids in intents.
 */
package com.tordario.keithwang.logistics.data;

public class CoverCity {

	public int companyId;
	public int fromCityId;
	public int toCityId;
	public String fromCity;
	public String toCity;
	public String logoUrl;// 企业logo地址
	public String uname;// 联系人名称
	
}
