/*
 * Lists attachment files as rows that show only the last path segment of each file name. A null
 * list gives zero rows, and getView reuses inflated rows through a holder stored in each view's
 * tag, so each row's widgets are looked up once and then rebound for every position it shows.
 */
package com.pelrinex.citytoken.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.entity.AttachFile;

import java.util.List;

public class AttachDetailPicAdapter extends BaseAdapter {

	private List<AttachFile> attachFiles;
	
	private Context context;
	private LayoutInflater inflater;
	private Resources resources;
	private AttachDetailHolder holder;

	public AttachDetailPicAdapter(Context context, List<AttachFile> attachFiles) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		this.attachFiles = attachFiles;
		resources = this.context.getResources();
	}

	@Override
	public int getCount() {
		return attachFiles != null ? attachFiles.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return attachFiles != null ? attachFiles.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A null convertView means no row is free for reuse, so a new one is inflated and its
		// widgets cached in a holder tag; otherwise the cached holder is read back.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_xiaoshengchu_detailpic, parent, false);
			holder = new AttachDetailHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.pic_name_tv);
			holder.picLayout = (LinearLayout) convertView.findViewById(R.id.ll_pic);
			convertView.setTag(holder);
		} else {
			holder = (AttachDetailHolder) convertView.getTag();
		}
		String fileNameStr = attachFiles.get(position).getFileName();
		// Name text is cleared for empty names.
		if(!TextUtils.isEmpty(fileNameStr)) {
			// Keeps the text after the last slash: for "a/b/c.jpg" lastIndexOf gives 3, so "c.jpg"
			// shows, and a name with no slash gives -1+1 = 0 and shows whole.
			String cutFileName = fileNameStr.substring(fileNameStr.lastIndexOf("/")+1);
			holder.nameView.setText(cutFileName);
		} else {
			holder.nameView.setText("");
		}
		return convertView;
	}

	static class AttachDetailHolder {
		TextView nameView;
		LinearLayout picLayout;
	}
}
