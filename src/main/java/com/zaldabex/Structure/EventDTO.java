/*
 * Plain serializable data holder for one event listing. Its fields are all public strings,
 * covering the dates, the days, the time and the media links, and they are stored exactly as
 * received.
 */
package com.zaldabex.Structure;

import java.io.Serializable;

public class EventDTO implements Serializable {

    public String id;
    public String event_id;
    public String thumbnail;
    public String title;
    public String description;
    public String filename;
    public String videoURL;
    public String from_date;
    public String to_date;
    public String perform_days;
    public String perform_time;
    public String tbl_event_master;
    public String organization_id;
    public String eventName;


}
