/*
 * Shows the signed-in user's comment and reply notifications as a paged list with pull-to-refresh.
 * All notifications live in mCommentList, which the inner list adapter renders and which the
 * endless adapter grows one page at a time by fetching on a background path and appending on the
 * main thread. Pull-to-refresh and an incoming "getComment" broadcast both replace the list with a
 * fresh first page and restart appending. The shared flag shouldAppendMore decides whether another
 * page is requested and which footer and pending row are shown.
 */
package com.jalmevik.teamie.activity;

import android.annotation.TargetApi;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.commonsware.cwac.endless.EndlessAdapter;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.manager.BadgeManager;
import com.jalmevik.teamie.manager.RemoteNotificationManager;
import com.jalmevik.teamie.manager.ThemeManager;
import com.jalmevik.teamie.model.BadgeModel;
import com.jalmevik.teamie.model.InteractionMessageModel;
import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.protocol.request.RequestGetCommentMessage;
import com.jalmevik.teamie.protocol.request.RequestUpdateCommentMessageReadStatus;
import com.jalmevik.teamie.protocol.response.ResponseGetCommentMessage;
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

public class CommentListActivity extends ListActivity {
    private static final String TAG = CommentListActivity.class.getSimpleName();
    /**
     * Badge counts loaded on create; the comment count is zeroed and pushed back when the screen
     * opens.
     */
    private BadgeModel mBadgeModel;
    /**
     * The single backing list for every row except the footer; it must exist before the adapter is
     * attached because getCount reads its size.
     */
    private List<InteractionMessageModel> mCommentList;
    HomeSwipeRefreshLayout homeSwipeRefreshLayout;
    private LinearLayout linearLayoutOnBlank;
    private CwacAdapter mCwacAdapter;
    /**
     * Shared between the background loader, the pending row, the footer and the refresh handlers;
     * true while another page may still exist.
     */
    private boolean shouldAppendMore = true;
    /**
     * Display width in pixels, used to cap the sender-name width in each row.
     */
    private int screenWidth;

    /**
     * Wraps the row adapter with endless paging: the library calls cacheInBackground off the main
     * thread, then appendCachedData on it, and keeps loading while cacheInBackground returns true.
     */
    private class CwacAdapter extends EndlessAdapter {
        /**
         * Page fetched in the background, held until appendCachedData can add it on the main
         * thread.
         */
        private List<InteractionMessageModel> mPendingComments;
        /**
         * List size when the page request was built; a mismatch at append time means a refresh
         * replaced the list meanwhile.
         */
        private int mPendingOffset;
        /**
         * Set only when the server answered with success, so the blank-state view is updated for
         * real answers and left alone after network failures.
         */
        private boolean mPageAnswered;

        public CwacAdapter() {
            super(new CommentListAdapter(CommentListActivity.this));
        }

        @Override
        protected View getPendingView(ViewGroup parent) {
            // The loading row shows text1 while more pages may come and text2 once appending has
            // stopped.
            View row = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.cwac_endless, null);
            TMITextView text1 = (TMITextView) row.findViewById(R.id.text1);
            TMITextView text2 = (TMITextView) row.findViewById(R.id.text2);
            if (shouldAppendMore) {
                text1.setVisibility(View.VISIBLE);
                text2.setVisibility(View.INVISIBLE);
            } else {
                text1.setVisibility(View.INVISIBLE);
                text2.setVisibility(View.VISIBLE);
            }
            return (row);
        }

        @Override
        protected boolean cacheInBackground() throws Exception {
            // Reset to true before the request; if neither callback runs, the adapter keeps trying
            // to load.
            shouldAppendMore = true;
            // The offset is the number of comments already held, e.g. 20 loaded items request the
            // page starting at 20.
            mPendingOffset = mCommentList.size();
            RequestGetCommentMessage req = new RequestGetCommentMessage(PreferenceUtil.getCurrentUserId(), mPendingOffset);
            // 202 fetches a further page, 201 the first one
            NetworkUtil.syncPost(mPendingOffset > 0 ? 202 : 201, req, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      byte[] responseBody) {
                    String jsonData = new String(responseBody);
                    ResponseGetCommentMessage resp = new Gson().fromJson(jsonData, ResponseGetCommentMessage.class);
                    mPageAnswered = true;

                    // A null body, missing or empty results, or a null first element all count as
                    // "no page"; the body is then reparsed as a plain error reply.
                    if (resp == null || resp.results == null || resp.results.size() <= 0 || resp.results.get(0) == null) {
                        ResponseToPost resp_err = new Gson().fromJson(jsonData, ResponseToPost.class);
                        // Only these two error codes force a logout; any other error just stops
                        // paging.
                        if (resp_err != null && (resp_err.getCode() == 4002 ||
                                resp_err.getCode() == 1003)) {
                            JurisdictionUtil.ForceLogOut(getApplicationContext());
                        }

                        shouldAppendMore = false;
                        return;
                    }

                    // Stored rather than appended here because this callback runs on the
                    // background path; the list is touched only in appendCachedData.
                    mPendingComments = resp.results;
                    shouldAppendMore = resp.results.size() > 0;
                    // Marks comments read on the server right after each successful page, before
                    // cacheInBackground returns.
                    syncUpdateUnreadStatus();
                }

                @Override
                public void onFailure(int statusCode, Header[] error,
                                      byte[] responseBody, Throwable e) {
                    shouldAppendMore = false;
                }
            });


            // Returns whatever the callback left in the flag, so a failed or empty fetch ends the
            // endless loading.
            return shouldAppendMore;
        }

        @Override
        protected void appendCachedData() {
            // The page is added here on the main thread, unless a refresh changed the list since
            // the request was built.
            if (mPendingComments != null && mPendingOffset == mCommentList.size()) {
                mCommentList.addAll(mPendingComments);
            }
            mPendingComments = null;
            // The flag is consumed once per answered fetch, showing the blank view only when the
            // list is still empty after it.
            if (mPageAnswered) {
                mPageAnswered = false;
                linearLayoutOnBlank.setVisibility(mCommentList.size() == 0 ? View.VISIBLE : View.INVISIBLE);
            }
            // Notifying after every append also redraws the footer, whose layout depends on
            // shouldAppendMore.
            notifyDataSetChanged();
        }
    }

    /**
     * Renders comment rows plus one trailing footer row; the footer sits at index
     * mCommentList.size().
     */
    private class CommentListAdapter extends BaseAdapter {
        private LayoutInflater mInflator;

        public CommentListAdapter(Context context) {
            mInflator = LayoutInflater.from(context);
        }

        @Override
        public int getViewTypeCount() {
            // Must cover every value getItemViewType returns (0 to 2) so ListView recycles each
            // row type only into rows of the same type.
            return 3;
        }

        // 0: footer row, 1: text item, 2: image item
        @Override
        public int getItemViewType(int position) {
            // The extra last position is the footer, checked first because getItem returns null
            // there.
            if(position == mCommentList.size())
            {
                return 0;
            }
            switch (
                    ((InteractionMessageModel)getItem(position)).getType()) {
                // Type 12 always renders as text; type 13 depends on the feed type.
                case 12:
                    return 1;
                case 13:
                    switch (((InteractionMessageModel)getItem(position)).getFeedType()) {
                        case 1:
                        case 4:
                            return 1;
                        case 2:
                        case 3:
                            return 2;
                        default:
                            // An unknown feed type falls back to a text row, and the brief is
                            // overwritten with a fixed placeholder as a side effect of this
                            // lookup, which getView runs before binding.
                            mCommentList.get(position).setContentBrief("您的客户端版本暂不支持显示该内容");
                            return 1;
                    }
                default:
                    // Any other notification type gets the same placeholder text and a text row.
                    mCommentList.get(position).setContentBrief("您的客户端版本暂不支持显示该内容");
                    return 1;
            }
        }

        @Override
        public int getCount() {
            // One extra row for the footer, so an empty list still has count 1.
            return mCommentList.size() + 1;
        }

        @Override
        public Object getItem(int i) {
            // Null for the footer position and whenever the list is empty; with an empty list the
            // only position, 0, is the footer anyway.
            return i == mCommentList.size() || mCommentList.size() <= 0 ? null : mCommentList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View tmpView = null;
            // The type lookup may rewrite the item's brief, so it must run before the row is
            // bound.
            switch (getItemViewType(i)) {
                case 0:
                    tmpView = noMoreDataView(i, view, viewGroup);
                    break;
                case 1:
                    tmpView = getTextNoticeView(i, view, viewGroup);
                    break;
                case 2:
                    tmpView = getImageNoticeView(i, view, viewGroup);
                    break;
            }
            return tmpView;
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        public View getTextNoticeView(int i, View view, ViewGroup viewGroup) {
            TextViewHolder viewHolder;
            // Footer rows carry no tag, so a tagless recycled view is inflated fresh instead of
            // reused.
            if (view == null || view.getTag() == null) {
                view = mInflator.inflate(R.layout.listview_item_notification_feed_interaction_text, viewGroup, false);
                viewHolder = new TextViewHolder();

                viewHolder.parentLayout = (LinearLayout) view.findViewById(R.id.LinearLayout_in_item);
                viewHolder.userProfilePhoto = (CircleImageViewWithRim) view.findViewById(R.id.imageViewUserProfilePhoto);
                viewHolder.statusImageView = (ImageView) view.findViewById(R.id.imageViewIcon);
                viewHolder.createTime = (TMITextView) view.findViewById(R.id.textViewLikeTime);
                viewHolder.userName = (TMITextView) view.findViewById(R.id.textViewUserName);
                viewHolder.userNameSuffix = (TMITextView) view.findViewById(R.id.textViewUserNameSuffix);
                viewHolder.teamLogo = (ImageView) view.findViewById(R.id.imageViewTeamLogo);
                viewHolder.teamName = (TMITextView) view.findViewById(R.id.textViewTeamName);
                viewHolder.contentText = (TMITextView) view.findViewById(R.id.textViewContentText);

                view.setTag(viewHolder);
            } else {
                viewHolder = (TextViewHolder) view.getTag();
            }

            InteractionMessageModel tmpComment = (InteractionMessageModel) getItem(i);
            setCommentView(viewHolder.parentLayout, viewHolder.userProfilePhoto, viewHolder.statusImageView, viewHolder.createTime,
                    viewHolder.userName, viewHolder.userNameSuffix, viewHolder.teamLogo, viewHolder.teamName, tmpComment );

            // Trims, then strips every whitespace character, e.g. " a b\nc " becomes "abc".
            viewHolder.contentText.setText(tmpComment.getContentBrief().trim().replaceAll("\\s", ""));
            return view;
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        public View getImageNoticeView(int i, View view, ViewGroup viewGroup) {
            ImageViewHolder viewHolder;
            if (view == null || view.getTag() == null) {
                view = mInflator.inflate(R.layout.listview_item_notification_feed_interaction_image, viewGroup, false);
                viewHolder = new ImageViewHolder();

                viewHolder.parentLayout = (LinearLayout) view.findViewById(R.id.LinearLayout_in_item);
                viewHolder.userProfilePhoto = (CircleImageViewWithRim) view.findViewById(R.id.imageViewUserProfilePhoto);
                viewHolder.statusImageView = (ImageView) view.findViewById(R.id.imageViewIcon);
                viewHolder.createTime = (TMITextView) view.findViewById(R.id.textViewLikeTime);
                viewHolder.userName = (TMITextView) view.findViewById(R.id.textViewUserName);
                viewHolder.userNameSuffix = (TMITextView) view.findViewById(R.id.textViewUserNameSuffix);
                viewHolder.teamLogo = (ImageView) view.findViewById(R.id.imageViewTeamLogo);
                viewHolder.teamName = (TMITextView) view.findViewById(R.id.textViewTeamName);
                viewHolder.contentImage = (ImageView) view.findViewById(R.id.imageViewContentImage);

                view.setTag(viewHolder);
            } else {
                viewHolder = (ImageViewHolder) view.getTag();
            }
            InteractionMessageModel tmpComment = (InteractionMessageModel) getItem(i);
            setCommentView(viewHolder.parentLayout, viewHolder.userProfilePhoto, viewHolder.statusImageView, viewHolder.createTime,
                    viewHolder.userName, viewHolder.userNameSuffix, viewHolder.teamLogo, viewHolder.teamName, tmpComment );

            // For image rows the brief is passed as the image location rather than shown as text.
            ImageUtil.displayCommonImage(tmpComment.getContentBrief(), viewHolder.contentImage);
            return view;
        }

        private View noMoreDataView(int i, View convertView, ViewGroup viewGroup) {
            // Inflated fresh each time; the no-more-data row appears only when the list is
            // non-empty and paging has stopped, otherwise an empty placeholder row.
            if (shouldAppendMore || mCommentList.size() <= 0)
            {
                convertView = mInflator.inflate(R.layout.null_row_in_listview, viewGroup, false);
            }
            else
            {
                convertView = mInflator.inflate(R.layout.listview_item_feed_no_more_data, viewGroup, false);
            }
            return convertView;
        }

        /**
         * Binds the fields common to text and image rows: read state, avatar, type icon and
         * suffix, time, senders and team.
         */
        private void setCommentView(LinearLayout parentLayout, CircleImageViewWithRim userProfilePhoto, ImageView statusImageView, TMITextView createTime,
                                    TMITextView userName, TMITextView userNameSuffix, ImageView teamLogo, TMITextView teamName, InteractionMessageModel tmpComment) {

            // Any unread count above zero selects the unread background.
            if (tmpComment.getUnread() > 0)
                parentLayout.setBackgroundResource(R.drawable.click_selector_unread);
            else
                parentLayout.setBackgroundResource(R.drawable.click_selector_light);


            // Falls back to the default avatar when the URL list is empty or its first entry is
            // null or empty; the list itself is assumed non-null.
            if (tmpComment.getFromUserProfilePhotoUrl().size() <= 0 ||
                    tmpComment.getFromUserProfilePhotoUrl().get(0) == null ||
                    tmpComment.getFromUserProfilePhotoUrl().get(0).equals(""))

                userProfilePhoto.setImageResource(R.drawable.user_avatar_default);
            else
                ImageUtil.displayCommonImage(tmpComment.getFromUserProfilePhotoUrl().get(0), userProfilePhoto);


            // For type 13 the name is capped at screenWidth minus dp2Px(200) minus 175 pixels,
            // e.g. 1080 - 400 - 175 = 505 on a display where dp2Px(200) is 400.
            if ( tmpComment.getType() == 13) {
                statusImageView.setImageResource(R.drawable.notification_icon_like_feed);
                userNameSuffix.setText(" 评论了你");
                userName.setMaxWidth(screenWidth - CommonViewUtil.dp2Px(200) - 74-71 -  30);
            }
            else if (tmpComment.getType() == 12) {
                statusImageView.setImageResource(R.drawable.notification_icon_like_comment);
                userNameSuffix.setText(" 回复了你的评论");
                // For type 12 the fixed deduction is 264 pixels (84 + 75 + 75 + 30), so the name
                // gets less room than for type 13.
                userName.setMaxWidth(screenWidth - CommonViewUtil.dp2Px(200) - 84 - 75 - 75 - 30);
            }

            createTime.setText(CommonUtil.getFriendlyTime(tmpComment.getTimestamp()));
            String string = "";
            // Sender names are joined with no separator, then the total sender count is appended
            // between two fixed characters.
            if (tmpComment.getFromUserName() != null)
                for (int i = 0; i < tmpComment.getFromUserName().size(); i++)
                    string += tmpComment.getFromUserName().get(i);
            string += "等" + tmpComment.getFromUserSum() + "人";
            // The assembled text is shortened to the 150 limit by the helper, which applies on top
            // of the max width set above.
            CommonViewUtil.setTextWithLengthLimit(userName, string, 150.0f);

            ImageUtil.displayCommonImage(tmpComment.getTeamLogoUrl(), teamLogo);
            teamName.setText(tmpComment.getTeamName());
        }

        /**
         * Holds the views of an image row so recycled rows skip the findViewById lookups.
         */
        private class ImageViewHolder
        {
            LinearLayout parentLayout;
            CircleImageViewWithRim userProfilePhoto;
            ImageView statusImageView;
            TMITextView createTime;
            TMITextView userName;
            TMITextView userNameSuffix;
            ImageView teamLogo;
            TMITextView teamName;
            ImageView contentImage;
        }

        /**
         * Holds the views of a text row; differs from ImageViewHolder only in the content view.
         */
        private class TextViewHolder
        {
            LinearLayout parentLayout;
            CircleImageViewWithRim userProfilePhoto;
            ImageView statusImageView;
            TMITextView createTime;
            TMITextView userName;
            TMITextView userNameSuffix;
            ImageView teamLogo;
            TMITextView teamName;
            TMITextView contentText;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated layout picks it up.
        ThemeManager.setCurrentTheme(this);
        setContentView(R.layout.activity_notification_comment_list);

        linearLayoutOnBlank = (LinearLayout) findViewById(R.id.linearLayout_on_blank);

        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();

        mBadgeModel = BadgeManager.getBadge(this);
        // Removes this screen's count from the total, then floors the total at the remaining
        // categories, e.g. total 5, comments 4, others 3+2+1: 1 is raised to 6.
        mBadgeModel.setTotalBadge(mBadgeModel.getTotalBadge() - mBadgeModel.getCommentBadge());
        if (mBadgeModel.getTotalBadge() < mBadgeModel.getLikeBadge() + mBadgeModel.getNewFollowerBadge() + mBadgeModel.getNewMemberBadge())
            mBadgeModel.setTotalBadge(mBadgeModel.getLikeBadge() + mBadgeModel.getNewFollowerBadge() + mBadgeModel.getNewMemberBadge());

        mBadgeModel.setCommentBadge(0);
        // The zeroed comment badge is sent to the server and local store without waiting for a
        // result.
        BadgeManager.asyncUpdateBadgeToServerAndDB(this, mBadgeModel);

        mCommentList = new ArrayList<>();

        setupActionBar();

        mCwacAdapter = new CwacAdapter();
        // Attaching the endless adapter triggers the first page load through cacheInBackground
        // with offset 0.
        setListAdapter(mCwacAdapter);

        homeSwipeRefreshLayout = (HomeSwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        homeSwipeRefreshLayout.setColorScheme(R.color.tmi_yellow);
        homeSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh always asks for the first page, offset 0.
                RequestGetCommentMessage req = new RequestGetCommentMessage(PreferenceUtil.getCurrentUserId(),0);
                NetworkUtil.asyncPost(201, req, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        String jsonData = new String(responseBody);
                        ResponseGetCommentMessage resp = new Gson().fromJson(jsonData, ResponseGetCommentMessage.class);

                        if (resp == null || resp.results == null || resp.results.size() <= 0 || resp.results.get(0) == null)
                        {

                            // An empty answer shows the blank view and stops paging but leaves the
                            // current rows in place.
                            linearLayoutOnBlank.setVisibility(View.VISIBLE);
                            shouldAppendMore = false;
                            homeSwipeRefreshLayout.setRefreshing(false);
                            return;
                        }
                        linearLayoutOnBlank.setVisibility(View.INVISIBLE);
                        // A successful refresh replaces the whole list; a background append still
                        // in flight is then skipped by the offset check in appendCachedData.
                        mCommentList.clear();
                        mCommentList.addAll(resp.results);
                        shouldAppendMore = resp.results.size() > 0;
                        mCwacAdapter.notifyDataSetChanged();
                        // Re-enables endless loading in case an earlier fetch had ended it.
                        mCwacAdapter.restartAppending();
                        homeSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] error,
                                          byte[] responseBody, Throwable e) {
                        // On failure only the spinner stops; list and paging state stay as they
                        // were.
                        homeSwipeRefreshLayout.setRefreshing(false);
                    }
                });
            }
        });



    }

    @Override
    @Nullable
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    private void setupActionBar() {

        // Hides the standard action bar parts and installs a custom title bar whose buttons are
        // looked up below.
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
            public void onClick(View view) {
                finish();
            }
        });

        TMIButton buttonRight = (TMIButton) findViewById(R.id.buttonRight);
        // The right button is present in the shared layout but takes no clicks here.
        buttonRight.setClickable(false);

        TMITextView textViewTitle = (TMITextView) findViewById(R.id.textViewTitle);
        textViewTitle.setText("评论");
    }

    /**
     * Reloads the first page when a notification broadcast carries the message "getComment"; same
     * handling as pull-to-refresh but with no spinner to stop.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getStringExtra("message").equals("getComment")) {

                RequestGetCommentMessage req = new RequestGetCommentMessage(PreferenceUtil.getCurrentUserId(),0);
                NetworkUtil.asyncPost(201, req, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        String jsonData = new String(responseBody);
                        ResponseGetCommentMessage resp = new Gson().fromJson(jsonData, ResponseGetCommentMessage.class);

                        if (resp == null || resp.results == null || resp.results.size() <= 0 || resp.results.get(0) == null) {

                            linearLayoutOnBlank.setVisibility(View.VISIBLE);
                            shouldAppendMore = false;
                            return;
                        }
                        linearLayoutOnBlank.setVisibility(View.INVISIBLE);

                        mCommentList.clear();
                        mCommentList.addAll(resp.results);
                        shouldAppendMore = resp.results.size() > 0;
                        mCwacAdapter.notifyDataSetChanged();
                        mCwacAdapter.restartAppending();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] error,
                                          byte[] responseBody, Throwable e) {

                    }
                });
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Receiver registration is paired with onPause, so list reloads from broadcasts happen
        // only while this screen is in the foreground.
        CommonUtil.whenOnResume(CommentListActivity.this);
        // Register mMessageReceiver.
        RemoteNotificationManager.registerGetNoticeReceiver(this, mMessageReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        CommonUtil.whenOnPause(CommentListActivity.this);
        // Unregister mMessageReceiver.
        unregisterReceiver(mMessageReceiver);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Positions at or past the list size are the footer and do nothing.
        if (position < mCommentList.size()) {
            Intent intent = new Intent(CommentListActivity.this, CommentDetailActivity.class);
            intent.putExtra("commentId", mCommentList.get(position).getCommentId());
            intent.putExtra("feedId", mCommentList.get(position).getFeedId());
            startActivity(intent);

            // Marks the item read locally and redraws so its row switches to the read background
            // at once.
            mCommentList.get(position).setUnread(0);
            mCwacAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Marks the user's comment notifications read on the server; runs inside the page-fetch
     * callback, so it sits on the same background path.
     */
    private void syncUpdateUnreadStatus(){
        RequestUpdateCommentMessageReadStatus req = new RequestUpdateCommentMessageReadStatus(PreferenceUtil.getCurrentUserId());
        NetworkUtil.syncPost(206, req, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                String jsonData = new String(responseBody);
                ResponseToPost resp = new Gson().fromJson(jsonData, ResponseToPost.class);
            }

            @Override
            public void onFailure(int statusCode, Header[] error,
                                  byte[] responseBody, Throwable e) {

            }
        });
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Every activity started from here opens with the scale-in animation.
        overridePendingTransition(R.anim.scale_in,R.anim.no_anim);
    }

    @Override
    public void finish() {
        super.finish();
        // Closing plays the scale-out animation, including when the back button calls finish.
        overridePendingTransition(0, R.anim.scale_out);
    }
}
