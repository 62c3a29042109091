/*
 * Holds one diagnosis record for a patient: its name, date, comment, a cured flag and a cured
 * date. Values are stored as given, with no parsing or validation, and every field is read and
 * written through a plain getter and setter.
 */
package com.zaldabex.adapters;

public class MedicalHistoryDataObject {
    private String id;
    private String patientId;
    private String diagnoseName;
    /**
     * Dates are kept as strings, so no format is checked here.
     */
    private String diagnoseDate;
    /**
     * Stored as an int rather than a boolean, and 0 until it is set.
     */
    private int isCured;
    /**
     * Stays null until it is set.
     */
    private String curedDate;
    private String diagnoseComment;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getDiagnoseName() {
        return diagnoseName;
    }

    public void setDiagnoseName(String diagnoseName) {
        this.diagnoseName = diagnoseName;
    }

    public String getDiagnoseDate() {
        return diagnoseDate;
    }

    public void setDiagnoseDate(String diagnoseDate) {
        this.diagnoseDate = diagnoseDate;
    }

    public int getIsCured() {
        return isCured;
    }

    public void setIsCured(int isCured) {
        this.isCured = isCured;
    }

    public String getCuredDate() {
        return curedDate;
    }

    public void setCuredDate(String curedDate) {
        this.curedDate = curedDate;
    }

    public String getDiagnoseComment() {
        return diagnoseComment;
    }

    public void setDiagnoseComment(String diagnoseComment) {
        this.diagnoseComment = diagnoseComment;
    }
}
