/*
 * Shows a static about screen whose shared title bar reads 关于, with empty right-hand text and a
 * back button that simply returns.
 */
package com.ixvirex.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixvirex.base.BaseActivity;
import com.valterel.kdapp.R;

public class AboutActivity extends BaseActivity implements View.OnClickListener { 

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about); 
        
        initView();
    }

    private void initView() {
        
        findViewById(R.id.include_backBtn).setOnClickListener(this);
        ((TextView)findViewById(R.id.include_title_tv)).setText("关于");
        ((TextView)findViewById(R.id.include_more_tv)).setText("");
    }
    
    /**
     * Uses plain startActivity, not for result, so the caller gets no result code back.
     */
    public static void startAbout(Activity activity){
        Intent intent = new Intent(activity, AboutActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered in initView, so it is the one click handled here.
        if(v.getId() == R.id.include_backBtn) onBackPressed();
    }
}
