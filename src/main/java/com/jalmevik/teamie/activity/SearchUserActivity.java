/*
 * Searches users by keyword and shows the results in a list that loads more pages as it is
 * scrolled, opening a user's homepage when a row is tapped. A search starts either about a second
 * after typing stops or at once from the keyboard's editor action. Each search swaps in a fresh
 * mUserList and restarts the endless adapter. The adapter's background step fetches one page and
 * parks the rows in the pending fields, and its UI-thread step adds them to the list. Distinct
 * keywords searched are gathered in mSentList and reported one by one when the activity is
 * destroyed.
 */
package com.jalmevik.teamie.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.TextView;

import com.commonsware.cwac.endless.EndlessAdapter;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.manager.ThemeManager;
import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.protocol.request.RequestSearchUserByKeyWord;
import com.jalmevik.teamie.protocol.response.ResponseSearchUserByKeyWord;
import com.jalmevik.teamie.util.CommonUtil;
import com.jalmevik.teamie.util.ImageUtil;
import com.jalmevik.teamie.util.StatisticsUtil;
import com.jalmevik.teamie.view.base.TMIButton;
import com.jalmevik.teamie.view.base.TMIEditTextNoUnderLine;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class SearchUserActivity extends Activity {
    private TMIEditTextNoUnderLine edtSearch;
    private TMIButton btnCancel;
    private ListView searchUserList;
    /**
     * Rows shown by the list adapter; each new search replaces it with a new empty list, and
     * appendCachedData compares against this reference to drop pages fetched for an older search.
     */
    private List<ResponseSearchUserByKeyWord.InnerUserModel> mUserList;
    SearchEndlessAdapter mEndlessAdapter;
    /**
     * Last page requested; cacheInBackground resets it to 0 for an empty list and then increments
     * it, so a new search asks for page 1 first.
     */
    int pageIndex;
    private boolean shouldAppendMore = true;
    private String searchKey;
    private RotateAnimation loadingRotate;
    private ImageView mSearchLoadingIcon;
    /**
     * Searched keywords, kept without duplicates or prefixes of one another, so typing "a", "ab",
     * "abc" leaves one entry, "abc".
     */
    private List<String> mSentList = new ArrayList<>();
    /**
     * One flag per text change, true until one second after that change; the delayed search checks
     * only the last flag.
     */
    private List<Boolean> mInputMark = new ArrayList<>();
    /**
     * Rows from the latest successful page, waiting for appendCachedData on the UI thread, paired
     * with the list they were fetched for in mPendingTarget.
     */
    private List<ResponseSearchUserByKeyWord.InnerUserModel> mPendingUsers;
    private List<ResponseSearchUserByKeyWord.InnerUserModel> mPendingTarget;

    /**
     * Debounces typing: a change at t=0 and another at t=500 ms schedule checks at 1100 and 1600
     * ms. At 1100 the last flag is still true, because it clears at 1500, so nothing runs; at 1600
     * it is false and one search starts.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            mInputMark.add(true);
            // Captured so the first delayed task clears only the flag of this change, even if more
            // changes are added meanwhile.
            final int position = mInputMark.size() - 1;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mInputMark.set(position, false);
                }
            }, 1000);
            // Stored in the field; the delayed task reads the field when it runs, so it always
            // searches the latest text.
            searchKey = edtSearch.getText().toString();
            new Handler().postDelayed(new Runnable() {
                  @Override
                  public void run() {
                      // Runs only when the key is non-empty and no change has happened in the last
                      // second.
                      if (!searchKey.equals("") && mInputMark.get(mInputMark.size() - 1) == false) {
                          boolean needAdd = searchKey.equals("") ? false : true;
                          // If a stored key is a prefix of the new key, it is overwritten with the
                          // longer key. If the new key equals a stored key or is a prefix of one,
                          // nothing is added.
                          for (int i = 0; i < mSentList.size(); i++) {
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
                          if (needAdd) mSentList.add(searchKey);
                          // A new list object resets paging to page 1, and appendCachedData
                          // ignores pages still arriving for the previous list.
                          mUserList = new ArrayList<>();
                          mEndlessAdapter.restartAppending();
                          // Setting the adapter again makes the list start over from the top with
                          // the new key.
                          searchUserList.setAdapter(mEndlessAdapter);

                          searchUserList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                              @Override
                              public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                  startActivity(new Intent(SearchUserActivity.this, UserHomepageActivity.class).putExtra("userId", mUserList.get(position).userId).putExtra("userName", mUserList.get(position).userName));
                              }
                          });
                          // The spinner stays visible until a page request succeeds or fails.
                          mSearchLoadingIcon.setVisibility(View.VISIBLE);
                          mSearchLoadingIcon.startAnimation(loadingRotate);
                      }

                  }

              }, 1100
            );

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeManager.setCurrentTheme(this);
        setContentView(R.layout.activity_common_team_list_without_swipe);

        setupActionBar();

        searchUserList = (ListView) findViewById(R.id.commonTeamList);
        mEndlessAdapter = new SearchEndlessAdapter();

    }

    private void setupActionBar() {
        getActionBar().setDisplayHomeAsUpEnabled(false);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setHomeButtonEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setCustomView(LayoutInflater.from(this).inflate(R.layout.actionbar_common_search, null));

        edtSearch = (TMIEditTextNoUnderLine) findViewById(R.id.edtTextSearch);
        edtSearch.setHint("搜索用户");
        edtSearch.addTextChangedListener(textWatcher);
        // Spins about its own centre: 54000 degrees over 100000 ms at a constant rate is 150
        // turns, about 1.5 turns per second.
        loadingRotate = new RotateAnimation(0, 54000, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator lin = new LinearInterpolator();
        loadingRotate.setInterpolator(lin);
        loadingRotate.setDuration(100000);
        mSearchLoadingIcon = (ImageView) findViewById(R.id.searchLoadingIcon);

        // Searches at once with the current text, without the one-second debounce, using the same
        // keyword bookkeeping.
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                searchKey = edtSearch.getText().toString();
                boolean needAdd = searchKey.equals("") ? false : true;
                for (int i = 0; i < mSentList.size(); i++) {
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
                if (needAdd) mSentList.add(searchKey);
                mUserList = new ArrayList<>();
                mEndlessAdapter.restartAppending();
                searchUserList.setAdapter(mEndlessAdapter);

                searchUserList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        startActivity(new Intent(SearchUserActivity.this, UserHomepageActivity.class).putExtra("userId", mUserList.get(position).userId).putExtra("userName",mUserList.get(position).userName));
                    }
                });
                mSearchLoadingIcon.setVisibility(View.VISIBLE);
                mSearchLoadingIcon.startAnimation(loadingRotate);
                // Returning false leaves the action unconsumed, so the editor's default handling
                // for it still runs.
                return false;
            }
        });

        // The cancel button closes this screen.
        btnCancel = (TMIButton) findViewById(R.id.buttonRight);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        // Every screen opened from here, including a user's homepage, enters with the scale_in
        // animation.
        super.startActivity(intent);
        overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
    }

    @Override
    public void finish() {
        super.finish();
        // Closes without any transition animation.
        overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
    }

    /**
     * Plain adapter over mUserList; SearchEndlessAdapter wraps it and adds the loading row after
     * the last user.
     */
    private class SearchUserListAdapter extends BaseAdapter {

        private LayoutInflater mInflater = null;

        public SearchUserListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mUserList.size();
        }

        @Override
        public Object getItem(int position) {
            return mUserList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            userViewHolder viewHolder;

            // A recycled view without a holder tag is not reused, so a fresh row is inflated
            // instead.
            if (convertView == null || convertView.getTag() == null) {
                convertView = mInflater.inflate(R.layout.listview_item_search_user_list, null);
                viewHolder = new userViewHolder();
                viewHolder.userProfilePhoto = (ImageView) convertView.findViewById(R.id.userProfilePhoto);
                viewHolder.userName = (TextView) convertView.findViewById(R.id.userName);
                viewHolder.userSuffix = (TextView) convertView.findViewById(R.id.userSuffix);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (userViewHolder) convertView.getTag();
            }

            viewHolder.userName.setText(mUserList.get(position).userName);
            viewHolder.userSuffix.setText(mUserList.get(position).whatsUp);

            // A null or empty photo URL shows the default avatar; otherwise ImageUtil loads the
            // URL into the recycled image view.
            if (mUserList.get(position).profilePhotoUrl != null && !mUserList.get(position).profilePhotoUrl.equals("")) {
                ImageUtil.displayCommonImage(mUserList.get(position).profilePhotoUrl, viewHolder.userProfilePhoto);
            } else {
                viewHolder.userProfilePhoto.setImageResource(R.drawable.user_avatar_default);
            }

            return convertView;
        }


    }

    private class userViewHolder {
        ImageView userProfilePhoto;
        TextView userName, userSuffix;
    }

    private class SearchEndlessAdapter extends EndlessAdapter {
        public SearchEndlessAdapter() {
            super(new SearchUserListAdapter(SearchUserActivity.this));
        }

        @Override
        protected View getPendingView(ViewGroup parent) {


            // The row shown at the end of the list while the next page is being fetched.
            return LayoutInflater.from(parent.getContext()).inflate(R.layout.cwac_endless, null);
        }

        @Override
        protected boolean cacheInBackground() throws Exception {
            // Defaults to continuing; an empty or missing page, or a failed request, turns appending
            // off.
            shouldAppendMore = true;

            // 第一次加载或初始化的时候
            if (mUserList == null) {
                mUserList = new ArrayList<>();
                pageIndex = 0;
            } else {
                if (mUserList.size() == 0) pageIndex = 0;
            }
            // Remembers which search this request belongs to, since mUserList may be replaced
            // while the request is running.
            final List<ResponseSearchUserByKeyWord.InnerUserModel> target = mUserList;
            // Cleared first so that an empty, missing or failed page adds nothing in
            // appendCachedData.
            mPendingUsers = null;

            pageIndex++;

            RequestSearchUserByKeyWord req = new RequestSearchUserByKeyWord(pageIndex, searchKey);
            // The first value depends on whether rows are already loaded: 136 for the first page
            // of a search, 137 for later pages.
            NetworkUtil.syncGet(mUserList.size() > 0 ? 137 : 136, req.getParams(), new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {


                            // Stops and hides the spinner on the UI thread; this is the only place
                            // the search spinner is turned off after a success.
                            if (mSearchLoadingIcon.getVisibility() == View.VISIBLE) {
                                mSearchLoadingIcon.setAnimation(null);
                                mSearchLoadingIcon.setVisibility(View.INVISIBLE);
                            }
                        }
                    });
                    String jsonData = new String(responseBody);
                    Gson gson = new Gson();
                    ResponseSearchUserByKeyWord resp = gson.fromJson(jsonData, ResponseSearchUserByKeyWord.class);


                    // An empty result list, or one whose first entry is null, counts as the end of
                    // the results.
                    if (resp == null || resp.results == null || resp.results.size() <= 0 || resp.results.get(0) == null) {
                        shouldAppendMore = false;
                    } else {
                        // Rows are kept here; appendCachedData adds them on the UI thread and
                        // refreshes the list to show them.
                        mPendingTarget = target;
                        mPendingUsers = resp.results;
                        shouldAppendMore = true;

                    }
                }


                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // A failed request stops further pages until the next search restarts
                    // appending.
                    shouldAppendMore = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mSearchLoadingIcon.getVisibility() == View.VISIBLE) {
                                mSearchLoadingIcon.setAnimation(null);
                                mSearchLoadingIcon.setVisibility(View.INVISIBLE);
                            }
                        }
                    });

                }
            });

            return shouldAppendMore;
        }

        @Override
        protected void appendCachedData() {
            // Adds the rows only if they were fetched for the list still on screen. If the user
            // started another search meanwhile, the old page is discarded.
            if (mPendingUsers != null && mPendingTarget == mUserList) {
                mUserList.addAll(mPendingUsers);
            }
            mPendingUsers = null;
            // Refreshes the list, which also handles the end-of-results case by redrawing without
            // the loading row.
            notifyDataSetChanged();

        }
    }

    @Override
    protected void onDestroy() {
        // Reports each distinct searched keyword once, when the screen goes away, before the base
        // class tears it down.
        for (int i = 0; i < mSentList.size(); i++) {
            StatisticsUtil.markSearchUser(this, mSentList.get(i));
        }
        super.onDestroy();
    }
}
