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
import com.jalmevik.teamie.activity.TeamActivity;
import com.jalmevik.teamie.activity.TeamMembersActivity;
import com.jalmevik.teamie.activity.UserHomepageActivity;
import com.jalmevik.teamie.manager.BadgeManager;
import com.jalmevik.teamie.manager.RemoteNotificationManager;
import com.jalmevik.teamie.manager.ThemeManager;
import com.jalmevik.teamie.model.BadgeModel;
import com.jalmevik.teamie.model.ComerModel;
import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.protocol.request.RequestGetComerList;
import com.jalmevik.teamie.protocol.response.ResponseGetComerList;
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

public class NotificationComerFragment extends Fragment {
    private ListView mListView;

    private CwacAdapter mCwacAdapter;

    private List<ComerModel> mComerList;

    SwipeRefreshLayout swipeRefreshLayout;

    private int screenWidth;

    //数据是否有下一页
    private boolean shouldAppendMore = true;

    private int unreadSum;

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without a "message" extra would throw here, because getStringExtra
            // returns null.
            if (intent.getStringExtra("message").equals("getNewFollowers")) {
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
        // This is the initial highlight count, before the first refresh reads the badges again.
        unreadSum = badgeModel.getNewFollowerBadge() + badgeModel.getNewMemberBadge();
        // Registered once here and unregistered in onDestroy.
        RemoteNotificationManager.registerGetNoticeReceiver(getActivity(), mMessageReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification_list, container, false);

        mListView = (ListView) view.findViewById(R.id.listViewNoticeFragment);
        mComerList = new ArrayList<>();

        mCwacAdapter = new CwacAdapter();
        mListView.setAdapter(mCwacAdapter);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout_notification);
        swipeRefreshLayout.setColorScheme(R.color.tmi_yellow);
        //下拉刷新
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh(1);
            }
        });

        /**
         * Item 点击
         **/
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks on the footer position (index equal to the list size) are ignored.
                if (position < mComerList.size()) {
                    // Relation type 1 opens the team page; any other type opens that team's member
                    // list.
                    if (mComerList.get(position).getRelationType() == 1) {
                        Intent intent = new Intent(getActivity(), TeamActivity.class);
                        intent.putExtra("teamId", mComerList.get(position).getTeamId());
                        intent.putExtra("jumpFragment", 1);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), TeamMembersActivity.class);
                        intent.putExtra("teamId", mComerList.get(position).getTeamId());
                        intent.putExtra("teamName", mComerList.get(position).getTeamName());
                        startActivity(intent);
                    }
                    // After any item is opened, all rows lose the unread highlight until the next
                    // refresh recomputes unreadSum.
                    unreadSum = 0;
                    mCwacAdapter.notifyDataSetChanged();
                }
            }
        });

        return view;
    }

    /**
     * 刷新数据 (0: 软更新, 1: 下拉刷新, 2: 推送刷新)
     */
    public void refresh(final int refreshType) {
        // Both fields are created in onCreateView, so a refresh that arrives before the view
        // exists does nothing.
        if (null != mComerList && null != mCwacAdapter) {
            BadgeModel badgeModel = BadgeManager.getBadge(getActivity());
            // unreadSum is read from the badges before the request, so row highlighting matches
            // the badge counts at refresh time.
            unreadSum = badgeModel.getNewFollowerBadge() + badgeModel.getNewMemberBadge();

            // Time 0 asks for the first page, which replaces the whole list on success.
            RequestGetComerList request = new RequestGetComerList(PreferenceUtil.getCurrentUserId(), 0);
            NetworkUtil.asyncGet(167, request.getParams(), new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String jsonData = new String(responseBody);
                    ResponseGetComerList resp = new Gson().fromJson(jsonData, ResponseGetComerList.class);
                    // An empty result leaves the current list on screen and only stops paging.
                    if (resp != null && resp.results != null && resp.results.size() > 0 && resp.results.get(0) != null) {
                        mComerList.clear();
                        mComerList.addAll(resp.results);
                        shouldAppendMore = resp.results.size() > 0 ? true : false;
                        mCwacAdapter.notifyDataSetChanged();
                        // Paging starts again from the new last item after the list has been
                        // replaced.
                        mCwacAdapter.restartAppending();

                        // Push refreshes (type 2) keep the comer badge; soft and pull refreshes
                        // clear it.
                        if (refreshType != 2)
                            NotificationFragment.emptyComer(getActivity());
                    } else {
                        shouldAppendMore = false;
                    }

                    // Only a pull refresh starts the spinner, so only that type stops it, in both
                    // success and failure.
                    if (refreshType == 1)
                        swipeRefreshLayout.setRefreshing(false);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    if (refreshType == 1)
                    swipeRefreshLayout.setRefreshing(false);
                }
            });

        }
    }

    /**
     * 进入此界面时软更新
     */
    public void refreshWhenCome() {
        refresh(0);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(mMessageReceiver);
    }

    /**
     * 跳转时附加过渡动画
     */
    @Override
    public void startActivity(Intent intent) {
        // Every activity started from this fragment, including those started by the row click
        // listeners, uses the same scale-in transition.
        super.startActivity(intent);
        getActivity().overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
    }

    /*
     * 通知列表的 Adapter, 增加 数据滚动加载
     */
    private class CwacAdapter extends EndlessAdapter {
        public CwacAdapter() {
            // The wrapped adapter reads mComerList directly, so changes to that list show after
            // notifyDataSetChanged on this adapter.
            super(new ComerListAdapter(getActivity()));
        }

        @Override
        protected View getPendingView(ViewGroup paramViewGroup) {
            View loadingView = LayoutInflater.from(paramViewGroup.getContext()).inflate(R.layout.cwac_endless, null);
            TMITextView loadingTextview = (TMITextView) loadingView.findViewById(R.id.text1);
            TMITextView noMoreTextview = (TMITextView) loadingView.findViewById(R.id.text2);

            // The text is chosen from shouldAppendMore at the time the view is built, so "loading"
            // or "no more" reflects the last page result.
            if (shouldAppendMore) {
                loadingTextview.setVisibility(View.VISIBLE);
                noMoreTextview.setVisibility(View.INVISIBLE);
            } else {
                loadingTextview.setVisibility(View.INVISIBLE);
                noMoreTextview.setVisibility(View.VISIBLE);
            }
            return (loadingView);
        }

        /*
         * 加载下一页数据
         */
        @Override
        protected boolean cacheInBackground() throws Exception {
            // The endless adapter runs this off the main thread, so the request uses syncGet and
            // the callback has finished before shouldAppendMore is returned.
            int requestCode;
            // Reset to true before each page so the pending view shows "loading"; the callback
            // below then sets the real value.
            shouldAppendMore = true;

            RequestGetComerList req;
            // Paging is keyed on the create time of the last loaded item, so the list must stay in
            // server order for the next page to follow on. With an empty list, time 0 asks for the
            // first page.
            if (mComerList.size() > 0 ) {
                req = new RequestGetComerList(PreferenceUtil.getCurrentUserId(),
                        mComerList.get(mComerList.size() - 1).getCreateTime());
            } else {
                req = new RequestGetComerList(PreferenceUtil.getCurrentUserId(), 0);
            }
            // 167 is the code used when the list is empty, the same one refresh uses; 168 is used
            // when paging on from the last item.
            if (mComerList.size() > 0) requestCode = 168;
            else requestCode = 167;
            NetworkUtil.syncGet(requestCode, req.getParams(), new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String jsonData = new String(responseBody);
                    ResponseGetComerList resp = new Gson().fromJson(jsonData, ResponseGetComerList.class);
                    if (resp != null && resp.results != null && resp.results.size() > 0 && resp.results.get(0) != null) {
                        // A first-page result replaces the list, while a next-page result is
                        // appended.
                        if (requestCode == 167) mComerList.clear();
                        mComerList.addAll(resp.results);
                        shouldAppendMore = resp.results.size() > 0 ? true : false;
                        if (getActivity() != null) NotificationFragment.emptyComer(getActivity());
                    } else {
                        // A body without usable results is parsed again as a generic reply so that
                        // the server codes 4002 and 1003 force a logout.
                        ResponseToPost resp2 = new Gson().fromJson(jsonData, ResponseToPost.class);
                        if (resp2 != null) {
                            if (resp2.getCode() == 4002 ||
                                    resp2.getCode() == 1003) {
                                JurisdictionUtil.ForceLogOut(getActivity());
                            }
                        }
                        // An empty or unparsable page stops endless loading, and the footer
                        // switches to "no more data".
                        shouldAppendMore = false;
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    shouldAppendMore = false;
                }
            });
            // Returning false makes the endless adapter stop asking for more pages. A failed
            // request also sets shouldAppendMore to false.
            return shouldAppendMore;
        }

        @Override
        protected void appendCachedData() {
            // Pages are already added to mComerList inside cacheInBackground, so this only
            // redraws.
            notifyDataSetChanged();
        }
    }

    /**
     * ListView 的 Adapter
     */
    private class ComerListAdapter extends BaseAdapter {
        private LayoutInflater mInflator;

        public ComerListAdapter(Context context) {
            mInflator = LayoutInflater.from(context);
        }

        /**
         * 显示数据和没有更多内容两种情况
         */
        @Override
        public int getViewTypeCount() {
            // Only types 0 and 1 are returned, and ListView needs every returned type to be below
            // this count.
            return 3;
        }

        @Override
        public int getItemViewType(int pos) {
            // The last position, one past the final item, is the footer row (type 0); every other
            // position is a data row (type 1).
            return (pos == mComerList.size() ? 0 : 1);
        }
        @Override
        public int getCount() {
            // The extra 1 is the footer row, so the count is at least 1 even when the list is
            // empty.
            return mComerList.size() + 1;
        }

        @Override
        public Object getItem(int i) {
            // The footer position has no model and returns null; getNoticeView is only reached for
            // data rows, so its cast always gets a ComerModel.
            return (i == mComerList.size() ? null : (mComerList.size() > 0 ? mComerList.get(i) : null));
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View tmpView = null;
            switch (getItemViewType(position)) {
                case 0:
                    tmpView = noMoreDataView(position, convertView, parent);
                    break;
                case 1:
                    tmpView = getNoticeView(position, convertView, parent);
                    break;
                default:
                    break;
            }

            return tmpView;
        }

        /**
         * 固定颜色和图片的布局
         */
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        public View getNoticeView(final int position, View convertView, ViewGroup parent){

            final TextViewHolder viewHolder;
            // General ListView optimization code.
            if (convertView == null || convertView.getTag() == null) {
                convertView = mInflator.inflate(R.layout.notification_listview_item, parent, false);

                viewHolder = new TextViewHolder();

                viewHolder.parentLayout = (LinearLayout) convertView.findViewById(R.id.LinearLayout_in_item);
                viewHolder.userProfilePhoto = (CircleImageViewWithRim) convertView.findViewById(R.id.imageViewUserName);
                viewHolder.statusImageView = (ImageView) convertView.findViewById(R.id.imageViewIcon);
                viewHolder.createTime = (TMITextView) convertView.findViewById(R.id.textViewCreateTime);
                viewHolder.userName = (TMITextView) convertView.findViewById(R.id.textViewUserName);
                viewHolder.userNameSuffix = (TMITextView) convertView.findViewById(R.id.textViewUserNameSuffix);
                viewHolder.contentText = (TMITextView) convertView.findViewById(R.id.textViewNotificationContent);

                viewHolder.teamLogo = (ImageView) convertView.findViewById(R.id.imageViewTeamLogo);
                viewHolder.teamName = (TMITextView) convertView.findViewById(R.id.textViewTeamName);

                convertView.setTag(viewHolder);
            }else {

                viewHolder = (TextViewHolder) convertView.getTag();


            }
                // The first unreadSum rows get the unread background. This assumes the newest
                // items come first, so the badge total (new followers plus new members) marks how
                // many top rows are unread. Example: badges 2 and 3 give unreadSum 5, so positions
                // 0 to 4 are highlighted.
                if (position < unreadSum) {
                    // Theme types other than 0 and 1 set no background, so a recycled row keeps
                    // whatever background it had before.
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

            // The position here is always a data row, so the model is never null.
            final ComerModel tmpComer = (ComerModel) getItem(position);

            setNoticeView(viewHolder.parentLayout,
                    viewHolder.userProfilePhoto,
                    viewHolder.statusImageView,
                    viewHolder.createTime,
                    viewHolder.userName,
                    viewHolder.userNameSuffix,
                    viewHolder.teamLogo,
                    viewHolder.teamName,
                    tmpComer);

            // The content line shows the team name, which is also set on teamName in
            // setNoticeView.
            viewHolder.contentText.setText(tmpComer.getTeamName());
            return convertView;
        }

        private View noMoreDataView(final int position, View convertView, ViewGroup parent) {
            // While more pages may follow, or the list is empty, the footer is a blank row; the
            // "no more data" row shows only once paging has ended with items on screen.
            if (shouldAppendMore || mComerList.size() <= 0) {
                convertView = mInflator.inflate(R.layout.null_row_in_listview, parent, false);
            } else {
                convertView = mInflator.inflate(R.layout.listview_item_feed_no_more_data, parent, false);
            }

            return convertView;
        }

        private class TextViewHolder {
            TMITextView contentText;
            TMITextView createTime;
            TMITextView userName;
            TMITextView userNameSuffix;
            LinearLayout parentLayout;
            CircleImageViewWithRim userProfilePhoto;
            ImageView statusImageView;
            ImageView teamLogo;
            TMITextView teamName;
        }

        private void setNoticeView(LinearLayout parentLayout,
                                   CircleImageViewWithRim userProfilePhoto,
                                   ImageView statusImageView,
                                   TMITextView createTime,
                                   TMITextView userName,
                                   TMITextView userNameSuffix,
                                   ImageView teamLogo,
                                   TMITextView teamName,
                                   final ComerModel tmpComer) {

            //跳转到用户主页
            View.OnClickListener gotoUserPage = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), UserHomepageActivity.class);
                    intent.putExtra("userId", tmpComer.getUserId());
                    intent.putExtra("userName", tmpComer.getUserName());
                    startActivity(intent);
                }
            };

            userName.setOnClickListener(gotoUserPage);
            userProfilePhoto.setOnClickListener(gotoUserPage);

            //设置头像
            if (tmpComer.getUserProfilePhotoUrl() != null && !tmpComer.getUserProfilePhotoUrl().equals("")) {
                ImageUtil.displayCommonImage(tmpComer.getUserProfilePhotoUrl(), userProfilePhoto);
            } else {
                userProfilePhoto.setImageResource(R.drawable.user_avatar_default);
            }

            //时间
            createTime.setText(CommonUtil.getFriendlyTime(tmpComer.getCreateTime()));

            //类型
            if (tmpComer.getRelationType() == 2) {//加入
                statusImageView.setImageResource(R.drawable.notification_icon_bell);
                userNameSuffix.setText(" 加入了");
                // The user name width is capped at the screen width minus 270dp, leaving room for
                // the suffix and the team part. Example: a 360dp-wide screen leaves 90dp.
                userName.setMaxWidth(screenWidth - CommonViewUtil.dp2Px(270f));
            } else {//关注
                statusImageView.setImageResource(R.drawable.notification_icon_bell);
                userNameSuffix.setText(" 关注了");
                userName.setMaxWidth(screenWidth - CommonViewUtil.dp2Px(270f));
            }

            //用户名称
            userName.setText(tmpComer.getUserName() + " ");

            //跳转到球队主页
            View.OnClickListener gotoTeamPage = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), TeamActivity.class);
                    intent.putExtra("teamId", tmpComer.getTeamId());
                    startActivity(intent);
                }
            };

            // The team logo URL is passed on without an empty check, unlike the avatar.
            ImageUtil.displayCommonImage(tmpComer.getTeamLogoUrl(), teamLogo);
            teamName.setText(tmpComer.getTeamName());
            teamLogo.setOnClickListener(gotoTeamPage);
            teamName.setOnClickListener(gotoTeamPage);
        }
    }
}
