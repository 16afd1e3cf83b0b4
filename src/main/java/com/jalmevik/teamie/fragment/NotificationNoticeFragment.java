/*
 * Shows the signed-in user's notices in a pull-to-refresh list that loads further pages as the
 * user scrolls, and lets the user answer invitations, join requests and club transfers. Each load
 * sends two requests, one for badge counts and one for a page of notices. The getBadge/getNotice
 * flags let whichever of them finishes second merge stored read states into the list. The list and
 * its adapter are static fields, so the broadcast receiver, the endless adapter's loader and the
 * row views all work on the same data. Tapping a row marks it read, lowers the badge counts, then
 * opens a page or an action dialog whose choice is posted to the server.
 */
package com.jalmevik.teamie.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.jalmevik.teamie.activity.InviteDetailActivity;
import com.jalmevik.teamie.activity.TeamActivity;
import com.jalmevik.teamie.activity.UserHomepageActivity;
import com.jalmevik.teamie.database.BadgeDatabase;
import com.jalmevik.teamie.database.NoticesDatabase;
import com.jalmevik.teamie.manager.BadgeManager;
import com.jalmevik.teamie.manager.RemoteNotificationManager;
import com.jalmevik.teamie.manager.ThemeManager;
import com.jalmevik.teamie.model.BadgeModel;
import com.jalmevik.teamie.model.notification.user.UserNotificationBaseModel;
import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.protocol.request.RequestAcceptInvitation;
import com.jalmevik.teamie.protocol.request.RequestChangeOwner;
import com.jalmevik.teamie.protocol.request.RequestGetBadge;
import com.jalmevik.teamie.protocol.request.RequestGetUserNotificationListByUserId;
import com.jalmevik.teamie.protocol.request.RequestReplyApplyJoinTeam;
import com.jalmevik.teamie.protocol.response.ResponseGetBadge;
import com.jalmevik.teamie.protocol.response.ResponseGetNotificationList;
import com.jalmevik.teamie.protocol.response.ResponseToPost;
import com.jalmevik.teamie.util.CommonUtil;
import com.jalmevik.teamie.util.DialogUtil;
import com.jalmevik.teamie.util.ImageUtil;
import com.jalmevik.teamie.util.JurisdictionUtil;
import com.jalmevik.teamie.util.PreferenceUtil;
import com.jalmevik.teamie.util.ToastUtil;
import com.jalmevik.teamie.util.UpdateAPKUtil;
import com.jalmevik.teamie.view.base.CircleImageViewWithRim;
import com.jalmevik.teamie.view.base.TMITextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 消息界面，里面的通知模块
 */
public class NotificationNoticeFragment extends Fragment{

    /**
     * Static, so it is shared by every instance. The adapter reads this field on each call, so
     * when the DB merge assigns a new list here, the list view picks it up without a new adapter.
     */
    public static List<UserNotificationBaseModel> mNoticeList = new ArrayList<>();
    /**
     * The notice tapped last and its row index. onItemClick sets them; the action dialog and the
     * postInfoToServer callbacks read them later and update that same row.
     */
    UserNotificationBaseModel thisNotification;
    int thisPosition;
    private ListView mListView;
    private LinearLayout blankLinearLayout;     //为空时候的显示

    /**
     * Static endless wrapper, set in onCreateView; Refresh does nothing while it is still null.
     */
    public static NotificationEndlessAdapter mAdapter;

    //判断是否还有更多
    private boolean moreData = true;

    /**
     * Latest badge counts from the server, null until a badge request succeeds. onItemClick skips
     * the badge decrement while it is null.
     */
    BadgeModel mBadgeModel;

    /**
     * Handshake between the two parallel requests. Each callback sets its own flag; if the other
     * flag is already set, it merges stored read states using the notice badge count and clears
     * both flags.
     */
    private boolean getNotice, getBadge;

    /**
     * Pull-to-refresh container. Refresh(3) starts its spinner, and list responses for types 1 and
     * 3 stop it.
     */
    SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and released in onDestroy, so notice broadcasts reach the fragment
        // across its whole lifetime, not just while the view exists.
        RemoteNotificationManager.registerGetNoticeReceiver(getActivity(),
                mMessageReceiver);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification_list, container, false);
        mListView = (ListView) view.findViewById(R.id.listViewNoticeFragment);
        blankLinearLayout = (LinearLayout) view.findViewById(R.id.linearLayout_on_blank);
        // A new endless adapter replaces the static one each time the view is built. It wraps
        // NotificationListViewAdapter, and the first page is loaded when its pending footer row
        // comes into view.
        mAdapter = new NotificationEndlessAdapter();
        mListView.setAdapter(mAdapter);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout_notification);
        swipeRefreshLayout.setColorScheme(R.color.tmi_yellow);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Type 1 marks a pull gesture: the spinner is already showing, so Refresh only has
                // to hide it once the list response arrives.
                Refresh(1);
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last row is the footer at position size and carries no notice, so taps on it
                // are ignored.
                if (position < mNoticeList.size()) {
                    thisNotification = mNoticeList.get(position);
                    thisPosition = position;

                    if(mBadgeModel != null){
                        // Only a notice still marked unread lowers the counts, so tapping an
                        // already read row does not count twice. For example, total 5 and notice 3
                        // become 4 and 2, and the new counts are sent to the server and stored.
                        if(thisNotification.getUnread() == 1){
                            mBadgeModel.setTotalBadge(mBadgeModel.getTotalBadge() - 1);
                            mBadgeModel.setNoticeBadge(mBadgeModel.getNoticeBadge() - 1);
                            BadgeManager.asyncUpdateBadgeToServerAndDB(getActivity(), mBadgeModel);
                        }
                        //notification栏更新
                        NotificationFragment.updateNotice(getActivity(), mBadgeModel);
                    }

                    //先把这一条变更为已读
                    thisNotification.setUnread(0);
                    // The read state is written to the database off the UI thread. The row is
                    // redrawn at once from the in-memory change made just before.
                    new Thread(){
                        public void run(){
                            //更新数据库
                            NoticesDatabase.UpdateStatusToDataBase(getActivity(), thisNotification);

                        }
                    }.start();
                    mAdapter.notifyDataSetChanged();


                    //转跳到各处
                    switch (thisNotification.getType()) {
                        // A pending invitation (status 0) opens the invite detail screen with the
                        // notice and its row index, using request code 1. Once answered, it opens
                        // the team instead.
                        case 1:
                            if (thisNotification.getStatus() == 0) {
                                Intent intent = new Intent(getActivity(), InviteDetailActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("notice", thisNotification);
                                intent.putExtras(bundle);
                                intent.putExtra("position", thisPosition);
                                startActivityForResult(intent,1 );
                            } else {
                                setGotoTeamPageEvent(thisNotification.getTid());
                            }
                            break;
                        case 2:
                            setGotoTeamPageEvent(thisNotification.getTid());
                            break;
                        case 3:
                            setGotoTeamPageEvent(thisNotification.getTid());
                            break;
                        // Types 4 and 7 open the action dialog only while pending. A handled join
                        // request just shows a toast, while a handled transfer opens the team.
                        case 4:
                            if (thisNotification.getStatus() == 0) {
                                setNoticeHandlerDialog(thisNotification.getType());
                            } else {
                                ToastUtil.show(getActivity(), "你已经处理过了");
                            }
                            break;
                        case 5:
                            setGotoTeamPageEvent(thisNotification.getTid());
                            break;
                        case 6:
                            setGotoFeedPageEvent(thisNotification.getFid());
                            break;
                        case 7:
                            if (thisNotification.getStatus() == 0) {
                                setNoticeHandlerDialog(thisNotification.getType());
                            } else {
                                setGotoTeamPageEvent(thisNotification.getTid());
                            }
                            break;
                        case 8:
                            setGotoTeamPageEvent(thisNotification.getTid());
                            break;
                        // Type 9 opens the sender's homepage with the user id only; the row's name
                        // and photo listeners also pass the user name.
                        case 9:
                            //跳转到用户页面
                            Intent intent = new Intent(getActivity(), UserHomepageActivity.class);
                            intent.putExtra("userId", thisNotification.getFromUid());
                            startActivity(intent);
                            break;
                        // Any notice type not listed above opens the app update dialog.
                        default:
                            UpdateAPKUtil.setupUpdateDialog(getActivity());
                            break;
                    }
                }
            }
        });
        return view;
    }

    /**
     * Reloads the first page (offset 0) together with the badge counts, replacing the list instead
     * of appending to it. Type 3 also scrolls to the top and shows the spinner. Types 1 and 3 hide
     * the spinner when the list request ends. Type 0, used by the broadcast receiver, leaves the
     * spinner alone.
     */
    public void Refresh(int type){
        if(mNoticeList != null && mAdapter != null ){
            if(type == 3){
                mListView.setSelection(0);
                swipeRefreshLayout.setRefreshing(true);
            }
            // Both flags are cleared first, so a half-finished earlier load cannot make either
            // callback below merge too early.
            getBadge = getNotice = false;
            RequestGetBadge req_badge = new RequestGetBadge(PreferenceUtil.getCurrentUserId());
            NetworkUtil.asyncPost(163, req_badge, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String jsonData = new String(responseBody);
                    ResponseGetBadge resp = new Gson().fromJson(jsonData, ResponseGetBadge.class);
                    if (resp != null && resp.results != null && resp.results.size() > 0
                            && resp.results.get(0) != null) {
                        // Badge result: it is stored and its flag set. The merge runs here only if
                        // the list already arrived; after merging, restartAppending lets the
                        // endless adapter load further pages again.
                        mBadgeModel = resp.results.get(0);
                        BadgeDatabase.InsertBadgeDataBase(getActivity(), mBadgeModel);
                        getBadge = true;
                        if (getNotice) {
                            int unread = mBadgeModel.getNoticeBadge();
                            mNoticeList = NoticesDatabase.UpdateStatusFromDataBase(getActivity(), mNoticeList, unread);
                            getBadge = getNotice = false;
                            mAdapter.notifyDataSetChanged();
                            mAdapter.restartAppending();
                        }
                    } else {
                        // When the badge body has no results, it is read again as a plain
                        // response. Codes 4002 and 1003 force a logout; any other code is ignored.
                        ResponseToPost resp_err = new Gson().fromJson(jsonData, ResponseToPost.class);
                        if (resp_err != null && (resp_err.getCode() == 4002 || resp_err.getCode() == 1003)) {
                            JurisdictionUtil.ForceLogOut(getActivity());
                        }
                    }
                }

                // A failed badge request leaves getBadge false, so no merge happens for this
                // refresh.
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                }
            });
            //获取更新消息
            NetworkUtil.asyncGet(71, new RequestGetUserNotificationListByUserId(PreferenceUtil.getCurrentUserId(), 0).getParams(),
                    new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            // The spinner is stopped before parsing, so it also stops when the
                            // body holds no notices.
                            if (type == 1 || type == 3){
                                swipeRefreshLayout.setRefreshing(false);
                            }
                            String jsonData = new String(responseBody);
                            ResponseGetNotificationList resp = new Gson().fromJson(jsonData, ResponseGetNotificationList.class);
                            // Only a non-empty result replaces the list; an empty or unreadable
                            // reply keeps the old rows on screen.
                            if (resp != null && resp.results != null && !resp.results.isEmpty()
                                    && resp.results.get(0) != null) {
                                mNoticeList.clear();
                                mNoticeList.addAll(resp.results);
                                mAdapter.notifyDataSetChanged();

                                getNotice = true;
                                if (getBadge) {
                                    int unread = mBadgeModel.getNoticeBadge();
                                    mNoticeList = NoticesDatabase.UpdateStatusFromDataBase(getActivity(), mNoticeList, unread);
                                    getBadge = getNotice = false;
                                    mAdapter.notifyDataSetChanged();
                                    mAdapter.restartAppending();
                                }
                            }

                            // Runs for every successful reply, so the blank view always follows
                            // what the list now holds.
                            if (mNoticeList.size() == 0){
                                blankLinearLayout.setVisibility(View.VISIBLE);
                            }else {
                                blankLinearLayout.setVisibility(View.GONE);
                            }
                        }

                        // On failure the list and blank view stay as they were; only the spinner
                        // is hidden.
                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            if (type == 1 || type == 3){
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        }
                    });
        }
    }

    //通知处理的dialog
    private void setNoticeHandlerDialog(final int type) {
        // Builds four choices for notice types 4, 1 and 7, and a single placeholder item for any
        // other type. The click handler maps positions, not labels, so the order of each array
        // matters.
        String items[];
        switch (type) {
            case 4://申请权

                items = new String[]{"通过TA的申请", "残忍拒绝TA的申请", "忽视TA", "看看TA的资料"};
                break;
            case 1://邀请权
                items = new String[]{"接受TA的邀请", "拒绝TA", "我再考虑考虑", "看看 Club"};
                break;
            case 7:
                items = new String[]{"果断接管之", "还是不要接管了吧", "容我三思", "看看Club"};
                break;
            default:
                items = new String[]{"我好像不应该出来吧"};
                break;
        }

        new AlertDialog.Builder(getActivity())
                .setItems(
                        items,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Choice 0 posts info 1 and choice 1 posts info 2 for the same
                                // type. Choice 3 opens the tapped notice's team. Choice 2 posts
                                // nothing; picking it only closes the list.
                                switch (which) {
                                    case 0:
                                        postInfoToServer(type, 1);
                                        break;
                                    case 1:
                                        postInfoToServer(type, 2);
                                        break;
                                    case 3:
                                        setGotoTeamPageEvent(thisNotification.getTid());
                                        break;
                                }
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    //发送数据给服务器
    private void postInfoToServer(int type, int info) {
        // Sends the answer for thisNotification, where info is 1 or 2 as picked in the dialog. A
        // progress dialog is shown first, and both response callbacks of each request close it.
        DialogUtil.startChangingDialog(getActivity());
        switch (type) {
            case 1:
                //邀请
                RequestAcceptInvitation reqAcceptInvitation = new RequestAcceptInvitation(thisNotification.getObjectId(),
                        thisNotification.getFromUid(), PreferenceUtil.getCurrentUserId(),
                        thisNotification.getTid(), info);
                // Invitation reply, with the sender id passed before the current user id. On
                // success the row at thisPosition is marked handled, stored and redrawn; the toast
                // text does not depend on info.
                NetworkUtil.asyncPost(getActivity(), 70, reqAcceptInvitation, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        DialogUtil.finishDialog();
                        //先在本地改变一波状态
                        mNoticeList.get(thisPosition).setUntreated(0);
                        ToastUtil.show(getActivity(), "已接受TA的邀请~");
                        //更新数据库
                        NoticesDatabase.UpdateStatusToDataBase(getActivity(), mNoticeList.get(thisPosition));
                        mAdapter.notifyDataSetChanged();

                    }

                    // On failure only the progress dialog closes; the row stays pending, so the
                    // user can answer again.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        DialogUtil.finishDialog();
                    }
                });
                break;
            case 4:
                //申请
                RequestReplyApplyJoinTeam reqReplyApplyJoinTeam = new RequestReplyApplyJoinTeam(thisNotification.getObjectId(),
                        PreferenceUtil.getCurrentUserId(), thisNotification.getFromUid(),
                        thisNotification.getTid(), info);
                // Join-request reply, where the current user id goes before the applicant id. The
                // toast depends on info: 1 shows the approve text, 2 the reject text.
                NetworkUtil.asyncPost(getActivity(), 82, reqReplyApplyJoinTeam, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        DialogUtil.finishDialog();
                        //先在本地改变一波状态
                        mNoticeList.get(thisPosition).setUntreated(0);
                        ToastUtil.show(getActivity(), info == 1 ? "已接受TA加入你的Club" : "已拒绝TA加入你的Club");
                        //更新数据库
                        NoticesDatabase.UpdateStatusToDataBase(getActivity(), mNoticeList.get(thisPosition));
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        DialogUtil.finishDialog();
                    }
                });
                break;
            case 7:
                // Ownership transfer reply. Codes 0 and 4023 each show their own toast, and the
                // row is marked handled and stored whatever the code is.
                RequestChangeOwner reqChangeOwner = new RequestChangeOwner(thisNotification.getObjectId(),
                        thisNotification.getFromUid(), PreferenceUtil.getCurrentUserId(),
                        thisNotification.getTid(), info);
                NetworkUtil.asyncPost(getActivity(), 91, reqChangeOwner, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        DialogUtil.finishDialog();
                        String jsonData = new String(responseBody);
                        ResponseToPost resp = new Gson().fromJson(jsonData, ResponseToPost.class);
                        if (resp != null && resp.getCode() == 0) {
                            ToastUtil.show(getActivity(), "接收成功");
                        }
                        if (resp != null && resp.getCode() == 4023) {
                            ToastUtil.show(getActivity(), "转让邀请已经失效");
                        }
                        //先在本地改变一波状态
                        mNoticeList.get(thisPosition).setUntreated(0);
                        //更新数据库
                        NoticesDatabase.UpdateStatusToDataBase(getActivity(), mNoticeList.get(thisPosition));
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        DialogUtil.finishDialog();
                    }
                });
                break;
        }
    }

    //关系名字
    private String getRelationName(int relationType) {
        // Maps a relation code to its label; any code other than 0, 1, 2, 32 or 64 gives the
        // data-error label.
        String relationName;
        switch (relationType) {
            case 2:
                relationName = "成员";
                break;
            case 32:
                relationName = "管理员";
                break;
            case 64:
                relationName = "咖主";
                break;
            case 1:
                relationName = "关注者";
                break;
            case 0:
                relationName = "路人";
                break;
            default:
                relationName = "数据错误";
                break;
        }
        return relationName;
    }


    //跳转到club页面
    private void setGotoTeamPageEvent(int teamId) {
        // Opens a team page by id. Unlike the feed jump, a zero id is not filtered out.
        Intent intent = new Intent(getActivity(), TeamActivity.class);
        intent.putExtra("teamId", teamId);
        startActivity(intent);
    }

    //跳转到feed页面
    private void setGotoFeedPageEvent(int feedId) {
        // A feed id of 0 is ignored, so tapping such a notice only marks it read.
        if (feedId != 0) {
            Intent intent = new Intent(getActivity(), FeedActivity.class);
            intent.putExtra("feedId", feedId);
            startActivity(intent);
        }
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register in onCreate.
        RemoteNotificationManager.unregisterGetNoticeReceiver(getActivity(),
                mMessageReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the rows on return, so changes made to the shared list or to read states while
        // away become visible.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void startActivity(Intent intent) {
        // Every startActivity call from this fragment, including those in row listeners, plays the
        // scale-in transition.
        super.startActivity(intent);
        getActivity().overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
    }

    //listViewAdapter
    public class NotificationListViewAdapter extends BaseAdapter {
        /**
         * Created from the fragment's activity when the endless adapter is built, so the fragment
         * must be attached at that moment.
         */
        private LayoutInflater mInflater = null;

        public NotificationListViewAdapter() {
            this.mInflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getViewTypeCount() {
            // Two row kinds: notice rows (type 1) and a single footer row (type 2) placed after
            // the last notice.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return (position == mNoticeList.size()) ? 2 : 1;
        }

        @Override
        public int getCount() {
            // One extra row for the footer, so an empty list still yields one row. With 20
            // notices, positions 0 to 19 are notices and 20 is the footer.
            return mNoticeList.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // Returns null for the footer position; callers must not cast it and read from it.
            return (position < mNoticeList.size()) ? mNoticeList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View tmpView = null;
            switch (getItemViewType(position)) {
                case 1:
                    tmpView = getNotificationView(position, convertView, parent);
                    break;
                case 2:
                    tmpView = getNoMoreDataView(position, convertView, parent);
                    break;
            }
            return tmpView;
        }

        private View getNotificationView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            //避免重复加载图片，对图片进行复用。这个convertView就是复用的一个单元
            if (convertView == null || convertView.getTag() == null) {
                convertView = mInflater.inflate(R.layout.notification_listview_item,
                        parent, false);

                holder = new ViewHolder();
                holder.parentLayout = (LinearLayout) convertView.findViewById(R.id.LinearLayout_in_item);

                holder.userProfilePhoto = (CircleImageViewWithRim) convertView.findViewById(R.id.imageViewUserName);// 用户头像

                holder.notificationIcon = (ImageView) convertView.findViewById(R.id.imageViewIcon);
                holder.timestamp = (TMITextView) convertView.findViewById(R.id.textViewCreateTime);
                holder.userName = (TMITextView) convertView.findViewById(R.id.textViewUserName);
                holder.userNameSuffix = (TMITextView) convertView.findViewById(R.id.textViewUserNameSuffix);
                holder.notificationContent = (TMITextView) convertView.findViewById(R.id.textViewNotificationContent);
                holder.teamLogo = (ImageView) convertView.findViewById(R.id.imageViewTeamLogo);
                holder.teamName = (TMITextView) convertView.findViewById(R.id.textViewTeamName);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Position is below size here, because getView sends only type-1 positions to this
            // method, so the cast never sees the footer's null.
            final UserNotificationBaseModel userNotification = (UserNotificationBaseModel) getItem(position);//获取各项数据

           //显示头像
            if (userNotification.getFromUserProfilePhotoUrl() == null || userNotification.getFromUserProfilePhotoUrl().equals(""))
                holder.userProfilePhoto.setImageResource(R.drawable.user_avatar_default);
            else {
                // A null or empty photo URL shows the default avatar instead of starting a load.
                ImageUtil.displayCommonImage(userNotification.getFromUserProfilePhotoUrl(), holder.userProfilePhoto);
            }

            //消息的背景
            if(userNotification.getUnread() ==1 ){
                // The background depends on read state and on theme type 0 or 1. Any other
                // combination keeps the background the recycled view already had.
                if(ThemeManager.getCurrentThemeType() == 0){
                    holder.parentLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.click_selector_unread_light));
                }
                else if(ThemeManager.getCurrentThemeType() == 1){
                    holder.parentLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.click_selector_unread_night));
                }
            }
            else if(userNotification.getUnread() == 0){
                if(ThemeManager.getCurrentThemeType() == 0){
                    holder.parentLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.click_selector_light));
                }
                else if(ThemeManager.getCurrentThemeType() == 1){
                    holder.parentLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.click_selector_night));
                }
            }


            //显示时间
            holder.timestamp.setText(CommonUtil.getFriendlyTime(userNotification.getTimestamp()));

            //通知内容的变化
            switch (userNotification.getType()) {
                // Each type branch sets the team views, suffix and icon again, because rows are
                // recycled and an earlier row of another type may have changed them.
                case 1:
                    holder.teamLogo.setVisibility(View.VISIBLE);
                    holder.teamName.setVisibility(View.VISIBLE);

                    holder.userNameSuffix.setText("邀请你加入");
                    holder.notificationIcon.setVisibility(View.VISIBLE);
                    holder.notificationIcon.setImageResource(R.drawable.notification_icon_invite);
                    // Pending invitations show the sender's message; answered ones show accepted
                    // or rejected. An unknown status shows the not-supported text with the status
                    // number appended.
                    switch (userNotification.getStatus()) {
                        case 0:
                            holder.notificationContent.setText(userNotification.getMessage());
                            break;
                        case 1:
                            holder.notificationContent.setText("已接受");
                            break;
                        case 2:
                            holder.notificationContent.setText("已拒绝");
                            break;
                        default:
                            holder.notificationContent.setText("您的版本暂不支持该提醒" + userNotification.getStatus());
                            break;
                    }
                    break;
                case 2:
                    holder.teamLogo.setVisibility(View.VISIBLE);
                    holder.teamName.setVisibility(View.VISIBLE);

                    holder.userNameSuffix.setText("回复了你的邀请");
                    holder.notificationIcon.setVisibility(View.VISIBLE);
                    holder.notificationIcon.setImageResource(R.drawable.notification_icon_bell);
                    switch (userNotification.getStatus()) {
                        case 0:
                            holder.notificationContent.setText("");
                            break;
                        case 1:
                            holder.notificationContent.setText("同意了你的邀请");
                            break;
                        case 2:
                            holder.notificationContent.setText("拒绝了你的邀请");
                            break;
                    }
                    break;
                case 3:
                    holder.teamLogo.setVisibility(View.VISIBLE);
                    holder.teamName.setVisibility(View.VISIBLE);

                    holder.userNameSuffix.setText("更改了你的头衔");
                    holder.notificationIcon.setVisibility(View.VISIBLE);
                    holder.notificationIcon.setImageResource(R.drawable.notification_icon_bell);

                    // Both codes go through getRelationName. For example, old 1 and new 2 give '由
                    // 关注者 改为 成员', and old 2 and new 32 give '由 成员 改为 管理员'.
                    holder.notificationContent.setText("由 " + getRelationName(userNotification.getOldRelation()) + " 改为 " +
                            getRelationName(userNotification.getNewRelation()));

                    break;
                case 4:
                    holder.teamLogo.setVisibility(View.VISIBLE);
                    holder.teamName.setVisibility(View.VISIBLE);

                    holder.userNameSuffix.setText("申请加入");
                    holder.notificationIcon.setVisibility(View.VISIBLE);
                    holder.notificationIcon.setImageResource(R.drawable.notification_icon_bell);

                    holder.notificationContent.setText("快来处理吧！");
                    break;
                case 5:
                    holder.teamLogo.setVisibility(View.VISIBLE);
                    holder.teamName.setVisibility(View.VISIBLE);

                    holder.userNameSuffix.setText("");
                    holder.notificationIcon.setVisibility(View.VISIBLE);
                    holder.notificationIcon.setImageResource(R.drawable.notification_icon_bell);
                    switch (userNotification.getStatus()) {
                        case 0:
                            holder.notificationContent.setText("等待审核");
                            break;
                        case 1:
                            holder.notificationContent.setText("批准了你的加入申请");
                            break;
                        case 2:
                            holder.notificationContent.setText("拒绝了你的加入申请");
                            break;
                    }
                    break;
                case 6:
                    holder.teamLogo.setVisibility(View.VISIBLE);
                    holder.teamName.setVisibility(View.VISIBLE);

                    holder.userNameSuffix.setText("");
                    holder.notificationIcon.setVisibility(View.VISIBLE);
                    holder.notificationIcon.setImageResource(R.drawable.notification_icon_bell);
                    switch (userNotification.getStatus()) {
                        // Submission notices use status values from -2 to 2, including negative
                        // codes, unlike the other notice types.
                        case -1:
                            holder.notificationContent.setText("投稿未审核");
                            break;
                        case 0:
                            holder.notificationContent.setText("投稿不需要审核");
                            break;
                        case 1:
                            holder.notificationContent.setText("你的投稿已发布");
                            break;
                        case 2:
                            holder.notificationContent.setText("投稿已投票通过审核");
                            break;
                        case -2:
                            holder.notificationContent.setText("拒绝了你的投稿");
                            break;
                    }
                    break;
                case 7:
                    holder.teamLogo.setVisibility(View.VISIBLE);
                    holder.teamName.setVisibility(View.VISIBLE);

                    holder.userNameSuffix.setText("转让Club给你");
                    holder.notificationIcon.setVisibility(View.VISIBLE);
                    holder.notificationIcon.setImageResource(R.drawable.notification_icon_invite);


                    // Pending transfers name the team in the content line. Unknown statuses show
                    // the data-error label with the status number.
                    switch (userNotification.getStatus()) {
                        case 0:
                            holder.notificationContent.setText("来接管" + userNotification.getTeamName() + "吧！");
                            break;
                        case 1:
                            holder.notificationContent.setText("已接受");
                            break;
                        case 2:
                            holder.notificationContent.setText("已拒绝");
                            break;
                        default:
                            holder.notificationContent.setText("数据错误"+userNotification.getStatus());
                            break;
                    }
                    break;
                case 8:
                    holder.teamLogo.setVisibility(View.VISIBLE);
                    holder.teamName.setVisibility(View.VISIBLE);

                    holder.userNameSuffix.setText("");
                    holder.notificationIcon.setVisibility(View.VISIBLE);
                    holder.notificationIcon.setImageResource(R.drawable.notification_icon_bell);
                    switch (userNotification.getStatus()) {
                        case 0:
                            holder.notificationContent.setText("还未处理你的转让");
                            break;
                        case 1:
                            holder.notificationContent.setText("接受了你的转让");
                            break;
                        case 2:
                            holder.notificationContent.setText("拒绝了你的转让");
                            break;
                    }
                    break;
                case 9:
                    // INVISIBLE rather than GONE keeps the row's layout the same while the team
                    // parts are blank.
                    holder.teamLogo.setVisibility(View.INVISIBLE);
                    holder.teamName.setVisibility(View.INVISIBLE);

                    holder.userNameSuffix.setText("");
                    holder.notificationIcon.setVisibility(View.VISIBLE);
                    holder.notificationIcon.setImageResource(R.drawable.notification_icon_bell);
                    holder.notificationContent.setText("使用了你的邀请码");
                    break;
                default:
                    // Unknown types show a fallback text and hide the icon and the team parts; the
                    // next bind of this recycled view shows them again.
                    holder.notificationContent.setText("本版本不支持显示该内容");
                    holder.userNameSuffix.setText("");
                    holder.teamLogo.setVisibility(View.INVISIBLE);
                    holder.teamName.setVisibility(View.INVISIBLE);
                    holder.notificationIcon.setVisibility(View.INVISIBLE);
                    break;
            }

            //显示club头像
            ImageUtil.displayCommonImage(userNotification.getTeamLogoUrl(), holder.teamLogo);

            // Listeners are built again on every bind, so a recycled row opens its current
            // notice's user, not the one it showed before.
            View.OnClickListener gotoUserPage = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), UserHomepageActivity.class);
                    intent.putExtra("userId", userNotification.getFromUid());
                    intent.putExtra("userName", userNotification.getFromUserName());
                    startActivity(intent);
                }
            };

            //显示用户名
            holder.userName.setText(userNotification.getFromUserName() + " ");
            holder.userName.setOnClickListener(gotoUserPage);
            // The photo and the name open the sender's page, apart from the row click, which marks
            // the notice read and follows its type.
            holder.userProfilePhoto.setOnClickListener(gotoUserPage);

            //显示 teamName内容
            if (userNotification.getTeamName() == null || userNotification.getTeamName().equals(""))
                holder.teamName.setText("");
            else
                holder.teamName.setText(userNotification.getTeamName());

            // Taps on the team logo or the team name open the notice's team without marking the
            // notice read.
            View.OnClickListener gotoTeamPage = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setGotoTeamPageEvent(userNotification.getTid());
                }
            };
            holder.teamLogo.setOnClickListener(gotoTeamPage);
            holder.teamName.setOnClickListener(gotoTeamPage);

            return convertView;
        }

        private View getNoMoreDataView(int position, View convertView, ViewGroup parent) {
            View tmpConvertView = null;
            // The no-more-data row appears only after a load found nothing more and the list has
            // entries; otherwise an empty row fills the slot. It is inflated on every call and
            // never reused.
            if (!moreData && mNoticeList.size() > 0) {
                tmpConvertView = mInflater.inflate(R.layout.listview_item_feed_no_more_data,
                        parent, false);
            } else {
                tmpConvertView = mInflater.inflate(R.layout.null_row_in_listview,
                        parent, false);
            }
            return tmpConvertView;
        }


        //ViewHolder
        public class ViewHolder {
            /**
             * Caches the row's child views, looked up once on inflate and kept as the view's tag.
             */
            LinearLayout parentLayout;
            CircleImageViewWithRim userProfilePhoto;
            ImageView notificationIcon;

            TMITextView userName;
            TMITextView userNameSuffix;
            TMITextView timestamp;
            TMITextView notificationContent;

            ImageView teamLogo;
            TMITextView teamName;
        }
    }

    //EndlessAdapter
    private class NotificationEndlessAdapter extends EndlessAdapter {

        /**
         * Wraps the list adapter, so EndlessAdapter can add its pending row and drive page loads
         * through cacheInBackground and appendCachedData.
         */
        NotificationEndlessAdapter() {
            super(new NotificationListViewAdapter());
        }

        @Override
        protected View getPendingView(ViewGroup parent) {
            // Shown in place of the footer while a page is loading.
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return inflater.inflate(R.layout.cwac_endless, null);
        }

        @Override
        protected boolean cacheInBackground() {
            // Reset to true first. The list callbacks below set it false on an empty page or a
            // failure, and the value at return decides whether EndlessAdapter asks for another
            // page.
            moreData = true;

            RequestGetBadge req_badge = new RequestGetBadge(PreferenceUtil.getCurrentUserId());
            // Same badge handling as in Refresh, but without a redraw or restartAppending. The
            // redraw comes from the list runnable or from appendCachedData.
            NetworkUtil.syncPost(163, req_badge, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String jsonData = new String(responseBody);
                    ResponseGetBadge resp = new Gson().fromJson(jsonData, ResponseGetBadge.class);
                    if (resp != null && resp.results != null && resp.results.size() > 0
                            && resp.results.get(0) != null) {
                        mBadgeModel = resp.results.get(0);
                        BadgeDatabase.InsertBadgeDataBase(getActivity(), mBadgeModel);
                        getBadge = true;
                        if (getNotice) {
                            int unread = mBadgeModel.getNoticeBadge();
                            mNoticeList = NoticesDatabase.UpdateStatusFromDataBase(getActivity(), mNoticeList, unread);
                            getBadge = getNotice = false;
                        }
                    } else {
                        ResponseToPost resp_err = new Gson().fromJson(jsonData, ResponseToPost.class);
                        if (resp_err != null && (resp_err.getCode() == 4002 || resp_err.getCode() == 1003)) {
                            JurisdictionUtil.ForceLogOut(getActivity());
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                }
            });
            //获取消息的数据，并更新之
            RequestGetUserNotificationListByUserId req = new RequestGetUserNotificationListByUserId(
                    PreferenceUtil.getCurrentUserId(), mNoticeList.size());
            // The paging offset is the current list size. With 20 notices it asks from 20 using
            // endpoint 72; with none it asks from 0 using endpoint 71.
            NetworkUtil.syncGet((mNoticeList.size() > 0) ? 72 : 71, req.getParams(),
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            String jsonData = new String(responseBody);
                            ResponseGetNotificationList resp = new Gson().fromJson(jsonData,
                                    ResponseGetNotificationList.class);
                            if (resp != null && resp.results != null && !resp.results.isEmpty()
                                    && resp.results.get(0) != null) {
                                // A non-empty page means more may follow. Its rows are appended to
                                // the list, not used to replace it.
                                moreData = true;
                                // List and view changes have to run on the UI thread, since this
                                // callback runs on the loader thread.
                                Activity activity = getActivity();
                                if (activity != null) activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mNoticeList.addAll(resp.results);

                                        getNotice = true;
                                        // Merge only if the badge already arrived; otherwise the
                                        // badge callback does it once it gets its result.
                                        if (getBadge) {
                                            int unread = mBadgeModel.getNoticeBadge();
                                            mNoticeList = NoticesDatabase.UpdateStatusFromDataBase(getActivity(), mNoticeList, unread);
                                            getBadge = getNotice = false;
                                        }
                                        mAdapter.notifyDataSetChanged();
                                        if (mNoticeList.size() == 0){
                                            blankLinearLayout.setVisibility(View.VISIBLE);
                                        }else {
                                            blankLinearLayout.setVisibility(View.GONE);
                                        }
                                    }
                                });

                            } else if (resp != null && resp.results != null){
                                // A reply whose result list is empty ends paging; the footer then
                                // shows the no-more-data row if the list has entries.
                                moreData = false;
                                Activity activity = getActivity();
                                if (activity != null) activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mNoticeList.size() == 0){
                                            blankLinearLayout.setVisibility(View.VISIBLE);
                                        }else {
                                            blankLinearLayout.setVisibility(View.GONE);
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            // A failed request also ends paging, until a merge in Refresh calls
                            // restartAppending.
                            moreData = false;
                        }
                    });
            return moreData;
        }

        @Override
        protected void appendCachedData() {
            // Called by EndlessAdapter after cacheInBackground. The rows were already added on the
            // UI thread, so only a redraw is left to do.
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only a 'message' extra equal to getCommonNotice triggers a reload. It uses type 0, so the
     * list reloads without scrolling and without touching the spinner.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getStringExtra("message").equals("getCommonNotice")){
                Refresh(0);
            }
        }
    };
}
