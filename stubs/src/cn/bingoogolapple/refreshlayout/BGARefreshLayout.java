// Stand-in for the cn.bingoogolapple refreshlayout library: pull down to refresh and load more at the end of a list.
package cn.bingoogolapple.refreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class BGARefreshLayout extends LinearLayout {
    public interface BGARefreshLayoutDelegate {
        void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout);

        /** Returns true while more data is being loaded, until endLoadingMore. */
        boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout);
    }

    private BGARefreshLayoutDelegate delegate;
    private BGAMoocStyleRefreshViewHolder holder;
    private View header;
    private TextView footer;
    private AbsListView list;
    // gestureLoaded: the current touch gesture has already started a load, so the scroll-idle that
    // ends the same gesture starts none.
    private boolean showLoadingMoreView, refreshing, loadingMore, downAtTop, downAtEnd, gestureLoaded;
    private float downY;

    public BGARefreshLayout(Context context) {
        this(context, null);
    }

    public BGARefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof AbsListView) {
                list = (AbsListView) getChildAt(i);
            }
        }
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && atEnd() && !gestureLoaded) {
                    beginLoadingMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
            }
        });
    }

    public void setDelegate(BGARefreshLayoutDelegate delegate) {
        this.delegate = delegate;
    }

    public void setRefreshViewHolder(BGAMoocStyleRefreshViewHolder refreshViewHolder) {
        holder = refreshViewHolder;
        if (header != null) {
            removeView(header);
        }
        header = holder.getRefreshHeaderView();
        header.setVisibility(refreshing ? VISIBLE : GONE);
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setIsShowLoadingMoreView(boolean isShow) {
        showLoadingMoreView = isShow;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            gestureLoaded = false;
            downAtTop = atTop();
            downAtEnd = atEnd();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            // The library's header follows the finger during the drag, but this stub compares only
            // the whole swipe on release. For example, at density 2 the minimum is 120 px, so a
            // 150 px downward swipe begun at the top refreshes, and a 150 px upward swipe begun at
            // the end loads more.
            float dy = ev.getY() - downY;
            float min = 60 * getResources().getDisplayMetrics().density;
            if (dy > min && downAtTop) {
                beginRefreshing();
            } else if (-dy > min && downAtEnd) {
                beginLoadingMore();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public void beginRefreshing() {
        if (refreshing || loadingMore) {
            return;
        }
        refreshing = true;
        if (header != null) {
            header.setVisibility(VISIBLE);
        }
        if (delegate != null) {
            delegate.onBGARefreshLayoutBeginRefreshing(this);
        }
    }

    public void endRefreshing() {
        refreshing = false;
        if (header != null) {
            header.setVisibility(GONE);
        }
    }

    private void beginLoadingMore() {
        if (refreshing || loadingMore || delegate == null || holder == null || !holder.loadingMoreEnabled) {
            return;
        }
        gestureLoaded = true;
        if (delegate.onBGARefreshLayoutBeginLoadingMore(this)) {
            loadingMore = true;
            // Only a ListView gets the loading footer here, and it is a plain text row, unlike the
            // library's own footer view.
            if (showLoadingMoreView && list instanceof ListView) {
                if (footer == null) {
                    footer = new TextView(getContext());
                    footer.setText("加载中...");
                    footer.setGravity(Gravity.CENTER);
                }
                ((ListView) list).addFooterView(footer);
            }
        }
    }

    public void endLoadingMore() {
        if (loadingMore && footer != null) {
            ((ListView) list).removeFooterView(footer);
        }
        loadingMore = false;
    }

    private boolean atTop() {
        return list.getChildCount() == 0
                || list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
    }

    private boolean atEnd() {
        return list.getCount() > 0 && list.getLastVisiblePosition() == list.getCount() - 1;
    }
}
