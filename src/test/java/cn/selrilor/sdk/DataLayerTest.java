/*
 * Exercises SdkService, HttpManager, the user caches and the model parsers under Robolectric
 * against a server that Game.start() brings up and that records the form fields of each request.
 * setUp points URLs.SERVER at that server, fixes the session id and clears the cc on the shared
 * HttpManager, then installs one handler that appends every callback to events. A request's
 * outcome therefore reads as start, then the result or "code:message", then finish. awaitFinish
 * polls that list, so the tests clear it between requests. The storage and parsing tests call the
 * utilities directly and send nothing over the network.
 */
package cn.selrilor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import cn.selrilor.common.db.UserDBUtils;
import cn.selrilor.common.logic.DataCacheSharepreference;
import cn.selrilor.common.model.AppConfig;
import cn.selrilor.common.model.AuthForm;
import cn.selrilor.common.model.Coupons;
import cn.selrilor.common.model.LoginResponse;
import cn.selrilor.common.model.Response;
import cn.selrilor.common.model.User;
import cn.selrilor.common.net.HttpManager;
import cn.selrilor.common.net.core.AsyncHttpResponseHandler;

import com.telderia.tank.Game;
import com.telderia.tank.Wait;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
	/**
	 * Started anew for each test and stopped in tearDown; platform.received maps "METHOD path" to
	 * the form fields that request carried.
	 */
	private StandInServer server;
	private Application app;
	private SdkService sv;
	/** The events the handler received, in order. */
	private final List<Object> events = new ArrayList<Object>();

	@Before
	public void setUp() throws Exception {
		// A new process: the statics (HttpManager, DatabaseHelper) that an earlier test left go.
		server = Game.start().server;
		// Sends the SDK's requests to this test server instead of the configured host.
		URLs.SERVER = server.address();
		app = RuntimeEnvironment.getApplication();
		sv = new SdkService(app);
		// The session id goes out as the ss field, and the empty cc is left out of the form
		// entirely, as the first test checks, so a request only carries a cc that a test sets.
		HttpManager.getInstance(app).setSessionId("ss-1");
		HttpManager.getInstance(app).setCc("");
		// The marker strings bracket each request, so a success leaves [start, result, finish] and
		// events.get(1) is the parsed reply, while a refusal adds its status and message joined by
		// a colon, such as "401:" followed by the text.
		sv.setResponseHandler(new AsyncHttpResponseHandler() {
			public void onStart() {
				events.add("start");
			}

			public <T> void onSuccess(T t) {
				events.add(t);
			}

			public void onFailure(int errorNo, String strMsg) {
				events.add(errorNo + ":" + strMsg);
			}

			public void onFinish() {
				events.add("finish");
			}
		});
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Polls until onFinish ran; events must be cleared before the next request, or the earlier
	 * "finish" ends the wait at once.
	 */
	private void awaitFinish() throws Exception {
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return events.contains("finish");
			}
		});
	}

	private AuthForm form(String name, String password) {
		AuthForm form = new AuthForm();
		form.setName(name);
		form.setPassword(password);
		return form;
	}

	@Test
	public void registerThenLoginComeBackAsLoginResponseWithUser() throws Exception {
		sv.regist(form("tank01", "secret1"));
		awaitFinish();
		// Index 1 is the entry after the "start" marker.
		LoginResponse registered = (LoginResponse) events.get(1);
		assertEquals("tank01", registered.getUserInfo().getName());
		Map<String, String> sent = server.platform.received.get("POST /user");
		assertEquals("tank01", sent.get("name"));
		assertEquals("secret1", sent.get("password"));
		assertEquals("ss-1", sent.get("ss"));
		assertNull(sent.get("cc"));

		// The cc handed back at registration must travel with the login, which the last assertion
		// reads from the recorded form.
		HttpManager.getInstance(app).setCc(registered.getCc());
		events.clear();
		sv.login(form("tank01", "secret1"));
		awaitFinish();
		assertEquals("start", events.get(0));
		LoginResponse login = (LoginResponse) events.get(1);
		assertEquals("finish", events.get(2));
		assertEquals(registered.getUserId(), login.getUserId());
		assertEquals(registered.getUserId(), login.getUserInfo().getUserId());
		// The server's cc begins with the user id, so a user 100007 gets a cc starting with
		// "100007".
		assertTrue(login.getCc().startsWith(String.valueOf(login.getUserId())));
		assertEquals(registered.getCc(), server.platform.received.get("POST /user/login").get("cc"));
	}

	@Test
	public void refusedLoginReachesOnFailureWithServerMessage() throws Exception {
		sv.regist(form("tank02", "secret2"));
		awaitFinish();
		events.clear();
		sv.login(form("tank02", "wrong"));
		awaitFinish();
		// Both refusals reach onFailure with the HTTP-style status and the server's text, still
		// between start and finish; a wrong password gives 401 and an unknown name 404.
		assertEquals("[start, 401:密码错误, finish]", events.toString());
		events.clear();
		sv.login(form("nobody", "secret2"));
		awaitFinish();
		assertEquals("[start, 404:用户不存在, finish]", events.toString());
	}

	@Test
	public void storedUserAndAccountComeBack() {
		User user = new User();
		user.setUserId(100007);
		user.setName("tank03");
		user.setPassword("encoded");
		user.setCc("100007abcdefabcdef");
		user.setRecommend(1);
		// The preference cache holds a single user and gives back the cc unchanged.
		DataCacheSharepreference.saveUser(app, user);
		User cached = DataCacheSharepreference.getUser(app);
		assertEquals("tank03", cached.getName());
		assertEquals("100007abcdefabcdef", cached.getCc());

		// The table is created before the first save.
		UserDBUtils.creatUserTable(app);
		UserDBUtils.saveUser(app, user);
		User other = new User();
		other.setUserId(100008);
		other.setName("tank04");
		other.setPassword("x");
		UserDBUtils.saveUser(app, other);
		// tank03 comes back although tank04 was saved after it, and after tank03 is deleted the
		// result is null while tank04 is still stored, so this is not simply the most recently
		// saved row.
		assertEquals("tank03", UserDBUtils.getLastUser(app).getName());
		assertEquals("encoded", UserDBUtils.geUserByName(app, "tank03").getPassword());
		assertEquals(2, UserDBUtils.getAllUsers(app).size());
		UserDBUtils.deleteUser(app, user);
		assertNull(UserDBUtils.getLastUser(app));
	}

	@Test
	public void repliesWithoutAdvertsOrWithNullRowsAndCouponsWithCentsReadRight() throws Exception {
		AppConfig config = new AppConfig();
		// An empty popAdvList must parse without an exception, and toString starts with the class
		// name.
		config.parse(new JSONObject("{appName:'红警归来', popAdvList:[]}"));
		assertTrue(config.toString().startsWith(AppConfig.class.getName()));
		Response gift = new Response();
		// The null entry in gamecard is dropped, leaving the one card.
		gift.parse(new JSONObject("{total:{status:{}, gamecard:[null, {card:'A1'}]}}"));
		assertEquals(1, gift.getTotal().getGamecard().size());
		// The label keeps two decimals when the amount has cents, as 1.05, and shows a whole
		// amount such as 5.0 as 5.
		assertEquals("满5减1.05", new Coupons().getDiscribeLabel(Coupons.COUPON_TYPE_SUBTRACT, 5, 1.05));
		assertEquals("满50减5", new Coupons().getDiscribeLabel(Coupons.COUPON_TYPE_SUBTRACT, 50, 5));
	}
}
