/*
 * Lists the members of one team page by page and lets the user either change a member's relation
 * or hand the team over, depending on the "Type" extra. All rows live in mMemberList, which is
 * shared by four parts: the swipe-to-refresh handler that reloads the first page, the endless
 * adapter that fetches later pages off the UI thread, the click handler and onActivityResult,
 * which edit single rows. Every page is filtered before display. In mode 1, members whose relation
 * the current admin type may not update are dropped; in mode 2, team owners are dropped. In mode 1
 * a row click opens CommonSelectorActivity, and onActivityResult turns the picked row into a
 * relation type and posts it; in mode 2 a confirm dialog posts an owner-change request.
 */
package com.jalmevik.teamie.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.commonsware.cwac.endless.EndlessAdapter;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.manager.ThemeManager;
import com.jalmevik.teamie.model.MemberModel;
import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.protocol.request.RequestApplyChangeOwner;
import com.jalmevik.teamie.protocol.request.RequestGetMembersByTeamId3;
import com.jalmevik.teamie.protocol.request.RequestUpdateMemberRelation;
import com.jalmevik.teamie.protocol.response.ResponseGetMembersByTeamId;
import com.jalmevik.teamie.protocol.response.ResponseToPost;
import com.jalmevik.teamie.util.AuthorityUtil;
import com.jalmevik.teamie.util.CommonUtil;
import com.jalmevik.teamie.util.DialogUtil;
import com.jalmevik.teamie.util.ImageUtil;
import com.jalmevik.teamie.util.JurisdictionUtil;
import com.jalmevik.teamie.util.PreferenceUtil;
import com.jalmevik.teamie.util.ToastUtil;
import com.jalmevik.teamie.view.base.TMITextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class TeamMemberListActivity extends Activity {

	/**
	 * Team whose members are listed, read from the "teamId" extra (0 when absent) and sent with
	 * every member, relation and owner-change request.
	 */
	int mTeamId;
	/**
	 * Admin type of the current user, from the "adminType" extra; it decides which members survive
	 * the mode-1 filter and whether the selector offers three options (above 32) or two.
	 */
	int mAdminType;
	ListView mListViewTeamMember;
	private CwacEndlessAdapter mAdapter;
	/**
	 * True while later pages may exist; each server answer sets it, and it decides what
	 * cacheInBackground returns and which layout the footer row shows.
	 */
	private boolean shouldAppendMore = true;
	/**
	 * Rows shown by the list; a member's index here is its list position, and every change must be
	 * followed by notifyDataSetChanged because the row adapter reads this list directly.
	 */
	private List<MemberModel> mMemberList = new ArrayList<MemberModel>();
	/**
	 * Index into mMemberList of the last clicked row, read later by the transfer dialog and by
	 * onActivityResult, which first checks it is still below the list size.
	 */
	private static int mSelectedUser;
	/**
	 * Mode from the "Type" extra: 1 opens the relation selector on click, 2 the transfer
	 * confirmation; it also picks the title and the filter applied to each page.
	 */
	private static int mType;
	/**
	 * Relation type chosen in onActivityResult, kept in a field so the success callback applies
	 * the same value to the local list; stays -1 when no known row was picked.
	 */
	int mChangedRelationType;
	/**
	 * Empty-state view, made visible whenever an answer leaves the list with no rows.
	 */
	private LinearLayout linearLayoutOnBlank;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeManager.setCurrentTheme(this);
		setContentView(R.layout.activity_team_member_list);

		// Looked up before the adapter exists, since the adapter's appendCachedData sets its
		// visibility.
		linearLayoutOnBlank = (LinearLayout) findViewById(R.id.linearLayout_on_blank);

		Intent intent = getIntent();
		mTeamId = intent.getIntExtra("teamId", 0);
		mAdminType = intent.getIntExtra("adminType", 0);
		mType = intent.getIntExtra("Type", 0);

		// Runs after mType is read because the title text is chosen from it.
		setupTitleActionBar();

		// No first-page request is sent here; the first page arrives through this adapter's
		// cacheInBackground.
		mAdapter = new CwacEndlessAdapter();

		mListViewTeamMember = (ListView) findViewById(R.id.ListViewTeamMember);
		mListViewTeamMember.setAdapter(mAdapter);

		final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setColorScheme(R.color.tmi_yellow);

		swipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// Zero for both cursor arguments asks for the first page, the same request
						// cacheInBackground builds when the list is empty.
						RequestGetMembersByTeamId3 req = new RequestGetMembersByTeamId3(
								PreferenceUtil.getCurrentUserId(), mTeamId, 0,
								0);
						NetworkUtil
								.asyncGet(
										155,
										req.getParams(),
										new AsyncHttpResponseHandler() {

											@Override
											public void onSuccess(
													int statusCode,
													Header[] headers,
													byte[] responseBody) {
												ResponseGetMembersByTeamId resp = new Gson()
														.fromJson(
																new String(
																		responseBody),
																ResponseGetMembersByTeamId.class);

												if (resp != null
														&& resp.results != null
														&& !resp.results
																.isEmpty()) {
													linearLayoutOnBlank.setVisibility(View.INVISIBLE);
													// A non-empty answer replaces the whole list instead
													// of appending, so earlier pages are dropped and
													// paging restarts after this page.
													mMemberList.clear();
													mMemberList
															.addAll(resp.results);
													if(mType==1){
														// Removing at i and stepping i back rechecks the
														// element that shifted into slot i; e.g. in [A, B,
														// C] with B rejected at i = 1, i returns to 0, the
														// loop makes it 1 and C is tested next.
														for(int i = 0; i < mMemberList.size(); i ++){
															if(!AuthorityUtil.getUpdateRelationAuthority(mAdminType, mMemberList.get(i).relationType)){
																mMemberList.remove(i);
																i --;
															}
														}
													}else if(mType==2){
														// Same removal pattern, dropping team owners so the
														// current owner is not offered as a transfer target.
														for(int i = 0; i < mMemberList.size(); i ++){
															if(AuthorityUtil.isTeamOwner(mMemberList.get(i).relationType)){
																mMemberList.remove(i);
																i --;
															}
														}
													}

													// Inside this branch results are non-empty, so this
													// sets true; paging stops only through the else
													// branch.
													shouldAppendMore = resp.results
															.size() > 0;
													mAdapter.notifyDataSetChanged();
													// Re-enables loading in the endless adapter, which
													// stops fetching once cacheInBackground has returned
													// false.
													mAdapter.restartAppending();

													// The filter can remove every row the server sent,
													// so the empty state is checked again after
													// filtering.
													if (mMemberList.size() == 0) {
														linearLayoutOnBlank
																.setVisibility(View.VISIBLE);
													}
												} else {
													// A missing or empty result list is parsed again as
													// a generic response to read its error code; codes
													// 4002 and 1003 log the user out.
													ResponseToPost resp_err = new Gson()
															.fromJson(
																	new String(
																			responseBody),
																	ResponseToPost.class);

													if (resp_err != null
															&& (resp_err
																	.getCode() == 4002 || resp_err
																	.getCode() == 1003)) {
														JurisdictionUtil
																.ForceLogOut(getApplicationContext());
													}
													// Rows already on screen stay after an error; the
													// empty state shows only when nothing was loaded
													// before.
													if (mMemberList.size() == 0) {
														linearLayoutOnBlank
																.setVisibility(View.VISIBLE);
													}
													shouldAppendMore = false;
												}

												// The spinner is stopped on every success answer and
												// in onFailure, so it never stays on after a request
												// ends.
												swipeRefreshLayout
														.setRefreshing(false);
											}

											@Override
											public void onFailure(
													int statusCode,
													Header[] headers,
													byte[] responseBody,
													Throwable error) {
												// The failure toast is built from the HTTP status
												// code alone.
												ToastUtil.show(
														TeamMemberListActivity.this,
														statusCode);
												swipeRefreshLayout
														.setRefreshing(false);
											}
										});
					}
				});

		mListViewTeamMember
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int position, long id) {
						// the footer row has no member behind it
						if (position >= mMemberList.size()) {
							return;
						}
						mSelectedUser = position;
						// Mode 1: the selector's answer comes back in onActivityResult, and the
						// request code tells which option list was offered.
						if (mType == 1) {
							Intent intent = new Intent(
									TeamMemberListActivity.this,
									CommonSelectorActivity.class);
							intent.putExtra("Title", "修改成员头衔");
							// Admin types above 32 get three options, mapped back in
							// onActivityResult as row 0 to 32, 1 to 2 and 2 to 0; the default row
							// is 1 for a member whose relation is 2, else 0.
							if (mAdminType > 32) {
								intent.putExtra("Number", 3);
								intent.putExtra("Option0", "管理员");
								intent.putExtra("Option1", "成员");
								intent.putExtra("Option2", "开除");
								intent.putExtra("Default",
										mMemberList.get(position)
												.getRelationType() == 2 ? 1
												: 0);
								startActivityForResult(intent, 0);
							} else {
								// Lower admin types get two options, mapped back as row 0 to
								// relation 2 and row 1 to 0, under request code 1.
								intent.putExtra("Number", 2);
								intent.putExtra("Option0", "成员");
								intent.putExtra("Option1", "开除");
								intent.putExtra("Default", 0);
								startActivityForResult(intent, 1);
							}
						} else if (mType == 2) {

							// Mode 2: after confirmation the clicked member's user id is sent as
							// the new owner.
							new AlertDialog.Builder(TeamMemberListActivity.this)
									.setTitle("确认转让")
									.setMessage("确定转让给TA吗？")
									.setPositiveButton(
											"确定",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
													DialogUtil
															.startSendingDialog(TeamMemberListActivity.this);

													// Arguments are the team id, the current user id and
													// the user id of the row stored in mSelectedUser.
													RequestApplyChangeOwner req = new RequestApplyChangeOwner(
															mTeamId,
															PreferenceUtil
																	.getCurrentUserId(TeamMemberListActivity.this),
															mMemberList.get(
																	mSelectedUser)
																	.getUserId());
													NetworkUtil
															.asyncPost(
																	TeamMemberListActivity.this,
																	92,
																	req,
																	new AsyncHttpResponseHandler() {

																		@Override
																		public void onSuccess(
																				int statusCode,
																				Header[] headers,
																				byte[] responseBody) {
																			DialogUtil
																					.finishDialog();
																			ResponseToPost resp = new Gson()
																					.fromJson(
																							new String(
																									responseBody),
																							ResponseToPost.class);

																			// Code 0 shows a toast and 4002 forces logout; other
																			// codes and network failures only close the sending
																			// dialog.
																			if (resp != null
																					&& resp.getCode() == 0) {

																				ToastUtil
																						.show(getApplicationContext(),
																								"转让请求发送成功");
																			}
																			if (resp != null
																					&& resp.getCode() == 4002) {
																				JurisdictionUtil
																						.ForceLogOut(getApplicationContext());
																			}
																		}

																		@Override
																		public void onFailure(
																				int statusCode,
																				Header[] headers,
																				byte[] responseBody,
																				Throwable error) {
																			DialogUtil
																					.finishDialog();
																		}
																	});

												}
											}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
												    dialog.dismiss();
												}
											}).show();
						}
					}
				});
	}

	/**
	 * Maps a relation type to a badge: 64 and 32 get labels with coloured backgrounds, 2 a plain
	 * label; any other value leaves the recycled text view exactly as the previous row left it.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void setStyle(int type, TextView text) {
		switch (type) {
		case 64:
			text.setVisibility(View.VISIBLE);
			text.setText("咖主");
			text.setTextColor(Color.WHITE);
			text.setBackgroundResource(R.drawable.shape_member_relation_president);

			break;
		case 32:
			text.setVisibility(View.VISIBLE);
			text.setText("管理员");
			// Theme type 0 picks the black text colour; any other theme gets the lighter one.
			if (ThemeManager.getCurrentThemeType() == 0) {
				text.setTextColor(Color.parseColor("#FF000000"));
			} else {
				text.setTextColor(Color.parseColor("#FFA0A9BB"));
			}
			text.setBackgroundResource(R.drawable.shape_member_relation_admin);
			break;
		case 2:
			text.setVisibility(View.VISIBLE);
			text.setText("成员");
			if (ThemeManager.getCurrentThemeType() == 0) {
				text.setTextColor(Color.parseColor("#FF000000"));
			} else {
				text.setTextColor(Color.parseColor("#FFA0A9BB"));
			}
			text.setTextColor(Color.BLACK);
			text.setBackground(null);
			break;
		default:
			break;
		}
	}

	/**
	 * Replaces the action bar's home, icon and title with a custom view holding a back button, a
	 * hidden right button and a title.
	 */
	private void setupTitleActionBar() {

		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setHomeButtonEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);

		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setCustomView(
				LayoutInflater.from(this).inflate(
						R.layout.actionbar_common_text_with_image_button, null));

		ImageButton imageButtonLeft = (ImageButton) this
				.findViewById(R.id.buttonLeft);
		imageButtonLeft.setImageResource(R.drawable.icon_back_white);
		imageButtonLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				TeamMemberListActivity.this.finish();
			}
		});

		ImageButton imageButtonRight = (ImageButton) this
				.findViewById(R.id.buttonRight);
		imageButtonRight.setVisibility(View.INVISIBLE);
		imageButtonRight.setClickable(false);

		TMITextView textViewTitle = (TMITextView) this
				.findViewById(R.id.textViewTitle);

		// Modes other than 1 and 2 keep whatever title the layout provides.
		switch (mType) {
		case 1:
			textViewTitle.setText("管理成员");
			break;
		case 2:
			textViewTitle.setText("转让 Club");
			break;
		default:
			break;
		}
	}

	/**
	 * Only result code 66 is acted on, and the stored row index must still lie inside the list,
	 * since a refresh may have shortened it while the selector was open.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0 && resultCode == 66 && mSelectedUser < mMemberList.size()) {

			DialogUtil.startChangingDialog(this);

			// -1 when the extra is absent; a row outside the switch leaves mChangedRelationType at
			// -1, and that value is still sent.
			int selectedRow = data.getIntExtra("Selected", -1);

			mChangedRelationType = -1;
			switch (selectedRow) {
			case 0:
				mChangedRelationType = 32;
				break;
			case 1:
				mChangedRelationType = 2;
				break;
			case 2:
				mChangedRelationType = 0;
				break;
			}

			// The target user is read from the list now, and the success callback indexes the list
			// again with the same position when the answer arrives.
			RequestUpdateMemberRelation req = new RequestUpdateMemberRelation(
					PreferenceUtil.getCurrentUserId(this),
					mMemberList.get(mSelectedUser).userId, mTeamId,
					mChangedRelationType);

			NetworkUtil.asyncPost(this, 59, req,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							DialogUtil.finishDialog();

							ResponseToPost resp = new Gson().fromJson(
									new String(responseBody),
									ResponseToPost.class);

							if (resp != null && resp.getCode() == 0) {
								// Relation 0 removes the member locally so the row disappears
								// without a reload; other values update the row's relation in
								// place.
								if (mChangedRelationType == 0) {
									mMemberList.remove(mSelectedUser);
								} else {
									mMemberList.get(mSelectedUser)
											.setRelationType(
													mChangedRelationType);
								}

								ToastUtil.show(TeamMemberListActivity.this,
										"修改成员关系成功！");

								mAdapter.notifyDataSetChanged();
							} else if (resp != null && resp.getCode() == 4002) {
								JurisdictionUtil
										.ForceLogOut(getApplicationContext());
							} else {
								ToastUtil.show(TeamMemberListActivity.this,
										"服务器错误");
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							DialogUtil.finishDialog();
						}
					});
		}
		// Same flow for the two-option selector, whose rows map to relation 2 and 0.
		if (requestCode == 1 && resultCode == 66 && mSelectedUser < mMemberList.size()) {

			DialogUtil.startChangingDialog(this);

			int selectedRow = data.getIntExtra("Selected", -1);

			mChangedRelationType = -1;
			switch (selectedRow) {
			case 0:
				mChangedRelationType = 2;
				break;
			case 1:
				mChangedRelationType = 0;
				break;
			}

			RequestUpdateMemberRelation req = new RequestUpdateMemberRelation(
					PreferenceUtil.getCurrentUserId(this),
					mMemberList.get(mSelectedUser).userId, mTeamId,
					mChangedRelationType);

			NetworkUtil.asyncPost(this, 59, req,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							DialogUtil.finishDialog();

							ResponseToPost resp = new Gson().fromJson(
									new String(responseBody),
									ResponseToPost.class);

							if (resp != null && resp.getCode() == 0) {
								if (mChangedRelationType == 0) {
									mMemberList.remove(mSelectedUser);
								} else {
									mMemberList.get(mSelectedUser)
											.setRelationType(
													mChangedRelationType);
								}

								ToastUtil.show(TeamMemberListActivity.this,
										"修改成员关系成功！");

								mAdapter.notifyDataSetChanged();
							} else if (resp != null && resp.getCode() == 4002) {
								JurisdictionUtil
										.ForceLogOut(getApplicationContext());
							} else {
								ToastUtil.show(TeamMemberListActivity.this,
										"服务器错误");
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							DialogUtil.finishDialog();
						}
					});
		}
		super.onActivityResult(requestCode, resultCode, data);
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

	/**
	 * Every activity started through this method opens with the scale-in animation.
	 */
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		this.overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
	}

	/**
	 * Closing plays the scale-out animation whether finish comes from the back button or
	 * elsewhere.
	 */
	@Override
	public void finish() {
		super.finish();
		this.overridePendingTransition(0, R.anim.scale_out);
	}

	/**
	 * Draws one row per member plus a trailing footer row, reading mMemberList directly rather
	 * than holding its own copy.
	 */
	private class TeamMembersListViewAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;

		public TeamMembersListViewAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The extra position is the footer; with an empty list the count is 1 and only the
			// footer shows.
			return mMemberList.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			// Returns null for the footer position and for an empty list.
			return (position != mMemberList.size() && mMemberList.size()>0) ? mMemberList.get(position)
					: null;
		}

		@Override
		public int getItemViewType(int position) {
			// Type 1 marks the footer; member rows are type 0 and are the only ones that reuse
			// view holders.
			return position == mMemberList.size() ? 1 : 0;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (getItemViewType(position) == 0) {
				ViewHolder viewHolder;
				if (convertView == null) {
					convertView = mInflater.inflate(
							R.layout.listview_item_user_common, null);

					viewHolder = new ViewHolder();
					viewHolder.imageViewUserProfilePhoto = (ImageView) convertView
							.findViewById(R.id.imageViewUserProfilePhoto);
					viewHolder.imageViewGender = (ImageView) convertView
							.findViewById(R.id.imageViewGender);
					viewHolder.textViewUserName = (TMITextView) convertView
							.findViewById(R.id.textViewUserName);
					viewHolder.textViewTime = (TMITextView) convertView
							.findViewById(R.id.textViewTime);
					viewHolder.textViewRelation = (TMITextView) convertView
							.findViewById(R.id.textViewRelation);

					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}

				// Position is below the list size here, because the footer position always gets
				// type 1.
				MemberModel tmpUserModel = mMemberList.get(position);

				// A null or empty URL falls back to the default avatar.
				if ((tmpUserModel.getProfilePhotoUrl() != null)
						&& !tmpUserModel.getProfilePhotoUrl().equals("")) {
					ImageUtil.displayCommonImage(
									tmpUserModel.getProfilePhotoUrl(),
									viewHolder.imageViewUserProfilePhoto);
				} else {
					viewHolder.imageViewUserProfilePhoto
							.setImageResource(R.drawable.user_avatar_default);
				}

				// Gender 1 and 2 pick icons; any other value keeps whatever icon the recycled view
				// had.
				if (tmpUserModel.getGender() == 1) {
					viewHolder.imageViewGender
							.setImageResource(R.drawable.gender_icon_male);
				} else if (tmpUserModel.getGender() == 2) {
					viewHolder.imageViewGender
							.setImageResource(R.drawable.gender_icon_female);
				}

				viewHolder.textViewUserName.setText(tmpUserModel.getUserName());
				viewHolder.textViewTime.setText(CommonUtil.getFriendlyTime(tmpUserModel.getCreateTime()));

				setStyle(tmpUserModel.relationType, viewHolder.textViewRelation);
			} else {
				// The footer is inflated fresh each time, never recycled: a blank row while more
				// pages may come or nothing is loaded, otherwise the no-more-data row.
				if (shouldAppendMore || mMemberList.size() <= 0) {
					convertView = mInflater.inflate(
							R.layout.null_row_in_listview, parent, false);
				} else {
					convertView = mInflater
							.inflate(R.layout.listview_item_feed_no_more_data,
									parent, false);
				}
			}

			return convertView;
		}

		private class ViewHolder {
			ImageView imageViewUserProfilePhoto;
			ImageView imageViewGender;
			TMITextView textViewUserName;
			TMITextView textViewTime;
			TMITextView textViewRelation;
		}
	}

	/**
	 * Loads later pages off the UI thread in cacheInBackground and merges them in
	 * appendCachedData; the pending list and the two fields below carry a page from the first call
	 * to the second.
	 */
	private class CwacEndlessAdapter extends EndlessAdapter {
		/**
		 * Filtered members of the page being loaded, handed from the background call to
		 * appendCachedData.
		 */
		private List<MemberModel> mPendingMembers = new ArrayList<MemberModel>();
		/**
		 * Set when the server answered with rows or with an error, so appendCachedData knows to
		 * update the empty state; cleared there.
		 */
		private boolean mPageAnswered = false;
		/**
		 * List size when this load began; appendCachedData merges the page only if the size is
		 * still the same.
		 */
		private int mPendingFrom;

		public CwacEndlessAdapter() {
			super(new TeamMembersListViewAdapter(TeamMemberListActivity.this));
		}

		@Override
		protected View getPendingView(ViewGroup parent) {
			return LayoutInflater.from(parent.getContext()).inflate(
					R.layout.cwac_endless, null);
		}

		@Override
		protected boolean cacheInBackground() throws Exception {
			mPendingFrom = mMemberList.size();
			RequestGetMembersByTeamId3 req;

			// An empty list asks for the first page with zero cursors; otherwise the cursor is the
			// last member's creation time and relation type, so the next page follows that member.
			if (mMemberList.size() == 0) {
				req = new RequestGetMembersByTeamId3(
						PreferenceUtil.getCurrentUserId(), mTeamId, 0, 0);
			} else {
				req = new RequestGetMembersByTeamId3(
						PreferenceUtil.getCurrentUserId(), mTeamId,
						mMemberList.get(mMemberList.size() - 1)
								.getCreateTime(), mMemberList.get(mMemberList.size() - 1).getRelationType());
			}

			// The first argument is 156 once rows exist and 155 for the first page, matching the
			// refresh handler's first-page call.
			NetworkUtil.syncGet(mMemberList.size() > 0 ? 156 : 155,
					req.getParams(), new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							ResponseGetMembersByTeamId resp = new Gson()
									.fromJson(new String(responseBody),
											ResponseGetMembersByTeamId.class);

							if (resp != null && resp.results != null
									&& !resp.results.isEmpty()) {
								mPageAnswered = true;
								// Only the new page is filtered here; appendCachedData adds it to
								// the shared list on the UI thread.
								mPendingMembers.addAll(resp.results);
								// Only the new page is filtered, with the same per-mode rules and
								// removal pattern as the refresh handler.
								if(mType==1){
									for(int i = 0; i < mPendingMembers.size(); i ++){
										if(!AuthorityUtil.getUpdateRelationAuthority(mAdminType, mPendingMembers.get(i).relationType)){
											mPendingMembers.remove(i);
											i --;
										}
									}
								}else if(mType==2){
									for(int i = 0; i < mPendingMembers.size(); i ++){
										if(AuthorityUtil.isTeamOwner(mPendingMembers.get(i).relationType)){
											mPendingMembers.remove(i);
											i --;
										}
									}
								}

								shouldAppendMore = resp.results.size() > 0;
							} else {
								ResponseToPost resp_err = new Gson().fromJson(
										new String(responseBody),
										ResponseToPost.class);

								if (resp_err != null
										&& (resp_err.getCode() == 4002 || resp_err
												.getCode() == 1003)) {
									// Forced logout for 4002 or 1003, as in the refresh handler;
									// either way this answer ends paging.
									JurisdictionUtil
											.ForceLogOut(getApplicationContext());
								}
								mPageAnswered = true;
								shouldAppendMore = false;
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
						}
					});
			// Returns the flag as the handler left it; onFailure does not touch it, so a failed
			// request returns the value from the previous answer.
			return shouldAppendMore;
		}

		@Override
		protected void appendCachedData() {
			// Members collected in cacheInBackground are added to the shared list here, on the UI
			// thread, before the redraw, unless a refresh or removal changed the list meanwhile.
			if (mPendingFrom == mMemberList.size()) {
				// Example: loading began at 20 rows, then a refresh left 15, so the sizes differ
				// and the page is dropped instead of being placed after the wrong rows.
				mMemberList.addAll(mPendingMembers);
			}
			// Cleared in both cases so a dropped page is not merged by the next load.
			mPendingMembers.clear();
			if (mPageAnswered) {
				mPageAnswered = false;
				// The empty state is updated only after an actual server answer, not after a
				// failed request.
				linearLayoutOnBlank.setVisibility(mMemberList.size() == 0 ? View.VISIBLE : View.INVISIBLE);
			}
			notifyDataSetChanged();
		}
	}
}
