/*
 * Plain serializable data holder describing one care provider profile. It has public fields for
 * identity, contact, credentials, licence, fees, rating and experience, with no logic of its own.
 */
package com.zaldabex.Structure;

import java.io.Serializable;

public class HCPDTO implements Serializable{

    public String HCPId;
    /**
     * This is a boxed Boolean, so it can be null as well as true or false, and callers must handle
     * the unset case.
     */
    public Boolean AvailiblityFlag;
    public String firstName;
    public String middleName;
    public String lastName;
    public String speciality;
    public String email;
    public String phone;
    public String degree;
    public String designation;
    public String description;
    public String image;
    public String hcptypeId;
    public String npi_no;
    public String gender;
    public String country;
    public String licence_expiry_date;
    public String roleName;
    /**
     * The fee, the discount and the minutes are strings and are not parsed here.
     */
    public String appointment_fee;
    public String discounted_amount;
    public String appointment_minute;
    public String rating;
    public String experience;
    public String textHCPFeeFollowUp;




}
