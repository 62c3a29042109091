/*
 * Holds one prescribed drug line as eleven strings, including prescriber, drug, dose, quantity,
 * date and pharmacy values. It is Serializable, so a whole instance can go through Java object
 * serialization. Values pass through unchanged: the eleven-argument constructor and the setters
 * store them, and the getters return them.
 */
package com.zaldabex.model;

import java.io.Serializable;

public class PriscribeModel implements Serializable {
    private String doctorName;
    private String prescriptionId;
    private String drugId;
    private String drugOrder;
    private String quantity;
    private String drugName;
    private String doseQuantity;
    private String doseFormText;
    /**
     * The field name starts with a capital letter, so the constructor and the setter can assign it
     * without this.
     */
    private String PrescriptionSigs;
    private String writtenDate;

    /**
     * Leaves all eleven fields null for the setters to fill.
     */
    public PriscribeModel() {
    }

    /**
     * The arguments are positional and all of them are Strings. Quantity sits next to the drug
     * name and dose values, so a misordered call compiles and mixes up quantities with no error.
     */
    public PriscribeModel(String doctorName, String prescriptionId, String drugId, String drugOrder, String quantity, String drugName, String doseQuantity, String doseFormText, String prescriptionSigs, String writtenDate, String pharmacy) {
        this.doctorName = doctorName;
        this.prescriptionId = prescriptionId;
        this.drugId = drugId;
        this.drugOrder = drugOrder;
        this.quantity = quantity;
        this.drugName = drugName;
        this.doseQuantity = doseQuantity;
        this.doseFormText = doseFormText;
        PrescriptionSigs = prescriptionSigs;
        this.writtenDate = writtenDate;
        this.pharmacy = pharmacy;
    }

    /**
     * Declared after the constructor, but it is an ordinary instance field that the constructor
     * sets last and toString prints last.
     */
    private String pharmacy;

    @Override
    public String toString() {
        // Prints all eleven fields in declaration order, showing null for any that are unset.
        return "PriscribeModel{" +
                "doctorName='" + doctorName + '\'' +
                ", prescriptionId='" + prescriptionId + '\'' +
                ", drugId='" + drugId + '\'' +
                ", drugOrder='" + drugOrder + '\'' +
                ", quantity='" + quantity + '\'' +
                ", drugName='" + drugName + '\'' +
                ", doseQuantity='" + doseQuantity + '\'' +
                ", doseFormText='" + doseFormText + '\'' +
                ", PrescriptionSigs='" + PrescriptionSigs + '\'' +
                ", writtenDate='" + writtenDate + '\'' +
                ", pharmacy='" + pharmacy + '\'' +
                '}';
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getPrescriptionId() {
        return prescriptionId;
    }

    public void setPrescriptionId(String prescriptionId) {
        this.prescriptionId = prescriptionId;
    }

    public String getDrugId() {
        return drugId;
    }

    public void setDrugId(String drugId) {
        this.drugId = drugId;
    }

    public String getDrugOrder() {
        return drugOrder;
    }

    public void setDrugOrder(String drugOrder) {
        this.drugOrder = drugOrder;
    }

    /**
     * Quantity and dose quantity are separate strings. Neither is converted to a number here.
     */
    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getDrugName() {
        return drugName;
    }

    public void setDrugName(String drugName) {
        this.drugName = drugName;
    }

    public String getDoseQuantity() {
        return doseQuantity;
    }

    public void setDoseQuantity(String doseQuantity) {
        this.doseQuantity = doseQuantity;
    }

    public String getDoseFormText() {
        return doseFormText;
    }

    public void setDoseFormText(String doseFormText) {
        this.doseFormText = doseFormText;
    }

    public String getPrescriptionSigs() {
        return PrescriptionSigs;
    }

    public void setPrescriptionSigs(String prescriptionSigs) {
        PrescriptionSigs = prescriptionSigs;
    }

    public String getWrittenDate() {
        return writtenDate;
    }

    public void setWrittenDate(String writtenDate) {
        this.writtenDate = writtenDate;
    }

    public String getPharmacy() {
        return pharmacy;
    }

    public void setPharmacy(String pharmacy) {
        this.pharmacy = pharmacy;
    }
}
