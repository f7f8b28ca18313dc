/*
 * Downloads a picture in the background and shows it in the given ImageView.
 */
package com.nearme.gamecenter.open.core.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Run with execute(url): the first parameter is fetched and decoded off the main thread, and the
 * bitmap is set on the view on the main thread in onPostExecute.
 */
public class ImageGetter extends AsyncTask<String, Void, Bitmap> {

	private ImageView mImageView;

	public ImageGetter(ImageView imageView) {
		mImageView = imageView;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(params[0]).openConnection();
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			// A failure to connect or read gives null, just like a stream BitmapFactory cannot
			// decode.
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		// On null the view keeps whatever image it already showed.
		if (result != null) {
			mImageView.setImageBitmap(result);
		}
	}
}
