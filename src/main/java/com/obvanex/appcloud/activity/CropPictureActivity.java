/*
 * Reads a picture through the content resolver, cuts its largest centred square, scales it to SIZE
 * by SIZE and uploads it as a multipart JPEG on a worker thread while a bare progress bar fills
 * the window. crop decodes twice through decode, bounds first and then pixels. upload writes the
 * request body by hand and reads the whole response. The activity finishes with RESULT_OK either
 * way, so a caller tells failure by an empty "result".
 */
package com.obvanex.appcloud.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.ProgressBar;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * 裁剪并上传头像: crops the picture of the intent's data Uri to a centred square, posts it as a
 * JPEG (multipart field "file") to the "requesturl" extra and returns the server's answer in the
 * "result" extra (empty when the upload failed).
 */
public class CropPictureActivity extends Activity {
	private static final String TAG = "CropPictureActivity";
	/** 头像边长 */
	private static final int SIZE = 300;
	private static final String BOUNDARY = "----CropPictureBoundary";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new ProgressBar(this));
		final Uri uri = getIntent().getData();
		final String requestUrl = getIntent().getStringExtra("requesturl");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Stays empty when cropping or uploading throws, so the caller still gets an
				// answer.
				String result = "";
				try {
					result = upload(requestUrl, crop(uri));
				} catch (Exception e) {
					Log.e(TAG, "crop or upload failed: " + uri, e);
				}
				setResult(RESULT_OK, new Intent().putExtra("result", result));
				finish();
			}
		}).start();
	}

	private Bitmap crop(Uri uri) throws Exception {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		decode(uri, opts);
		// Example: a 1200 by 900 picture gives 900 / 300 = 3. A picture under 300 px gives 0,
		// which is raised to 1 so there is no subsampling.
		opts.inSampleSize = Math.max(1, Math.min(opts.outWidth, opts.outHeight) / SIZE);
		opts.inJustDecodeBounds = false;
		Bitmap picture = decode(uri, opts);
		int side = Math.min(picture.getWidth(), picture.getHeight());
		// The offsets centre the square: a 400 by 300 bitmap gives side 300 at x 50, y 0.
		Bitmap square = Bitmap.createBitmap(picture, (picture.getWidth() - side) / 2, (picture.getHeight() - side) / 2, side, side);
		return Bitmap.createScaledBitmap(square, SIZE, SIZE, true);
	}

	/**
	 * Opens a new stream on each call, because the bounds-only pass consumes it. With
	 * inJustDecodeBounds set, decoding returns null and only the out sizes are filled in.
	 */
	private Bitmap decode(Uri uri, BitmapFactory.Options opts) throws Exception {
		InputStream in = getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, opts);
		} finally {
			in.close();
		}
	}

	/** Posts the picture and returns the response body. */
	private String upload(String requestUrl, Bitmap picture) throws Exception {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		HttpURLConnection conn = (HttpURLConnection) new URL(requestUrl).openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		OutputStream out = conn.getOutputStream();
		// The part header must end with a blank line before the image bytes, and the closing
		// boundary adds a trailing "--".
		out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"head.jpg\"\r\n"
				+ "Content-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
		jpeg.writeTo(out);
		out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		out.close();
		try {
			// The \A delimiter makes the whole body one token, and an empty body yields "". An
			// error status makes getInputStream throw, so run logs it.
			Scanner body = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A");
			return body.hasNext() ? body.next() : "";
		} finally {
			conn.disconnect();
		}
	}
}
