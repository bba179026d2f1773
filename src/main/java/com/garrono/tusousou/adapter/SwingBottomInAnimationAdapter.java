package com.garrono.tusousou.adapter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Rows slide up from the bottom of the list (and fade in) the first time they are shown.
 */
public class SwingBottomInAnimationAdapter extends SingleAnimationAdapter {

    public SwingBottomInAnimationAdapter(BaseAdapter baseAdapter) {
        super(baseAdapter);
    }

    @Override
    protected Animator getAnimator(ViewGroup parent, View view) {
        float from = parent.getMeasuredHeight() > 0 ? parent.getMeasuredHeight() : view.getMeasuredHeight();
        return ObjectAnimator.ofFloat(view, "translationY", from, 0f);
    }
}
