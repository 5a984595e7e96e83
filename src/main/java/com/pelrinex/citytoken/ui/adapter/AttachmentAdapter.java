/*
 * Shows a list of attachment entries, each with a name, a status arrow, a button for an electronic
 * certificate, open-file and take-photo buttons, and a nested list of the entry's files built by
 * AttachmentAdapter2. Every click is passed, with the row position, to the single
 * AttachmentActionListener given to setListener, and clicks are dropped while none is set. When a
 * nested adapter reports a delete, onDelete passes the group and index to the listener's
 * onFilesReordered and then redraws the whole list, which builds fresh nested adapters from the
 * current file lists.
 */
package com.pelrinex.citytoken.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.entity.AttachmentEntity;
import com.pelrinex.citytoken.ui.widget.ListViewInScrollView;
import com.pelrinex.citytoken.util.ViewUtil;

import java.util.ArrayList;

public class AttachmentAdapter extends BaseAdapter implements AttachmentAdapter2.OnDeleteListener{
	private AttachmentHolder holder;
	private Context context;
	private Resources resources;
	private LayoutInflater inflater;
	private ArrayList<AttachmentEntity> attachments;
	/**
	 * Receives every click from every row. It may be null, in which case each handler below does
	 * nothing.
	 */
	private AttachmentActionListener listener;
	public AttachmentAdapter(Context context,
			ArrayList<AttachmentEntity> attachments) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.resources = context.getResources();
		this.attachments = attachments;
	}

	@Override
	public int getCount() {
		return attachments != null ? attachments.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return attachments != null ? attachments.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.adapter_attachment, parent, false);
			holder = new AttachmentHolder();
			holder.statusImage = (ImageView) convertView.findViewById(R.id.item_status_image);
			holder.nameText = (TextView) convertView.findViewById(R.id.attachment_name);
			holder.openFileButton=(ImageView) convertView.findViewById(R.id.open_file_btn);
			holder.fileListView = (ListViewInScrollView) convertView.findViewById(R.id.file_list_view);
			holder.lookButton = (ImageView) convertView.findViewById(R.id.lookzj_file_btn);
			holder.takePhotoButton = (ImageView) convertView.findViewById(R.id.takephoto_file_btn);
			convertView.setTag(holder);
		} else {
			holder = (AttachmentHolder) convertView.getTag();
		}
		AttachmentEntity attachment = attachments.get(position);
		if (attachment != null) {
			// Only the values "0", "1" and "2" are handled. Any other value, including null,
			// leaves the look button's visibility and icon as the recycled row last had them.
			if ("0".equals(attachment.getHasDzzz())) {//没有电子证照
				holder.lookButton.setVisibility(View.GONE);
			} else if ("1".equals(attachment.getHasDzzz())) {//有电子证照但是没有查看权限
				holder.lookButton.setVisibility(View.VISIBLE);
				holder.lookButton.setImageResource(R.mipmap.icon_no_zjk);
			} else if ("2".equals(attachment.getHasDzzz())) {//有电子证照并且有查看权限
				holder.lookButton.setVisibility(View.VISIBLE);
				holder.lookButton.setImageResource(R.mipmap.icon_zjk);
			}

			holder.nameText.setText(attachment.getName());
			holder.nameText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onNameClick(position);
					}
				}
			});
			holder.openFileButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onOpenFile(position);
					}
				}
			});
			holder.lookButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onLookClick(position);
					}
				}
			});
			holder.takePhotoButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onTakePhotoClick(position);
					}
				}
			});
			holder.statusImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onStatusClick(position);
					}
				}
			});

			if ("2".equals(attachment.getFileStatus())) {//不需要文件
				holder.statusImage.setImageResource(R.mipmap.file_right_arrow);
				holder.fileListView.setVisibility(View.GONE);
			}else {
				// getFileList must not be null here. An empty list collapses the row in the same
				// way as file status "2": a right arrow and a hidden file list.
				if (attachment.getFileList().size() == 0) {
					holder.statusImage.setImageResource(R.mipmap.file_right_arrow);
					holder.fileListView.setVisibility(View.GONE);
				}else {
					holder.statusImage.setImageResource(R.mipmap.file_down_arrow);
					holder.fileListView.setVisibility(View.VISIBLE);
					// A new nested adapter is built on every bind. It is given this row's position
					// as its group, so a delete inside it can report which attachment it came
					// from.
					AttachmentAdapter2 fileAdapter = new AttachmentAdapter2(context, attachment.getFileList(), position);
					// Registers this adapter to receive the nested adapter's deletes, which
					// onDelete then passes on to the outer listener.
					fileAdapter.setOnDeleteListener(this);
					holder.fileListView.setAdapter(fileAdapter);

				}

			}
			// Runs on every bind, after the nested adapter and its visibility have been set, so it
			// works on this row's file list rather than the one a recycled view held before.
			ViewUtil.fitListViewHeight(holder.fileListView);
		}
		return convertView;
	}

	public void setListener(AttachmentActionListener listener){
		this.listener = listener;
	}

	static class AttachmentHolder {
		ImageView statusImage;
		TextView nameText;
		ImageView openFileButton;
		ListViewInScrollView fileListView;
		ImageView lookButton;
		ImageView takePhotoButton;
	}

	/**
	 * Every method except onFilesReordered receives the outer row position. onFilesReordered
	 * receives the group, which is the outer position handed to AttachmentAdapter2, and the index
	 * inside that group's file list.
	 */
	public interface AttachmentActionListener{
		void onNameClick(int position);
		void onOpenFile(int position);
		void onLookClick(int position);
		void onTakePhotoClick(int position);
		void onStatusClick(int position);
		void onFilesReordered(int group,int index);
	}

	@Override
	public void onDelete(int group, int index) {
		// With no listener set, a delete is neither passed on nor redrawn. notifyDataSetChanged
		// runs after the listener so that the redraw sees any change the listener made to the file
		// lists.
		if (listener != null) {
			listener.onFilesReordered(group,index);
			notifyDataSetChanged();
		}
	}

}
