/*
 * Holds one prescription entry as four plain strings: date, prescriber name, an id and an image
 * value. It is Serializable, so whole instances can go through Java object serialization. Nothing
 * is parsed or checked; values are stored and returned as given.
 */
package com.zaldabex.model;

import java.io.Serializable;

public class DoctorPrescriptionModel implements Serializable {
    private String datePriscribed;
    private String PriscriberName;
    private String hcpId;
    private String hcpImage;

    /**
     * The parameters are positional and all of them are Strings, so swapping two arguments still
     * compiles.
     */
    public DoctorPrescriptionModel(String datePriscribed, String priscriberName, String hcpId, String hcpImage) {
        this.datePriscribed = datePriscribed;
        PriscriberName = priscriberName;
        this.hcpId = hcpId;
        this.hcpImage = hcpImage;
    }

    @Override
    public String toString() {
        // Prints hcpImage before hcpId, which is the reverse of the field and constructor order.
        return "DoctorPrescriptionModel{" +
                "datePriscribed='" + datePriscribed + '\'' +
                ", PriscriberName='" + PriscriberName + '\'' +
                ", hcpImage='" + hcpImage + '\'' +
                ", hcpId='" + hcpId + '\'' +
                '}';
    }

    /**
     * Leaves every field null until the setters fill it.
     */
    public DoctorPrescriptionModel() {
    }

    public String getDatePriscribed() {
        return datePriscribed;
    }

    public void setDatePriscribed(String datePriscribed) {
        this.datePriscribed = datePriscribed;
    }

    public String getPriscriberName() {
        return PriscriberName;
    }

    public void setPriscriberName(String priscriberName) {
        PriscriberName = priscriberName;
    }

    public String getHcpId() {
        return hcpId;
    }

    public void setHcpId(String hcpId) {
        this.hcpId = hcpId;
    }

    public String getHcpImage() {
        return hcpImage;
    }

    public void setHcpImage(String hcpImage) {
        this.hcpImage = hcpImage;
    }
}
