package com.tordario.keithwang.logistics.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tordario.keithwang.logistics.data.Company;
import com.tordario.keithwang.logistics.utils.CollectionUtils;
import com.tordario.keithwang.logistics.utils.JsonUtil;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps one SharedPreferences file; the default file name is the same string as the company-list
 * key.
 */
public class SharePreferenceStore {

	private static final String Key_company_list = "company_list" ;

	private SharedPreferences sp ;
	private SharedPreferences.Editor editor ;

	/**
	 *
	 * @param context
	 */
	public SharePreferenceStore(Context context){
		this(context,Key_company_list);
	}

	/**
	 *
	 * @param context
	 * @param name
	 */
	public SharePreferenceStore(Context context,String name){
		sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		// One editor is reused for every write, and each write commits synchronously.
		editor = sp.edit();
	}


	public void setCompanyList(List<Company> companyList){
	}

	public void clearCompanyList(){
		// An empty string counts as no list, so getCompanyList returns null after this.
		editor.putString(Key_company_list, "");
		editor.commit();
	}

	public void setCompany(Company company){
		if(company!=null){
			List<Company> companies = getCompanyList() ;
			if(companies==null){
				companies = new ArrayList<>() ;
			}
			// 已收藏则不重复添加
			for(Company company1:companies){
				// Duplicates are matched by id; returning before the timestamp is set keeps the
				// original collection time.
				if(company1.id==company.id){
					return ;
				}
			}
			// A company that is written back by removeCompany keeps its collection time.
			if (company.collectionTime == 0) {
				company.collectionTime = System.currentTimeMillis();
			}
			companies.add(company);
			try {
				// The whole list is written back as a JSON array on every add.
				JSONArray jsonArray = new JSONArray();
				JSONObject jsonObject;
				for (Company company2 : companies) {
					jsonObject = new JSONObject();
					jsonObject.put("name", company2.name);
					jsonObject.put("id", company2.id);
					jsonObject.put("logoUrl", company2.logoUrl);
					jsonObject.put("isCertification", company2.isCertification);
					jsonObject.put("collectionTime",company2.collectionTime);
					jsonArray.put(jsonObject);
				}
				String jsonString = jsonArray.toString();
				KLog.v("jsonString : " + jsonString);
				editor.putString(Key_company_list, jsonString);
				editor.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void removeCompany(Company company){
		if(company!=null){
			List<Company> companies = getCompanyList() ;
			if(companies==null){
				return ;
			}
			for(int i=0;i<companies.size();i++){
				Company c = companies.get(i) ;
				if(c.id==company.id){
					companies.remove(i);
					break ;
				}
			}
			// The list is cleared and each survivor is re-added through setCompany, which keeps its
			// collectionTime and rewrites the full list each time; oldest first, so the newest-first
			// order is kept.
			clearCompanyList();
			for (int i = companies.size() - 1; i >= 0; i--) {
				setCompany(companies.get(i));
			}

		}
	}

	public String getCompanyListJsonString(){
		return sp.getString(Key_company_list, "");
	}

	public List<Company> getCompanyList(){
		String jsonString = sp.getString(Key_company_list, "");
		KLog.v("getCompanyList string : " +jsonString);
		if (!TextUtils.isEmpty(jsonString)) {

			try {
				JSONArray jsonCompanies = new JSONArray(jsonString);
				if (jsonCompanies != null) {
					List<Company> companies = new ArrayList<Company>();
					int size = jsonCompanies.length();

					// Entries are read in reverse order, but the sort below decides the final
					// order.
					for(int i = size - 1; i >= 0; --i) {
						JSONObject jsonCompany = jsonCompanies.getJSONObject(i);
						Company company = new Company();
						company.name = JsonUtil.getString(jsonCompany, "name");
						company.id = JsonUtil.getInt(jsonCompany, "id");
						company.logoUrl = JsonUtil.getString(jsonCompany, "logoUrl");
						company.isCertification = JsonUtil.getBoolean(jsonCompany,"isCertification") ;
						company.collectionTime = JsonUtil.getLong(jsonCompany,"collectionTime") ;
						companies.add(company);
					}
					// 按收藏时间倒序
					Collections.sort(companies,new Comparator<Company>() {
						@Override
						public int compare(Company lhs, Company rhs) {
							// Compare instead of subtracting, because subtracting two longs and
							// casting to int can overflow and flip the sign.
							return rhs.collectionTime > lhs.collectionTime ? 1
									: (rhs.collectionTime < lhs.collectionTime ? -1 : 0);
						}
					});
					return companies;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				KLog.v("------Json parse Exception :" + e);
			}

		}

		// Null, not an empty list, when nothing is stored or the stored JSON cannot be parsed.
		return null;
	}

	/**
	 * 设置幻灯片内容.
	 * 
	 * @param ads
	 *            the new ads
	 */
	public void setAds(String ads) {
		editor.putString("ads", ads);
		editor.commit();
	}
	
	/**
	 * Gets the ads.
	 * 
	 * @return the ads
	 */
	public String getAds(){
		return sp.getString("ads", "");
	}

    /**
     * Sets the install flag.
     * 
     * @param isInstall
     *            the new install flag
     */
    public void setInstallFlag(boolean isInstall) {
        editor.putBoolean("is_install", isInstall);
        editor.commit();
    }

    /**
     * Checks if is install.
     * 
     * @return true, if is install
     */
    public boolean isInstall() {
        return sp.getBoolean("is_install", false);
    }

    /**
     * Sets the image list.
     * 
     * @param list
     *            the new image list
     */
    public void setImageList(List<String> list) {
        // A null or empty list leaves the stored value unchanged.
        if (!CollectionUtils.isEmpty(list)) {
            // 拼接
            StringBuilder stringBuilder = new StringBuilder();
            for (String str : list) {
                // Every entry is followed by a line break, which no URL holds, e.g. ["a","b"] is
                // stored as "a\nb\n".
                stringBuilder.append(str).append("\n");
            }

            editor.putString("image_list", stringBuilder.toString());
            editor.commit();
        }
    }

    /**
     * Gets the image list.
     * 
     * @return the image list
     */
    public List<String> getImageList() {
        String string = sp.getString("image_list", "");
        if (!TextUtils.isEmpty(string)) {
            List<String> list = new ArrayList<String>();
            String[] ss = string.split("\n");
            for (String str : ss) {
                // Empty pieces, e.g. from two line breaks, are dropped.
                if (!TextUtils.isEmpty(str))
                    list.add(str);
            }
            return list;
        }
        // Null when nothing is stored.
        return null;
    }

}
