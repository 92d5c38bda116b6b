/*
 * Shows a recycler driven by a SelectMediaAdapter, reusing one already on the recycler or building
 * a new one with Glide. The options menu re-sorts that adapter by date or by name. The fragment
 * registers itself as the adapter's folder-select listener in onResume and clears it in onPause.
 * The host context must implement OnInteractionListener.
 */
package com.dorvario.pixgallery.select

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import com.bumptech.glide.Glide
import com.dorvario.core.AbstractBindingFragment
import com.dorvario.core.utils.UtilCore
import com.dorvario.pixcore.model.ImageData
import com.dorvario.pixgallery.R
import com.dorvario.pixgallery.databinding.FragmentGallerySelectMediaBinding

/**
 * This fragment is used to select a picture.
 */
class GallerySelectMediaFragment :
    AbstractBindingFragment<GallerySelectMediaFragment.OnInteractionListener>(),
    SelectMediaAdapter.OnSelectFolderListener {

    /**
     * Throws if read before onCreateView has assigned _binding.
     */
    private val binding
        get() = _binding!!

    private var _binding: FragmentGallerySelectMediaBinding? = null

    private lateinit var selectMediaAdapter: SelectMediaAdapter

    private val imageList = ArrayList<ImageData>()
    private val maxAllowedSelect = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this the fragment's options menu callbacks are not invoked.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)

        _binding = FragmentGallerySelectMediaBinding.inflate(inflater, container, false)

        // Keeps an existing SelectMediaAdapter if the recycler already has one; otherwise a new
        // adapter gets a Glide request manager tied to this fragment's lifecycle.
        selectMediaAdapter = if (binding.gallerySelectRecycler.adapter is SelectMediaAdapter) {
            binding.gallerySelectRecycler.adapter as SelectMediaAdapter
        } else {
            SelectMediaAdapter(requireContext(), Glide.with(this))
        }
        binding.gallerySelectRecycler.adapter = selectMediaAdapter

        // The loading indicator is shown only while imageList has no items when the view is
        // created.
        if(imageList.isEmpty()){
            binding.gallerySelectLoading.visibility = View.VISIBLE
        }

        loadContent()

        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // Paired with onPause, so the adapter holds this fragment as listener only while it is
        // resumed.
        selectMediaAdapter.setOnSelectFolderListener(this)
    }

    override fun onPause() {
        super.onPause()
        selectMediaAdapter.setOnSelectFolderListener(null)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_gallery_select_media, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Returns true, after a button vibration, only for the date and name sort items; any other
     * item returns false so it stays unhandled here.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // To be clear for understanding: There should be no break; statement in a kotlin when!
        var consumed = false
        when {
            item.itemId == R.id.action_sort_date -> {
                UtilCore.singleButtonVibration(context)
                selectMediaAdapter.sortByDate()
                consumed = true
            }
            item.itemId == R.id.action_sort_name -> {
                UtilCore.singleButtonVibration(context)
                selectMediaAdapter.sortByName()
                consumed = true
            }
        }

        return consumed
    }

    /**
     * A host that does not implement OnInteractionListener makes this cast throw a
     * ClassCastException.
     */
    override fun getInteractionListener(activity: Context?): OnInteractionListener =
        activity as OnInteractionListener

    interface OnInteractionListener : AbstractInteractionListener {
        /**
         * Host callback taking a visibility flag and an optional animation resource id.
         */
        fun onToggleVisibility(visible: Boolean, animationRes: Int?)
    }


    private fun loadContent() {
    }

    companion object {
        private val LOG_TAG = GallerySelectMediaFragment::class.java.simpleName
    }

    override fun onFolderSelected(imageData: FolderData) {
        TODO("open gallery")
    }

}
