/*
 * Serializable bean holding a company's authentication details, all as raw strings, with a getter
 * and setter pair per field and no validation or parsing. Dates and times such as BeginTime,
 * EndTime and AuthenticationTime stay as text, so any format checks fall to callers.
 */
package com.tordario.keithwang.logistics.data;

import java.io.Serializable;

public class Authentication implements Serializable{
	/**
	 * Fields start with a capital letter, so most setters assign them without this; the lowercase
	 * fields need this because the parameter shadows them.
	 */
	private String ShipmentNumber;
	private String EnterpriseDeadLine;
	private String BusinessLicense;
	private String BusinessNumber;
	private String BusinessScope;
	private String EnterpriseType;
	private String EnterpriseDate;
	/**
	 * A separate field from EnterpriseDeadLine; setting one leaves the other unchanged.
	 */
	private String nterpriseDeadLine;
	private String RoadLicenceImage;
	private String Abbreviation;
	/**
	 * A separate field from ShipmentNumber; the two never share a value through this class.
	 */
	private String ipmentNumber;
	private String BusinessScopeRoad;

	/**
	 * Validity window and credential data, kept as unparsed strings.
	 */
	private String BeginTime;
	private String EndTime;
	private String Credential;
	private String AuthenticationTime;

	public String getShipmentNumber() {
		return ShipmentNumber;
	}

	public void setShipmentNumber(String shipmentNumber) {
		ShipmentNumber = shipmentNumber;
	}

	public String getEnterpriseDeadLine() {
		return EnterpriseDeadLine;
	}

	public void setEnterpriseDeadLine(String enterpriseDeadLine) {
		EnterpriseDeadLine = enterpriseDeadLine;
	}

	public String getBusinessLicense() {
		return BusinessLicense;
	}

	public void setBusinessLicense(String businessLicense) {
		BusinessLicense = businessLicense;
	}

	public String getBusinessNumber() {
		return BusinessNumber;
	}

	public void setBusinessNumber(String businessNumber) {
		BusinessNumber = businessNumber;
	}

	public String getBusinessScope() {
		return BusinessScope;
	}

	public void setBusinessScope(String businessScope) {
		BusinessScope = businessScope;
	}

	public String getEnterpriseType() {
		return EnterpriseType;
	}

	public void setEnterpriseType(String enterpriseType) {
		EnterpriseType = enterpriseType;
	}

	public String getEnterpriseDate() {
		return EnterpriseDate;
	}

	public void setEnterpriseDate(String enterpriseDate) {
		EnterpriseDate = enterpriseDate;
	}

	/**
	 * Accessor for nterpriseDeadLine, not for EnterpriseDeadLine.
	 */
	public String getNterpriseDeadLine() {
		return nterpriseDeadLine;
	}

	public void setNterpriseDeadLine(String nterpriseDeadLine) {
		this.nterpriseDeadLine = nterpriseDeadLine;
	}

	public String getRoadLicenceImage() {
		return RoadLicenceImage;
	}

	public void setRoadLicenceImage(String roadLicenceImage) {
		RoadLicenceImage = roadLicenceImage;
	}

	public String getAbbreviation() {
		return Abbreviation;
	}

	public void setAbbreviation(String abbreviation) {
		Abbreviation = abbreviation;
	}

	/**
	 * Accessor for ipmentNumber, not for ShipmentNumber.
	 */
	public String getIpmentNumber() {
		return ipmentNumber;
	}

	public void setIpmentNumber(String ipmentNumber) {
		this.ipmentNumber = ipmentNumber;
	}

	public String getBusinessScopeRoad() {
		return BusinessScopeRoad;
	}

	public void setBusinessScopeRoad(String businessScopeRoad) {
		BusinessScopeRoad = businessScopeRoad;
	}

	public String getBeginTime() {
		return BeginTime;
	}

	public void setBeginTime(String beginTime) {
		BeginTime = beginTime;
	}

	public String getEndTime() {
		return EndTime;
	}

	public void setEndTime(String endTime) {
		EndTime = endTime;
	}

	public String getCredential() {
		return Credential;
	}

	public void setCredential(String credential) {
		Credential = credential;
	}

	public String getAuthenticationTime() {
		return AuthenticationTime;
	}

	public void setAuthenticationTime(String authenticationTime) {
		AuthenticationTime = authenticationTime;
	}
}
