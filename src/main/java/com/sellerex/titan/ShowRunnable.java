/*
 * Builds and shows an info box on the UI thread. It first finds or creates a transparent
 * full-screen CoordinatorLayout under the shared container id, then inflates the box view once and
 * fills its text and button. The box is added at the bottom centre with swipe-to-dismiss and a 300
 * ms fade-in. A button click goes through ClickHandler and a swipe goes through
 * SwipeDismissListener; both are given this runnable so they can reach the box.
 */
package com.sellerex.titan;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.behavior.SwipeDismissBehavior;

public final class ShowRunnable implements Runnable {

    public final ScInfoBox box;
    public final Activity activity;

    public ShowRunnable(final ScInfoBox box, final GameApp gameApp) {
        this.box = box;
        activity = gameApp;
    }

    @Override
    public final void run() {
        // Looking the overlay up by the shared id lets every box reuse one overlay. The overlay is
        // created and added to the activity content only when the lookup finds nothing.
        CoordinatorLayout coordinatorLayout = activity.findViewById(ScInfoBox.containerId);
        if (coordinatorLayout == null) {
            coordinatorLayout = new CoordinatorLayout(activity.getBaseContext(), null);
            coordinatorLayout.setId(ScInfoBox.containerId);
            coordinatorLayout.setBackgroundColor(Color.TRANSPARENT);
            CoordinatorLayout.LayoutParams clParams = new CoordinatorLayout.LayoutParams(
                    CoordinatorLayout.LayoutParams.MATCH_PARENT,
                    CoordinatorLayout.LayoutParams.MATCH_PARENT);
            activity.addContentView(coordinatorLayout, clParams);
        }

        if (box.view == null) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            // attachToRoot is false, so the inflated view has no parent yet. It is added below
            // with its own layout params.
            box.view = (LinearLayout) inflater.inflate(R.layout.sc_info_box, coordinatorLayout, false);
        }

        // A fresh id is assigned on every run, including when the same box is shown again.
        box.view.setId(View.generateViewId());

        // Set up text view
        TextView textView = box.view.findViewById(R.id.infoBoxText);
        // An empty text or button label sets that widget to GONE, so it takes no space in the box.
        if (box.text.isEmpty()) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(box.text);
        }

        // Set up button
        Button button = box.view.findViewById(R.id.infoBoxButton);
        if (box.buttonText.isEmpty()) {
            button.setVisibility(View.GONE);
        } else {
            button.setVisibility(View.VISIBLE);
            button.setText(box.buttonText);
            button.setOnClickListener(new ClickHandler(this));
        }

        // Set up coordinator param
        final int px8ForDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8.0f, activity.getResources().getDisplayMetrics());
        CoordinatorLayout.LayoutParams coLayoutParams = new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.WRAP_CONTENT,
                CoordinatorLayout.LayoutParams.WRAP_CONTENT);
        coLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        coLayoutParams.setMargins(px8ForDp, px8ForDp, px8ForDp, px8ForDp);

        // Add swipe-to-dismiss
        float swipeAlpha = 0.6f;
        SwipeDismissBehavior<LinearLayout> behavior = new SwipeDismissBehavior<>();
        behavior.setSwipeDirection(SwipeDismissBehavior.SWIPE_DIRECTION_ANY);
        // Both alpha distances are clamped to the range 0..1. Because 0.6 is already in range,
        // both end up as 0.6.
        behavior.setStartAlphaSwipeDistance(Math.min(Math.max(0f, swipeAlpha), 1f));
        behavior.setEndAlphaSwipeDistance(Math.min(Math.max(0f, swipeAlpha), 1f));

        behavior.setListener(new SwipeDismissListener(this));
        coLayoutParams.setBehavior(behavior);

        // Use ObjectAnimator to fade in the view
        final ObjectAnimator va = ObjectAnimator.ofFloat(box.view, View.ALPHA, 0f, 1f);
        va.setDuration(300L);

        // Add box into layout if it has not been added yet
        CoordinatorLayout p = (CoordinatorLayout) box.view.getParent();
        // A view that already has a parent is left as it is: it is not re-added and the fade does
        // not replay. The params and behavior built above are then unused.
        if (p != null) {
            return;
        } else {
            // Alpha is set to 0 before the view is attached, so the view does not show fully
            // opaque before the animator starts.
            box.view.setAlpha(0f);
            coordinatorLayout.addView(box.view, coLayoutParams);
        }

        va.start();
    }

}
