package com.zaldabex.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The patient's appointments as the call lists and their cards use them: the lists by status, the
 * counts, cancel and reject, accepting a time the doctor proposed, vitals, the call log and the
 * rating. Appointments live in store.list("appointments") (one list element each, plus
 * "PatientId"); the times a doctor proposed in "proposedTimes", ratings in "ratings", call logs in
 * "callLogs" (see CallsApi). What only the doctor's side does is the static methods at the end.
 */
public class AppointmentsApi {

    /** The statuses that the "Past" list holds. */
    static final String[] PAST = {"Completed", "Cancelled", "Rejected", "Expired", "Approved Lapsed"};

    static void register(StandInServer server) {
        Store store = server.store;
        server.route("/mobileappointment/GetAppointmentListForPatient", request -> {
            JSONObject json = request.json();
            JSONObject patient = store.patient(json);
            if (patient == null) return StandInServer.reply(1, "Your session has expired.", null);
            String type = json.optString("RequestType");
            JSONArray list = new JSONArray();
            for (JSONObject appointment : of(store, patient)) {
                String status = appointment.getString("status");
                boolean past = type.equalsIgnoreCase("Past") && indexOf(PAST, status) >= 0;
                if (past || status.equalsIgnoreCase(type)) list.put(appointment);
            }
            if (list.length() == 0) return StandInServer.reply(2, "No record found.", new JSONArray());
            return StandInServer.reply(0, "Appointments", list);
        });
        server.route("/mobileappointment/GetAppointmentCnt", request -> {
            JSONObject patient = store.patient(request.json());
            if (patient == null) return StandInServer.reply(1, "Your session has expired.", null);
            int pending = 0, approved = 0;
            for (JSONObject appointment : of(store, patient)) {
                if (appointment.getString("status").equals("Pending")) pending++;
                if (appointment.getString("status").equals("Approved")) approved++;
            }
            return StandInServer.reply(0, "Counts", new JSONObject()
                    .put("PendingCnt", String.valueOf(pending)).put("ApprovedCnt", String.valueOf(approved)));
        });
        server.route("/mobileappointment/ChangeStatusOfAppointment", request -> changeStatus(store, request.json()));
        server.route("/mobileappointment/GetAvailableBlockOfAppointment", request -> {
            JSONObject json = request.json();
            JSONObject patient = store.patient(json);
            if (patient == null) return StandInServer.reply(1, "Your session has expired.", null);
            JSONObject appointment = owned(store, patient, json.optString("AppointmentId"));
            if (appointment == null || !appointment.getString("status").equals("Pending")) {
                return StandInServer.reply(2, "This appointment is not waiting for a time.", null);
            }
            JSONArray proposed = proposals(store, appointment.getString("id"));
            if (proposed.length() == 0) {
                return StandInServer.reply(3, "The doctor has not offered a time for this call yet.", new JSONArray());
            }
            SimpleDateFormat day = format("dd MMM", json.optString("Device_Timezone"));
            SimpleDateFormat time = format("hh:mm a", json.optString("Device_Timezone"));
            JSONArray blocks = new JSONArray();
            for (int i = 0; i < proposed.length(); i++) {
                long start = proposed.getJSONObject(i).getLong("start");
                long end = proposed.getJSONObject(i).getLong("end");
                blocks.put(new JSONObject()
                        .put("BlockTitle", day.format(new Date(start * 1000)) + " " + time.format(new Date(start * 1000))
                                + " - " + time.format(new Date(end * 1000)))
                        .put("BlockStartTime", start)
                        .put("BlockEndTime", end)
                        .put("BlockStatus", booked(store, appointment, start, end) ? "Booked" : "Available")
                        .put("paymentRequired", appointment.optInt("paymentRequired")));
            }
            return StandInServer.reply(0, "Blocks", blocks);
        });
        server.route("/mobileappointment/updateVitals", request -> {
            // This endpoint's codes: 1 saved, 2 session expired, 0 a message.
            JSONObject json = request.json();
            JSONObject patient = store.patient(json);
            if (patient == null) return StandInServer.reply(2, "Your session has expired.", null);
            JSONObject appointment = owned(store, patient, json.optString("appointmentId"));
            if (appointment == null) return StandInServer.reply(0, "Appointment not found.", null);
            String status = appointment.getString("status");
            if (!status.equals("Pending") && !status.equals("Approved")) {
                return StandInServer.reply(0, "Vitals can only be added before the call.", null);
            }
            appointment.put("vitalTest", new JSONObject()
                    .put("Bp", json.optString("Bp")).put("Sugar", json.optString("Sugar"))
                    .put("Temperature", json.optString("Temperature")).put("Pulse", json.optString("Pulse")));
            return StandInServer.reply(1, "Vitals saved.", null);
        });
        server.route("/mobileappointment/GetAppointmentCallLog", request -> {
            JSONObject json = request.json();
            JSONObject patient = store.patient(json);
            if (patient == null) return StandInServer.reply(1, "Your session has expired.", null);
            JSONObject appointment = owned(store, patient, json.optString("AppointmentId"));
            if (appointment == null) return StandInServer.reply(2, "Appointment not found.", null);
            SimpleDateFormat when = format("dd MMM yyyy hh:mm a", json.optString("TimeZone"));
            JSONArray logs = store.list("callLogs");
            JSONArray out = new JSONArray();
            for (int i = 0; i < logs.length(); i++) {
                JSONObject log = logs.getJSONObject(i);
                if (!log.getString("AppointmentId").equals(appointment.getString("id"))) continue;
                long start = log.getLong("StartTime");
                long seconds = log.optString("EndTime").isEmpty() ? 0 : log.getLong("EndTime") - start;
                out.put(new JSONObject()
                        .put("StartTime", when.format(new Date(start * 1000)))
                        .put("Duration", String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60))
                        .put("InitiatedBy", log.getString("InitiatedBy"))
                        .put("Status", log.getString("Status")));
            }
            return StandInServer.reply(0, "Call log", out);
        });
        server.route("/mobileappointment/GetAppointmentRating", request -> {
            JSONObject json = request.json();
            JSONObject patient = store.patient(json);
            if (patient == null) return StandInServer.reply(1, "Your session has expired.", null);
            JSONObject appointment = owned(store, patient, json.optString("AppointmentId"));
            if (appointment == null) return StandInServer.reply(2, "Appointment not found.", null);
            JSONObject rating = rating(store, appointment.getString("id"));
            if (rating == null) {
                // Not rated yet: empty values, which the screens show as no stars.
                rating = new JSONObject().put("Hcprating", "").put("Techrating", "").put("Patientfeedback", "")
                        .put("patientLookingAnswer", "1").put("zaldabexUseAgain", "1").put("zaldabexRecommendation", "1");
            }
            return StandInServer.reply(0, "Rating", rating);
        });
        server.route("/mobileappointment/SaveAppointmentRating", request -> {
            JSONObject json = request.json();
            JSONObject patient = store.patient(json);
            if (patient == null) return StandInServer.reply(1, "Your session has expired.", null);
            JSONObject appointment = owned(store, patient, json.optString("AppointmentId"));
            if (appointment == null) return StandInServer.reply(2, "Appointment not found.", null);
            String id = appointment.getString("id");
            if (!appointment.getString("status").equals("Completed") && !CallsApi.hadCall(store, id)) {
                return StandInServer.reply(2, "A call can be rated once it has taken place.", null);
            }
            JSONObject rating = rating(store, id);
            if (rating == null) {
                rating = new JSONObject().put("AppointmentId", id);
                store.list("ratings").put(rating);
            }
            for (String key : new String[]{"Hcprating", "Techrating", "Patientfeedback", "patientLookingAnswer",
                    "zaldabexUseAgain", "zaldabexRecommendation"}) {
                rating.put(key, json.optString(key));
            }
            return StandInServer.reply(0, "Thank you for your feedback.", null);
        });
    }

    private static JSONObject changeStatus(Store store, JSONObject json) throws Exception {
        JSONObject patient = store.patient(json);
        if (patient == null) return StandInServer.reply(1, "Your session has expired.", null);
        JSONObject appointment = owned(store, patient, json.optString("AppointmentId"));
        if (appointment == null) return StandInServer.reply(2, "Appointment not found.", null);
        String status = appointment.getString("status");
        String change = json.optString("status");
        if (change.equalsIgnoreCase("Approve")) {
            if (!status.equals("Pending")) return StandInServer.reply(2, "This appointment is " + status + ".", null);
            long start = json.optLong("approved_start_time"), end = json.optLong("approved_end_time");
            JSONArray proposed = proposals(store, appointment.getString("id"));
            boolean offered = false;
            for (int i = 0; i < proposed.length(); i++) {
                JSONObject time = proposed.getJSONObject(i);
                offered |= time.getLong("start") == start && time.getLong("end") == end;
            }
            if (!offered) return StandInServer.reply(2, "The doctor did not offer that time.", null);
            if (booked(store, appointment, start, end)) return StandInServer.reply(2, "That time is no longer available.", null);
            if (appointment.optInt("paymentRequired") == 1 && !patient.optBoolean("subscribed")) {
                // The call's payment is taken as booking takes it, for the fee in the call's HCP record.
                JSONObject doctor = appointment.getJSONObject("HCP");
                if ("91".equals(json.optString("countryCode"))) {
                    JSONObject paid = BookingApi.payment(store, patient, doctor, json);
                    if (paid == null) return StandInServer.reply(2, "Payment for this call was not received.", null);
                    appointment.put("Transaction", BookingApi.spend(paid, doctor));
                } else {
                    if (patient.optJSONObject("paymentMethod") == null) {
                        return StandInServer.reply(2, "Please add a payment method to book a call.", null);
                    }
                    appointment.put("Transaction", BookingApi.transaction("T" + store.newId(), "Card", "", BookingApi.fee(doctor), "Pending"));
                }
                appointment.put("paymentRequired", "0");
            }
            appointment.put("status", "Approved").put("patient_status", "Approved")
                    .put("approved_start_time", String.valueOf(start)).put("approved_end_time", String.valueOf(end))
                    .put("approved_on_time", String.valueOf(System.currentTimeMillis() / 1000));
            return StandInServer.reply(0, "The appointment is approved.", null);
        }
        boolean cancel = change.equalsIgnoreCase("Cancel");
        if (!cancel && !change.equalsIgnoreCase("Reject")) return StandInServer.reply(2, "Unknown status " + change + ".", null);
        if (!status.equals("Pending") && !(cancel && status.equals("Approved"))) {
            return StandInServer.reply(2, "This appointment is " + status + ".", null);
        }
        appointment.put("status", cancel ? "Cancelled" : "Rejected")
                .put("patient_status", cancel ? "Cancelled" : "Rejected")
                .put(cancel ? "cancelled_by" : "rejected_by", cancel ? json.optString("cancelled_by") : json.optString("rejected_by"))
                .put("cancelled_reason", json.optString("cancelled_reason"));
        return StandInServer.reply(0, cancel ? "The appointment is cancelled." : "The appointment is rejected.", null);
    }

    /** The session patient's appointments. */
    static List<JSONObject> of(Store store, JSONObject patient) throws Exception {
        List<JSONObject> mine = new ArrayList<>();
        JSONArray all = store.list("appointments");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("PatientId").equals(patient.getString("PatientId"))) {
                mine.add(all.getJSONObject(i));
            }
        }
        return mine;
    }

    /** The appointment with the id if the patient owns it, else null. */
    static JSONObject owned(Store store, JSONObject patient, String id) throws Exception {
        for (JSONObject appointment : of(store, patient)) {
            if (appointment.getString("id").equals(id)) return appointment;
        }
        return null;
    }

    /** Any appointment with the id, or null. */
    public static JSONObject appointment(Store store, String id) throws JSONException {
        JSONArray all = store.list("appointments");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("id").equals(id)) return all.getJSONObject(i);
        }
        return null;
    }

    /** Whether another approved appointment of the same doctor overlaps the time. */
    private static boolean booked(Store store, JSONObject appointment, long start, long end) throws Exception {
        JSONArray all = store.list("appointments");
        for (int i = 0; i < all.length(); i++) {
            JSONObject other = all.getJSONObject(i);
            if (other != appointment && other.getString("hcp_id").equals(appointment.getString("hcp_id"))
                    && other.getString("status").equals("Approved")
                    && other.optLong("approved_start_time") < end && other.optLong("approved_end_time") > start) {
                return true;
            }
        }
        return false;
    }

    private static JSONArray proposals(Store store, String id) throws Exception {
        JSONObject all = store.data.optJSONObject("proposedTimes");
        return all == null || !all.has(id) ? new JSONArray() : all.getJSONArray(id);
    }

    private static JSONObject rating(Store store, String id) throws Exception {
        JSONArray ratings = store.list("ratings");
        for (int i = 0; i < ratings.length(); i++) {
            if (ratings.getJSONObject(i).getString("AppointmentId").equals(id)) return ratings.getJSONObject(i);
        }
        return null;
    }

    private static SimpleDateFormat format(String pattern, String zone) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        if (!zone.isEmpty()) format.setTimeZone(TimeZone.getTimeZone(zone));
        return format;
    }

    private static int indexOf(String[] values, String value) {
        for (int i = 0; i < values.length; i++) if (values[i].equals(value)) return i;
        return -1;
    }

    // What only the doctor's side does, for tests.

    /** The doctor offers the time (epoch seconds) for the pending appointment. */
    public static void proposeTime(Store store, String id, long start, long end) throws Exception {
        if (!store.data.has("proposedTimes")) store.data.put("proposedTimes", new JSONObject());
        JSONObject all = store.data.getJSONObject("proposedTimes");
        if (!all.has(id)) all.put(id, new JSONArray());
        all.getJSONArray(id).put(new JSONObject().put("start", start).put("end", end));
    }

    /** The doctor approves the appointment for the time (epoch seconds). */
    public static void approve(Store store, String id, long start, long end) throws Exception {
        appointment(store, id).put("status", "Approved").put("hcp_status", "Approved")
                .put("approved_start_time", String.valueOf(start)).put("approved_end_time", String.valueOf(end))
                .put("approved_on_time", String.valueOf(System.currentTimeMillis() / 1000));
    }

    /** The doctor marks the appointment completed. */
    public static void complete(Store store, String id) throws Exception {
        appointment(store, id).put("status", "Completed").put("hcp_status", "Completed");
    }
}
