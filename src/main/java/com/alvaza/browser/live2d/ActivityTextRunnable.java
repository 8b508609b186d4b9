package com.alvaza.browser.live2d;

/**
 *  A task that implements the logic for various operations.
 * It uses a switch to dispatch to different methods.
 */
public final class ActivityTextRunnable implements Runnable {
	
	
	public final int mode;
	public final Live2dMainActivity activity;
	public final String text;
	
	public ActivityTextRunnable(int mode, Live2dMainActivity activity, String text) {
		
		this.mode = mode;
		this.activity = activity;
		this.text = text;
	}
	
	
	@Override
	public final void run() {
		
		// Modes 0 to 3 are matched exactly, and any other value, including negatives, falls
		// through to applyBackgroundPath. The same text is passed unchanged to whichever method
		// runs.
		switch (mode) {
			case 0:
			Live2dMainActivity.showToastMessage(activity, text);
			break;
			case 1:
			Live2dMainActivity.showErrorMessage(activity, text);
			break;
			case 2:
			Live2dMainActivity.updateStatusText(activity, text);
			break;
			case 3:
			Live2dMainActivity.loadModelFromPath(activity, text);
			break;
			default:
			Live2dMainActivity.applyBackgroundPath(activity, text);
		}
	}
	
}
