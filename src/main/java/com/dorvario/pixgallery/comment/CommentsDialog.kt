/*
 * Shows a list of comments in a RecyclerView inside a dialog anchored to the bottom of the screen,
 * with pull-to-refresh and an input row for sending a new comment. The dialog neither loads nor
 * sends comments itself: the host's listener does that work and passes lists back through
 * callbacks. Those lists go into updateComments, or straight into the adapter after a send. The
 * fragment instance is retained, so the stored list outlives the views and is applied again to
 * each new adapter. If comments arrive before the view exists, shouldRefresh makes onResume show
 * the spinner and request the comments again.
 */
package com.dorvario.pixgallery.comment

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.dorvario.core.callbacks.CallbackAny
import com.dorvario.core.utils.UtilCore
import com.dorvario.pixgallery.R

/**
 * @property shouldRefresh: On first show user will see loading in the middle and this will be changed to false
 * @property userHasAccess: Hidden or visible user input text/send button by this var
 * @property comments: set comments by updateComments function
 */
class CommentsDialog : DialogFragment(), View.OnClickListener,
    SwipeRefreshLayout.OnRefreshListener {

    companion object {
        private val LOG_TAG = CommentsDialog::class.java.simpleName
    }

    var listener: OnCommentsDialogListener? = null
    /**
     * Set to true only by updateComments when no adapter exists yet, and back to false once a list
     * reaches a live adapter.
     */
    private var shouldRefresh = false
    private var userHasAccess = true

    //Views
    private var mySwipeRefreshLayout: SwipeRefreshLayout? = null
    private var commentsRecycler: RecyclerView? = null
    private var commentsAdapter: CommentsAdapter? = null
    private var userInputView: View? = null
    private var userInput: EditText? = null
    private var send: View? = null

    /**
     * The last list received, kept on the retained instance so onCreateView can push it into the
     * next adapter.
     */
    private var comments: ArrayList<CommentData> = ArrayList()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps fields such as comments, listener and the flags across configuration changes,
        // while the views are rebuilt in onCreateView.
        retainInstance = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val rootView: View = inflater.inflate(R.layout.fragment_comments, container, false)

        mySwipeRefreshLayout = rootView.findViewById<View>(R.id.comments_recycler_refresh_view) as SwipeRefreshLayout
        mySwipeRefreshLayout!!.setColorSchemeResources(
            R.color.dorvario_blue,
            R.color.dorvario_green,
            R.color.dorvario_red,
            R.color.dorvario_yellow
        )

        commentsRecycler = rootView.findViewById<View>(R.id.comments_recycler) as RecyclerView

        userInputView = rootView.findViewById(R.id.comment_user_write_view)
        userInput = rootView.findViewById<View>(R.id.comment_user_write) as EditText
        send = rootView.findViewById(R.id.comment_send)

        commentsRecycler?.let { commentsRV ->

            if (commentsAdapter == null) {
                // Reuses an adapter already set on the recycler. Otherwise it builds one with a
                // fallback user name from the listener, or "Unknown user" when there is no
                // listener, and a long-click callback that forwards the comment id to the
                // listener.
                commentsAdapter = if (commentsRV.adapter != null && commentsRV.adapter is CommentsAdapter) {
                    commentsRV.adapter as CommentsAdapter
                } else {
                    CommentsAdapter(
                        requireContext(),
                        listener?.onGetString("unknown_user") ?: "Unknown user",
                        CallbackAny<Long> { value ->
                            listener?.onLongClick(value)
                        })
                }
            }
            // Only a non-empty stored list is pushed, so an empty one leaves the adapter with its
            // initial contents.
            if (comments.isNotEmpty()) {
                commentsAdapter?.setComments(comments)
            }
            commentsRV.adapter = commentsAdapter
        }
        return rootView
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Untitled dialog pinned to the bottom, with a transparent window background so only the
        // inflated layout is drawn.
        val dialog = Dialog(requireActivity(), R.style.DialogSlideAnim)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        if (dialog.window != null) {
            dialog.window!!.setGravity(Gravity.BOTTOM)
            dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        }
        return dialog
    }

    override fun onResume() {
        super.onResume()
        mySwipeRefreshLayout?.setOnRefreshListener(this)
        // The non-null assertion relies on onCreateView having already set send.
        send!!.setOnClickListener(this)

        // If on first refresh data(shouldRefresh set to true), start refreshing
        if (shouldRefresh) {
            setRefreshing(true)
            // The reply is routed through updateComments, which sorts the list, stores it and
            // hides the spinner.
            listener?.onRefreshComments { commentsList ->
                updateComments(commentsList)
            }
        }

        setUserInputVisibility()
    }

    override fun onPause() {
        super.onPause()
        mySwipeRefreshLayout?.setOnRefreshListener(null)
        // Detached so that clicks and refreshes do nothing until the next onResume attaches them
        // again.
        send!!.setOnClickListener(null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // While the adapter is null, updateComments only stores the list and sets shouldRefresh.
        commentsAdapter = null
    }

    override fun onClick(v: View) {
        UtilCore.singleButtonVibration(context)
        when (v.id) {
            R.id.comment_send -> {
                // The trim drops leading and trailing characters up to the space character, so "
                // hi\n" becomes "hi".
                sendMessage(userInput!!.text.toString().trim { it <= ' ' })
            }
        }
    }

    override fun onRefresh() {
        // The swipe gesture shows the spinner on its own, and updateComments hides it when the
        // list comes back.
        closeKeyboard()
        listener?.onRefreshComments { commentsList ->
            updateComments(commentsList)
        }
    }


    fun setRefreshing(isRefreshing: Boolean) {
        mySwipeRefreshLayout?.isRefreshing = isRefreshing
    }

    /**
     * Update comments Recycler view. If adapter does not exist, shouldRefresh set to true
     * so when onResume is called, view refreshing will show in this fragment until
     * updateComments is called again, this again will update UI
     */
    fun updateComments(comments: ArrayList<CommentData>) {

        // Sorts the caller's list in place in ascending dateLong order, so the newest comment ends
        // up last.
        if (comments.size > 1) {
            comments.sortBy { it.timeStamp.dateLong }
        }

        this.comments = comments

        // In first refresh comments adapter will be null, that is why CommentsDialog has shouldRefresh
        // so in resume, CommentsDialog start refresh view and requests the comments again
        val adapter = commentsAdapter
        if (adapter == null) {
            shouldRefresh = true
        } else {
            shouldRefresh = false
            adapter.setComments(comments)
            // Scrolling to bottom recyclerView
            val commentsRV = commentsRecycler!!
            // After the ascending sort the last position holds the newest comment; with 5 items
            // this is position 4.
            commentsRV.scrollToPosition(adapter.itemCount - 1)
            // Data arrived, stop showing loading.
            setRefreshing(false)
        }
    }

    fun clearUserInput() {
        userInput?.setText("")
    }

    /**
     * Can be called before the view exists; the flag is stored and applied again in onResume.
     */
    fun setUserAccess(userHasAccess: Boolean) {
        this.userHasAccess = userHasAccess
        setUserInputVisibility()
    }


    private fun setUserInputVisibility() {
        userInputView?.let {
            if (userHasAccess) {
                it.visibility = View.VISIBLE
            } else {
                // GONE removes the input row from the layout, so the list can use that space.
                it.visibility = View.GONE
            }
        }
    }


    private fun sendMessage(message: String) {
        // Text that is empty after trimming sends nothing and leaves the input as it is.
        if (message.isEmpty()) {
            return
        }

        val commentModel = CommentData()
        commentModel.comment = message
        // The reply list is stored and shown as given, without the sorting, scrolling or spinner
        // handling done in updateComments.
        listener?.onSendMessage(commentModel) { comments ->

            this.comments = comments

            // Updating UI
            commentsAdapter?.setComments(this.comments)
        }

        // Runs right after handing off the comment, without waiting for the listener's reply.
        clearUserInput()
        closeKeyboard()
    }

    private fun closeKeyboard() {
        val inputMethodManager =
            requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Uses the send button's window token to hide the keyboard for this dialog's window.
        inputMethodManager.hideSoftInputFromWindow(send!!.windowToken, 0)
    }


    /**
     * Host contract: each callback is expected to receive the full comment list, which replaces
     * the one shown.
     */
    interface OnCommentsDialogListener {
        fun onSendMessage(commentData: CommentData, onCommentSend: (ArrayList<CommentData>) -> Unit)
        fun onRefreshComments(onRefreshed: (ArrayList<CommentData>) -> Unit)

        fun onGetString(key: String): String
        fun onLongClick(commentId: Long)
    }

}
