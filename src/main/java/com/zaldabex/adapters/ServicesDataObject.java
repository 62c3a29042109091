/*
 * Holds one service's id, name, benefit and terms text, plus two string lists for its days and
 * amounts. Each field has a plain getter and setter with no checks, and every field stays null
 * until it is set.
 */
package com.zaldabex.adapters;

import java.util.ArrayList;

public class ServicesDataObject {
    private  String id;
    private  String serviceName;
    private  String serviceBenefit;
    private  String serviceTerms;
    /**
     * Setters keep the given list object itself, so later changes to that list show through
     * getServiceDays and getServiceAmount.
     */
    private  ArrayList<String> serviceDays;
    private  ArrayList<String> serviceAmount;

    public  String getId () {return  id;}
    public void setId(String id) { this.id = id; }

    public  String getServiceName () {return  serviceName;}

    public  void setServiceName (String serviceName) {this.serviceName=serviceName;}

    public  String getServiceBenefit () {return  serviceBenefit;}
    public  void setServiceBenefit (String serviceBenefit) {this.serviceBenefit=serviceBenefit;}
    public  String getServiceTerms () {return  serviceTerms;}
    public void setServiceTerms (String serviceTerms) { this.serviceTerms=serviceTerms;}
    public  ArrayList<String> getServiceDays () {return  serviceDays;}

    public void setServiceDays(ArrayList<String> serviceDays) {
        this.serviceDays = serviceDays;
    }

    public  ArrayList<String> getServiceAmount () { return  serviceAmount;}

    public void setServiceAmount(ArrayList<String> serviceAmount) {
        this.serviceAmount = serviceAmount;
    }

}
