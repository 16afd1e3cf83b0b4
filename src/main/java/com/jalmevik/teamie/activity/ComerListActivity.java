/*
 * Shows a list of messages saying that users joined or followed teams, paged from the server, and
 * opens the matching team when a row is tapped. On creation it zeroes the new-member and
 * new-follower badge counts, lowers the total to match, and pushes the badges back.
 * Pull-to-refresh reloads page one and replaces the list, while the endless adapter fetches later
 * pages in the background, using the list size as the offset, and appends them on the main thread.
 * The shared flag shouldAppendMore is set by both paths and decides the loading row and the
 * trailing footer row that ComerListAdapter adds after the data.
 */
package com.jalmevik.teamie.activity;

import android.annotation.TargetApi;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.commonsware.cwac.endless.EndlessAdapter;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.manager.BadgeManager;
import com.jalmevik.teamie.manager.ThemeManager;
import com.jalmevik.teamie.model.BadgeModel;
import com.jalmevik.teamie.model.ComerMessageModel;
import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.protocol.request.RequestGetNewComerMessageByUserId;
import com.jalmevik.teamie.protocol.request.RequestUpdateNewComerMessageReadStatus;
import com.jalmevik.teamie.protocol.response.ResponseGetNewComerMessage;
import com.jalmevik.teamie.protocol.response.ResponseToPost;
import com.jalmevik.teamie.util.CommonUtil;
import com.jalmevik.teamie.util.CommonViewUtil;
import com.jalmevik.teamie.util.ImageUtil;
import com.jalmevik.teamie.util.JurisdictionUtil;
import com.jalmevik.teamie.util.PreferenceUtil;
import com.jalmevik.teamie.view.base.CircleImageViewWithRim;
import com.jalmevik.teamie.view.base.HomeSwipeRefreshLayout;
import com.jalmevik.teamie.view.base.TMIButton;
import com.jalmevik.teamie.view.base.TMITextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class ComerListActivity extends ListActivity {

    /**
     * Read once in onCreate; every message row caps the user-name width at this value minus 176dp.
     */
    private int screenWidth;
    /**
     * Badge counts loaded in onCreate, adjusted, and sent through BadgeManager before the list is
     * filled.
     */
    private BadgeModel mBadgeModel;
    /**
     * Backing list shared by the refresh handler, the endless adapter, the row adapter and the
     * click handler. Its size doubles as the paging offset and as the position of the footer row.
     */
    private List<ComerMessageModel> mComerDataList;
    private LinearLayout linearLayoutOnBlank;
    private int unread;
    HomeSwipeRefreshLayout homeSwipeRefreshLayout;
    private ComerListEndlessAdapter mAdapter;
    private boolean shouldAppendMore = true; // 判断是否需要"更多" ListVIew是否还需要滚动(还有下一页)，如果已没有下一页，列表中不再添加"更多"的Item

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeManager.setCurrentTheme(this);   // 主题切换
        setContentView(R.layout.activity_comer_list);
        linearLayoutOnBlank = (LinearLayout) findViewById(R.id.linearLayout_on_blank);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        mBadgeModel = BadgeManager.getBadge(this);
        unread = mBadgeModel.getCommentBadge();

        // Removes the counts this screen clears from the total. With total 10, new members 3 and
        // new followers 2, the total becomes 5; if likes 4 plus comments 3 give 7, the check below
        // raises it to 7, so the total never falls below those two counts.
        mBadgeModel.setTotalBadge(mBadgeModel.getTotalBadge() - mBadgeModel.getNewMemberBadge() - mBadgeModel.getNewFollowerBadge());
        if(mBadgeModel.getTotalBadge() < mBadgeModel.getLikeBadge() + mBadgeModel.getCommentBadge())
        {
            mBadgeModel.setTotalBadge(mBadgeModel.getLikeBadge() + mBadgeModel.getCommentBadge());
        }
        mBadgeModel.setNewMemberBadge(0);
        mBadgeModel.setNewFollowerBadge(0);

        BadgeManager.asyncUpdateBadgeToServerAndDB(this,mBadgeModel);

        mComerDataList = new ArrayList<ComerMessageModel>();
        setupActionBar();
        homeSwipeRefreshLayout = (HomeSwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        mAdapter = new ComerListEndlessAdapter();
        setListAdapter(mAdapter);
        homeSwipeRefreshLayout.setColorScheme(R.color.tmi_yellow);
        homeSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // Offset 0 asks for the first page again. The reply replaces the list rather than
                // adding to it.
                RequestGetNewComerMessageByUserId req = new RequestGetNewComerMessageByUserId(PreferenceUtil.getCurrentUserId(),0);
                NetworkUtil.asyncPost(199, req, new AsyncHttpResponseHandler()
                {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
                    {
                        String jsonData = new String(responseBody);
                        ResponseGetNewComerMessage resp = new Gson().fromJson(jsonData, ResponseGetNewComerMessage.class);
                        // A reply counts as data only if it parses, has a results list, and that
                        // list's first entry is non-null.
                        if (resp != null && resp.results != null && resp.results.size() > 0 && resp.results.get(0) != null)
                        {
                            linearLayoutOnBlank.setVisibility(View.INVISIBLE);
                            mComerDataList.clear();
                            mComerDataList.addAll(resp.results);
                            // Inside this branch the size is already known to be above zero, so
                            // this always sets the flag to true.
                            shouldAppendMore = resp.results.size() > 0;
                            mAdapter.notifyDataSetChanged();
                            // Lets EndlessAdapter call cacheInBackground again, so the page after
                            // the fresh first page can load.
                            mAdapter.restartAppending();
                        }
                        else
                        {
                            shouldAppendMore = false;
                            linearLayoutOnBlank.setVisibility(View.VISIBLE);
                        }
                        // The spinner is stopped after both success and failure so it never stays
                        // on.
                        homeSwipeRefreshLayout.setRefreshing(false);
                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
                    {
                        homeSwipeRefreshLayout.setRefreshing(false);
                    }
                });
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    // 同步更新已读"新加入"消息的状态
    private void syncUpdateUnreadStatus(){
        RequestUpdateNewComerMessageReadStatus req = new RequestUpdateNewComerMessageReadStatus(PreferenceUtil.getCurrentUserId());
        NetworkUtil.syncPost(198,req,new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                String jsonData = new String(responseBody);
                ResponseToPost post = new Gson().fromJson(jsonData, ResponseToPost.class);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {}
        });
    }

    /**
     * Wraps ComerListAdapter and pages in more rows through the EndlessAdapter cycle:
     * cacheInBackground runs off the main thread, then appendCachedData applies its result on the
     * main thread.
     */
    private class ComerListEndlessAdapter extends EndlessAdapter
    {
        /**
         * Page fetched in the background and held until appendCachedData runs; null when there is
         * nothing to append.
         */
        private List<ComerMessageModel> mPendingComers;
        /**
         * List size at the moment the pending page was requested, compared again in
         * appendCachedData.
         */
        private int mPendingOffset;
        /**
         * Set only when a request got a success reply, so the empty-list placeholder is updated
         * only after a real answer.
         */
        private boolean mPageAnswered;

        public ComerListEndlessAdapter()
        {
            super(new ComerListAdapter(ComerListActivity.this));
        }
        @Override
        protected View getPendingView(ViewGroup parent) {
            // Builds the loading row; text1 shows while more pages are expected and text2 once
            // shouldAppendMore is false.
            View row= LayoutInflater.from(parent.getContext()).inflate(R.layout.cwac_endless, null);
            TMITextView text1 = (TMITextView)row.findViewById(R.id.text1);
            TMITextView text2 = (TMITextView)row.findViewById(R.id.text2);
            if (shouldAppendMore)
            {
                text1.setVisibility(View.VISIBLE);
                text2.setVisibility(View.INVISIBLE);
            }
            else
            {
                text1.setVisibility(View.INVISIBLE);
                text2.setVisibility(View.VISIBLE);
            }
            return row;
        }
        @Override
        protected boolean cacheInBackground() throws Exception {
            // Reset before each request so a previous false does not block this attempt; the
            // handler below sets the final value.
            shouldAppendMore = true;
            // The current list size is the offset, so with 20 rows loaded the request asks for
            // entries from 20 on.
            mPendingOffset = mComerDataList.size();
            RequestGetNewComerMessageByUserId req = new RequestGetNewComerMessageByUserId(PreferenceUtil.getCurrentUserId(),mPendingOffset);
            // Request id 199 is used for the first page and 200 for later ones.
            NetworkUtil.syncPost(mPendingOffset > 0?200:199,req,new AsyncHttpResponseHandler()
            {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
                {
                    String jsonData = new String(responseBody);
                    ResponseGetNewComerMessage resp = new Gson().fromJson(jsonData, ResponseGetNewComerMessage.class);
                    if(resp != null && resp.results != null && resp.results.size() > 0 && resp.results.get(0) != null)
                    {
                        // Kept for appendCachedData, which appends it on the main thread.
                        mPendingComers = resp.results;
                        shouldAppendMore = resp.results.size() > 0;
                        // Sent once per non-empty page, after its results are stored.
                        syncUpdateUnreadStatus();
                    }
                    else
                    {
                        shouldAppendMore = false;
                        // An empty or unreadable reply is parsed again as a plain response. Error
                        // code 4002 or 1003 logs the user out through JurisdictionUtil.
                        ResponseToPost resp_err = new Gson().fromJson(jsonData, ResponseToPost.class);
                        if (resp_err != null && (resp_err.getCode() == 4002 || resp_err.getCode() == 1003))
                            JurisdictionUtil.ForceLogOut(getApplicationContext());
                    }
                    mPageAnswered = true;
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    shouldAppendMore = false;
                }
            });
            // Returning false tells EndlessAdapter to stop appending and drop the loading row; the
            // value is whatever the handler last set.
            return shouldAppendMore;
        }
        @Override
        protected void appendCachedData()
        {
            // A page fetched before a pull-to-refresh changed the list is dropped.
            if (mPendingComers != null && mPendingOffset == mComerDataList.size())
                mComerDataList.addAll(mPendingComers);
            mPendingComers = null;
            // After a failure the flag stays false, so the placeholder keeps its current
            // visibility.
            if (mPageAnswered)
            {
                mPageAnswered = false;
                linearLayoutOnBlank.setVisibility(mComerDataList.size() == 0 ? View.VISIBLE : View.INVISIBLE);
            }
            // Redraws the rows, including the footer whose layout depends on shouldAppendMore.
            notifyDataSetChanged();
        }
    }

    /**
     * Presents mComerDataList plus one footer row at the end, so getCount is the list size plus
     * one even when the list is empty.
     */
    private class ComerListAdapter extends BaseAdapter {

        private LayoutInflater mInflater = null;

        public ComerListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getViewTypeCount() {
            // Two row kinds keep ListView from recycling a footer view as a message row or the
            // other way round.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Footer rows get type 0 and message rows type 1. With 5 messages, positions 0 to 4
            // are type 1 and position 5 is type 0.
            return position == mComerDataList.size() ? 0 : 1;
        }

        @Override
        public int getCount() {
            return mComerDataList.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // Returns null for the footer position and for any position while the list is empty.
            return position != mComerDataList.size() && mComerDataList.size() > 0 ? mComerDataList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View tmpView = null;
            switch (getItemViewType(position))
            {
                case 0:
                    tmpView = noMoreDataView(position, convertView, parent);
                    break;
                case 1:
                    tmpView = getFollowView(position, convertView, parent);
                    break;
            }
            return tmpView;
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        public View getFollowView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A fresh row is inflated when there is no view to recycle or the recycled one carries
            // no ViewHolder tag.
            if (convertView == null || convertView.getTag() == null)
            {
                convertView = mInflater.inflate(R.layout.listview_item_notification, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.parentLayout = (LinearLayout) convertView.findViewById(R.id.LinearLayout_in_item);
                viewHolder.userName = (TMITextView) convertView.findViewById(R.id.textViewUserName);
                viewHolder.notificationContent = (TMITextView) convertView.findViewById(R.id.textViewNotificationContent);
                viewHolder.teamLogo = (CircleImageViewWithRim) convertView.findViewById(R.id.imageViewTeamLogo);
                convertView.setTag(viewHolder);
            }
            else
                viewHolder = (ViewHolder) convertView.getTag();
            // Only reached for message rows, since getView sends the footer position elsewhere.
            ComerMessageModel comerModel = (ComerMessageModel) getItem(position);
            //判断消息是否已读并设置item背景
            if (comerModel.getUnread() == 1)
            {
                viewHolder.parentLayout.setBackgroundResource(R.drawable.click_selector_unread);
            }
            else
            {
                viewHolder.parentLayout.setBackgroundResource(R.drawable.click_selector_light);
            }
            //设置消息item显示内容
            if (comerModel.getTeamLogoUrl() != null && !comerModel.getTeamLogoUrl().equals("")) {
                ImageUtil.displayCommonImage(comerModel.getTeamLogoUrl(), viewHolder.teamLogo);
            } else {
                viewHolder.teamLogo.setImageResource(R.drawable.user_avatar_default);
            }
            viewHolder.notificationContent.setText(comerModel.getTeamName());
            viewHolder.userName.setMaxWidth(screenWidth - CommonViewUtil.dp2Px(176));
            String str = "";
            // Joins at most the first three names with full-width commas. For names A, B, C, D and
            // a sum of 4, this builds "A，B，C，", the substring cuts the last comma, and the suffix
            // gives "A，B，C...等 4 人".
            int min = Math.min(3,comerModel.fromUserName.size());
            for(int i = 0; i < min; i++)
            {
               str += comerModel.fromUserName.get(i) + "，";
            }
            str = str.substring(0,str.length() - 1);
            if(comerModel.fromUserName.size() > 3)
            {
                str += "...等 " + comerModel.getFromUserSum() + " 人";
            }
            // Any type other than 10 or 11 leaves the names with no verb.
            if (comerModel.getType() == 10) {  // 10 代表关注
                str = str + " 关注了";
            } else if (comerModel.getType() == 11) {
                str = str + " 加入了";
            }
            viewHolder.userName.setText(str);
            return convertView;
        }

        private View noMoreDataView(int position, View convertView, ViewGroup parent) {
            // The "no more data" row shows only when paging has ended and at least one message
            // exists; otherwise an empty placeholder row is used.
            return !shouldAppendMore && mComerDataList.size() > 0 ?
                    mInflater.inflate(R.layout.listview_item_feed_no_more_data, parent, false) :
                    mInflater.inflate(R.layout.null_row_in_listview, parent, false);
        }

        /**
         * Caches a message row's child views on its tag so they are not looked up again on each
         * bind.
         */
        public class ViewHolder {
            LinearLayout parentLayout;
            TMITextView notificationContent;
            TMITextView userName;
            CircleImageViewWithRim teamLogo;
        }
    }

    /**
     * Replaces the default action bar with a custom layout. The buttons and title are looked up
     * only after setCustomView has added them to the window.
     */
    private void setupActionBar(){
        getActionBar().setDisplayHomeAsUpEnabled(false);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setHomeButtonEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setCustomView(LayoutInflater.from(this).inflate(R.layout.actionbar_common_text, null));
        TMIButton buttonLeft = (TMIButton) findViewById(R.id.buttonLeft);
        buttonLeft.setText("返回");
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TMIButton buttonRight = (TMIButton) findViewById(R.id.buttonRight);
        // The right button is disabled and gets no text or listener here.
        buttonRight.setClickable(false);
        ((TMITextView) findViewById(R.id.textViewTitle)).setText("新成员");
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        if (position < mComerDataList.size())   // 确保position这个下标一定有效
        {
            Intent intent = new Intent(this, TeamActivity.class);
            // The team id goes to TeamActivity under "teamId", with "jumpFragment" set to 1.
            intent.putExtra("teamId", mComerDataList.get(position).getTid());
            intent.putExtra("jumpFragment",1);
            startActivity(intent);
            mComerDataList.get(position).setUnread(0);//点击就把红点去掉
            // Only the local copy is marked read. The redraw switches the row to the read
            // background.
            mAdapter.notifyDataSetChanged();
        }


    }


    @Override
    protected void onResume() {
        super.onResume();
        CommonUtil.whenOnResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        CommonUtil.whenOnPause(this);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Every activity started from here, TeamActivity included, opens with the scale-in
        // animation.
        overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
    }

    @Override
    public void finish() {
        super.finish();
        // Closing plays scale_out on this screen, with no enter animation for the screen below.
        overridePendingTransition(0, R.anim.scale_out);
    }

}
