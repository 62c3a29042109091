package com.zaldabex.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Sign-up: the email check, the state list (data.json "states"), one-time codes (RequestOTP, kept
 * general: any purpose gets a code; a sign-up code only for a number not yet registered) and
 * PatientSignupAndLogin, which creates the patient with a Medical ID and a session and applies its
 * referral code and access id as the settings do.
 */
class SignUpApi {

    static void register(StandInServer server) {
        Store store = server.store;

        server.route("/mobilepatient/checkEmailAddress", request -> {
            String email = "";
            for (String pair : String.valueOf(request.query).split("&")) {
                if (pair.startsWith("email=")) {
                    email = URLDecoder.decode(pair.substring(6), StandardCharsets.UTF_8.name());
                }
            }
            JSONObject reply = new JSONObject();
            boolean free = !email.isEmpty() && patientByEmail(store, email) == null;
            reply.put("success", free);
            reply.put("message", free ? "Email address is available" : "This email address is already registered");
            reply.put("data", "");
            return reply;
        });

        server.route("/mobilepatient/GetStateCountryWiseList", request -> {
            int country = request.json().optInt("idCountry");
            JSONArray states = new JSONArray();
            JSONArray all = store.list("states");
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).getInt("country_id") == country) {
                    states.put(all.getJSONObject(i));
                }
            }
            return StandInServer.reply(states.length() > 0 ? 0 : 2, states.length() > 0 ? "States" : "No states", states);
        });

        server.route("/mobilepatient/RequestOTP", request -> {
            JSONObject body = request.json();
            String phone = LoginApi.phone(body.optString("phone"));
            if (phone.length() < 9) {
                return StandInServer.reply(1, "Please enter a valid mobile number", null);
            }
            if ("For Sign Up".equals(body.optString("Purpose")) && LoginApi.patientByPhone(store, phone) != null) {
                return StandInServer.reply(1, "This mobile number is already registered", null);
            }
            store.sendOtp(phone);
            return StandInServer.reply(0, "A one-time code has been sent to " + phone, null);
        });

        server.route("/mobilepatient/PatientSignupAndLogin", request -> {
            JSONObject body = request.json();
            String phone = LoginApi.phone(body.optString("mobileCountryCode") + body.optString("phone"));
            if (!body.optString("OTP").equals(store.otps.get(phone))) {
                return StandInServer.reply(1, "The code is wrong or has already been used", null);
            }
            if (LoginApi.patientByPhone(store, phone) != null) {
                return StandInServer.reply(2, "This mobile number is already registered", null);
            }
            if (patientByEmail(store, body.optString("email")) != null) {
                return StandInServer.reply(2, "This email address is already registered", null);
            }
            for (String field : new String[]{"first_name", "last_name", "email", "gender", "dob"}) {
                if (body.optString(field).trim().isEmpty()) {
                    return StandInServer.reply(3, "Please enter all required details (" + field + ")", null);
                }
            }
            String id = String.valueOf(store.newId());
            JSONObject patient = new JSONObject();
            patient.put("PatientId", id);
            patient.put("UserId", String.valueOf(store.newId()));
            patient.put("MedicalId", "ZX" + (100000 + Integer.parseInt(id)));
            patient.put("FirstName", body.getString("first_name").trim());
            patient.put("LastName", body.getString("last_name").trim());
            patient.put("email", body.getString("email").trim());
            patient.put("phone", phone);
            patient.put("dob", body.getString("dob"));
            patient.put("gender", body.getString("gender"));
            patient.put("country", countryCode(body.optString("country")));
            patient.put("Image", "");
            patient.put("LogoutPermissionStatus", "true");
            patient.put("referralStatus", body.optInt("referralStatus"));
            patient.put("uuid", "U" + id);
            for (String field : new String[]{"address", "city", "state", "pincode", "home_phone_number", "work_phone_number"}) {
                if (body.has(field)) {
                    patient.put(field, body.getString(field));
                }
            }
            // The referral code and the access id are applied as the settings screens apply them.
            String referral = body.optString("referralCode").trim();
            String refused = referral.isEmpty() ? null : SettingsApi.addReferrals(store, patient, new JSONArray().put(referral));
            if (refused != null) return StandInServer.reply(3, refused, null);
            String access = body.optString("OrganizationAccessId").trim();
            if (!access.isEmpty() && !SettingsApi.applyAccessCode(store, patient, access)) {
                return StandInServer.reply(3, "Invalid access code", null);
            }
            store.otps.remove(phone);
            store.list("patients").put(patient);
            LoginApi.trust(store, patient, body.optString("UDID"));
            return StandInServer.reply(0, "Registered successfully", LoginApi.loginData(store, patient));
        });
    }

    static JSONObject patientByEmail(Store store, String email) throws JSONException {
        JSONArray patients = store.list("patients");
        for (int i = 0; i < patients.length(); i++) {
            if (patients.getJSONObject(i).optString("email").equalsIgnoreCase(email.trim())) {
                return patients.getJSONObject(i);
            }
        }
        return null;
    }

    /** The two-letter code of a country given by its English name ("India" -> "IN"), else the text. */
    private static String countryCode(String name) {
        for (String code : Locale.getISOCountries()) {
            if (new Locale("", code).getDisplayCountry(Locale.ENGLISH).equalsIgnoreCase(name)) {
                return code;
            }
        }
        return name;
    }
}
