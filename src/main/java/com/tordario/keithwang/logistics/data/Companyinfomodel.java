/*
 * A plain Serializable record with getters and setters only. Being Serializable lets FileCache.put
 * write it whole. getAsObject hands it back as Object, so the caller must cast it. The class
 * declares no serialVersionUID, so changing its fields can make an older cached copy fail to read,
 * and getAsObject then returns null.
 */
package com.tordario.keithwang.logistics.data;

import java.io.Serializable;

/**
 * The device's registered company, as CompanyInfoById returns it; kept in FileCache under
 * "companyinfomodel".
 */
public class Companyinfomodel implements Serializable {

    /**
     * The id is kept as text, not as a number.
     */
    private String companyid;
    private String companyname;
    private String companyremark;
    private String logpath; // logo地址

    public String getCompanyid() {
        return companyid;
    }

    public void setCompanyid(String companyid) {
        this.companyid = companyid;
    }

    public String getCompanyname() {
        return companyname;
    }

    public void setCompanyname(String companyname) {
        this.companyname = companyname;
    }

    public String getCompanyremark() {
        return companyremark;
    }

    public void setCompanyremark(String companyremark) {
        this.companyremark = companyremark;
    }

    public String getLogpath() {
        return logpath;
    }

    public void setLogpath(String logpath) {
        this.logpath = logpath;
    }
}
