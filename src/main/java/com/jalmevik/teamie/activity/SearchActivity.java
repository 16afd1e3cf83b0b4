/*
 * Hosts two search pages, one for users and one for clubs, in a single container and switches
 * between them with two tab buttons. Both fragments are created once in onCreate, and the user
 * page is placed first. Later tab clicks hide both pages and then show, or add on first use, the
 * chosen one, so each page keeps its views while hidden. A thin line under the tabs slides to the
 * selected tab, and the activity applies its own scale transitions when it launches others and
 * when it closes.
 */
package com.jalmevik.teamie.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalmevik.teamie.R;
import com.jalmevik.teamie.fragment.SearchClubFragment;
import com.jalmevik.teamie.fragment.SearchUserFragment;
import com.jalmevik.teamie.manager.ThemeManager;
import com.jalmevik.teamie.util.CommonUtil;
import com.jalmevik.teamie.util.CommonViewUtil;
import com.jalmevik.teamie.view.base.TMITextView;

public class SearchActivity extends FragmentActivity {
	//用户去搜索？还是队伍去搜索？
	int mMode = 1;
	
	private FragmentManager mFragmentManager;
	private SearchClubFragment mSearchClubFragment;  
    private SearchUserFragment mSearchUserFragment; 
    
    public LinearLayout parentLayout;
    private RelativeLayout buttonSearchUser;
    private RelativeLayout buttonSearchClub;
    private View viewBottomLine;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before content is set, so this has to
        // run before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		ThemeManager.setCurrentTheme(this);
		setContentView(R.layout.activity_search);
		
		setupSubviews();
		
		mFragmentManager = getSupportFragmentManager();  
        setupFragments();
        FragmentTransaction trans = mFragmentManager.beginTransaction();
        // Replace puts the user page in the container as the first page, so a later switch back to
        // it finds it already added and only needs hide and show.
        trans.replace(R.id.layoutSearchFragment, mSearchUserFragment);
        trans.commit();   
	}
	
	private void setupSubviews(){
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		int screenWidth = wm.getDefaultDisplay().getWidth();
		buttonSearchUser = (RelativeLayout)findViewById(R.id.btnSearchUser);
		buttonSearchClub = (RelativeLayout)findViewById(R.id.btnSearchClub);
		parentLayout = (LinearLayout)findViewById(R.id.parentLayout);
		viewBottomLine =  (View)findViewById(R.id.viewBottomLine);
		// The line is half the screen wide, one tab's share, e.g. 540px on a 1080px screen, and
		// 2dp high converted to pixels.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(screenWidth/2, CommonViewUtil.dp2Px(2));
		viewBottomLine.setLayoutParams(lp);
		// One listener serves both tabs and tells them apart by view id.
		SearchClickListener listener = new SearchClickListener();
		buttonSearchUser.setOnClickListener(listener);
		buttonSearchClub.setOnClickListener(listener);
        
		ImageButton buttonLeft = (ImageButton)findViewById(R.id.buttonLeft);
		ImageButton buttonRight = (ImageButton)findViewById(R.id.buttonRight);
		TMITextView textViewTitle = (TMITextView)findViewById(R.id.textViewTitle);
		buttonLeft.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// INVISIBLE hides the right button but, unlike GONE, keeps its space in the title bar.
		buttonRight.setVisibility(View.INVISIBLE);
		textViewTitle.setText("搜索");
	}
	
	/* 初始化Fragment */  
    private void setupFragments() {  
        mSearchUserFragment = new SearchUserFragment();
        mSearchClubFragment = new SearchClubFragment();
    }  
    
    private class SearchClickListener implements View.OnClickListener{
    	@Override
		public void onClick(View v) {
    		float moveDeltaX = 0;
			switch(v.getId()){
				case R.id.btnSearchUser:
					mMode = 1;
					// Returning here skips both the slide and the fragment transaction when this
					// page is already on screen.
					if(mSearchUserFragment.isVisible()){
						return;
					}
					// Slides the line's left edge to the tab's x position over 200ms.
					viewBottomLine.animate().x(buttonSearchUser.getX()).setDuration(200).start();
					changeFragment(mSearchUserFragment);
					break;
				case R.id.btnSearchClub:
					mMode = 2;
					if(mSearchClubFragment.isVisible()){
						return;
					}
					viewBottomLine.animate().x(buttonSearchClub.getX()).setDuration(200).start();
					changeFragment(mSearchClubFragment);
					break;
			}
			TranslateAnimation animation = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_PARENT, moveDeltaX,
					Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
			animation.setDuration(200);
			animation.setFillBefore(false);
			animation.setFillAfter(true);
			animation.setFillEnabled(false);
			viewBottomLine.startAnimation(animation);
		}
    }
    
    /**
     * Hiding both pages first means the page currently shown is hidden without tracking which one
     * it is; a page not yet in the manager is added in the same transaction.
     */
    private void changeFragment(Fragment toFragment) {  
        if (toFragment.isVisible()) {  
            return;  
        }  
        FragmentTransaction fragmentTransaction = mFragmentManager  
                .beginTransaction();  
        if (!toFragment.isAdded()) {  
            fragmentTransaction.hide(mSearchUserFragment)  
                    .hide(mSearchClubFragment)  
                    .add(R.id.layoutSearchFragment, toFragment).show(toFragment)  
                    .commit();  
        } else {  
            fragmentTransaction.hide(mSearchUserFragment)  
                    .hide(mSearchClubFragment).show(toFragment).commit();  
        }  
    } 
	
	@Override
	protected void onResume(){
		super.onResume();
		CommonUtil.whenOnResume(this);
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		CommonUtil.whenOnPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override  
    public void startActivity(Intent intent) {  
        super.startActivity(intent);  
        // Runs after every activity launch from here: the new screen scales in while this one
        // stays still.
        overridePendingTransition(R.anim.scale_in , R.anim.no_anim);  
    }
	
	@Override
	public void finish(){
		super.finish();
		// Also reached through the back button above, so closing always scales this screen out
		// with no entering animation.
		overridePendingTransition(0, R.anim.scale_out); 
	}
}
