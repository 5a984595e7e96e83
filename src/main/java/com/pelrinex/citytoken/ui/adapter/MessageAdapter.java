/*
 * Binds MessageEntity items to rows showing title, date and description. Unread messages get a
 * darker title than read ones, and a holder in the view tag avoids repeated view lookups.
 */
package com.pelrinex.citytoken.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.entity.MessageEntity;

import java.util.ArrayList;

public class MessageAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private Resources resources;
    private ArrayList<MessageEntity> messages;
    private MessageHolder holder;

    public MessageAdapter(Context pContext, ArrayList<MessageEntity> pMessages) {
        this.context = pContext;
        this.inflater = LayoutInflater.from(this.context);
        this.messages = pMessages;
        this.resources = this.context.getResources();
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return (this.messages != null) ? this.messages.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return (this.messages != null) ? this.messages.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh layout gets its holder; a recycled one returns it from its tag.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.adapter_message, parent, false);
            this.holder = new MessageHolder();
            this.holder.titleText = (TextView) convertView.findViewById(R.id.message_title_tv);
            this.holder.timeText = (TextView) convertView.findViewById(R.id.message_time_tv);
            this.holder.descText = (TextView) convertView.findViewById(R.id.message_desc_tv);
            convertView.setTag(this.holder);
        } else {
            this.holder = (MessageHolder) convertView.getTag();
        }

        MessageEntity messageEntity = this.messages.get(position);
        if (messageEntity != null) {
            // Only an isRead of "0" gets the dark title; any other value, including null, gets
            // light gray. Both branches set the color, so a recycled row never keeps the previous
            // color.
            if("0".equals(messageEntity.getIsRead())){
                this.holder.titleText.setTextColor(this.resources.getColor(R.color.dark_gray_textcolor));
            }else {
                this.holder.titleText.setTextColor(this.resources.getColor(R.color.light_gray_textcolor));
            }
            this.holder.titleText.setText(messageEntity.getMsgTitle());
            this.holder.timeText.setText(messageEntity.getMsgDate());
            this.holder.descText.setText(messageEntity.getMsgDesc());
        }

        return convertView;
    }

    static class MessageHolder {
        TextView titleText;

        TextView timeText;

        TextView descText;
    }

}
