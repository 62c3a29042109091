/*
 * Keeps the app's account, session, subscription, patient-profile and app-configuration values in
 * one private SharedPreferences file, and also holds a few in-memory fields (vitals, test time,
 * state, country, allergy) that are never written to that file. Every persisted setter writes
 * through the single editor created in the constructor and then calls commit(), so each call is a
 * synchronous disk write. Getters read the same preferences object and fall back to a per-key
 * default. addPatient/getPatient and addPatientConfig/getPatientConfig move whole PatientDTO
 * snapshots in and out, logoutPatient removes the patient identity keys, and removeAllPrefferense
 * wipes the file.
 */
package com.zaldabex.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaldabex.Structure.PatientDTO;

/**
 * Every instance opens the same named preferences file, so a value committed through one instance
 * is read by any other instance in the app; the in-memory fields are per instance and are not
 * shared.
 */
public class AppPreferences {

    /**
     * These strings are the storage keys; changing one makes data already saved under the old key
     * unreachable on installed devices.
     */
    private static final String KEY_IS_ACCOUNT_STATUS = "ACCOUNT_STATUS";
    private static final String KEY_USER_NAME = "USER_NAME";
    private static final String KEY_EMAIL = "Email";
    private static final String KEY_USER_ID = "_id";
    private static final String KEY_FCM_TOKEN = "FCM_Token";
    private static final String KEY_SESSION_ID = "sessionId";
    private static final String BT_isActive = "BT_setting";
    /**
     * Public keys let other classes address the same entries directly; this one holds an int, so
     * reading it through a String or boolean getter would throw ClassCastException.
     */
    public static final String referralStatus = "referralStatus";

    public static final String CountryStatus = "countryStatus";
    public static final String paymentToken = "payment" ;
    private static final String PREF_NAME = "Easyvitals";
    private static final String AES_KEY = "AESKey";

    public static final String TransactionId = "transactionId";
    /**
     * Holds a boolean, read back by getStaus with a default of false.
     */
    public static final String status = "status";
    public static final String user_uuid = "user_uuid";

    /**
     * Configuration keys are named like the PatientDTO fields that addPatientConfig copies into
     * them.
     */
    public static final String INDIA_RSS_URL = "INDIA_RSS_URL";
    public static final String GHANA_RSS_URL = "GHANA_RSS_URL";
    public static final String USA_RSS_URL = "USA_RSS_URL";
    public static final String CHECK_SYMPTOMS_URL = "CHECK_SYMPTOMS_URL";
    public static final String app_version = "app_version";
    public static final String app_desc = "app_desc";
    public static final String app_type = "app_type";
    public static final String app_path = "app_path";
    public static final String device_type = "device_type";
    public static final String supported_os = "supported_os";

    private static final String enable = "enable";
    private static final String freeCallRemaining = "freeCallRemaining";
    private static final String subscriptiondiscount = "subscriptiondiscount";

    private static final String subscriptionType = "subscriptionType";
    private static final String subscriptionName = "subscriptionName";

    /**
     * addPatient and getPatient cover only part of these keys; address, city, state, zip, DOB,
     * gender, phone code and home/work phone are written only by their own setters.
     */
    private static final String PATIENT_FNAME = "patient_firstName";
    private static final String PATIENT_IMAGE = "patient_image";
    private static final String PATIENT_LNAME = "patient_lastName";
    private static final String PATIENT_MEDICAL_ID = "patient_medicalId";
    private static final String PATIENT_PATIENT_ID = "patient_patientId";
    private static final String PATIENT_USER_Adress = "patient_address";
    private static final String PATIENT_USER_City = "patient_city";
    private static final String PATIENT_USER_DOB = "patient_dob";
    private static final String PATIENT_USER_Email = "patient_email";
    private static final String PATIENT_USER_Gender = "patient_gender";
    private static final String PATIENT_USER_ID = "patient_userId";
    private static final String PATIENT_USER_Phone = "patient_phone";
    private static final String PATIENT_USER_PhoneCode = "patient_phone_code";
    private static final String PATIENT_USER_PhoneHome = "patient_phone_home";
    private static final String PATIENT_USER_PhoneWork = "patient_phone_work";
    private static final String PATIENT_USER_Zip = "patient_zip";
    private static final String PATIENT_USER_state = "patient_state";
    private static final String ReferralCodeCode = "ReferralCode";
    private static final String ReferralCodeString = "ReferralCodeString";



    /**
     * One editor is reused for every write; each setter commits right after its put, while
     * addPatient and addPatientConfig batch several puts into a single commit.
     */
    private SharedPreferences mPrefs;
    private SharedPreferences.Editor mEdit;

    /**
     * Returns "" when no patient id is stored, including after logoutPatient removed it.
     */
    public String getPatientPatientId() {
        return mPrefs.getString(PATIENT_PATIENT_ID, "");
    }

    /**
     * Not persisted: these start as null or 0 in each new instance and are lost with it, so a
     * value set on one AppPreferences is not seen through another.
     */
    private String vitalsType;
    private String testTime ;
    private  int stateId ;

    public String getVitalsType() {
        return vitalsType;
    }

    public void setVitalsType(String vitalsType) {
        this.vitalsType = vitalsType;
    }

    public String getTestTime() {
        return testTime;
    }

    public void setTestTime(String testTime) {
        this.testTime = testTime;
    }

    public int getStateId() {
        return stateId;
    }

    public void setStateId(int stateId) {
        this.stateId = stateId;
    }

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public int getCountryId() {
        return countryId;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    /**
     * Also in-memory only, with the same per-instance lifetime as the fields above.
     */
    private String stateName ;
    private String countryName;
    private int countryId ;

    /**
     * In-memory allergy fields, likewise never committed to the preferences file.
     */
    private  int allergu_id ;
    private String allergy_name;
    private String allergy_comment;

    public int getAllergu_id() {
        return allergu_id;
    }

    public void setAllergu_id(int allergu_id) {
        this.allergu_id = allergu_id;
    }

    public String getAllergy_name() {
        return allergy_name;
    }

    public void setAllergy_name(String allergy_name) {
        this.allergy_name = allergy_name;
    }

    public String getAllergy_comment() {
        return allergy_comment;
    }

    public void setAllergy_comment(String allergy_comment) {
        this.allergy_comment = allergy_comment;
    }

    /**
     * If getSharedPreferences throws, the exception is only printed and mPrefs and mEdit stay
     * null, so any later getter or setter would throw NullPointerException.
     */
    public AppPreferences(Context context){

        try {
            this.mPrefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            mEdit = mPrefs.edit();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Returns "" until setPaymentToken has stored a value.
     */
    public String getPaymentToken() {
        return mPrefs.getString(paymentToken, "");
    }

    public  void setPaymentToken(String status){
        mEdit.putString(paymentToken, status);
        mEdit.commit();
    }

    /*Subcription enable*/
    public  void setEnable(boolean status){
        mEdit.putBoolean(enable, status);
        mEdit.commit();
    }

    /**
     * Defaults to true, so a fresh install reports enabled until setEnable(false) is committed.
     */
    public Boolean getEnable() {
        return mPrefs.getBoolean(enable, true);
    }
    /*Subcription enable*/

    public boolean getSubscription_type() {
        // Also defaults to true when nothing has been stored.
        return mPrefs.getBoolean(subscriptionType, true);
    }

    public void setSubscription_type(boolean type) {
        mEdit.putBoolean(subscriptionType, type);
        mEdit.commit();
    }

    public String getSubscription_name() {
        // Defaults to "paid" when no name has been stored.
        return mPrefs.getString(subscriptionName, "paid");
    }

    public void setSubscription_name(String type) {
        mEdit.putString(subscriptionName, type);
        mEdit.commit();
    }

    /*Free Appoinment remainig*/
    public String getFreeAppointmentRemainig() {
        // Kept as a String, not a number; callers that parse it get "0" when nothing is stored.
        return mPrefs.getString(freeCallRemaining, "0");
    }

    public  void setFreeAppointmentRemainig(String status){
        mEdit.putString(freeCallRemaining, status);
        mEdit.commit();
    }


    public String getsubscriptiondiscount() {
        // Also a String defaulting to "0", so parsing code gets 0 on a fresh install.
        return mPrefs.getString(subscriptiondiscount, "0");
    }

    public  void setsubscriptiondiscount(String status){
        mEdit.putString(subscriptiondiscount, status);
        mEdit.commit();
    }
    public String getTransactionId() {
        return mPrefs.getString(TransactionId, "");
    }

    public  void setTransactionId(String status){
        mEdit.putString(TransactionId, status);
        mEdit.commit();
    }

    public   void setStatus(boolean status) {
        mEdit.putBoolean(AppPreferences.status, status);
        mEdit.commit();
    }

    /**
     * Reads the key "status" and defaults to false.
     */
    public Boolean getStaus() {
        return mPrefs.getBoolean(status, false);
    }

    public   void setBTActive(boolean active) {
        mEdit.putBoolean(BT_isActive,active);
        mEdit.commit();
    }

    public Boolean isBtActive() {
        // Defaults to false until setBTActive(true) is committed.
        return mPrefs.getBoolean(BT_isActive, false);
    }

    public String getUserName() {
        return mPrefs.getString(KEY_USER_NAME, "");
    }

    public void setUserName(String userName) {
        mEdit.putString(KEY_USER_NAME, userName);
        mEdit.commit();
    }


    public void setUserId(String userId) {
        mEdit.putString(KEY_USER_ID, userId);
        mEdit.commit();
    }

    public String getUserId() {
        return mPrefs.getString(KEY_USER_ID, "");
    }

    public void setAESKey(String key) {
        mEdit.putString(AES_KEY, key);
        mEdit.commit();
    }

    public String getAESKey() {
        return mPrefs.getString(AES_KEY, "");
    }


    public String getEmail() {
        return mPrefs.getString(KEY_EMAIL, "");
    }

    public void setEmail(String email) {
        mEdit.putString(KEY_EMAIL, email);
        mEdit.commit();
    }

    /**
     * Defaults to false, so an install with nothing stored reports the account as inactive.
     */
    public boolean isAccountStatusActive() { return mPrefs.getBoolean(KEY_IS_ACCOUNT_STATUS, false); }

    public void setAccountStatus(Boolean accountStatus) {
        // The boxed Boolean is unboxed for putBoolean, so passing null throws NullPointerException
        // before anything is written.
        mEdit.putBoolean(KEY_IS_ACCOUNT_STATUS, accountStatus);
        mEdit.commit();
    }

    public void setFCMToken(String token) {
        mEdit.putString(KEY_FCM_TOKEN, token);
        mEdit.commit();
    }

    public String getFCMToken() {
        return mPrefs.getString(KEY_FCM_TOKEN, "");
    }


    public void setSessionId(String sessionid) {
        mEdit.putString(KEY_SESSION_ID, sessionid);
        mEdit.commit();
    }

    public String getSessionId() {
        return mPrefs.getString(KEY_SESSION_ID, "");
    }

    /******************Referral mehtod*************************************/


    public Integer getReferralStatus() {
        // Defaults to 0; logoutPatient writes 0 back explicitly, and getPatient copies this value
        // into the DTO.
        return mPrefs.getInt(referralStatus, 0);
    }
    /**
     * The Integer is unboxed for putInt, so null throws NullPointerException.
     */
    public  void setReferralStatus(Integer status){
        mEdit.putInt(referralStatus, status);
        mEdit.commit();
    }
    /******************Referral mehtod*************************************/

    /******************Country SettingMethod*************************************/


    public String getCountryStatus() {
        // Defaults to "United States", which is also what every caller sees after
        // removeAllPrefferense.
        return mPrefs.getString(CountryStatus, "United States");
    }
    public  void setCountryStatus(String status){
        mEdit.putString(CountryStatus, status);
        mEdit.commit();
    }
    /******************Country Setting method*************************************/
    public String getPatientFname() {
        return mPrefs.getString(PATIENT_FNAME, "");
    }

    public String getPatientLname() {
        return mPrefs.getString(PATIENT_LNAME, "");
    }

    public String getPATIENT_USER_Email() {
        return mPrefs.getString(PATIENT_USER_Email, "");
    }

    public String getPATIENT_USER_Phone() {
        return mPrefs.getString(PATIENT_USER_Phone, "");
    }

    /**
     * Writes the same key as addPatient, so whichever of the two commits last wins; for example
     * setPatientFname("A") followed by addPatient with FirstName "B" leaves "B".
     */
    public void setPatientFname(String patientFname) {
        mEdit.putString(PATIENT_FNAME, patientFname);
        mEdit.commit();
    }
    /*Phone code*/
    public String getPATIENT_USER_PhoneCode() {
        return mPrefs.getString(PATIENT_USER_PhoneCode, "");
    }

    /**
     * Stores the phone code even though the parameter is named email; logoutPatient leaves this
     * key in place.
     */
    public void setPATIENT_USER_PhoneCode(String email) {
        mEdit.putString(PATIENT_USER_PhoneCode, email);
        mEdit.commit();
    }
    /*Phone code Ends*/
    public void setPatientLname(String patientLname) {
        mEdit.putString(PATIENT_LNAME, patientLname);
        mEdit.commit();
    }

    public void setPATIENT_USER_Email(String email) {
        mEdit.putString(PATIENT_USER_Email, email);
        mEdit.commit();
    }

    public void setPATIENT_USER_Phone(String phone) {
        mEdit.putString(PATIENT_USER_Phone, phone);
        mEdit.commit();
    }

    public String getUser_uuid() {
        return mPrefs.getString(user_uuid, "");
    }

    public void setUser_uuid(String uuid) {
        mEdit.putString(user_uuid, uuid);
        mEdit.commit();
    }


    public String getPATIENT_USER_PhoneHome() {
        return mPrefs.getString(PATIENT_USER_PhoneHome, "");
    }

    public void setPATIENT_USER_PhoneHome(String phone) {
        mEdit.putString(PATIENT_USER_PhoneHome, phone);
        mEdit.commit();
    }

    public String getPATIENT_USER_PhoneWork() {
        return mPrefs.getString(PATIENT_USER_PhoneWork, "");
    }

    public void setPATIENT_USER_PhoneWork(String phone) {
        mEdit.putString(PATIENT_USER_PhoneWork, phone);
        mEdit.commit();
    }

    public String getPATIENT_USER_Gender() {
        return mPrefs.getString(PATIENT_USER_Gender, "");
    }

    /**
     * The DOB, address, city, state, zip and gender keys below are not touched by logoutPatient,
     * so they survive it and are cleared only by removeAllPrefferense.
     */
    public String getPatientUserDob() { return mPrefs.getString(PATIENT_USER_DOB, ""); }

    public String getPATIENT_USER_Adress() { return mPrefs.getString(PATIENT_USER_Adress, ""); }
    public String getPATIENT_USER_City() { return mPrefs.getString(PATIENT_USER_City, ""); }
    public String getPATIENT_USER_state() { return mPrefs.getString(PATIENT_USER_state, ""); }
    public String getPATIENT_USER_Zip() { return mPrefs.getString(PATIENT_USER_Zip, ""); }

    public void setPATIENT_USER_Zip(String zip) {
        mEdit.putString(PATIENT_USER_Zip, zip);
        mEdit.commit();
    }

    public void setPATIENT_USER_state(String state) {
        mEdit.putString(PATIENT_USER_state, state);
        mEdit.commit();
    }
    public void setPATIENT_USER_City(String city) {
        mEdit.putString(PATIENT_USER_City, city);
        mEdit.commit();
    }
    public void setPATIENT_USER_Adress(String address) {
        mEdit.putString(PATIENT_USER_Adress, address);
        mEdit.commit();
    }

    public void setPatientUserDob(String dob) { mEdit.putString(PATIENT_USER_DOB, dob);mEdit.commit(); }

    public void setPATIENT_USER_Gender(String gender) { mEdit.putString(PATIENT_USER_Gender, gender);mEdit.commit(); }

    /**
     * Writes identity, contact and both referral-code strings in one commit; referralStatus is not
     * copied here and must be set through setReferralStatus. A null DTO field removes its key, so
     * getPatient later returns "" for it.
     */
    public void addPatient(PatientDTO patientDTO)
    {
        mEdit.putString(PATIENT_MEDICAL_ID, patientDTO.MedicalId);
        mEdit.putString(PATIENT_FNAME, (patientDTO.FirstName));
        mEdit.putString(PATIENT_LNAME, patientDTO.LastName);
        mEdit.putString(PATIENT_IMAGE, (patientDTO.Image));
        mEdit.putString(PATIENT_USER_ID, patientDTO.UserId);
        mEdit.putString(PATIENT_USER_Email, patientDTO.email);
        mEdit.putString(PATIENT_USER_Phone, patientDTO.phone);
        mEdit.putString(PATIENT_PATIENT_ID, patientDTO.PatientId);

        mEdit.putString(ReferralCodeString, patientDTO.referralString);
        mEdit.putString(ReferralCodeCode, patientDTO.referralcode);
        mEdit.commit();
    }

    /**
     * putString with null removes each key, so getPatient afterwards returns "" for these fields
     * and 0 for referralStatus; the referral code strings, phone code, home/work phones, DOB,
     * gender and address keys remain stored.
     */
    public void logoutPatient()
    {
        mEdit.putString(PATIENT_MEDICAL_ID, null);
        mEdit.putString(PATIENT_FNAME, null);
        mEdit.putString(PATIENT_LNAME, null);
        mEdit.putString(PATIENT_IMAGE, null);
        mEdit.putString(PATIENT_USER_ID, null);
        mEdit.putString(PATIENT_IMAGE, null);
        mEdit.putString(PATIENT_USER_Email, null);
        mEdit.putString(PATIENT_USER_Phone, null);
        mEdit.putString(PATIENT_PATIENT_ID, null);
        mEdit.putInt(referralStatus,0);

        mEdit.commit();

    }

    /**
     * Builds a fresh DTO from stored values only, with "" for missing strings and 0 for missing
     * referralStatus; the configuration fields are not filled here, getPatientConfig does that.
     */
    public PatientDTO getPatient()
    {
        PatientDTO patientDTO = new PatientDTO();
        patientDTO.MedicalId = mPrefs.getString(PATIENT_MEDICAL_ID, "");
        patientDTO.FirstName = mPrefs.getString(PATIENT_FNAME, "");
        patientDTO.LastName = mPrefs.getString(PATIENT_LNAME, "");
        patientDTO.Image = mPrefs.getString(PATIENT_IMAGE, "");
        patientDTO.UserId = mPrefs.getString(PATIENT_USER_ID, "");
        patientDTO.PatientId = mPrefs.getString(PATIENT_PATIENT_ID, "");
        patientDTO.referralStatus = mPrefs.getInt(referralStatus, 0);
        patientDTO.email = mPrefs.getString(PATIENT_USER_Email, "");
        patientDTO.phone = mPrefs.getString(PATIENT_USER_Phone, "");

        patientDTO.referralString = mPrefs.getString(ReferralCodeString, "");
        patientDTO.referralcode = mPrefs.getString(ReferralCodeCode, "");

        return patientDTO;
    }
    /**
     * Uses a fresh editor and clears every key in the file, including tokens, session, account and
     * configuration entries; afterwards each getter returns its default, for example getEnable()
     * gives true and getCountryStatus() gives "United States".
     */
    public void removeAllPrefferense()
    {
        if (mPrefs.edit() != null)
        {
            mPrefs.edit().clear().commit();
        }
    }


    /**
     * Shares the PatientDTO type with addPatient but writes only configuration keys, so neither
     * method overwrites the other's data.
     */
    public void addPatientConfig(PatientDTO patientDTO)
    {
        mEdit.putString(app_version, patientDTO.app_version);
        mEdit.putString(app_desc, patientDTO.app_desc);
        mEdit.putString(app_path, patientDTO.app_path);
        mEdit.putString(device_type, patientDTO.device_type);
        mEdit.putString(supported_os, patientDTO.supported_os);
        mEdit.putString(INDIA_RSS_URL, patientDTO.INDIA_RSS_URL);
        mEdit.putString(GHANA_RSS_URL, patientDTO.GHANA_RSS_URL);
        mEdit.putString(USA_RSS_URL, patientDTO.USA_RSS_URL);
        mEdit.putString(CHECK_SYMPTOMS_URL, patientDTO.CHECK_SYMPTOMS_URL);

        mEdit.commit();
    }

    /**
     * When unset, the three RSS fields fall back to one fixed feed address and the other fields to
     * ""; the patient identity fields are not filled here.
     */
    public PatientDTO getPatientConfig()
    {
        PatientDTO patientDTO = new PatientDTO();
        patientDTO.app_version = mPrefs.getString(app_version, "");
        patientDTO.app_desc = mPrefs.getString(app_desc, "");
        patientDTO.app_path = mPrefs.getString(app_path, "");
        patientDTO.device_type = mPrefs.getString(device_type, "");
        patientDTO.supported_os = mPrefs.getString(supported_os, "");
        patientDTO.INDIA_RSS_URL = mPrefs.getString(INDIA_RSS_URL, "https://feeds.skynews.com/feeds/rss/technology.xml");
        patientDTO.GHANA_RSS_URL = mPrefs.getString(GHANA_RSS_URL, "https://feeds.skynews.com/feeds/rss/technology.xml");
        patientDTO.USA_RSS_URL = mPrefs.getString(USA_RSS_URL, "https://feeds.skynews.com/feeds/rss/technology.xml");
        patientDTO.CHECK_SYMPTOMS_URL = mPrefs.getString(CHECK_SYMPTOMS_URL, "");
        return patientDTO;
    }

}
