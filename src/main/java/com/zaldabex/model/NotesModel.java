/*
 * Holds one note record together with details about the provider who wrote it, as seventeen string
 * fields. It is Serializable, so a whole instance can go through Java object serialization. No
 * value is parsed, validated or defaulted: the seventeen-argument constructor or the setters store
 * exactly what is passed, and the getters return it unchanged. The only behaviour beyond storage
 * is toString, which lists every field.
 */
package com.zaldabex.model;

import java.io.Serializable;

public class NotesModel implements Serializable {

    /**
     * The four ids are kept as strings, so their comparisons are text comparisons.
     */
    private String noteId;
    private String patientId;
    private String hcpId;
    private String appointmentId;
    private String noteDescription;
    /**
     * Both dates are stored as text, and their format is whatever the caller supplies.
     */
    private String createdDate;
    private String updatedDate;
    private String status;
    /**
     * From this field down to signatureImage, the fields describe the provider rather than the
     * note itself.
     */
    private String hcp_type_id;
    private String degree;
    private String designation;
    private String appointment_minute;
    /**
     * The fee, the minute value, the rating and the verified value are kept as strings. Callers
     * must convert them before doing arithmetic or boolean checks.
     */
    private String appointment_fee;
    private String rating;
    private String verified;
    private String full_name;
    private String signatureImage;

    /**
     * All seventeen parameters are Strings, so the order of the arguments is the only thing tying
     * each value to its field. A swapped pair still compiles and stores the wrong data silently.
     */
    public NotesModel(String noteId, String patientId, String hcpId, String appointmentId, String noteDescription, String createdDate, String updatedDate, String status, String hcp_type_id, String degree, String designation, String appointment_minute, String appointment_fee, String rating, String verified, String full_name, String signatureImage) {
        this.noteId = noteId;
        this.patientId = patientId;
        this.hcpId = hcpId;
        this.appointmentId = appointmentId;
        this.noteDescription = noteDescription;
        this.createdDate = createdDate;
        this.updatedDate = updatedDate;
        this.status = status;
        this.hcp_type_id = hcp_type_id;
        this.degree = degree;
        this.designation = designation;
        this.appointment_minute = appointment_minute;
        this.appointment_fee = appointment_fee;
        this.rating = rating;
        this.verified = verified;
        this.full_name = full_name;
        this.signatureImage = signatureImage;
    }

    @Override
    public String toString() {
        // signatureImage is printed before full_name, which is the reverse of their declaration
        // order. Null fields print as "null".
        return "NotesModel{" +
                "noteId='" + noteId + '\'' +
                ", patientId='" + patientId + '\'' +
                ", hcpId='" + hcpId + '\'' +
                ", appointmentId='" + appointmentId + '\'' +
                ", noteDescription='" + noteDescription + '\'' +
                ", createdDate='" + createdDate + '\'' +
                ", updatedDate='" + updatedDate + '\'' +
                ", status='" + status + '\'' +
                ", hcp_type_id='" + hcp_type_id + '\'' +
                ", degree='" + degree + '\'' +
                ", designation='" + designation + '\'' +
                ", appointment_minute='" + appointment_minute + '\'' +
                ", appointment_fee='" + appointment_fee + '\'' +
                ", rating='" + rating + '\'' +
                ", verified='" + verified + '\'' +
                ", signatureImage='" + signatureImage + '\'' +
                ", full_name='" + full_name + '\'' +
                '}';
    }

    /**
     * Every field starts as null here, and the setters fill them one at a time.
     */
    public NotesModel() {
    }

    public String getNoteId() {
        return noteId;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getHcpId() {
        return hcpId;
    }

    public void setHcpId(String hcpId) {
        this.hcpId = hcpId;
    }

    public String getAppointmentId() {
        return appointmentId;
    }

    public void setAppointmentId(String appointmentId) {
        this.appointmentId = appointmentId;
    }

    public String getNoteDescription() {
        return noteDescription;
    }

    public void setNoteDescription(String noteDescription) {
        this.noteDescription = noteDescription;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getUpdatedDate() {
        return updatedDate;
    }

    public void setUpdatedDate(String updatedDate) {
        this.updatedDate = updatedDate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSignatureImage() {
        return signatureImage;
    }

    public void setSignatureImage(String signatureImage) {
        this.signatureImage = signatureImage;
    }

    /**
     * The underscore names are kept in the accessor names as well.
     */
    public String getHcp_type_id() {
        return hcp_type_id;
    }

    public void setHcp_type_id(String hcp_type_id) {
        this.hcp_type_id = hcp_type_id;
    }

    public String getDegree() {
        return degree;
    }

    public void setDegree(String degree) {
        this.degree = degree;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public String getAppointment_minute() {
        return appointment_minute;
    }

    public void setAppointment_minute(String appointment_minute) {
        this.appointment_minute = appointment_minute;
    }

    public String getAppointment_fee() {
        return appointment_fee;
    }

    public void setAppointment_fee(String appointment_fee) {
        this.appointment_fee = appointment_fee;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getVerified() {
        return verified;
    }

    public void setVerified(String verified) {
        this.verified = verified;
    }

    public String getFull_name() {
        return full_name;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }
}
