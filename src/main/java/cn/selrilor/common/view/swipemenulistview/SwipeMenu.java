package cn.selrilor.common.view.swipemenulistview;

/**
 * The menu a SwipeMenuCreator fills in; nothing in the SDK builds one yet.
 */
public class SwipeMenu {
}
