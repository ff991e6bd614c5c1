/*
 * Calls public methods of CandidateWS, ToolsWS and ParamWS directly against the test backend and
 * checks the raw JSON each passes to its listener. answer turns the callback style into a return
 * value: it keeps the body from onSuccess or onError and blocks through TestBackend.waitFor until
 * onFinish. Side effects are checked with separate backend posts, such as logging in with a
 * changed password or reading the candidate's parameters again.
 */
package com.dorvatra;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.dorvatra.callback.OnNetworkOperationListener;
import com.dorvatra.ws.CandidateWS;
import com.dorvatra.ws.ParamWS;
import com.dorvatra.ws.ToolsWS;

import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 19: the public web-service calls no screen uses yet, each through its WS class against the
 * backend.
 */
@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {

	private Context context;
	private String token;
	private String mail;

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		context = RuntimeEnvironment.getApplication();
		token = TestBackend.logIn(context);
		// Needed by ws_connect to prove which password the account accepts.
		mail = TestBackend.post("candidates/ws_get", "token", token).getJSONObject("data").getString("mail");
	}

	@Test
	public void eachCallGetsTheBackendsAnswer() throws Exception {
		assertEquals("ok", answer(l -> new CandidateWS(context).logout(l)).getString("status"));

		JSONObject push = answer(l -> new CandidateWS(context).pushRegister(token, "push-42", l)).getJSONObject("data");
		assertEquals("push-42", push.getString("push_token"));
		assertEquals("android", push.getString("platform"));

		assertEquals(9, answer(l -> new CandidateWS(context).getCities(l)).getJSONArray("data").length());

		// Changes the password set by logIn from secret12 to autre345; the fresh ws_connect then
		// proves the change.
		assertEquals("ok", answer(l -> new CandidateWS(context).updateUserPassword(token, "secret12", "autre345", l)).getString("status"));
		assertEquals("ok", TestBackend.post("candidates/ws_connect", "login", mail, "password", "autre345").getString("status"));

		JSONObject file = answer(l -> new ToolsWS(context).uploadFile("Mon CV", "cv", l)).getJSONObject("data");
		assertEquals("cv", file.getString("type"));
		// "Mon CV" has six characters, so the reported size of 6 matches the uploaded text.
		assertEquals(6, file.getInt("size"));

		// A parameter is created to get a real id, then deleted through ParamWS, which leaves the
		// candidate with none.
		String id = TestBackend.post("candidates/ws_set_params", "token", token, "params", "[{\"type\":\"contract_type\",\"value\":\"CDI\"}]")
				.getJSONArray("data").getJSONObject(0).getString("id");
		assertEquals("CDI", answer(l -> new ParamWS(context).deleteParameter(id, l)).getJSONObject("data").getString("value"));
		assertEquals(0, TestBackend.post("candidates/ws_get", "token", token).getJSONObject("data").getJSONArray("params").length());
	}

	@Test
	public void refusedCallsGiveTheBackendsErrorAndChangeNothing() throws Exception {
		// A wrong old password gives the backend's error code, and the old password still logs in
		// afterwards.
		JSONObject wrong = answer(l -> new CandidateWS(context).updateUserPassword(token, "pas-le-bon", "autre345", l));
		assertEquals("wrong_password", wrong.getString("error_code"));
		assertEquals("ok", TestBackend.post("candidates/ws_connect", "login", mail, "password", "secret12").getString("status"));

		assertEquals("invalid_token", answer(l -> new CandidateWS(context).pushRegister("expired", "push-42", l)).getString("error_code"));
		assertEquals("unknown_param", answer(l -> new ParamWS(context).deleteParameter("999999", l)).getString("error_code"));
	}

	/** Runs the call with a listener and gives back the answer it got once finished. */
	private JSONObject answer(Consumer<OnNetworkOperationListener> call) throws Exception {
		// One-element arrays, because the anonymous listener can only capture effectively final
		// locals but must hand values back.
		String[] content = new String[1];
		boolean[] finished = new boolean[1];
		call.accept(new OnNetworkOperationListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
				finished[0] = true;
			}

			@Override
			public void onSuccess(int statusCode, String answer) {
				content[0] = answer;
			}

			@Override
			public void onError(Throwable error, String answer) {
				// Error bodies are kept like successful ones, so refused calls are parsed and
				// checked the same way.
				content[0] = answer;
			}
		});
		// The body is read only once onFinish has run, after the success or error callback stored
		// it.
		TestBackend.waitFor(() -> finished[0]);
		return new JSONObject(content[0]);
	}
}
