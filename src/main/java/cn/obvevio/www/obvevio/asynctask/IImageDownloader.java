package cn.obvevio.www.obvevio.asynctask;

import android.graphics.Bitmap;

/**
 * 异步加载网络图片完成回调接口
 *
 */
public interface IImageDownloader {
	/**
	 * 网络图片加载完成以后回调
	 * @param bitmap 图片对象，可能为null
	 */
	void downloadComplete(Bitmap bitmap);	
}
