package com.jalmevik.teamie.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.commonsware.cwac.endless.EndlessAdapter;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.adapter.FeedListAdapter;
import com.jalmevik.teamie.manager.ThemeManager;
import com.jalmevik.teamie.model.FeedModel;
import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.protocol.request.RequestGetFeedsUnreviewedByTeamId;
import com.jalmevik.teamie.protocol.response.ResponseGetFeedsFollowed;
import com.jalmevik.teamie.util.CommonUtil;
import com.jalmevik.teamie.util.ToastUtil;
import com.jalmevik.teamie.view.base.HomeSwipeRefreshLayout;
import com.jalmevik.teamie.view.base.TMITextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class ReviewSubmissionActivity extends Activity{
	private static final String TAG = "ReviewSubmissionAct";
	private boolean moreData = true;

	private List<FeedModel> mFeedList = new ArrayList<FeedModel>();
	private List<Integer> mChangingList = new ArrayList<Integer>();
	private List<Integer> mCurrentItemList = new ArrayList<Integer>();

	private mEndlessAdapter mAdapter;
	ListView submissionList;
	private FeedListAdapter mFeedListAdapter;
	private ImageButton backButton,settingButton;

	int ScreenWidth;
	private TMITextView textTitle;
	HomeSwipeRefreshLayout swipeRefreshLayout;
	private LinearLayout linearLayoutOnBlank;
	
	int teamId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeManager.setCurrentTheme(this);

		setContentView(R.layout.activity_common_feed_list);
		//Setup Adapter
		mFeedListAdapter = new FeedListAdapter(3, this,mFeedList,  mCurrentItemList,moreData);
		
		linearLayoutOnBlank = (LinearLayout)findViewById(R.id.linearLayout_on_blank);
		
		setupTitleActionBar();
		
		
		Intent intent=getIntent();
		teamId = intent.getIntExtra("teamId", 0);
		
		submissionList = (ListView) findViewById(R.id.feedList);
		mAdapter = new mEndlessAdapter();
		submissionList.setAdapter(mAdapter);
		
		//Setup Refresh layout
		swipeRefreshLayout = (HomeSwipeRefreshLayout)findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setColorScheme(R.color.tmi_yellow);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE); 
		ScreenWidth= wm.getDefaultDisplay().getWidth(); 
		swipeRefreshLayout.setColorScheme(R.color.tmi_yellow);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				NetworkUtil.asyncGet(
						83,
						new RequestGetFeedsUnreviewedByTeamId(teamId, 0).getParams(),
						new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, byte[] responseBody) {
								swipeRefreshLayout
										.setRefreshing(false);
								String jsonData = new String(responseBody);
								if (jsonData.equalsIgnoreCase("")) {
									linearLayoutOnBlank.setVisibility(View.VISIBLE);
									Log.d(TAG, "Fail to parse response data");
									return;
								}
								ResponseGetFeedsFollowed resp = new Gson()
										.fromJson(
												jsonData,
												ResponseGetFeedsFollowed.class);
								if (resp == null||resp.results==null) {
									linearLayoutOnBlank.setVisibility(View.VISIBLE);
									ToastUtil.show(ReviewSubmissionActivity.this, "服务器错误");
									return;
								} 
								if(resp.results.isEmpty()){
									linearLayoutOnBlank.setVisibility(View.VISIBLE);
									mFeedList.clear();
									mAdapter.notifyDataSetChanged();
									return;
								}
								linearLayoutOnBlank.setVisibility(View.INVISIBLE);
								mFeedList.clear();
								mFeedList.addAll(resp.results);
								mCurrentItemList.clear();
								for(int i = 0; i < mFeedList.size(); i++) {
									mCurrentItemList.add(0);	
								}
								mFeedListAdapter.refreshData(3,
										ReviewSubmissionActivity.this,
										mFeedList,mCurrentItemList,moreData);
								mAdapter.notifyDataSetChanged();
								mAdapter.restartAppending();
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, byte[] responseBody,
									Throwable error) {
								
								ToastUtil.show(ReviewSubmissionActivity.this,
										statusCode);
								swipeRefreshLayout.setRefreshing(false);
							}
						});
			}
		});
	}
	

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode判断请求来自于哪一个Activity
		switch (requestCode) {
		case 1:
			// 当返回标示位为刚才定义的数字时，说明这是正确的调用
			if (resultCode == 1) {
				int positionInDataSset = data.getIntExtra("Position", -1);
				if (positionInDataSset != -1) {
					mFeedList.get(positionInDataSset).commentSum++;
					// 刷新ListView
					mAdapter.notifyDataSetChanged();
				}
			}
			break;
		default:
			break;
		}
	}
	
	private void setupTitleActionBar() {
		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setHomeButtonEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setCustomView(
				LayoutInflater.from(this).inflate(
						R.layout.actionbar_common_text_with_image_button, null));
		
		
		
		backButton = (ImageButton) findViewById(R.id.buttonLeft);
		textTitle=(TMITextView)findViewById(R.id.textViewTitle);
		settingButton=(ImageButton)findViewById(R.id.buttonRight);
		
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ReviewSubmissionActivity.this.finish();
			}
		});
		
		textTitle.setText("审核投稿");
		
		settingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final String[] items = new String[] {"查看已拒绝稿件"};
				new AlertDialog.Builder(ReviewSubmissionActivity.this)
						.setItems(items, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									// 查看已拒绝稿件
									case 0: {
										Intent intent = new Intent(ReviewSubmissionActivity.this, RefusedSubmissionActivity.class);
										intent.putExtra("teamId", teamId);
										startActivity(intent);
										break;
									}
									default:
									break;
								}
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.show();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		CommonUtil.whenOnResume(this);
		if(mFeedListAdapter == null || mFeedList == null || mCurrentItemList == null) {
			return;
		}
		mFeedListAdapter.refreshData(3,this,mFeedList,mCurrentItemList,moreData);
	}

	@Override
	protected void onPause() {
		super.onPause();
		CommonUtil.whenOnPause(this);
	}
	
	private class mEndlessAdapter extends EndlessAdapter{
		private TMITextView pendingView = null;
		private TMITextView pendingView2 = null;
		private List<FeedModel> mPendingFeeds;
		private int mPendingOffset;
		private boolean mFirstPageAnswered;
		
		mEndlessAdapter(){
			super(mFeedListAdapter);
		}
		
		
		
		@Override
		protected View getPendingView(ViewGroup parent) {
			View row=LayoutInflater.from(parent.getContext())
					.inflate(R.layout.cwac_endless, null);
			if(moreData){
				pendingView  = (TMITextView)row.findViewById(R.id.text2);
				pendingView.setVisibility(View.GONE);
				pendingView2 = (TMITextView)row.findViewById(R.id.text1);
				pendingView2.setVisibility(View.VISIBLE);
			}
			return(row);
		}
		@Override
		protected boolean cacheInBackground() {
			mPendingOffset = mFeedList.size();
			if(mPendingOffset == 0 ){ //列表为空时从头加载
				NetworkUtil.syncGet(
						83,
						new RequestGetFeedsUnreviewedByTeamId(teamId, 0).getParams(),
						new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, byte[] responseBody) {
								String jsonData = new String(responseBody);
								ResponseGetFeedsFollowed resp = new Gson()
										.fromJson(
												jsonData,
												ResponseGetFeedsFollowed.class);
								mFirstPageAnswered = true;
								if(resp == null||resp.results ==null||resp.results.size() == 0){
									moreData =false;
									return;
								}
								mPendingFeeds = resp.results;
								
								moreData = true;
							}

							@Override
							public void onFailure(final int statusCode,
									Header[] headers, byte[] responseBody,
									Throwable error) {
								moreData = false;
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										ToastUtil.show(ReviewSubmissionActivity.this,
												statusCode);
									}
								});
							}
						});
			}
			else{
				NetworkUtil.syncGet(
						84,
						new RequestGetFeedsUnreviewedByTeamId(teamId, 
								mFeedList.get(mFeedList.size() - 1).feedId).getParams(),
						new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, byte[] responseBody) {
								String jsonData = new String(responseBody);
								ResponseGetFeedsFollowed resp = new Gson()
										.fromJson(
												jsonData,
												ResponseGetFeedsFollowed.class);
								if (null==resp||resp.results==null||resp.results.size() == 0) {
									moreData = false;
								} 
								
								else {
									mPendingFeeds = resp.results;
									moreData = true;
								}
							}

							@Override
							public void onFailure(final int statusCode,
									Header[] headers, byte[] responseBody,
									Throwable error) {
								moreData = false;
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										ToastUtil.show(ReviewSubmissionActivity.this,
												statusCode);
									}
								});
							}
						});
			}
			return moreData;
		}

		@Override
		protected void appendCachedData() {
			// The page is added here on the main thread, unless a refresh changed the list since
			// the request was built.
			if(mPendingFeeds != null && mPendingOffset == mFeedList.size()){
				int previousSize = mFeedList.size();
				mFeedList.addAll(mPendingFeeds);
				int currentSize = mFeedList.size();
				for(int i = 0; i < currentSize - previousSize; i++){
					 mChangingList.add(0);
					 mCurrentItemList.add(0);
				}
			}
			mPendingFeeds = null;
			if(mFirstPageAnswered){
				mFirstPageAnswered = false;
				linearLayoutOnBlank.setVisibility(mFeedList.size() == 0 ? View.VISIBLE : View.INVISIBLE);
			}
			notifyDataSetChanged();
			if(!moreData){
				stopAppending();
			}
			
		}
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
    
    
}
