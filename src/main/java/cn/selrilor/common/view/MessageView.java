/*
 * Shows one user's conversations in a ListView inside a PullToRefreshView. initData wires the
 * listeners and loads page 1, and getData fills mList, which the click handlers index by position.
 * Pulling down reloads page 1, pulling up asks for page + 1, and loading more is enabled only
 * after a full page arrives. A tap opens the chat with the row's other party, and a long press
 * deletes the whole conversation.
 */
package cn.selrilor.common.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import cn.selrilor.common.controller.HucnDataCenter;
import cn.selrilor.common.controller.PageManager;
import cn.selrilor.common.model.MessageInfo;
import cn.selrilor.common.model.MessagePageBean;
import cn.selrilor.common.model.MessageResponse;
import cn.selrilor.common.model.User;
import cn.selrilor.common.net.AjaxCallBack;
import cn.selrilor.common.ui.MessageDetailsFragment;
import cn.selrilor.common.utils.RP;
import cn.selrilor.common.utils.ToastUtil;
import cn.selrilor.common.view.adapter.MessageAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心的会话列表：下拉刷新、上拉加载下一页，点一行进入与对方的对话，长按删除整个会话。
 */
public class MessageView extends FrameLayout {

	/**
	 * Rows asked for per request; a reply with fewer rows means the last page was reached.
	 */
	private static final int PAGE_SIZE = 20;
	private Context mContext;
	private PullToRefreshView mPullToRefreshView;
	private ListView mListView;
	private MessageAdapter mAdapter;
	private List<MessageInfo> mList = new ArrayList<MessageInfo>();
	/** 自己的用户ID */
	private long uid;
	/** The last page shown. */
	private int page = 1;

	public MessageView(Context context) {
		super(context);
		mContext = context;
		LayoutInflater.from(context).inflate(RP.layout(context, "hucn_message_list_layout"), this);
		mPullToRefreshView = (PullToRefreshView) findViewById(RP.id(context, "hucn_pull_refresh_view"));
		mListView = (ListView) findViewById(RP.id(context, "hucn_message_listview"));
	}

	/**
	 * Loads the first page of conversations of uid. username is not needed: the rows carry both
	 * parties' names.
	 */
	public void initData(long uid, String username) {
		this.uid = uid;
		mAdapter = new MessageAdapter(mContext, uid, mList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				go2Details(mList.get(position));
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				showDeleteDialog(mList.get(position));
				return true;
			}
		});
		mPullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				getData(1, false);
			}
		});
		mPullToRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				getData(page + 1, false);
			}
		});
		// Footer loading stays off until the first reply shows a full page.
		mPullToRefreshView.setPullLoadEnable(false);
		// Only this first load passes showDialog as true; pull refreshes pass false, as the header
		// shows their progress.
		getData(1, true);
	}

	public void onDestroy() {
		mList.clear();
		mListView.setAdapter(null);
		// With the adapter null, updateView skips any reply that arrives after this.
		mAdapter = null;
	}

	/**
	 * Page 1 replaces the rows, later pages are appended. A full page means there may be more.
	 */
	private void getData(final int toPage, boolean showDialog) {
		HucnDataCenter.getInstance().getListMessages(mContext, new AjaxCallBack() {

			@Override
			public <T> void updateView(T t) {
				super.updateView(t);
				// Replies of another type, or any that arrive after onDestroy, change nothing.
				if (t instanceof MessageResponse && mAdapter != null) {
					MessagePageBean pageBean = ((MessageResponse) t).getPageBean();
					List<MessageInfo> list = pageBean != null ? pageBean.getRecordList() : null;
					// Page 1 replaces all rows and other pages append, so a null page bean on page
					// 1 leaves the list empty.
					if (toPage == 1) {
						mList.clear();
					}
					if (list != null) {
						mList.addAll(list);
					}
					// page moves only on a reply, so a failed footer load asks for the same next
					// page again.
					page = toPage;
					mAdapter.notifyDataSetChanged();
					// For example, page 2 with 20 rows keeps loading enabled, while page 3 with 7
					// rows, or with no list, turns it off.
					mPullToRefreshView.setPullLoadEnable(list != null && list.size() >= PAGE_SIZE);
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Both are called because either refresh may have started this load; each does
				// nothing unless its own refresh is running.
				mPullToRefreshView.onHeaderRefreshComplete();
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, toPage, PAGE_SIZE, showDialog);
	}

	/**
	 * The other party of a conversation row.
	 */
	private User getFriend(MessageInfo info) {
		// The sender's id is compared with the own uid: if they match, the friend is the receiver,
		// otherwise the sender.
		return info.getSendUser().getId() == uid ? info.getTakeUser() : info.getSendUser();
	}

	/**
	 * Opens the chat with the row's other party, as the float menu opens the service chat.
	 */
	private void go2Details(MessageInfo info) {
		// setIsView(1) is applied locally and the row is redrawn before the chat opens.
		info.setIsView(1);
		mAdapter.notifyDataSetChanged();
		User friend = getFriend(info);
		// Identity comparison with the chosen friend picks the other user of the row as the own
		// side.
		User me = friend == info.getSendUser() ? info.getTakeUser() : info.getSendUser();
		Bundle bundle = new Bundle();
		bundle.putLong("touid", friend.getId());
		bundle.putLong("uid", uid);
		bundle.putString("username", friend.getNickName());
		bundle.putString("url", me.getPhotoUrl());
		bundle.putBoolean("portrait", true);
		PageManager.go2Activity(mContext, bundle, MessageDetailsFragment.TAG);
	}

	private void showDeleteDialog(final MessageInfo info) {
		final User friend = getFriend(info);
		new HucnDialog.Builder(mContext)
				.setTitle(mContext.getString(RP.string(mContext, "hucn_delete")), Gravity.CENTER)
				.setMessage("确定删除与" + friend.getNickName() + "的全部消息吗？")
				.setNegativeButton(mContext.getString(RP.string(mContext, "hucn_cancle")), null)
				.setPositiveButton(mContext.getString(RP.string(mContext, "hucn_confirm")),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								HucnDataCenter.getInstance().deleteDialogMessage(mContext,
										(int) friend.getId());
								// The row is removed right after the request is sent, without
								// waiting for its reply.
								mList.remove(info);
								mAdapter.notifyDataSetChanged();
								ToastUtil.showMessage(mContext,
										mContext.getString(RP.string(mContext, "hucn_has_delete")));
							}
						}).create().show();
	}
}
