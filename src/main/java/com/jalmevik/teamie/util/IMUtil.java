package com.jalmevik.teamie.util;

import android.app.Activity;
import android.content.Context;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.huanxin.Database.UserDao;
import com.huanxin.Util.DemoHXSDKHelper;
import com.huanxin.controller.HXSDKHelper;
import com.jalmevik.common.Digests;
import com.jalmevik.common.StringUtil;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.model.HXUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IMUtil {
	public static  String getUser(int id) throws Exception{
		return  AESUtil.encrypt("" + id).toLowerCase();
	}
	
	public static String getPwd(String password) throws Exception{
		return StringUtil.parseByte2HexStr(Digests.md5(password.toUpperCase().getBytes())).toUpperCase();
	}
	
	public static int getUId(String hxId) throws Exception{
		return Integer.parseInt(AESUtil.decrypt(hxId.toUpperCase()));
	}
	
	/**
	 * login the user's account of huanxin.
	 * 
	 * @param password the user's password, hashed before login
	 * @throws Exception 
	 */
	public static void quietLogin(final Activity activity, final String userName, int id, String password) throws Exception {		
		final String user =  AESUtil.encrypt("" + id);
		final String pwd = StringUtil.parseByte2HexStr(Digests.md5(password.toUpperCase().getBytes())).toUpperCase();
		
		//call huanxin sdk login method. if exit account, into callback method onSuccess,else onError 
		EMChatManager.getInstance().login(user,pwd,new EMCallBack(){//回调
			@Override
			public void onSuccess() {

				HXSDKHelper.getInstance().setHXId(user);
				HXSDKHelper.getInstance().setPassword(pwd);
				
				// ** manually load all local groups and conversations
				EMGroupManager.getInstance().loadAllGroups();
				EMChatManager.getInstance().loadAllConversations();
				
				// initialize contects
				try {
					initializeContacts(activity);
				} catch (Exception e) {
					e.printStackTrace();
					activity.runOnUiThread(new Runnable() {
						public void run() {
							DemoHXSDKHelper.getInstance().logout(true,null);
						}
					});
					return;
				}				
				
				// update current user's display name
				EMChatManager.getInstance().updateCurrentUserNick(userName);
			}
			
			@Override
			public void onProgress(int progress, String status) {
				
			}
			
			@Override
			public void onError(int code, final String message) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						DialogUtil.finishDialog();
					}
				});				
			}
		});
	}
	
	/**
	 *initilize contects list
	 *
	 *@param activity activity used for resources and the database
	 */
	public static  void initializeContacts(final Activity activity) {
		
		Map<String, HXUser> userlist = new HashMap<String, HXUser>();
		// 添加user"申请与通知"
		HXUser newFriends = new HXUser();
		newFriends.setUsername("item_new_friends");
		String strChat = activity.getResources().getString(
				R.string.Application_and_notify);
		newFriends.setNick(strChat);

		userlist.put("item_new_friends", newFriends);
		// 添加"群聊"
		HXUser groupHXUser = new HXUser();
		String strGroup = activity.getResources().getString(
				R.string.group_chat);
		groupHXUser.setUsername("item_groups");
		groupHXUser.setNick(strGroup);
		groupHXUser.setHeader("");
		userlist.put("item_groups", groupHXUser);

		// 添加"Robot"
		HXUser robotHXUser = new HXUser();
		String strRobot = activity.getResources().getString(
				R.string.robot_chat);
		robotHXUser.setUsername("item_robots");
		robotHXUser.setNick(strRobot);
		robotHXUser.setHeader("");
		userlist.put("item_robots", robotHXUser);

		// 存入内存
		((DemoHXSDKHelper) HXSDKHelper.getInstance()).setContactList(userlist);
		// 存入db
		UserDao dao = new UserDao(activity);
		List<HXUser> HXUsers = new ArrayList<HXUser>(userlist.values());
		dao.saveContactList(HXUsers);
	}
	
	//get unread message count, not counting chat rooms
	public static int getUnreadMsgCount() {
		int unreadMsgCountTotal = 0;
		int chatroomUnreadMsgCount = 0;
		unreadMsgCountTotal = EMChatManager.getInstance().getUnreadMsgsCount();
		for(EMConversation conversation:EMChatManager.getInstance().getAllConversations().values()){
			if(conversation.getType() == EMConversation.EMConversationType.ChatRoom)
				chatroomUnreadMsgCount = chatroomUnreadMsgCount + conversation.getUnreadMsgCount();
		}
		return unreadMsgCountTotal-chatroomUnreadMsgCount;
	}
	
	public static void sendRecommendClubMessage(Context context, String message,int teamId, String teamLogoUrl, String toChatUsername) {
        if (message.length() > 0) {
            EMMessage msg = EMMessage.createSendMessage(EMMessage.Type.TXT);
            msg.setChatType(EMMessage.ChatType.Chat);
            TextMessageBody txtBody = new TextMessageBody(message);
            msg.addBody(txtBody);
            msg.setAttribute("type", 1);
            msg.setAttribute("teamLogo", teamLogoUrl);
            msg.setAttribute("teamId", teamId);
            msg.setReceipt(toChatUsername);
            sendMsgInBackground(context, msg);
        }
	}
	
	private static void sendMsgInBackground(Context context, EMMessage  message) {
        // Send to server
        EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String error) {
            }

            @Override
            public void onProgress(int progress, String status) {

            }
        });
    }
}
