package com.melvolin.celebi.models;

/**
 * A span split into days, hours and minutes. Filled in by code, never read from JSON.
 */
public class DateEntity {

    /**
     * Nothing normalizes these: hour can exceed 23 and minute 59.
     */
    private int day;
    private int hour;
    private int minute;

    /**
     * All three fields start at 0.
     */
    public DateEntity() {
    }

    public DateEntity(int day, int hour, int minute) {
        this.day = day;
        this.hour = hour;
        this.minute = minute;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

}
