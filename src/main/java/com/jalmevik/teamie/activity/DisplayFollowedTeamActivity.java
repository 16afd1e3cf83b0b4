/*
 * Shows the teams a user follows, either the signed-in user or the user whose id arrives in the
 * "oUserId" extra. onCreate sends one GET, and its success callback fills mTeamList and the
 * parallel ChangingOrNot flags before it attaches the adapter. The adapter's getView draws each
 * row from both lists by position. The follow and unfollow buttons set a row's flag to 1, post a
 * request and clear the flag in the callback, with a redraw each time, so the row shows a spinner
 * and is locked while its request is pending. Tapping a row opens TeamActivity for that team.
 */
package com.jalmevik.teamie.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.manager.ThemeManager;
import com.jalmevik.teamie.model.TeamModel;
import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.protocol.request.RequestFollowTeam;
import com.jalmevik.teamie.protocol.request.RequestGetFollowedTeams;
import com.jalmevik.teamie.protocol.request.RequestGetOtherFollowedTeams;
import com.jalmevik.teamie.protocol.request.RequestUnfollowTeam;
import com.jalmevik.teamie.protocol.response.ResponseGetFollowedTeams;
import com.jalmevik.teamie.protocol.response.ResponseToPost;
import com.jalmevik.teamie.util.CommonUtil;
import com.jalmevik.teamie.util.DialogUtil;
import com.jalmevik.teamie.util.ImageUtil;
import com.jalmevik.teamie.util.PreferenceUtil;
import com.jalmevik.teamie.util.ToastUtil;
import com.jalmevik.teamie.view.base.TMITextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 查看某人所关注的Club列表<br/>
 * <p>
 * 两种用法：<br/>
 * 1、根据自己的userId。<br/>
 * 2、根据某一个人的userId。<br/>
 * </p>
 * 
 */
public class DisplayFollowedTeamActivity extends Activity {

  /**
   * Gets its adapter only in the success callbacks, so the list shows nothing until a response
   * arrives, and stays that way if the request fails.
   */
  ListView             displayCategoryList;
  DisplayFollowedTeamListAdapter mAdapter;
  /**
   * Rows for the adapter; filled once from the response and afterwards changed only in each
   * entry's relation type.
   */
  List<TeamModel>               mTeamList;
  /**
   * Parallel to mTeamList, read by position in getView: 0 means the row is idle and 1 means a
   * follow or unfollow request is pending. It is sized in the success callbacks, one 0 per team,
   * so it always has at least as many entries as the rows getView is asked for.
   */
  List<Integer>                ChangingOrNot;

  private ImageView    buttonLeft;
  private ImageView    buttonRight;
  private TMITextView  textViewTitle;
  /**
   * A single animation shared by every row whose flag is 1.
   */
  RotateAnimation loadingRotate;

  /**
   * Signed-in user's id, read from preferences in onCreate; oUserId stays -1 unless the starting
   * intent carries "oUserId".
   */
  int mUserId;
  int oUserId;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ThemeManager.setCurrentTheme(this);
    setContentView(R.layout.activity_common_team_list_without_swipe);

    setupActionBar();

    mUserId = PreferenceUtil.getCurrentUserId(this);
    /**
     * 首先要取一个int型的oUserId的值
     * 通过这种方法来判断是通过手机的userId还是直接传递过来的oUserId来加载数据
     * 如果oUserId是-1（千万不要是0），则说明将使用手机的userId；
     * 否则项目将会通过oUserId来读取三方列表
     */
    oUserId = getIntent().getIntExtra("oUserId",-1);

    // Rotates about the view's centre from 0 to 54000 degrees over 100000 ms: 54000 / 360 = 150
    // turns in 100 s, a steady 1.5 turns per second under the linear interpolator.
    loadingRotate = new RotateAnimation(0f, 54000f, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f);
    LinearInterpolator lin = new LinearInterpolator();
    loadingRotate.setInterpolator(lin);
    loadingRotate.setDuration(100000);

    // Closed by DialogUtil.finishDialog in both callbacks of whichever request below is sent.
    DialogUtil.startLoadingDialog(this);

    displayCategoryList = (ListView) findViewById(R.id.commonTeamList);
    mAdapter = new DisplayFollowedTeamListAdapter(this);
    mTeamList = new ArrayList<TeamModel>();
    ChangingOrNot = new ArrayList<Integer>();
    //判断使用哪种方式来取数据
    if (oUserId == -1) {
      // 使用手机的userId显示关注的列表
      NetworkUtil.asyncGet(29,
              new RequestGetFollowedTeams(mUserId).getParams(),
              new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                  DialogUtil.finishDialog();

                  // Decodes with the platform default charset. Gson returns null for an empty
                  // body, which is why resp is null-checked before results are read.
                  String jsonData = new String(responseBody);
                  ResponseGetFollowedTeams resp = new Gson().fromJson(jsonData,
                          ResponseGetFollowedTeams.class);
                  if (resp != null && resp.results != null && !resp.results.isEmpty()) {
                    mTeamList.addAll(resp.results);
                  }

                  // One idle flag per loaded team, e.g. three teams give [0, 0, 0], so getView's
                  // ChangingOrNot.get(position) has an entry for every row.
                  for (int i = 0; i < mTeamList.size(); i++) {
                    ChangingOrNot.add(0);
                  }

                  mAdapter.notifyDataSetChanged();
                  // Attaching here rather than in onCreate means getCount is first called after
                  // both lists are filled.
                  displayCategoryList.setAdapter(mAdapter);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                      Throwable error) {
                  // On failure the lists stay empty and no adapter is attached, so only the toast
                  // tells the user anything happened.
                  DialogUtil.finishDialog();
                  ToastUtil.show(DisplayFollowedTeamActivity.this, "无网络连接");
                }
              });
    } else {
      // 使用传递过来的ouserId显示关注的列表
      NetworkUtil.asyncGet(98,
              new RequestGetOtherFollowedTeams(mUserId,oUserId).getParams(),
              new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                  DialogUtil.finishDialog();

                  String jsonData = new String(responseBody);
                  ResponseGetFollowedTeams resp = new Gson().fromJson(jsonData,
                          ResponseGetFollowedTeams.class);
                  if (resp != null && resp.results != null && !resp.results.isEmpty()) {
                    mTeamList.addAll(resp.results);
                  }

                  for (int i = 0; i < mTeamList.size(); i++) {
                    ChangingOrNot.add(0);
                  }

                  mAdapter.notifyDataSetChanged();
                  displayCategoryList.setAdapter(mAdapter);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                      Throwable error) {
                  DialogUtil.finishDialog();
                  ToastUtil.show(DisplayFollowedTeamActivity.this, "无网络连接");
                }
              });
    }

    // getItem reads mTeamList, and startActivity is overridden below, so this launch plays the
    // scale_in transition.
    displayCategoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      public void onItemClick(AdapterView<?> parent, View view,
                              int position, long id) {
        Intent intent = new Intent(DisplayFollowedTeamActivity.this, TeamActivity.class);
        intent.putExtra("team", (TeamModel) mAdapter.getItem(position));
        startActivity(intent);
      }
    });


  }

  /**
   * Replaces the bar's home, icon and title with a custom view holding a title and two image
   * buttons. The buttons are looked up with the activity's findViewById after setCustomView, so
   * this must run after setContentView, as it does in onCreate.
   */
  private void setupActionBar() {
    getActionBar().setDisplayHomeAsUpEnabled(false);
    getActionBar().setDisplayShowHomeEnabled(false);
    getActionBar().setHomeButtonEnabled(false);
    getActionBar().setDisplayShowTitleEnabled(false);
    getActionBar().setDisplayShowCustomEnabled(true);
    getActionBar().setCustomView(
            LayoutInflater.from(this).inflate(R.layout.actionbar_common_text_with_image_button,
                    null));

    buttonLeft = (ImageButton) findViewById(R.id.buttonLeft);
    buttonRight = (ImageButton) findViewById(R.id.buttonRight);
    textViewTitle = (TMITextView) findViewById(R.id.textViewTitle);

    textViewTitle.setText("关注的Club");

    buttonLeft.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        DisplayFollowedTeamActivity.this.finish();
      }
    });

    // INVISIBLE, not GONE, keeps the button's space in the custom bar while hiding it.
    buttonRight.setVisibility(View.INVISIBLE);

  }

  @Override
  protected void onResume() {
    super.onResume();
    // Each lifecycle hook hands the activity to CommonUtil after the superclass call.
    CommonUtil.whenOnResume(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    CommonUtil.whenOnPause(this);
  }

  /**
   * An inner class, so it reads the activity's mTeamList, ChangingOrNot, loadingRotate and
   * mAdapter directly; getItemId is just the position.
   */
  private class DisplayFollowedTeamListAdapter extends BaseAdapter {

    private LayoutInflater mInflater = null;

    public DisplayFollowedTeamListAdapter(Context context) {
      mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
      return mTeamList.size();
    }

    @Override
    public Object getItem(int position) {
      return mTeamList.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      final displayTeamViewHolder viewHolder;
      // A recycled view without a holder tag is treated like a new one and inflated again.
      if (convertView == null || convertView.getTag() == null) {
        convertView = mInflater.inflate(R.layout.listview_item_common_team_list, null);

        viewHolder = new displayTeamViewHolder();
        viewHolder.teamLogo = (ImageView) convertView
                .findViewById(R.id.tvTeamLogo_commonTeamList);
        viewHolder.teamName = (TextView) convertView
                .findViewById(R.id.tvTeamName_commonTeamList);
        viewHolder.isFollowedIcon = (ImageView) convertView
                .findViewById(R.id.iconFollow_commonTeamList);
        viewHolder.btnFollowTeam = (RelativeLayout) convertView
                .findViewById(R.id.btnFollowTeam_commonTeamList);
        viewHolder.loadingIcon = (ImageView) convertView.findViewById(R.id.loading_icon_change_relation);

        convertView.setTag(viewHolder);
      } else {
        viewHolder = (displayTeamViewHolder) convertView.getTag();
      }

      viewHolder.teamName.setText(mTeamList.get(position).getTeamName());

      // A null or empty logo URL falls back to the default avatar drawable instead of loading an
      // image.
      if(mTeamList.get(position).getLogoUrl() != null && !mTeamList.get(position).getLogoUrl().equals(""))
        ImageUtil.displayCommonImage(mTeamList.get(position).getLogoUrl(),
                viewHolder.teamLogo);
      else
        viewHolder.teamLogo.setImageResource(R.drawable.user_avatar_default);

      // A pending row shows and spins the shared animation, hides the relation icon and locks the
      // button. An idle row clears the animation from the recycled view, so a view reused from a
      // pending row stops spinning.
      if(ChangingOrNot.get(position) == 1){
        viewHolder.loadingIcon.setVisibility(View.VISIBLE);
        viewHolder.loadingIcon.startAnimation(loadingRotate);
        viewHolder.btnFollowTeam.setClickable(false);
        viewHolder.isFollowedIcon.setVisibility(View.INVISIBLE);
      }else{
        viewHolder.loadingIcon.setAnimation(null);
        viewHolder.loadingIcon.setVisibility(View.INVISIBLE);
        viewHolder.btnFollowTeam.setClickable(true);
        viewHolder.isFollowedIcon.setVisibility(View.VISIBLE);
      }

      // 0 shows the follow icon and posts a follow, 1 shows the following icon and posts an
      // unfollow, and 2, 32 and 64 show the joined icon and only lock the button.
      switch (mTeamList.get(position).getRelationType()) {
        case 0:/* 未关注团队 */
          viewHolder.isFollowedIcon.setImageResource(R.drawable.relation_btn_follow);
          viewHolder.btnFollowTeam.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
              // The flag is set and the list redrawn before the request goes out, so the spinner
              // appears and the button locks at once. position is final, so the callbacks update
              // the same index the user tapped.
              ChangingOrNot.set(position,1);
              mAdapter.notifyDataSetChanged();
              // Built with PreferenceUtil's no-argument getCurrentUserId rather than the mUserId
              // field.
              RequestFollowTeam req = new RequestFollowTeam(
                      PreferenceUtil.getCurrentUserId(),
                      mTeamList.get(position).getTeamId());
              NetworkUtil.asyncPost(DisplayFollowedTeamActivity.this,
                      13,
                      req,
                      new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              byte[] responseBody) {
                          // On success the flag is cleared and the list refreshed whatever the
                          // response code is; only setting the relation to 1 and the toast depend
                          // on code 0.
                          ChangingOrNot.set(position,0);
                          String jsonData = new String(responseBody);
                          ResponseToPost resp = new Gson().fromJson(jsonData,
                                  ResponseToPost.class);
                          if (resp != null && resp.getCode() == 0) {
                            // Trace: a row at relation 0 is tapped, its flag becomes 1 and the
                            // spinner shows; a response with code 0 sets the flag back to 0 and
                            // the relation to 1, so the next redraw shows the following icon and
                            // an unfollow listener.
                            mTeamList.get(position)
                                    .setRelationType(1);

                            ToastUtil.show(DisplayFollowedTeamActivity.this,
                                    "关注成功！");
                          }
                          mAdapter.notifyDataSetChanged();

                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              byte[] responseBody, Throwable error) {
                          // The failure path clears the flag, keeps relation 0 and refreshes, so
                          // the spinner is removed.
                          ChangingOrNot.set(position,0);
                          // Writes 0 explicitly, so the row redraws with the follow icon and
                          // listener.
                          mTeamList.get(position)
                                  .setRelationType(0);
                          mAdapter.notifyDataSetChanged();
                          ToastUtil.show(DisplayFollowedTeamActivity.this, "ERROR");
                        }
                      });
            }
          });
          break;
        case 1:/* 已经关注团队，未加入 */
          viewHolder.isFollowedIcon.setImageResource(R.drawable.relation_btn_following);
          viewHolder.btnFollowTeam.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
              // The same lock, request and redraw cycle as for following, posted with request code
              // 14.
              ChangingOrNot.set(position,1);
              mAdapter.notifyDataSetChanged();
              RequestUnfollowTeam req = new RequestUnfollowTeam(
                      PreferenceUtil.getCurrentUserId(),
                      mTeamList.get(position).getTeamId());
              NetworkUtil.asyncPost(DisplayFollowedTeamActivity.this,
                      14,
                      req,
                      new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              byte[] responseBody) {
                          String jsonData = new String(responseBody);
                          ResponseToPost resp = new Gson().fromJson(jsonData,
                                  ResponseToPost.class);
                          if (resp != null && resp.getCode() == 0) {
                            // The relation goes back to 0 only when the response code is 0; a
                            // failed or rejected unfollow only unlocks the row.
                            ChangingOrNot.set(position,0);
                            // With relation 0 the row redraws with the follow icon, so the team
                            // stays in the list and can be followed again from here.
                            mTeamList.get(position).setRelationType(0);
                            mAdapter.notifyDataSetChanged();

                            ToastUtil.show(DisplayFollowedTeamActivity.this,
                                    "取消关注成功！");
                          } else {
                            ChangingOrNot.set(position,0);
                            mAdapter.notifyDataSetChanged();
                            ToastUtil.show(DisplayFollowedTeamActivity.this, "ERROR");
                          }

                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              byte[] responseBody, Throwable error) {
                          ChangingOrNot.set(position,0);
                          mAdapter.notifyDataSetChanged();
                          ToastUtil.show(DisplayFollowedTeamActivity.this, "ERROR");
                        }
                      });
            }
          });
          break;
        case 2: /* 已经加入团队 */
        case 32: /* 管理员加入团队 */
        case 64: /* 创建者加入团队 */
          // No listener is set for joined relations; the button is only made unclickable.
          viewHolder.isFollowedIcon.setImageResource(R.drawable.relation_btn_joined);
          viewHolder.btnFollowTeam.setClickable(false);
          break;
      }

      // Setting a click listener above makes the button clickable again, so a row in flight is
      // locked once more here.
      if(ChangingOrNot.get(position) == 1)
        viewHolder.btnFollowTeam.setClickable(false);

      return convertView;
    }

  }

  /**
   * Every launch from this activity, including row taps, animates the new screen with scale_in and
   * leaves this one still.
   */
  @Override
  public void startActivity(Intent intent) {
    super.startActivity(intent);
    overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
  }

  @Override
  public void finish() {
    super.finish();
    // Passing 0 gives the screen underneath no entering animation while this one plays scale_out.
    overridePendingTransition(0, R.anim.scale_out);
  }

/**
 * Caches a row's child views; getView stores it as the row's tag, so the lookups happen only when
 * a row is inflated.
 */
private class displayTeamViewHolder{
ImageView teamLogo;
TextView teamName;
ImageView isFollowedIcon;
RelativeLayout btnFollowTeam;
ImageView loadingIcon;
}
}
