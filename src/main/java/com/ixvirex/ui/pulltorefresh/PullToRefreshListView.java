/*
 * Adds the header and footer as list rows in the constructor and keeps the header hidden until a
 * pull or refresh. Touch handling tracks a pull that starts with the first row visible and no
 * refresh running, updates the hint while dragging, and refreshes on release past the threshold.
 * The owner ends a refresh with stopRefresh and resets the footer text with stopLoadMore. While
 * mRefreshing is true, new pulls and footer loads are ignored.
 */
package com.ixvirex.ui.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valterel.kdapp.R;

/**
 * A ListView that refreshes when pulled down at the top (or on startRefreshing()), and asks for
 * more when its footer is tapped.
 */
public class PullToRefreshListView extends ListView {

    /** How far (dp) the list must be pulled before letting go refreshes it. */
    private static final int PULL_DISTANCE = 60;

    private View mHeaderView;
    private TextView mHeaderHintTv;
    private View mHeaderProgress;
    private TextView mFooterHintTv;

    private IPullToRefresh.OnRefreshListener mListener = null;

    private boolean mRefreshing = false;
    /**
     * True from a down event that may start a pull until that gesture ends.
     */
    private boolean mPulling = false;
    /**
     * Y of the down event in pixels; the pull distance is measured from here.
     */
    private float mStartY = 0;
    private int mPullDistance;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Threshold in pixels: 60 dp at density 2.0 is 120 px.
        mPullDistance = (int) (PULL_DISTANCE * context.getResources().getDisplayMetrics().density);

        // The header sits in a wrapper so that hiding it leaves a zero-height row.
        LinearLayout headerWrapper = new LinearLayout(context);
        // Inflated with the wrapper as parent but not attached, so it gets LinearLayout params
        // before being added.
        mHeaderView = LayoutInflater.from(context).inflate(R.layout.xlistview_header, headerWrapper, false);
        headerWrapper.addView(mHeaderView);
        mHeaderHintTv = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
        mHeaderProgress = mHeaderView.findViewById(R.id.xlistview_header_progressbar);
        // Added as a row that cannot be selected and carries no data.
        addHeaderView(headerWrapper, null, false);

        View footer = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, this, false);
        mFooterHintTv = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Footer taps are ignored while a refresh runs.
                if (mListener != null && !mRefreshing) {
                    mListener.onLoadMore();
                }
            }
        });
        addFooterView(footer, null, false);

        // The list starts with the header hidden.
        resetHeader();
    }

    public void setOnRefreshListener(IPullToRefresh.OnRefreshListener listener) {
        mListener = listener;
    }

    /** Shows the loading header and calls onRefresh. */
    public void startRefreshing() {
        mRefreshing = true;
        mHeaderView.setVisibility(View.VISIBLE);
        mHeaderProgress.setVisibility(View.VISIBLE);
        mHeaderHintTv.setText(R.string.xlistview_header_hint_loading);
        // Scrolls to the top so the loading header is in view.
        setSelection(0);
        if (mListener != null) {
            // The listener runs right away, and the list stays in the refreshing state until the
            // owner calls stopRefresh.
            mListener.onRefresh();
        }
    }

    public void stopRefresh() {
        mRefreshing = false;
        resetHeader();
    }

    public void stopLoadMore() {
        // Only resets the text; the footer's visibility is left as it is.
        mFooterHintTv.setText(R.string.xlistview_footer_hint_normal);
    }

    private void resetHeader() {
        mHeaderHintTv.setText(R.string.xlistview_header_hint_normal);
        mHeaderProgress.setVisibility(View.GONE);
        mHeaderView.setVisibility(View.GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A pull can start only when the first row (the header) is visible and nothing is
                // loading.
                mPulling = !mRefreshing && getFirstVisiblePosition() == 0;
                mStartY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mPulling) {
                    float dy = ev.getY() - mStartY;
                    // Dragging back above the start hides the header again; the header only shows
                    // or hides and is not resized with the drag.
                    mHeaderView.setVisibility(dy > 0 ? View.VISIBLE : View.GONE);
                    mHeaderHintTv.setText(dy > mPullDistance
                            ? R.string.xlistview_header_hint_ready
                            : R.string.xlistview_header_hint_normal);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPulling) {
                    mPulling = false;
                    // A cancel never refreshes. A release more than mPullDistance below the start
                    // does, for example 130 px past a 120 px threshold.
                    if (ev.getAction() == MotionEvent.ACTION_UP && ev.getY() - mStartY > mPullDistance) {
                        startRefreshing();
                    } else {
                        resetHeader();
                    }
                }
                break;
        }
        // Every event still reaches ListView, so the list keeps scrolling normally during a pull.
        return super.onTouchEvent(ev);
    }
}
