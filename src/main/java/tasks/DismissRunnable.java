/*
 * Removes box.view from its parent ViewGroup. A null view or one with no parent is left as is, so
 * a second run does nothing.
 */
package tasks;

import android.view.ViewGroup;

import com.sellerex.titan.ScInfoBox;

/**
 * Takes the box's view out of the overlay, when it is in one.
 */
public final class DismissRunnable implements Runnable {

    public final ScInfoBox box;

    public DismissRunnable(ScInfoBox box) {
        this.box = box;
    }

    @Override
    public final void run() {
        if (box.view != null && box.view.getParent() != null) {
            ((ViewGroup) box.view.getParent()).removeView(box.view);
        }
    }

}
