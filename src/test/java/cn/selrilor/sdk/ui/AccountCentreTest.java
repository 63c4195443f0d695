/*
 * Drives the account-centre pages end to end under Robolectric, with a new Game process for each
 * test. Each test registers an account on the platform server, logs it in through the game's Lua
 * login and opens the account centre. From there it clicks into the password, mobile-binding and
 * security-question pages, fills the edit texts that each holder layout wraps as its first child,
 * and reads back toasts, views and what the platform server received or stored. Replies arrive off
 * the main thread, so results are awaited with Wait.until. returnTo carries each finished page's
 * result back so the centre refreshes.
 */
package cn.selrilor.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.selrilor.common.controller.HucnDataCenter;
import cn.selrilor.common.controller.PageManager;
import cn.selrilor.common.lan.HucnString;
import cn.selrilor.common.logic.DataCacheSharepreference;
import cn.selrilor.common.model.LoginResponse;
import cn.selrilor.common.model.PasswordProtectionForm;
import cn.selrilor.common.net.AjaxCallBack;
import cn.selrilor.common.view.DropView;
import cn.selrilor.common.view.HucnEditText;
import cn.selrilor.common.view.adapter.HucnListAdapter;

import com.ixdevel.hjgl.lff.R;
import com.telderia.tank.Game;
import com.telderia.tank.Wait;

import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.PlatformApi;

@RunWith(RobolectricTestRunner.class)
public class AccountCentreTest {
	/**
	 * Security-question texts picked by index; as the question-setting test shows, Q[0] and Q[1]
	 * are the two the set-secret page fills in before any choice.
	 */
	private static final String[] Q = HucnString.Questions;
	private Game game;

	@Before
	public void setUp() throws Exception {
		// start clears the app's static singletons and Lua function ids and brings the servers up;
		// startMain returns only once the channel server has given the device an id, so every test
		// begins logged out on a registered device.
		game = Game.start();
		game.startMain();
	}

	@After
	public void tearDown() {
		// stop leaves the game server when a game activity is set, cancels the app's waiting timer
		// tasks, stops the servers and clears the statics again, so nothing carries into the next
		// test.
		game.stop();
	}

	private PlatformApi.Account account(String name) {
		// Registers with "secret7", the same password openAccount types.
		return game.server.platform.register(name, "secret7", null);
	}

	/** Logs in through the game's Lua call, then opens the account centre as the floating menu does. */
	private Activity openAccount(String name, int luaFunction) throws Exception {
		// login registers the name first when the server does not have it yet. Each test passes
		// its own Lua function id (701 to 711) and login waits until that id has a value.
		game.login(name, "secret7", luaFunction);
		Bundle bundle = new Bundle();
		bundle.putBoolean("portrait", true);
		// go2Activity only records a started intent; next then builds that activity.
		PageManager.go2Activity(game.main, bundle, AccountFragment.TAG);
		return game.next();
	}

	private Activity open(Activity from, int row) throws Exception {
		// Returns the page this row's click started; next keeps polling until the click has
		// started one.
		from.findViewById(row).performClick();
		return game.next();
	}

	private static void type(Activity a, int holder, String text) {
		((HucnEditText) ((LinearLayout) a.findViewById(holder)).getChildAt(0)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String toast(Activity a, int button) {
		// Reads the latest toast right after the click, so it only suits checks the page makes
		// inside the click; server replies need awaitToast.
		a.findViewById(button).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	private static void awaitToast(final String text) throws Exception {
		// Polls rather than reads once, since a reply's toast is posted after the click returns. A
		// toast with the same text from an earlier step satisfies it at once.
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	private static void awaitVisible(final Activity a, final int id) throws Exception {
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return a.findViewById(id).getVisibility() == View.VISIBLE;
			}
		});
	}

	/** The code the phone received, once the page has heard that it was sent. */
	private String awaitCode(final String mobile) throws Exception {
		// The server keeps the last code it sent in smsCodes by number; reading it after the toast
		// means the send was made.
		awaitToast("验证码已下发至您手机");
		return game.server.platform.smsCodes.get(mobile);
	}

	/** Once the page has finished, hands its result to the page that opened it. */
	private static void returnTo(final Activity child, Activity parent) throws Exception {
		// Waiting for isFinishing first means the child has already set its result code and intent
		// before they are delivered.
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return child.isFinishing();
			}
		});
		// Robolectric does not route a finished child's result to its opener, so the parent's
		// onActivityResult runs only through this call.
		Game.returnResult(child, parent);
	}

	private static void later(long millis) {
		// Moves the main looper's clock forward and runs what was posted for that span, such as
		// the finish 1200 ms after a success toast or the countdown's one-second ticks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static ImageView avatar(Activity centre) {
		return (ImageView) ((LinearLayout) centre.findViewById(R.id.hucn_user_iv)).getChildAt(0);
	}

	private static List<String> choices(Activity a, int holder) {
		// Builds each row's view from the adapter and reads its hucn_list_tv, giving the options
		// the drop list would offer without opening its popup.
		HucnListAdapter<?> adapter = (HucnListAdapter<?>) drop(a, holder).getAdapter();
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			shown.add(((TextView) adapter.getView(i, null, null).findViewById(R.id.hucn_list_tv)).getText().toString());
		}
		return shown;
	}

	private static DropView drop(Activity a, int holder) {
		return (DropView) ((LinearLayout) a.findViewById(holder)).getChildAt(0);
	}

	private static String md5(String text) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
			// & 0xff widens each byte to 0–255 and %02x pads it to two lowercase digits, so -1
			// gives "ff" and 10 gives "0a"; the result is compared with what the server received
			// and stored.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	@Test
	public void showsTheUserAndTheAvatarFromThePhotoUrl() throws Exception {
		PlatformApi.Account account = account("tank701");
		// Gives the account a photo in this colour; the page must load it from account.photoUrl.
		game.server.platform.account.photo(account, 0x3366cc);
		final Activity centre = openAccount("tank701", 701);
		assertEquals("账号管理", text(centre, R.id.hucn_title_tv));
		assertEquals("tank701", text(centre, R.id.hucn_account_tv));
		assertEquals(String.valueOf(account.userId), text(centre, R.id.hucn_account_id_tv));
		// The avatar holds the default drawable until the download finishes, so this waits for a
		// bitmap 8 pixels wide before checking the server saw the GET.
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return avatar(centre).getDrawable() instanceof BitmapDrawable
						&& ((BitmapDrawable) avatar(centre).getDrawable()).getBitmap().getWidth() == 8;
			}
		});
		assertTrue(game.server.asked("GET " + account.photoUrl));
		// No mobile and no security questions yet: the tip shows the unbound text and both status
		// labels are gone.
		assertEquals("未绑定，绑定手机账号更安全", text(centre, R.id.hucn_account_mobile_tip_tv));
		assertEquals(View.GONE, centre.findViewById(R.id.hucn_account_mobile_tv).getVisibility());
		assertEquals(View.GONE, centre.findViewById(R.id.hucn_account_has_setsecret_tv).getVisibility());
	}

	@Test
	public void thirdPartyAccountsGetTheTipInsteadOfThePagesAndTheDefaultAvatar() throws Exception {
		// The qq_ prefix marks a third-party login; such an account keeps the default avatar and
		// each of the three rows only toasts.
		Activity centre = openAccount("qq_tank702", 702);
		assertEquals(R.drawable.hucn_default_avator, shadowOf(avatar(centre).getDrawable()).getCreatedFromResId());
		assertEquals("您使用的是QQ登录账号，暂不支持修改密码", toast(centre, R.id.hucn_account_menu1));
		assertEquals("您使用的是QQ登录账号，暂不支持绑定手机", toast(centre, R.id.hucn_rl_menu2));
		assertEquals("您使用的是QQ登录账号，暂不支持设置密保", toast(centre, R.id.hucn_rl_setsecret_menu));
		// The login page's intent was already taken by next, so null here means none of the three
		// clicks started a page.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void changedPasswordIsSentHashedAndOnlyTheNewOneLogsIn() throws Exception {
		Activity centre = openAccount("tank703", 703);
		Activity page = open(centre, R.id.hucn_account_menu1);
		assertEquals("修改密码", text(page, R.id.hucn_title_tv));
		type(page, R.id.hucn_updatepw_user_password, "secret7");
		type(page, R.id.hucn_updatepw_new_password1, "newpass7");
		type(page, R.id.hucn_updatepw_new_password2, "newpass7");
		page.findViewById(R.id.hucn_updatepw_submit_btn).performClick();
		awaitToast("密码修改成功");
		// The new password arrives as its MD5 hex while the old one arrives as typed, as these two
		// asserts require.
		assertEquals(md5("newpass7"), game.server.platform.received.get("POST /password/reset_by_password").get("newPassword"));
		assertEquals("secret7", game.server.platform.received.get("POST /password/reset_by_password").get("password"));
		// Lets the page's delayed finish run so returnTo's wait can end.
		later(1200);
		returnTo(page, centre);

		// A one-element array lets the anonymous callback hand its response out of the final
		// local.
		final LoginResponse[] in = new LoginResponse[1];
		HucnDataCenter.IUser user = new HucnDataCenter.IUser() {
			public void doSuccess(LoginResponse response) {
				in[0] = response;
			}
		};
		// Logging in again with the old password must now fail and the new one must reach
		// doSuccess.
		HucnDataCenter.getInstance().login(centre, "tank703", "secret7", false, user);
		awaitToast("密码错误");
		HucnDataCenter.getInstance().login(centre, "tank703", "newpass7", false, user);
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return in[0] != null;
			}
		});
	}

	@Test
	public void passwordChecksRunInTheCodesOrderAndAWrongOldPasswordIsRefused() throws Exception {
		Activity centre = openAccount("tank704", 704);
		Activity page = open(centre, R.id.hucn_account_menu1);
		// Each row is old, new, repeat and the toast expected. Each row trips only the first
		// failing check, which shows the order: in row four "abc" and "abd" are too short and also
		// differ, yet the length toast wins; in row five new equals old and also differs from the
		// repeat, yet the same-as-old toast wins.
		String[][] cases = { { "", "", "", "请输入原密码" }, { "secret7", "", "", "请输入新密码" },
				{ "secret7", "abc", "", "请再次输入新密码" }, { "secret7", "abc", "abd", "密码长度须为6-15位字母或数字" },
				{ "secret7", "secret7", "other77", "新密码不能与原密码相同" }, { "secret7", "newpass7", "newpass8", "两次输入的新密码不一致" } };
		for (String[] c : cases) {
			type(page, R.id.hucn_updatepw_user_password, c[0]);
			type(page, R.id.hucn_updatepw_new_password1, c[1]);
			type(page, R.id.hucn_updatepw_new_password2, c[2]);
			assertEquals(c[3], toast(page, R.id.hucn_updatepw_submit_btn));
		}
		// Every row was refused on the page, so no reset request reached the server.
		assertFalse(game.server.asked("POST /password/reset_by_password"));
		// New password 1 still holds "newpass7" from the last row, so only the old password and
		// the repeat are retyped; the form now passes every local check and the server refuses
		// "secret8".
		type(page, R.id.hucn_updatepw_user_password, "secret8");
		type(page, R.id.hucn_updatepw_new_password2, "newpass7");
		page.findViewById(R.id.hucn_updatepw_submit_btn).performClick();
		awaitToast("原密码错误");
		// Even after the span a success would wait before finishing, the page stays open and the
		// stored hash is still that of "secret7".
		later(1200);
		assertFalse(page.isFinishing());
		assertEquals(md5("secret7"), game.server.platform.accounts.get("tank704").passwordMd5);
	}

	@Test
	public void bindsAMobileWithTheSmsCodeAfterTheCountdownAndTheCentreShowsIt() throws Exception {
		Activity centre = openAccount("tank705", 705);
		Activity page = open(centre, R.id.hucn_rl_menu2);
		assertEquals("绑定手机", text(page, R.id.hucn_title_tv));
		Button getCode = (Button) page.findViewById(R.id.hucn_reset_getcode_btn);
		type(page, R.id.hucn_binding_mobile_ly, "13812345678");
		getCode.performClick();
		awaitToast("验证码已下发至您手机");
		String code = awaitCode("13812345678");
		// The SMS request for a binding carries type 1; a change to a new number carries 3.
		assertEquals("1", game.server.platform.received.get("GET /vcode/sms").get("type"));
		// The button is not clickable while the countdown runs.
		assertFalse(getCode.isClickable());
		// The reply's handling may move the clock a little; the count then goes down a second at a time.
		later(1000);
		// Reads the seconds left from the label; e.g. "59秒重新获取" gives 59, later(58000) brings it
		// to "1秒重新获取", and one more second restores the button.
		int left = Integer.parseInt(getCode.getText().toString().replace("秒重新获取", ""));
		assertTrue(left <= 60);
		later(1000 * (left - 1));
		assertEquals("1秒重新获取", getCode.getText().toString());
		assertFalse(getCode.isClickable());
		later(1000);
		assertEquals("获取验证码", getCode.getText().toString());
		assertTrue(getCode.isClickable());

		type(page, R.id.hucn_binding_yanzhengma_ly, code);
		page.findViewById(R.id.hucn_binding_submit_btn).performClick();
		awaitToast("手机绑定成功");
		returnTo(page, centre);
		// The centre masks the bound number as its first three and last four digits: 13812345678
		// becomes 138****5678, and the arrow is hidden once bound.
		assertEquals("138****5678", text(centre, R.id.hucn_account_mobile_tip_tv));
		assertEquals(View.VISIBLE, centre.findViewById(R.id.hucn_account_mobile_tv).getVisibility());
		assertEquals(View.INVISIBLE, centre.findViewById(R.id.hucn_icon_arrow_iv).getVisibility());
		assertEquals("13812345678", game.server.platform.accounts.get("tank705").mobile);
	}

	@Test
	public void aBindingThatReturnsWithNoCachedUserLeavesTheCentreShowingItsUser() throws Exception {
		Activity centre = openAccount("tank711", 711);
		Activity page = open(centre, R.id.hucn_rl_menu2);
		type(page, R.id.hucn_binding_mobile_ly, "13812345678");
		page.findViewById(R.id.hucn_reset_getcode_btn).performClick();
		type(page, R.id.hucn_binding_yanzhengma_ly, awaitCode("13812345678"));
		page.findViewById(R.id.hucn_binding_submit_btn).performClick();
		awaitToast("手机绑定成功");
		// Clears the cached user before the result arrives; the centre must still show tank711
		// rather than go blank.
		DataCacheSharepreference.saveUser(centre, null);
		returnTo(page, centre);
		assertEquals("tank711", text(centre, R.id.hucn_account_tv));
	}

	@Test
	public void bindingRefusesEmptyFieldsAndAWrongCode() throws Exception {
		Activity centre = openAccount("tank706", 706);
		Activity page = open(centre, R.id.hucn_rl_menu2);
		// Without a number both buttons refuse with the same toast, and without a code submit
		// refuses before any request.
		assertEquals("请输入有效的手机号码", toast(page, R.id.hucn_reset_getcode_btn));
		assertEquals("请输入有效的手机号码", toast(page, R.id.hucn_binding_submit_btn));
		type(page, R.id.hucn_binding_mobile_ly, "13812345678");
		assertEquals("请输入短信验证码", toast(page, R.id.hucn_binding_submit_btn));
		assertFalse(game.server.asked("GET /vcode/sms"));
		// A code of the right form that the server rejects: the page stays open and the account
		// keeps its empty mobile.
		type(page, R.id.hucn_binding_yanzhengma_ly, "000000");
		page.findViewById(R.id.hucn_binding_submit_btn).performClick();
		awaitToast("验证码错误");
		assertFalse(page.isFinishing());
		assertEquals("", game.server.platform.accounts.get("tank706").mobile);
	}

	@Test
	public void changesTheBoundMobileByACodeToTheOldNumber() throws Exception {
		account("tank707").mobile = "13800001111";
		Activity centre = openAccount("tank707", 707);
		assertEquals("138****1111", text(centre, R.id.hucn_account_mobile_tip_tv));
		Activity page = open(centre, R.id.hucn_rl_menu2);
		assertEquals("修改绑定手机", text(page, R.id.hucn_title_tv));
		// With a mobile already bound the page switches to change mode and first sends a code to
		// the old number, shown masked.
		assertEquals("点击获取验证码，系统将向138****1111下发验证短信", text(page, R.id.hucn_tv_tip_top));
		page.findViewById(R.id.hucn_btn_getcode).performClick();
		String code = awaitCode("13800001111");
		type(page, R.id.hucn_ll_ev, "000000");
		page.findViewById(R.id.hucn_btn_next_step).performClick();
		awaitToast("验证码错误");
		// A wrong code keeps the page on step one.
		assertEquals(View.GONE, page.findViewById(R.id.hucn_step2).getVisibility());
		type(page, R.id.hucn_ll_ev, code);
		page.findViewById(R.id.hucn_btn_next_step).performClick();
		awaitVisible(page, R.id.hucn_step2);
		assertEquals(View.GONE, page.findViewById(R.id.hucn_step1).getVisibility());
		// Only the correct code moves to step two; the page counter reads 2.
		assertEquals("2", text(page, R.id.hucn_setting_current_page));

		type(page, R.id.hucn_ll_ev_num, "13900002222");
		page.findViewById(R.id.hucn_btn_getcode_new).performClick();
		type(page, R.id.hucn_ll_ev_code, awaitCode("13900002222"));
		assertEquals("3", game.server.platform.received.get("GET /vcode/sms").get("type"));
		page.findViewById(R.id.hucn_btn_ok).performClick();
		awaitToast("手机号码修改成功");
		returnTo(page, centre);
		assertEquals("139****2222", text(centre, R.id.hucn_account_mobile_tip_tv));
		assertEquals("13900002222", game.server.platform.accounts.get("tank707").mobile);
	}

	@Test
	public void changesTheBoundMobileByASecurityQuestionOnlyOnceQuestionsAreSet() throws Exception {
		PlatformApi.Account account = account("tank708");
		account.mobile = "13800003333";
		Activity centre = openAccount("tank708", 708);
		Activity byNum = open(centre, R.id.hucn_rl_menu2);
		byNum.findViewById(R.id.hucn_tv_other_way).performClick();
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				// showedToast matches any toast shown so far, not only the latest one.
				return ShadowToast.showedToast("尚未设置密码保护问题，请马上设置以提高账号安全");
			}
		});
		// Without questions set the other way only toasts and starts no page.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// These fields go on the account object that register returned; the page then finds these
		// questions on the second try.
		account.question1 = Q[2];
		account.answer1 = "张三";
		account.question2 = Q[3];
		account.answer2 = "北京";
		Activity bySecret = open(byNum, R.id.hucn_tv_other_way);
		assertEquals("问题：" + Q[2], text(bySecret, R.id.hucn_tv_tip_top));
		// The change link swaps the shown question from the first to the second; its answer is
		// "北京", so "上海" is refused.
		bySecret.findViewById(R.id.hucn_tv_change).performClick();
		assertEquals("问题：" + Q[3], text(bySecret, R.id.hucn_tv_tip_top));
		type(bySecret, R.id.hucn_ll_ev, "上海");
		bySecret.findViewById(R.id.hucn_btn_next_step).performClick();
		awaitToast("密保答案错误");
		assertEquals(View.GONE, bySecret.findViewById(R.id.hucn_step2).getVisibility());
		type(bySecret, R.id.hucn_ll_ev, "北京");
		bySecret.findViewById(R.id.hucn_btn_next_step).performClick();
		awaitVisible(bySecret, R.id.hucn_step2);
		// Verification is posted with the account name.
		assertEquals("tank708", game.server.platform.received.get("POST /password/protection_verify").get("name"));

		type(bySecret, R.id.hucn_ll_ev_num, "13900004444");
		bySecret.findViewById(R.id.hucn_btn_getcode).performClick();
		type(bySecret, R.id.hucn_ll_ev_code, awaitCode("13900004444"));
		bySecret.findViewById(R.id.hucn_btn_ok).performClick();
		awaitToast("手机号码修改成功");
		// bySecret's result must reach byNum before byNum finishes, so the order matters; only
		// then does byNum's result reach the centre.
		returnTo(bySecret, byNum);
		returnTo(byNum, centre);
		assertEquals("139****4444", text(centre, R.id.hucn_account_mobile_tip_tv));
		assertEquals("13900004444", account.mobile);
	}

	@Test
	public void setsTwoQuestionsFromTheDropListsAndTheyAnswerForTheAccount() throws Exception {
		Activity centre = openAccount("tank709", 709);
		Activity page = open(centre, R.id.hucn_rl_setsecret_menu);
		assertEquals("设置密保", text(page, R.id.hucn_title_tv));
		type(page, R.id.hucn_setting_secret_user_password, "secret7");
		page.findViewById(R.id.hucn_setting_secret_submit_btn).performClick();
		// The password step must pass on the server before the question layout shows.
		awaitVisible(page, R.id.hucn_setting_secret_layout2);
		assertEquals("2", text(page, R.id.hucn_setting_current_page));
		assertEquals(Q[0], ((HucnEditText) ((LinearLayout) page.findViewById(R.id.hucn_setting_secret_user_question_tv1)).getChildAt(0)).getText().toString());
		assertTrue(choices(page, R.id.hucn_setting_secret_questions_drop_btn1).contains(Q[0]));
		// List one leaves out the question chosen in field two, so the two fields cannot hold the
		// same question.
		assertFalse(choices(page, R.id.hucn_setting_secret_questions_drop_btn1).contains(Q[1]));

		drop(page, R.id.hucn_setting_secret_questions_drop_btn1).performClick();
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		int pick = choices(page, R.id.hucn_setting_secret_questions_drop_btn1).indexOf(Q[3]);
		// Clicks the row of the popup list at Q[3]'s index; list two then offers Q[0] again and
		// drops Q[3].
		list.performItemClick(null, pick, pick);
		assertTrue(choices(page, R.id.hucn_setting_secret_questions_drop_btn2).contains(Q[0]));
		assertFalse(choices(page, R.id.hucn_setting_secret_questions_drop_btn2).contains(Q[3]));
		type(page, R.id.hucn_setting_secret_user_answer_tv1, "王五");
		type(page, R.id.hucn_setting_secret_user_answer_tv2, "李四");
		page.findViewById(R.id.hucn_setting_secret_submit_btn).performClick();
		// The first submit with both answers only shows the confirm layout with the chosen pairs;
		// the button becomes a confirm button and the second click sends them.
		assertEquals(View.VISIBLE, page.findViewById(R.id.hucn_setting_secret_layout3).getVisibility());
		assertEquals("问题：" + Q[3], text(page, R.id.hucn_setting_secret_tv1));
		assertEquals("答案：王五", text(page, R.id.hucn_setting_secret_tv2));
		assertEquals("问题：" + Q[1], text(page, R.id.hucn_setting_secret_tv3));
		assertEquals("答案：李四", text(page, R.id.hucn_setting_secret_tv4));
		assertEquals("确定", text(page, R.id.hucn_setting_secret_submit_btn));

		page.findViewById(R.id.hucn_setting_secret_submit_btn).performClick();
		awaitToast("密保设置成功");
		later(1200);
		returnTo(page, centre);
		assertEquals(View.VISIBLE, centre.findViewById(R.id.hucn_account_has_setsecret_tv).getVisibility());
		assertEquals(View.VISIBLE, centre.findViewById(R.id.hucn_tv_setsecret_tip).getVisibility());
		// Index 2 is the right-hand drawable; once questions are set, menu3 loses it and its row
		// starts no page.
		assertNull(((TextView) centre.findViewById(R.id.hucn_account_menu3)).getCompoundDrawables()[2]);
		centre.findViewById(R.id.hucn_rl_setsecret_menu).performClick();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// The login screen's reset by question asks these two paths with these forms.
		final Object[] got = new Object[2];
		// Asks for the questions the way the login screen's reset does and expects them in the
		// chosen order, Q[3] then Q[1].
		HucnDataCenter.getInstance().getPasswordProtection(centre, new AjaxCallBack() {
			public <T> void updateView(T t) {
				got[0] = t;
			}
		}, "tank709");
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return got[0] != null;
			}
		});
		PasswordProtectionForm form = (PasswordProtectionForm) got[0];
		assertEquals(Q[3], form.getQuestion1());
		assertEquals(Q[1], form.getQuestion2());
		form.setName("tank709");
		// Only the second answer is filled in before verifying; the wait ends once the callback
		// has received a value.
		form.setAnswer2("李四");
		HucnDataCenter.getInstance().verifyPasswordProtection(centre, new AjaxCallBack() {
			public <T> void updateView(T t) {
				got[1] = t;
			}
		}, form);
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return got[1] != null;
			}
		});
	}

	@Test
	public void securityQuestionChecksAndAWrongPasswordHoldTheStep() throws Exception {
		Activity centre = openAccount("tank710", 710);
		Activity page = open(centre, R.id.hucn_rl_setsecret_menu);
		// With no password the page refuses before any request.
		assertEquals("请输入密码", toast(page, R.id.hucn_setting_secret_submit_btn));
		type(page, R.id.hucn_setting_secret_user_password, "secret8");
		page.findViewById(R.id.hucn_setting_secret_submit_btn).performClick();
		// A wrong password keeps the page on step one.
		awaitToast("密码错误");
		assertEquals(View.GONE, page.findViewById(R.id.hucn_setting_secret_layout2).getVisibility());
		type(page, R.id.hucn_setting_secret_user_password, "secret7");
		page.findViewById(R.id.hucn_setting_secret_submit_btn).performClick();
		awaitVisible(page, R.id.hucn_setting_secret_layout2);

		assertEquals("请输入密保答案", toast(page, R.id.hucn_setting_secret_submit_btn));
		type(page, R.id.hucn_setting_secret_user_answer_tv1, "王五");
		type(page, R.id.hucn_setting_secret_user_answer_tv2, "李四");
		// The question fields are edit texts too, so emptying the first shows the
		// choose-a-question toast.
		type(page, R.id.hucn_setting_secret_user_question_tv1, "");
		assertEquals("请选择密保问题", toast(page, R.id.hucn_setting_secret_submit_btn));
		// Typing Q[1], the second field's question, into the first gives the same-question toast.
		type(page, R.id.hucn_setting_secret_user_question_tv1, Q[1]);
		assertEquals("两个密保问题不能相同", toast(page, R.id.hucn_setting_secret_submit_btn));
		assertEquals(View.VISIBLE, page.findViewById(R.id.hucn_setting_secret_layout2).getVisibility());
		// Every check above failed on the page or at the password step, so the questions were
		// never posted.
		assertFalse(game.server.asked("POST /password/protection"));
	}
}
