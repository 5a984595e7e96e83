/*
 * Gathers image helpers: sampled decoding from files, Base64 and content URIs, JPEG saving under
 * the app root path, display of local or remote images through the shared image loader with
 * rounded corners, and background downloads and unzips handed to FileUtils. Instances hold no
 * fields and the constructor keeps no context, so static and instance methods can be mixed freely.
 * The save and URI helpers report failure as false, null or an empty string instead of throwing.
 */
package com.pelrinex.citytoken.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 图片读取、压缩、保存、下载及显示
 */
public class ImageStore {
	/** 解码图片的最大像素数 */
	private static final int MAX_PIXELS = 1280 * 1280;

	public ImageStore(Context context) {
	}

	/** 本地文件根目录 */
	public String getRootPath() {
		return AppConstants.ROOT_PATH;
	}

	/** 按大小采样解码本地图片 */
	public Bitmap decodeSampledBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the bounds into options without allocating pixels, so the
		// sample size can be chosen before the real decode; MAX_PIXELS is 1280 × 1280 = 1,638,400.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = ViewUtil.calculateInSampleSize(options, -1, MAX_PIXELS);
		options.inJustDecodeBounds = false;
		// inJustDecodeBounds must be reset first, or this call would also return no bitmap.
		return BitmapFactory.decodeFile(path, options);
	}

	public Bitmap decodeBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}

	public Bitmap decodeBase64ToBitmap(String base64) {
		byte[] data = Base64Codec.decode(base64);
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	public boolean saveBitmap(String path, Bitmap bitmap) {
		try {
			writeBitmap(bitmap, new File(path));
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** 保存到根目录下的相对路径，返回完整路径；保存失败时返回 null */
	public String saveImageToPath(Bitmap bitmap, String relativePath) {
		String path = getRootPath() + relativePath;
		// relativePath is appended as is, so it needs its own leading separator if the root path
		// has no trailing one.
		return saveBitmap(path, bitmap) ? path : null;
	}

	static void writeBitmap(Bitmap bitmap, File file) throws IOException {
		if (file.getParentFile() != null) {
			// Missing parent directories are created first; a failed compress still closes the
			// stream and becomes an IOException.
			file.getParentFile().mkdirs();
		}
		OutputStream out = new FileOutputStream(file);
		try {
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
				throw new IOException("compress failed: " + file);
			}
		} finally {
			out.close();
		}
	}

	public static String bitmapToBase64(Bitmap bitmap) {
		if (bitmap == null) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 80 here, against 100 in writeBitmap, keeps the Base64 text smaller.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		return Base64Codec.encode(out.toByteArray());
	}

	public static String loadBitmapAsBase64(String path) {
		// The constructor ignores its context, so null is accepted; if decoding yields null the
		// result is an empty string.
		return bitmapToBase64(new ImageStore(null).decodeSampledBitmap(path));
	}

	public static String fileToBase64(String path) {
		return FileUtils.fileToBase64(new File(path));
	}

	public static Bitmap getBitmapFromUri(Uri uri, Activity activity) {
		try {
			return MediaStore.Images.Media.getBitmap(activity.getContentResolver(), uri);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 相册选图返回的图片路径 */
	public static String getPathFromIntent(Activity activity, Intent data) {
		if (data == null || data.getData() == null) {
			return null;
		}
		return getPathFromUri(activity, data.getData());
	}

	public static String getPathFromUri(Activity activity, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = activity.getContentResolver().query(uri,
				new String[]{MediaStore.Images.Media.DATA}, null, null, null);
		if (cursor == null) {
			// Without a cursor the URI path is returned as a fallback, while an empty cursor gives
			// null.
			return uri.getPath();
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * 显示图片：localPath 不为空时显示本地文件，否则显示网络图片 url
	 *
	 * @param radius 圆角（dp），0 为直角
	 */
	public static void displayImage(Context context, int radius, String localPath, String url, ImageView view) {
		String uri = localPath != null && localPath.length() > 0 ? "file://" + localPath : url;
		// The radius converts from dp to pixels rounded to nearest, e.g. 5 dp at density 1.5 gives
		// 7.5 + 0.5 = 8 px; 0 gives square corners.
		int px = (int) (radius * context.getResources().getDisplayMetrics().density + 0.5f);
		// Only network images are cached on disk, and RGB_565 uses 2 bytes per pixel instead of 4.
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(localPath == null || localPath.length() == 0)
				.bitmapConfig(Bitmap.Config.RGB_565).displayer(new RoundedBitmapDisplayer(px)).build();
		ImageLoader.getInstance().displayImage(uri, view, options);
	}

	public static void loadImage(Context context, int radius, String localPath, String url, ImageView view) {
		displayImage(context, radius, localPath, url, view);
	}

	/** 解压到目录 */
	public void unzip(String zipPath, String destDir) {
		FileUtils.unzipToDirectory(new File(zipPath), destDir);
	}

	public void unzip(InputStream in, String destDir) {
		try {
			FileUtils.unzip(in, destDir);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 后台下载到本地 */
	public void downloadZip(String url, String path) {
		download(url, path);
	}

	public void downloadImage(String url, String path) {
		download(url, path);
	}

	public void saveImage(String url, String path) {
		download(url, path);
	}

	private static void download(final String url, final String path) {
		// Each call starts its own thread and returns at once; failures are only logged, and no
		// result is handed back here.
		new Thread(new Runnable() {
			public void run() {
				try {
					FileUtils.download(url, new File(path), null, new Handler(Looper.getMainLooper()));
				} catch (IOException e) {
					Logger.log("ImageStore", "download failed " + url + " " + e);
				}
			}
		}).start();
	}
}
