/*
 * When SwipeDismissBehavior reports a view swiped away, dismisses the box held by the given
 * ShowRunnable; drag state changes are ignored.
 */
package com.sellerex.titan;

import android.view.View;

import com.google.android.material.behavior.SwipeDismissBehavior;

public final class SwipeDismissListener implements SwipeDismissBehavior.OnDismissListener {

    public final ShowRunnable showRunnable;

    public SwipeDismissListener(final ShowRunnable showRunnable) {
        this.showRunnable = showRunnable;
    }

    @Override
    public final void onDismiss(View view) {
        showRunnable.box.dismiss();
    }

    @Override
    public final void onDragStateChanged(int state) {
    }

}
