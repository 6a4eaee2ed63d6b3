/*
 * Builds the key/value maps that the request classes send as parameters.
 */
package com.tordario.keithwang.logistics.http;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class ParameterHelper {

	/**
	 * 请求邮件(Email)/手机(Phone)验证码
	 * 
	 * @param email
	 * @param phoneNum
	 * @param type
	 * @return
	 */
    public static Map<String, String> getRequestValidCodeParameterMap(String email, String phoneNum, String type) {
        Map<String, String> parameterMap = new HashMap<String, String>();

        // Email and phone are each optional, and an empty or null value leaves its key out; for
        // example, ("", "123", "1") gives {phoneNumber=123, type=1}.
        if (!TextUtils.isEmpty(email)) {
            parameterMap.put(ParameterConstant.EMAIL, email);
        }
        if (!TextUtils.isEmpty(phoneNum)) {
            parameterMap.put(ParameterConstant.PHONE_NUMBER, phoneNum);
        }
        // type is always put, even when null, since HashMap accepts null values.
        parameterMap.put(ParameterConstant.TYPE, type);
	    return parameterMap;
    }
    
	public static Map<String, String> getMessageListParameterMap() {

		return null;
	}

}
