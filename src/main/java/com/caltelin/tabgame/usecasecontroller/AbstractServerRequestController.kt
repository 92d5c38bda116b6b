/*
 * Base class for controllers that send one server request per use case and react to its outcome.
 * doWork takes the subclass's use case and parameters, merges in common parameters (token, event
 * id, app identity, platform, language, file info), and sends them through RequestClient with this
 * object as the response handler. It keeps the returned tag so cancelRequest can cancel the
 * request. The error, auth and offline callbacks show a dialog or open the login screen, then pass
 * control to the overridable hooks onAfterError and onAfterOfflineException. Further helpers
 * decide whether after-answer content exists, show dialogs, refresh the waypoint list and close a
 * visible Quest screen.
 */
package com.caltelin.tabgame.usecasecontroller

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.location.Location
import android.os.Build
import android.util.Log
import android.view.ContextThemeWrapper
import com.dorvario.client.RequestClient
import com.dorvario.client.exceptions.AuthFailedException
import com.dorvario.client.exceptions.ClientException
import com.dorvario.client.exceptions.OfflineException
import com.dorvario.client.interfaces.IResponseHandler
import com.dorvario.client.interfaces.Response
import com.dorvario.client.responses.ErrorResponse
import com.dorvario.core.DorvarioCoreApplication
import com.dorvario.core.utils.LocaleHelper
import com.dorvario.core.utils.StringHelper
import com.dorvario.webview.DorvarioWebView
import com.caltelin.tabgame.AbstractServiceActivity
import com.caltelin.tabgame.EasyLogin
import com.caltelin.tabgame.Quest
import com.caltelin.tabgame.R
import com.caltelin.tabgame.TabtourApp
import com.caltelin.tabgame.model.WaypointDB
import com.caltelin.tabgame.model.lists.LoadingBehavior
import com.caltelin.tabgame.preferences.EventPreference
import com.caltelin.tabgame.preferences.QuestListPreference
import com.caltelin.tabgame.preferences.SettingsPreference
import com.caltelin.tabgame.system.LoginUtil
import com.caltelin.tabgame.system.UseCase
import com.caltelin.tabgame.system.Util
import com.caltelin.tabgame.viewadapter.IParamsHolder
import java.io.File
import java.util.HashMap

/**
 * Extends functionality of a UseCaseController. Implements methods from interface IResponseHandler to be able handle special events.
 *
 */
abstract class AbstractServerRequestController<Re : Response>(activity: Activity) : AbstractUseCaseController(activity), IResponseHandler<Re> {

    /**
     * Filled once on the first getCheckTime call and then reused, so every use within one
     * controller shares the same server timestamp.
     */
    private var checkTime: String = ""
    /**
     * @return parameter Object for the server request
     */
    protected abstract fun getParamHolder(): IParamsHolder?

    /**
     * Returns UseCase to determine which Url to be called by RequestClient.
     *
     * @return UseCase
     */
    protected abstract fun getUseCase(): UseCase

    /**
     * Assigned only in doWork, so cancelRequest checks isInitialized to avoid
     * UninitializedPropertyAccessException when no request was sent.
     */
    private lateinit var requestTag: String

    /**
     * When set, the request also carries filename and size parameters, and pathOfFileToUpload
     * returns this file's absolute path.
     */
    protected var file: File? = null

    /**
     * @return the current location if the activity is an AbstractServiceActivity, otherwise null
     */
    protected val currentLocation: Location?
        get() = if (activity is AbstractServiceActivity) {
            (activity as AbstractServiceActivity).currentLocation
        } else null

    /**
     * Returns pathname of file to be uploaded.
     *
     * @return String, pathname or empty
     */
    override val pathOfFileToUpload: String
        get() = if (file == null) {
            ""
        } else file!!.getAbsolutePath()

    /**
     * @return true, shows progress behaviour, otherwise false
     */
    override fun getShowProgress(): Boolean
        = true

    override fun doWork() {
        // If getParamHolder returns null, pullParams is skipped and addGeneralParams builds a
        // fresh map.
        requestTag = RequestClient.sendRequest(getUseCase(), addGeneralParams(getParamHolder()?.pullParams()), this)
    }

    /**
     * Cancels the request to the server if one has been sent.
     */
    fun cancelRequest() {
        if (::requestTag.isInitialized) {
            RequestClient.cancelRequest(requestTag)
        }
    }

    override fun onErrorResponse(errorResponse: ErrorResponse, statusCode: Int) {
        // When the dialog is suppressed the hook runs at once; otherwise it runs only after the
        // user dismisses the alert.
        if (doNotShowErrorResponse) {
            onAfterError(errorResponse)
        } else {
            var message: String = activity.getString(R.string.an_error_occured)

            val errors = errorResponse.errors
            // Only the first value the errors iterator yields is shown; with no errors the generic
            // message is used.
            if (!errors.isEmpty()) {
                message = errors.values.iterator().next();
            }

            // display server message error
            Util.showAlertOkayWithoutTitle(TabtourApp.getCurrentActivity(),
                    StringHelper.getErrorCodeString(DorvarioCoreApplication.getAppContext(), message, R.string::class.java)) {
                onAfterError(errorResponse)
            }
        }

    }

    /**
     * Handles occurrence of an occurred AuthFailedException.
     */
    override fun onAuthException(exception: AuthFailedException, errorResponse: ErrorResponse?) {
        Log.e(LOG_TAG, "onAuthException", exception)
        // The token is deleted on every auth failure, whether or not an error response came with
        // it.
        SettingsPreference.deleteToken()

        if (errorResponse != null) {
            val errors = errorResponse.errors
            for ((key, _) in errors) {
                // The key is compared literally, and since map keys are unique the data is cleared
                // at most once.
                if (key == "permissing") {
                    // remove current event data from local storage
                    SettingsPreference.clearEventBasedData(DorvarioCoreApplication.getCurrentActivity())
                }
            }
        }

        // only when not already on the login screen
        if (activity !is EasyLogin) {
            // The current activity, not the controller's own activity, is used to launch the login
            // screen.
            LoginUtil.startLoginActivity(DorvarioCoreApplication.getCurrentActivity() as Activity)
        }
    }

    override fun onRequestAddedToOfflineQueue() {
    }

    override fun onOfflineException(offlineException: OfflineException) {
        // The dialog appears only for a use case that does not send lazily and wants offline
        // messages; the hook then runs after it is dismissed, and otherwise at once.
        if (!getUseCase().lazySending && getUseCase().showOfflineMessage) {
            Util.showNotOnlineDialog(activity) { onAfterOfflineException(offlineException) }
        } else {
            onAfterOfflineException(offlineException)
        }
    }

    protected open fun onAfterOfflineException(offlineException: OfflineException) {

    }

    override fun onException(exception: ClientException) {
        Log.e(LOG_TAG, "", exception)
    }

    /**
     * @return true if the error dialog in onErrorResponse() should be skipped.
     */
    protected open val doNotShowErrorResponse: Boolean
        get() = false

    /**
     * Generic handler for any error response. This method will be called after onErrorResponse() has finished
     *
     * @param errorResponse the response that leads to an error
     */
    protected open fun onAfterError(errorResponse: ErrorResponse) {

    }

    /**
     * Every time a request will be sent these params will be added
     *
     * @param params params of subclass
     * @return updated input map
     */
    private fun addGeneralParams(params: HashMap<String, String>? = HashMap()): HashMap<String, String> {
        // The parameter is shadowed as a var so that null can be replaced; the default value never
        // applies because doWork always passes an argument.
        var params = params

        if (params == null) {
            params = HashMap()
        }

        if (getUseCase().needsAuthentication) {
            val token = SettingsPreference.getToken()
            params.put(PARAM_TOKEN, token)
        }

        // Caller-supplied eventId and platform are kept, while appId, appVersion, lang, token and
        // the file fields are always overwritten.
        if (!params.containsKey(PARAM_EVENT_ID)) {
            params.put(PARAM_EVENT_ID, SettingsPreference.getSelectedEvent().toString())
        }

        params.put(PARAM_APP_IDENTIFIER, TabtourApp.APP_IDENTIFIER)
        params.put(PARAM_APP_VERSION, TabtourApp.APP_VERSION)

        if (!params.containsKey(PARAM_APP_PLATFORM)) {
            // Produces text like "Android (<release>, <model>)".
            params.put(PARAM_APP_PLATFORM, "Android (" + Build.VERSION.RELEASE + ", " + Build.MODEL + ")")
        }

        var lang = SettingsPreference.getSelectedLanguage()
        if (lang.isEmpty()) {
            // when lang empty take device language
            lang = LocaleHelper.getLocale(DorvarioCoreApplication.getCurrentActivity() as Context).language
        }

        // hebrew is sent as he instead of the language key iw
        if (lang == "iw") {
            params.put(PARAM_LANG, "he")
        } else {
            params.put(PARAM_LANG, lang)
        }

        if (file != null) {
            val fileName = file!!.getName()
            params.put("filename", fileName)
            // Integer division rounds down: a 2500-byte file gives 2500 / 1024 = 2, sent as "2
            // KB", and anything under 1024 bytes is sent as "0 KB".
            params.put("fileSize", "${file!!.length() / 1024} KB")
        }

        return params
    }

    protected fun getCheckTime(): String {
        if (checkTime.isEmpty()) {
            checkTime = EventPreference.getInstance().getCurrentServerTimeAsString(TabtourApp.getAppContext());
        }
        return checkTime;
    }

    fun showCorrectAnswerDialog(stringRes: Int){
        val builder = AlertDialog.Builder(ContextThemeWrapper(activity, R.style.AppTheme_Dialog))
        builder.setTitle(activity.getString(stringRes))
        builder.setPositiveButton(activity.getString(R.string.ok)){dialog,_ ->
            dialog.cancel()
        }
        Util.showDialogSafe(builder.create())
    }

    fun hasRightAfterAnswer(waypoint: WaypointDB): Boolean {
        // A waypoint without a quest has no right or wrong after-answer.
        val quest = waypoint.quest ?: return false
        return hasAfterAnswer(quest.afterAnswerRight)
    }

    fun hasWrongAfterAnswer(waypoint: WaypointDB): Boolean {
        val quest = waypoint.quest ?: return false
        return hasAfterAnswer(quest.afterAnswerWrong)
    }

    fun hasInfoAfterAnswer(waypoint: WaypointDB): Boolean {
        return hasAfterAnswer(waypoint.afterAnswer)
    }

    private fun hasAfterAnswer(answer: String?): Boolean {
        // Content counts if any visible text remains after HTML tags are removed, or if it holds a
        // YouTube iframe; e.g. "<p> </p>" strips to blank and gives false unless an iframe is
        // present.
        return answer != null && (!Util.removeHtmlTags(answer).isBlank() || DorvarioWebView.hasYoutubeIframe(answer))
    }

    open fun updateViewAfterSolving(waypointId:Int?){
        // A null id does nothing, and the view is updated only when the current activity is a
        // Quest.
        if (waypointId == null) {
            return
        }
        if (TabtourApp.getCurrentActivity() is Quest) {
            (TabtourApp.getCurrentActivity() as Quest).updateViewAfterSolving(waypointId)
        }
    }

    fun showAfterAnswerText(waypointId: Int, isWrongAACText:Boolean){
        Util.showAfterAnswerText(waypointId, isWrongAACText)
    }

    override fun onWorkerSuccess(response: Re){

    }

    fun refreshWaypointList(){
        val eventPreference = EventPreference.getInstance().eventResponse
        // The list is reloaded only when a cached event response exists and asks for a server
        // sync.
        if (eventPreference != null && eventPreference.forceToSyncWithServer()) {
            QuestListPreference.retrieveWaypointList(activity, LoadingBehavior.LoadNewList)
        }
    }

    fun finishCurrentActivity(){
        val activity = TabtourApp.getCurrentActivity()
        // Only a Quest activity that is currently visible is finished; in every other case nothing
        // happens.
        if (activity !is Quest || !TabtourApp.isActivityVisible(activity as Context)) {
            return
        }
        activity.finish()
    }

    companion object {

        private val LOG_TAG = AbstractServerRequestController::class.java.getSimpleName()

        /**
         * Keys of the common parameters that addGeneralParams adds to every request.
         */
        const val PARAM_APP_IDENTIFIER = "appId"
        const val PARAM_APP_PLATFORM = "platform"
        const val PARAM_APP_VERSION = "appVersion"
        const val PARAM_LANG = "lang"
        const val PARAM_TOKEN = "token"
        const val PARAM_EVENT_ID = "eventId"
    }
}
