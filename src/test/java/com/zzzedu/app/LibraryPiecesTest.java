/*
 * Tests small library pieces in isolation under Robolectric: copying Set-Cookie response headers
 * into the WebView cookie store, the network prober's change notifications, parsing of a payment
 * result string, and RSA signature checks on payment notices. The prober test drives connectivity
 * through the shadow ConnectivityManager. network sets the active network info and then broadcast
 * sends the connectivity action and runs the main looper, so receivers see each change before the
 * next step. The RSA test makes its own key pair for every run.
 */
package com.zzzedu.app;

import static com.zzzedu.app.TestSupport.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.Base64;
import android.webkit.CookieManager;

import com.zalbezo.needs.logic.WebIntf;
import com.zalbezo.needs.trade.PayResult;
import com.zalbezo.needs.trade.RSAUtils;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.st.NetworkProber;

/** Library pieces: cookies, the network prober, the payment answer and its signature check. */
@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void synCookiesPutsTheResponseCookiesIntoTheWebViewStore() {
		String url = "http://localhost:8360/mapi_v1/web_page";
		// A cookie set before the sync must be gone afterwards, so synCookies replaces what the
		// store held for the URL rather than adding to it.
		CookieManager.getInstance().setCookie(url, "stale=1");
		// The lower-case set-cookie header is copied too, so header names match without regard to
		// case, and the Content-Type header is skipped.
		WebIntf.synCookies(ctx, url, new Header[] { new BasicHeader("Set-Cookie", "sid=abc"),
				new BasicHeader("Content-Type", "text/html"), new BasicHeader("set-cookie", "lang=zh") });
		String cookies = CookieManager.getInstance().getCookie(url);
		assertTrue(cookies, cookies.contains("sid=abc") && cookies.contains("lang=zh"));
		assertFalse(cookies, cookies.contains("stale") || cookies.contains("text/html"));
	}

	@Test
	public void networkProberTellsListenersOnlyWhenTheStatusChanges() {
		NetworkProber prober = NetworkProber.instance();
		// unInit first, so init starts from an uninitialised prober; a second init then returns
		// false.
		prober.unInit();
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		network(cm, ConnectivityManager.TYPE_WIFI, true);
		assertTrue(prober.init(ctx));
		assertFalse(prober.init(ctx));
		final List<NetworkProber.Status> heard = new ArrayList<>();
		prober.registerReceiver(new NetworkProber.Listener() { // leaves when first told
			@Override
			public void onNetworkChanged(NetworkProber.Status status) {
				heard.add(status);
				prober.unregisterReceiver(this);
			}
		});
		prober.registerReceiver(status -> heard.add(status));

		network(cm, ConnectivityManager.TYPE_WIFI, true); // same status: nobody is told
		// Trace: the switch to mobile tells both listeners, which gives two Mobile entries, and
		// the first listener then leaves; the repeat tells nobody; mobile disconnected tells the
		// second Disconnected; no network at all keeps that same status, so it adds nothing; Wi-Fi
		// adds Wifi.
		network(cm, ConnectivityManager.TYPE_MOBILE, true);
		network(cm, ConnectivityManager.TYPE_MOBILE, true);
		network(cm, ConnectivityManager.TYPE_MOBILE, false);
		shadowOf(cm).setActiveNetworkInfo(null);
		broadcast();
		network(cm, ConnectivityManager.TYPE_WIFI, true);
		assertEquals(List.of(NetworkProber.Status.Network_Mobile_Actived, NetworkProber.Status.Network_Mobile_Actived,
				NetworkProber.Status.Network_Diconnected,
				NetworkProber.Status.Network_Wifi_Actived), heard);

		// After unInit, broadcasts no longer reach listeners, so the count stays at four.
		assertTrue(prober.unInit());
		network(cm, ConnectivityManager.TYPE_MOBILE, true);
		assertEquals(4, heard.size());
	}

	private void network(ConnectivityManager cm, int type, boolean connected) {
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
		broadcast();
	}

	private void broadcast() {
		ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Runs queued main-thread work so receivers have handled the broadcast before this
		// returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The payment answer (the stand-in's unpaid one among them). */
	@Test
	public void payResultParsesStatusMemoAndResult() throws Exception {
		// Each value sits in braces after its key; preproess fills ShowText and iStatusCode from
		// resultStatus, an empty memo stays empty, and result keeps its inner quotes.
		PayResult paid = parse("resultStatus={9000};memo={};result={partner=\"2088\"&success=\"true\"}");
		assertEquals("操作成功(9000)", field(paid, "ShowText"));
		assertEquals(9000, field(paid, "iStatusCode"));
		assertEquals("", field(paid, "memo"));
		assertEquals("partner=\"2088\"&success=\"true\"", field(paid, "result"));

		// A PayTask made with no activity returns an answer string that is parsed like any other;
		// it carries status 6001 and a memo.
		PayResult unpaid = parse(new com.alipay.sdk.app.PayTask(null).pay("order"));
		assertEquals(6001, field(unpaid, "iStatusCode"));
		assertEquals("用户中途取消支付操作(6001)", field(unpaid, "ShowText"));
		assertEquals("未支付", field(unpaid, "memo"));

		// Status 8000 has no text of its own here and gets the catch-all text.
		assertEquals("其他错误", field(parse("resultStatus={8000};memo={处理中};result={}"), "ShowText"));
	}

	private static PayResult parse(String answer) {
		// The tests always call preproess before reading any field, since parsing happens there
		// and not in the constructor.
		PayResult r = new PayResult(answer);
		r.preproess();
		return r;
	}

	/** Signature check with a key pair made here. */
	@Test
	public void rsaCheckPassesOnlyTheSignedContentWithItsKey() throws Exception {
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(1024);
		KeyPair pair = gen.generateKeyPair();
		// The public key is passed as Base64 without line breaks, the form verifyAlipayNotify
		// takes here.
		String key = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);
		String other = Base64.encodeToString(gen.generateKeyPair().getPublic().getEncoded(), Base64.NO_WRAP);
		String content = "partner=\"2088\"&out_trade_no=\"42\"&total_fee=\"99.00\"&success=\"true\"";
		// Signs with RSAUtils' own algorithm name over the UTF-8 bytes of content, so a passing
		// check shows both sides agree on algorithm and encoding.
		Signature signer = Signature.getInstance(RSAUtils.SIGN_ALGORITHMS);
		signer.initSign(pair.getPrivate());
		signer.update(content.getBytes("utf-8"));
		byte[] raw = signer.sign();
		String sign = Base64.encodeToString(raw, Base64.NO_WRAP);

		assertTrue(RSAUtils.verifyAlipayNotify(content, sign, key));
		// Each false case changes one thing: the signed content, one bit of the signature, the
		// key, or an empty key, which must give false rather than throw.
		assertFalse(RSAUtils.verifyAlipayNotify(content.replace("99.00", "0.01"), sign, key));
		raw[5] ^= 1;
		assertFalse(RSAUtils.verifyAlipayNotify(content, Base64.encodeToString(raw, Base64.NO_WRAP), key));
		assertFalse(RSAUtils.verifyAlipayNotify(content, sign, other));
		assertFalse(RSAUtils.verifyAlipayNotify(content, sign, ""));
	}
}
