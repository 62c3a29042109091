package com.zaldabex.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;

/**
 * Login by mobile number and date of birth, the login code, and the forgotten Medical ID.
 * GetLoginOTP logs a patient in at once (success 10) on a device where the patient has confirmed
 * a code before (sign-up or an earlier login); elsewhere it sends a code (success 0) that
 * VerifyLoginOTP checks. A number and date of birth of no patient answer 1.
 */
class LoginApi {

    static void register(StandInServer server) {
        Store store = server.store;

        server.route("/mobileaccount/GetLoginOTP", request -> {
            JSONObject body = request.json();
            if (outdated(store, body.optString("ApplicationVersion"))) {
                return StandInServer.reply(4, "This version of the app is no longer supported", null);
            }
            JSONObject patient = patient(store, body.optString("LoginField"), body.optString("DOB"));
            if (patient == null) {
                return StandInServer.reply(1, "No patient with this mobile number and date of birth", null);
            }
            String udid = body.optString("UDID");
            if (!udid.isEmpty() && store.trustedDevices.getOrDefault(patient.getString("PatientId"), new HashSet<>()).contains(udid)) {
                return StandInServer.reply(10, "Login successful", loginData(store, patient));
            }
            String phone = patient.getString("phone");
            store.sendOtp(phone);
            return StandInServer.reply(0, "A one-time code has been sent to " + phone, phone);
        });

        server.route("/mobileaccount/VerifyLoginOTP", request -> {
            JSONObject body = request.json();
            JSONObject patient = patient(store, body.optString("LoginField"), body.optString("DOB"));
            if (patient == null) {
                return StandInServer.reply(1, "No patient with this mobile number and date of birth", null);
            }
            if (!store.useOtp(patient.getString("phone"), body.optString("OTP"))) {
                return StandInServer.reply(1, "The code is wrong or has already been used", null);
            }
            trust(store, patient, body.optString("UDID"));
            return StandInServer.reply(0, "Login successful", loginData(store, patient));
        });

        server.route("/mobileaccount/ForgotMedicalId", request -> {
            JSONObject body = request.json();
            JSONObject patient = patient(store, body.optString("phone"), body.optString("DOB"));
            if (patient == null) {
                return StandInServer.reply(1, "No patient with this mobile number and date of birth", null);
            }
            store.sendOtp(patient.getString("phone"));
            return StandInServer.reply(0, "A one-time code has been sent to " + patient.getString("phone"), null);
        });

        server.route("/mobileaccount/VerifyForgotIdOTP", request -> {
            JSONObject body = request.json();
            JSONObject patient = patient(store, body.optString("phone"), body.optString("DOB"));
            if (patient == null) {
                return StandInServer.reply(1, "No patient with this mobile number and date of birth", null);
            }
            if (!store.useOtp(patient.getString("phone"), body.optString("OTP"))) {
                return StandInServer.reply(2, "The code is wrong or has already been used", null);
            }
            return StandInServer.reply(0, "Your Medical ID", patient.getString("MedicalId"));
        });
    }

    /** "+" and the digits of a phone number, as numbers are kept. */
    static String phone(String text) {
        return "+" + text.replaceAll("[^0-9]", "");
    }

    /** The patient with the phone number, or null. */
    static JSONObject patientByPhone(Store store, String phone) throws JSONException {
        JSONArray patients = store.list("patients");
        for (int i = 0; i < patients.length(); i++) {
            if (patients.getJSONObject(i).getString("phone").equals(phone(phone))) {
                return patients.getJSONObject(i);
            }
        }
        return null;
    }

    /** The patient with the phone number and date of birth (yyyy-MM-dd), or null. */
    static JSONObject patient(Store store, String phone, String dob) throws JSONException {
        JSONObject patient = patientByPhone(store, phone);
        return patient != null && patient.getString("dob").equals(dob) ? patient : null;
    }

    static void trust(Store store, JSONObject patient, String udid) throws JSONException {
        if (!udid.isEmpty()) {
            store.trustedDevices.computeIfAbsent(patient.getString("PatientId"), id -> new HashSet<>()).add(udid);
        }
    }

    /** The patient with a new session, as the login and sign-up replies carry it. */
    static JSONObject loginData(Store store, JSONObject patient) throws JSONException {
        JSONObject data = new JSONObject(patient.toString());
        data.put("SessionId", store.openSession(patient));
        data.put("referralStatus", patient.optInt("referralStatus", 0));
        data.put("uuid", patient.optString("uuid", "U" + patient.getString("PatientId")));
        return data;
    }

    /** Whether the app's version is below the configured one while an update is forced. */
    private static boolean outdated(Store store, String version) throws JSONException {
        JSONObject config = store.data.getJSONObject("config");
        if (version.isEmpty() || !"true".equals(config.optString("ForceUpdateAndroid"))) {
            return false;
        }
        String[] have = version.split("\\.");
        String[] need = config.getJSONObject("Android").getString("app_version").split("\\.");
        for (int i = 0; i < Math.max(have.length, need.length); i++) {
            int a = i < have.length ? Integer.parseInt(have[i]) : 0;
            int b = i < need.length ? Integer.parseInt(need[i]) : 0;
            if (a != b) {
                return a < b;
            }
        }
        return false;
    }
}
