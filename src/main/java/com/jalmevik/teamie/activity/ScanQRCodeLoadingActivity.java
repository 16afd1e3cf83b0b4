package com.jalmevik.teamie.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.jalmevik.teamie.R;
import com.jalmevik.teamie.manager.ThemeManager;
import com.jalmevik.teamie.util.CommonUtil;

public class ScanQRCodeLoadingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int hideStatusBarFlag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setFlags(hideStatusBarFlag, hideStatusBarFlag);
        
        super.onCreate(savedInstanceState);
        ThemeManager.setCurrentTheme(this);
        
        setContentView(R.layout.activity_scan_qr_code_loading);
        
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                Intent i = new Intent(ScanQRCodeLoadingActivity.this, ScanQRCodeActivity.class);
                startActivity(i);
                finish();
            }
        }, 200);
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
    
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.scale_out);
    }

}
