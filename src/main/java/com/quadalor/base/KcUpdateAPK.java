/*
 * Downloads from a URL on a background thread into the private file kc_update.apk, overwriting any
 * earlier download. It then posts to the main thread an ACTION_VIEW intent for that file with the
 * package-archive MIME type.
 */
package com.quadalor.base;


import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/** Downloads an update into the app's storage, then hands it to the package installer. */
public class KcUpdateAPK {

	private static final String TAG = "KcUpdateAPK";
	private static final String FILE_NAME = "kc_update.apk";
	private final Context mContext;

	public KcUpdateAPK(Context context) {
		// The application context lets the download thread, which can outlive any screen, hold no
		// activity.
		mContext = context.getApplicationContext();
	}

	public void DowndloadThread(final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Any I/O error on the way lands in the catch, where it is only logged and no
					// install is started.
					InputStream in = new URL(url).openStream();
					// world-readable, so the installer can read it (as the app's target SDK allows)
					@SuppressWarnings("deprecation")
					OutputStream out = mContext.openFileOutput(FILE_NAME, Context.MODE_WORLD_READABLE);
					byte[] buf = new byte[4096];
					for (int n; (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
					}
					in.close();
					out.close();
					// The install is posted only after both streams are closed, so the installer
					// reads the complete file.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							install(mContext.getFileStreamPath(FILE_NAME));
						}
					});
				} catch (Exception e) {
					CustomLog.e(TAG, "download failed: " + url, e);
				}
			}
		}).start();
	}

	private void install(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// NEW_TASK is required because the intent is started from the application context, not an
		// activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
