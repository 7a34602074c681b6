/*
 * Shows the trade records in two tabs, each backed by a fresh FragmentOrder that gets its tab
 * number in the "tab" argument. onCreate sets the title and opens tab 0. A tab tap swaps in a new
 * fragment only when that tab is not already selected, and the back button finishes the screen.
 */
package com.ixvirex.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixvirex.base.BaseActivity;
import com.valterel.kdapp.R;

/**
 * Order records: tab_take shows FragmentOrder with tab 0, tab_pre with tab 1.
 */
public class OrderListActivity extends BaseActivity implements View.OnClickListener {

    private View takeTab;
    private View preTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        findViewById(R.id.include_backBtn).setOnClickListener(this);
        ((TextView) findViewById(R.id.include_title_tv)).setText("交易记录");
        ((TextView) findViewById(R.id.include_more_tv)).setText("");
        takeTab = findViewById(R.id.tab_take);
        preTab = findViewById(R.id.tab_pre);
        takeTab.setOnClickListener(this);
        preTab.setOnClickListener(this);
        showTab(0);
    }

    private void showTab(int tab) {
        // The selected state marks the active tab, and onClick checks it to avoid reloading that
        // tab.
        takeTab.setSelected(tab == 0);
        preTab.setSelected(tab == 1);
        FragmentOrder fragment = new FragmentOrder();
        Bundle args = new Bundle();
        args.putInt("tab", tab);
        fragment.setArguments(args);
        // replace drops the previous fragment in order_frame, so each switch starts its list over.
        getSupportFragmentManager().beginTransaction().replace(R.id.order_frame, fragment).commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.include_backBtn:
                finish();
                break;
            case R.id.tab_take:
                if (!takeTab.isSelected()) {
                    showTab(0);
                }
                break;
            case R.id.tab_pre:
                if (!preTab.isSelected()) {
                    showTab(1);
                }
                break;
        }
    }
}
