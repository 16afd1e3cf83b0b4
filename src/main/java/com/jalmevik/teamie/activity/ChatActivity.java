package com.jalmevik.teamie.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.database.ContactsDatabase;
import com.jalmevik.teamie.manager.LocalNotificationManager;
import com.jalmevik.teamie.manager.ThemeManager;
import com.jalmevik.teamie.util.CommonUtil;
import com.jalmevik.teamie.util.ToastUtil;
import com.jalmevik.teamie.view.base.TMITextView;

/**
 * Chat with one user over the IM service. The "userId" extra is that user's IM name
 * (IMUtil.getUser); the screen lists the text messages of the conversation, marks them read and
 * sends what is typed. The title shows the user's name from the contacts cache.
 */
public class ChatActivity extends Activity {

	private String toChatUsername;
	private EMConversation conversation;
	private ArrayAdapter<String> adapter;
	private EditText editText;

	// The IM service's new-message broadcast: a message from this chat's user shows at once.
	private BroadcastReceiver newMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only messages from this chat's user refresh the list. Other senders are left to the
			// other screens.
			if (toChatUsername.equals(intent.getStringExtra("from"))) {
				refreshMessages();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeManager.setCurrentTheme(this);
		setContentView(R.layout.huanxin_activity_chat);
		toChatUsername = getIntent().getStringExtra("userId");
		setupTitleActionBar();

		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		((ListView) findViewById(R.id.list)).setAdapter(adapter);
		editText = (EditText) findViewById(R.id.et_sendmessage);

		findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = editText.getText().toString();
				// An empty field sends nothing. Text that is only spaces is still sent.
				if (content.length() > 0) {
					sendText(content);
				}
			}
		});
	}

	private void sendText(String content) {
		EMMessage msg = EMMessage.createSendMessage(EMMessage.Type.TXT);
		msg.setChatType(EMMessage.ChatType.Chat);
		msg.addBody(new TextMessageBody(content));
		// The chat user is the recipient.
		msg.setReceipt(toChatUsername);
		// The IM service may answer on its own thread, so the views change on the UI thread.
		EMChatManager.getInstance().sendMessage(msg, new EMCallBack() {
			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {
					public void run() {
						// The field clears only after a send succeeds, so text that failed to send
						// stays for another try.
						editText.setText("");
						refreshMessages();
					}
				});
			}

			@Override
			public void onError(int code, String message) {
				runOnUiThread(new Runnable() {
					public void run() {
						ToastUtil.show(ChatActivity.this, "发送失败");
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}

	/**
	 * Shows every message of the conversation, oldest first, and marks them read.
	 */
	private void refreshMessages() {
		// Clearing first keeps a repeated refresh from listing messages twice.
		adapter.clear();
		for (EMMessage message : conversation.getAllMessages()) {
			adapter.add(message.getBody().getMessage());
		}
		// Showing the messages counts as reading them, so the unread count drops to zero here.
		conversation.resetUnreadMsgCount();
	}

	private void setupTitleActionBar() {
		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setHomeButtonEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setCustomView(LayoutInflater.from(this).inflate(
				R.layout.actionbar_common_text_with_image_button, null));

		ImageButton buttonLeft = (ImageButton) getActionBar().getCustomView().findViewById(R.id.buttonLeft);
		ImageButton buttonRight = (ImageButton) getActionBar().getCustomView().findViewById(R.id.buttonRight);
		TMITextView textViewTitle = (TMITextView) getActionBar().getCustomView().findViewById(R.id.textViewTitle);

		buttonLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		buttonRight.setVisibility(View.INVISIBLE);
		// The name comes from the contacts cache, or from 132 when it is missing or a day old.
		try {
			// A failed lookup only prints its trace, and the title stays empty.
			ContactsDatabase.setContactInfoAnyWay(this, toChatUsername, textViewTitle, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		CommonUtil.whenOnResume(this);
		// Messages that came in while the screen was away show on return.
		refreshMessages();
		// This is registered in every onResume because onPause unregisters it. The two must stay
		// paired, or unregisterReceiver in onPause fails.
		LocalNotificationManager.registerAppOnlyReceiver(this, newMessageReceiver,
				new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction()));
	}

	@Override
	protected void onPause() {
		super.onPause();
		CommonUtil.whenOnPause(this);
		unregisterReceiver(newMessageReceiver);
	}

	@Override
	public void finish() {
		super.finish();
		// Closing plays scale_out with no enter animation.
		overridePendingTransition(0, R.anim.scale_out);
	}
}
