package cn.selrilor.common.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Messages handled on the main thread, whichever thread sends them; subclasses override
 * handleMessage.
 */
public class HucnHandler {

	/**
	 * Bound to the main looper, so handleMessage runs on the main thread even when a background
	 * thread sends.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			HucnHandler.this.handleMessage(msg);
		}
	};

	/**
	 * By default every message is ignored.
	 */
	protected void handleMessage(Message msg) {
	}

	public boolean sendEmptyMessage(int what) {
		return handler.sendEmptyMessage(what);
	}

	public boolean sendEmptyMessageDelayed(int what, long delayMillis) {
		return handler.sendEmptyMessageDelayed(what, delayMillis);
	}
}
