/*
 * Plain serializable data holder for the signed-in patient's profile and app settings. Besides
 * identity and contact fields, it carries the referral state, the login flags, the feed and
 * symptom URLs and the app version details.
 */
package com.zaldabex.Structure;

import java.io.Serializable;

public class PatientDTO implements Serializable{

    /**
     * referralStatus is a boxed Integer, so it may be null when not supplied.
     */
    public Integer referralStatus;
    public String referralString;
    public String referralcode;
    public String UserId;
    public String PatientId;
    public String FirstName;
    public String LastName;
    public String email;
    public String phone;
    /**
     * This is a primitive boolean, so it defaults to false when never set.
     */
    public boolean FingerPrintRegisterStatus;
    public String LogoutPermissionStatus;
    public String Image;
    public String GHANA_RSS_URL;
    public String USA_RSS_URL;
    public String INDIA_RSS_URL;
    public String MedicalId;
    public String CHECK_SYMPTOMS_URL;
    public String app_path;
    public String app_version;
    public String app_desc;
    public String supported_os;
    public String device_type;
    public String dob;


}
