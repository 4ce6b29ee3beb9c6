/*
 * Process-wide holder of one MediaInfo, created lazily on the first getInstance. getInfo returns
 * null until setInfo is called, and each setInfo replaces the previous value.
 */
package app.share.wifi;

import app.share.item.MediaInfo;

public class ShareManager {
	private static ShareManager instance = null;


	private MediaInfo info;

	private ShareManager() {
	}

	public static ShareManager getInstance() {
		if (instance == null) {
			instance = new ShareManager();
		}
		return instance;
	}

	public void setInfo(MediaInfo info) {
		this.info = info;
	}

	public MediaInfo getInfo() {
		return info;
	}

}
