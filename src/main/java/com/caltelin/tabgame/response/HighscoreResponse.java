/*
 * Builds the highscore list from a success response: the entries under "teams" become sorted Team
 * objects, and the own team from "you" is read separately. When the own team's id is not among the
 * listed teams, a dummy entry and then the own team are appended to the end. Missing or broken
 * parts are only logged, so the list may end up empty or partial.
 */
package com.caltelin.tabgame.response;

import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.caltelin.tabgame.model.Team;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

public class HighscoreResponse extends SuccessResponse {

    private static final String LOG_TAG = HighscoreResponse.class.getName();
    private Team myTeam;
    private boolean highscoreEnabled = true;
    private ArrayList<Team> highscore = new ArrayList<>();

    public HighscoreResponse(JsonObject jObject) {
        super(jObject);

        // Replaces the default of true with whatever the payload says.
        highscoreEnabled = getBoolean(getDataElement(), "enabled");

        try {
            JsonObject you = getChild(getDataElement(), "you");
            if (you != null) {
                myTeam = new Team();
                myTeam.setId(getInt(you, "id"));
                myTeam.setPlatz(getInt(you, "platz"));
                myTeam.setName(getString(you, "name"));
                myTeam.setPunkte(getString(you, "punkte"));
            }
        } catch (Exception e) {
            Log.i(LOG_TAG, "Keine Daten für den aktuellen Spieler.");
        }

        try {
            JsonObject regulars = getChild(getDataElement(), "teams");
            // If "teams" is absent, regulars is null and the resulting exception is caught below,
            // leaving the list empty.
            for (Map.Entry<String, JsonElement> entry : regulars.entrySet()) {
                JsonObject data = getChild(regulars, entry.getKey());
                Team t = new Team();
                t.setId(getInt(data, "id"));
                t.setPlatz(getInt(data, "platz"));
                t.setPunkte(getString(data, "punkte"));
                t.setName(getString(data, "name"));
                highscore.add(t);
            }
            // Sorting relies on Team's natural ordering and runs before the own team is appended,
            // so the appended pair always stays last.
            Collections.sort(highscore);
            //Hinzufügen des aktuellen Teams.
            if (myTeam != null && iAmNotInHighScore()) {
                // The dummy marks a gap in the list and gets the place just above the own team;
                // for example, own place 15 gives the dummy place 14.
                Team dummy = new Team();
                dummy.setDummy(true);
                if (myTeam.getPlatz() != null) {
                    dummy.setPlatz(myTeam.getPlatz() - 1);
                }
                highscore.add(dummy);
                highscore.add(myTeam);
            }
        } catch (Exception e) {
            Log.i(LOG_TAG, "kein Highscore übertragen.");
        }
    }

    /**
     * Prüft, ob das eigene Team nicht in der Highscore-Liste enthalten ist.
     */
    public boolean iAmNotInHighScore() {
        // Teams without an id never match. With no own team or no own id the method answers true,
        // but the constructor only appends when myTeam is set.
        if (myTeam != null) {
            Integer myid = myTeam.getId();
            if (myid != null) {
                for (Team t : highscore) {
                    Integer id = t.getId();
                    if (id != null) {
                        if (myid.intValue() == id.intValue()) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    public int getMyTeamId() {
        // Returns -1 when the payload had no "you" entry.
        return (myTeam != null) ? myTeam.getId() : -1;
    }

    public ArrayList<Team> getHighscore() {
        return highscore;
    }

    public boolean isEnabled() {
        return highscoreEnabled;
    }
}
