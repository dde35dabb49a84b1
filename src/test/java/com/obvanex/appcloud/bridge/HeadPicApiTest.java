/*
 * Drives the headpic bridge end to end. getInfo opens a picker sheet, and a button on it starts a
 * pick or a camera intent. The test answers that intent with a small PNG, runs the crop screen
 * that follows, and hands the crop result back to the window. A good upload is checked on the test
 * server and in the onFace script, and a failed one by its toast and an unchanged last script.
 */
package com.obvanex.appcloud.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.PopupWindow;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.obvanex.appcloud.TestApp;
import com.obvanex.appcloud.activity.CropPictureActivity;
import com.obvanex.appcloud.app_imusicapp8045.R;
import com.obvanex.appcloud.core.appui.api.HeadPic_API;

/** headpic: a picked or taken photo is cropped, uploaded, and the page gets its path. */
@RunWith(RobolectricTestRunner.class)
public class HeadPicApiTest extends BridgeCase {
	String before;

	@Before
	public void askForAPicture() {
		((HeadPic_API) api("headpic")).getInfo("{\"callback\":\"onFace\",\"upload_path\":\"" + server.rootPath() + "upload\"}");
		// Remembered so the failure test can show that no callback script was loaded afterwards.
		before = lastScript();
	}

	/** Clicks a button of the picker sheet and returns the intent it started for a result. */
	Intent choose(int button) {
		PopupWindow sheet = shadowOf(activity.getApplication()).getLatestPopupWindow();
		assertTrue(sheet.isShowing());
		// The click is what starts the intent, so the sheet must still be showing at this point.
		sheet.getContentView().findViewById(button).performClick();
		return shadowOf(activity).getNextStartedActivityForResult().intent;
	}

	static void writePicture(File file) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		// A real 60x40 PNG, so the crop screen gets an image it can decode.
		Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/** Runs the crop screen started after the photo came back and hands its result to the window. */
	CropPictureActivity crop(Uri expected) throws Exception {
		// Idles first so the window handles the photo result and starts the crop screen for a
		// result.
		idle();
		Intent cropIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(expected, cropIntent.getData());
		final CropPictureActivity crop = Robolectric.buildActivity(CropPictureActivity.class, cropIntent).setup().get();
		assertTrue(TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return crop.isFinishing();
			}
		}));
		// The crop screen's result code and intent are handed to the window by hand, just as the
		// photo result was.
		shadowOf(activity).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		idle();
		return crop;
	}

	@Test
	public void aPickedPhotoIsCroppedUploadedAndItsPathCalledBack() throws Exception {
		Intent pick = choose(R.id.btn_take_photo);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File picture = new File(activity.getCacheDir(), "picked.png");
		writePicture(picture);
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		crop(Uri.fromFile(picture));
		assertEquals(1, server.posts.size());
		assertTrue(server.posts.get(0), server.posts.get(0).startsWith("/app/upload"));
		String script = lastScript();
		assertTrue(script, script.startsWith("javascript:onFace(\""));
		// Index 18 is just past "javascript:onFace(", and dropping the closing parenthesis leaves
		// the quoted JSON string. For example, javascript:onFace("/p.png") parses as ["/p.png"]
		// and yields /p.png.
		String path = new JSONArray("[" + script.substring(18, script.length() - 1) + "]").getString(0);
		assertTrue(path, server.uploads.containsKey(path));
	}

	@Test
	public void aTakenPhotoIsCroppedAndAFailedUploadIsToldNotCalledBack() throws Exception {
		Intent take = choose(R.id.btn_pick_photo);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, take.getAction());
		Uri output = take.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		writePicture(new File(output.getPath()));
		// Stopping the server before the photo result makes the later upload fail.
		server.stop();
		// The result carries no data, since the camera wrote the photo to the EXTRA_OUTPUT uri.
		shadowOf(activity).receiveResult(take, Activity.RESULT_OK, null);
		crop(output);
		assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
		assertEquals(before, lastScript());
	}
}
