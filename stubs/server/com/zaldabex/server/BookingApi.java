/*
 * register installs the booking routes: the doctor's week schedule, the blocks of a period, a
 * Razorpay order, then saving or rescheduling an appointment. periods turns a doctor's working
 * hours into epoch-second spans, blocks cuts those spans into appointment_minute lengths, and
 * isBlock and free check that a requested block is one of them, lies ahead of HomeApi.now() and is
 * not held by another live appointment. Payment follows the first path that fits: a subscribed
 * patient pays nothing; a request with countryCode "91" needs a payment that payment() matches to
 * a stored order or a kept TransactionId; any other patient needs a stored paymentMethod and gets
 * a Pending card transaction. AppointmentsApi also calls payment, spend and transaction when a
 * patient approves a time.
 */
package com.zaldabex.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Booking a video call at the stand-in: a doctor's week of working hours, the call blocks inside
 * them, saving and rescheduling an appointment, and Razorpay orders. Working hours come from each
 * doctor's "timezone", "weekdays" (1 = Monday) and "hours" in data.json, cut into blocks of its
 * "appointment_minute"; a block held by a Pending or Approved appointment is no longer free.
 * Appointments are kept in the shape of one GetAppointmentListForPatient row plus "PatientId".
 */
class BookingApi {

    /** How far ahead the clinic publishes its doctors' schedules. */
    static final int SCHEDULE_WEEKS = 4;
    static final String EXPIRED = "Your session has expired. Please log in again.";
    static final String TAKEN = "This time slot is no longer available. Please choose another one.";
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("MM/dd/yyyy", Locale.US);
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("hh:mm a", Locale.US);

    static void register(StandInServer server) {
        Store store = server.store;

        // Seven days from "Date" (MM/dd/yyyy) in the patient's "Timezone", each with the doctor's
        // working periods that are not over yet, as "hh:mm AM to hh:mm PM". 2: no schedule yet.
        server.route("/mobilehcp/CheckHCPSchedule", request -> {
            JSONObject body = request.json();
            if (store.patient(body) == null) return StandInServer.reply(1, EXPIRED, null);
            JSONObject doctor = doctor(store, body.optString("hcp_id"));
            ZoneId zone = ZoneId.of(body.optString("Timezone", "UTC"));
            LocalDate start = LocalDate.parse(body.getString("Date"), DAY);
            if (doctor == null || start.isAfter(LocalDate.now(zone).plusWeeks(SCHEDULE_WEEKS))) {
                return StandInServer.reply(2, "No schedule has been published for these dates yet.", null);
            }
            JSONArray days = new JSONArray();
            for (int i = 0; i < 7; i++) {
                LocalDate day = start.plusDays(i);
                long dayStart = day.atStartOfDay(zone).toEpochSecond();
                long dayEnd = day.plusDays(1).atStartOfDay(zone).toEpochSecond() - 60;
                JSONArray slots = new JSONArray();
                for (long[] period : periods(doctor, dayStart, dayEnd)) {
                    long from = Math.max(period[0], dayStart);
                    long to = Math.min(period[1], dayEnd);
                    if (to > HomeApi.now() && to > from) slots.put(time(from, zone) + " to " + time(to, zone));
                }
                days.put(new JSONObject().put("Date", day.format(DAY)).put("data", slots));
            }
            JSONObject reply = StandInServer.reply(0, "Schedule", null);
            reply.put("response", days);
            return reply;
        });

        // The doctor's blocks inside the asked period; only free future ones are "Available".
        server.route("/mobileappointment/GetAvailableBlockOfAppointmentCheck", request -> {
            JSONObject body = request.json();
            if (store.patient(body) == null) return StandInServer.reply(1, EXPIRED, null);
            JSONObject doctor = doctor(store, body.optString("HCP_Id"));
            if (doctor == null) return StandInServer.reply(2, "Doctor not found", null);
            ZoneId zone = ZoneId.of(body.optString("Device_Timezone", "UTC"));
            JSONArray data = new JSONArray();
            for (long[] block : blocks(doctor, body.getLong("preferred_from_time"), body.getLong("preferred_to_time"))) {
                String status = free(store, doctor, block, null) ? "Available" : block[0] <= HomeApi.now() ? "Past" : "Booked";
                data.put(new JSONObject().put("BlockTitle", time(block[0], zone) + " to " + time(block[1], zone))
                        .put("BlockStartTime", block[0]).put("BlockEndTime", block[1]).put("BlockStatus", status));
            }
            if (data.length() == 0) return StandInServer.reply(3, "No availability found for this time.", null);
            return StandInServer.reply(0, "Blocks", data);
        });

        // A Razorpay order in paise for the amount in rupees; SaveAppointment takes its payment.
        server.route("/mobileappointment/createOrder", request -> {
            JSONObject body = request.json();
            JSONObject patient = store.patient(body);
            if (patient == null) return StandInServer.reply(1, EXPIRED, null);
            long amount = body.optLong("amount", 0);
            if (amount <= 0) return StandInServer.reply(2, "Invalid amount", null);
            JSONObject order = new JSONObject().put("id", "order_" + store.newId()).put("amount", amount * 100)
                    .put("currency", body.optString("currency", "INR")).put("PatientId", patient.getString("PatientId"))
                    .put("status", "created");
            store.list("orders").put(order);
            return StandInServer.reply(0, "Order created", order);
        });

        // 0 booked; 1 session; 2 slot taken; 3 paid but the slot was taken (the payment is kept
        // under data.TransactionId); 4 no such doctor; 5 payment missing; 6 no payment method;
        // 7 profile incomplete.
        server.route("/mobileappointment/SaveAppointment", request -> {
            JSONObject body = request.json();
            JSONObject patient = store.patient(body);
            if (patient == null) return StandInServer.reply(1, EXPIRED, null);
            JSONObject doctor = doctor(store, body.optString("HCPId"));
            if (doctor == null) return StandInServer.reply(4, "Doctor not found", null);
            if (!HomeApi.profileComplete(patient)) return StandInServer.reply(7, HomeApi.INCOMPLETE_PROFILE, null);
            long[] block = {body.getLong("preferred_from_time"), body.getLong("preferred_to_time")};
            boolean free = isBlock(doctor, block) && free(store, doctor, block, null);
            JSONObject transaction;
            if (patient.optBoolean("subscribed")) {
                if (!free) return StandInServer.reply(2, TAKEN, null);
                transaction = transaction("", "Subscription", "", "0", "Free");
            } else if ("91".equals(body.optString("countryCode"))) {
                JSONObject paid = payment(store, patient, doctor, body);
                if (paid == null) return StandInServer.reply(5, "Payment for this call was not received.", null);
                if (!free) return StandInServer.reply(3, TAKEN + " Your payment is kept for your next booking.",
                        new JSONObject().put("TransactionId", paid.getString("TransactionId")));
                transaction = spend(paid, doctor);
            } else {
                Object method = patient.opt("paymentMethod");
                if (method == null || method == JSONObject.NULL) {
                    return StandInServer.reply(6, "Please add a payment method to book a call.", null);
                }
                if (!free) return StandInServer.reply(2, TAKEN, null);
                transaction = transaction("T" + store.newId(), "Card", "", fee(doctor), "Pending");
            }
            JSONObject appointment = appointment(store, patient, doctor, body, transaction);
            store.list("appointments").put(appointment);
            return StandInServer.reply(0, "Your video call request has been sent to " + name(doctor) + ".", new JSONObject()
                    .put("Appointment_Id", appointment.getString("id")).put("HCP_Name", name(doctor))
                    .put("RequestedTimeSlot", block[0] + " to " + block[1])
                    .put("Appointment_SlotTime", doctor.getString("appointment_minute"))
                    .put("Fees_Paid", transaction.getString("Amount")));
        });

        // Moves a Pending or Approved appointment of the patient to another free block; it is
        // Pending again until the doctor approves. A call that needs payment (paymentRequired
        // "1") needs it here too in India.
        server.route("/mobileappointment/RescheduleAppointment", request -> {
            JSONObject body = request.json();
            JSONObject patient = store.patient(body);
            if (patient == null) return StandInServer.reply(1, EXPIRED, null);
            JSONObject appointment = AppointmentsApi.owned(store, patient, body.optString("Appointment_Id"));
            if (appointment == null) return StandInServer.reply(2, "Appointment not found", null);
            String status = appointment.getString("status");
            if (!status.equalsIgnoreCase("Pending") && !status.equalsIgnoreCase("Approved")) {
                return StandInServer.reply(2, "This call can no longer be rescheduled.", null);
            }
            JSONObject doctor = doctor(store, appointment.getString("hcp_id"));
            long[] block = {body.getLong("preferred_from_time"), body.getLong("preferred_to_time")};
            if (!isBlock(doctor, block) || !free(store, doctor, block, appointment.getString("id"))) {
                return StandInServer.reply(3, TAKEN, null);
            }
            if ("1".equals(appointment.optString("paymentRequired")) && !patient.optBoolean("subscribed")
                    && "91".equals(body.optString("countryCode"))) {
                JSONObject paid = payment(store, patient, doctor, body);
                if (paid == null) return StandInServer.reply(4, "Payment for this call was not received.", null);
                appointment.put("Transaction", spend(paid, doctor));
                appointment.put("paymentRequired", "0");
            }
            appointment.put("preferred_from_time", String.valueOf(block[0])).put("preferred_to_time", String.valueOf(block[1]))
                    .put("approved_start_time", "").put("approved_end_time", "").put("approved_on_time", "")
                    .put("tokbox_session_id", JSONObject.NULL).put("status", "Pending").put("IsReschedule", "1")
                    .put("RequestedBy", "Patient").put("vitalTest", vitals(body));
            return StandInServer.reply(0, "Your call has been rescheduled.", null);
        });
    }

    static JSONObject doctor(Store store, String id) throws Exception {
        JSONArray doctors = store.list("doctors");
        for (int i = 0; i < doctors.length(); i++) {
            if (doctors.getJSONObject(i).getString("id").equals(id)) return doctors.getJSONObject(i);
        }
        return null;
    }

    static JSONObject type(Store store, JSONObject doctor) throws Exception {
        JSONArray types = store.list("hcp_types");
        for (int i = 0; i < types.length(); i++) {
            if (String.valueOf(types.getJSONObject(i).getInt("id")).equals(doctor.getString("HCPTypeId"))) return types.getJSONObject(i);
        }
        throw new IllegalStateException("doctor " + doctor.getString("id") + " has no type");
    }

    static String name(JSONObject doctor) throws Exception {
        return doctor.getString("FirstName") + " " + doctor.getString("LastName");
    }

    /** The fee a patient pays: the discounted amount. */
    static String fee(JSONObject doctor) throws Exception {
        return doctor.getString("discounted_amount");
    }

    /** The doctor's working periods (epoch seconds) that overlap [from, to]. */
    static List<long[]> periods(JSONObject doctor, long from, long to) throws Exception {
        ZoneId zone = ZoneId.of(doctor.getString("timezone"));
        JSONArray weekdays = doctor.getJSONArray("weekdays");
        JSONArray hours = doctor.getJSONArray("hours");
        List<long[]> periods = new ArrayList<>();
        LocalDate last = Instant.ofEpochSecond(to).atZone(zone).toLocalDate();
        for (LocalDate day = Instant.ofEpochSecond(from).atZone(zone).toLocalDate().minusDays(1); !day.isAfter(last); day = day.plusDays(1)) {
            boolean works = false;
            for (int i = 0; i < weekdays.length(); i++) works |= DayOfWeek.of(weekdays.getInt(i)) == day.getDayOfWeek();
            if (!works) continue;
            for (int i = 0; i < hours.length(); i++) {
                long start = ZonedDateTime.of(day, LocalTime.parse(hours.getJSONArray(i).getString(0)), zone).toEpochSecond();
                long end = ZonedDateTime.of(day, LocalTime.parse(hours.getJSONArray(i).getString(1)), zone).toEpochSecond();
                if (end > from && start < to) periods.add(new long[]{start, end});
            }
        }
        return periods;
    }

    /** The doctor's call blocks that lie wholly inside [from, to]. */
    static List<long[]> blocks(JSONObject doctor, long from, long to) throws Exception {
        long length = doctor.getLong("appointment_minute") * 60;
        List<long[]> blocks = new ArrayList<>();
        for (long[] period : periods(doctor, from, to)) {
            for (long start = period[0]; start + length <= period[1]; start += length) {
                if (start >= from && start + length <= to) blocks.add(new long[]{start, start + length});
            }
        }
        return blocks;
    }

    static boolean isBlock(JSONObject doctor, long[] block) throws Exception {
        for (long[] b : blocks(doctor, block[0], block[1])) {
            if (b[0] == block[0] && b[1] == block[1]) return true;
        }
        return false;
    }

    /** Whether the block is still ahead and no Pending or Approved appointment (but the one named) holds it. */
    static boolean free(Store store, JSONObject doctor, long[] block, String except) throws Exception {
        if (block[0] <= HomeApi.now()) return false;
        JSONArray appointments = store.list("appointments");
        for (int i = 0; i < appointments.length(); i++) {
            JSONObject appointment = appointments.getJSONObject(i);
            String status = appointment.optString("status");
            if (!appointment.optString("hcp_id").equals(doctor.getString("id")) || appointment.optString("id").equals(except)) continue;
            if (!status.equalsIgnoreCase("Pending") && !status.equalsIgnoreCase("Approved")) continue;
            boolean approved = appointment.optString("approved_start_time").matches("\\d+");
            long start = Long.parseLong(appointment.getString(approved ? "approved_start_time" : "preferred_from_time"));
            long end = Long.parseLong(appointment.getString(approved ? "approved_end_time" : "preferred_to_time"));
            if (start < block[1] && end > block[0]) return false;
        }
        return true;
    }

    /**
     * The patient's payment for this call: a Razorpay payment (PayUDetails with the payment and
     * order ids) of an order of the patient that covers the fee, or a payment kept earlier
     * (TransactionId). Null when there is none.
     */
    static JSONObject payment(Store store, JSONObject patient, JSONObject doctor, JSONObject body) throws Exception {
        JSONArray payments = store.list("razorpayPayments");
        String kept = body.optString("TransactionId");
        for (int i = 0; i < payments.length() && !kept.isEmpty(); i++) {
            JSONObject p = payments.getJSONObject(i);
            if (p.getString("TransactionId").equals(kept) && p.getString("PatientId").equals(patient.getString("PatientId"))
                    && !p.getBoolean("used")) return p;
        }
        Object details = body.opt("PayUDetails");
        JSONObject razorpay = details instanceof JSONObject ? (JSONObject) details
                : details instanceof String && ((String) details).startsWith("{") ? new JSONObject((String) details) : null;
        if (razorpay == null || razorpay.optString("razorpay_payment_id").isEmpty()) return null;
        JSONArray orders = store.list("orders");
        for (int i = 0; i < orders.length(); i++) {
            JSONObject order = orders.getJSONObject(i);
            if (order.getString("id").equals(razorpay.optString("razorpay_order_id"))
                    && order.getString("PatientId").equals(patient.getString("PatientId"))
                    && order.getString("status").equals("created")
                    && order.getLong("amount") >= Math.round(Double.parseDouble(fee(doctor))) * 100) {
                order.put("status", "paid");
                JSONObject payment = new JSONObject().put("TransactionId", "T" + store.newId())
                        .put("PatientId", patient.getString("PatientId")).put("payment_id", razorpay.getString("razorpay_payment_id"))
                        .put("order_id", order.getString("id")).put("used", false);
                payments.put(payment);
                return payment;
            }
        }
        return null;
    }

    /** Uses up a payment that payment() found and returns the paid transaction of the doctor's fee. */
    static JSONObject spend(JSONObject payment, JSONObject doctor) throws Exception {
        payment.put("used", true);
        return transaction(payment.getString("TransactionId"), "Razorpay", payment.getString("payment_id"), fee(doctor), "Paid");
    }

    static JSONObject transaction(String id, String type, String account, String amount, String status) throws Exception {
        return new JSONObject().put("TransactionId", id).put("Type", type).put("MethodType", type)
                .put("MethodAccount", account).put("Amount", amount).put("TransactionStatus", status)
                .put("Timestamp", String.valueOf(HomeApi.now())).put("Purpose", "Video call");
    }

    static JSONObject vitals(JSONObject body) throws Exception {
        return new JSONObject().put("Bp", body.optString("Bp")).put("Sugar", body.optString("Sugar"))
                .put("Temperature", body.optString("Temperature")).put("Pulse", body.optString("Pulse"));
    }

    static JSONObject appointment(Store store, JSONObject patient, JSONObject doctor, JSONObject body, JSONObject transaction) throws Exception {
        JSONObject type = type(store, doctor);
        JSONObject hcp = new JSONObject().put("HCPName", name(doctor)).put("HCPImage", doctor.getString("Image"))
                .put("HCPType", type.getString("type_name")).put("HCP_degree", doctor.getString("degree"))
                .put("HCP_designation", doctor.getString("designation")).put("description", doctor.getString("description"))
                .put("appointment_minute", doctor.getString("appointment_minute")).put("appointment_fee", doctor.getString("appointment_fee"))
                .put("discounted_amount", doctor.getString("discounted_amount")).put("rating", doctor.get("rating"))
                .put("verified", String.valueOf(doctor.get("verified"))).put("npi_no", doctor.getString("npi_no"))
                .put("licence_expiry_date", doctor.getString("licence_expiry_date")).put("RoleName", type.getString("RoleName"));
        return new JSONObject().put("id", String.valueOf(store.newId())).put("PatientId", patient.getString("PatientId"))
                .put("hcp_id", doctor.getString("id"))
                .put("preferred_from_time", String.valueOf(body.getLong("preferred_from_time")))
                .put("preferred_to_time", String.valueOf(body.getLong("preferred_to_time")))
                .put("approved_start_time", "").put("approved_end_time", "").put("approved_on_time", "")
                .put("reason", body.optString("reason")).put("status", "Pending").put("tokbox_session_id", JSONObject.NULL)
                .put("requested_time", String.valueOf(HomeApi.now())).put("patient_status", "").put("hcp_status", "")
                .put("cancelled_reason", "").put("cancelled_by", "").put("rejected_by", "")
                .put("RequestedBy", "Patient").put("paymentRequired", "0").put("IsReschedule", "0")
                .put("HCP", hcp).put("Transaction", transaction).put("vitalTest", vitals(body)).put("prescriptionPdf", "");
    }

    private static String time(long epochSecond, ZoneId zone) {
        return Instant.ofEpochSecond(epochSecond).atZone(zone).format(TIME);
    }
}
