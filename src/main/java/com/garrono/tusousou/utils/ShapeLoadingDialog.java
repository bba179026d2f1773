/*
 * Builds a loading dialog in code: a vertical panel with a spinner above a white line of text, on
 * a rounded dark background, in a window with no title.
 */
package com.garrono.tusousou.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The loading dialog shown while a request runs: a spinner with a line of text below it, on a
 * dark rounded panel.
 */
public class ShapeLoadingDialog extends Dialog {

    private TextView loadingText;

    public ShapeLoadingDialog(Context context) {
        super(context);
        // The window accepts feature requests only before content is set, so this must come before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Sizes are given in dp and turned into pixels by dip2px, so the padding, corners and gap
        // keep their look across screen densities.
        int padding = CommonUtil.dip2px(context, 20);
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER);
        panel.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        // The colour is ARGB: black with 0xCC alpha, so the screen shows faintly through the
        // panel.
        background.setColor(0xCC000000);
        background.setCornerRadius(CommonUtil.dip2px(context, 8));
        panel.setBackgroundDrawable(background);

        ProgressBar progressBar = new ProgressBar(context);
        panel.addView(progressBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        loadingText = new TextView(context);
        loadingText.setTextColor(Color.WHITE);
        loadingText.setTextSize(14);
        loadingText.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.topMargin = CommonUtil.dip2px(context, 10);
        panel.addView(loadingText, textParams);

        setContentView(panel);
        Window window = getWindow();
        if (window != null) {
            // The window's own background is made clear so only the rounded panel shows, with no
            // square frame around it.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * The text view is created in the constructor, so the text may be set before or after show.
     */
    public void setLoadingText(String text) {
        loadingText.setText(text);
    }
}
