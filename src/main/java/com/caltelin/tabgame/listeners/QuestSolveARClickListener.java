/*
 * Solves AR quests through the media listener base, but only once the AR content has fully loaded.
 * A tap while loading is below 100 shows a try-again dialog with the current percentage. Its retry
 * callback calls onClick again with the same view, so the event and loading checks repeat on each
 * retry.
 */
package com.caltelin.tabgame.listeners;

import android.app.Activity;
import android.view.View;

import com.dorvario.core.callbacks.Callback;
import com.dorvario.ixtanix.UtilsIxtanix;
import com.caltelin.tabgame.R;
import com.caltelin.tabgame.system.Util;
import com.caltelin.tabgame.usecasecontroller.solvecontroller.SolveARController;

public class QuestSolveARClickListener extends AbstractMediaClickListener {

   @SuppressWarnings("unused")
   private static final String LOG_TAG = QuestSolveARClickListener.class.getName();

   public QuestSolveARClickListener(final Integer waypointId, final Activity activity) {
       super(waypointId, activity);
       controller = new SolveARController(getActivity(), waypointId);
   }

   @Override
   public void onClick(final View v) {
      if (!eventIsActive()) {
         Util.showAlertOkay(getActivity(), getActivity().getResources().getString(R.string.error_code_event_is_inactive), "");
         return;
      }
      int loadingProgress = UtilsIxtanix.INSTANCE.getLoadingProgress();
      if (loadingProgress < 100) {
          // For example, at 40 the message is formatted with 40; a retry at 100 reaches
          // super.onClick, which checks the event state again before running the controller.
          Util.showTryAgainDialog(getActivity(), new Callback() {
              @Override public void call() {
                  QuestSolveARClickListener.this.onClick(v);
              }
          }, null, null, String.format(getActivity().getString(R.string.ar_did_not_finish_loading), loadingProgress));
          return;
      } else {
          super.onClick(v);
      }
   }

}
