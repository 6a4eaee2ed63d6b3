/*
 * Packs a company list into display rows of one or two companies for a search result grid.
 */
package com.tordario.keithwang.logistics.data;

import com.tordario.keithwang.logistics.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchObject {
	/**
	 * TYPE_ONE rows set only leftCompany; TYPE_TWO rows set leftCompany and rightCompany.
	 */
	public static final int TYPE_ONE = 0;
	public static final int TYPE_TWO = 1;
	public int type;
	public Company leftCompany;
	public Company rightCompany;
	
	/**
	 * Returns null rather than an empty list when CollectionUtils.isEmpty reports the input as
	 * empty.
	 */
	public static List<SearchObject> getSearchObjectList(
			List<Company> companyList) {
		List<SearchObject> searchObjects = null;
		if (CollectionUtils.isEmpty(companyList)) {
			
		} else {
			searchObjects = new ArrayList<SearchObject>();
			if (companyList.size() == 1) {
				SearchObject searchObject = new SearchObject();
				searchObject.type = TYPE_ONE;
				searchObject.leftCompany = companyList.get(0);
				searchObjects.add(searchObject);
			} else if (companyList.size() == 2) {
				SearchObject searchObject = new SearchObject();
				searchObject.type = TYPE_TWO;
				searchObject.leftCompany = companyList.get(0);
				searchObject.rightCompany = companyList.get(1);
				searchObjects.add(searchObject);
			} else if (companyList.size() == 3) {
				SearchObject searchObject = new SearchObject();
				searchObject.type = TYPE_ONE;
				searchObject.leftCompany = companyList.get(0);
				searchObjects.add(searchObject);
				SearchObject searchObject2 = new SearchObject();
				searchObject2.type = TYPE_TWO;
				searchObject2.leftCompany = companyList.get(1);
				searchObject2.rightCompany = companyList.get(2);
				searchObjects.add(searchObject2);
			} else {
				// Full groups of three become a single row followed by a pair row. For 8
				// companies, rows=2 and yushu=2: single(0), pair(1,2), single(3), pair(4,5), then
				// single(6), single(7).
				int rows = companyList.size() / 3;
				int yushu = companyList.size() % 3;
				for (int i = 0; i < companyList.size(); i++) {
					if (i/3 < rows) {
						if (i%3 == 0) {
							SearchObject searchObject = new SearchObject();
							searchObject.type = TYPE_ONE;
							searchObject.leftCompany = companyList.get(i);
							searchObjects.add(searchObject);
						} else {
							SearchObject searchObject = new SearchObject();
							searchObject.type = TYPE_TWO;
							searchObject.leftCompany = companyList.get(i);
							// The pre-increment consumes the partner, so the loop resumes at the
							// next group start; i%3 is therefore only 0 or 1 here.
							searchObject.rightCompany = companyList.get(++i);
							searchObjects.add(searchObject);
						}
					} else {
						// Reached only for the leftover tail. A remainder of 2 gives two single
						// rows, not one pair.
						if (yushu == 1) {
							SearchObject searchObject = new SearchObject();
							searchObject.type = TYPE_ONE;
							searchObject.leftCompany = companyList.get(i);
							searchObjects.add(searchObject);
						} else if (yushu == 2) {
							SearchObject searchObject = new SearchObject();
							searchObject.type = TYPE_ONE;
							searchObject.leftCompany = companyList.get(i);
							searchObjects.add(searchObject);
							
							SearchObject searchObject2 = new SearchObject();
							searchObject2.type = TYPE_ONE;
							searchObject2.leftCompany = companyList.get(++i);
							searchObjects.add(searchObject2);
						}
					}
				}
			}
		}
		return searchObjects;
	}
	
}
