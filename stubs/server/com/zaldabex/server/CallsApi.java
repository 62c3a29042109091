package com.zaldabex.server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The video calls of approved appointments (mobilecall/*): starting one, ringing, busy and
 * accepting. Each call is a log entry in store.list("callLogs"): IdLog, AppointmentId, StartTime and
 * EndTime (epoch seconds, EndTime "" while open), InitiatedBy and Status (Calling, Ringing,
 * Accepted, Busy, Ended, Missed). The doctor's side (ringing the patient, ending a call) is the static
 * methods at the end, which tests call.
 */
public class CallsApi {

    /** The video service's key that the call screens are handed. */
    static final String API_KEY = "stand-in-video-key";

    static void register(StandInServer server) {
        Store store = server.store;
        server.route("/mobilecall/StartCall", request -> {
            JSONObject json = request.json();
            JSONObject patient = store.patient(json);
            if (patient == null) return StandInServer.reply(1, "Your session has expired.", null);
            JSONObject appointment = AppointmentsApi.owned(store, patient, json.optString("AppointmentId"));
            if (appointment == null || !appointment.getString("status").equals("Approved")) {
                return StandInServer.reply(2, "This call is not approved.", null);
            }
            if (appointment.optLong("approved_start_time") > HomeApi.now()) {
                return StandInServer.reply(3, "The call can start at its scheduled time.", null);
            }
            JSONObject log = open(store, appointment, "Patient");
            return StandInServer.reply(0, "Call started", session(appointment, log));
        });
        server.route("/mobilecall/RingStarted", request -> callState(store, request.json(), "Ringing"));
        server.route("/mobilecall/CallAccepted", request -> callState(store, request.json(), "Accepted"));
        server.route("/mobilecall/MakeStatusBusy", request -> callState(store, request.json(), "Busy"));
    }

    /**
     * Moves the doctor's open call to the patient (the one named by IdLog when it is a number, else
     * the latest) to the state.
     */
    private static JSONObject callState(Store store, JSONObject json, String state) throws Exception {
        JSONObject patient = store.patient(json);
        if (patient == null) return StandInServer.reply(1, "Your session has expired.", null);
        JSONObject appointment = AppointmentsApi.owned(store, patient, json.optString("AppointmentId"));
        if (appointment == null) return StandInServer.reply(2, "Appointment not found.", null);
        String idLog = json.optString("IdLog");
        JSONObject call = null;
        JSONArray logs = store.list("callLogs");
        for (int i = 0; i < logs.length(); i++) {
            JSONObject log = logs.getJSONObject(i);
            boolean named = !idLog.matches("\\d+") || log.getString("IdLog").equals(idLog);
            if (log.getString("AppointmentId").equals(appointment.getString("id")) && named
                    && !log.getString("InitiatedBy").equals("Patient") && log.getString("EndTime").isEmpty()
                    && !log.getString("Status").equals("Accepted")) {
                call = log;
            }
        }
        if (call == null) return StandInServer.reply(2, "This call has ended.", null);
        call.put("Status", state);
        if (state.equals("Busy")) call.put("EndTime", String.valueOf(HomeApi.now()));
        return StandInServer.reply(0, state, null);
    }

    private static JSONObject open(Store store, JSONObject appointment, String initiatedBy) throws Exception {
        if (appointment.optString("tokbox_session_id", "null").equals("null")) {
            appointment.put("tokbox_session_id", "session-" + appointment.getString("id"));
        }
        JSONObject log = new JSONObject().put("IdLog", String.valueOf(store.newId()))
                .put("AppointmentId", appointment.getString("id")).put("StartTime", String.valueOf(HomeApi.now()))
                .put("EndTime", "").put("InitiatedBy", initiatedBy).put("Status", "Calling");
        store.list("callLogs").put(log);
        return log;
    }

    private static JSONObject session(JSONObject appointment, JSONObject log) throws Exception {
        return new JSONObject().put("TokboxSessionId", appointment.getString("tokbox_session_id"))
                .put("Token", "token-" + log.getString("IdLog")).put("IdLog", log.getString("IdLog"))
                .put("APIKey", API_KEY);
    }

    /** Whether a call has been placed for the appointment. */
    static boolean hadCall(Store store, String id) throws Exception {
        return lastCall(store, id) != null;
    }

    /** The appointment's last call log entry, or null. */
    public static JSONObject lastCall(Store store, String id) throws Exception {
        JSONObject last = null;
        JSONArray logs = store.list("callLogs");
        for (int i = 0; i < logs.length(); i++) {
            if (logs.getJSONObject(i).getString("AppointmentId").equals(id)) last = logs.getJSONObject(i);
        }
        return last;
    }

    // What only the doctor's side does, for tests.

    /**
     * The doctor calls the patient of the approved appointment: opens a call and returns the data
     * of the push message the patient's phone gets.
     */
    public static JSONObject ringPatient(Store store, String id, int ringingSeconds) throws Exception {
        JSONObject appointment = AppointmentsApi.appointment(store, id);
        JSONObject log = open(store, appointment, appointment.getJSONObject("HCP").getString("HCPName"));
        return session(appointment, log).put("click", "IncomingCall").put("AppointmentId", id)
                .put("CallerName", appointment.getJSONObject("HCP").getString("HCPName"))
                .put("HCPImage", appointment.getJSONObject("HCP").getString("HCPImage"))
                .put("RingingTime", String.valueOf(ringingSeconds))
                .put("notificationId", log.getString("IdLog"));
    }

    /** The doctor ends the call; returns the data of the push message that says so. */
    public static JSONObject endCall(Store store, String idLog) throws Exception {
        JSONArray logs = store.list("callLogs");
        for (int i = 0; i < logs.length(); i++) {
            JSONObject log = logs.getJSONObject(i);
            if (log.getString("IdLog").equals(idLog) && log.getString("EndTime").isEmpty()) {
                // A call the patient answered or placed ends; one still ringing was missed.
                boolean held = log.getString("Status").equals("Accepted") || log.getString("InitiatedBy").equals("Patient");
                log.put("Status", held ? "Ended" : "Missed").put("EndTime", String.valueOf(HomeApi.now()));
            }
        }
        return new JSONObject().put("click", "CallEnd").put("IdLog", idLog);
    }
}
