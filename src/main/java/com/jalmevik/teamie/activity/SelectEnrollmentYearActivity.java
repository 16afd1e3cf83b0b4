/*
 * Shows the years from the current year down to 1990, ticks the year passed in under
 * "enrollmentYear", and returns the year the user taps. onCreate builds mSelected with one flag
 * per row, in the same order as the adapter, and the adapter reads those flags to show or hide
 * each tick. Tapping a different year sets the result with code GET_ENROLLMENT_YEAR_RESULT and
 * closes the screen; the cancel button closes it without setting a result.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.jalmevik.teamie.R;
import com.jalmevik.teamie.manager.ThemeManager;
import com.jalmevik.teamie.util.CommonUtil;
import com.jalmevik.teamie.view.base.TMIButton;
import com.jalmevik.teamie.view.base.TMITextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SelectEnrollmentYearActivity extends Activity {
	private Button buttonLeft;
	private TMITextView textViewTitle;

	/**
	 * Sent as the result code itself, so the caller must compare resultCode with this value before
	 * reading the year.
	 */
	public static final int GET_ENROLLMENT_YEAR_RESULT = 4;

	private int currentYear;// 当前年份
	private int enrollmentYear;// 选择年份
	private int preEnrollmentYear;// 传入的用户之前已选中的年份

	/**
	 * One flag per row: 1 for the ticked year and 0 otherwise. Index i stands for the year
	 * currentYear - i, matching the adapter.
	 */
	private List<Integer> mSelected = new ArrayList<Integer>();

	private selectorAdapter mAdapter;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ThemeManager.setCurrentTheme(this);
		setContentView(R.layout.activity_select_enrollment_year);

		listView = (ListView) findViewById(R.id.select_list);

		Calendar calendar = Calendar.getInstance();
		currentYear = calendar.get(Calendar.YEAR);// 得到当前年份，比如2015
		preEnrollmentYear = getIntent().getIntExtra("enrollmentYear", -1);

		// Builds currentYear - 1989 flags, the same count the adapter reports. With a current year
		// of 2015 and a previous year of 2012, index 3 gets the 1. With no extra,
		// preEnrollmentYear is -1, so the index would be currentYear + 1, past the end, and no row
		// starts ticked.
		for (int i = 0; i < currentYear - 1989; i++) {
			if (i == currentYear - preEnrollmentYear) {
				mSelected.add(1);// 默认选中为之前已存在的enrollmentYear
			} else {
				mSelected.add(0);
			}
		}

		setupActionBar();

		mAdapter = new selectorAdapter(this);
		listView.setAdapter(mAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping the year that was passed in does nothing and keeps the screen open. Any
				// other row becomes the only ticked one and its year is returned.
				if (preEnrollmentYear != currentYear - position)
				{
					if (mSelected.get(position) == 0) {
						for (int i = 0; i < mSelected.size(); i++) {
							if (i == position) {
								mSelected.set(i, 1);
							} else {
								mSelected.set(i, 0);
							}
						}
					}
					enrollmentYear = currentYear - position;
					mAdapter.notifyDataSetChanged();
					Intent intent = new Intent();
					intent.putExtra("enrollmentYear", enrollmentYear);
					setResult(GET_ENROLLMENT_YEAR_RESULT, intent);
					finish();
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
						LayoutInflater.from(SelectEnrollmentYearActivity.this)
								.inflate(R.layout.actionbar_common_text, null));
		// These views live in the custom action bar layout, so they can only be found after
		// setCustomView.
		buttonLeft = (TMIButton) findViewById(R.id.buttonLeft);
		buttonLeft.setText("取消");
		buttonLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes without calling setResult, so the caller gets the default cancelled
				// result.
				SelectEnrollmentYearActivity.this.finish();
			}
		});
		textViewTitle = (TMITextView) findViewById(R.id.textViewTitle);
		textViewTitle.setText("选择入学时间");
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
		// Runs after every finish, including the year tap and the cancel button, so leaving always
		// plays scale_out.
		overridePendingTransition(0, R.anim.scale_out);
	}

	private class selectorAdapter extends BaseAdapter {

		private LayoutInflater mInflater = null;

		public selectorAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Years from currentYear down to 1990 inclusive; for 2015 that is 26 rows.
			return currentYear - 1989;
		}

		@Override
		public Object getItem(int position) {
			return currentYear - position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A recycled view without a holder tag is inflated again, so every view that reaches
			// the binding below has a holder.
			if (convertView == null || convertView.getTag() == null) {
				convertView = mInflater.inflate(
						R.layout.listview_item_common_select, null);
				viewHolder = new ViewHolder();
				viewHolder.text = (TMITextView) convertView
						.findViewById(R.id.item_option_name);
				viewHolder.tick = (ImageView) convertView
						.findViewById(R.id.item_option_tick);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.text.setText(currentYear - position + " 年");
			// The tick's visibility is set in both branches because a recycled row may still show
			// the tick of another year.
			if (mSelected.get(position) != 0) {
				viewHolder.tick.setVisibility(View.VISIBLE);
			} else {
				viewHolder.tick.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

	}

	private class ViewHolder {
		TMITextView text;
		ImageView tick;
	}

}
