/*
 * Caches a nickname and avatar URL per chat user in the signed-in user's SQLite file and binds
 * them to views. setContactInfoAnyWay looks a username up first in an in-memory list, then in the
 * contacts table, and fills the views. When nothing is found, or the row is older than a day, it
 * also fetches the user from the server. The response refreshes only the views still bound to that
 * username and is written back through InsertContactDatabase, which inserts or updates the row
 * keyed by the encrypted user id.
 */
package com.jalmevik.teamie.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.TeamieApplication;
import com.jalmevik.teamie.model.ContactModel;
import com.jalmevik.teamie.model.UserModel;
import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.protocol.request.RequestGetUserByUserId;
import com.jalmevik.teamie.protocol.response.ResponseGetUserByUserId;
import com.jalmevik.teamie.protocol.response.ResponseToPost;
import com.jalmevik.teamie.util.AESUtil;
import com.jalmevik.teamie.util.IMUtil;
import com.jalmevik.teamie.util.ImageUtil;
import com.jalmevik.teamie.util.JurisdictionUtil;
import com.jalmevik.teamie.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.http.Header;

public class ContactsDatabase {

	public static final String CONTACTS_TABLE_NAME = "contacts";

	/**
	 * Recomputed from the current user id on every call, so each signed-in user reads and writes
	 * their own "teamie_<id>" file.
	 */
	public static String DATA_BASE_NAME;

	/**
	 * In-memory copies of rows read from the database. Entries are added only on the database
	 * path, are never removed, and are searched by exact username before the database is queried.
	 */
	private static List<ContactModel> mContactList = new ArrayList<ContactModel>();

	/** The username each view was last bound to by setContactInfoAnyWay. */
	private static final Map<View, String> mBoundUsers = new WeakHashMap<View, String>();

	public static void InsertContactDatabase(Context context,
			UserModel userModel) throws Exception {
		DATA_BASE_NAME = "teamie" + "_"
				+ PreferenceUtil.getCurrentUserId();
		// The key is the encrypted form of the numeric user id; UpdateContactDatabase computes the
		// same value, so both methods address one row.
		String userName = AESUtil.encrypt(userModel.getUserId() + "");
		// GetContactFromDatabase upper-cases its argument before comparing it against the stored
		// key.
		if (GetContactFromDatabase(userName) != null) {
			UpdateContactDatabase(context, userModel);
		} else {
			ContentValues values = new ContentValues();
			values.put("username", userName);
			values.put("avatar", userModel.getProfilePhotoUrl());
			values.put("nick", userModel.getUserName());
			// The write moment in milliseconds, which setContactInfoAnyWay compares against a
			// one-day limit.
			values.put("update_time", System.currentTimeMillis());
			ContactsDatabaseHelper notificationDatabaseHelper = new ContactsDatabaseHelper(
					context, DATA_BASE_NAME, 1);
			SQLiteDatabase db = notificationDatabaseHelper.getWritableDatabase();
			db.insert("contacts", null, values);
			db.close();
		}
	}

	public static void UpdateContactDatabase(Context context,
			UserModel userModel) throws Exception {
		DATA_BASE_NAME = "teamie" + "_"
				+ PreferenceUtil.getCurrentUserId();
		ContentValues values = new ContentValues();
		String userName = AESUtil.encrypt(userModel.getUserId() + "");
		values.put("username", userName);
		values.put("avatar", userModel.getProfilePhotoUrl());
		values.put("nick", userModel.getUserName());
		values.put("update_time", System.currentTimeMillis());
		ContactsDatabaseHelper notificationDatabaseHelper = new ContactsDatabaseHelper(
				context, DATA_BASE_NAME, 1);
		SQLiteDatabase db = notificationDatabaseHelper.getWritableDatabase();
		// Matches on the encrypted key; when no row has it, nothing is written.
		db.update("contacts", values, "username = ?", new String[] { userName });
		db.close();
	}

	public static ContactModel GetContactFromDatabase(String username) {
		// SQLite's default text comparison is case-sensitive, so a row is found only when its
		// stored key equals this upper-cased form.
		String tmp = username.toUpperCase();
		DATA_BASE_NAME = "teamie" + "_"
				+ PreferenceUtil.getCurrentUserId();
		ContactModel contactModel = null;
		SQLiteDatabase db = TeamieApplication.getAppContext().openOrCreateDatabase(
				DATA_BASE_NAME, Context.MODE_PRIVATE, null);
		// Created here as well as in the helper, so a lookup on a new file returns null instead of
		// failing.
		String createTable = "CREATE TABLE IF NOT EXISTS contacts(username VARCHAR PRIMARY KEY, avatar VARCHAR, nick VARCHAR, update_time INTEGER)";
		db.execSQL(createTable);
		String searchBadgeModelFromTable = "SELECT * FROM contacts WHERE username = ?";
		Cursor cursor = db.rawQuery(searchBadgeModelFromTable, new String[] { tmp });
		// username is the primary key, so at most one row is read; with none, null is returned.
		while (cursor.moveToNext()) {
			contactModel = new ContactModel();
			contactModel.setHXUserId(cursor.getString(cursor.getColumnIndex("username")));
			contactModel.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
			contactModel.setNick(cursor.getString(cursor.getColumnIndex("nick")));
			contactModel.setUpdateTime(cursor.getLong(cursor.getColumnIndex("update_time")));
		}
		db.close();
		cursor.close();
		return contactModel;
	}

	public static void setContactInfoAnyWay(final Context context,
			final String username, final TextView textViewNick,
			final ImageView imageViewAvatar) throws Exception {
		ContactModel contactModel = null;
		if (textViewNick != null) {
			// The username is recorded per view before any asynchronous work, so a late response
			// can tell whether a later call has since bound the view to another username.
			mBoundUsers.put(textViewNick, username);
			// Views are reset to blank text and the default avatar first, so content from an
			// earlier binding is not shown while loading.
			textViewNick.setText("");
		}
		if (imageViewAvatar != null) {
			mBoundUsers.put(imageViewAvatar, username);
			imageViewAvatar.setImageResource(R.drawable.user_avatar_default);
		}
		// The literal "admin" name never touches the cache or the network; it gets a fixed label
		// and the default avatar.
		if (!username.equals("admin")) {
			// Linear scan using exact, case-sensitive equals; the first match wins.
			for (int i = 0; i < mContactList.size(); i++) {
				if (mContactList.get(i).getHXUserId().equals(username)) {
					contactModel = mContactList.get(i);
					break;
				}
			}
			if (contactModel == null) {
				// A database hit is added to the list, so later calls for this username skip the
				// query.
				contactModel = GetContactFromDatabase(username.toUpperCase());
				if (contactModel != null) {
					mContactList.add(contactModel);
				}
			}
			if (contactModel != null) {
				if (textViewNick != null) {
					textViewNick.setText(contactModel.getNick());
				}
				if (imageViewAvatar != null) {
					if (contactModel.getAvatar() != null
							&& !contactModel.getAvatar().equals("")) {
						ImageUtil.displayCommonImage(contactModel.getAvatar(),
								imageViewAvatar);
					} else {
						imageViewAvatar.setImageResource(R.drawable.user_avatar_default);
					}
				}
			}
			// cached info younger than a day is used as is
			if (contactModel != null
					&& System.currentTimeMillis() - contactModel.getUpdateTime() <= 24 * 60 * 60
							* 1000) {
				// 24 * 60 * 60 * 1000 is 86,400,000 ms. A row written 3,600,000 ms (one hour) ago
				// returns here; a missing row, or one older than the limit, goes on to the
				// request.
				return;
			}
			// The response arrives later and writes into the passed views only if they are still
			// bound to this username.
			NetworkUtil.asyncGet(132,
							new RequestGetUserByUserId(IMUtil.getUId(username)).getParams(),
							new AsyncHttpResponseHandler() {
								@Override
								public void onSuccess(int statusCode,
										Header[] headers, byte[] responseBody) {
									// The body is parsed as a user lookup first. A missing or
									// empty results list means the server sent something else,
									// which is then reparsed as a plain status response.
									ResponseGetUserByUserId resp = new Gson()
											.fromJson(new String(responseBody), ResponseGetUserByUserId.class);
									if (resp == null
											|| resp.results == null
											|| resp.results.isEmpty()
											|| resp.results.get(0) == null) {
										// 判断是否过期了，登录被顶了
										ResponseToPost resp_err = new Gson()
												.fromJson(new String(responseBody), ResponseToPost.class);
										// Only these two status codes force a logout; any other
										// reply without a user is dropped silently.
										if (resp_err.getCode() == 4002
												|| resp_err.getCode() == 1003) {
											JurisdictionUtil.ForceLogOut(context);
										}
										return;
									}
									// Skipped when the view has since been bound to a different
									// username, so a slow reply cannot overwrite a newer binding.
									if (textViewNick != null
											&& username.equals(mBoundUsers.get(textViewNick))) {
										textViewNick.setText(resp.results.get(0).getUserName());
									}
									if (imageViewAvatar != null
											&& username.equals(mBoundUsers.get(imageViewAvatar))) {
										if (resp.results.get(0).getProfilePhotoUrl() != null
												&& !resp.results.get(0).getProfilePhotoUrl().equals("")) {
											ImageUtil.displayCommonImage(resp.results.get(0).getProfilePhotoUrl(),
															imageViewAvatar);
										} else {
											imageViewAvatar.setImageResource(R.drawable.user_avatar_default);
										}
									}
									try {
										// Stores the user with a fresh update_time, so a later
										// database lookup finds a row less than a day old. The
										// result is not added to mContactList.
										InsertContactDatabase(context, resp.results.get(0));
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

								// On failure the views keep the cached or default values set
								// earlier.
								@Override
								public void onFailure(int statusCode,
										Header[] headers, byte[] responseBody,
										Throwable error) {

								}
							});
		} else {
			if (textViewNick != null) {
				textViewNick.setText("Club 团队");
			}
			if (imageViewAvatar != null) {
				imageViewAvatar.setImageResource(R.drawable.user_avatar_default);
			}
		}
	}

	public static class ContactsDatabaseHelper extends SQLiteOpenHelper {
		public ContactsDatabaseHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		public ContactsDatabaseHelper(Context context, String name, int version) {
			this(context, name, null, version);
		}

		public ContactsDatabaseHelper(Context context, String name) {
			this(context, name, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Same schema as the statement in GetContactFromDatabase, whichever path creates the
			// file first.
			String createTable = "CREATE TABLE IF NOT EXISTS contacts(username VARCHAR PRIMARY KEY, avatar VARCHAR, nick VARCHAR, update_time INTEGER)";
			db.execSQL(createTable);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
