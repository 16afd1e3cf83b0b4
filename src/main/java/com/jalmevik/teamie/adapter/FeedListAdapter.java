/*
 * Supplies a ListView with feed posts drawn in one of several screen modes chosen by an integer
 * mode. Each post's feedType picks a row layout: text, image pager, picture grid, article, or a
 * fallback. A footer row is always appended, and mode 5 puts a team header row at position 0,
 * which shifts every feed index by one. Each row builder fills a view holder, then calls
 * setupTitleView for the top bar and setupBottomButton, whose buttons depend on the mode. User
 * actions post asynchronous requests through NetworkUtil, then edit the shared mFeedList in place
 * and call notifyDataSetChanged so the list redraws.
 */
package com.jalmevik.teamie.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.activity.DisplayFeedImageActivity;
import com.jalmevik.teamie.activity.DisplayProfilePhotoActivity;
import com.jalmevik.teamie.activity.EditCommentActivity;
import com.jalmevik.teamie.activity.FeedActivity;
import com.jalmevik.teamie.activity.ReportActivity;
import com.jalmevik.teamie.activity.SearchUserToInviteActivity;
import com.jalmevik.teamie.activity.TeamActivity;
import com.jalmevik.teamie.activity.UserHomepageActivity;
import com.jalmevik.teamie.common.Constant;
import com.jalmevik.teamie.database.ShieldDatabase;
import com.jalmevik.teamie.manager.LocalNotificationManager;
import com.jalmevik.teamie.model.FeedContentModel;
import com.jalmevik.teamie.model.FeedModel;
import com.jalmevik.teamie.model.TeamModel;
import com.jalmevik.teamie.model.notification.user.UserFeedCreateOrRemoveLikeModel;
import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.protocol.request.RequestApproveFeedToBeReviewed;
import com.jalmevik.teamie.protocol.request.RequestCreateFeedLike;
import com.jalmevik.teamie.protocol.request.RequestDeleteFeed;
import com.jalmevik.teamie.protocol.request.RequestFollowTeam;
import com.jalmevik.teamie.protocol.request.RequestRejecteFeedToBeReviewed;
import com.jalmevik.teamie.protocol.request.RequestRevokeFeedRejected;
import com.jalmevik.teamie.protocol.request.RequestUnfollowTeam;
import com.jalmevik.teamie.protocol.request.RequestUpdateTopFeed;
import com.jalmevik.teamie.protocol.response.ResponseToPost;
import com.jalmevik.teamie.util.AuthorityUtil;
import com.jalmevik.teamie.util.CommonUtil;
import com.jalmevik.teamie.util.CommonViewUtil;
import com.jalmevik.teamie.util.DialogUtil;
import com.jalmevik.teamie.util.ImageUtil;
import com.jalmevik.teamie.util.JurisdictionUtil;
import com.jalmevik.teamie.util.PreferenceUtil;
import com.jalmevik.teamie.util.ScreenUtils;
import com.jalmevik.teamie.util.ShareSDKUtil;
import com.jalmevik.teamie.util.StatisticsUtil;
import com.jalmevik.teamie.util.ToastUtil;
import com.jalmevik.teamie.util.WeiBoUtil;
import com.jalmevik.teamie.util.WeiXinUtil;
import com.jalmevik.teamie.view.base.FeedViewPager;
import com.jalmevik.teamie.view.base.TMIAutoLinkTextView;
import com.jalmevik.teamie.view.base.TMIButton;
import com.jalmevik.teamie.view.base.TMITextView;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Row positions map to data like this. In mode 5, row 0 is the header, rows 1..n are mFeedList
 * indices 0..n-1, and row n+1 is the footer. In every other mode, rows 0..n-1 are feeds and row n
 * is the footer. Any method that indexes mFeedList directly must subtract one in mode 5, which is
 * why position - 1 appears in several places below. Methods that go through getItem take the raw
 * row position instead.
 */
public class FeedListAdapter extends BaseAdapter {

    /**
     * Screen mode, read throughout the class. 5 adds the header row and index shift. 3 gives
     * approve and reject buttons, and 4 a revoke button. 6 keeps shielded feeds visible and offers
     * unshielding. 1 and 2 give share, comment and like buttons. Modes 6 and 7 also hide the
     * per-feed menu icon. Modes 3, 4 and 5 show the author instead of the team in the title bar.
     */
    private int mType = 0;
    private LayoutInflater mInflater = null;
    private Context mContext = null;
    /**
     * Held by reference, not copied. getCount, delete, shield, review and revoke remove entries
     * from this same list object, so the caller's list shrinks along with the adapter's view of
     * it.
     */
    private List<FeedModel> mFeedList = null;
    /**
     * Current pager page for each image feed, indexed like mFeedList without the header shift.
     * getImageFeedView reads and writes it at the feed's index, so it needs an entry at every
     * index an image feed occupies.
     */
    private List<Integer> mCurrentItemList = null;
    /**
     * Selects the footer layout: false shows the no-more-data row, true shows an empty placeholder
     * row.
     */
    private boolean mMoreData;
    /**
     * Shown only in the footer card that appears when the team cannot be browsed. Null or empty
     * leaves the layout's own text in place.
     */
    private String mCategoryDisplayString;
    /**
     * Source for three things: the header row, the browse-authority footer, and the admin check in
     * the per-feed menu. While it is null, none of these applies and the menu treats every user as
     * a non-admin.
     */
    private TeamModel mTeamModel;
    /**
     * Weibo share handle. It is registered with the app key at construction, then passed to the
     * share helper from the share dialog.
     */
    private IWeiboShareAPI iWeiboShareAPI;
    private AuthInfo mAuthInfo;
    /**
     * Built from the context cast to Activity, so both constructors require an Activity context or
     * the cast throws.
     */
    private SsoHandler mSsoHandler;
    /**
     * Spinner animation shown over the header's relation button while a follow or unfollow request
     * runs. Only the team-model constructor creates it.
     */
    private RotateAnimation loadingRotate;

    /**
     * Builds an adapter without team data. mTeamModel stays null, so in mode 5 the header row
     * binds nothing and gets no listeners, and the spinner animation is not created.
     */
    public FeedListAdapter(int type, Context c, List<FeedModel> feedList, List<Integer> currentItemList, Boolean moreData) {
        mType = type;
        mInflater = LayoutInflater.from(c);
        mContext = c;
        if (mFeedList != null) {
            mFeedList = null;
        }
        mFeedList = feedList;
        if (mCurrentItemList != null) {
            mCurrentItemList = null;
        }
        mCurrentItemList = currentItemList;
        mMoreData = moreData;
        // Registration happens once per adapter instance, before any share dialog can use the
        // handle.
        iWeiboShareAPI = WeiboShareSDK.createWeiboAPI(c, WeiBoUtil.sinaAppKey);
        iWeiboShareAPI.registerApp();
        // The app key, redirect address and permission scope list go into AuthInfo. The SsoHandler
        // below wraps it, and the share dialog forwards that handler to the Weibo share helper.
        mAuthInfo = new AuthInfo(c, WeiBoUtil.sinaAppKey, "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        mSsoHandler = new SsoHandler((Activity) mContext, mAuthInfo);
    }

    /**
     * Used where a team header is needed. It also creates the spinner that the header's relation
     * button shows during a request.
     */
    public FeedListAdapter(int type, Context c, List<FeedModel> feedList, List<Integer> currentItemList, Boolean moreData, TeamModel teamModel) {
        mTeamModel = teamModel;
        mType = type;
        mInflater = LayoutInflater.from(c);
        mContext = c;
        if (mFeedList != null) {
            mFeedList = null;
        }
        mFeedList = feedList;
        if (mCurrentItemList != null) {
            mCurrentItemList = null;
        }
        mCurrentItemList = currentItemList;
        mMoreData = moreData;
        // Rotates about its own center from 0 to 54000 degrees, which is 150 full turns. With the
        // linear interpolator and a 100000 ms duration, that is a steady 1.5 turns per second.
        // Each request callback clears the animation with setAnimation(null) and hides the icon
        // when a response or failure arrives.
        loadingRotate = new RotateAnimation(0F, 54000, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        LinearInterpolator lin = new LinearInterpolator();
        loadingRotate.setInterpolator(lin);
        loadingRotate.setDuration(10000 * 10);
        iWeiboShareAPI = WeiboShareSDK.createWeiboAPI(c, WeiBoUtil.sinaAppKey);
        iWeiboShareAPI.registerApp();
        mAuthInfo = new AuthInfo(c, WeiBoUtil.sinaAppKey, "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        mSsoHandler = new SsoHandler((Activity) mContext, mAuthInfo);

    }


    /**
     * Swaps in new data without redrawing, so the caller must call notifyDataSetChanged
     * afterwards. A null context keeps the old inflater and context. This overload clears
     * mTeamModel, so the header data, the browse-authority footer and the admin menu items stop
     * applying.
     */
    public void refreshData(int type, Context c, List<FeedModel> feedList, List<Integer> currentItemList, Boolean moreData) {
        mType = type;
        if (c != null) {
            mInflater = LayoutInflater.from(c);
            mContext = c;
        }
        mFeedList = feedList;
        mCurrentItemList = currentItemList;
        mMoreData = moreData;
        mTeamModel = null;
    }

    /**
     * Same as the overload above, but stores the given team model, which may itself be null.
     */
    public void refreshData(int type, Context c, List<FeedModel> feedList, List<Integer> currentItemList, Boolean moreData, TeamModel teamModel) {
        mType = type;
        if (c != null) {
            mInflater = LayoutInflater.from(c);
            mContext = c;
        }
        mFeedList = feedList;
        mCurrentItemList = currentItemList;
        mMoreData = moreData;
        mTeamModel = teamModel;
    }

    /**
     * Unlike the other overloads, this one redraws at once, because only the category text used by
     * the footer card changes.
     */
    public void refreshData(String categoryDisplayString) {
        mCategoryDisplayString = categoryDisplayString;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Asking for the size also prunes the shared mFeedList. It removes null entries and,
        // outside mode 6, any feed that ShieldDatabase marks as shielded, so the adapter never
        // hands those to the row builders.
        for(int i=0; i<mFeedList.size(); i++){
            if(mFeedList.get(i)==null || (ShieldDatabase.GetShieldFeed(mFeedList.get(i).getFeedId()) && mType != 6)){
                // Stepping i back re-checks the slot the removal shifted down. For [A, null, B],
                // removing index 1 moves B into slot 1, and the loop's i++ brings i back to 1 to
                // test B.
                mFeedList.remove(i);
                i--;
            }
        }
        // Adds the footer row, plus the header in mode 5. Three feeds give rows 0..3 (feeds, then
        // footer) in most modes, and rows 0..4 (header, three feeds, footer) in mode 5.
        return mType == 5 ? mFeedList.size() + 2 : mFeedList.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for the footer, and in mode 5 returns the TeamModel at row 0. Callers
        // therefore cast the result to FeedModel only on rows whose view type marks a feed.
        Object object = null;

        if (mType != 5) {
            if (position < mFeedList.size()) {///如果遍历到最后一条Feed，则返回null
                object = mFeedList.get(position);
            }
        } else {
            if (position == 0) {
                object = mTeamModel;
            } else if (position > 0 && position < mFeedList.size() + 1) {
                // Row 1 maps to mFeedList index 0, undoing the header shift.
                object = mFeedList.get(position - 1);
            }
        }

        return object;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // View types: -1 is the header, 0 the footer, and a feedType of 4 or less passes through
        // unchanged. Anything above 4 folds into 5 for the fallback row. A feedType of 0 therefore
        // takes the footer branch in getView.
        int type = 0;

        if (mType != 5) {
            if (position >= (mFeedList == null ? 0 : mFeedList.size())) {///遍历到最后一条Feed，则返回0
                type = 0;
            } else {
                if (mFeedList != null) {
                    FeedModel feedModel = mFeedList.get(position);
                    type = feedModel.feedType <= 4 ? feedModel.feedType : 5;
                }
            }
        } else {
            if (position == 0) {
                // -1 equals AdapterView's ignore type, so the ListView keeps the header out of its
                // recycle pool. getTeamHeaderViewHolder rebuilds its bindings on every call.
                type = -1;
            } else if (position > 0 && position < (mFeedList == null ? 0 : mFeedList.size() + 1)) {
                if (mFeedList != null) {
                    FeedModel feedModel = mFeedList.get(position - 1);
                    // The header occupies row 0, so row 3 shows mFeedList.get(2).
                    type = feedModel.feedType <= 4 ? feedModel.feedType : 5;
                }
            } else {
                type = 0;
            }
        }

        return type;
    }

    @Override
    public int getViewTypeCount() {
        // Types 0 through 5 make six. Mode 5 reports one more for the header slot.
        return mType != 5 ? 6 : 7;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Dispatches on the view type. Each builder receives the convertView that the ListView
        // hands back for that type, and reuses it only when its tag holds the matching holder
        // class.
        if (getItemViewType(position) == -1) {
            convertView = getTeamHeaderViewHolder(position, convertView, parent);
        } else if (getItemViewType(position) == 0) {///遍历到最后一条Feed，则显示No more data（部分页面有此提示）
            convertView = getMoreDataOrSecretView(position, convertView, parent);
        } else if (getItemViewType(position) == 1) {
            FeedModel feed = (FeedModel) getItem(position);
            convertView = getTextFeedView(position, convertView, parent, feed);
        } else if (getItemViewType(position) == 2) {
            FeedModel feed = (FeedModel) getItem(position);
            convertView = getImageFeedView(position, convertView, parent, feed);
        } else if (getItemViewType(position) == 3) {
            FeedModel feed = (FeedModel) getItem(position);
            convertView = getPictureFeedView(position, convertView, parent, feed);
        } else if (getItemViewType(position) == 4) {
            FeedModel feed = (FeedModel) getItem(position);
            convertView = getArticleFeedView(position, convertView, parent, feed);
        } else if (getItemViewType(position) > 4) {
            FeedModel feed = (FeedModel) getItem(position);
            convertView = getUnknownFeedView(position, convertView, parent, feed);
        }

        return convertView;
    }

    /**
     * Fills the team header row. Data and listeners are bound only when the team has a nonzero id;
     * otherwise the inflated or recycled view is returned unchanged.
     */
    public View getTeamHeaderViewHolder(int position, View convertView, ViewGroup parent) {//团队首页封面
        TeamHeaderViewHolder viewHolder;

        // A view without a tag was not built by this method, so a fresh header layout is inflated
        // and its views cached in a holder.
        if (convertView == null || convertView.getTag() == null) {
            convertView = mInflater.inflate(R.layout.listview_item_team_home_header, parent, false);
            viewHolder = new TeamHeaderViewHolder();
            viewHolder.imageViewCover = (ImageView) convertView.findViewById(R.id.imageViewCover);
            viewHolder.imageViewTeamLogo = (ImageView) convertView.findViewById(R.id.imageViewTeamLogo);
            viewHolder.textViewTeamName = (TMITextView) convertView.findViewById(R.id.textViewTeamName);
            viewHolder.textViewTeamSlogan = (TMITextView) convertView.findViewById(R.id.textViewTeamSlogan);
            viewHolder.textViewTeamDisplayId = (TMITextView) convertView.findViewById(R.id.textViewTeamDisplayId);
            viewHolder.textViewCreateTime = (TMITextView) convertView.findViewById(R.id.textViewCreateTime);
            viewHolder.buttonRelation = (TMIButton) convertView.findViewById(R.id.buttonRelation);
            viewHolder.imageLoadingIcon = (ImageView) convertView.findViewById(R.id.imgLoadingIcon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (TeamHeaderViewHolder) convertView.getTag();
        }

        if (mTeamModel != null && mTeamModel.getTeamId() != 0) {
            ImageUtil.displayCommonImage(mTeamModel.getBackgroundUrl(), viewHolder.imageViewCover);
            ImageUtil.displayCommonImage(mTeamModel.getLogoUrl(), viewHolder.imageViewTeamLogo);
            viewHolder.imageViewTeamLogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, DisplayProfilePhotoActivity.class);
                    intent.putExtra("PhotoUrl", mTeamModel.getLogoUrl());
                    mContext.startActivity(intent);
                }
            });
            viewHolder.textViewTeamName.setText(mTeamModel.getTeamName());
            viewHolder.textViewTeamSlogan.setText(mTeamModel.getSlogan());
            viewHolder.textViewTeamDisplayId.setText(mTeamModel.getTeamDisplayId());
            viewHolder.textViewCreateTime.setText(CommonUtil.getFriendlyTime(mTeamModel.getCreateTime()));

            // The label and colors follow the viewer's relation to the team: 0 shows follow, 1
            // following, 2 joined, and 32 or 64 invite. Any other value blanks the label but
            // leaves the colors from the previous bind.
            switch (mTeamModel.getRelationType()) {
                case 0:
                    viewHolder.buttonRelation.setText("+ 关注");
                    viewHolder.buttonRelation.setTextColor(mContext.getResources().getColor(R.color.tmi_black));
                    viewHolder.buttonRelation.setBackgroundResource(R.drawable.shape_relation_button_big_follow);
                    break;
                case 1:
                    viewHolder.buttonRelation.setText("已关注");
                    viewHolder.buttonRelation.setTextColor(mContext.getResources().getColor(R.color.tmi_deep_gray));
                    viewHolder.buttonRelation.setBackgroundResource(R.drawable.shape_relation_button_big_following);
                    break;
                case 2:
                    viewHolder.buttonRelation.setText("已加入");
                    viewHolder.buttonRelation.setTextColor(mContext.getResources().getColor(R.color.tmi_white));
                    viewHolder.buttonRelation.setBackgroundResource(R.drawable.shape_relation_button_big_invite);
                    break;
                case 32:
                    viewHolder.buttonRelation.setText("邀请加入");
                    viewHolder.buttonRelation.setTextColor(mContext.getResources().getColor(R.color.tmi_white));
                    viewHolder.buttonRelation.setBackgroundResource(R.drawable.shape_relation_button_big_invite);
                    break;
                case 64:
                    viewHolder.buttonRelation.setText("邀请加入");
                    viewHolder.buttonRelation.setTextColor(mContext.getResources().getColor(R.color.tmi_white));
                    viewHolder.buttonRelation.setBackgroundResource(R.drawable.shape_relation_button_big_invite);
                    break;
                default:
                    viewHolder.buttonRelation.setText("");
                    break;
            }

            final TeamHeaderViewHolder holder = viewHolder;
            // The relation type is read at tap time, not bind time, so the tap acts on the state
            // written by the last successful request. Relation 2 and unlisted values do nothing on
            // tap.
            viewHolder.buttonRelation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (mTeamModel.getRelationType()) {

                        case 0:
                            // Shows the spinner and disables the button, so a second tap cannot
                            // send a duplicate request before the response returns. Every callback
                            // path re-enables it.
                            holder.imageLoadingIcon.setVisibility(View.VISIBLE);
                            holder.imageLoadingIcon.startAnimation(loadingRotate);
                            holder.buttonRelation.setText("");
                            holder.buttonRelation.setEnabled(false);

                            RequestFollowTeam requestFollow = new RequestFollowTeam(PreferenceUtil.getCurrentUserId(), mTeamModel.getTeamId());

                            NetworkUtil.asyncPost(13, requestFollow, new AsyncHttpResponseHandler() {//##关注团队##
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                    String jsonData = new String(responseBody);
                                    ResponseToPost resp = new Gson().fromJson(jsonData, ResponseToPost.class);
                                    // On code 0 the model becomes following (1). The redraw then
                                    // relabels the button through the switch above, which is why
                                    // the label is not set here.
                                    if (resp != null && resp.getCode() == 0) {
                                        notifyDataSetChanged();
                                        ToastUtil.show(mContext, "关注成功！");
                                        holder.imageLoadingIcon.setAnimation(null);
                                        holder.imageLoadingIcon.setVisibility(View.INVISIBLE);
                                        holder.buttonRelation.setEnabled(true);
                                        if (mTeamModel != null) {
                                            mTeamModel.setRelationType(1);
                                        }
                                        notifyDataSetChanged();
                                    } else {
                                        ResponseToPost resp_err = new Gson().fromJson(jsonData, ResponseToPost.class);
                                        if (resp_err != null) {
                                            // Codes 4002 and 1003 force a logout. In every
                                            // non-success case the spinner is cleared and the
                                            // follow label restored, so the button reflects the
                                            // unchanged relation.
                                            if (resp_err.getCode() == 4002 || resp_err.getCode() == 1003) {
                                                JurisdictionUtil.ForceLogOut(mContext);
                                            }
                                        }
                                        holder.imageLoadingIcon.setAnimation(null);
                                        holder.imageLoadingIcon.setVisibility(View.INVISIBLE);
                                        holder.buttonRelation.setText("+ 关注");
                                        holder.buttonRelation.setEnabled(true);
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                    // A transport failure restores the button the same way and
                                    // shows a generic error toast.
                                    holder.imageLoadingIcon.setAnimation(null);
                                    holder.imageLoadingIcon.setVisibility(View.INVISIBLE);
                                    holder.buttonRelation.setText("+ 关注");
                                    holder.buttonRelation.setEnabled(true);
                                    ToastUtil.show(mContext, "ERROR");
                                }
                            });
                            break;

                        case 1:
                            // Unfollow mirrors the follow flow with the opposite request. Success
                            // sets the relation back to 0, which redraws as the follow label.
                            holder.imageLoadingIcon.setVisibility(View.VISIBLE);
                            holder.imageLoadingIcon.startAnimation(loadingRotate);
                            holder.buttonRelation.setText("");
                            holder.buttonRelation.setEnabled(false);

                            RequestUnfollowTeam requestUnfollow = new RequestUnfollowTeam(PreferenceUtil.getCurrentUserId(), mTeamModel.getTeamId());

                            NetworkUtil.asyncPost(14, requestUnfollow, new AsyncHttpResponseHandler() {//##取消关注团队##
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                    String jsonData = new String(responseBody);
                                    ResponseToPost resp = new Gson().fromJson(jsonData, ResponseToPost.class);
                                    if (resp != null && resp.getCode() == 0) {
                                        notifyDataSetChanged();
                                        ToastUtil.show(mContext, "取消关注成功！");
                                        holder.imageLoadingIcon.setAnimation(null);
                                        holder.imageLoadingIcon.setVisibility(View.INVISIBLE);
                                        holder.buttonRelation.setEnabled(true);
                                        if (mTeamModel != null) {
                                            mTeamModel.setRelationType(0);
                                        }
                                        notifyDataSetChanged();
                                    } else {
                                        ResponseToPost resp_err = new Gson().fromJson(jsonData, ResponseToPost.class);
                                        if (resp_err != null) {
                                            if (resp_err.getCode() == 4002 || resp_err.getCode() == 1003) {
                                                JurisdictionUtil.ForceLogOut(mContext);
                                            }
                                        }
                                        holder.imageLoadingIcon.setAnimation(null);
                                        holder.imageLoadingIcon.setVisibility(View.INVISIBLE);
                                        holder.buttonRelation.setText("取消关注");
                                        holder.buttonRelation.setEnabled(true);
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                    ToastUtil.show(mContext, "ERROR");
                                    holder.imageLoadingIcon.setAnimation(null);
                                    holder.imageLoadingIcon.setVisibility(View.INVISIBLE);
                                    holder.buttonRelation.setText("取消关注");
                                    holder.buttonRelation.setEnabled(true);
                                }
                            });
                            break;

                        case 32:
                        case 64:
                            // Both invite relation types open the user search screen, passing the
                            // team's id, name and logo URL as extras, with the shared scale-in
                            // transition.
                            Intent intent = new Intent(mContext, SearchUserToInviteActivity.class);
                            intent.putExtra("teamId", mTeamModel.getTeamId());
                            intent.putExtra("teamName", mTeamModel.getTeamName());
                            intent.putExtra("teamLogo", mTeamModel.getLogoUrl());
                            mContext.startActivity(intent);
                            ((Activity) mContext).overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
                            break;

                    }
                }
            });
        }

        return convertView;
    }

    /**
     * Builds the last row. It always inflates a new view and never reuses convertView, so nothing
     * from a recycled footer carries over.
     */
    public View getMoreDataOrSecretView(int position, View convertView, ViewGroup parent) {
        if (!mMoreData) {//##如果没有更多数据##
            convertView = mInflater.inflate(R.layout.listview_item_feed_no_more_data, parent, false);
        } else {//##如果有更多数据##
            convertView = mInflater.inflate(R.layout.null_row_in_listview, parent, false);
        }
///******************************** 无团队可见权限 ********************************/
        if (mTeamModel != null && !AuthorityUtil.getTeamBrowseAuthority(mTeamModel)) {
            convertView = mInflater.inflate(R.layout.listview_item_feed_no_browse_authority, parent, false);
            final TMITextView categoryInfo = (TMITextView) convertView.findViewById(R.id.textViewTeamCategory);
            if (mCategoryDisplayString != null && !mCategoryDisplayString.equals("")) {
                categoryInfo.setText(mCategoryDisplayString);
            }
            final TMITextView sumInfo = (TMITextView) convertView.findViewById(R.id.textViewTeamSumInfo);
            // Example: feedSum 12, memberSum 3 and followerSum 40 give 12篇内容 · 3个成员 · 40个关注者.
            sumInfo.setText(mTeamModel.getFeedSum() + "篇内容 · " + mTeamModel.getMemberSum() + "个成员 · " + mTeamModel.getFollowerSum() + "个关注者");
            final TMITextView noAuthorityHint = (TMITextView) convertView.findViewById(R.id.textViewTeamAuthorityInfo);
            // Private level 2 shows the join-required hint; any other level shows the
            // follow-required hint.
            noAuthorityHint.setText(mTeamModel.getPrivateLevel() == 2 ? "加入后才能查看" : "关注后才能查看");
        }

        return convertView;
    }

    /**
     * Binds a plain-text feed: the content text with clickable links, then the shared title bar
     * and bottom buttons.
     */
    public View getTextFeedView(int position, View convertView, ViewGroup parent, FeedModel feed) {
        TextViewHolder textViewHolder;

        // A null tag means the view did not come from a feed builder, so the text layout is
        // inflated and its views cached in a new holder.
        if (convertView == null || convertView.getTag() == null) {
            convertView = mInflater.inflate(R.layout.listview_item_feed_list_feed_text, parent, false);
            textViewHolder = new TextViewHolder();
            textViewHolder.isTOP = (TMITextView) convertView.findViewById(R.id.isTOP);
            textViewHolder.teamLogo = (ImageView) convertView.findViewById(R.id.teamLogo);
            textViewHolder.teamName = (TMITextView) convertView.findViewById(R.id.teamName);
            textViewHolder.userName = (TMITextView) convertView.findViewById(R.id.userName);
            textViewHolder.createTime = (TMITextView) convertView.findViewById(R.id.createTime);
            textViewHolder.suffix = (TMITextView) convertView.findViewById(R.id.suffix);
            textViewHolder.textContent = (TMIAutoLinkTextView) convertView.findViewById(R.id.textViewFeedContent);
            textViewHolder.shareButton = (TMIButton) convertView.findViewById(R.id.buttonShare);
            textViewHolder.commentButton = (TMIButton) convertView.findViewById(R.id.buttonComment);
            textViewHolder.likeButton = (TMIButton) convertView.findViewById(R.id.buttonLike);
            textViewHolder.iconVMenu = (RelativeLayout) convertView.findViewById(R.id.imageViewIconVMenu);

            convertView.setTag(textViewHolder);
        } else {
            try {
                textViewHolder = (TextViewHolder) convertView.getTag();
            } catch (ClassCastException e) {
                convertView = mInflater.inflate(R.layout.listview_item_feed_list_feed_text, parent, false);
                textViewHolder = new TextViewHolder();
                textViewHolder.isTOP = (TMITextView) convertView.findViewById(R.id.isTOP);
                textViewHolder.teamLogo = (ImageView) convertView.findViewById(R.id.teamLogo);
                textViewHolder.teamName = (TMITextView) convertView.findViewById(R.id.teamName);
                textViewHolder.userName = (TMITextView) convertView.findViewById(R.id.userName);
                textViewHolder.createTime = (TMITextView) convertView.findViewById(R.id.createTime);
                textViewHolder.suffix = (TMITextView) convertView.findViewById(R.id.suffix);
                textViewHolder.textContent = (TMIAutoLinkTextView) convertView.findViewById(R.id.textViewFeedContent);
                textViewHolder.shareButton = (TMIButton) convertView.findViewById(R.id.buttonShare);
                textViewHolder.commentButton = (TMIButton) convertView.findViewById(R.id.buttonComment);
                textViewHolder.likeButton = (TMIButton) convertView.findViewById(R.id.buttonLike);
                textViewHolder.iconVMenu = (RelativeLayout) convertView.findViewById(R.id.imageViewIconVMenu);

                convertView.setTag(textViewHolder);
            }
        }

        if (feed != null) {
            textViewHolder.textContent.setText(feed.feedContent);
            // Link movement lets the links in the content be tapped. Resetting focusable
            // afterwards keeps the text view from taking focus inside the ListView row.
            textViewHolder.textContent.setMovementMethod(TMIAutoLinkTextView.LocalLinkMovementMethod.getInstance());
            textViewHolder.textContent.setFocusable(false);
            // Applies CommonViewUtil's length limit and URL handling. It is called after setText
            // because it receives only the view and works on the text already in it.
            CommonViewUtil.setLimitTextWithUrl(mContext, textViewHolder.textContent);
        }

        // Passing null for the card layout means text rows get no whole-card tap listener from
        // setupTitleView.
        setupTitleView(position, textViewHolder.isTOP, null, textViewHolder.teamLogo, textViewHolder.teamName, textViewHolder.userName, textViewHolder.createTime, textViewHolder.suffix, textViewHolder.iconVMenu);
        setupBottomButton(position, textViewHolder.shareButton, textViewHolder.commentButton, textViewHolder.likeButton);


        return convertView;
    }

    /**
     * Binds an image-card feed: a ViewPager of image-text pairs with a page counter. The feed's
     * page is remembered in mCurrentItemList across recycling.
     */
    public View getImageFeedView(int position, View convertView, ViewGroup parent, FeedModel feed) {
        ImageViewHolder imageViewHolder;
        // pos is the feed's index into mFeedList and mCurrentItemList; in mode 5, row 1 becomes
        // index 0.
        int pos = mType == 5 ? position - 1 : position;

        if (convertView == null || convertView.getTag() == null) {
            convertView = mInflater.inflate(R.layout.listview_item_feed_list_feed_image, parent, false);
            imageViewHolder = new ImageViewHolder();
            imageViewHolder.isTOP = (TMITextView) convertView.findViewById(R.id.isTOP);
            imageViewHolder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout_in_home_listView);
            imageViewHolder.teamLogo = (ImageView) convertView.findViewById(R.id.teamLogo);
            imageViewHolder.teamName = (TMITextView) convertView.findViewById(R.id.teamName);
            imageViewHolder.userName = (TMITextView) convertView.findViewById(R.id.userName);
            imageViewHolder.createTime = (TMITextView) convertView.findViewById(R.id.createTime);
            imageViewHolder.suffix = (TMITextView) convertView.findViewById(R.id.suffix);
            imageViewHolder.imageViewPager = (FeedViewPager) convertView.findViewById(R.id.imageViewPager);
            imageViewHolder.textPage = (TMITextView) convertView.findViewById(R.id.text_card_page);
            imageViewHolder.shareButton = (TMIButton) convertView.findViewById(R.id.buttonShare);
            imageViewHolder.commentButton = (TMIButton) convertView.findViewById(R.id.buttonComment);
            imageViewHolder.likeButton = (TMIButton) convertView.findViewById(R.id.buttonLike);
            imageViewHolder.iconVMenu = (RelativeLayout) convertView.findViewById(R.id.imageViewIconVMenu);

            convertView.setTag(imageViewHolder);
        } else {
            try {
                imageViewHolder = (ImageViewHolder) convertView.getTag();
            } catch (ClassCastException e) {
                convertView = mInflater.inflate(R.layout.listview_item_feed_list_feed_image, parent, false);
                imageViewHolder = new ImageViewHolder();
                imageViewHolder.isTOP = (TMITextView) convertView.findViewById(R.id.isTOP);
                imageViewHolder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout_in_home_listView);
                imageViewHolder.teamLogo = (ImageView) convertView.findViewById(R.id.teamLogo);
                imageViewHolder.teamName = (TMITextView) convertView.findViewById(R.id.teamName);
                imageViewHolder.userName = (TMITextView) convertView.findViewById(R.id.userName);
                imageViewHolder.createTime = (TMITextView) convertView.findViewById(R.id.createTime);
                imageViewHolder.suffix = (TMITextView) convertView.findViewById(R.id.suffix);
                imageViewHolder.imageViewPager = (FeedViewPager) convertView.findViewById(R.id.imageViewPager);
                imageViewHolder.textPage = (TMITextView) convertView.findViewById(R.id.text_card_page);
                imageViewHolder.shareButton = (TMIButton) convertView.findViewById(R.id.buttonShare);
                imageViewHolder.commentButton = (TMIButton) convertView.findViewById(R.id.buttonComment);
                imageViewHolder.likeButton = (TMIButton) convertView.findViewById(R.id.buttonLike);
                imageViewHolder.iconVMenu = (RelativeLayout) convertView.findViewById(R.id.imageViewIconVMenu);

                convertView.setTag(imageViewHolder);
            }
        }

        // feedContent holds a JSON array of image-text pairs. A null feed passes null to Gson,
        // which yields null pairs.
        final FeedContentModel.ImageTextPair[] imageTextPairs = new Gson().fromJson(feed != null ? feed.feedContent : null, FeedContentModel.ImageTextPair[].class);

        // One page hides the counter. Several pages show the current page plus one over the total,
        // so a stored page 2 of 5 shows 3/5. With null pairs the counter keeps whatever the
        // recycled view last showed.
        if (imageTextPairs != null && imageTextPairs.length == 1) {
            imageViewHolder.textPage.setVisibility(View.INVISIBLE);
        } else {
            if (imageTextPairs != null) {
                imageViewHolder.textPage.setVisibility(View.VISIBLE);

                imageViewHolder.textPage.setText((mCurrentItemList.get(pos) + 1) + "/" + imageTextPairs.length);
            }
        }

        // A new pager adapter is created on every bind, so a recycled pager always shows this
        // feed's pairs.
        FeedImageCardViewPagerAdapter feedImageCardViewPagerAdapter = new FeedImageCardViewPagerAdapter(mContext, imageTextPairs);
        imageViewHolder.imageViewPager.setAdapter(feedImageCardViewPagerAdapter);

        // Keeps one page on each side of the current one alive.
        imageViewHolder.imageViewPager.setOffscreenPageLimit(1);

        final ImageViewHolder finalImageViewHolder = imageViewHolder;
        final int pagePosition = pos;
        // Records each selected page at the feed's index. When the row is bound again after
        // scrolling away, setCurrentItem below then restores the same page.
        imageViewHolder.imageViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mCurrentItemList.set(pagePosition, position);

                finalImageViewHolder.textPage.setText((mCurrentItemList.get(pagePosition) + 1) + "/" + (imageTextPairs != null ? imageTextPairs.length : 0));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Restores the stored page for this feed. mCurrentItemList needs an entry at pos before
        // the first bind, since get is called unconditionally.
        imageViewHolder.imageViewPager.setCurrentItem(mCurrentItemList.get(pos));

        ViewGroup.LayoutParams layoutParams = imageViewHolder.imageViewPager.getLayoutParams();
        // initScreen reads the screen size through the Activity cast, so mContext must be an
        // Activity.
        ScreenUtils.initScreen((Activity) mContext);
        // The pager height is 9/16 of the screen width: a 1080 px wide screen gives 607, since
        // 607.5 is truncated by the int cast.
        layoutParams.height = (int) ((double) ScreenUtils.getScreenW() * 9 / 16);
        imageViewHolder.imageViewPager.setLayoutParams(layoutParams);

        setupTitleView(position, imageViewHolder.isTOP, imageViewHolder.relativeLayout, imageViewHolder.teamLogo, imageViewHolder.teamName, imageViewHolder.userName, imageViewHolder.createTime, imageViewHolder.suffix, imageViewHolder.iconVMenu);
        setupBottomButton(position, imageViewHolder.shareButton, imageViewHolder.commentButton, imageViewHolder.likeButton);


        return convertView;
    }

    /**
     * Binds a multi-picture feed: a caption or picture count, then a grid whose size and column
     * count depend on the number of pictures.
     */
    public View getPictureFeedView(final int position, View convertView, ViewGroup parent, final FeedModel feed) {
        PictureViewHolder pictureViewHolder;

        if (convertView == null || convertView.getTag() == null) {
            convertView = mInflater.inflate(R.layout.listview_item_feed_list_feed_picture, parent, false);
            pictureViewHolder = new PictureViewHolder();
            pictureViewHolder.isTOP = (TMITextView) convertView.findViewById(R.id.isTOP);
            pictureViewHolder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout_in_home_listView);
            pictureViewHolder.teamLogo = (ImageView) convertView.findViewById(R.id.teamLogo);
            pictureViewHolder.teamName = (TMITextView) convertView.findViewById(R.id.teamName);
            pictureViewHolder.userName = (TMITextView) convertView.findViewById(R.id.userName);
            pictureViewHolder.createTime = (TMITextView) convertView.findViewById(R.id.createTime);
            pictureViewHolder.suffix = (TMITextView) convertView.findViewById(R.id.suffix);
            pictureViewHolder.textContent = (TMIAutoLinkTextView) convertView.findViewById(R.id.textViewFeedContent);
            pictureViewHolder.pictureGrid = (GridView) convertView.findViewById(R.id.gridViewFeedContent);
            pictureViewHolder.shareButton = (TMIButton) convertView.findViewById(R.id.buttonShare);
            pictureViewHolder.commentButton = (TMIButton) convertView.findViewById(R.id.buttonComment);
            pictureViewHolder.likeButton = (TMIButton) convertView.findViewById(R.id.buttonLike);
            pictureViewHolder.iconVMenu = (RelativeLayout) convertView.findViewById(R.id.imageViewIconVMenu);

            convertView.setTag(pictureViewHolder);
        } else {
            try {
                pictureViewHolder = (PictureViewHolder) convertView.getTag();
            } catch (ClassCastException e) {
                convertView = mInflater.inflate(R.layout.listview_item_feed_list_feed_picture, parent, false);
                pictureViewHolder = new PictureViewHolder();
                pictureViewHolder.isTOP = (TMITextView) convertView.findViewById(R.id.isTOP);
                pictureViewHolder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout_in_home_listView);
                pictureViewHolder.teamLogo = (ImageView) convertView.findViewById(R.id.teamLogo);
                pictureViewHolder.teamName = (TMITextView) convertView.findViewById(R.id.teamName);
                pictureViewHolder.userName = (TMITextView) convertView.findViewById(R.id.userName);
                pictureViewHolder.createTime = (TMITextView) convertView.findViewById(R.id.createTime);
                pictureViewHolder.suffix = (TMITextView) convertView.findViewById(R.id.suffix);
                pictureViewHolder.textContent = (TMIAutoLinkTextView) convertView.findViewById(R.id.textViewFeedContent);
                pictureViewHolder.pictureGrid = (GridView) convertView.findViewById(R.id.gridViewFeedContent);
                pictureViewHolder.shareButton = (TMIButton) convertView.findViewById(R.id.buttonShare);
                pictureViewHolder.commentButton = (TMIButton) convertView.findViewById(R.id.buttonComment);
                pictureViewHolder.likeButton = (TMIButton) convertView.findViewById(R.id.buttonLike);
                pictureViewHolder.iconVMenu = (RelativeLayout) convertView.findViewById(R.id.imageViewIconVMenu);

                convertView.setTag(pictureViewHolder);
            }
        }

        // Parsed here for the caption and grid size. PictureFeedGridAdapter parses the same JSON
        // again for its own URL list.
        final FeedContentModel.PictureFeedContentModel feedContent = new Gson().fromJson(feed != null ? feed.feedContent : null, FeedContentModel.PictureFeedContentModel.class);
        // An empty caption is replaced by a count, so three images give 发布了3张图片. A real caption
        // also gets the length limit and URL handling.
        if (feedContent.txt == null || feedContent.txt.equals("")) {
            pictureViewHolder.textContent.setText("发布了" + feedContent.imgList.size() + "张图片");
        } else {
            pictureViewHolder.textContent.setText(feedContent.txt);
            CommonViewUtil.setLimitTextWithUrl(mContext, pictureViewHolder.textContent);
        }
        PictureFeedGridAdapter adapter = new PictureFeedGridAdapter(feed);

        ScreenUtils.initScreen((Activity) mContext);
        // One picture: the cell is half the width left after 36dp margin and a 6dp gap, and the
        // grid adds 36dp to both sides. Example with dp2Px(6)=18, dp2Px(18)=54 and dp2Px(36)=108
        // on a 1080 px screen: itemHeight (1080-108-18)/2 = 477, giving a 585 x 585 grid.
        if (feedContent.imgList.size() == 1) {
            int itemHeight = (ScreenUtils.getScreenW() - CommonViewUtil.dp2Px(18) * 2 - CommonViewUtil.dp2Px(6)) / 2;
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(CommonViewUtil.dp2Px(18) * 2 + itemHeight, CommonViewUtil.dp2Px(36) + itemHeight);
            pictureViewHolder.pictureGrid.setLayoutParams(lp);

            pictureViewHolder.pictureGrid.setNumColumns(1);
        } else if (feedContent.imgList.size() == 2 || feedContent.imgList.size() == 4) {
            int itemHeight = (ScreenUtils.getScreenW() - CommonViewUtil.dp2Px(18) * 2) / 3;
            int line = feedContent.imgList.size() / 2;
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemHeight * 2 + CommonViewUtil.dp2Px(6) + CommonViewUtil.dp2Px(36), line * itemHeight + (line - 1) * CommonViewUtil.dp2Px(6) + CommonViewUtil.dp2Px(36));
            pictureViewHolder.pictureGrid.setLayoutParams(lp);

            pictureViewHolder.pictureGrid.setNumColumns(2);
        } else {/** 1, 2, 4 excluded*/
            // Other counts use three columns filling the screen width, with each cell a third of
            // the width left after 36dp margin and two 6dp gaps. With the numbers above,
            // itemHeight is (1080-108-36)/3 = 312.
            int itemHeight = (ScreenUtils.getScreenW() - CommonViewUtil.dp2Px(18) * 2 - CommonViewUtil.dp2Px(6) * 2) / 3;
            // (n + 2) / 3 rounds up: 5 pictures give 2 lines, so the height is 624+18+108 = 750; 7
            // pictures give 3 lines.
            int line = (feedContent.imgList.size() + 2) / 3;
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ScreenUtils.getScreenW(), line * itemHeight + (line - 1) * CommonViewUtil.dp2Px(6) + CommonViewUtil.dp2Px(36));
            pictureViewHolder.pictureGrid.setLayoutParams(lp);

            pictureViewHolder.pictureGrid.setNumColumns(3);
        }

        pictureViewHolder.pictureGrid.setAdapter(adapter);

        setupTitleView(position, pictureViewHolder.isTOP, pictureViewHolder.relativeLayout, pictureViewHolder.teamLogo, pictureViewHolder.teamName, pictureViewHolder.userName, pictureViewHolder.createTime, pictureViewHolder.suffix, pictureViewHolder.iconVMenu);
        setupBottomButton(position, pictureViewHolder.shareButton, pictureViewHolder.commentButton, pictureViewHolder.likeButton);


        return convertView;
    }

    /**
     * Binds an article feed: a 16:9 cover image, a title, and an optional brief with links turned
     * clickable.
     */
    public View getArticleFeedView(int position, View convertView, ViewGroup parent, FeedModel feed) {
        ArticleViewHolder articleViewHolder;

        if (convertView == null || convertView.getTag() == null) {
            convertView = mInflater.inflate(R.layout.listview_item_feed_list_feed_article, parent, false);
            articleViewHolder = new ArticleViewHolder();
            articleViewHolder.isTOP = (TMITextView) convertView.findViewById(R.id.isTOP);
            articleViewHolder.teamLogo = (ImageView) convertView.findViewById(R.id.teamLogo);
            articleViewHolder.teamName = (TMITextView) convertView.findViewById(R.id.teamName);
            articleViewHolder.userName = (TMITextView) convertView.findViewById(R.id.userName);
            articleViewHolder.createTime = (TMITextView) convertView.findViewById(R.id.createTime);
            articleViewHolder.suffix = (TMITextView) convertView.findViewById(R.id.suffix);
            articleViewHolder.textTitle = (TMITextView) convertView.findViewById(R.id.textViewArticleTitle);
            articleViewHolder.imageCover = (ImageView) convertView.findViewById(R.id.imageViewArticleCover);
            articleViewHolder.textAbstract = (TMIAutoLinkTextView) convertView.findViewById(R.id.textViewArticleAbstract);
            articleViewHolder.shareButton = (TMIButton) convertView.findViewById(R.id.buttonShare);
            articleViewHolder.commentButton = (TMIButton) convertView.findViewById(R.id.buttonComment);
            articleViewHolder.likeButton = (TMIButton) convertView.findViewById(R.id.buttonLike);
            articleViewHolder.iconVMenu = (RelativeLayout) convertView.findViewById(R.id.imageViewIconVMenu);

            convertView.setTag(articleViewHolder);
        } else {
            try {
                articleViewHolder = (ArticleViewHolder) convertView.getTag();
            } catch (ClassCastException e) {
                convertView = mInflater.inflate(R.layout.listview_item_feed_list_feed_article, parent, false);
                articleViewHolder = new ArticleViewHolder();
                articleViewHolder.isTOP = (TMITextView) convertView.findViewById(R.id.isTOP);
                articleViewHolder.teamLogo = (ImageView) convertView.findViewById(R.id.teamLogo);
                articleViewHolder.teamName = (TMITextView) convertView.findViewById(R.id.teamName);
                articleViewHolder.userName = (TMITextView) convertView.findViewById(R.id.userName);
                articleViewHolder.createTime = (TMITextView) convertView.findViewById(R.id.createTime);
                articleViewHolder.suffix = (TMITextView) convertView.findViewById(R.id.suffix);
                articleViewHolder.textTitle = (TMITextView) convertView.findViewById(R.id.textViewArticleTitle);
                articleViewHolder.imageCover = (ImageView) convertView.findViewById(R.id.imageViewArticleCover);
                articleViewHolder.textAbstract = (TMIAutoLinkTextView) convertView.findViewById(R.id.textViewArticleAbstract);
                articleViewHolder.shareButton = (TMIButton) convertView.findViewById(R.id.buttonShare);
                articleViewHolder.commentButton = (TMIButton) convertView.findViewById(R.id.buttonComment);
                articleViewHolder.likeButton = (TMIButton) convertView.findViewById(R.id.buttonLike);
                articleViewHolder.iconVMenu = (RelativeLayout) convertView.findViewById(R.id.imageViewIconVMenu);

                convertView.setTag(articleViewHolder);
            }
        }

        ScreenUtils.initScreen((Activity) mContext);
        // The cover is sized before the feed null check, so every article row gets full-width 16:9
        // bounds. A 1080 px wide screen gives 1080 x 607.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ScreenUtils.getScreenW(), (int) ((double) ScreenUtils.getScreenW() * 9 / 16));
        articleViewHolder.imageCover.setLayoutParams(lp);

        if (feed != null) {
            final FeedContentModel.ArticleBriefFeedContentModel articleContent = new Gson().fromJson(feed.feedContent, FeedContentModel.ArticleBriefFeedContentModel.class);
            // A missing or empty cover falls back to a bundled drawable; otherwise Universal Image
            // Loader loads the URL into the view.
            if (articleContent.cover == null || articleContent.cover.equals("")) {
                articleViewHolder.imageCover.setImageResource(R.drawable.campus_title_ustc);
            } else {
                ImageLoader.getInstance().displayImage(articleContent.cover, articleViewHolder.imageCover);
            }
            articleViewHolder.textTitle.setText(articleContent.title);
            // An empty brief collapses its view with GONE. A present one sets VISIBLE again, which
            // undoes a GONE left by a recycled row.
            if (articleContent.brief == null || articleContent.brief.equals("")) {
                articleViewHolder.textAbstract.setVisibility(View.GONE);
            } else {
                articleViewHolder.textAbstract.setVisibility(View.VISIBLE);
                articleViewHolder.textAbstract.setText(articleContent.brief);
                CommonViewUtil.extractUrl2Link(mContext, articleViewHolder.textAbstract);
            }
        }

        setupTitleView(position, articleViewHolder.isTOP, null, articleViewHolder.teamLogo, articleViewHolder.teamName, articleViewHolder.userName, articleViewHolder.createTime, articleViewHolder.suffix, articleViewHolder.iconVMenu);
        setupBottomButton(position, articleViewHolder.shareButton, articleViewHolder.commentButton, articleViewHolder.likeButton);


        return convertView;
    }

    /**
     * Fallback for feedType above 4. It reuses the text layout and holder but shows a fixed update
     * prompt instead of the content, so unknown content formats are never parsed.
     */
    public View getUnknownFeedView(int position, View convertView, ViewGroup parent, FeedModel feed) {
        TextViewHolder textViewHolder;

        if (convertView == null || convertView.getTag() == null) {
            convertView = mInflater.inflate(R.layout.listview_item_feed_list_feed_text, parent, false);
            textViewHolder = new TextViewHolder();
            textViewHolder.isTOP = (TMITextView) convertView.findViewById(R.id.isTOP);
            textViewHolder.teamLogo = (ImageView) convertView.findViewById(R.id.teamLogo);
            textViewHolder.teamName = (TMITextView) convertView.findViewById(R.id.teamName);
            textViewHolder.userName = (TMITextView) convertView.findViewById(R.id.userName);
            textViewHolder.createTime = (TMITextView) convertView.findViewById(R.id.createTime);
            textViewHolder.suffix = (TMITextView) convertView.findViewById(R.id.suffix);
            textViewHolder.textContent = (TMIAutoLinkTextView) convertView.findViewById(R.id.textViewFeedContent);
            textViewHolder.shareButton = (TMIButton) convertView.findViewById(R.id.buttonShare);
            textViewHolder.commentButton = (TMIButton) convertView.findViewById(R.id.buttonComment);
            textViewHolder.likeButton = (TMIButton) convertView.findViewById(R.id.buttonLike);
            textViewHolder.iconVMenu = (RelativeLayout) convertView.findViewById(R.id.imageViewIconVMenu);

            convertView.setTag(textViewHolder);
        } else {
            try {
                textViewHolder = (TextViewHolder) convertView.getTag();
            } catch (ClassCastException e) {
                convertView = mInflater.inflate(R.layout.listview_item_feed_list_feed_text, parent, false);
                textViewHolder = new TextViewHolder();
                textViewHolder.isTOP = (TMITextView) convertView.findViewById(R.id.isTOP);
                textViewHolder.teamLogo = (ImageView) convertView.findViewById(R.id.teamLogo);
                textViewHolder.teamName = (TMITextView) convertView.findViewById(R.id.teamName);
                textViewHolder.userName = (TMITextView) convertView.findViewById(R.id.userName);
                textViewHolder.createTime = (TMITextView) convertView.findViewById(R.id.createTime);
                textViewHolder.suffix = (TMITextView) convertView.findViewById(R.id.suffix);
                textViewHolder.textContent = (TMIAutoLinkTextView) convertView.findViewById(R.id.textViewFeedContent);
                textViewHolder.shareButton = (TMIButton) convertView.findViewById(R.id.buttonShare);
                textViewHolder.commentButton = (TMIButton) convertView.findViewById(R.id.buttonComment);
                textViewHolder.likeButton = (TMIButton) convertView.findViewById(R.id.buttonLike);
                textViewHolder.iconVMenu = (RelativeLayout) convertView.findViewById(R.id.imageViewIconVMenu);

                convertView.setTag(textViewHolder);
            }
        }

        if (feed != null) {
            textViewHolder.textContent.setText("您的客户端版本暂不支持该类型，建议您立即更新。");
        }

        setupTitleView(position, textViewHolder.isTOP, null, textViewHolder.teamLogo, textViewHolder.teamName, textViewHolder.userName, textViewHolder.createTime, textViewHolder.suffix, textViewHolder.iconVMenu);
        setupBottomButton(position, textViewHolder.shareButton, textViewHolder.commentButton, textViewHolder.likeButton);


        return convertView;
    }

    /**
     * Fills the top bar of a feed row. Outside modes 3, 4 and 5 it shows the team's logo and name
     * plus the author, each tappable. In those three modes it puts the author's avatar and name in
     * the same views, and in mode 5 also the reviewer. The feed comes from getItem, so the row
     * position is translated for the header automatically.
     */
    private void setupTitleView(final int position, TMITextView isTop, RelativeLayout relativeLayout, ImageView teamLogo, TMITextView teamName, TMITextView userName, TMITextView createTime, TMITextView suffix, RelativeLayout iconVMenu) {
        final FeedModel feed = (FeedModel) getItem(position);
        final boolean isSendingFeed = feed.getFeedId() == 0;//##如果feedId为0，则表示这条Feed为投稿发送中Feed，需要另作处理##

        if (mType != 5 && mType != 3 && mType != 4) {///普通动态页面
            final View.OnClickListener gotoTeamPage = new View.OnClickListener() {//跳转到团队首页
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, TeamActivity.class);
                    intent.putExtra("teamId", feed.getTeamId());
                    mContext.startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
                }
            };

            if (feed.getIsTopFeed() == 1 && mType == 5) {//##顶置Feed##
                isTop.setVisibility(View.VISIBLE);
            } else {
                isTop.setVisibility(View.GONE);
            }

            // Empty logo URLs fall back to the default avatar drawable, so a recycled row never
            // keeps another team's logo.
            if (feed.teamLogoUrl == null || feed.teamLogoUrl.equals("")) {
                teamLogo.setImageResource(R.drawable.user_avatar_default);
            } else {
                ImageUtil.displayCommonImage(feed.teamLogoUrl, teamLogo);
            }

            teamName.setText(feed.teamName);
            userName.setText(" " + feed.userName + " ");

            if (mType == 3 || mType == 4) {
                createTime.setText(CommonUtil.getFriendlyTime(feed.getCreateTime()));
            } else {
                createTime.setText(CommonUtil.getFriendlyTime(feed.getReviewTime()));
            }

            suffix.setText("发布");

            // The logo and team name share one listener that opens the team page. The author name
            // opens the author's page with the id and name as extras.
            teamLogo.setOnClickListener(gotoTeamPage);
            teamName.setOnClickListener(gotoTeamPage);
            userName.setOnClickListener(new View.OnClickListener() {//跳转到作者个人页面
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, UserHomepageActivity.class);
                    intent.putExtra("userId", feed.getUserId());
                    intent.putExtra("userName", feed.getUserName());
                    mContext.startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
                }
            });

            // Only image and picture rows pass a card layout, so only they open the detail screen
            // on a card tap. A feed still being sent (id 0) ignores the tap.
            if (relativeLayout != null) {///图片类动态
                relativeLayout.setOnClickListener(new View.OnClickListener() {//跳转到动态详情页
                    @Override
                    public void onClick(View v) {
                        if (!isSendingFeed) {
                            Intent intent = new Intent(mContext, FeedActivity.class);
                            Bundle bundle = new Bundle();
                            // The feed is fetched again by row position at tap time and passed to
                            // the detail screen as a Serializable extra.
                            bundle.putSerializable("feed", (FeedModel) getItem(position));
                            intent.putExtras(bundle);
                            mContext.startActivity(intent);
                            ((Activity) mContext).overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
                        }
                    }
                });
            }

            // A feed still being sent replaces the suffix with its release status text, when one
            // is set.
            if (isSendingFeed && feed.getReleaseStatus() != null) {
                suffix.setText(feed.getReleaseStatus());
            }
        } else {////显示投稿者信息
            // Modes 3, 4 and 5 reuse the team slots for the author: teamLogo shows the avatar and
            // teamName the author's name, and both open the author's page.
            final View.OnClickListener gotoUserPage = new View.OnClickListener() {//跳转到投稿者页面
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, UserHomepageActivity.class);
                    intent.putExtra("userId", feed.getUserId());
                    intent.putExtra("userName", feed.getUserName());
                    mContext.startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
                }
            };

            if (feed.getIsTopFeed() == 1 && mType == 5) {//##顶置Feed##
                isTop.setVisibility(View.VISIBLE);
            } else {
                isTop.setVisibility(View.GONE);
            }

            if (feed.getUserProfilePhotoUrl() == null || feed.getUserProfilePhotoUrl().equals("")) {
                teamLogo.setImageResource(R.drawable.user_avatar_default);
            } else {
                ImageUtil.displayCommonImage(feed.getUserProfilePhotoUrl(), teamLogo);
            }

            teamName.setText(feed.getUserName());

            if (mType == 3 || mType == 4) {
                createTime.setText(CommonUtil.getFriendlyTime(feed.getCreateTime()));
            } else {
                createTime.setText(CommonUtil.getFriendlyTime(feed.getReviewTime()));
            }

            // Modes 3 and 4 show only the author with a submitted suffix and a blank name slot.
            // Mode 5 names the reviewer when reviewerUserId is nonzero; otherwise it shows a plain
            // published suffix.
            if (mType == 3 || mType == 4) {
                suffix.setText(" 投稿");
                userName.setText("");
            } else {
                if (feed.getReviewerUserId() != 0) {//##如果审核发布人id不为0，则显示审核发布人##
                    suffix.setText("审核发布");
                    userName.setText(" " + feed.getReviewerUserName() + " ");
                    userName.setOnClickListener(new View.OnClickListener() {//跳转到审核人个人页面
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, UserHomepageActivity.class);
                            intent.putExtra("userId", feed.getReviewerUserId());
                            intent.putExtra("userName", feed.getReviewerUserName());
                            mContext.startActivity(intent);
                        }
                    });
                } else {
                    suffix.setText("发布");
                    userName.setText(" ");
                }
            }

            teamLogo.setOnClickListener(gotoUserPage);
            teamName.setOnClickListener(gotoUserPage);

            if (relativeLayout != null) {
                relativeLayout.setOnClickListener(new View.OnClickListener() {//跳转到动态详情页
                    @Override
                    public void onClick(View v) {
                        if (!isSendingFeed) {
                            Intent intent = new Intent(mContext, FeedActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("feed", (FeedModel) getItem(position));
                            intent.putExtras(bundle);
                            mContext.startActivity(intent);
                            ((Activity) mContext).overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
                        }
                    }
                });
            }

            // A feed still being sent clears the name slot and shows its release status as the
            // suffix.
            if (isSendingFeed && feed.getReleaseStatus() != null) {
                userName.setText(" ");
                suffix.setText(feed.getReleaseStatus());
            }
        }

        // Modes 6 and 7 hide the menu icon with INVISIBLE, which keeps its space so the bar layout
        // does not shift. Other modes open the menu on tap, except for feeds still being sent.
        if (mType != 6 && mType != 7) {
            iconVMenu.setVisibility(View.VISIBLE);
            iconVMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isSendingFeed) {
                        // setupVMenuDialog indexes mFeedList directly, so mode 5 converts the row
                        // position to a list index first.
                        if (mType == 5) {
                            setupVMenuDialog(feed, position - 1);
                        } else {
                            setupVMenuDialog(feed, position);
                        }
                    }
                }
            });
        } else {/**隐藏V标*/
            iconVMenu.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds the per-feed menu from two flags. myself means the current user wrote the feed; admin
     * means the team relation grants admin authority, which needs mTeamModel to be set. Admins see
     * copy, delete and a pin toggle. Authors who are not admins see copy and delete. Everyone else
     * sees copy, shield and report.
     */
    private void setupVMenuDialog(final FeedModel feedModel, final int position) {

        int currentUserId = PreferenceUtil.getCurrentUserId(mContext);
        final boolean myself = feedModel.getUserId() == currentUserId;
        final boolean admin = mTeamModel != null && AuthorityUtil.getTeamAdminAuthority(mTeamModel.getRelationType());
        String items[] = null;

        // Two entries for a non-admin author and three otherwise, matching the labels filled in
        // below.
        if (myself && !admin) {
            items = new String[2];
        } else {
            items = new String[3];
        }

        if (admin) {
            if (feedModel.isTopFeed > 0) {
                items[0] = "复制";
                items[1] = "删除";
                items[2] = "取消置顶";
            } else {
                items[0] = "复制";
                items[1] = "删除";
                items[2] = "设置置顶";
            }
        } else {
            if (myself) {
                items[0] = "复制";
                items[1] = "删除";
            } else {
                items[0] = "复制";
                items[1] = "屏蔽";
                items[2] = "举报";
            }
        }

        new AlertDialog.Builder(mContext)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                copyFeed(feedModel);
                                break;
                            // Entry 1 deletes for authors and admins. For others it shields: the
                            // id is stored in ShieldDatabase and the row is removed at once.
                            // getCount also drops that feed whenever it reappears in the list,
                            // except in mode 6.
                            case 1:
                                if (myself || admin) {
                                    deleteFeed(feedModel, position);
                                } else {
                                    ShieldDatabase.InsertShieldFeed(mContext, feedModel.getFeedId());
                                    mFeedList.remove(position);
                                    notifyDataSetChanged();
                                }
                                break;
                            // Entry 2 toggles the pin for admins. Other users open the report
                            // screen with type 1 and the feed id.
                            case 2:
                                if (admin) {
                                    updateTopFeed(feedModel, position);
                                } else {
                                    mContext.startActivity(new Intent(mContext, ReportActivity.class)
                                            .putExtra("type", 1)
                                            .putExtra("id", feedModel.getFeedId()));
                                }
                                break;
                            default:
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

    /**
     * Copies by feed type. Text feeds (type 1) copy their content. Types 2 to 4 copy the share
     * link built from Constant.SHARE_FEED_LINK and the feed id. Other types copy nothing and show
     * no toast.
     */
    private void copyFeed(FeedModel feedModel) {
        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip;
        switch (feedModel.getFeedType()) {
            case 1:
                clip = ClipData.newPlainText("feedContent", feedModel.getFeedContent());
                clipboard.setPrimaryClip(clip);
                // Empty text is still placed on the clipboard, but no toast is shown.
                if (!feedModel.getFeedContent().equals("")) {
                    ToastUtil.show(mContext, "复制成功");
                }
                break;
            case 2:
                clip = ClipData.newPlainText("feedLink", Constant.SHARE_FEED_LINK + feedModel.feedId);
                clipboard.setPrimaryClip(clip);
                ToastUtil.show(mContext, "复制链接成功");
                break;
            case 3:
                clip = ClipData.newPlainText("feedLink", Constant.SHARE_FEED_LINK + feedModel.feedId);
                clipboard.setPrimaryClip(clip);
                ToastUtil.show(mContext, "复制链接成功");
                break;
            case 4:
                clip = ClipData.newPlainText("feedLink", Constant.SHARE_FEED_LINK + feedModel.feedId);
                clipboard.setPrimaryClip(clip);
                ToastUtil.show(mContext, "复制链接成功");
                break;
        }
    }

    /**
     * Asks for confirmation, then sends the delete request behind a blocking progress dialog.
     * position is the mFeedList index captured when the menu opened. On success that entry is
     * removed, the list redraws, a toast confirms, and LocalNotificationManager sends a delete
     * broadcast.
     */
    private void deleteFeed(final FeedModel feedModel, final int position) {
        new AlertDialog.Builder(mContext)
                .setTitle("确认删除")
                .setMessage("确定删除吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        DialogUtil.startDeletingDialog(mContext);
                        RequestDeleteFeed req = new RequestDeleteFeed(feedModel.getFeedId(), PreferenceUtil.getCurrentUserId(), feedModel.getTeamId());
                        NetworkUtil.asyncPost(mContext, 4, req, new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int code, Header[] header, byte[] responseBody) {
                                DialogUtil.finishDialog();
                                ResponseToPost resp = new Gson().fromJson(new String(responseBody), ResponseToPost.class);
                                if (resp != null && resp.getCode() == 0) {
                                    mFeedList.remove(position);
                                    notifyDataSetChanged();
                                    ToastUtil.show(mContext, "删除成功");
                                    LocalNotificationManager.sendDeleteFeedBroadCast((Activity) mContext);
                                }
                                // Code 4002 forces a logout; other error codes only close the
                                // progress dialog.
                                if (resp != null && resp.getCode() == 4002) {
                                    JurisdictionUtil.ForceLogOut(mContext);
                                }
                            }

                            @Override
                            public void onFailure(int code, Header[] header, byte[] responseBody, Throwable arg3) {
                                // A transport failure closes the progress dialog and leaves the
                                // list unchanged.
                                DialogUtil.finishDialog();
                            }
                        });
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Toggles the team's pinned feed. Unpinning sends 0 as the feed id, and pinning sends this
     * feed's id. The local flags change only after the server answers with code 0.
     */
    private void updateTopFeed(final FeedModel feed, final int position) {
        RequestUpdateTopFeed req;

        if (feed.isTopFeed > 0) {//## 取消置顶##
            req = new RequestUpdateTopFeed(PreferenceUtil.getCurrentUserId(), mTeamModel.getTeamId(), 0);
        } else {
            req = new RequestUpdateTopFeed(PreferenceUtil.getCurrentUserId(), mTeamModel.getTeamId(), feed.feedId);
        }

        NetworkUtil.asyncPost(128, req, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String jsonData = new String(responseBody);
                ResponseToPost resp = new Gson().fromJson(jsonData, ResponseToPost.class);
                if (resp != null && resp.getCode() == 0) {
                    // The branch reads the flag before it is changed below, so it matches the
                    // request that was sent.
                    if (feed.getIsTopFeed() > 0) {///##原先是置顶状态则取消置顶##
                        ToastUtil.show(mContext, "取消置顶成功");
                        mFeedList.get(position).setIsTopFeed(0);///##更新##
                        notifyDataSetChanged();
                    } else {
                        ToastUtil.show(mContext, "置顶成功");
                        mFeedList.get(position).setIsTopFeed(1);///##更新##
                        // Example: pinning index 3 sets that entry to 1 and clears index 0.
                        // Pinning index 0 sets only index 0.
                        if (position != 0) {///##假定原置顶Feed位于第一个##
                            mFeedList.get(0).setIsTopFeed(0);///##原本第一个取消置顶##
                        }
                        notifyDataSetChanged();
                    }
                } else if (resp != null && resp.getCode() == 4002) {
                    JurisdictionUtil.ForceLogOut(mContext);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }

    /**
     * Chooses the bottom buttons by mode. Mode 5 passes position - 1 because
     * setupShareCommentLikeButton reads mFeedList directly. The mode 3, 4, 6 and 7 builders read
     * through getItem and take the row position. Other modes leave the buttons as inflated or as
     * last bound.
     */
    private void setupBottomButton(final int position, TMIButton shareButton, TMIButton commentButton, TMIButton likeButton) {
        switch (mType) {
            case 1:
            case 2:
                setupShareCommentLikeButton(position, shareButton, commentButton, likeButton);
                break;
            case 3:
                setupPassRefuseButton(position, shareButton, commentButton, likeButton);
                break;
            case 4:
                setupRevokeButton(position, shareButton, commentButton, likeButton);
                break;
            case 5:
                setupShareCommentLikeButton(position-1, shareButton, commentButton, likeButton);
                break;
            case 6:
                setupRemoveShieldButton(position, shareButton, commentButton, likeButton);
                break;
            case 7:
                setupResendShieldButton(position, shareButton, commentButton, likeButton);
                break;
            default:
                break;
        }
    }

    /**
     * Binds share, comment and like for the feed at list index position. A feed with id 0 is still
     * being sent and ignores all three taps. A feedType above 4 cannot be shared and shows a toast
     * instead.
     */
    private void setupShareCommentLikeButton(final int position, TMIButton shareButton, TMIButton commentButton, final TMIButton likeButton) {
        final FeedModel feedModel = mFeedList.get(position);
        final boolean supported = feedModel.getFeedType() <= 4;
        final boolean sending = feedModel.getFeedId() == 0;///##如果feedId为0，则表示这条Feed为投稿发送中Feed，需要另作处理##

        shareButton.setText("分享");
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!sending) {
                    if (supported) {
                        setupShareDialog(feedModel);
                    } else {
                        ToastUtil.show(mContext, "不支持分享未知类型");
                    }
                }
            }
        });
        // The comment count is appended only when positive: 3 comments show 评论 3, and zero shows
        // 评论.
        commentButton.setText("评论" + (feedModel.commentSum > 0 ? " " + feedModel.commentSum : ""));
        commentButton.setOnClickListener(new View.OnClickListener() {
                                             @Override
                                             public void onClick(View v) {
                                                 if (!sending) {
                                                     // With existing comments and a known type, the tap
                                                     // opens the detail screen. Otherwise it opens the
                                                     // comment editor for a result, with request code 1
                                                     // and the list index as the position extra.
                                                     if (supported && feedModel.commentSum != 0) {
                                                         if (feedModel.getFeedId() != 0) {///##如果feedId为0，则表示这条Feed为投稿发送中Feed，需要另作处理##
                                                             Intent intent = new Intent(mContext, FeedActivity.class);
                                                             Bundle bundle = new Bundle();
                                                             bundle.putSerializable("feed", feedModel);
                                                             intent.putExtras(bundle);
                                                             mContext.startActivity(intent);
                                                             ((Activity) mContext).overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
                                                         }
                                                     } else {///**评论Sum==0或者不支持该类型，直接跳转到评论功能*/
                                                         Intent intent = new Intent(mContext, EditCommentActivity.class);
                                                         intent.putExtra("feedId", feedModel.feedId);
                                                         intent.putExtra("position", position);
                                                         ((Activity) mContext).startActivityForResult(intent, 1);
                                                         ((Activity) mContext).overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
                                                     }
                                                 }
                                             }
                                         }

        );

        // likedUserId 0 means not liked: a grey label with the count when positive. Otherwise the
        // label is red with the liked text, so likeSum 5 shows 赞 5 or 已赞 5.
        if (feedModel.likedUserId == 0) {
            likeButton.setText("赞" + (feedModel.likeSum > 0 ? " " + feedModel.likeSum : ""));
            likeButton.setTextColor(Color.argb(255, 112, 112, 112));
        } else {
            likeButton.setText("已赞 " + feedModel.likeSum);
            likeButton.setTextColor(Color.rgb(219, 56, 37));
        }

        likeButton.setOnClickListener(new View.OnClickListener()

                                      {
                                          @Override
                                          public void onClick(View v) {
                                              if (!sending) {
                                                  thumbUp(feedModel, position);
                                              }
                                          }
                                      }

        );
    }

    /**分享弹窗*/
    private void setupShareDialog(final FeedModel feedModel) {
        // The item order fixes the which index handled below: 0 to 4 call share helpers, and 5
        // copies the link. Each choice is also logged through StatisticsUtil with its own channel
        // key and the feed.
        final String[] items = {"微信朋友圈", "微信好友", "QQ 空间", "QQ 好友", "新浪微博", "复制分享链接"};
        new AlertDialog.Builder(mContext)
                .setTitle("分享到")
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                // Feed types 2 and 3 pass 0 as the last argument, and other types
                                // pass 2. The first argument is 1 for this entry and 0 for the
                                // next.
                                if (feedModel.feedType == 2 || feedModel.feedType == 3) {
                                    WeiXinUtil.shareFeedToWeiXin(1, feedModel, 0);
                                } else {
                                    WeiXinUtil.shareFeedToWeiXin(1, feedModel, 2);
                                }
                                StatisticsUtil.markShare((Activity) mContext, "wxTimeline", feedModel);
                                break;
                            case 1:
                                if (feedModel.feedType == 2 || feedModel.feedType == 3) {
                                    WeiXinUtil.shareFeedToWeiXin(0, feedModel, 0);
                                } else {
                                    WeiXinUtil.shareFeedToWeiXin(0, feedModel, 2);
                                }
                                StatisticsUtil.markShare((Activity) mContext, "wxSession", feedModel);
                                break;
                            case 2:
                                // These two entries pass 2 only for article feeds (type 4) and 0
                                // otherwise, a different split from the other targets.
                                if (feedModel.feedType == 4) {
                                    ShareSDKUtil.shareToQZone(mContext, feedModel, 2);
                                } else {
                                    ShareSDKUtil.shareToQZone(mContext, feedModel, 0);
                                }
                                StatisticsUtil.markShare((Activity) mContext, "QZone", feedModel);
                                break;
                            case 3:
                                if (feedModel.feedType == 4) {
                                    ShareSDKUtil.shareToQQ(mContext, feedModel, 2);
                                } else {
                                    ShareSDKUtil.shareToQQ(mContext, feedModel, 0);
                                }
                                StatisticsUtil.markShare((Activity) mContext, "QQSession", feedModel);
                                break;
                            case 4:
                                if (feedModel.feedType == 2 || feedModel.feedType == 3) {
                                    // The Weibo path also needs the Activity, the SSO handler and
                                    // the share API built in the constructor.
                                    WeiBoUtil.shareFeedToWeiBo((Activity) mContext, mSsoHandler, feedModel, iWeiboShareAPI, 0);
                                } else {
                                    WeiBoUtil.shareFeedToWeiBo((Activity) mContext, mSsoHandler, feedModel, iWeiboShareAPI, 2);
                                }
                                StatisticsUtil.markShare((Activity) mContext, "weibo", feedModel);
                                break;
                            case 5:
                                copyFeedURL(feedModel);
                                StatisticsUtil.markShare((Activity) mContext, "copy", feedModel);
                                break;
                            default:
                                break;
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Copies the share link for any feed type, unlike copyFeed, which copies the text content for
     * type 1.
     */
    private void copyFeedURL(FeedModel feedModel) {
        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip;
        String urlString = Constant.SHARE_FEED_LINK + feedModel.feedId;
        clip = ClipData.newPlainText("feedContent", urlString);
        clipboard.setPrimaryClip(clip);
        if (!urlString.equals("")) {
            ToastUtil.show(mContext, "复制成功");
        }
    }

    /**
     * Likes or unlikes optimistically. The count and likedUserId change and the list redraws
     * before the request, and a response that is null or carries a non-zero code reverses the
     * change. position is the mFeedList index.
     */
    private void thumbUp(FeedModel feedModel, final int position) {
        boolean likeOrNot = feedModel.likedUserId != 0;
        if (!likeOrNot) {//##如果未赞##
            // Example: likeSum 4 and not liked becomes 5, with likedUserId set to the current
            // user. A failing code returns the entry to 4 and 0.
            mFeedList.get(position).likeSum = mFeedList.get(position).likeSum + 1;
            mFeedList.get(position).likedUserId = PreferenceUtil.getCurrentUserId(mContext);
            notifyDataSetChanged();///##提前修改UI##

            RequestCreateFeedLike req = new RequestCreateFeedLike(PreferenceUtil.getCurrentUserId(), feedModel.feedId);

            NetworkUtil.asyncPost(20, req, new AsyncHttpResponseHandler() {//赞feed接口

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String response = new String(responseBody);
                    UserFeedCreateOrRemoveLikeModel resp = new Gson().fromJson(response, UserFeedCreateOrRemoveLikeModel.class);
                    if (resp == null || resp.getCode() != 0) {
                        mFeedList.get(position).likeSum--;///##回滚前面的数据操作##
                        mFeedList.get(position).likedUserId = 0;///##回滚前面的数据操作##
                        notifyDataSetChanged();///##回滚前面的UI修改##
                        ToastUtil.show(mContext, "服务器错误");
                    }
                    // Code 4002 forces a logout after the rollback above. Only code 0 records the
                    // like in statistics.
                    if (resp != null && resp.getCode() == 4002) {
                        JurisdictionUtil.ForceLogOut(mContext);
                    }
                    if (resp != null && resp.getCode() == 0) {
                        StatisticsUtil.markCreateLike((Activity) mContext);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // A transport failure shows the HTTP status code in a toast.
                    ToastUtil.show(mContext, statusCode);
                }
            });
        } else {//##如果已赞##
            // Unliking sends the same request class under a different code, 21 instead of 20. The
            // count drops first, so 5 liked becomes 4 with likedUserId 0.
            mFeedList.get(position).likeSum = mFeedList.get(position).likeSum - 1;
            mFeedList.get(position).likedUserId = 0;
            notifyDataSetChanged();///##提前修改UI##

            RequestCreateFeedLike req = new RequestCreateFeedLike(PreferenceUtil.getCurrentUserId(), feedModel.feedId);

            NetworkUtil.asyncPost(21, req, new AsyncHttpResponseHandler() {//删除赞feed接口

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String response = new String(responseBody);
                    UserFeedCreateOrRemoveLikeModel resp = new Gson().fromJson(response, UserFeedCreateOrRemoveLikeModel.class);
                    // A failing code restores the count and the current user's id, so the row
                    // shows as liked again.
                    if (resp == null || resp.getCode() != 0) {
                        mFeedList.get(position).likeSum++;///##回滚前面的数据操作##
                        mFeedList.get(position).likedUserId = PreferenceUtil.getCurrentUserId();///##回滚前面的数据操作##
                        notifyDataSetChanged();///##回滚前面的UI修改##
                        ToastUtil.show(mContext, "服务器错误");
                    }
                    if (resp != null && resp.getCode() == 4002) {
                        JurisdictionUtil.ForceLogOut(mContext);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    ToastUtil.show(mContext, statusCode);
                }
            });
        }
    }

    /**审核流程*/
    private void setupPassRefuseButton(final int position, TMIButton shareButton, TMIButton commentButton, TMIButton likeButton) {
        // Approve/reject mode: share is hidden, and the comment and like buttons are relabelled to
        // approve and reject for this row's feed.
        final FeedModel feedModel = (FeedModel) getItem(position);
        shareButton.setVisibility(View.GONE);
        commentButton.setText("通过");
        likeButton.setText("拒绝");
        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reviewFeed(feedModel.getFeedId(), 1);
            }
        });
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1 approves. -2, like any value other than 1 in reviewFeed, rejects.
                reviewFeed(feedModel.getFeedId(), -2);
            }
        });
    }

    /**
     * Sends approve or reject with one shared handler behind a progress dialog. On code 0 the
     * handled feed is removed from mFeedList by id rather than by position, so the right entry
     * goes even if positions have shifted since binding.
     */
    private void reviewFeed(final int feedId, int reviewed) {
        DialogUtil.startChangingDialog(mContext);

        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                DialogUtil.finishDialog();
                String jsonData = new String(responseBody);
                ResponseToPost resp = new Gson().fromJson(jsonData, ResponseToPost.class);
                if (resp != null && resp.getCode() == 0) {
                    for (int i = 0; i < mFeedList.size(); i++) {
                        if (mFeedList.get(i).getFeedId() == feedId) {
                            mFeedList.remove(i);
                        }
                    }
                    notifyDataSetChanged();
                    ToastUtil.show(mContext, "处理成功！");
                } else if (resp != null && resp.getCode() == 4002) {
                    JurisdictionUtil.ForceLogOut(mContext);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                DialogUtil.finishDialog();
            }
        };

        if (reviewed == 1) {//##审核通过##
            RequestApproveFeedToBeReviewed req = new RequestApproveFeedToBeReviewed(feedId, PreferenceUtil.getCurrentUserId());
            NetworkUtil.asyncPost(142, req, handler);
        } else {//##否则是审核拒绝##
            RequestRejecteFeedToBeReviewed req = new RequestRejecteFeedToBeReviewed(feedId, PreferenceUtil.getCurrentUserId());
            NetworkUtil.asyncPost(143, req, handler);
        }
    }

    /**
     * Revoke mode: only the like button remains visible, relabelled to revoke, and a tap sends
     * revokeFeed for this row's feed.
     */
    private void setupRevokeButton(final int position, TMIButton shareButton, TMIButton commentButton, TMIButton likeButton) {
        final FeedModel feedModel = (FeedModel) getItem(position);
        shareButton.setVisibility(View.GONE);
        commentButton.setVisibility(View.GONE);
        likeButton.setText("撤销");
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                revokeFeed(feedModel.getFeedId());
            }
        });
    }

    /**
     * Shield-list mode: the button removes the id from ShieldDatabase and drops the row locally,
     * with no server call. Afterwards getCount in other modes no longer filters that feed.
     */
    private void setupRemoveShieldButton(final int position, TMIButton shareButton, TMIButton commentButton, TMIButton likeButton) {
        final FeedModel feedModel = (FeedModel) getItem(position);
        shareButton.setVisibility(View.GONE);
        commentButton.setVisibility(View.GONE);
        likeButton.setText("撤销");
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShieldDatabase.DeleteShieldFeedFromDB(feedModel.getFeedId());
                mFeedList.remove(position);
                notifyDataSetChanged();
            }
        });
    }

    private void setupResendShieldButton(final int position, TMIButton shareButton, TMIButton commentButton, TMIButton likeButton) {
        final FeedModel feedModel = (FeedModel) getItem(position);
        shareButton.setVisibility(View.GONE);
        commentButton.setVisibility(View.GONE);
        likeButton.setText("重新发布");
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Revokes a rejected feed behind a progress dialog. Code 0 removes it by id. Both 4002 and
     * 1003 force a logout here, while reviewFeed checks only 4002.
     */
    private void revokeFeed(final int feedId) {
        DialogUtil.startChangingDialog(mContext);
        RequestRevokeFeedRejected req = new RequestRevokeFeedRejected(feedId, PreferenceUtil.getCurrentUserId());
        NetworkUtil.asyncPost(144, req, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                DialogUtil.finishDialog();
                String jsonData = new String(responseBody);
                ResponseToPost resp = new Gson().fromJson(jsonData, ResponseToPost.class);
                if (resp != null && resp.getCode() == 0) {
                    for (int i = 0; i < mFeedList.size(); i++) {
                        if (mFeedList.get(i).getFeedId() == feedId) {
                            mFeedList.remove(i);
                        }
                    }
                    notifyDataSetChanged();
                    ToastUtil.show(mContext, "撤销成功");
                } else if (resp != null && (resp.getCode() == 4002 || resp.getCode() == 1003)) {
                    JurisdictionUtil.ForceLogOut(mContext);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                DialogUtil.finishDialog();
            }
        });
    }

    /**
     * Grid adapter for picture feeds. It provides one cell per image, padded with blank cells so a
     * three-column grid ends on a full row. Blank cells still open the feed's detail screen.
     */
    public class PictureFeedGridAdapter extends BaseAdapter {
        private List<String> pictureList;
        private FeedModel feedModel;

        public PictureFeedGridAdapter(FeedModel feedModel) {
            // Parses the feed's JSON again to get the image URL list, independent of the parse in
            // getPictureFeedView.
            final FeedContentModel.PictureFeedContentModel feedContent = new Gson().fromJson(feedModel.feedContent, FeedContentModel.PictureFeedContentModel.class);

            pictureList = feedContent.imgList;
            this.feedModel = feedModel;
        }

        @Override
        public int getCount() {
            int count = 9;
            // Padding: 5 images give 6 cells, and 7 or 8 give 9. Counts of 2 and 4 use two columns
            // and need no filler, and 3, 6 and 9 already fill their rows.
            switch (pictureList.size()) {
                case 5:
                    count = 6;//1~3 4~6
                    break;
                case 7:
                case 8:
                    count = 9;//1~3 4~6 7~9
                    break;
                default:
                    count = pictureList.size();
                    break;
            }

            return count;
        }

        @Override
        public int getItemViewType(int position) {
            // Cells past the image list are blank fillers and use the blank view.
            if (position < pictureList.size()) {
                return 0;//pic
            } else {
                return 1;//blank
            }
        }

        @Override
        public Object getItem(int position) {
            if (position < pictureList.size()) {
                return pictureList.get(position);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {//适合纯图片类别的Feed显示
            View tmpView;
            if (getItemViewType(position) == 0) {
                tmpView = getGridView(position, convertView, parent);
            } else {
                tmpView = getBlankView(position, convertView, parent);
            }

            return tmpView;
        }

        /**
         * Shows the image at position; a tap opens the full-screen viewer on that image.
         */
        private View getGridView(final int position, View convertView, ViewGroup parent) {
            PictureFeedGridViewHolder viewHolder;

            if (convertView == null || convertView.getTag() == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.gridview_item_picture_feed, null);
                viewHolder = new PictureFeedGridViewHolder();
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.gridViewItemPictureFeed);
                convertView.setTag(viewHolder);
            } else {
                try {
                    viewHolder = (PictureFeedGridViewHolder) convertView.getTag();
                } catch (ClassCastException e) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.gridview_item_picture_feed, null);
                    viewHolder = new PictureFeedGridViewHolder();
                    viewHolder.imageView = (ImageView) convertView.findViewById(R.id.gridViewItemPictureFeed);
                    convertView.setTag(viewHolder);
                }
            }

            ImageUtil.displayCommonImage(pictureList.get(position), viewHolder.imageView);
            viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, DisplayFeedImageActivity.class);
                    // Wraps every URL in an image-text pair with empty text. It then passes the
                    // list, the tapped position as the current page, and 2 as the type.
                    List<FeedContentModel.ImageTextPair> imageTextPairList = new ArrayList<FeedContentModel.ImageTextPair>();
                    for (int i = 0; i < pictureList.size(); i++) {
                        FeedContentModel.ImageTextPair imageTextPair = new FeedContentModel.ImageTextPair();
                        imageTextPair.img = pictureList.get(i);
                        imageTextPair.txt = "";
                        imageTextPairList.add(imageTextPair);
                    }
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("imageTextPairList", (Serializable) imageTextPairList);
                    intent.putExtras(bundle);
                    intent.putExtra("currentPage", position);
                    intent.putExtra("type", 2);
                    mContext.startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
                }
            });

            return convertView;
        }

        /**
         * Filler cell: a tap opens the feed's detail screen, except for feeds still being sent (id
         * 0).
         */
        private View getBlankView(final int position, View convertView, ViewGroup parent) {
            BlankViewHolder blankViewHolder;

            if (convertView == null || convertView.getTag() == null) {
                convertView = mInflater.inflate(R.layout.null_row_in_gridview, parent, false);
                blankViewHolder = new BlankViewHolder();
                blankViewHolder.linearLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout);
            } else {
                try {
                    blankViewHolder = (BlankViewHolder) convertView.getTag();
                } catch (ClassCastException e) {
                    convertView = mInflater.inflate(R.layout.null_row_in_gridview, parent, false);
                    blankViewHolder = new BlankViewHolder();
                    blankViewHolder.linearLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout);
                }
            }

            blankViewHolder.linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (feedModel.getFeedId() != 0) {
                        Intent intent = new Intent(mContext, FeedActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("feed", feedModel);
                        intent.putExtras(bundle);
                        mContext.startActivity(intent);
                        ((Activity) mContext).overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
                    }
                }
            });

            return convertView;
        }

        class PictureFeedGridViewHolder {
            ImageView imageView;
        }

        class BlankViewHolder {
            LinearLayout linearLayout;
        }

    }

    /**
     * Holder for the text layout, shared by text feeds and the unknown-type fallback.
     */
    public static class TextViewHolder {
        TMITextView isTOP;
        ImageView teamLogo;
        TMITextView teamName;
        TMITextView userName;
        TMITextView createTime;
        TMITextView suffix;
        TMIAutoLinkTextView textContent;
        TMIButton shareButton;
        TMIButton commentButton;
        TMIButton likeButton;
        RelativeLayout iconVMenu;
    }

    /**
     * Holder for image-card rows. relativeLayout is the card area tapped to open the detail
     * screen, and textPage is the page counter.
     */
    public static class ImageViewHolder {
        TMITextView isTOP;
        RelativeLayout relativeLayout;
        ImageView teamLogo;
        TMITextView teamName;
        TMITextView userName;
        TMITextView createTime;
        TMITextView suffix;
        FeedViewPager imageViewPager;
        TMITextView textPage;
        TMIButton shareButton;
        TMIButton commentButton;
        TMIButton likeButton;
        RelativeLayout iconVMenu;
    }

    /**
     * Holder for picture-grid rows. The grid gets a new adapter, size and column count on each
     * bind.
     */
    public static class PictureViewHolder {
        TMITextView isTOP;
        RelativeLayout relativeLayout;
        ImageView teamLogo;
        TMITextView teamName;
        TMITextView userName;
        TMITextView createTime;
        TMITextView suffix;
        TMIAutoLinkTextView textContent;
        GridView pictureGrid;
        TMIButton shareButton;
        TMIButton commentButton;
        TMIButton likeButton;
        RelativeLayout iconVMenu;
    }

    /**
     * Holder for article rows. The cover is resized to 16:9 on each bind.
     */
    public static class ArticleViewHolder {
        TMITextView isTOP;
        ImageView teamLogo;
        TMITextView teamName;
        TMITextView userName;
        TMITextView createTime;
        TMITextView suffix;
        TMITextView textTitle;
        ImageView imageCover;
        TMIAutoLinkTextView textAbstract;
        TMIButton shareButton;
        TMIButton commentButton;
        TMIButton likeButton;
        RelativeLayout iconVMenu;
    }

    /**
     * Holder for the team header. imageLoadingIcon is the spinner shown over the relation button
     * while a follow or unfollow request runs.
     */
    private class TeamHeaderViewHolder {
        ImageView imageViewCover;
        ImageView imageViewTeamLogo;
        TMITextView textViewTeamName;
        TMITextView textViewTeamSlogan;
        TMITextView textViewTeamDisplayId;
        TMITextView textViewCreateTime;
        TMIButton buttonRelation;
        ImageView imageLoadingIcon;
    }
}
