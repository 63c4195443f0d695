package cn.selrilor.common.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.selrilor.common.bitmap.ImageLoader;
import cn.selrilor.common.constans.HUCNExtra;
import cn.selrilor.common.controller.HucnDataCenter;
import cn.selrilor.common.controller.PageManager;
import cn.selrilor.common.model.MessageInfo;
import cn.selrilor.common.model.MessageResponse;
import cn.selrilor.common.model.MessageSendResponse;
import cn.selrilor.common.model.UploadResponse;
import cn.selrilor.common.model.User;
import cn.selrilor.common.net.AjaxCallBack;
import cn.selrilor.common.net.core.AsyncHttpResponseHandler;
import cn.selrilor.common.ui.base.HucnFragment;
import cn.selrilor.common.utils.AppHelper;
import cn.selrilor.common.utils.DisplayUtils;
import cn.selrilor.common.utils.HucnValidate;
import cn.selrilor.common.utils.L;
import cn.selrilor.common.utils.RP;
import cn.selrilor.common.utils.ToastUtil;
import cn.selrilor.common.view.HucnChatView;
import cn.selrilor.common.view.HucnScrollView;
import cn.selrilor.common.view.PullToRefreshView;
import cn.selrilor.sdk.URLs;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Chat screen with one peer (touid). It loads history in pages, polls for unread messages and
 * sends text or uploaded images, inserting date separators between messages more than five minutes
 * apart.
 */
public class MessageDetailsFragment extends HucnFragment {
	public static final String TAG = MessageDetailsFragment.class.getName();
	/**
	 * The first request fetches only 3 records. loadMore then switches pageSize to 20 without
	 * advancing page, so page 1 is fetched again at the larger size.
	 */
	private int page = 1, pageSize = 3;
	/**
	 * Five minutes in milliseconds (300000). Consecutive messages further apart than this get a
	 * date separator.
	 */
	private static final long TIME_INTERVAL = 5 * 60 * 1000;
	private PullToRefreshView mPullToRefreshView;
	private HucnScrollView mScrollView;
	private HucnChatView mChatView;
	private EditText conText;
	private boolean hideInput;
	private long toUid, myUid, nowTime, lastTime, interval;
	private LinearLayout imagesLayout;
	private boolean sending, queryData;
	/** Set when a poll came due while the screen was stopped; onResume then starts polling again. */
	private boolean pollStopped;
	private TextView tipView;
	private RelativeLayout replyLayout;
	private long theLastTime;

	private final int NUM = 20;
	private final int initPage = 3;
	private boolean isFirst = true;

	private long initTimeTag;
	private long day = 24 * 60 * 60 * 1000;

	private int delayMillis = 10 * 1000;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				tipView.setVisibility(View.GONE);
				break;
			case 1:
				if (queryData)
					getUnReadMessage();
				else
					pollStopped = true;
				break;
			case 2:
				tipView.setText("当前客服坐席繁忙，请留言。");
				break;
			case 3:
				tipView.setText("正在连接客服，请稍后...");
				sendEmptyMessageDelayed(2, 30 * 1000);
				break;
			}
		}
	};

	@Override
	protected View initView() {
		toUid = mBundle.getLong("touid");
		myUid = mBundle.getLong("uid");
		nowTime = System.currentTimeMillis();
		setTitle(mBundle.getString("username") == null ? "" : mBundle
				.getString("username"));
		setLeftButton(RP.drawable(context, "hucn_btn_back"), goBack);
		containerView = inflater.inflate(
				RP.layout(context, "hucn_message_details"), null);

		conText = (EditText) containerView.findViewById(RP.id(context,
				"hucn_reply_ev"));
		conText.setOnTouchListener(onTouchListener);
		containerView.findViewById(
				RP.id(context, "hucn_reply_btn"))
				.setOnClickListener(sendListener);
		replyLayout = (RelativeLayout) containerView.findViewById(RP.id(
				context, "hucn_reply_lay"));

		initTipView();
		initPullView();
		initSendImagesLayout();
		getDataFromWeb(true);
		return containerView;
	}

	@Override
	protected void changeScreen() {
		super.changeScreen();
	}

	/**
	 * 显示客服问题描述
	 */
	private void initTipView() {
		tipView = (TextView) containerView.findViewById(RP.id(context,
				"hucn_chat_message_tip_tv"));
		// toUid 1 shows the question tip when the caller asks for it. For toUid 2 the reply bar is
		// hidden, so only reading is possible.
		if (toUid == 1 && mBundle.getBoolean("showTip")) {
			tipView.setVisibility(View.VISIBLE);
			String tip = getString(RP.string(context,
					"hucn_question_descrip"));
			tipView.setText(tip);
		} else if (toUid == 2) {
			replyLayout.setVisibility(View.GONE);
		}
		// Starts the polling loop. Each poll's onFinish schedules the next one, so one message 1
		// is enough to keep it going.
		handler.sendEmptyMessageDelayed(1, delayMillis);
	}

	@SuppressLint("ClickableViewAccessibility")
	private void initPullView() {
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		LinearLayout layout = (LinearLayout) containerView.findViewById(RP.id(
				context, "hucn_message_details_layout"));
		mPullToRefreshView = new PullToRefreshView(context);
		mPullToRefreshView.setOrientation(LinearLayout.VERTICAL);
		mScrollView = new HucnScrollView(context);
		mScrollView.setFadingEdgeLength(0);
		mChatView = new HucnChatView(context);
		mChatView.setPadding(0, 0, 0, DisplayUtils.dp2Px(50));
		mScrollView.addView(mChatView, p);
		mPullToRefreshView.addView(mScrollView, params);
		layout.addView(mPullToRefreshView);

		mPullToRefreshView.onInflateFinish();
		mPullToRefreshView.onlyShowProgress();
		mPullToRefreshView.setPullRefreshEnable(true);
		mPullToRefreshView.setPullLoadEnable(false);
		mPullToRefreshView
				.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						loadMore();
					}
				});
		mScrollView.setOnTouchListener(touchListener);
		mChatView.setOnLongClickListener(new HucnChatView.LongClickListener() {
			@Override
			public void delete(MessageInfo data) {
				deleteById(data);
			}

			@Override
			public void copy(String text) {
				copyText(text);
			}
		});
	}

	/**
	 * 包含图片的另外的区域
	 */
	private void initSendImagesLayout() {
		ImageView iv = (ImageView) containerView.findViewById(RP.id(context,
				"hucn_reply_img_btn"));
		imagesLayout = (LinearLayout) containerView.findViewById(RP.id(context,
				"hucn_reply_images_layout"));
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppHelper.hideSoftInput(context);
				go2Images();
			}
		});
	}

	private void go2Images() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, HUCNExtra.REQUESTCODE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 987 returns twice. First comes the picker result with RESULT_OK, which opens
		// ImagesFragment for confirmation. Then code 989 comes back from that page and carries the
		// chosen path in "url".
		if (requestCode == HUCNExtra.REQUESTCODE && data != null) {
			if (resultCode == Activity.RESULT_OK) {
				String path = getPath(data.getData());
				L.i("图片路劲=" + path);
				if (!TextUtils.isEmpty(path)) {
					Bundle bundle = new Bundle();
					bundle.putString("url", path);
					bundle.putString("fragment", TAG);
					bundle.putBoolean("portrait", true);
					PageManager.go2ActivityForResult(context, bundle,
							ImagesFragment.TAG);
				}

			} else if (resultCode == HUCNExtra.RESULTCODE) {
				if (data.getStringExtra("fragment") != null) {
					String path = data.getStringExtra("url");
					if (!TextUtils.isEmpty(path))
						startUpload(path);
				}
			}
		}
	}

	private HashMap<Integer, DateInfo> showIds = new HashMap<Integer, DateInfo>();
	private int idLast = -1;

	/**
	 * 获取聊天的数据
	 */
	private void getDataFromWeb(boolean showDialog) {
		HucnDataCenter.getInstance().getDialogMessages(context,
				new AjaxCallBack() {
					public <T> void updateView(T t) {
						super.updateView(t);
						if (t instanceof MessageResponse) {
							MessageResponse res = (MessageResponse) t;
							initChatListView(res);
						}
					}

					public void onFinish() {
						super.onFinish();
						mPullToRefreshView.onHeaderRefreshComplete();
					}
				}, toUid, page, pageSize, showDialog);
	}

	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (imagesLayout.getVisibility() == View.VISIBLE)
				imagesLayout.setVisibility(View.GONE);
			return false;
		}
	};

	private View.OnClickListener sendListener = new View.OnClickListener() {
		public void onClick(View v) {
			String content = conText.getText().toString();
			if (!sending && !HucnValidate.isEmpty(content)) {
				replyMessage(content, true, null, null);
			}
		}
	};

	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (!hideInput)
				AppHelper.hideSoftInput(context);
			return false;
		}
	};

	private void replyMessage(String content, boolean add,
			final ImageView bar, final String imgTag) {
		sending = true;
		// The tag links the optimistic bubble to the server reply through updateItemView. Image
		// sends reuse the upload's tag so they update the bubble already added by startUpload.
		// A date separator is tagged with its time, so a bubble's tag must not be a bare time.
		final String tag;
		if (imgTag == null) {
			tag = "msg" + System.currentTimeMillis();
		} else {
			tag = imgTag;
		}
		final String message = getString(RP.string(context,
				"hucn_question_descrip"));
		// add is false for image messages because startUpload has already added their bubble.
		if (add) {
			addTodayDate();
			mChatView.addRightItem(initMessageInfo(content), tag, -1,
					touchListener);
		}
		HucnDataCenter.getInstance().sendMessage(context,
				new AjaxCallBack() {
					@Override
					public <T> void updateView(T t) {
						super.updateView(t);
						if (t instanceof MessageSendResponse) {
							scrollToBottom(10);
							// An image send leaves what the user is typing meanwhile.
							if (imgTag == null)
								conText.setText("");
							MessageSendResponse res = (MessageSendResponse) t;
							if (res.getMessage() != null) {
								mChatView.updateItemView(tag,
										res.getMessage());
							}
						}
						// The text equal to the question description means customer service has
						// not yet been contacted. The first successful send switches the tip to
						// the connecting state.
						if (tipView.getText().toString().equals(message)) {
							handler.sendEmptyMessage(3);
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						sending = false;
						if (bar != null) {
							bar.clearAnimation();
							bar.setVisibility(View.GONE);
						}
					}
				}, toUid, content, 1);
	}

	private void getUnReadMessage() {
		HucnDataCenter.getInstance().getUnReadMessage(context,
				new AjaxCallBack() {
					@Override
					public <T> void updateView(T t) {
						super.updateView(t);
						if (t instanceof MessageResponse) {
							MessageResponse res = (MessageResponse) t;
							if (res.getPageBean() != null) {
								List<MessageInfo> list = res.getPageBean()
										.getRecordList();
								if (list != null && list.size() > 0) {
									// The server list appears to be newest first, since the date
									// logic compares list[i] against list[i+1]. It is reversed so
									// unread items are appended oldest first.
									Collections.reverse(list);
									handler.sendEmptyMessage(0);
									initChatView(list, -1);
									scrollToBottom(10);
								}
							}
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// Resets the interval that onResume raised to 30 s, so polling returns to
						// every 10 s after the first round.
						delayMillis = 10 * 1000;
						handler.sendEmptyMessageDelayed(1, delayMillis);
					}
				}, toUid);
	}

	private void deleteById(MessageInfo info) {
		// An id of 0 marks a local, not yet confirmed bubble, so there is nothing to delete on the
		// server.
		if (info.getId() != 0) {
			ToastUtil.showMessage(context,
					getString(RP.string(context, "hucn_has_delete")));
			HucnDataCenter.getInstance().deleteMessageById(context,
					info.getId());
		}
	}

	private void initChatListView(MessageResponse response) {
		if (response.getPageBean() != null
				&& response.getPageBean().getRecordList() != null) {
			// Height before prepending older messages. scrollToTop scrolls by the added height so
			// the view stays on the same message.
			int oldHeight = mChatView.getHeight();
			initChatView(response.getPageBean().getRecordList(), 0);
			scrollToTop(oldHeight);
			// Fewer records than pageSize means the history is exhausted, so pull-to-refresh is
			// disabled for good.
			if (response.getPageBean().getRecordList().size() < pageSize) {
				mPullToRefreshView.setPullRefreshEnable(false);
				mChatView.addTip("已加载全部历史记录");
			}
		} else {
			mPullToRefreshView.setPullRefreshEnable(false);
		}
	}

	/**
	 * position 0 prepends history and -1 appends new messages. Only prepended items get date
	 * separators here.
	 */
	private void initChatView(List<MessageInfo> list, int position) {
		if (list == null || list.size() < 1)
			return;
		int len = list.size();
		updateShowIds(list);
		// If the previous batch's last message no longer starts a gap, its separator is removed
		// again.
		if (idLast != -1 && showIds.get(idLast) != null
				&& !showIds.get(idLast).isShow) {
			mChatView.removeDate(showIds.get(idLast).time + "");
		}
		// When page 1 is refetched at size 20, the first 3 records are already on screen. They are
		// skipped, and only the newest time is kept for addTodayDate.
		for (int i = 0; i < len; i++) {
			// the first messages of page 1 are already shown; only remember the newest time
			if (page == 1 && i < 3 && !isFirst && position != -1) {
				if (i == 0)
					theLastTime = list.get(i).getTime();
				continue;
			}
			MessageInfo data = list.get(i);
			long id = data.getSendUser().getId();
			if (id == myUid) {
				mChatView.addRightItem(data, null, position, touchListener);
			} else {
				mChatView.addLeftItem(data, position, touchListener);
			}
			boolean flag = false;
			if (i == len - 1)
				flag = true;
			if (position >= 0 && showIds.get(data.getId()) != null
					&& showIds.get(data.getId()).isShow)
				addDate(data.getTime(), flag);
			if (i == len - 1) {
				idLast = data.getId();
			}
		}
		isFirst = false;
	}

	/**
	 * Marks messages that are followed by a gap over TIME_INTERVAL, for example 10:00 then 09:50.
	 * Continuing across batches, a gap at the seam clears the map and keeps only the old boundary,
	 * flagged as hidden.
	 */
	private void updateShowIds(List<MessageInfo> list) {
		int len = list.size();
		if (showIds.size() > 0 && idLast != -1) {
			DateInfo last = showIds.get(idLast);
			if (last != null && last.time - list.get(0).getTime() > TIME_INTERVAL) {
				last.isShow = false;
				showIds.clear();
				showIds.put(idLast, last);
			}
		}
		for (int i = 0; i < len; i++) {
			if (i < len - 1 && list.get(i).getTime() - list.get(i + 1).getTime() > TIME_INTERVAL) {
				MessageInfo mi = list.get(i);
				DateInfo di = new DateInfo();
				di.isShow = true;
				di.time = mi.getTime();
				showIds.put(mi.getId(), di);
			}
		}
	}

	/**
	 * Adds a separator before a sent message when more than five minutes have passed since the
	 * newest known message.
	 */
	private void addTodayDate() {
		long temp = System.currentTimeMillis() - theLastTime;
		if (temp >= TIME_INTERVAL)
			mChatView.addDate(System.currentTimeMillis(), -1);
		theLastTime = System.currentTimeMillis();
	}

	private void addDate(long time, boolean end) {
		if (end) {
			initTimeTag = time;
			mChatView.addDate(time, 0);
		} else if (lastTime == 0 || lastTime - time <= day) {
			interval = nowTime - time;
			mChatView.addDate(time, 0);
			nowTime = time;
		} else {
			mChatView.addDate(lastTime, 0);
			lastTime = time;
		}
	}

	private void loadMore() {
		// The first call only enlarges the page, 3 to 20. Later calls advance page.
		if (pageSize != 3) {
			page++;
		}
		if (page == 1 && pageSize == 3) {
			pageSize = 20;
		}
		getDataFromWeb(false);
	}

	@SuppressLint("HandlerLeak")
	private void scrollToBottom(long delayMillis) {
		hideInput = true;
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					hideInput = false;
					break;
				default:
					mScrollView.fullScroll(View.FOCUS_DOWN);
					// Clears hideInput 1 s after the scroll.
					sendEmptyMessageDelayed(0, 1000);
					break;
				}
			}
		};
		handler.sendEmptyMessage(1);
	}

	private void scrollToTop(final int oldHeight) {
		mScrollView.post(new Runnable() {
			@Override
			public void run() {
				int height = mChatView.getHeight();
				mScrollView.scrollTo(0, height - oldHeight);
			}
		});
	}

	private MessageInfo initMessageInfo(String s) {
		MessageInfo info = new MessageInfo();
		info.setContent(s);
		User sendUser = new User();
		User takeUser = new User();
		sendUser.setId(myUid);
		sendUser.setPhotoUrl(mBundle.getString("url"));
		info.setSendUser(sendUser);
		info.setTakeUser(takeUser);
		info.setTime(System.currentTimeMillis());
		return info;
	}

	private void copyText(String string) {
		AppHelper.copyToBoard(context, string);
		ToastUtil.showMessage(
				context,
				context.getString(RP.string(context,
						"hucn_copy_success")));
	}

	@Override
	public void onResume() {
		super.onResume();
		queryData = true;
		delayMillis = 30 * 1000;
		if (pollStopped) {
			pollStopped = false;
			handler.sendEmptyMessageDelayed(1, delayMillis);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		queryData = false;
	}

	private String getPath(Uri uri) {
		String s = null;
		if (uri != null) {
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = context.managedQuery(uri, proj, null, null, null);
			if (cursor != null) {
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				s = cursor.getString(column_index);
			} else {
				s = uri.toString().replace("file://", "");
			}
		}
		return s;
	}

	private void startUpload(String path) {
		addTodayDate();
		String tag = "msg" + System.currentTimeMillis();
		// Placeholder content. The real URL is only known after the upload and is sent through
		// replyMessage.
		mChatView.addRightItem(initMessageInfo("<img src=\"\" />"), tag, -1,
				touchListener);
		View view = mChatView.findViewWithTag(tag);
		// The progress icon sits in the bubble's parent, not inside the tagged view.
		ImageView progressBar = (ImageView) ((ViewGroup) view.getParent())
				.findViewById(RP.id(context,
						"hucn_chating_upload_progress"));
		initUploadView(view, path);
		upload(path, view, progressBar, tag);
		scrollToBottom(10);
	}

	private void upload(final String fileName, final View view,
			final ImageView bar, final String tag) {
		File file = new File(fileName);
		// 显示刷新动画
		RotateAnimation rotateAnimation = (RotateAnimation) AnimationUtils
				.loadAnimation(context,
						RP.anim(context, "hucn_refresh_rotate"));
		bar.setAnimation(rotateAnimation);
		bar.setVisibility(View.VISIBLE);
		bar.setOnClickListener(null);
		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
			@Override
			public <T> void onSuccess(T content) {
				super.onSuccess(content);
				if (content instanceof UploadResponse) {
					UploadResponse res = (UploadResponse) content;
					if (res.getUrl() != null) {
						// The server returns a relative path, which is sent as HTML image markup
						// with URLs.SERVER prefixed.
						String url = "<img src=\"" + URLs.SERVER
								+ res.getUrl() + "\" />";
						replyMessage(url, false, bar, tag);
					}
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onFailure(int statusCode, String content) {
				super.onFailure(statusCode, content);
				// On failure a warning icon replaces the spinner, and tapping it retries the same
				// file with the same bubble and tag.
				changeFlagView(view, bar, fileName, tag);
			}
		};
		HucnDataCenter.getInstance().upload(context, file, handler);
	}

	private void changeFlagView(final View view, final ImageView iv,
			final String path, final String tag) {
		iv.clearAnimation();
		iv.setImageResource(RP.drawable(context, "hucn_icon_warn"));
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				upload(path, view, iv, tag);
			}
		});
	}

	private void initUploadView(final View view, final String path) {
		final ImageView iv = (ImageView) view.findViewById(RP.id(context,
				"hucn_chating_iv"));
		// A null bitmap leaves the bubble without a preview and without a click handler.
		Bitmap bitmap = ImageLoader.getInstance(context).decodeToBitmap(path,
				0, 0);
		if (bitmap != null) {
			iv.setImageDrawable(new BitmapDrawable(bitmap));
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mChatView.go2Detail(iv, path);
				}
			});
		}
	}
}
