package com.jalmevik.teamie.fragment;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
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
import com.jalmevik.teamie.activity.FeedActivity;
import com.jalmevik.teamie.activity.UserHomepageActivity;
import com.jalmevik.teamie.manager.BadgeManager;
import com.jalmevik.teamie.manager.RemoteNotificationManager;
import com.jalmevik.teamie.manager.ThemeManager;
import com.jalmevik.teamie.model.BadgeModel;
import com.jalmevik.teamie.model.LikeModel;
import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.protocol.request.RequestGetLikesToUserByUserId2;
import com.jalmevik.teamie.protocol.response.ResponseGetLikesToUserByUserId;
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

public class NotificationLikeFragment extends Fragment {

    SwipeRefreshLayout swipeRefreshLayout;
    private ListView mListView;
    private CwacAdapter mCwacAdapter;

    private boolean shouldAppendMore = true;
    private List<LikeModel> mLikeList;
    private int screenWidth;

    private int unreadSum;
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");

            if (message.equals("getLike")) {
                refresh(2);
            }

        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ScreenUtils.initScreen(getActivity());

        screenWidth = ScreenUtils.getScreenW();

        BadgeModel badgeModel = BadgeManager.getBadge(getActivity());
        unreadSum = badgeModel.getLikeBadge();
        // Registered once here and unregistered in onDestroy.
        RemoteNotificationManager.registerGetNoticeReceiver(getActivity(), mMessageReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification_list, container, false);

        mListView = (ListView) view.findViewById(R.id.listViewNoticeFragment);

        mLikeList = new ArrayList<>();

        mCwacAdapter = new CwacAdapter();
        mListView.setAdapter(mCwacAdapter);

        //刷新
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout_notification);
        swipeRefreshLayout.setColorScheme(R.color.tmi_yellow);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh(1);
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                if (position < mLikeList.size()) {
                    if(mLikeList.get(position).getFeedId() != 0){
                            Intent intent = new Intent(getActivity(), FeedActivity.class);
                            intent.putExtra("feedId", mLikeList.get(position).getFeedId());
                            startActivity(intent);
                            unreadSum = 0;
                            mCwacAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        return view;
    }


    public void refresh(final int type) {
        if (mLikeList == null || mCwacAdapter == null) {
            return;
        }

        BadgeModel badgeModel = BadgeManager.getBadge(getActivity());
        unreadSum = badgeModel.getLikeBadge();

        RequestGetLikesToUserByUserId2 req = new RequestGetLikesToUserByUserId2(PreferenceUtil.getCurrentUserId(), 0L);
        NetworkUtil.asyncGet(150,req.getParams(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String jsonData = new String(responseBody);
                ResponseGetLikesToUserByUserId resp = new Gson().fromJson(jsonData, ResponseGetLikesToUserByUserId.class);
                if (resp != null && resp.results != null && resp.results.size() > 0 && resp.results.get(0) != null) {

                    mLikeList.clear();
                    mLikeList.addAll(resp.results);

                    shouldAppendMore = resp.results.size() > 0;

                    mCwacAdapter.notifyDataSetChanged();
                    mCwacAdapter.restartAppending();

                    if (type != 2) {
                        NotificationFragment.emptyLike(getActivity());
                    }

                } else {
                    shouldAppendMore = false;
                }
                if (type == 1) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (type == 1) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        getActivity().unregisterReceiver(mMessageReceiver);

    }


    public void refreshWhenCome() {

        refresh(0);
    }


    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        getActivity().overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
    }


    private class CwacAdapter extends EndlessAdapter {
        private List<LikeModel> mCachedList;
        private boolean mClearOnAppend;

        public CwacAdapter() {
            super(new CommentListAdapter(getActivity()));
        }

        @Override
        protected View getPendingView(ViewGroup parent) {
            // 正在载入中的视图
            View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.cwac_endless, null);

            TMITextView text1 = (TMITextView) row.findViewById(R.id.text1);
            TMITextView text2 = (TMITextView) row.findViewById(R.id.text2);

            if (shouldAppendMore == true) {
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
            // 载入新数据，不要在UI线程中去更新界面，
            shouldAppendMore = true;

            final int uri;
            RequestGetLikesToUserByUserId2 req;

            if (mLikeList.size() > 0) {
                req = new RequestGetLikesToUserByUserId2(PreferenceUtil.getCurrentUserId(), mLikeList.get(mLikeList.size() - 1).getCreateTime());
            } else {
                req = new RequestGetLikesToUserByUserId2(PreferenceUtil.getCurrentUserId(), 0L);
            }

            if (mLikeList.size() > 0) {
                uri = 151;
            } else {
                uri = 150;
            }

            NetworkUtil.syncGet(uri,req.getParams(), new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String jsonData = new String(responseBody);
                    ResponseGetLikesToUserByUserId resp = new Gson().fromJson(jsonData, ResponseGetLikesToUserByUserId.class);
                    if (resp != null && resp.results != null && resp.results.size() > 0 && resp.results.get(0) != null) {

                        mClearOnAppend = uri == 150;
                        mCachedList = new ArrayList<LikeModel>(resp.results);

                        shouldAppendMore = resp.results.size() > 0;

                        if (getActivity() != null) NotificationFragment.emptyLike(getActivity());

                    } else {

                        ResponseToPost resp_err = new Gson().fromJson(jsonData, ResponseToPost.class);
                        if(resp_err!=null && (resp_err.getCode() == 4002 || resp_err.getCode() == 1003)) {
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
            // 如果返回false，就停止绑定。否则继续尝试绑定数据到页面上
            return shouldAppendMore;
        }

        @Override
        protected void appendCachedData() {
            if (mCachedList != null) {
                if (mClearOnAppend) {
                    mLikeList.clear();
                }
                mLikeList.addAll(mCachedList);
                mCachedList = null;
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

            int type = 1;

            if (position == mLikeList.size()) {
                type = 0;
            } else if (((LikeModel) getItem(position)).getCommentId() != 0) {
                    type = 1;
            } else {
                // 按动态类型选择文字或图片样式
                switch (((LikeModel) getItem(position)).getFeedType()) {
                    case 1:
                        type = 1;
                        break;
                    case 2:
                        type = 2;
                        break;
                    case 3:
                        type = 2;
                        break;
                    case 4:
                        type = 1;
                        break;
                    default:
                        mLikeList.get(position).setContentBrief("您的客户端版本暂不支持显示该内容");
                        type = 1;
                }
            }
            return type;
        }

        @Override
        public int getCount() {
            return mLikeList.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            if (position != mLikeList.size() && mLikeList.size() > 0) {
                return mLikeList.get(position);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View tmpView = null;

            switch (getItemViewType(position)) {
                case 0:
                    tmpView = noMoreDataView(position, convertView, parent);
                    break;
                case 1:
                    tmpView = getTextNoticeView(position, convertView, parent);
                    break;
                case 2:
                    tmpView = getImageNoticeView(position, convertView, parent);
                    break;
            }
            return tmpView;
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        public View getTextNoticeView(int position, View convertView, ViewGroup parent) {
            TextViewHolder viewHolder;
            if (convertView != null && convertView.getTag() != null) {
                viewHolder = (TextViewHolder) convertView.getTag();
            } else {
                convertView = mInflator.inflate(R.layout.listview_item_notification_feed_interaction_text, parent, false);
                viewHolder = new TextViewHolder();
                viewHolder.parentLayout = (LinearLayout) convertView.findViewById(R.id.LinearLayout_in_item);
                viewHolder.userProfilePhoto = (CircleImageViewWithRim) convertView.findViewById(R.id.imageViewUserProfilePhoto);
                viewHolder.statusImageView = (ImageView) convertView.findViewById(R.id.imageViewIcon);
                viewHolder.createTime = (TMITextView) convertView.findViewById(R.id.textViewLikeTime);
                viewHolder.userName = (TMITextView) convertView.findViewById(R.id.textViewUserName);
                viewHolder.userNameSuffix = (TMITextView) convertView.findViewById(R.id.textViewUserNameSuffix);
                viewHolder.teamLogo = (ImageView) convertView.findViewById(R.id.imageViewTeamLogo);
                viewHolder.teamName = (TMITextView) convertView.findViewById(R.id.textViewTeamName);
                viewHolder.contentText = (TMITextView) convertView.findViewById(R.id.textViewContentText);
                convertView.setTag(viewHolder);
            }

            if (position < unreadSum) {
                if (ThemeManager.getCurrentThemeType() == 0) {
                    viewHolder.parentLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.click_selector_unread_light));
                } else if (ThemeManager.getCurrentThemeType() == 1) {
                    viewHolder.parentLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.click_selector_unread_night));
                }
            } else {
                if (ThemeManager.getCurrentThemeType() == 0) {
                    viewHolder.parentLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.click_selector_light));
                } else if (ThemeManager.getCurrentThemeType() == 1) {
                    viewHolder.parentLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.click_selector_night));
                }
            }

            LikeModel tmpLike = (LikeModel) getItem(position);

            setCommentView(viewHolder.parentLayout, viewHolder.userProfilePhoto, viewHolder.statusImageView, viewHolder.createTime, viewHolder.userName, viewHolder.userNameSuffix, viewHolder.teamLogo, viewHolder.teamName, tmpLike);

                viewHolder.contentText.setText(tmpLike.getContentBrief().trim().replaceAll("\\s", ""));

            return convertView;
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        public View getImageNoticeView(int position, View convertView, ViewGroup parent) {
            ImageViewHolder viewHolder;
            if (convertView != null && convertView.getTag() != null) {
                viewHolder = (ImageViewHolder) convertView.getTag();
            } else {
                convertView = mInflator.inflate(R.layout.listview_item_notification_feed_interaction_image, parent, false);
                viewHolder = new ImageViewHolder();
                viewHolder.parentLayout = (LinearLayout) convertView.findViewById(R.id.LinearLayout_in_item);
                viewHolder.userProfilePhoto = (CircleImageViewWithRim) convertView.findViewById(R.id.imageViewUserProfilePhoto);
                viewHolder.statusImageView = (ImageView) convertView.findViewById(R.id.imageViewIcon);
                viewHolder.createTime = (TMITextView) convertView.findViewById(R.id.textViewLikeTime);
                viewHolder.userName = (TMITextView) convertView.findViewById(R.id.textViewUserName);
                viewHolder.userNameSuffix = (TMITextView) convertView.findViewById(R.id.textViewUserNameSuffix);
                viewHolder.teamLogo = (ImageView) convertView.findViewById(R.id.imageViewTeamLogo);
                viewHolder.teamName = (TMITextView) convertView.findViewById(R.id.textViewTeamName);
                viewHolder.contentImage = (ImageView) convertView.findViewById(R.id.imageViewContentImage);
                convertView.setTag(viewHolder);
            }

            if (position < unreadSum) {
                if (ThemeManager.getCurrentThemeType() == 0) {
                    viewHolder.parentLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.click_selector_unread_light));
                } else if (ThemeManager.getCurrentThemeType() == 1) {
                    viewHolder.parentLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.click_selector_unread_night));
                }
            } else {
                if (ThemeManager.getCurrentThemeType() == 0) {
                    viewHolder.parentLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.click_selector_light));
                } else if (ThemeManager.getCurrentThemeType() == 1) {
                    viewHolder.parentLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.click_selector_night));
                }
            }

            LikeModel tmpLike = (LikeModel) getItem(position);

            setCommentView(viewHolder.parentLayout, viewHolder.userProfilePhoto, viewHolder.statusImageView, viewHolder.createTime, viewHolder.userName, viewHolder.userNameSuffix, viewHolder.teamLogo, viewHolder.teamName, tmpLike);

            ImageUtil.displayCommonImage(tmpLike.getContentBrief(), viewHolder.contentImage);

            return convertView;
        }

        private View noMoreDataView(int position, View convertView, ViewGroup parent) {
            // 数据已全部加载，或数据为空时
            View one;
            if (shouldAppendMore == false && mLikeList.size() > 0) {
                one = mInflator.inflate(R.layout.listview_item_feed_no_more_data, parent, false);
            } else {
                one = mInflator.inflate(R.layout.null_row_in_listview, parent, false);
            }

            return one;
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

        private void setCommentView(LinearLayout parentLayout, CircleImageViewWithRim userProfilePhoto, ImageView statusImageView, TMITextView createTime, TMITextView userName, TMITextView userNameSuffix, ImageView teamLogo, TMITextView teamName, final LikeModel tmpLike) {

            View.OnClickListener gotoUserPage = new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), UserHomepageActivity.class);
                    intent.putExtra("userId", tmpLike.getUserId());
                    intent.putExtra("userName", tmpLike.getUserName());
                    startActivity(intent);
                }
            };

            userName.setOnClickListener(gotoUserPage);
            userProfilePhoto.setOnClickListener(gotoUserPage);

            if (tmpLike.getUserProfilePhotoUrl() == null || tmpLike.getUserProfilePhotoUrl().equals("")) {
                userProfilePhoto.setImageResource(R.drawable.user_avatar_default);
            } else {
                ImageUtil.displayCommonImage(tmpLike.getUserProfilePhotoUrl(), userProfilePhoto);
            }

            createTime.setText(CommonUtil.getFriendlyTime(tmpLike.getCreateTime()));

            if (tmpLike.getCommentId() == 0) {
                statusImageView.setImageResource(R.drawable.notification_icon_like_feed);
                userNameSuffix.setText(" 赞了你");
                userName.setMaxWidth(screenWidth - CommonViewUtil.dp2Px(250.0F));
            } else {
                statusImageView.setImageResource(R.drawable.notification_icon_like_comment);
                userNameSuffix.setText(" 赞了你的评论");
                userName.setMaxWidth(screenWidth - CommonViewUtil.dp2Px(290.0F));
            }
            userName.setText(tmpLike.getUserName() + " ");

            ImageUtil.displayCommonImage(tmpLike.getTeamLogoUrl(), teamLogo);

            teamName.setText(tmpLike.getTeamName());
        }
    }
}
