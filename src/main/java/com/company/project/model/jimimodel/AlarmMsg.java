package com.company.project.model.jimimodel;

/** The unread messages of a user, counted by type. */
public class AlarmMsg {

    private Integer TZLX1;
    private Integer TZLX2;
    private Integer TZLX3;
    private Integer ALARM;
    private Integer SOS;

    public Integer getTZLX1() {
        return TZLX1;
    }

    public Integer getTZLX2() {
        return TZLX2;
    }

    public Integer getTZLX3() {
        return TZLX3;
    }

    public Integer getALARM() {
        return ALARM;
    }

    public Integer getSOS() {
        return SOS;
    }
}
