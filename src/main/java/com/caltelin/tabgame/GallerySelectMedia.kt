/*
 * Activity for a gallery media-selection screen with its own toolbar and no branding footer; it
 * keeps a reference to a fragment already registered under a fixed tag.
 */
package com.caltelin.tabgame

import android.os.Bundle
import android.view.View

import androidx.annotation.AnimRes
import androidx.appcompat.widget.Toolbar

import com.dorvario.pixcore.model.ImageData
import com.dorvario.pixgallery.select.GallerySelectMediaFragment
import com.caltelin.tabgame.activities.DefaultBackgroundActivity

class GallerySelectMedia : DefaultBackgroundActivity(), GallerySelectMediaFragment.OnInteractionListener {

    private lateinit var toolbar: Toolbar
    private var gallerySelectMediaFragment: GallerySelectMediaFragment? = null
    private val imageList = arrayListOf<ImageData>()

    override fun getActivityTitle() =
        ""

    /**
     * Hides the default branding footer on this screen.
     */
    override fun getVisibilityOfFooterForDefaultBranding(): Int =
        View.GONE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_gallery_select_media)

        // The lateinit toolbar must be set here, before any read, or it throws.
        toolbar = findViewById(R.id.toolbar)

        setSupportActionBar(toolbar)

        // When no fragment carries this tag, the lookup yields null, the type check fails and the
        // field stays null.
        supportFragmentManager.findFragmentByTag("GALLERY_SELECT_MEDIA").let {
            if (it is GallerySelectMediaFragment) {
                gallerySelectMediaFragment = it
            }
        }

        if (imageList.isEmpty()) {

        }
    }

    override fun onToggleVisibility(visible: Boolean, @AnimRes animationRes: Int?) {

    }

}
