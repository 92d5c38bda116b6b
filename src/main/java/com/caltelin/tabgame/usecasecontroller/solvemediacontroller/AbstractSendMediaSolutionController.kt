/*
 * Submits a media answer for one waypoint and reacts to the verdict. The file is stored in the
 * inherited file field at construction, and the solve request carries only its name with the
 * waypoint id and check time. The file itself is sent later, by the controller that each subclass
 * returns from getUploadController. That controller runs after the user has seen the feedback. On
 * success, or when the request is queued offline while the event is active, the waypoint is
 * updated and saved, a message or dialog and a sound follow, and the waypoint view is refreshed.
 */
package com.caltelin.tabgame.usecasecontroller.solvemediacontroller

import android.app.Activity
import com.dorvario.client.exceptions.OfflineException
import com.dorvario.client.responses.ErrorResponse
import com.google.gson.JsonObject
import com.caltelin.tabgame.R
import com.caltelin.tabgame.TabtourApp
import com.caltelin.tabgame.enums.WaypointStatus
import com.caltelin.tabgame.model.WaypointDB
import com.caltelin.tabgame.preferences.EventPreference
import com.caltelin.tabgame.preferences.QuestListPreference
import com.caltelin.tabgame.response.SolveQuestResponse
import com.caltelin.tabgame.system.OfflineUtil
import com.caltelin.tabgame.system.SoundUtil
import com.caltelin.tabgame.system.UseCase
import com.caltelin.tabgame.system.Util
import com.caltelin.tabgame.usecasecontroller.AbstractServerRequestController
import com.caltelin.tabgame.usecasecontroller.SolveRequestParamsHolder
import java.io.File

abstract class AbstractSendMediaSolutionController<US : UploadSolutionFileController>(
  activity: Activity,
  private val waypointId: Int,
  file: File
) :
  AbstractServerRequestController<SolveQuestResponse>(activity) {

  init {
    this.file = file

  }

  /**
   * A progress indicator appears only when the event forces syncing with the server.
   */
  override fun getShowProgress(): Boolean = getUseCase() == UseCase.SOLVE_WP_FORCE

  override fun getParamHolder(): SolveRequestParamsHolder =
    SolveRequestParamsHolder(activity, waypointId, getCheckTime(), file!!.name)

  protected abstract fun getUploadController(): US

  override val pathOfFileToUpload: String
    get() = ""

  override fun createResponse(jsonObject: JsonObject) =
    SolveQuestResponse(jsonObject)

  /**
   * The use case is chosen again on every call from the current event response. It is final so
   * that subclasses cannot bypass the forced-sync choice.
   */
  final override fun getUseCase(): UseCase
    {
      return if (EventPreference.getInstance().eventResponse.forceToSyncWithServer()) {
        UseCase.SOLVE_WP_FORCE
      } else {
        UseCase.SOLVE_WP
      }
    }

  override fun onSuccess(response: SolveQuestResponse) {
    // If the waypoint cannot be found, the server's verdict is dropped with no feedback and no
    // upload.
    val wp = getWaypoint(waypointId) ?: return
    wp.status = response.status
    wp.tries = response.tries
    wp.setQuestCheckOutDate(getCheckTime())
    postSolveMediaSolution(wp, response.getServerMessage(activity))
  }

  protected abstract fun getUiFeedbackResourceId(): Int

  private fun postSolveMediaSolution(wp: WaypointDB, message: String) {
    QuestListPreference.updateWaypointAfterSolving(wp)

    // A server message replaces both the dialogs and the sounds, but the upload and the view
    // refresh below still run.
    if (message.isNotEmpty()) {
      Util.showAlertOkayWithoutTitle(activity, message)
    } else if (wp.status == WaypointStatus.geloest) {
      // A waypoint with a right after-answer text shows that text. Otherwise the subclass's
      // success string is shown.
      if (hasRightAfterAnswer(wp)) {
        showAfterAnswerText(waypointId, false)
      } else {
        showCorrectAnswerDialog(getUiFeedbackResourceId())
      }
      SoundUtil.createAndStartQuestSolvedSound(activity)
    } else {
      if (hasWrongAfterAnswer(wp)) {
        showAfterAnswerText(waypointId, true)
      } else {
        val okString = activity.getString(R.string.solve_wrong_solution)
        val title = activity.getString(R.string.correct_was_media)
        Util.showAlertOkay(TabtourApp.getCurrentActivity(), title, okString)
      }
      SoundUtil.createAndStartQuestFinalFail(activity)
    }

    // The media upload starts only after the feedback has been shown, and it starts for wrong
    // answers as well as right ones.
    postSendingSolution()
    updateViewAfterSolving(waypointId)
  }

  private fun postSendingSolution() {
    getUploadController().execute()
  }

  override fun onErrorResponse(errorResponse: ErrorResponse, statusCode: Int) {
    super.onErrorResponse(errorResponse, statusCode)
    // After a server error the waypoint list is reloaded so that it does not keep stale state.
    refreshWaypointList()
  }

  override fun onAfterError(errorResponse: ErrorResponse) {
    finishCurrentActivity()
  }

  override fun onRequestAddedToOfflineQueue() {
    // When the event is not active, the quest is not solved locally and only an alert is shown.
    if (EventPreference.getInstance().setEventActiveOrInactiveIfTimeHasCome(activity)) {
      val waypointDB = getWaypoint(waypointId)
      val message = OfflineUtil.solveQuest(TabtourApp.getAppContext(), waypointDB, getCheckTime())
      // solveQuest above is called even when the waypoint is null, but feedback and upload follow
      // only for a found waypoint.
      if (waypointDB != null) {
        postSolveMediaSolution(waypointDB, message)
      }
    } else {
      Util.showAlertOkay(
          activity, activity.resources.getString(R.string.error_code_event_is_inactive), ""
      )
    }
  }

  override fun onAfterOfflineException(offlineException: OfflineException) {
    super.onAfterOfflineException(offlineException)
  }

}
