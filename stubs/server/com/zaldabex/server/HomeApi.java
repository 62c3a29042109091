package com.zaldabex.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.Instant;
import java.time.LocalDate;

/**
 * The home screen's side of the stand-in: the patient's subscription flag, the doctor types, the
 * search for doctors free in a time window, a doctor's profile, the patient's own profile and
 * logout. Doctors and their types come from data.json ("doctors", "hcp_types"); a patient is
 * subscribed while its record has "subscribed": true (the access codes set it).
 */
class HomeApi {

    static void register(StandInServer server) {
        Store store = server.store;

        // The caller reads 1 as success here; any other code only shows the message.
        server.route("/mobilepatient/getSubscriptionList", request -> {
            JSONObject patient = store.patient(request.json());
            if (patient == null) return StandInServer.reply(2, "Your session has expired. Please log in again.", null);
            JSONArray list = new JSONArray();
            if (patient.optBoolean("subscribed")) {
                list.put(new JSONObject().put("PatientId", patient.getString("PatientId")).put("status", "Active"));
            }
            return StandInServer.reply(1, "Subscriptions", list);
        });

        server.route("/mobilehcp/GetAllHCPType", request -> {
            if (store.patient(request.json()) == null) return StandInServer.reply(1, "Your session has expired. Please log in again.", null);
            JSONArray groups = new JSONArray();
            JSONArray types = store.list("hcp_types");
            for (int i = 0; i < types.length(); i++) {
                JSONObject type = types.getJSONObject(i);
                JSONObject group = null;
                for (int j = 0; j < groups.length(); j++) {
                    if (groups.getJSONObject(j).getString("Name").equals(type.getString("RoleName"))) group = groups.getJSONObject(j);
                }
                if (group == null) {
                    group = new JSONObject().put("Name", type.getString("RoleName")).put("RoleId", type.getInt("RoleId"))
                            .put("HCPTypeList", new JSONArray());
                    groups.put(group);
                }
                group.getJSONArray("HCPTypeList").put(new JSONObject()
                        .put("id", String.valueOf(type.getInt("id"))).put("type_name", type.getString("type_name")));
            }
            return StandInServer.reply(0, "HCP types", groups);
        });

        // Every doctor of the asked type (all when HCPTypeId and RoleId are empty or absent), each
        // flagged available when it has a free block inside the window. 1 and 2 mean no records.
        server.route("/mobilehcp/GetAvailableHCPList", request -> {
            JSONObject body = request.json();
            JSONObject patient = store.patient(body);
            if (patient == null) return StandInServer.reply(1, "Your session has expired. Please log in again.", null);
            if (!profileComplete(patient)) return StandInServer.reply(3, INCOMPLETE_PROFILE, null);
            long from = body.getLong("PreferredFromTime");
            long to = body.getLong("PreferredToTime");
            String typeId = body.optString("HCPTypeId");
            String roleId = body.optString("RoleId");
            JSONArray found = new JSONArray();
            JSONArray doctors = store.list("doctors");
            for (int i = 0; i < doctors.length(); i++) {
                JSONObject doctor = doctors.getJSONObject(i);
                JSONObject type = BookingApi.type(store, doctor);
                if (!typeId.isEmpty() && !typeId.equals(doctor.getString("HCPTypeId"))) continue;
                if (!roleId.isEmpty() && !roleId.equals(String.valueOf(type.getInt("RoleId")))) continue;
                boolean available = false;
                for (long[] block : BookingApi.blocks(doctor, from, to)) {
                    available |= BookingApi.free(store, doctor, block, null);
                }
                JSONObject row = new JSONObject();
                for (String key : new String[]{"id", "FirstName", "MiddleName", "LastName", "gender", "Image", "degree",
                        "description", "designation", "appointment_fee", "discounted_amount", "appointment_minute", "rating", "HCPTypeId"}) {
                    row.put(key, doctor.opt(key) == null ? JSONObject.NULL : doctor.get(key));
                }
                row.put("first_appointment_fee", doctor.getString("appointment_fee"));
                row.put("HCPTypeName", type.getString("type_name"));
                row.put("RoleName", type.getString("RoleName"));
                row.put("AvailiblityFlag", available);
                found.put(row);
            }
            if (found.length() == 0) return StandInServer.reply(2, "No doctors of this kind", new JSONArray());
            return StandInServer.reply(0, "Doctors", found);
        });

        server.route("/mobilehcp/GetHcpInformation", request -> {
            JSONObject body = request.json();
            if (store.patient(body) == null) return StandInServer.reply(1, "Your session has expired. Please log in again.", null);
            JSONObject doctor = BookingApi.doctor(store, body.optString("hcpId"));
            if (doctor == null) return StandInServer.reply(2, "Doctor not found", null);
            JSONObject type = BookingApi.type(store, doctor);
            JSONObject data = new JSONObject()
                    .put("first_name", doctor.getString("FirstName")).put("middle_name", doctor.getString("MiddleName"))
                    .put("last_name", doctor.getString("LastName")).put("image", doctor.getString("Image"))
                    .put("hcp_type_id", doctor.getString("HCPTypeId")).put("speciality", type.getString("type_name"))
                    .put("role_name", type.getString("RoleName"));
            for (String key : new String[]{"country", "email", "phone", "gender", "degree", "npi_no", "description", "designation",
                    "rating", "appointment_fee", "discounted_amount", "follow_up_fee", "appointment_minute", "licence_expiry_date",
                    "experience", "verified"}) {
                data.put(key, doctor.opt(key) == null ? JSONObject.NULL : doctor.get(key));
            }
            return StandInServer.reply(0, "HCP information", data);
        });

        server.route("/mobilepatient/GetPatientInformation", request -> {
            JSONObject patient = store.patient(request.json());
            if (patient == null) return StandInServer.reply(1, "Your session has expired. Please log in again.", null);
            return StandInServer.reply(0, "Patient information", new JSONObject()
                    .put("PatientId", patient.getString("PatientId")).put("MedicalId", patient.optString("MedicalId"))
                    .put("first_name", patient.optString("FirstName")).put("last_name", patient.optString("LastName"))
                    .put("email", patient.optString("email")).put("phone", patient.optString("phone"))
                    .put("dob", patient.optString("dob")).put("gender", patient.optString("gender"))
                    .put("image", patient.optString("Image")));
        });

        // Name, email and date of birth (yyyy-MM-dd, in the past) of the session's patient.
        server.route("/mobilepatient/UpdatePatientInformation", request -> {
            JSONObject body = request.json();
            JSONObject patient = store.patient(body);
            if (patient == null) return StandInServer.reply(1, "Your session has expired. Please log in again.", null);
            String first = body.optString("first_name").trim();
            String email = body.optString("email").trim();
            LocalDate dob;
            try {
                dob = LocalDate.parse(body.optString("dob"));
            } catch (RuntimeException e) {
                return StandInServer.reply(2, "Please enter a valid date of birth.", null);
            }
            if (first.isEmpty()) return StandInServer.reply(2, "Please enter the first name.", null);
            if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return StandInServer.reply(2, "Please enter a valid email.", null);
            if (!dob.isBefore(LocalDate.now())) return StandInServer.reply(2, "Please enter a valid date of birth.", null);
            patient.put("FirstName", first).put("LastName", body.optString("last_name").trim())
                    .put("email", email).put("dob", dob.toString());
            return StandInServer.reply(0, "Your profile has been updated.", null);
        });

        server.route("/mobileaccount/Logout", request -> {
            String session = request.json().optString("SessionId");
            if (store.sessions.remove(session) == null) return StandInServer.reply(1, "Your session has expired. Please log in again.", null);
            return StandInServer.reply(0, "You have been logged out.", null);
        });
    }

    static final String INCOMPLETE_PROFILE = "Please complete your profile (email and date of birth) first.";

    /** Searching and booking need the patient's email and date of birth. */
    static boolean profileComplete(JSONObject patient) {
        return !patient.optString("email").isEmpty() && !patient.optString("dob").isEmpty();
    }

    static long now() {
        return Instant.now().getEpochSecond();
    }
}
