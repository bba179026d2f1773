/*
 * Pull-to-refresh works by turning raw-Y finger movement in onTouchEvent into the layout height of
 * the header text, which the list keeps at the top. The height is the only record of how far the
 * header is pulled. Lifting the finger either starts a refresh or snaps the header back, through
 * resetHeaderHeight. Loading more is driven by the footer, which setAdapter adds, and by this view
 * acting as its own scroll listener. Both routes go through startLoadMore, whose flag stays set
 * until stopLoadMore.
 */
package com.garrono.tusousou.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with pull-down refresh and a "load more" footer.
 * <p>
 * Pulling the top of the list down past the header's height and letting go calls
 * {@link IXListViewListener#onRefresh()} until {@link #stopRefresh()}. While loading more is
 * enabled, a footer "加载更多" ends the list; tapping it, or scrolling the list to its end, calls
 * {@link IXListViewListener#onLoadMore()} until {@link #stopLoadMore()}.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Finger movement is divided by this, so a 90 px pull grows the header by 50 px.
     */
    private static final float OFFSET_RADIO = 1.8f;
    private static final String HEADER_NORMAL = "下拉刷新";
    private static final String HEADER_READY = "松开刷新";
    private static final String HEADER_REFRESHING = "正在刷新...";
    private static final String FOOTER_NORMAL = "加载更多";
    private static final String FOOTER_LOADING = "正在加载...";

    private IXListViewListener mListViewListener;
    /**
     * Holds the caller's listener, because the list's own listener slot is taken by this view.
     */
    private OnScrollListener mScrollListener;

    private LinearLayout mHeaderView;
    private TextView mHeaderText;
    /**
     * Sixty dp in pixels. Releasing with the header taller than this starts a refresh, and while
     * refreshing the header rests at this height.
     */
    private int mHeaderHeight;
    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing = false;

    private LinearLayout mFooterView;
    private TextView mFooterText;
    private boolean mEnablePullLoad = false;
    private boolean mPullLoading = false;
    /**
     * Keeps the footer from being added twice when setAdapter is called again.
     */
    private boolean mFooterAdded = false;

    /**
     * -1 means no gesture is being tracked. The next event seeds it, so its delta is 0.
     */
    private float mLastY = -1;

    public XListView(Context context) {
        super(context);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        // Calls super because this class's override only stores outside listeners.
        super.setOnScrollListener(this);
        mHeaderHeight = dp(context, 60);
        int padding = dp(context, 10);

        // Header: a text whose visible height follows the pull; 0 when not pulled.
        mHeaderView = new LinearLayout(context);
        mHeaderView.setOrientation(LinearLayout.VERTICAL);
        mHeaderView.setGravity(Gravity.BOTTOM);
        mHeaderView.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mHeaderText = new TextView(context);
        mHeaderText.setGravity(Gravity.CENTER);
        mHeaderText.setTextColor(Color.GRAY);
        mHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mHeaderText.setText(HEADER_NORMAL);
        // Height 0 hides the header. This layout height is what getHeaderVisibleHeight reads and
        // setHeaderVisibleHeight changes.
        mHeaderView.addView(mHeaderText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        addHeaderView(mHeaderView, null, false);

        // Footer: "加载更多", hidden until loading more is enabled.
        mFooterView = new LinearLayout(context);
        mFooterView.setOrientation(LinearLayout.VERTICAL);
        mFooterView.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mFooterText = new TextView(context);
        mFooterText.setGravity(Gravity.CENTER);
        mFooterText.setTextColor(Color.GRAY);
        mFooterText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mFooterText.setPadding(padding, padding, padding, padding);
        mFooterText.setText(FOOTER_NORMAL);
        mFooterView.addView(mFooterText, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Only the text is hidden. The footer view itself stays in the list once it has been
        // added.
        mFooterText.setVisibility(View.GONE);
    }

    private static int dp(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer goes last, after any header the caller added.
        if (!mFooterAdded) {
            mFooterAdded = true;
            // The footer is added before super.setAdapter, so the adapter the list builds includes
            // it.
            addFooterView(mFooterView, null, false);
        }
        super.setAdapter(adapter);
    }

    public void setXListViewListener(IXListViewListener l) {
        mListViewListener = l;
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        // Disabling drops a refresh in progress without telling the listener, and collapses the
        // header.
        if (!enable) {
            mPullRefreshing = false;
            setHeaderVisibleHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (enable) {
            // Enabling clears any load in progress, so the next tap or scroll to the end fires
            // again.
            mPullLoading = false;
            mFooterText.setText(FOOTER_NORMAL);
            mFooterText.setVisibility(View.VISIBLE);
            mFooterView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoadMore();
                }
            });
        } else {
            mFooterText.setVisibility(View.GONE);
            mFooterView.setOnClickListener(null);
            // Setting a null listener leaves the view clickable, so clickable is turned off
            // separately.
            mFooterView.setClickable(false);
        }
    }

    /** Ends a refresh: the header goes away. */
    public void stopRefresh() {
        // Does nothing unless a refresh is running, so extra calls change nothing.
        if (mPullRefreshing) {
            mPullRefreshing = false;
            mHeaderText.setText(HEADER_NORMAL);
            setHeaderVisibleHeight(0);
        }
    }

    /** Ends a load: the footer shows "加载更多" again. */
    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            mFooterText.setText(FOOTER_NORMAL);
        }
    }

    private void startLoadMore() {
        // This guard lets a footer tap and a scroll to the end call onLoadMore at most once until
        // stopLoadMore.
        if (!mEnablePullLoad || mPullLoading) {
            return;
        }
        mPullLoading = true;
        mFooterText.setText(FOOTER_LOADING);
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    private int getHeaderVisibleHeight() {
        return mHeaderText.getLayoutParams().height;
    }

    private void setHeaderVisibleHeight(int height) {
        ViewGroup.LayoutParams lp = mHeaderText.getLayoutParams();
        // Negative heights from pulling back up are clamped to 0. The layout is only redone when
        // the height actually changes.
        int h = Math.max(0, height);
        if (lp.height != h) {
            lp.height = h;
            mHeaderText.setLayoutParams(lp);
        }
    }

    private void updateHeaderHeight(float delta) {
        // With 40 px showing and a delta of 30, the header becomes 70. Above mHeaderHeight the
        // text switches to release-to-refresh.
        setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
        if (!mPullRefreshing) {
            mHeaderText.setText(getHeaderVisibleHeight() > mHeaderHeight ? HEADER_READY : HEADER_NORMAL);
        }
        // Pins the list to its first row so the growing header stays on screen.
        setSelection(0);
    }

    private void resetHeaderHeight() {
        int height = getHeaderVisibleHeight();
        // While refreshing, a taller header shrinks to mHeaderHeight and a shorter one is left as
        // it is. Otherwise the header collapses.
        if (mPullRefreshing && height > mHeaderHeight) {
            setHeaderVisibleHeight(mHeaderHeight);
        } else if (!mPullRefreshing) {
            setHeaderVisibleHeight(0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // The header grows when pulling down at the top. It also follows any movement
                // while already showing, so pushing up shrinks it.
                if (mEnablePullRefresh && getFirstVisiblePosition() == 0
                        && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                }
                break;
            // Up, cancel and any other action end the gesture.
            default:
                mLastY = -1;
                if (getFirstVisiblePosition() == 0) {
                    // A refresh needs a listener. Without one the header just collapses.
                    if (mEnablePullRefresh && !mPullRefreshing && getHeaderVisibleHeight() > mHeaderHeight
                            && mListViewListener != null) {
                        mPullRefreshing = true;
                        mHeaderText.setText(HEADER_REFRESHING);
                        mListViewListener.onRefresh();
                    }
                    resetHeaderHeight();
                }
                break;
        }
        // The list still gets every event, so normal scrolling works alongside the pull.
        return super.onTouchEvent(ev);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mScrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Scrolled to the end, with rows besides the header and footer: load the next page.
        if (scrollState == SCROLL_STATE_IDLE && mEnablePullLoad && !mPullLoading
                && getCount() > getHeaderViewsCount() + getFooterViewsCount()
                && getLastVisiblePosition() >= getCount() - 1) {
            startLoadMore();
        }
        // The caller's listener hears every state change after this view's own check.
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
