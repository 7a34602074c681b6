/*
 * Shows the service terms from activity_service under a title bar whose back button closes the
 * screen; the right-hand title text is blanked.
 */
package com.ixvirex.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixvirex.base.BaseActivity;
import com.valterel.kdapp.R;

/**
 * The service terms, opened from the register screen.
 */
public class ServiceActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service);
        findViewById(R.id.include_backBtn).setOnClickListener(this);
        ((TextView) findViewById(R.id.include_title_tv)).setText("服务条款");
        ((TextView) findViewById(R.id.include_more_tv)).setText("");
    }

    @Override
    public void onClick(View v) {
        // Only the back button has this listener, so this is the only click handled.
        if (v.getId() == R.id.include_backBtn) {
            finish();
        }
    }
}
