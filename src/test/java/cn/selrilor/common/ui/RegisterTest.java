/*
 * Tests the registration page opened from the login page that SDKHelper.login brings up: the
 * prefilled account and password, the suggestion for a taken name, the form checks and their tips,
 * the agreement box, and the result reported after a successful sign-up. The number each test
 * passes to SDKHelper.login is the one later given to awaitLua to read that result.
 */
package cn.selrilor.common.ui;

import static cn.selrilor.common.ui.Screens.awaitLua;
import static cn.selrilor.common.ui.Screens.awaitToast;
import static cn.selrilor.common.ui.Screens.click;
import static cn.selrilor.common.ui.Screens.field;
import static cn.selrilor.common.ui.Screens.text;
import static cn.selrilor.common.ui.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.widget.CheckBox;
import android.widget.TextView;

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

import standin.PlatformApi;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
	private Game game;
	private Activity login;
	private Activity register;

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
	 * login is kept because the register page's result is later returned to it.
	 */
	private void openRegister(int luaFunction) throws Exception {
		SDKHelper.login(luaFunction);
		login = game.next();
		click(login, R.id.hucn_user_register_btn);
		register = game.next();
	}

	@Test
	public void aTakenNameSuggestsAnotherAndTheNewAccountLogsIntoLua() throws Exception {
		game.server.platform.register("tank500", "secret0", null);
		openRegister(501);
		// The account is prefilled with two lowercase letters and seven digits, and the password
		// with six digits.
		assertTrue(field(register, R.id.hucn_reg_user_account_ev).getText().toString().matches("[a-z]{2}[0-9]{7}"));
		assertTrue(field(register, R.id.hucn_user_password_ev).getText().toString().matches("[0-9]{6}"));

		// The availability check for the typed name is awaited only after focus has moved on to
		// the password field.
		field(register, R.id.hucn_reg_user_account_ev).getEditText().requestFocus();
		type(register, R.id.hucn_reg_user_account_ev, "tank500");
		field(register, R.id.hucn_user_password_ev).getEditText().requestFocus();
		final TextView tip = (TextView) register.findViewById(R.id.hucn_reg_account_tip_tv);
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return tip.getText().toString().startsWith("该帐号已存在,推荐帐号：tank500");
			}
		});
		assertEquals(Color.RED, tip.getCurrentTextColor());
		// The suggestion is the tip text after its fixed prefix. Tapping the tip copies it into
		// the account field and brings back the format hint.
		String suggestion = tip.getText().toString().substring("该帐号已存在,推荐帐号：".length());
		tip.performClick();
		assertEquals(suggestion, field(register, R.id.hucn_reg_user_account_ev).getText().toString());
		assertEquals("账号为5-15位字母或数字", tip.getText().toString());

		type(register, R.id.hucn_user_password_ev, "pass501");
		click(register, R.id.hucn_user_register_btn);
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return register.isFinishing();
			}
		});
		// Returning the register result to login finishes login; the fourth comma-separated field
		// read by awaitLua is the new account's user id.
		Game.returnResult(register, login);
		PlatformApi.Account account = game.server.platform.accounts.get(suggestion);
		assertEquals(String.valueOf(account.userId), awaitLua(501).split(",")[3]);
		assertTrue(login.isFinishing());
	}

	@Test
	public void theFormChecksShowTheirTipsAndSendNothing() throws Exception {
		openRegister(502);
		String accountTip = "账号为5-15位字母或数字", passwordTip = "长度须为6-15位字母或数字";
		// Each row is account, password and expected tip: an empty or 4-character account fails
		// the length rule, an all-digit account is rejected, and an empty or 5-digit password
		// fails its length rule.
		String[][] cases = { { "", "123456", accountTip }, { "abcd", "123456", accountTip },
				{ "1234567", "123456", "帐号不能为纯数字" }, { "tank502", "", passwordTip }, { "tank502", "12345", passwordTip } };
		for (String[] c : cases) {
			type(register, R.id.hucn_reg_user_account_ev, c[0]);
			type(register, R.id.hucn_user_password_ev, c[1]);
			click(register, R.id.hucn_user_register_btn);
			// Comparing with == works here because c[2] holds the very passwordTip reference
			// placed in the array.
			TextView tip = (TextView) register.findViewById(c[2] == passwordTip ? R.id.hucn_reg_password_tip_tv
					: R.id.hucn_reg_account_tip_tv);
			assertEquals(c[2], tip.getText().toString());
			assertEquals(c[0] + "/" + c[1], Color.RED, tip.getCurrentTextColor());
		}
		// The fields are now valid but the agreement is unchecked, so register only toasts and
		// sends no POST /user.
		type(register, R.id.hucn_user_password_ev, "123456");
		((CheckBox) register.findViewById(R.id.hucn_user_agreement_cbx)).setChecked(false);
		click(register, R.id.hucn_user_register_btn);
		awaitToast("请先阅读并同意用户协议");
		assertFalse(game.server.requests.contains("POST /user"));
		assertFalse(register.isFinishing());

		// The agreement link opens the 用户服务协议 page.
		click(register, R.id.hucn_tv_user_agreement);
		assertEquals("用户服务协议", text(game.next(), R.id.hucn_title_tv));
	}
}
