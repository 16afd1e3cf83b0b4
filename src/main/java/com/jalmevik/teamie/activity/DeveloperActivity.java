/*
 * Developer screen that changes the server address at runtime and asks the server which request
 * codes it marks deprecated or unsupported. The address field writes the static
 * NetworkUtil.TEAMIE_SERVER_ADDR. onCreate fills mURIList by reflection with the int value of each
 * readable declared field of RequestUri, and the check button posts that list under request code
 * 152. The reply is written to the responseToCheckURI text view as PASS, a warning list or an
 * error list. At start it also toasts whether the push agent is enabled and puts a digest string
 * into the same text view.
 */
package com.jalmevik.teamie.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalmevik.common.Digests;
import com.jalmevik.common.StringUtil;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.TeamieApplication;
import com.jalmevik.teamie.manager.ThemeManager;
import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.protocol.request.RequestCheckClientUri;
import com.jalmevik.teamie.protocol.response.ResponseCheckClientUri;
import com.jalmevik.teamie.util.AESUtil;
import com.jalmevik.teamie.util.CommonUtil;
import com.jalmevik.teamie.util.ToastUtil;
import com.jalmevik.teamie.view.base.TMITextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class DeveloperActivity extends Activity{

	/**
	 * Filled at the end of onCreate, before any click can run, so the check button always posts
	 * the complete list.
	 */
	List<Integer> mURIList = new ArrayList<Integer>();
	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeManager.setCurrentTheme(this);
		setContentView(R.layout.activity_developer);
		final EditText edtIP = (EditText)findViewById(R.id.edtIP);
		edtIP.setText(NetworkUtil.TEAMIE_SERVER_ADDR);
		final TMITextView textViewUri = (TMITextView)findViewById(R.id.responseToCheckURI);
		ToastUtil.show(DeveloperActivity.this, TeamieApplication.mPushAgent.isEnabled()+"");
		Button btnIP = (Button)findViewById(R.id.btnIP);
		btnIP.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Writes the shared static field straight from the text field and toasts the
				// stored value back.
				NetworkUtil.TEAMIE_SERVER_ADDR = edtIP.getText().toString();
				ToastUtil.show(getApplicationContext(), NetworkUtil.TEAMIE_SERVER_ADDR);
			}
		});
		
		Button btnUri = (Button)findViewById(R.id.btnCheckUri);
		btnUri.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Sends the codes gathered by reflection for the server to classify.
				RequestCheckClientUri req = new RequestCheckClientUri(mURIList);
				NetworkUtil.asyncPost(152, req, new AsyncHttpResponseHandler() {	
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,Throwable error) {
					
						
					}
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String jsonData = new String(responseBody);
						ResponseCheckClientUri resp = new Gson().fromJson(jsonData, ResponseCheckClientUri.class);
						// Nothing is shown unless both lists are present in the reply.
						if(resp!=null
						   &&resp.deprecatedUriList!=null
						   &&resp.unsuportingUriList!=null){
							boolean NoDeprecated = false;
							boolean NoUnsuporting = false;
							if(resp.deprecatedUriList.size()==0){
								NoDeprecated = true;
							}
							if(resp.unsuportingUriList.size()==0){
								NoUnsuporting = true;
							}
							// Both lists empty gives PASS; only deprecated entries give "Warning:
							// " followed by each entry and " ; " (deprecated [12] gives "Warning:
							// 12 ; "); any unsupported entry gives the error text listing only the
							// unsupported codes.
							if(NoDeprecated&&NoUnsuporting){
								textViewUri.setText("PASS");
							}else if(NoUnsuporting){
								String str = "Warning: ";
								for(int i=0;i<resp.deprecatedUriList.size();i++){
									str = str + resp.deprecatedUriList.get(i) +" ; ";
								}
								textViewUri.setText(str);
							}else{
								String str = "【ERROR】: ";
								for(int i=0;i<resp.unsuportingUriList.size();i++){
									str = str + resp.unsuportingUriList.get(i) +" ; ";
								}
								textViewUri.setText(str);
							}
						}
					}
				});
			}
		});
		
		String str = "";
		try {
			AESUtil.encrypt("1");
			// Uppercase hex of an MD5 of a fixed input, passed again through Digests.md5 with
			// fixed extra arguments; it stays on screen until a check result replaces it.
			str = StringUtil.parseByte2HexStr(Digests.md5((StringUtil.parseByte2HexStr(Digests.md5("123456".getBytes())).toUpperCase()).getBytes(), "SALT_PLACEHOLDER".getBytes(), 3)).toUpperCase();
		} catch (Exception e) {	
			e.printStackTrace();
		}
		textViewUri.setText(str);
		
		// Loads the request-code class by name so the list covers every code it declares.
		Class c = null;
		try {
			c = Class.forName("com.jalmevik.teamie.protocol.RequestUri");
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}
		Object catInstance = null;
		if (c != null) {
			try {
				catInstance = c.newInstance();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		Field[] fields = c.getDeclaredFields();
		// Values are added in getDeclaredFields order, which Java does not guarantee; a field that
		// cannot be accessed throws IllegalAccessException, which is printed, and that field is
		// skipped.
		for (Field f : fields) {
			// Prints each field name to standard output as it is read.
			System.out.println("该类的内部变量有:" + f.getName());
			try {
				mURIList.add(f.getInt(catInstance));
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		CommonUtil.whenOnResume(DeveloperActivity.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		CommonUtil.whenOnPause(DeveloperActivity.this);
	}
	
	@Override
	public void startActivity(Intent intent) {
		// Activities started from here scale in over this screen.
		super.startActivity(intent);
		overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
	}

	@Override
	public void finish() {
		super.finish();
		// Set after super.finish() so that leaving this screen plays the scale-out animation.
		overridePendingTransition(0, R.anim.scale_out);
	}
	
	
	
	
}
