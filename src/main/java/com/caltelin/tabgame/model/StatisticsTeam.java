/*
 * Holds one team's standings as a plain mutable bean: name and numeric id, rank and points, counts
 * of correct, wrong and unfinished tasks, a step count and a covered distance, each read and
 * written through its own getter and setter with no checks. Every field keeps Java's default
 * (null, 0 or 0.0) until a setter or a deserializer fills it, and Serializable lets the whole
 * object go through Java serialization.
 */
package com.caltelin.tabgame.model;

import java.io.Serializable;

/**
 * Statistics of one team (appuser/getplayerstats, data.team_list).
 */
public class StatisticsTeam implements Serializable {

    private String name;
    private int id;
    private int rank;
    private int points;
    private int correct;
    private int wrong;
    /**
     * With correct and wrong this sorts the team's tasks by state; nothing here keeps the three
     * counts in step with any total.
     */
    private int unfinished;
    private int steps;
    /**
     * A double, so fractional distances are kept; no unit is fixed in this class.
     */
    private double distance;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    /**
     * @return number of correctly solved tasks
     */
    public int getCorrect() {
        return correct;
    }

    public void setCorrect(int correct) {
        this.correct = correct;
    }

    /**
     * @return number of failed tasks
     */
    public int getWrong() {
        return wrong;
    }

    public void setWrong(int wrong) {
        this.wrong = wrong;
    }

    /**
     * @return number of open tasks
     */
    public int getUnfinished() {
        return unfinished;
    }

    public void setUnfinished(int unfinished) {
        this.unfinished = unfinished;
    }

    public int getSteps() {
        return steps;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    /**
     * @return distance the team has covered
     */
    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }
}
