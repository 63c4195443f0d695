/*
 * Mutable holder for a time value and a show flag.
 */
package cn.selrilor.common.ui;

class DateInfo
{
	public long time = 0;// 时间
	public boolean isShow = false;// 是否显示
}
