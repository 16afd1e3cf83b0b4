/*
 * Shows a single-choice list built from the intent extras "Number", "Title", "Default" and
 * "Option0" up to "Option" + (Number-1), ticks the default row, and hands back the chosen index. A
 * row tap clears the old tick, ticks the new row, refreshes the adapter and enables save only when
 * the choice differs from the default. Save returns GET_SELECTOR_RESULT with the index in the
 * "Selected" extra, while cancel finishes without setting a result. The inner adapter reads
 * mNumber and mOptionList from the activity, so the option loop runs before setAdapter.
 */
package com.jalmevik.teamie.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.jalmevik.teamie.R;
import com.jalmevik.teamie.manager.ThemeManager;
import com.jalmevik.teamie.util.CommonUtil;
import com.jalmevik.teamie.view.base.TMIButton;
import com.jalmevik.teamie.view.base.TMITextView;

import java.util.ArrayList;
import java.util.List;

public class CommonSelectorActivity extends Activity{
	int mNumber;
	/**
	 * Index of the preselected option, or -1 when no "Default" extra is given, which leaves every
	 * row unticked at start.
	 */
	int mDefault;
	/**
	 * Current choice, starting equal to mDefault and therefore possibly -1.
	 */
	int mSelected;
	String mTitle;
	List<InnerSelector> mOptionList = new ArrayList<InnerSelector>();
	ListView mListView;
	selectorAdapter mAdapter;
	private TMIButton buttonLeft;
	private TMIButton buttonRight;
	private TMITextView textViewTitle;
	/**
	 * Result code set when saving, so a caller that started this screen for a result can tell a
	 * save from a cancel.
	 */
	public static final int GET_SELECTOR_RESULT = 66;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeManager.setCurrentTheme(this);
		setContentView(R.layout.activity_common_select);
		Intent intent = getIntent();
		// A missing "Number" extra gives 0, which builds an empty list.
		mNumber = intent.getIntExtra("Number", 0);
		mTitle = intent.getStringExtra("Title");
		mDefault = intent.getIntExtra("Default", -1);
		for(int i=0;i<mNumber;i++){
			InnerSelector is = new InnerSelector();
			is.text = intent.getStringExtra("Option"+i);
			// Only the row whose index equals mDefault starts ticked; with Number=4 and Default=2,
			// just the third row shows the tick.
			if(i!=mDefault){
				is.selected = false;
			}else{
				is.selected = true;
			}
			mOptionList.add(is);
		}
		// Runs before the click listener is attached, so buttonRight is already assigned when a
		// tap touches it.
		setupActionBar();
		mListView = (ListView)findViewById(R.id.select_list);
		mAdapter = new selectorAdapter(this);
		mListView.setAdapter(mAdapter);
		mSelected = mDefault;
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The bounds check skips the clear step while mSelected is still -1.
				if(mSelected>=0&&mSelected<mOptionList.size()){
					mOptionList.get(mSelected).selected = false;
				}
				mSelected = position;
				mOptionList.get(mSelected).selected = true;
				mAdapter.notifyDataSetChanged();
				// Tapping back to the default disables save again; with default 1, tapping 3
				// enables it and tapping 1 disables it.
				if(mSelected==mDefault){
					buttonRight.setEnabled(false);
					buttonRight.setTextColor(Color.GRAY);
				}else{
					buttonRight.setEnabled(true);
					buttonRight.setTextColor(Color.WHITE);
				}
			}
		});
	}
	
	private void setupActionBar() {
		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setHomeButtonEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setCustomView(LayoutInflater.from(this).inflate(R.layout.actionbar_common_text, null));

		// set buttonLeft
		buttonLeft = (TMIButton) findViewById(R.id.buttonLeft);
		buttonLeft.setText("取消");
		buttonLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishing without setResult leaves the caller with the standard cancelled
				// result.
				finish();
			}
		});

		// set title
		textViewTitle = (TMITextView) findViewById(R.id.textViewTitle);
		textViewTitle.setText(mTitle);

		// set rightButton
		buttonRight = (TMIButton) findViewById(R.id.buttonRight);
		buttonRight.setText("保存");
		// Save starts disabled because the default row is selected when the screen opens.
		buttonRight.setEnabled(false);
		buttonRight.setTextColor(Color.GRAY);
		buttonRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("Selected",mSelected);
				setResult(GET_SELECTOR_RESULT,intent);
				finish();
			}
		});
	}
	
	private class InnerSelector
	{
		String text;
		/**
		 * Boxed Boolean, but the option loop in onCreate sets every entry to true or false, so
		 * getView never unboxes a null.
		 */
		Boolean selected;
	}
	
	private class selectorAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater = null;
		public selectorAdapter(Context context)
		{
			mInflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			// Equals mOptionList.size(), since onCreate adds exactly mNumber entries.
			return mNumber;
		}

		@Override
		public Object getItem(int position) {
			return mOptionList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A recycled row is reused only when it carries a ViewHolder tag; otherwise a fresh
			// row is inflated and tagged.
			if (convertView == null || (convertView != null && convertView.getTag() == null)) {
				convertView = mInflater.inflate(R.layout.listview_item_common_select, null);
				viewHolder = new ViewHolder();
				viewHolder.text = (TMITextView)convertView.findViewById(R.id.item_option_name);
				viewHolder.tick = (ImageView)convertView.findViewById(R.id.item_option_tick);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.text.setText(mOptionList.get(position).text);
			// Visibility is set in both branches because a recycled row keeps the tick state of
			// the option it last showed.
			if(mOptionList.get(position).selected){
				viewHolder.tick.setVisibility(View.VISIBLE);
			}else{
				viewHolder.tick.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
		
	}
	
	private class ViewHolder {
		TMITextView text;
		ImageView tick;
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

	
}
