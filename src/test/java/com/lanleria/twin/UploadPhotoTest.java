/*
 * Tests the photo screens. Picking or taking a picture returns a result that triggers an upload.
 * The edit screen deletes photos and hands the remaining URL list back. The file helpers shrink
 * large images and turn URIs into paths. Real JPEGs are written with ImageIO into temp files so
 * the app has decodable images, and backend state is read back with a fresh TwinServer.
 */
package com.lanleria.twin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.GridView;

import com.lanleria.twin.api.dto.PhotoDto;
import com.lanleria.twin.api.dto.ResultDto;
import com.lanleria.twin.server.AsyncTwinServer;
import com.lanleria.twin.server.IServerResultListener;
import com.lanleria.twin.server.TwinServer;
import com.viewpagerindicator.CirclePageIndicator;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UploadPhotoTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
	}

	/**
	 * Writes an all-black w by h JPEG into f and returns the same file.
	 */
	static File jpeg(File f, int w, int h) throws Exception {
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", f);
		return f;
	}

	/**
	 * Throws NullPointerException if no alert dialog has been shown.
	 */
	static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void avatarAndPhotoUploadThenPhotoIsDeleted() throws Exception {
		// Stores a session that the upload screen then uses.
		TestSupport.sendNumber("ula@example.com", 5);
		UploadPhotoActivity a = TestSupport.start(UploadPhotoActivity.class, null);
		a.uploadAvatarPhoto(null);
		Intent choose = shadowOf(a).getNextStartedActivityForResult().intent;
		// Answers the picker with a file URI to a real 64 by 48 image, as a gallery would.
		shadowOf(a).receiveResult(choose, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg(File.createTempFile("pic", ".jpg"), 64, 48))));
		TestSupport.idle();
		String avatar = new TwinServer().getUserFullProfile(a.getSessionId(), null).getAvatarUrl();
		assertEquals(avatar, a.getUserInformationDto().getAvatarUrl());
		a.takePicture(a.findViewById(R.id.userPhoto));
		Intent take = shadowOf(a).getNextStartedActivityForResult().intent;
		// The camera Intent names an output URI. The test writes the image there itself, then
		// returns RESULT_OK with no data, as a camera does.
		jpeg(new File(((Uri) take.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 64, 48);
		shadowOf(a).receiveResult(take, Activity.RESULT_OK, null);
		TestSupport.idle();
		GridView grid = (GridView) a.findViewById(R.id.userPhotoGrid);
		String photo = a.photoAdapter.getItem(0).getUrl();
		// Only the non-avatar photo is listed in the grid.
		assertEquals(1, grid.getCount());

		grid.performItemClick(null, 0, 0);
		Intent view = shadowOf(a).getNextStartedActivityForResult().intent;
		EditProfilePhotoActivity v = Robolectric.buildActivity(EditProfilePhotoActivity.class, view).setup().get();
		RoboMenu menu = new RoboMenu(v);
		// The menu is built by hand. Item 0 asks for confirmation, and the positive button deletes
		// the shown photo.
		v.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		((RoboMenuItem) menu.getItem(0)).click();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
		assertEquals(0, new TwinServer().getUserPhotos(a.getSessionId()).getPhotoUrls().size());
		((RoboMenuItem) menu.getItem(0)).click();
		// With only the avatar left, a second delete is refused with a message.
		assertEquals(v.getString(R.string.cannotDeleteProfilePhoto), message());
		v.onBackPressed();
		// Leaving returns the remaining URLs, only the avatar. Handing that result to the upload
		// screen empties its grid.
		assertEquals(Arrays.asList(avatar), shadowOf(v).getResultIntent().getSerializableExtra(EditProfilePhotoActivity.URLS_LIST));
		shadowOf(a).receiveResult(view, Activity.RESULT_OK, shadowOf(v).getResultIntent());
		assertEquals(0, grid.getCount());
	}

	@Test
	public void eachDeleteRemovesTheAskedPhotoAfterASwipeOrAnEarlierDelete() throws Exception {
		TestSupport.sendNumber("dee@example.com", 7);
		UploadPhotoActivity a = TestSupport.start(UploadPhotoActivity.class, null);
		for (int i = 0; i < 3; i++) {
			a.uploadPhoto(null);
			shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg(File.createTempFile("pic", ".jpg"), 64, 48))));
			TestSupport.idle();
		}
		// Position 0 holds a dummy avatar entry, so the three uploaded photos sit at positions 1
		// to 3.
		ArrayList<String> urls = new ArrayList<>(Arrays.asList("avatar"));
		for (PhotoDto p : new TwinServer().getUserPhotos(a.getSessionId()).getPhotoUrls()) {
			urls.add(p.getUrl());
		}
		// Parcelled as the system delivers it, so each read of the extras gives a new list.
		Parcel parcel = Parcel.obtain();
		new Intent(a, EditProfilePhotoActivity.class).putExtra(ViewPhotosActivity.URLS_PARAMS, urls).putExtra(ViewPhotosActivity.CURRENT_PHOTO_URL, urls.get(1)).writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		EditProfilePhotoActivity v = Robolectric.buildActivity(EditProfilePhotoActivity.class, Intent.CREATOR.createFromParcel(parcel)).setup().get();
		CirclePageIndicator indicator = (CirclePageIndicator) v.findViewById(R.id.indicator);
		// Deletes urls[1], then swipes to position 3 before the reply arrives; the reply must
		// still remove urls[1]. The list becomes avatar, urls[2], urls[3], so position 1 is then
		// urls[2], and the second delete leaves avatar and urls[3].
		v.performDeletePhoto();
		indicator.setCurrentItem(3); // swiped on before the reply
		TestSupport.idle();
		indicator.setCurrentItem(1);
		v.performDeletePhoto();
		TestSupport.idle();
		v.onBackPressed();
		assertEquals(Arrays.asList("avatar", urls.get(3)), shadowOf(v).getResultIntent().getSerializableExtra(EditProfilePhotoActivity.URLS_LIST));
		// A service whose delete reply is null: the screen shows "Error:null" and keeps both
		// remaining URLs, while the backend still holds only urls[3].
		v.service = new AsyncTwinServer(v) {
			@Override
			public void deletePhoto(String sessionId, String url, IServerResultListener<ResultDto> listener) {
				listener.onFinish(null); // what an empty reply gives
			}
		};
		v.performDeletePhoto();
		assertEquals("Error:null", ShadowToast.getTextOfLatestToast());
		assertEquals(2, v.getUrls().size());
		List<PhotoDto> left = new TwinServer().getUserPhotos(a.getSessionId()).getPhotoUrls();
		assertEquals("1 " + urls.get(3), left.size() + " " + left.get(0).getUrl());
	}

	@Test
	public void cameraPhotoIsUploadedWhenTheActivityWasRecreated() throws Exception {
		TestSupport.sendNumber("rea@example.com", 9);
		ActivityController<UploadPhotoActivity> c = Robolectric.buildActivity(UploadPhotoActivity.class).setup();
		c.get().takePicture((View) null);
		Intent take = shadowOf(c.get()).getNextStartedActivityForResult().intent;
		jpeg(new File(((Uri) take.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 64, 48);
		// The activity is recreated between starting the camera and getting its result, so the
		// output path must outlive the first instance.
		c.recreate();
		shadowOf(c.get()).receiveResult(take, Activity.RESULT_OK, null);
		TestSupport.idle();
		assertEquals(1, new TwinServer().getUserPhotos(c.get().getSessionId()).getPhotoUrls().size());
	}

	@Test
	public void largeImagesShrinkAndFileUrisGiveTheirPath() throws Exception {
		File big = jpeg(File.createTempFile("big", ".jpg"), 1600, 2600), small = jpeg(File.createTempFile("small", ".jpg"), 700, 900);
		Activity a = Robolectric.buildActivity(UploadPhotoActivity.class).get();
		// A 1600 by 2600 image is halved on each side to 800 by 1300. The 700 by 900 image is
		// returned as the very same File.
		File shrunk = UploadPhotoActivity.checkFileForSize(a, big);
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(shrunk.getPath(), o);
		assertEquals("800x1300", o.outWidth + "x" + o.outHeight);
		assertSame(small, UploadPhotoActivity.checkFileForSize(a, small));
		File odd = new File(big.getParentFile(), "my pic#1.jpg");
		// A path with a space and a # comes back unchanged, and a plain file URI gives its path.
		assertEquals(odd.getPath(), UploadPhotoActivity.getRealPathFromURI(a, Uri.fromFile(odd)));
		assertEquals("/sdcard/a.jpg", UploadPhotoActivity.getRealPathFromURI(a, Uri.parse("file:///sdcard/a.jpg")));
	}

	@Test
	public void unreadablePickedFileIsNotUploaded() throws Exception {
		TestSupport.sendNumber("una@example.com", 1);
		UploadPhotoActivity a = TestSupport.start(UploadPhotoActivity.class, null);
		a.uploadPhoto(null);
		Intent choose = shadowOf(a).getNextStartedActivityForResult().intent;
		// A zero-byte file cannot be decoded, so the screen shows the unreadable-file dialog and
		// uploads nothing.
		shadowOf(a).receiveResult(choose, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(File.createTempFile("empty", ".jpg"))));
		TestSupport.idle();
		assertEquals(a.getString(R.string.cantReadFileMessage), message());
		assertEquals(0, new TwinServer().getUserPhotos(a.getSessionId()).getPhotoUrls().size());
	}
}
