package com.caltelin.tabgame.model;

/**
 * One answer of a multiple-choice quest and whether the player has chosen it.
 */
public class QuizMultipleChoice {

    private final String name;
    private boolean checked = false;

    public QuizMultipleChoice(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void toggleChecked() {
        checked = !checked;
    }
}
