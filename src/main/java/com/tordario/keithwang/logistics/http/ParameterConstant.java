/*
 * Parameter key names that ParameterHelper puts into request maps.
 */
package com.tordario.keithwang.logistics.http;

public class ParameterConstant {

    /** 登录名 */
    public static final String LOGIN_NAME ="loginName";

    /** 密码 */
    public static final String PASSWORD ="password";

    /** TYPE */
    public static final String TYPE = "type";

    /** 邮箱 */
    public static final String EMAIL = "email";

    /** 手机号 */
    public static final String PHONE_NUMBER = "phoneNumber";

}
