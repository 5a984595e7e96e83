/*
 * Shows a list of pictures supplied as Base64 strings and decodes each into a bitmap when its row
 * is bound. getView calls decodeBitmap, which scales against the screen width measured once in the
 * constructor, and stores the result in the bitmaps list at the row's position. recycleBitmaps
 * frees every bitmap in that list; once it has run, rows showing those bitmaps must not be drawn
 * again.
 */
package com.pelrinex.citytoken.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.pelrinex.citytoken.util.ImageStore;
import com.pelrinex.citytoken.util.ViewUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class LicensePicAdapter extends BaseAdapter{
	
	private Context context;
	private ArrayList<String> base64Pics;
	private LayoutInflater inflater;
	/**
	 * Holder of the row bound most recently; it only means something during a getView call.
	 */
	private LicensePicHolder currentHolder;
	private ImageStore licenseHelper;
	/**用于Pic解码的辅助对象*/
	private DisplayMetrics displayMetrics;
	/**
	 * 用于图片缓存
	 */
	private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
	com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
	com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
	.showImageOnLoading(R.mipmap.me_unhead)
	.showImageOnFail(R.mipmap.me_unhead)
	.showImageForEmptyUri(R.mipmap.me_unhead)
	.cacheInMemory(true)
	.cacheOnDisc(false)
	.bitmapConfig(Bitmap.Config.RGB_565)//设置为RGB565比起默认的ARGB_8888要节省一半内存
	.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
	.build();//构建完成
	
	public LicensePicAdapter(Context context,ArrayList<String> base64Pics) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.base64Pics = base64Pics;
		licenseHelper = new ImageStore(this.context);
		// The context is cast to BaseCityActivity to reach its window manager, so any other kind
		// of context throws ClassCastException here.
		displayMetrics = new DisplayMetrics(); 
		((BaseCityActivity) this.context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are shown.
		return base64Pics != null ? base64Pics.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return base64Pics != null ? base64Pics.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_license_pic, parent, false);
			currentHolder = new LicensePicHolder();
			currentHolder.imageView = (ImageView) convertView.findViewById(R.id.image_view);
			convertView.setTag(currentHolder);
		} else {
			currentHolder = (LicensePicHolder) convertView.getTag();
		}
		
		// The cache keeps one slot per position; a rebind replaces the entry in its slot.
		while (bitmaps.size() <= position) {
			// Example: the first bind of position 3 on an empty list adds four null slots, and
			// slot 3 is then filled.
			bitmaps.add(null);
		}
		// Decoding runs on every bind, on the calling thread, even when the slot already holds a
		// bitmap for this position.
		bitmaps.set(position, decodeBitmap(base64Pics.get(position)));
		// A failed decode stores and shows null, which leaves the ImageView with no picture.
		currentHolder.imageView.setImageBitmap(bitmaps.get(position));
		return convertView;
	}
	
	/**
	 * 将Base64的字符串内容解码转换为Bitmap对象
	 * 
	 * @param base64Pic
	 *            Base64的字符串图片
	 * @return 解码后的Bitmap对象，解码失败时为null
	 */
	private Bitmap decodeBitmap(String base64Pic) {
		Bitmap bitmap = null;
		InputStream is = null;
		try {
			// Malformed Base64 makes decode throw IllegalArgumentException; the catch below turns
			// that into a null result.
			byte[] data = Base64.decode(base64Pic, Base64.DEFAULT);
			is = new ByteArrayInputStream(data);
			// The screen width in pixels, measured in the constructor, is the width passed to
			// ViewUtil.decodeSampledStream.
			SoftReference<Bitmap> sbitmap = new SoftReference<Bitmap>(ViewUtil.decodeSampledStream(is, displayMetrics.widthPixels, 0));
			bitmap = sbitmap.get();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing in finally releases the stream after both a successful and a failed decode.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}
	
	public void recycleBitmaps() {
		// Slots that are still null, from failed decodes or padding for positions never bound, are
		// skipped.
		for (int i = 0; i < bitmaps.size(); i++) {
			if (bitmaps.get(i) != null) {
				bitmaps.get(i).recycle();
			}
		}
	}
	/**
	 * Holder保存展示图，以优化效率
	 */
	static class LicensePicHolder {
		ImageView imageView;
	}
}
