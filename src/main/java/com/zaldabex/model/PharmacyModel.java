package com.zaldabex.model;

import java.io.Serializable;

/**
 * One pharmacy as the server lists it. Every value is kept as the String received; the no-argument
 * constructor leaves every field null until the setters fill them in. addressLine2, countryCode
 * and serviceLevel are stored but no screen shows them, so they have no getters.
 */
public class PharmacyModel implements Serializable {

    private String ncpdpId;
    private String businessName;
    private String addressLine1;
    private String addressLine2;
    private String city;
    private String stateProvince;
    private String postalCode;
    private String countryCode;
    private String primaryTelephone;
    private String fax;
    private String serviceLevel;

    public PharmacyModel() {
    }

    public String getNcpdpId() {
        return ncpdpId;
    }

    public void setNcpdpId(String ncpdpId) {
        this.ncpdpId = ncpdpId;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public String getAddressLine1() {
        return addressLine1;
    }

    public void setAddressLine1(String addressLine1) {
        this.addressLine1 = addressLine1;
    }

    public void setAddressLine2(String addressLine2) {
        this.addressLine2 = addressLine2;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getStateProvince() {
        return stateProvince;
    }

    public void setStateProvince(String stateProvince) {
        this.stateProvince = stateProvince;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getPrimaryTelephone() {
        return primaryTelephone;
    }

    public void setPrimaryTelephone(String primaryTelephone) {
        this.primaryTelephone = primaryTelephone;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public void setServiceLevel(String serviceLevel) {
        this.serviceLevel = serviceLevel;
    }
}
