/*
 * Reads the statistics payload into plain counters, a solution tally and a map of per-team
 * statistics keyed by the team id as a string. All parsing happens in the constructor inside
 * nested try blocks: a failure among the counters stops all later fields, a failure in the team
 * list keeps the teams already stored, and a failure in one team replaces it with a zeroed entry.
 * The own team is put in first, so the map holds it even if the server omits it. The getters hand
 * out the stored values and maps directly.
 */
package com.caltelin.tabgame.response;

import android.util.Log;

import com.dorvario.websocket.model.WebSocketTeam;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.caltelin.tabgame.model.StatisticsTeam;
import com.caltelin.tabgame.websockets.WebSocketMaster;

import java.util.HashMap;
import java.util.Map;

public class StatisticsResponse extends SuccessResponse {

    private static final String LOG_TAG = StatisticsResponse.class.getName();
    private int ownTeamId;
    private int max_tasks;
    private int maxTasksOwnTeam;
    private int max_event_points;
    private int maxPointsOwnTeam;
    private int teams_gesamt;
    private int teams_gesamt_in_stats;
    private int punkte_gesamt;

    private JsonObject solutions_gesamt;
    private JsonObject team_list;

    /**
     * Keys are team ids as decimal strings, for example "42".
     */
    private HashMap<String, StatisticsTeam> teamStats = new HashMap<>();
    /**
     * Holds the keys "correct", "wrong", "unfinished" and "distance", and only when
     * "solutions_gesamt" was present.
     */
    private HashMap<String, Integer> solutions = new HashMap<>();

    public StatisticsResponse(JsonObject jObject) {
        super(jObject);

        JsonObject data = getDataElement();
        if (data != null) {
            try {
                // These reads run in order inside one try, so if "teams_gesamt" fails, the fields
                // before it keep their values and all later ones stay 0.
                ownTeamId = getInt(data, "own_team_id");
                max_tasks = getInt(data, "max_tasks");
                maxTasksOwnTeam = getInt(data, "max_tasks_own_team");
                max_event_points = getInt(data, "max_event_points");
                maxPointsOwnTeam = getInt(data, "max_event_points_own_team");
                teams_gesamt = getInt(data, "teams_gesamt");
                teams_gesamt_in_stats = getInt(data, "teams_gesamt_in_stats");
                punkte_gesamt = getInt(data, "punkte_gesamt");

                solutions_gesamt = getChild(data, "solutions_gesamt");
                team_list = getChild(data, "team_list");

                if (solutions_gesamt != null) {
                    solutions.put("correct", getInt(solutions_gesamt, "correct"));
                    solutions.put("wrong", getInt(solutions_gesamt, "wrong"));
                    // The server's "open" count is stored under "unfinished", and distance is
                    // always 0 here.
                    solutions.put("unfinished", getInt(solutions_gesamt, "open"));
                    solutions.put("distance", 0);
                }

                if (team_list != null) {
                    try {
                        //Im Zweifelsfall hier einen leeren Eintrag für "mein" Team anlegen.
                        teamStats.put("" + ownTeamId, setZeroTeam(ownTeamId, ""));

                        // The own team's name is taken from the websocket side, because the
                        // placeholder above has no name from the payload.
                        WebSocketTeam myT = WebSocketMaster.getInstance().getMyTeam();
                        if(myT != null && myT.getName() != null){
                            teamStats.get("" + ownTeamId).setName(myT.getName());
                        }

                        for (Map.Entry<String, JsonElement> entry : team_list.entrySet()) {
                            JsonObject regulars = getChild(team_list, entry.getKey());
                            try {
                                StatisticsTeam t = new StatisticsTeam();
                                t.setName(getString(regulars, "name"));
                                t.setId(getInt(regulars, "team_id"));
                                t.setRank(getInt(regulars, "rank"));
                                t.setPoints(getInt(regulars, "total_points"));
                                t.setCorrect(getInt(regulars, "correct"));
                                t.setWrong(getInt(regulars, "wrong"));
                                t.setUnfinished(getInt(regulars, "open"));
                                t.setSteps(0);
                                t.setDistance(getDouble(regulars, "dist"));
                                // A regular entry with the own id overwrites the placeholder, so
                                // the server's numbers win over the zeroed ones.
                                teamStats.put("" + t.getId(), t);
                            } catch (Exception e) {
                                // Falls back to a zeroed team with just id and name; if those
                                // reads fail too, the exception reaches the outer catch and ends
                                // the loop.
                                teamStats.put(getString(regulars, "team_id"), setZeroTeam(getInt(regulars, "team_id"), getString(regulars, "name")));
                                Log.w(LOG_TAG, "Fehlerhafte Spielerdaten übertragen.");
                            }
                        }
                    } catch (Exception e) {
                        Log.w(LOG_TAG, "Keine Spielerdaten übertragen.");
                    }
                }
            } catch (Exception e) {
                Log.w(LOG_TAG, "Keins Statistic übertragen.");
            }
        }
    }


    /**
     * Builds a team with every counter, the rank and the distance at zero, used as the placeholder
     * for the own team and for broken entries.
     */
    private StatisticsTeam setZeroTeam(int id, String name) {
        StatisticsTeam t = new StatisticsTeam();
        t.setName(name);
        t.setId(id);
        t.setRank(0);
        t.setPoints(0);
        t.setCorrect(0);
        t.setWrong(0);
        t.setUnfinished(0);
        t.setSteps(0);
        t.setDistance(0);

        return t;
    }
    public int getOwnTeamId() {
        return ownTeamId;
    }

    public int getMaxTasks() {
        return max_tasks;
    }

    public int getMaxTasksOwnTeam() {
        return maxTasksOwnTeam;
    }

    public int getMaxEventPoints() {
        return max_event_points;
    }

    public int getMaxPointsOwnTeam() {
        return maxPointsOwnTeam;
    }

    public int getTotalTeams() {
        return teams_gesamt;
    }

    public int getTotalTeamsInStats() {
        return teams_gesamt_in_stats;
    }

    public int getTotalPoints() {
        return punkte_gesamt;
    }

    public HashMap<String, StatisticsTeam> getTeamStats() {
        return teamStats;
    }

    public HashMap<String, Integer> getSolutions() {
        return solutions;
    }
}
