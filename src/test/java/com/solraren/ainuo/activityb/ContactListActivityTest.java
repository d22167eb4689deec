/*
 * Exercises the contact list under Robolectric against StubServer: a signed-in parent opens it
 * from the test page, and the tests read the grouped ExpandableListView, the search list, the call
 * dialog and the chat screen it leads to. Two tests run LoadContactsTask and LoadContactsFirstTask
 * directly, catching the Message each posts to a main-looper Handler, and check the Bundle's group
 * names, group counts and items. Everything asynchronous is awaited with AppTestSupport.waitFor,
 * which idles the main looper between checks. Several tests log out of EMChatManager before
 * signing in so the sign-in starts without a current chat user.
 */
package com.solraren.ainuo.activityb;

import static com.solraren.ainuo.AppTestSupport.signIn;
import static com.solraren.ainuo.AppTestSupport.waitFor;
import static com.solraren.ainuo.AppTestSupport.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.solraren.ainuo.activityb.activity.ChatActivity;
import com.solraren.ainuo.asynctask.LoadContactsFirstTask;
import com.solraren.ainuo.asynctask.LoadContactsTask;
import com.solraren.ainuo.bean.ContactItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.Function;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ContactListActivityTest {

	@Before
	public void startServer() throws Exception {
		StubServer.start();
	}

	/** Opens the contacts from the test page and waits for the list. */
	private ContactListActivity openContacts() throws Exception {
		TestPageActivity page = Robolectric.buildActivity(TestPageActivity.class).setup().get();
		ListView entries = page.getListView();
		int i = 0;
		// The scan has no upper bound, so it requires the contacts entry to be on the test page.
		while (!"联系人".equals(entries.getAdapter().getItem(i))) {
			i++;
		}
		// Position and id are both i, so the page's click listener sees the entry's index either
		// way.
		entries.performItemClick(null, i, i);
		ContactListActivity contacts = Robolectric
				.buildActivity(ContactListActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
		ExpandableListView groups = (ExpandableListView) contacts.findViewById(R.id.elv_contact);
		// The adapter is set only after the contacts load, so the list is usable once it is
		// non-null.
		waitFor(() -> groups.getExpandableListAdapter() != null);
		return contacts;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Types into the search field and waits for the filtered list to hold count rows. */
	private static ListView search(ContactListActivity contacts, String typed, int count) throws Exception {
		((EditText) contacts.findViewById(R.id.query)).setText(typed);
		ListView found = (ListView) contacts.findViewById(R.id.lv_contact_search);
		// Polls until the filtered adapter exists and holds exactly count rows; a count of 0 is a
		// valid wait for an empty result.
		waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() == count);
		return found;
	}

	@Test
	public void contactsShowInGroupsFilterCallAndOpenChat() throws Exception {
		// Starts without a current chat user, so the sign-in below goes through the chat login.
		EMChatManager.getInstance().logout();
		signIn("zhangsan", "123456");
		ContactListActivity contacts = openContacts();
		assertEquals("联系人", ((TextView) contacts.findViewById(R.id.topTextView)).getText().toString());

		ExpandableListView groups = (ExpandableListView) contacts.findViewById(R.id.elv_contact);
		ExpandableListAdapter adapter = groups.getExpandableListAdapter();
		assertEquals(2, adapter.getGroupCount());
		// Passing null as convertView makes the adapter build a fresh row to read.
		View teachers = adapter.getGroupView(0, false, null, groups);
		assertEquals("老师", text(teachers, R.id.tv_contact_group_peoplebusiness));
		assertEquals("2", text(teachers, R.id.tv_contact_group_peoplenum));
		View parents = adapter.getGroupView(1, false, null, groups);
		assertEquals("家长", text(parents, R.id.tv_contact_group_peoplebusiness));
		assertEquals("2", text(parents, R.id.tv_contact_group_peoplenum));
		// First child of group 1, the parents group; this is the contact used for the call and
		// search checks below.
		View wangwu = adapter.getChildView(1, 0, false, null, groups);
		assertEquals("王五", text(wangwu, R.id.tv_contact_child_peoplename));
		assertEquals("和孩子一起成长", text(wangwu, R.id.tv_contact_child_peoplesignature));

		// Tapping the row body asks before calling; the positive button confirms, and the started
		// intent is ACTION_CALL with the contact's tel: number.
		wangwu.findViewById(R.id.rl_contact_child).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent call = waitForStarted(contacts);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900001003", call.getDataString());

		ListView found = search(contacts, "王", 1);
		// While the query is non-empty the grouped list is hidden and the search list shown.
		assertEquals(View.GONE, groups.getVisibility());
		assertEquals(View.VISIBLE, found.getVisibility());
		View row = found.getAdapter().getView(0, null, found);
		assertEquals("王五", text(row, R.id.tv_contact_search_peoplename));

		row.findViewById(R.id.ll_contact_search).performClick();
		Intent chat = waitForStarted(contacts);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("p1003", chat.getStringExtra("userId"));
		// Opening a chat from the search result also finishes the contact list.
		assertTrue(contacts.isFinishing());
	}

	/** Runs a contacts task for the user and returns the message it sends back. */
	private static Message load(Function<Handler, AsyncTask<String, ?, ?>> task, String userid) throws Exception {
		// A one-element array lets the anonymous Handler hand the message back out to this method.
		final Message[] result = new Message[1];
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// A copy is kept because the looper recycles the delivered Message after
				// handleMessage returns.
				result[0] = Message.obtain(msg);
			}
		};
		// The user id is the first parameter; the second is passed as null.
		task.apply(handler).execute(userid, null);
		waitFor(() -> result[0] != null);
		return result[0];
	}

	@Test
	public void contactsAreTheClassesGroupedByAdjacentRowsAndAFailedLoadIsShown() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Message loaded = load(handler -> new LoadContactsTask(context, handler), "1002");
		assertEquals(ContactListActivity.LOAD_CONTACTS, loaded.what);
		Bundle result = loaded.getData();
		assertEquals(List.of("老师", "家长"), result.get("groupList"));
		// Each group's count is a "visible/total" string, here one contact out of one in each
		// group for user 1002.
		assertEquals(List.of("1/1", "1/1"), result.get("groupCount"));
		@SuppressWarnings("unchecked")
		List<List<ContactItem>> items = (List<List<ContactItem>>) result.get("itemList");
		assertEquals(1, items.get(0).size());
		assertEquals("周老师", items.get(0).get(0).getPersonName());
		assertEquals(1, items.get(1).size());
		assertEquals("孙七", items.get(1).get(0).getPersonName());
		assertEquals("13900001005", items.get(1).get(0).getPersonMobile());

		// An unknown user id in the login preferences makes the list's own load fail, which must
		// show the error toast.
		context.getSharedPreferences("MAP_SHARE_LOGIN_TAG", Context.MODE_PRIVATE).edit().putString("userid", "9999").commit();
		Robolectric.buildActivity(ContactListActivity.class).setup();
		waitFor(() -> "获取数据时发生异常。".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void firstLoadCountsEachGroupOnceAndReportsAFailure() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Message loaded = load(handler -> new LoadContactsFirstTask(context, handler), "1001");
		assertEquals(51, loaded.what);
		assertEquals(List.of("老师", "家长"), loaded.getData().get("groupList"));
		assertEquals(List.of("2/2", "2/2"), loaded.getData().get("groupCount"));

		// An unknown user id makes the first-load task answer with DATA_ERROR instead of the group
		// data.
		assertEquals(ContactListActivity.DATA_ERROR, load(handler -> new LoadContactsFirstTask(context, handler), "9999").what);
	}

	@Test
	public void searchMatchesPartOfANameIgnoringCase() throws Exception {
		EMChatManager.getInstance().logout();
		signIn("zhangsan", "123456");
		ContactListActivity contacts = openContacts();

		// Lower-case "lu" matches a name that starts with an upper-case L, so matching ignores
		// case and needs only part of the name.
		ListView found = search(contacts, "lu", 1);
		assertEquals("Lucy老师", text(found.getAdapter().getView(0, null, found), R.id.tv_contact_search_peoplename));
		search(contacts, "老师", 2);
		search(contacts, "钱", 0);

		((EditText) contacts.findViewById(R.id.query)).setText("");
		// Clearing the query brings back the grouped list and hides the search list.
		assertEquals(View.VISIBLE, contacts.findViewById(R.id.elv_contact).getVisibility());
		assertEquals(View.GONE, found.getVisibility());
	}

	@Test
	public void parentWhoseChatAccountTheContactListMadeSignsIn() throws Exception {
		EMChatManager.getInstance().logout();
		signIn("zhangsan", "123456");
		ContactListActivity contacts = openContacts();
		ExpandableListView groups = (ExpandableListView) contacts.findViewById(R.id.elv_contact);
		// ll_contact_child is the part of the row that opens a chat, unlike rl_contact_child which
		// asks to call.
		groups.getExpandableListAdapter().getChildView(1, 0, false, null, groups).findViewById(R.id.ll_contact_child)
				.performClick();
		Intent intent = waitForStarted(contacts);
		// Opening the chat adds the contact to the chat manager's contacts and stores its
		// id-to-name pair; both must exist before the chat screen can show the name.
		waitFor(() -> EMContactManager.getInstance().getContactUserNames().contains("p1003")
				&& contacts.getSharedPreferences("USERID_USERNAME_MAP", Context.MODE_PRIVATE).contains("p1003"));

		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		assertEquals("王五", ((TextView) chat.findViewById(R.id.topTextView)).getText().toString());
		// nanoTime makes the text unique, so the last list item can only match this send.
		String text = "周五开家长会" + System.nanoTime();
		((EditText) chat.findViewById(R.id.et_chat_content)).setText(text);
		chat.findViewById(R.id.btn_chat_send).performClick();
		ListView messages = (ListView) chat.findViewById(R.id.lv_chat_message);
		// Sent messages are shown with the "我：" prefix before the text.
		assertEquals("我：" + text, messages.getAdapter().getItem(messages.getAdapter().getCount() - 1));

		// logged out as the password screen does it, and out of the chat
		RuntimeEnvironment.getApplication().getSharedPreferences("LOG_OUT_SP", Context.MODE_PRIVATE).edit()
				.putString("islogout", "true").commit();
		// Logs out of the chat session as well, so the next sign-in sets a new current chat user.
		EMChatManager.getInstance().logout();
		// Signing in with the contact's own account reaches the main screen, showing the chat
		// account the contact list made can log in.
		Intent main = signIn("wangwu", "112233");
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("p1003", EMChatManager.getInstance().getCurrentUser());
	}

}
