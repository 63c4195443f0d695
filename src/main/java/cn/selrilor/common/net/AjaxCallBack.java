/*
 * Base class for request callbacks. It has empty hooks for start, view update, progress, finish
 * and failure, and subclasses override the ones they need. A cancel flag starts at false.
 */
package cn.selrilor.common.net;

public abstract class AjaxCallBack {
	
	 private boolean isCancel  = false;
	
	 public void onStart(){}
	 public <T> void updateView(T t){}
	 public void onFinish(){}

	 public boolean isCancel()
	    {
	        return isCancel;
	    }

	    public void setCancel(boolean isCancel)
	    {
	        this.isCancel = isCancel;
	    }
	    
	 public void progress(long bytesRead){}
    public void onFailure(String strMsg){}
	
}
