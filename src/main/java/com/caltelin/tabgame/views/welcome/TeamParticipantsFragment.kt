/*
 * Collects the team's participant names as an editable list and submits them. The
 * WelcomeListItemFragment base drives the list; this class supplies its layouts, the recycler, the
 * edit field id, the error text and the validation rules. sendRequest passes the shared itemList
 * to SendTeamParticipantController, using the application's current activity.
 */
package com.caltelin.tabgame.views.welcome

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.dorvario.core.DorvarioCoreApplication
import com.dorvario.core.callbacks.Callback
import com.caltelin.tabgame.R
import com.caltelin.tabgame.preferences.EventPreference
import com.caltelin.tabgame.usecasecontroller.teamcontroller.SendTeamParticipantController

class TeamParticipantsFragment : WelcomeListItemFragment
{
	constructor()

	constructor(updateCallback : Callback) : this()
	{
		this.updateCallback = updateCallback
	}

	// Read once, when the fragment is constructed. With no event response it is 0, so the size
	// check in checkItemList never passes and super.checkItemList is never called.
	private val maxPlayerCount = EventPreference.getInstance().eventResponse?.maxPlayers ?: 0

	override fun onCreateView(inflater : LayoutInflater, container : ViewGroup?, savedInstanceState : Bundle?) : View?
	{
		return inflater.inflate(R.layout.fragment_team_participant, container, false)
	}

	override fun sendRequest()
	{
		// The controller gets the same itemList object that the base class edits, not a snapshot
		// of it.
		SendTeamParticipantController(DorvarioCoreApplication.getCurrentActivity() as Activity, itemList).execute()
	}

	override fun getListRecycler() : RecyclerView?
	{
		return view?.findViewById<RecyclerView>(R.id.participantsRecycler)
	}

	override fun getListItemLayoutRes() : Int
	{
		return R.layout.listitem_welcome_participant
	}

	override fun getListItemEditRes() : Int
	{
		return R.id.participantName
	}

	override fun getInvalidMessageRes() : Int
	{
		return R.string.welcome_participants_error
	}

	override fun hasValidItemList(itemList : ArrayList<String>) : Boolean
	{
		// The list as a whole is valid if at least one entry has non-whitespace text; for example
		// ["", "x"] passes and ["", " "] fails.
		return itemList.any { it.isNotBlank() }
	}

	override fun isValidItemForAddButton(item : String) : Boolean
	{
		return item.isNotBlank()
	}

	override fun onShowError()
	{
		// Uses the same message resource that the base class gets from getInvalidMessageRes.
		Toast.makeText(context, getString(getInvalidMessageRes()), Toast.LENGTH_SHORT).show()
	}

	// Only let the list grow while it is below the event's player limit
	override fun checkItemList()
	{
		if (itemList.size < maxPlayerCount)
		{
			super.checkItemList()
		}
	}

	override fun isValidItem(item : String) : Boolean
	{
		// Every single item is accepted, even blank text; blankness is checked only for the add
		// button and for the whole list.
		return true
	}
}
