/*
 * Tests that SortingOptionsDialog, shown over a bare Activity, fills its two NumberPicker wheels
 * from the three ints it is built with, relabels the order wheel whenever the sort wheel turns,
 * and hands the chosen pair to its listener only when the positive button is pressed. A further
 * test checks the delete and undo buttons of SkyEditText. Wheels are turned by raw MotionEvents,
 * and the paused main looper is drained after each step so that layout and click work posted to it
 * has run before anything is asserted. The listener writes into the selected fields, which JUnit
 * resets with every new test instance.
 */
package com.almero.filemanager.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.almero.filemanager.R;
import com.almero.widget.NumberPicker;
import com.almero.widget.SkyEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The sorting dialog as a screen opens it, with a listener of its own, and the name field of the
 * rename dialogs. The host is a plain Activity in a plain Application, so the test needs neither
 * the app's Global nor a screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SortingOptionsDialogTest {

	private Activity screen;
	private SkyWheelSortingPicker selectedPicker;
	/**
	 * -1 marks "listener never called"; every reported type in these tests is 0 or more, so the
	 * cancel test can check that nothing arrived.
	 */
	private int selectedMain = -1;
	private int selectedSub = -1;

	/**
	 * Keeps only the last callback, the view as well as both types, so a test sees what the
	 * positive button sent.
	 */
	private final OnSortingSelectedListener screenListener = new OnSortingSelectedListener() {
		@Override
		public void onSelected(SkyWheelSortingPicker view, int mainType, int subType) {
			selectedPicker = view;
			selectedMain = mainType;
			selectedSub = subType;
		}
	};

	@Before
	public void setUp() {
		screen = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void wheelsTurnAndOkReportsTheChoice() {
		// With 0, 0, 0 the left wheel offers four sort kinds and the order wheel starts on the
		// A-to-Z labels, as the asserts below check.
		SortingOptionsDialog dialog = new SortingOptionsDialog(screen, screenListener, 0, 0, 0);
		dialog.show();
		// Lets the dialog lay out, so the wheels have the sizes wheelIn checks for.
		idle();
		NumberPicker sortBy = wheelIn(dialog, R.id.linearlayout_left);
		NumberPicker order = wheelIn(dialog, R.id.linearlayout_right);
		assertArrayEquals(strings(R.string.sort_name, R.string.sort_date, R.string.sort_size, R.string.sort_type),
				sortBy.getDisplayedValues());
		assertArrayEquals(strings(R.string.atoz, R.string.ztoa), order.getDisplayedValues());

		// Dragging the left wheel up runs it to its last entry; the order labels follow.
		drag(sortBy, -10000);
		// Index 3 is the fourth and last label, sort_type; a drag far past the end stops there.
		assertEquals(3, sortBy.getValue());
		// The order labels depend on the sort kind: choosing the type sort swaps A-to-Z/Z-to-A for
		// ascending/descending.
		assertArrayEquals(strings(R.string.ascending, R.string.descending), order.getDisplayedValues());
		drag(order, -10000);
		assertEquals(1, order.getValue());

		// The positive button reports the wheel values and closes the dialog, as the asserts after
		// idle() show.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(3, selectedMain);
		assertEquals(1, selectedSub);
		// The listener gets the picker view itself, the one with id sortingPicker.
		assertEquals(dialog.findViewById(R.id.sortingPicker), selectedPicker);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void nameAndDateDialogStartsOnTheGivenTypes() {
		// With 1, 1, 1 only name and date are offered, and both wheels open on their second entry:
		// date, oldest.
		SortingOptionsDialog dialog = new SortingOptionsDialog(screen, screenListener, 1, 1, 1);
		dialog.show();
		idle();
		NumberPicker sortBy = wheelIn(dialog, R.id.linearlayout_left);
		NumberPicker order = wheelIn(dialog, R.id.linearlayout_right);
		assertArrayEquals(strings(R.string.sort_name, R.string.sort_date), sortBy.getDisplayedValues());
		assertEquals(1, sortBy.getValue());
		assertArrayEquals(strings(R.string.latest, R.string.oldest), order.getDisplayedValues());
		assertEquals(1, order.getValue());

		// A downward drag runs the sort wheel back to name; the order index stays 1, so the report
		// is main 0, sub 1 (Z-to-A).
		drag(sortBy, 10000);
		assertArrayEquals(strings(R.string.atoz, R.string.ztoa), order.getDisplayedValues());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, selectedMain);
		assertEquals(1, selectedSub);
	}

	@Test
	public void cancelReportsNothing() {
		SortingOptionsDialog dialog = new SortingOptionsDialog(screen, screenListener, 2, 0, 0);
		dialog.show();
		idle();
		drag(wheelIn(dialog, R.id.linearlayout_left), -10000);
		// Cancel closes the dialog without calling the listener, even after the wheel has moved.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(-1, selectedMain);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void deleteClearsTheFieldAndUndoBringsTheTextBack() {
		// Built in code with no attribute set, so it runs with its default look.
		SkyEditText field = new SkyEditText(screen, null);
		field.setText("holiday.jpg");
		Button delete = field.getChildDeleteButton();
		Button undo = field.getChildUndoButton();
		assertEquals(View.VISIBLE, delete.getVisibility());
		assertEquals(View.GONE, undo.getVisibility());

		// Delete empties the text and swaps its button for undo.
		delete.performClick();
		assertEquals("", field.getText().toString());
		assertEquals(View.GONE, delete.getVisibility());
		assertEquals(View.VISIBLE, undo.getVisibility());

		// Undo puts back the text cleared by delete and restores the delete button.
		undo.performClick();
		assertEquals("holiday.jpg", field.getText().toString());
		assertEquals(View.VISIBLE, delete.getVisibility());
		assertEquals(View.GONE, undo.getVisibility());
	}

	/**
	 * Runs every task queued on the main looper; Robolectric's paused looper does not run them by
	 * itself.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Resolves through the host activity, so expected labels match the resources the dialog
	 * loaded.
	 */
	private String[] strings(int... ids) {
		String[] result = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			result[i] = screen.getString(ids[i]);
		}
		return result;
	}

	private static NumberPicker wheelIn(SortingOptionsDialog dialog, int containerId) {
		// Each wheel sits somewhere inside its own side container, not as that container's direct
		// child.
		ViewGroup container = (ViewGroup) dialog.findViewById(containerId);
		NumberPicker wheel = find(container);
		// The drag below needs the wheel's item sizes, which its first layout computes.
		assertTrue(wheel.getHeight() > 0);
		return wheel;
	}

	/**
	 * Depth-first, in child order; returns the first NumberPicker found, or null when the tree has
	 * none.
	 */
	private static NumberPicker find(View view) {
		if (view instanceof NumberPicker) {
			return (NumberPicker) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				NumberPicker wheel = find(group.getChildAt(i));
				if (wheel != null) {
					return wheel;
				}
			}
		}
		return null;
	}

	/**
	 * A finger drag over the wheel by dy pixels: past the wheel's start distance first, then the
	 * drag itself, slowly enough not to fling.
	 */
	private static void drag(NumberPicker wheel, float dy) {
		float x = wheel.getWidth() / 2f;
		float y = wheel.getHeight() / 2f;
		// For dy = -10000 and a wheel of height h, the finger goes down at h/2, moves to h/2 - 70,
		// then to h/2 - 10070.
		float start = y + Math.signum(dy) * 70;
		// All four events share one down time, so the wheel reads them as one gesture.
		long down = SystemClock.uptimeMillis();
		send(wheel, down, down, MotionEvent.ACTION_DOWN, x, y);
		// Half-second gaps keep the computed speed low; the lift comes 4 s after the last move, so
		// the wheel settles by scrolling, not flinging.
		send(wheel, down, down + 500, MotionEvent.ACTION_MOVE, x, start);
		send(wheel, down, down + 1000, MotionEvent.ACTION_MOVE, x, start + dy);
		send(wheel, down, down + 5000, MotionEvent.ACTION_UP, x, start + dy);
		idle();
	}

	private static void send(View view, long downTime, long eventTime, int action, float x, float y) {
		// One pointer with no meta keys; the event goes to dispatchTouchEvent, as a real touch
		// would.
		MotionEvent event = MotionEvent.obtain(downTime, eventTime, action, x, y, 0);
		view.dispatchTouchEvent(event);
		// Returns the event to the platform pool; it must not be touched after this.
		event.recycle();
	}
}
