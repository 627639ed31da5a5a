/*
 * Routes a click on an info box's button to that box's own listener first, then dismisses the same
 * box.
 */
package com.sellerex.titan;

import android.view.View;

public final class ClickHandler implements View.OnClickListener {

    public final ShowRunnable showRunnable;

    public ClickHandler(final ShowRunnable showRunnable) {
        this.showRunnable = showRunnable;
    }

    @Override
    public final void onClick(View v) {
        showRunnable.box.clickListener.onClick(v);
        showRunnable.box.dismiss();
    }

}
