package com.garrono.tusousou.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.database.DataSetObserver;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * Wraps a BaseAdapter and animates each row in the first time it is shown: it fades in while
 * the animators of {@link #getAnimators} run. Rows shown together start one after another, the
 * very first after the initial delay. Everything else is the wrapped adapter's: its data changes
 * reach the list directly.
 * <p>
 * Call {@link #setAbsListView} before the adapter is set on the list.
 */
public abstract class AnimationAdapter extends BaseAdapter {

    private static final long DEFAULT_INITIAL_DELAY_MILLIS = 150;
    private static final long DELAY_BETWEEN_MILLIS = 100;
    private static final long ANIMATION_DURATION_MILLIS = 300;

    private final BaseAdapter mDecoratedBaseAdapter;
    private AbsListView mAbsListView;
    private long mInitialDelayMillis = DEFAULT_INITIAL_DELAY_MILLIS;
    private int mLastAnimatedPosition = -1;
    private long mLastAnimationStartMillis = -1;
    private final Map<View, Animator> mRunningAnimators = new HashMap<View, Animator>();

    public AnimationAdapter(BaseAdapter baseAdapter) {
        mDecoratedBaseAdapter = baseAdapter;
    }

    /** The list this adapter is shown in; rows are animated only once it is set. */
    public void setAbsListView(AbsListView listView) {
        mAbsListView = listView;
    }

    /** Delay before the first row starts its animation. */
    public void setInitialDelayMillis(long delayMillis) {
        mInitialDelayMillis = delayMillis;
    }

    /**
     * @return the animators to play on a row that is shown for the first time (besides the fade in)
     */
    public abstract Animator[] getAnimators(ViewGroup parent, View view);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView != null) {
            cancelAnimation(convertView);
        }
        View view = mDecoratedBaseAdapter.getView(position, convertView, parent);
        if (mAbsListView != null && parent == mAbsListView && position > mLastAnimatedPosition) {
            mLastAnimatedPosition = position;
            animateView(parent, view);
        }
        return view;
    }

    private void cancelAnimation(View view) {
        Animator running = mRunningAnimators.remove(view);
        if (running != null) {
            running.cancel();
        }
        view.setAlpha(1f);
        view.setTranslationX(0f);
        view.setTranslationY(0f);
    }

    private void animateView(ViewGroup parent, final View view) {
        Animator[] childAnimators = getAnimators(parent, view);
        Animator[] all = new Animator[childAnimators.length + 1];
        System.arraycopy(childAnimators, 0, all, 0, childAnimators.length);
        all[childAnimators.length] = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(all);
        set.setDuration(ANIMATION_DURATION_MILLIS);
        set.setStartDelay(nextStartDelay());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mRunningAnimators.get(view) == animation) {
                    mRunningAnimators.remove(view);
                }
            }
        });
        // Hidden while it waits for its turn.
        view.setAlpha(0f);
        mRunningAnimators.put(view, set);
        set.start();
    }

    private long nextStartDelay() {
        long now = SystemClock.uptimeMillis();
        long start;
        if (mLastAnimationStartMillis == -1) {
            start = now + mInitialDelayMillis;
        } else {
            start = Math.max(now, mLastAnimationStartMillis + DELAY_BETWEEN_MILLIS);
        }
        mLastAnimationStartMillis = start;
        return start - now;
    }

    @Override
    public int getCount() {
        return mDecoratedBaseAdapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return mDecoratedBaseAdapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return mDecoratedBaseAdapter.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return mDecoratedBaseAdapter.hasStableIds();
    }

    @Override
    public int getViewTypeCount() {
        return mDecoratedBaseAdapter.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return mDecoratedBaseAdapter.getItemViewType(position);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return mDecoratedBaseAdapter.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return mDecoratedBaseAdapter.isEnabled(position);
    }

    @Override
    public boolean isEmpty() {
        return mDecoratedBaseAdapter.isEmpty();
    }

    @Override
    public void notifyDataSetChanged() {
        mDecoratedBaseAdapter.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        mDecoratedBaseAdapter.notifyDataSetInvalidated();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        mDecoratedBaseAdapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mDecoratedBaseAdapter.unregisterDataSetObserver(observer);
    }
}
