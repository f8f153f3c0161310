package com.dallario.show.muse;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

/**
 * Notes when the app's UI goes out of sight: the system then trims memory with
 * TRIM_MEMORY_UI_HIDDEN. The flag stays set until the app clears it.
 */
public class MemoryBoss implements ComponentCallbacks2 {
	private boolean isAppWentToBackground = false;

	@Override
	public void onTrimMemory(int level) {
		if (level == TRIM_MEMORY_UI_HIDDEN) {
			isAppWentToBackground = true;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	}

	@Override
	public void onLowMemory() {
	}

	public boolean isAppWentToBackground() {
		return isAppWentToBackground;
	}

	public void setAppWentToBackground(boolean isAppWentToBackground) {
		this.isAppWentToBackground = isAppWentToBackground;
	}
}
