/*
 * Mutable holder with only setters: each field starts null, so a getter returns null until its
 * setter has run.
 */
package com.caltelin.tabgame.model;

/**
 * One row of the event list: title, formatted start and end, plain-text description.
 */
public class Event {

    private String title;
    /**
     * Start and end are strings, so any ordering by them is by text, not by time.
     */
    private String start;
    private String end;
    private String description;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
