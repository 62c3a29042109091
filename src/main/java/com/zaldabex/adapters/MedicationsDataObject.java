/*
 * A plain mutable bean. Each setter stores its argument as given, and each getter returns it
 * unchanged, with no parsing, trimming or checks. So null and an empty string stay distinct, and
 * no rule ties one field to another.
 */
package com.zaldabex.adapters;

/**
 * One medication entry of the patient. Every value is kept as the string given (dates already
 * formatted for display by the caller); every field is null until set.
 * The patient id is only stored: no caller reads it back.
 */
public class MedicationsDataObject {
    /**
     * This is the only identifier with a getter. Nothing here checks that it is set or that it is
     * unique.
     */
    private String id;
    private String patientId;
    private String medicationName;
    /**
     * Quantity and unit are two separate strings. Nothing here joins them or requires both, so a
     * reader must handle either one being null.
     */
    private String medicationDoseQuantity;
    private String medicationDosageUnit;
    private String medicationFrequency;
    /**
     * Start and end dates are stored independently. Nothing checks that either is set or that the
     * end comes after the start. As Strings they compare character by character, not as dates.
     */
    private String medicationStartDate;
    private String medicationEndDate;
    private String medicationComment;
    private String medicationCreatedDate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getMedicationName() {
        return medicationName;
    }

    public void setMedicationName(String medicationName) {
        this.medicationName = medicationName;
    }

    public String getMedicationDoseQuantity() {
        return medicationDoseQuantity;
    }

    public void setMedicationDoseQuantity(String medicationDoseQuantity) {
        this.medicationDoseQuantity = medicationDoseQuantity;
    }

    public String getMedicationDosageUnit() {
        return medicationDosageUnit;
    }

    public void setMedicationDosageUnit(String medicationDosageUnit) {
        this.medicationDosageUnit = medicationDosageUnit;
    }

    public String getMedicationFrequency() {
        return medicationFrequency;
    }

    public void setMedicationFrequency(String medicationFrequency) {
        this.medicationFrequency = medicationFrequency;
    }

    public String getMedicationStartDate() {
        return medicationStartDate;
    }

    public void setMedicationStartDate(String medicationStartDate) {
        this.medicationStartDate = medicationStartDate;
    }

    public String getMedicationEndDate() {
        return medicationEndDate;
    }

    public void setMedicationEndDate(String medicationEndDate) {
        this.medicationEndDate = medicationEndDate;
    }

    public String getMedicationComment() {
        return medicationComment;
    }

    public void setMedicationComment(String medicationComment) {
        this.medicationComment = medicationComment;
    }

    public String getMedicationCreatedDate() {
        return medicationCreatedDate;
    }

    public void setMedicationCreatedDate(String medicationCreatedDate) {
        this.medicationCreatedDate = medicationCreatedDate;
    }
}
