/*
 * Holds the text, button label and click listener of a bottom info box. Showing and dismissing are
 * handed to runnables posted on the GameApp UI thread. ShowRunnable inflates the view lazily and
 * stores it in view on the first show.
 */
package com.sellerex.titan;

import android.view.View;
import android.widget.LinearLayout;

import tasks.DismissRunnable;

@SuppressWarnings("WeakerAccess")
public class ScInfoBox {

    public LinearLayout view;
    /**
     * This is the id of the overlay container that every box is added to. It is generated once,
     * when the first box is constructed, and stays -1 until then.
     */
    public static int containerId = -1;

    public String text;
    public String buttonText;
    public View.OnClickListener clickListener;

    public ScInfoBox(String _text, String _buttonText, View.OnClickListener _clickListener) {
        if (containerId == -1) {
            containerId = View.generateViewId();
        }

        view = null;
        text = _text;
        buttonText = _buttonText;
        clickListener = _clickListener;
    }

    public static ScInfoBox make(String _text, int _duration, String _buttonText, View.OnClickListener _clickListener) {
        return new ScInfoBox(_text, _buttonText, _clickListener);
    }

    public void dismiss() {
        GameApp.getInstance().runOnUiThread(new DismissRunnable(this));
    }

    public void show() {
        final GameApp gameApp = GameApp.getInstance();
        gameApp.runOnUiThread(new ShowRunnable(this, gameApp));
    }

}
