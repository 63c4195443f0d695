/*
 * A single generic callback that receives one object of any type per call.
 */
package cn.selrilor.common.controller;

public interface HucnCallback {
	
	/** 回调代码，完成任务处理*/
	public <T> void doSomeThing(T obj);
}
