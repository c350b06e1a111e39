/*
 * Robolectric tests of FloatButton, MTSDK's draggable floating button, run against a live
 * MtSdkServer set up by SdkRun. setUp signs a user in with lk1, shows the button and keeps
 * MTSDK.INSTANCE.floatButton. Each test sends it touch events in screen coordinates and checks its
 * margins, background resource, visibility and the activities it starts. The main looper runs
 * before and after every event, because layout and redraws are posted there. tearDown stops the
 * server, so every test has its own.
 */
package com.peltevan.mtsdk;

import static com.peltevan.mtsdk.SdkRun.ready;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lorsabex.famille.gulu.R;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import mtserver.MtSdkServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The float button on a 320 x 470 frame; it is 61 px square and starts on the right, left = 259. */
@RunWith(RobolectricTestRunner.class)
public class FloatButtonTest {
	private MtSdkServer server;
	private Activity game;
	private FloatButton button;

	@Before
	public void setUp() throws Exception {
		server = SdkRun.server();
		game = ready(server);
		MTSDK.INSTANCE.userInfo.setLk("lk1");
		MTSDK.setFloatButtonVisable(true);
		button = MTSDK.INSTANCE.floatButton;
		// Idling lets the button be laid out, so getLeft and getTop hold real positions when a
		// test starts.
		idle();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger at screen point x, y, the event in the button's own coordinates as Android gives it. */
	private void touch(int action, int x, int y) {
		idle();
		long now = SystemClock.uptimeMillis();
		// offsetLocation moves the screen point into the button's own space, e.g. screen point
		// 280, 350 on a button at left 259, top 300 becomes 21, 50.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		event.offsetLocation(-button.getLeft(), -button.getTop());
		button.dispatchTouchEvent(event);
		idle();
	}

	/** Presses the button 10 px inside its corner and lets go with its corner at left, top. */
	private void drag(int left, int top, long holdMillis) throws Exception {
		// Press and release are both 10 px inside a corner, so the button's corner is asked to end
		// at left, top before any snapping; holdMillis is how long the finger rests before moving.
		touch(MotionEvent.ACTION_DOWN, button.getLeft() + 10, button.getTop() + 10);
		Thread.sleep(holdMillis);
		touch(MotionEvent.ACTION_MOVE, left + 10, top + 10);
		touch(MotionEvent.ACTION_UP, left + 10, top + 10);
	}

	private int leftMargin() {
		// Placement is read from the FrameLayout margins rather than getLeft, which only changes
		// after the next layout pass.
		return ((FrameLayout.LayoutParams) button.getLayoutParams()).leftMargin;
	}

	private int topMargin() {
		return ((FrameLayout.LayoutParams) button.getLayoutParams()).topMargin;
	}

	@Test
	public void idlingTurnsToTheEdgeStyleAndATapOpensTheUserCentre() throws Exception {
		// Waits for the idle countdown to switch to the tip4 background; the first tap only brings
		// back the tip style and starts nothing, and only the second tap opens MTWebView at the
		// user-centre URL.
		SdkRun.await(() -> shadowOf(button.getBackground()).getCreatedFromResId() == R.mipmap.tip4);
		touch(MotionEvent.ACTION_DOWN, 280, 350);
		touch(MotionEvent.ACTION_UP, 280, 350);
		assertEquals(R.drawable.tip, shadowOf(button.getBackground()).getCreatedFromResId());
		assertNull(shadowOf(game).getNextStartedActivity());
		touch(MotionEvent.ACTION_DOWN, 280, 350);
		touch(MotionEvent.ACTION_UP, 280, 350);
		assertEquals(MTWebView.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		assertEquals(MTWebView.USER_CENTER, MTWebView.URL);

		// in the edge style again, a drag that makes no click, then a tap opens the user centre
		MTSDK.INSTANCE.isShow = false;
		SdkRun.await(() -> shadowOf(button.getBackground()).getCreatedFromResId() == R.mipmap.tip4);
		// The 350 ms hold and move make a drag, which starts nothing; the corner goes to 200, 300
		// and snaps right to left 259, since 320 − 61 − 200 = 59 is less than 200, so the tap at
		// 280, 310 lands on the button.
		drag(200, 300, 350);
		assertNull(shadowOf(game).getNextStartedActivity());
		touch(MotionEvent.ACTION_DOWN, 280, 310);
		touch(MotionEvent.ACTION_UP, 280, 310);
		assertEquals(MTWebView.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theIdleCountdownEndsWhenTheGameFinishes() throws Exception {
		// Threads already running a countdown are subtracted, so only the countdown started by
		// this second call is watched, and finishing the game must end every one of them.
		Set<Thread> before = countdowns();
		MTSDK.setFloatButtonVisable(true);
		Set<Thread> started = new HashSet<>();
		SdkRun.await(() -> {
			started.addAll(countdowns());
			started.removeAll(before);
			return !started.isEmpty();
		});
		game.finish();
		SdkRun.await(() -> started.stream().noneMatch(Thread::isAlive));
	}

	/** Threads running a float button's idle countdown. */
	private static Set<Thread> countdowns() {
		Set<Thread> threads = new HashSet<>();
		// A thread counts when any frame of its stack belongs to a class whose name starts with
		// FloatButton$, a nested or anonymous class of FloatButton.
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement frame : thread.getValue()) {
				if (frame.getClassName().startsWith(FloatButton.class.getName() + "$")) {
					threads.add(thread.getKey());
				}
			}
		}
		return threads;
	}

	@Test
	public void aDragSnapsToTheNearerSideAndADropOnTheTargetHidesIt() throws Exception {
		// Left 100 is nearer the left side than the right gap of 320 − 61 − 100 = 159, so left
		// snaps to 0 while top stays 100.
		drag(100, 100, 0);
		assertEquals(0, leftMargin());
		assertEquals(100, topMargin());
		View target = game.findViewById(R.id.imageView1);
		// The press is 10 px inside the snapped corner and held 350 ms; the target's parent shows
		// during the drag, and releasing near the target's centre hides the button.
		touch(MotionEvent.ACTION_DOWN, 10, 110);
		Thread.sleep(350);
		touch(MotionEvent.ACTION_MOVE, 20, 200);
		assertEquals(View.VISIBLE, ((View) target.getParent()).getVisibility());
		int x = (int) (target.getX() + target.getWidth() / 2), y = (int) (target.getY() + target.getHeight() / 2);
		touch(MotionEvent.ACTION_MOVE, x - 20, y - 20);
		touch(MotionEvent.ACTION_UP, x - 20, y - 20);
		assertEquals(View.INVISIBLE, button.getVisibility());
	}

	@Test
	public void getMinAndTheSideChoice() throws Exception {
		// getMin gives Integer.MAX_VALUE with no values and otherwise the smallest one, e.g. -3
		// from 7, -3, 5.
		assertEquals(Integer.MAX_VALUE, button.getMin());
		assertEquals(-3, button.getMin(7, -3, 5));
		drag(129, 100, 0); // 129 px from the left side, 130 from the right
		assertEquals(0, leftMargin());
		// At 130 the right gap is 259 − 130 = 129, smaller than 130, so it snaps to the right
		// side, left 259.
		drag(130, 100, 0);
		assertEquals(259, leftMargin());
		// Positions past an edge are clamped: left −20 and top −20 give 0, and top 440 gives 470 −
		// 61 = 409, the lowest top that keeps the button inside the frame.
		drag(-20, 200, 0);
		assertEquals(0, leftMargin());
		drag(100, -20, 0);
		assertEquals(0, topMargin());
		drag(300, 440, 0);
		assertEquals(259, leftMargin());
		assertEquals(470 - 61, topMargin());
	}

	@Test
	public void theSubMenuOpensAndClosesAndGringAsksAGuestToBind() throws Exception {
		// The sub-menu views are taken by their index among the content view's children, so this
		// test depends on the order in which they were added.
		ViewGroup content = (ViewGroup) game.findViewById(android.R.id.content);
		View outsideBox = content.getChildAt(0), usercenter = content.getChildAt(2), gring = content.getChildAt(3);
		// a tap first, which opens the user centre
		touch(MotionEvent.ACTION_DOWN, 280, 350);
		touch(MotionEvent.ACTION_UP, 280, 350);
		shadowOf(game).getNextStartedActivity();
		MTSDK.INSTANCE.isShow = false;
		// Opening the sub menu shows the outside box and the user-centre view and narrows the
		// button to 42 px; closing it restores 61.
		button.showSubButtons();
		assertEquals(View.VISIBLE, outsideBox.getVisibility());
		assertEquals(View.VISIBLE, usercenter.getVisibility());
		assertEquals(42, button.getLayoutParams().width);

		// gring's click depends on userInfo lt: with 5 it shows a dialog asking the user to bind
		// an account first, with 1 it opens the nickname page with isNeedGoToGring=true.
		MTSDK.INSTANCE.userInfo.setLt("5");
		gring.performClick();
		assertEquals("请先到个人中心绑定帐号哦", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		MTSDK.INSTANCE.userInfo.setLt("1");
		gring.performClick();
		assertEquals(MTWebView.GULU_NICKNAME + "?isNeedGoToGring=true", MTWebView.URL);

		idle();
		int left = button.getLeft(), top = button.getTop();
		// A tap on the button itself while the menu is open closes it.
		touch(MotionEvent.ACTION_DOWN, left + 10, top + 10);
		touch(MotionEvent.ACTION_UP, left + 10, top + 10);
		assertEquals(View.INVISIBLE, outsideBox.getVisibility());
		assertEquals(61, button.getLayoutParams().width);

		// the next tap opens the user centre
		shadowOf(game).getNextStartedActivity();
		MTSDK.INSTANCE.isShow = false;
		idle();
		// With the last started page consumed and isShow reset, this tap opens the user-centre URL
		// straight away.
		touch(MotionEvent.ACTION_DOWN, button.getLeft() + 10, button.getTop() + 10);
		touch(MotionEvent.ACTION_UP, button.getLeft() + 10, button.getTop() + 10);
		assertEquals(MTWebView.USER_CENTER, MTWebView.URL);
	}
}
