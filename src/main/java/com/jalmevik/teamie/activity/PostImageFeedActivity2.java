/*
 * Composes and uploads an image post: the user adds up to ten pictures from the camera or the
 * gallery, each cropped to 16:9 into a folder on external storage, and can caption each one in a
 * separate editor. The target team is either passed in the launching intent, which locks the
 * title, or picked from a drop-down grid that lists joined teams first and then followed teams.
 * mImageFeedList drives both the image grid and whether the publish button is enabled, and
 * mSelectedTeam with sendWithoutReview decides the button label and the notification texts.
 * Publishing closes the activity as soon as the upload starts. The upload callbacks then report
 * through status-bar notifications and CommonUtil.whenPostFeed, and save the feed as a draft when
 * the upload fails.
 */
package com.jalmevik.teamie.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cropImage.CropImageActivity;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.database.feedDraftDatabase;
import com.jalmevik.teamie.manager.ThemeManager;
import com.jalmevik.teamie.model.FeedContentModel;
import com.jalmevik.teamie.model.FeedModel;
import com.jalmevik.teamie.model.TeamModel;
import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.protocol.request.RequestCreateFeedWithPic;
import com.jalmevik.teamie.protocol.request.RequestGetFollowedTeams;
import com.jalmevik.teamie.protocol.request.RequestGetJoinedTeams;
import com.jalmevik.teamie.protocol.response.ResponseCreateFeed;
import com.jalmevik.teamie.protocol.response.ResponseGetFollowedTeams;
import com.jalmevik.teamie.protocol.response.ResponseGetJoinedTeams;
import com.jalmevik.teamie.protocol.response.ResponseToPost;
import com.jalmevik.teamie.util.AuthorityUtil;
import com.jalmevik.teamie.util.CommonUtil;
import com.jalmevik.teamie.util.CommonViewUtil;
import com.jalmevik.teamie.util.DialogUtil;
import com.jalmevik.teamie.util.DiskImageLoader;
import com.jalmevik.teamie.util.ImageUtil;
import com.jalmevik.teamie.util.JurisdictionUtil;
import com.jalmevik.teamie.util.PreferenceUtil;
import com.jalmevik.teamie.util.ScreenUtils;
import com.jalmevik.teamie.util.StatisticsUtil;
import com.jalmevik.teamie.util.StatusBarUtil;
import com.jalmevik.teamie.util.ToastUtil;
import com.jalmevik.teamie.view.base.GridViewFitScrollView;
import com.jalmevik.teamie.view.base.TMIButton;
import com.jalmevik.teamie.view.base.TMITextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Only one activity instance drives the whole flow. Picker, camera, crop and caption results all
 * come back through onActivityResult and are told apart by request code or, for captions, by
 * result code.
 */
public class PostImageFeedActivity2 extends FragmentActivity {

    /**
     * *****图片裁剪功能相关变量*****
     */
    public static final String IMAGE_UNSPECIFIED = "image/*";
    /**
     * Compared against the result code, not the request code: the caption editor is started with
     * request code 0 and signals a caption by returning this value.
     */
    private static final int GET_IMAGE_FEED_TEXT = 10;
    /**
     * Equals Activity.RESULT_CANCELED (0), so onActivityResult uses it to skip every cancelled
     * result.
     */
    public static final int NONE = 0;
    /**
     * Request codes for camera capture, gallery pick and crop; each arrives back in
     * onActivityResult.
     */
    public static final int PHOTOGRAPH = 1;// 拍照
    public static final int PHOTOZOOM = 2; // 缩放
    public static final int PHOTORESOULT = 3;// 结果
    /**
     * Written in performCrop and passed to the crop screen as its output path; no other code here
     * reads it.
     */
    private static Uri uritempFile;// 临时路径
    /**
     * Folder under the external storage root; the leading and trailing slashes let it be joined to
     * the root and to a file name by plain concatenation.
     */
    private String FeedPathFolder = "/Qihai/ImageFeeds/";
    /**
     * Timestamp that names the crop output file; performCrop sets it and the PHOTORESOULT branch
     * reads it back to rebuild the same path, so the two must run in that order.
     */
    private long currentTime;

    /**
     * True means the post goes out directly ("发布"); false means it is a submission awaiting review
     * ("投稿"). This changes the button label, the feed's release status and the notifications.
     */
    private boolean sendWithoutReview = false;

    /**
     * *****UI变量*****
     */
    private LinearLayout buttonTitle;
    private CircleImageView tvInfoMidTeamLogo;
    private TMITextView tvInfoMidText;
    private ImageView tvInfoMidArrow;
    private TMIButton buttonLeft, buttonRight;
    /**
     * Cover layer raised over the content while the team grid is folded away; bringing the grid to
     * the front shows the selector.
     */
    RelativeLayout Occlusion;
    GridView imageFeedGrid;
    ImageFeedGridAdapter imageFeedGridAdapter;
    GridViewFitScrollView teamSelectorGrid;
    TeamSelectorGridAdapter teamSelectorGridAdapter;

    /**
     * Rebuilt by setAnimation on every setupActionBar call; unfold records whether the team grid
     * is currently dropped down.
     */
    RotateAnimation rotateDropDown, rotateTakeBack;
    TranslateAnimation translateDropDown, translateTakeBack;
    boolean unfold;

    /**
     * *****界面参数变量*****
     */
    int ScreenWidth;
    /**
     * Raw display size in pixels; ScreenHeight is the slide distance of the team grid, and
     * ScreenWidth sizes the image cells.
     */
    int ScreenHeight;

    /**
     * *****图文列表变量*****
     */
    List<ImageFeedInfo> mImageFeedList = new ArrayList<>();

    /**
     * The selector shows these two lists back to back, joined first; both adapter positions and
     * click positions depend on that order.
     */
    private List<TeamModel> mJoinedTeamList = new ArrayList<TeamModel>();
    private List<TeamModel> mFollowedTeamList = new ArrayList<TeamModel>();

    /**
     * Null until a team comes from the intent or is tapped in the grid; the publish click refuses
     * to send while it is null.
     */
    private TeamModel mSelectedTeam;

    /**
     * Placeholder feed built per publish click; the upload callbacks change its release status and
     * may store it as a draft.
     */
    private FeedModel toPostFeed;

    /**
     * Set when the intent carries a teamId; the title then shows that team and cannot open the
     * selector.
     */
    private boolean getTeamInfo = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeManager.setCurrentTheme(this);
        setContentView(R.layout.activity_post_image_feed);
        ScreenUtils.initScreen(this);
        // -1 is the missing-extra sentinel, so any other teamId counts as a preset team, along
        // with its name, logo and review flag.
        if (getIntent().getIntExtra("teamId", -1) != -1) {
            getTeamInfo = true;
            mSelectedTeam = new TeamModel();
            mSelectedTeam.setTeamId(getIntent().getIntExtra("teamId", -1));
            mSelectedTeam.setTeamName(getIntent().getStringExtra("teamName"));
            mSelectedTeam.setLogoUrl(getIntent().getStringExtra("teamLogo"));
            sendWithoutReview = getIntent().getBooleanExtra("postWithoutReview", false);
        }

        // The size must be known before setupActionBar, because setAnimation uses ScreenHeight for
        // its slide distance.
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        ScreenWidth = wm.getDefaultDisplay().getWidth();
        ScreenHeight = wm.getDefaultDisplay().getHeight();
        // Runs before teamSelectorGrid is assigned. This works here because at creation the branch
        // that animates the grid needs a grid-picked team, and none exists yet.
        setupActionBar();

        //init UI references;
        Occlusion = (RelativeLayout) findViewById(R.id.Occlusion);//遮挡层，点击actionbar选择team时可以产生点击遮挡屏幕的效果
        imageFeedGrid = (GridView) findViewById(R.id.image_feed_grid);
        imageFeedGridAdapter = new ImageFeedGridAdapter(PostImageFeedActivity2.this);
        imageFeedGrid.setAdapter(imageFeedGridAdapter);

        teamSelectorGrid = (GridViewFitScrollView) findViewById(R.id.select_team_to_post);
        teamSelectorGridAdapter = new TeamSelectorGridAdapter(this);
        teamSelectorGrid.setAdapter(teamSelectorGridAdapter);
        teamSelectorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Positions count through joined teams, then followed teams: with 3 joined and 2
                // followed, position 4 maps to followed index 4 - 3 = 1.
                mSelectedTeam = new TeamModel();
                if (position < mJoinedTeamList.size()) {
                    mSelectedTeam = mJoinedTeamList.get(position);
                } else {
                    mSelectedTeam = mFollowedTeamList.get(position - mJoinedTeamList.size());
                }
                // Whether this team allows direct publishing comes from the user's relation to the
                // team and the team's review type.
                sendWithoutReview = AuthorityUtil.getSendAuthority(mSelectedTeam.getRelationType(),
                        mSelectedTeam.getReviewType());

                // Re-inflates the action bar, which folds the grid, shows the chosen team and
                // relabels the publish button.
                setupActionBar();
            }

        });
        // Sends both list requests at once; their replies can arrive in either order and each
        // refreshes the adapter on its own.
        refreshTeamList();

        // A tap on empty grid space folds the selector the same way a second tap on the title
        // does.
        teamSelectorGrid
                .setOnTouchBlankPositionListener(new GridViewFitScrollView.OnTouchBlankPositionListener() {

                    @Override
                    public void onTouchBlank(MotionEvent event) {

                        unfold = false;
                        teamSelectorGrid.startAnimation(translateTakeBack);
                        tvInfoMidArrow.startAnimation(rotateTakeBack);
                        // The 200 ms delay matches the slide duration, so the cover layer returns
                        // to the front only after the grid has slid away.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                Occlusion.bringToFront();
                            }
                        }, 200);
                    }
                });

    }

    /**
     * Fetches joined and followed teams in two independent asynchronous requests that fill the
     * lists behind the selector grid.
     */
    private void refreshTeamList() {
        //joined team
        RequestGetJoinedTeams request_join = new RequestGetJoinedTeams(PreferenceUtil.getCurrentUserId(this));
        NetworkUtil.asyncGet(28, request_join.getParams(),
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        ResponseGetJoinedTeams resp = new Gson().fromJson(new String(responseBody),
                                ResponseGetJoinedTeams.class);
                        // A list is replaced only when the reply has a non-null first entry, so an
                        // empty or unparsable reply keeps the previous contents.
                        if ((resp != null) && (resp.results != null)
                                && (resp.results.size() > 0)
                                && (resp.results.get(0) != null)) {
                            mJoinedTeamList.clear();
                            mJoinedTeamList.addAll(resp.results);
                            teamSelectorGridAdapter.notifyDataSetChanged();

                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        ToastUtil.show(PostImageFeedActivity2.this, statusCode);
                    }
                });

        //followed team
        RequestGetFollowedTeams request_follow = new RequestGetFollowedTeams(PreferenceUtil.getCurrentUserId(this));
        NetworkUtil.asyncGet(29, request_follow.getParams(),
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        ResponseGetFollowedTeams resp = new Gson().fromJson(
                                new String(responseBody), ResponseGetFollowedTeams.class);
                        if ((resp != null) && (resp.results != null)
                                && (resp.results.size() > 0)
                                && (resp.results.get(0) != null)) {
                            mFollowedTeamList.clear();
                            mFollowedTeamList.addAll(resp.results);

                            // Drops followed teams whose submit type is 2. The i-- re-checks the
                            // index after a removal shifted the next team into it: for types [2,
                            // 2, 1], both leading entries are removed and the 1 is kept.
                            for (int i = 0; i < mFollowedTeamList.size(); i++) {
                                if (mFollowedTeamList.get(i).getSubmitType() == 2) {
                                    mFollowedTeamList.remove(i);
                                    i--;
                                }
                            }
                            teamSelectorGridAdapter.notifyDataSetChanged();

                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        ToastUtil.show(PostImageFeedActivity2.this, statusCode);
                    }
                });
    }

    /**
     * Called from onCreate and after each team pick. Each call inflates a new custom action bar
     * and re-binds every button field and listener, so references to the old views become stale.
     */
    private void setupActionBar() {
        setAnimation();
        getActionBar().setDisplayHomeAsUpEnabled(false);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setHomeButtonEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setDisplayShowCustomEnabled(true);
        // Inflated without a parent, so the action bar supplies the layout parameters.
        getActionBar().setCustomView(LayoutInflater.from(PostImageFeedActivity2.this).inflate(R.layout.actionbar_post_feed, null));

        buttonLeft = (TMIButton) findViewById(R.id.buttonLeft);
        buttonLeft.setText("取消");
        buttonLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With images already added, a confirmation dialog handles leaving; with none, the
                // keyboard is hidden and the activity closes at once.
                if (mImageFeedList.size() > 0) {
                    DialogUtil.cancelReminderDialog(PostImageFeedActivity2.this);
                } else {
                    //收起软键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(PostImageFeedActivity2.this.getWindow().getDecorView().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    finish();
                }

            }
        });

        tvInfoMidTeamLogo = (CircleImageView) findViewById(R.id.tvInfoMidTeamLogo);
        tvInfoMidArrow = (ImageView) findViewById(R.id.tvInfoMidArrow);
        tvInfoMidText = (TMITextView) findViewById(R.id.tvInfoMidText);
        buttonTitle = (LinearLayout) findViewById(R.id.tvInfoMid);

        // Preset team: shows its logo and name, hides the arrow and makes the title inert.
        if (getTeamInfo) {
            if ((mSelectedTeam.getLogoUrl() != null)
                    && !(mSelectedTeam.getLogoUrl().equalsIgnoreCase(""))) {
                ImageUtil.displayCommonImage(mSelectedTeam.getLogoUrl(),
                        tvInfoMidTeamLogo);
            } else {
                tvInfoMidTeamLogo
                        .setImageResource(R.drawable.team_logo_default_middle);
            }
            tvInfoMidArrow.setVisibility(View.GONE);
            tvInfoMidText.setText(mSelectedTeam.getTeamName());
            buttonTitle.setClickable(false);

            // Logo shrinks to an 18 dp square with 12 dp margins on the top, right and bottom once
            // a team is shown.
            int logoSize = CommonViewUtil.dp2Px(18);
            int logoMargin = CommonViewUtil.dp2Px(12);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(logoSize,
                    logoSize);
            lp.setMargins(0, logoMargin, logoMargin, logoMargin);
            tvInfoMidTeamLogo.setLayoutParams(lp);
        }

        // Team picked from the grid: folds the grid and shows the team in the title.
        if (!getTeamInfo && (mSelectedTeam != null)) {
            unfold = false;
            teamSelectorGrid.startAnimation(translateTakeBack);
            tvInfoMidArrow.startAnimation(rotateTakeBack);

            tvInfoMidText.setText(mSelectedTeam.getTeamName());
            if ((mSelectedTeam.getLogoUrl() != null)
                    && !(mSelectedTeam.getLogoUrl().equalsIgnoreCase(""))) {
                ImageUtil.displayCommonImage(mSelectedTeam.getLogoUrl(),
                        tvInfoMidTeamLogo);
            } else {
                tvInfoMidTeamLogo
                        .setImageResource(R.drawable.team_logo_default_middle);
            }
            int logoSize = CommonViewUtil.dp2Px(18);
            int logoMargin = CommonViewUtil.dp2Px(12);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(logoSize,
                    logoSize);
            lp.setMargins(0, logoMargin, logoMargin, logoMargin);
            tvInfoMidTeamLogo.setLayoutParams(lp);

            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Occlusion.bringToFront();
                }
            }, 200);
        }
        // Title tap toggles the selector, but only when no team was preset.
        buttonTitle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!getTeamInfo) {
                    // Both lists empty means the earlier fetch failed or returned nothing, so it
                    // is tried again before the grid opens.
                    if ((mJoinedTeamList.size() + mFollowedTeamList.size()) == 0) {
                        refreshTeamList();
                    }
                    if (unfold) {
                        unfold = false;
                        teamSelectorGrid.startAnimation(translateTakeBack);
                        tvInfoMidArrow.startAnimation(rotateTakeBack);

                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                Occlusion.bringToFront();
                            }
                        }, 200);
                    } else {
                        unfold = true;
                        // The grid must be raised above the cover layer before it slides in, or it
                        // would animate underneath it.
                        teamSelectorGrid.bringToFront();
                        teamSelectorGrid.startAnimation(translateDropDown);
                        tvInfoMidArrow.startAnimation(rotateDropDown);
                    }
                }
            }

        });
        buttonRight = (TMIButton) findViewById(R.id.buttonRight);
        buttonRight.setText("发布");
        // Starts disabled for a preset team or when no team is chosen; adding a cropped image in
        // onActivityResult enables it again.
        if (getTeamInfo || (mSelectedTeam == null)) {
            buttonRight.setEnabled(false);
            buttonRight.setTextColor(Color.GRAY);
        }
        // A chosen team that needs review gets the submit label "投稿" instead of "发布".
        if (mSelectedTeam != null) {
            if (!sendWithoutReview)
                buttonRight.setText("投稿");
        }
        if (mImageFeedList != null && mImageFeedList.size() == 0) {
            buttonRight.setEnabled(false);
            buttonRight.setTextColor(Color.GRAY);
        }
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's enabled state is not relied on; the same two conditions are checked
                // again here.
                if (mSelectedTeam == null) {
                    ToastUtil.show(PostImageFeedActivity2.this, "请选择一个Club");
                } else if (mImageFeedList.size() == 0) {
                    ToastUtil.show(PostImageFeedActivity2.this, "至少添加一张图片");
                } else {
                    List<String> mPathList = new ArrayList<String>();
                    List<SendImageFeedModel> mSendImageFeedList = new ArrayList<SendImageFeedModel>();
                    FeedContentModel.ImageTextPair[] imageTextPairs = new FeedContentModel.ImageTextPair[mImageFeedList.size()];
                    for (int i = 0; i < mImageFeedList.size(); i++) {
                        mPathList.add(mImageFeedList.get(i).path);
                        SendImageFeedModel mSendImageFeed = new SendImageFeedModel();
                        imageTextPairs[i] = new FeedContentModel.ImageTextPair();
                        mSendImageFeed.img = "";
                        imageTextPairs[i].img = "file://" + mPathList.get(i);
                        // Missing captions become "" so both JSON forms always carry a string for
                        // txt.
                        if (mImageFeedList.get(i).text == null) {
                            mImageFeedList.get(i).text = "";
                        }
                        mSendImageFeed.txt = mImageFeedList.get(i).text;
                        imageTextPairs[i].txt = mImageFeedList.get(i).text;
                        mSendImageFeedList.add(mSendImageFeed);
                    }
                    final String content = new Gson().toJson(mSendImageFeedList);

                    // The placeholder feed is shown through whenPostFeed before any network reply,
                    // marked as in progress and given feed type 2.
                    toPostFeed = CommonUtil.getToPostFeed(mSelectedTeam);
                    toPostFeed.setReleaseStatus(sendWithoutReview ? "正在发布" : "正在投稿");
                    toPostFeed.setFeedType(2);
                    toPostFeed.setFeedContent(new Gson().toJson(imageTextPairs));

                    CommonUtil.whenPostFeed(PostImageFeedActivity2.this, mSelectedTeam, toPostFeed);
                    if (sendWithoutReview)
                        StatusBarUtil.showNotification(PostImageFeedActivity2.this, "正在发布");
                    else
                        StatusBarUtil.showNotification(PostImageFeedActivity2.this, "正在投稿");

                    RequestCreateFeedWithPic req = new RequestCreateFeedWithPic(PreferenceUtil.getCurrentUserId(PostImageFeedActivity2.this),
                            mSelectedTeam.getTeamId(), content);

                    // Uploads the content along with every image path.
                    NetworkUtil.asyncPost(PostImageFeedActivity2.this, 122, req, mPathList, new AsyncHttpResponseHandler() {
                        @Override
                        public void onStart() {
                            super.onStart();

                            // The activity closes as soon as the upload starts. The callbacks
                            // below still use this activity as their Context and read
                            // mSelectedTeam and toPostFeed after it has finished.
                            finish();
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              byte[] responseBody) {
                            String jsonData = new String(responseBody);
                            ResponseCreateFeed resp = new Gson().fromJson(
                                    jsonData, ResponseCreateFeed.class);
                            // Success needs a non-null first result; anything else goes down the
                            // draft path below.
                            if ((resp != null) && (resp.results != null)
                                    && !(resp.results.isEmpty())
                                    && (resp.results.get(0) != null)) {

                                StatisticsUtil.markCreateFeed(PostImageFeedActivity2.this);
                                if (sendWithoutReview) {

                                    StatusBarUtil.showNotification(PostImageFeedActivity2.this, "发布成功");

                                    // The server's feed is given the team name and logo from the
                                    // selected team before it replaces the placeholder.
                                    FeedModel feedModel = resp.results.get(0);
                                    feedModel.setTeamName(mSelectedTeam.getTeamName());
                                    feedModel.setTeamLogoUrl(mSelectedTeam.getLogoUrl());
                                    CommonUtil.whenPostFeed(PostImageFeedActivity2.this, mSelectedTeam, feedModel);
                                } else {
                                    StatusBarUtil.showNotification(PostImageFeedActivity2.this, "投稿成功");

                                    // Review case: the placeholder itself is re-sent with the
                                    // waiting-for-review status, since no published feed came
                                    // back.
                                    toPostFeed.setReleaseStatus("投稿成功，请等待审核");
                                    CommonUtil.whenPostFeed(PostImageFeedActivity2.this, mSelectedTeam, toPostFeed);
                                }
                            } else {
                                // The reply is parsed again as a generic response; code 4002
                                // forces a logout, and the post is still saved as a draft.
                                ResponseToPost resp_err = new Gson().fromJson(
                                        jsonData, ResponseToPost.class);
                                if ((resp_err != null) && (resp_err.getCode() == 4002)) {
                                    JurisdictionUtil.ForceLogOut(getApplicationContext());
                                }

                                StatusBarUtil.showNotification(PostImageFeedActivity2.this, "发布失败，已存至草稿");

                                toPostFeed.setReleaseStatus("发布失败，请到草稿箱中查看");
                                feedDraftDatabase.InsertFeedDraft(PostImageFeedActivity2.this, toPostFeed);
                                CommonUtil.whenPostFeed(PostImageFeedActivity2.this, mSelectedTeam, toPostFeed);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              byte[] responseBody, Throwable error) {
                            // A transport failure takes the same draft path as a rejected reply,
                            // without the logout check.
                            StatusBarUtil.showNotification(PostImageFeedActivity2.this, "发布失败，已存至草稿");

                            toPostFeed.setReleaseStatus("发布失败，请到草稿箱中查看");
                            feedDraftDatabase.InsertFeedDraft(PostImageFeedActivity2.this, toPostFeed);
                            CommonUtil.whenPostFeed(PostImageFeedActivity2.this, mSelectedTeam, toPostFeed);
                        }
                    });
                }
            }
        });
    }

    @Override
    // 要注意返回的时候，由于要对裁剪完之后的图片显示在当前页面上
    // 所以在回调方法onActivityResult中进行了图片的设置工作
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode != NONE) {
            // Caption result: FeedId is the grid position passed to the editor, and the returned
            // text replaces that image's caption.
            if (resultCode == GET_IMAGE_FEED_TEXT) {
                int pos = data.getIntExtra("FeedId", -1);
                mImageFeedList.get(pos).text = data.getStringExtra("Text");
                imageFeedGridAdapter.notifyDataSetChanged();

            }
            // 拍照
            if (requestCode == PHOTOGRAPH) {
                File picture = new File(Environment.getExternalStorageDirectory()
                        + FeedPathFolder + "tmp.jpg");
                Uri originalUri = Uri.fromFile(picture);

                performCrop(originalUri);
            }

            // Gallery and crop results need the returned intent; super is only reached on this
            // path.
            if (data != null) {
                // 读取相册缩放图片
                if (requestCode == PHOTOZOOM) {
                    Uri uri = data.getData();
                    performCrop(uri);

                }
                // 处理结果
                if (requestCode == PHOTORESOULT) {

                    ImageFeedInfo mImageFeed = new ImageFeedInfo();
                    mImageFeed.path = Environment.getExternalStorageDirectory()
                            .getPath() + FeedPathFolder + currentTime + ".jpg";
                    mImageFeedList.add(mImageFeed);
                    buttonRight.setEnabled(true);
                    buttonRight.setTextColor(Color.WHITE);
                    imageFeedGridAdapter.notifyDataSetChanged();
                }

                super.onActivityResult(requestCode, resultCode, data);
            }
        }

    }

    /**
     * 裁剪图片方法实现
     */
    public void performCrop(Uri uri) {

        String path = CommonUtil.getFilePath(this, uri);

        Intent intent = new Intent(this, CropImageActivity.class);
        //图片路径父目录
        File fileFolder = new File(Environment
                .getExternalStorageDirectory() + FeedPathFolder);
        if (!fileFolder.exists()) {
            fileFolder.mkdirs();
        }
        intent.putExtra("image-path", path);
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 16);
        intent.putExtra("aspectY", 9);
        intent.putExtra("outputX", 1920);
        intent.putExtra("outputY", 1080);
        // Each crop gets a new millisecond file name, so several images never overwrite one
        // another; a currentTime of 123456 yields ".../Qihai/ImageFeeds/123456.jpg".
        currentTime = System.currentTimeMillis();
        uritempFile = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath()
                + FeedPathFolder + currentTime + ".jpg");
        intent.putExtra("output-path", uritempFile.toString());
        startActivityForResult(intent, PHOTORESOULT);
    }

    /**
     * One added image: path to its cropped file, and a caption that stays null until the editor
     * returns one.
     */
    private class ImageFeedInfo {
        String path;
        String text;
    }

    /**
     * Serialized by Gson under the field names img and txt as the upload content.
     */
    private class SendImageFeedModel {
        String img;
        String txt;
    }

    /**
     * Rotations turn the arrow 0→180° and back about its centre. Translations slide the grid in
     * from one screen height above and back out. All last 200 ms, and fillAfter keeps the end
     * state so a folded grid stays off screen.
     */
    private void setAnimation() {
        rotateDropDown = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateDropDown.setDuration(200);
        rotateDropDown.setFillAfter(true);

        rotateTakeBack = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateTakeBack.setDuration(200);
        rotateTakeBack.setFillAfter(true);

        translateDropDown = new TranslateAnimation(0, 0, -ScreenHeight, 0);
        translateDropDown.setDuration(200);
        translateDropDown.setFillAfter(true);

        translateTakeBack = new TranslateAnimation(0, 0, 0, -ScreenHeight);
        translateTakeBack.setDuration(200);
        translateTakeBack.setFillAfter(true);
    }

    /**
     * Holders cache child views on each recycled grid cell through its tag.
     */
    private static class TeamViewHolder {
        CircleImageView teamLogo;
        TMITextView teamName;
    }

    private static class ImageFeedViewHolder {
        ImageView image;
        ImageView btnDelete;
        TMITextView txt;
    }

    private static class SelectorViewHolder {
        LinearLayout layoutSelector;
        ImageView btnPostByCamera;
        ImageView btnPostByPhoto;
    }

    /**
     * Exposes the joined and followed lists as one sequence, joined first, and uses the same index
     * split as the click handler.
     */
    private class TeamSelectorGridAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;

        public TeamSelectorGridAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mJoinedTeamList.size() + mFollowedTeamList.size();
        }

        @Override
        public Object getItem(int position) {
            return position < mJoinedTeamList.size() ? mJoinedTeamList.get(position)
                    : mFollowedTeamList.get(position - mJoinedTeamList.size());
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getTeamView(position, convertView, parent);

        }

        public View getTeamView(int position, View convertView, ViewGroup parent) {

            PostImageFeedActivity2.TeamViewHolder viewHolder;
            // A recycled view without a holder tag is treated like a missing one and inflated
            // afresh.
            if ((convertView == null) || (convertView.getTag() == null)) {
                convertView = mInflater.inflate(
                        R.layout.griditem_select_team_to_post, null);
                viewHolder = new PostImageFeedActivity2.TeamViewHolder();
                viewHolder.teamLogo = (CircleImageView) convertView
                        .findViewById(R.id.team_logo_SelectToPost);
                viewHolder.teamName = (TMITextView) convertView
                        .findViewById(R.id.team_name_SelectToPost);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (PostImageFeedActivity2.TeamViewHolder) convertView
                        .getTag();
            }
            TeamModel tmpTeamModel = (TeamModel) getItem(position);
            if ((tmpTeamModel.getLogoUrl() != null)
                    && !(tmpTeamModel.getLogoUrl().equalsIgnoreCase(""))) {
                ImageUtil.displayCommonImage(tmpTeamModel.getLogoUrl(),
                        viewHolder.teamLogo);
            } else {
                viewHolder.teamLogo
                        .setImageResource(R.drawable.team_logo_default_middle);
            }
            viewHolder.teamName.setText(tmpTeamModel.getTeamName());
            return convertView;

        }
    }

    /**
     * Shows one cell per added image, then an "add" tile offering camera or gallery; view type 0
     * is an image and type 1 is the tile.
     */
    private class ImageFeedGridAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;
        private DiskImageLoader loader = null;

        public ImageFeedGridAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            // The loader is sized to the screen dimensions.
            loader = new DiskImageLoader(ScreenUtils.getScreenW(), ScreenUtils.getScreenH());
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return position < mImageFeedList.size() ? 0 : 1;
        }

        @Override
        public int getCount() {
            // One cell per image plus the add tile, capped at 10: 3 images give 4 cells, 9 give
            // 10, and 10 give 10 with no add tile, so no more images can be added.
            return mImageFeedList.size() < 10 ? mImageFeedList.size() + 1
                    : 10;
        }

        @Override
        public Object getItem(int position) {
            // The add tile has no backing item and yields null.
            return position < mImageFeedList.size() ? mImageFeedList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View mView = null;
            switch (getItemViewType(position)) {
                case 0:
                    mView = getImageFeedView(position, convertView, parent);
                    break;
                case 1:
                    mView = getSelectorView(position, convertView, parent);
                    break;
            }
            return mView;
        }

        public View getImageFeedView(final int position, View convertView, ViewGroup parent) {
            PostImageFeedActivity2.ImageFeedViewHolder viewHolder;
            if ((convertView == null) || (convertView.getTag() == null)) {
                convertView = mInflater.inflate(R.layout.griditem_tv_image_feed, null);
                viewHolder = new PostImageFeedActivity2.ImageFeedViewHolder();
                viewHolder.image = (ImageView) convertView.findViewById(R.id.tvImageFeed);
                viewHolder.btnDelete = (ImageView) convertView.findViewById(R.id.btnDeleteImageFeed);
                viewHolder.txt = (TMITextView) convertView.findViewById(R.id.txtImageFeed);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (PostImageFeedActivity2.ImageFeedViewHolder) convertView.getTag();
            }
            // Cells are half the screen wide with a 16:9 height, width × 9 / 32: on a
            // 1080-pixel-wide screen that is 540 × 303 after integer division.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ScreenWidth / (int) 2, ScreenWidth * 9 / (int) (2 * 16));
            viewHolder.image.setLayoutParams(lp);
            viewHolder.image.setTag(mImageFeedList.get(position).path);
            loader.loadImage(4, mImageFeedList.get(position).path, viewHolder.image);
            viewHolder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the caption editor with the current caption. Its answer comes back
                    // through the GET_IMAGE_FEED_TEXT result code together with this position.
                    Intent intent = new Intent(PostImageFeedActivity2.this, EditImageFeedTextActivity.class);
                    intent.putExtra("FilePath", mImageFeedList.get(position).path);
                    intent.putExtra("FeedId", position);
                    intent.putExtra("formerInput", mImageFeedList.get(position).text);
                    startActivityForResult(intent, 0);
                }
            });
            viewHolder.txt.setText(mImageFeedList.get(position).text);
            viewHolder.btnDelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Removes by the position captured when this cell was bound;
                    // notifyDataSetChanged re-binds every cell, so later cells pick up their
                    // shifted positions.
                    mImageFeedList.remove(position);
                    if (mImageFeedList.size() == 0) {
                        buttonRight.setEnabled(false);
                        buttonRight.setTextColor(Color.GRAY);
                    }
                    imageFeedGridAdapter.notifyDataSetChanged();

                }
            });
            return convertView;
        }

        public View getSelectorView(int position, View convertView, ViewGroup parent) {
            PostImageFeedActivity2.SelectorViewHolder viewHolder;
            if ((convertView == null) || (convertView.getTag() == null)) {
                convertView = mInflater.inflate(R.layout.gridtiem_selector_post_image_feed, null);
                viewHolder = new PostImageFeedActivity2.SelectorViewHolder();
                viewHolder.layoutSelector = (LinearLayout) convertView.findViewById(R.id.layoutSelector);
                viewHolder.btnPostByCamera = (ImageView) convertView.findViewById(R.id.btnPostByCamera);
                viewHolder.btnPostByPhoto = (ImageView) convertView.findViewById(R.id.btnPostByPhoto);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (PostImageFeedActivity2.SelectorViewHolder) convertView.getTag();
            }
            // The add tile uses the same half-width 16:9 size as the image cells.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ScreenWidth / (int) 2, ScreenWidth * 9 / (int) (2 * 16));
            viewHolder.layoutSelector.setLayoutParams(lp);
            viewHolder.btnPostByPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 调用相册
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);

                    startActivityForResult(intent, PHOTOZOOM);
                }
            });
            viewHolder.btnPostByCamera.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 调用照相机
                    Intent intent = new Intent(
                            "android.media.action.IMAGE_CAPTURE");
                    File fileFolder = new File(Environment
                            .getExternalStorageDirectory() + FeedPathFolder);
                    if (!fileFolder.exists()) {
                        fileFolder.mkdirs();
                    }
					/*数据是传递给相机，用来存储拍摄图片的，照片的最终路径为创建TMP.jpg的Uri路径*/
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
                            .fromFile(new File(fileFolder, "tmp.jpg")));

                    startActivityForResult(intent, PHOTOGRAPH);
                }
            });
            return convertView;

        }
    }

    /**
     * Back behaves like the cancel button. The method returns false for every key and never calls
     * the superclass.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mImageFeedList.size() > 0) {
                DialogUtil.cancelReminderDialog(PostImageFeedActivity2.this);
            } else {
                //收起软键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(PostImageFeedActivity2.this.getWindow().getDecorView().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                finish();
            }
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lifecycle hooks hand off to CommonUtil on every resume and pause.
        CommonUtil.whenOnResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        CommonUtil.whenOnPause(this);
    }

    /**
     * Adds the scale-in transition to plain startActivity calls; the startActivityForResult
     * launches in this class do not go through this override.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
    }

    /**
     * Every close uses the scale-out transition, including the one triggered when an upload
     * starts.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.scale_out);
    }
}
