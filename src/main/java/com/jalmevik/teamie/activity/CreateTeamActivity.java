/*
 * Collects the settings for a new club on one screen and submits them, with the chosen cover and
 * logo images, in one request. Three text watchers check the name, slogan and ID as they are
 * typed, trim bad input and set flags that the create button reads before it builds the request.
 * Option buttons, theme swatches and the category screen write straight into the shared
 * CreateTeamModel. Image picks go from camera or album to a crop screen and back through
 * onActivityResult, which decodes the cropped file into the preview. The pictureTask field is set
 * before the picker dialog opens and decides at every later step whether the image is the cover or
 * the logo.
 */
package com.jalmevik.teamie.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.cropImage.CropImageActivity;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.manager.ThemeManager;
import com.jalmevik.teamie.model.CreateTeamModel;
import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.protocol.request.RequestCreateTeam;
import com.jalmevik.teamie.protocol.response.ResponseCreateTeam;
import com.jalmevik.teamie.protocol.response.ResponseToPost;
import com.jalmevik.teamie.util.CommonUtil;
import com.jalmevik.teamie.util.CommonViewUtil;
import com.jalmevik.teamie.util.DialogUtil;
import com.jalmevik.teamie.util.ImageUtil;
import com.jalmevik.teamie.util.PreferenceUtil;
import com.jalmevik.teamie.util.ScreenUtils;
import com.jalmevik.teamie.util.StatisticsUtil;
import com.jalmevik.teamie.util.ToastUtil;
import com.jalmevik.teamie.view.base.ResizableImageView;
import com.jalmevik.teamie.view.base.TMIEditTextNoUnderLine;
import com.jalmevik.teamie.view.base.TMITextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class CreateTeamActivity extends Activity {
	/**
	 * Name and slogan limits are in the weighted units from calculateLength, where an ASCII
	 * character counts as half. The ID limit counts plain characters from calculateIDLength.
	 */
	private static final int TEAM_NAME_MAX_COUNT = 16;
	private static final int TEAM_ID_MAX_COUNT = 16;
	private static final int TEAM_SLOGAN_MAX_COUNT = 64;
	
	/**
	 * Set only by the watchers, so each stays false until its field has been edited, and the
	 * create button refuses an untouched form.
	 */
	private boolean teamNameLegal;
	private boolean teamIdLegal;
	private boolean teamSloganLegal;

	View btnCancel;
	View btnCreateTeam;
	RelativeLayout parentLayout;
	View mCover;
	View mTeamNameAndSlogan;
	View hintBoxTeamLogo;
	View hintBoxTeamCover;
	View hintBoxTeamName;
	View hintBoxTeamSlogan;
	TMIEditTextNoUnderLine edtTeamName;
	TMIEditTextNoUnderLine edtTeamSlogan;
	TMIEditTextNoUnderLine edtTeamDisplayId;

	ImageView selectorAllowEveryOne;
	ImageView selectorAllowFollowers;
	ImageView selectorAllowNoBody;
	ImageView selectorFreePost;
	ImageView selectorAuditBeforePost;

	/**
	 * btn
	 */
	View btnAllowEveryOne;
	View btnAllowFollowers;
	View btnAllowNoBody;
	View btnFreePost;
	View btnAuditBeforePost;

	TMITextView txtAllowEveryOne;
	TMITextView txtAllowFollowers;
	TMITextView txtAllowNoBody;
	TMITextView txtFreePost;
	TMITextView txtAuditBeforePost;
	/**
	 * photo
	 */
	int pictureTask;
	/**
	 * Request codes for startActivityForResult: NONE for the category screen, PHOTOGRAPH for the
	 * camera, PHOTO_ZOOM for the album and PHOTO_RESULT for either crop screen. NONE is 0, the
	 * same value as RESULT_CANCELED, which onActivityResult uses to drop cancelled results.
	 */
	public final static int NONE = 0;
	public final static int PHOTOGRAPH = 1;
	public final static int PHOTO_ZOOM = 2;
	public final static int PHOTO_RESULT = 3;
	public final static String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * Values for pictureTask. Every branch tests only for BACKGROUND_TASK, so LOGO_TASK and the
	 * initial 0 both lead to the logo paths.
	 */
	public final static int BACKGROUND_TASK = 1;
	public final static int LOGO_TASK = 2;
	/**
	 * Static, so it is shared by all instances. It holds the file URI the crop screen writes to
	 * and onActivityResult decodes for the preview, and it is set by performCrop or startPhotoZoom
	 * before the crop screen starts.
	 */
	private static Uri uriPictureFile;
	/**
	 * Category
	 */
	View btnCategorySelect;
	TMITextView txCategories;
	/**
	 * Local paths uploaded by the create button. They are set when a crop starts, and the logo
	 * path must be non-empty before creation is allowed.
	 */
	private String filePath_logo = null;
	private String filePath_cover = null;
	/**
	 * Result codes returned by the category screen, telling onActivityResult how many category ids
	 * and names the intent carries.
	 */
	public static final int NO_CATEGORY = 10;
	public static final int ONE_CATEGORY = 11;
	public static final int TWO_CATEGORY = 12;
	/**
	 * mTeam color selector
	 */

	View selectorTeamThemeYellow;
	View selectorTeamThemeOrange;
	View selectorTeamThemeBlue;
	View selectorTeamThemeGray;
	
	View selectedMarkYellow;
	View selectedMarkOrange;
	View selectedMarkBlue;
	View selectedMarkGray;

	/**
	 * Shared by all the option listeners, the result handler and the create button, which copies
	 * the text fields into it just before sending.
	 */
	private CreateTeamModel mTeam = new CreateTeamModel();

	CircleImageView mTeamLogo;
	ResizableImageView btnCreateTeamBackground;
	CircleImageView mTeamLogoBackground;

	/**
	 * onTextChanged keeps the current text in temp, and afterTextChanged measures it with
	 * calculateLength. Writing corrected text back with setText runs this watcher again, so after
	 * a leading space is removed, that nested pass sets teamNameLegal for the corrected text.
	 */
	TextWatcher mTeamNameWatcher = new TextWatcher() {
		private CharSequence temp;
		private int editStart;// 光标开始位置
		private int editEnd;// 光标结束位置

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			this.temp = s;
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void afterTextChanged(Editable s) {
			this.editStart = edtTeamName.getSelectionStart();
			this.editEnd = edtTeamName.getSelectionEnd();

			long len = calculateLength(temp);
			// A leading space is dropped one character at a time. Each setText pass checks again,
			// so several leading spaces are removed in turn.
			if (len == -2) {
				ToastUtil.show(CreateTeamActivity.this, "Club 名称不能以空格开头");
				s.delete(0, 1);
				edtTeamName.setText(s);
				edtTeamName.setSelection(edtTeamName.length());
				return;
			}
			// Example: with 16 wide characters, typing a 17th at the end gives len 17 and
			// editStart 17, so delete(16, 17) removes it. Thirty-two ASCII characters weigh 16 and
			// pass, while 33 weigh 16.5, which rounds to 17.
			if (len > TEAM_NAME_MAX_COUNT) {
				ToastUtil.show(CreateTeamActivity.this,
						"Club 名称不能超过" +TEAM_NAME_MAX_COUNT + "个字");
				// While the cursor is past the start, the character just typed before the cursor
				// is removed; otherwise len characters are deleted from the start.
				if(editStart > 0){
					s.delete(editStart - 1, editEnd);					
				}else{
					s.delete(0, (int) len);
				}

				edtTeamName.setText(s);
				edtTeamName.setSelection(edtTeamName.length());
			}			
			// After the over-long branch the flag ends up true either way, since len is above
			// zero. Only empty text is illegal here.
			if(len == 0){
				teamNameLegal = false;
			}else{
				teamNameLegal = true;
			}
		}
	};
	
	/**
	 * Works like the name watcher, with the 64-unit slogan limit and its own messages. A non-empty
	 * slogan is required for creation.
	 */
	TextWatcher mTeamSloganWatcher = new TextWatcher() {
		private CharSequence temp;
		private int editStart;// 光标开始位置
		private int editEnd;// 光标结束位置

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			this.temp = s;
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void afterTextChanged(Editable s) {
			this.editStart = edtTeamSlogan.getSelectionStart();
			this.editEnd = edtTeamSlogan.getSelectionEnd();

			long len = calculateLength(temp);
			if (len == -2) {
				ToastUtil.show(CreateTeamActivity.this, "Club 简介不能以空格开头");
				s.delete(0, 1);
				edtTeamSlogan.setText(s);
				edtTeamSlogan.setSelection(edtTeamSlogan.length());
				return;
			}
			if (len > TEAM_SLOGAN_MAX_COUNT) {
				ToastUtil.show(CreateTeamActivity.this,
						"Club 简介不能超过" + TEAM_SLOGAN_MAX_COUNT + "个字");
				if(editStart > 0){
					s.delete(editStart - 1, editEnd);					
				}else{
					s.delete(0, (int) len);
				}

				edtTeamSlogan.setText(s);
				edtTeamSlogan.setSelection(edtTeamSlogan.length());
			}
			if(len == 0){
				teamSloganLegal = false;
			}else{
				teamSloganLegal = true;
			}
		}
	};
		
	/**
	 * The ID allows only letters, digits and '_', must not start with '_', and must be 2 to 16
	 * characters long. For -1 and -2 results, teamIdLegal is set by the pass on the corrected text.
	 */
	TextWatcher mTeamIdWatcher = new TextWatcher() {

		private CharSequence temp;
		private int editStart;// 光标开始位置
		private int editEnd;// 光标结束位置

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			this.temp = s;
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {
			this.editStart = edtTeamDisplayId.getSelectionStart();
			this.editEnd = edtTeamDisplayId.getSelectionEnd();

			long len = calculateIDLength(temp);
			// Example: "_ab" gives -2 and loses its first character. The setText pass then checks
			// "ab".
			if (len == -2) {
				ToastUtil.show(CreateTeamActivity.this, "Club ID 不能以下划线开头");
				s.delete(0, 1);
				edtTeamDisplayId.setText(s);
				edtTeamDisplayId.setSelection(edtTeamDisplayId.length());
				return;
			}
			// Example: typing "-" after "ab" gives -1 with the cursor at 3, so delete(2, 3)
			// removes just the '-'.
			if (len == -1) {
				ToastUtil.show(CreateTeamActivity.this, "Club ID 只能包含数字、字母和下划线");
				if(editStart > 0){
					s.delete(editStart-1, editEnd);					
				}else{
					s.delete(0, editEnd);
				}

				edtTeamDisplayId.setText(s);
				edtTeamDisplayId.setSelection(edtTeamDisplayId.length());
				return;
			}
			if (len > TEAM_ID_MAX_COUNT) {
				ToastUtil.show(CreateTeamActivity.this,
						"Club ID不能超过" + TEAM_ID_MAX_COUNT + "个字符");
				if(editStart > 0){
					s.delete(editStart - 1, editEnd);					
				}else{
					s.delete(0, (int) len);
				}

				edtTeamDisplayId.setText(s);
				edtTeamDisplayId.setSelection(edtTeamDisplayId.length());
			}
			// Example: "a" gives 1, so the flag is false, and "ab" gives 2 and passes. An empty ID
			// gives 0 and is also illegal.
			teamIdLegal = !(len < TEAM_ID_MIN_COUNT);
		}
	};
	private static final int LOGO_HEIGHT = 120;
	private static final int LOGO_BACKGROUND_HEIGHT = 132;
	private static final int USER_NAME_MARGIN = -10;
	private static final int TEAM_ID_MIN_COUNT = 2;

	/**
	 * The watchers read the EditText fields when they fire, so each field is assigned before its
	 * watcher is added. All sizes are computed from the screen width in pixels.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window feature requests once
		// content has been added.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ThemeManager.setCurrentTheme(this);
		setContentView(R.layout.activity_create_team);
		parentLayout = (RelativeLayout) findViewById(R.id.parentCreateTeam);
		parentLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the background outside the fields hides the soft keyboard.
				InputMethodManager imm = (InputMethodManager) getSystemService(
						INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		// The screen width in pixels drives every size below, so the cover and logo scale with the
		// device.
		WindowManager wm = (WindowManager) super
				.getSystemService(WINDOW_SERVICE);

		// 获取屏幕的窗口
		int width = wm.getDefaultDisplay().getWidth();

		mCover = findViewById(R.id.team_cover_create);
		mTeamNameAndSlogan = findViewById(R.id.team_name_slogan_create);
		
		hintBoxTeamLogo = findViewById(R.id.hint_box_team_logo);
		hintBoxTeamCover = findViewById(R.id.hintBoxTeamCovor);
		
		hintBoxTeamName = findViewById(R.id.hint_box_team_name);
		hintBoxTeamSlogan = findViewById(R.id.hint_box_team_slogan);
		
		mTeamLogo = (CircleImageView) findViewById(R.id.team_logo_create);
		mTeamLogoBackground = (CircleImageView) findViewById(R.id.team_logo_create_background);
								
		// The cover is as wide as the screen and half as tall.
		mCover.setLayoutParams(new LayoutParams(width, width / 2));

		// The logo is a square of the dp2Px value for 120. Left and top margins of (width -
		// logo)/2 centre it across the screen and put its centre at width/2, the cover's height.
		// Example: on a 1080-pixel screen with a 360-pixel logo, both margins are 360 and the
		// centre sits at 540.
		int logo_height = CommonViewUtil.dp2Px(LOGO_HEIGHT);
		LayoutParams lp_team_logo = new LayoutParams(
				logo_height, logo_height);
		lp_team_logo.setMargins((width - logo_height) / 2,
				(width - logo_height) / 2, 0, 0);
		mTeamLogo.setLayoutParams(lp_team_logo);
			
		// The logo hint box is 100 dp tall and indented 10 dp. It is pushed down by its own height
		// and kept off the right half of the screen by a right margin of width/2.
		int hint_box_height = CommonViewUtil.dp2Px(100);
		LayoutParams lp_hint_box = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				hint_box_height);	
		lp_hint_box.setMargins(CommonViewUtil.dp2Px(10),
				hint_box_height, width / 2, 0);
		hintBoxTeamLogo.setLayoutParams(lp_hint_box);
					

		// The backing circle uses the same centring with 132 instead of 120, so it extends 6 dp
		// beyond the logo on each side.
		int logo_background_height = CommonViewUtil.dp2Px(LOGO_BACKGROUND_HEIGHT);
		FrameLayout.LayoutParams lp_background = new FrameLayout.LayoutParams(
				logo_background_height, logo_background_height);
		lp_background.setMargins((width - logo_background_height) / 2,
				(width - logo_background_height) / 2, 0, 0);
		mTeamLogoBackground.setLayoutParams(lp_background);

		// The name and slogan block starts at the logo's lower edge, (width + logo)/2, moved by
		// the value dp2Px gives for -10. With the example above, that edge is at 720.
		int user_name_margin = CommonViewUtil.dp2Px(USER_NAME_MARGIN);
		LayoutParams lp_team_name = new LayoutParams(width,
				LayoutParams.WRAP_CONTENT);
		lp_team_name.setMargins(0, (width + logo_height) / 2
				+ user_name_margin, 0, 0);
		mTeamNameAndSlogan.setLayoutParams(lp_team_name);
		
		txCategories = (TMITextView) findViewById(R.id.txt_category_select);
				
		btnAllowEveryOne = findViewById(R.id.btnAllowEveryOne);
		btnAllowFollowers = findViewById(R.id.btnAllowFollowers);
		btnAllowNoBody = findViewById(R.id.btnAllowNoBody);
		btnFreePost = findViewById(R.id.btnFreePost);
		btnAuditBeforePost = findViewById(R.id.btnAuditBeforePost);
		
		selectorAllowEveryOne = (ImageView) findViewById(R.id.selectorAllowEveryOne);
		selectorAllowFollowers = (ImageView) findViewById(R.id.selectorAllowFollowers);
		selectorAllowNoBody = (ImageView) findViewById(R.id.selectorAllowNoBody);
		selectorFreePost = (ImageView) findViewById(R.id.selectorFreePost);
		selectorAuditBeforePost = (ImageView) findViewById(R.id.selectorAuditBeforePost);
		
		txtAllowEveryOne = (TMITextView) findViewById(R.id.txtAllowEveryOne);
		txtAllowFollowers = (TMITextView) findViewById(R.id.txtAllowFollowers);
		txtAllowNoBody = (TMITextView) findViewById(R.id.txtAllowNoBody);
		txtFreePost = (TMITextView) findViewById(R.id.txtFreePost);
		txtAuditBeforePost = (TMITextView) findViewById(R.id.txtAuditBeforePost);
		
		// Label colours for selected options (general text) and unselected ones (hint). They are
		// captured as finals so the listeners can use them.
		final int TEXT_COLOR_HINT = getResources().getColor(
				R.color.text_hint);
		final int TEXT_COLOR_ALL_BLACK = getResources().getColor(
				R.color.text_general);
		
		// The defaults match the first option of each group: submitType 0 for everyone, reviewType
		// 0 for free posting, and colorStyle 1 for the yellow swatch.
		mTeam.submitType = 0;
		mTeam.reviewType = 0;
		mTeam.colorStyle = 1;
		
		// The three submit buttons form one exclusive group. Each one marks itself, greys out the
		// other two and stores 0, 1 or 2 in submitType.
		btnAllowEveryOne.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectorAllowEveryOne.setImageResource(R.drawable.selector_button_selected);
				selectorAllowFollowers.setImageResource(R.drawable.selector_button_not_selected);
				selectorAllowNoBody.setImageResource(R.drawable.selector_button_not_selected);
				txtAllowEveryOne.setTextColor(TEXT_COLOR_ALL_BLACK);
				txtAllowFollowers.setTextColor(TEXT_COLOR_HINT);
				txtAllowNoBody.setTextColor(TEXT_COLOR_HINT);
				
				mTeam.submitType = 0;
			}
		});
		
		btnAllowFollowers.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectorAllowEveryOne.setImageResource(R.drawable.selector_button_not_selected);
				selectorAllowFollowers.setImageResource(R.drawable.selector_button_selected);
				selectorAllowNoBody.setImageResource(R.drawable.selector_button_not_selected);
				txtAllowEveryOne.setTextColor(TEXT_COLOR_HINT);
				txtAllowFollowers.setTextColor(TEXT_COLOR_ALL_BLACK);
				txtAllowNoBody.setTextColor(TEXT_COLOR_HINT);
				
				mTeam.submitType = 1;
			}
		});
		
		btnAllowNoBody.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectorAllowEveryOne.setImageResource(R.drawable.selector_button_not_selected);
				selectorAllowFollowers.setImageResource(R.drawable.selector_button_not_selected);
				selectorAllowNoBody.setImageResource(R.drawable.selector_button_selected);
				txtAllowEveryOne.setTextColor(TEXT_COLOR_HINT);
				txtAllowFollowers.setTextColor(TEXT_COLOR_HINT);
				txtAllowNoBody.setTextColor(TEXT_COLOR_ALL_BLACK);
				
				mTeam.submitType = 2;
			}
		});
				
		// Review mode is a two-way group that stores 0 for free posting or 3 for review before
		// posting. No other value is set here.
		btnFreePost.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectorFreePost.setImageResource(R.drawable.selector_button_selected);
				selectorAuditBeforePost.setImageResource(R.drawable.selector_button_not_selected);
				txtFreePost.setTextColor(TEXT_COLOR_ALL_BLACK);
				txtAuditBeforePost.setTextColor(TEXT_COLOR_HINT);
				
				mTeam.reviewType = 0;
			}
		});
		
		btnAuditBeforePost.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectorFreePost.setImageResource(R.drawable.selector_button_not_selected);
				selectorAuditBeforePost.setImageResource(R.drawable.selector_button_selected);
				txtFreePost.setTextColor(TEXT_COLOR_HINT);
				txtAuditBeforePost.setTextColor(TEXT_COLOR_ALL_BLACK);
				
				mTeam.reviewType = 3;
			}
		});
		
		selectorTeamThemeYellow = findViewById(R.id.team_theme_selector_yellow);
		selectorTeamThemeOrange = findViewById(R.id.team_theme_selector_orange);
		selectorTeamThemeBlue = findViewById(R.id.team_theme_selector_blue);
		selectorTeamThemeGray = findViewById(R.id.team_theme_selector_gray);
		
		selectedMarkYellow = findViewById(R.id.team_theme_selected_mark_yellow);
		selectedMarkOrange = findViewById(R.id.team_theme_selected_mark_orange);
		selectedMarkBlue = findViewById(R.id.team_theme_selected_mark_blue);
		selectedMarkGray = findViewById(R.id.team_theme_selected_mark_gray);
		
		// Each swatch shows only its own tick and stores 1 to 4 in colorStyle, in the order
		// yellow, orange, blue, gray.
		selectorTeamThemeYellow.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectedMarkYellow.setVisibility(View.VISIBLE);
				selectedMarkOrange.setVisibility(View.INVISIBLE);
				selectedMarkBlue.setVisibility(View.INVISIBLE);
				selectedMarkGray.setVisibility(View.INVISIBLE);
				
				mTeam.colorStyle = 1;
			}
		});
		

		selectorTeamThemeOrange.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectedMarkYellow.setVisibility(View.INVISIBLE);
				selectedMarkOrange.setVisibility(View.VISIBLE);
				selectedMarkBlue.setVisibility(View.INVISIBLE);
				selectedMarkGray.setVisibility(View.INVISIBLE);
				
				mTeam.colorStyle = 2;
			}
		});
		
		selectorTeamThemeBlue.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectedMarkYellow.setVisibility(View.INVISIBLE);
				selectedMarkOrange.setVisibility(View.INVISIBLE);
				selectedMarkBlue.setVisibility(View.VISIBLE);
				selectedMarkGray.setVisibility(View.INVISIBLE);
				
				mTeam.colorStyle = 3;
			}
		});
		
		selectorTeamThemeGray.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectedMarkYellow.setVisibility(View.INVISIBLE);
				selectedMarkOrange.setVisibility(View.INVISIBLE);
				selectedMarkBlue.setVisibility(View.INVISIBLE);
				selectedMarkGray.setVisibility(View.VISIBLE);
				
				mTeam.colorStyle = 4;
			}
		});
		
		btnCreateTeamBackground = (ResizableImageView) findViewById(R.id.btnCreateTeamBackground);
		btnCreateTeamBackground.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// pictureTask is set before the dialog opens, because every later step branches on
				// it: the camera file name, the crop target and the preview view.
				pictureTask = BACKGROUND_TASK;
				setPhotoSelectDialog();
				hintBoxTeamCover.setVisibility(View.INVISIBLE);
			}
		});

		mTeamLogo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pictureTask = LOGO_TASK;
				setPhotoSelectDialog();
				hintBoxTeamLogo.setVisibility(View.INVISIBLE);
			}
		});
		
		edtTeamName = (TMIEditTextNoUnderLine) findViewById(R.id.team_name_create);
		edtTeamName.requestFocus();
		edtTeamName.addTextChangedListener(mTeamNameWatcher);
		edtTeamName.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the EditText still handle the touch, so focus and cursor
				// placement work as usual.
				hintBoxTeamName.setVisibility(View.INVISIBLE);
				edtTeamName.setCursorVisible(true);
				return false;
			}
		});
		
		edtTeamSlogan = (TMIEditTextNoUnderLine) findViewById(R.id.team_slogan_create);
		edtTeamSlogan.addTextChangedListener(mTeamSloganWatcher);
		edtTeamSlogan.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hintBoxTeamSlogan.setVisibility(View.INVISIBLE);
				return false;
			}
		});
		
		hintBoxTeamName.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the hint overlay hides it and moves focus and the keyboard to the field
				// beneath it.
				hintBoxTeamName.setVisibility(View.INVISIBLE);
				edtTeamName.requestFocus();
				edtTeamName.setCursorVisible(true);
				InputMethodManager imm = (InputMethodManager) getSystemService(
						INPUT_METHOD_SERVICE);
				imm.showSoftInput(edtTeamName, 0);
			}
		});
		hintBoxTeamSlogan.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hintBoxTeamSlogan.setVisibility(View.INVISIBLE);
				edtTeamSlogan.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(
						INPUT_METHOD_SERVICE);
				imm.showSoftInput(edtTeamSlogan, 0);
				
			}
		});
		
		// The ID field has no hint box or touch handler. Only its watcher reacts to it.
		edtTeamDisplayId = (TMIEditTextNoUnderLine) findViewById(R.id.team_id_create);
		edtTeamDisplayId.addTextChangedListener(mTeamIdWatcher);

		btnCancel = findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnCategorySelect = findViewById(R.id.btn_category_select);
		btnCategorySelect.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The current ids are passed as extras. Request code NONE is used, and
				// onActivityResult tells category results apart by the result codes 10 to 12, not
				// by the request code.
				Intent intent = new Intent(
						CreateTeamActivity.this,
						CategorySelectActivity.class);
				intent.putExtra("category1", mTeam.category1);
				intent.putExtra("category2", mTeam.category2);
				startActivityForResult(intent, NONE);
			}
		});

		btnCreateTeam = findViewById(R.id.btnCreateTeam);
		btnCreateTeam.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The text fields are read into the model on every tap, before validation, so the
				// model holds the latest typed values even when a check fails.
				mTeam.creatorUserId = mTeam.ownerUserId = PreferenceUtil.getCurrentUserId(CreateTeamActivity.this);// set mTeam owner id
				mTeam.teamName = edtTeamName.getText().toString();// mTeam name
				mTeam.slogan = edtTeamSlogan.getText().toString();// mTeam slogan
				mTeam.teamDisplayId = edtTeamDisplayId.getText().toString();// mTeam display id
				
				// Checks run in order, and only the first failure is shown: name, slogan, ID
				// length, at least one category, then a logo. The cover image is optional.
				if(!teamNameLegal){
					ToastUtil.show(getApplicationContext(), "Club名不能为空");
				}else if(!teamSloganLegal){
					ToastUtil.show(getApplicationContext(), "想一句介绍吧 ~_~");
				}else if(!teamIdLegal){
					ToastUtil.show(getApplicationContext(), "Club ID 长度限制为2~16个字符");
				}else if(mTeam.category1 == 0){
					ToastUtil.show(getApplicationContext(), "请至少选择一个分类");
				}else if(filePath_logo == null || filePath_logo.equals("")){
					ToastUtil.show(getApplicationContext(), "请上传logo");
				}else{
					DialogUtil.startImageWorkDialog(CreateTeamActivity.this, "正在创建");
					// These URL fields are sent empty. The images travel as files in the same
					// request.
					mTeam.locatedRegion = "";
					mTeam.backgroundUrl = "";
					mTeam.logoUrl = "";
					final RequestCreateTeam req = new RequestCreateTeam(mTeam);
					
					// filePath and keyList are parallel lists. Index 0 is the cover under
					// "background" and index 1 is the logo under "logo", so the two add orders
					// must stay matched. A missing cover still takes its slot as an empty string.
					List<String> filePath = new ArrayList<String>();
					List<String> keyList = new ArrayList<String>();
					if(filePath_cover == null || filePath_cover.equals("")){
						filePath.add("");
					}else{
						filePath.add(filePath_cover);
					}
					
					if(filePath_logo == null || filePath_logo.equals("")){
						filePath.add("");
					}else{
						filePath.add(filePath_logo);
					}
					
					keyList.add("background");
					keyList.add("logo");
					// The call runs asynchronously. The progress dialog opened above is closed in
					// both callbacks.
					NetworkUtil.asyncPost(CreateTeamActivity.this,
							104, req, filePath, keyList,
							new AsyncHttpResponseHandler() {
										@Override
										public void onSuccess(int statusCode,
												Header[] headers, byte[] responseBody) {
											DialogUtil.finishDialog();
											String jsonData = new String(responseBody);
											Gson gson = new Gson();
											// A non-empty results list means success. Its first
											// entry carries the new teamId passed to TeamActivity,
											// and finishing here means back from the team screen
											// does not return to the form.
											ResponseCreateTeam resp = gson.fromJson(
													jsonData,
													ResponseCreateTeam.class);
											if (resp != null
													&& resp.results != null
													&& !resp.results.isEmpty()) 
											{
												StatisticsUtil.markCreateClub(CreateTeamActivity.this);
												ToastUtil.show(CreateTeamActivity.this, "创建成功");
												startActivity(new Intent(CreateTeamActivity.this, TeamActivity.class).putExtra("teamId", resp.results.get(0).teamId));
												finish();
											} else {
												// Otherwise the same JSON is read as a generic
												// reply, and its code picks the message. Codes 4003
												// and 4005 each have their own text, the latter
												// saying the Club ID is taken. Any other code gets a
												// generic server-error toast.
												ResponseToPost resp_err = gson.fromJson(jsonData, ResponseToPost.class);
												if(resp_err.getCode()== 4003){
													ToastUtil.show(CreateTeamActivity.this, "服务器错误，图片解析失败(4003)，请重试");
												}else if(resp_err.getCode() == 4005){
													ToastUtil.show(CreateTeamActivity.this, "你的 Club ID 已经被占用了，换一个试试吧");
												}else{
													ToastUtil.show(CreateTeamActivity.this, "服务器错误，请重试");
												}
											}
										}

										@Override
										public void onFailure(int statusCode,
												Header[] headers, byte[] responseBody,
												Throwable error) {
											// The HTTP status code itself is shown in the toast.
											DialogUtil.finishDialog();
											ToastUtil.show(getApplicationContext(),
													statusCode);
										}
									});
				}	
			}
		});
	}

	/**
	 * Offers camera or album. The camera writes straight into a fixed file under external storage,
	 * team_background.jpg or team_logo.jpg depending on pictureTask, and returns with PHOTOGRAPH.
	 * The album returns its chosen URI with PHOTO_ZOOM. onActivityResult sends both results into
	 * performCrop.
	 */
	private void setPhotoSelectDialog() {
		new AlertDialog.Builder(CreateTeamActivity.this)
				.setItems(
						new String[] { "打开照相机", "打开相册" },
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case 0:
									Intent intent1 = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									File fileFolder = new File(Environment
											.getExternalStorageDirectory()
											+ "/Qihai/Team");// file save path
									// The folder is created first so the camera's output file has
									// an existing directory.
									if (!fileFolder.exists()) {
										fileFolder.mkdirs();
									}
									if (pictureTask == BACKGROUND_TASK) {
										intent1.putExtra(
												MediaStore.EXTRA_OUTPUT,
												Uri.fromFile(new File(
														fileFolder,
														"team_background.jpg")));
									} else {
										intent1.putExtra(
												MediaStore.EXTRA_OUTPUT,
												Uri.fromFile(new File(
														fileFolder,
														"team_logo.jpg")));
									}
									startActivityForResult(intent1, PHOTOGRAPH);
									break;
								case 1:
									Intent intent2 = new Intent(Intent.ACTION_PICK, null);
									intent2.setDataAndType(
											MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
											IMAGE_UNSPECIFIED);
									startActivityForResult(intent2, PHOTO_ZOOM);
									break;
								default:
									break;
								}
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * Handles results from the category screen, the camera, the album and the crop screen in one
	 * pass. The branches are not exclusive: a crop result with RESULT_OK reaches both the
	 * RESULT_OK block and the PHOTO_RESULT block, which decode the same file.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// NONE is 0, the same as RESULT_CANCELED, so a cancelled result from any request stops
		// here.
		if (resultCode == NONE) {
			return;
		}
		if (resultCode == NO_CATEGORY) {			
			// Clearing both ids leaves category1 at 0, which the create button rejects.
			mTeam.category1 = mTeam.category2 = 0;
			return;
		}
		if (resultCode == ONE_CATEGORY) {			
			// Ids default to 0 when absent. With two categories, the names are joined with a
			// full-width comma for display.
			mTeam.category1 = data.getIntExtra("Id0", 0);
			mTeam.category2 = 0;
			txCategories.setText(data.getStringExtra("Name0"));
			txCategories.setTextColor(getResources().getColor(R.color.text_general));
		}
		if (resultCode == TWO_CATEGORY) {			
			mTeam.category1 = data.getIntExtra("Id0", 0);
			mTeam.category2 = data.getIntExtra("Id1", 0);
			txCategories.setText(data.getStringExtra("Name0") + "，" + data.getStringExtra("Name1"));
			txCategories.setTextColor(getResources().getColor(R.color.text_general));
		}		
		
		// picture taken with the camera
		if (requestCode == PHOTOGRAPH) {
			// The camera was given an output file, so its result is read from that fixed path and
			// not from data. That is why this runs before the null check below.
			File picture;
			if (pictureTask == BACKGROUND_TASK) {
				picture = new File(Environment.getExternalStorageDirectory()
						+ "/Qihai/Team/team_background.jpg");
			} else {
				picture = new File(Environment.getExternalStorageDirectory()
						+ "/Qihai/Team/team_logo.jpg");
			}
			performCrop(Uri.fromFile(picture));
		}
		// Album and crop results need data, so nothing further runs without it.
		if (data == null) {
			return;
		}
		// read picture from album
		if (requestCode == PHOTO_ZOOM) {
			performCrop(data.getData());
		}
			
		// Any RESULT_OK with data reaches this block, which decodes uriPictureFile at the full
		// screen width for the cover and a third of it for the logo. Example: on a 1080-pixel
		// screen the logo is decoded with 360 as both size arguments.
		if (resultCode == RESULT_OK) {
			ScreenUtils.initScreen(this);
			int Width = ScreenUtils.getScreenW();

			if (pictureTask == BACKGROUND_TASK) {
				Bitmap bitmap = ImageUtil.decodeStreamAfterCompress(this,
						uriPictureFile, Width, Width);
				btnCreateTeamBackground.setImageBitmap(bitmap);
			} else {
				Bitmap bitmap = ImageUtil.decodeStreamAfterCompress(this,
						uriPictureFile, Width / 3, Width / 3);
				mTeamLogo.setImageBitmap(bitmap);
			}
		}

		// A crop result decodes the file at uriPictureFile into the matching preview, with the
		// same sizes as above.
		if (requestCode == PHOTO_RESULT) {
			String photoPath = data.getStringExtra("image-path");// 图片的返回值
			ScreenUtils.initScreen(this);
			int Width = ScreenUtils.getScreenW();

			if (pictureTask == BACKGROUND_TASK) {
				Bitmap bitmap = ImageUtil.decodeStreamAfterCompress(this,
						uriPictureFile, Width, Width);
				btnCreateTeamBackground.setImageBitmap(bitmap);
			} else {
				Bitmap bitmap = ImageUtil.decodeStreamAfterCompress(this,
						uriPictureFile, Width / 3, Width / 3);
				mTeamLogo.setImageBitmap(bitmap);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Uses the system crop action instead of CropImageActivity: square aspect and a 1242 by 1242
	 * JPEG written to uriPictureFile. The result comes back as PHOTO_RESULT, and the same file
	 * fields are set as in performCrop.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 1242);
		intent.putExtra("outputY", 1242);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		File fileFolder = new File(Environment.getExternalStorageDirectory()
				+ "/Qihai/Team");
		if (!fileFolder.exists()) {
			fileFolder.mkdirs();
		}
		if (pictureTask == BACKGROUND_TASK) {
			String f = "file:///"
					+ Environment.getExternalStorageDirectory().getPath()
					+ "/Qihai/Team/team_background.jpg";// compressed picture
														// file saved in this
														// folder
			uriPictureFile = Uri.parse("file:///"
					+ Environment.getExternalStorageDirectory().getPath()
					+ "/Qihai/Team/team_background.jpg");
			filePath_cover = Environment.getExternalStorageDirectory().getPath()
					+ "/Qihai/Team/team_background.jpg";
		} else {
			String f = "file:///"
					+ Environment.getExternalStorageDirectory().getPath()
					+ "/Qihai/Team/team_logo.jpg";
			uriPictureFile = Uri.parse("file:///"
					+ Environment.getExternalStorageDirectory().getPath()
					+ "/Qihai/Team/team_logo.jpg");
			filePath_logo = Environment.getExternalStorageDirectory().getPath()
					+ "/Qihai/Team/team_logo.jpg";
		}
		// The crop output goes to the file that onActivityResult later decodes and the create
		// button uploads.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uriPictureFile);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(intent, PHOTO_RESULT);
	}

	/**
	 * Opens the crop screen for the picture, writing the result to the team
	 * cover or logo file.
	 * 
	 * @param uri
	 */
	public void performCrop(Uri uri) {
		// The URI is turned into a file path for the image-path extra CropImageActivity receives.
		// The cropped result goes to output-path, the same fixed file the preview and upload use.
		String path = CommonUtil.getFilePath(CreateTeamActivity.this, uri);
		Intent intent;
		intent = new Intent(CreateTeamActivity.this, CropImageActivity.class);
		File fileFolder = new File(Environment.getExternalStorageDirectory()
				+ "/Qihai/Team");
		if (!fileFolder.exists()) {
			fileFolder.mkdirs();
		}
		
		// filePath_cover or filePath_logo is set here, when the crop starts, so the create button
		// uploads whatever file is at that path.
		if (pictureTask == BACKGROUND_TASK) {
			uriPictureFile = Uri.parse("file:///"
					+ Environment.getExternalStorageDirectory().getPath()
					+ "/Qihai/Team/team_background.jpg");
			filePath_cover = Environment.getExternalStorageDirectory().getPath()
					+ "/Qihai/Team/team_background.jpg";
		} else {
			uriPictureFile = Uri.parse("file:///"
					+ Environment.getExternalStorageDirectory().getPath()
					+ "/Qihai/Team/team_logo.jpg");
			filePath_logo = Environment.getExternalStorageDirectory().getPath()
					+ "/Qihai/Team/team_logo.jpg";
		}

		intent.putExtra("image-path", path);
		intent.putExtra("scale", true);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 1242);
		intent.putExtra("outputY", 1242);
		intent.putExtra("output-path", uriPictureFile.toString());

		startActivityForResult(intent, PHOTO_RESULT);
	}

	/**
	 * Weighs text for the name and slogan limits: characters with codes 1 to 126 count as half,
	 * all others as one, and Math.round rounds the total. Example: "ab中" is 0.5 + 0.5 + 1 = 2, and
	 * "abc" is 1.5, which rounds to 2. A space at index 0 returns -2 at once, and empty text gives
	 * 0.
	 */
	private long calculateLength(CharSequence c) {
		double len = 0;

		int tmp;
		for (int i = 0; i < c.length(); i++) {
			tmp = (int) c.charAt(i);
			if(i == 0 && tmp == ' '){
				return -2;
			}
			if (tmp > 0 && tmp < 127) {
				len += 0.5;
			} else {
				len++;
			}
		}
		return Math.round(len);
	}

	/**
	 * Counts ID characters one each. It returns -2 if the first is '_' and -1 at the first
	 * character that is not an ASCII digit, letter or '_'. Example: "team_1" gives 6, "_team"
	 * gives -2 and "té" gives -1.
	 */
	private long calculateIDLength(CharSequence c) {
		double len = 0;

		int tmp;
		for (int i = 0; i < c.length(); i++) {
			tmp = (int) c.charAt(i);
			if(i == 0 && tmp == '_'){
				return -2;
			}
			// digits, upper-case letters, underscore, lower-case letters
			if ((tmp > 47 && tmp < 58) 
					|| (tmp > 64 && tmp < 91)
					|| (tmp == '_')
					|| (tmp > 96 && tmp < 123)){
				len++;
			}else{
				return -1;
			}
		}
		return Math.round(len);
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
	 * Every plain startActivity call, such as the jump to TeamActivity, gets the scale-in
	 * animation. startActivityForResult calls do not pass through this override.
	 */
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
	}

	/**
	 * Adds the scale-out exit animation to every finish, including the cancel button and the one
	 * after a club is created.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.scale_out);
	}
}
