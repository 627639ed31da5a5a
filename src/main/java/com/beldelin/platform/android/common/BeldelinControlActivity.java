/*
 * Forwards its creation, activity results and permission results to the control parked by
 * BeldelinActivityControl.start, and finishes at once when no control is waiting.
 */
package com.beldelin.platform.android.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Hosts the control that start() opened it for.
 */
public class BeldelinControlActivity extends Activity {

	private BeldelinActivityControl control;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		control = BeldelinActivityControl.pending;
		if (control == null) {
			finish();
			return;
		}
		// Set before the control's onCreate, so that hook can already use the activity.
		control.activity = this;
		control.onCreate(savedInstanceState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// control is null only when onCreate finished early; results are then ignored.
		if (control != null) {
			control.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (control != null) {
			control.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
}
