/*
 * Holds one team's ranking row: place, points as text, number and name, plus a dummy flag. Teams
 * sort ascending by place, and any team without a place compares as equal.
 */
package com.caltelin.tabgame.model;

public class Team implements Comparable<Team>{

    private static final String LOG_TAG = "Team";

    private Integer id;

    private Integer platz;
    /**
     * Starts as an empty string, so getPunkte does not return null before it is set.
     */
    private String punkte = "";
    private Integer nr;
    private String name;
    private boolean isDummy = false;

    public Team() {

    }

    public Integer getId() {
        return this.id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public boolean isDummy() {
        return this.isDummy;
    }

    public void setDummy(boolean isDummy) {
        this.isDummy = isDummy;
    }

    public Integer getPlatz() {
        return platz;
    }

    public void setPlatz(int platz) {
        this.platz = platz;
    }

    public String getPunkte() {
        return punkte;
    }

    public void setPunkte(String punkte) {
        this.punkte = punkte;
    }

    public Integer getNr() {
        return nr;
    }

    public void setNr(int nr) {
        this.nr = nr;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Lower place sorts first. If either place is null the result is 0, so such teams keep their
     * relative order under a stable sort.
     */
    @Override
    public int compareTo(Team another) {
        if(platz!=null && another.platz!=null) {
            if (this.platz < another.platz) {
                return -1;
            } else if (this.platz > another.platz) {
                return 1;
            } else {
                return 0;
            }
        }
        else {
            return 0;
        }
    }
}
