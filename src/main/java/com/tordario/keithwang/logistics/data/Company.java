/*
 * Serializable company record; collectionTime is a long, unlike the date strings elsewhere.
 */
package com.tordario.keithwang.logistics.data;

import java.io.Serializable;

public class Company implements Serializable {
	public String name;
	public int id;
	public String logoUrl;
	public boolean isCertification;// 是否认证企业  false未认证， true认证
	public long collectionTime;// 收藏时间
}
