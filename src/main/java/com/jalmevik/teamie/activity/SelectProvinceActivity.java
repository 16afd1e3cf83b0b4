/*
 * Lists provinces or states fetched from the server and passes the chosen one on to
 * SelectUniversityActivity. The intent's type extra picks the source: 0 loads the province list
 * with a GET carrying the current user id, and any other value loads the state list with an empty
 * POST. Gson parses either response, and its results are appended to mProvinceList. The adapter
 * reads that list directly, so notifyDataSetChanged refreshes the rows. A loading dialog covers
 * each request and closes on both success and failure.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.manager.ThemeManager;
import com.jalmevik.teamie.model.ProvinceModel;
import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.protocol.request.RequestByNull;
import com.jalmevik.teamie.protocol.request.RequestGetProvinceList;
import com.jalmevik.teamie.protocol.response.ResponseGetProvinceList;
import com.jalmevik.teamie.protocol.response.ResponseGetUSAStateList;
import com.jalmevik.teamie.protocol.response.ResponseToPost;
import com.jalmevik.teamie.util.CommonUtil;
import com.jalmevik.teamie.util.DialogUtil;
import com.jalmevik.teamie.util.JurisdictionUtil;
import com.jalmevik.teamie.util.PreferenceUtil;
import com.jalmevik.teamie.view.base.TMITextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class SelectProvinceActivity extends Activity{
	
	private selectorAdapter mAdapter;
	/**
	 * Shared by the adapter and the click listener, and list positions index into it directly.
	 * Each successful response is appended to it without clearing it first.
	 */
	private List<ProvinceModel> mProvinceList = new ArrayList<ProvinceModel>();
	/**
	 * Source selector read from the intent, 0 when absent; it also picks the type and key sent to
	 * the university screen.
	 */
	int mType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeManager.setCurrentTheme(this);
		setContentView(R.layout.activity_common_select);
		mType = getIntent().getIntExtra("type", 0);
		// The request starts here and mAdapter is assigned a few lines below; the response
		// callbacks that use it are delivered later through the main thread.
		initOptionList();
		setupActionBar();
		
		ListView mListView = (ListView) findViewById(R.id.select_list);
		mAdapter = new selectorAdapter(this);
		mListView.setAdapter(mAdapter);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Type 0 sends the id as Province with type 0; any other type sends the same id
				// field as State with type 2.
				if(mType == 0){
					Intent intent = new Intent(SelectProvinceActivity.this, SelectUniversityActivity.class);
					intent.putExtra("type", 0);
					intent.putExtra("Province", mProvinceList.get(position).getProvinceId());
					startActivity(intent);
				}else{
					Intent intent = new Intent(SelectProvinceActivity.this, SelectUniversityActivity.class);
					intent.putExtra("type", 2);
					intent.putExtra("State", mProvinceList.get(position).getProvinceId());
					startActivity(intent);
				}
			}
		});
	}
	
	/**
	 * The custom action bar view must be set before the lookups below, because the buttons and
	 * title are found by id inside it.
	 */
	private void setupActionBar() {
		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setHomeButtonEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setCustomView(LayoutInflater.from(this).inflate(R.layout.actionbar_common_text_with_image_button, null));
		
		ImageButton buttonLeft = (ImageButton) findViewById(R.id.buttonLeft);
		buttonLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SelectProvinceActivity.this.finish();
			}
		});
		// INVISIBLE rather than GONE keeps the button's space in the bar.
		ImageButton buttonRight = (ImageButton) findViewById(R.id.buttonRight);
		buttonRight.setVisibility(View.INVISIBLE);
		
		((TMITextView)findViewById(R.id.textViewTitle)).setText("选择我的地区");
	}
	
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
			return mProvinceList.size();
		}

		@Override
		public Object getItem(int position) {
			return mProvinceList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is just the position; items carry no id of their own here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A recycled row is reused only if it carries a ViewHolder tag. Otherwise a new row is
			// inflated and its text view cached in the tag, which saves repeated lookups.
			if (convertView != null && convertView.getTag() != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = mInflater.inflate(R.layout.listview_item_common_option, null);
				viewHolder = new ViewHolder();
				viewHolder.text = (TMITextView) convertView.findViewById(R.id.item_option_name);
				convertView.setTag(viewHolder);
			}

			// bind data
			viewHolder.text.setText(mProvinceList.get(position).getProvinceName());

			return convertView;
		}
	}

	private class ViewHolder {
		TMITextView text;
		ImageView tick;
	}
	
	/**
	 * Starts one asynchronous load per call, choosing the request by mType; both branches handle
	 * the response the same way.
	 */
	private void initOptionList() {
			if (mType == 0) {
			DialogUtil.startLoadingDialog(SelectProvinceActivity.this);
			NetworkUtil.asyncGet(133, new RequestGetProvinceList(
					PreferenceUtil.getCurrentUserId()).getParams(),
					new AsyncHttpResponseHandler() {
						
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							DialogUtil.finishDialog();
							// A null body or JSON that fails to parse leaves the list as it was,
							// with the dialog already closed.
							if (responseBody == null) {
								return;
							}
							String jsonData = new String(responseBody);
							ResponseGetProvinceList resp;
							try {
								resp = new Gson()
										.fromJson(jsonData, ResponseGetProvinceList.class);
							} catch (JsonParseException e) {
								return;
							}
							// Missing or empty results are read as an error reply. The same JSON
							// is parsed again as the generic response type, and codes 4002 or 1003
							// force a logout. Any other code leaves the list empty.
							if (resp != null && resp.results != null && !resp.results.isEmpty()) {
								mProvinceList.addAll(resp.results);
								mAdapter.notifyDataSetChanged();
							} else {
								ResponseToPost resp_err = new Gson().fromJson(jsonData, ResponseToPost.class);
								if (resp_err != null) {
									if (resp_err.getCode() == 4002 || resp_err.getCode() == 1003) {
										
										JurisdictionUtil.ForceLogOut(SelectProvinceActivity.this);
									}
								}
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
								Throwable error) {
							// A network failure only closes the dialog; the list stays empty and
							// no message is shown.
							DialogUtil.finishDialog();
						}
					});
		} else {
			DialogUtil.startLoadingDialog(SelectProvinceActivity.this);
			// The state list request carries no parameters, so an empty request object is posted.
			RequestByNull req = new RequestByNull();
			NetworkUtil.asyncPost(210, req, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					DialogUtil.finishDialog();
					if (responseBody == null) {
						return;
					}
					String jsonData = new String(responseBody);
					ResponseGetUSAStateList resp;
					try {
						resp = new Gson().fromJson(jsonData,
								ResponseGetUSAStateList.class);
					} catch (JsonParseException e) {
						return;
					}
					// Same handling as the province branch; the state results fill the same list.
					if (resp != null && resp.results != null && !resp.results.isEmpty()) {
						mProvinceList.addAll(resp.results);
						mAdapter.notifyDataSetChanged();
					} else {
						ResponseToPost resp_err = new Gson().fromJson(jsonData, ResponseToPost.class);
						if (resp_err != null) {
							if (resp_err.getCode() == 4002 || resp_err.getCode() == 1003) {
								JurisdictionUtil.ForceLogOut(SelectProvinceActivity.this);
							}
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					DialogUtil.finishDialog();
				}
			});
		}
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
	 * Every launch from this screen, including the list click, gets the scale-in enter transition
	 * with no exit animation.
	 */
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		this.overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
	}

	@Override
	public void finish() {
		// Closing ends with a scale-out exit, whether through the left button or the default back
		// handling, which calls finish.
		super.finish();
		this.overridePendingTransition(0, R.anim.scale_out);
	}
}
