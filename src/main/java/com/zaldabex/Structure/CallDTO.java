/*
 * Plain data holder for one call or appointment record. All of its fields are public strings,
 * including the times, dates and the status of the care provider, so no parsing or checking
 * happens here. It is serializable as a whole.
 */
package com.zaldabex.Structure;

import java.io.Serializable;

public class CallDTO implements Serializable {
    public String transactionId;
    public String appointmentId;
    public String requestedTime;
    public String callReason;
    public String callStatus;
    public String appointmentType;
    public String approvedOnTime;
    public String approvedDate;
    /**
     * Approved start and end times stay as raw text, and any conversion to numbers is left to the
     * code that reads them.
     */
    public String approvedStartTime;
    public String approvedEndTime;
    public String cancelledBy;
    public String preferredToTime;
    public String preferredFromTime;
    public String tokboxSessionId;
    public String HCP_id;
    public String cancelledReason;
    public String rejectedBy;
    public String patientStatus;

    public String HCP_Name;
    public String HCP_Degree;
    public String HCP_Designation;
    public String HCP_Status;
}
