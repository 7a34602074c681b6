/*
 * Opens the audio order screen for a result, with a blank title and blank right-hand title-bar
 * text.
 */
package com.ixvirex.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixvirex.base.BaseActivity;
import com.valterel.kdapp.R;

public class AudioOrderActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_order_audio);

        initView();
        
    }

    private void initView() {
       
        findViewById(R.id.include_backBtn).setOnClickListener(this);
        ((TextView)findViewById(R.id.include_title_tv)).setText("");
        ((TextView)findViewById(R.id.include_more_tv)).setText("");
        // The right-hand title text is wired to onClick, whose body is empty, so neither it nor
        // the back button reacts to clicks here.
        findViewById(R.id.include_more_tv).setOnClickListener(this);
    }

    public static void startAudioActivity(Activity activity,int code){
        Intent intent = new Intent(activity, AudioOrderActivity.class);
        // The request code is handed back to the caller's onActivityResult when this screen
        // closes.
        activity.startActivityForResult(intent, code); 
    }
    
    @Override
    public void onClick(View v) {
    }
    
}
