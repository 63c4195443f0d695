/*
 * Drives the SDK's forgotten-password screens on Robolectric: each test registers accounts on
 * game.server.platform, opens the login screen through SDKHelper.login with a Lua callback id,
 * picks an entry of the forgotten-password menu and walks the reset screen step by step, typing
 * into fields and waiting for toasts or newly shown layouts. openReset, or the same steps written
 * out, must run before awaitShown, page, newPassword and loginAfterReset, because they read the
 * login and reset fields it sets. Flows that change a password end in loginAfterReset. Each test
 * gets its own Game from setUp, which tearDown stops.
 */
package cn.selrilor.common.ui;

import static cn.selrilor.common.ui.Screens.awaitLua;
import static cn.selrilor.common.ui.Screens.awaitToast;
import static cn.selrilor.common.ui.Screens.click;
import static cn.selrilor.common.ui.Screens.field;
import static cn.selrilor.common.ui.Screens.menu;
import static cn.selrilor.common.ui.Screens.pass;
import static cn.selrilor.common.ui.Screens.text;
import static cn.selrilor.common.ui.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.selrilor.common.lan.HucnString;
import cn.selrilor.common.view.DropView;
import cn.selrilor.sdk.URLs;

import com.ixdevel.hjgl.lff.R;
import com.telderia.tank.Game;
import com.telderia.tank.SDKHelper;
import com.telderia.tank.Wait;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.PlatformApi;

@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest {
	/**
	 * The toast for a new password that breaks the 6 to 15 character rule; newPassword triggers it
	 * with the five characters "12345", one under the minimum.
	 */
	private static final String PASSWORD_TIP = "长度须为6-15位字母或数字";
	private Game game;
	/**
	 * Set by openReset, or directly in the device-list test; every helper below reads login or
	 * reset, so none may run before they are set.
	 */
	private Activity login;
	private Activity reset;

	@Before
	public void setUp() throws Exception {
		game = Game.start();
		game.startMain();
	}

	@After
	public void tearDown() {
		game.stop();
	}

	/**
	 * game.next() is taken twice: first for the login screen SDKHelper.login opens, then for the
	 * reset screen the chosen menu entry opens. luaFunction is the id that loginAfterReset later
	 * reads back through awaitLua.
	 */
	private void openReset(int luaFunction, int menuEntry) throws Exception {
		SDKHelper.login(luaFunction);
		login = game.next();
		menu(login, menuEntry);
		reset = game.next();
	}

	/**
	 * Each reset step swaps in its own layout, so a view turning VISIBLE is how the tests know the
	 * server answered and the next step began.
	 */
	private void awaitShown(final int id) throws Exception {
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return reset.findViewById(id).getVisibility() == View.VISIBLE;
			}
		});
	}

	/**
	 * Joins the step counter as current/total, for example "2/4" once the account is accepted and
	 * the question step is shown.
	 */
	private String page() {
		return text(reset, R.id.hucn_setting_current_page) + "/" + text(reset, R.id.hucn_setting_total_page);
	}

	/** Tries the new password's empty and short forms on the step's button, then submits it. */
	private void newPassword(int holder, int button, String password, String success) throws Exception {
		type(reset, holder, "");
		click(reset, button);
		awaitToast("请输入新密码");
		type(reset, holder, "12345");
		click(reset, button);
		awaitToast(PASSWORD_TIP);
		type(reset, holder, password);
		click(reset, button);
		awaitToast(success);
	}

	/**
	 * The reset screen closes 1.2 s after its success message and the login screen takes it back;
	 * there the old password is refused and the new one logs into Lua.
	 */
	private void loginAfterReset(PlatformApi.Account account, String old, String password, int luaFunction)
			throws Exception {
		// Checking isFinishing before and after pass(1200) pins the close to the delay: the screen
		// is still open right after the success toast and is finishing once 1.2 s of main-looper
		// time have run.
		assertFalse(reset.isFinishing());
		pass(1200);
		assertTrue(reset.isFinishing());
		// Hands the finished reset screen's result back to the login screen, whose account and
		// password fields are then used.
		Game.returnResult(reset, login);
		type(login, R.id.hucn_login_account_ev, account.name);
		type(login, R.id.hucn_login_password_ev, old);
		click(login, R.id.hucn_user_login_btn);
		awaitToast("密码错误");
		type(login, R.id.hucn_login_password_ev, password);
		click(login, R.id.hucn_user_login_btn);
		// Lua receives a comma-separated value, and index 3, its fourth field, must be the
		// account's userId; for example "a,b,c,42" for userId 42.
		assertEquals(String.valueOf(account.userId), awaitLua(luaFunction).split(",")[3]);
	}

	@Test
	public void bySecurityQuestionWithEitherQuestion() throws Exception {
		// The third argument of register is the device id the account was made on, as the
		// device-list test shows; null ties this account to no device.
		PlatformApi.Account account = game.server.platform.register("tank531", "oldpass531", null);
		// Questions[0] is asked first, shown as the mother's-name question; Questions[3] comes up
		// only after hucn_tv_change, and each answer is the one typed for it below.
		account.question1 = HucnString.Questions[0];
		account.answer1 = "王芳";
		account.question2 = HucnString.Questions[3];
		account.answer2 = "北京";
		openReset(531, R.id.hucn_pop_menu1);
		assertEquals("密保找回密码", text(reset, R.id.hucn_title_tv));
		// Four steps: account, security question, new password, done.
		assertEquals("1/4", page());
		// Submitting with the account field empty stays on step 1 with the account prompt.
		click(reset, R.id.hucn_submit_btn);
		awaitToast("请输入账号");

		type(reset, R.id.hucn_setting_account, "tank531");
		click(reset, R.id.hucn_submit_btn);
		awaitShown(R.id.hucn_setting_answer);
		assertEquals("问题：您母亲的姓名是？", text(reset, R.id.hucn_question_tip));
		assertEquals("2/4", page());
		click(reset, R.id.hucn_submit_btn);
		awaitToast("请输入答案");
		// A wrong answer to the first question is refused; switching to the second question and
		// typing its answer moves on to step 3.
		type(reset, R.id.hucn_setting_answer, "李红");
		click(reset, R.id.hucn_submit_btn);
		awaitToast("密保答案错误");
		click(reset, R.id.hucn_tv_change);
		assertEquals("问题：您的出生地是？", text(reset, R.id.hucn_question_tip));
		type(reset, R.id.hucn_setting_answer, "北京");
		click(reset, R.id.hucn_submit_btn);
		awaitShown(R.id.hucn_setting_pass);
		assertEquals("3/4", page());

		newPassword(R.id.hucn_setting_pass, R.id.hucn_submit_btn, "newpass531", "密码修改成功");
		assertEquals("4/4", page());
		loginAfterReset(account, "oldpass531", "newpass531", 531);
	}

	@Test
	public void aSingleQuestionStaysAndAnAccountWithoutQuestionsIsRefused() throws Exception {
		// tank535 has no questions at all and tank536 has only question1, so the change link has
		// nothing to switch to.
		game.server.platform.register("tank535", "oldpass535", null);
		PlatformApi.Account account = game.server.platform.register("tank536", "oldpass536", null);
		account.question1 = HucnString.Questions[1];
		account.answer1 = "李明";
		openReset(535, R.id.hucn_pop_menu1);
		type(reset, R.id.hucn_setting_account, "tank535");
		click(reset, R.id.hucn_submit_btn);
		awaitToast("该账号未设置密保问题");
		type(reset, R.id.hucn_setting_account, "tank536");
		click(reset, R.id.hucn_submit_btn);
		awaitShown(R.id.hucn_setting_answer);
		// With a single question, hucn_tv_change only shows a toast, and the father's-name
		// question from Questions[1] stays.
		click(reset, R.id.hucn_tv_change);
		awaitToast("您只设置了一个密保问题");
		assertEquals("问题：您父亲的姓名是？", text(reset, R.id.hucn_question_tip));

		// The link for going on without a question starts another screen, whose module extra is
		// ResetPwdFragment.TAG.
		click(reset, R.id.hucn_setting_by_none_tv);
		assertEquals(ResetPwdFragment.TAG, game.next().getIntent().getStringExtra("module"));
	}

	@Test
	public void byTheBoundMobileWithItsSmsCode() throws Exception {
		PlatformApi.Account account = game.server.platform.register("tank532", "oldpass532", null);
		account.mobile = "13800000532";
		openReset(532, R.id.hucn_pop_menu2);
		assertEquals("手机找回密码", text(reset, R.id.hucn_title_tv));
		click(reset, R.id.hucn_reset_next_btn);
		awaitToast("请输入账号");
		type(reset, R.id.hucn_reset_account_ev, "tank532");
		// The account alone, with the mobile field left empty, is refused as an invalid number;
		// then a number other than the bound 13800000532 is refused as a mismatch.
		click(reset, R.id.hucn_reset_next_btn);
		awaitToast("请输入有效的手机号码");
		type(reset, R.id.hucn_reset_mobile_ev, "13900000532");
		click(reset, R.id.hucn_reset_next_btn);
		awaitToast("手机号码与账号绑定的不一致");
		type(reset, R.id.hucn_reset_mobile_ev, "13800000532");
		click(reset, R.id.hucn_reset_next_btn);
		awaitShown(R.id.hucn_reset_input_layout2);
		// Only the matching mobile makes the SDK ask for an SMS code, and that request carries
		// type "2".
		assertTrue(game.server.asked("GET /vcode/sms?"));
		assertEquals("2", game.server.platform.received.get("GET /vcode/sms").get("type"));
		assertEquals("系统已向13800000532下发短信，请在输入框中填写短信验证码", text(reset, R.id.hucn_reset_tip_tv));

		// The 60-second countdown, then a second code.
		View getCode = reset.findViewById(R.id.hucn_reset_getcode_btn);
		// The code button takes no clicks while the countdown runs.
		assertFalse(getCode.isClickable());
		pass(1000);
		// The regex leaves the seconds open because the count runs from when the code was asked,
		// not from this point.
		assertTrue(text(reset, R.id.hucn_reset_getcode_btn).matches("[0-9]+秒重新获取"));
		// The countdown started when the code was asked, which the reply may have taken a moment for.
		pass(61000);
		// After 62 s of looper time in all, past the 60-second countdown, the button shows its
		// idle label and takes clicks again.
		assertEquals("获取验证码", text(reset, R.id.hucn_reset_getcode_btn));
		assertTrue(getCode.isClickable());
		// The first code is kept so the checks below can show that asking again issues a different
		// code and that only the latest one is accepted.
		String first = game.server.platform.smsCodes.get("13800000532");
		click(reset, R.id.hucn_reset_getcode_btn);
		// The button turning unclickable again shows that the second request went out and the
		// countdown restarted before the new code is read.
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return !reset.findViewById(R.id.hucn_reset_getcode_btn).isClickable();
			}
		});
		String code = game.server.platform.smsCodes.get("13800000532");
		assertFalse(code.equals(first));

		click(reset, R.id.hucn_reset_sure_btn);
		awaitToast("请输入短信验证码");
		// The replaced first code is refused with "验证码错误"; only the second code moves on to step
		// 3.
		type(reset, R.id.hucn_reset_yanzhengma_tv, first);
		click(reset, R.id.hucn_reset_sure_btn);
		awaitToast("验证码错误");
		type(reset, R.id.hucn_reset_yanzhengma_tv, code);
		click(reset, R.id.hucn_reset_sure_btn);
		awaitShown(R.id.hucn_reset_input_layout3);
		assertEquals("3/4", page());

		// Back steps: the title's back button and the Back key go one step back each.
		click(reset, R.id.hucn_title_left_btn);
		// The title's back button goes from step 3 to step 2, the Back key from step 2 to step 1,
		// and the counter follows back to "1/4".
		assertEquals(View.VISIBLE, reset.findViewById(R.id.hucn_reset_input_layout2).getVisibility());
		reset.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.VISIBLE, reset.findViewById(R.id.hucn_reset_input_layout1).getVisibility());
		assertEquals("1/4", page());
		// Going forward again asks the server for a code anew, so the code is read from smsCodes
		// only now instead of reusing the one above.
		click(reset, R.id.hucn_reset_next_btn);
		awaitShown(R.id.hucn_reset_input_layout2);
		type(reset, R.id.hucn_reset_yanzhengma_tv, game.server.platform.smsCodes.get("13800000532"));
		click(reset, R.id.hucn_reset_sure_btn);
		awaitShown(R.id.hucn_reset_input_layout3);

		newPassword(R.id.hucn_reset_password_ev, R.id.hucn_reset_submit_btn, "newpass532", "密码修改成功");
		assertEquals("4/4", page());
		loginAfterReset(account, "oldpass532", "newpass532", 532);
	}

	@Test
	public void anAccountMadeOnThisDeviceFromItsPagedList() throws Exception {
		// The device id is set on the shadowed TelephonyManager before SDKHelper.login, so it is
		// in place before any SDK screen opens.
		String imei = "861234567890533";
		TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setDeviceId(imei);
		SDKHelper.login(533);
		login = game.next();
		// An account made on another device, which must not appear in this device's list.
		game.server.platform.register("elsewhere", "oldpass", "another device");
		PlatformApi.Account account = null;
		// Registers tank510 through tank521, twelve accounts on this device; account ends as
		// tank521, the one the drop list picks at position 11.
		for (int i = 10; i < 22; i++) {
			account = game.server.platform.register("tank5" + i, "oldpass533", imei);
		}
		menu(login, R.id.hucn_pop_menu4);
		reset = game.next();
		assertEquals("本机账号找回密码", text(reset, R.id.hucn_title_tv));
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return text(reset, R.id.hucn_reset_account_ev).length() > 0;
			}
		});
		// The first account of the list, tank510, is filled in without any choice being made.
		assertEquals("tank510", text(reset, R.id.hucn_reset_account_ev));

		// The drop list pages in more names each time it is scrolled to its end.
		final DropView drop = (DropView) ((LinearLayout) reset.findViewById(R.id.hucn_reset_account_drop_view)).getChildAt(0);
		// Scrolls to the end twice, which asks for pages 2 and 3 in turn.
		for (final int page : new int[] { 2, 3 }) {
			final int count = drop.getAdapter().getCount();
			// onScroll with first item 0 and a visible count equal to the total says the last row
			// is on screen; the idle scroll state (0) then sends the next page request.
			drop.onScroll(null, 0, count, count);
			drop.onScrollStateChanged(null, 0);
			Wait.until(new Callable<Boolean>() {
				public Boolean call() {
					return game.server.asked("GET /password/accounts_of_imei?page=" + page);
				}
			});
			// The count is 12 after both pages, the twelve accounts registered on this device.
			Wait.until(new Callable<Boolean>() {
				public Boolean call() {
					return drop.getAdapter().getCount() == 12;
				}
			});
		}
		// Opens the popup of names and picks position 11, tank521, which fills the account field.
		drop.performClick();
		ListView choices = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		choices.performItemClick(null, 11, 11);
		assertEquals("tank521", text(reset, R.id.hucn_reset_account_ev));

		// This way submits through hucn_reset_pwd_btn, answers "密码重置成功" and has no step counter to
		// check.
		newPassword(R.id.hucn_reset_password_ev, R.id.hucn_reset_pwd_btn, "newpass533", "密码重置成功");
		loginAfterReset(account, "oldpass533", "newpass533", 533);
	}

	@Test
	public void theMenuOpensTheWeChatHelpPageAndCancelClosesIt() throws Exception {
		// Entry 3 opens a web screen given the help page URL, URLs.SERVER followed by
		// ABOUT_WEIXIN.
		openReset(534, R.id.hucn_pop_menu3);
		assertEquals(URLs.SERVER + URLs.ABOUT_WEIXIN, reset.getIntent().getStringExtra("url"));
		assertEquals("微信找回密码", text(reset, R.id.hucn_title_tv));

		// Entry 5 of the login screen's menu closes the popup and starts no further screen.
		menu(login, R.id.hucn_pop_menu5);
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
