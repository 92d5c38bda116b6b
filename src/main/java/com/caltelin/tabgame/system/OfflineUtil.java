package com.caltelin.tabgame.system;

import android.content.Context;

import com.caltelin.tabgame.enums.QuestType;
import com.caltelin.tabgame.enums.WaypointStatus;
import com.caltelin.tabgame.model.QuestDB;
import com.caltelin.tabgame.model.WaypointDB;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Solves a waypoint on the device while its request waits in the offline queue, the way the server
 * would: the answer (QuestDB.userInput) is checked against the stored solutions, and status, tries and
 * check-out date of the waypoint are updated. The caller stores the waypoint.
 */
public class OfflineUtil {

    /**
     * @return a message to show instead of the default solve dialogs; offline always "" (none)
     */
    public static String solveQuest(Context context, WaypointDB waypoint, String checkTime) {
        if (waypoint == null) {
            return "";
        }
        if (!waypoint.isCheckedIn()) {
            waypoint.setQuestCheckinDate(checkTime);
        }
        waypoint.setQuestCheckOutDate(checkTime);

        QuestDB quest = waypoint.getQuest();
        if (quest == null || isAnswerRight(quest)) {
            // waypoints without a quest are passed
            waypoint.setStatus(WaypointStatus.geloest);
            return "";
        }

        if (waypoint.getTries() < 0) {
            // no limit of tries (trials -1): the waypoint stays open
            waypoint.setStatus(WaypointStatus.aktiv);
            return "";
        }
        int triesLeft = waypoint.getTries() - 1;
        if (triesLeft > 0) {
            waypoint.setTries(triesLeft);
            waypoint.setStatus(WaypointStatus.aktiv);
        } else {
            waypoint.setTries(0);
            waypoint.setStatus(WaypointStatus.versemmelt);
        }
        return "";
    }

    private static boolean isAnswerRight(QuestDB quest) {
        QuestType type = quest.getLsgType();
        List<String> input = quest.getUserInput() != null ? quest.getUserInput() : new ArrayList<String>();
        if (type == null) {
            return matchesOneSolution(input, quest);
        }
        switch (type) {
            case foto:
            case video:
            case open:
            case open_mc:
            case voting:
                // no right or wrong: any answer counts
                return true;
            case mc:
                return normalizedSet(input).equals(normalizedSet(quest.getSolutionsCorrect()));
            case ar:
                for (String answer : input) {
                    if (!quest.getArSolutionId().isEmpty() && quest.getArSolutionId().equals(answer)) {
                        return true;
                    }
                }
                return matchesOneSolution(input, quest);
            default:
                return matchesOneSolution(input, quest);
        }
    }

    /** Text answers: right if one answer equals one of the solutions (case and spaces ignored). */
    private static boolean matchesOneSolution(List<String> input, QuestDB quest) {
        Set<String> solutions = normalizedSet(quest.getSolutionsCorrect());
        if (solutions.isEmpty()) {
            solutions = normalizedSet(quest.getSolutions());
        }
        for (String answer : input) {
            if (solutions.contains(normalize(answer))) {
                return true;
            }
        }
        return false;
    }

    private static Set<String> normalizedSet(List<String> texts) {
        Set<String> result = new HashSet<>();
        if (texts != null) {
            for (String text : texts) {
                String normalized = normalize(text);
                if (!normalized.isEmpty()) {
                    result.add(normalized);
                }
            }
        }
        return result;
    }

    private static String normalize(String text) {
        if (text == null) {
            return "";
        }
        return text.trim().replaceAll("\\s+", " ").toLowerCase(Locale.GERMAN);
    }
}
