/*
 * Drives the app's dialog and popup views under Robolectric by clicking their buttons and checking
 * that each click reaches the listener set on the view. Every test uses the activity built in
 * setUp, and listeners append labels to the shared heard list so that one assertion can check the
 * whole sequence of callbacks. setUp starts the test server and clears the stored user, so the
 * sign-up form first runs signed out and is refused by the server. After TestSupport signs in, a
 * fresh form is built and its name field comes prefilled.
 */
package com.zzzedu.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalbezo.needs.app.view.GuideUserSignCouseView;
import com.zalbezo.needs.app.view.MoblieVerifyView;
import com.zalbezo.needs.app.view.NetworkDailogView;
import com.zalbezo.needs.app.view.NewEvaluation;
import com.zalbezo.needs.app.view.PopMenuItemView;
import com.zalbezo.needs.base.NDSaveData;
import com.zalbezo.needs.logic.Model.NDMenuItem;
import com.zalbezo.needs.logic.Model.course;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The dialog views hand each button's click to their listener. */
@RunWith(RobolectricTestRunner.class)
public class DialogViewsTest {

	/**
	 * Built fresh for each test in setUp; every view below takes it as its context, and the
	 * fragment test adds to its fragment manager.
	 */
	private FragmentActivity activity;
	/**
	 * Callbacks record labels here in the order they fire; JUnit makes a new test instance per
	 * method, so each test starts with an empty list.
	 */
	private final List<String> heard = new ArrayList<>();

	/**
	 * Starts the test server before any view is built, because the sign-up form sends its
	 * application there; clearing the stored user makes that form's name field start empty.
	 */
	@Before
	public void setUp() {
		TestSupport.server();
		activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		NDSaveData.clearUser(activity);
	}

	/**
	 * performClick runs the click listener synchronously, so any callback has already landed in
	 * heard when this returns.
	 */
	private void click(View root, int id) {
		root.findViewById(id).performClick();
	}

	@Test
	public void mobileVerifyAndNetworkDialogButtonsReachTheirListeners() {
		MoblieVerifyView verify = new MoblieVerifyView(activity);
		click(verify, R.id.btn_dialog_ok); // no listener yet: ignored
		verify.setConfirmListener(new MoblieVerifyView.IConfimListener() {
			public void cancel() { heard.add("cancel"); }
			public void confim() { heard.add("confirm"); }
		});
		// The hint ends with the number passed in, so only the suffix is checked.
		verify.setVerfiyMoibleNum("13800138000");
		assertTrue(((TextView) verify.findViewById(R.id.tv_dialog_hint)).getText().toString().endsWith("13800138000"));
		// OK calls confim and cancel calls cancel, which gives the first two entries of heard; the
		// click made before the listener was set added nothing.
		click(verify, R.id.btn_dialog_ok);
		click(verify, R.id.btn_dialog_cancel);

		NetworkDailogView net = new NetworkDailogView(activity, "提示", "非Wi-Fi网络", "取消", "继续");
		assertEquals("非Wi-Fi网络", ((TextView) net.findViewById(R.id.message)).getText().toString());
		// The dialog is put into a real PopupWindow that is shown, so the test can see continuing
		// dismiss the window handed over by setPopupwindow.
		PopupWindow pop = new PopupWindow(net);
		pop.showAtLocation(activity.getWindow().getDecorView(), 0, 0, 0);
		net.setPopupwindow(pop);
		net.setNetworkListener(new NetworkDailogView.INetworkListener() {
			public void continuepaly() { heard.add("continue"); }
			public void cancel() { heard.add("stop"); }
		});
		click(net, R.id.continue_tv);
		// Continue both calls continuepaly and dismisses the window given above.
		assertFalse(pop.isShowing());
		click(net, R.id.cancle_tv);
		// The order shows each button called its own method exactly once.
		assertEquals(Arrays.asList("confirm", "cancel", "continue", "stop"), heard);
	}

	@Test
	public void popMenuShowsItemsWithDividersAndReportsTheClickedOne() {
		// A model item built from JSON with only showName set; the menu shows that name on its
		// button.
		NDMenuItem item = new Gson().fromJson("{\"showName\":\"清晰\"}", NDMenuItem.class);
		List<Object> items = Arrays.asList("流畅", item, "高清");
		// Three items give three buttons with a divider between each pair, so child index i holds
		// item i/2: child 2 is item 1 and child 4 is item 2.
		PopMenuItemView<Object> menu = new PopMenuItemView<>(activity, items);
		final List<Object> clicked = new ArrayList<>();
		// The listener receives the item's index in the list and the item itself, both recorded in
		// click order.
		menu.setListener((index, object) -> {
			clicked.add(index);
			clicked.add(object);
		});
		LinearLayout list = (LinearLayout) menu.getChildAt(0);
		assertEquals(5, list.getChildCount()); // button, divider, button, divider, button
		assertEquals("清晰", ((Button) list.getChildAt(2)).getText().toString());
		list.getChildAt(2).performClick();
		list.getChildAt(4).performClick();
		assertEquals(Arrays.asList(1, item, 2, "高清"), clicked);
	}

	@Test
	public void signUpFormChecksNameAndMobileThenAppliesThroughTheServer() {
		// A priced course whose title the form shows at the top.
		course paid = new Gson().fromJson("{\"id\":\"3\",\"title\":\"财务会计\",\"price\":\"99.00\"}", course.class);
		final List<Boolean> results = new ArrayList<>();
		GuideUserSignCouseView form = new GuideUserSignCouseView(activity, paid);
		activity.setContentView(form);
		form.setNotifyClickListener(new GuideUserSignCouseView.INotifyClickListener() {
			public void confirm(Boolean agree) { results.add(agree); }
			public void cancel() { heard.add("cancel"); }
		});
		assertEquals("财务会计", ((TextView) form.findViewById(R.id.coursename)).getText().toString());
		EditText name = form.findViewById(R.id.etname);
		EditText mobile = form.findViewById(R.id.etmobilenum);

		click(form, R.id.continue_tv); // nobody stored: empty name
		// Checks run name first, then whether a mobile number is present, then its format, and
		// each stops at the first failing field and sets its error.
		assertEquals("请填写姓名", name.getError().toString());
		name.setText("王五");
		click(form, R.id.continue_tv);
		assertEquals("请填写手机号码", mobile.getError().toString());
		// Ten digits fail the format check; the eleven-digit number set next passes.
		mobile.setText("1380013800");
		click(form, R.id.continue_tv);
		assertEquals("手机号码格式不正确", mobile.getError().toString());
		mobile.setText("13800138000");
		click(form, R.id.continue_tv); // not signed in: the server refuses
		// The application goes to the server on another thread, so the test polls until confirm
		// arrives; the final assertion shows it carried false.
		TestSupport.waitUntil(() -> results.size() == 1);

		// After signing in, a new form is built; its name field comes prefilled from the signed-in
		// account.
		TestSupport.login("student@zzzedu.com", "123456");
		GuideUserSignCouseView signedIn = new GuideUserSignCouseView(activity, paid);
		signedIn.setNotifyClickListener(new GuideUserSignCouseView.INotifyClickListener() {
			public void confirm(Boolean agree) { results.add(agree); }
			public void cancel() { heard.add("cancel"); }
		});
		assertEquals("学生甲", ((EditText) signedIn.findViewById(R.id.etname)).getText().toString());
		((EditText) signedIn.findViewById(R.id.etmobilenum)).setText("13800138000");
		click(signedIn, R.id.continue_tv);
		// This time the server accepts, and confirm carries true.
		TestSupport.waitUntil(() -> results.size() == 2);
		// Cancel reports only through cancel, so heard holds that single entry.
		click(signedIn, R.id.cancle_tv);
		assertEquals(Arrays.asList(false, true), results);
		assertEquals(Arrays.asList("cancel"), heard);
	}

	@Test
	public void newEvaluationInflates() {
		NewEvaluation fragment = new NewEvaluation();
		// Adding the fragment to the content view and running pending transactions at once means
		// its view exists and is attached when asserted.
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		assertNotNull(fragment.getView().getParent());
	}
}
