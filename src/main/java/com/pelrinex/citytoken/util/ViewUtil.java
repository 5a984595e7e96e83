/*
 * Collects static helpers for Android UI code: dial and SMS intents, number formatting, string
 * shortening and masking, span styling of TextView text, sizing a ListView to its rows, screen and
 * status bar sizes, and downsampled Bitmap decoding. The helpers share no state. The only chain of
 * calls is decodeSampledStream, which reads image bounds, passes them through
 * calculateInSampleSize and computeSampleSize, and decodes again with the resulting sample size.
 */
package com.pelrinex.citytoken.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.android.framework.util.StringUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 系统相关的工具方法
 */
public class ViewUtil {
	
	/**
	 * 拨号
	 */
	public static void dial(Context context, String phoneNum) {
		// ACTION_CALL places the call at once rather than opening the dialer, which Android allows
		// only with the CALL_PHONE permission.
		context.startActivity(new Intent(Intent.ACTION_CALL, Uri
				.parse("tel:" + phoneNum)));
	}

	/**
	 * 发送短信
	 */
	public static void sendSms(Context context, String mobile) {
		// 发送短信
		Uri uri = Uri.parse("smsto:" + mobile);
		// SENDTO with an smsto URI opens a messaging app addressed to mobile; the sms_body extra
		// starts the draft empty.
		Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, uri);
		intent.putExtra("sms_body", "");
		context.startActivity(intent);
	}
	
	/**
	 * 格式化
	 * @param str         被格式化的金额
	 * @param decimals 要保留Decimals位小数
	 */
	public static String formatNumber(String str, int decimals) {
		if (str == null || str.length() < 1)
			return "";
		
		double amt = Double.parseDouble(str);
		
		DecimalFormat df = null;
		// 是否保留小数
		if (decimals == 0) {
			// Groups digits in threes; with decimals 2 the pattern ends in 0.00, so "1234567.891"
			// formats as 1,234,567.89.
			df = new DecimalFormat("##,###,###,###,##0");
		} else {
			StringBuffer sbf = new StringBuffer();
			sbf.append("##,###,###,###,##0.");
			for (int i = 0; i < decimals; i++)
				sbf.append("0");
			df = new DecimalFormat(sbf.toString());
		}
		
		return df.format(amt);
	}
	
	/**
	 * 系统状态栏高度
	 */
	public static int getStatusBarHeight(Context context) {
		Class<?> dimenClass;
		Object dimenInstance;
		Field field;
		int resId, statusBarHeight = 0;
		try {
			// Reads the internal resource id by reflection; any failure is printed and the method
			// returns 0.
			dimenClass = Class.forName("com.android.internal.R$dimen");
			dimenInstance = dimenClass.newInstance();
			field = dimenClass.getField("status_bar_height");
			resId = Integer.parseInt(field.get(dimenInstance).toString());
			statusBarHeight = context.getResources().getDimensionPixelSize(resId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusBarHeight;
	}
	
	/**
	 * 高亮文本
	 */
	public static void highlightText(TextView tv, String str, String key, int color) {
		List<Integer> keys = new ArrayList<Integer>();
		
		int len = key.length();
		
		int offset = 0;
		int indexOf;
		String remaining = str;
		do {
			// Each search starts after the previous match, so matches never overlap: str aaaa with
			// key aa finds 0, then 2 in remaining aa, then stops at -1.
			indexOf = remaining.indexOf(key);
			if (indexOf != -1) {
				// 取累计
				indexOf += offset;
				// 记录位置
				keys.add(Integer.valueOf(indexOf));
				// 累计偏移量
				offset = indexOf + len;
				
				// remaining is the rest after the last match, so indexOf in it is relative to offset.
				remaining=str.substring(offset);
			}
		} while (indexOf != -1);
		
		SpannableStringBuilder style = new SpannableStringBuilder(str);

		for (Integer index : keys) {
			// A new span per match, since setting one span object twice would move it rather than
			// add a second.
			style.setSpan(new ForegroundColorSpan(color), index, index + len,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置前景色
		}

		tv.setText(style);
	}
	
	/**
	 * 设置文字样式
	 * @param textSize 字体大小(px)
	 */
	public static void setStyledRange(TextView tv, String str,
			int start, int end, int color, int textSize) {
		SpannableStringBuilder style = new SpannableStringBuilder(str);
		// EXCLUSIVE_INCLUSIVE lets text inserted at end take the style; start and end must lie
		// within str or setSpan throws.
		style.setSpan(new ForegroundColorSpan(color), start, end,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);// 设置前景色
		if (textSize > 0) {
			style.setSpan(new AbsoluteSizeSpan(textSize), start, end,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);// 设置字体大小
		}

		tv.setText(style);
	}
	
	/**
	 * 高亮文本
	 */
	public static void highlightTextAppearance(Context context, TextView tv, String str, String key, int style) {
		List<Integer> keys = new ArrayList<Integer>();
		
		int len = key.length();
		
		int offset = 0;
		int indexOf;
		String remaining = str;
		do {
			indexOf = remaining.indexOf(key);
			if (indexOf != -1) {
				// 取累计
				indexOf += offset;
				// 记录位置
				keys.add(Integer.valueOf(indexOf));
				// 累计偏移量
				offset = indexOf + len;
				
				remaining=str.substring(offset);
			}
		} while (indexOf != -1);
		
		SpannableStringBuilder styledText = new SpannableStringBuilder(str);

		for (Integer index : keys) {
			styledText.setSpan(new TextAppearanceSpan(context, style), index, index + len,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		tv.setText(styledText);
	}
	
	/**
	 * 根据所有子项设置ListView的高度
	 */
	public static void fitListViewHeight(ListView listView) {
		// 占用的高度
		int height = 0;
		
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (null == listAdapter) {
			return;
		}
		
		for (int i = 0; i < listAdapter.getCount(); i++) {
			// Passing null as convertView builds a new row for each position, and measure(0, 0)
			// measures it with UNSPECIFIED in both dimensions.
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			height += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}
		
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Adds one divider between each pair of rows: three 50px rows with 2px dividers give 150 +
		// 2*2 = 154; max keeps an empty list at 0.
		params.height = height
				+ (listView.getDividerHeight() * Math.max(listAdapter.getCount() - 1, 0));
		listView.setLayoutParams(params);
	}
	
	/**
	 * 根据宽高计算inSampleSize并解析图片
	 */
	public static Bitmap decodeSampledStream(InputStream is, int reqWidth,
			int reqHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		BufferedInputStream bis = new BufferedInputStream(is);
		// Marking with the largest limit keeps the whole stream buffered, so reset can rewind
		// after the bounds pass, which only fills outWidth and outHeight.
		bis.mark(Integer.MAX_VALUE);
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(bis, null, options);
		try {
			bis.reset();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		// Below, reqWidth serves as the shortest-side target and reqWidth*reqHeight as the pixel
		// cap.
		options.inJustDecodeBounds = false;
		// 调用calculateInSampleSize计算inSampleSize值
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight * reqWidth); 
		// 使用计算出的inSampleSize值解析图片

		return BitmapFactory.decodeStream(bis, null, options);
	}
	
	/**
	 * 计算分辨率
	 */
    public static int calculateInSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {  
        int initialSize = computeSampleSize(options, minSideLength, maxNumOfPixels);  
  
        int roundedSize;  
        // Values up to 8 round up to a power of two, larger ones up to a multiple of 8: 3 gives 4,
        // 5 gives 8, 10 gives 16.
        if (initialSize <= 8) {  
            roundedSize = 1;  
            while (roundedSize < initialSize) {  
                roundedSize <<= 1;  
            }  
        } else {  
            roundedSize = (initialSize + 7) / 8 * 8;  
        }  
  
        return roundedSize;  
    }  
      
	/**
	 * 计算分辨率
	 */
    private static int computeSampleSize(BitmapFactory.Options options,
            int minSideLength, int maxNumOfPixels) {  
        double w = options.outWidth;  
        double h = options.outHeight;  
        int initialSize = 1;  
  
        if (maxNumOfPixels == -1) {  
            initialSize = 1;  
        } else {  
            // Smallest factor that brings w*h under the cap: a 4000x3000 image with cap 120000
            // gives ceil(sqrt(100)) = 10.
            initialSize = (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));  
        } 
        
        int sizeForMinSide;
        if (minSideLength == -1) {  
        	sizeForMinSide = 2 * 64;  
        } else {  
        	// Largest factor that keeps both sides at least minSideLength: with 400 it gives
        	// min(10, 7) = 7, below 10, so 10 is returned and calculateInSampleSize rounds it to
        	// 16.
        	sizeForMinSide = (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));  
        }
  
        if (sizeForMinSide < initialSize) {  
            return initialSize;  
        }  
  
        // Reached only when sizeForMinSide is at least initialSize: with no limits the factor is
        // 1, with only a pixel cap it is initialSize, otherwise the larger sizeForMinSide.
        if (maxNumOfPixels == -1 && minSideLength == -1) {  
            return 1;  
        } else if (minSideLength == -1) {  
            return initialSize;  
        }
        
        return sizeForMinSide;  
    }  
	
	/**
	 * 获取屏幕大小
	 * @return [0]width
	 * @return [1]height
	 */
	public static int[] getScreenSize(Context context){
		WindowManager wm=(WindowManager)context.getSystemService(Context.WINDOW_SERVICE); 
		return new int[]{wm.getDefaultDisplay().getWidth(),wm.getDefaultDisplay().getHeight()};
	}
	
	/**
	 * 省略显示
	 */
	public static String ellipsize(String str, int maxLength) {
		if (StringUtils.isBlank(str))
			return "";
		
		// The result can reach maxLength + 3 characters: ellipsize("abcdef", 3) gives abc...;
		// blank input as judged by StringUtils.isBlank gives an empty string.
		if (str.length() > maxLength) {
			str = str.substring(0, maxLength);
			str+="...";
		}
		
		return str;
	}
	
	/**
	 * 当文本过长则缩小文字
	 */
	public static void setTextShrinkIfLong(TextView textView, String str, int maxLength) {
		if (StringUtils.isBlank(str))
			return;
		
		if (str.length()>maxLength) {
			// Length divided by 4 above 2 means 12 or more characters, which get 40px; shorter
			// overlong text gets 48px, e.g. length 10 with maxLength 8.
			int textSize = str.length()/4>2 ? 40 : 48;
	        SpannableStringBuilder sizedText = new SpannableStringBuilder(str);  
	        sizedText.setSpan(new AbsoluteSizeSpan(textSize), 0, str.length(),Spanned.SPAN_EXCLUSIVE_INCLUSIVE);  
	        textView.setText(sizedText);
		} else {
			textView.setText(str);
		}
	}
	
	/**
	 * 用掩码字符替换字符串中间部分, 只保留首尾各两个字符
	 */
	public static String maskMiddle(String str, int maxLength, String mask) {
		if (StringUtils.isBlank(str))
			return "";
		
		// A length equal to maxLength is masked too: "abcdefgh" with maxLength 6 and mask ***
		// gives ab***gh.
		if (str.length() < maxLength)
			return str;
		
		StringBuilder sbf = new StringBuilder();
		sbf.append(str.substring(0, 2));
		sbf.append(mask);
		sbf.append(str.substring(str.length()-2, str.length()));
		
		return sbf.toString();
	}
}
