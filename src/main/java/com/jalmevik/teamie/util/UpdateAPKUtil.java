/*
 * Shows app-update prompts, downloads a new APK in the background, and hands it to the system
 * installer only if its signing certificates match the running app. The download button in either
 * dialog starts a downLoadAPK task and then creates the shared static loadingDialog, which the
 * task's progress and result callbacks write into. The forced dialog cannot be cancelled by the
 * user and is closed through dismissForceUpdateDialog. Version strings and messages are read from
 * static fields on two activities.
 */
package com.jalmevik.teamie.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;

import com.jalmevik.teamie.R;
import com.jalmevik.teamie.activity.MainActivity2;
import com.jalmevik.teamie.activity.WelcomeActivity;
import com.jalmevik.teamie.view.base.TMITextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

public class UpdateAPKUtil{

	public static Dialog dialog_force;
	public static ProgressDialog loadingDialog;
	public static Dialog dialog_recommend;

	/**
	 * Prefers the MainActivity2 version pair, then the WelcomeActivity pair, each only when both
	 * strings are non-null and non-empty; otherwise passes nulls, which gives the generic notice.
	 */
	public static void setupForceUpdateDialog(final Context context){
		//获得版本号
		if(MainActivity2.clientVersion!=null&&MainActivity2.getVersion!=null
				&&!MainActivity2.clientVersion.equals("")&&!MainActivity2.getVersion.equals("")){
			setupForceUpdateDialog(context, MainActivity2.clientVersion, MainActivity2.getVersion, MainActivity2.updateMessage);
		}
		else if(WelcomeActivity.clientVersion!=null&&WelcomeActivity.getVersion!=null
				&&!WelcomeActivity.clientVersion.equals("")&&!WelcomeActivity.getVersion.equals("")){
			setupForceUpdateDialog(context, WelcomeActivity.clientVersion, WelcomeActivity.getVersion, WelcomeActivity.updateMessage);
		}
		else setupForceUpdateDialog(context, null, null, null);
	}

	public static void setupForceUpdateDialog(final Context context, final String oldVersion, final String newVersion, final String updateMessage){
		String text;
		// A supplied updateMessage wins; otherwise two versions, say 1.0 and 1.2, produce a
		// current/latest summary followed by the notice; otherwise only the notice is shown.
		if(updateMessage!=null) text =updateMessage;
		else if(oldVersion!=null&&newVersion!=null) text ="当前版本："+oldVersion+"\n最新版本："+newVersion+"\n\n一些新的功能会导致当前版本客户端出现错误，请更新\n";
		else text = "一些新的功能会导致当前版本客户端出现错误，请更新";

		dialog_force = new AlertDialog.Builder(context).create();
		// Back key and outside taps cannot close it, so it stays up until dismissForceUpdateDialog
		// is called.
		dialog_force.setCancelable(false);
		dialog_force.show();
		// show() must come first: showing the dialog installs its default content, and setting the
		// custom layout afterwards replaces it, which the findViewById lookups below depend on.
		dialog_force.getWindow().setContentView(R.layout.alertdialog_simple_message);
		((TMITextView)dialog_force.getWindow().findViewById(R.id.textViewAlertDialogTitle)).setText("当前版本不可用，请下载新版");
		TMITextView textViewText = ((TMITextView)dialog_force.getWindow().findViewById(R.id.textViewAlertDialogText));
		textViewText.setText(text);
		TMITextView button = ((TMITextView)dialog_force.getWindow().findViewById(R.id.button));
		button.setText("立刻下载");
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starting the task before the dialog exists works because its progress and result
				// callbacks are posted to the main thread and run after this handler returns.
				updateAPK(context);
				// The dialog is built only once and never reset here, so later clicks start more
				// downloads that report into the same dialog.
				if(loadingDialog==null){
					loadingDialog = new ProgressDialog(context);
					loadingDialog.setMessage("正在下载新版本...");
					loadingDialog.setCancelable(true);
					loadingDialog.setIndeterminate(false);
					loadingDialog.setMax(100);
					loadingDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					loadingDialog.show();
				}
			}
		});
	}

	public static void dismissForceUpdateDialog(){
		if(dialog_force!=null) {
			dialog_force.dismiss();
			// Nulled so a repeated call does nothing instead of dismissing a stale dialog.
			dialog_force = null;
		}
	}

	public static void setupUpdateDialog(final Context context){

		String text;
		// A null or empty MainActivity2.updateMessage falls back to the default headline.
		if(MainActivity2.updateMessage!=null&&!MainActivity2.updateMessage.equals("")) text ="当前版本："+MainActivity2.updateMessage;
		else text = "Club 有新版本啦！";

		dialog_recommend = new AlertDialog.Builder(context).create();
		dialog_recommend.show();
		dialog_recommend.getWindow().setContentView(R.layout.alertdialog_common);
		((TMITextView)dialog_recommend.getWindow().findViewById(R.id.textViewAlertDialogTitle)).setText("Club 有新版本啦！");
		TMITextView textViewText = ((TMITextView)dialog_recommend.getWindow().findViewById(R.id.textViewAlertDialogText));
		textViewText.setText(text);
		TMITextView buttonLeft = ((TMITextView)dialog_recommend.getWindow().findViewById(R.id.buttonLeft));
		buttonLeft.setText("以后再说");
		buttonLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog_recommend.dismiss();
			}
		});
		TMITextView buttonRight = ((TMITextView)dialog_recommend.getWindow().findViewById(R.id.buttonRight));
		buttonRight.setText("立即更新");
		buttonRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateAPK(context);
				if(loadingDialog==null){
					loadingDialog = new ProgressDialog(context);
					loadingDialog.setMessage("正在下载新版本...");
					loadingDialog.setCancelable(true);
					loadingDialog.setIndeterminate(false);
					loadingDialog.setMax(100);
					loadingDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					loadingDialog.show();
				}
			}
		});
	}
	
	public static void updateAPK(Context context){
    	new downLoadAPK(context).execute();
    }

	/**
	 * Compares signing certificates as sets, ignoring order and duplicates; returns false if the
	 * file cannot be parsed or has no signatures, or the installed package has none or is not
	 * found.
	 */
	private static boolean hasSameSignature(Context context, File file) {
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0) return false;
		try {
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null || installed.signatures.length == 0) return false;
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

    private static class downLoadAPK extends AsyncTask{
        Context context;

        private downLoadAPK(Context context) {
            this.context = context;
        }

        @Override
        protected Object doInBackground(Object[] params) {
			File tmpFile = new File(Environment.getExternalStorageDirectory() + "/Qihai");  
			if(!tmpFile.exists()) tmpFile.mkdirs();
			// Opened without append, so each run overwrites the previous download.
			File file = new File(Environment.getExternalStorageDirectory() + "/Qihaiclub.apk");  
			try {
				URL url = new URL("http://club-app.example/downloadapk");
				try {
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					
					InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(file);
					byte[] buf = new byte[256];
					conn.connect();
					
					double count = 0;
					int numRead;
					long totalSize = 0;
					int fileLength = conn.getContentLength();
					// Only a status below 400 copies the body; otherwise the file stays empty and
					// is rejected by the signature check below.
					if (conn.getResponseCode() < 400) {
						// The loop ends when read returns 0 or less or the stream is null.
						while (count <= 100) {
							if (is != null) {
								numRead = is.read(buf);
								totalSize += (long) numRead;
								// Bytes so far times 100 over the content length, plus one: for
								// 1000 bytes, after the first 256 it is 25600/1000 + 1 = 26;
								// onProgressUpdate caps it at 100.
								publishProgress((int) (totalSize * 100 / fileLength + 1));
								if (numRead > 0)
									fos.write(buf, 0, numRead);
								else {
									break;
								}
							} else {
								break;
							}
						}
					}
					conn.disconnect();
					fos.close();
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
					return Boolean.FALSE;
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}

			// An unreadable or differently signed file is deleted and reported as failure, so the
			// installer never sees it.
			if (!hasSameSignature(context, file)) {
				file.delete();
				return Boolean.FALSE;
			}

			Intent intent = new Intent();
			// Required because the context need not be an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			Uri data = Uri.fromFile(file);
			intent.setDataAndType(data, "application/vnd.android.package-archive");
			context.startActivity(intent);

			return Boolean.TRUE;
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            super.onProgressUpdate(values);
            int percent = (Integer) values[0];
            if(percent > 100) percent = 100;
            loadingDialog.setProgress(percent);
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Any result other than Boolean.TRUE shows the failure message.
            if (Boolean.TRUE.equals(o)) loadingDialog.setMessage("下载已完成，请安装");
            else loadingDialog.setMessage("下载失败，请重试");
        }
    }
}
