/*
 * Lets the user pick at most two team categories and returns them to the calling screen. onCreate
 * fetches the category list asynchronously, drops entries whose auth value is above zero, and
 * pre-ticks the rows matching the "category1" and "category2" extras. mCategoriesSelected holds
 * positions in the filtered mCategoriesList, and both the adapter and the click listener read and
 * change it. Taps toggle those positions. The Save button turns them back into ids and names in
 * the result intent.
 */
package com.jalmevik.teamie.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.manager.ThemeManager;
import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.protocol.request.RequestGetTeamCategories2;
import com.jalmevik.teamie.protocol.response.ResponseGetTeamCategories2;
import com.jalmevik.teamie.protocol.response.ResponseToPost;
import com.jalmevik.teamie.util.CommonUtil;
import com.jalmevik.teamie.util.DialogUtil;
import com.jalmevik.teamie.util.JurisdictionUtil;
import com.jalmevik.teamie.util.PreferenceUtil;
import com.jalmevik.teamie.util.ToastUtil;
import com.jalmevik.teamie.view.base.TMIButton;
import com.jalmevik.teamie.view.base.TMITextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class CategorySelectActivity extends Activity{

	private ListView listView;
	/**
	 * Holds row positions, not category ids, so it is only meaningful against the filtered
	 * mCategoriesList. It holds at most two entries.
	 */
	private List<Integer> mCategoriesSelected = new ArrayList<Integer>();
	private List<ResponseGetTeamCategories2.InnerCategoryModel> mCategoriesList = new ArrayList<ResponseGetTeamCategories2.InnerCategoryModel>();
	private selectListViewAdapter mAdapter;
	private TMIButton buttonLeft, buttonRight;
	private TMITextView textViewTitle;

	/**
	 * Default to 0 when the extras are absent, which then matches only a category whose id is 0.
	 */
	private int category1;
	private int category2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ThemeManager.setCurrentTheme(this);

		setContentView(R.layout.activity_common_select);

		setupActionBar();

		category1 = getIntent().getIntExtra("category1", 0);
		category2 = getIntent().getIntExtra("category2", 0);

		//联网获取类别列表
		DialogUtil.startLoadingDialog(CategorySelectActivity.this);
		listView = (ListView)findViewById(R.id.select_list);
		// The adapter is set only inside onSuccess, so the list stays empty until the response
		// arrives. Every path closes the loading dialog.
		NetworkUtil.asyncGet(120,
				new RequestGetTeamCategories2(PreferenceUtil
						.getCurrentUserId(this)).getParams(),
						new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String jsonData = new String(responseBody);

						ResponseGetTeamCategories2 resp = new Gson().fromJson(jsonData, ResponseGetTeamCategories2.class);

						if(resp != null && resp.results != null && !resp.results.isEmpty()){

							mCategoriesList.addAll(resp.results);

							// Stepping i back after a removal rechecks the element that shifted
							// into slot i. For example, with auth values [0,1,2,0], B is removed
							// at i=1, then C, now at 1, is removed, and D, now at 1, is kept.
							for(int i = 0; i < mCategoriesList.size(); i++){
								if(mCategoriesList.get(i).getTeamCategoryAuth() > 0){
									mCategoriesList.remove(i);
									i--;
								}
							}

							// Runs after filtering so the stored indexes match the rows the
							// adapter shows.
							for(int i = 0; i < mCategoriesList.size(); i++){
								if(mCategoriesList.get(i).getTeamCategoryId() == category1){
									mCategoriesSelected.add(i);
								}
								if(mCategoriesList.get(i).getTeamCategoryId() == category2){
									// Skips a second copy of the same position when both extras
									// name one category, so the one-tick row is not counted twice
									// against the limit of two.
									if(category2 != category1){
										mCategoriesSelected.add(i);
									}
								}
							}

							mAdapter = new selectListViewAdapter(CategorySelectActivity.this);
							listView.setAdapter(mAdapter);

							//关闭对话框
							DialogUtil.finishDialog();

						}
						else{
							// An empty or missing result list is re-read as a generic error reply
							// to look for an account error code.
							ResponseToPost resp_err = new Gson().fromJson(jsonData, ResponseToPost.class);
							if (resp_err != null && (resp_err.getCode() == 4002 || resp_err.getCode() == 1003)) {

								JurisdictionUtil.ForceLogOut(getApplicationContext());// 4002和1003表示账户异常
							}

							DialogUtil.finishDialog();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						DialogUtil.finishDialog();
					}
				});


		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Boolean clickSelectedItem = false;

				// Removing by int index drops the matching position. Finding a match marks the tap
				// as a deselect.
				for(int i = 0; i < mCategoriesSelected.size(); i++){
					if(mCategoriesSelected.get(i) == position){
						mCategoriesSelected.remove(i);
						clickSelectedItem = true;
						mAdapter.notifyDataSetChanged();
					}

				}

				// A tap on an unselected row is added only while fewer than two are chosen.
				// Otherwise the user is told the limit.
				if(clickSelectedItem == false && mCategoriesSelected.size() < 2){
					mCategoriesSelected.add(position);
					mAdapter.notifyDataSetChanged();
				}
				else if(clickSelectedItem == false){
					ToastUtil.show(getApplicationContext(), "最多设置两个类别！");
				}
			}
		});

	}


	/**
	 * Shows every entry of mCategoriesList and draws a tick on rows whose position is in
	 * mCategoriesSelected.
	 */
	private class selectListViewAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;

		public selectListViewAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mCategoriesList.size();
		}

		@Override
		public Object getItem(int position) {
			return mCategoriesList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id because selection is tracked by position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SelectorViewHolder viewHolder;

			// Reuses a recycled row only if it already carries a holder tag. Otherwise it inflates
			// a new row and attaches one.
			if (convertView != null && convertView.getTag() != null) {
				viewHolder = (SelectorViewHolder) convertView.getTag();
			} else {

				convertView = mInflater.inflate(R.layout.listview_item_category_select, null);

				viewHolder = new SelectorViewHolder();

				viewHolder.txtCategoryName = (TMITextView)convertView.findViewById(R.id.item_category_name);

				viewHolder.tick = (ImageView) convertView.findViewById(R.id.item_category_tick);

				convertView.setTag(viewHolder);
			}

			//—————————————————————————————————— 设置标题——————————————————————————————————————

			viewHolder.txtCategoryName.setText(mCategoriesList.get(position).getTeamCategoryName());

			//---------------------------------  是否选择-----------------------------------------------------

			viewHolder.tick.setVisibility(View.INVISIBLE);

			for(int i = 0; i < mCategoriesSelected.size(); i++){
				if(position == mCategoriesSelected.get(i)){

					viewHolder.tick.setVisibility(View.VISIBLE);
				}
			}


			return convertView;
		}
	}

	/**
	 * Caches the name and tick views of one row so getView avoids repeated lookups.
	 */
	public static class SelectorViewHolder {
		TMITextView txtCategoryName;
		ImageView tick;
	}
	/**
	 * Replaces the standard action bar with a custom view holding Cancel, a title and Save.
	 */
	private void setupActionBar() {
		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setHomeButtonEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setCustomView(LayoutInflater.from(this).inflate(R.layout.actionbar_common_text, null));

		buttonLeft = (TMIButton) findViewById(R.id.buttonLeft);
		buttonLeft.setText("取消");
		buttonLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishing without setResult leaves the result as Android's default cancel code.
				finish();
			}
		});

		textViewTitle = (TMITextView) findViewById(R.id.textViewTitle);
		textViewTitle.setText("选择CLub类型");

		buttonRight = (TMIButton) findViewById(R.id.buttonRight);
		buttonRight.setText("保存");
		// Writes extras Id0/Name0 and, for a second choice, Id1/Name1. The result code is 10 plus
		// the count, so 10, 11 or 12.
		buttonRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();

				for(int i = 0; i < mCategoriesSelected.size(); i++){
					intent.putExtra("Id"+i, mCategoriesList.get(mCategoriesSelected.get(i)).getTeamCategoryId());
					intent.putExtra("Name"+i, mCategoriesList.get(mCategoriesSelected.get(i)).getTeamCategoryName());
				}

				setResult(10+mCategoriesSelected.size(), intent);

				finish();
			}
		});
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
		// Every launch from this screen plays the scale-in animation.
		this.overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
	}

	@Override
	public void finish() {
		super.finish();
		// Closing plays scale-out for this screen with no entry animation.
		this.overridePendingTransition(0, R.anim.scale_out);
	}
}
