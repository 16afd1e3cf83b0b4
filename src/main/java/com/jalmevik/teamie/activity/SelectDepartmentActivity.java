/*
 * Lets the user pick a department of the school given by the "School" extra, with the department
 * matching the "Default" extra ticked. An asynchronous GET, shown behind a loading dialog, returns
 * departments. Each one becomes an InnerSelector in mOptionList, holding its id, name and a
 * selected flag that the adapter shows as a tick. Tapping a row moves the tick. If the tapped
 * department differs from the default, the activity returns DepartmentId and DepartmentName with
 * GET_DEPARTMENT_RESULT and finishes. Tapping the default department only moves the tick and keeps
 * the screen open.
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
import com.google.gson.JsonParseException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.manager.ThemeManager;
import com.jalmevik.teamie.model.DepartmentModel;
import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.protocol.request.RequestGetDepartmentListBySchoolId;
import com.jalmevik.teamie.protocol.response.ResponseGetDepartmentListBySchoolId;
import com.jalmevik.teamie.util.CommonUtil;
import com.jalmevik.teamie.util.DialogUtil;
import com.jalmevik.teamie.view.base.TMIButton;
import com.jalmevik.teamie.view.base.TMITextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 本类用来处理院系选择事件
 */
public class SelectDepartmentActivity extends Activity {

	/**
	 * Result code passed to setResult when a department other than the default is chosen.
	 */
	public static final int GET_DEPARTMENT_RESULT = 3;

	private selectorAdapter mAdapter;
	private ListView mListView;
	/**
	 * Index into mOptionList of the ticked row. It is 0 until the loader or a tap sets it.
	 */
	private int mSelected;
	private List<InnerSelector> mOptionList = new ArrayList<InnerSelector>();
	private int mSchoolId;
	private int mDefaultPid;
	private List<DepartmentModel> mDepartmentList;

	private TMIButton buttonLeft;
	private TMITextView textViewTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeManager.setCurrentTheme(this);
		setContentView(R.layout.activity_select_department);

		Intent intent = getIntent();
		// A missing extra falls back to -1 for both the school id and the default department id.
		mSchoolId = intent.getIntExtra("School", -1);
		mDefaultPid = intent.getIntExtra("Default", -1);

		mDepartmentList = new ArrayList<DepartmentModel>();
		mListView = (ListView)this.findViewById(R.id.select_list);

		initOptionList();

		setupActionBar();

		mListView = (ListView) this.findViewById(R.id.select_list);
		mAdapter = new selectorAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The previous row's tick is cleared before the new one is set, so at most one row
				// shows as selected.
				if (mSelected >= 0 && mSelected <= mOptionList.size()) {
					mOptionList.get(mSelected).selected = false;
				}
				mSelected = position;
				mOptionList.get(mSelected).selected = true;
				mAdapter.notifyDataSetChanged();			
		
				// A department is returned only when it differs from the default, so re-tapping
				// the current department does not finish the screen.
				if(mOptionList.get(mSelected).pId != mDefaultPid){
					//选择不同院系
					Intent intent = new Intent();
					intent.putExtra("DepartmentId", mOptionList.get(mSelected).pId);
					intent.putExtra("DepartmentName", mOptionList.get(mSelected).pName);
					setResult(GET_DEPARTMENT_RESULT, intent);
					finish();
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
		getActionBar().setCustomView(
				LayoutInflater.from(this).inflate(
						R.layout.actionbar_common_text, null));

		buttonLeft = (TMIButton)findViewById(R.id.buttonLeft);
		buttonLeft.setText("取消");
		buttonLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		textViewTitle = (TMITextView)findViewById(R.id.textViewTitle);
		textViewTitle.setText("选择我的学院");
	}

	/**
	 * 初始化院系信息
	 */
	private void initOptionList() {
		// The loading dialog opened here is closed at the start of both onSuccess and onFailure.
		DialogUtil.startLoadingDialog(this);
		NetworkUtil.asyncGet(135,(new RequestGetDepartmentListBySchoolId(mSchoolId)).getParams(),new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				DialogUtil.finishDialog();
				// A null body or a JsonParseException returns early with the dialog already closed
				// and the list left empty.
				if (responseBody == null) {
					return;
				}
				String jsonData = new String(responseBody);

				ResponseGetDepartmentListBySchoolId resp;
				try {
					resp = new Gson().fromJson(jsonData, ResponseGetDepartmentListBySchoolId.class);
				} catch (JsonParseException e) {
					return;
				}
				if (resp != null && resp.results != null && !resp.results.isEmpty()) {
					mDepartmentList.addAll(resp.results);
					for(int i=0; i<mDepartmentList.size(); i++){
						InnerSelector selector = new InnerSelector();
						
						selector.pName = mDepartmentList.get(i).getDepartmentName();
						selector.pId = mDepartmentList.get(i).getDepartmentId();
						// The department whose id equals mDefaultPid is pre-ticked, and its index
						// becomes mSelected.
						if(selector.pId == mDefaultPid){
							selector.selected = true;
							mSelected = i;
						}							
						else
							selector.selected = false;
						
						mOptionList.add(selector);
						mAdapter.notifyDataSetChanged();
						// The list scrolls so the ticked row sits three rows below the top when
						// possible. Example: mSelected 5 gives setSelection(2), while mSelected 0
						// to 2 stays at the top.
						if(mSelected < 3){
							mListView.setSelection(0);
							
						}
						else{
							mListView.setSelection(mSelected-3);
						}
					}
				}	
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,Throwable error) {
				DialogUtil.finishDialog();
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
	public void startActivity(Intent intent){
		super.startActivity(intent);
		overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
	}
	
	@Override
	public void finish(){
		super.finish();
		overridePendingTransition(0, R.anim.scale_out);
	}
	private class ViewHolder {
		TMITextView text;
		ImageView tick;
	}

	/**
	 * One row of the list. selected is a boxed Boolean that getView unboxes, so initOptionList
	 * gives it a value on every path.
	 */
	private class InnerSelector {
		int pId;
		String pName;
		Boolean selected;
	}

	private class selectorAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;

		public selectorAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mOptionList.size();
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
			SelectDepartmentActivity.ViewHolder holder;

			if (convertView != null && convertView.getTag() != null) {
				holder = (SelectDepartmentActivity.ViewHolder) convertView.getTag();
			} else {
				convertView = mInflater.inflate(R.layout.listview_item_common_select, null);
				holder = new SelectDepartmentActivity.ViewHolder();

				holder.text = (TMITextView) convertView.findViewById(R.id.item_option_name);
				holder.tick = (ImageView) convertView.findViewById(R.id.item_option_tick);

				convertView.setTag(holder);
			}

			holder.text.setText(mOptionList.get(position).pName);
			// INVISIBLE keeps the tick's space, so row text stays aligned whether or not it is
			// selected.
			if (mOptionList.get(position).selected) {
				holder.tick.setVisibility(View.VISIBLE);
			} else {
				holder.tick.setVisibility(View.INVISIBLE);
			}

			return convertView;

		}
	}

}
