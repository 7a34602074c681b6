/*
 * Wraps each screen's layout inside activity_base, which also holds a title bar, an error layout
 * and a no-data layout. setContentView inflates the given layout into the content frame and wires
 * the retry button to onRetryClick, which subclasses override. Each show method makes one of the
 * three layouts visible and hides the other two.
 */
package com.ixvirex.base;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valterel.kdapp.R;

/**
 * A screen whose content sits in activity_base beside the error and no-data layouts.
 */
public class BaseNetActivity extends BaseActivity {

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.activity_base);
        FrameLayout content = (FrameLayout) findViewById(R.id.include_contentLayout);
        // attachToRoot is true, so the inflated layout is added to the frame directly.
        LayoutInflater.from(this).inflate(layoutResID, content, true);
        findViewById(R.id.retryBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRetryClick();
            }
        });
    }

    /**
     * Works only after setContentView, since the title views live in activity_base; a null text
     * shows as empty.
     */
    public void setTitleView(String title, String more) {
        ((TextView) findViewById(R.id.include_title_tv)).setText(title == null ? "" : title);
        ((TextView) findViewById(R.id.include_more_tv)).setText(more == null ? "" : more);
    }

    public void showContentLayout() {
        showOnly(R.id.include_contentLayout);
    }

    public void showErrorLayout() {
        showOnly(R.id.errorLayout);
    }

    public void showNoDataLayout() {
        showOnly(R.id.noDataLayout);
    }

    /**
     * The other two get GONE so they take no space; showErrorLayout, for example, shows
     * errorLayout and hides the content and no-data layouts.
     */
    private void showOnly(int id) {
        int[] ids = {R.id.include_contentLayout, R.id.errorLayout, R.id.noDataLayout};
        for (int i : ids) {
            findViewById(i).setVisibility(i == id ? View.VISIBLE : View.GONE);
        }
    }

    /** Called by the error layout's retry button. */
    public void onRetryClick() {
    }
}
