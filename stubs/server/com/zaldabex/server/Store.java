package com.zaldabex.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The stand-in server's memory: the data file's contents (which handlers may change, e.g. its
 * patients) and what the app has sent, kept until the server stops.
 */
public class Store {

    /** data.json, as loaded; handlers keep their changes in it. */
    public final JSONObject data;
    /** Session id to patient. */
    public final Map<String, JSONObject> sessions = new HashMap<>();
    /** Each request's path and body, in order. */
    public final List<String[]> requests = new ArrayList<>();
    /** One-time codes sent and not yet used: phone ("+" and digits) to code. */
    public final Map<String, String> otps = new HashMap<>();
    private final Random random = new Random();
    private int nextId = 1000;

    Store(String dataFile) throws IOException {
        try {
            data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    void log(String path, String body) {
        requests.add(new String[]{path, body});
    }

    /** A new id, unique in this server. */
    public synchronized int newId() {
        return nextId++;
    }

    /** "Sends" a new four-digit code to the phone: prints it and keeps it in otps. */
    public synchronized String sendOtp(String phone) {
        String code = String.format("%04d", random.nextInt(10000));
        otps.put(phone, code);
        System.out.println("OTP for " + phone + ": " + code);
        return code;
    }

    /** Whether the code is the one sent to the phone; a right code is used up. */
    public synchronized boolean useOtp(String phone, String code) {
        if (code == null || code.isEmpty() || !code.equals(otps.get(phone))) {
            return false;
        }
        otps.remove(phone);
        return true;
    }

    /** The body of the last request to the path, or null. */
    public synchronized JSONObject lastRequest(String path) throws JSONException {
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i)[0].equals(path)) {
                String body = requests.get(i)[1].trim();
                return body.isEmpty() ? new JSONObject() : new JSONObject(body);
            }
        }
        return null;
    }

    /** Opens a session for the patient and returns its id. */
    public synchronized String openSession(JSONObject patient) {
        String id = "S" + newId();
        sessions.put(id, patient);
        return id;
    }

    /** The patient of the request's "SessionId", or null when it names no open session. */
    public synchronized JSONObject patient(JSONObject request) {
        return sessions.get(request.optString("SessionId"));
    }

    /** The data file's patient with the given PatientId, or null. */
    public JSONObject patientById(String patientId) throws JSONException {
        JSONArray patients = list("patients");
        for (int i = 0; i < patients.length(); i++) {
            if (patients.getJSONObject(i).getString("PatientId").equals(patientId)) {
                return patients.getJSONObject(i);
            }
        }
        return null;
    }

    /** The named array of the data file, created empty when absent. */
    public JSONArray list(String name) throws JSONException {
        if (!data.has(name)) {
            data.put(name, new JSONArray());
        }
        return data.getJSONArray(name);
    }
}
