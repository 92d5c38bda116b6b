/*
 * Carries a team name and the team's ANSWER_NO/YES/LATER choice about changing it.
 */
package com.caltelin.tabgame.model;

public class TeamNameInformation {
    public static final int ANSWER_NO = -1;
    public static final int ANSWER_YES = 1;
    public static final int ANSWER_LATER = 0;

    public String teamname;
    public int want_to_change = ANSWER_NO;
}
