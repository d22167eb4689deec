/*
 * Opens a chat with a contact whose name is cached in the preferences the contact list uses. It
 * then sends a message with a unique text, checks that the message is shown and that the input is
 * cleared, and checks that an empty send adds nothing. Finally it reopens the chat and expects the
 * same last message and row count.
 */
package com.solraren.ainuo.activityb.activity;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.solraren.ainuo.AppTestSupport;
import com.solraren.ainuo.activityb.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

	@Before
	public void startServer() throws Exception {
		StubServer.start();
	}

	/**
	 * The chat screen is told which contact to talk to only through the "userId" extra.
	 */
	private ChatActivity openChat(String userId) {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(context, ChatActivity.class).putExtra("userId", userId);
		return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
	}

	/**
	 * The list's items are strings; this returns the last, most recent one.
	 */
	private static String lastRow(ChatActivity chat) {
		ListView list = (ListView) chat.findViewById(R.id.lv_chat_message);
		return (String) list.getAdapter().getItem(list.getAdapter().getCount() - 1);
	}

	@Test
	public void typedMessageShowsAndStaysInTheConversation() throws Exception {
		// EMChatManager is reached through getInstance, so its state outlives a test. Logging out
		// first means the sign-in that follows starts the session here.
		EMChatManager.getInstance().logout();
		AppTestSupport.signIn("zhangsan", "123456");
		// the name the contact list saves for the contact's chat id
		RuntimeEnvironment.getApplication().getSharedPreferences("USERID_USERNAME_MAP", Context.MODE_PRIVATE).edit()
				.putString("p1003", "王五").commit();

		ChatActivity chat = openChat("p1003");
		assertEquals("王五", ((TextView) chat.findViewById(R.id.topTextView)).getText().toString());
		EditText content = (EditText) chat.findViewById(R.id.et_chat_content);
		// The nanoTime suffix makes the text unique, so a matching last row can only come from
		// this run.
		String text = "明天几点接孩子？" + System.nanoTime();
		content.setText(text);
		chat.findViewById(R.id.btn_chat_send).performClick();

		assertEquals("我：" + text, lastRow(chat));
		assertEquals("", content.getText().toString());
		ListView list = (ListView) chat.findViewById(R.id.lv_chat_message);
		int count = list.getAdapter().getCount();
		// The input was cleared by the first send, so this send has empty text and must add no
		// row.
		chat.findViewById(R.id.btn_chat_send).performClick();
		assertEquals(count, list.getAdapter().getCount());

		// A new chat screen must rebuild the same conversation: the same last message and the same
		// row count, so nothing was duplicated.
		ChatActivity again = openChat("p1003");
		assertEquals("我：" + text, lastRow(again));
		assertEquals(count, ((ListView) again.findViewById(R.id.lv_chat_message)).getAdapter().getCount());
	}

}
