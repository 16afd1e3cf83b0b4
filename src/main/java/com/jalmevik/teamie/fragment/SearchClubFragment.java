/*
 * Shows a list whose first row is a search bar, and when the bar is tapped, animates it into a
 * compact position before opening the club search screen. onCreate builds the animations once, and
 * onCreateView attaches an adapter whose search row wires up the tap handler. The tap handler and
 * onResume share the shouldGoBack flag and the searchViewHolder field. A tap plays the forward
 * animations, sets the flag and starts the next activity after 200 ms. When the fragment resumes
 * with the flag set, animationBack plays the reverse animations and then shows the hidden
 * background again.
 */
package com.jalmevik.teamie.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.jalmevik.teamie.R;
import com.jalmevik.teamie.activity.SearchActivity;
import com.jalmevik.teamie.activity.SearchClubActivity2;
import com.jalmevik.teamie.model.TeamModel;
import com.jalmevik.teamie.util.CommonViewUtil;
import com.jalmevik.teamie.util.ScreenUtils;
import com.jalmevik.teamie.view.base.TMITextView;

import java.util.ArrayList;
import java.util.List;

public class SearchClubFragment extends Fragment {
    /**
     * Host activity, cast in onCreate; the translate animations move its parentLayout up and back.
     */
    private SearchActivity mParentActivity;
    private TranslateAnimation translateUp;
    private TranslateAnimation translateBack;
    private ScaleAnimation scaleToLeft;
    private ScaleAnimation scaleBack;
    private TranslateAnimation iconTranslateRight;
    private TranslateAnimation iconTranslateBack;

    /**
     * Data rows come after the search row, so list index i is shown at adapter position i + 1.
     */
    private List<TeamModel> mRecommendTeamList = new ArrayList<TeamModel>();

    /**
     * The search-row tap sets this and onResume clears it, so the reverse animation runs once per
     * launched search screen rather than on every resume.
     */
    private boolean shouldGoBack = false;

    /**
     * Holds the views of the search row most recently bound by getSearchRow; the tap handler and
     * animationBack read this field, not a captured copy.
     */
    SearchViewHolder searchViewHolder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a SearchActivity; any other activity makes this cast throw
        // ClassCastException.
        mParentActivity = (SearchActivity) getActivity();
        // The animations are built once here and reused by every tap and resume.
        setupAnimation();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        ListView mSearchList = (ListView) view.findViewById(R.id.commonTeamList);
        SearchAdapter mAdapter = new SearchAdapter();
        mSearchList.setAdapter(mAdapter);
        return view;
    }

    private class SearchAdapter extends BaseAdapter {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        public int getItemViewType(int position) {
            return position == 0 ? 1 : 2;
        }

        @Override
        public int getCount() {
            // The extra one is the search row, so an empty list still shows exactly one row.
            return mRecommendTeamList.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // Position 0 is the search row and yields null; other positions map to list index
            // position - 1.
            if (position >= 1 && position <= mRecommendTeamList.size() + 1) {
                return mRecommendTeamList.get(position - 1);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Position 0 (view type 1) gets the search row; every other position is passed to
            // getTeamRow.
            return getItemViewType(position) == 1 ? getSearchRow(position, convertView, parent)
                    : getTeamRow(position, convertView, parent);
        }

        public View getSearchRow(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused only if it carries a holder tag; otherwise the layout is
            // inflated, its views are looked up once and the holder is stored as the tag.
            if (convertView != null && convertView.getTag() != null) {
                searchViewHolder = (SearchViewHolder) convertView.getTag();
            } else {
                convertView = inflater.inflate(R.layout.listview_item_search, parent, false);
                searchViewHolder = new SearchViewHolder();
                searchViewHolder.editText = (View)convertView.findViewById(R.id.edtTextSearch);
                searchViewHolder.searchIcon = (ImageView) convertView.findViewById(R.id.imageViewSearchIcon);
                searchViewHolder.parentLayout = (RelativeLayout) convertView.findViewById(R.id.parentLayout);
                searchViewHolder.backgroundLayout = (RelativeLayout) convertView.findViewById(R.id.layoutBackground);
                searchViewHolder.textViewHint = (TMITextView) convertView.findViewById(R.id.textViewSearchHint);
                convertView.setTag(searchViewHolder);
            }
            // The hint and the click listener are set on every bind, so a reused row is refreshed
            // too.
            searchViewHolder.textViewHint.setText("输入关键字查找 Club");
            searchViewHolder.parentLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Forward animations: the host layout slides up, the icon and hint shift right
                    // and the input field shrinks, while the background layout stays hidden.
                    mParentActivity.parentLayout.startAnimation(translateUp);
                    searchViewHolder.backgroundLayout.setVisibility(View.INVISIBLE);
                    searchViewHolder.searchIcon.startAnimation(iconTranslateRight);
                    searchViewHolder.textViewHint.startAnimation(iconTranslateRight);
                    searchViewHolder.editText.startAnimation(scaleToLeft);
                    shouldGoBack = true;

                    // Let the startActivity wait for animation finish
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startActivity(new Intent(getActivity(), SearchClubActivity2.class));
                        }
                    }, 200);
                }
            });

            return convertView;
        }

        public View getTeamRow(int position, View convertView, ViewGroup parent) {
            return null;
        }

    }

    private class SearchViewHolder {
        ImageView searchIcon;
        View editText;
        RelativeLayout parentLayout;
        RelativeLayout backgroundLayout;
        TMITextView textViewHint;
    }

    private void setupAnimation() {

        // The host layout moves up by dp2Px(104) plus one pixel; translateBack starts from this
        // same offset, so the return begins exactly where translateUp stopped.
        int offSet = CommonViewUtil.dp2Px(104) + 1;

        translateUp = new TranslateAnimation(0, 0, 0, -offSet);
        translateUp.setDuration(200);
        // setFillAfter keeps the end position after the animation finishes, so the bar stays
        // raised while the search activity is in front.
        translateUp.setFillAfter(true);

        translateBack = new TranslateAnimation(0, 0, -offSet, 0);
        translateBack.setDuration(200);
        translateBack.setFillAfter(true);

        iconTranslateRight = new TranslateAnimation(0, (CommonViewUtil.dp2Px(5)), 0, 0);
        iconTranslateRight.setDuration(200);
        iconTranslateRight.setFillAfter(true);

        iconTranslateBack = new TranslateAnimation((CommonViewUtil.dp2Px(5)), 0, 0, 0);
        iconTranslateBack.setDuration(200);
        iconTranslateBack.setFillAfter(true);

        ScreenUtils.initScreen(getActivity());
        float screenWidth = ScreenUtils.getScreenW();
        float fromXScale = 1;
        // The ratio of the screen width left after subtracting dp2Px(78). With a 1080 px screen
        // and dp2Px(78) = 234, the field shrinks to 846 / 1080 ≈ 0.78 of its width.
        float toXScale = (screenWidth - CommonViewUtil.dp2Px(78)) / screenWidth;
        float fromYScale = 1;
        // The height shrinks to 30 / 48 = 0.625.
        float toYScale = (float) (30.0 / 48.0);
        // The pivot is 3/13 ≈ 0.23 of the view's own width and half its height, so the field
        // shrinks toward a point left of its centre.
        scaleToLeft = new ScaleAnimation(fromXScale, toXScale, fromYScale, toYScale,
                Animation.RELATIVE_TO_SELF, (float) 3.0 / 13, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleToLeft.setDuration(200);
        scaleToLeft.setFillAfter(true);

        // scaleBack uses the same ratios in reverse, so it starts from the exact size at which
        // scaleToLeft ended.
        float fromXScale2 = (screenWidth - CommonViewUtil.dp2Px(78)) / screenWidth;
        float toXScale2 = 1;
        float fromYScale2 = (float) (30.0 / 48.0);
        float toYScale2 = 1;
        scaleBack = new ScaleAnimation(fromXScale2, toXScale2, fromYScale2, toYScale2,
                Animation.RELATIVE_TO_SELF, (float) 3.0 / 13, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleBack.setDuration(200);
        scaleBack.setFillAfter(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a resume that follows a tap-launched search screen plays the reverse animations;
        // resetting the flag stops later resumes from replaying them.
        if (shouldGoBack) {
            animationBack();
            shouldGoBack = false;
        }
    }

    private void animationBack() {
        // Returns without animating when the host layout or the holder has not been set, for
        // example when no search row has been bound yet.
        if (mParentActivity == null || mParentActivity.parentLayout == null
                || searchViewHolder == null || searchViewHolder.editText == null) {
            return;
        }

        mParentActivity.parentLayout.startAnimation(translateBack);
        searchViewHolder.editText.startAnimation(scaleBack);
        searchViewHolder.searchIcon.startAnimation(iconTranslateBack);
        searchViewHolder.textViewHint.startAnimation(iconTranslateBack);

        // Let the animation finish
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                searchViewHolder.backgroundLayout.setVisibility(View.VISIBLE);
            }
        }, 200);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        getActivity().overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
    }
}
