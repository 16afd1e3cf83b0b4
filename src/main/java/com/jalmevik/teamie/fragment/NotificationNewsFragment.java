package com.jalmevik.teamie.fragment;

import android.app.Activity;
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
import com.jalmevik.teamie.activity.FeedActivity;
import com.jalmevik.teamie.activity.MainActivity2;
import com.jalmevik.teamie.activity.TeamActivity;
import com.jalmevik.teamie.activity.TeamMembersActivity;
import com.jalmevik.teamie.manager.BadgeManager;
import com.jalmevik.teamie.manager.RemoteNotificationManager;
import com.jalmevik.teamie.manager.ThemeManager;
import com.jalmevik.teamie.model.BadgeModel;
import com.jalmevik.teamie.model.NewsModel;
import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.protocol.request.RequestGetBadge;
import com.jalmevik.teamie.protocol.request.RequestGetInteractionUserMessage;
import com.jalmevik.teamie.protocol.response.ResponseGetBadge;
import com.jalmevik.teamie.protocol.response.ResponseGetInteractionUserMessage;
import com.jalmevik.teamie.protocol.response.ResponseToPost;
import com.jalmevik.teamie.util.CommonViewUtil;
import com.jalmevik.teamie.util.ImageUtil;
import com.jalmevik.teamie.util.JurisdictionUtil;
import com.jalmevik.teamie.util.PreferenceUtil;
import com.jalmevik.teamie.view.base.TMITextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class NotificationNewsFragment extends Fragment {

    ListView mListView;
    private int badgeSum;
    private LinearLayout blankLinearLayout;
    private boolean shouldAppendMore = true;
    private List<NewsModel> mNewsList;
    private newsEndlessAdapter mNewsEndlessAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private boolean getBadge = false;
    private boolean getNews = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BadgeModel tmpBadge = BadgeManager.getBadge(getActivity());
        badgeSum = tmpBadge.getCommentBadge() + tmpBadge.getLikeBadge() +
                tmpBadge.getNewFollowerBadge() + tmpBadge.getNewMemberBadge();
        // Registered once here and unregistered in onDestroy.
        RemoteNotificationManager.registerGetNoticeReceiver(getActivity(), mMessageReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_notification_list,
                                           container, false);

        mListView = (ListView) root.findViewById(R.id.listViewNoticeFragment);

        blankLinearLayout = (LinearLayout) root.findViewById(R.id.linearLayout_on_blank);

        mNewsList = new ArrayList<NewsModel>();

        mNewsEndlessAdapter = new newsEndlessAdapter();
        mListView.setAdapter(mNewsEndlessAdapter);

        // SwipeRefreshLayout
        swipeRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipeRefreshLayout_notification);
        swipeRefreshLayout.setColorScheme(R.color.tmi_yellow);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh(1);
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < mNewsList.size()) {
                    badgeSum = 0;
                    mNewsEndlessAdapter.notifyDataSetChanged();
                    NotificationFragment.emptyNews(getActivity());
                    emptyLocalUnreadNews();
                    Intent intent;
                    switch (mNewsList.get(position).getType()) {
                        case 10:
                            intent = new Intent(getActivity(), TeamActivity.class);
                            intent.putExtra("teamId", mNewsList.get(position).getTid());
                            intent.putExtra("jumpFragment", 1);
                            startActivity(intent);
                            break;
                        case 11:
                            intent = new Intent(getActivity(), TeamMembersActivity.class);
                            intent.putExtra("teamId", mNewsList.get(position).getTid());
                            intent.putExtra("teamName", mNewsList.get(position).getTeamName());
                            startActivity(intent);
                            break;
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                            if (mNewsList.get(position).getFeedId() != 0) {
                                intent = new Intent(getActivity(), FeedActivity.class);
                                intent.putExtra("feedId", mNewsList.get(position).getFeedId());
                                startActivity(intent);
                            }
                        default:
                            break;
                    }
                }
            }
        });

        return root;
    }

    private void emptyLocalUnreadNews() {
        for (int i = 0; i < mNewsList.size(); i++) {
            mNewsList.get(i).setUnread(0);
        }
    }

    public void refresh(final int type){
        if (mNewsList != null && mNewsEndlessAdapter != null) {

            if (type == 3){
                mListView.setSelection(0);
                swipeRefreshLayout.setRefreshing(true);
            }

            BadgeModel tmpBadge = BadgeManager.getBadge(getActivity());
            badgeSum = tmpBadge.getCommentBadge() + tmpBadge.getLikeBadge() + tmpBadge.getNewFollowerBadge() + tmpBadge.getNewMemberBadge();

            // get news
            RequestGetInteractionUserMessage req =
                    new RequestGetInteractionUserMessage(PreferenceUtil.getCurrentUserId(), 0L);
            NetworkUtil.asyncPost(231, req,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] responseBody) {
                            String jsonData = new String(responseBody);
                            ResponseGetInteractionUserMessage resp = new Gson().fromJson(jsonData, ResponseGetInteractionUserMessage.class);
                            if (type == 1 || type == 3) {
                                swipeRefreshLayout.setRefreshing(false);
                                mNewsList.clear();
                                mNewsEndlessAdapter.notifyDataSetChanged();
                            }
                            if (resp != null && resp.results != null && resp.results.size() > 0 && resp.results.get(0) != null) {
                                mNewsList.clear();
                                mNewsList.addAll(resp.results);
                                mNewsEndlessAdapter.notifyDataSetChanged();

                                if (MainActivity2.mMode == 3 && NotificationFragment.mMode == 3) {
                                    NotificationFragment.emptyNews(getActivity());
                                }

                                if (type == 2){
                                    getNews = true;
                                }

                                // a silent refresh waits until the badge request has also returned
                                if (type != 2 || getBadge){

                                    getBadge = getNews = false;

                                    if (mNewsList.size() == 0){
                                        blankLinearLayout.setVisibility(View.VISIBLE);
                                    }else {
                                        blankLinearLayout.setVisibility(View.GONE);
                                    }

                                    if (resp.results.size() > 0) {
                                        shouldAppendMore = true;
                                    } else {
                                        shouldAppendMore = false;
                                    }

                                    mNewsEndlessAdapter.notifyDataSetChanged();
                                    mNewsEndlessAdapter.restartAppending();
                                }
                                emptyLocalUnreadNews();
                            } else {
                                if (mNewsList.size() == 0){
                                    blankLinearLayout.setVisibility(View.VISIBLE);
                                }else {
                                    blankLinearLayout.setVisibility(View.GONE);
                                }
                                shouldAppendMore = false;
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] responseBody, Throwable error) {
                            if (type == 1 || type == 3) {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        }
                    });

            // get badge
            if (type == 2){
                getBadge = getNews = false;
                // request uri
                RequestGetBadge req_badge = new RequestGetBadge(PreferenceUtil.getCurrentUserId());
                NetworkUtil.asyncPost(163, req_badge, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        String jsonData = new String(responseBody);
                        ResponseGetBadge resp = new Gson().fromJson(jsonData, ResponseGetBadge.class);
                        if (resp != null && resp.results != null && resp.results.size()>0 && resp.results.get(0)!=null){
                            badgeSum = resp.results.get(0).getCommentBadge() + resp.results.get(0).getLikeBadge() + resp.results.get(0).getNewFollowerBadge() + resp.results.get(0).getNewMemberBadge();
                            getBadge = true;
                            if (getNews) {
                                getBadge = getNews = false;
                                if (mNewsList.size() == 0) {
                                    blankLinearLayout.setVisibility(View.VISIBLE);
                                }else {
                                    blankLinearLayout.setVisibility(View.GONE);
                                }

                                if (resp.results.size() > 0) {
                                    shouldAppendMore = true;
                                } else {
                                    shouldAppendMore = false;
                                }

                                mNewsEndlessAdapter.notifyDataSetChanged();
                                mNewsEndlessAdapter.restartAppending();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    }
                });
            }

        }
    }

    @Override
    public void onPause() {
        badgeSum = 0;
        mNewsEndlessAdapter.notifyDataSetChanged();
        super.onPause();
    }

    public void refreshWhenCome(){
        refresh(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RemoteNotificationManager.unregisterGetNoticeReceiver(getActivity(), mMessageReceiver);
    }

    private class newsEndlessAdapter extends EndlessAdapter {

        // constructor
        public newsEndlessAdapter() {
            super(new NewsListAdapter(getActivity()));
        }

        @Override
        protected View getPendingView(ViewGroup parent) {
            View row = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cwac_endless, null);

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

        // here load the remaining list items

        @Override
        protected boolean cacheInBackground() throws Exception {
            shouldAppendMore = true;

            int uri;

            RequestGetInteractionUserMessage req;
            if (mNewsList.size() > 0) {
                req = new RequestGetInteractionUserMessage(PreferenceUtil.getCurrentUserId(), mNewsList.get(mNewsList.size() - 1).getTimestamp());
            } else {
                req = new RequestGetInteractionUserMessage(PreferenceUtil.getCurrentUserId(), 0L);
            }

            if (mNewsList.size() > 0) {
                // append
                uri = 232;
            } else {
                // refresh
                uri = 231;
            }

            NetworkUtil.syncPost(uri, req, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] responseBody) {
                    String jsonData = new String(responseBody);
                    ResponseGetInteractionUserMessage resp = new Gson().fromJson(jsonData, ResponseGetInteractionUserMessage.class);
                    if (resp != null && resp.results != null && resp.results.size() > 0 && resp.results.get(0) != null) {
                        final boolean replaceList = uri == 231;
                        final List<NewsModel> results = resp.results;

                        Activity activity = getActivity();
                        if (activity != null && MainActivity2.mMode == 3 && NotificationFragment.mMode == 3) {
                            NotificationFragment.emptyNews(activity);
                        }

                        if (activity != null) activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (replaceList) {
                                    mNewsList.clear();
                                }
                                mNewsList.addAll(results);
                                mNewsEndlessAdapter.notifyDataSetChanged();
                                if (mNewsList.size() == 0) {
                                    blankLinearLayout.setVisibility(View.VISIBLE);
                                }else {
                                    blankLinearLayout.setVisibility(View.GONE);
                                }
                            }
                        });

                        if (resp.results.size() > 0) {
                            shouldAppendMore = true;
                        } else {
                            shouldAppendMore = false;
                        }

                    } else {
                        ResponseToPost resp_err = new Gson().fromJson(jsonData, ResponseToPost.class);
                        if (resp_err != null) {
                            if (resp_err.getCode() == 4002 || resp_err.getCode() == 1003) {
                                JurisdictionUtil.ForceLogOut(getActivity());
                            }
                        }
                        shouldAppendMore = false;

                        Activity activity = getActivity();
                        if (activity != null) activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mNewsList.size() == 0) {
                                    blankLinearLayout.setVisibility(View.VISIBLE);
                                }else {
                                    blankLinearLayout.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] responseBody, Throwable error) {
                    shouldAppendMore = false;
                }
            });
            return (shouldAppendMore);
        }

        @Override
        protected void appendCachedData() {
            notifyDataSetChanged();
        }
    }

    private class NewsListAdapter extends BaseAdapter {

        private LayoutInflater mInflator;

        public NewsListAdapter(Context context) {
            super();
            mInflator = LayoutInflater.from(context);
        }

        @Override
        public int getViewTypeCount() {
            return 4;
        }

        @Override
        public int getItemViewType(int position) {
            // the last row is the footer row
            if (position == mNewsList.size()) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public int getCount() {
            return mNewsList.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            if (position != mNewsList.size() && mNewsList.size() > 0) {
                return mNewsList.get(position);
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
            View tmpView;
            if (getItemViewType(position) == 0) {
                tmpView = noMoreDataView(position, convertView, parent);
            } else {
                switch (((NewsModel) getItem(position)).getType()) {
                    case 10:
                        tmpView = getComerNoticeView(position, convertView, parent);
                        break;
                    case 11:
                        tmpView = getComerNoticeView(position, convertView, parent);
                        break;
                    case 12:
                        tmpView = getTextNoticeView(position, convertView, parent);
                        break;
                    case 13:
                        if (((NewsModel) getItem(position)).getFeedType() == 1 ||
                                ((NewsModel) getItem(position)).getFeedType() == 4) {
                            tmpView = getTextNoticeView(position, convertView, parent);
                        } else {
                            tmpView = getImageNoticeView(position, convertView, parent);
                        }
                        break;

                    case 14:
                        tmpView = getTextNoticeView(position, convertView, parent);
                        break;
                    case 15:
                        if (((NewsModel) getItem(position)).getFeedType() == 1 ||
                                ((NewsModel) getItem(position)).getFeedType() == 4) {
                            tmpView = getTextNoticeView(position, convertView, parent);
                        } else {
                            tmpView = getImageNoticeView(position, convertView, parent);
                        }
                        break;
                    default:
                        tmpView = getImageNoticeView(position, convertView, parent);
                        break;
                }
            }
            return tmpView;
        }

        public View getTextNoticeView(int position, View convertView, ViewGroup parent) {
            TextViewHolder viewHolder;
            if (convertView == null || convertView.getTag() == null) {
                convertView = mInflator.inflate(R.layout.listview_item_notification_feed_interaction_text, parent, false);
                viewHolder = new TextViewHolder();
                viewHolder.parentLayout = (LinearLayout) convertView.findViewById(R.id.LinearLayout_in_item);
                viewHolder.userName = (TMITextView) convertView.findViewById(R.id.textViewUserName);
                viewHolder.teamName = (TMITextView) convertView.findViewById(R.id.textViewTeamName);
                viewHolder.contentText = (TMITextView) convertView.findViewById(R.id.textViewContentText);
                convertView.setTag(viewHolder);
            } else {
                try {
                    viewHolder = (TextViewHolder) convertView.getTag();
                } catch (ClassCastException e) {
                    convertView = mInflator.inflate(R.layout.listview_item_notification_feed_interaction_text, parent, false);
                    viewHolder = new TextViewHolder();
                    viewHolder.parentLayout = (LinearLayout) convertView.findViewById(R.id.LinearLayout_in_item);
                    viewHolder.userName = (TMITextView) convertView.findViewById(R.id.textViewUserName);
                    viewHolder.teamName = (TMITextView) convertView.findViewById(R.id.textViewTeamName);
                    viewHolder.contentText = (TMITextView) convertView.findViewById(R.id.textViewContentText);
                    convertView.setTag(viewHolder);
                }
            }

            NewsModel tmpComment = (NewsModel) getItem(position);
            setNewsView(viewHolder.parentLayout, viewHolder.userName, viewHolder.teamName, tmpComment, position);

            if (tmpComment.getContentBrief()!=null) {
                viewHolder.contentText.setText(tmpComment.getContentBrief().trim().replaceAll("\\s",""));
            }

            return convertView;
        }

        public View getComerNoticeView(int position, View convertView, ViewGroup parent) {
            EmptyViewHolder viewHolder;
            if (convertView == null || convertView.getTag() == null) {
                convertView = mInflator.inflate(R.layout.listview_item_notification_feed_interaction_comer, parent, false);
                viewHolder = new EmptyViewHolder();
                viewHolder.parentLayout = (LinearLayout) convertView.findViewById(R.id.LinearLayout_in_item);
                viewHolder.userName = (TMITextView) convertView.findViewById(R.id.textViewUserName);
                viewHolder.teamLogo = (ImageView) convertView.findViewById(R.id.imageViewTeamLogo);
                viewHolder.teamName = (TMITextView) convertView.findViewById(R.id.textViewTeamName);
                convertView.setTag(viewHolder);
            } else {
                try {
                    viewHolder = (EmptyViewHolder) convertView.getTag();
                } catch (ClassCastException e) {
                    convertView = mInflator.inflate(R.layout.listview_item_notification_feed_interaction_comer, parent, false);
                    viewHolder = new EmptyViewHolder();
                    viewHolder.parentLayout = (LinearLayout) convertView.findViewById(R.id.LinearLayout_in_item);
                    viewHolder.userName = (TMITextView) convertView.findViewById(R.id.textViewUserName);
                    viewHolder.teamLogo = (ImageView) convertView.findViewById(R.id.imageViewTeamLogo);
                    viewHolder.teamName = (TMITextView) convertView.findViewById(R.id.textViewTeamName);
                    convertView.setTag(viewHolder);
                }
            }

            NewsModel tmpComment = (NewsModel) getItem(position);
            setNewsView(viewHolder.parentLayout, viewHolder.userName, viewHolder.teamName, tmpComment, position);

            if (tmpComment.getTeamLogoUrl() != null && !tmpComment.getTeamLogoUrl().equals("")) {
                ImageUtil.displayCommonImage(tmpComment.getTeamLogoUrl(), viewHolder.teamLogo);
            } else {
                viewHolder.teamLogo.setImageResource(R.drawable.user_avatar_default);
            }

            return convertView;
        }

        public View getImageNoticeView(int position, View convertView, ViewGroup parent) {
            ImageViewHolder viewHolder;
            if (convertView == null || convertView.getTag() == null) {
                convertView = mInflator.inflate(R.layout.listview_item_notification_feed_interaction_image, parent, false);
                viewHolder = new ImageViewHolder();
                viewHolder.parentLayout = (LinearLayout) convertView.findViewById(R.id.LinearLayout_in_item);
                viewHolder.userName = (TMITextView) convertView.findViewById(R.id.textViewUserName);
                viewHolder.teamName = (TMITextView) convertView.findViewById(R.id.textViewTeamName);
                viewHolder.contentImage = (ImageView) convertView.findViewById(R.id.imageViewContentImage);
                convertView.setTag(viewHolder);
            } else {
                try {
                    viewHolder = (ImageViewHolder) convertView.getTag();
                } catch (ClassCastException e) {
                    convertView = mInflator.inflate(R.layout.listview_item_notification_feed_interaction_image, parent, false);
                    viewHolder = new ImageViewHolder();
                    viewHolder.parentLayout = (LinearLayout) convertView.findViewById(R.id.LinearLayout_in_item);
                    viewHolder.userName = (TMITextView) convertView.findViewById(R.id.textViewUserName);
                    viewHolder.teamName = (TMITextView) convertView.findViewById(R.id.textViewTeamName);
                    viewHolder.contentImage = (ImageView) convertView.findViewById(R.id.imageViewContentImage);
                    convertView.setTag(viewHolder);
                }
            }

            NewsModel tmpComment = (NewsModel) getItem(position);
            setNewsView(viewHolder.parentLayout, viewHolder.userName, viewHolder.teamName, tmpComment, position);

            ImageUtil.displayCommonImage(tmpComment.getContentBrief(), viewHolder.contentImage);

            return convertView;
        }

        private View noMoreDataView(int position, View convertView, ViewGroup parent) {
            if (!shouldAppendMore && mNewsList.size() > 0) {
                return mInflator.inflate(R.layout.listview_item_feed_no_more_data, parent, false);
            } else
                return mInflator.inflate(R.layout.null_row_in_listview, parent, false);
        }

        private void setNewsView(LinearLayout parentLayout, TMITextView userName, TMITextView teamName, NewsModel tmpNews, int position) {

            // rows whose preceding senders are still within the badge count are shown as unread
            int formerBadgeSum = 0;
            int i;
            for (i = 0 ; i < position ; i++) {
                formerBadgeSum += mNewsList.get(i).getFromUserSum();
            }

            if (ThemeManager.getCurrentThemeType() == 0) {
                if ( formerBadgeSum < badgeSum){
                    parentLayout.setBackgroundResource(R.drawable.click_selector_unread);
                }else {
                    parentLayout.setBackgroundResource(R.drawable.click_selector_light);
                }
            } else {
                if ( formerBadgeSum < badgeSum){
                    parentLayout.setBackgroundResource(R.drawable.click_selector_night);
                }else {
                    parentLayout.setBackgroundResource(R.drawable.click_selector_night);
                }
            }

            String actionStr;
            switch (tmpNews.getType()) {
                case 10:
                    actionStr = " 关注了";
                    break;
                case 11:
                    actionStr = " 加入了";
                    break;
                case 12:
                    actionStr = " 回复了你的评论";
                    break;
                case 13:
                    actionStr = " 评论了你";
                    break;
                case 14:
                    actionStr = " 赞了你的评论";
                    break;
                case 15:
                    actionStr = " 赞了你";
                    break;
                default:
                    actionStr = "";
                    break;
            }

            int lengthLimit = 400;

            CommonViewUtil.setNameListTextView(userName, tmpNews.getFromUserName(),
                    tmpNews.getFromUserSum(), actionStr, lengthLimit, true);

            teamName.setText(tmpNews.getTeamName());
        }

        private class ImageViewHolder {
            LinearLayout parentLayout;
            TMITextView userName;
            TMITextView teamName;
            ImageView contentImage;
        }

        private class TextViewHolder {
            LinearLayout parentLayout;
            TMITextView userName;
            TMITextView teamName;
            TMITextView contentText;
        }

        private class EmptyViewHolder {
            LinearLayout parentLayout;
            TMITextView userName;
            TMITextView teamName;
            ImageView teamLogo;
        }

    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            if (message.equals("getNewFollowers") || message.equals("getNewMembers") || message.equals("getComment") || message.equals("getLike")) {
                refresh(2);
            }
        }
    };

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        getActivity().overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
    }

}
