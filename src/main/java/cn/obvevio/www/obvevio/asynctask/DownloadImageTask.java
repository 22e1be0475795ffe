/*
 * Splits the work between doInBackground, which does all network and disk I/O, and onPostExecute,
 * which only passes the result on. A non-200 status, an I/O error or bytes that do not decode all
 * end as a null bitmap for the callback.
 */
package cn.obvevio.www.obvevio.asynctask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import cn.obvevio.www.service.mHttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 异步下载网络图片：下载后在 localDir 下保存一份（文件名取网址最后一段，SD卡不可用时不保存），
 * 在主线程回调 downloadComplete，失败时回调 null
 */
public class DownloadImageTask extends AsyncTask<Void, Void, Bitmap> {
	private String imageUrl;
	private String localDir;
	private IImageDownloader downloader;

	public DownloadImageTask(Context context, String imageUrl, String localDir,
			IImageDownloader downloader) {
		this.imageUrl = imageUrl;
		this.localDir = localDir;
		this.downloader = downloader;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		byte[] data;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(imageUrl).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// Any status other than 200 gives up at once; the finally block still disconnects.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			data = out.toByteArray();
		} catch (IOException e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		// The bytes are decoded before saving, so data that is not an image is never written to
		// disk.
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bitmap != null && mHttpRequest.SDcardCanUse) {
			try {
				File dir = new File(localDir);
				dir.mkdirs();
				FileOutputStream fos = new FileOutputStream(new File(dir,
						imageUrl.substring(imageUrl.lastIndexOf("/") + 1)));
				fos.write(data);
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		downloader.downloadComplete(bitmap);
	}
}
