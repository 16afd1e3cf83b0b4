/*
 * Shows the teams of one category, taken from the launching intent, as a list in which each row
 * has a follow or unfollow button. onCreate fetches the teams once behind a loading dialog, and
 * pull-to-refresh repeats the same request; both copy the results into mTeamList and rebuild
 * ChangingOrNot so that it holds one 0 per team. The inner adapter draws rows from those two
 * lists. A tap on a row's button sets that row's flag to 1 and posts a follow or unfollow request,
 * and its reply clears the flag and updates the team's relation type. Tapping a row opens that
 * team in TeamActivity.
 */
package com.jalmevik.teamie.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.jalmevik.teamie.protocol.request.RequestGetTeamsByTeamCategoryId;
import com.jalmevik.teamie.protocol.request.RequestUnfollowTeam;
import com.jalmevik.teamie.protocol.response.ResponseGetTeamsByTeamCategoryId;
import com.jalmevik.teamie.protocol.response.ResponseToPost;
import com.jalmevik.teamie.util.CommonUtil;
import com.jalmevik.teamie.util.DialogUtil;
import com.jalmevik.teamie.util.ImageUtil;
import com.jalmevik.teamie.util.PreferenceUtil;
import com.jalmevik.teamie.util.StatisticsUtil;
import com.jalmevik.teamie.util.ToastUtil;
import com.jalmevik.teamie.view.base.TMIButton;
import com.jalmevik.teamie.view.base.TMITextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class DisplayTeamCategoryActivity extends Activity {

	/**
	 * Read from the intent before setupActionBar runs, because that method puts it into the title
	 * view.
	 */
	String CategoryName;

	private TMIButton buttonLeft;

	private TMITextView textViewTitle;

	ListView displayCategoryList;

	DisplayCategoryListAdapter mAdapter;

	/**
	 * One animation object is shared by every row that shows a spinner, so all such rows turn in
	 * step.
	 */
	RotateAnimation loadingRotate;

	/**
	 * Backs the adapter; it is replaced in place with clear and addAll, so the adapter keeps the
	 * same list reference.
	 */
	List<TeamModel> mTeamList;

	/**
	 * Parallel to mTeamList and indexed by row position: 1 means a follow or unfollow request for
	 * that row is in flight, 0 means the row is idle.
	 */
	List<Integer> ChangingOrNot;

	private LinearLayout linearLayoutOnBlank;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ThemeManager.setCurrentTheme(this);

		setContentView(R.layout.activity_common_team_list);

		Intent intent = getIntent();
		
		// Falls back to -1 when the extra is absent, and that value is still sent in the request
		// below.
		final int CategoryId = intent.getIntExtra("CategoryId", -1);

		StatisticsUtil.markSearchCategory(this, CategoryId);

		CategoryName = intent.getStringExtra("CategoryName");

		// Must follow the read of CategoryName, otherwise the title would be set from null.
		setupActionBar();

		// Turns 54000 degrees over 100000 ms, which is 150 turns at 1.5 turns per second; with the
		// linear interpolator the speed stays constant.
		loadingRotate = new RotateAnimation(0, 54000, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		LinearInterpolator lin = new LinearInterpolator();
		loadingRotate.setInterpolator(lin);
		loadingRotate.setDuration(100000);

		linearLayoutOnBlank = (LinearLayout) this.findViewById(R.id.linearLayout_on_blank);
		// Stays hidden until a reply brings no teams while the list is still empty.
		linearLayoutOnBlank.setVisibility(View.INVISIBLE);

		displayCategoryList = (ListView) findViewById(R.id.commonTeamList);
		mAdapter = new DisplayCategoryListAdapter(this);

		mTeamList = new ArrayList<>();
		ChangingOrNot = new ArrayList<>();

		// The dialog is closed in both callbacks of the request below.
		DialogUtil.startLoadingDialog(this);
		NetworkUtil.asyncGet(46,
				new RequestGetTeamsByTeamCategoryId(CategoryId, PreferenceUtil.getCurrentUserId(DisplayTeamCategoryActivity.this)).getParams(),
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						DialogUtil.finishDialog();

						linearLayoutOnBlank.setVisibility(View.INVISIBLE);
						String jsonData = new String(responseBody);
						ResponseGetTeamsByTeamCategoryId resp = new Gson().fromJson(jsonData, ResponseGetTeamsByTeamCategoryId.class);
						// The results are used only if there is at least one and the first is
						// non-null. Otherwise, if teams were already shown, they are kept; for
						// example, an empty reply after 5 teams leaves all 5 on screen.
						if (resp != null && resp.results != null && resp.results.size() > 0 && resp.results.get(0) != null) {
							mTeamList.clear();
							mTeamList.addAll(resp.results);
							// One 0 flag is appended per team, so this list must be at least as
							// long as mTeamList before getView runs.
							for (int i = 0; i < mTeamList.size(); i++)
								ChangingOrNot.add(0);
							mAdapter.notifyDataSetChanged();
							// The adapter is attached only once data exists, so before the first
							// reply arrives the list view has no adapter at all.
							displayCategoryList.setAdapter(mAdapter);
						} else if (mTeamList.size() == 0) {
							linearLayoutOnBlank.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						DialogUtil.finishDialog();
						ToastUtil.show(DisplayTeamCategoryActivity.this, "ERROR");
					}

				});

		// Pull-to-refresh repeats the same request as onCreate; unlike the first load, it shows
		// the swipe spinner instead of a dialog.
		final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setColorScheme(R.color.tmi_yellow);
		swipeRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				NetworkUtil.asyncGet(46, 
						new RequestGetTeamsByTeamCategoryId(CategoryId, PreferenceUtil.getCurrentUserId(DisplayTeamCategoryActivity.this)).getParams(),
						new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						// Stops the swipe spinner on success here and on failure below.
						swipeRefreshLayout.setRefreshing(false);
						linearLayoutOnBlank.setVisibility(View.INVISIBLE);
						String jsonData = new String(responseBody);
						ResponseGetTeamsByTeamCategoryId resp = new Gson().fromJson(jsonData, ResponseGetTeamsByTeamCategoryId.class);
						if (resp != null && resp.results != null && resp.results.size() > 0 && resp.results.get(0) != null) {
							mTeamList.clear();
							mTeamList.addAll(resp.results);
							// The flags are rebuilt with the list; a reply for a team from before
							// the refresh no longer finds it, so it cannot clear another row.
							ChangingOrNot.clear();
							for (int i = 0; i < mTeamList.size(); i++)
								ChangingOrNot.add(0);
							mAdapter.notifyDataSetChanged();
							displayCategoryList.setAdapter(mAdapter);
						} else if (mTeamList.size() == 0) {
							linearLayoutOnBlank.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						swipeRefreshLayout.setRefreshing(false);
						ToastUtil.show(DisplayTeamCategoryActivity.this, "当前无网路连接");
					}

				});
			}
		});

		displayCategoryList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked row's TeamModel is passed whole as the "team" extra.
				TeamModel clickedTeam = (TeamModel) mAdapter.getItem(position);
				Intent intent = new Intent(DisplayTeamCategoryActivity.this, TeamActivity.class);
				intent.putExtra("team", clickedTeam);
				startActivity(intent);
			}
		});
	}

	/**
	 * Hides the standard action bar parts and shows a custom layout; its back button and title are
	 * looked up after that layout is set.
	 */
	private void setupActionBar() {
		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setHomeButtonEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setCustomView(LayoutInflater.from(this).inflate(R.layout.actionbar_common_text, null));

		buttonLeft = (TMIButton) findViewById(R.id.buttonLeft);
		buttonLeft.setText("返回");
		buttonLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		textViewTitle = (TMITextView) findViewById(R.id.textViewTitle);
		textViewTitle.setText(CategoryName);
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
		overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.scale_out);
	}

	/**
	 * Reads straight from mTeamList and ChangingOrNot, so a change to those lists shows only after
	 * notifyDataSetChanged.
	 */
	private class DisplayCategoryListAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;

		public DisplayCategoryListAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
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
			// The position doubles as the id, so ids are not stable across a refresh.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			displayTeamViewHolder holder;
			// A view without a holder tag is inflated anew rather than reused.
			if (convertView != null && convertView.getTag() != null) {
				// no new view created
				holder = (displayTeamViewHolder) convertView.getTag();
			} else {
				// create new view
				convertView = mInflater.inflate(R.layout.listview_item_common_team_list, null);
				holder = new displayTeamViewHolder();
				// set up new view
				holder.teamLogo = (ImageView) convertView.findViewById(R.id.tvTeamLogo_commonTeamList);
				holder.teamName = (TextView) convertView.findViewById(R.id.tvTeamName_commonTeamList);
				holder.isFollowedIcon = (ImageView) convertView.findViewById(R.id.iconFollow_commonTeamList);
				holder.btnFollowTeam = (RelativeLayout) convertView.findViewById(R.id.btnFollowTeam_commonTeamList);
				holder.loadingIcon = (ImageView) convertView.findViewById(R.id.loading_icon_change_relation);

				convertView.setTag(holder);
			}
			// fill view data

			holder.teamName.setText(mTeamList.get(position).getTeamName());
			// A null or empty logo URL falls back to the default avatar.
			if (mTeamList.get(position).getLogoUrl() != null && !mTeamList.get(position).getLogoUrl().equals("")) {
				ImageUtil.displayCommonImage(mTeamList.get(position).getLogoUrl(), holder.teamLogo);
			} else {
				holder.teamLogo.setImageResource(R.drawable.user_avatar_default);
			}
			
			// A flag of 1 replaces the follow icon with the spinning loader and makes the button
			// inert; a flag of 0 stops the animation and restores the icon.
			if (ChangingOrNot.get(position) == 1) {
				holder.loadingIcon.setVisibility(View.VISIBLE);
				holder.loadingIcon.startAnimation(loadingRotate);
				holder.btnFollowTeam.setClickable(false);						
				holder.isFollowedIcon.setVisibility(View.INVISIBLE);
			} else {
				holder.loadingIcon.setAnimation(null);			
				holder.loadingIcon.setVisibility(View.INVISIBLE);
				holder.btnFollowTeam.setClickable(true);					
				holder.isFollowedIcon.setVisibility(View.VISIBLE);
			}

			// The relation type picks the icon and what a tap does: 0 means not followed, so a tap
			// follows; 1 means followed, so a tap unfollows; 2, 32 and 64 share the joined icon
			// and allow no tap.
			switch (mTeamList.get(position).getRelationType()) {
			case 0:
				holder.isFollowedIcon.setImageResource(R.drawable.relation_btn_follow);
				holder.btnFollowTeam.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The flag is set and the list redrawn before the request so the row locks
						// at once and a second tap cannot send a duplicate follow. The replies find
						// the team by identity, so a refresh meanwhile does not hit another team.
						final TeamModel team = mTeamList.get(position);
						// Indexed by the position captured when the row was drawn.
						ChangingOrNot.set(position, 1);
						mAdapter.notifyDataSetChanged();
						RequestFollowTeam req = new RequestFollowTeam(PreferenceUtil.getCurrentUserId(DisplayTeamCategoryActivity.this),
								mTeamList.get(position).getTeamId());
						NetworkUtil.asyncPost(DisplayTeamCategoryActivity.this, 13, req,
								new AsyncHttpResponseHandler() {
									@Override
									public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
										// The row is unlocked and redrawn whatever the server
										// code says; only marking it followed and the toast
										// depend on code 0.
										int index = mTeamList.indexOf(team);
										// A negative index means the team is no longer in the list
										// after a refresh, so no flag is touched.
										if (index >= 0)
											ChangingOrNot.set(index, 0);
										String jsonData = new String(responseBody);
										ResponseToPost resp = new Gson().fromJson(jsonData, ResponseToPost.class);
										if (resp != null && resp.getCode() == 0) {
											team.setRelationType(1);
											ToastUtil.show(DisplayTeamCategoryActivity.this, "关注成功！");
										}
										mAdapter.notifyDataSetChanged();
									}

									@Override
									public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
										// A failed follow leaves the team not followed and redraws
										// the row so its spinner is removed.
										int index = mTeamList.indexOf(team);
										if (index >= 0)
											ChangingOrNot.set(index, 0);
										// Even on failure the relation type is set to 0, which
										// redraws the row as not followed.
										team.setRelationType(0);
										mAdapter.notifyDataSetChanged();
										ToastUtil.show(DisplayTeamCategoryActivity.this, "ERROR");
									}
								});
					}
				});
				break;
			case 1:
				holder.isFollowedIcon.setImageResource(R.drawable.relation_btn_following);
				holder.btnFollowTeam.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Works like the follow branch: the row is locked first, then the unfollow
						// request is posted.
						final TeamModel team = mTeamList.get(position);
						ChangingOrNot.set(position, 1);
						mAdapter.notifyDataSetChanged();
						RequestUnfollowTeam req = new RequestUnfollowTeam(PreferenceUtil.getCurrentUserId(DisplayTeamCategoryActivity.this),
								mTeamList.get(position).getTeamId());
						// Each reply looks up the team's current index before it clears the flag,
						// just as the follow replies do.
						NetworkUtil.asyncPost(DisplayTeamCategoryActivity.this, 14, req,
								new AsyncHttpResponseHandler() {
									@Override
									public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
										String jsonData = new String(responseBody);
										ResponseToPost resp = new Gson().fromJson(jsonData, ResponseToPost.class);
										// Switching back to not-followed happens only on code 0;
										// on any other code or on network failure the row is
										// unlocked and keeps its followed state.
										int index = mTeamList.indexOf(team);
										if (index >= 0)
											ChangingOrNot.set(index, 0);
										if (resp != null && resp.getCode() == 0) {
											team.setRelationType(0);
											mAdapter.notifyDataSetChanged();
											ToastUtil.show(DisplayTeamCategoryActivity.this, "取消关注成功！");
										} else {
											mAdapter.notifyDataSetChanged();
											ToastUtil.show(DisplayTeamCategoryActivity.this, "ERROR");
										}
									}

									@Override
									public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
										int index = mTeamList.indexOf(team);
										if (index >= 0)
											ChangingOrNot.set(index, 0);
										mAdapter.notifyDataSetChanged();
										ToastUtil.show(DisplayTeamCategoryActivity.this, "ERROR");
									}
								});
					}
				});
				break;
			case 2:
			// No listener is set for these relation types, and the button is made unclickable.
			case 32:
			case 64:
				holder.isFollowedIcon.setImageResource(R.drawable.relation_btn_joined);
				holder.btnFollowTeam.setClickable(false);
				break;
			}

			// Setting a click listener above makes the button clickable again, so a row in flight
			// is locked once more here.
			if (ChangingOrNot.get(position) == 1)
				holder.btnFollowTeam.setClickable(false);

			return convertView;
		}

	}

	/**
	 * Caches the row's subviews in the row's tag, so getView looks them up only once per inflated
	 * view.
	 */
	private class displayTeamViewHolder {
		ImageView teamLogo;
		TextView teamName;
		ImageView isFollowedIcon;
		RelativeLayout btnFollowTeam;
		ImageView loadingIcon;
	}

}
