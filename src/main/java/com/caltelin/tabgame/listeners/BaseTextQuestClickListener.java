/*
 * Handles taps on a text-answer quest while its event is active. Each tap opens a solution dialog,
 * which the constructor builds only when the waypoint's quest has solutions. The texts entered in
 * the dialog come back through call(), which passes them to the controller and then executes it.
 * Once timeIsUp() sets the time-up flag, later taps go to time-up handling instead of the dialog.
 * The time-up notice is also forwarded to both the controller and the dialog.
 */
package com.caltelin.tabgame.listeners;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.dorvario.core.callbacks.CallbackAny;
import com.caltelin.tabgame.Quest;
import com.caltelin.tabgame.R;
import com.caltelin.tabgame.dialogs.SolutionDialog;
import com.caltelin.tabgame.exceptions.UseCaseControllerException;
import com.caltelin.tabgame.model.WaypointDB;
import com.caltelin.tabgame.system.Util;
import com.caltelin.tabgame.usecasecontroller.solvecontroller.AbstractSolveWaypointController;

import java.util.LinkedList;

public abstract class BaseTextQuestClickListener<C extends AbstractSolveWaypointController> extends BaseQuestClickListener implements CallbackAny<LinkedList<String>> {

   private static final String LOG_TAG = BaseTextQuestClickListener.class.getName();


   /**
    * Once true, every later tap is routed to timeIsUp() instead of opening the dialog; nothing in
    * this class resets it.
    */
   private boolean timeIsUp;
   /**
    * Stays null when the waypoint, its quest or the quest's solutions are missing, and each use
    * below checks for that.
    */
   private SolutionDialog solutionDialog;

   /**
    * Receives time-up notices and the entered solutions; while it is null, both are dropped
    * silently.
    */
   protected C controller;

   public BaseTextQuestClickListener(Integer waypointId, Activity activity) {
      super(waypointId, activity);
      WaypointDB waypointDB = this.getWaypoint();
      //Solutions? Add callback for it.
       if (!(waypointDB == null || waypointDB.getQuest() == null || waypointDB.getQuest().getSolutions() == null)) {
          this.timeIsUp = false;
          solutionDialog = new SolutionDialog();
          //Set fragmentCallback for later showing.
          this.solutionDialog.setInitParams(getActivity(), waypointDB, this);
      }
   }

   @Override
   public void onClick(View v) {
      // An inactive event blocks the tap with an alert before the flag or the dialog is looked at.
      if (!eventIsActive()) {
         Util.showAlertOkay(getActivity(), getActivity().getResources().getString(R.string.error_code_event_is_inactive), "");
         return;
      }
      if (this.timeIsUp) {
         this.timeIsUp();
      } else {
         //Show dialog if we were invoked in Quest
         if (getActivity() instanceof Quest) {
            // Keeps the same fragment from being shown twice when the button is tapped again while
            // the dialog is open.
            if (solutionDialog != null && solutionDialog.getDialog() != null && solutionDialog.getDialog().isShowing()) {
               Log.i(LOG_TAG, "Fragment is already visible!");
            } else if (solutionDialog != null) {
               // show() can throw IllegalStateException, for instance after the activity's state
               // has been saved; the tap is then only logged.
               try {
                  solutionDialog.show(((Quest) getActivity()).getSupportFragmentManager(), "SOLUTION_FRAGMENT");
               } catch (IllegalStateException e) {
                  Log.e(LOG_TAG, "", e);
               }
            }
         }
      }
   }

   @Override
   public void timeIsUp() {
      if (!eventIsActive()) {
         Util.showAlertOkay(getActivity(), getActivity().getResources().getString(R.string.error_code_event_is_inactive), "");
         return;
      }
      // The flag is set before notifying, so the next tap also comes back here rather than opening
      // the dialog.
      this.timeIsUp = true;
      if (controller != null) {
         controller.setTimeIsUp();
      }
      if (solutionDialog != null) {
         solutionDialog.timeIsUp();
      }
   }

   @Override
   public void call(LinkedList<String> texts) {
      if (!eventIsActive()) {
         Util.showAlertOkay(getActivity(), getActivity().getResources().getString(R.string.error_code_event_is_inactive), "");
         return;
      }
      // A null list becomes [""], and an empty list gets "" appended in place, so the controller
      // always receives at least one entry; an empty submission is passed on as one empty answer.
      LinkedList<String> solutions = texts;
      if (solutions == null) {
         solutions = new LinkedList<String>();
      }
      if (solutions.isEmpty()) {
         solutions.add("");
      }
      if (controller != null) {
         controller.setSolutions(solutions);
         try {
            // Execution failures are logged and not shown to the player.
            controller.execute();
         } catch (UseCaseControllerException e) {
            Log.e(LOG_TAG, "", e);
         }
      }
   }

}
