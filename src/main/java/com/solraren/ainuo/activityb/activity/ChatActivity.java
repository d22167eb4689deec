/*
 * Shows one conversation as plain text rows and sends typed text to the same peer. initView turns
 * the peer id from the intent into a display name. fillData rebuilds the whole row list from the
 * chat manager's stored conversation, and a successful send calls fillData again so the new
 * message appears. The messages list is shared with the adapter, so it is cleared and refilled in
 * place rather than replaced.
 */
package com.solraren.ainuo.activityb.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.chatuidemo.utils.CommonUtils;
import com.solraren.ainuo.activityb.R;
import com.solraren.ainuo.app.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 单聊界面：显示与 userId 的会话，发送文字消息
 */
public class ChatActivity extends BaseActivity {
	private ListView lvMessage;
	private EditText etContent;
	private Button btnSend;

	private String toChatUsername;
	private String toChatName;
	private List<String> messages = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		setListener();
		fillData();
	}

	@Override
	public void initView() {
		// Here setContentView is called inside initView, before any findViewById and before the
		// title is set.
		setContentView(R.layout.activity_chat);
		toChatUsername = getIntent().getStringExtra("userId");
		SharedPreferences sp = getSharedPreferences("USERID_USERNAME_MAP", MODE_PRIVATE);
		// The map is keyed by user id; with no entry, the id itself is shown as the name.
		toChatName = sp.getString(toChatUsername, toChatUsername);
		setTitleBarTitle(toChatName);

		lvMessage = (ListView) findViewById(R.id.lv_chat_message);
		etContent = (EditText) findViewById(R.id.et_chat_content);
		btnSend = (Button) findViewById(R.id.btn_chat_send);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, messages);
		lvMessage.setAdapter(adapter);
	}

	@Override
	public void setListener() {
		rl_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doBack();
			}
		});
		btnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = etContent.getText().toString();
				// Only an empty box is skipped; text made only of spaces is still sent.
				if (content.length() > 0) {
					sendText(content);
				}
			}
		});
	}

	/** 发送文字消息 */
	private void sendText(String content) {
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(content));
		message.setReceipt(toChatUsername);
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

			@Override
			public void onSuccess() {
				// Views are only changed on the UI thread, so the callback's work is posted there.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						etContent.setText("");
						fillData();
					}
				});
			}

			@Override
			public void onError(int code, String message) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(ChatActivity.this, "消息发送失败", Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {

			}
		});
	}

	/** 显示会话中的消息 */
	@Override
	public void fillData() {
		messages.clear();
		for (EMMessage message : EMChatManager.getInstance().getConversation(toChatUsername).getAllMessages()) {
			// A message whose sender is the peer is labelled with the peer's name; any other
			// sender is labelled as me.
			String from = message.getFrom().equals(toChatUsername) ? toChatName : "我";
			messages.add(from + "：" + CommonUtils.getMessageDigest(message, this));
		}
		adapter.notifyDataSetChanged();
		lvMessage.setSelection(messages.size() - 1);
	}

}
