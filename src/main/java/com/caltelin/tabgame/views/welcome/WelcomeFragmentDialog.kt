/*
 * Runs a non-cancelable, multi-page welcome dialog that asks for whichever of up to four team
 * settings the stored event response allows and that have no request already queued. The list of
 * page fragments is fixed at construction. The pager shows only the pages up to and including the
 * first one whose input is invalid. Each page reports edits through the shared callback, which
 * recomputes that count and refreshes the adapter and the button. Pressing the button advances, or
 * on the last page sends every page's request and dismisses; holding it for three seconds
 * dismisses without sending.
 */
package com.caltelin.tabgame.views.welcome

import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.dorvario.client.RequestClient
import com.dorvario.core.DorvarioCoreApplication
import com.dorvario.core.callbacks.Callback
import com.caltelin.tabgame.R
import com.caltelin.tabgame.preferences.EventPreference
import com.caltelin.tabgame.system.UseCase
import com.caltelin.tabgame.system.Util
import kotlinx.android.synthetic.main.fragment_welcome.*

class WelcomeFragmentDialog : DialogFragment() {

    private lateinit var welcomePagerAdapter: WelcomePagerAdapter
    // Page fragments in display order. The adapter may replace entries with the instances the
    // fragment manager actually attached, and the list is cleared after the results are sent.
    private val fragments: ArrayList<WelcomeItemFragment> = ArrayList()
    private val maxPageSize: Int = 4
    // Passed to each page. When a page's validation changes, the shown page count is recomputed,
    // the adapter is notified only if that count changed, and the button is restyled for the
    // current page.
    private val updateCallback: Callback = object : Callback {
        override fun call() {
            if (checkPagerSize()) {
                welcomePagerAdapter.notifyDataSetChanged()
            }
            updateButtonText(welcomePager.currentItem)
        }
    }

    // Both drawables are loaded with the application context when the dialog object is
    // constructed, before any view exists.
    private val greyDrawable =
        ContextCompat.getDrawable(DorvarioCoreApplication.getAppContext(), R.drawable.ic_dot_unchecked_10dp)
    private val blueDrawable =
        ContextCompat.getDrawable(DorvarioCoreApplication.getAppContext(), R.drawable.ic_dot_checked_10dp)

    private val showEventInfo: Boolean
    private val checkTeamName: Boolean
    private val checkTeamParticipants: Boolean
    private val checkTeamEmail: Boolean
    private val scripWelcomeHandler = Handler()
    // Number of pages the adapter reports. It starts at the full page count and is narrowed by
    // checkPagerSize.
    private var currentPagerSize: Int

    companion object {
        private val LOG_TAG: String = WelcomeFragmentDialog::class.java.simpleName

        private const val WELCOME_DIALOG_TAG = "WELCOME_DIALOG"

        /**
         * Hold time in milliseconds after which a press on the button dismisses the dialog.
         */
        private const val SCIP_WELCOME_PRESS_TIME = 3000L
    }

    init {
        // Without a stored event response, no page is added, so the dialog will not be shown.
        val eventResponse = EventPreference.getInstance().eventResponse

        if (eventResponse != null) {
            showEventInfo = eventResponse.showWelcomeInfo
            // A setting is asked for only if the event allows changing it and no matching request
            // is already waiting in the client queue.
            checkTeamName = eventResponse.mayChangeName && !RequestClient.queueContains(UseCase.SET_TEAM_NAME)
            checkTeamParticipants =
                eventResponse.mayAddParticipants && !RequestClient.queueContains(UseCase.SET_TEAM_PARTICIPANT)
            checkTeamEmail = eventResponse.mayChangeEmail && !RequestClient.queueContains(UseCase.SET_TEAM_EMAIL)
        } else {
            showEventInfo = false
            checkTeamName = false
            checkTeamParticipants = false
            checkTeamEmail = false
        }
        if (showEventInfo) {
            fragments.add(InfoFragment(updateCallback))
        }
        if (checkTeamName) {
            fragments.add(TeamNameFragment(updateCallback))
        }
        if (checkTeamParticipants) {
            fragments.add(TeamParticipantsFragment(updateCallback))
        }
        if (checkTeamEmail) {
            fragments.add(TeamEmailFragment(updateCallback))
        }


        currentPagerSize = fragments.size
    }

    // An empty page list suppresses the dialog. The event-changed alert is checked whenever there
    // is no info page, whether or not the dialog appeared.
    override fun show(manager: FragmentManager, tag: String?) {
        if (fragments.isNotEmpty()) {
            super.show(manager, tag)
        }
        if (!showEventInfo) {
            showEventChangedNotification()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back presses and outside touches cannot close the dialog; it closes only through the
        // button logic.
        isCancelable = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_welcome, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val height = resources.displayMetrics.heightPixels
        // The pager takes two thirds of the screen height, truncated: for example, 1920 px gives
        // 1267.2, so 1267 px.
        val heightDouble = height.toDouble() * 0.66
        val pagerLayoutParams = welcomePager.layoutParams
        pagerLayoutParams.height = heightDouble.toInt()
        welcomePager.layoutParams = pagerLayoutParams
        // Run before the adapter is created so that its first getCount sees the narrowed size; the
        // return value is not needed here.
        checkPagerSize()
        welcomePagerAdapter = WelcomePagerAdapter(childFragmentManager)
        welcomePager.adapter = welcomePagerAdapter
        initDots()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onResume() {
        super.onResume()
        // ACTION_DOWN arms the hold timer, and ACTION_UP cancels it and acts like a click.
        // Returning true for both consumes the gesture.
        welcomeNextBtn.setOnTouchListener { v: View?, event: MotionEvent? ->
            when (event?.action) {
                MotionEvent.ACTION_DOWN -> {
                    callScripWelcomeDailog()
                    return@setOnTouchListener true
                }
                MotionEvent.ACTION_UP -> {
                    Util.singleButtonVibration(context)
                    scripWelcomeHandler.removeCallbacksAndMessages(null)
                    // Only valid input lets the user move on. On the last page every page's
                    // request is sent, the list is cleared and the dialog closes; otherwise the
                    // pager steps one page forward.
                    if (fragments[welcomePager.currentItem].hasValidInput()) {
                        if (welcomePager.currentItem == fragments.size - 1) {
                            sendResults()
                            fragments.clear()
                            dismiss()
                        } else {
                            welcomePager.currentItem = welcomePager.currentItem + 1
                        }
                    } else {
                        fragments[welcomePager.currentItem].onShowError()
                    }
                    return@setOnTouchListener true
                }
                else -> return@setOnTouchListener false
            }
        }
        // The listener and the timer are paired with onPause, which removes and cancels them, so
        // resume and pause cycles do not stack listeners.
        welcomePager.addOnPageChangeListener(pageChangeListener)
        // Validation may have changed while the dialog was paused, so the shown page count is
        // rechecked.
        if (checkPagerSize()) {
            welcomePagerAdapter.notifyDataSetChanged()
        }
    }

    override fun onPause() {
        super.onPause()
        welcomePager.removeOnPageChangeListener(pageChangeListener)
        scripWelcomeHandler.removeCallbacksAndMessages(null)
    }

    // Shows under a fixed tag only if no fragment with that tag is already attached; an
    // IllegalStateException from showing is ignored.
    fun show(manager: FragmentManager?) {
        if (manager != null && manager.findFragmentByTag(WELCOME_DIALOG_TAG) == null) {
            try {
                this.show(manager, WELCOME_DIALOG_TAG)
            } catch (e: IllegalStateException) {
            }
        }
    }

    private fun showEventChangedNotification() {
        // When the new-event flag is set, an alert is shown on the current activity and the flag
        // is cleared, so the alert appears only once.
        if (EventPreference.getInstance().isNewSelectedEvent(DorvarioCoreApplication.getCurrentActivity())) {
            Util.showAlertOkayWithoutTitle(
                DorvarioCoreApplication.getCurrentActivity(),
                DorvarioCoreApplication.getRes().getString(R.string.event_changed)
            )
            EventPreference.getInstance().setNewSelectedEvent(DorvarioCoreApplication.getCurrentActivity(), false)
        }
    }

    // Called only after the last page passed validation. The new-event flag is then cleared, so
    // the event-changed alert is not shown later.
    private fun sendResults() {
        for (fragment in fragments) {
            fragment.sendRequest()
        }
        EventPreference.getInstance().setNewSelectedEvent(DorvarioCoreApplication.getAppContext(), false)
    }

    // Shows the leading valid pages plus one more, capped at the page count. For example, three
    // pages with the first valid and the second invalid give 2. If all three are valid the result
    // is 4, capped to 3, and an empty list gives 0. Returns whether the count changed.
    private fun checkPagerSize(): Boolean {
        var pageSize = 1
        for (fragment in fragments) {
            if (!fragment.hasValidInput()) {
                break
            }
            pageSize++
        }
        if (pageSize > fragments.size) {
            pageSize = fragments.size
        }
        val sizeChanged = currentPagerSize != pageSize
        currentPagerSize = pageSize
        return sizeChanged
    }

    private fun updateButtonText(position: Int) {
        // The text follows the full page list, so the last page reads "done" even while earlier
        // pages are still hidden.
        if (position < fragments.size - 1) {
            welcomeNextBtn.text = getString(R.string.next)
        } else {
            welcomeNextBtn.text = getString(R.string.done)
        }
        val colorId: Int =
            if ((position < currentPagerSize - 1) || currentPagerSize - 1 == position && fragments[position].hasValidInput()) {
                R.color.dorvario_blue
            } else {
                R.color.dorvario_light_grey
            }
        welcomeNextBtn.setTextColor(ContextCompat.getColor(context!!, colorId))
    }

    private fun initDots() {
        if (fragments.size <= 1) {
            welcomeDots.visibility = View.GONE
        } else {
            welcomeDots.visibility = View.VISIBLE
        }

        // Hides the surplus dots from the fourth downward. With two pages the value is 2, which
        // hides dot 3 and then recurses to hide dot 4.
        hideDot(maxPageSize - fragments.size)

        updateDots(welcomePager.currentItem)
        // Dot taps only move back to an earlier page; forward movement goes through the button or
        // a swipe within the shown pages.
        welcomeDot1.setOnClickListener {
            if (welcomePager.currentItem > 0) {
                welcomePager.currentItem = 0
            }
        }
        welcomeDot2.setOnClickListener {
            if (welcomePager.currentItem > 1) {
                welcomePager.currentItem = 1
            }
        }
        welcomeDot3.setOnClickListener {
            if (welcomePager.currentItem > 2) {
                welcomePager.currentItem = 2
            }
        }
        welcomeDot4.setOnClickListener {
            if (welcomePager.currentItem > 3) {
                welcomePager.currentItem = 3
            }
        }
    }

    private fun hideDot(number: Int) {
        when (number) {
            1 -> {
                welcomeDot4.visibility = View.GONE
            }
            2 -> {
                welcomeDot3.visibility = View.GONE
            }
            3 -> {
                welcomeDot2.visibility = View.GONE
            }
            4 -> {
                welcomeDot1.visibility = View.GONE
            }
        }
        if (number > 1) {
            hideDot(number - 1)
        }
    }

    private fun updateDots(position: Int) {
        // All dots are reset to grey, then the one for the given position turns blue; positions
        // beyond 3 leave all of them grey.
        welcomeDot1.setImageDrawable(greyDrawable)
        welcomeDot2.setImageDrawable(greyDrawable)
        welcomeDot3.setImageDrawable(greyDrawable)
        welcomeDot4.setImageDrawable(greyDrawable)
        when (position) {
            0 -> {
                welcomeDot1.setImageDrawable(blueDrawable)
            }
            1 -> {
                welcomeDot2.setImageDrawable(blueDrawable)
            }
            2 -> {
                welcomeDot3.setImageDrawable(blueDrawable)
            }
            3 -> {
                welcomeDot4.setImageDrawable(blueDrawable)
            }
        }
    }

    private val pageChangeListener: ViewPager.OnPageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {

        }

        // The button and dots are updated on every scroll callback rather than on selection, so
        // they follow the leftmost visible page while swiping.
        override fun onPageScrolled(
            position: Int, positionOffset: Float,
            positionOffsetPixels: Int
        ) {
            updateButtonText(position)
            updateDots(position)
        }

        override fun onPageSelected(position: Int) {

        }
    }

    private inner class WelcomePagerAdapter(fm: FragmentManager) :
        FragmentStatePagerAdapter(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        /**
         * The fragment manager may return a restored instance rather than the one in the list.
         * Storing it back keeps validation and send calls on the attached fragment, and the bound
         * check covers a list that was cleared after sending.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val fragment = super.instantiateItem(container, position)
            if (fragment is WelcomeItemFragment && position < fragments.size) {
                fragments[position] = fragment
            }
            return fragment
        }

        override fun getCount(): Int {
            // Reports the narrowed count, so the user cannot swipe past the first invalid page.
            return currentPagerSize
        }
    }

    private fun callScripWelcomeDailog() {
        // Any earlier pending dismissal is dropped before a new three-second one is posted.
        scripWelcomeHandler.removeCallbacksAndMessages(null)
        scripWelcomeHandler.postDelayed({
            dismiss()
        }, SCIP_WELCOME_PRESS_TIME)
    }
}
