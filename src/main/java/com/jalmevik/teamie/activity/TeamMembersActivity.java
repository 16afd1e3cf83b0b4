/*
 * Shows a team's members as a paged list loaded from the network, with a footer row at the end.
 * Both adapters read one shared list, mMemberList. The endless adapter fetches further pages on a
 * worker thread, using the last member's createTime and relationType as the cursor, and adds each
 * page to the list afterwards. Swipe-to-refresh and a "getCommonNotice" broadcast each reload the
 * first page, replace the list and restart paging. The shared flag shouldAppendMore decides
 * whether paging continues and which footer row is drawn. Tapping a member row opens that user's
 * homepage.
 */
package com.jalmevik.teamie.activity;

import android.annotation.TargetApi;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.commonsware.cwac.endless.EndlessAdapter;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.manager.RemoteNotificationManager;
import com.jalmevik.teamie.manager.ThemeManager;
import com.jalmevik.teamie.model.MemberModel;
import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.protocol.request.RequestGetMembersByTeamId3;
import com.jalmevik.teamie.protocol.response.ResponseGetMembersByTeamId;
import com.jalmevik.teamie.protocol.response.ResponseToPost;
import com.jalmevik.teamie.util.CommonUtil;
import com.jalmevik.teamie.util.ImageUtil;
import com.jalmevik.teamie.util.JurisdictionUtil;
import com.jalmevik.teamie.util.PreferenceUtil;
import com.jalmevik.teamie.util.ToastUtil;
import com.jalmevik.teamie.view.base.TMITextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class TeamMembersActivity extends ListActivity {

   /**
    * Set by every fetch and cleared after an empty or error response. It is read as the paging
    * result and to choose the footer layout.
    */
   private boolean shouldAppendMore = true;
   private TeamMemberEndlessAdapter mAdapter;
   /**
    * The only source of member rows for both adapters and the click handler. Refresh, broadcast
    * reload and appendCachedData all change it.
    */
   private List<MemberModel> mMemberList = new ArrayList<>();
   /**
    * Paging cursor taken from the last loaded member; it is zero while the list is empty.
    */
   long mPreviousTime;
   int mPreviousRelationType;
   private int mTeamId;
   private String mTeamName;

   @Override
   public void onCreate(Bundle savedInstanceState) {

      super.onCreate(savedInstanceState);
      ThemeManager.setCurrentTheme(this);
      setContentView(R.layout.activity_team_members);
      // A missing teamId extra becomes 0.
      mTeamId = getIntent().getIntExtra("teamId", 0);
      mTeamName = getIntent().getStringExtra("teamName");
      setupActionBar();
      final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
      swipeRefreshLayout.setColorScheme(R.color.tmi_yellow);
      swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
         @Override
         public void onRefresh() {

            // The refresh asks endpoint 155 with a zero cursor, the same first-page request the
            // endless adapter makes on an empty list.
            RequestGetMembersByTeamId3 req = new RequestGetMembersByTeamId3(PreferenceUtil.getCurrentUserId(), mTeamId, 0L, 0);
            NetworkUtil.asyncGet(155, req.getParams(), new AsyncHttpResponseHandler() {
               @Override
               public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                  swipeRefreshLayout.setRefreshing(false);
                  ResponseGetMembersByTeamId resp = new Gson().fromJson(new String(responseBody), ResponseGetMembersByTeamId.class);
                  // Only a non-empty result replaces the list. An empty or unparsable body takes
                  // the error branch and leaves the current rows in place.
                  if (resp != null && resp.results != null && !resp.results.isEmpty()) {
                     mMemberList.clear();
                     mMemberList.addAll(resp.results);
                     // The results are non-empty on this branch, so this always sets true.
                     shouldAppendMore = resp.results.size() > 0;
                     mAdapter.notifyDataSetChanged();
                     // restartAppending lets the endless adapter fetch more pages again after an
                     // earlier empty page stopped it.
                     mAdapter.restartAppending();
                  } else {
                     ResponseToPost resp_err = new Gson().fromJson(new String(responseBody), ResponseToPost.class);
                     // Codes 4002 and 1003 force a logout. Any other error only stops paging.
                     if (resp_err != null && (resp_err.getCode() == 4002 || resp_err.getCode() == 1003)) {
                        JurisdictionUtil.ForceLogOut(TeamMembersActivity.this);
                     }
                     shouldAppendMore = false;
                  }
               }

               @Override
               public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                  // A network failure shows the status code and stops the spinner; the list is
                  // unchanged.
                  ToastUtil.show(TeamMembersActivity.this, statusCode);
                  swipeRefreshLayout.setRefreshing(false);

               }
            });
         }

      });
      getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The position equal to the list size is the footer row, so tapping it does nothing.
            if (position < mMemberList.size()) {
               Intent intent = new Intent(TeamMembersActivity.this, UserHomepageActivity.class);
               intent.putExtra("userId", mMemberList.get(position).getUserId());
               intent.putExtra("userName", mMemberList.get(position).getUserName());
               startActivity(intent);
            }
         }
      });

      mAdapter = new TeamMemberEndlessAdapter();
      setListAdapter(mAdapter);
   }

   /**
    * cacheInBackground runs on a worker thread and returns whether to keep appending.
    * appendCachedData then moves the buffered page into mMemberList on the UI thread. Members
    * fetched off the UI thread wait in mPendingMembers so the shared list changes only in
    * appendCachedData.
    */
   private class TeamMemberEndlessAdapter extends EndlessAdapter {

      private final List<MemberModel> mPendingMembers = new ArrayList<>();
      private int mPendingFrom;

      public TeamMemberEndlessAdapter() {

         super(new TeamMembersListViewAdapter(TeamMembersActivity.this));
      }

      @Override
      protected View getPendingView(ViewGroup parent) {

         // The placeholder row shown while a page is loading.
         View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.cwac_endless, null);
         return row;
      }

      @Override
      protected boolean cacheInBackground() throws Exception {

         // The list size at fetch start is recorded so appendCachedData can tell whether a refresh
         // replaced the list meanwhile.
         mPendingFrom = mMemberList.size();
         // An empty list requests endpoint 155 with a zero cursor. Otherwise the cursor comes from
         // the last member and endpoint 156 is used. For example, if the last member has
         // relationType 32, then 32 is sent along with its createTime.
         if (mMemberList.size() == 0) {
            mPreviousTime = 0;
            mPreviousRelationType = 0;
         } else {
            mPreviousTime = mMemberList.get(mMemberList.size() - 1).getCreateTime();
            mPreviousRelationType = mMemberList.get(mMemberList.size() - 1).getRelationType();
         }
         RequestGetMembersByTeamId3 req = new RequestGetMembersByTeamId3(PreferenceUtil.getCurrentUserId(), mTeamId, mPreviousTime, mPreviousRelationType);
         // The return below reads shouldAppendMore as set by this handler, so the handler has to
         // run before syncGet returns.
         NetworkUtil.syncGet(mMemberList.size() > 0 ? 156 : 155, req.getParams(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

               String jsonData = new String(responseBody);
               ResponseGetMembersByTeamId resp = new Gson().fromJson(jsonData, ResponseGetMembersByTeamId.class);

               // Besides being non-empty, the first result must also be non-null for the page to
               // be kept.
               if (resp != null && resp.results != null && !resp.results.isEmpty() && resp.results.get(0) != null) {
                  mPendingMembers.addAll(resp.results);
                  // This is always true here because the results are non-empty.
                  shouldAppendMore = resp.results.size() > 0;
               } else {
                  ResponseToPost resp_err = new Gson().fromJson(new String(responseBody), ResponseToPost.class);
                  if (resp_err != null && (resp_err.getCode() == 4002 || resp_err.getCode() == 1003)) {
                     // On the paging path these codes only show a toast, unlike the logout on
                     // refresh. This runs on the worker thread, so the toast is posted.
                     final String description = resp_err.getDescription();
                     runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                           ToastUtil.show(TeamMembersActivity.this, description);
                        }
                     });
                  }
                  // An empty page or an error stops paging, and the footer switches to the
                  // no-more-data row.
                  shouldAppendMore = false;
               }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
         });
         return shouldAppendMore;
      }

      @Override
      protected void appendCachedData() {

         // A page fetched before a refresh changed the list is dropped and loaded again.
         if (mPendingFrom == mMemberList.size()) {
            // For example, a fetch starts at size 20 and a refresh meanwhile leaves 15 members;
            // since 20 is not 15, the page is not added.
            mMemberList.addAll(mPendingMembers);
         }
         // The buffer is emptied in both cases so the next fetch starts clean.
         mPendingMembers.clear();
         mAdapter.notifyDataSetChanged();
      }
   }

   /**
    * Draws one row per member in mMemberList, plus a trailing footer row.
    */
   private class TeamMembersListViewAdapter extends BaseAdapter {

      private LayoutInflater mInflater = null;

      public TeamMembersListViewAdapter(Context context) {

         mInflater = LayoutInflater.from(context);
      }

      @Override
      public int getCount() {

         // The extra row is the footer, so an empty list still reports one row.
         return mMemberList.size() + 1;
      }

      @Override
      public Object getItem(int position) {

         // The footer row returns null, and so does any position while the list is empty.
         return position != mMemberList.size() ? ((mMemberList.size() > 0) ? mMemberList.get(position) : null) : null;
      }

      @Override
      public int getItemViewType(int position) {

         // Type 1 marks the footer, the last position; getView branches on this.
         if (position == mMemberList.size()) {
            return 1;
         } else {
            return 0;
         }
      }

      @Override
      public long getItemId(int position) {

         return position;
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {

         if (getItemViewType(position) == 0) {
            ViewHolder viewHolder;
            // A recycled view is reused only if it carries a ViewHolder with a photo view. Footer
            // rows are never tagged, so they fail this check and a new member row is inflated.
            if (convertView != null && convertView.getTag() != null && ((ViewHolder) convertView.getTag()).imageViewUserProfilePhoto != null) {
               viewHolder = (ViewHolder) convertView.getTag();
            } else {
               convertView = mInflater.inflate(R.layout.listview_item_user_common, null);
               viewHolder = new ViewHolder();
               viewHolder.imageViewUserProfilePhoto = (ImageView) convertView.findViewById(R.id.imageViewUserProfilePhoto);
               viewHolder.imageViewGender = (ImageView) convertView.findViewById(R.id.imageViewGender);
               viewHolder.textViewUserName = (TMITextView) convertView.findViewById(R.id.textViewUserName);
               viewHolder.textViewTime = (TMITextView) convertView.findViewById(R.id.textViewTime);
               viewHolder.textViewRelation = (TMITextView) convertView.findViewById(R.id.textViewRelation);
               convertView.setTag(viewHolder);
            }
            MemberModel tmpUserModel = mMemberList.get(position);

            // A null or empty photo URL shows the default avatar.
            if (tmpUserModel.getProfilePhotoUrl() != null && !tmpUserModel.getProfilePhotoUrl().equals("")) {
               ImageUtil.displayCommonImage(tmpUserModel.getProfilePhotoUrl(), viewHolder.imageViewUserProfilePhoto);
            } else {
               viewHolder.imageViewUserProfilePhoto.setImageResource(R.drawable.user_avatar_default);
            }
            // Gender 1 is male, 2 is female and 0 is secret. Any other value leaves the image the
            // row already had.
            if (tmpUserModel.getGender() == 1) {
               viewHolder.imageViewGender.setImageResource(R.drawable.gender_icon_male);
            } else if (tmpUserModel.getGender() == 2) {
               viewHolder.imageViewGender.setImageResource(R.drawable.gender_icon_female);
            } else if (tmpUserModel.getGender() == 0) {
               viewHolder.imageViewGender.setImageResource(R.drawable.gender_icon_secret);
            }
            viewHolder.textViewUserName.setText(tmpUserModel.getUserName());
            viewHolder.textViewTime.setText(CommonUtil.getFriendlyTime(tmpUserModel.getCreateTime()));
            setStyle(tmpUserModel.getRelationType(), viewHolder.textViewRelation);
         } else {
            // Once paging has stopped, the footer shows the no-more-data row; otherwise it is a
            // blank row.
            if (!shouldAppendMore) {
               convertView = mInflater.inflate(R.layout.listview_item_feed_no_more_data, parent, false);
            } else {
               convertView = mInflater.inflate(R.layout.null_row_in_listview, parent, false);
            }
         }

         return convertView;
      }

      private class ViewHolder {

         ImageView imageViewUserProfilePhoto;
         ImageView imageViewGender;
         TMITextView textViewUserName;
         TMITextView textViewTime;
         TMITextView textViewRelation;
      }
   }


   /**
    * Sets up a custom two-line action bar. The left button finishes the screen, the title is fixed
    * and the subtitle is the team name. The right button is hidden and not clickable.
    */
   private void setupActionBar() {
      //显示自定义ActionBar
      getActionBar().setDisplayHomeAsUpEnabled(false);
      getActionBar().setDisplayShowHomeEnabled(false);
      getActionBar().setHomeButtonEnabled(false);
      getActionBar().setDisplayShowTitleEnabled(false);
      getActionBar().setDisplayShowCustomEnabled(true);
      getActionBar().setCustomView(LayoutInflater.from(TeamMembersActivity.this).inflate(R.layout.actionbar_2_line_text_with_image_button, null));

      ImageButton buttonLeft = (ImageButton) findViewById(R.id.buttonLeft);
      buttonLeft.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {

            finish();
         }
      });

      TMITextView textViewTitle = (TMITextView) findViewById(R.id.textViewTitle);
      textViewTitle.setText("成员");

      TMITextView textViewSubTitle = (TMITextView) findViewById(R.id.textViewSubTitle);
	   // A null or empty team name becomes an empty subtitle.
	   textViewSubTitle.setText(mTeamName != null && !mTeamName.equals("") ? mTeamName : "");

      ImageButton buttonRight = (ImageButton) findViewById(R.id.buttonRight);

      buttonRight.setClickable(false);
      buttonRight.setVisibility(View.INVISIBLE);
   }

   /**
    * Styles the relation label from its code. Code 2 shows plain text, 64 shows white text on the
    * president shape, and 32 uses the admin shape. For 2 and 32, theme type 0 gives black text and
    * other themes give grey. Any other code leaves the view as it was. setBackground requires API
    * 16, hence the annotation.
    */
   @TargetApi(16)
   private void setStyle(int relation, TextView textView) {

      switch (relation) {
         case 2:
            textView.setVisibility(View.VISIBLE);
            textView.setText("成员");
            if (ThemeManager.getCurrentThemeType() == 0) {
               textView.setTextColor(Color.parseColor("#FF000000"));
            } else {
               textView.setTextColor(Color.parseColor("#FFA0A9BB"));
            }
            textView.setBackground(null);
            break;
         case 64:
            textView.setVisibility(View.VISIBLE);
            textView.setText("咖主");
            textView.setTextColor(Color.WHITE);
            textView.setBackgroundResource(R.drawable.shape_member_relation_president);
            break;
         case 32:
            textView.setVisibility(View.VISIBLE);
            textView.setText("管理员");
            if (ThemeManager.getCurrentThemeType() == 0) {
               textView.setTextColor(Color.parseColor("#FF000000"));
            } else {
               textView.setTextColor(Color.parseColor("#FFA0A9BB"));
            }
            textView.setBackgroundResource(R.drawable.shape_member_relation_admin);
            break;
      }
   }

   @Override
   protected void onDestroy() {

      super.onDestroy();
      // Unregisters the receiver registered in onResume.
      unregisterReceiver(mMessageReceiver);
   }

   @Override
   protected void onResume() {

      super.onResume();
      //注册接收通知消息的Receiver
      RemoteNotificationManager.registerGetNoticeReceiver(this, mMessageReceiver);
   }
   private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {

         // The broadcast must carry a "message" extra, because equals is called on it. Only
         // "getCommonNotice" triggers a reload.
         if (intent.getStringExtra("message").equals("getCommonNotice")) {
            // The same first-page reload as swipe-to-refresh, but without a spinner to stop.
            RequestGetMembersByTeamId3 req = new RequestGetMembersByTeamId3(PreferenceUtil.getCurrentUserId(), mTeamId, 0L, 0);
            NetworkUtil.asyncGet(155, req.getParams(), new AsyncHttpResponseHandler() {
               @Override
               public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                  ResponseGetMembersByTeamId resp = new Gson().fromJson(new String(responseBody), ResponseGetMembersByTeamId.class);
                  if (resp != null && resp.results != null && !resp.results.isEmpty()) {
                     mMemberList.clear();
                     mMemberList.addAll(resp.results);
                     shouldAppendMore = resp.results.size() > 0;
                     mAdapter.notifyDataSetChanged();
                     mAdapter.restartAppending();
                  } else {
                     ResponseToPost resp_err = new Gson().fromJson(new String(responseBody), ResponseToPost.class);
                     if (resp_err != null && (resp_err.getCode() == 4002 || resp_err.getCode() == 1003)) {
                        JurisdictionUtil.ForceLogOut(TeamMembersActivity.this);
                     }
                     shouldAppendMore = false;
                  }
               }

               @Override
               public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                  ToastUtil.show(TeamMembersActivity.this, statusCode);

               }
            });
         }
      }
   };
   @Override
   public void startActivity(Intent intent) {

      super.startActivity(intent);
      // Screens opened from this list scale in over an unchanged list.
      overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
   }

}
