/*
 * A Runnable that sends one heartbeat through DataCenter per run and passes the returned message
 * count to the listener. A run with no response or no listener reports nothing, and HUCNService
 * schedules it at a fixed rate.
 */
package cn.selrilor.sdk;

import android.content.Context;

import cn.selrilor.common.model.HeartPackage;

public class HeartBeatServer implements Runnable {

    private Context context;

    public HeartBeatServer(Context context) {
        this.context = context;
    }

    public void setListener(Listener mListener) {
        this.mListener = mListener;
    }

    private Listener mListener;

    public static interface Listener {
        public void receive(int count);
    }

    @Override
    public void run() {
        HeartPackage pack = DataCenter.getInstance(context).sendHeartbeatPackage(context);
        if(pack != null && mListener != null) {
            mListener.receive(pack.getMsgCount());
        }
    }

}
