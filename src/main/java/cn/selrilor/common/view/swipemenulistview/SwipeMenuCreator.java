/*
 * Callback that fills a given SwipeMenu.
 */
package cn.selrilor.common.view.swipemenulistview;

public interface SwipeMenuCreator {

	public abstract void create(SwipeMenu menu);

}
