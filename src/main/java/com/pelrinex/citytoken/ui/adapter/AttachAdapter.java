package com.pelrinex.citytoken.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.entity.AttachFile;

import java.util.List;

/**
 * Lists uploaded pictures by file name. With a delete listener set, each row has a delete button
 * that reports (type, position, file id); the entry is not removed here, the caller removes it once
 * the server confirms. Without a listener the list is read-only.
 */
public class AttachAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<AttachFile> files;
	private int type;
	private OnItemDeleteListener listener;

	public AttachAdapter(Context context, List<AttachFile> files) {
		this(context, files, 0);
	}

	public AttachAdapter(Context context, List<AttachFile> files, int type) {
		this.inflater = LayoutInflater.from(context);
		this.files = files;
		this.type = type;
	}

	@Override
	public int getCount() {
		return files != null ? files.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return files.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_attachment_name, parent, false);
		}
		TextView nameText = (TextView) convertView.findViewById(R.id.pic_name_tv);
		TextView deleteButton = (TextView) convertView.findViewById(R.id.delete_tv);
		final AttachFile file = files.get(position);
		String fileName = file.getFileName() == null ? "" : file.getFileName();
		nameText.setText(fileName.substring(fileName.lastIndexOf("/") + 1));
		deleteButton.setVisibility(listener != null ? View.VISIBLE : View.GONE);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onItemDelete(type, position, file.getRandomId());
			}
		});
		return convertView;
	}

	public void setOnItemDeleteListener(OnItemDeleteListener listener) {
		this.listener = listener;
	}

	public interface OnItemDeleteListener {
		void onItemDelete(int type, int position, String id);
	}
}
