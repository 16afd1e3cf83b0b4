/*
 * Builds a campus home screen as one scrolling list: a school header, up to five notices, today's
 * and recent hot feeds (up to ten each), and a grid of up to eleven hot clubs with follow and
 * unfollow buttons. getDataFromServer starts five independent asynchronous requests, and each
 * callback fills only its own list before calling notifyDataSetChanged on the outer adapter, so
 * sections fill in whatever order the replies arrive. Row kinds are worked out from the current
 * sizes of the two feed lists, and onListItemClick, getItemViewType, getItem, getTitleView and
 * getTop10FeedView all repeat the same offset arithmetic.
 */
package com.jalmevik.teamie.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.activity.ClubLeagueActivity;
import com.jalmevik.teamie.activity.FeedActivity;
import com.jalmevik.teamie.activity.SchoolHotFeedListActivity;
import com.jalmevik.teamie.activity.SchoolHotTeamGridActivity;
import com.jalmevik.teamie.activity.TeamActivity;
import com.jalmevik.teamie.model.FeedModel;
import com.jalmevik.teamie.model.SchoolModel;
import com.jalmevik.teamie.model.TeamModel;
import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.protocol.request.RequestFollowTeam;
import com.jalmevik.teamie.protocol.request.RequestGetHotTeamsBySchoolId;
import com.jalmevik.teamie.protocol.request.RequestGetLatestHotFeedsBySchoolId;
import com.jalmevik.teamie.protocol.request.RequestGetNoticeBySchoolId;
import com.jalmevik.teamie.protocol.request.RequestGetSchoolInfoBySchoolId;
import com.jalmevik.teamie.protocol.request.RequestUnfollowTeam;
import com.jalmevik.teamie.protocol.response.ResponseGetHotFeedsBySchoolId;
import com.jalmevik.teamie.protocol.response.ResponseGetNoticeBySchoolId;
import com.jalmevik.teamie.protocol.response.ResponseGetRecommendedTeams;
import com.jalmevik.teamie.protocol.response.ResponseGetSchoolInfoBySchoolId;
import com.jalmevik.teamie.protocol.response.ResponseToPost;
import com.jalmevik.teamie.util.CommonUtil;
import com.jalmevik.teamie.util.CommonViewUtil;
import com.jalmevik.teamie.util.DialogUtil;
import com.jalmevik.teamie.util.ImageUtil;
import com.jalmevik.teamie.util.JurisdictionUtil;
import com.jalmevik.teamie.util.PreferenceUtil;
import com.jalmevik.teamie.util.ScreenUtils;
import com.jalmevik.teamie.util.ToastUtil;
import com.jalmevik.teamie.view.NoScrollGridView;
import com.jalmevik.teamie.view.base.CircleImageViewWithRim;
import com.jalmevik.teamie.view.base.TMITextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;

/**
 * The host activity must be a ClubLeagueActivity, because onCreate casts to it and the scroll
 * listener calls setActionBarChange on it.
 */
public class CampusHomeFragment extends ListFragment {

	private int mUserId;
	private int mSchoolId;
	private campusHomeAdapter mAdapter;
	/**
	 * These caps apply when server results are copied into the lists. For example, a reply with 15
	 * clubs keeps the first 11, and the grid then shows 12 cells, counting the trailing one.
	 */
	private static final int HOT_CLUB_MAX_SIZE = 11, HOT_FEED_MAX_SIZE = 10, IMPORTANT_NOTICE_MAX_SIZE = 5;
	/**
	 * This field is static, so every instance shares the width read in the most recent onCreate.
	 * The feed rows size their text blocks from it.
	 */
	private static int ScreenWidth;
	/**
	 * These lists are filled only by the notice and hot-feed callbacks. The sizes of the two feed
	 * lists fix the position of every row after position 3.
	 */
	private List<FeedModel> mImportantNoticeList = new ArrayList<FeedModel>(),
			mTodayTop10List = new ArrayList<FeedModel>(),
			mRecentlyTop10List = new ArrayList<FeedModel>();
	private SchoolModel mSchoolModel;
	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * This list is parallel to mChangingList, with the same order and size. The hot-club callback
	 * clears and refills both together.
	 */
	private List<TeamModel> mCampusHotClubList = new ArrayList<TeamModel>();
	/**
	 * A new adapter replaces this one every time the club grid row is bound.
	 */
	private clubGridAdapter mClubAdapter;
	/**
	 * Holds one flag per club. A flag is true while that club's follow or unfollow request is
	 * pending, and a true flag shows the spinning icon on its cell.
	 */
	private List<Boolean> mChangingList = new ArrayList<Boolean>();
	private RotateAnimation loadingRotate;
	private ClubLeagueActivity mClubLeagueActivity;
	/**
	 * Stays true until the first notice reply, success or failure. Because of this, the blocking
	 * loading dialog appears only on the first fetch and not on swipe refreshes.
	 */
	private boolean justCreated;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mClubLeagueActivity = (ClubLeagueActivity) getActivity();
		justCreated = true;
		ScreenUtils.initScreen(getActivity());
		ScreenWidth = ScreenUtils.getScreenW();
		mUserId = PreferenceUtil.getCurrentUserId();
		// The school comes from the static ClubLeagueActivity.mLeagueId, read once here. Every
		// refresh reuses this value.
		mSchoolId = ClubLeagueActivity.mLeagueId;
		// Requests start here, before onCreateView has inflated the list and created mAdapter.
		getDataFromServer();
		// 720 * 75 = 54000 degrees over the 100000 ms set below, with a linear interpolator, is
		// 150 turns in 100 s: a steady 1.5 turns per second around the icon's centre. Every
		// spinner in the club grid shares this one animation.
		loadingRotate = new RotateAnimation(0, 720 * 75, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		LinearInterpolator lin = new LinearInterpolator();
		loadingRotate.setInterpolator(lin);
		loadingRotate.setDuration(100000);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_campus_home, container, false);
		
		swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setColorScheme(R.color.tmi_yellow);
		// A pull re-runs the whole fetch. Only the hot-club reply, success or failure, stops the
		// refresh indicator.
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getDataFromServer();
			}
		});
		mAdapter = new campusHomeAdapter();
		setListAdapter(mAdapter);

		return view;
	}

	/**
	 * Row layout with T today feeds and R recent feeds: 0 header, 1 notice title, 2 notices, 3
	 * today title, 4..T+3 today feeds, T+4 check-more, T+5 recent title, T+6..T+R+5 recent feeds,
	 * T+R+6 check-more, T+R+7 club title, T+R+8 club grid. With T = 10 and R = 10, position 9
	 * opens today feed 5, position 16 opens recent feed 0, and position 27 opens the hot club
	 * screen. Position 0 and the grid row fall through every branch.
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		if (position == 1 || position == 2) { // notice title or notice block
			gotoNoticeTeam();
		} else if (position == 3) {
			gotoTop10FeedActivity(2);
		} else if (position > 0 && position < mTodayTop10List.size() + 4) {
			FeedModel thisFeed = mTodayTop10List.get(position - 4);
			// A row whose feed id is 0 is not opened.
			if (thisFeed.getFeedId() != 0) {
				Intent intent = new Intent(getActivity(), FeedActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("feed", thisFeed);
				intent.putExtras(bundle);
				startActivity(intent);
			}

		} else if (position == mTodayTop10List.size() + 4) {
			gotoTop10FeedActivity(2);
		} else if (position == mTodayTop10List.size() + 5) {
			gotoTop10FeedActivity(3);
		} else if (position > 0 && position < mTodayTop10List.size() + 6 + mRecentlyTop10List.size()) {
			FeedModel thisFeed = mRecentlyTop10List.get(position - mTodayTop10List.size() - 6);
			// feed id can't be zero
			if (thisFeed.getFeedId() != 0) {
				Intent intent = new Intent(getActivity(), FeedActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("feed", thisFeed);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		} else if (position == mTodayTop10List.size() + 6 + mRecentlyTop10List.size()) {
			gotoTop10FeedActivity(3);
		} else if (position == mTodayTop10List.size() + 7 + mRecentlyTop10List.size()) {
			gotoHotTeamActivity();
		}

	}

	/**
	 * Does nothing until the school-info reply has set mSchoolModel, because the notice team id
	 * comes from it.
	 */
	private void gotoNoticeTeam() {
		if (mSchoolModel != null) {
			Intent intent = new Intent(getActivity(), TeamActivity.class);
			intent.putExtra("teamId", mSchoolModel.getNoticeTeamId());
			startActivity(intent);
		}
	}

	/**
	 * The type goes out unchanged as the "type" extra and uses the same values as the period
	 * argument of the hot-feed requests.
	 */
	private void gotoTop10FeedActivity(int type) {
		// type == 2 --> today ; type == 3 --> recent
		Intent intent = new Intent(getActivity(), SchoolHotFeedListActivity.class);
		intent.putExtra("type", type);
		startActivity(intent);
	}

	private void gotoHotTeamActivity() {
		Intent intent = new Intent(getActivity(), SchoolHotTeamGridActivity.class);
		startActivity(intent);
	}

	/**
	 * Each handler touches only its own state, so a failed request leaves the other sections as
	 * they were. A reply with no results keeps the earlier list on screen. Hot clubs are the
	 * exception: an empty result there clears the grid.
	 */
	private void getDataFromServer() {
		// The loading dialog shows only on the first fetch. The notice callbacks dismiss it and
		// clear justCreated.
		if (justCreated)
		DialogUtil.startLoadingDialog(getActivity());
		// get school model
		RequestGetSchoolInfoBySchoolId schoolInfoReq = new RequestGetSchoolInfoBySchoolId(mUserId, mSchoolId);
		NetworkUtil.asyncPost(192, schoolInfoReq,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					

						String jsonData = new String(responseBody);
						ResponseGetSchoolInfoBySchoolId resp = new Gson().fromJson(jsonData,
								ResponseGetSchoolInfoBySchoolId.class);
						// The reply is ignored unless its first result is non-null, and only that
						// first school is used.
						if (resp != null && resp.results != null && !resp.results.isEmpty()
								&& resp.results.get(0) != null) {
							mSchoolModel = resp.results.get(0);
							if (mSchoolModel.getSchoolId() == PreferenceUtil.getCurrentSchoolId()) {
								// store into preference only if this is the user's own campus
								PreferenceUtil.updateSchoolInfo(mSchoolModel);
							}
							mAdapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						
					}
				});
		// get notice
		RequestGetNoticeBySchoolId noticeReq = new RequestGetNoticeBySchoolId(mUserId, mSchoolId, 0);
		NetworkUtil.asyncPost(169, noticeReq,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						// This reply closes the dialog whether or not it carries notices, so the
						// first screen stays blocked until the notice request completes.
						DialogUtil.finishDialog();
						justCreated = false;
						String jsonData = new String(responseBody);
						ResponseGetNoticeBySchoolId resp = new Gson().fromJson(jsonData, ResponseGetNoticeBySchoolId.class);
						if (resp != null && resp.results != null && !resp.results.isEmpty()
								&& resp.results.get(0) != null) {
							mImportantNoticeList.clear();
							// With 8 notices in the reply, the first 5 are kept, in server order.
							int sum = Math.min(IMPORTANT_NOTICE_MAX_SIZE, resp.results.size());
							for (int i = 0; i < sum; i++) {
								mImportantNoticeList.add(resp.results.get(i));
							}
							mAdapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						// A failure also ends the first-load state, so later refreshes never show
						// the dialog.
						DialogUtil.finishDialog();
						justCreated = false;
					}
				});
		// get hot feeds
		RequestGetLatestHotFeedsBySchoolId todayHotFeedReq = new RequestGetLatestHotFeedsBySchoolId(mUserId, mSchoolId,
				2, 0); // 2 means today
		NetworkUtil.asyncPost(171, todayHotFeedReq,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {						
						String jsonData = new String(responseBody);
						ResponseGetHotFeedsBySchoolId resp = new Gson().fromJson(jsonData, ResponseGetHotFeedsBySchoolId.class);
						if (resp != null && resp.results != null && !resp.results.isEmpty()
								&& resp.results.get(0) != null) {
							// The list is cleared only after a non-empty reply arrives. The
							// server's order becomes the rank shown on each row.
							mTodayTop10List.clear();
							int sum = Math.min(HOT_FEED_MAX_SIZE, resp.results.size());
							for (int i = 0; i < sum; i++) {
								mTodayTop10List.add(resp.results.get(i));
							}
							mAdapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					}
				});

		// Same request class as the today list, sent with period 3. Its reply fills the second
		// feed section.
		RequestGetLatestHotFeedsBySchoolId recentHotFeedReq = new RequestGetLatestHotFeedsBySchoolId(mUserId, mSchoolId,
				3, 0); // 3 means recent
		NetworkUtil.asyncPost(171, recentHotFeedReq,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {						
						String jsonData = new String(responseBody);
						ResponseGetHotFeedsBySchoolId resp = new Gson().fromJson(jsonData, ResponseGetHotFeedsBySchoolId.class);
						if (resp != null && resp.results != null && !resp.results.isEmpty()
								&& resp.results.get(0) != null) {
							mRecentlyTop10List.clear();
							int sum = Math.min(HOT_FEED_MAX_SIZE, resp.results.size());
							for (int i = 0; i < sum; i++) {
								mRecentlyTop10List.add(resp.results.get(i));
							}
							mAdapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					}
				});

		// get hot clubs
		RequestGetHotTeamsBySchoolId hotTeamReq = new RequestGetHotTeamsBySchoolId(mUserId, mSchoolId, 0, 0);
		NetworkUtil.asyncPost(173, hotTeamReq,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						// Only this request ends the pull-to-refresh indicator, so the indicator
						// can stop while other replies are still pending.
						if (swipeRefreshLayout != null)
							swipeRefreshLayout.setRefreshing(false);

						String jsonData = new String(responseBody);
						ResponseGetRecommendedTeams resp = new Gson().fromJson(jsonData, ResponseGetRecommendedTeams.class);
						// When results are present, all flags are rebuilt as false, so any pending
						// spinners vanish from the grid.
						if (resp != null && resp.results != null) {
							mCampusHotClubList.clear();
							mChangingList.clear();
							// An empty result still notifies the adapter, so the grid redraws with
							// only its trailing cell.
							if (resp.results.isEmpty())
								mAdapter.notifyDataSetChanged();
							else {
								int sum = Math.min(HOT_CLUB_MAX_SIZE, resp.results.size());
								for (int i = 0; i < sum; i++)
									mCampusHotClubList.add(resp.results.get(i));
								for (int i = 0; i < sum; i++)
									mChangingList.add(false);
								mAdapter.notifyDataSetChanged();
							}
						} else {
							// When results are absent, the body is read again as a generic code
							// reply. Codes 4002 or 1003 force a logout, 4026 shows a toast, and 1
							// clears the grid. Any other code leaves the grid as it was.
							ResponseToPost resp_err = new Gson().fromJson(new String(responseBody),
									ResponseToPost.class);
							if (resp_err != null
									&& (resp_err.getCode() == 4002 || resp_err.getCode() == 1003)) {
								JurisdictionUtil.ForceLogOut(getActivity());
							}

							if (resp_err != null && resp_err.getCode() == 4026) {
								ToastUtil.show(getActivity(), "暂无推荐的Club");
							}

							if (resp_err != null &&resp_err.getCode() == 1) {
								mCampusHotClubList.clear();
								mChangingList.clear();
								mAdapter.notifyDataSetChanged();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						// A failed request stops the indicator and keeps the current clubs.
						if (swipeRefreshLayout != null)
							swipeRefreshLayout.setRefreshing(false);
					}
				});
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The listener is attached here because getListView needs the view created in
		// onCreateView.
		getListView().setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Only the first three positions (header, notice title, notice block) reach the
				// activity, so setActionBarChange receives 0, 1 or 2. Once row 3 or later is first
				// visible, the last value sent stays in effect.
				if (firstVisibleItem <= 2) {
					mClubLeagueActivity.setActionBarChange(firstVisibleItem);
				}
			}
		});
	}
	
	/**
	 * Every start from this fragment, including starts from both adapters' click handlers, plays
	 * scale_in for the new screen and no_anim for the old one.
	 */
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		getActivity().overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
	}

	/**
	 * Each row builder stores a view holder in the row's tag. It reuses convertView when that tag
	 * has the builder's holder type, and otherwise inflates a fresh row.
	 */
	private class campusHomeAdapter extends BaseAdapter {

		LayoutInflater mInflater;

		public campusHomeAdapter() {
			mInflater = LayoutInflater.from(getActivity());
		}

		@Override
		public int getViewTypeCount() {
			return 7;
		}

		@Override
		public int getItemViewType(int position) {
			// Branches that set nothing leave type 1. So positions 1, 3, T+5 and T+R+7 are all
			// title rows sharing one layout, and every position past T+R+7 is the club grid.
			int type = 1; // title

			if (position == 0) {
				type = 0; // header
			} else if (position == 1) {

			} else if (position == 2) {
				type = 2; // notice
			} else if (position == 3) {

			} else if (position < mTodayTop10List.size() + 4) {
				// first top 10
				type = 3; // top10Feed
			} else if (position == mTodayTop10List.size() + 4) {
				type = 4; // check more
			} else if (position == mTodayTop10List.size() + 5) {

			} else if (position < mTodayTop10List.size() + 6 + mRecentlyTop10List.size()) {
				// second top 10
				type = 3; // top10Feed
			} else if (position == mTodayTop10List.size() + 6 + mRecentlyTop10List.size()) {
				type = 4; // check more
			} else if (position == mTodayTop10List.size() + 7 + mRecentlyTop10List.size()) {

			} else {
				type = 5; // clubGrid
			}

			return type;
		}

		/**
		 * With T = 10 and R = 10 this gives 29 rows, positions 0 to 28. With no feeds, 9 rows
		 * remain, so the header, titles and grid still appear.
		 */
		@Override
		public int getCount() {
			// header, notice title, notice, two feed titles, two check-more rows, club title, club grid
			return 7 + mTodayTop10List.size() + mRecentlyTop10List.size() + 2;
		}

		@Override
		public Object getItem(int position) {
			// Only feed rows return a model; every other row returns null. getTop10FeedView is
			// reached only for type 3 rows, the same positions that return a model.
			Object obj = null;
			if (position > 3 && position < mTodayTop10List.size() + 4) {
				// first top 10 feed
				obj = mTodayTop10List.get(position - 4);
			} else if (position > mTodayTop10List.size() + 5
					&& position < mTodayTop10List.size() + 6 + mRecentlyTop10List.size()) {
				// second top 10 feed
				obj = mRecentlyTop10List.get(position - mTodayTop10List.size() - 6);
			}
			return obj;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			switch (type) {
			case 0:
				convertView = getHeaderView(position, convertView, parent);
				break;
			case 1:
				convertView = getTitleView(position, convertView, parent);
				break;
			case 2:
				convertView = getNoticeView(position, convertView, parent);
				break;
			case 3:
				convertView = getTop10FeedView(position, convertView, parent);
				break;
			case 4:
				convertView = getCheckMoreView(position, convertView, parent);
				break;
			case 5:
				convertView = getClubGridView(position, convertView, parent);
				break;
			}

			return convertView;
		}

		public View getHeaderView(int position, View convertView, ViewGroup parent) {
			HeaderViewHolder headerViewHolder;
			// The cast guards against a recycled row whose tag belongs to another holder type. On
			// ClassCastException the row is inflated anew instead of reused.
			if (convertView != null && convertView.getTag() != null) {
				try {
					headerViewHolder = (HeaderViewHolder) convertView.getTag();
				} catch (ClassCastException e) {
					headerViewHolder = new HeaderViewHolder();
					convertView = mInflater.inflate(R.layout.listview_item_campus_home_header, parent, false);
					headerViewHolder.cover = (ImageView) convertView.findViewById(R.id.imageViewCover);
					headerViewHolder.title = (TMITextView) convertView.findViewById(R.id.textViewTitle);
					headerViewHolder.info = (TMITextView) convertView.findViewById(R.id.textViewInformation);
					convertView.setTag(headerViewHolder);
				}
			} else {
				headerViewHolder = new HeaderViewHolder();
				convertView = mInflater.inflate(R.layout.listview_item_campus_home_header, parent, false);
				headerViewHolder.cover = (ImageView) convertView.findViewById(R.id.imageViewCover);
				headerViewHolder.title = (TMITextView) convertView.findViewById(R.id.textViewTitle);
				headerViewHolder.info = (TMITextView) convertView.findViewById(R.id.textViewInformation);
				convertView.setTag(headerViewHolder);
			}
			// Until the school info arrives, the header keeps whatever the layout or a recycled
			// row already shows.
			if (mSchoolModel != null) {
				ImageUtil.displayCommonImage(mSchoolModel.getBackgroundUrl(), headerViewHolder.cover);
				headerViewHolder.title.setText(mSchoolModel.getSchoolName());
				headerViewHolder.info.setText(mSchoolModel.getTeamSum() + " Clubs · " + mSchoolModel.getFeedSum()
						+ " 篇内容 · " + mSchoolModel.getUserSum() + " 人");
			}
			return convertView;
		}

		public View getTitleView(int position, View convertView, ViewGroup parent) {
			TitleViewHolder titleViewHolder;
			if (convertView != null && convertView.getTag() != null) {
				try {
					titleViewHolder = (TitleViewHolder) convertView.getTag();
				} catch (ClassCastException e) {
					titleViewHolder = new TitleViewHolder();
					convertView = mInflater.inflate(R.layout.listview_item_campus_home_title, parent, false);
					titleViewHolder.title = (TMITextView) convertView.findViewById(R.id.textViewTitle);
					titleViewHolder.moreData = (TMITextView) convertView.findViewById(R.id.textViewMoreData);
					convertView.setTag(titleViewHolder);
				}
			} else {
				titleViewHolder = new TitleViewHolder();
				convertView = mInflater.inflate(R.layout.listview_item_campus_home_title, parent, false);
				titleViewHolder.title = (TMITextView) convertView.findViewById(R.id.textViewTitle);
				titleViewHolder.moreData = (TMITextView) convertView.findViewById(R.id.textViewMoreData);
				convertView.setTag(titleViewHolder);
			}
			// Every title row gets the same fixed label on its right side. Only the title text
			// depends on the position.
			titleViewHolder.moreData.setText("查看更多");
			if (position == 1)
				titleViewHolder.title.setText("重要通知");

			if (position == 3) {
				// Today's title shows the current date, formatted with the device's default locale
				// and time zone at bind time.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
				Date curDate = new Date(System.currentTimeMillis());// get today
				String str = formatter.format(curDate);
				titleViewHolder.title.setText("今日十大 · " + str);
			}

			// These checks use the same offsets as getItemViewType, so each of the four title
			// positions gets its own text.
			if (position == mTodayTop10List.size() + 5) {
				titleViewHolder.title.setText("近期热议");
			}

			if (position == mTodayTop10List.size() + 7 + mRecentlyTop10List.size()) {
				titleViewHolder.title.setText("热门 Club");
			}

			return convertView;
		}

		public View getNoticeView(int position, View convertView, ViewGroup parent) {
			NoticeViewHolder noticeViewHolder;
			if (convertView != null && convertView.getTag() != null) {
				try {
					noticeViewHolder = (NoticeViewHolder) convertView.getTag();
				} catch (ClassCastException e) {
					noticeViewHolder = new NoticeViewHolder();
					convertView = mInflater.inflate(R.layout.listview_item_campus_home_notice, parent, false);

					// The five slots are stored in layout order, so entry i of
					// mImportantNoticeList goes to slot i.
					noticeViewHolder.mNoticeList.add((TMITextView) convertView.findViewById(R.id.textViewNotice1));
					noticeViewHolder.mNoticeList.add((TMITextView) convertView.findViewById(R.id.textViewNotice2));
					noticeViewHolder.mNoticeList.add((TMITextView) convertView.findViewById(R.id.textViewNotice3));
					noticeViewHolder.mNoticeList.add((TMITextView) convertView.findViewById(R.id.textViewNotice4));
					noticeViewHolder.mNoticeList.add((TMITextView) convertView.findViewById(R.id.textViewNotice5));
					noticeViewHolder.mNoticeTimeList.add((TMITextView) convertView
							.findViewById(R.id.textViewNoticeTime1));
					noticeViewHolder.mNoticeTimeList.add((TMITextView) convertView
							.findViewById(R.id.textViewNoticeTime2));
					noticeViewHolder.mNoticeTimeList.add((TMITextView) convertView
							.findViewById(R.id.textViewNoticeTime3));
					noticeViewHolder.mNoticeTimeList.add((TMITextView) convertView
							.findViewById(R.id.textViewNoticeTime4));
					noticeViewHolder.mNoticeTimeList.add((TMITextView) convertView
							.findViewById(R.id.textViewNoticeTime5));

					convertView.setTag(noticeViewHolder);
				}
			} else {
				noticeViewHolder = new NoticeViewHolder();
				convertView = mInflater.inflate(R.layout.listview_item_campus_home_notice, parent, false);

				noticeViewHolder.mNoticeList.add((TMITextView) convertView.findViewById(R.id.textViewNotice1));
				noticeViewHolder.mNoticeList.add((TMITextView) convertView.findViewById(R.id.textViewNotice2));
				noticeViewHolder.mNoticeList.add((TMITextView) convertView.findViewById(R.id.textViewNotice3));
				noticeViewHolder.mNoticeList.add((TMITextView) convertView.findViewById(R.id.textViewNotice4));
				noticeViewHolder.mNoticeList.add((TMITextView) convertView.findViewById(R.id.textViewNotice5));
				noticeViewHolder.mNoticeTimeList
						.add((TMITextView) convertView.findViewById(R.id.textViewNoticeTime1));
				noticeViewHolder.mNoticeTimeList
						.add((TMITextView) convertView.findViewById(R.id.textViewNoticeTime2));
				noticeViewHolder.mNoticeTimeList
						.add((TMITextView) convertView.findViewById(R.id.textViewNoticeTime3));
				noticeViewHolder.mNoticeTimeList
						.add((TMITextView) convertView.findViewById(R.id.textViewNoticeTime4));
				noticeViewHolder.mNoticeTimeList
						.add((TMITextView) convertView.findViewById(R.id.textViewNoticeTime5));

				convertView.setTag(noticeViewHolder);
			}

			// With 3 notices, slots 0 to 2 get text and a short time, and slots 3 and 4 get the
			// fixed placeholder text.
			int min = Math.min(mImportantNoticeList.size(), noticeViewHolder.mNoticeList.size());

			for (int i = 0; i < min; i++) {
				// info
				noticeViewHolder.mNoticeList.get(i).setText(CommonUtil.getConciseDisplay(mImportantNoticeList.get(i)).get(0));
				// time
				noticeViewHolder.mNoticeTimeList.get(i).setText(CommonUtil.getFriendlyShortTime(mImportantNoticeList.get(i).getCreateTime()));
			}

			for (int i = min; i < IMPORTANT_NOTICE_MAX_SIZE; i++) {
				noticeViewHolder.mNoticeList.get(i).setText("暂无数据");
			}

			return convertView;
		}

		public View getTop10FeedView(int position, View convertView, ViewGroup parent) {
			Top10FeedViewHolder top10FeedViewHolder;
			if (convertView != null && convertView.getTag() != null) {
				try {
					top10FeedViewHolder = (Top10FeedViewHolder) convertView.getTag();
				} catch (ClassCastException e) {
					top10FeedViewHolder = new Top10FeedViewHolder();
					convertView = mInflater.inflate(R.layout.listview_item_campus_home_top10_feed, parent, false);
					top10FeedViewHolder.relativeLayout = (RelativeLayout) convertView
							.findViewById(R.id.relativeLayout);
					top10FeedViewHolder.number = (TMITextView) convertView.findViewById(R.id.textViewNumber);
					top10FeedViewHolder.title = ((TMITextView) convertView.findViewById(R.id.textViewTitle));
					top10FeedViewHolder.information = ((TMITextView) convertView.findViewById(R.id.textViewInformation));
					top10FeedViewHolder.image = ((ImageView) convertView.findViewById(R.id.imageViewTop10Feed));

					convertView.setTag(top10FeedViewHolder);
				}
			} else {
				top10FeedViewHolder = new Top10FeedViewHolder();
				convertView = mInflater.inflate(R.layout.listview_item_campus_home_top10_feed, parent, false);
				top10FeedViewHolder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout);
				top10FeedViewHolder.number = (TMITextView) convertView.findViewById(R.id.textViewNumber);
				top10FeedViewHolder.title = ((TMITextView) convertView.findViewById(R.id.textViewTitle));
				top10FeedViewHolder.information = ((TMITextView) convertView.findViewById(R.id.textViewInformation));
				top10FeedViewHolder.image = ((ImageView) convertView.findViewById(R.id.imageViewTop10Feed));

				convertView.setTag(top10FeedViewHolder);
			}
			// Positions reaching here are feed rows, so the model is non-null.
			FeedModel feed = (FeedModel) getItem(position);

			// determine content && show image
			List<String> StringList = CommonUtil.getConciseDisplay(feed);
			top10FeedViewHolder.title.setText(StringList.get(0));
			// With an image, the text block is narrowed to make room for the thumbnail. Taking
			// dp2Px as 3 px per dp on a 1080 px screen, the block is 1080 - 270 = 810 px and the
			// title at most 768 px. Without an image they are 972 px and 921 px. The params are
			// set on every bind because a recycled row may hold either width.
			if (StringList.get(1) != null && !StringList.get(1).equals("")) {
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ScreenWidth - CommonViewUtil.dp2Px(90),
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				top10FeedViewHolder.relativeLayout.setLayoutParams(lp);
				top10FeedViewHolder.title.setMaxWidth(ScreenWidth - CommonViewUtil.dp2Px(104));
				top10FeedViewHolder.image.setVisibility(View.VISIBLE);
				ImageUtil.displayCommonImage(StringList.get(1), top10FeedViewHolder.image);
			} else {
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ScreenWidth - CommonViewUtil.dp2Px(36),
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				top10FeedViewHolder.relativeLayout.setLayoutParams(lp);
				top10FeedViewHolder.title.setMaxWidth(ScreenWidth - CommonViewUtil.dp2Px(53));
				top10FeedViewHolder.image.setVisibility(View.GONE);
			}

			top10FeedViewHolder.information.setText(feed.getTeamName() + " · " + feed.getCommentSum()
					+ "评论 · " + feed.getLikeSum() + "赞");

			// The rank is 1-based within its own list. With T = 10, position 4 is rank 1, and
			// position 16, the first recent feed, is 16 - 10 - 6 + 1 = 1.
			int num = 0;
			if (position > 3 && position < mTodayTop10List.size() + 4) {
				num = position - 4 + 1;
			} else if (position > mTodayTop10List.size() + 5
					&& position < mTodayTop10List.size() + 6 + mRecentlyTop10List.size()) {
				num = position - mTodayTop10List.size() - 6 + 1;
			}
			// num
			String numStr = num + "";
			top10FeedViewHolder.number.setText(numStr);
			// Ranks 1 to 3 get their own colours and all others are gray. The colour is set on
			// every bind, so a recycled row drops its previous colour.
			switch (num) {
			case 1:
				top10FeedViewHolder.number.setBackgroundColor(Color.rgb(243, 66, 46));
				break;
			case 2:
				top10FeedViewHolder.number.setBackgroundColor(Color.rgb(255, 150, 0));
				break;
			case 3:
				top10FeedViewHolder.number.setBackgroundColor(Color.rgb(255, 212, 0));
				break;
			default:
				top10FeedViewHolder.number.setBackgroundColor(Color.rgb(160, 160, 160));
				break;
			}
			return convertView;
		}

		/**
		 * This row binds no data. Taps on it are handled by onListItemClick.
		 */
		public View getCheckMoreView(int position, View convertView, ViewGroup parent) {
			CheckMoreViewHolder checkMoreViewHolder;
			if (convertView != null && convertView.getTag() != null) {
				try {
					checkMoreViewHolder = (CheckMoreViewHolder) convertView.getTag();
				} catch (ClassCastException e) {
					convertView = mInflater.inflate(R.layout.listview_item_campus_home_check_more, parent, false);
					checkMoreViewHolder = new CheckMoreViewHolder();
					checkMoreViewHolder.relativeLayout = (RelativeLayout) convertView
							.findViewById(R.id.relativeLayoutCheckMore);
					convertView.setTag(checkMoreViewHolder);
				}
			} else {
				convertView = mInflater.inflate(R.layout.listview_item_campus_home_check_more, parent, false);
				checkMoreViewHolder = new CheckMoreViewHolder();
				checkMoreViewHolder.relativeLayout = (RelativeLayout) convertView
						.findViewById(R.id.relativeLayoutCheckMore);
				convertView.setTag(checkMoreViewHolder);
			}

			return convertView;
		}

		/**
		 * A new clubGridAdapter and click listener are attached on every bind. As a result, each
		 * notifyDataSetChanged on mAdapter rebuilds the grid from the current mCampusHotClubList
		 * and mChangingList.
		 */
		public View getClubGridView(int position, View convertView, ViewGroup parent) {
			ClubGridViewHolder clubGridViewHolder;
			if (convertView != null && convertView.getTag() != null) {
				try {
					clubGridViewHolder = (ClubGridViewHolder) convertView.getTag();
				} catch (ClassCastException e) {
					convertView = mInflater.inflate(R.layout.listview_item_campus_home_club_grid, parent, false);
					clubGridViewHolder = new ClubGridViewHolder();
					clubGridViewHolder.gridView = (NoScrollGridView) convertView
							.findViewById(R.id.gridViewCampusHome);
					convertView.setTag(clubGridViewHolder);
				}
			} else {
				convertView = mInflater.inflate(R.layout.listview_item_campus_home_club_grid, parent, false);
				clubGridViewHolder = new ClubGridViewHolder();
				clubGridViewHolder.gridView = (NoScrollGridView) convertView.findViewById(R.id.gridViewCampusHome);
				convertView.setTag(clubGridViewHolder);
			}

			mClubAdapter = new clubGridAdapter();
			clubGridViewHolder.gridView.setAdapter(mClubAdapter);
			clubGridViewHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Positions past the clubs can only be the trailing cell, which opens the full
					// hot club screen.
					if (position < mCampusHotClubList.size()) {
						Intent intent = new Intent(getActivity(), TeamActivity.class);
						intent.putExtra("teamId", mCampusHotClubList.get(position).getTeamId());
						startActivity(intent);
					} else {
						gotoHotTeamActivity();
					}
				}
			});

			return convertView;
		}

		private class HeaderViewHolder {
			ImageView cover;
			TMITextView title, info;
		}

		private class TitleViewHolder {
			TMITextView title, moreData;
		}

		/**
		 * Both lists are filled in slot order, 1 to 5, when the row is inflated, so each list
		 * holds five views.
		 */
		private class NoticeViewHolder {
			List<TMITextView> mNoticeList = new ArrayList<TMITextView>(), mNoticeTimeList = new ArrayList<TMITextView>();
		}

		private class Top10FeedViewHolder {
			RelativeLayout relativeLayout;
			TMITextView number, title, information;
			ImageView image;
		}

		private class CheckMoreViewHolder {
			RelativeLayout relativeLayout;
		}

		private class ClubGridViewHolder {
			NoScrollGridView gridView;
		}
	}

	/**
	 * Shows each club in mCampusHotClubList followed by one extra cell. It reads the fragment's
	 * lists directly, so it must be rebuilt or notified after they change.
	 */
	private class clubGridAdapter extends BaseAdapter {

		private LayoutInflater mInflater = null;

		public clubGridAdapter() {
			mInflater = LayoutInflater.from(getActivity());
		}

		@Override
		public int getViewTypeCount() {
			return 3;
		}

		/**
		 * Every club position is type 1. The single position after them is type 2.
		 */
		@Override
		public int getItemViewType(int position) {
			if (position < mCampusHotClubList.size()) {
				return 1; // team
			} else {
				return 2; // base
			}

		}

		@Override
		public int getCount() {
			// There is one cell more than there are clubs: 11 clubs give 12 cells, and an empty
			// list still shows the trailing cell.
			return mCampusHotClubList.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			if (position < mCampusHotClubList.size()) {
				return mCampusHotClubList.get(position);
			}
			// The trailing cell has no model. getTeamView is only called for club positions.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			switch (type) {
			case 1:
				convertView = getTeamView(position, convertView, parent);
				break;
			case 2:
				convertView = getBaseView(position, convertView, parent);
				break;
			}

			return convertView;
		}

		/**
		 * The follow button's click handlers capture position and tmpTeamModel for this bind.
		 * Replies find the club through the captured tmpTeamModel, so a refresh in between cannot
		 * touch another club.
		 */
		public View getTeamView(final int position, View convertView, ViewGroup parent) {
			final TeamViewHolder teamViewHolder;
			if (convertView != null && convertView.getTag() != null) {
				// The tag is cast without a check. The grid's recycler returns only views of the
				// same item type, and trailing cells carry no tag.
				teamViewHolder = (TeamViewHolder) convertView.getTag();
			} else {
				convertView = mInflater.inflate(R.layout.gridview_item_team, null);
				teamViewHolder = new TeamViewHolder();
				teamViewHolder.imageViewTeamLogo = (CircleImageViewWithRim) convertView
						.findViewById(R.id.imageViewTeamLogo);
				teamViewHolder.textViewTeamName = (TMITextView) convertView.findViewById(R.id.textViewTeamName);
				teamViewHolder.textViewTeamDisplayId = (TMITextView) convertView
						.findViewById(R.id.textViewTeamDisplayId);
				teamViewHolder.textViewMemberSum = (TMITextView) convertView.findViewById(R.id.textViewMemberSum);
				teamViewHolder.textViewFollowerSum = (TMITextView) convertView.findViewById(R.id.textViewFollowerSum);
				teamViewHolder.imageViewRedDot = (ImageView) convertView.findViewById(R.id.imageViewRedDot);
				teamViewHolder.btnRelation = (ImageView) convertView.findViewById(R.id.btn_relation);
				teamViewHolder.iconLoading = (ImageView) convertView.findViewById(R.id.icon_loading_round);

				convertView.setTag(teamViewHolder);
			}

			// The handlers below capture this model. A successful reply changes its relation type
			// in place.
			final TeamModel tmpTeamModel = (TeamModel) getItem(position);
			// A null or empty logo URL shows the default team drawable instead.
			if (tmpTeamModel.getLogoUrl() != null && !tmpTeamModel.getLogoUrl().equalsIgnoreCase(""))
				ImageUtil.displayCommonImage(tmpTeamModel.getLogoUrl(), teamViewHolder.imageViewTeamLogo);
			else
				teamViewHolder.imageViewTeamLogo.setImageResource(R.drawable.team_logo_default_middle);

			teamViewHolder.textViewTeamName.setText(tmpTeamModel.getTeamName());
			teamViewHolder.textViewTeamDisplayId.setText(tmpTeamModel.getTeamDisplayId());
			teamViewHolder.textViewMemberSum.setText(tmpTeamModel.getMemberSum() + " 成员");
			teamViewHolder.textViewFollowerSum.setText(tmpTeamModel.getFollowerSum() + " 关注");

			// The red dot is hidden on every club cell in this grid.
			teamViewHolder.imageViewRedDot.setVisibility(View.INVISIBLE);

			switch (tmpTeamModel.getRelationType()) {
			case 0: { // not following
				teamViewHolder.btnRelation.setVisibility(View.VISIBLE);
				teamViewHolder.btnRelation.setImageResource(R.drawable.relation_btn_follow_round);
				teamViewHolder.btnRelation.setClickable(true);

				// follow
				teamViewHolder.btnRelation.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Marks this club pending and redraws, which rebuilds the grid and starts
						// the spinner on this cell. The index used is the position captured at
						// bind time.
						mChangingList.set(position, true);
						mAdapter.notifyDataSetChanged();
						// The signed-in user id is read at click time, not at bind time.
						final RequestFollowTeam req = new RequestFollowTeam(PreferenceUtil.getCurrentUserId(),
								tmpTeamModel.getTeamId());
						NetworkUtil.asyncPost(13, req,
								new AsyncHttpResponseHandler() {

									@Override
									public void onSuccess(int statusCode, Header[] headers, byte[] response) {
										// The club is looked up again because a refresh may have
										// replaced the list. An index of -1 means the model is
										// gone, and no flag changes.
										int index = mCampusHotClubList.indexOf(tmpTeamModel);
										if (index >= 0)
											mChangingList.set(index, false);
										String jsonData = new String(response);
										ResponseToPost resp = new Gson().fromJson(jsonData, ResponseToPost.class);
										// Only code 0 changes the model to following. Any other
										// code just redraws, which clears the spinner and leaves
										// the relation unchanged.
										if (resp != null && resp.getCode() == 0) {
											// refresh view
											tmpTeamModel.setRelationType(1);
											
											mAdapter.notifyDataSetChanged();
										} else {
											mAdapter.notifyDataSetChanged();
										}
									}

									@Override
									public void onFailure(int statusCode, Header[] headers, byte[] response,
											Throwable throwable) {
										// On failure the pending flag is cleared and the relation
										// stays as it was.
										int index = mCampusHotClubList.indexOf(tmpTeamModel);
										if (index >= 0)
											mChangingList.set(index, false);
										mAdapter.notifyDataSetChanged();
									}
								});
					}

				});
			}
				break;
			case 1: { // following
				teamViewHolder.btnRelation.setVisibility(View.VISIBLE);
				teamViewHolder.btnRelation.setImageResource(R.drawable.relation_btn_following_round);
				teamViewHolder.btnRelation.setClickable(true);

				// unfollow
				teamViewHolder.btnRelation.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Same pending-and-redraw step as follow, for the position captured at
						// bind time.
						mChangingList.set(position, true);
						mAdapter.notifyDataSetChanged();
						final RequestUnfollowTeam req = new RequestUnfollowTeam(PreferenceUtil.getCurrentUserId(),
								tmpTeamModel.getTeamId());
						NetworkUtil.asyncPost(14, req,
								new AsyncHttpResponseHandler() {

									@Override
									public void onSuccess(int statusCode, Header[] headers, byte[] response) {
										// Same lookup by model as in follow, so a replaced list
										// changes no flags.
										int index = mCampusHotClubList.indexOf(tmpTeamModel);
										if (index >= 0)
											mChangingList.set(index, false);

										String jsonData = new String(response);
										ResponseToPost resp = new Gson().fromJson(jsonData, ResponseToPost.class);
										// Only code 0 changes the model back to not following. Any
										// other code redraws with the relation unchanged.
										if (resp != null && resp.getCode() == 0) {
											tmpTeamModel.setRelationType(0);
											mAdapter.notifyDataSetChanged();
										} else {
											mAdapter.notifyDataSetChanged();
										}
									}

									@Override
									public void onFailure(int statusCode, Header[] headers, byte[] response,
											Throwable throwable) {
										// On failure the pending flag is cleared and the club
										// stays followed.
										int index = mCampusHotClubList.indexOf(tmpTeamModel);
										if (index >= 0)
											mChangingList.set(index, false);
										mAdapter.notifyDataSetChanged();
									}
								});
					}

				});
			}
				break;
			case 2:
			case 32:
			case 64: { // already joined
				teamViewHolder.btnRelation.setVisibility(View.VISIBLE);
				teamViewHolder.btnRelation.setImageResource(R.drawable.relation_btn_joined_round);
				teamViewHolder.btnRelation.setClickable(false);
			}
				break;
			}
			// mChangingList needs an entry at this position. The hot-club callback sizes it to
			// match mCampusHotClubList.
			if (mChangingList.get(position)) {
				teamViewHolder.iconLoading.setVisibility(View.VISIBLE);
				teamViewHolder.iconLoading.startAnimation(loadingRotate);
			} else {
				// Clearing the shared animation on idle cells keeps a recycled cell from spinning
				// once its request has finished.
				teamViewHolder.iconLoading.setAnimation(null);
				teamViewHolder.iconLoading.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}

		public View getBaseView(int position, View convertView, ViewGroup parent) {
			// A fresh cell is inflated on every call, with no recycling and no tag.
			convertView = mInflater.inflate(R.layout.gridview_item_check_more_team, null);

			return convertView;
		}

		public class TeamViewHolder {
			CircleImageViewWithRim imageViewTeamLogo;
			ImageView imageViewRedDot, btnRelation, iconLoading;
			TMITextView textViewTeamName, textViewTeamDisplayId, textViewMemberSum, textViewFollowerSum;
		}
	}
}
