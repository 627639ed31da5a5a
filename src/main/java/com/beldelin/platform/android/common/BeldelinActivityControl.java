/*
 * Subclasses override only the hooks they need. start() parks the control in a static slot and
 * launches BeldelinControlActivity, which sets activity before calling onCreate.
 */
package com.beldelin.platform.android.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * A piece of SDK work that needs an activity of its own: start() opens BeldelinControlActivity,
 * which hands itself and its callbacks to this control.
 */
public abstract class BeldelinActivityControl {

	// The control that the next BeldelinControlActivity hosts.
	static BeldelinActivityControl pending;

	protected Activity activity;

	public void onCreate(Bundle bundle) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}

	public void start(Context context) {
		// One slot only: a second start() before the activity is created replaces the first
		// control.
		pending = this;
		Intent intent = new Intent(context, BeldelinControlActivity.class);
		if (!(context instanceof Activity)) {
			// Starting an activity from a non-activity context requires a new task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
