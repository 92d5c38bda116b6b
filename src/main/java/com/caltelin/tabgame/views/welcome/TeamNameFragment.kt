/*
 * Welcome page where the team enters its name. A TextWatcher is attached on resume and removed on
 * pause. It keeps teamName, trimmed, and hasValidTeamName in step with the edit field and calls
 * validationUpdated after every change. teamName survives recreation through the instance state:
 * it is restored in onViewCreated and written back into the field on resume. sendRequest builds a
 * TeamNameInformation with want_to_change set to 1 and runs SendTeamNameController.
 */
package com.caltelin.tabgame.views.welcome

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.dorvario.core.DorvarioCoreApplication
import com.dorvario.core.callbacks.Callback
import com.caltelin.tabgame.R
import com.caltelin.tabgame.model.TeamNameInformation
import com.caltelin.tabgame.usecasecontroller.teamcontroller.SendTeamNameController
import kotlinx.android.synthetic.main.fragment_team_name.view.*

class TeamNameFragment : WelcomeItemFragment {

    // region Local Parameter

    private var teamName: String = ""
    // Only the watcher sets this flag; hasValidInput returns it unchanged.
    private var hasValidTeamName = false

    // endregion

    // region Lifecycle Callback

    constructor()

    constructor(updateCallback: Callback) : this() {
        this.updateCallback = updateCallback
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Falls back to an empty name when there is no saved state.
        teamName = savedInstanceState?.getString(PARAM_TEAM_NAME) ?: ""
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_team_name, container, false)
    }

    override fun onResume() {
        super.onResume()
        view?.teamNameEdit!!.setText(teamName)
        // The watcher is registered after setText, so the restored text does not pass through it.
        // Removing it in onPause keeps one registration across repeated resumes.
        view?.teamNameEdit!!.addTextChangedListener(watcher)
        // Puts the cursor at the end of the restored text.
        view?.teamNameEdit!!.setSelection(view?.teamNameEdit!!.length())
    }

    override fun onPause() {
        super.onPause()
        view?.teamNameEdit!!.removeTextChangedListener(watcher)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putString(PARAM_TEAM_NAME, teamName)
    }

    // endregion

    // region Override Methods

    override fun hasValidInput(): Boolean {
        return hasValidTeamName
    }

    override fun onShowError() {
        view?.teamNameEdit?.error = getString(R.string.welcome_teamname_error)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        if (isVisibleToUser) {
            view?.teamNameEdit?.requestFocus()
        } else {
            // When the page is hidden, any error shown on the field is cleared.
            view?.teamNameEdit?.error = null
        }
    }

    override fun sendRequest() {
        val teamNameInformation = TeamNameInformation()
        teamNameInformation.teamname = teamName
        teamNameInformation.want_to_change = 1
        SendTeamNameController(DorvarioCoreApplication.getCurrentActivity(), teamNameInformation).execute()
    }

    // endregion

    // region EditText Changed Listener

    private val watcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable?) {
            // Example: "  Blue  " becomes "Blue" and is valid, while "   " becomes "" and is
            // invalid.
            teamName = s?.toString()?.trim() ?: ""
            hasValidTeamName = !teamName.isBlank()
            if (hasValidTeamName) {
                // The error is cleared only on valid input; an invalid entry keeps the error until
                // the page is hidden.
                view?.teamNameEdit!!.error = null
            }
            validationUpdated()
        }
    }

    // endregion

    companion object {

        private val LOG_TAG = TeamNameFragment::class.java.simpleName
    }
}

/**
 * Bundle key used to save and restore teamName.
 */
private const val PARAM_TEAM_NAME = "PARAM_TEAM_NAME"
