/*
 * Models one votable option whose score, `marks`, steps through a range set by its voting type:
 * 0–1 for MC, 0–5 for Stars, 0–2 for Thumbs and 0–3 for Smileys. For MC the marks mirror the
 * inherited checked flag both ways, through setChecked/toggleChecked and through setMarks/addMark.
 * getVotes turns the marks into a vote count, and the two drawable methods pick icons for Thumbs
 * and Smileys. setType must be called first, because most methods call `type.equals` or switch on
 * `type` and would fail on null.
 */
package com.caltelin.tabgame.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.caltelin.tabgame.R;
import com.caltelin.tabgame.enums.VotingType;

public class QuestVoting extends QuizMultipleChoice {

    /**
     * Current score; its meaning and upper bound depend on `type` (see maxMarks).
     */
    private int marks = 0;
    private VotingType type;

    public QuestVoting(String name) {
        super(name);
    }

    /**
     * For MC, keeps marks in step with the checked flag: checked gives 1, unchecked gives 0. Other
     * types leave marks alone.
     */
    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        if(type.equals(VotingType.MC)) {
            marks = checked ? 1 : 0;
        }
    }

    @Override
    public void toggleChecked() {
        super.toggleChecked();
        if(type.equals(VotingType.MC)) {
            marks = isChecked() ? 1 : 0;
        }
    }

    public VotingType getType() {
        return type;
    }

    public void setType(VotingType type) {
        this.type = type;
    }

    /**
     * Stars and MC count every mark, while Thumbs and Smileys count any non-zero mark as one vote,
     * so a Thumbs value of 2 still yields 1.
     */
    public int getVotes() {
        switch (type) {
            case MC:
                return marks;
            case Stars:
                return marks;
            case Thumbs:
                return marks > 0 ? 1 : 0;
            case Smileys:
                return marks > 0 ? 1 : 0;
            default:
                return 0;
        }
    }

    public int getMarks() {
        return marks;
    }

    /**
     * For MC the call to setChecked resets marks to 0 or 1, so setMarks(3) on an MC option ends
     * with marks 1.
     */
    public void setMarks(int marks) {
        this.marks = marks;
        if(type.equals(VotingType.MC)) {
            if(marks == 0) {
                setChecked(false);
            }
            else {
                setChecked(true);
            }
        }
    }

    /**
     * Cycles marks up by one and wraps to 0 after the maximum; for Stars, 5 becomes 0. A value
     * above the maximum, set through setMarks, is left unchanged.
     */
    public void addMark() {
        if(marks < maxMarks()) {
            marks++;
        }
        else if(marks == maxMarks()) {
            marks = 0;
        }

        if(type.equals(VotingType.MC)) {
            if(marks == 0) {
                setChecked(false);
            }
            else {
                setChecked(true);
            }
        }

        // Thumbs and smileys never wrap back to "no vote"
        if((type.equals(VotingType.Thumbs) || type.equals(VotingType.Smileys)) && marks == 0) {
            marks = 1;
        }
    }

    /**
     * Maps Thumbs marks to an icon: 0 neutral, 1 up, and any other value down. Other types get
     * null.
     */
    public Drawable getDrawableByVote(Context context) {
        if(type.equals(VotingType.Thumbs)) {
            if (getMarks() == 0) {
                return ContextCompat.getDrawable(context, R.drawable.thumb_neutral);
            } else if (getMarks() == 1) {
                return ContextCompat.getDrawable(context, R.drawable.thumb_up);
            } else {
                return ContextCompat.getDrawable(context, R.drawable.thumb_down);
            }
        }
        return null;
    }

    /**
     * truePosition selects which of the three smiley slots to draw; a slot shows its filled icon
     * only when marks equals its position. Positions outside 1–3 and non-Smileys types get null.
     */
    public Drawable getSmileyDrawableByVote(Context context, int truePosition) {
        if(type.equals(VotingType.Smileys)) {
            if(truePosition == 1) {
                if(getMarks() == 1) {
                    return ContextCompat.getDrawable(context, R.drawable.smiley_sad);
                }
                else {
                    return ContextCompat.getDrawable(context, R.drawable.smiley_sad_null);
                }
            }
            else if(truePosition == 2) {
                if(getMarks() == 2) {
                    return ContextCompat.getDrawable(context, R.drawable.smiley_neutral);
                }
                else {
                    return ContextCompat.getDrawable(context, R.drawable.smiley_neutral_null);
                }
            }
            else if(truePosition == 3) {
                if(getMarks() == 3) {
                    return ContextCompat.getDrawable(context, R.drawable.smiley_happy);
                }
                else {
                    return ContextCompat.getDrawable(context, R.drawable.smiley_happy_null);
                }
            }
        }
        return null;
    }

    /**
     * Upper bound used by addMark; a null or unknown type gives 0.
     */
    private int maxMarks() {
        if(type == null) return 0;
        switch (type) {
            case MC:
                return 1;
            case Stars:
                return 5;
            case Thumbs:
                return 2;
            case Smileys:
                return 3;
            default:
                return 0;
        }

    }

    @Override
    public String toString() {
        String string = "[";
        string += "name: " + getName();
        string += ", votingType: " + type;
        string += ", marks: " + marks;
        return string;
    }
}
