/*
 * Loads interest categories from the server into a grid and lets the user tick them. It then posts
 * the ticked category ids for the current user and opens MainActivity2 when the server answers
 * with code 0. Three lists stay in step: mInterestCategoriesList holds the loaded categories,
 * mSelectedList holds a 0 or 1 flag at the same index, and mResult holds the ticked ids in click
 * order. The adapter reads the first two lists and the click listener updates the last two.
 * buttonReply sends mResult only once it holds at least two ids.
 */
package com.jalmevik.teamie.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.manager.ThemeManager;
import com.jalmevik.teamie.model.InterestCategoriesModel;
import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.protocol.request.RequestAutoFollowTeam;
import com.jalmevik.teamie.protocol.request.RequestByNull;
import com.jalmevik.teamie.protocol.response.ResponseGetInterestCategories;
import com.jalmevik.teamie.protocol.response.ResponseToPost;
import com.jalmevik.teamie.util.CommonUtil;
import com.jalmevik.teamie.util.CommonViewUtil;
import com.jalmevik.teamie.util.DialogUtil;
import com.jalmevik.teamie.util.ImageUtil;
import com.jalmevik.teamie.util.PreferenceUtil;
import com.jalmevik.teamie.util.ToastUtil;
import com.jalmevik.teamie.view.base.TMIButton;
import com.jalmevik.teamie.view.base.TMITextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class SelectInterestedCategoryActivity extends Activity {
	TMIButton buttonLeft;
	TMIButton buttonRight;
	TMIButton buttonReply;
	TMITextView textViewTitle;

	private GridView gridView;

	/**
	 * Empty until the categories arrive. It is filled in the same callback as
	 * mInterestCategoriesList, before the adapter is notified, so both lists have the same size
	 * whenever a cell is drawn or clicked.
	 */
	private List<Integer> mSelectedList = new ArrayList<Integer>();// 是否选中，按照列表顺序
	/**
	 * Order follows the clicks, not the grid. Each id appears at most once because a second click
	 * on a category removes it.
	 */
	private List<Integer> mResult = new ArrayList<Integer>();// 用户选中的兴趣分类的id
	private List<InterestCategoriesModel> mInterestCategoriesList = new ArrayList<InterestCategoriesModel>();

	private selectorAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ThemeManager.setCurrentTheme(this);
		setContentView(R.layout.activity_select_interested_category);

		gridView = (GridView) findViewById(R.id.select_list);
		gridView.setNumColumns(ItemNumberMax());
		buttonReply = (TMIButton) findViewById(R.id.buttonReply);

		mAdapter = new selectorAdapter(this);
		gridView.setAdapter(mAdapter);

		// Assigns buttonRight, which the click listener below uses, so it must run before any
		// click can arrive.
		setupActionBar();

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A click on an unticked cell ticks it and appends its id. A click on a ticked
				// cell clears its flag and removes that id from mResult.
				if (mSelectedList.get(position) == 0) {
					mSelectedList.set(position, 1);
					mResult.add(mInterestCategoriesList.get(position)
							.getTeamCategoryId());
					mAdapter.notifyDataSetChanged();
				} else {
					mSelectedList.set(position, 0);
					int p = 0;// position
					// Scans the whole list, so p ends on the last index that holds the clicked
					// category's id.
					for (int i = 0; i < mResult.size(); i++) {
						if (mResult.get(i) == mInterestCategoriesList.get(position)
								.getTeamCategoryId()) {
							p = i;
						}
					}
					// p is an int, so this removes by index, not by value.
					mResult.remove(p);
					mAdapter.notifyDataSetChanged();
				}
				// buttonRight tracks the two-category minimum, although setupActionBar hides it.
				// buttonReply checks the same minimum again before saving.
				if (mResult.size() < 2) {
					buttonRight.setEnabled(false);
					buttonRight.setTextColor(Color.GRAY);
				} else {
					buttonRight.setEnabled(true);
					buttonRight.setTextColor(Color.WHITE);
				}
			}
		});

		// Both callbacks below close this dialog.
		DialogUtil.startLoadingDialog(this);
		// 发送加载运动兴趣信息数据
		NetworkUtil.asyncGet(138,
				new RequestByNull().getParams(), new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						DialogUtil.finishDialog();
						String jsonData = new String(responseBody);
						ResponseGetInterestCategories resp = new Gson()
								.fromJson(jsonData, ResponseGetInterestCategories.class);
						// A missing or empty results list is treated as a failure. The body is
						// parsed again as a ResponseToPost to read its code, and only code 1000
						// shows a message.
						if (resp != null && resp.results != null
								&& resp.results.size() != 0) { // 成功
							mInterestCategoriesList.addAll(resp.results);
							for (int i = 0; i < mInterestCategoriesList.size(); i++) {
								// One 0 flag per loaded category, so nothing starts ticked.
								mSelectedList.add(0);
							}
							mAdapter.notifyDataSetChanged();
							
						} else {
							ResponseToPost resp_err = new Gson().fromJson(jsonData, ResponseToPost.class);
							if (resp_err != null
									&& resp_err.getCode() == 1000) {
								ToastUtil.show(
										SelectInterestedCategoryActivity.this,
										"服务器错误");
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						DialogUtil.finishDialog();
						// The category list stays empty here, so the next tap on buttonReply
						// reloads the screen.
						ToastUtil.show(SelectInterestedCategoryActivity.this,
								"网络错误，点击完成重新加载");
					}
				});

		buttonReply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no categories loaded (network or server error), the screen is reloaded.
				if (mInterestCategoriesList.isEmpty()) {
					recreate();
					return;
				}
				if (mResult.size() < 2) {
					Toast.makeText(SelectInterestedCategoryActivity.this,
							"请至少选择两个分类", Toast.LENGTH_SHORT).show();
					return;
				} else {
					DialogUtil.startLoadingDialog(
							SelectInterestedCategoryActivity.this, "正在保存");
					// Sends the current user's id together with mResult, the ticked ids in click
					// order.
					RequestAutoFollowTeam req = new RequestAutoFollowTeam(
							PreferenceUtil.getCurrentUserId(), mResult);
					NetworkUtil.asyncPost(
							SelectInterestedCategoryActivity.this,
							131, req,
							new AsyncHttpResponseHandler() {
								@Override
								public void onSuccess(int statusCode,
										Header[] headers, byte[] responseBody) {
									//完成加载对话框
									DialogUtil.finishDialog();
									
									String jsonData = new String(responseBody);
									ResponseToPost resp = new Gson().fromJson(
											jsonData, ResponseToPost.class);
									if (resp != null) {
										// Only code 0 counts as saved. The sign-up flag is stored
										// before MainActivity2 opens with "login" set to 1. This
										// screen is not finished, so it stays beneath the new one.
										if (resp.getCode() == 0) {
											ToastUtil.show(SelectInterestedCategoryActivity.this,
													"保存成功");
											// 标志完成注册任务
											PreferenceUtil.setDoneSignUpSetting();

											// 进入应用
											Intent intent = new Intent(
													SelectInterestedCategoryActivity.this,
													MainActivity2.class);
											
											intent.putExtra("login", 1);
											startActivity(intent);
											
										}
										else
										{
											ToastUtil.show(SelectInterestedCategoryActivity.this,
													"服务器错误");
										}
									}

								}

								@Override
								public void onFailure(int statusCode,
										Header[] headers, byte[] responseBody,
										Throwable error) {
									// Only the dialog closes here; the selection is kept, so the
									// user can tap the button again.
									DialogUtil.finishDialog();
								}

							});
				}
			}
		});
	}

	/**
	 * 设定actionbar的显化效果
	 **/
	private void setupActionBar() {
		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setHomeButtonEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar()
				.setCustomView(
						LayoutInflater
								.from(SelectInterestedCategoryActivity.this)
								.inflate(R.layout.actionbar_common_text, null));
		buttonLeft = (TMIButton) findViewById(R.id.buttonLeft);
		// The left button is made not clickable, so the action bar offers no cancel action.
		buttonLeft.setClickable(false);
		textViewTitle = (TMITextView) findViewById(R.id.textViewTitle);
		textViewTitle.setText("选择你感兴趣的分类");
		buttonRight = (TMIButton) findViewById(R.id.buttonRight);
		buttonRight.setVisibility(View.INVISIBLE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//屏蔽返回键
		return false;
	}

	/**
	 * Maps the screen width in dp to a column count: up to 180 gives 2, up to 300 gives 3, up to
	 * 720 gives 4, up to 1000 gives 5, and anything wider gives 6. A width of 360 dp therefore
	 * gets 4 columns.
	 */
	private int ItemNumberMax() {
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Point size = new Point();
		wm.getDefaultDisplay().getSize(size); // 屏幕像素数，单位为px
		int width = size.x;
		int width_dp = CommonViewUtil.px2Dp(width);
		return width_dp <= 180 ? 2 : width_dp <= 300 ? 3 : width_dp <= 720 ? 4
				: width_dp <= 1000 ? 5 : 6;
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
		// This also applies to the MainActivity2 launch after a successful save.
		overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.scale_out);
	}

	private class selectorAdapter extends BaseAdapter {

		private LayoutInflater mInflater = null;

		public selectorAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mInterestCategoriesList.size();
		}

		@Override
		public Object getItem(int position) {
			return mInterestCategoriesList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null || convertView.getTag() == null) {
				convertView = mInflater.inflate(
						R.layout.listview_item_select_interest_category, null);
				viewHolder = new ViewHolder();
				viewHolder.categoryPicture = (ImageView) convertView
						.findViewById(R.id.item_category_picture);
				viewHolder.text = (TMITextView) convertView
						.findViewById(R.id.item_option_name);
				viewHolder.tick = (ImageView) convertView
						.findViewById(R.id.item_option_tick);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.categoryPicture.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// A null or empty cover uri falls back to the default team logo, so a reused cell
			// never keeps another category's picture.
			if (mInterestCategoriesList.get(position).getCoverUri() != null
					&& !mInterestCategoriesList.get(position).getCoverUri()
							.equals("")) {
				ImageUtil.displayCommonImage(mInterestCategoriesList.get(
						position).getCoverUri(), viewHolder.categoryPicture);
			} else {
				viewHolder.categoryPicture
						.setImageResource(R.drawable.team_logo_default_middle);
			}
			viewHolder.text.setText(mInterestCategoriesList.get(position)
					.getTeamCategoryName());
			// Both visibilities are set because cells are recycled between positions.
			if (mSelectedList.get(position) == 1) {
				viewHolder.tick.setVisibility(View.VISIBLE);
			} else {
				viewHolder.tick.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

	}

	private class ViewHolder {
		ImageView categoryPicture;
		TMITextView text;
		ImageView tick;
	}

}
