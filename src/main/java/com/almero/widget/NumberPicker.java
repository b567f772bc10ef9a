/*
 * Shows a vertical wheel of five consecutive values, drawn in onDraw, with an EditText placed on
 * the centre value so it can be typed into. A touch down is sorted by onInterceptTouchEvent, then
 * onTouchEvent turns drags into scrollBy, fast releases into flings and short taps into one-item
 * steps. computeScroll moves the wheel with flingScroller, or with adjustScroller once the fling
 * has finished, and feeds each change into scrollBy. scrollBy shifts selectorIndices and calls
 * changeValue each time the wheel passes an item, and onDraw paints the slots from scrollOffset
 * with text from textCache. Scrolling depends on itemSpacing and initialScrollOffset, which
 * onLayout computes through computeItemDimensions.
 */
package com.almero.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeProvider;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.almero.filemanager.Styleable;

import java.util.ArrayList;

public class NumberPicker extends LinearLayout{
	/**
	 * formatter starts out null, so values print as plain decimals until setFormatter is given a
	 * formatter such as this one, which shows 7 as "07".
	 */
	public static final ValueFormatter DEFAULT_FORMATTER = new TwoDigitFormatter();

	static final char[] DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6',
			'7', '8', '9'};

	/**
	 * Created on first use by postChangeByOne and reused after that; cancelChangeByOne and
	 * cancelPendingActions take it off the message queue.
	 */
	private RepeatRunnable changeByOneCommand;

	private ShowInputRunnable showInputCommand;

	private Scroller flingScroller;

	private Scroller adjustScroller;

	/**
	 * Baseline y of slot 0 when the wheel is at rest, placed so that slot 2 lands on the input
	 * field's baseline.
	 */
	private int initialScrollOffset;

	/**
	 * Current baseline y of slot 0. scrollBy keeps it within about one item of initialScrollOffset
	 * by folding whole items into selectorIndices.
	 */
	private int scrollOffset;

	/**
	 * Last Y read from the running Scroller, since computeScroll scrolls by the difference. Zero
	 * means no frame has run yet, and the next frame then measures from the scroller's start Y.
	 */
	private int lastScrollerY;

	/**
	 * Y of the touch down. onTouchEvent uses it for the tap test and for the drag threshold.
	 */
	private float touchDownY;

	private float lastTouchY;

	private Drawable topDrawable;

	private Drawable bottomDrawable;

	long longPressUpdateInterval;

	/**
	 * Edges of the centre band, set in onLayout. A touch down above selectionTop or below
	 * selectionBottom counts as a press on that end of the wheel.
	 */
	int selectionTop;
	int selectionBottom;

	private SelectionRunnable setSelectionCommand;
	private ArrowPressRunnable feedbackController;
	/**
	 * While one of these is set and the wheel is idle with arrowVisible, onDraw draws the pressed
	 * drawable at that end in place of the dividers.
	 */
	boolean showTopArrow;
	boolean showBottomArrow;
	private Drawable topArrow;
	private Drawable bottomArrow;
	private int arrowOffset;
	/**
	 * Copied from onSizeChanged and used to centre and place the end drawables.
	 */
	private int viewWidth;
	private int viewHeight;
	private boolean arrowVisible;

	private static final int SCROLL_STATE_IDLE = 0;

	private static final int SCROLL_STATE_TOUCH_SCROLL = 1;

	private static final int SCROLL_STATE_FLING = 2;

	/**
	 * Alpha of the input field's enabled text colour. onDraw scales it down for the items off the
	 * centre.
	 */
	private int maxTextAlpha;

	/**
	 * Five slots holding the values on screen, with slot 2 as the current value. When the wheel
	 * does not wrap, slots past either limit hold out-of-range values, and their cached text is
	 * empty.
	 */
	private int[] selectorIndices;

	/**
	 * Maps a value to its display text, so each frame reuses the text instead of formatting it
	 * again. rebuildSelectorWheel empties it.
	 */
	private SparseArray textCache;

	private Paint paint;

	/**
	 * Text size of the four side items. It is also added to itemHeight to give itemSpacing.
	 */
	private int normalTextSize;

	EditText editText;

	private int minWidth;

	/**
	 * -1 means no minimum, since resolveSize then keeps the measured size.
	 */
	private int minHeight;

	private int maxHeight;

	int maxValue;

	private int minValue;

	private OnValueChangeListener valueChangedListener;

	/**
	 * Set once PostLayoutRunnable has computed the wheel's dimensions.
	 */
	boolean wheelInitialized;

	/**
	 * Entry i is shown for value minValue + i. cacheTextForIndex and updateInputText index into
	 * it, so it needs an entry for every value in the range.
	 */
	String[] displayedValues;

	private VelocityTracker velocityTracker;

	private int touchSlop;

	private long touchDownTime;

	private int maximumFlingVelocity;

	private int minimumFlingVelocity;

	/**
	 * ShowInputRunnable sets this once a long press has opened the keyboard. onTouchEvent then
	 * ignores moves and does not hide the keyboard on release. Each touch down clears it.
	 */
	boolean ignoreMoveEvents;

	/**
	 * Set when the touch down lands inside the centre band. If the release is a quick tap, the
	 * keyboard is opened.
	 */
	private boolean pendingShowInput;

	private boolean autoSizeWidth;

	private OnPositionChangeListener scrollListener;

	/**
	 * One of the SCROLL_STATE_ constants. Only setScrollState assigns it, so the listener hears
	 * about each change once.
	 */
	private int scrollState;

	private boolean wrapSelectorWheel;

	private int selectionHeight;

	private int computedWidth;

	/**
	 * Vertical distance between the baselines of neighbouring slots.
	 */
	private int itemSpacing;

	/**
	 * scrollBy moves on to the next item once the wheel is more than this far from rest.
	 */
	private int itemHeight;

	private int value;

	private ValueFormatter formatter;

	/**
	 * When it is 1, onDraw paints the centre item rgb(250,250,250) and the other items
	 * rgb(25,25,25). Otherwise the paint keeps the field's colour.
	 */
	private int theme;

	/**
	 * Divider height. The centre band reaches this far beyond selectionHeight on each side.
	 */
	private int selectionPadding;

	/**
	 * Text size of the input field and of the centre item. It is also subtracted three times from
	 * the height in computeItemDimensions and sets the fading-edge length.
	 */
	private int fadingEdgeSize;

	private ImageButton incButton;

	private ImageButton decButton;

	private int solidColor;

	/**
	 * Set to true in the constructor. Every branch for false hands the work to LinearLayout and
	 * uses incButton and decButton.
	 */
	private boolean customMode;

	/**
	 * Does nothing when the argument equals the current value, so repeating the same value never
	 * calls the listener. The text is updated before the listener is called, and the wheel is
	 * rebuilt around the stored value afterwards.
	 */
	private void changeValue(int value, boolean notifyChange) {
		if (this.value != value) {
			int current;
			// For example, with a range of 0..9, a request for 12 becomes 2 when wrapping and 9
			// when not.
			if (wrapSelectorWheel) {
				current = getWrappedValue(value);
			} else {
				current = Math.min(Math.max(value, minValue), maxValue);
			}
			int previous = this.value;
			this.value = current;
			updateInputText();
			if (notifyChange){
				notifyValueChanged(previous, current);
			}
			rebuildSelectorWheel();
			invalidate();
		}
	}

	private void cancelChangeByOne() {
		if (changeByOneCommand != null) {
			removeCallbacks(changeByOneCommand);
		}
	}

	private void cancelEditLongPress() {
		if (showInputCommand != null) {
			removeCallbacks(showInputCommand);
		}
	}

	/**
	 * Takes every posted runnable off the queue and resets the press feedback. It runs on release,
	 * cancel, detach, Enter or D-pad centre, and each new touch down.
	 */
	private void cancelPendingActions() {
		if (changeByOneCommand != null) {
			removeCallbacks(changeByOneCommand);
		}

		if (setSelectionCommand != null) {
			removeCallbacks(setSelectionCommand);
		}
		if (showInputCommand != null) {
			removeCallbacks(showInputCommand);
		}
		feedbackController.reset();
	}

	/**
	 * Needs a finished layout, because it reads this view's top and bottom and the input field's
	 * position. onLayout calls it only after placing the field.
	 */
	void computeItemDimensions() {
		rebuildSelectorWheel();

		final int[] selectorIndices = this.selectorIndices;

		final int totalEdgeHeight = fadingEdgeSize * 3;

		// For example, a 180px view with fadingEdgeSize 20 gives itemHeight (180 - 60) / 3 = 40;
		// with normalTextSize 16, itemSpacing is 56.
		itemHeight = (int) ((getBottom() - getTop() - totalEdgeHeight) / 3f);

		itemSpacing = normalTextSize + itemHeight;

		// Two spacings above the field's baseline, so slot 2 is drawn exactly where the field
		// shows its text.
		initialScrollOffset = editText.getBaseline() + editText.getTop()
				- (itemSpacing * 2);

		scrollOffset = initialScrollOffset;
		updateInputText();
	}

	/**
	 * Only differences in the scroller's Y are used. An upward fling therefore starts at
	 * Integer.MAX_VALUE, which gives it room to fall, and a downward one starts at 0 and rises.
	 */
	private void flingSelector(int velocityY) {
		lastScrollerY = 0;
		if (velocityY > 0) {
			flingScroller.fling(0, 0, 0, velocityY, 0, 0, 0, Integer.MAX_VALUE);
		} else {
			flingScroller.fling(0, Integer.MAX_VALUE, 0, velocityY, 0, 0, 0,
					Integer.MAX_VALUE);
		}
		invalidate();
	}

	/**
	 * Turns typed text into a value. With displayedValues, the first entry whose lower-case form
	 * starts with the lower-case text wins, so with entries "Jan","Feb" and minValue 1, "fe" gives
	 * 2.
	 */
	int getValueForString(String string) {
		if (this.displayedValues != null) {
			for (int i = 0; i < displayedValues.length; i++) {
				string = string.toLowerCase();
				if (displayedValues[i].toLowerCase().startsWith(string)) {
					return i + minValue;
				}
			}
			// If no entry matches, the text is read as a number. A number outside the range is
			// left for changeValue to wrap or clamp.
			try {
				return Integer.parseInt(string);
			} catch (NumberFormatException e) {
			}
		} else {
			try {
				return Integer.parseInt(string);
			} catch (NumberFormatException e) {
			}
		}
		// Text that is not a number falls back to minValue.
		return minValue;
	}

	/**
	 * Folds a value that lies outside the range back into it. For 0..9, 12 gives 0 + (12 - 9 - 1)
	 * % 10 = 2 and -3 gives 9 - (0 + 3 - 1) % 10 = 7. Values already in range are returned
	 * unchanged.
	 */
	private int getWrappedValue(int value) {
		if (value > maxValue) {
			value = minValue + (value - maxValue - 1) % (maxValue - minValue + 1);
		} else if (value < minValue) {
			value = maxValue - (minValue - value - 1) % (maxValue - minValue + 1);
		}

		return value;
	}

	/**
	 * Takes focus away by clearing it from the parent, and hides the keyboard if an input method
	 * is active. In custom mode it also hides the field, so that onDraw paints the centre item
	 * itself.
	 */
	private void hideInputMethod() {
		final View rootView = (View) getParent();
		if (rootView != null) {
			rootView.clearFocus();
		}

		InputMethodManager imm = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if ((imm != null && imm.isActive(editText))
				|| (imm != null && imm.isActive())) {
			imm.hideSoftInputFromWindow(getWindowToken(), 0);
			if(customMode){
				editText.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Any earlier post is removed first, so at most one repeat is queued. The direction is stored
	 * on the runnable before it is posted.
	 */
	private void postChangeByOne(boolean increment, long delayMillis) {
		if (changeByOneCommand == null) {
			changeByOneCommand = new RepeatRunnable(this);
		} else {
			removeCallbacks(changeByOneCommand);
		}
		this.changeByOneCommand.setRepeating(increment);
		postDelayed(changeByOneCommand, delayMillis);
	}

	/**
	 * Runs after the long-press timeout unless a release, a cancel or a drag past the threshold
	 * removes it first.
	 */
	private void postEditLongPress() {
		if (showInputCommand == null) {
			showInputCommand = new ShowInputRunnable(this);
		} else {
			removeCallbacks(showInputCommand);
		}
		postDelayed(showInputCommand, ViewConfiguration.getLongPressTimeout());
	}

	/**
	 * The selection is applied on a later pass of the message loop. A newer call replaces a
	 * selection that is still pending.
	 */
	final void postSetSelectionCommand(int selectionStart, int selectionEnd) {
		if (setSelectionCommand == null) {
			setSelectionCommand = new SelectionRunnable(this);
		} else {
			removeCallbacks(setSelectionCommand);
		}
		setSelectionCommand.selStart = selectionStart;
		setSelectionCommand.selEnd = selectionEnd;
		post(setSelectionCommand);
	}

	/**
	 * Fills the slots with current-2 through current+2. For 0..9 at value 0, that gives 8,9,0,1,2
	 * when wrapping, and -2,-1,0,1,2 otherwise, where the first two get empty text. The cache is
	 * cleared first because the formatter or displayed values may have changed.
	 */
	private void rebuildSelectorWheel() {
		textCache.clear();
		int[] selectorIndices = this.selectorIndices;
		int current = getValue();
		int start;

		for (int i = 0, level = this.selectorIndices.length; i < level; i++) {
			start = (i - 2) + current;
			if (wrapSelectorWheel) {
				start = getWrappedValue(start);
			}
			selectorIndices[i] = start;
			cacheTextForIndex(selectorIndices[i]);
		}
	}

	private void setScrollState(int state) {
		if (scrollState == state) {
			return;
		}
		scrollState = state;
		if (scrollListener != null) {
			scrollListener.onPositionChanged(this, state);
		}
	}

	// Animates the wheel by one item in custom mode, otherwise steps the value directly.
	void smoothScrollOneStep(boolean next) {
		if (customMode) {
			editText.setVisibility(View.INVISIBLE);
			// Ends a running fling, or else a running adjustment, by snapping to an item, so that
			// the one-item scroll starts from rest.
			if (!snapToItem(flingScroller)) {
				snapToItem(adjustScroller);
			}
			lastScrollerY = 0;
			int duration = 300;
			// A negative move lifts the wheel by one item over 300ms, so the next value takes the
			// centre through scrollBy.
			if (next) {
				flingScroller.startScroll(0, 0, 0, -itemSpacing, duration);
			} else {
				flingScroller.startScroll(0, 0, 0, itemSpacing, duration);
			}
			invalidate();
		} else {
			if (next) {
				changeValue(value + 1, true);
			} else {
				changeValue(value - 1, true);
			}
		}
	}

	/**
	 * Starts an 800ms settle onto the nearest item. For example, with itemSpacing 56 and a delta
	 * of 40, the delta exceeds 28 and becomes -16, which moves the wheel on to the neighbouring
	 * item. Returns false when the wheel is already at rest.
	 */
	private boolean scrollToCenter() {
		boolean changed = false;
		int delta = initialScrollOffset - scrollOffset;
		if (delta != 0) {
			lastScrollerY = 0;
			// When the wheel is more than half an item off, it settles on the neighbour in the
			// direction it was already heading, rather than going back.
			if (Math.abs(delta) > itemSpacing / 2) {
				delta += (delta > 0) ? -itemSpacing : itemSpacing;
			}
			int duration = 800;
			adjustScroller.startScroll(0, 0, 0, delta, duration);
			invalidate();
			changed = true;
		}
		return changed;
	}

	/**
	 * Ends the scroller at once and moves the wheel in a single scrollBy. The move is the distance
	 * the scroller had left plus a correction of at most half an item. Returns false, without
	 * moving, when that correction works out to zero.
	 */
	private boolean snapToItem(Scroller scrollerx) {
		scrollerx.forceFinished(true);
		int currentScrollerY = scrollerx.getFinalY() - scrollerx.getCurrY();
		int m = (scrollOffset + currentScrollerY) % itemSpacing;
		int resultScrollerY = initialScrollOffset - m;

		if (resultScrollerY != 0) {
			if (Math.abs(resultScrollerY) > itemSpacing / 2) {
				if (resultScrollerY > 0) {
					resultScrollerY -= itemSpacing;
				} else {
					resultScrollerY += itemSpacing;
				}
			}
			scrollBy(0, resultScrollerY + currentScrollerY);
			return true;
		}
		return false;
	}

	/**
	 * The listener is optional; with none set, the change happens without notice.
	 */
	private void notifyValueChanged(int previous, int current) {
		if (valueChangedListener != null) {
			valueChangedListener.onValueChanged(this, previous, value);
		}
	}

	/**
	 * The constructor a layout inflates. The wheel is drawn by this view itself (custom mode); its
	 * sizes and drawables come from the Styleable.NumberPicker attributes. inputTextSize is the
	 * size of the centre item, which the input field shows at rest, and topDownTextSize that of
	 * the items above and below it. selectionDividersDistance and selectionDividerHeight set the
	 * band that separates taps on the centre item from taps above and below it. With arrowVisible,
	 * selectionDivider is drawn at the top and bottom ends while idle, and
	 * virtualButtonPressedDrawable over the end that is pressed. The defaults of the sizes are
	 * those of the platform's Holo NumberPicker style.
	 */
	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, Styleable.NumberPicker);
		solidColor = a.getColor(Styleable.NumberPicker_solidColor, 0);
		topDrawable = a.getDrawable(Styleable.NumberPicker_selectionDivider);
		// Both ends share one Drawable, so onDraw sets its bounds again immediately before each
		// draw.
		bottomDrawable = topDrawable;
		selectionPadding = a.getDimensionPixelSize(Styleable.NumberPicker_selectionDividerHeight,
				(int) (2 * density));
		selectionHeight = a.getDimensionPixelSize(Styleable.NumberPicker_selectionDividersDistance,
				(int) (48 * density));
		minHeight = a.getDimensionPixelSize(Styleable.NumberPicker_internalMinHeight, -1);
		// Unless the layout says otherwise the wheel is at most 180dp high, so it keeps its height
		// inside a parent that wraps its content, such as a dialog's custom panel.
		maxHeight = a.getDimensionPixelSize(Styleable.NumberPicker_internalMaxHeight,
				(int) (180 * density));
		minWidth = a.getDimensionPixelSize(Styleable.NumberPicker_internalMinWidth,
				(int) (64 * density));
		computedWidth = a.getDimensionPixelSize(Styleable.NumberPicker_internalMaxWidth, -1);
		topArrow = a.getDrawable(Styleable.NumberPicker_virtualButtonPressedDrawable);
		bottomArrow = topArrow;
		// Read from inputTextSize, default 20dp.
		fadingEdgeSize = a.getDimensionPixelSize(Styleable.NumberPicker_inputTextSize,
				(int) (20 * density));
		normalTextSize = a.getDimensionPixelSize(Styleable.NumberPicker_topDownTextSize,
				(int) (16 * density));
		arrowOffset = a.getDimensionPixelSize(Styleable.NumberPicker_arrowMarginTopBottom, 0);
		arrowVisible = a.getBoolean(Styleable.NumberPicker_arrowVisible, false);
		a.recycle();

		customMode = true;
		// Without a maximum width the width follows the widest value.
		autoSizeWidth = computedWidth == -1;
		// Repeat interval in milliseconds; setOnLongPressUpdateInterval can change it.
		longPressUpdateInterval = 300;
		// LinearLayout skips onDraw unless told otherwise, and the wheel is drawn there.
		setWillNotDraw(false);

		editText = new EditText(context);
		editText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		editText.setGravity(Gravity.CENTER);
		editText.setBackground(null);
		editText.setSingleLine(true);
		editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fadingEdgeSize);
		editText.setOnFocusChangeListener(new PickerFocusListener(this));
		editText.setFilters(new InputFilter[]{new PickerKeyListener(this)});
		// Starts with a number keyboard; setDisplayedValues switches it to text while labels are
		// in use.
		editText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		addView(editText);

		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		// A fling runs at most an eighth of the platform maximum.
		maximumFlingVelocity = configuration.getScaledMaximumFlingVelocity() / 8;

		// The wheel text looks like the input field's.
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(fadingEdgeSize);
		paint.setTypeface(editText.getTypeface());
		int color = editText.getTextColors().getColorForState(ENABLED_STATE_SET, Color.WHITE);
		paint.setColor(color);
		maxTextAlpha = Color.alpha(color);

		selectorIndices = new int[5];
		textCache = new SparseArray();
		// A flywheel Scroller: a fling started while one is still running adds to its speed.
		flingScroller = new Scroller(context, null, true);
		// The settle animation eases out as it approaches the item.
		adjustScroller = new Scroller(context, new DecelerateInterpolator(2.5f));
		feedbackController = new ArrowPressRunnable(this);
		// Shows the initial value 0 in the field, as plain "0" because no formatter is set yet.
		updateInputText();
	}

	/**
	 * Applies what was typed into the input field when it loses focus: an empty field shows the
	 * current value again, other text selects the value it names.
	 */
	void validateInput(View v) {
		String text = String.valueOf(((TextView) v).getText());
		if (TextUtils.isEmpty(text)) {
			updateInputText();
		} else {
			changeValue(getValueForString(text), true);
		}
	}

	/**
	 * Called by computeScroll when a scroller runs out.
	 */
	private void onScrollerFinished(Scroller scrollerx) {
		if (scrollerx == flingScroller) {
			// A finished fling settles with adjustScroller, which computeScroll runs next. The
			// state becomes idle at once, even while the settle is still running.
			if (!scrollToCenter()) {
				updateInputText();
			}
			setScrollState(SCROLL_STATE_IDLE);
		} else {
			// When a settle ends outside a drag, the text is refreshed. The field is shown again
			// only when the wheel is idle.
			if (scrollState != SCROLL_STATE_TOUCH_SCROLL) {
				updateInputText();
				if (scrollState == SCROLL_STATE_IDLE) {
					editText.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	private String formatValue(int value) {
		return (formatter != null) ? formatter.format(value) : String
				.valueOf(value);
	}

	/**
	 * Moves every slot one place toward the front and fills the last slot with the next value. For
	 * example, [5,6,7,8,9] with wrapping on 0..9 becomes [6,7,8,9,0]. Without wrapping the new
	 * value can pass maxValue and then shows as empty text.
	 */
	private void shiftIndicesForward(int[] selectorIndices) {
		for (int i = 0; i < selectorIndices.length - 1; i++) {
			selectorIndices[i] = selectorIndices[i + 1];
		}
		int nextScrollSelectorIndex = selectorIndices[selectorIndices.length - 2] + 1;
		if (wrapSelectorWheel && nextScrollSelectorIndex > maxValue) {
			nextScrollSelectorIndex = minValue;
		}
		selectorIndices[selectorIndices.length - 1] = nextScrollSelectorIndex;
		cacheTextForIndex(nextScrollSelectorIndex);
	}

	/**
	 * The mirror of shiftIndicesForward. For example, [0,1,2,3,4] becomes [9,0,1,2,3] when
	 * wrapping on 0..9, or [-1,0,1,2,3] with an empty first slot when not.
	 */
	private void shiftIndicesBackward(int[] selectorIndices) {
		for (int i = selectorIndices.length - 1; i > 0; i--) {
			selectorIndices[i] = selectorIndices[i - 1];
		}
		int nextScrollSelectorIndex = selectorIndices[1] - 1;
		if (wrapSelectorWheel && nextScrollSelectorIndex < minValue) {
			nextScrollSelectorIndex = maxValue;
		}
		selectorIndices[0] = nextScrollSelectorIndex;
		cacheTextForIndex(nextScrollSelectorIndex);
	}

	/**
	 * For example, a 180px view with fadingEdgeSize 20 gets a fade length of (180 - 20) / 2 = 80.
	 */
	private void updateFadingEdge() {
		setVerticalFadingEdgeEnabled(true);
		setFadingEdgeLength((getBottom() - getTop() - fadingEdgeSize) / 2);
	}

	/**
	 * Only acts when no maximum width was set.
	 */
	private void updateTextWidth() {
		if (this.autoSizeWidth) {
			int maxTextWidth = 0;
			if (displayedValues == null) {
				float maxDigitWidth = 0;
				for (int i = 0; i <= 9; i++) {
					final float digitWidth = paint.measureText(String
							.valueOf(i));
					if (digitWidth > maxDigitWidth) {
						maxDigitWidth = digitWidth;
					}
				}

				int topDigitCount = 0;
				int topValue = maxValue;
				// Counts the digits of maxValue, so a maximum of 120 makes the width 3 times the
				// widest digit. A maxValue of 0 counts no digits and leaves only the padding,
				// which is then raised to minWidth.
				while (topValue > 0) {
					topDigitCount++;
					topValue /= 10;
				}

				maxTextWidth = (int) (topDigitCount * maxDigitWidth);
			} else {
				final int valueCount = displayedValues.length;
				for (int i = 0; i < valueCount; i++) {
					final float textWidth = paint.measureText(displayedValues[i]);
					if (textWidth > maxTextWidth) {
						maxTextWidth = (int) textWidth;
					}
				}
			}
			// The field's side padding is added so the widest text fits inside it. The result
			// never goes below minWidth.
			maxTextWidth += this.editText.getPaddingLeft()
					+ this.editText.getPaddingRight();
			if (this.computedWidth != maxTextWidth) {
				this.computedWidth = (maxTextWidth > this.minWidth) ? maxTextWidth
						: this.minWidth;
				invalidate();
			}
		}
	}

	/**
	 * Formats each value only once until the cache is cleared.
	 */
	private void cacheTextForIndex(int index) {
		SparseArray cache = this.textCache;
		if ((String) cache.get(index) == null) {
			String scrollSelectorText;
			if (index >= this.minValue && index <= this.maxValue) {
				if (this.displayedValues != null) {
					int displayedValueIndex = index - this.minValue;
					scrollSelectorText = this.displayedValues[displayedValueIndex];
				} else {
					scrollSelectorText = formatValue(index);
				}
			} else {
				// Values beyond the range, found only in slots next to a limit of a wheel that
				// does not wrap, are stored as empty text so that their slot looks blank.
				scrollSelectorText = "";
			}
			cache.put(index, scrollSelectorText);
		}
	}

	/**
	 * In custom mode the field may be hidden after a scroll, so it is made visible before it takes
	 * focus and gets the keyboard.
	 */
	final void showSoftInput() {
		InputMethodManager inputMgr = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputMgr != null) {
			if(this.customMode){
				this.editText.setVisibility(View.VISIBLE);
			}
			this.editText.requestFocus();
			inputMgr.showSoftInput(this.editText, 0);
		}
	}

	/**
	 * Returns true only when it replaced the field's text. Empty text, and text equal to what the
	 * field already shows, leave the field alone.
	 */
	private boolean updateInputText() {
		String text;
		if (displayedValues == null) {
			text = formatValue(value);
		} else {
			text = displayedValues[value - minValue];
		}
		if (!TextUtils.isEmpty(text) && !text.equals(editText.getText().toString())) {
			editText.setText(text);
			return true;
		}

		return false;
	}

	@Override
	public void addFocusables(ArrayList views, int direction, int focusableMode) {
		super.addFocusables(views, direction, focusableMode);
	}

	/**
	 * The fling scroller takes priority; the settle scroller runs only after the fling has
	 * finished.
	 */
	@Override
	public void computeScroll() {
		Scroller scroller = flingScroller;
		if (scroller.isFinished()) {
			scroller = adjustScroller;
			if (scroller.isFinished()) {
				return;
			}
		}
		scroller.computeScrollOffset();
		int currentScrollerY = scroller.getCurrY();
		// The first frame after a start measures from the scroller's start Y, which is how a fling
		// from Integer.MAX_VALUE avoids a huge jump.
		if (lastScrollerY == 0) {
			lastScrollerY = scroller.getStartY();
		}
		scrollBy(0, currentScrollerY - lastScrollerY);
		lastScrollerY = currentScrollerY;
		if (scroller.isFinished()) {
			onScrollerFinished(scroller);
		} else {
			invalidate();
		}
	}

	/**
	 * In custom mode, hover events are swallowed and reported as not handled.
	 */
	@Override
	protected boolean dispatchHoverEvent(MotionEvent event) {
		return !customMode && super.dispatchHoverEvent(event);
	}

	/**
	 * Enter and D-pad centre drop pending repeats, long press and selection before the field
	 * handles the key.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			cancelPendingActions();
			break;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			cancelPendingActions();
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean dispatchTrackballEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			cancelPendingActions();
		}
		return super.dispatchTrackballEvent(event);
	}

	/**
	 * A null provider means no virtual node tree; accessibility sees only the events filled in
	 * below.
	 */
	@Override
	public AccessibilityNodeProvider getAccessibilityNodeProvider() {
		return null;
	}

	@Override
	protected float getBottomFadingEdgeStrength() {
		return 0;
	}

	public String[] getDisplayedValues() {
		return displayedValues;
	}

	public EditText getInputEditText() {
		return editText;
	}

	public int getMaxValue() {
		return maxValue;
	}

	public int getMinValue() {
		return minValue;
	}

	@Override
	public int getSolidColor() {
		return solidColor;
	}

	@Override
	protected float getTopFadingEdgeStrength() {
		return 0;
	}

	public int getValue() {
		return value;
	}

	public boolean getWrapSelectorWheel() {
		return wrapSelectorWheel;
	}

	/**
	 * Removes runnables that would otherwise still fire after the view has left the window.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		cancelPendingActions();
	}

	@Override
    protected void onDraw(Canvas canvas) {
        if (!customMode) {
            super.onDraw(canvas);
        } else {

            float x = (getRight() - getLeft()) / 2;
            float y = scrollOffset;
            // The end drawables appear only while idle and with arrowVisible. A pressed end takes
            // precedence, and the dividers appear only when the wheel sits exactly at rest.
            if (scrollState == SCROLL_STATE_IDLE && arrowVisible) {
                int topArrowWidth = topDrawable.getIntrinsicWidth();
                int topArrowHeight = topDrawable.getIntrinsicHeight();
                // yArrowX is the margin from the top edge, and yArrowY is the top of a drawable
                // kept the same margin from the bottom.
                int yArrowX = arrowOffset;
                int xArrowX = (viewWidth - topArrowWidth) / 2;
                int yArrowY = viewHeight - topArrowHeight - yArrowX;

                // Taps at the bottom step back through smoothScrollOneStep(false), so the bottom
                // drawable is skipped at minValue unless the wheel wraps.
                if (showBottomArrow
                        && (value != minValue && !wrapSelectorWheel || wrapSelectorWheel)) {
                    bottomArrow.setBounds(xArrowX, yArrowY, xArrowX + topArrowWidth, yArrowY + topArrowHeight);
                    bottomArrow.draw(canvas);
                } else if (showTopArrow
                        && (value != maxValue && !wrapSelectorWheel || wrapSelectorWheel)) {
                    topArrow.setBounds(xArrowX, yArrowX, xArrowX + topArrowWidth, yArrowX + topArrowHeight);
                    topArrow.draw(canvas);
                } else if (scrollOffset == initialScrollOffset) {
                    if(!wrapSelectorWheel && (value == minValue || value == maxValue)) {
                        if(value == minValue) {
                            topDrawable.setBounds(xArrowX, yArrowX, xArrowX + topArrowWidth, yArrowX + topArrowHeight);
                            topDrawable.draw(canvas);
                        } else if(value == maxValue) {
                            bottomDrawable.setBounds(xArrowX, yArrowY, xArrowX + topArrowWidth, yArrowY + topArrowHeight);
                            bottomDrawable.draw(canvas);
                        }
                    } else {
                        topDrawable.setBounds(xArrowX, yArrowX, xArrowX + topArrowWidth, yArrowX + topArrowHeight);
                        topDrawable.draw(canvas);
                        bottomDrawable.setBounds(xArrowX, yArrowY, xArrowX + topArrowWidth, yArrowY + topArrowHeight);
                        bottomDrawable.draw(canvas);
                    }
                }
            }

            // Slots are drawn one itemSpacing apart starting at scrollOffset.
            int[] selectorIndices = this.selectorIndices;
            int maxSelectorIndices = selectorIndices.length;
            for (int i = 0; i < maxSelectorIndices; i++) {
                int selectorIndex = selectorIndices[i];
                String scrollSelectorText = (String) textCache.get(selectorIndex);
                // Slot 2 is skipped while the field is visible, since the field shows that value.
                if (i != 2 || editText.getVisibility() != View.VISIBLE) {
                    // Half the centre text size is the window over which the centre item grows and
                    // fades in near rest.
                    float fadingEdgeStrength = (float) fadingEdgeSize / 2;
                    if (i == 2) {
                        // The middle item grows and fades in as it approaches the center.
                        float f = scrollOffset - initialScrollOffset;

                        int size = normalTextSize;
                        float rangeSize = fadingEdgeSize - size;

                        float textSize = size;
                        // For example, with sizes 20 and 16 the window is 10 and the range is 4.
                        // At f = -5, growth is 5 * 4 / 10 = 2, so the size is 18 and alpha is (0.5
                        // + 1) / 2 = 0.75 of the maximum. At f = 0 the item reaches 20 at full
                        // alpha.
                        if (f > -fadingEdgeStrength && f <= 0) {
                            float growth = (f + fadingEdgeStrength) * rangeSize / fadingEdgeStrength;
                            textSize = size + growth;
                            paint.setAlpha((int) ((growth / rangeSize + 1.0f) / 2.0f * maxTextAlpha));
                        } else if (f > 0 && f < fadingEdgeStrength) {
                            float growth = (fadingEdgeStrength - f) * rangeSize / fadingEdgeStrength;
                            textSize = size + growth;
                            paint.setAlpha((int) ((growth / rangeSize + 1.0f) / 2.0f * maxTextAlpha));
                        } else {
                            paint.setAlpha((int) (maxTextAlpha * 0.5f));
                        }

                        if (theme == 1) {
                            paint.setColor(Color.rgb(250, 250, 250));
                        }
                        paint.setTextSize(textSize);
                    } else {
                        // Side items are always the small size at 30% alpha.
                        int textSize = normalTextSize;
                        int textAlpha = (int) (0.3f * maxTextAlpha);
                        if (theme == 1) {
                            paint.setColor(Color.rgb(25, 25, 25));
                        }
                        paint.setTextSize(textSize);
                        paint.setAlpha(textAlpha);
                    }
                    canvas.drawText(scrollSelectorText, x, y, paint);
                }
                y += itemSpacing;
            }
		}
	}

	/**
	 * Reports the wheel as a list scrolled to the current value. For example, with minValue 1,
	 * value 4 and itemSpacing 56, scrollY is 168.
	 */
	@Override
	public void onInitializeAccessibilityEvent(
			AccessibilityEvent event) {
		super.onInitializeAccessibilityEvent(event);
		event.setClassName(NumberPicker.class.getName());
		event.setScrollable(true);
		event.setScrollY((value - minValue) * itemSpacing);
		event.setMaxScrollY((maxValue - minValue) * itemSpacing);
	}

	/**
	 * Returning true on a down event sends the rest of the gesture to onTouchEvent.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!customMode || !isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                cancelPendingActions();
                editText.setVisibility(View.INVISIBLE);

                lastTouchY = touchDownY = event.getY();
                touchDownTime = event.getEventTime();
                ignoreMoveEvents = false;
                pendingShowInput = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                // A touch during a fling stops it, and a touch during a settle freezes it. In both
                // cases the touch starts no press or long press.
                if (!flingScroller.isFinished()) {
                    flingScroller.forceFinished(true);
                    adjustScroller.forceFinished(true);
                    setScrollState(SCROLL_STATE_IDLE);
                } else if (!adjustScroller.isFinished()) {
                    flingScroller.forceFinished(true);
                    adjustScroller.forceFinished(true);
                } else if (touchDownY < selectionTop) {
                    hideInputMethod();
                    postChangeByOne(true, ViewConfiguration.getLongPressTimeout());
                    if (scrollState == SCROLL_STATE_IDLE) {
                        feedbackController.postTap(2);
                    }
                } else if (touchDownY > selectionBottom) {
                    hideInputMethod();
                    postChangeByOne(false, ViewConfiguration.getLongPressTimeout());
                    if (scrollState == SCROLL_STATE_IDLE) {
                        feedbackController.postTap(1);
                    }
                } else {
                    // A down inside the band arms the keyboard. A quick tap opens it through
                    // pendingShowInput, and a long press opens it through ShowInputRunnable.
                    pendingShowInput = true;
                    postEditLongPress();
                }
                return true;
        }
		return false;
	}

	/**
	 * In custom mode the field is centred horizontally and set 2dp above the vertical middle.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (!customMode) {
            super.onLayout(changed, l, t, r, b);
        } else {

            int parentWidth = getMeasuredWidth();
            int parentHeight = getMeasuredHeight();

            int childWidth = editText.getMeasuredWidth();
            int childHeight = editText.getMeasuredHeight();

            int childLeft = (parentWidth - childWidth) / 2;
            int minValue = (int) (2.0f * getResources().getDisplayMetrics().density);
            int childTop = ((parentHeight - childHeight) / 2) - minValue;

            editText.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);

            // Sizes are recomputed only when the bounds changed, so a plain relayout keeps the
            // current scroll position.
            if (changed) {
                computeItemDimensions();
                updateFadingEdge();

                // For example, height 180, selectionHeight 48 and padding 2 give a band from 64 to
                // 116.
                selectionTop = (getHeight() - selectionHeight) / 2 - selectionPadding;
                selectionBottom = selectionTop + (selectionPadding * 2) + selectionHeight;
            }
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (!customMode) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		// The width is capped at computedWidth and the height at maxHeight, unless the parent asks
		// for an exact size. A cap of -1 leaves the spec as it is.
		int newWidthMeasureSpec = resolveMeasureSpec(widthMeasureSpec,
				computedWidth);
		int newHeightMeasureSpec = resolveMeasureSpec(heightMeasureSpec,
				maxHeight);
		super.onMeasure(newWidthMeasureSpec, newHeightMeasureSpec);
		// Minimums are applied after LinearLayout has measured the field, and are then fitted to
		// the original specs.
		setMeasuredDimension(resolveSize(minWidth,
				getMeasuredWidth(), widthMeasureSpec),
				resolveSize(minHeight, getMeasuredHeight(),
						heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w;
		viewHeight = h;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
        if (isEnabled() && customMode) {
            if(velocityTracker == null){
                velocityTracker = VelocityTracker.obtain();
            }
            velocityTracker.addMovement(event);
            switch(event.getActionMasked()) {
                case MotionEvent.ACTION_UP:
                    cancelEditLongPress();
                    cancelChangeByOne();
                    feedbackController.reset();
                    // Pixels per second, capped at maximumFlingVelocity. A positive value means
                    // the finger was moving down.
                    velocityTracker.computeCurrentVelocity(1000, maximumFlingVelocity);
                    int initialVelocity = (int)velocityTracker.getYVelocity();
                    // Faster than the platform minimum counts as a fling. Anything slower is
                    // either a tap or the end of a drag.
                    if (Math.abs(initialVelocity) > minimumFlingVelocity) {
                        hideInputMethod();
                        flingSelector(initialVelocity);
                        setScrollState(SCROLL_STATE_FLING);
                    } else {
                        int eventY = (int)event.getY();
                        int deltaMoveY = (int)Math.abs(eventY - touchDownY);
                        long deltaTime = event.getEventTime() - touchDownTime;
                        // A tap has to stay within the touch slop and end before the tap timeout;
                        // otherwise the wheel simply settles.
                        if (deltaMoveY <= touchSlop && deltaTime < ViewConfiguration.getTapTimeout()) {
                            if (pendingShowInput) {
                                pendingShowInput = false;
                                showSoftInput();
                            } else {
                                // For example, at density 2 with height 180 and itemHeight 40,
                                // taps above 50 step to the next value and taps below 24 + 90 + 40
                                // = 154 step back. Taps in between only settle the wheel.
                                int bottomDistance = (int)(12.0F * getResources().getDisplayMetrics().density);
                                int topYPos = getHeight() / 2 - itemHeight;
                                int bottomYPos = bottomDistance + getHeight() / 2 + itemHeight;
                                int movedStepYPos;
                                if(eventY < topYPos) {
                                    movedStepYPos = -1;
                                } else if (eventY > bottomYPos) {
                                    movedStepYPos = 1;
                                } else {
                                    movedStepYPos = 0;
                                }
                                if (movedStepYPos > 0) {
                                    smoothScrollOneStep(false);
                                    feedbackController.startPress(1);
                                } else if (movedStepYPos < 0) {
                                    smoothScrollOneStep(true);
                                    feedbackController.startPress(2);
                                } else {
                                    scrollToCenter();
                                    hideInputMethod();
                                }
                            }
                        } else {
                            scrollToCenter();
                            // After a long press has opened the keyboard, releasing the finger
                            // leaves it open.
                            if(!ignoreMoveEvents) {
                                hideInputMethod();
                            }
                        }
                        setScrollState(SCROLL_STATE_IDLE);
                    }
                    velocityTracker.recycle();
                    velocityTracker = null;
                    break;
                // A cancelled gesture settles the wheel. If it is already at rest, the field is
                // shown again immediately.
                case MotionEvent.ACTION_CANCEL:
                    setScrollState(SCROLL_STATE_IDLE);
                    if (!scrollToCenter()) {
                        editText.setVisibility(View.VISIBLE);
                    }
                    velocityTracker.recycle();
                    velocityTracker = null;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!ignoreMoveEvents) {
                        float y = event.getY();
                        if (scrollState != SCROLL_STATE_TOUCH_SCROLL) {
                            int deltaMoveY = (int)Math.abs(y - touchDownY);
                            // The 66 is in raw pixels. The move that crosses it only starts the
                            // drag and cancels the pending press; later moves scroll by the change
                            // since the previous move.
                            if (deltaMoveY > 66) {
                                cancelPendingActions();
                                setScrollState(SCROLL_STATE_TOUCH_SCROLL);
                            }
                        } else {
                            // lastTouchY is updated on every move, so the wheel follows the finger
                            // without jumping when the drag begins.
                            int deltaY = (int)(y - lastTouchY);
                            scrollBy(0, deltaY);
                            invalidate();
                        }
                        lastTouchY = y;
                    }
                    break;
            }
            return true;
		}

		return false;
	}

	/**
	 * Moves the wheel, not the view's content; x is ignored.
	 */
	@Override
	public void scrollBy(int x, int y) {
		int[] selectorIndices = this.selectorIndices;
		// A positive y moves toward smaller values. Without wrapping, the wheel is pinned at rest
		// at minValue, and at maxValue for a negative y, and the field is shown again unless a
		// drag is in progress.
		if (!wrapSelectorWheel && y > 0 && selectorIndices[2] <= minValue) {
			scrollOffset = initialScrollOffset;
            if (scrollState != SCROLL_STATE_TOUCH_SCROLL && editText.getVisibility() != View.VISIBLE) {
                editText.setVisibility(View.VISIBLE);
            }
			return;
		} else if (!wrapSelectorWheel && y < 0 && selectorIndices[2] >= maxValue) {
			scrollOffset = initialScrollOffset;
            if (scrollState != SCROLL_STATE_TOUCH_SCROLL && editText.getVisibility() != View.VISIBLE) {
                editText.setVisibility(View.VISIBLE);
            }
			return;
		}
		scrollOffset += y;
		// Each pass hands the centre to a neighbour and notifies the listener. For example, with
		// itemHeight 40 and spacing 56, an offset of +45 becomes -11 and the value drops by one.
		// Reaching a limit snaps back to rest.
		while (scrollOffset - initialScrollOffset > itemHeight) {
			scrollOffset -= itemSpacing;
			shiftIndicesBackward(selectorIndices);
			changeValue(selectorIndices[2], true);
			if (!wrapSelectorWheel && selectorIndices[2] <= minValue) {
				scrollOffset = initialScrollOffset;
			}
		}
		while (scrollOffset - initialScrollOffset < -itemHeight) {
			scrollOffset += itemSpacing;
			shiftIndicesForward(selectorIndices);
			changeValue(selectorIndices[2], true);
			if (!wrapSelectorWheel && selectorIndices[2] >= maxValue){
				scrollOffset = initialScrollOffset;
			}
		}
	}

	/**
	 * Compares array identity, so passing the same array after editing it changes nothing.
	 */
	public void setDisplayedValues(String[] values) {
		if (displayedValues != values) {
			displayedValues = values;
			if (displayedValues != null) {
				// With labels in use, the field takes text without suggestions, so
				// getValueForString can match by prefix.
				editText.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			} else {
				editText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
			}
			updateInputText();
			rebuildSelectorWheel();
			updateTextWidth();
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// The buttons are used only outside custom mode; this constructor leaves them unset.
		if (!customMode){
			incButton.setEnabled(enabled);
		}
		if (!customMode){
			decButton.setEnabled(enabled);
		}
		editText.setEnabled(enabled);
	}

	/**
	 * Keeps the picker's own filter and adds a length limit. A negative length leaves the filters
	 * unchanged.
	 */
	void setFiltersWithLimitedLength(int length) {
		if (editText != null && length >= 0)
			editText.setFilters(new InputFilter[]{new PickerKeyListener(this), new InputFilter.LengthFilter(length)});
	}

	public void setFormatter(ValueFormatter f){
	    if(f != this.formatter){
	        this.formatter = f;
	        rebuildSelectorWheel();
	        updateInputText();
	    }
	}

	/**
	 * Rejects negatives and pulls the current value down to the new maximum without notifying the
	 * listener. It does not check the maximum against minValue.
	 */
	public void setMaxValue(int maxValue) {
		if (this.maxValue != maxValue) {
			if (maxValue < 0) {
				throw new IllegalArgumentException("maxValue must be >= 0");
			}
			this.maxValue = maxValue;
			if (this.maxValue < value) {
				value = this.maxValue;
			}
			// Wrapping is switched on only when max - min exceeds 5, so 0..5 stays unwrapped and
			// 0..6 wraps.
			setWrapSelectorWheel(maxValue - minValue > selectorIndices.length);
			rebuildSelectorWheel();
			updateInputText();
			updateTextWidth();
			invalidate();
		}
	}

	/**
	 * The same steps as setMaxValue, with the current value raised to the new minimum instead.
	 */
	public void setMinValue(int minValue) {
		if (this.minValue != minValue) {
			if (minValue < 0) {
				throw new IllegalArgumentException("minValue must be >= 0");
			}
			this.minValue = minValue;
			if (this.minValue > value){
				value = this.minValue;
			}
			setWrapSelectorWheel(maxValue - minValue > selectorIndices.length);
			rebuildSelectorWheel();
			updateInputText();
			updateTextWidth();
			invalidate();
		}
	}

	public void setOnLongPressUpdateInterval(long intervalMillis){
		longPressUpdateInterval = intervalMillis;
	}

	public void setOnScrollListener(OnPositionChangeListener listener) {
		scrollListener = listener;
	}

	public void setOnValueChangedListener(OnValueChangeListener listener){
		valueChangedListener = listener;
	}

	/**
	 * Unlike taps, scrolls and typed input, this never calls the value listener.
	 */
	public void setValue(int value) {
		changeValue(value, false);
	}

	public void setVisibilityArrowDrawable(boolean visible) {
		arrowVisible = visible;
		invalidate();
	}

	/**
	 * Turning wrapping off is always accepted. Turning it on is accepted only when max - min is at
	 * least 5; otherwise the call is ignored.
	 */
	public void setWrapSelectorWheel(boolean wrapSelectorWheel) {
		boolean isWrapSelectorWheel = (maxValue - minValue) >= selectorIndices.length;
		if ((!wrapSelectorWheel || isWrapSelectorWheel) && wrapSelectorWheel != this.wrapSelectorWheel) {
			this.wrapSelectorWheel = wrapSelectorWheel;
		}
	}

	/**
	 * Leaves an exact spec untouched. An unspecified spec becomes one of exactly the cap, and an
	 * at-most spec becomes one of the smaller of the cap and the offered size.
	 */
	private int resolveMeasureSpec(int i, int size) {
		if (size == -1)
			return i;
        int givenSize = MeasureSpec.getSize(i);
        int givenMode = MeasureSpec.getMode(i);
		switch (givenMode) {
		default:
			throw new IllegalArgumentException((new StringBuilder())
					.append("Unknown measure mode: ").append(givenMode)
					.toString());

		case MeasureSpec.UNSPECIFIED:
			return MeasureSpec.makeMeasureSpec(size, 1073741824);

		case MeasureSpec.AT_MOST:
			return MeasureSpec.makeMeasureSpec(Math.min(givenSize, size),
					1073741824);

		case MeasureSpec.EXACTLY:
			break;
		}
		return i;
	}

	/**
	 * -1 means no minimum and keeps the measured size. Otherwise the larger of the two sizes is
	 * fitted to the spec.
	 */
	private int resolveSize(int minSize, int measuredSize, int measureSpec) {
		if(minSize == -1){
			return measuredSize;
		}
		return resolveSizeAndState(Math.max(minSize, measuredSize), measureSpec, 0);
	}
}
