/*
 * Shows a paged list of users for the league in ClubLeagueActivity.mLeagueId, in one of three
 * orders: creation time, update time or like count. The order is chosen through the static
 * mode-switch methods. All state sits in static fields that the fragment, its pull-to-refresh
 * handler and the endless adapter share: the user list, the mode, a timestamp cursor for the two
 * time modes and an offset for the like-count mode. Pull-to-refresh posts a first-page request
 * asynchronously and replaces the list. The endless adapter then fetches later pages synchronously
 * on a background thread, buffers them and appends them on the main thread. Tapping a user row
 * opens that user's homepage.
 */
package com.jalmevik.teamie.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.commonsware.cwac.endless.EndlessAdapter;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.activity.ClubLeagueActivity;
import com.jalmevik.teamie.activity.UserHomepageActivity;
import com.jalmevik.teamie.model.UserModel;
import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.protocol.request.RequestBeingLikeUsersBySchoolId;
import com.jalmevik.teamie.protocol.request.RequestGetActiveUsersBySchoolId;
import com.jalmevik.teamie.protocol.request.RequestGetCreateUsersBySchoolId;
import com.jalmevik.teamie.protocol.response.ResponseGetActiveUserBySchoolId;
import com.jalmevik.teamie.protocol.response.ResponseGetBeingLikedUsersBySchoolId;
import com.jalmevik.teamie.protocol.response.ResponseGetCreateUserBySchoolId;
import com.jalmevik.teamie.protocol.response.ResponseToPost;
import com.jalmevik.teamie.util.ImageUtil;
import com.jalmevik.teamie.util.JurisdictionUtil;
import com.jalmevik.teamie.util.PreferenceUtil;
import com.jalmevik.teamie.util.ToastUtil;
import com.jalmevik.teamie.view.base.HomeSwipeRefreshLayout;
import com.jalmevik.teamie.view.base.TMITextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Fragment for students in campus square.
 */
public class CampusSquareStudentFragment extends ListFragment {
    /**
     * Backing rows for the wrapped BaseAdapter, read by getCount, getView and the click listener.
     * It is rebuilt empty in onCreate and written by the refresh callbacks, the mode switches and
     * appendCachedData, while cacheInBackground only checks its size to pick the request.
     */
    public static List<UserModel> mSchoolUserList;
    // mPreviousTime store the previous record's timestamp
    public static long mPreviousTime = 0;
    /**
     * The EndlessAdapter installed as the list adapter. It is static so the static mode-switch
     * methods can notify it and restart appending; those methods must run only after onCreate has
     * set it and the list, since they use both without a null check.
     */
    public static CwacEndlessAdapter mAdapter;
    // skip is used to load the data continuously
    public static int skip = 0;
    /**
     * True while more pages may exist. Each fetch sets it, cacheInBackground returns it to keep or
     * stop endless loading, and getPendingView and the footer row read it to choose what to show.
     * Every mode switch sets it back to true.
     */
    public static boolean shouldAppendMore = true;
    // 0 means createTime ;1 means UpdateTime; 2 means LikeSum
    public static int mCurrentModel = 1;

    // sort order sent with the create-time query
    public static int ascend = 0;

    /**
     * Each call replaces the list and adapter held in the static fields with fresh ones, so an
     * earlier instance's rows are not carried over.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSchoolUserList = new ArrayList<UserModel>();
        // The adapter constructor calls getActivity(), which is non-null here because onCreate
        // runs after the fragment is attached.
        mAdapter = new CwacEndlessAdapter();
        setListAdapter(mAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_campus_square_student,
                container, false);
        final HomeSwipeRefreshLayout swipeRefreshLayout = (HomeSwipeRefreshLayout) view.findViewById(R.id.SwipeRefreshLayout_in_campus_square_student);
        swipeRefreshLayout.setColorScheme(R.color.tmi_yellow);
        // A pull reloads the first page of the current mode and replaces the list. It does not
        // append.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mCurrentModel == 0) {
                    // Mode 0 refresh sends cursor 0 and the current ascend value to uri 177, the
                    // same code cacheInBackground uses when the list is empty.
                    RequestGetCreateUsersBySchoolId req = new RequestGetCreateUsersBySchoolId(PreferenceUtil.getCurrentUserId(getActivity()), 0, ascend, ClubLeagueActivity.mLeagueId);
                    NetworkUtil.asyncPost(177, req, new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              byte[] responseBody) {
                            // new String(byte[]) decodes with the platform default charset before
                            // Gson parses the text.
                            String jsonData = new String(responseBody);
                            ResponseGetCreateUserBySchoolId resp = new Gson().fromJson(jsonData, ResponseGetCreateUserBySchoolId.class);
                            // A null response or null results is treated as an error body and
                            // parsed again as ResponseToPost to read its code.
                            if (resp != null && resp.results != null) {
                                // On an empty page the list is cleared and the spinner stopped,
                                // then the method returns before restartAppending.
                                // shouldAppendMore and mPreviousTime keep whatever values they had
                                // before.
                                if (resp.results.isEmpty() == true) {
                                    mSchoolUserList.clear();
                                    mAdapter.notifyDataSetChanged();
                                    swipeRefreshLayout.setRefreshing(false);
                                    return;
                                }
                                mSchoolUserList.clear();
                                mSchoolUserList.addAll(resp.results);
                                // Example: a refresh returns 20 users and the last has createTime
                                // T. mPreviousTime becomes T, so the next endless fetch posts to
                                // uri 178 with T.
                                mPreviousTime = mSchoolUserList.get(mSchoolUserList.size() - 1).getCreateTime();
                                shouldAppendMore = resp.results.size() > 0 ? true : false;
                                mAdapter.notifyDataSetChanged();
                                // restartAppending turns endless loading back on if an earlier
                                // fetch returned false, so pages after this one can load.
                                mAdapter.restartAppending();
                            } else {
                                ResponseToPost resp_err = new Gson().fromJson(jsonData, ResponseToPost.class);
                                // Only codes 4002 or 1003 in the error body call
                                // JurisdictionUtil.ForceLogOut. Any other code just stops paging.
                                if (resp_err != null && (resp_err.getCode() == 4002 || resp_err.getCode() == 1003)) {
                                    JurisdictionUtil.ForceLogOut(getActivity());
                                }
                                // The cursor goes back to 0 so a later fetch starts again from the
                                // first page.
                                mPreviousTime = 0;
                                shouldAppendMore = false;
                            }
                            // Every path that does not return early reaches this line, so the
                            // spinner stops for both filled and error responses.
                            swipeRefreshLayout.setRefreshing(false);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              byte[] responseBody, Throwable error) {
                            // On a failed request the list is left as it was, and only a toast
                            // with the status code is shown.
                            ToastUtil.show(getActivity(), statusCode);
                            swipeRefreshLayout.setRefreshing(false);

                        }
                    });
                } else if (mCurrentModel == 1) {


                    // Mode 1 refresh follows the same flow as mode 0, but posts to uri 185 with 0
                    // as the third argument, and the cursor comes from updateTime.
                    RequestGetActiveUsersBySchoolId req = new RequestGetActiveUsersBySchoolId(PreferenceUtil.getCurrentUserId(), 0, 0, ClubLeagueActivity.mLeagueId);
                    NetworkUtil.asyncPost(185, req, new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              byte[] responseBody) {
                            String jsonData = new String(responseBody);
                            ResponseGetActiveUserBySchoolId resp = new Gson().fromJson(jsonData, ResponseGetActiveUserBySchoolId.class);
                            if (resp != null && resp.results != null) {
                                if (resp.results.isEmpty() == true) {
                                    mSchoolUserList.clear();
                                    mAdapter.notifyDataSetChanged();
                                    swipeRefreshLayout.setRefreshing(false);
                                    return;
                                }
                                mSchoolUserList.clear();
                                mSchoolUserList.addAll(resp.results);
                                // The cursor is the updateTime of the last row, which the next
                                // continuation request in mode 1 sends.
                                mPreviousTime = mSchoolUserList.get(mSchoolUserList.size() - 1).getUpdateTime();
                                shouldAppendMore = resp.results.size() > 0 ? true : false;
                                mAdapter.notifyDataSetChanged();
                                mAdapter.restartAppending();
                            } else {
                                ResponseToPost resp_err = new Gson().fromJson(jsonData, ResponseToPost.class);
                                if (resp_err != null && (resp_err.getCode() == 4002 || resp_err.getCode() == 1003)) {
                                    JurisdictionUtil.ForceLogOut(getActivity());
                                }
                                mPreviousTime = 0;
                                shouldAppendMore = false;
                            }
                            swipeRefreshLayout.setRefreshing(false);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              byte[] responseBody, Throwable error) {
                            ToastUtil.show(getActivity(), statusCode);
                            swipeRefreshLayout.setRefreshing(false);

                        }
                    });
                } else {


                    // Any mode other than 0 or 1 pages by offset rather than timestamp. The
                    // refresh asks uri 189 for offset 0.
                    RequestBeingLikeUsersBySchoolId req = new RequestBeingLikeUsersBySchoolId(PreferenceUtil.getCurrentUserId(), 0, 0, ClubLeagueActivity.mLeagueId);
                    NetworkUtil.asyncPost(189, req, new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              byte[] responseBody) {
                            String jsonData = new String(responseBody);
                            ResponseGetBeingLikedUsersBySchoolId resp = new Gson().fromJson(jsonData, ResponseGetBeingLikedUsersBySchoolId.class);
                            if (resp != null && resp.results != null) {
                                if (resp.results.isEmpty() == true) {
                                    mSchoolUserList.clear();
                                    mAdapter.notifyDataSetChanged();
                                    swipeRefreshLayout.setRefreshing(false);
                                    return;
                                }
                                mSchoolUserList.clear();
                                mSchoolUserList.addAll(resp.results);
                                // After a refresh in this mode the offset is the size of the
                                // first page received.
                                skip = resp.results.size();
                                shouldAppendMore = resp.results.size() > 0 ? true : false;
                                mAdapter.notifyDataSetChanged();
                                // Example: with skip at 20 after this refresh, the next endless
                                // fetch posts to uri 190 with offset 20.
                                mAdapter.restartAppending();
                            } else {
                                // On an error body the offset returns to 0, so a later fetch
                                // starts again from the first page.
                                skip = 0;
                                ResponseToPost resp_err = new Gson().fromJson(jsonData, ResponseToPost.class);
                                if (resp_err != null && (resp_err.getCode() == 4002 || resp_err.getCode() == 1003)) {
                                    JurisdictionUtil.ForceLogOut(getActivity());
                                }
                                shouldAppendMore = false;
                            }
                            swipeRefreshLayout.setRefreshing(false);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              byte[] responseBody, Throwable error) {
                            ToastUtil.show(getActivity(), statusCode);
                            swipeRefreshLayout.setRefreshing(false);

                        }
                    });


                }


            }
        });


        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The listener is attached here rather than in onCreateView because getListView needs the
        // view hierarchy to exist already.
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // This check skips the footer row, whose position equals the list size. With 3
                // users, a tap at position 3 does nothing.
                if (position < mSchoolUserList.size()) {
                    Intent intent = new Intent(getActivity(), UserHomepageActivity.class);
                    // UserHomepageActivity receives the tapped user's id and name under the
                    // "userId" and "userName" extras.
                    intent.putExtra("userId", mSchoolUserList.get(position).getUserId());
                    intent.putExtra("userName", mSchoolUserList.get(position).getUserName());
                    startActivity(intent);
                }
            }
        });

    }


    /**
     * Switches to mode 2 and resets both cursors. Clearing the list makes the next
     * cacheInBackground call use the first-page uri 189 with offset 0, and restartAppending
     * triggers that fetch.
     */
    public static void ChangingDataWithLikeSum(Context context) {
        shouldAppendMore = true;
        skip = 0;
        mCurrentModel = 2;
        mPreviousTime = 0;

        mSchoolUserList.clear();
        mAdapter.notifyDataSetChanged();
        mAdapter.restartAppending();

    }

    /**
     * Switches to mode 1 with the same reset, so the next background fetch posts to uri 185 with
     * cursor 0.
     */
    public static void ChangingDataWithUpdateTime(Context context) {
        skip = 0;
        mPreviousTime = 0;
        shouldAppendMore = true;
        mCurrentModel = 1;

        mSchoolUserList.clear();
        mAdapter.notifyDataSetChanged();
        mAdapter.restartAppending();

    }

    /**
     * Switches to mode 0 with the same reset. The next background fetch posts to uri 177 using the
     * new ascend value.
     */
    public static void ChangingDataByAscend(Context context, int mAscend) {
        skip = 0;
        mPreviousTime = 0;
        shouldAppendMore = true;
        // ascend is normalised to 0 or 1: an argument of 0 stays 0, and any other value, such as
        // 5, becomes 1.
        ascend = mAscend == 0 ? 0 : 1;
        mCurrentModel = 0;

        mSchoolUserList.clear();
        mAdapter.notifyDataSetChanged();
        mAdapter.restartAppending();

    }


    /**
     * Renders one row per user plus one trailing footer row. It reads the static list directly and
     * holds no data of its own.
     */
    private class TeamFollowersListViewAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;

        public TeamFollowersListViewAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        /**
         * Caches a user row's child views in the row's tag, so a reused row skips findViewById.
         */
        private class ViewHolder {
            ImageView imageViewUserProfilePhoto;
            ImageView imageViewGender;
            TMITextView textViewUserName;
            TMITextView textViewWhatsUp;
        }

        @Override
        public int getCount() {
            // The extra row is the footer. An empty list still gives a count of 1, so the footer
            // always shows.
            return mSchoolUserList.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 is a user row and type 1 is the footer at position size().
            return position < mSchoolUserList.size() ? 0 : 1;
        }

        @Override
        public Object getItem(int position) {
            // The footer position returns null instead of a user.
            return position < mSchoolUserList.size() && mSchoolUserList.size() > 0 ? (UserModel) mSchoolUserList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (getItemViewType(position) == 0) {
                ViewHolder viewHolder = null;
                // A recycled view is reused only if it has a tag. Footer rows are inflated without
                // one, so they always lead to a fresh user row.
                if (convertView != null && convertView.getTag() != null) {
                    try {
                        viewHolder = (ViewHolder) convertView.getTag();
                    } catch (ClassCastException e) {
                        convertView = mInflater.inflate(R.layout.list_item_in_campus_square_student, null);
                        viewHolder = new ViewHolder();
                        viewHolder.imageViewUserProfilePhoto = (ImageView) convertView.findViewById(R.id.imageViewUserProfilePhoto);

                        viewHolder.imageViewGender = (ImageView) convertView.findViewById(R.id.imageViewGender);
                        viewHolder.textViewUserName = (TMITextView) convertView.findViewById(R.id.textViewUserName);
                        viewHolder.textViewWhatsUp = (TMITextView) convertView.findViewById(R.id.textViewWhatsUp);
                        convertView.setTag(viewHolder);

                    }
                } else {
                    convertView = mInflater.inflate(R.layout.list_item_in_campus_square_student, null);
                    viewHolder = new ViewHolder();
                    viewHolder.imageViewUserProfilePhoto = (ImageView) convertView.findViewById(R.id.imageViewUserProfilePhoto);

                    viewHolder.imageViewGender = (ImageView) convertView.findViewById(R.id.imageViewGender);

                    viewHolder.textViewUserName = (TMITextView) convertView.findViewById(R.id.textViewUserName);
                    viewHolder.textViewWhatsUp = (TMITextView) convertView.findViewById(R.id.textViewWhatsUp);
                    convertView.setTag(viewHolder);

                }
                UserModel userData = mSchoolUserList.get(position);
                if (userData.getWhatsUp() != null) {
                    viewHolder.textViewWhatsUp.setText(userData.getWhatsUp());
                }
                // A null or empty photo URL shows the default avatar, so a recycled row does not
                // keep the previous user's photo.
                if (userData.getProfilePhotoUrl() != null && !userData.getProfilePhotoUrl().equals("")) {
                    ImageUtil.displayCommonImage(userData.getProfilePhotoUrl(), viewHolder.imageViewUserProfilePhoto);
                } else {
                    viewHolder.imageViewUserProfilePhoto.setImageResource(R.drawable.user_avatar_default);
                }
                // Gender codes 1, 2 and 0 select the male, female and secret icons.
                if (userData.getGender() == 1) {
                    viewHolder.imageViewGender.setImageResource(R.drawable.gender_icon_male);
                } else if (userData.getGender() == 2) {
                    viewHolder.imageViewGender.setImageResource(R.drawable.gender_icon_female);
                } else if (userData.getGender() == 0) {
                    viewHolder.imageViewGender.setImageResource(R.drawable.gender_icon_secret);
                }

                viewHolder.textViewUserName.setText(userData.getUserName());


            } else {
                // The "no more data" footer shows only when paging has stopped and at least one
                // user is loaded. An empty list, or paging still active, gets the null row.
                if (shouldAppendMore == false && mSchoolUserList.size() > 0) {
                    // Footer views are inflated fresh on every call and are never reused.
                    convertView = mInflater.inflate(R.layout.listview_item_feed_no_more_data, parent, false);

                } else {
                    convertView = mInflater.inflate(R.layout.null_row_in_listview, parent, false);
                }

            }


            return convertView;
        }

    }

    /**
     * Endless data loader.
     */
    private class CwacEndlessAdapter extends EndlessAdapter {
        /**
         * These hold the text2 and text1 views of the most recently built pending row.
         */
        private TMITextView pendingView = null;
        private TMITextView pendingView2 = null;
        /**
         * Filled on the background thread by cacheInBackground and drained on the main thread by
         * appendCachedData, so mSchoolUserList is never added to from the background thread.
         */
        private final List<UserModel> mPendingUsers = new ArrayList<UserModel>();
        /**
         * Carries a failed request's status code from the background thread to appendCachedData,
         * which shows the toast. Null means no failure is waiting.
         */
        private Integer mFailedStatusCode = null;

        public CwacEndlessAdapter() {
            // Wraps the user-row adapter, and EndlessAdapter adds its pending row after that
            // adapter's rows.
            super(new TeamFollowersListViewAdapter(getActivity()));
        }

        @Override
        protected View getPendingView(ViewGroup parent) {
            // The row shown at the end while the next page loads. text1 is visible while
            // shouldAppendMore is true, and text2 is visible otherwise.
            View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.cwac_endless,
                    null);
            if (shouldAppendMore == true) {
                pendingView = (TMITextView) row.findViewById(R.id.text2);
                pendingView.setVisibility(View.GONE);
                pendingView2 = (TMITextView) row.findViewById(R.id.text1);
                pendingView2.setVisibility(View.VISIBLE);

            } else {
                pendingView = (TMITextView) row.findViewById(R.id.text2);
                pendingView.setVisibility(View.VISIBLE);
                pendingView2 = (TMITextView) row.findViewById(R.id.text1);
                pendingView2.setVisibility(View.GONE);

            }
            return (row);
        }

        /**
         * EndlessAdapter calls this off the main thread. Each branch uses syncPost, so the handler
         * has already collected the page and set shouldAppendMore by the time this returns.
         * The return value tells EndlessAdapter whether to keep showing the pending row and ask
         * for more.
         */
        @Override
        protected boolean cacheInBackground() throws Exception {
            // When the list is empty the cursors are forced back to 0, so the first-page request
            // below never carries a timestamp or offset left over from an earlier mode or refresh.
            if (mSchoolUserList.size() == 0) {
                mPreviousTime = 0;
                skip = 0;
            }
            // Mode 0 sends the createTime cursor together with the ascend flag.
            if (mCurrentModel == 0) {
                RequestGetCreateUsersBySchoolId req = new RequestGetCreateUsersBySchoolId(PreferenceUtil.getCurrentUserId(), mPreviousTime, ascend, ClubLeagueActivity.mLeagueId);
                int uri;
                // A non-empty list means a continuation request (178); an empty list means a
                // first-page request (177). Example: right after ChangingDataByAscend clears the
                // list, this posts to 177 with cursor 0.
                if (mSchoolUserList.size() > 0) {
                    uri = 178;
                } else {
                    uri = 177;
                }
                NetworkUtil.syncPost(uri, req, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        String jsonData = new String(responseBody);
                        ResponseGetCreateUserBySchoolId resp = new Gson().fromJson(jsonData, ResponseGetCreateUserBySchoolId.class);
                        // In mode 0 an empty results list falls to the else branch along with a
                        // null response, so it stops paging just as an error does.
                        if (resp != null && resp.results != null && resp.results.isEmpty() != true) {
                            mPendingUsers.addAll(resp.results);
                            if (resp.results.size() > 0) {
                                // The cursor comes from the last row of this page, not of the
                                // whole list. The page is still only in the buffer at this point.
                                mPreviousTime = resp.results.get(resp.results.size() - 1).getCreateTime();
                                shouldAppendMore = true;
                            } else {
                                shouldAppendMore = false;
                            }
                        } else {
                            ResponseToPost resp_err = new Gson().fromJson(jsonData, ResponseToPost.class);
                            if (resp_err != null && (resp_err.getCode() == 4002 || resp_err.getCode() == 1003)) {
                                JurisdictionUtil.ForceLogOut(getActivity());
                            }
                            shouldAppendMore = false;
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        // A failure stops paging. The status code is saved rather than shown here,
                        // because this callback runs on the background thread.
                        shouldAppendMore = false;
                        mFailedStatusCode = statusCode;
                    }
                });
            } else if (mCurrentModel == 1) {
                // Mode 1 mirrors mode 0, but uses the updateTime cursor, 0 as the third argument,
                // and uri 186 for a continuation or 185 for a first page.
                RequestGetActiveUsersBySchoolId req = new RequestGetActiveUsersBySchoolId(PreferenceUtil.getCurrentUserId(), mPreviousTime, 0, ClubLeagueActivity.mLeagueId);
                int uri;
                if (mSchoolUserList.size() > 0) {
                    uri = 186;
                } else {
                    uri = 185;
                }

                NetworkUtil.syncPost(uri, req, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        String jsonData = new String(responseBody);
                        ResponseGetActiveUserBySchoolId resp = new Gson().fromJson(jsonData, ResponseGetActiveUserBySchoolId.class);
                        // Unlike mode 0, an empty results list counts as success here, and its
                        // size of 0 sets shouldAppendMore to false.
                        if (resp != null && resp.results != null) {
                            mPendingUsers.addAll(resp.results);
                            if (resp.results.size() > 0) {
                                mPreviousTime = resp.results.get(resp.results.size() - 1).getUpdateTime();
                                shouldAppendMore = true;
                            } else {
                                shouldAppendMore = false;
                            }
                        } else {
                            ResponseToPost resp_err = new Gson().fromJson(jsonData, ResponseToPost.class);
                            if (resp_err != null && (resp_err.getCode() == 4002 || resp_err.getCode() == 1003)) {
                                JurisdictionUtil.ForceLogOut(getActivity());
                            }
                            shouldAppendMore = false;
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        shouldAppendMore = false;
                        mFailedStatusCode = statusCode;
                    }
                });

            } else {
                // Mode 2 sends the skip offset, with uri 190 for a continuation or 189 for a first
                // page.
                RequestBeingLikeUsersBySchoolId req = new RequestBeingLikeUsersBySchoolId(PreferenceUtil.getCurrentUserId(), skip, 0, ClubLeagueActivity.mLeagueId);
                int uri;
                if (mSchoolUserList.size() > 0) {
                    uri = 190;
                } else {
                    uri = 189;
                }
                NetworkUtil.syncPost(uri, req, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        String jsonData = new String(responseBody);
                        ResponseGetBeingLikedUsersBySchoolId resp = new Gson().fromJson(jsonData, ResponseGetBeingLikedUsersBySchoolId.class);
                        if (resp != null && resp.results != null) {
                            mPendingUsers.addAll(resp.results);
                            // The offset grows by the page size. Example: skip 20 plus a page of
                            // 15 gives 35, and a later page of 0 stops paging at 35.
                            skip += resp.results.size();
                            shouldAppendMore = resp.results.size() > 0 ? true : false;
                        } else {
                            ResponseToPost resp_err = new Gson().fromJson(jsonData, ResponseToPost.class);
                            if (resp_err != null && (resp_err.getCode() == 4002 || resp_err.getCode() == 1003)) {
                                JurisdictionUtil.ForceLogOut(getActivity());
                            }
                            shouldAppendMore = false;
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        shouldAppendMore = false;
                        mFailedStatusCode = statusCode;
                    }
                });

            }
            // Returning false makes EndlessAdapter stop asking for pages until restartAppending is
            // called, either by a refresh or by a mode switch.
            return shouldAppendMore;
        }

        /**
         * Rows fetched by cacheInBackground are moved into mSchoolUserList here, on the main
         * thread, before the redraw.
         */
        @Override
        protected void appendCachedData() {
            // The buffer is cleared right after copying, so the next background fetch starts with
            // an empty buffer and no rows appear twice.
            mSchoolUserList.addAll(mPendingUsers);
            mPendingUsers.clear();
            if (mFailedStatusCode != null) {
                // The fragment may already be detached when this runs, so the toast is skipped if
                // there is no activity.
                if (getActivity() != null) ToastUtil.show(getActivity(), mFailedStatusCode);
                // Clearing the code makes each failure show its toast only once.
                mFailedStatusCode = null;
            }
            // The redraw picks up the new rows and a footer that may have changed.
            notifyDataSetChanged();
        }

    }

    /**
     * Every activity this fragment starts, including a user's homepage from a tap, opens with the
     * scale_in animation and no_anim for the outgoing screen.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // overridePendingTransition has to follow super.startActivity so it applies to the
        // activity just started.
        getActivity().overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
    }
}
