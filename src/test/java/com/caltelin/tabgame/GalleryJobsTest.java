/*
 * Tests the photo gallery end to end: browsing and sorting, opening a photo to like, comment on,
 * delete and report it, and uploading from the device and from the camera. openGallery brings the
 * gallery up with three photos loaded. shownCaptions reads the order on screen by clicking the
 * first photo and reading the list handed to the detail view. Activities started for a result are
 * built from their recorded intents, and their results go back through returnResult, which pauses
 * and resumes the gallery around the delivery. The nested DevicePictures provider serves cache
 * files as content URIs for the device upload, and writePng writes the images that both upload
 * paths use.
 */
package com.caltelin.tabgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dorvario.camera.OpenCamera;
import com.dorvario.pixcore.model.ImageData;
import com.dorvario.pixgallery.comment.CommentsDialog;
import com.dorvario.pixgallery.detail.ImageDetailFragment;

import com.caltelin.tabgame.preferences.SettingsPreference;
import com.caltelin.tabgame.stubserver.StandInServer;
import com.dorvario.pixgallery.GalleryImageData;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The gallery jobs, each from Splash with the stand-in server's event 1 and its seed photos. */
// native graphics: the legacy ImageDecoder shadow has no SDK 35 decoder for a content provider's file (uploadPhotos);
// for the whole class, as ObjectBox loads its native library into one sandbox of a JVM only
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryJobsTest extends AppTest {

	static {
		// Routes Robolectric's log to standard output as soon as the class is loaded.
		System.setProperty("robolectric.logging", "stdout");
	}

	@Test
	public void browseGallery() throws Exception {
		Gallery gallery = openGallery().get();
		// The event token comes from the server and is stored; the users request must send the
		// same token back.
		assertEquals("gallery-1", SettingsPreference.getEventToken());
		assertTrue(sent("appusers/get").params.get("event_token").equals("gallery-1"));
		assertEquals("newest first", List.of("Bridge", "Fountain", "Tower"), shownCaptions(gallery));

		// Sorting by image time gives oldest first here, the reverse of the default order.
		shadowOf(gallery).clickMenuItem(R.id.action_sort_image_time);
		assertEquals(List.of("Tower", "Fountain", "Bridge"), shownCaptions(gallery));
		// Clicking the same sort item again reverses its order. With likes, the first click puts
		// Tower first and the second puts Fountain first.
		shadowOf(gallery).clickMenuItem(R.id.action_sort_image_likes);
		assertEquals(List.of("Tower", "Bridge", "Fountain"), shownCaptions(gallery));
		shadowOf(gallery).clickMenuItem(R.id.action_sort_image_likes);
		assertEquals(List.of("Fountain", "Bridge", "Tower"), shownCaptions(gallery));
		// The first comments click gives the same order as the previous likes sort. The second
		// click reverses it to fewest comments first.
		shadowOf(gallery).clickMenuItem(R.id.action_sort_image_comments);
		assertEquals(List.of("Fountain", "Bridge", "Tower"), shownCaptions(gallery));
		shadowOf(gallery).clickMenuItem(R.id.action_sort_image_comments);
		assertEquals(List.of("Tower", "Bridge", "Fountain"), shownCaptions(gallery));

		// Photo loads are counted before the reload, because the loads from opening the gallery
		// stay in the server's list.
		int loads = count("appfotos/get");
		shadowOf(gallery).clickMenuItem(R.id.action_reload);
		waitUntil("the photos to be loaded again", () -> count("appfotos/get") == loads + 1);
		// The reloaded list must keep the sort chosen last, fewest comments first, rather than
		// return to the default order.
		waitUntil("the reloaded photos", () -> shownCaptions(gallery).size() == 3);
		assertEquals("still by fewest comments", List.of("Tower", "Bridge", "Fountain"), shownCaptions(gallery));
	}


	@Test
	public void openPhoto() throws Exception {
		ActivityController<Gallery> gallery = openGallery();
		// Position 0 is Bridge in the default newest-first order, and the detail view opens on it.
		ShadowActivity.IntentForResult opened = openPhoto(gallery.get(), 0);
		GalleryDetail detail = Robolectric.buildActivity(GalleryDetail.class, opened.intent).setup().get();
		assertEquals("Bridge", caption(shownPage(detail)));
		((ViewPager) detail.findViewById(R.id.viewpager)).setCurrentItem(1);
		// shownPage returns the resumed fragment, which after the page change is Fountain's.
		ImageDetailFragment page = shownPage(detail);
		assertEquals("Fountain", caption(page));

		TextView likes = page.getView().findViewById(R.id.image_likes);
		likes.performClick();
		waitUntil("the like", () -> count("appfoto/like") == 1);
		// Fountain's id on the server is 502, so the like is sent for that id.
		assertEquals("502", sent("appfoto/like").params.get("fotoId"));
		assertEquals("1", likes.getText().toString());
		likes.performClick();
		waitUntil("the unlike", () -> count("appfoto/unlike") == 1);
		// After unliking, the count text is a single space rather than 0, so zero likes shows as
		// blank.
		assertEquals(" ", likes.getText().toString());

		page.getView().findViewById(R.id.image_comments).performClick();
		// Idles so the comments dialog fragment is committed before it is looked up by its tag.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		CommentsDialog comments = (CommentsDialog) page.getChildFragmentManager().findFragmentByTag("Comments");
		RecyclerView list = comments.getView().findViewById(R.id.comments_recycler);
		waitUntil("the photo's two comments", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
		assertEquals("502", sent("appfotocomments/get").params.get("fotoId"));
		((EditText) comments.getView().findViewById(R.id.comment_user_write)).setText("Great view");
		comments.getView().findViewById(R.id.comment_send).performClick();
		waitUntil("the written comment", () -> list.getAdapter().getItemCount() == 3);
		assertEquals("Great view", sent("appfotocomments/create").params.get("comment"));
		// The page's comment count follows the dialog: two loaded comments plus the one written
		// give 3.
		assertEquals("3", ((TextView) page.getView().findViewById(R.id.image_comments)).getText().toString());
		comments.dismiss();

		shadowOf(detail).clickMenuItem(R.id.action_delete);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming the delete finishes the detail view, which is why the wait is on isFinishing.
		waitUntil("the own photo deleted", detail::isFinishing);
		assertEquals("502", sent("appfoto/delete").params.get("fotoId"));
		// Handing the detail's result back makes the gallery drop the deleted photo, leaving
		// Bridge and Tower.
		returnResult(gallery, opened, detail);
		assertEquals(List.of("Bridge", "Tower"), shownCaptions(gallery.get()));

		// Position 0 is still Bridge, and the report below is sent for its id, 503.
		opened = openPhoto(gallery.get(), 0);
		detail = Robolectric.buildActivity(GalleryDetail.class, opened.intent).setup().get();
		shadowOf(detail).clickMenuItem(R.id.action_report);
		// Reporting finishes the detail view at once, before the request has been seen.
		assertTrue(detail.isFinishing());
		waitUntil("the report", () -> count("appfotos/report") == 1);
		// fotoIds is sent as ids each followed by a comma, here a single id: 503 becomes "503,".
		assertEquals("503,", sent("appfotos/report").params.get("fotoIds"));
		returnResult(gallery, opened, detail);
		// A reported photo is also removed from the time line, leaving only Tower.
		assertEquals(List.of("Tower"), shownCaptions(gallery.get()));
	}

	@Test
	public void uploadPhotos() throws Exception {
		// Grants the media, storage and camera permissions up front, so neither upload path stops
		// at a permission request.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
				Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
		// Registers the provider under its authority, so content URIs with that authority resolve
		// to files in the cache folder.
		Robolectric.buildContentProvider(DevicePictures.class).create(DevicePictures.AUTHORITY);
		ActivityController<Gallery> gallery = openGallery();

		// a picture from the device
		writePng(new File(RuntimeEnvironment.getApplication().getCacheDir(), "holiday.png"));
		gallery.get().findViewById(R.id.gallery_option_add_media).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(gallery.get()).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		// The picker's answer is a content URI naming the file just written. DevicePictures maps
		// its last segment back to that file.
		returnResult(gallery, pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://" + DevicePictures.AUTHORITY + "/holiday.png")));
		upload(gallery, "Our team");
		StandInServer.Request sent = sent("appfoto/upload");
		assertEquals("Our team", sent.params.get("caption"));
		// An upload from the gallery is sent as not being a solution image, with the value 0.
		assertEquals("0", sent.params.get("isSolutionImage"));
		assertNotNull("sent as multipart with the file", sent.fileName);
		// The new photo comes first, because it is the newest.
		assertEquals(List.of("Our team", "Bridge", "Fountain", "Tower"), shownCaptions(gallery.get()));

		// a photo from the camera
		gallery.get().findViewById(R.id.gallery_option_take_media).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(gallery.get()).getNextStartedActivityForResult();
		assertEquals(OpenCamera.class.getName(), camera.intent.getComponent().getClassName());
		// The camera intent names its target folder, and the shot is written there as the camera
		// would write it.
		File shot = writePng(new File(camera.intent.getStringExtra("KEY_TARGET_FOLDER"), "shot.png"));
		ArrayList<ImageData> taken = new ArrayList<>(List.of(new ImageData(shot)));
		returnResult(gallery, camera, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("KEY_RESULT_MEDIA", taken));
		upload(gallery, "At the tower");
		assertEquals(2, count("appfoto/upload"));
		// Three seed photos plus two uploads give five items in the time line.
		assertEquals(5, timeLine(gallery.get()).getAdapter().getItemCount());
	}

	// ---------------------------------------------------------------- helpers

	/** From Splash as the logged-in player with event 1 to the main menu's photo gallery, its photos loaded. */
	private ActivityController<Gallery> openGallery() throws Exception {
		Player player = mainMenuWithMainEvent();
		// The photo menu entry shows only after the event has loaded, so it is polled before the
		// click.
		waitUntil("the photo menu", () -> player.findViewById(R.id.homeMenuPhoto).isShown());
		player.findViewById(R.id.homeMenuPhoto).performClick();
		Intent[] started = new Intent[1];
		// Each poll takes one started intent and keeps waiting unless it is for Gallery. Any other
		// intent taken this way is consumed.
		waitUntil("Gallery to be started", () -> (started[0] = shadowOf(player).getNextStartedActivity()) != null
				&& started[0].getComponent().getClassName().equals(Gallery.class.getName()));
		ActivityController<Gallery> gallery = Robolectric.buildActivity(Gallery.class, started[0]).setup();
		// Three photos in the time line marks the end of the initial load.
		waitUntil("the photos in the time line", () -> timeLine(gallery.get()).getAdapter().getItemCount() == 3);
		return gallery;
	}

	/** Clicks the time line's photo at the position; answers the detail view it starts. */
	private static ShadowActivity.IntentForResult openPhoto(Gallery gallery, int position) {
		// holder lays the list out when needed, so the item view exists and its click starts the
		// detail view for a result.
		holder(gallery, position).itemView.performClick();
		ShadowActivity.IntentForResult opened = shadowOf(gallery).getNextStartedActivityForResult();
		assertEquals(GalleryDetail.class.getName(), opened.intent.getComponent().getClassName());
		return opened;
	}

	/** The detail view's page that is shown. */
	private static ImageDetailFragment shownPage(GalleryDetail detail) {
		// Idles first so a page change has taken effect. Only the resumed page counts as shown,
		// because neighbouring pages can also be created.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		for (Fragment f : detail.getImagePager().getChildFragmentManager().getFragments()) {
			if (f instanceof ImageDetailFragment && f.isResumed()) return (ImageDetailFragment) f;
		}
		// Fails the test when no page fragment is resumed.
		throw new AssertionError("no page shown");
	}

	private static String caption(ImageDetailFragment page) {
		return ((TextView) page.getView().findViewById(R.id.image_caption)).getText().toString();
	}

	/** The finished activity's result handed back to the gallery, as Android does when it returns to it. */
	private static void returnResult(ActivityController<Gallery> gallery, ShadowActivity.IntentForResult started, Activity finished) {
		// Reads the result code and intent that the finished activity set, through its shadow.
		returnResult(gallery, started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	private static void returnResult(ActivityController<Gallery> gallery, ShadowActivity.IntentForResult started, int resultCode, Intent data) {
		// Pausing, receiving and then resuming follows Android's order, where the result is
		// delivered while the activity is paused, before it resumes.
		gallery.pause();
		shadowOf(gallery.get()).receiveResult(started.intent, resultCode, data);
		gallery.resume();
		// Idles so the work the result handler posted runs before the caller asserts.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** The uploader that the gallery starts for its new photo: caption written, sent, its result handed back. */
	private void upload(ActivityController<Gallery> gallery, String caption) {
		// Counts uploads before sending, so the wait below looks for exactly one new upload.
		int uploads = count("appfoto/upload");
		ShadowActivity.IntentForResult started = shadowOf(gallery.get()).getNextStartedActivityForResult();
		assertEquals(GalleryUploader.class.getName(), started.intent.getComponent().getClassName());
		GalleryUploader uploader = Robolectric.buildActivity(GalleryUploader.class, started.intent).setup().get();
		((EditText) uploader.findViewById(R.id.gallery_uploader_caption)).setText(caption);
		shadowOf(uploader).clickMenuItem(R.id.action_send);
		// The uploader can finish before the server has the request, so both are waited for.
		waitUntil("the uploader to finish", uploader::isFinishing);
		waitUntil("the upload", () -> count("appfoto/upload") == uploads + 1);
		returnResult(gallery, started, uploader);
	}

	private static File writePng(File file) throws Exception {
		// Creates the parent folders, so the write also works in the camera's target folder.
		file.getParentFile().mkdirs();
		// A blank 40 by 30 RGB image, encoded as PNG by the JVM's ImageIO rather than by Android.
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB);
		javax.imageio.ImageIO.write(image, "png", file);
		return file;
	}

	/** The device's pictures, as the photo picker hands them over: content URIs of files in the app's cache folder. */
	public static class DevicePictures extends ContentProvider {
		/**
		 * Must match the authority in the content URIs that the test builds.
		 */
		static final String AUTHORITY = "device.pictures";

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			// Every URI is reported as a PNG, whatever its name.
			return "image/png";
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// Answers the two openable columns: the display name from the URI's last segment and
			// the size from the file's length. The projection, selection and sort order are
			// ignored.
			MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
			cursor.addRow(new Object[]{uri.getLastPathSegment(), file(uri).length()});
			return cursor;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// Opens the cache file read-only; this throws FileNotFoundException if the file is
			// missing.
			return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
		}

		private File file(Uri uri) {
			// Only the last segment is used, so any path under the authority that ends in the same
			// name maps to the same cache file.
			return new File(getContext().getCacheDir(), uri.getLastPathSegment());
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Writes are not supported: insert returns null, and delete and update report zero
			// rows.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	private static RecyclerView timeLine(Gallery gallery) {
		return gallery.findViewById(R.id.gallery_recycler_view);
	}

	/** The captions of the time line's photos in their order, as the detail view opened from the first one shows them. */
	private static List<String> shownCaptions(Gallery gallery) {
		// Idles so pending adapter updates are bound before the first item is clicked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The click starts the detail view with the full list as it is shown. Reading that intent
		// also takes it off the queue of started activities.
		holder(gallery, 0).itemView.performClick();
		Intent detail = shadowOf(gallery).getNextStartedActivity();
		// Each entry is cast to GalleryImageData to read its caption.
		ArrayList<Parcelable> images = detail.getParcelableArrayListExtra(Gallery.KEY_IMAGE_LIST);
		return images.stream().map(i -> ((GalleryImageData) i).getCaption()).collect(Collectors.toList());
	}

	private static RecyclerView.ViewHolder holder(Gallery gallery, int position) {
		shadowOf(android.os.Looper.getMainLooper()).idle();
		RecyclerView list = timeLine(gallery);
		RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
		// When no holder is bound yet, the list is measured and laid out at 480 by 800 pixels and
		// asked again. The result can still be null for a position outside that area.
		if (holder == null) {
			list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			list.layout(0, 0, 480, 800);
			holder = list.findViewHolderForAdapterPosition(position);
		}
		return holder;
	}

	private StandInServer.Request sent(String path) {
		// Takes the newest request for the path: reduce keeps the last element, and orElseThrow
		// fails when there is none.
		return server.receivedRequests().stream().filter(r -> r.path.equals(path)).reduce((a, b) -> b).orElseThrow();
	}

	private int count(String path) {
		// Counts all requests for the path so far, so callers compare it against a count taken
		// earlier.
		return (int) server.receivedRequests().stream().filter(r -> r.path.equals(path)).count();
	}
}
