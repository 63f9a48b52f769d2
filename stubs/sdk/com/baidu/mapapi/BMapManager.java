// Stand-in for the Baidu map SDK's BMapManager: the map engine's key and lifecycle. There is no
// engine or key check here; it only records its state.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	private final Context context;
	private String key;
	private MKGeneralListener listener;
	private boolean started = false;

	public BMapManager(Context context) {
		this.context = context;
	}

	public boolean init(String key, MKGeneralListener listener) {
		this.key = key;
		this.listener = listener;
		return true;
	}

	public boolean start() {
		started = true;
		return true;
	}

	public boolean stop() {
		started = false;
		return true;
	}

	public void destroy() {
		started = false;
		listener = null;
	}
}
