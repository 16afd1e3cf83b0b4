/*
 * Lets the user replace their profile photo with a camera shot or a gallery image.
 * onActivityResult routes results by request code: both sources hand the image to
 * CropImageActivity, and a square crop is written to portrait.jpg in the Qihai folder on external
 * storage. When the crop returns, the image is decoded and shown, then the file is uploaded. A
 * successful upload finishes with result 1 and the new photo URL; a network failure finishes with
 * -2; server codes 4002 or 1003 force a logout. The static uritempFile connects the crop launch to
 * the handling of its result.
 */
package com.jalmevik.teamie.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.cropImage.CropImageActivity;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.manager.ThemeManager;
import com.jalmevik.teamie.model.UserModel;
import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.protocol.request.RequestUpdateUserProfilePhoto;
import com.jalmevik.teamie.protocol.response.ResponseLogInMobile;
import com.jalmevik.teamie.protocol.response.ResponseToPost;
import com.jalmevik.teamie.util.CommonUtil;
import com.jalmevik.teamie.util.DialogUtil;
import com.jalmevik.teamie.util.ImageUtil;
import com.jalmevik.teamie.util.JurisdictionUtil;
import com.jalmevik.teamie.util.ScreenUtils;
import com.jalmevik.teamie.view.base.TMITextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class EditProfilePhotoActivity extends Activity {
	/**
	 * Filled from the upload response; only the first entry's URL is returned to the caller.
	 */
	private List<UserModel> mUserList = new ArrayList<UserModel>();
	int mUserId;
	View btnEditProfilePhotoByCamera = null;
	View btnEditProfilePhotoByGallery = null;
	/**
	 * NONE is compared against resultCode and equals Activity.RESULT_CANCELED, while the other
	 * three are request codes.
	 */
	public static final int NONE = 0;
	public static final int PHOTOGRAPH = 1;// 拍照
	public static final int PHOTOZOOM = 2; // 缩放
	public static final int PHOTORESOULT = 3;// 结果
	public static final String IMAGE_UNSPECIFIED = "image/*";
	
	ImageView imageView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeManager.setCurrentTheme(this);

		setContentView(R.layout.activity_edit_profile_photo);
		setupActionBar();

		Intent intent = getIntent();
		// Final so the click listener can capture it; it is forwarded to the viewer even when null
		// or empty.
		final String mPhotoUrl = intent.getStringExtra("ProfilePhotoUrl");
		mUserId = intent.getIntExtra("UserId", 0);
		
		imageView = (ImageView) findViewById(R.id.tvEditProfilePhoto);
		// A null or empty URL shows the bundled default avatar instead of loading.
		if (mPhotoUrl != null && !mPhotoUrl.equals("")) {
			ImageUtil.displayCommonImage(mPhotoUrl, imageView);
		} else {
			imageView.setImageResource(R.drawable.user_avatar_default);
		}

		imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EditProfilePhotoActivity.this,
						DisplayProfilePhotoActivity.class);
				intent.putExtra("PhotoUrl", mPhotoUrl);
				startActivity(intent);
			}
		});
		
		btnEditProfilePhotoByCamera = findViewById(R.id.btnEditProfilePhotoByCamera);
		btnEditProfilePhotoByCamera.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				// The camera writes its full-size shot straight to portrait.jpg through
				// EXTRA_OUTPUT, and the crop later overwrites that same file.
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// 指定调用相机拍照后照片的存储路径
				File fileFolder = new File(Environment.getExternalStorageDirectory() + "/Qihai/");
				//如果文件夹不存在则创建  
				if  (!fileFolder.exists())
				{   
				    // mkdir creates only the last folder level, unlike the mkdirs call in
				    // performCrop.
				    fileFolder. mkdir();   
				}
			    intent.putExtra(
						MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(fileFolder, "portrait.jpg")));
				startActivityForResult(intent, PHOTOGRAPH);
			}
		});

		// 从相册中选取
		btnEditProfilePhotoByGallery = findViewById(R.id.btnEditProfilePhotoByGallery);
		btnEditProfilePhotoByGallery.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						IMAGE_UNSPECIFIED);
				// The picked image's URI comes back in data and goes to performCrop.
				startActivityForResult(intent, PHOTOZOOM);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancel at any stage (capture, pick or crop) leaves the current photo and stays on this
		// screen.
		if (resultCode == NONE){
			return;
		}
		
		// 拍照	
		if (requestCode == PHOTOGRAPH) {
			// Handled before the data null check and read from the known file path, so it still
			// runs when the camera returns no intent.
			File picture = new File(Environment
					.getExternalStorageDirectory() + "/Qihai/portrait.jpg");
			performCrop(Uri.fromFile(picture));
		}
		
		if (data != null) {
			// 读取相册缩放图片
			if (requestCode == PHOTOZOOM) {
				performCrop(data.getData());
				
			}
			
			// 处理结果
			if (requestCode == PHOTORESOULT) {
				// Screen width is used as both bounds when decoding the cropped file, so the shown
				// bitmap is sized to the screen, not to the 1242-pixel crop.
				ScreenUtils.initScreen(this);
				int width = ScreenUtils.getScreenW();

				Bitmap bitmap = ImageUtil.decodeStreamAfterCompress(
						EditProfilePhotoActivity.this, uritempFile, width, width);
				imageView.setImageBitmap(bitmap);
				// Uploads the file on disk, not the decoded bitmap.
				sendToServer();
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Asks the system crop action for a 1:1 JPEG of 1242 by 1242 written to portrait.jpg. Its
	 * result comes back under PHOTORESOULT, so onActivityResult handles it the same way as
	 * performCrop.
	 */
	public void startPhotoZoom(Uri uri) {

		Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
       // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");

       // aspectX aspectY 是宽高的比例，这里设置正方形
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

      //outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 1242);
        intent.putExtra("outputY",1242);   
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        uritempFile = Uri.parse("file:///"+ Environment.getExternalStorageDirectory().getPath() + "/Qihai/portrait.jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uritempFile);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        
        startActivityForResult(intent, PHOTORESOULT);
	}

	/**
	 * Static, and set just before each crop launch; onActivityResult decodes from it when the crop
	 * returns.
	 */
	private static Uri uritempFile;

	/**
	 * Resolves the source URI to a file path and passes the path, a 1:1 aspect, the 1242-pixel
	 * output size and the output location to CropImageActivity as extras.
	 */
	public void performCrop(Uri uri) {
		String path = CommonUtil.getFilePath(this, uri);
		Intent intent = new Intent(this, CropImageActivity.class);
		File fileFolder = new File(Environment.getExternalStorageDirectory() + "/Qihai");
		
		//如果文件夹不存在则创建  
		if  (!fileFolder.exists())
		{   
		    fileFolder. mkdirs();   
		}
		
		intent.putExtra("image-path", path);
		intent.putExtra("scale", true);
		
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        //outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 1242);
        intent.putExtra("outputY",1242);   

		// 设置文件保存路径这里放在Qihai文件夹中
		uritempFile = Uri.parse("file:///"+ Environment.getExternalStorageDirectory().getPath() + "/Qihai/portrait.jpg");
		intent.putExtra("output-path", uritempFile.toString());

		startActivityForResult(intent, PHOTORESOULT);
	}
	
	private void setupActionBar() {
		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setHomeButtonEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setCustomView(LayoutInflater.from(this).inflate(
				R.layout.actionbar_common_text_with_image_button, null));

		ImageButton buttonLeft = (ImageButton) findViewById(R.id.buttonLeft);
		buttonLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ImageButton buttonRight = (ImageButton) findViewById(R.id.buttonRight);
		// INVISIBLE hides the button but keeps its space, so the title stays centered.
		buttonRight.setVisibility(View.INVISIBLE);
		TMITextView textViewTitle = (TMITextView) findViewById(R.id.textViewTitle);
		textViewTitle.setText("设置头像");
	}
	
	/**
	 * Posts the user id with a one-entry file list holding the cropped portrait path, under
	 * request code 3001.
	 */
	private void sendToServer() {
		DialogUtil.startImageWorkDialog(EditProfilePhotoActivity.this, "正在修改头像");
		String pathToPortrait = Environment.getExternalStorageDirectory().getPath() + "/Qihai/portrait.jpg";
		
		RequestUpdateUserProfilePhoto req = new RequestUpdateUserProfilePhoto(
				mUserId);
		List<String> filePathArray = new ArrayList<String>();
		filePathArray.add(0, pathToPortrait);
		
		NetworkUtil.asyncPost(EditProfilePhotoActivity.this,
				3001, req, filePathArray,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						DialogUtil.finishDialog();
						String jsonData = new String(responseBody);
						ResponseLogInMobile resp = new Gson().fromJson(
								jsonData, ResponseLogInMobile.class);
						// Success requires a non-empty result list whose first entry is non-null.
						if (resp != null && resp.results != null
								&& resp.results.size() > 0
								&& resp.results.get(0) != null) {
							mUserList.addAll(resp.results);
							Intent intent = new Intent().putExtra(
									"ProfilePhotoUrl",
									mUserList.get(0).getProfilePhotoUrl());
							setResult(1,
									intent);
						} else {
							// Any other body is parsed again as a generic response. Codes 4002 and
							// 1003 force a logout; in every other case no result is set before
							// finishing.
							ResponseToPost resp_err = new Gson().fromJson(
									new String(responseBody),
									ResponseToPost.class);
							if (resp_err != null
									&& (resp_err.getCode() == 4002
											|| resp_err.getCode() == 1003 )) {
								JurisdictionUtil.ForceLogOut(EditProfilePhotoActivity.this.getApplicationContext());
							}
						}
						finish();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						DialogUtil.finishDialog();
						Intent intent = new Intent();
						setResult(-2,
								intent);
						finish();
					}
				});
	}
	
	protected void onResume() {
		super.onResume();
		CommonUtil.whenOnResume(this);
	}

	protected void onPause() {
		super.onPause();
		CommonUtil.whenOnPause(this);
	}

	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
	}

	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.scale_out);
	}

}
