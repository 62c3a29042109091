package com.zaldabex.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Services the clinic offers (data.json "services", each with its period/price rows), the
 * patient's subscriptions to them ("serviceSubscriptions"), the patient's one stored payment
 * method ("paymentMethod" on the patient record) and the payments made ("payments"). The card
 * side stands in for the Braintree gateway: a method is stored only from a nonce that a Drop-in
 * hands back (the app's Drop-in stand-in never does; only a test hands one in), and a
 * subscription is charged to the stored method or refused (code 4) without one.
 */
class ServicesApi {

    /** Test nonces ("fake-valid-<brand>-nonce"), the card brand and the last digits each stands for. */
    private static final String[][] BRANDS = {{"visa", "Visa", "1111"}, {"mastercard", "MasterCard", "4444"},
            {"amex", "American Express", "0005"}, {"discover", "Discover", "1117"}, {"jcb", "JCB", "0000"}};

    static void register(StandInServer server) {
        Store store = server.store;

        server.route("/mobileservice/GetServiceList", request -> {
            if (store.patient(request.json()) == null) return StandInServer.reply(1, "Your session has expired. Please log in again.", null);
            return StandInServer.reply(0, "Services", store.list("services"));
        });

        server.route("/mobileservice/SubscribeService", request -> {
            JSONObject body = request.json();
            JSONObject patient = store.patient(body);
            if (patient == null) return StandInServer.reply(1, "Your session has expired. Please log in again.", null);
            JSONObject service = byId(store.list("services"), body.optString("ServiceId"), "id");
            if (service == null || !offers(service, body.optString("Duration"), body.optString("AmountPaid"))) {
                return StandInServer.reply(2, "This service period is not offered", null);
            }
            String start = body.optString("start_date");
            if (!start.matches("\\d{4}-\\d{2}-\\d{2}") || start.compareTo(day(new Date())) < 0) {
                return StandInServer.reply(2, "Choose a start date from today on", null);
            }
            if (patient.optString("email").isEmpty()) {
                return StandInServer.reply(7, "Add your email address to your profile before subscribing", null);
            }
            JSONArray subscriptions = store.list("serviceSubscriptions");
            for (int i = 0; i < subscriptions.length(); i++) {
                JSONObject old = subscriptions.getJSONObject(i);
                if (old.getString("PatientId").equals(patient.getString("PatientId"))
                        && old.getString("service_id").equals(service.getString("id"))
                        && old.getString("end_date").compareTo(start) >= 0) {
                    return StandInServer.reply(3, "You are already subscribed to this service", null);
                }
            }
            JSONObject method = patient.optJSONObject("paymentMethod");
            if (method == null) return StandInServer.reply(4, "No payment method is stored", null);

            Calendar end = Calendar.getInstance();
            end.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(start));
            end.add(Calendar.DAY_OF_MONTH, Integer.parseInt(body.getString("Duration")));
            JSONObject subscription = new JSONObject()
                    .put("id", String.valueOf(store.newId()))
                    .put("PatientId", patient.getString("PatientId"))
                    .put("service_id", service.getString("id"))
                    .put("Service_Name", service.getString("Name"))
                    .put("subscribe_date", day(new Date()))
                    .put("start_date", start)
                    .put("end_date", day(end.getTime()))
                    .put("AmountPaid", body.getString("AmountPaid"))
                    .put("Benefit", service.getString("Benefit"))
                    .put("Terms", service.getString("Terms"))
                    .put("Autorenew", body.optBoolean("Autorenew"));
            subscriptions.put(subscription);
            SimpleDateFormat stamp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            stamp.setTimeZone(TimeZone.getTimeZone("UTC"));
            // The sale is recorded as settled at once, and no gateway is called. A Braintree sale,
            // by contrast, is only authorized or submitted for settlement when it is made, and it
            // settles later.
            store.list("payments").put(new JSONObject()
                    .put("PatientId", patient.getString("PatientId"))
                    .put("Type", "Sale")
                    .put("TransactionId", "TX" + store.newId())
                    .put("Timestamp", stamp.format(new Date()))
                    .put("Amount", body.getString("AmountPaid"))
                    .put("Status", "Settled")
                    .put("MethodType", method.getString("MethodType"))
                    .put("MethodAccount", method.getString("UniqueString"))
                    .put("Purpose", service.getString("Name") + " for " + body.getString("Duration") + " days"));
            method.put("LastUsed", day(new Date()));
            return StandInServer.reply(0, "Subscribed to " + service.getString("Name"), subscription);
        });

        server.route("/mobileservice/GetServiceStatus", request -> {
            JSONObject patient = store.patient(request.json());
            if (patient == null) return StandInServer.reply(1, "Your session has expired. Please log in again.", null);
            JSONArray mine = mine(store.list("serviceSubscriptions"), patient);
            return mine.length() == 0 ? StandInServer.reply(2, "No subscribed services", null)
                    : StandInServer.reply(0, "Subscribed services", mine);
        });

        server.route("/mobileservice/ServiceAutoRenewControl", request -> {
            JSONObject body = request.json();
            JSONObject patient = store.patient(body);
            if (patient == null) return StandInServer.reply(1, "Your session has expired. Please log in again.", null);
            JSONObject subscription = byId(mine(store.list("serviceSubscriptions"), patient), body.optString("ServiceSubscribeId"), "id");
            if (subscription == null || !body.has("Autorenew")) return StandInServer.reply(2, "Subscription not found", null);
            subscription.put("Autorenew", body.getBoolean("Autorenew"));
            return StandInServer.reply(0, "Automatic renewal turned " + (body.getBoolean("Autorenew") ? "on" : "off"),
                    new JSONObject().put("Autorenew", body.getBoolean("Autorenew")));
        });

        server.route("/mobilebraintreepaymentgateway/GetToken", request -> {
            if (store.patient(request.json()) == null) return StandInServer.reply(1, "Your session has expired. Please log in again.", null);
            // The client token here is a fixed-format text that no gateway generates, whereas a
            // Braintree Drop-in needs a client token made by the Braintree gateway before it can
            // start.
            return StandInServer.reply(0, "Client token", null).put("clientToken", "sandbox-token-" + store.newId());
        });

        server.route("/mobilebraintreepaymentgateway/GetPaymentMethod", request -> {
            JSONObject patient = store.patient(request.json());
            if (patient == null) return StandInServer.reply(1, "Your session has expired. Please log in again.", null);
            JSONObject method = patient.optJSONObject("paymentMethod");
            return method == null ? StandInServer.reply(2, "No payment method found", null)
                    : StandInServer.reply(0, "Payment method", new JSONArray().put(method));
        });

        // Stores the method a Drop-in nonce stands for, in place of any stored one.
        server.route("/mobilebraintreepaymentgateway/AddPaymentMethod", request -> {
            JSONObject body = request.json();
            JSONObject patient = store.patient(body);
            if (patient == null) return StandInServer.reply(1, "Your session has expired. Please log in again.", null);
            String nonce = body.optString("nonceFromTheClient");
            // Only the fixed test nonces in BRANDS are accepted, and each one always gives the
            // same brand and last digits. The Braintree gateway, by contrast, stores whatever card
            // a real Drop-in nonce stands for.
            for (String[] brand : BRANDS) {
                if (nonce.equals("fake-valid-" + brand[0] + "-nonce")) {
                    patient.put("paymentMethod", new JSONObject()
                            .put("MethodType", brand[1])
                            .put("Token", "pm" + store.newId())
                            .put("UniqueString", brand[1] + " ending in " + brand[2])
                            .put("LastUsed", "Never"));
                    return StandInServer.reply(0, "Payment method added", null);
                }
            }
            return StandInServer.reply(2, "The payment method could not be verified", null);
        });

        server.route("/mobilebraintreepaymentgateway/DeletePaymentMethod", request -> {
            JSONObject body = request.json();
            JSONObject patient = store.patient(body);
            if (patient == null) return StandInServer.reply(1, "Your session has expired. Please log in again.", null);
            JSONObject method = patient.optJSONObject("paymentMethod");
            if (method == null || !method.getString("Token").equals(body.optString("PaymentMethodToken"))) {
                return StandInServer.reply(2, "Payment method not found", null);
            }
            patient.remove("paymentMethod");
            return StandInServer.reply(0, "Payment method deleted", null);
        });

        server.route("/mobilebraintreepaymentgateway/GetPaymentHistory", request -> {
            JSONObject patient = store.patient(request.json());
            if (patient == null) return StandInServer.reply(1, "Your session has expired. Please log in again.", null);
            JSONArray mine = mine(store.list("payments"), patient);
            return mine.length() == 0 ? StandInServer.reply(2, "No payment history found", null)
                    : StandInServer.reply(0, "Payment history", mine);
        });
    }

    private static boolean offers(JSONObject service, String days, String amount) throws Exception {
        JSONArray periods = service.getJSONArray("PeriodPrice");
        for (int i = 0; i < periods.length(); i++) {
            JSONObject period = periods.getJSONObject(i);
            if (period.getString("Days").equals(days) && period.getString("Amount").equals(amount)) return true;
        }
        return false;
    }

    private static JSONObject byId(JSONArray rows, String id, String key) throws Exception {
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString(key).equals(id)) return rows.getJSONObject(i);
        }
        return null;
    }

    private static JSONArray mine(JSONArray rows, JSONObject patient) throws Exception {
        JSONArray mine = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString("PatientId").equals(patient.getString("PatientId"))) {
                mine.put(rows.getJSONObject(i));
            }
        }
        return mine;
    }

    private static String day(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }
}
