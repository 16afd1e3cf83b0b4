/*
 * Shows a list whose first row is a search bar; tapping the bar plays a shrinking animation and
 * then opens the user search screen. onCreate prepares the forward and reverse animations, and
 * onCreateView installs an adapter that binds the search row and its tap handler. The shouldGoBack
 * flag and the searchViewHolder field are shared between that handler, onResume and animationBack.
 * After a tap, the flag is set and the next activity starts 200 ms later. On the following resume,
 * the reverse animations run and the background layout reappears once they end.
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
import com.jalmevik.teamie.activity.SearchUserActivity2;
import com.jalmevik.teamie.model.TeamModel;
import com.jalmevik.teamie.util.CommonViewUtil;
import com.jalmevik.teamie.util.ScreenUtils;
import com.jalmevik.teamie.view.base.TMITextView;

import java.util.ArrayList;
import java.util.List;

public class SearchUserFragment extends Fragment {
    /**
     * Host activity; its parentLayout is the view the translate animations move vertically.
     */
    private SearchActivity mParentActivity;
    private TranslateAnimation translateUp;
    private TranslateAnimation translateBack;
    private ScaleAnimation scaleToLeft;
    private ScaleAnimation scaleBack;
    private TranslateAnimation iconTranslateRight;
    private TranslateAnimation iconTranslateBack;

    /**
     * Rows after the search row come from this list, offset by one adapter position.
     */
    private List<TeamModel> mRecommendTeamList = new ArrayList<TeamModel>();

    /**
     * Marks that a search screen was opened from the tap, so the next onResume knows to undo the
     * forward animations exactly once.
     */
    private boolean shouldGoBack = false;

    /**
     * Views of the search row last bound; both the click handler and animationBack read this field
     * at the time they run.
     */
    SearchViewHolder searchViewHolder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This cast requires the hosting activity to be a SearchActivity and throws
        // ClassCastException otherwise.
        mParentActivity = (SearchActivity) getActivity();
        // Built here so that each tap and resume reuses the same animation objects.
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
            // One row more than the list holds, for the search row; with no data only the search
            // row appears.
            return mRecommendTeamList.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // Position 0 returns null because it is the search row; positions from 1 read list
            // entry position - 1.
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
            // Position 0 is view type 1 and renders as the search row; all other positions go to
            // getTeamRow.
            return getItemViewType(position) == 1 ? getSearchRow(position, convertView, parent)
                    : getTeamRow(position, convertView, parent);
        }

        public View getSearchRow(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row only when it has a holder tag; otherwise it inflates the
            // layout and caches the looked-up views in a new holder.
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
            // The hint text and listener are reapplied on each bind, including binds of recycled
            // rows.
            searchViewHolder.textViewHint.setText("搜索用户");
            searchViewHolder.parentLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The host layout slides up, the icon and hint move right and the input
                    // shrinks, while the background stays invisible until animationBack restores
                    // it.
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
                            startActivity(new Intent(getActivity(), SearchUserActivity2.class));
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

        // The vertical offset is dp2Px(104) + 1 pixels; translateUp ends at this offset and
        // translateBack begins at it.
        int offSet = CommonViewUtil.dp2Px(104) + 1;

        translateUp = new TranslateAnimation(0, 0, 0, -offSet);
        translateUp.setDuration(200);
        // Keeps the raised position after the animation ends, instead of snapping back while the
        // next activity is shown.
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
        // For example, a 1080 px screen with dp2Px(78) = 234 gives (1080 - 234) / 1080 ≈ 0.78 as
        // the final width ratio.
        float toXScale = (screenWidth - CommonViewUtil.dp2Px(78)) / screenWidth;
        float fromYScale = 1;
        // Final height ratio 30 / 48 = 0.625.
        float toYScale = (float) (30.0 / 48.0);
        // The (float) cast applies to 3.0 before the division, giving a pivot of about 0.23 of the
        // view's width; the vertical pivot is its centre.
        scaleToLeft = new ScaleAnimation(fromXScale, toXScale, fromYScale, toYScale,
                Animation.RELATIVE_TO_SELF, (float) 3.0 / 13, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleToLeft.setDuration(200);
        scaleToLeft.setFillAfter(true);

        // The same ratios as scaleToLeft in reverse, so the restoring animation starts from the
        // shrunken size.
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
        // Only a resume after a tap-launched search screen plays the reverse animations; clearing
        // the flag keeps ordinary resumes still.
        if (shouldGoBack) {
            animationBack();
            shouldGoBack = false;
        }
    }

    private void animationBack() {
        // Does nothing when the host layout or the holder is not yet available, such as before any
        // search row is bound.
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
