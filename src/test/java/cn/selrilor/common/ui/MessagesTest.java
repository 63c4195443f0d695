/*
 * Drives the in-game message screens under Robolectric: the conversation list, the
 * customer-service chat, its background poll, picture sending and viewing, and the image loader.
 * Each test starts a Game, logs a user in, and seeds messages and files through the PagesApi held
 * by game.server.platform. It then opens screens with PageManager and takes each newly started
 * activity with game.next(). Helpers read the chat's view tree into "L:"/"R:" strings, count kept
 * messages under a lock on pages, and advance the main looper's clock so timed polls and tip
 * changes run without real waiting. Work that finishes on its own time is awaited with Wait.until
 * on a Callable condition.
 */
package cn.selrilor.common.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Instrumentation;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.selrilor.common.bitmap.ImageLoadCallBack;
import cn.selrilor.common.bitmap.ImageLoader;
import cn.selrilor.common.controller.PageManager;
import cn.selrilor.common.model.User;
import cn.selrilor.common.utils.DateUtils;
import cn.selrilor.common.view.HucnChatView;
import cn.selrilor.common.view.PullToRefreshView;
import cn.selrilor.sdk.DataCenter;

import com.ixdevel.hjgl.lff.R;
import com.telderia.tank.Game;
import com.telderia.tank.Wait;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.PagesApi;
import standin.PlatformApi;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
	/**
	 * One minute in milliseconds, used to place seeded messages at fixed offsets before now.
	 */
	private static final long MINUTE = 60 * 1000;
	private Game game;
	private PagesApi pages;
	/**
	 * User id of the account that setUp logs in; seeded messages are sent from or to it, and
	 * kept() matches against it.
	 */
	private long me;

	@Before
	public void setUp() throws Exception {
		// The pages store is read from the server only after Game.start(), and login runs only
		// after startMain().
		game = Game.start();
		pages = game.server.platform.pages;
		game.startMain();
		me = game.login("chat01", "secret1", 821).userId;
	}

	@After
	public void tearDown() {
		// Runs after every test, so each test begins from its own Game.start().
		game.stop();
	}

	/** The customer-service chat, opened as the floating menu's service entry opens it. */
	private Activity openServiceChat() throws Exception {
		User usr = DataCenter.getInstance(game.main).getLoginUser();
		Bundle bundle = new Bundle();
		bundle.putLong("touid", 1);
		// The uid is the login user's getCc() value with its last 12 characters cut off, parsed as
		// a long; a value shorter than 12 characters makes substring throw here.
		bundle.putLong("uid", Long.parseLong(usr.getCc().substring(0, usr.getCc().length() - 12)));
		bundle.putBoolean("showTip", true);
		bundle.putBoolean("portrait", true);
		bundle.putString("url", usr.getPhotoUrl());
		bundle.putString("username", "客服");
		PageManager.go2Activity(game.main, bundle, MessageDetailsFragment.TAG);
		// go2Activity starts a new activity, and game.next() hands it back so its views can be
		// queried.
		return game.next();
	}

	/**
	 * Finds the chat view by position: the details layout's first child is the PullToRefreshView,
	 * and the chat view is the first child of that view's second child; moving either child breaks
	 * these casts.
	 */
	private static HucnChatView chatView(Activity chat) {
		PullToRefreshView pull = (PullToRefreshView) ((ViewGroup) chat.findViewById(R.id.hucn_message_details_layout))
				.getChildAt(0);
		return (HucnChatView) ((ViewGroup) pull.getChildAt(1)).getChildAt(0);
	}

	/** What the chat shows, top down: "L:" and "R:" bubbles (a picture as "<img>"), and plain lines. */
	private static List<String> shown(HucnChatView view) {
		List<String> lines = new ArrayList<String>();
		for (int i = 0; i < view.getChildCount(); i++) {
			View child = view.getChildAt(i);
			// Only bubbles carry a content text view; separators and status lines lack it and are
			// cast as TextViews themselves.
			TextView content = (TextView) child.findViewById(R.id.hucn_chating_content);
			// Hidden children are skipped before any cast, so a hidden child that is not a
			// TextView does no harm.
			if (child.getVisibility() != View.VISIBLE) {
				continue;
			} else if (content == null) {
				lines.add(((TextView) child).getText().toString());
			} else {
				// Only outgoing bubbles contain an upload progress view, so its presence marks the
				// right side.
				String side = child.findViewById(R.id.hucn_chating_upload_progress) == null ? "L:" : "R:";
				// A bubble whose text view is not visible is showing a picture, so it is recorded
				// as "<img>".
				lines.add(side + (content.getVisibility() == View.VISIBLE ? content.getText().toString().trim() : "<img>"));
			}
		}
		return lines;
	}

	/** The shown bubbles only. */
	private static List<String> bubbles(HucnChatView view) {
		List<String> lines = new ArrayList<String>();
		for (String line : shown(view)) {
			if (line.startsWith("L:") || line.startsWith("R:")) {
				lines.add(line);
			}
		}
		return lines;
	}

	/**
	 * Waits until the count of shown bubbles is exactly the given number; a larger count keeps the
	 * wait going rather than passing.
	 */
	private static void waitFor(final HucnChatView view, final int bubbles) throws Exception {
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return bubbles(view).size() == bubbles;
			}
		});
	}

	/** The messages between the user and other that the stand-in keeps. */
	private int kept(long other) {
		// Holds the lock on pages while iterating, so reads stay consistent with writers that lock
		// the same object.
		synchronized (pages) {
			int n = 0;
			for (PagesApi.Message m : pages.messages) {
				// Both directions count: one message from me to other and one from other to me
				// give 2.
				if ((m.from == me && m.to == other) || (m.from == other && m.to == me)) {
					n++;
				}
			}
			return n;
		}
	}

	private PagesApi.Message last() {
		synchronized (pages) {
			// Throws if nothing is kept; callers use it only after a message has been seeded or
			// sent.
			return pages.messages.get(pages.messages.size() - 1);
		}
	}

	/** Long-presses a bubble's text and picks copy or delete in its menu. */
	private static void longPress(HucnChatView view, int child, int menuItem) {
		view.getChildAt(child).findViewById(R.id.hucn_chating_content).performLongClick();
		// Takes the application's most recent popup, so the long click above must have opened a
		// menu just now.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(menuItem).performClick();
	}

	private static void idleFor(long millis) {
		// Moves the main looper's clock forward and runs the delayed tasks that fall due within
		// that span, such as polls and tip changes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static void pullDown(View view) {
		long t = SystemClock.uptimeMillis();
		// Touch down at y 100, moves to 400 and 420, and lifts at 420: a 320-pixel downward drag
		// at x 50, with events 10 ms apart.
		int[] ys = { 100, 400, 420, 420 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			MotionEvent event = MotionEvent.obtain(t, t + i * 10, actions[i], 50, ys[i], 0);
			view.dispatchTouchEvent(event);
			// Each obtained event is recycled after dispatch, which returns it to the pool.
			event.recycle();
		}
	}

	@Test
	public void theListShowsConversationsNewestFirstDeletesOneAndATapOpensTheChat() throws Exception {
		PlatformApi.Account friend = game.server.platform.register("friend01", "secret2", null);
		long now = System.currentTimeMillis();
		// Messages are placed 120, 60 and 10 minutes ago. The list shows one row per conversation,
		// so there are 2 rows, with the friend first because its latest message is the newest.
		pages.addMessage(PagesApi.SERVICE, me, "欢迎来到红警归来", now - 120 * MINUTE);
		pages.addMessage(friend.userId, me, "一起组队吗", now - 60 * MINUTE);
		pages.addMessage(me, friend.userId, "好的", now - 10 * MINUTE);
		PageManager.go2MessageListFragment(game.main, me);
		Activity messages = game.next();
		final ListView list = (ListView) messages.findViewById(R.id.hucn_message_listview);
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() == 2;
			}
		});
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("friend01", ((TextView) first.findViewById(R.id.hucn_messaege_friend_name)).getText().toString());
		assertEquals("好的", ((TextView) first.findViewById(R.id.hucn_massage_last_content)).getText().toString());
		assertEquals(View.GONE, first.findViewById(R.id.hucn_message_flag).getVisibility());
		View second = list.getAdapter().getView(1, null, list);
		assertEquals("客服", ((TextView) second.findViewById(R.id.hucn_messaege_friend_name)).getText().toString());
		assertEquals(View.VISIBLE, second.findViewById(R.id.hucn_message_flag).getVisibility());

		// The long click on row 1 opens a confirm dialog. OK removes the service row from the list
		// at once, but the server's copy goes later, hence the wait on kept().
		list.getOnItemLongClickListener().onItemLongClick(list, second, 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.hucn_dialog_button_ok).performClick();
		assertEquals(1, list.getCount());
		assertEquals("已删除", ShadowToast.getTextOfLatestToast());
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return kept(PagesApi.SERVICE) == 0;
			}
		});
		// The friend's two messages are untouched by deleting the service conversation.
		assertEquals(2, kept(friend.userId));

		// Tapping the friend row opens a chat whose touid is the friend's id.
		list.performItemClick(first, 0, 0);
		Activity chat = game.next();
		assertEquals(friend.userId, chat.getIntent().getLongExtra("touid", 0));
		assertEquals("friend01", ((TextView) chat.findViewById(R.id.hucn_title_tv)).getText().toString());
		HucnChatView view = chatView(chat);
		waitFor(view, 2);
		assertEquals("[L:一起组队吗, R:好的]", bubbles(view).toString());
		// A chat with a friend hides the tip line and shows the reply bar.
		assertEquals(View.GONE, chat.findViewById(R.id.hucn_chat_message_tip_tv).getVisibility());
		assertEquals(View.VISIBLE, chat.findViewById(R.id.hucn_reply_lay).getVisibility());
	}

	@Test
	public void theServiceChatLoadsHistoryAndMoreSendsTextAndCopiesOrDeletes() throws Exception {
		long now = System.currentTimeMillis();
		String[] history = { "你好", "请问有什么可以帮您", "我的钻石没到账", "已为您补发", "收到了" };
		// Even indexes go from me to the service and odd ones back, timed 10, 9, 8, 7 and 6
		// minutes ago, so the five messages alternate starting with me.
		for (int i = 0; i < history.length; i++) {
			pages.addMessage(i % 2 == 0 ? me : PagesApi.SERVICE, i % 2 == 0 ? PagesApi.SERVICE : me, history[i],
					now - (10 - i) * MINUTE);
		}
		Activity chat = openServiceChat();
		final HucnChatView view = chatView(chat);
		final TextView tip = (TextView) chat.findViewById(R.id.hucn_chat_message_tip_tv);
		assertEquals(View.VISIBLE, tip.getVisibility());
		assertEquals(chat.getString(R.string.hucn_question_descrip), tip.getText().toString());
		// Only the newest three are loaded at first; the two oldest need a pull.
		waitFor(view, 3);
		assertEquals("[R:我的钻石没到账, L:已为您补发, R:收到了]", bubbles(view).toString());

		// Dragging down on the PullToRefreshView asks for the older history.
		pullDown(((ViewGroup) chat.findViewById(R.id.hucn_message_details_layout)).getChildAt(0));
		waitFor(view, 5);
		assertEquals("[R:你好, L:请问有什么可以帮您, R:我的钻石没到账, L:已为您补发, R:收到了]", bubbles(view).toString());
		// Once every message is loaded, a plain line at the top says so.
		assertEquals("已加载全部历史记录", shown(view).get(0));
		// The last dialog request carried tN of 20.
		assertEquals("20", game.server.platform.received.get("GET /message/dialog").get("tN"));

		EditText reply = (EditText) chat.findViewById(R.id.hucn_reply_ev);
		reply.setText("谢谢");
		// The bubble and its time line are appended at once, before the server answers the send.
		chat.findViewById(R.id.hucn_reply_btn).performClick();
		List<String> sent = shown(view);
		assertEquals("R:谢谢", sent.get(sent.size() - 1));
		// The new message's separator tells today's time, not a day of 1970.
		assertTrue(sent.get(sent.size() - 2).startsWith("今天  "));
		// After a send the tip first shows the connecting text; 30 seconds of looper time later it
		// shows the busy text.
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return "正在连接客服，请稍后...".equals(tip.getText().toString());
			}
		});
		// The reply field is emptied after the send.
		assertEquals("", reply.getText().toString());
		PagesApi.Message thanks = last();
		assertEquals("谢谢", thanks.content);
		assertEquals(PagesApi.SERVICE, thanks.to);
		idleFor(30 * 1000);
		assertEquals("当前客服坐席繁忙，请留言。", tip.getText().toString());

		// Counting back from the end, the children are the sent bubble, its time line, 收到了, and
		// then 已为您补发 at count − 4.
		longPress(view, view.getChildCount() - 4, R.id.hucn_pop_copy_btn);
		ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("已为您补发", clipboard.getText().toString());
		assertEquals("复制成功", ShadowToast.getTextOfLatestToast());

		// Deleting the last child removes 谢谢, which leaves 收到了 last on screen. The server keeps 5
		// once its DELETE for thanks.id arrives.
		longPress(view, view.getChildCount() - 1, R.id.hucn_pop_del_btn);
		assertEquals("已删除", ShadowToast.getTextOfLatestToast());
		assertEquals("R:收到了", bubbles(view).get(bubbles(view).size() - 1));
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return kept(PagesApi.SERVICE) == 5;
			}
		});
		assertTrue(game.server.asked("DELETE /message/" + thanks.id));
	}

	@Test
	public void thePollWaitsWhileTheChatIsHiddenAndGoesOnWhenItShowsAgain() throws Exception {
		Activity chat = openServiceChat();
		HucnChatView view = chatView(chat);
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return game.server.asked("GET /message/dialog");
			}
		});
		Instrumentation instrumentation = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
		// The chat is paused and stopped; a message added while it is stopped must not show, even
		// after 10 seconds of looper time.
		instrumentation.callActivityOnPause(chat);
		instrumentation.callActivityOnStop(chat);
		pages.addMessage(PagesApi.SERVICE, me, "您好，请问有什么可以帮您？", System.currentTimeMillis());
		idleFor(10 * 1000);
		assertEquals(0, bubbles(view).size());

		// Restart, start and resume in lifecycle order; 30 seconds of looper time then let the
		// poll bring the waiting message in.
		instrumentation.callActivityOnRestart(chat);
		instrumentation.callActivityOnStart(chat);
		instrumentation.callActivityOnResume(chat);
		idleFor(30 * 1000);
		waitFor(view, 1);
		assertEquals("[L:您好，请问有什么可以帮您？]", bubbles(view).toString());
	}

	@Test
	public void thePollAddsNewMessagesAPictureOpensAndAPickedOneIsUploadedAndSent() throws Exception {
		Activity chat = openServiceChat();
		HucnChatView view = chatView(chat);
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return game.server.asked("GET /message/dialog");
			}
		});
		// Serves a 120x80 PNG at /files/welcome.png; a message whose body is an img tag pointing
		// there is shown as a picture bubble.
		pages.files.put("/files/welcome.png", PagesApi.png(120, 80, 0x43a047));
		String welcome = game.server.address() + "/files/welcome.png";
		long now = System.currentTimeMillis();
		pages.addMessage(PagesApi.SERVICE, me, "<img src=\"" + welcome + "\" />", now - 1000);
		pages.addMessage(PagesApi.SERVICE, me, "您好，请问有什么可以帮您？", now);
		// Ten seconds of looper time let the poll pick up both new messages.
		idleFor(10 * 1000);
		waitFor(view, 2);
		assertEquals("[L:<img>, L:您好，请问有什么可以帮您？]", bubbles(view).toString());
		// Fetching them marks the newest kept message as viewed.
		assertTrue(last().viewed);
		// The picture bubble is second from the end; the test waits until its image has a click
		// listener before touching it.
		final View image = view.getChildAt(view.getChildCount() - 2).findViewById(R.id.hucn_chating_iv);
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return image.hasOnClickListeners();
			}
		});
		// A long press shows the menu and its release opens nothing.
		long t = SystemClock.uptimeMillis();
		image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// Idling past the long-press timeout while the finger is still down fires the long press
		// before the release at 700 ms.
		idleFor(ViewConfiguration.getLongPressTimeout() + 100);
		image.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 5, 5, 0));
		idleFor(100);
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		// The release started no activity.
		assertEquals(null, shadowOf(chat).getNextStartedActivity());
		menu.dismiss();
		// A plain tap opens the image detail with the picture's URL.
		image.performClick();
		Activity detail = game.next();
		assertEquals(ImageDetailFragment.TAG, detail.getIntent().getStringExtra("module"));
		assertEquals(welcome, detail.getIntent().getStringExtra("url"));
		// A tap closes it (the support library wraps the fragment's view in a frame).
		((ViewGroup) ((ViewGroup) detail.findViewById(1234567)).getChildAt(0)).getChildAt(0).performClick();
		assertTrue(detail.isFinishing());

		// The picture button starts an ACTION_GET_CONTENT chooser and waits for its result.
		chat.findViewById(R.id.hucn_reply_img_btn).performClick();
		Intent picker = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		// Writes an 80x60 PNG into the cache directory and returns its file URI as the chooser's
		// result.
		File picked = new File(chat.getCacheDir(), "picked.png");
		FileOutputStream out = new FileOutputStream(picked);
		out.write(PagesApi.png(80, 60, 0x1e88e5));
		out.close();
		shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// The result opens an image grid page that holds the picked file's path.
		Activity images = game.next();
		assertEquals(picked.getPath(), images.getIntent().getStringExtra("url"));
		GridView grid = (GridView) images.findViewById(R.id.hucn_images_gv);
		View picture = grid.getAdapter().getView(0, null, grid);
		View send = images.findViewById(R.id.hucn_title_right_btn);
		assertEquals("发送", ((TextView) send).getText().toString());
		// The picked picture starts out selected, so this tap unselects it: send then only toasts
		// and the page stays open. The second tap selects it again, and send finishes the page.
		picture.findViewById(R.id.hucn_images_item_iv).performClick();
		send.performClick();
		assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());
		assertFalse(images.isFinishing());
		picture.findViewById(R.id.hucn_images_item_iv).performClick();
		send.performClick();
		assertTrue(images.isFinishing());

		// Returns the grid page's result to the chat, which adds an outgoing picture bubble and
		// uploads the picture.
		Game.returnResult(images, chat);
		waitFor(view, 3);
		// The new bubble's progress view hides once the upload and send are done.
		final View progress = view.getChildAt(view.getChildCount() - 1).findViewById(R.id.hucn_chating_upload_progress);
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return progress.getVisibility() == View.GONE;
			}
		});
		// The sent content is an img tag whose src is under /files/upload on this server. Cutting
		// the server address prefix and the 4 trailing characters of "\" />" leaves the stored
		// path.
		String uploaded = game.server.platform.received.get("POST /message").get("cn");
		assertTrue(uploaded.startsWith("<img src=\"" + game.server.address() + "/files/upload"));
		assertTrue(uploaded.endsWith("\" />"));
		String path = uploaded.substring(("<img src=\"" + game.server.address()).length(), uploaded.length() - 4);
		File temp = new File(shadowOf(images).getResultIntent().getStringExtra("url"));
		// The stored upload's bytes equal those of the file named in the grid page's result.
		assertArrayEquals(Files.readAllBytes(temp.toPath()), pages.files.get(path));
		assertEquals("R:<img>", bubbles(view).get(2));

		// The picture just sent opens from its file, the full picture over the thumbnail.
		view.getChildAt(view.getChildCount() - 1).findViewById(R.id.hucn_chating_iv).performClick();
		detail = game.next();
		// The detail opens the local file path, not the uploaded URL.
		assertEquals(temp.getPath(), detail.getIntent().getStringExtra("url"));
		// Inside the detail's frame, the fragment view's second child holds the thumbnail view and
		// then the full-picture view.
		ViewGroup shown = (ViewGroup) ((ViewGroup) ((ViewGroup) ((ViewGroup) detail.findViewById(1234567)).getChildAt(0))
				.getChildAt(0)).getChildAt(1);
		final ImageView thumb = (ImageView) shown.getChildAt(0);
		// The thumbnail hides once the full picture is in place, and that picture keeps the picked
		// 80x60 size.
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return thumb.getVisibility() == View.GONE;
			}
		});
		Bitmap full = ((BitmapDrawable) ((ImageView) shown.getChildAt(1)).getDrawable()).getBitmap();
		assertEquals("80x60", full.getWidth() + "x" + full.getHeight());
	}

	/** What a picture's load handed to its callback: the bitmap, or "failed". */
	private static ImageLoadCallBack record(final List<Object> results) {
		return new ImageLoadCallBack() {
			public void onCompleted(Bitmap bitmap) {
				results.add(bitmap);
			}

			public void onFailed() {
				results.add("failed");
			}
		};
	}

	@Test
	public void picturesShowTheirDefaultWhileLoadingACutOffOneIsNotKeptAndOldTimesShowTheirDate() throws Exception {
		Activity chat = openServiceChat();
		ImageLoader loader = ImageLoader.getInstance(chat);
		// A plain https URL comes back from getRealUrl unchanged.
		assertEquals("https://cdn.example/a.png", loader.getRealUrl("https://cdn.example/a.png"));

		pages.files.put("/files/shown.png", PagesApi.png(120, 80, 0x43a047));
		ImageView picture = new ImageView(chat);
		// display sets the default drawable before it returns, so the width checked is that
		// drawable's, not the 120-wide picture's.
		loader.display(chat, picture, game.server.address() + "/files/shown.png", R.drawable.hucn_image_default_bg,
				record(new ArrayList<Object>()));
		assertEquals(60, picture.getDrawable().getIntrinsicWidth());

		// The connection is reset halfway through the picture.
		final byte[] png = PagesApi.png(300, 200, 0x1e88e5);
		// A one-connection server on a free loopback port, with a backlog of 1.
		final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		new Thread() {
			public void run() {
				try {
					Socket s = server.accept();
					// Reads the request, up to 4096 bytes, and ignores it.
					s.getInputStream().read(new byte[4096]);
					OutputStream out = s.getOutputStream();
					// Promises the whole PNG's length but sends only the first half of it.
					out.write(("HTTP/1.1 200 OK\r\nContent-Type: image/png\r\nContent-Length: " + png.length + "\r\n\r\n")
							.getBytes("UTF-8"));
					out.write(png, 0, png.length / 2);
					out.flush();
					Thread.sleep(300);
					// After 300 ms, a linger time of 0 makes close reset the connection instead of
					// ending it, so the client's read fails mid-body.
					s.setSoLinger(true, 0);
					s.close();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}.start();
		String cut = "http://127.0.0.1:" + server.getLocalPort() + "/cut.png";
		final List<Object> results = new ArrayList<Object>();
		// Default resource 0; the callback records the failure into results.
		loader.display(chat, new ImageView(chat), cut, 0, record(results));
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return !results.isEmpty();
			}
		});
		// The listener is closed only after the loader has reported, so its one connection has
		// already been served.
		server.close();
		assertEquals("failed", results.get(0));
		// The cut-off download leaves no file at the cache name the loader gives this URL.
		assertFalse(new File(loader.getCacheFileName(chat, cut, 0, 0)).exists());

		// A time one year back is shown by DateUtils as month, day and time, matching the pattern
		// "M月d日  HH:mm" with its two spaces.
		Calendar lastYear = Calendar.getInstance();
		lastYear.add(Calendar.YEAR, -1);
		assertEquals(new SimpleDateFormat("M月d日  HH:mm").format(lastYear.getTime()),
				DateUtils.getTime(lastYear.getTimeInMillis()));
	}
}
