/*
 * Static helpers for files on local storage: delete, read, write and Base64 conversion, zip and
 * unzip, copying a zip out of assets, saving a bitmap to the gallery, and downloading over HTTP on
 * a background thread. Several helpers catch IOException and only print it or report failure,
 * while unzipFileDeleteSource, zipFiles and the package-level readFile, writeFile, unzip and
 * download throw it to the caller.
 */
package com.pelrinex.citytoken.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * 文件读写、压缩解压与下载
 */
public class FileUtils {

	/** 下载进度回调，在主线程执行 */
	public interface ProgressListener {
		void onProgress(int progress);

		void onComplete();

		void onError(String message);
	}

	public static boolean fileExists(String path) {
		return new File(path).exists();
	}

	public static void deleteFile(String path) {
		File file = new File(path);
		// Only regular files are removed; a directory or missing path is left alone.
		if (file.isFile()) {
			file.delete();
		}
	}

	/** 删除目录下的所有内容，deleteSelf 为 true 时连同目录本身 */
	public static void deleteRecursively(String path, boolean deleteSelf) {
		delete(new File(path), deleteSelf);
	}

	public static void clearDirectory(String path) {
		delete(new File(path), false);
	}

	private static void delete(File file, boolean deleteSelf) {
		// listFiles is null for a plain file or a missing path, so recursion stops there; children
		// go first because a directory must be empty to be deleted.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child, true);
			}
		}
		if (deleteSelf) {
			file.delete();
		}
	}

	public static void prepareDir(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	/** Base64 内容解码后写入文件 */
	public static void decodeAndWriteFile(String base64, String path) {
		try {
			writeFile(Base64Codec.decode(base64), new File(path));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static String fileToBase64(File file) {
		try {
			return Base64Codec.encode(readFile(file));
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	static byte[] readFile(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			// Sizes the buffer from the file length and loops because read may return fewer bytes
			// than asked; if the file shrinks meanwhile, the tail stays zero.
			byte[] data = new byte[(int) file.length()];
			int off = 0;
			int n;
			while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
				off += n;
			}
			return data;
		} finally {
			in.close();
		}
	}

	static void writeFile(byte[] data, File file) throws IOException {
		// Creates missing parent directories; an existing file is overwritten.
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
	}

	/** 解压到目录，成功返回 true */
	public static boolean unzipToDirectory(File zipFile, String destDir) {
		try {
			InputStream in = new FileInputStream(zipFile);
			try {
				unzip(in, destDir);
			} finally {
				in.close();
			}
			// Returns false on any IOException; files already written by then remain.
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** 解压到目录，deleteSource 为 true 时删除压缩包 */
	public static void unzipFileDeleteSource(File zipFile, String destDir, boolean deleteSource) throws IOException {
		InputStream in = new FileInputStream(zipFile);
		try {
			unzip(in, destDir);
		} finally {
			in.close();
		}
		if (deleteSource) {
			zipFile.delete();
		}
	}

	static void unzip(InputStream in, String destDir) throws IOException {
		File dir = new File(destDir);
		// The trailing separator makes the prefix test exact, so a sibling such as "dest2" does
		// not pass for "dest".
		String root = dir.getCanonicalPath() + File.separator;
		ZipInputStream zin = new ZipInputStream(in);
		ZipEntry entry;
		while ((entry = zin.getNextEntry()) != null) {
			File out = new File(dir, entry.getName());
			// Entries whose resolved path falls outside destDir, such as "../x", are skipped.
			if (!out.getCanonicalPath().startsWith(root)) {
				continue;
			}
			if (entry.isDirectory()) {
				out.mkdirs();
				continue;
			}
			// Files can appear without a directory entry before them, so parents are created here.
			out.getParentFile().mkdirs();
			OutputStream os = new FileOutputStream(out);
			try {
				copy(zin, os);
			} finally {
				os.close();
			}
		}
	}

	public static void zipFiles(Collection<File> files, File zipFile) throws IOException {
		if (zipFile.getParentFile() != null) {
			zipFile.getParentFile().mkdirs();
		}
		ZipOutputStream zout = new ZipOutputStream(new FileOutputStream(zipFile));
		try {
			for (File file : files) {
				// Entries are named by file name only, so the archive is flat; two files with the
				// same name make putNextEntry throw a ZipException.
				zout.putNextEntry(new ZipEntry(file.getName()));
				InputStream in = new FileInputStream(file);
				try {
					copy(in, zout);
				} finally {
					in.close();
				}
				zout.closeEntry();
			}
		} finally {
			zout.close();
		}
	}

	/** 将 assets 中的压缩包复制到 destDir/fileName 后解压到 unzipDir */
	public static void extractAssetZip(Activity activity, String assetName, String destDir, String fileName, String unzipDir) {
		try {
			InputStream in = activity.getAssets().open(assetName);
			File zip = new File(destDir, fileName);
			zip.getParentFile().mkdirs();
			OutputStream out;
			// If the output cannot be opened, the asset stream is closed before rethrowing.
			try {
				out = new FileOutputStream(zip);
			} catch (IOException e) {
				in.close();
				throw e;
			}
			try {
				copy(in, out);
			} finally {
				out.close();
				in.close();
			}
			// unzipToDirectory reports failure only through its return value and a printed stack
			// trace.
			unzipToDirectory(zip, unzipDir);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 保存图片并通知图库 */
	public static void saveBitmapToGallery(Activity activity, Bitmap bitmap, String dir, String fileName) {
		File file = new File(dir, fileName);
		try {
			ImageStore.writeBitmap(bitmap, file);
			MediaStore.Images.Media.insertImage(activity.getContentResolver(), file.getAbsolutePath(), fileName, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The scan broadcast is sent even when writing failed.
		activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
	}

	/** 后台下载到 dir/fileName，进度与结果在主线程回调 */
	public static void downloadWithProgress(final String url, final String dir, final String fileName,
			final ProgressListener listener) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Runs on the new thread; listener must not be null here, and only IOException
					// is caught, so other exceptions end the thread without a callback.
					download(url, new File(dir, fileName), listener, handler);
					handler.post(new Runnable() {
						public void run() {
							listener.onComplete();
						}
					});
				} catch (final IOException e) {
					handler.post(new Runnable() {
						public void run() {
							listener.onError(e.getMessage());
						}
					});
				}
			}
		}).start();
	}

	static void download(String url, File dest, final ProgressListener listener, Handler handler) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(30000);
		try {
			// Any status other than 200 throws before the destination file is created.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			// -1 when the server gives no length, in which case progress stays 0.
			int total = conn.getContentLength();
			if (dest.getParentFile() != null) {
				dest.getParentFile().mkdirs();
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(dest);
			try {
				byte[] buf = new byte[8192];
				int n;
				long done = 0;
				int last = -1;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
					done += n;
					// Percentage of bytes so far, e.g. 8192 of 200000 gives 4; a post happens only
					// when the value changes, so there are at most 101 posts.
					final int progress = total > 0 ? (int) (done * 100 / total) : 0;
					if (listener != null && progress != last) {
						last = progress;
						handler.post(new Runnable() {
							public void run() {
								listener.onProgress(progress);
							}
						});
					}
				}
			} finally {
				// A read failure leaves the partly written file in place.
				out.close();
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}
}
