package com.zaldabex.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Locale;

/**
 * The pharmacy directory (data.json "pharmacies") and each patient's preferred pharmacies
 * (Store list "preferredPharmacies": one {PatientId, ncpdpId} per choice). A search matches every
 * criterion given: name, address and city as parts of the text, state and ZIP code from their
 * start. Without an open session these endpoints answer 2 with a message.
 */
class PharmacyApi {

    static void register(StandInServer server) {
        Store store = server.store;

        server.route("/mobilepatient/searchPharmacy", request -> {
            JSONObject body = request.json();
            if (store.patient(body) == null) {
                return StandInServer.reply(2, "Session expired", null);
            }
            JSONArray found = new JSONArray();
            JSONArray all = store.list("pharmacies");
            for (int i = 0; i < all.length(); i++) {
                JSONObject pharmacy = all.getJSONObject(i);
                if (contains(pharmacy, "businessName", body.optString("storeName"))
                        && contains(pharmacy, "addressLine1", body.optString("addressLine1"))
                        && contains(pharmacy, "city", body.optString("city"))
                        && startsWith(pharmacy, "stateProvince", body.optString("state"))
                        && startsWith(pharmacy, "postalCode", body.optString("zipCode"))
                        && startsWith(pharmacy, "ncpdpId", body.optString("ncpdpId"))) {
                    found.put(pharmacy);
                }
            }
            return StandInServer.reply(0, found.length() == 0 ? "No pharmacy found" : "Pharmacies", found);
        });

        server.route("/mobilepatient/addPreferredPharmacy", request -> {
            JSONObject body = request.json();
            JSONObject patient = store.patient(body);
            if (patient == null) {
                return StandInServer.reply(2, "Session expired", null);
            }
            JSONArray ids = body.optJSONArray("pharmacies");
            if (ids == null || ids.length() == 0) {
                return StandInServer.reply(2, "Select a pharmacy", null);
            }
            for (int i = 0; i < ids.length(); i++) {
                if (pharmacy(store, ids.getString(i)) == null) {
                    return StandInServer.reply(2, "No pharmacy with NCPDP id " + ids.getString(i), null);
                }
            }
            String patientId = patient.getString("PatientId");
            for (int i = 0; i < ids.length(); i++) {
                if (!preferred(store, patientId, ids.getString(i))) {
                    store.list("preferredPharmacies").put(new JSONObject()
                            .put("PatientId", patientId).put("ncpdpId", ids.getString(i)));
                }
            }
            return StandInServer.reply(0, "Preferred pharmacy saved", preferredOf(store, patientId));
        });

        server.route("/mobilepatient/getPreferredPharmacy", request -> {
            JSONObject patient = store.patient(request.json());
            if (patient == null) {
                return StandInServer.reply(2, "Session expired", null);
            }
            return StandInServer.reply(0, "Preferred pharmacies", preferredOf(store, patient.getString("PatientId")));
        });
    }

    private static boolean contains(JSONObject pharmacy, String key, String text) {
        return pharmacy.optString(key).toLowerCase(Locale.US).contains(text.trim().toLowerCase(Locale.US));
    }

    private static boolean startsWith(JSONObject pharmacy, String key, String text) {
        return pharmacy.optString(key).toLowerCase(Locale.US).startsWith(text.trim().toLowerCase(Locale.US));
    }

    private static JSONObject pharmacy(Store store, String ncpdpId) throws Exception {
        JSONArray all = store.list("pharmacies");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("ncpdpId").equals(ncpdpId)) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    private static boolean preferred(Store store, String patientId, String ncpdpId) throws Exception {
        JSONArray chosen = store.list("preferredPharmacies");
        for (int i = 0; i < chosen.length(); i++) {
            JSONObject choice = chosen.getJSONObject(i);
            if (choice.getString("PatientId").equals(patientId) && choice.getString("ncpdpId").equals(ncpdpId)) {
                return true;
            }
        }
        return false;
    }

    /** The patient's preferred pharmacies, in the order chosen, as the directory lists them. */
    private static JSONArray preferredOf(Store store, String patientId) throws Exception {
        JSONArray list = new JSONArray();
        JSONArray chosen = store.list("preferredPharmacies");
        for (int i = 0; i < chosen.length(); i++) {
            if (chosen.getJSONObject(i).getString("PatientId").equals(patientId)) {
                list.put(pharmacy(store, chosen.getJSONObject(i).getString("ncpdpId")));
            }
        }
        return list;
    }
}
