/*
 * Sends the player's answer for one waypoint to the server and applies the outcome to the stored
 * waypoint. If the request is queued offline, the answer is instead judged locally through
 * OfflineUtil. Both paths write the quest's user input and then call postSolveQuest, which saves
 * the waypoint, shows a dialog or after-answer text, plays a sound and updates the view.
 * setSolutions must be called before the request runs, because the parameter holder and the
 * offline path both read that list, and the offline copy throws on a null list.
 */
package com.caltelin.tabgame.usecasecontroller.solvecontroller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;

import com.dorvario.client.responses.ErrorResponse;
import com.google.gson.JsonObject;
import com.caltelin.tabgame.R;
import com.caltelin.tabgame.TabtourApp;
import com.caltelin.tabgame.enums.QuestType;
import com.caltelin.tabgame.enums.WaypointStatus;
import com.caltelin.tabgame.model.QuestDB;
import com.caltelin.tabgame.model.WaypointDB;
import com.caltelin.tabgame.preferences.EventPreference;
import com.caltelin.tabgame.preferences.QuestListPreference;
import com.caltelin.tabgame.response.SolveQuestResponse;
import com.caltelin.tabgame.system.OfflineUtil;
import com.caltelin.tabgame.system.SoundUtil;
import com.caltelin.tabgame.system.UseCase;
import com.caltelin.tabgame.system.Util;
import com.caltelin.tabgame.usecasecontroller.AbstractServerRequestController;
import com.caltelin.tabgame.usecasecontroller.SolveRequestParamsHolder;
import com.caltelin.tabgame.viewadapter.IParamsHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

/**
 * Default controller action for the solve waypoint action.
 */
public class AbstractSolveWaypointController extends AbstractServerRequestController<SolveQuestResponse> {

  private static final String LOG_TAG = AbstractSolveWaypointController.class.getSimpleName();

  protected LinkedList<String> solutions;
  private Integer waypointId;
  private boolean timeIsUp = false;

  /**
   * Needs parent context to set the params.
   *
   * @param context parent
   */
  protected AbstractSolveWaypointController(Activity context, Integer waypointId) {
    super(context);
    this.waypointId = waypointId;
  }

  @Override
  protected IParamsHolder getParamHolder() {
    // The base parameters carry the waypoint id, the check time and the current solutions list.
    // Subclasses call this same constructor and then add an input_json parameter.
    return new SolveRequestParamsHolder(getActivity(), waypointId, getCheckTime(), solutions);
  }

  @Override
  protected UseCase getUseCase() {
    final EventPreference eventPreference = EventPreference.getInstance();
    // When the event response demands a server sync, the forced use case is chosen;
    // getShowProgress reuses this, so a progress indicator appears only for forced syncs.
    if (eventPreference.getEventResponse().forceToSyncWithServer()) {
      return UseCase.SOLVE_WP_FORCE;
    }
    return UseCase.SOLVE_WP;
  }

  @Override
  public boolean getShowProgress() {
    return getUseCase() == UseCase.SOLVE_WP_FORCE;
  }

  @Override
  public SolveQuestResponse createResponse(JsonObject jsonObject) {
    return new SolveQuestResponse(jsonObject);
  }

  @Override
  public void onSuccess(SolveQuestResponse response) {

    // The waypoint is fetched again by id; if it no longer exists, nothing is written and the list
    // is not refreshed.
    WaypointDB waypointDB = getWaypoint(waypointId);

    if (waypointDB == null) {
      return;
    }

    // The separator is read as a regular expression, so it splits only on a newline followed by a
    // carriage return, the same sequence used to join correct solutions for display.
    String[] userInput = TextUtils.split(response.getCorrectAnswer(), "\n\r");

    ArrayList<String> userInputList = null;

    if (null != userInput) {
      userInputList = new ArrayList<>(Arrays.asList(userInput));
    }

    // Status and tries must be set before postSolveQuest, which saves the waypoint and uses both
    // to choose the feedback.
    waypointDB.setStatus(response.getStatus());
    waypointDB.setTries(response.getTries());
    waypointDB.getQuest().setUserInput(userInputList);
    final String serverMsg = response.getServerMessage(getActivity());

    // the check-out date is the check time of this request
    waypointDB.setQuestCheckOutDate(getCheckTime());
    postSolveQuest(waypointDB, serverMsg);
    refreshWaypointList();
  }

  @Override
  public void onErrorResponse(ErrorResponse errorResponse, int status) {
    // The list is refreshed after the base error handling so it shows whatever state that handling
    // left.
    super.onErrorResponse(errorResponse, status);
    refreshWaypointList();
  }

  @Override
  protected void onAfterError(ErrorResponse errorResponse) {
    // Error codes are matched against the values of the error map: a max-points, replay or
    // already-solved code closes the screen, while an inactive-event code only marks the cached
    // event as inactive.
    if (errorResponse.getErrors().containsValue("max_points_reached")) {
      finishCurrentActivity();
    } else if (errorResponse.getErrors().containsValue("event_is_inactive")) {
      if (EventPreference.getInstance().getEventResponse() != null) {
        EventPreference.getInstance().getEventResponse().setActive(false);
      }
    } else if (errorResponse.getErrors().containsValue("cant_play_again")
        || errorResponse.getErrors().containsValue("combat_spot_already_solved")) {
      finishCurrentActivity();
    }
  }

  @Override
  public void onRequestAddedToOfflineQueue() {
    final EventPreference eventPreference = EventPreference.getInstance();
    // The local judgement runs only while the event's time window keeps it active; otherwise an
    // alert is shown and nothing is stored.
    boolean eventTimeIsActive = eventPreference.setEventActiveOrInactiveIfTimeHasCome(getActivity());
    if (eventTimeIsActive) {

      WaypointDB waypointDB = getWaypoint(waypointId);

      if (waypointDB == null) {
        return;
      }

      // The chosen solutions become the quest's user input, and the message OfflineUtil returns is
      // passed on as a server message would be.
      waypointDB.getQuest().setUserInput(new ArrayList<>(solutions));
      String serverMsg = OfflineUtil.solveQuest(TabtourApp.getAppContext(), waypointDB, getCheckTime());
      postSolveQuest(waypointDB, serverMsg);
    } else {
      Util.showAlertOkay(getActivity(),
          getActivity().getString(R.string.error_code_event_is_inactive), "");
    }
  }

  public void setSolutions(LinkedList<String> solutions) {
    this.solutions = solutions;
  }

  /**
   * Marks that the time for this quest is up.
   */
  public void setTimeIsUp() {
    this.timeIsUp = true;
  }

  /** method which gets executed after solving, online or offline */
  private void postSolveQuest(WaypointDB waypoint, String serverMsg) {

    // The waypoint is saved before the quest check, so a waypoint without a quest is still stored,
    // but it gets no feedback and, because of the early return, no view update.
    QuestListPreference.INSTANCE.updateWaypointAfterSolving(waypoint);

    final QuestDB questDB = waypoint.getQuest();
    if (questDB == null) {
      return;
    }

    // A non-empty message replaces all dialogs and sounds below.
    if (serverMsg != null && !serverMsg.isEmpty()) {
      Util.showAlertOkayWithoutTitle(getActivity(), serverMsg);
    } else {
      boolean tryAgain = false;
      final int tries = waypoint.getTries();

      // Any status other than geloest is treated as a wrong answer.
      if (!waypoint.getStatus().equals(WaypointStatus.geloest)) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
            new ContextThemeWrapper(getActivity(), R.style.AppTheme_Dialog));

        //initialize here so it can be updated in if-clauses on demand
        String solutionList = null;
        builder.setTitle(getActivity().getString(R.string.solve_wrong_solution));

        StringBuilder sb = new StringBuilder();

        if (tries > 0) {
          // A positive tries count means retries remain: above 3 a generic "many" text is used,
          // while 1 to 3 use the plural form, for example 2 gives the quantity-2 string formatted
          // with 2.
          if (tries > 3) {
             sb.append(tries > 3 ? getActivity().getString(R.string.tries_left_many) :
                      getActivity().getResources().getQuantityString(R.plurals.tries_left, tries, tries));
          }
          else{
            sb.append(getActivity().getResources().getQuantityString(R.plurals.tries_left, tries,tries));
          }

          tryAgain = true;

          // Retry sound
          SoundUtil.createAndStartQuestTryAgainSound(getActivity());

        } else if (!questDB.getLsgType().equals(QuestType.foto) &&
            !questDB.getLsgType().equals(QuestType.video)) {
          // With no tries left, the correct solutions are listed for text quests; photo and video
          // quests get a generic media text instead, since they have no printable answer.
          solutionList = TextUtils.join("\n\r", questDB.getSolutionsCorrect());
          sb.append(getActivity().getString(R.string.correct_was));
          sb.append("\n\n\r");
          sb.append(solutionList);

          // Very final fail sound
          SoundUtil.createAndStartQuestFinalFail(getActivity());

        } else {
          sb.append(getActivity().getString(R.string.correct_was_media));

          // Very final fail sound
          SoundUtil.createAndStartQuestFinalFail(getActivity());

        }

        //after-answer text only once no tries are left
        if (!tryAgain && hasWrongAfterAnswer(waypoint)) {
          showAfterAnswerText(waypointId, true);
        } else if (sb.toString().trim().length() >= 1) {
          // The wrong-answer dialog is shown only when the built text is not blank.
          builder.setMessage(sb.toString());
          builder.setPositiveButton(getActivity().getString(android.R.string.ok),
              new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                  dialog.cancel();
                }
              });
          Util.showDialogSafe(builder.create());
        }
      } else {

        // Right solve sound
        SoundUtil.createAndStartQuestSolvedSound(getActivity());

        // A negative tries value suppresses the after-answer text and the confirmation dialog,
        // though the success sound has already played.
        if (tries > -1) {

          if (hasRightAfterAnswer(waypoint)) {
            showAfterAnswerText(waypointId, false);
          } else {
            // Voting quests get their own confirmation text, because a vote is not a correct
            // answer.
            if (questDB.getLsgType() != null && questDB.getLsgType().equals(QuestType.voting)) {
              showCorrectAnswerDialog(R.string.solve_correct_voting);
            } else {
              showCorrectAnswerDialog(R.string.solve_correct_solution);
            }
          }
        }
      }
    }

    // The view is updated on every path that has a quest, including when a server message was
    // shown.
    updateViewAfterSolving(waypointId);
  }

}
