package com.zaldabex.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Stand-in endpoints of reports and prescriptions: the scanned report pages a patient uploads
 * (kept under "reports", one entry per page, by appointment and report type), and each completed
 * appointment's prescription PDF, served at its "prescriptionPdf" path and built from the
 * appointment (doctor, patient, date).
 */
class ReportsApi {

    /** Where prescriptionPdf paths point; a completed appointment's PDF is served under it. */
    static final String PRESCRIPTIONS = "/MediaUploads/Prescriptions/";

    static void register(StandInServer server) {
        server.route("/mobileappointment/SaveReports", request -> saveReport(server.store, request));
        server.routePrefix(PRESCRIPTIONS, (request, exchange) -> {
            byte[] pdf = prescription(server.store, request.path.substring(1));
            if (pdf == null) {
                StandInServer.send(exchange, 404, "text/plain", ("No prescription at " + request.path).getBytes(StandardCharsets.UTF_8));
            } else {
                StandInServer.send(exchange, 200, "application/pdf", pdf);
            }
        });
    }

    /**
     * A multipart form with one file part named "<appointmentId>_<reportType>" and a text part
     * "description". The page is stored for that appointment and type.
     */
    static JSONObject saveReport(Store store, StandInServer.Request request) throws JSONException {
        String type = request.contentType == null ? "" : request.contentType;
        int at = type.indexOf("boundary=");
        if (!type.startsWith("multipart/form-data") || at < 0) {
            return StandInServer.reply(2, "A multipart form is expected", "");
        }
        String boundary = type.substring(at + "boundary=".length()).replace("\"", "").split(";")[0].trim();
        Part file = null;
        String description = "";
        for (Part part : parts(request.bytes, boundary)) {
            if (part.fileName != null) {
                file = part;
            } else if ("description".equals(part.name)) {
                description = new String(part.body, StandardCharsets.UTF_8);
            }
        }
        if (file == null || file.body.length == 0) {
            return StandInServer.reply(2, "No report page received", "");
        }
        int split = file.name.indexOf('_');
        String appointmentId = split < 0 ? "" : file.name.substring(0, split);
        String reportType = split < 0 ? "" : file.name.substring(split + 1);
        if (AppointmentsApi.appointment(store, appointmentId) == null || reportType.trim().isEmpty()) {
            return StandInServer.reply(2, "No such appointment or report type: " + file.name, "");
        }
        JSONObject report = new JSONObject()
                .put("ReportId", String.valueOf(store.newId()))
                .put("AppointmentId", appointmentId)
                .put("ReportType", reportType)
                .put("FileName", file.fileName)
                .put("Description", description)
                .put("Size", file.body.length)
                .put("Data", Base64.getEncoder().encodeToString(file.body));
        store.list("reports").put(report);
        return StandInServer.reply(0, "Report saved", new JSONObject().put("ReportId", report.getString("ReportId")));
    }

    /** The PDF of the completed appointment whose prescriptionPdf is the path, or null. */
    static byte[] prescription(Store store, String path) throws JSONException {
        JSONArray appointments = store.list("appointments");
        for (int i = 0; i < appointments.length(); i++) {
            JSONObject appointment = appointments.getJSONObject(i);
            String pdf = appointment.optString("prescriptionPdf").replaceFirst("^/", "");
            if (pdf.equals(path) && appointment.optString("status").equalsIgnoreCase("Completed")) {
                JSONObject patient = store.patientById(appointment.optString("PatientId"));
                SimpleDateFormat day = new SimpleDateFormat("dd MMM yyyy", Locale.US);
                day.setTimeZone(TimeZone.getTimeZone("UTC"));
                List<String> lines = new ArrayList<>();
                lines.add("Prescription");
                lines.add("Doctor: " + appointment.getJSONObject("HCP").optString("HCPName"));
                lines.add("Patient: " + (patient == null ? "" : patient.optString("FirstName") + " " + patient.optString("LastName")));
                lines.add("Appointment: " + appointment.optString("id"));
                lines.add("Date: " + day.format(new Date(Long.parseLong(appointment.optString("preferred_from_time").trim()) * 1000)));
                return onePagePdf(lines);
            }
        }
        return null;
    }

    /** A valid one-page PDF (A4, Helvetica) with the lines of text. */
    static byte[] onePagePdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 14 Tf 50 790 Td 18 TL");
        for (String line : lines) {
            text.append(" (").append(line.replaceAll("[^\\x20-\\x7e]", "?").replace("\\", "\\\\")
                    .replace("(", "\\(").replace(")", "\\)")).append(") '");
        }
        text.append(" ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format(Locale.US, "%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }

    /** One part of a multipart form. */
    static class Part {
        String name;
        String fileName;
        byte[] body;
    }

    static List<Part> parts(byte[] body, String boundary) {
        List<Part> parts = new ArrayList<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.US_ASCII);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            if (headersStart > body.length || body[start + delimiter.length] == '-') break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.US_ASCII), headersStart);
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.US_ASCII), headersEnd);
            if (headersEnd < 0 || next < 0) break;
            Part part = new Part();
            for (String header : new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8).split("\r\n")) {
                if (header.toLowerCase(Locale.US).startsWith("content-disposition:")) {
                    part.name = parameter(header, "name");
                    part.fileName = parameter(header, "filename");
                }
            }
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            content.write(body, headersEnd + 4, next - headersEnd - 4);
            part.body = content.toByteArray();
            parts.add(part);
            start = next + 2;
        }
        return parts;
    }

    /** A quoted parameter of a Content-Disposition header, with OkHttp's %-escapes undone. */
    static String parameter(String header, String name) {
        int at = header.indexOf("; " + name + "=\"");
        if (at < 0) return null;
        int from = at + name.length() + 4;
        return header.substring(from, header.indexOf('"', from))
                .replace("%22", "\"").replace("%0A", "\n").replace("%0D", "\r");
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
