package com.zaldabex.server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Settings of the signed-in patient: mobile number (with its one-time code), insurance, doctor
 * referral codes and the referral switch, and the access code that turns the subscription on
 * ("subscribed" on the patient record). The valid referral and access codes come from data.json
 * ("settings").
 */
class SettingsApi {

    static void register(StandInServer server) {
        Store store = server.store;

        server.route("/mobilepatient/ChangeMobileNumber", request -> {
            JSONObject body = request.json();
            JSONObject patient = store.patient(body);
            if (patient == null) return StandInServer.reply(1, "Your session has expired. Please log in again.", null);
            String phone = body.optString("phone");
            String code = body.optString("OTP").trim();
            if (!code.equals(store.otps.get(phone))) {
                return StandInServer.reply(3, "Invalid OTP", null);
            }
            if (LoginApi.patientByPhone(store, phone) != null) {
                return StandInServer.reply(4, "This mobile number is already registered", null);
            }
            store.useOtp(phone, code);
            patient.put("phone", phone);
            return StandInServer.reply(0, "Mobile number changed", null);
        });

        server.route("/mobilepatient/changeReferralStatus", request -> {
            JSONObject body = request.json();
            JSONObject patient = store.patient(body);
            if (patient == null) return StandInServer.reply(1, "Your session has expired. Please log in again.", null);
            String status = body.optString("referralStatus");
            if (!status.equals("0") && !status.equals("1")) {
                return StandInServer.reply(2, "Invalid referral status", null);
            }
            patient.put("referralStatus", Integer.parseInt(status));
            return StandInServer.reply(0, status.equals("1") ? "Referrals turned on" : "Referrals turned off", null);
        });

        server.route("/mobilepatient/GetPatientInsurance", request -> {
            JSONObject patient = store.patient(request.json());
            if (patient == null) return StandInServer.reply(1, "Your session has expired. Please log in again.", null);
            return StandInServer.reply(0, "Insurance details", patient.optJSONObject("insurance") == null
                    ? new JSONObject() : patient.getJSONObject("insurance"));
        });

        // Saves over the stored record: a field the request leaves out keeps its stored value.
        server.route("/mobilepatient/PatientInsurance", request -> {
            JSONObject body = request.json();
            JSONObject patient = store.patient(body);
            if (patient == null) return StandInServer.reply(1, "Your session has expired. Please log in again.", null);
            JSONObject old = patient.optJSONObject("insurance");
            JSONObject saved = new JSONObject();
            for (String key : new String[]{"Name", "DOB", "Insurer", "InsuranceId", "GroupId", "PhoneNumber"}) {
                saved.put(key, body.has(key) ? body.getString(key).trim() : old == null ? "" : old.optString(key));
            }
            if (saved.getString("Name").isEmpty() || saved.getString("Insurer").isEmpty()
                    || saved.getString("InsuranceId").isEmpty() || !saved.getString("DOB").matches("\\d{4}-\\d{2}-\\d{2}")) {
                return StandInServer.reply(2, "Name, date of birth, insurer and insurance id are required", null);
            }
            patient.put("insurance", saved);
            return StandInServer.reply(0, "Insurance details saved", null);
        });

        // Doctor referral codes: success 1 is the good answer here, 0 a refusal, 2 a lost session.
        server.route("/mobilepatient/getAllReferral", request -> {
            JSONObject patient = store.patient(request.json());
            if (patient == null) return StandInServer.reply(2, "Your session has expired. Please log in again.", null);
            JSONArray data = new JSONArray();
            JSONArray codes = referrals(patient);
            for (int i = 0; i < codes.length(); i++) {
                data.put(new JSONObject().put("referralCode", codes.getString(i)));
            }
            return StandInServer.reply(1, "Referral codes", data);
        });

        server.route("/mobilepatient/addReferral", request -> {
            JSONObject body = request.json();
            JSONObject patient = store.patient(body);
            if (patient == null) return StandInServer.reply(2, "Your session has expired. Please log in again.", null);
            JSONArray sent = body.optJSONArray("referralCode");
            if (sent == null || sent.length() == 0) return StandInServer.reply(0, "Enter a referral code", null);
            String refused = addReferrals(store, patient, sent);
            return refused == null ? StandInServer.reply(1, "Referral code added", null) : StandInServer.reply(0, refused, null);
        });

        server.route("/mobilepatient/deleteReferral", request -> {
            JSONObject body = request.json();
            JSONObject patient = store.patient(body);
            if (patient == null) return StandInServer.reply(2, "Your session has expired. Please log in again.", null);
            int index = indexOf(referrals(patient), body.optString("referralCode"));
            if (index < 0) return StandInServer.reply(0, "Referral code not found", null);
            referrals(patient).remove(index);
            return StandInServer.reply(1, "Referral code deleted", null);
        });

        server.route("/mobilepatient/getAccessCode", request -> {
            JSONObject patient = store.patient(request.json());
            if (patient == null) return StandInServer.reply(2, "Your session has expired. Please log in again.", null);
            return StandInServer.reply(1, "Access code",
                    new JSONObject().put("accessCode", patient.has("accessCode") ? patient.get("accessCode") : JSONObject.NULL));
        });

        // A valid access code turns the subscription on; here 0 is the good answer, 1 a refusal.
        server.route("/mobilepatient/updateAccessIdAndPlanId", request -> {
            JSONObject body = request.json();
            JSONObject patient = store.patient(body);
            if (patient == null) return StandInServer.reply(2, "Your session has expired. Please log in again.", null);
            return applyAccessCode(store, patient, body.optString("AccessId"))
                    ? StandInServer.reply(0, "Access code applied", null) : StandInServer.reply(1, "Invalid access code", null);
        });

        server.route("/mobilepatient/DeleteAccessId", request -> {
            JSONObject patient = store.patient(request.json());
            if (patient == null) return StandInServer.reply(2, "Your session has expired. Please log in again.", null);
            if (!patient.has("accessCode")) return StandInServer.reply(0, "No access code applied", null);
            patient.remove("accessCode");
            patient.remove("planId");
            patient.put("subscribed", false);
            return StandInServer.reply(1, "Access code removed", null);
        });
    }

    /** Adds known referral codes to the patient's list; the refusal when one is unknown or already there, else null. */
    static String addReferrals(Store store, JSONObject patient, JSONArray sent) throws Exception {
        JSONArray known = store.data.getJSONObject("settings").getJSONArray("referralCodes");
        JSONArray codes = referrals(patient);
        for (int i = 0; i < sent.length(); i++) {
            String code = sent.getString(i).trim();
            if (indexOf(known, code) < 0) return code + " is not a valid referral code";
            if (indexOf(codes, code) >= 0) return code + " is already added";
        }
        for (int i = 0; i < sent.length(); i++) codes.put(sent.getString(i).trim());
        return null;
    }

    /** Applies a known access code to the patient, which turns the subscription on; false for an unknown one. */
    static boolean applyAccessCode(Store store, JSONObject patient, String accessId) throws Exception {
        JSONArray codes = store.data.getJSONObject("settings").getJSONArray("accessCodes");
        for (int i = 0; i < codes.length(); i++) {
            JSONObject code = codes.getJSONObject(i);
            if (code.getString("AccessId").equalsIgnoreCase(accessId.trim())) {
                patient.put("accessCode", code.getString("AccessId"));
                patient.put("planId", code.getString("PlanId"));
                patient.put("subscribed", true);
                return true;
            }
        }
        return false;
    }

    private static JSONArray referrals(JSONObject patient) throws Exception {
        if (!patient.has("referralCodes")) patient.put("referralCodes", new JSONArray());
        return patient.getJSONArray("referralCodes");
    }

    private static int indexOf(JSONArray array, String value) throws Exception {
        for (int i = 0; i < array.length(); i++) {
            if (array.getString(i).equalsIgnoreCase(value)) return i;
        }
        return -1;
    }
}
