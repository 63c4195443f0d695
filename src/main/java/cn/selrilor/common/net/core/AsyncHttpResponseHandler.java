package cn.selrilor.common.net.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Receives the events of a request: start, then success or failure, then finish. They arrive on
 * the looper of the thread that made the handler, or on the request's own thread when that thread
 * has no looper. Subclasses override the events they need.
 */
public class AsyncHttpResponseHandler {
	private static final int START = 0;
	private static final int SUCCESS = 1;
	private static final int FAILURE = 2;
	private static final int FINISH = 3;

	private Handler handler;

	/**
	 * The handler binds to the constructing thread's looper, so build this object on the main
	 * thread to get the events there.
	 */
	public AsyncHttpResponseHandler() {
		if (Looper.myLooper() != null) {
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					dispatch(msg.what, msg.obj);
				}
			};
		}
	}

	/** A cancelled handler's request is not sent. */
	public boolean isCancle() {
		return false;
	}

	public void onStart() {
	}

	public <T> void onSuccess(T t) {
	}

	public void onFailure(int errorNo, String strMsg) {
	}

	public void onFinish() {
	}

	void sendStartMessage() {
		send(START, null);
	}

	<T> void sendSuccessMessage(T t) {
		send(SUCCESS, t);
	}

	/**
	 * The Throwable is not passed on; only the code and message reach onFailure.
	 */
	void sendFailureMessage(Throwable e, int errorNo, String strMsg) {
		send(FAILURE, new Object[] { errorNo, strMsg });
	}

	void sendFinishMessage() {
		send(FINISH, null);
	}

	private void send(int what, Object obj) {
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(what, obj));
		} else {
			// Without a looper the events run at once on the request's thread, in the order they
			// are sent.
			dispatch(what, obj);
		}
	}

	private void dispatch(int what, Object obj) {
		switch (what) {
		case START:
			onStart();
			break;
		case SUCCESS:
			// T is inferred as Object here, so overrides receive the raw result and must cast it.
			onSuccess(obj);
			break;
		case FAILURE:
			// Packed as {Integer errorNo, String strMsg} by sendFailureMessage.
			Object[] failure = (Object[]) obj;
			onFailure((Integer) failure[0], (String) failure[1]);
			break;
		case FINISH:
			onFinish();
			break;
		}
	}
}
