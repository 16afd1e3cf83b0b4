package com.jalmevik.teamie.fragment;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.commonsware.cwac.endless.EndlessAdapter;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.activity.CommentDetailActivity;
import com.jalmevik.teamie.activity.UserHomepageActivity;
import com.jalmevik.teamie.manager.BadgeManager;
import com.jalmevik.teamie.manager.RemoteNotificationManager;
import com.jalmevik.teamie.manager.ThemeManager;
import com.jalmevik.teamie.model.BadgeModel;
import com.jalmevik.teamie.model.CommentModel;
import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.protocol.request.RequestGetCommentsToUser;
import com.jalmevik.teamie.protocol.response.ResponseGetCommentsToUser;
import com.jalmevik.teamie.protocol.response.ResponseToPost;
import com.jalmevik.teamie.util.CommonUtil;
import com.jalmevik.teamie.util.CommonViewUtil;
import com.jalmevik.teamie.util.ImageUtil;
import com.jalmevik.teamie.util.JurisdictionUtil;
import com.jalmevik.teamie.util.PreferenceUtil;
import com.jalmevik.teamie.util.ScreenUtils;
import com.jalmevik.teamie.view.base.CircleImageViewWithRim;
import com.jalmevik.teamie.view.base.TMITextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class NotificationCommentFragment extends Fragment {

    private ListView mListView;
    private CwacAdapter mCwacAdapter;
    private boolean shouldAppendMore = true;
    private List<CommentModel> mCommentList;
    SwipeRefreshLayout swipeRefreshLayout;
    private int screenWidth;
    private int unreadSum;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //init screen status
        ScreenUtils.initScreen(getActivity());

        //get screen width
        screenWidth = ScreenUtils.getScreenW();

        BadgeModel badgeModel = BadgeManager.getBadge(getActivity());
        unreadSum = badgeModel.getCommentBadge();
        // Registered once here and unregistered in onDestroy.
        RemoteNotificationManager.registerGetNoticeReceiver(getActivity(), mMessageReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_notification_list, container, false);
        mListView = (ListView)view.findViewById(R.id.listViewNoticeFragment);

        mCommentList = new ArrayList<CommentModel>();
        mCwacAdapter = new CwacAdapter();
        mListView.setAdapter(mCwacAdapter);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout_notification);
        swipeRefreshLayout.setColorScheme(R.color.tmi_yellow);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh(1);
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position,long id) {

                //if item clicked, open the detail page of the comment.
                if(position < mCommentList.size()){

                    Intent intent = new Intent(getActivity(), CommentDetailActivity.class);
                    intent.putExtra("commentId", mCommentList.get(position).getCommentId());
                    intent.putExtra("feedId", mCommentList.get(position).getFeedId());
                    startActivity(intent);

                    //change the badge to read
                    unreadSum = 0;
                    mCwacAdapter.notifyDataSetChanged();
                }
            }
        });

        return view;
    }

    public void refresh(final int type){
        if (mCommentList == null || mCwacAdapter == null) {
            return;
        }
        BadgeModel badgeModel = BadgeManager.getBadge(getActivity());
        unreadSum = badgeModel.getCommentBadge();

        NetworkUtil.asyncGet(63, new RequestGetCommentsToUser(
                PreferenceUtil.getCurrentUserId(), 0).getParams(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String jsonData = new String(responseBody);
                ResponseGetCommentsToUser resp = new Gson().fromJson(jsonData,
                        ResponseGetCommentsToUser.class);
                if (resp != null && resp.results != null
                        && resp.results.size() > 0 && resp.results.get(0) != null) {
                    mCommentList.clear();
                    mCommentList.addAll(resp.results);
                    shouldAppendMore = resp.results.size() > 0;
                    //notify the data updated
                    mCwacAdapter.notifyDataSetChanged();
                    mCwacAdapter.restartAppending();
                    if(type != 2){
                        NotificationFragment.emptyComment(getActivity());
                    }
                } else {
                    shouldAppendMore = false;
                }
                if(type == 1){
                    swipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if(type == 1){
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    public void refreshWhenCome() {

        refresh(0);
    }

    private class CwacAdapter extends EndlessAdapter {

        private List<CommentModel> mPendingComments;
        private boolean mPendingClear;

        public CwacAdapter() {
            super(new CommentListAdapter(getActivity()));
        }

        @Override
        protected View getPendingView(ViewGroup parent) {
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

            return row;
        }

        @Override
        protected boolean cacheInBackground() throws Exception {

            shouldAppendMore = true;

            final RequestGetCommentsToUser req;

            if (mCommentList.size() > 0) {
                req = new RequestGetCommentsToUser(
                        PreferenceUtil.getCurrentUserId(),
                        mCommentList.get(mCommentList.size() - 1).getCommentId());
            } else {
                req = new RequestGetCommentsToUser(
                        PreferenceUtil.getCurrentUserId(), 0);
            }

            // 64 loads older comments, 63 loads the first page
            final int uri;
            if (mCommentList.size() > 0) {
                uri = 64;
            } else {
                uri = 63;
            }

            NetworkUtil.syncGet(uri, req.getParams(), new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String jsonData = new String(responseBody);
                    ResponseGetCommentsToUser resp = new Gson().fromJson(jsonData,
                            ResponseGetCommentsToUser.class);
                    if (resp != null && resp.results != null
                            && resp.results.size() > 0 && resp.results.get(0) != null) {
                        mPendingClear = uri == 63;
                        mPendingComments = resp.results;
                        shouldAppendMore = resp.results.size() > 0;
                        if (getActivity() != null) NotificationFragment.emptyComment(getActivity());
                    } else {
                        ResponseToPost resp_err = new Gson().fromJson(jsonData, ResponseToPost.class);
                        if (resp_err != null && (resp_err.getCode() == 4002
                                || resp_err.getCode() == 1003)) {
                            JurisdictionUtil.ForceLogOut(getActivity());
                        }
                        shouldAppendMore = false;
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    shouldAppendMore = false;
                }
            });

            return shouldAppendMore;
        }

        @Override
        protected void appendCachedData() {
            if (mPendingComments != null) {
                if (mPendingClear) {
                    mCommentList.clear();
                }
                mCommentList.addAll(mPendingComments);
                mPendingComments = null;
            }
            notifyDataSetChanged();
        }
    }

    private class CommentListAdapter extends BaseAdapter {

        private LayoutInflater mInflator;

        public CommentListAdapter(Context context) {
            mInflator = LayoutInflater.from(context);

        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == mCommentList.size()) {
                return 0;
            }
            switch (((CommentModel) getItem(position)).getFeedType()) {
                case 1:
                    return 1;
                case 2:
                    return 2;
                case 3:
                    return 2;
                case 4:
                    return 1;
                default:
                    CommentModel feed = mCommentList.get(position);
                    feed.setContentBrief("您的客户端版本暂不支持显示该内容");
                    return 1;
            }
        }

        @Override
        public int getCount() {
            return mCommentList.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            if (position == mCommentList.size() || mCommentList.size() <= 0) {
                //if mCommentList.size() == 0, there would be a null view
                return null;
            }
            return mCommentList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            View viewToReturn = null;
            switch (getItemViewType(position)) {
                case 0:
                    viewToReturn = noMoreDataView(position, view, viewGroup);
                    break;
                case 1:
                    viewToReturn = getTextNoticeView(position, view, viewGroup);
                    break;
                case 2:
                    viewToReturn = getImageNoticeView(position, view, viewGroup);
                    break;
            }
            return viewToReturn;

        }

        @TargetApi(16)
        public View getTextNoticeView(final int position, View view, ViewGroup viewGroup) {

            TextViewHolder mViewHolder;

            if (view != null && view.getTag() != null) {
                mViewHolder = (TextViewHolder) view.getTag();
            } else {
                view = mInflator.inflate(R.layout.listview_item_notification_feed_interaction_text, viewGroup, false);

                mViewHolder = new TextViewHolder();
                mViewHolder.parentLayout  = (LinearLayout) view.findViewById(R.id.LinearLayout_in_item);
                mViewHolder.userProfilePhoto = (CircleImageViewWithRim) view.findViewById(R.id.imageViewUserProfilePhoto);
                mViewHolder.statusImageView = (ImageView) view.findViewById(R.id.imageViewIcon);
                mViewHolder.createTime = (TMITextView) view.findViewById(R.id.textViewLikeTime);
                mViewHolder.userName = (TMITextView) view.findViewById(R.id.textViewUserName);
                mViewHolder.userNameSuffix = (TMITextView) view.findViewById(R.id.textViewUserNameSuffix);
                mViewHolder.teamLogo = (ImageView) view.findViewById(R.id.imageViewTeamLogo);
                mViewHolder.teamName = (TMITextView) view.findViewById(R.id.textViewTeamName);
                mViewHolder.contentText = (TMITextView) view.findViewById(R.id.textViewContentText);

                view.setTag(mViewHolder);
            }

            // theme type 0 is light, 1 is night
            if(position < unreadSum){
                if(ThemeManager.getCurrentThemeType() == 0){
                    mViewHolder.parentLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.click_selector_unread_light));
                }else if(ThemeManager.getCurrentThemeType() == 1){
                    mViewHolder.parentLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.click_selector_unread_night));
                }
            }else {
                if (ThemeManager.getCurrentThemeType() == 0) {
                    mViewHolder.parentLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.click_selector_light));
                } else if (ThemeManager.getCurrentThemeType() == 1) {
                    mViewHolder.parentLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.click_selector_night));
                }
            }

            final CommentModel tmpComment = (CommentModel) getItem(position);
            setCommentView(mViewHolder.parentLayout, mViewHolder.userProfilePhoto, mViewHolder.statusImageView, mViewHolder.createTime,
                    mViewHolder.userName, mViewHolder.userNameSuffix, mViewHolder.teamLogo, mViewHolder.teamName, tmpComment);

            String contentBrief = tmpComment.getContentBrief().trim().replaceAll("\\s", "");
            mViewHolder.contentText.setText(contentBrief);

            return view;
        }

        @TargetApi(16)
        public View getImageNoticeView(final int position, View view, ViewGroup viewGroup) {

            ImageViewHolder mViewHolder;

            if (view != null && view.getTag() != null) {
                mViewHolder = (ImageViewHolder) view.getTag();
            } else {
                view = mInflator.inflate(R.layout.listview_item_notification_feed_interaction_image, viewGroup, false);

                mViewHolder = new ImageViewHolder();
                mViewHolder.parentLayout = (LinearLayout) view.findViewById(R.id.LinearLayout_in_item);
                mViewHolder.userProfilePhoto = (CircleImageViewWithRim) view.findViewById(R.id.imageViewUserProfilePhoto);
                mViewHolder.statusImageView = (ImageView) view.findViewById(R.id.imageViewIcon);
                mViewHolder.createTime = (TMITextView) view.findViewById(R.id.textViewLikeTime);
                mViewHolder.userName = (TMITextView) view.findViewById(R.id.textViewUserName);
                mViewHolder.userNameSuffix = (TMITextView) view.findViewById(R.id.textViewUserNameSuffix);
                mViewHolder.teamLogo = (ImageView) view.findViewById(R.id.imageViewTeamLogo);
                mViewHolder.teamName = (TMITextView) view.findViewById(R.id.textViewTeamName);
                mViewHolder.contentImage = (ImageView) view.findViewById(R.id.imageViewContentImage);

                view.setTag(mViewHolder);
            }

            // theme type 0 is light, 1 is night
            if(position < unreadSum){
                if(ThemeManager.getCurrentThemeType() == 0){
                    mViewHolder.parentLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.click_selector_unread_light));
                }else if(ThemeManager.getCurrentThemeType() == 1){
                    mViewHolder.parentLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.click_selector_unread_night));
                }
            }else {
                if (ThemeManager.getCurrentThemeType() == 0) {
                    mViewHolder.parentLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.click_selector_light));
                } else if (ThemeManager.getCurrentThemeType() == 1) {
                    mViewHolder.parentLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.click_selector_night));
                }
            }

            final CommentModel tmpComment = (CommentModel) getItem(position);
            setCommentView(mViewHolder.parentLayout, mViewHolder.userProfilePhoto, mViewHolder.statusImageView, mViewHolder.createTime,
                    mViewHolder.userName, mViewHolder.userNameSuffix, mViewHolder.teamLogo, mViewHolder.teamName, tmpComment);
            ImageUtil.displayCommonImage(tmpComment.getContentBrief(), mViewHolder.contentImage);

            return view;
        }

        private View noMoreDataView(final int position, final View convertView,
                                    final ViewGroup parent) {
            final View view;
            if (shouldAppendMore || mCommentList.size() == 0) {
                view = mInflator.inflate(R.layout.null_row_in_listview, parent, false);
            } else {
                view = mInflator.inflate(R.layout.listview_item_feed_no_more_data, parent, false);
            }

            return view;
        }

        private void setCommentView(LinearLayout parentLayout, CircleImageViewWithRim userProfilePhoto, ImageView statusImageView, TMITextView createTime,
                                    TMITextView userName, TMITextView userNameSuffix, ImageView teamLogo, TMITextView teamName,
                                    final CommentModel tmpComment){

            View.OnClickListener gotoUserPage = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), UserHomepageActivity.class);
                    intent.putExtra("userId", tmpComment.getUserId());
                    intent.putExtra("userName", tmpComment.getUserName());
                    startActivity(intent);
                }
            };

            userName.setOnClickListener(gotoUserPage);
            userProfilePhoto.setOnClickListener(gotoUserPage);

            if(tmpComment.getUserProfilePhotoUrl() != null && !tmpComment.getUserProfilePhotoUrl().equals("")){
                ImageUtil.displayCommonImage(tmpComment.getUserProfilePhotoUrl(),userProfilePhoto);
            }else{
                userProfilePhoto.setImageResource(R.drawable.user_avatar_default);
            }

            createTime.setText(CommonUtil.getFriendlyTime(tmpComment.getCreateTime()));

            if(tmpComment.getReplyCommentId() == 0){
                statusImageView.setImageResource(R.drawable.notification_icon_comment);
                userNameSuffix.setText(" 评论了你");
                userName.setMaxWidth(screenWidth - CommonViewUtil.dp2Px(260));
            }else {
                statusImageView.setImageResource(R.drawable.notification_icon_comment);
                userNameSuffix.setText(" 回复了你的评论");
                userName.setMaxWidth(screenWidth - CommonViewUtil.dp2Px(300));
            }

            userName.setText(tmpComment.getUserName() + " ");

            ImageUtil.displayCommonImage(tmpComment.getTeamLogoUrl(), teamLogo);
            teamName.setText(tmpComment.getTeamName());
        }

        private class TextViewHolder {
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

        private class ImageViewHolder {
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
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if(intent.getStringExtra("message").equals("getComment")) {
                refresh(2);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();

        getActivity().unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void startActivity(Intent intent) {

        super.startActivity(intent);

        this.getActivity().overridePendingTransition(R.anim.scale_in, R.anim.no_anim);

    }
}
