package com.garrono.tusousou.view;

import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garrono.tusousou.bean.ViewPagerDataBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The home banner: a (platform) fragment holding a ViewPager of pictures with a row of dots.
 * <p>
 * In cycle mode the views given to {@link #setData} carry a copy of the last picture in front and
 * of the first one at the end (for pictures A, B, C: C, A, B, C, A); reaching a copy jumps to the
 * picture it copies, so the banner goes round. With the wheel on, it moves on by itself every
 * {@link #setTime time} ms. A tap on a picture calls the listener with its item and the pager
 * position (in cycle mode the item's index + 1).
 */
public class CycleViewPager extends Fragment implements ViewPager.OnPageChangeListener {

    public interface ImageCycleViewListener {
        void onImageClick(ViewPagerDataBean info, int position, View imageView);
    }

    private static final int DEFAULT_TIME = 5000;

    private ViewPager viewPager;
    private LinearLayout indicatorLayout;
    private final List<ImageView> imageViews = new ArrayList<ImageView>();
    private List<ViewPagerDataBean> infos = new ArrayList<ViewPagerDataBean>();
    private final List<ImageView> indicators = new ArrayList<ImageView>();
    private ImageCycleViewListener imageCycleViewListener;
    private ViewPagerAdapter adapter;

    private boolean isCycle = false;
    private boolean isWheel = false;
    private boolean isScrolling = false;
    private int time = DEFAULT_TIME;
    private int currentPosition = 0;
    private boolean hasData = false;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable wheelRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isWheel || viewPager == null || imageViews.size() < 2) {
                return;
            }
            if (!isScrolling) {
                if (viewPager.getCurrentItem() != currentPosition) {
                    // Still on a copy (the last move hasn't settled): go to the picture it copies.
                    viewPager.setCurrentItem(currentPosition, false);
                }
                int next = currentPosition + 1;
                if (next >= imageViews.size()) {
                    next = isCycle ? 1 : 0;
                }
                viewPager.setCurrentItem(next, true);
            }
            handler.postDelayed(this, time);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        FrameLayout root = new FrameLayout(context);

        viewPager = new ViewPager(context);
        root.addView(viewPager, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        viewPager.addOnPageChangeListener(this);

        indicatorLayout = new LinearLayout(context);
        indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout.LayoutParams indicatorParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.RIGHT);
        int margin = dp(context, 8);
        indicatorParams.setMargins(margin, margin, margin, margin);
        root.addView(indicatorLayout, indicatorParams);

        if (hasData) {
            showData();
        }
        return root;
    }

    /**
     * Shows the pictures (in cycle mode with their two copies, see the class comment).
     *
     * @param views    the pages
     * @param list     the items the pictures stand for, without copies
     * @param listener hears taps on a picture
     */
    public void setData(List<ImageView> views, List<ViewPagerDataBean> list, ImageCycleViewListener listener) {
        imageViews.clear();
        if (views != null) {
            imageViews.addAll(views);
        }
        infos = list == null ? new ArrayList<ViewPagerDataBean>() : list;
        imageCycleViewListener = listener;
        hasData = true;
        if (viewPager != null) {
            showData();
        }
    }

    private void showData() {
        Context context = viewPager.getContext();
        for (int i = 0; i < imageViews.size(); i++) {
            final int page = i;
            imageViews.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (imageCycleViewListener == null) {
                        return;
                    }
                    int index = isCycle ? page - 1 : page;
                    if (index < 0 || index >= infos.size()) {
                        return;
                    }
                    imageCycleViewListener.onImageClick(infos.get(index), page, v);
                }
            });
        }

        int dotCount = isCycle ? Math.max(0, imageViews.size() - 2) : imageViews.size();
        indicatorLayout.removeAllViews();
        indicators.clear();
        int size = dp(context, 8);
        int gap = dp(context, 3);
        for (int i = 0; i < dotCount; i++) {
            ImageView dot = new ImageView(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(gap, 0, gap, 0);
            indicatorLayout.addView(dot, lp);
            indicators.add(dot);
        }

        adapter = new ViewPagerAdapter();
        viewPager.setAdapter(adapter);
        currentPosition = isCycle && imageViews.size() > 2 ? 1 : 0;
        viewPager.setCurrentItem(currentPosition, false);
        setIndicator(isCycle ? currentPosition - 1 : currentPosition);
        restartWheel();
    }

    public void setCycle(boolean cycle) {
        isCycle = cycle;
    }

    public boolean isCycle() {
        return isCycle;
    }

    /** Turns the automatic moving on or off. */
    public void setWheel(boolean wheel) {
        isWheel = wheel;
        restartWheel();
    }

    /** Time in ms between two automatic moves. */
    public void setTime(int time) {
        this.time = time;
        restartWheel();
    }

    /** Puts the row of dots in the middle under the pictures. */
    public void setIndicatorCenter() {
        if (indicatorLayout == null) {
            return;
        }
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) indicatorLayout.getLayoutParams();
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        indicatorLayout.setLayoutParams(lp);
    }

    private void restartWheel() {
        handler.removeCallbacks(wheelRunnable);
        if (isWheel && hasData && viewPager != null) {
            handler.postDelayed(wheelRunnable, time);
        }
    }

    private void setIndicator(int selected) {
        for (int i = 0; i < indicators.size(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == selected ? 0xFFFFFFFF : 0x88888888);
            indicators.get(i).setImageDrawable(dot);
        }
    }

    @Override
    public void onPageSelected(int position) {
        int max = imageViews.size() - 1;
        currentPosition = position;
        if (isCycle && max >= 2) {
            // A copy: the page to show once the move has ended.
            if (position == 0) {
                currentPosition = max - 1;
            } else if (position == max) {
                currentPosition = 1;
            }
            setIndicator(currentPosition - 1);
        } else {
            setIndicator(currentPosition);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            isScrolling = true;
            return;
        }
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            if (isScrolling) {
                isScrolling = false;
                restartWheel();
            }
            if (viewPager != null && viewPager.getCurrentItem() != currentPosition) {
                viewPager.setCurrentItem(currentPosition, false);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onDestroyView() {
        handler.removeCallbacks(wheelRunnable);
        viewPager = null;
        indicatorLayout = null;
        super.onDestroyView();
    }

    private static int dp(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    private class ViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView view = imageViews.get(position);
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
