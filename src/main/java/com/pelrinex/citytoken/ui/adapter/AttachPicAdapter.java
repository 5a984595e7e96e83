/*
 * Lists picked attachment images, each row with a thumbnail, a trimmed file name and a delete
 * control. Rows are recycled through a holder in each view's tag. getView rebinds the name, the
 * thumbnail and three click listeners for the row's position, and clears all of them when the name
 * is empty, so a reused row keeps nothing from its earlier item. Tapping the name or the thumbnail
 * opens the file at getLocalpach in an image viewer. A tap on delete goes, with the groupType
 * given at construction, to the listener set through setDeleteListener.
 */
package com.pelrinex.citytoken.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.entity.AttachFile;
import com.pelrinex.citytoken.util.ImageStore;

import java.io.File;
import java.util.ArrayList;

public class AttachPicAdapter extends BaseAdapter {

	private ArrayList<AttachFile> attachFiles;
	
	private Context context;
	private LayoutInflater inflater;
	private Resources resources;
	private AttachPicHolder holder;
	/**
	 * Passed back unchanged in each delete callback, so a listener shared by several adapters can
	 * tell which group a row belongs to.
	 */
	private int groupType = 0;

    public AttachPicAdapter(Context context, ArrayList<AttachFile> attachFiles, int groupType) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.attachFiles = attachFiles;
        this.resources = this.context.getResources();
        this.groupType = groupType;
    }

    @Override
    public int getCount() {
        return this.attachFiles != null ? this.attachFiles.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return this.attachFiles != null ? this.attachFiles.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_xiaoshengchu_pic, parent, false);
            holder = new AttachPicHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.pic_name_tv);
            holder.deleteView = (TextView) convertView.findViewById(R.id.delete_tv);
            holder.picView = (ImageView) convertView.findViewById(R.id.pic_img);
            convertView.setTag(holder);
        } else {
            holder = (AttachPicHolder) convertView.getTag();
        }
        String fileNameStr = this.attachFiles.get(position).getFileName();
        if(!TextUtils.isEmpty(fileNameStr)) {
            // Keeps what follows the last slash: "dir/p.jpg" shows "p.jpg", and a name with no
            // slash shows whole since -1+1 is 0.
            String cutFileName = fileNameStr.substring(fileNameStr.lastIndexOf("/")+1);
            holder.nameView.setText(cutFileName);
            // The listener captures the final position and reads the list again when tapped, so it
            // opens whatever item is at that index at click time.
            holder.nameView.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();  
                    intent.setAction(android.content.Intent.ACTION_VIEW);  
                    Uri uri = Uri.fromFile(new File(attachFiles.get(position).getLocalpach()));  
                    intent.setDataAndType(uri, "image/*");  
                    context.startActivity(intent);
                }
            });
            
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener registered, tapping delete does nothing; the adapter never
                    // removes the item itself, so the listener decides whether the list changes.
                    if(deleteListener != null) {
                        deleteListener.onPicDelete(groupType, position, attachFiles.get(position).getRandomId());
                    }
                }
            });
            
            // The thumbnail is loaded from the same local path that the click handlers open.
            ImageStore.displayImage(context, 0, attachFiles.get(position).getLocalpach(), null, holder.picView);
            holder.picView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();  
                    intent.setAction(android.content.Intent.ACTION_VIEW);  
                    Uri uri = Uri.fromFile(new File(attachFiles.get(position).getLocalpach()));  
                    intent.setDataAndType(uri, "image/*");  
                    context.startActivity(intent);
                }
            });
        } else {
            // Listeners are cleared along with the text because a recycled row would otherwise
            // keep handlers bound to its previous position.
            holder.nameView.setText("");
            holder.nameView.setOnClickListener(null);
            holder.deleteView.setOnClickListener(null);
            holder.picView.setImageDrawable(null);
            holder.picView.setOnClickListener(null);
        }
        return convertView;
    }

	static class AttachPicHolder {
		TextView nameView;
		TextView deleteView;
		ImageView picView;
	}
	
	/**
	 * 删除图片回掉
	 * 
	 */
	public static interface OnPicDeleteListener {
	    /**
	     * postion is the adapter index of the tapped row, and randomId is that item's getRandomId
	     * value.
	     */
	    public void onPicDelete(int groupType, int postion, String randomId);
	}
	
	private OnPicDeleteListener deleteListener;
	
	public void setDeleteListener(OnPicDeleteListener listener) {
	    this.deleteListener = listener;
	}
}
