/*
 * Runs BaseService against a local HttpServer that answers the login path. The server replies with
 * whatever body and HTTP code a test sets, and records the URL-decoded request body so tests can
 * check which parameters were sent. Each test gets its own server from setUp, which tearDown
 * stops. The other tests check that JSON is mapped into models through their setters, and that
 * Auth keeps a saved user until clearAuth.
 */
package com.dalvadex.paijinbao.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dalvadex.paijinbao.common.Auth;
import com.dalvadex.paijinbao.model.SaleRule;
import com.dalvadex.paijinbao.model.User;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Reply envelope -> result map, JSON -> model through setters, and the saved user. */
@RunWith(RobolectricTestRunner.class)
public class BaseServiceTest {

	private HttpServer server;
	private String url;
	/**
	 * These fields are volatile because the exchange handler runs on the HttpServer's dispatcher
	 * thread, while the test thread writes reply and httpCode and later reads body.
	 */
	private volatile String body;
	private volatile int httpCode = 200;
	private volatile String reply;
	private final BaseService service = new BaseService();
	private Context context;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		// Port 0 lets the system pick a free port, and the real port is read back when url is
		// built.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/Api/User/login", ex -> {
			// The body is decoded so the assertions can match plain text, such as the Chinese nick
			// name, rather than percent escapes.
			body = URLDecoder.decode(new String(ex.getRequestBody().readAllBytes(), "UTF-8"), "UTF-8");
			byte[] out = reply.getBytes("UTF-8");
			ex.sendResponseHeaders(httpCode, out.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/Api/User/login";
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private Map<String, Object> post() {
		Map<String, Object> params = new HashMap<>();
		params.put("user_name", "13812345678");
		params.put("nick_name", "小明");
		// The null idcard lets baseMethodMapsStatusAndInfo check that a parameter with a null
		// value is not sent at all.
		params.put("idcard", null);
		return service.baseMethod(context, params, url);
	}

	@Test
	public void baseMethodMapsStatusAndInfo() {
		reply = "{\"status\":0,\"info\":\"账号或密码错误\",\"data\":null}";
		Map<String, Object> r = post();
		// The envelope's status is expected under errCode and its info under errMsg.
		assertEquals(0, r.get("errCode"));
		assertEquals("账号或密码错误", r.get("errMsg"));
		assertTrue(body, body.contains("user_name=13812345678"));
		assertTrue(body, body.contains("nick_name=小明"));
		assertTrue(body, !body.contains("idcard"));
	}

	@Test
	public void baseMethodKeepsDefaultsWithoutReply() {
		// With HTTP 500 the body is expected to be ignored even though it claims status 1. The
		// result must then keep the initResult errCode and a non-empty errMsg.
		httpCode = 500;
		reply = "{\"status\":1,\"info\":\"ok\"}";
		Map<String, Object> r = post();
		assertEquals(service.initResult().get("errCode"), r.get("errCode"));
		assertTrue((Integer) r.get("errCode") != 1);
		assertTrue(r.get("errMsg").toString().length() > 0);
	}

	@Test
	public void json2ObjectGoesThroughSetters() {
		// The formula is split on '#'. With three parts, "2#200#8" gives full 200 and ratio 8.
		// With two parts, "4#85" gives ratio 85/100 = 0.85.
		SaleRule off = service.json2Object("{\"rule_id\":7,\"type\":3,\"formula\":\"2#200#8\"}", SaleRule.class);
		assertEquals(200.0, off.getFull(), 1e-9);
		assertEquals(8.0, off.getRatio(), 1e-9);
		SaleRule pct = service.json2Object("{\"type\":4,\"formula\":\"4#85\"}", SaleRule.class);
		assertEquals(0.85, pct.getRatio(), 1e-9);

		User u = service.json2Object("{\"user_id\":5,\"pay_password\":\"1\",\"active_status\":1,"
				+ "\"cash_money\":\"8.80\"}", User.class);
		assertEquals(1, u.getHasPayPass());
		assertEquals(0, u.getIs_bind());
		assertEquals(8.8, u.getCash(), 1e-9);
	}

	@Test
	public void authKeepsUserUntilCleared() {
		Auth auth = new Auth(context);
		User u = new User(5, "a.jpg", "小明");
		u.setAccess_token("t1");
		u.setPay_password("1");
		u.setActive_status(2);
		// is_bind is set to 0 after active status 2, and the read-back expects 0, so the explicit
		// setter value must survive the save.
		u.setIs_bind(0);
		auth.saveOAuth(u);
		// A new Auth on the same context reads the user back, so these checks pass only if
		// saveOAuth stored the user beyond the first instance.
		User back = new Auth(context).getUser();
		assertEquals(5, back.getUser_id());
		assertEquals("t1", back.getAccess_token());
		assertEquals(1, back.getHasPayPass());
		assertEquals(0, back.getIs_bind());
		auth.clearAuth();
		assertNull(new Auth(context).getUser());
	}
}
