/*
 * Searches clubs by a keyword typed into a search field in the action bar, and pages the results
 * into a list with an endless adapter. Pressing the editor action replaces the result list and the
 * per-row busy flags, and restarts paging. cacheInBackground then requests each page in turn and
 * adds the results to mTeamList until a response is empty or fails. Each row's follow button posts
 * a follow or unfollow request and shows a spinner while the row's flag in ChangingOrNotList is 1.
 * A receiver drops deleted teams, and each kept keyword is reported to statistics when the screen
 * is destroyed.
 */
package com.jalmevik.teamie.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.commonsware.cwac.endless.EndlessAdapter;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.manager.LocalNotificationManager;
import com.jalmevik.teamie.manager.ThemeManager;
import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.protocol.request.RequestFollowTeam;
import com.jalmevik.teamie.protocol.request.RequestSearchTeamByKeyWord;
import com.jalmevik.teamie.protocol.request.RequestUnfollowTeam;
import com.jalmevik.teamie.protocol.response.ResponseSearchTeamByKeyWord;
import com.jalmevik.teamie.protocol.response.ResponseToPost;
import com.jalmevik.teamie.util.CommonUtil;
import com.jalmevik.teamie.util.ImageUtil;
import com.jalmevik.teamie.util.PreferenceUtil;
import com.jalmevik.teamie.util.StatisticsUtil;
import com.jalmevik.teamie.util.ToastUtil;
import com.jalmevik.teamie.view.base.TMIButton;
import com.jalmevik.teamie.view.base.TMIEditTextNoUnderLine;
import com.jalmevik.teamie.view.base.TMITextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class SearchClubActivity2 extends Activity {
	
	private ListView searchTeamList;
	private TMIEditTextNoUnderLine edtSearch;
	private ImageView mSearchLoadingIcon;
	private RotateAnimation loadingRotate;
	
	/**
	 * Backing list for every row the inner adapter draws; a new search replaces the list object
	 * rather than clearing it, so callbacks holding the old list can tell they are stale.
	 */
	private List<ResponseSearchTeamByKeyWord.InnerTeamModel> mTeamList = new ArrayList<ResponseSearchTeamByKeyWord.InnerTeamModel>();
	private SearchEndlessAdapter mEndlessAdapter;
	private TMITextView searchHint;
    /**
     * Last page requested, 1-based; reset to 0 whenever the list is empty so the next request asks
     * for page 1.
     */
    int pageIndex;
    private String searchKey;
    /**
     * One flag per row index of mTeamList, 1 while a follow or unfollow request for that row is in
     * flight and 0 otherwise; it is created only when a search starts, so rows can only be drawn
     * after that.
     */
    private List<Integer> ChangingOrNotList;
	/**
	 * Shared by the page loader and the footer row: true keeps the pending row, false shows the
	 * "no more data" row instead.
	 */
	private boolean shouldAppendMore = true;
	
	private List<Boolean> mInputMark = new ArrayList<Boolean>(); 
	/**
	 * Distinct keywords searched on this screen; a keyword that extends an earlier one replaces
	 * it, so only the longest form is kept and reported in onDestroy.
	 */
	private List<String> mSentList = new ArrayList<String>(); 
	
	/**
	 * Caches a result row's child views in the row's tag so a recycled row skips the findViewById
	 * lookups.
	 */
	private class displayTeamViewHolder {
    	ImageView teamLogo;
    	TextView teamName;
    	TMITextView teamSlogan;
    	TMITextView teamInfo;
    	ImageView isFollowedIcon;
		RelativeLayout btnFollowTeam;
    	ImageView loadingIcon;
    }
	
	/**
	 * Sets the theme before setContentView so the layout is inflated with it; the search field and
	 * its listeners are set up in setupActionBar.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		ThemeManager.setCurrentTheme(this);
        setContentView(R.layout.activity_search_club);
		
		setupActionBar();		
        
        searchTeamList = (ListView)findViewById(R.id.commonTeamList);
		searchHint = (TMITextView)findViewById(R.id.searchHint);
		// The adapter is built here but only attached to the list by the first search, so the list
		// stays empty until then.
		mEndlessAdapter = new SearchEndlessAdapter();

        searchTeamList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {				
				// Positions at or beyond the list size are the footer or the endless adapter's
				// pending row, which have no team to open.
				if (position < mTeamList.size()) {
					ResponseSearchTeamByKeyWord.InnerTeamModel clickedTeam = (ResponseSearchTeamByKeyWord.InnerTeamModel)mEndlessAdapter.getItem(position);
					
					// 跳转到clickedTeam的Club页
					Intent intent = new Intent(SearchClubActivity2.this, TeamActivity.class);
					intent.putExtra("teamId", clickedTeam.teamId);
					startActivity(intent);
		        }  
			}
		});
    }
	
	/**
	 * Replaces the stock action bar contents with a custom search bar and wires the search field,
	 * the spinner and the cancel button.
	 */
	private void setupActionBar() {
    	getActionBar().setDisplayHomeAsUpEnabled(false);
    	getActionBar().setDisplayShowHomeEnabled(false);
    	getActionBar().setHomeButtonEnabled(false);
    	getActionBar().setDisplayShowTitleEnabled(false);
    	getActionBar().setDisplayShowCustomEnabled(true);
    	
    	LayoutInflater inflator = LayoutInflater.from(this);
    	View actionBarCustomView = inflator.inflate(R.layout.actionbar_common_search, null);
    	getActionBar().setCustomView(actionBarCustomView);
    	
    	// Looked up after setCustomView, so views from the custom action bar layout are already
    	// attached.
    	edtSearch = (TMIEditTextNoUnderLine)findViewById(R.id.edtTextSearch);
		edtSearch.setHint("输入关键字查找 Club");
		
		// 54000 degrees over 100000 ms with a linear interpolator is a steady 540 degrees a
		// second, 1.5 turns a second for 150 turns; the same animation object also drives each
		// row's spinner.
		loadingRotate = new RotateAnimation(0, 54000, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		LinearInterpolator lin = new LinearInterpolator();
		loadingRotate.setInterpolator(lin);
		loadingRotate.setDuration(100000);
		
		mSearchLoadingIcon = (ImageView)findViewById(R.id.searchLoadingIcon);
		
		// The watcher's callbacks are all empty, so typing alone never starts a search; only the
		// editor action does.
		edtSearch.addTextChangedListener(textWatcher);
		
		edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() { 			
			@Override  
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				searchKey = edtSearch.getText().toString();
				
				boolean needAdd;
				
				// An empty keyword is never recorded, though the list is still reloaded below.
				if (!searchKey.equals("")) {
					needAdd = true;
				}
				else {
					needAdd = false;
				}
				
				// Example: with ["foo"], typing "foobar" replaces the entry with "foobar" and adds
				// nothing; typing "fo" afterwards is also not added, because "foobar" starts with
				// it.
				for (int i=0; i<mSentList.size(); i++) {
					if (mSentList.get(i).equals(searchKey)) {
						needAdd = false;
					}
					
					if (searchKey.startsWith(mSentList.get(i))) {
						needAdd = false;
						mSentList.set(i, searchKey);
					}
					
					if (mSentList.get(i).startsWith(searchKey)) {
						needAdd = false;
					}
				}
				
				// Added only when the keyword is non-empty and neither equals, extends nor is a
				// prefix of any kept entry.
				if (needAdd) {
					mSentList.add(searchKey);
				}
				
				// 刷新列表
                mTeamList = new ArrayList<ResponseSearchTeamByKeyWord.InnerTeamModel>();
				// A new list object rather than clear(), so a pending page response that captured
				// the old list is dropped instead of being mixed into this search.
				ChangingOrNotList = new ArrayList<>();
                mEndlessAdapter.restartAppending();
                // Re-setting the adapter makes the list ask for its first page again from
                // cacheInBackground.
                searchTeamList.setAdapter(mEndlessAdapter);
				
				mSearchLoadingIcon.setVisibility(View.VISIBLE);
				mSearchLoadingIcon.startAnimation(loadingRotate);

	            // Returning false lets the field run its default handling for the action as well.
	            return false;  
	        }  
	    });
		
		TMIButton btnCancel = (TMIButton)findViewById(R.id.buttonRight);	 		
 		btnCancel.setOnClickListener(new View.OnClickListener() {
 			public void onClick(final View v) {
 				finish();
 			}
 		});
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		CommonUtil.whenOnResume(this);
		// Registered in every onResume but unregistered only in onDestroy.
		LocalNotificationManager.registerTeamReceiver(this, mBroadcastReceiver);
	}

	@Override
	protected void onPause() {
		super.onPause();
		CommonUtil.whenOnPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Each kept keyword is reported once, when the screen goes away.
		for (int i=0; i<mSentList.size(); i++) {
			StatisticsUtil.markSearchClub(this, mSentList.get(i));
		}	
		LocalNotificationManager.unregisterTeamReceiver(this, mBroadcastReceiver);
	}
	
	@Override
	public void startActivity(Intent intent) {		
		// Every activity started from here, including a club page, opens with a scale-in from the
		// centre.
		super.startActivity(intent);
		
		// Scale in from center
        overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
	}
	
	@Override
    public void finish() {
        super.finish();
        
        // No exit or enter animation when this screen closes.
        overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
    }
	
	/**
	 * Registered on the search field; no method does anything.
	 */
	private TextWatcher textWatcher = new TextWatcher() {  
	    public   void  beforeTextChanged(CharSequence s,   int  start,   int  count,   int  after)  
	    {         
	    }
	     
	    public   void  onTextChanged(CharSequence s,   int  start,   int  before,   int  count)  
	    {     
	    }
	     
	    public   void  afterTextChanged(Editable s)  
	    {            
	    }
	};
	
	private class SearchTeamListAdapter extends BaseAdapter {  
		private LayoutInflater mInflater = null;  
		   
		public SearchTeamListAdapter(Context context) {  
			mInflater = LayoutInflater.from(context);  
		}  
		   
		@Override  
		public int getCount() {  
			// One extra position at the end for the footer row.
			return mTeamList.size() + 1;
		}  
		   
		@Override  
		public Object getItem(int position) {
			// Returns null for the footer position and whenever the list is empty.
			if ((position == mTeamList.size()) || (mTeamList.size() <= 0)) {
				return null;
			}
			else {
				return mTeamList.get(position);
			}
		}  
		   
		@Override  
		public long getItemId(int position) {  
		    return position;  
		}  
		
		/**
		 * Type 1 marks the footer position, type 0 a team row.
		 */
		public int getItemViewType(int position) {
	    	if (position == mTeamList.size()) {
	    		return 1;
	    	}
	    	else {
	    		return 0;
	    	}
	    }
		   
		@Override  
		public View getView(final int position,  View convertView,  ViewGroup parent) {
			if (getItemViewType(position) == 0) {
				displayTeamViewHolder viewHolder;  
			    // A recycled footer row has no tag, so it cannot be reused as a team row and a new
			    // row is inflated.
			    if (convertView == null || convertView.getTag() == null) {  
			        // 根据自定义的Item布局加载布局  
			    	convertView = mInflater.inflate(R.layout.listview_item_search_team_list, null);
			        viewHolder = new displayTeamViewHolder();  
			        viewHolder.teamLogo = (ImageView)convertView.findViewById(R.id.tvTeamLogo_commonTeamList);
					viewHolder.teamName = (TextView)convertView.findViewById(R.id.tvTeamName_commonTeamList);
					viewHolder.teamSlogan = (TMITextView)convertView.findViewById(R.id.textViewTeamSlogan);
					viewHolder.teamInfo = (TMITextView)convertView.findViewById(R.id.textViewTeamInformation);
					viewHolder.isFollowedIcon = (ImageView)convertView.findViewById(R.id.iconFollow_commonTeamList);
					viewHolder.btnFollowTeam = (RelativeLayout)convertView.findViewById(R.id.btnFollowTeam_commonTeamList);
					viewHolder.loadingIcon = (ImageView)convertView.findViewById(R.id.loading_icon_change_relation);

			        convertView.setTag(viewHolder);  
			    }  
			    else {
			    	viewHolder = (displayTeamViewHolder)convertView.getTag();
			    }
			    
			    // 设置item内容 
			    viewHolder.teamName.setText(mTeamList.get(position).teamName);
			    				
				if (mTeamList.get(position).slogan != null && !mTeamList.get(position).slogan.equals("")) {
					viewHolder.teamSlogan.setText(mTeamList.get(position).slogan);
				}
				else {
					viewHolder.teamSlogan.setText("他们很懒，没有写Slogan");
				}
				
				// Example: category names "Sport" and "Run" with 12 followers and 3 members give
				// "Sport · Run · 12人关注 · 3人加入"; with an empty second name the text is "Sport ·
				// 12人关注 · 3人加入".
				String categoryInfo = mTeamList.get(position).teamCategoryName1;
				
				if (mTeamList.get(position).teamCategoryName2 != null && !mTeamList.get(position).teamCategoryName2.equals("")) {
					if (categoryInfo != null && !categoryInfo.equals("")) {
						categoryInfo += " · ";
					}
					
					categoryInfo += mTeamList.get(position).teamCategoryName2;
				}
				
				viewHolder.teamInfo.setText(categoryInfo + " · " + mTeamList.get(position).followerSum + "人关注 · " + mTeamList.get(position).memberSum + "人加入");
						
				if (mTeamList.get(position).teamLogoUrl != null && !mTeamList.get(position).teamLogoUrl.equals("")) {
					ImageUtil.displayCommonImage(mTeamList.get(position).teamLogoUrl, viewHolder.teamLogo);
				}
				else {
					// 设置头像为缺省图
					viewHolder.teamLogo.setImageResource(R.drawable.user_avatar_default);
				}

				// While this row's request is in flight, the spinner replaces the follow icon and
				// the button ignores taps, so one row cannot send two requests at once.
				if (ChangingOrNotList.get(position) == 1) {
		            viewHolder.loadingIcon.setVisibility(View.VISIBLE);
					viewHolder.loadingIcon.startAnimation(loadingRotate);
					viewHolder.btnFollowTeam.setClickable(false);
					viewHolder.isFollowedIcon.setVisibility(View.INVISIBLE);
		        }
		        else {
		        	viewHolder.loadingIcon.setAnimation(null);
		            viewHolder.loadingIcon.setVisibility(View.INVISIBLE);
					viewHolder.btnFollowTeam.setClickable(true);
					viewHolder.isFollowedIcon.setVisibility(View.VISIBLE);
		        }

				// 0 draws a follow button, 1 an unfollow button, and 2, 32 and 64 a joined icon
				// that cannot be tapped.
				switch(mTeamList.get(position).relationType) {
				case 0:
					viewHolder.isFollowedIcon.setImageResource(R.drawable.relation_btn_follow);
		            viewHolder.btnFollowTeam.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// The flag list and the team are captured at tap time, so the reply
							// updates these exact objects even if a new search has replaced the
							// fields meanwhile.
							final List<Integer> changingList = ChangingOrNotList;
							final ResponseSearchTeamByKeyWord.InnerTeamModel team = mTeamList.get(position);
							// Flagging and redrawing first shows the spinner before the request
							// leaves.
							ChangingOrNotList.set(position, 1);
							mEndlessAdapter.notifyDataSetChanged();
							
							RequestFollowTeam req = new RequestFollowTeam(PreferenceUtil.getCurrentUserId(SearchClubActivity2.this), mTeamList.get(position).teamId);
				            // Request code 13 is passed to NetworkUtil.asyncPost together with the
				            // follow request.
				            NetworkUtil.asyncPost(SearchClubActivity2.this, 13, req, new AsyncHttpResponseHandler() {
				                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
									// The busy flag is cleared whether the reply reports success
									// or not. The row is marked followed, and the toast appears,
									// only when the code is 0.
									changingList.set(position, 0);
									mEndlessAdapter.notifyDataSetChanged();
									
				                	String jsonData = new String(responseBody);
				                    ResponseToPost resp = new Gson().fromJson(jsonData, ResponseToPost.class);
				                    
				                    if (resp != null && resp.getCode() == 0) {
										team.relationType = 1;
										mEndlessAdapter.notifyDataSetChanged();
										
										ToastUtil.show(SearchClubActivity2.this, "关注成功！");
				                    }
				                }
				                
				                // On a transport failure the row stays unfollowed and only the
				                // busy flag is cleared.
				                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
									changingList.set(position, 0);
									team.relationType = 0;
									mEndlessAdapter.notifyDataSetChanged();
									
				                	ToastUtil.show(SearchClubActivity2.this, "ERROR");
				                }
				            });	
			            }
			        });
					break;
				case 1:
					viewHolder.isFollowedIcon.setImageResource(R.drawable.relation_btn_following);
		            viewHolder.btnFollowTeam.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Captured at tap time for the same reason as in the follow branch.
							final List<Integer> changingList = ChangingOrNotList;
							final ResponseSearchTeamByKeyWord.InnerTeamModel team = mTeamList.get(position);
							ChangingOrNotList.set(position, 1);
							mEndlessAdapter.notifyDataSetChanged();
							
							RequestUnfollowTeam req = new RequestUnfollowTeam(PreferenceUtil.getCurrentUserId(SearchClubActivity2.this), mTeamList.get(position).teamId);
				            // Request code 14 is passed to NetworkUtil.asyncPost together with the
				            // unfollow request; the reply handling mirrors the follow branch.
				            NetworkUtil.asyncPost(SearchClubActivity2.this, 14, req, new AsyncHttpResponseHandler() {
				                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				                	String jsonData = new String(responseBody);
				                    ResponseToPost resp = new Gson().fromJson(jsonData, ResponseToPost.class);
				                    
				                    // The busy flag is cleared whatever code the reply carries;
				                    // the row changes to unfollowed only when the code is 0.
				                    changingList.set(position, 0);
				                    mEndlessAdapter.notifyDataSetChanged();
				                    if (resp != null && resp.getCode() == 0) {
										team.relationType = 0;
										mEndlessAdapter.notifyDataSetChanged();
										
										ToastUtil.show(SearchClubActivity2.this, "取消关注成功！");
				                    }
				                }
				                
				                // The relation is left as it was; only the spinner is removed.
				                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
									changingList.set(position, 0);
									mEndlessAdapter.notifyDataSetChanged();
									
				                	ToastUtil.show(SearchClubActivity2.this, "ERROR");
				                }
				            });	
			            }
			        });
					break;
				case 2:
				case 32:
				case 64:
					viewHolder.isFollowedIcon.setImageResource(R.drawable.relation_btn_joined);
		            viewHolder.btnFollowTeam.setClickable(false);
					break;
				}
			    
			    return convertView;  
	        }
	        else {
	        	// Endless Adapter
	            if (!shouldAppendMore) {
	            	// Which footer is drawn follows the last page load: the "no more data" row
	            	// once paging has stopped, otherwise an empty row.
	            	convertView = mInflater.inflate(R.layout.listview_item_feed_no_more_data, parent, false);
	            }
	            else {
	                convertView = mInflater.inflate(R.layout.null_row_in_listview, parent, false);
	            }
	        }
			
			return convertView;
		}  
	}  

	private class SearchEndlessAdapter extends EndlessAdapter {
        /**
         * Wraps the result adapter; the endless adapter adds its own pending row while a page
         * loads.
         */
        public SearchEndlessAdapter() {
            super(new SearchTeamListAdapter(SearchClubActivity2.this));
        }
        
        /**
         * The row shown at the bottom while the next page is being fetched.
         */
        @Override
        protected View getPendingView(ViewGroup parent) {
        	Context context = parent.getContext();
        	LayoutInflater layoutInflater = LayoutInflater.from(context);
            return layoutInflater.inflate(R.layout.cwac_endless, null);
        }
        
        @Override
        protected boolean cacheInBackground() throws Exception {          

            // Assumed true at the start of each load; the response handler clears it when paging
            // should stop.
            shouldAppendMore = true;

            // An empty or missing list means a new search, so paging restarts at page 1.
            if (mTeamList == null) {
                mTeamList = new ArrayList<ResponseSearchTeamByKeyWord.InnerTeamModel>();
                pageIndex = 0;
            } else if (mTeamList.size() == 0) {
                pageIndex = 0;
            }
            pageIndex = pageIndex + 1;
            // Remembers which search this page belongs to, so the posted runnable can tell whether
            // a newer search has replaced the list.
            final List<ResponseSearchTeamByKeyWord.InnerTeamModel> teamList = mTeamList;
            RequestSearchTeamByKeyWord req = new RequestSearchTeamByKeyWord(pageIndex, searchKey, PreferenceUtil.getCurrentUserId(SearchClubActivity2.this));

			// Request code 229 is used when rows are already loaded and 228 for the first page of
			// a search.
			NetworkUtil.syncGet(mTeamList.size() > 0 ? 229 : 228, req.getParams(), new AsyncHttpResponseHandler() {
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					// 隐藏loading
					runOnUiThread(new Runnable() {
						public void run() {
							if (mSearchLoadingIcon.getVisibility() == View.VISIBLE) {
								mSearchLoadingIcon.setAnimation(null);
								mSearchLoadingIcon.setVisibility(View.INVISIBLE);
							}
							
							if (searchHint != null) {
								searchHint.setVisibility(View.GONE);
							}
						}
					});
					
                	String jsonData = new String(responseBody);
                    final ResponseSearchTeamByKeyWord resp = new Gson().fromJson(jsonData, ResponseSearchTeamByKeyWord.class);
                    
                    // A page counts as results only if it holds at least one item and its first
                    // item is not null.
                    if (resp != null && resp.results != null && resp.results.size() > 0 && resp.results.get(0) != null) {
						shouldAppendMore = true;
						
						runOnUiThread(new Runnable() {
							public void run() {
								// A newer search has replaced the list, so this page is dropped.
								if (teamList != mTeamList) {
									return;
								}
								mTeamList.addAll(resp.results);
								
								// Adds one 0 per item now in mTeamList, not per new item, which
								// keeps the flag list at least as long as mTeamList so getView can
								// index it by position.
								for (int i=0; i<mTeamList.size(); i++) {
									ChangingOrNotList.add(0);
								}
							}
						});
                    } else {
						runOnUiThread(new Runnable() {
							public void run() {
								ToastUtil.show(SearchClubActivity2.this, "没有找到匹配的 Club");
							}
						});
                    
						// Stops paging, so the footer switches to the "no more data" row.
						shouldAppendMore = false;
                    }
                }
                
                // A failed request stops paging and hides the search spinner; the list keeps what
                // it already has.
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					shouldAppendMore = false;
					runOnUiThread(new Runnable() {
						public void run() {
							if (mSearchLoadingIcon.getVisibility() == View.VISIBLE) {
								mSearchLoadingIcon.setAnimation(null);
								mSearchLoadingIcon.setVisibility(View.INVISIBLE);
							}
						}
					});
                }
            });

            // Tells the endless adapter whether to keep its pending row and ask for another page.
            // It becomes false after a response with no usable results or a failed request, which
            // also switches the footer to the "no more data" row.
            return shouldAppendMore;
        }

        @Override
        protected void appendCachedData() { // 从缓存中添加数据到adapter
        	// The fetched items were added to mTeamList by the runnable cacheInBackground posted,
        	// which runs just before this, so only a redraw is needed here.
        	notifyDataSetChanged();
        }
    }
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {	
			String message = intent.getStringExtra("message");
			
			// Only a "deleteTeam" message carrying a teamId other than -1 changes the list.
			if (intent.getStringExtra("message").equals("deleteTeam")) {
				int teamId = intent.getIntExtra("teamId", -1);
				if(teamId!=-1){
					// Each team whose id matches is removed from the shown results, then the list
					// is redrawn once.
					for (int i = 0; i < mTeamList.size(); i++) {
						if(mTeamList.get(i).teamId == teamId){
							mTeamList.remove(i);
						}
					}
					mEndlessAdapter.notifyDataSetChanged();
				}	
			}	
		}
	};
}
