package com.valvotra.etc;

import java.util.Calendar;

/**
 * One cleaning record placed on the chart: the day it was made on and how long it cleaned, in
 * seconds.
 */
public class ChartDataObject {
    private Calendar calendar;
    private Integer year;
    private Integer month;
    private Integer day;
    private Long cleaningTime = 0L;

    public Calendar getCalendar() {
        return calendar;
    }

    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
    }

    public Integer getYear() {
        return year;
    }

    public void setYear(Integer year) {
        this.year = year;
    }

    public Integer getMonth() {
        return month;
    }

    public void setMonth(Integer month) {
        this.month = month;
    }

    public Integer getDay() {
        return day;
    }

    public void setDay(Integer day) {
        this.day = day;
    }

    public Long getCleaningTime() {
        return cleaningTime;
    }

    public void setCleaningTime(Long cleaningTime) {
        this.cleaningTime = cleaningTime;
    }
}
