/*
 * A Serializable name and phone pair for one person, used as the element type of ContactPo's
 * userList. Both fields are plain strings with no checks.
 */
package com.tordario.keithwang.logistics.data;

import java.io.Serializable;

public class UserInfo implements Serializable {

    private String userName;
    private String tel;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }
}
