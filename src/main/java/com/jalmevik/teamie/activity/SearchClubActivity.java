/*
 * Runs a keyword search for clubs and shows the results in a paged list, where each row can follow
 * or unfollow its club. Typing starts a search after a pause, and the keyboard action starts one
 * at once. Both reset mTeamList and ChangingOrNotList and reattach an EndlessAdapter, whose
 * cacheInBackground requests the next page and appends the results on the UI thread. The inner
 * BaseAdapter draws mTeamList plus one footer row chosen by shouldAppendMore, and
 * ChangingOrNotList marks rows that have a follow request in flight. A registered receiver drops
 * deleted teams from the list, and on destroy each recorded search key is reported to
 * StatisticsUtil.
 */
package com.jalmevik.teamie.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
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

public class SearchClubActivity extends Activity {
    /**
     * Page counter for the current search. cacheInBackground sets it back to 0 whenever mTeamList
     * is empty, so the first request of a search asks for page 1.
     */
    int pageIndex;
    /**
     * Results of the current search. Each new search replaces this with a fresh list, and the page
     * callback compares list identity against it to drop responses that belong to an older search.
     */
    private List<ResponseSearchTeamByKeyWord.InnerTeamModel> mTeamList = new ArrayList<ResponseSearchTeamByKeyWord.InnerTeamModel>();
    private ListView searchTeamList;
    /**
     * Outcome of the last page request: false after an empty page or a failed request. The footer
     * row reads it to choose between the no-more-data view and a blank placeholder.
     */
    private boolean shouldAppendMore = true;
    private SearchEndlessAdapter mEndlessAdapter;
    /**
     * Text of the field when a search last fired. It is shared by the debounce check, the editor
     * action and every page request of cacheInBackground.
     */
    private String searchKey;
    private TMIEditTextNoUnderLine edtSearch;
    private TMITextView searchHint;
    private RotateAnimation loadingRotate;
    private ImageView mSearchLoadingIcon;
    private TMIButton btnCancel;
    /**
     * Parallel to mTeamList by position: 1 means a follow or unfollow request is running for that
     * row, 0 means idle. It stays null until the first search creates it.
     */
    private List<Integer> ChangingOrNotList;
    /**
     * One entry per text change: true when the change happens, flipped to false one second later.
     * Only the last entry is checked, to tell whether any newer change is still inside its
     * one-second window.
     */
    private List<Boolean> mInputMark = new ArrayList<Boolean>();
    /**
     * Distinct search keys of this session, kept so that a key which only extends or is a prefix
     * of an earlier one is not counted twice. They are reported in onDestroy.
     */
    private List<String> mSentList = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeManager.setCurrentTheme(this);
        setContentView(R.layout.activity_search_club);
        setupActionBar();
        searchTeamList = (ListView) findViewById(R.id.commonTeamList);
        searchHint = (TMITextView) findViewById(R.id.searchHint);
        // The adapter is created here but attached to the list only when a search runs, so the
        // list stays empty until then.
        mEndlessAdapter = new SearchEndlessAdapter();
        searchTeamList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last adapter position is the footer row and has no team behind it, so clicks
                // on it are ignored.
                if(position < mTeamList.size()){
                    ResponseSearchTeamByKeyWord.InnerTeamModel clickedTeam = (ResponseSearchTeamByKeyWord.InnerTeamModel) mEndlessAdapter.getItem(position);
                    Intent intent = new Intent(SearchClubActivity.this, TeamActivity.class);
                    intent.putExtra("teamId", clickedTeam.teamId);
                    startActivity(intent);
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

        // The search field, loading icon and cancel button below are looked up only after this
        // custom view is set.
        getActionBar().setCustomView(LayoutInflater.from(this).inflate(R.layout.actionbar_common_search, null));
        edtSearch = (TMIEditTextNoUnderLine) findViewById(R.id.edtTextSearch);
        edtSearch.setHint("输入关键字查找 Club");

        // 54000 degrees over 100000 ms with a linear interpolator is 150 turns at a steady 540
        // degrees a second, which is 1.5 turns a second around the view's centre. This acts as an
        // almost endless spinner. The same animation object is shared by the search icon and the
        // row spinners.
        loadingRotate = new RotateAnimation(0, 54000, RotateAnimation.RELATIVE_TO_SELF,
                0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator lin = new LinearInterpolator();
        loadingRotate.setInterpolator(lin);
        loadingRotate.setDuration(100000);

        mSearchLoadingIcon = (ImageView) findViewById(R.id.searchLoadingIcon);

        edtSearch.addTextChangedListener(textWatcher);
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                searchKey = edtSearch.getText().toString();

                // needAdd starts false for an empty key, so an empty search is never recorded.
                boolean needAdd = true ? !searchKey.equals("") : false;
                // Example: with ["foo"], searching "foob" replaces the entry with "foob" because
                // it extends it. Searching "fo" next is not added, because "foob" starts with it.
                // Searching "bar" is added as a new entry.
                for(int i=0; i<mSentList.size(); i++){
                    if(mSentList.get(i).equals(searchKey)){
                        needAdd = false;
                    }
                    if(searchKey.startsWith(mSentList.get(i))){
                        needAdd = false;
                        mSentList.set(i, searchKey);
                    }
                    if(mSentList.get(i).startsWith(searchKey)){
                        needAdd = false;
                    }
                }
                if(needAdd){
                    mSentList.add(searchKey);
                }


                // A fresh list makes cacheInBackground restart at page 1, and it makes the
                // identity check drop late pages from the previous search.
                mTeamList = new ArrayList<ResponseSearchTeamByKeyWord.InnerTeamModel>();
                ChangingOrNotList = new ArrayList<Integer>();
                // restartAppending lets the endless adapter load again after a previous search
                // stopped it. Reattaching the adapter makes the list ask for the first page.
                mEndlessAdapter.restartAppending();
                searchTeamList.setAdapter(mEndlessAdapter);

                mSearchLoadingIcon.setVisibility(View.VISIBLE);
                mSearchLoadingIcon.startAnimation(loadingRotate);
                // Returning false leaves the action unconsumed, so the default editor behaviour
                // still runs.
                return false;
            }
        });

        btnCancel = (TMIButton) findViewById(R.id.buttonRight);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    // Searches only once the input has been idle for about a second
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Each change gets its own slot, and its runnable clears only that slot, so older
            // timers never touch newer marks.
            mInputMark.add(true);
            final int position = mInputMark.size() - 1;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mInputMark.set(position, false);
                }
            }, 1000);
            searchKey = edtSearch.getText().toString();
            // Runs 100 ms after this change's own mark is cleared. The search fires only if the
            // last mark is false by then. Example: changes at 0 ms and 500 ms give marks [true,
            // true]. At 1100 ms the last mark is still true, so nothing happens. At 1600 ms it has
            // been false since 1500 ms, so one search runs with the latest text.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (searchKey.equals("")
                            || mInputMark.get(mInputMark.size() - 1)) {
                    } else {
                        // Same key recording as the editor action, applied to the debounced key.
                        boolean needAdd = true ? !searchKey.equals("") : false;
                        for(int i=0; i<mSentList.size(); i++){
                            if(mSentList.get(i).equals(searchKey)){
                                needAdd = false;
                            }
                            if(searchKey.startsWith(mSentList.get(i))){
                                needAdd = false;
                                mSentList.set(i, searchKey);
                            }
                            if(mSentList.get(i).startsWith(searchKey)){
                                needAdd = false;
                            }
                        }
                        if(needAdd){
                            mSentList.add(searchKey);
                        }

                        // Unlike the editor action, the debounced search also hides the hint text.
                        searchHint.setVisibility(View.GONE);
                        mTeamList = new ArrayList<ResponseSearchTeamByKeyWord.InnerTeamModel>();
                        ChangingOrNotList = new ArrayList<Integer>();
                        mEndlessAdapter.restartAppending();
                        searchTeamList.setAdapter(mEndlessAdapter);

                        mSearchLoadingIcon.setVisibility(View.VISIBLE);
                        mSearchLoadingIcon.startAnimation(loadingRotate);
                    }
                }
            }, 1100);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Binds the cwac EndlessAdapter to SearchTeamListAdapter. The library shows the pending view
     * while cacheInBackground runs off the UI thread, and it keeps asking for pages while that
     * method returns true.
     */
    private class SearchEndlessAdapter extends EndlessAdapter {
        public SearchEndlessAdapter() {
            super(new SearchTeamListAdapter(SearchClubActivity.this));
        }

        @Override
        protected View getPendingView(ViewGroup parent) {
            // Row shown at the bottom while a page is being fetched.
            return LayoutInflater.from(parent.getContext()).inflate(R.layout.cwac_endless, null);
        }

        @Override
        protected boolean cacheInBackground() throws Exception {
            // Reset to true before each page; a failed request sets it to false.
            shouldAppendMore = true;
            // Resetting pageIndex here ties the page number to the list contents, so each new
            // search starts again from page 1.
            if (mTeamList == null) {
                mTeamList = new ArrayList<ResponseSearchTeamByKeyWord.InnerTeamModel>();
                pageIndex = 0;
            } else if (mTeamList.size() == 0) {
                pageIndex = 0;
            }
            pageIndex++;
            // Captures which list this request belongs to, so a response that arrives after a
            // newer search started can be recognised and discarded.
            final List<ResponseSearchTeamByKeyWord.InnerTeamModel> teamList = mTeamList;
            RequestSearchTeamByKeyWord req = new RequestSearchTeamByKeyWord(pageIndex, searchKey, PreferenceUtil.getCurrentUserId(SearchClubActivity.this));
            // The request code is one of two values, chosen by whether results already exist, so
            // the first page and later pages use different codes. The result returned below is
            // shouldAppendMore as it stands once syncGet returns.
            NetworkUtil.syncGet(mTeamList.size() > 0 ? 229 : 228, req.getParams(), new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // The loading icon belongs to the UI thread, so it is hidden from there.
                    // onFailure does the same.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mSearchLoadingIcon.getVisibility() == View.VISIBLE) {
                                mSearchLoadingIcon.setAnimation(null);
                                mSearchLoadingIcon.setVisibility(View.INVISIBLE);
                            }
                        }
                    });
                    String jsonData = new String(responseBody);
                    Gson gson = new Gson();
                    ResponseSearchTeamByKeyWord resp = gson.fromJson(jsonData, ResponseSearchTeamByKeyWord.class);
                    // A page counts as data only if it has at least one result and its first entry
                    // is not null. Anything else ends the search with a not-found toast.
                    if (resp != null && resp.results != null && resp.results.size() > 0 && resp.results.get(0) != null) {
                        final List<ResponseSearchTeamByKeyWord.InnerTeamModel> results = resp.results;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A newer search has replaced mTeamList since this request
                                // started, so these results belong to an old search and are
                                // dropped.
                                if (teamList != mTeamList) {
                                    return;
                                }
                                mTeamList.addAll(results);
                                // Adds one idle flag for every item now in mTeamList, not just for
                                // the new results, so ChangingOrNotList always has at least as
                                // many entries as mTeamList. Example: a first page of 10 adds 10
                                // flags, and a second page of 10 then adds 20, giving 30.
                                for(int i=0; i<mTeamList.size(); i++)
                                {
                                    ChangingOrNotList.add(0);
                                }
                                mEndlessAdapter.notifyDataSetChanged();
                            }
                        });
                        shouldAppendMore = true;
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.show(SearchClubActivity.this, "没有找到匹配的 Club");
                            }
                        });
                        shouldAppendMore = false;
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // A failed request stops further paging and makes the footer show the
                    // no-more-data view.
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
            // Results are already added to mTeamList on the UI thread inside the callbacks, so
            // only a refresh is needed here.
            notifyDataSetChanged();
        }
    }

    private class SearchTeamListAdapter extends BaseAdapter {
        /**
         * Renders straight from the outer mTeamList and ChangingOrNotList rather than holding its
         * own copy, so replacing those lists changes what it shows.
         */
        private LayoutInflater mInflater = null;

        public SearchTeamListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // One extra row past the results serves as the footer.
            return (mTeamList.size() + 1);
        }

        @Override
        public Object getItem(int position) {
            // Returns null for the footer position and when there are no results, otherwise the
            // team at that position.
            return position == mTeamList.size() ? null : (mTeamList.size() > 0 ? mTeamList.get(position) : null);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 1 is the footer row and type 0 is a team row.
            return position == mTeamList.size() ? 1 : 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (getItemViewType(position) == 0) { // 正常的加载流程
                displayTeamViewHolder viewHolder;
                // Footer rows are inflated without a tag, so a recycled footer view is never
                // reused as a team row.
                if (convertView == null || convertView.getTag() == null) {
                    convertView = mInflater.inflate(R.layout.listview_item_search_team_list, null);
                    viewHolder = new displayTeamViewHolder();
                    viewHolder.teamLogo = (ImageView) convertView.findViewById(R.id.tvTeamLogo_commonTeamList);
                    viewHolder.teamName = (TextView) convertView.findViewById(R.id.tvTeamName_commonTeamList);
                    viewHolder.teamSlogan = (TMITextView) convertView.findViewById(R.id.textViewTeamSlogan);
                    viewHolder.teamInfo = (TMITextView) convertView.findViewById(R.id.textViewTeamInformation);
                    viewHolder.isFollowedIcon = (ImageView) convertView.findViewById(R.id.iconFollow_commonTeamList);
                    viewHolder.btnFollowTeam = (RelativeLayout) convertView.findViewById(R.id.btnFollowTeam_commonTeamList);
                    viewHolder.loadingIcon = (ImageView) convertView.findViewById(R.id.loading_icon_change_relation);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (displayTeamViewHolder) convertView.getTag();
                }
                viewHolder.teamName.setText(mTeamList.get(position).teamName);

                if(mTeamList.get(position).slogan == null || mTeamList.get(position).slogan.equals("")){
                    viewHolder.teamSlogan.setText("他们很懒，没有写Slogan");
                }
                else{
                    viewHolder.teamSlogan.setText(mTeamList.get(position).slogan);
                }

                // Builds the info line. Example: categories "A" and "B", 3 followers and 5 members
                // give "A · B · 3人关注 · 5人加入". An empty second category leaves only "A" before the
                // counts.
                String teamInfoString = mTeamList.get(position).teamCategoryName1;
                if (mTeamList.get(position).teamCategoryName2 != null && !mTeamList.get(position).teamCategoryName2.equals("")) {
                    if (teamInfoString != null && !teamInfoString.equals("")) {
                        teamInfoString += " · ";
                    }
                    teamInfoString += mTeamList.get(position).teamCategoryName2;
                }
                teamInfoString += " · " + mTeamList.get(position).followerSum + "人关注" + " · " + mTeamList.get(position).memberSum + "人加入";
                viewHolder.teamInfo.setText(teamInfoString);

                if (mTeamList.get(position).teamLogoUrl != null && !mTeamList.get(position).teamLogoUrl.equals("")) {
                    ImageUtil.displayCommonImage(mTeamList.get(position).teamLogoUrl, viewHolder.teamLogo);
                } else {
                    viewHolder.teamLogo.setImageResource(R.drawable.user_avatar_default);
                }

                // A row with a request in flight shows the spinner and hides the relation icon.
                // Its button is made unclickable so the same row cannot send a second request.
                if(ChangingOrNotList.get(position) == 1){
                    viewHolder.loadingIcon.setVisibility(View.VISIBLE);
                    viewHolder.loadingIcon.startAnimation(loadingRotate);
                    viewHolder.btnFollowTeam.setClickable(false);
                    viewHolder.isFollowedIcon.setVisibility(View.INVISIBLE);
                }
                else
                {
                    viewHolder.loadingIcon.setAnimation(null);
                    viewHolder.loadingIcon.setVisibility(View.INVISIBLE);
                    viewHolder.btnFollowTeam.setClickable(true);
                    viewHolder.isFollowedIcon.setVisibility(View.VISIBLE);
                }
                // Relation 0 shows the follow icon and sends a follow request, 1 shows the
                // following icon and sends an unfollow request, and 2, 32 and 64 show the joined
                // icon with the button disabled.
                switch (mTeamList.get(position).relationType){
                    case 0:
                        viewHolder.isFollowedIcon.setImageResource(R.drawable.relation_btn_follow);
                        viewHolder.btnFollowTeam.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The listener captures the row position, the spinner list and
                                // the team. A removed team before the response shifts
                                // positions, so the spinner flag cleared is whatever now sits at
                                // that index.
                                final List<Integer> changingList = ChangingOrNotList;
                                final ResponseSearchTeamByKeyWord.InnerTeamModel team = mTeamList.get(position);
                                // Marking the row busy and refreshing shows the spinner before the
                                // request is sent.
                                ChangingOrNotList.set(position, 1);
                                mEndlessAdapter.notifyDataSetChanged();
                                RequestFollowTeam req = new RequestFollowTeam(PreferenceUtil.getCurrentUserId(SearchClubActivity.this),
                                        mTeamList.get(position).teamId);
                                // Request code 13 is used for follow. Capturing changingList means
                                // a search started meanwhile does not get this flag cleared in its
                                // new list.
                                NetworkUtil.asyncPost(SearchClubActivity.this, 13, req, new AsyncHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                        // The spinner flag is cleared before the response is
                                        // parsed, so the row is released even if the code is not
                                        // zero.
                                        changingList.set(position, 0);
                                        // The state flips to followed only on a zero response
                                        // code, which also shows the toast. The list is refreshed
                                        // either way.
                                        String jsonData = new String(responseBody);
                                        ResponseToPost resp = new Gson().fromJson(jsonData, ResponseToPost.class);
                                        if (resp != null && resp.getCode() == 0) {
                                            team.relationType = 1;
                                            ToastUtil.show(SearchClubActivity.this, "关注成功！");
                                        }
                                        mEndlessAdapter.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                        changingList.set(position, 0);
                                        // On failure the row stays unfollowed, its spinner flag is
                                        // cleared and the list is refreshed.
                                        team.relationType = 0;
                                        mEndlessAdapter.notifyDataSetChanged();
                                        ToastUtil.show(SearchClubActivity.this, "ERROR");
                                    }
                                });
                            }
                        });
                        break;
                    case 1:
                        viewHolder.isFollowedIcon.setImageResource(R.drawable.relation_btn_following);
                        viewHolder.btnFollowTeam.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Same capture of the spinner list and the team as the follow
                                // branch, so the result lands on the model that was clicked.
                                final List<Integer> changingList = ChangingOrNotList;
                                final ResponseSearchTeamByKeyWord.InnerTeamModel team = mTeamList.get(position);
                                ChangingOrNotList.set(position, 1);
                                mEndlessAdapter.notifyDataSetChanged();
                                RequestUnfollowTeam req = new RequestUnfollowTeam(PreferenceUtil.getCurrentUserId(SearchClubActivity.this),
                                        mTeamList.get(position).teamId);
                                // Request code 14 is used for unfollow. Unlike follow, a failure
                                // leaves relationType as it was.
                                NetworkUtil.asyncPost(SearchClubActivity.this, 14, req, new AsyncHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                        String jsonData = new String(responseBody);
                                        ResponseToPost resp = new Gson().fromJson(jsonData, ResponseToPost.class);

                                        // For unfollow, the spinner flag is cleared and the list
                                        // refreshed on any outcome. The state flips to unfollowed,
                                        // with the toast, only on a zero code.
                                        changingList.set(position, 0);
                                        if (resp != null && resp.getCode() == 0) {
                                            team.relationType = 0;
                                            ToastUtil.show(SearchClubActivity.this, "取消关注成功！");
                                        }
                                        mEndlessAdapter.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                        changingList.set(position, 0);
                                        mEndlessAdapter.notifyDataSetChanged();
                                        ToastUtil.show(SearchClubActivity.this, "ERROR");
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

            } else { // 加载结束。
                // shouldAppendMore comes from the last page fetched. False means the search ended
                // with an empty page or a failed request.
                if (!shouldAppendMore) { // 如果已经全部加载完成，就显示没有更过数据的图
                    convertView = mInflater.inflate(R.layout.listview_item_feed_no_more_data, parent, false);
                } else { // 否则就占位。
                    convertView = mInflater.inflate(R.layout.null_row_in_listview, parent, false);
                }
            }
            return convertView;
        }
    }

    /**
     * Holds the row's child views so that recycled team rows skip the findViewById lookups.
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
     * Removes each team named by a deleteTeam message from the current results and refreshes the
     * list. Messages of other types are ignored. ChangingOrNotList is left as it is.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String receiveType = intent.getStringExtra("message");
            receiveType = intent.getStringExtra("message");
            if (receiveType.equals("deleteTeam")) {
                int teamId = intent.getIntExtra("teamId", -1);
                // -1 is the default when the intent has no teamId, so such a message removes
                // nothing.
                if (teamId != -1) {
                    for (int i = 0; i < mTeamList.size(); i++) {
                        if (mTeamList.get(i).teamId == teamId) {
                            mTeamList.remove(i);
                        }
                    }
                    mEndlessAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        CommonUtil.whenOnResume(SearchClubActivity.this);

        // The receiver is registered on every resume and unregistered once in onDestroy.
        LocalNotificationManager.registerTeamReceiver(SearchClubActivity.this, mBroadcastReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        CommonUtil.whenOnPause(SearchClubActivity.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each search key kept in mSentList is reported once when the screen is destroyed.
        for(int i=0; i<mSentList.size(); i++) {
            StatisticsUtil.markSearchClub(SearchClubActivity.this, mSentList.get(i));
        }

        LocalNotificationManager.unregisterTeamReceiver(SearchClubActivity.this, mBroadcastReceiver);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Every screen opened from here uses the scale-in animation while this one stays still.
        overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
    }

    @Override
    public void finish() {
        super.finish();
        // The no_anim resources are used for both directions when closing.
        overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
    }
}
