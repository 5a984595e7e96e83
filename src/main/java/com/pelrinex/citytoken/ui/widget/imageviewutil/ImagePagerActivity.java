/*
 * Full-screen image viewer. It reads a list of image URLs and a start index from the intent,
 * creates one ImageView per page in a ViewPager and loads it through ImageLoader, and keeps a
 * "page/total" label at the bottom in step through a page change listener. A tap on any image
 * finishes the activity.
 */
package com.pelrinex.citytoken.ui.widget.imageviewutil;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 查看大图：extra "image_urls"（图片地址或 file:// 路径）逐页显示，从 "image_index" 页开始，
 * 底部显示“当前页/总页数”，点击图片关闭。
 */
public class ImagePagerActivity extends Activity {

	/**
	 * Intent keys callers must use: image_urls holds a String ArrayList and image_index an int.
	 */
	private static final String EXTRA_IMAGE_URLS = "image_urls";
	private static final String EXTRA_IMAGE_INDEX = "image_index";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The list must be present, because getCount and the label both call size on it.
		final ArrayList<String> urls = getIntent().getStringArrayListExtra(EXTRA_IMAGE_URLS);
		// Starts at the first image when no index is given.
		int index = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);

		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);
		ViewPager pager = new ViewPager(this);
		root.addView(pager);
		final TextView indicator = new TextView(this);
		indicator.setTextColor(Color.WHITE);
		indicator.setPadding(0, 0, 0, 40);
		root.addView(indicator, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		setContentView(root);

		// Pages are created on demand and removed in destroyItem; the ImageView itself is the page
		// key, matched by identity in isViewFromObject.
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return urls.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(ImagePagerActivity.this);
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				container.addView(image);
				// Each page starts its own load when created, so images load as the pager asks for
				// nearby pages.
				ImageLoader.getInstance().displayImage(urls.get(position), image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// Registered before setCurrentItem, so moving to a non-zero start index already updates
		// the label here.
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Adds 1 to turn the zero-based position into a one-based label: position 0 of 4
				// shows "1/4".
				indicator.setText((position + 1) + "/" + urls.size());
			}
		});
		pager.setCurrentItem(index);
		// Needed because a start index of 0 is no change and fires no onPageSelected; for example,
		// index 2 of 5 shows "3/5".
		indicator.setText((pager.getCurrentItem() + 1) + "/" + urls.size());
	}
}
