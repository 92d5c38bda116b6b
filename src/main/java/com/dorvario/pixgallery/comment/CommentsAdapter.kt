/*
 * Shows a list of CommentData rows in a RecyclerView, filling each row with the comment text, the
 * author name and a relative time. setComments swaps in a new list and redraws every row. The
 * adapter keeps a reference to the caller's list rather than a copy. A long press on a row
 * vibrates and, when the row view is the comment view, passes that comment's id to the optional
 * callback.
 */
package com.dorvario.pixgallery.comment

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvario.core.callbacks.CallbackAny
import com.dorvario.core.utils.UtilCore
import com.dorvario.pixgallery.R

class CommentsAdapter(private val context: Context, private val unknownUser: String, private val callback: CallbackAny<Long>?) : RecyclerView.Adapter<CommentsAdapter.ViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private var comments: ArrayList<CommentData> = ArrayList()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = inflater.inflate(R.layout.listitem_image_comments, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = comments[position]
        holder.userComment.text = data.comment
        // Falls back to the unknownUser text given at construction when the author name is empty.
        val user = if (data.userName.isEmpty()) unknownUser else data.userName
        holder.user.text = user
        holder.time.text = data.getElapsedTimeString(context)
    }

    override fun getItemCount(): Int {
        return comments.size
    }

    fun setComments(commentsList: ArrayList<CommentData>) {
        this.comments = commentsList
        notifyDataSetChanged()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var userImage: ImageView = itemView.findViewById(R.id.comment_user_image)
        var userComment: TextView = itemView.findViewById(R.id.comment_msg)
        var user: TextView = itemView.findViewById(R.id.comment_user)
        var time: TextView = itemView.findViewById(R.id.comment_time)

        init {
            itemView.setOnLongClickListener { v ->
                if (comments.size == bindingAdapterPosition) {
                    return@setOnLongClickListener false
                }
                // Vibration fires for any row that passes the size check, even when the press is
                // not consumed below.
                UtilCore.singleButtonVibration(context)
                // Only a root view whose id is comment_view consumes the long press; returning
                // false lets other handlers see it.
                if (v.id == R.id.comment_view) {
                    try {
                        if (callback != null) {
                            callback.call(comments[bindingAdapterPosition].id)
                        }
                    } catch (e: NullPointerException) {
                        Log.e(LOG_TAG, "Error getting dbId from this view")
                    }
                    true
                } else {
                    false
                }
            }
        }
    }

    companion object {
        private val LOG_TAG = CommentsAdapter::class.java.name
    }

}
