/*
 * A started Android service that acts on the "module" string extra of each start intent. "push"
 * fetches push data through DataCenter. "exit" reports role data and the game exit, then stops the
 * heartbeat. "download" starts or stops a DownloadService transfer, and "heartbeat" starts or
 * stops periodic polling. Polling runs HeartBeatServer on a single-thread scheduler kept in the
 * executor field, and each message count is posted back to HUCNSdk through a Handler. As download
 * listener, the service installs a finished file only when the start intent asked for
 * installation.
 */
package cn.selrilor.sdk;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import cn.selrilor.common.constans.HucnConfig;
import cn.selrilor.common.download.DownloadListener;
import cn.selrilor.common.download.DownloadService;
import cn.selrilor.common.model.PushData;
import cn.selrilor.common.net.HttpManager;
import cn.selrilor.common.ui.WebFragment;
import cn.selrilor.common.utils.AppHelper;
import cn.selrilor.common.utils.L;
import cn.selrilor.common.utils.NotificationUtils;
import cn.selrilor.common.utils.RP;
import cn.selrilor.ui.HucnActivity;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class HUCNService extends Service implements DownloadListener{

	/**
	 * Holds the running heartbeat scheduler, or null when no heartbeat is active; startHeartBeat
	 * replaces it and stopHeartBeat shuts it down and clears it.
	 */
	private ScheduledExecutorService executor;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients can only start this service, never bind to it.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Shuts down the heartbeat scheduler so HeartBeatServer stops being run once the service
		// is gone.
		stopHeartBeat();
		L.i("HUCNService---》onDestroy()");
	}

	@Override
    public void onStart(Intent intent, int startId) {
        // Reached through the default onStartCommand, which calls onStart for each start request.
        super.onStart(intent, startId);
        L.i("HUCNService---》onStart()");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	L.i(">>>HUCNService module="+(intent != null ? intent.getStringExtra("module") : "null ==intent"));
    	// Without an intent or a module extra there is nothing to dispatch, so only the default
    	// handling runs.
    	if(intent==null || intent.getStringExtra("module")==null){
    		return super.onStartCommand(intent, flags, startId);
    	}

        String module = intent.getStringExtra("module");
        // A module value matching none of the branches falls through and does nothing beyond the
        // default handling.
        if("push".equals(module)){
            queryPushData();
        }
        else if("exit".equals(module)){
            exitGame(intent);
            // Exit also ends heartbeat polling, after exitGame has returned.
            stopHeartBeat();
        }
        else if("download".equals(module)){
            download(intent);
        }

        else if("heartbeat".equals(module)){
					L.i(HUCNSdk.class.getSimpleName(),"startOrStopHeartBeat   intent.getBooleanExtra(HUCNExtra.STOP_HEARTBEAT, false)="+intent.getBooleanExtra("stopHeartbeat", false));
        	// A missing stopHeartbeat extra defaults to false, so a bare heartbeat request starts
        	// polling, or restarts it if it is already running.
        	if(intent.getBooleanExtra("stopHeartbeat", false)) {
        		stopHeartBeat();
        	}
        	else {
        		startHeartBeat();
        	}
        }

        return super.onStartCommand(intent, flags, startId);
    }

    private void download(Intent i){
    	DownloadService service = DownloadService.getInstance();

    	//停止
    	boolean isStop = i.getBooleanExtra("stop", false);
    	// When stop is true the other extras are ignored and the transfer named by url is
    	// cancelled instead.
    	if(isStop){
    		stopDownload(i);
    	}
    	//继续
    	else{
    		//链接
        	String url = i.getStringExtra("url");
        	//图标
        	String icon = i.getStringExtra("icon");
        	//名称
        	String name = i.getStringExtra("name");
        	//大小
        	long size = i.getLongExtra("size", 0);
        	//是否安装
        	boolean isInstallApk=i.getBooleanExtra("isInstallApk", false);
        	// Only when installation is requested does this service register as listener, so
        	// onFinish installs the file; otherwise this call leaves the listener unchanged.
        	if(isInstallApk){
        		service.setDownloadListener(this);
        	}

        	//开始下载
        	service.start(this, url,name, icon,size);
        	L.i("start download "+url);
    	}

    }

    /**
     * The url extra identifies which transfer to stop, so it must match the url sent when the
     * download was started.
     */
    private void stopDownload(Intent i){
    	DownloadService service = DownloadService.getInstance();
    	//链接
    	String url = i.getStringExtra("url");
    	//停止执行
    	service.stop(url);
    }


    /**
     * Role updates and the exit report are sent only when a non-empty cc is present, and cc is set
     * as the HttpManager session id before the DataCenter calls. For example, cc present, level 0
     * and nick "Bob" updates only the nickname and then reports the exit.
     */
    private void exitGame(Intent intent){
    	String cc = intent.getStringExtra("cc");
    	// serverId and level default to 0 when absent; a level of 0 or below skips the level
    	// update.
    	int serverId = intent.getIntExtra("serverId", 0);
    	int level = intent.getIntExtra("level", 0);
    	String nickName = intent.getStringExtra("nick");
    	if(!TextUtils.isEmpty(cc)){
    		//设置cc
    		HttpManager.getInstance(this).setSessionId(cc);
    		//设置等级
    		if(level>0){
    			DataCenter.getInstance(this).updateLevel(this,serverId, level);
    		}
    		//设置名称
    		if(!TextUtils.isEmpty(nickName)){
    			DataCenter.getInstance(this).updateNickName(this,serverId, nickName);
    		}
            //退出游戏
    		DataCenter.getInstance(this).exitGame(this);
    	}
    	// The log line runs whether or not cc was present, so it also appears when nothing was
    	// sent.
    	L.i(">>>exit the game,"+serverId+"-"+nickName+"-"+level);
    }

    /**
     * 拉消息
     */
    private void queryPushData(){
    	// Fetching is delegated to DataCenter, with this service passed as the context.
    	DataCenter.getInstance(this).getPushData(this);
    }

    public void showNotification(PushData data) {
    	// Nothing is shown when data is null or when the title or content is empty.
    	if(data!=null && !TextUtils.isEmpty(data.getTitle()) && !TextUtils.isEmpty(data.getContent())){
	    	Bundle bundle = new Bundle();
	    	Intent intent = new Intent(this, HucnActivity.class);
	    	// Any type other than 2 opens HucnActivity, with the link and the WebFragment tag as
	    	// extras.
	    	if(data.getType() != 2){ //跳转到本应用下的网页界面
	    		bundle.putString("url", data.getLink());
	    		bundle.putString("module", WebFragment.TAG);
	    	}else{ //打开本应用的游戏界面
	    		PackageManager pm = getPackageManager();
	    		try {
		    		PackageInfo packinfo = pm.getPackageInfo(getPackageName(), 0);
		    		String packagename = packinfo.packageName;
		    		// Replaces the HucnActivity intent with this app's launch intent. The bundle
		    		// stays empty on this path, so putExtras below adds nothing to it.
		    		intent  = pm.getLaunchIntentForPackage(packagename);
		    		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT|Intent.FLAG_ACTIVITY_NEW_TASK);
	    		} catch (PackageManager.NameNotFoundException e) {
	    			// If the lookup fails, intent remains the HucnActivity intent with an empty
	    			// bundle.
	    			e.printStackTrace();
	    		}
	    	}

	    	intent.putExtras(bundle);
	    	// The icon is resolved by resource name through RP rather than by a generated id.
	    	int iconId = RP.drawable(this, "hucn_down_arrow");
	    	String tickerText = data.getTitle();
	    	// One request code per link, so each link's notification keeps its own extras.
	    	PendingIntent pendingIntent = PendingIntent.getActivity(this, String.valueOf(data.getLink()).hashCode(), intent,0);
	    	// The title is passed twice, as the ticker text and as the notification title.
	    	NotificationUtils.showNotification(this, data.getLink(), iconId, tickerText, tickerText, data.getContent(), pendingIntent);
    	}
    }

    /**
     * Stops any previous scheduler first, so a repeated heartbeat request replaces the old
     * executor instead of adding a second one.
     */
    public void startHeartBeat() {
    	stopHeartBeat();
    	executor = Executors.newSingleThreadScheduledExecutor();
        HeartBeatServer heartBeatServer = new HeartBeatServer(this);
        heartBeatServer.setListener(new HeartBeatServer.Listener() {
            // Created when the listener object is built, so it posts to the looper of the thread
            // calling startHeartBeat. receive runs on the executor thread and passes the count
            // over through this handler.
            Handler handler = new Handler();
            @Override
            public void receive(final int count) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        HUCNSdk.getInstance().receiveHeartBeat(count);
                    }
                });
            }
        });

        // The first run comes after one HEARTBEAT_RATE period in seconds, then one run follows
        // every period.
        executor.scheduleAtFixedRate(heartBeatServer, HucnConfig.HEARTBEAT_RATE, HucnConfig.HEARTBEAT_RATE, TimeUnit.SECONDS);
    }


    /**
     * shutdown cancels the future periodic runs, while a run already in progress may still finish.
     * Clearing the field makes repeated calls harmless.
     */
    public void stopHeartBeat() {
    	if(executor != null) {
    		executor.shutdown();
    		executor = null;
    	}
    }

	@Override
	public void onStart() {
	}

	@Override
	public void onLoading(long fileSize, long complete, int percent, int speed) {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onFinish(File file) {
		// Runs for each download reported to this listener, and the listener is registered only
		// when isInstallApk was set.
		AppHelper.install(this, file.getAbsolutePath());
	}

	@Override
	public void onFailed(String message) {
	}

}
