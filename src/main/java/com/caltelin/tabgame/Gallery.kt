/*
 * Runs a gallery screen that loads a gallery's details, its users and its photos through
 * controllers, shows the photos sorted in a timeline fragment, and lets the user add media from
 * the camera or a device picker. onCreate takes the timeline fragment and starts loading when the
 * image list is empty; the check-in result starts the users and photos requests, and each
 * finishing request calls afterLoadingGalleryData, which prepares the list only once all four
 * loaded flags are true. New media collected in onActivityResult waits in imagesToUpload until the
 * next onResume sends it to the uploader activity. Every change to the list or the sort order
 * passes through updateGalleryDataWithSort, which sorts imageList in place and hands it to the
 * timeline.
 */
package com.caltelin.tabgame

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar

import com.dorvario.camera.CameraHelper
import com.dorvario.client.RequestClient
import com.dorvario.client.download.FileToDownload
import com.dorvario.pixgallery.GalleryData
import com.dorvario.pixgallery.GalleryImageData
import com.dorvario.pixgallery.GalleryUtil
import com.dorvario.pixgallery.ResolverUtil
import com.dorvario.pixgallery.gallery.GalleryInteractionEnum
import com.dorvario.pixgallery.gallery.GalleryTimeLine
import com.dorvario.pixgallery.gallery.PhotoTimeLineAdapter
import com.nambimobile.widgets.efab.ExpandableFabLayout
import com.nambimobile.widgets.efab.FabOption
import com.caltelin.tabgame.activities.DefaultBackgroundActivity
import com.caltelin.tabgame.preferences.EventPreference
import com.caltelin.tabgame.preferences.SettingsPreference
import com.caltelin.tabgame.system.UseCase
import com.caltelin.tabgame.usecasecontroller.gallerycontroller.newgallery.GalleryCheckInController
import com.caltelin.tabgame.usecasecontroller.gallerycontroller.newgallery.GalleryGetPhotosController
import com.caltelin.tabgame.usecasecontroller.gallerycontroller.newgallery.GalleryUsersGetController

import java.io.File
import java.io.InputStream

private const val TAG = "Gallery"
private const val LOG_TAG = "Gallery"

class Gallery : DefaultBackgroundActivity(), GalleryTimeLine.OnGalleryInteractionListener {
	/**
	 * Sent to the uploader with the pending images; set by the picker branch (false) or the camera
	 * branch (true), so the last source to add media wins.
	 */
	private var cameraUsed: Boolean = false
	internal var galleryData: GalleryData = GalleryData()
	internal var imageList: ArrayList<GalleryImageData> = ArrayList()
	private lateinit var galleryTimeLine: GalleryTimeLine
	private lateinit var headerTitle: TextView
	private lateinit var galleryFab: ExpandableFabLayout
	private lateinit var galleryOptionAddPhoto: FabOption
	private lateinit var galleryOptionAddImages: FabOption

	/**
	 * The four flags are reset together in loadGalleryData and set by the request callbacks;
	 * afterLoadingGalleryData waits for all of them.
	 */
	internal var galleryLoaded: Boolean = false
	internal var usersLoaded: Boolean = false
	internal var imagesLoaded: Boolean = false
	internal var commentsLoaded: Boolean = false

	/**
	 * Set after the uploader or the detail screen returns, so onResume re-sorts and redraws the
	 * changed list.
	 */
	private var shouldRefresh = false
	/**
	 * Starts as newest first; onGalleryInteraction flips the direction or switches the key.
	 */
	private var sortOption: SortOption = SortOption.TIME
	private var sortDescending = true

	/**
	 * Filled in onActivityResult and emptied only when the uploader returns, so a non-empty list
	 * means an upload still has to be started.
	 */
	private var imagesToUpload: ArrayList<GalleryImageData> = ArrayList()

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_gallery)
		setSupportActionBar(findViewById<View>(R.id.toolbar) as Toolbar)

		// The timeline is looked up by tag and must be a GalleryTimeLine before any of the
		// galleryTimeLine calls below.
		val fragment = supportFragmentManager.findFragmentByTag("GALLERY_FRAGMENT")
		if (fragment is GalleryTimeLine) {
			galleryTimeLine = fragment
		}
		val apiUrl = SettingsPreference.getBaseUrl()
		galleryTimeLine.initGallery(apiUrl)
		// The refresh indicator stays on until the list is shown or the check-in fails.
		galleryTimeLine.setRefreshing(true)

		galleryTimeLine.showReportOption = true
		galleryTimeLine.showDownloadOption = false

		headerTitle = findViewById(R.id.gallery_header_title)
		galleryFab = findViewById<ExpandableFabLayout>(R.id.gallery_fab_layout)
		galleryOptionAddPhoto = findViewById(R.id.gallery_option_take_media)
		galleryOptionAddImages = findViewById(R.id.gallery_option_add_media)
		// Runs last so that headerTitle and the fab views are already bound when the load
		// callbacks touch them.
		loadGalleryDataIfEmpty()
	}

	override fun onResume() {
		super.onResume() // Always call the superclass method first

		// images captured by the camera or picked from the device are handed to the uploader
		if (imagesToUpload.isNotEmpty()) {
			val intent = Intent(this@Gallery, GalleryUploader::class.java)
			intent.putExtra(KEY_GALLERY_DATA, galleryData)
			intent.putExtra(KEY_IMAGES_TO_UPLOAD, imagesToUpload)
			intent.putExtra(KEY_CAMERA_USED, cameraUsed)
			startActivityForResult(intent, REQUEST_CODE_UPLOADER)
		}

		// re-sort and show the current image list
		if (shouldRefresh) {
			updateGalleryDataWithSort()
		}
	}

	// results from the uploader, the detail view, the photo picker and the camera
	override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
		super.onActivityResult(requestCode, resultCode, intent)

		when (requestCode) {
			REQUEST_CODE_UPLOADER -> {
				Log.d(TAG, "--onActivityResult_REQUEST_CODE_UPLOADER: " + this.imageList.size)
				if (resultCode == RESULT_OK) {
					// Images the uploader reports as added are appended to the list; a missing
					// extra adds nothing.
					val newImages = intent?.extras?.getParcelableArrayList<GalleryImageData>("KEY_NEW_IMAGES_ADDED") ?: ArrayList()

					this.imageList.addAll(newImages)
				}
				//clear images to upload after we are done w/ upload - otherwise these would be uploaded on resume again
				imagesToUpload.clear()
				Log.d(TAG, "--imageList_after: " + this.imageList.size)
				this.logImageList()
				shouldRefresh = true
			}
			REQUEST_CODE_DETAIL -> {
				if (resultCode == RESULT_OK) {
					Log.d(TAG, "--onActivityResult_REQUEST_CODE_DETAIL: " + this.imageList.size)
					// The detail screen can return a changed list, which replaces the current one;
					// if the extra is missing the current list is kept.
					this.imageList = intent?.extras?.getParcelableArrayList("KEY_IMAGES_UPDATED") ?: imageList
					Log.d(TAG, "--imageList_after: " + this.imageList.size)
					this.logImageList()
					shouldRefresh = true
				}
			}
			REQUEST_CODE_PICK_PHOTO -> {
				if (resultCode == RESULT_OK) {
					val imgUri: Uri? = intent?.data
					if (imgUri != null) {
						Log.d(TAG, "--onActivityResult_REQUEST_CODE_PICK_PHOTO: " + imgUri)

						val contentResolver = applicationContext.contentResolver

						val mimeType = ResolverUtil.getMimeType(contentResolver, imgUri)
						Log.d(TAG, "--mimeType: " + mimeType)

						val filename = ResolverUtil.getFileName(contentResolver, imgUri)
						// On a null file the error toast is shown and the result is dropped before
						// anything is decoded.
						val newFile = fileInFolder(Constants.getPixLibPath(this), filename)
						if (newFile == null) {
							Toast.makeText(this, getString(R.string.an_error_occured), Toast.LENGTH_SHORT).show()
							return
						}
						val imageToGallery = GalleryImageData(newFile)

						// The MIME type decides how the content is stored: images are decoded as
						// bitmaps, videos copied as video, and any other type only shows the error
						// toast.
						if (mimeType.startsWith("image/")) {
							ResolverUtil.decodeAndStoreBitmap(contentResolver, imgUri, imageToGallery.file)
						} else if (mimeType.startsWith("video/")) {
							ResolverUtil.decodeAndStoreVideo(contentResolver, imgUri, imageToGallery.file)
						} else {
							Toast.makeText(this, getString(R.string.an_error_occured), Toast.LENGTH_SHORT).show()
						}

						Log.d(TAG, "--" + imageToGallery)
						// Only a file that was actually written is queued for upload, so an
						// unsupported type or a failed decode adds nothing.
						if (imageToGallery.exists()) {
							imagesToUpload.add(imageToGallery)
							cameraUsed = false
						}
					}
				}
			}
			else -> {
				// Any request code not matched above is handed to CameraHelper; every file it
				// returns is queued and marks the batch as camera-made.
				val imageFiles = CameraHelper.handleActivityResult(requestCode, resultCode, intent)
				for (imageToUpload in imageFiles) {
					Log.d(TAG, "--onActivityResult_CameraHelper_add: " + imageToUpload)
					imagesToUpload.add(GalleryImageData(imageToUpload.absoluteFilePath()))
					cameraUsed = true
				}
			}
		}
	}

	// file for a picked item's display name, kept to its last name segment inside the folder
	private fun fileInFolder(folder: String, displayName: String?): File? {
		// Only the last name segment of the display name is kept, so "a/b/c.jpg" becomes "c.jpg";
		// a null display name becomes the text "null" through toString.
		val name = File(displayName.toString()).name
		// Empty, "." and ".." names would not point at a file inside the folder, so the caller
		// gets null and shows an error.
		if (name.isEmpty() || name == "." || name == "..") {
			return null
		}
		// Folder and name are joined by plain string concatenation, so the folder path has to end
		// with a separator.
		return File(folder + name)
	}

	// copies the stream into the file at path, closing both
	fun InputStream.toFile(path: String) {
		use { input ->
			File(path).outputStream().use { input.copyTo(it) }
		}
	}

	// writes the stream into this file; the stream itself stays open
	fun File.copyInputStreamToFile(inputStream: InputStream) {
		this.outputStream().use { fileOut ->
			inputStream.copyTo(fileOut)
		}
	}

	fun onAddImagesClick(view: View) {
		// When requestStoragePermission returns true the picker opens at once; the lambda is
		// handed over for the other case.
		if (requestStoragePermission({ this.startGalleryImageGetter() }, null)) {
			this.startGalleryImageGetter()
		}
	}

	private fun startGalleryImageGetter() {
		val intent = Intent(Intent.ACTION_GET_CONTENT)
		intent.addCategory(Intent.CATEGORY_OPENABLE)
		intent.type = "*/*"
		intent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/jpeg", "image/png", "video/mp4"))
		startActivityForResult(intent, REQUEST_CODE_PICK_PHOTO)
	}

	fun onAddPhotosClick(view: View) {
		// Captured files are written to the library folder and come back through the else branch
		// of onActivityResult.
		CameraHelper.startCameraForMultipleFiles(this, Constants.getPixLibPath(this), false, false)
	}

	override fun onGalleryInteraction(galleryInteractionEnum: GalleryInteractionEnum?) {
		Log.d(TAG, "--onGalleryInteraction: " + galleryInteractionEnum)
		when (galleryInteractionEnum) {
			GalleryInteractionEnum.UPDATE_GALLERY -> this.loadGalleryData()
			// Tapping the active key flips the direction, while a new key starts descending; for
			// example TIME descending tapped again gives TIME ascending, and then LIKES gives
			// LIKES descending.
			GalleryInteractionEnum.IMAGE_SORT_TIME      -> {
				if (sortOption == SortOption.TIME) {
					sortDescending = !sortDescending
				} else {
					sortOption = SortOption.TIME
					sortDescending = true
				}
				updateGalleryDataWithSort()
			}
			GalleryInteractionEnum.IMAGE_SORT_LIKES     -> {
				if (sortOption == SortOption.LIKES) {
					sortDescending = !sortDescending
				} else {
					sortOption = SortOption.LIKES
					sortDescending = true
				}
				updateGalleryDataWithSort()
			}
			GalleryInteractionEnum.IMAGE_SORT_COMMENTS  -> {
				if (sortOption == SortOption.COMMENTS) {
					sortDescending = !sortDescending
				} else {
					sortOption = SortOption.COMMENTS
					sortDescending = true
				}
				updateGalleryDataWithSort()
			}
			else                                        -> {
			}
		}
	}

	override fun onGalleryInteraction(galleryInteractionEnum: GalleryInteractionEnum?, isEditing: Boolean) {
		Log.d(TAG, "--onGalleryInteraction: " + galleryInteractionEnum + ", isEditing: " + isEditing)
		if (galleryInteractionEnum == GalleryInteractionEnum.GALLERY_SELECT_MULTIPLE) {
			// The options menu is rebuilt so it matches the selection mode.
			invalidateOptionsMenu()
		}
	}

	override fun onGalleryInteraction(galleryInteractionEnum: GalleryInteractionEnum?, isEditing: Boolean, viewHolder: PhotoTimeLineAdapter.ViewHolder?) {
		Log.d(TAG, "--onGalleryInteraction: " + galleryInteractionEnum + " isEditing: " + isEditing)
		if (galleryInteractionEnum == GalleryInteractionEnum.ITEM_CLICK) {
			// In editing mode a tap only toggles the item's selection; otherwise the detail screen
			// opens at the tapped position with reporting allowed and deleting limited to the
			// owner, and its result comes back under REQUEST_CODE_DETAIL.
			if (isEditing) {
				viewHolder!!.toggleSelected()
			} else {
				val intent = Intent(this, GalleryDetail::class.java)
				intent.putExtra(KEY_GALLERY_DATA, galleryData)
				intent.putExtra(KEY_IMAGE_LIST, imageList)
				intent.putExtra("KEY_SELECTED", viewHolder?.bindingAdapterPosition)
				intent.putExtra("KEY_ALLOW_REPORT", true)
				intent.putExtra("KEY_ALLOW_UNREPORT", false)
				intent.putExtra("KEY_ALLOW_DELETE", false)
				intent.putExtra("KEY_ALLOW_DELETE_IF_OWNER", true)
				startActivityForResult(intent, REQUEST_CODE_DETAIL)
			}
		}
	}

	override fun onGalleryInteraction(galleryInteractionEnum: GalleryInteractionEnum?, images: ArrayList<GalleryImageData>?) {
		Log.d(TAG, "--onGalleryInteraction: " + galleryInteractionEnum + " selectedImages: " + images)
	}

	/**
	 * Every entry equal to imageData is replaced by the passed instance, so the list holds its
	 * newer fields, and then the list is re-sorted and shown.
	 */
	fun imageUploaded(imageData: GalleryImageData) {
		Log.d(TAG, "--imageUploaded: " + imageData)
		(imageList.withIndex()).forEach { (i, it) ->
			if (it == imageData) {
				Log.d(TAG, "--from: " + it)
				imageList[i] = imageData
			}
		}
		updateGalleryDataWithSort()
	}

	private fun loadGalleryDataIfEmpty() {
		if (imageList.isEmpty()) {
			loadGalleryData()
		}
	}

	/**
	 * Clearing the flags first makes afterLoadingGalleryData wait for this round's callbacks and
	 * not act on an earlier load's state.
	 */
	private fun loadGalleryData() {
		galleryLoaded = false
		usersLoaded = false
		imagesLoaded = false
		commentsLoaded = false

		GalleryCheckInController(
			this,
			{ results ->
				galleryData = results
				val playerIdString = SettingsPreference.getPlayerID()
				// A player ID that is not a number, such as an empty string, becomes user ID 0.
				galleryData.userId = try {
					playerIdString.toLong()
				} catch (e: NumberFormatException) {
					0L
				}
				galleryData.userName = EventPreference.getInstance().eventResponse.teamName ?: ""
				galleryLoaded = true

				val logoFileToDownload = FileToDownload.initWithPathAndUrl(Constants.getPixLogoPath(this), galleryData.logoUrl)
				// The logo is downloaded only when the URL gives a target file and that file is
				// not already on disk.
				if (logoFileToDownload != null && !logoFileToDownload.file.exists()) {
					RequestClient.downloadFile(UseCase.PHOTO_GET, logoFileToDownload, null, true)
				}

				SettingsPreference.storeEventToken(results.eventToken)
				headerTitle.text = galleryData.name

				// The users and photos requests start only after check-in, since they follow
				// galleryData and the stored event token; each callback sets its flags and then
				// checks whether everything is in.
				GalleryUsersGetController(this, { users ->
					galleryData.userList = users
					usersLoaded = true
					afterLoadingGalleryData()
				}, { }).execute()
				GalleryGetPhotosController(this, { photos ->
					imageList = ArrayList(photos.imagesList.filter { !it.isReported })
					imagesLoaded = true
					commentsLoaded = true
					afterLoadingGalleryData()
				}, { }).execute()
			},
			{ results ->
				galleryFab.visibility = View.INVISIBLE
				galleryTimeLine.setRefreshing(false)
			}).execute()
	}

	internal fun afterLoadingGalleryData() {
		Log.d(TAG, "--afterLoadingGalleryData: " + galleryLoaded + " && " + usersLoaded + " && " + imagesLoaded + " && " + commentsLoaded)
		if (galleryLoaded && usersLoaded && imagesLoaded && commentsLoaded) {
			// Each image gets the local library path, its relative URL prefixed with the gallery
			// base URL, and its uploader's name looked up in the loaded user list.
			imageList.forEach {
				it.filePath = Constants.getPixLibPath(this)
				it.fileUrl = galleryData.baseUrl + it.fileUrl
				it.userName = GalleryUtil.getUserName(galleryData, it.userId)
			}
			updateGalleryDataWithSort()

			updateFabButtonVisibility()
		}
	}

	/**
	 * Sorts imageList in place by the chosen key and direction, then always hands it to the
	 * timeline, even when a list of zero or one item needs no sort.
	 */
	private fun updateGalleryDataWithSort() {
		when (sortOption) {
			SortOption.TIME     ->
				if (sortDescending) {
					if (imageList.size > 1) {
						imageList.sortWith(compareByDescending { it.timeStamp.dateLong })
					}
				} else {
					if (imageList.size > 1) {
						imageList.sortWith(compareBy { it.timeStamp.dateLong })
					}
				}
			SortOption.LIKES    ->
				if (sortDescending) {
					if (imageList.size > 1) {
						imageList.sortWith(compareByDescending { it.likes })
					}
				} else {
					if (imageList.size > 1) {
						imageList.sortWith(compareBy { it.likes })
					}
				}
			SortOption.COMMENTS ->
				if (sortDescending) {
					if (imageList.size > 1) {
						imageList.sortWith(compareByDescending { it.commentsCount })
					}
				} else {
					if (imageList.size > 1) {
						imageList.sortWith(compareBy { it.commentsCount })
					}
				}
		}
		galleryTimeLine.setImages(imageList)
	}

	private fun updateFabButtonVisibility() {
		// Each option is enabled on its own from the gallery's permissions.
		galleryOptionAddPhoto.setFabOptionEnabled(galleryData.allowPhotos)
		galleryOptionAddImages.setFabOptionEnabled(galleryData.allowImages)

		// hide the fab when neither adding option is allowed; open it when the gallery is still empty
		if (!galleryData.allowPhotos && !galleryData.allowImages) {
			galleryFab.close()
			galleryFab.visibility = View.INVISIBLE
		} else {
			galleryFab.visibility = View.VISIBLE
			if (imageList.isEmpty()) {
				galleryFab.performClick()
			} else {
				galleryFab.close()
			}
		}
	}

	/**
	 * Wraps every plain file directly in the folder as an image and skips subfolders; a missing
	 * path or a non-folder gives an empty list.
	 */
	private fun getImagesInFile(files: File): ArrayList<GalleryImageData> {
		val images = ArrayList<GalleryImageData>()
		if (files.exists() && files.isDirectory) {
			(files.listFiles() ?: emptyArray()).forEach {
				if (!it.isDirectory) {
					images.add(GalleryImageData(it))
				}
			}
		}
		return images
	}

	private fun logImageList() {
		for (image in imageList) {
			Log.d(TAG, "--image: " + image)
		}
	}

	override fun getActivityTitle(): String {
		return ""
	}

	/**
	 * The default branding footer is always hidden on this screen.
	 */
	override fun getVisibilityOfFooterForDefaultBranding(): Int {
		return View.GONE
	}

	/**
	 * The request codes tell results apart in onActivityResult, and the keys name the extras
	 * shared with the uploader and the detail screen.
	 */
	companion object {
		const val REQUEST_CODE_UPLOADER = 432
		const val REQUEST_CODE_DETAIL = 2734
		const val REQUEST_CODE_PICK_PHOTO = 3894

		const val KEY_IMAGE_LIST = "KEY_IMAGE_LIST"
		const val KEY_GALLERY_DATA = "KEY_GALLERY_DATA"
		const val KEY_IMAGES_TO_UPLOAD = "KEY_IMAGES_TO_UPLOAD"
		const val KEY_CAMERA_USED = "KEY_CAMERA_USED"
	}
}
