/*
 * Caches contact nicknames and avatar URLs in a contacts table, keyed by the string
 * AESUtil.encrypt returns for a user id, inside the same per-user database file as the badge
 * table. setContactInfoAnyWay is the main entry: it binds a nick TextView and an avatar ImageView
 * to a username, fills them from an in-memory list, then from the table, and asks the server when
 * nothing is cached or the row is more than a day old. A successful reply updates the views that
 * are still bound and is written back through UpsertContactDatabase. That method chooses update or
 * insert by first looking the row up with GetContactFromDatabase.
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
import com.jalmevik.teamie.util.ImageUtil;
import com.jalmevik.teamie.util.JurisdictionUtil;
import com.jalmevik.teamie.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.http.Header;

public class ContactsDatabaseUtil {

    public static final String CONTACTS_TABLE_NAME = "contacts";
    public static String DATA_BASE_NAME;

    /**
     * Filled only by setContactInfoAnyWay from table hits and searched linearly by exact username;
     * nothing here refreshes or trims it, so an entry keeps the update_time it was loaded with.
     */
    private static List<ContactModel> mContactList = new ArrayList<>();

    /**
     * The username each view was most recently bound to, so a reply for an older binding is ignored.
     */
    private static final Map<View, String> mViewOwners = new WeakHashMap<>();

    /**
     * Returns false for a view that was never bound, since get then gives null; username must not
     * be null. WeakHashMap lets an entry go once its view is garbage collected.
     */
    private static boolean isBoundTo(View view, String username) {
        return username.equals(mViewOwners.get(view));
    }


    /**
     * 执行插入contact的动作
     */
    public static void UpsertContactDatabase(Context ctx, UserModel mUserModel) throws Exception {
        String userDisplayId = PreferenceUtil.getCurrentUserInfo(ctx).getUserDisplayId();
        DATA_BASE_NAME = "teamie_" + userDisplayId;

        // The table key is this encrypted id string; GetContactFromDatabase compares against the
        // upper-cased form of whatever it is given.
        String HXUserId = AESUtil.encrypt(mUserModel.getUserId() + "");
        if (GetContactFromDatabase(HXUserId) != null) {
            UpdateContactDatabase(ctx, mUserModel);
        } else {
            ContentValues values = new ContentValues();
            values.put("username", HXUserId);
            values.put("avatar", mUserModel.getProfilePhotoUrl());
            values.put("nick", mUserModel.getUserName());
            // Epoch milliseconds of this write; setContactInfoAnyWay compares it with the current
            // time to decide whether to refresh.
            values.put("update_time", System.currentTimeMillis());

            ContactsDatabaseHelper helper = new ContactsDatabaseHelper(ctx, DATA_BASE_NAME);
            SQLiteDatabase db = helper.getWritableDatabase();
            db.insert(CONTACTS_TABLE_NAME, null, values);
            db.close();
        }
    }

    /**
     * 执行更新contact的动作
     */
    public static void UpdateContactDatabase(Context ctx, UserModel mUserModel) throws Exception {
        String userDisplayId = PreferenceUtil.getCurrentUserInfo(ctx).getUserDisplayId();
        DATA_BASE_NAME = "teamie_" + userDisplayId;
        ContentValues values = new ContentValues();
        String HXUserId = AESUtil.encrypt(mUserModel.getUserId() + "");
        values.put("username", HXUserId);
        values.put("avatar", mUserModel.getProfilePhotoUrl());
        values.put("nick", mUserModel.getUserName());
        values.put("update_time", System.currentTimeMillis());

        ContactsDatabaseHelper helper = new ContactsDatabaseHelper(ctx, DATA_BASE_NAME);
        SQLiteDatabase db = helper.getWritableDatabase();
        // Matches on username, the primary key; a missing row is not created here, which is why
        // the upsert checks first.
        db.update(CONTACTS_TABLE_NAME, values, "username = ?", new String[]{HXUserId});
        db.close();
    }

    /**
     * 通过username进行contact查询,返回ContactModel
     */
    public static ContactModel GetContactFromDatabase(String HXUserId) {
        // Upper-casing happens before any query, so callers may pass either case.
        HXUserId = HXUserId.toUpperCase();
        String userDisplayId = PreferenceUtil.getCurrentUserInfo().getUserDisplayId();
        DATA_BASE_NAME = "teamie_" + userDisplayId;
        ContactModel mContactModel = null;

        // Uses the application context, so no caller context is needed; the CREATE IF NOT EXISTS
        // below makes the table present even in a file no helper has opened.
        SQLiteDatabase db = TeamieApplication.getAppContext().openOrCreateDatabase(DATA_BASE_NAME, Context.MODE_PRIVATE, null);
        String createUsersTable = "CREATE TABLE IF NOT EXISTS " + CONTACTS_TABLE_NAME + "("
                + "username VARCHAR PRIMARY KEY, " + "avatar VARCHAR, " + "nick VARCHAR, " + "update_time INTEGER)";
        db.execSQL(createUsersTable);

        String searchBadgeModelFromTable = "SELECT * FROM " + CONTACTS_TABLE_NAME + " WHERE username = ?";
        Cursor cursor = db.rawQuery(searchBadgeModelFromTable, new String[]{HXUserId});
        // username is the primary key, so at most one row is read; with none the result stays
        // null.
        while (cursor.moveToNext()) {
            mContactModel = new ContactModel();
            mContactModel.setHXUserId(cursor.getString(cursor.getColumnIndex("username")));
            mContactModel.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
            mContactModel.setNick(cursor.getString(cursor.getColumnIndex("nick")));
            mContactModel.setUpdateTime(cursor.getLong(cursor.getColumnIndex("update_time")));
        }
        db.close();
        cursor.close();

        return mContactModel;
    }

    /**
     * 其中上下文用在写回本地数据库和登录失效时强制登出
     */
    public static void setContactInfoAnyWay(final Context context, String username, final TextView textViewNick, final ImageView imageViewAvatar) throws Exception {
        //先初始化
        final String boundUsername = username;
        // Recording the owner and resetting each view before any lookup keeps a reused view from
        // showing the previous user's nick or avatar while this one loads.
        if (textViewNick != null) {
            mViewOwners.put(textViewNick, username);
            textViewNick.setText("");
        }
        if (imageViewAvatar != null) {
            mViewOwners.put(imageViewAvatar, username);
            imageViewAvatar.setImageResource(R.drawable.user_avatar_default);
        }
        // The "admin" username never reaches the list, the table or the network.
        if (username.equals("admin")) {
            if (textViewNick != null) {
                textViewNick.setText("Club 团队");
            }
            if (imageViewAvatar != null) {
                imageViewAvatar.setImageResource(R.drawable.user_avatar_default);
            }
        } else {
            ContactModel mModel = null;
            // The in-memory match uses the username exactly as passed, while the table lookup
            // below upper-cases it.
            for (int i = 0; i < mContactList.size(); i++) {
                ContactModel mCurrentModel = mContactList.get(i);
                if (mCurrentModel.getHXUserId().equals(username)) {
                    mModel = mCurrentModel;
                    break;
                }
            }
            // A table hit joins the list, so the next call for this username skips the database.
            if (mModel == null) {
                mModel = GetContactFromDatabase(username.toUpperCase());
                if (mModel != null) {
                    mContactList.add(mModel);
                }
            }

            if (mModel != null) {
                //有缓存的话直接设置，否则去网络上GET
                if (textViewNick != null) {
                    textViewNick.setText(mModel.getNick());
                }
                if (imageViewAvatar != null) {
                    // A null or empty avatar URL falls back to the default image instead of
                    // loading.
                    if (mModel.getAvatar() != null && !mModel.getAvatar().equals("")) {
                        ImageUtil.displayCommonImage(mModel.getAvatar(), imageViewAvatar);
                    } else {
                        imageViewAvatar.setImageResource(R.drawable.user_avatar_default);
                    }
                }

            }

            //如果没有缓存或者缓存时间超出一天，则从网络上GET
            if (mModel == null || (System.currentTimeMillis() - mModel.getUpdateTime() > 1000 * 60 * 60 * 24)) {
                // The server id comes from decrypting the upper-cased username and parsing it as
                // an int; a non-numeric result throws NumberFormatException out of this method
                // before any request is sent.
                NetworkUtil.asyncGet(132, new RequestGetUserByUserId(Integer.parseInt(AESUtil.decrypt(username.toUpperCase()))).getParams(), new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // The body is parsed as a user reply first; only when it has no usable
                        // first result is it parsed again as a ResponseToPost to read its code.
                        ResponseGetUserByUserId resp = new Gson().fromJson(new String(responseBody), ResponseGetUserByUserId.class);
                        if (resp != null && resp.results != null && !resp.results.isEmpty() && resp.results.get(0) != null) {
                            // isBoundTo skips views that were rebound to another username while
                            // the request was in flight.
                            if (textViewNick != null && isBoundTo(textViewNick, boundUsername)) {
                                textViewNick.setText(resp.results.get(0).getUserName());
                            }
                            if (imageViewAvatar != null && isBoundTo(imageViewAvatar, boundUsername)) {
                                if (resp.results.get(0).getProfilePhotoUrl() != null && !resp.results.get(0).getProfilePhotoUrl().equals("")) {
                                    ImageUtil.displayCommonImage(resp.results.get(0).getProfilePhotoUrl(), imageViewAvatar);
                                } else {
                                    imageViewAvatar.setImageResource(R.drawable.user_avatar_default);
                                }
                            }
                            //将数据写回本地SQLITE数据库
                            try {
                                // The write-back runs even when both views were rebound, and it
                                // leaves mContactList untouched.
                                UpsertContactDatabase(context, resp.results.get(0));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            ResponseToPost resp_err = new Gson().fromJson(new String(responseBody), ResponseToPost.class);
                            if (resp_err.getCode() == 4002 || resp_err.getCode() == 1003) {//登录失效
                                JurisdictionUtil.ForceLogOut(context);
                            }
                        }
                    }

                    // A failed request changes nothing, so the views keep the cached or default
                    // values already set.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    }
                });
            }
        }
    }

    /**
     * contacts表的数据库帮助类.
     */
    public static class ContactsDatabaseHelper extends SQLiteOpenHelper {
        public ContactsDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        public ContactsDatabaseHelper(Context context, String name, int version) {
            this(context, name, null, version);
        }

        /**
         * Opens at version 1 with an empty onUpgrade; the badge helper opens the same file at the
         * same version, so only the helper that opens it first runs its onCreate, and the other
         * table comes from the CREATE in its lookup method.
         */
        public ContactsDatabaseHelper(Context context, String name) {
            this(context, name, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            String createUsersTable = "CREATE TABLE IF NOT EXISTS " + CONTACTS_TABLE_NAME + "("
                    + "username VARCHAR PRIMARY KEY, " + "avatar VARCHAR, " + "nick VARCHAR, " + "update_time INTEGER)";
            db.execSQL(createUsersTable);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
