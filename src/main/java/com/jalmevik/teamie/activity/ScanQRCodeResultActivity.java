package com.jalmevik.teamie.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import com.jalmevik.teamie.R;
import com.jalmevik.teamie.manager.ThemeManager;
import com.jalmevik.teamie.util.CommonUtil;
import com.jalmevik.teamie.view.base.TMITextView;

public class ScanQRCodeResultActivity extends Activity {
    int type;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeManager.setCurrentTheme(this);
        
        setContentView(R.layout.activity_scan_qr_code_result);
        type = getIntent().getIntExtra("type", 0);
        setupTitleActionBar();
        
        TMITextView textViewResult = (TMITextView)findViewById(R.id.textViewScanResult);
        if (type == 1) {
            textViewResult.setText("扫描成功！\n你现在可以在浏览器上写文章了");
        } else {
            textViewResult.setText("不好意思，失败了");
        }
    }
    
    private void setupTitleActionBar() {
        getActionBar().setDisplayHomeAsUpEnabled(false);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setHomeButtonEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setCustomView(
                LayoutInflater.from(this).inflate(
                        R.layout.actionbar_common_text_with_image_button, null));
        
        ImageButton buttonLeft = (ImageButton) getActionBar().getCustomView().findViewById(R.id.buttonLeft);
        ImageButton buttonRight = (ImageButton) getActionBar().getCustomView().findViewById(R.id.buttonRight);
        TMITextView textViewTitle = (TMITextView) getActionBar().getCustomView().findViewById(R.id.textViewTitle);
        
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        
        if (type == 1) {
            textViewTitle.setText("授权成功");
        } else {
            textViewTitle.setText("授权失败");
        }
        
        buttonRight.setVisibility(View.INVISIBLE);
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
