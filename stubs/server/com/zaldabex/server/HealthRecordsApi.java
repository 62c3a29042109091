package com.zaldabex.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The patient's health records: allergies, medical history and medications, each a list of rows
 * in the store ("allergies", "medicalHistory", "medications") with the owner's patient_id and an
 * id the stand-in assigns. A save with id 0 adds a row, with a row's id it changes that row: a
 * field the request leaves out keeps its stored value. Success 0 is done, 1 a lost session, 2 a
 * refusal with its message.
 */
class HealthRecordsApi {

    static void register(StandInServer server) {
        Store store = server.store;

        server.route("/mobilepatient/GetPatientAllergy", request -> list(store, request, "allergies"));
        server.route("/mobilepatient/SavePatientAllergy", request -> {
            JSONObject body = request.json();
            JSONObject patient = store.patient(body);
            if (patient == null) return StandInServer.reply(1, "Your session has expired. Please log in again.", null);
            JSONObject row = row(store, "allergies", patient, body.opt("id"));
            if (row == null) return StandInServer.reply(2, "Allergy not found", null);
            copy(body, row, "name", "comment");
            if (row.optString("name").trim().isEmpty()) return StandInServer.reply(2, "Enter the allergy name", null);
            return StandInServer.reply(0, "Allergy saved", keep(store, "allergies", row));
        });
        server.route("/mobilepatient/DeletePatientAllergy", request -> delete(store, request, "allergies", "idPatientAllergy", "Allergy"));

        server.route("/mobilepatient/GetPatientMedicalHistory", request -> list(store, request, "medicalHistory"));
        server.route("/mobilepatient/SavePatientMedicalHistory", request -> {
            JSONObject body = request.json();
            JSONObject patient = store.patient(body);
            if (patient == null) return StandInServer.reply(1, "Your session has expired. Please log in again.", null);
            JSONObject row = row(store, "medicalHistory", patient, body.opt("id"));
            if (row == null) return StandInServer.reply(2, "Diagnosis not found", null);
            copy(body, row, "disease_name", "diagnose_date", "comment", "iscured", "cured_date");
            boolean cured = row.optString("iscured").equals("1");
            if (row.optString("disease_name").trim().isEmpty() || !isDate(row.optString("diagnose_date"))) {
                return StandInServer.reply(2, "Enter the diagnosis and its date", null);
            }
            if (cured && !isDate(row.optString("cured_date"))) {
                return StandInServer.reply(2, "Enter the resolved date", null);
            }
            if (cured && row.getString("cured_date").compareTo(row.getString("diagnose_date")) < 0) {
                return StandInServer.reply(2, "The resolved date cannot be before the diagnosis date", null);
            }
            if (!cured) {
                row.put("iscured", JSONObject.NULL);
                row.put("cured_date", JSONObject.NULL);
            }
            return StandInServer.reply(0, "Medical history saved", keep(store, "medicalHistory", row));
        });
        server.route("/mobilepatient/DeletePatientMedicalHistory", request ->
                delete(store, request, "medicalHistory", "idPatientMedicalHistory", "Diagnosis"));

        server.route("/mobilepatient/GetPatientMedication", request -> list(store, request, "medications"));
        server.route("/mobilepatient/SavePatientMedication", request -> {
            JSONObject body = request.json();
            JSONObject patient = store.patient(body);
            if (patient == null) return StandInServer.reply(1, "Your session has expired. Please log in again.", null);
            JSONObject row = row(store, "medications", patient, body.opt("id"));
            if (row == null) return StandInServer.reply(2, "Medication not found", null);
            copy(body, row, "medicine_name", "dose_qty", "dose_unit", "frequency", "start_date", "end_date", "comment");
            if (row.optString("medicine_name").trim().isEmpty()) return StandInServer.reply(2, "Enter the medication name", null);
            for (String date : new String[]{"start_date", "end_date"}) {
                if (row.has(date) && !isDate(row.getString(date))) return StandInServer.reply(2, "Invalid " + date, null);
            }
            if (row.has("start_date") && row.has("end_date") && row.getString("end_date").compareTo(row.getString("start_date")) < 0) {
                return StandInServer.reply(2, "The end date cannot be before the start date", null);
            }
            if (!row.has("created_date")) {
                row.put("created_date", new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US).format(new Date()));
            }
            return StandInServer.reply(0, "Medication saved", keep(store, "medications", row));
        });
        server.route("/mobilepatient/DeletePatientMedication", request ->
                delete(store, request, "medications", "idPatientMedication", "Medication"));
    }

    private static JSONObject list(Store store, StandInServer.Request request, String name) throws Exception {
        JSONObject patient = store.patient(request.json());
        if (patient == null) return StandInServer.reply(1, "Your session has expired. Please log in again.", null);
        JSONArray rows = store.list(name);
        JSONArray mine = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString("patient_id").equals(patient.getString("PatientId"))) {
                mine.put(rows.getJSONObject(i));
            }
        }
        return StandInServer.reply(0, mine.length() > 0 ? "Records found" : "No records found", mine);
    }

    /** The patient's row of the given id, a copy to be kept when checked; a new one for id 0; null if none. */
    private static JSONObject row(Store store, String name, JSONObject patient, Object id) throws Exception {
        String wanted = String.valueOf(id);
        if (id == null || wanted.equals("0")) {
            return new JSONObject().put("patient_id", patient.getString("PatientId"));
        }
        JSONArray rows = store.list(name);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (String.valueOf(row.get("id")).equals(wanted) && row.getString("patient_id").equals(patient.getString("PatientId"))) {
                return new JSONObject(row.toString());
            }
        }
        return null;
    }

    /** Stores the checked row: a new row gets an id, a changed one replaces its old version. */
    private static JSONObject keep(Store store, String name, JSONObject row) throws Exception {
        JSONArray rows = store.list(name);
        if (!row.has("id")) {
            row.put("id", store.newId());
            rows.put(row);
            return row;
        }
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).get("id").equals(row.get("id"))) rows.put(i, row);
        }
        return row;
    }

    private static JSONObject delete(Store store, StandInServer.Request request, String name, String idKey, String what) throws Exception {
        JSONObject body = request.json();
        JSONObject patient = store.patient(body);
        if (patient == null) return StandInServer.reply(1, "Your session has expired. Please log in again.", null);
        JSONArray rows = store.list(name);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (String.valueOf(row.get("id")).equals(body.optString(idKey))
                    && row.getString("patient_id").equals(patient.getString("PatientId"))) {
                rows.remove(i);
                return StandInServer.reply(0, what + " deleted", null);
            }
        }
        return StandInServer.reply(2, what + " not found", null);
    }

    /** Copies the keys the request has; a JSON null or the text "null" clears the field. */
    private static void copy(JSONObject from, JSONObject to, String... keys) throws Exception {
        for (String key : keys) {
            if (!from.has(key)) continue;
            if (from.isNull(key) || from.getString(key).equals("null")) {
                to.remove(key);
            } else {
                to.put(key, from.get(key));
            }
        }
    }

    private static boolean isDate(String text) {
        return text.matches("\\d{4}-\\d{2}-\\d{2}");
    }
}
