package com.zaldabex.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The doctors' notes of the signed-in patient, newest first, and the Surescripts drug history of
 * a Surescripts patient id; both come from data.json ("notes", "drugHistory"). These endpoints
 * answer 0 with the list and 2 with a message when no session is open.
 */
class NotesApi {

    static void register(StandInServer server) {
        Store store = server.store;

        server.route("/mobilepatient/getHcpNoteAppointmentwise", request -> {
            JSONObject patient = store.patient(request.json());
            if (patient == null) {
                return StandInServer.reply(2, "Session expired", null);
            }
            List<JSONObject> notes = new ArrayList<>();
            JSONArray all = store.list("notes");
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).getString("patientId").equals(patient.getString("PatientId"))) {
                    notes.add(all.getJSONObject(i));
                }
            }
            // createdDate is ISO 8601 in UTC, so its text sorts by time.
            notes.sort((a, b) -> b.optString("createdDate").compareTo(a.optString("createdDate")));
            return StandInServer.reply(0, notes.isEmpty() ? "No notes" : "Notes", new JSONArray(notes));
        });

        server.route("/mobileaccount/getSureScriptDrugHistory", request -> {
            JSONObject body = request.json();
            if (store.patient(body) == null) {
                return StandInServer.reply(2, "Session expired", null);
            }
            JSONArray history = new JSONArray();
            JSONArray all = store.list("drugHistory");
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).getString("ssPatientId").equals(body.optString("ssPatientId"))) {
                    history.put(all.getJSONObject(i));
                }
            }
            return StandInServer.reply(0, "Drug history", history);
        });
    }
}
