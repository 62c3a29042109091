/*
 * Plain data holder for one availability block of a call, with public fields and no behaviour,
 * serializable as a whole.
 */
package com.zaldabex.Structure;

import java.io.Serializable;

public class CallAvailabilityBlockDTO implements Serializable {
    public String AppointmentId;
    /**
     * The times are boxed Long values, so they can be null when unset, while paymentRequired
     * defaults to 0.
     */
    public Long approvedEndTime;
    public Long approvedStartTime;
    public String blockTitle;
    public int paymentRequired;
    public String BlockStatus;
    public String appointment_fee;


}
