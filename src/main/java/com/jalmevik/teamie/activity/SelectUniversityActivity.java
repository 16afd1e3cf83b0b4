/*
 * Lists the schools of one province, country or state and passes the chosen school to
 * EditSchoolInformationActivity. onCreate reads the type and id extras into mType and mGetId,
 * starts the matching request through initOptionList, then attaches selectorAdapter, whose rows
 * mirror mSchoolList by position. The response handlers append to mSchoolList and refresh the
 * adapter, and the click listener reads mSchoolList at the tapped position. The startActivity and
 * finish overrides add enter and exit animations to every screen change made from here.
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
import com.jalmevik.teamie.model.SchoolModel;
import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.protocol.request.RequestGetSchoolListByCountryId;
import com.jalmevik.teamie.protocol.request.RequestGetSchoolListByProvinceId;
import com.jalmevik.teamie.protocol.request.RequestGetUSASchoolListByProvinceId;
import com.jalmevik.teamie.protocol.response.ResponseGetSchoolListByCountryId;
import com.jalmevik.teamie.protocol.response.ResponseGetSchoolListByProvinceId;
import com.jalmevik.teamie.protocol.response.ResponseGetUSASchoolListByProvinceId;
import com.jalmevik.teamie.util.CommonUtil;
import com.jalmevik.teamie.util.DialogUtil;
import com.jalmevik.teamie.view.base.TMITextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class SelectUniversityActivity extends Activity {

	/**
	 * Holds 0, 1 or 2 from the "type" extra. Any other value leaves mGetId at 0, and
	 * initOptionList then sends no request.
	 */
	private int mType;
	/**
	 * The id sent with the request; which extra it is read from depends on mType.
	 */
	private int mGetId;
	private selectorAdapter mAdapter;
	private List<SchoolModel> mSchoolList;

	/**
	 * call this activity with intent.putExtra("type", int) where 0 means
	 * "Province", 1 means "Country" and 2 means "State", plus the matching id
	 * extra
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		ThemeManager.setCurrentTheme(this);

		setContentView(R.layout.activity_select_university);

		Intent intent = getIntent();
		// A missing "type" extra defaults to 0, so a caller that sends only "Province", such as
		// SelectSchoolActivity, gets the province list.
		mType = intent.getIntExtra("type", 0);
		if (mType == 0) {
			// A missing province id becomes -1, while missing country or state ids become 0; the
			// value is passed to the request unchanged.
			mGetId = intent.getIntExtra("Province", -1);
		}
		if (mType == 1) {
			mGetId = intent.getIntExtra("Country", 0);
		}
		if (mType == 2) {
			mGetId = intent.getIntExtra("State", 0);
		}
		mSchoolList = new ArrayList<SchoolModel>();
		ListView mListView = (ListView) findViewById(R.id.select_list);

		// Load the school list from the server.
		initOptionList();
		setupActionBar();
		mAdapter = new selectorAdapter(this);

		mListView.setAdapter(mAdapter);

		// Set up the listener of user chose something in the list
		mListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The position is the index into mSchoolList, because this adapter has no
						// heading rows.
						Intent intent = new Intent(
								SelectUniversityActivity.this,
								EditSchoolInformationActivity.class);
						intent.putExtra("SchoolId",
								mSchoolList.get(position).getSchoolId());
						intent.putExtra("SchoolName",
								mSchoolList.get(position).getSchoolName());
						startActivity(intent);
						// Closes this chooser after launching the editor; the finish override
						// plays the exit animation.
						finish();
					};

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
						R.layout.actionbar_common_text_with_image_button, null));

		ImageButton buttonLeft = (ImageButton) findViewById(R.id.buttonLeft);
		buttonLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});

		ImageButton buttonRight = (ImageButton) findViewById(R.id.buttonRight);
		buttonRight.setVisibility(View.INVISIBLE);

		TMITextView title = (TMITextView) findViewById(R.id.textViewTitle);
		title.setText("选择我的学校");
	}

	/**
	 * Load the school list of the selected province, country or state.
	 */
	private void initOptionList() {
		// Each branch uses a different protocol id and request type but the same handling: close
		// the dialog, ignore null or unparsable bodies, and append any non-empty results. An empty
		// result or a network failure leaves the list empty with no message.
		if (mType == 0) {
			// request for the schools of the province
			DialogUtil.startLoadingDialog(this);

			NetworkUtil.asyncGet(134,
					new RequestGetSchoolListByProvinceId(mGetId).getParams(),
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int responseCode,
								Header[] headers,
								byte[] responseBytes) {

							// Closed before any early return, so the dialog does not stay open
							// after a response.
							DialogUtil.finishDialog();

							if (responseBytes == null) {
								return;
							}
							String jsonData = new String(responseBytes);

							/**
							 * if the operation has return result
							 */
							ResponseGetSchoolListByProvinceId resp;
							try {
								resp = new Gson()
										.fromJson(
												jsonData,
												ResponseGetSchoolListByProvinceId.class);
							} catch (JsonParseException e) {
								return;
							}
							// Results are appended to mSchoolList; the request is started once per
							// onCreate, so the list is filled once for each activity instance.
							if (resp != null && resp.results != null
									&& !resp.results.isEmpty()) {

								// add these schools to the ArrayList and
								// notify
								// the adapter to update its data
								mSchoolList.addAll(resp.results);
								mAdapter.notifyDataSetChanged();

							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBytes, Throwable throwable) {
							DialogUtil.finishDialog();
						}
					});
		} else if (mType == 1) {
			// request for the schools of the country
			DialogUtil.startLoadingDialog(this);

			RequestGetSchoolListByCountryId req = new RequestGetSchoolListByCountryId(
					mGetId);

			// Unlike the province case, this request is sent with asyncPost and the request object
			// itself, not with asyncGet and the request's getParams.
			NetworkUtil.asyncPost(
					212,
					req, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int responseCode,
								Header[] headers,
								byte[] responseBytes) {

							DialogUtil.finishDialog();

							if (responseBytes == null) {
								return;
							}
							String jsonData = new String(responseBytes);

							/**
							 * if the operation has return result
							 */
							ResponseGetSchoolListByCountryId resp;
							try {
								resp = new Gson()
										.fromJson(
												jsonData,
												ResponseGetSchoolListByCountryId.class);
							} catch (JsonParseException e) {
								return;
							}
							if (resp != null && resp.results != null
									&& !resp.results.isEmpty()) {

								// add these schools to the ArrayList and
								// notify
								// the adapter to update its data
								mSchoolList.addAll(resp.results);
								mAdapter.notifyDataSetChanged();

							}

						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBytes, Throwable throwable) {
							DialogUtil.finishDialog();
						}

					});

		} else if (mType == 2) {
			// request for the schools of the state
			DialogUtil.startLoadingDialog(this);

			RequestGetUSASchoolListByProvinceId req = new RequestGetUSASchoolListByProvinceId(
					mGetId);

			NetworkUtil.asyncPost(
					211,
					req, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int responseCode,
								Header[] headers,
								byte[] responseBytes) {

							DialogUtil.finishDialog();

							if (responseBytes == null) {
								return;
							}
							String jsonData = new String(responseBytes);

							/**
							 * if the operation has return result
							 */
							ResponseGetUSASchoolListByProvinceId resp;
							try {
								resp = new Gson()
										.fromJson(
												jsonData,
												ResponseGetUSASchoolListByProvinceId.class);
							} catch (JsonParseException e) {
								return;
							}
							if (resp != null && resp.results != null
									&& !resp.results.isEmpty()) {

								// add these schools to the ArrayList and
								// notify
								// the adapter to update its data
								mSchoolList.addAll(resp.results);
								mAdapter.notifyDataSetChanged();

							}

						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBytes, Throwable throwable) {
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

	private class InnerSelector {
		int pId;
		String pName;
		Boolean selected;
	}

	/**
	 * Holds an option row's child views and is stored as that row's tag.
	 */
	private class ViewHolder {
		TMITextView text;
		ImageView tick;
	}

	/**
	 * Maps rows one to one onto mSchoolList; getItemId returns the position itself.
	 */
	private class selectorAdapter extends BaseAdapter {

		private LayoutInflater mInflater = null;

		public selectorAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mSchoolList.size();
		}

		@Override
		public Object getItem(int position) {
			return mSchoolList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder = null;

			// A recycled row is reused only if it carries a ViewHolder tag; otherwise the option
			// layout is inflated and a new holder is attached.
			if (convertView == null || convertView.getTag() == null) {
				convertView = mInflater.inflate(
						R.layout.listview_item_common_option, null);
				viewHolder = new ViewHolder();
				viewHolder.text = (TMITextView) convertView
						.findViewById(R.id.item_option_name);
				viewHolder.tick = (ImageView) convertView
						.findViewById(R.id.item_option_tick);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Only the school name is bound; the tick image is not touched here.
			viewHolder.text.setText(mSchoolList.get(position).getSchoolName());

			return convertView;
		}
	}
}
