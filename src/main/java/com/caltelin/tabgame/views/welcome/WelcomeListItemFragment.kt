/*
 * Edits a list of strings in a RecyclerView, with one text field per item and a trailing
 * add-button row that appears only once every item passes isValidItemForAddButton. itemList holds
 * the text, and currentListSize is the row count the adapter reports. After each edit,
 * checkItemList recomputes that count, sends the matching insert or remove notification and then
 * calls validationUpdated. Subclasses supply the layouts, the recycler and the validity rules, and
 * the list is saved to and restored from the instance-state bundle.
 */
package com.caltelin.tabgame.views.welcome

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageButton
import androidx.annotation.CallSuper
import androidx.recyclerview.widget.RecyclerView
import com.caltelin.tabgame.R

private const val PARAM_ITEM_LIST = "PARAM_ITEM_LIST"

abstract class WelcomeListItemFragment : WelcomeItemFragment() {
    
    companion object {
        private val LOG_TAG = WelcomeListItemFragment::class.java.simpleName
    }
    
    protected var itemList = arrayListOf<String>()
        private set
        
    /**
     * Rows the adapter shows: itemList.size, plus one when the add row is visible.
     */
    private var currentListSize = 0
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // An empty or missing saved list becomes one blank item, so there is always at least one
        // field to type into.
        itemList = savedInstanceState?.getStringArrayList(PARAM_ITEM_LIST) ?: arrayListOf()
        if (itemList.isEmpty())
            itemList.add("")
            
        // The adapter must exist before checkItemList, which notifies it. Because currentListSize
        // starts at 0, the first check inserts every row, for example one row for a single blank
        // item that fails isValidItemForAddButton.
        getListRecycler()?.adapter = ListItemAdapter()
        checkItemList()
    }
    
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putStringArrayList(PARAM_ITEM_LIST, itemList)
    }
    
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Rebinding refreshes the error hints, which onBindViewHolder shows only while
        // userVisibleHint is true.
        getListRecycler()?.adapter?.notifyDataSetChanged()
    }
    
    abstract fun getListItemLayoutRes(): Int
    
    abstract fun getListItemEditRes(): Int
    
    abstract fun getListRecycler(): RecyclerView?
    
    abstract fun isValidItemForAddButton(item: String): Boolean
    
    abstract fun isValidItem(item: String): Boolean
    
    abstract fun getInvalidMessageRes(): Int
    
    abstract fun hasValidItemList(itemList: ArrayList<String>): Boolean
    
    override fun hasValidInput(): Boolean =
        hasValidItemList(itemList)
    
    @CallSuper
    protected open fun checkItemList() {
        var newListSize = itemList.size
        // An extra row for the add button is shown once every item is filled in
        var allValid = true
        for (item in itemList)
            if (!isValidItemForAddButton(item))
                allValid = false
        if (allValid)
            newListSize++
            
        if (newListSize > currentListSize) {
            getListRecycler()?.adapter?.notifyItemRangeInserted(currentListSize, newListSize - currentListSize)
        } else if (newListSize < currentListSize) {
            // The only row that can disappear here is the add row at index newListSize, since
            // itemList never shrinks in this class.
            getListRecycler()?.adapter?.notifyItemRemoved(newListSize)
        }
        currentListSize = newListSize
        
        validationUpdated()
    }
    
    private fun addNewItem() {
        // Drops the add row and appends a blank item in its place. With ["a","b"] and
        // currentListSize 3, row 2 is removed and row 2 is inserted again, and checkItemList then
        // finds the blank item fails the add-button test and keeps the count at 3.
        getListRecycler()?.adapter?.notifyItemRemoved(currentListSize - 1)
        itemList.add("")
        getListRecycler()?.adapter?.notifyItemInserted(itemList.lastIndex)
        
        checkItemList()
        // Scrolls to the new blank field, which is the last row.
        getListRecycler()?.scrollToPosition(currentListSize - 1)
    }
    
    private inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        
        val listItemEdit = itemView.findViewById<EditText>(getListItemEditRes())
        
        init {
            listItemEdit.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(text: Editable?) {
                    // adapterPosition maps the field to its itemList index, and only the trimmed
                    // text is stored.
                    itemList[adapterPosition] = text?.toString()?.trim() ?: ""
                    checkItemList()
                    // Clears any error while the user types; errors return only on a rebind.
                    listItemEdit.error = null
                }
                
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }
                
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
                
            })
            
            listItemEdit.setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    checkItemList()
                }
                
                // A size mismatch means the add row is showing, so every item is filled in. In
                // that case the action adds a field and consumes the event; otherwise false lets
                // the default action run.
                if (currentListSize != itemList.size) {
                    addNewItem()
                    true
                } else false
            }
        }
    }
    
    private inner class LastViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        
        val addButton = itemView.findViewById<ImageButton>(R.id.welcomeItemLast)
        
        init {
            addButton.setOnClickListener {
                addNewItem()
            }
        }
    }
    
    private inner class ListItemAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            if (viewType == 0)
                ViewHolder(LayoutInflater.from(parent.context).inflate(getListItemLayoutRes(), parent, false))
            else
                LastViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.listitem_welcome_item_last, parent, false))
                
        /**
         * Type 0 is a text field and type 1 is the add row, which sits at index itemList.size.
         */
        override fun getItemViewType(position: Int): Int {
            return if (position < itemList.size) {
                0
            } else 1
        }
        
        override fun getItemCount(): Int =
            currentListSize
            
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is ViewHolder) {
                val item = itemList[position]
                holder.listItemEdit.setText(item)
                
                // Blank items and a hidden page get no error, and an invalid item shows one only
                // when a message resource is given.
                if (item.isBlank() || !userVisibleHint) {
                    holder.listItemEdit.error = null
                } else if (!isValidItem(item) && getInvalidMessageRes() != 0)
                    holder.listItemEdit.error = getString(getInvalidMessageRes())
                    
                holder.listItemEdit.setSelection(holder.listItemEdit.length())
                // Focuses the last field once there is more than one item, so a newly added field
                // is ready for typing.
                if (itemList.size > 1 && position >= itemList.size - 1) {
                    holder.listItemEdit.requestFocus()
                    holder.listItemEdit.setSelection(holder.listItemEdit.length())
                }
            }
        }
    }
}
