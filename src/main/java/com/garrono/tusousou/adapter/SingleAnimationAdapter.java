package com.garrono.tusousou.adapter;

import android.animation.Animator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * This implementation of {@link AnimationAdapter} is a convenience for adding only a single animation
 * effect to {@link android.view.View}s managed by the wrapped {@link android.widget.BaseAdapter}.
 */
public abstract class SingleAnimationAdapter extends AnimationAdapter {

    public SingleAnimationAdapter(BaseAdapter baseAdapter) {
        super(baseAdapter);
    }

    /**
     * This wraps the single animator in a one-element array, so subclasses only implement
     * getAnimator and never build the array themselves.
     */
    @Override
    public Animator[] getAnimators(ViewGroup parent, View view) {
        return new Animator[]{getAnimator(parent, view)};
    }

    /**
     * Returns a {@link Animator}, which will be applied to the given {@link View}
     *
     * @param parent The {@link ViewGroup} the view will be attached to
     * @param view   The View to animate
     * @return A {@link Animator}, which will be applied to the given {@link View}
     */
    protected abstract Animator getAnimator(ViewGroup parent, View view);
}
