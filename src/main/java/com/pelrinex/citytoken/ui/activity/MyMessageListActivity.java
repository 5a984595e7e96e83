/*
 * Lists the signed-in user's messages and lets the user open one or mark all as read. onCreate
 * binds a MessageAdapter to the messages list, wires item clicks and the right title text, then
 * requests the list once. handleMessage appends the parsed messages to that same list and
 * refreshes the adapter, or shows the empty view. Marking all as read updates the entries locally,
 * sends a broadcast and a request, and a second broadcast follows when that request returns
 * "0000".
 */
package com.pelrinex.citytoken.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.ServerRequest;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.pelrinex.citytoken.entity.MessageEntity;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.ui.adapter.MessageAdapter;
import com.pelrinex.citytoken.ui.widget.TitleBar;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyMessageListActivity extends BaseCityActivity implements
        Handler.Callback {

    /**
     * Message what values that route the two replies in handleMessage.
     */
    private static final int WHAT_LIST_MESSAGES = 1;
    private static final int WHAT_READ_NOTICE = 2;
    @ViewInject(id = R.id.title_bar)
    private TitleBar titleBar;

    @ViewInject(id = R.id.nodata)
    private TextView emptyView;
    @ViewInject(id = R.id.right_function_text_1)
    private TextView rightFunctionText;
    @ViewInject(id = R.id.message_list_view)
    private ListView messageListView;

    /**
     * Shared with the adapter: items appended here appear after notifyDataSetChanged, and the list
     * instance is never replaced.
     */
    private ArrayList<MessageEntity> messages = new ArrayList<MessageEntity>();
    private Handler handler;
    private MessageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_message_list);
        handler = new Handler(this);
        // The adapter is given this list instance so handleMessage can add to it directly.
        adapter = new MessageAdapter(this, messages);
        messageListView.setAdapter(adapter);
        // 列表事件
        messageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                MessageEntity item = (MessageEntity) parent.getItemAtPosition(position);
                // A null item skips the click entirely.
                if(item != null){
                    // The item is marked read locally and redrawn before the detail screen opens;
                    // no request is sent here for a single message.
                    item.setIsRead("1");
                    adapter.notifyDataSetChanged();
                    Intent intent = new Intent(MyMessageListActivity.this, MessageDetailActivity.class);
                    intent.putExtra("msgId", item.getMsgId());
                    intent.putExtra("title", item.getMsgTitle());
                    startActivity(intent);
                }
            }
        });
        // 设置全部已读
        rightFunctionText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Local state changes first so the list redraws at once, before the server request
                // is sent.
                for(MessageEntity item : messages){
                    item.setIsRead("1");
                }
                adapter.notifyDataSetChanged();
                // 发送广播消失消息提示
                Intent intent = new Intent("com.iflyun.citytoken.controlReddotGone");
                sendBroadcast(intent);
                // Its reply comes back as WHAT_READ_NOTICE.
                markMessagesRead();
            }
        });
        requestMessages();
    }

    /**
     * 获取消息列表
     */
    private void requestMessages() {
        // Called only from onCreate; since handleMessage appends without clearing, a second call
        // would add every message again.
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", app.getLoginUserId());
        List<Map<String, String>> keyValues = CommonUtils.toSingleEntryMaps(map);
        RequestData requestData = CommonUtils.createRequestWithNewId(
                "Y110025", new Gson().toJson(keyValues));

        Map<String, String> maps = new HashMap<String, String>();
        maps.put("key", "");
        maps.put("data", new Gson().toJson(requestData));

        ServerRequest request = new ServerRequest(this, "", maps, handler,
                WHAT_LIST_MESSAGES, AppConstants.MODE_ONE, true,
                "获取数据...");
        request.send();
    }

    private void markMessagesRead() {
        // The request carries only the login user id, with no message ids.
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", app.getLoginUserId());
        List<Map<String, String>> keyValues = CommonUtils.toSingleEntryMaps(map);
        RequestData requestData = CommonUtils.createRequestWithNewId(
                "M0502", new Gson().toJson(keyValues));

        Map<String, String> maps = new HashMap<String, String>();
        maps.put("key", "");
        maps.put("data", new Gson().toJson(requestData));

        ServerRequest request = new ServerRequest(this, "", maps, handler,
                WHAT_READ_NOTICE, AppConstants.MODE_ONE, true,
                "获取数据...");
        request.send();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Cast without a check; every message on this handler must carry an ApiResult.
        ApiResult result = (ApiResult) msg.obj;
        switch (msg.what) {
            case WHAT_LIST_MESSAGES:
                if ("0000".equals(result.getResultCode())) {
                    String strResultData = result.getResultData().toString();
                    // An empty body or the literal text "null" adds nothing and falls through to
                    // the empty view check.
                    if (!TextUtils.isEmpty(strResultData)
                            && !"null".equals(strResultData)) {

                        try {
                            JSONArray jsonArray = new JSONArray(strResultData);

                            // Each object must have all six keys; a missing one throws, and items
                            // parsed before it stay in the list.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                MessageEntity item = new MessageEntity();
                                item.setMsgId(jsonObject.getString("messageid"));
                                item.setMsgTitle(jsonObject.getString("title"));
                                item.setMsgDesc(jsonObject.getString("content"));
                                item.setMsgType(jsonObject.getString("type"));
                                item.setIsRead(jsonObject.getString("isread"));
                                item.setMsgDate(jsonObject.getString("messagetime"));
                                messages.add(item);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Runs after any parse outcome, so having no items at all shows the empty view
                    // and leaves the adapter unrefreshed.
                    if (messages.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                    }

                } else {
                    BaseToast.showToastNotRepeat(this, result.getResultMessage(), 2000);
                }
                break;
            case WHAT_READ_NOTICE:
                // A result code other than "0000" for the mark-read request is ignored, with no
                // toast.
                if ("0000".equals(result.getResultCode())) {
                    // 发送广播消失消息提示
                    Intent intent = new Intent("com.iflyun.citytoken.readNotice");
                    sendBroadcast(intent);
                }
                break;
            default:
                break;
        }
        return false;
    }
}
