/*
 * Lets the user pick up to nine jpg, jpeg or png images, either from the newest images in the
 * media store or from one folder, and hands the chosen paths on. The static lists
 * mImageSelectorList (what the grid shows) and mSelectedList (what is chosen) are shared by the
 * activity and its adapter, and entries are matched by path string. onCreate seeds the selection
 * from extras and loads the grid. The album drop-down, an album click or onNewIntent swaps the
 * grid through updateView. The right button or a camera shot ends the flow, either as an activity
 * result (IM message type) or by restarting PostPictureFeedActivity with the paths.
 */
package com.jalmevik.teamie.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.jalmevik.teamie.R;
import com.jalmevik.teamie.adapter.PhotoAlbumLVAdapter;
import com.jalmevik.teamie.manager.ThemeManager;
import com.jalmevik.teamie.model.PhotoAlbumLVItem;
import com.jalmevik.teamie.model.PictureSelectorModel;
import com.jalmevik.teamie.util.CommonUtil;
import com.jalmevik.teamie.util.DiskImageLoader;
import com.jalmevik.teamie.util.ImageUtil;
import com.jalmevik.teamie.util.ScreenUtils;
import com.jalmevik.teamie.view.base.TMIButton;
import com.jalmevik.teamie.view.base.TMITextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

public class PhotoWallActivity extends Activity {

	/**
	 * Cap on mSelectedList size, checked only when a grid checkbox is ticked; it is static, so
	 * every instance shares it.
	 */
	private static int selectMax = 9;
	
	/**
	 * Values of the "type" extra: 0 sends the paths to PostPictureFeedActivity, 1 returns them
	 * with setResult and finishes.
	 */
	public final static int SEND_PICTURE_FEED_TYPE = 0;
	public final static int SEND_PICTURE_IM_MESSAGE = 1;
	
	/**
	 * Folder under external storage where camera shots are written, each named currentTime +
	 * ".jpg".
	 */
	private String FeedPathFolder = "/Qihai/ImageFeeds/";
	
	private GridView mPhotoWall;
	private ListView mListView;
	private ImageView imageViewBackground;
	private ImageView mArrow;
	private RelativeLayout mOcclusion;
	private RelativeLayout selectorOcclusion;
	private PhotoWallAdapter mAdapter;
	private TranslateAnimation translateDropDown;
	private TranslateAnimation translateTakeBack;
	private RotateAnimation rotateDropDown;
	private RotateAnimation rotateTakeBack;
	private AlphaAnimation alphaIn;
	private AlphaAnimation alphaOut;
	private TMITextView textViewTitle;
	
	private TMIButton buttonLeft;
	private TMIButton buttonRight;
	/**
	 * Grid contents; adapter position 0 is the camera tile, so grid position p shows element p -
	 * 1.
	 */
	public static ArrayList<PictureSelectorModel> mImageSelectorList = new ArrayList<PictureSelectorModel>();
	/**
	 * Chosen pictures in the order picked; replaced on each fresh creation and compared to grid
	 * entries by path, not by object.
	 */
	public static ArrayList<PictureSelectorModel> mSelectedList = new ArrayList<PictureSelectorModel>();
	/**
	 * Millisecond stamp used as the camera file name; saved across recreation so onActivityResult
	 * can rebuild the same path after the camera returns.
	 */
	private long currentTime;
	private String currentFolder = null;
	/**
	 * Together with currentFolder, records which source the grid shows, so picking the source
	 * already on screen skips a reload.
	 */
	private boolean isLatest = true;
	private int mType = SEND_PICTURE_FEED_TYPE;
	/**
	 * True while the album drop-down is open; the middle title button toggles on it.
	 */
	private boolean unFold = false;
	/**
	 * Entry 0 is the "latest images" pseudo-album and the rest are folders from
	 * getImagePathsByContentProvider.
	 */
	private ArrayList<PhotoAlbumLVItem> mAlbumList = new ArrayList<PhotoAlbumLVItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeManager.setCurrentTheme(this);
		setContentView(R.layout.photo_wall);
		// Only currentTime is restored; the lists are static and outlive the instance.
		if (savedInstanceState != null) {
			currentTime = savedInstanceState.getLong("currentTime");
		}
		
		// setupActionBar must run before anything touches buttonRight, and setAnimation before the
		// drop-down can open.
		setupActionBar();	
		setAnimation();

		// Starts a fresh selection on each new creation (a recreate keeps the static list), then
		// fills it from the extras "sum" and "path0" to "path{sum-1}"; with sum = 2, "path0" and
		// "path1" are read.
		Intent intent = this.getIntent();
		if (savedInstanceState == null) {
			mSelectedList = new ArrayList<PictureSelectorModel>();
			int sum = intent.getIntExtra("sum", 0);
			
			for(int i = 0; i < sum; i++) {
				PictureSelectorModel pic = new PictureSelectorModel();
				pic.setPath(intent.getStringExtra("path"+i));
				pic.setSelected(true);
				mSelectedList.add(pic);
			}
		}
		
		// Read on every creation, after setupActionBar has already labelled buttonRight with the
		// default type.
		mType = intent.getIntExtra("type", SEND_PICTURE_FEED_TYPE);
		
		// The label is set again here because setupActionBar ran before mType was read. It shows
		// count/max, e.g. 2 preset paths give "(2/9)".
		if(mType == SEND_PICTURE_IM_MESSAGE) {
			buttonRight.setText("发送" + "(" + mSelectedList.size() + "/" + selectMax + ")");
		} else {
			buttonRight.setText("确定" + "(" + mSelectedList.size() + "/" + selectMax + ")");
		}	
		
		mPhotoWall = (GridView) findViewById(R.id.photo_wall_grid);
		mListView = (ListView) findViewById(R.id.listViewSelectAlbum);
		imageViewBackground = (ImageView) findViewById(R.id.imageViewBackground);
		mOcclusion = (RelativeLayout) findViewById(R.id.Occlusion);
		selectorOcclusion = (RelativeLayout) findViewById(R.id.selectorOcclusion);
		
		// The two overlay layouts swap z-order: mOcclusion in front while the album list is
		// folded, selectorOcclusion in front while it is open.
		mOcclusion.bringToFront();
		// Takes the 100 most recently modified images, newest first.
		mImageSelectorList = getLatestImagePaths(100);	
		
		// Marks grid entries whose path is already chosen; with 100 images and 9 selected this is
		// 900 string compares.
		for(int i = 0;i<mImageSelectorList.size();i ++){
			for(int j =0;j<mSelectedList.size();j ++){
				if(mImageSelectorList.get(i).getPath().equals(mSelectedList.get(j).getPath())) {
					mImageSelectorList.get(i).setSelected(true);
				}
			}
		}
		
		mAdapter = new PhotoWallAdapter();
		mPhotoWall.setAdapter(mAdapter);
	}


	/**
	 * Opens the album drop-down and rebuilds the folder entries on every open.
	 */
	private void displayPhotoAlbum(){
		selectorOcclusion.bringToFront();
		imageViewBackground.startAnimation(alphaIn);
		mListView.startAnimation(translateDropDown);
		mArrow.startAnimation(rotateDropDown);
		unFold = true;
		
		// Keeps entry 0, so the latest pseudo-album's count and cover are computed only on the
		// first open. Clearing the rest stops folders from being added twice.
		if(mAlbumList.size()!=0) {			
			PhotoAlbumLVItem tempAlbum = mAlbumList.get(0);
			mAlbumList.clear();
			mAlbumList.add(tempAlbum);
		} else {
			// Cover is element 0, the newest image, because getLatestImagePaths returns newest
			// first; null when there are no images.
			mAlbumList.add(new PhotoAlbumLVItem(getResources().getString(R.string.latest_image), mImageSelectorList.size(),mImageSelectorList.size() > 0 ? mImageSelectorList.get(0).path : null));
		}
		
		mAlbumList.addAll(getImagePathsByContentProvider());
		final PhotoAlbumLVAdapter adapter = new PhotoAlbumLVAdapter(this, mAlbumList);
		mListView.setAdapter(adapter);
		
		mListView.setOnItemClickListener(new ListView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row 0 always reloads the latest images. A folder row reloads only when the grid
				// shows latest or a different folder, e.g. picking "/a" while "/a" is shown does
				// nothing.
				if(position == 0) {
					updateView(200, null);
					isLatest = true;
				} else {		
					String folderName = mAlbumList.get(position).getPathName();
					if(isLatest ||(folderName != null && !folderName.equals(currentFolder))) {
						currentFolder = folderName;
						updateView(100, currentFolder);
						isLatest = false;
					}
				}
				// The grid scrolls back to the top even when no reload happened.
				mPhotoWall.smoothScrollToPositionFromTop(0, 0, 200);
				
				unFold = false;
				mListView.startAnimation(translateTakeBack);
				imageViewBackground.startAnimation(alphaOut);
				mArrow.startAnimation(rotateTakeBack);
				
				// The 200 ms delay matches the animation length, so mOcclusion comes back in front
				// only after the list has slid away.
				new Handler().postDelayed(new Runnable(){
					public void run() {
						mOcclusion.bringToFront();
					}
				}, 200);

			}			
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
		// Back in feed mode does not just finish; it restarts PostPictureFeedActivity with
		// FLAG_ACTIVITY_CLEAR_TOP, which closes activities above an existing instance of it in the
		// task. The key is consumed either way.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(mType == SEND_PICTURE_IM_MESSAGE) {
				finish();
			} else {
				Intent mIntent = new Intent(this,PostPictureFeedActivity.class);
				mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mIntent);
			}
		}else
			return super.onKeyDown(keyCode, event);
		return true;
	}
	/**
	 * Code 100 loads the folder at path and code 200 loads the latest 100 images; any other code
	 * leaves the grid empty. Code 100 needs a non-null path.
	 */
	private void updateView(int code, String path){
		// Clears first and notifies, so the adapter never reads a half-built list while the new
		// entries load.
		mImageSelectorList.clear();
		mAdapter.notifyDataSetChanged();
		if(code == 100)
		{	
			// Title is the last path segment, e.g. "/sdcard/DCIM/Camera" gives "Camera".
			int start = path.lastIndexOf(File.separator);
			String folderName =  path.substring(start + 1);
			textViewTitle.setText(folderName);
			mImageSelectorList.addAll(getAllImagePathsByFolder(path));
			// Same path matching as in onCreate, so ticks survive a switch of source.
			for(int i = 0;i<mImageSelectorList.size();i ++){
				for(int j =0;j<mSelectedList.size();j ++){
					if(mImageSelectorList.get(i).getPath().equals(mSelectedList.get(j).getPath())) {
						mImageSelectorList.get(i).setSelected(true);
					}
				}
			}
		}else if(code == 200)
		{
			textViewTitle.setText("最近照片");
			mImageSelectorList.addAll(getLatestImagePaths(100));
			for(int i = 0;i<mImageSelectorList.size();i ++){
				for(int j =0;j<mSelectedList.size();j ++){
					if(mImageSelectorList.get(i).getPath().equals(mSelectedList.get(j).getPath())) {
						mImageSelectorList.get(i).setSelected(true);
					}
				}
			}
		}
		mAdapter.notifyDataSetChanged();
		// Only scrolls when there is something to show.
		if(mImageSelectorList.size() > 0){
			mPhotoWall.smoothScrollToPosition(0);
		}
	}
	
	/**
	 * Returns an empty list when the folder cannot be listed or is empty. Names
	 * are read from the end of the listing backwards.
	 */
	private ArrayList<PictureSelectorModel> getAllImagePathsByFolder(String folderPath) {
		File targetFolder = new File(folderPath);
		String[] allFileName = targetFolder.list();
		if(allFileName == null || allFileName.length == 0) {
			return new ArrayList<PictureSelectorModel>();
		}
		
		ArrayList<PictureSelectorModel> list = new ArrayList<PictureSelectorModel>();
		
		// Only names CommonUtil.isImage accepts are kept, each joined to folderPath with the
		// platform separator.
		for(int i = allFileName.length - 1; i >= 0; i--) {
			if(CommonUtil.isImage(allFileName[i])) {
				PictureSelectorModel pic = new PictureSelectorModel();
				pic.setPath(folderPath + File.separator + allFileName[i]);
				pic.setSelected(false);
				try {
					list.add(pic);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}
	/*
	 * 获取最近size个图片路径
	 *
	 */
	private ArrayList<PictureSelectorModel> getLatestImagePaths(int size) {
		// Queries the media store for file paths, sorted ascending by modification date.
		Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		String key_MIME_TYPE = MediaStore.Images.Media.MIME_TYPE;
		String key_DATA = MediaStore.Images.Media.DATA;
		ContentResolver mContentResolver = this.getContentResolver();
		
		// 只查询jpg、jpeg、png图片
		Cursor mCursor = mContentResolver.query(mImageUri, new String[] {key_DATA}, 
			key_MIME_TYPE + "=? or "
			+ key_MIME_TYPE + "=? or "
			+ key_MIME_TYPE + "=?", 
			new String[] {"image/jpg", "image/jpeg", "image/png"}, 
			MediaStore.Images.Media.DATE_MODIFIED);
		
		// Stays empty when the cursor is null or has no rows.
		ArrayList<PictureSelectorModel> list = new ArrayList<PictureSelectorModel>();
		if (mCursor != null) {
			// Walks from the last row backwards so the list is newest first, stopping at size
			// entries; 250 matching rows with size 100 give the 100 newest.
			if (mCursor.moveToLast()) {
				list = new ArrayList<PictureSelectorModel>();
				do {
					PictureSelectorModel pic = new PictureSelectorModel();
					String path = mCursor.getString(0);
					pic.setPath(path);
					pic.setSelected(false);
					try {
						list.add(pic);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (list.size() >= size) {
						break;
					}
				} while (mCursor.moveToPrevious());
			}
			mCursor.close();
		}

		return list;
		
	}
	/**
	 * Position 0 is the camera tile (view type 0) and every later position is a photo (type 1), so
	 * getCount is the list size plus one.
	 */
	private class PhotoWallAdapter extends BaseAdapter {
		
		private DiskImageLoader loader = new DiskImageLoader(ScreenUtils.getScreenW(), ScreenUtils.getScreenH());

		@Override
		public int getViewTypeCount() {
			return 2;
		}
		
		@Override
		public int getItemViewType(int position) {
			if (position == 0) {
				return 0;
			} else {
				return 1;
			}
		}

		@Override
		public int getCount() {
			return mImageSelectorList == null ? 1 : mImageSelectorList.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			// Returns null for the camera tile and past the end; otherwise maps position 3 to
			// element 2.
			if (position < 1 || position > mImageSelectorList.size()) {
				return null;
			} else {
				return mImageSelectorList.get(position - 1);
			}
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View mView = null;
			switch (getItemViewType(position)) {
			case 0:
				mView = getAddPictureView(position, convertView, parent);
				break;
			case 1:
				mView = getPhotoView(position, convertView, parent);
				break;
			default:
				break;
			}
			return mView;
		}
		
		/**
		 * Tapping the tile creates the feed folder if needed and starts the camera with request
		 * code 1. It passes a timestamped output file whose stamp is kept in currentTime, because
		 * onActivityResult rebuilds the same path from it.
		 */
		public View getAddPictureView(int position, View convertView, ViewGroup parent) {
			baseHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(PhotoWallActivity.this).inflate(R.layout.gridview_item_add_picture_feed, null);
				holder = new baseHolder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.btnAddPictureFeed);
				convertView.setTag(holder);
			} else {
				holder = (baseHolder) convertView.getTag();
			}

			holder.imageView.setImageResource(R.drawable.icon_post_by_camera);
			holder.imageView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					File fileFolder = new File(Environment.getExternalStorageDirectory() + FeedPathFolder);
					if(!fileFolder.exists()) {
						fileFolder.mkdirs();
					}
					
					currentTime = System.currentTimeMillis();				
					Uri uri = Uri.fromFile(new File(fileFolder, currentTime + ".jpg"));
					openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					startActivityForResult(openCameraIntent, 1);
				}
			});
			
			return convertView;
		}
		
		
		public View getPhotoView(final int position, View convertView, ViewGroup parent) {
			// Falls back to an empty-path, unselected model when the position has no item.
			PictureSelectorModel mItem = (PictureSelectorModel) getItem(position);
			if(mItem == null){
				mItem = new PictureSelectorModel();
				mItem.setPath("");
				mItem.setSelected(false);
			}
			// Index into mImageSelectorList, captured by both click listeners.
			final int pos = position - 1;
			final String filePath = mItem.getPath();
			boolean isChecked = mItem.getSelected();
			final ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(PhotoWallActivity.this).inflate(R.layout.photo_wall_item, null);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.photo_wall_item_photo);
				holder.checkBox = (ImageView) convertView.findViewById(R.id.photo_wall_item_cb);
				holder.shadow = (ImageView) convertView.findViewById(R.id.photo_wall_item_shadow);
								
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			ImageUtil.displayLocalImage(filePath, holder.imageView);
			holder.imageView.setOnClickListener(new ImageView.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Opens the preview screen at this index, with type 3 in IM mode and 1 in feed
					// mode.
					if(mType == SEND_PICTURE_IM_MESSAGE) {
						Intent intent = new Intent(PhotoWallActivity.this, SelectPictureToPostActivity.class);
						intent.putExtra("current", pos);
						intent.putExtra("type", 3);
						startActivity(intent);
					} else {
						Intent intent = new Intent(PhotoWallActivity.this, SelectPictureToPostActivity.class);
						intent.putExtra("current", pos);
						intent.putExtra("type", 1);
						startActivity(intent);
					}
				}
			});
			boolean isExist = false;
			
			try {
				// Drops entries whose file size reads as zero. Removal shifts the next entry into
				// the same index, so the loop checks that index again until it finds a non-empty
				// file or runs out, and notifies the adapter only if something was removed.
				while(true) {
					//判断该图片文件是否存在，如果不存在则直接从mImageSelectorList中删除
					PictureSelectorModel result = (PictureSelectorModel) getItem(position);
		
					if(result == null) {
						break;
					}
					File file = new File(result.getPath());		
					if(CommonUtil.getFileSize(file) == (long)0.0) {
						isExist = true;
						mImageSelectorList.remove(pos);
						continue;
					}
					if (isExist) {
						mAdapter.notifyDataSetChanged();
					}
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			holder.checkBox.setOnClickListener(new ImageView.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Toggles the flag first; when turning on at the cap it flips the flag back
					// and shows a toast, so mSelectedList never grows past selectMax here.
					mImageSelectorList.get(pos).setSelected(!mImageSelectorList.get(pos).getSelected());
					if(mImageSelectorList.get(pos).getSelected()) {
						if(mSelectedList.size() < selectMax) {
							// The grid's own model object is added, so later toggles on it are
							// seen in mSelectedList.
							mSelectedList.add(mImageSelectorList.get(pos));
							holder.checkBox.setImageResource(R.drawable.checkbox_checked);
							holder.shadow.setVisibility(View.VISIBLE);
						} else {
							mImageSelectorList.get(pos).setSelected(!mImageSelectorList.get(pos).getSelected());
							CommonUtil.showToast(PhotoWallActivity.this, "最多选" + selectMax + "张");
						}
					} else {
						// Removal is by path, because a preset or camera entry is a different
						// object from the grid's.
						for(int i = 0;i<mSelectedList.size();i ++){
							if(mSelectedList.get(i).getPath().equals(mImageSelectorList.get(pos).getPath())) {
								mSelectedList.remove(i);
							}
						}
						holder.checkBox.setImageResource(R.drawable.checkbox_normal);
						holder.shadow.setVisibility(View.INVISIBLE);
					}
				
					// Refreshes the count on the button after every toggle.
					if(mType == SEND_PICTURE_IM_MESSAGE) {
						buttonRight.setText("发送" + "(" + mSelectedList.size() + "/" + selectMax + ")");
					} else {
						buttonRight.setText("确定" + "(" + mSelectedList.size() + "/" + selectMax + ")");
					}	
				}
			});
			// Drawn from isChecked, read before any click, so a recycled view shows this item's
			// state.
			if(isChecked) {
				holder.checkBox.setImageResource(R.drawable.checkbox_checked);
				holder.shadow.setVisibility(View.VISIBLE);
			} else {
				holder.checkBox.setImageResource(R.drawable.checkbox_normal);
				holder.shadow.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
		
		private class ViewHolder {
			ImageView imageView;
			ImageView checkBox;
			ImageView shadow;
		}
		
		private class baseHolder {
			ImageView imageView;
		}
		
	}
	
	/**
	 * Every animation lasts 200 ms and keeps its end state. The arrow turns 180 degrees about its
	 * centre, the list slides down from one screen height above, and the backdrop fades.
	 */
	private void setAnimation() {
		rotateDropDown = new RotateAnimation(0,180, Animation.RELATIVE_TO_SELF,0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateDropDown.setDuration(200);
		rotateDropDown.setFillAfter(true);
		
		rotateTakeBack = new RotateAnimation(180,0, Animation.RELATIVE_TO_SELF,0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateTakeBack.setDuration(200);
		rotateTakeBack.setFillAfter(true);
		
		
		ScreenUtils.initScreen(this);
		translateDropDown = new TranslateAnimation(0, 0
				, -ScreenUtils.getScreenH(), 0); 
		translateDropDown.setDuration(200);
		translateDropDown.setFillAfter(true);
		
		translateTakeBack = new TranslateAnimation(0, 0 
				, 0, -ScreenUtils.getScreenH()); 
		translateTakeBack.setDuration(200);
		translateTakeBack.setFillAfter(true);
		
		alphaIn = new AlphaAnimation(0,1);
		alphaIn.setDuration(200);
		alphaIn.setFillAfter(true);
		
		alphaOut = new AlphaAnimation(1,0);
		alphaOut.setDuration(200);
		alphaOut.setFillAfter(true);
		
	}
	
	/**
	 * Code 100 with "folderPath" switches to that folder and code 200 switches to latest, each
	 * skipped when that source is already shown. Unlike the list click, latest is not reloaded
	 * when it is already on screen.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		int code = intent.getIntExtra("code", -1);
		if(code == 100) {
			String newPath = intent.getStringExtra("folderPath");
			
			if(isLatest || (newPath != null && !newPath.equals(currentFolder))) {
				currentFolder = newPath;
				updateView(100, currentFolder);
				isLatest = false;
			}
		} else if (code == 200) {
			if(!isLatest) {
				updateView(200, null);
				isLatest = true;
			}
		}
	}
	
	
	/**
	 * Replaces the action bar with a custom layout holding the cancel, title and right buttons.
	 */
	private void setupActionBar() {
		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setHomeButtonEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		View header = LayoutInflater.from(this).inflate(R.layout.actionbar_select_photo, null);
		getActionBar().setCustomView(header);
		
		buttonLeft = (TMIButton)findViewById(R.id.buttonLeft);
		buttonLeft.setText("取消");
		buttonLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		mArrow = (ImageView) findViewById(R.id.tvInfoMidArrow);
		LinearLayout buttonMid = (LinearLayout) findViewById(R.id.tvInfoMid);
		buttonMid.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// When open, folds the list back with the reverse animations and restores
				// mOcclusion after they end.
				if(!unFold) {
					displayPhotoAlbum();
				} else {
					unFold = false;
					mListView.startAnimation(translateTakeBack);
					imageViewBackground.startAnimation(alphaOut);
					mArrow.startAnimation(rotateTakeBack);
					new Handler().postDelayed(new Runnable(){
						public void run() {
							mOcclusion.bringToFront();
						}
					}, 200);
				}
			}
		});
		
		textViewTitle = (TMITextView) findViewById(R.id.textViewTitle);
		textViewTitle.setText("最近照片");
		
		buttonRight = (TMIButton)findViewById(R.id.buttonRight);
		
		// Uses mType as it stands on entry, which in onCreate is still the default.
		if(mType == SEND_PICTURE_IM_MESSAGE) {
			buttonRight.setText("发送" + "(" + mSelectedList.size() + "/" + selectMax + ")");
		} else {
			buttonRight.setText("确定" + "(" + mSelectedList.size() + "/" + selectMax + ")");
		}		
		buttonRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Paths are collected in selection order.
				ArrayList<String> paths = new ArrayList<String>();
				if(mSelectedList != null) {
					for(int i = 0; i < mSelectedList.size(); i++) {
						paths.add(mSelectedList.get(i).path);
					}
				}
				
				// IM mode returns result code 1 with "paths" and finishes. Feed mode restarts
				// PostPictureFeedActivity with code 100 and the paths.
				if(mType == SEND_PICTURE_IM_MESSAGE) {
					Intent b = new Intent();  
					b.putStringArrayListExtra("paths",paths);
					PhotoWallActivity.this.setResult(1, b);
					finish();
				} else {
					Intent mIntent = new Intent(PhotoWallActivity.this,PostPictureFeedActivity.class);
					mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mIntent.putExtra("code", 100);
					mIntent.putStringArrayListExtra("paths",paths);					
					startActivity(mIntent);
				}
			}
		});
	}
	
	/**
	 * 
	 * @return List<PhotoAlbumLVItem>为全部图片的上级文件夹列表
	 */
	private ArrayList<PhotoAlbumLVItem> getImagePathsByContentProvider() {
		// Walks images newest first and makes one entry per distinct parent folder, so folders
		// appear in order of their newest image. Images in /a, /b, /a give entries /a, /b. Count
		// and cover come from listing the folder on disk, not from the query.
		Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		String key_MIME_TYPE = MediaStore.Images.Media.MIME_TYPE;
		String key_DATA = MediaStore.Images.Media.DATA;
		ContentResolver mContentResolver = this.getContentResolver();
		
		// 只查询jpg、jpeg、png图片
		Cursor mCursor = mContentResolver.query(mImageUri, new String[] {key_DATA}, 
			key_MIME_TYPE + "=? or "
			+ key_MIME_TYPE + "=? or "
			+ key_MIME_TYPE + "=?", 
			new String[] {"image/jpg", "image/jpeg", "image/png"}, 
			MediaStore.Images.Media.DATE_MODIFIED);
		
		ArrayList<PhotoAlbumLVItem> list = new ArrayList<PhotoAlbumLVItem>();
		if (mCursor != null) {
			if (mCursor.moveToLast()) {
				HashSet<String> mCachePaths = new HashSet<String>();
				list = new ArrayList<PhotoAlbumLVItem>();
				do {
					String path = mCursor.getString(0);
					File mParentFile = new File(path).getParentFile();
					String mPathName = mParentFile.getAbsolutePath();
					
					if(!mCachePaths.contains(mPathName)) {
						list.add(new PhotoAlbumLVItem(mPathName, getImageCount(mParentFile),getFirstImagePath(mParentFile)));
						mCachePaths.add(mPathName);
					}
				} while (mCursor.moveToPrevious());
			}
			mCursor.close();
		}

		return list;
	}
	
	/**
	 * Counts names CommonUtil.isImage accepts; returns 0 when the folder cannot be listed.
	 */
	private int getImageCount(File folder) {
		int count = 0;
		File[] files = folder.listFiles();
		if (files == null) {
			return count;
		}
		for (File file : files) {
			if (CommonUtil.isImage(file.getName())) {
				count++;
			}
		}
		return count;
	}
	
	/**
	 * Returns the last image in listing order, or null when there is none or the folder cannot be
	 * listed.
	 */
	private String getFirstImagePath(File folder) {
		String path = null;
		File[] files = folder.listFiles();	
		if (files == null) {
			return path;
		}
		for (int i = files.length - 1; i >= 0; i--) {	
			File file = files[i];
			if (CommonUtil.isImage(file.getName())) {
				path = file.getAbsolutePath();
				return path;
			}
		}
		return path;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 0 is RESULT_CANCELED, so a cancelled camera adds nothing.
		if(resultCode==0)
			return;
				
		// A camera shot is added to the selection by the path built from currentTime, and the
		// screen then finishes exactly as the right button would.
		if(requestCode==1){
			PictureSelectorModel myPicture0 = new PictureSelectorModel();
			myPicture0.setPath(Environment.getExternalStorageDirectory() + FeedPathFolder + currentTime + ".jpg");
			myPicture0.setSelected(true);
			mSelectedList.add(myPicture0);
			if(mType == SEND_PICTURE_IM_MESSAGE) {
				buttonRight.setText("发送" + "(" + mSelectedList.size() + "/" + selectMax + ")");
			} else {
				buttonRight.setText("确定" + "(" + mSelectedList.size() + "/" + selectMax + ")");
			}
			
			ArrayList<String> paths = new ArrayList<String>();
			if(mSelectedList != null) {
				for(int i = 0; i < mSelectedList.size(); i++) {
					paths.add(mSelectedList.get(i).path);
				}
			}
			
			if(mType == SEND_PICTURE_IM_MESSAGE) {
				Intent b = new Intent();  
				b.putStringArrayListExtra("paths",paths);
				PhotoWallActivity.this.setResult(1, b);
				finish();
			} else {
				Intent mIntent = new Intent(PhotoWallActivity.this,PostPictureFeedActivity.class);
				mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mIntent.putExtra("code", 100);
				mIntent.putStringArrayListExtra("paths",paths);					
				startActivity(mIntent);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Refreshes the label and the ticks so they match mSelectedList as it is now, since that list
	 * is static and can change while this screen is paused.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		CommonUtil.whenOnResume(this);
		if(mType == SEND_PICTURE_IM_MESSAGE) {
			buttonRight.setText("发送" + "(" + mSelectedList.size() + "/" + selectMax + ")");
		} else {
			buttonRight.setText("确定" + "(" + mSelectedList.size() + "/" + selectMax + ")");
		}
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		CommonUtil.whenOnPause(this);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the camera stamp needs saving; without it a recreated activity would rebuild the
		// wrong file path.
		outState.putLong("currentTime", currentTime);
	}
	
	public final static int NONE = 0;
    public final static int PHOTOGRAPH = 1;// 拍照
    public final static int PHOTOZOOM = 2; // 缩放
    public final static int PHOTORESOULT = 3;// 结果

}
