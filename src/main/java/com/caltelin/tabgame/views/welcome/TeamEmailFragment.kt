/*
 * Welcome page that collects team email addresses in a recycler list. Editing and storing the list
 * comes from WelcomeListItemFragment. This class supplies the layout and id resources, the
 * validation rules and the request. A blank row counts as valid in the list, but the add button
 * needs a full address match. sendRequest passes the inherited itemList to
 * SendTeamEmailController.
 */
package com.caltelin.tabgame.views.welcome

import android.os.Bundle
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dorvario.core.DorvarioCoreApplication
import com.dorvario.core.callbacks.Callback
import com.caltelin.tabgame.R
import com.caltelin.tabgame.usecasecontroller.teamcontroller.SendTeamEmailController
import kotlinx.android.synthetic.main.fragment_team_email.view.*

class TeamEmailFragment: WelcomeListItemFragment {

    // region Lifecycle Callback

    constructor()

    constructor(updateCallback: Callback) : this() {
        this.updateCallback = updateCallback
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_team_email, container, false)
    }

    // endregion

    // region Abstract Methods

    override fun getListRecycler(): RecyclerView? {
        return view?.teamEmailRecycler
    }

    override fun getListItemLayoutRes() = R.layout.listitem_welcome_email
    override fun getListItemEditRes() = R.id.welcomeEmail
    override fun getInvalidMessageRes() = R.string.welcome_email_error

    override fun isValidItem(item: String): Boolean {
        return item.isBlank() || Patterns.EMAIL_ADDRESS.matcher(item).matches()
    }

    override fun hasValidItemList(itemList: ArrayList<String>): Boolean {
        // The list is valid only if every item is valid. The loop visits all items without
        // stopping early, and an empty list is valid.
        var hasValidList = true
        itemList.forEach {
            if (!isValidItem(it)) {
                hasValidList = false
            }
        }
        return hasValidList
    }

    override fun isValidItemForAddButton(item: String): Boolean {
        // Unlike isValidItem, blank text is rejected here, so the add button never accepts an
        // empty entry.
        return Patterns.EMAIL_ADDRESS.matcher(item).matches()
    }

    // endregion

    // region Override Methods

    override fun onShowError() {
        // Calls notifyDataSetChanged so the adapter rebinds every row after the error is shown.
        getListRecycler()?.adapter?.notifyDataSetChanged()
    }

    override fun sendRequest() {
        SendTeamEmailController(DorvarioCoreApplication.getCurrentActivity(), itemList).execute()
    }

    // endregion
}
