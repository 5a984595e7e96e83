/*
 * Shows attachment file names as list rows, each with a delete control that removes its entry from
 * the list handed to the constructor. getView reuses rows through a view holder kept in the row's
 * tag. It binds the part of the name after the last "/" and wires the delete click to notify an
 * optional OnDeleteListener with the constructor's sourceType and the row position, then remove
 * the entry and redraw.
 */
package com.pelrinex.citytoken.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.entity.AttachFile;

import java.util.ArrayList;

public class AttachmentAdapter2 extends BaseAdapter {

	private Context context;

	private Resources resources;

	/**
	 * Reassigned on every getView call, so it only refers to the row being bound during that call.
	 */
	private AttachmentViewHolder holder;

	private LayoutInflater inflater;

	private ArrayList<AttachFile> files;
	
	private OnDeleteListener listener;

	/**
	 * 来源类型，删除时回传给监听器
	 */
	private int sourceType = 0;

	public AttachmentAdapter2(Context context, ArrayList<AttachFile> files, int sourceType) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.files = files;
		this.resources = this.context.getResources();
		this.sourceType = sourceType;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows instead of failing.
		return files != null ? files.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return files != null ? files.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_attachment_name, parent, false);
			holder = new AttachmentViewHolder();
			holder.fileNameText = (TextView) convertView.findViewById(R.id.pic_name_tv);
			holder.deleteButton = (TextView) convertView.findViewById(R.id.delete_tv);
			convertView.setTag(holder);
		} else {
			holder = (AttachmentViewHolder) convertView.getTag();
		}
		String fileName = files.get(position).getFileName();
		if(!TextUtils.isEmpty(fileName)) {
			// Keeps only the text after the last "/": "a/b/c.jpg" becomes "c.jpg", and a name
			// without "/" gives lastIndexOf -1, so the whole name is kept.
			String cutFileName = fileName.substring(fileName.lastIndexOf("/") + 1);
			holder.fileNameText.setText(cutFileName);
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The listener runs before the removal, so it still sees the list with the
					// entry at this position.
					if(listener != null) {
						listener.onDelete(sourceType, position);
					}
					// The position was captured when the row was bound; removing it shifts later
					// entries down, and notifyDataSetChanged rebinds the rows so their listeners
					// capture the new positions.
					files.remove(position);
					notifyDataSetChanged();
				}
			});
		} else {
			holder.fileNameText.setText("");
			// Clearing the listener stops a recycled row from keeping a delete action from the
			// entry it showed before.
			holder.deleteButton.setOnClickListener(null);
		}
		return convertView;
	}

	public interface OnDeleteListener {
		public void onDelete(int sourceType, int position);
	}

	public void setOnDeleteListener(OnDeleteListener listener) {
		this.listener = listener;
	}

	static class AttachmentViewHolder {
		TextView fileNameText;
		TextView deleteButton;
	}

}
