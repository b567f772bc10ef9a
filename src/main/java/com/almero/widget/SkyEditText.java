/*
 * A compound text field: a single-line EditText followed by a small container holding a delete
 * button and an undo button, styled from ThemeManager. The constructor initializes the theme,
 * reads the style mode and calls init, which builds the children once and ends with applyStyle.
 * Most public methods forward straight to the inner EditText. saveTextAndClear, restoreUndoText
 * and updateButtonVisibility share the undoText and undoEnabled state, which decide which of the
 * two buttons is shown. The undo state and text survive recreation through SavedState, written in
 * onSaveInstanceState and read back in onRestoreInstanceState.
 */
package com.almero.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.text.method.MovementMethod;
import android.text.method.TransformationMethod;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.RemotableViewMethod;
import android.view.View;
import android.view.inputmethod.ExtractedText;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class SkyEditText extends LinearLayout {

    /**
     * Log tag; every log call is gated by the debug flag.
     */
    String tag = "SkyEditText";

	//style
	Context context = null;
	/**
	 * Defaults to 1 and is overwritten in the constructor; applyStyle treats 2 and 3 specially and
	 * sends every other value to its default branch.
	 */
	int styleMode = 1;
	
	boolean debug = false;

    EditText editText = null;
    Button deleteButton = null;
    Button undoButton = null;
    /**
     * Undo is offered only while this is true; restoring a saved state can set it to true, and
     * nothing shown here sets it back to false.
     */
    boolean undoEnabled = false;
    public boolean showFocusedInputMethod = true;
    LinearLayout buttonContainer = null;
    LinearLayout extraContainer = null;
    /**
     * Not updated by typing; it is filled only from a restored SavedState and written back out on
     * the next save.
     */
    public CharSequence text;
    /**
     * The text captured by saveTextAndClear, restored by restoreUndoText and kept across
     * recreation in SavedState.
     */
    public CharSequence undoText;
	
	public SkyEditText(Context paramContext) {
        this(paramContext, null);
    }

    /**
     * ThemeManager is initialized before the style mode is read and before init runs, because init
     * ends in applyStyle, which pulls drawables and colors from ThemeManager.
     */
    public SkyEditText(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
        context = paramContext;
        ThemeManager.initTheme(paramContext);
        styleMode = ThemeManager.getStyleMode(paramContext);
        init(paramContext, paramAttributeSet);
    }

    /**
     * Converts dp to pixels by rounding to nearest: at density 2.0, 22 dp gives 0.5 + 44 = 44.5,
     * truncated to 44; at density 1.5, 13 dp gives 0.5 + 19.5 = 20.
     */
    private int dpToPx(int paramInt) {
        return (int) (0.5F + paramInt * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Runs once from the constructor; the null checks mean a child is created only if it does not
     * exist yet, but the addView calls below are not guarded.
     */
    private void init(Context paramContext, AttributeSet paramAttributeSet) {
        if (debug)
        	Log.d(tag, "init"+text);
        if (editText == null) {
            // The inner field gets the same AttributeSet, so XML attributes given to this widget,
            // such as text, hint or inputType, are applied to the field.
            editText = new EditText(paramContext, paramAttributeSet);
            // A weight of 1.0 lets the field take the remaining width, which pushes the button
            // container to the end of the row.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
            editText.setLayoutParams(layoutParams);
            editText.setSingleLine(true);
            // The field has no background and no horizontal padding, so the container's themed
            // background frames the whole row.
            editText.setBackground(null);
            editText.setPadding(0, editText.getPaddingTop(), 0, editText.getPaddingBottom());
            editText.addTextChangedListener(new SkyTextWatcher(this));
            editText.setFocusable(true);
            editText.setOnFocusChangeListener(new FocusChangeListener(this));
        }
        // One params instance sized 22 dp square is shared by both buttons, so changing it later
        // changes both.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.width = dpToPx(22);
        layoutParams.height = dpToPx(22);
        if (deleteButton == null) {
            deleteButton = new Button(paramContext);
            deleteButton.setLayoutParams(layoutParams);
            // Both buttons start hidden until updateButtonVisibility or the setters show one.
            deleteButton.setVisibility(View.GONE);
            deleteButton.setOnClickListener(new DeleteClickListener(this));
        }
        if (undoButton == null) {
            undoButton = new Button(paramContext);
            undoButton.setLayoutParams(layoutParams);
            undoButton.setVisibility(View.GONE);
            undoButton.setOnClickListener(new UndoClickListener(this));
        }
        if (buttonContainer == null) {
            // The container matches the row height, and Gravity.CENTER centres the buttons
            // vertically within it; the margins are 13 dp before and 2 dp after.
            LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            localLayoutParams.leftMargin = dpToPx(13);
            localLayoutParams.rightMargin = dpToPx(2);
            buttonContainer = new LinearLayout(paramContext);
            buttonContainer.setGravity(Gravity.CENTER);
            buttonContainer.setLayoutParams(localLayoutParams);
        }
        buttonContainer.addView(deleteButton);
        buttonContainer.addView(undoButton);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
        addView(editText);
        addView(buttonContainer);
        setLayoutParams(layoutParams2);
        // The container takes its drawable state from its children, so its background can show the
        // field's focused or pressed state; it is not focusable itself, so focus goes to the
        // field.
        setAddStatesFromChildren(true);
        setFocusable(false);
        applyStyle();		
	}
	
	/**
	 * Modes 2 and 3 use the same button drawables and text color and differ only in the container
	 * background; every other mode uses its own set of four resources.
	 */
	private void applyStyle(){
		if( styleMode == 2 ){
			setBackgroundDrawable(ThemeManager.getDrawable(2131100077));
            undoButton.setBackgroundDrawable(ThemeManager.getDrawable(2131100070));
            deleteButton.setBackgroundDrawable(ThemeManager.getDrawable(2131100068));
            editText.setTextColor(ThemeManager.getColor(2131034139));
		} else if ( styleMode == 3 ) {
			setBackgroundDrawable(ThemeManager.getDrawable(2131100078));
            undoButton.setBackgroundDrawable(ThemeManager.getDrawable(2131100070));
            deleteButton.setBackgroundDrawable(ThemeManager.getDrawable(2131100068));
            editText.setTextColor(ThemeManager.getColor(2131034139));
        } else {
        	setBackgroundDrawable(ThemeManager.getDrawable(2131100079));
            undoButton.setBackgroundDrawable(ThemeManager.getDrawable(2131100071));
            deleteButton.setBackgroundDrawable(ThemeManager.getDrawable(2131100069));
            editText.setTextColor(ThemeManager.getColor(2131034140));
		}
	}

	/**
	 * Only ever shows the button and never hides it, and does nothing unless undo is enabled.
	 */
	private void showUndoButton() {
		if (undoEnabled)
		    undoButton.setVisibility(VISIBLE);
	}
	
	/**
	 * Keeps the field's current Editable as undoText before clearing the field, then returns focus
	 * to the field so typing can go on.
	 */
	final void saveTextAndClear() {
		undoText = editText.getText();
		editText.setText("");
		editText.requestFocus();
	}

	/**
	 * Does nothing when undoText is null or empty; otherwise it puts the text back and places the
	 * cursor at its end, so "hello" leaves the selection at 5.
	 */
	final void restoreUndoText() {
		if (debug)
	        Log.d(tag, "undoText" + undoText);
	    if (!TextUtils.isEmpty(undoText)) {
	        editText.setText(undoText);
	        editText.setSelection(editText.length());
	        editText.requestFocus();
	    }
	}

	/**
	 * At most one button is visible at a time. Non-empty text shows delete; empty text shows undo
	 * if undo is enabled; otherwise both are hidden. For example, "abc" shows delete, and "" with
	 * undoEnabled shows undo.
	 */
	final void updateButtonVisibility() {
		Editable localEditable = editText.getText();
		if (!TextUtils.isEmpty(localEditable)) {
		    deleteButton.setVisibility(VISIBLE);
		    undoButton.setVisibility(GONE);
		} else if (undoEnabled && TextUtils.isEmpty(localEditable)) {
		    deleteButton.setVisibility(GONE);
		    undoButton.setVisibility(VISIBLE);
		} else {
		    deleteButton.setVisibility(GONE);
		    undoButton.setVisibility(GONE);
		}

		// Applied last, so a disabled field hides both buttons whatever the text or undo state.
		if (!editText.isEnabled()) {
		    deleteButton.setVisibility(GONE);
		    undoButton.setVisibility(GONE);
		}
	}
    
    /**
     * Reads the same flag that the public field and setShowFocusedInputMethod expose.
     */
    final boolean isShowFocusedInputMethod() {
    	return showFocusedInputMethod;
    }

	public int getTextLength() {
		return editText.length();
	}

    /**
     * Sets the selection directly on the field's Editable, from paramInt1 to paramInt2.
     */
    public void setSelectionRange(int paramInt1,int paramInt2)
    {
      Selection.setSelection(this.editText.getText(), paramInt1,paramInt2);
    }
    
    /**
     * Adds to the field's watcher list and keeps the internal SkyTextWatcher installed in init.
     */
    public void addTextWatcher(TextWatcher paramTextWatcher)
    {
      this.editText.addTextChangedListener(paramTextWatcher);
    }

    public final int getAutoLinkMask()
    {
      return this.editText.getAutoLinkMask();
    }

    /**
     * Reports the field's baseline shifted by this container's top padding, so a child baseline of
     * 30 with 8 px top padding gives 38; a negative value, meaning no baseline, is passed through
     * unchanged.
     */
    @Override
    public int getBaseline()
    {
      int baseline = this.editText.getBaseline();
      return baseline < 0 ? baseline : getPaddingTop() + baseline;
    }

    /**
     * The three getChild accessors expose the live child views, so callers can change them
     * directly, bypassing updateButtonVisibility.
     */
    public Button getChildDeleteButton()
    {
      return this.deleteButton;
    }

    public EditText getChildEditText()
    {
      return this.editText;
    }

    public Button getChildUndoButton()
    {
      return this.undoButton;
    }

    public int getCompoundDrawablePadding()
    {
      return this.editText.getCompoundDrawablePadding();
    }

    
    public Drawable[] getCompoundDrawables()
    {
      return this.editText.getCompoundDrawables();
    }

    
    public int getCompoundPaddingBottom()
    {
      return this.editText.getCompoundPaddingBottom();
    }

    
    public int getCompoundPaddingLeft()
    {
      return this.editText.getCompoundPaddingLeft();
    }

    
    public int getCompoundPaddingRight()
    {
      return this.editText.getCompoundPaddingRight();
    }

    
    public int getCompoundPaddingTop()
    {
      return this.editText.getCompoundPaddingTop();
    }

    
    public final int getCurrentHintTextColor()
    {
      return this.editText.getCurrentHintTextColor();
    }

    
    public final int getCurrentTextColor()
    {
      return this.editText.getCurrentTextColor();
    }

    
    public ActionMode.Callback getCustomSelectionActionModeCallback()
    {
      return this.editText.getCustomSelectionActionModeCallback();
    }

    
    /**
     * Returns a fixed value and does not consult the inner field.
     */
    protected boolean getDefaultEditable()
    {
      return false;
    }
    
    
    /**
     * Also a fixed value; the field's real movement method comes from getMovementMethod.
     */
    protected MovementMethod getDefaultMovementMethod()
    {
      return null;
    }

    public Editable getEditableText()
    {
      return this.editText.getEditableText();
    }

    
    public CharSequence getError()
    {
      return this.editText.getError();
    }

    
    public int getExtendedPaddingBottom()
    {
      return this.editText.getExtendedPaddingBottom();
    }

    
    public int getExtendedPaddingTop()
    {
      return this.editText.getExtendedPaddingTop();
    }

    
    public InputFilter[] getFilters()
    {
      return this.editText.getFilters();
    }

    public boolean getFreezesText()
    {
      return this.editText.getFreezesText();
    }

    public int getHighlightColor()
    {
      return this.editText.getHighlightColor();
    }

    
    public CharSequence getHint()
    {
      return this.editText.getHint();
    }

    
    public final ColorStateList getHintTextColors()
    {
      return this.editText.getHintTextColors();
    }

    
    public int getImeActionId()
    {
      return this.editText.getImeActionId();
    }

    
    public CharSequence getImeActionLabel()
    {
      return this.editText.getImeActionLabel();
    }

    
    public int getImeOptions()
    {
      return this.editText.getImeOptions();
    }

    public boolean getIncludeFontPadding()
    {
      return this.editText.getIncludeFontPadding();
    }

    
    public int getInputType()
    {
      return this.editText.getInputType();
    }

    
    public final KeyListener getKeyListener()
    {
      return this.editText.getKeyListener();
    }

    public final Layout getLayout()
    {
      return this.editText.getLayout();
    }

    
    public int getLineCount()
    {
      return this.editText.getLineCount();
    }

    
    public int getLineHeight()
    {
      return this.editText.getLineHeight();
    }

    
    public float getLineSpacingExtra()
    {
      return this.editText.getLineSpacingExtra();
    }

    
    public float getLineSpacingMultiplier()
    {
      return this.editText.getLineSpacingMultiplier();
    }

    
    public final ColorStateList getLinkTextColors()
    {
      return this.editText.getLinkTextColors();
    }

    
    public final boolean getLinksClickable()
    {
      return this.editText.getLinksClickable();
    }

    
    public int getMaxEms()
    {
      return this.editText.getMaxEms();
    }

    
    public int getMaxHeight()
    {
      return this.editText.getMaxHeight();
    }

    
    public int getMaxLines()
    {
      return this.editText.getMaxLines();
    }

    
    public int getMinEms()
    {
      return this.editText.getMinEms();
    }

    
    public int getMinHeight()
    {
      return this.editText.getMinHeight();
    }

    
    public int getMinLines()
    {
      return this.editText.getMinLines();
    }

    
    public final MovementMethod getMovementMethod()
    {
      return this.editText.getMovementMethod();
    }

    
    public TextPaint getPaint()
    {
      return this.editText.getPaint();
    }

    
    public int getPaintFlags()
    {
      return this.editText.getPaintFlags();
    }

    
    public String getPrivateImeOptions()
    {
      return this.editText.getPrivateImeOptions();
    }

    
    public int getShadowColor()
    {
      return this.editText.getShadowColor();
    }

    
    public float getShadowDx()
    {
      return this.editText.getShadowDx();
    }

    
    public float getShadowDy()
    {
      return this.editText.getShadowDy();
    }

    
    public float getShadowRadius()
    {
      return this.editText.getShadowRadius();
    }

    

    /**
     * Returns the container's own id; after setSkyEditTextId(5) this is 12293, not 5.
     */
    public int getSkyEditTextId()
    {
      return getId();
    }

    
    /**
     * Returns the field's live Editable, not the text field of this class.
     */
    public CharSequence getText() {
		return editText.getText();
	}
	
    public final ColorStateList getTextColors()
    {
      return this.editText.getTextColors();
    }

    
    public float getTextScaleX()
    {
      return this.editText.getTextScaleX();
    }

    
    public float getTextSize()
    {
      return this.editText.getTextSize();
    }

    
    public int getTotalPaddingBottom()
    {
      return this.editText.getTotalPaddingBottom();
    }

    
    public int getTotalPaddingLeft()
    {
      return this.editText.getTotalPaddingLeft();
    }

    
    public int getTotalPaddingRight()
    {
      return this.editText.getTotalPaddingRight();
    }

    
    public int getTotalPaddingTop()
    {
      return this.editText.getTotalPaddingTop();
    }

    public final TransformationMethod getTransformationMethod()
    {
      return this.editText.getTransformationMethod();
    }

    public Typeface getTypeface()
    {
      return this.editText.getTypeface();
    }

    /**
     * Null until saveTextAndClear or a restored state sets it.
     */
    public CharSequence getUndoText()
    {
      return this.undoText;
    }

    public URLSpan[] getUrls()
    {
      return this.editText.getUrls();
    }
    
    @Override
    public void onRestoreInstanceState(Parcelable paramParcelable)
    {
      // A state this class did not produce goes to the superclass unchanged.
      if (!(paramParcelable instanceof SavedState))
      {
        super.onRestoreInstanceState(paramParcelable);
        return;
      }
      SavedState localSavedState = (SavedState)paramParcelable;
      super.onRestoreInstanceState(localSavedState.getSuperState());
      // Null entries in the saved state leave the current values alone, and undoVisible can only
      // switch undo on, never off.
      if (localSavedState.text != null)
        this.text = localSavedState.text;
      if (localSavedState.undoText != null)
        this.undoText = localSavedState.undoText;
      if (localSavedState.undoVisible)
        this.undoEnabled = true;
      // The restored text goes into the text field rather than into the inner EditText; only the
      // undo button's visibility is brought back here.
      showUndoButton();
    }
    
    @Override
    public Parcelable onSaveInstanceState()
    {
      if (this.debug)
        Log.d(this.tag, "onSaveInstanceState");
      // The superclass state is wrapped so that onRestoreInstanceState can unwrap it with
      // getSuperState.
      Parcelable localParcelable = super.onSaveInstanceState();
      boolean bool = false;
      if (this.undoButton != null)
      {
        int i = this.undoButton.getVisibility();
        bool = false;
        // Only a showing undo button is recorded as visible.
        if (i == View.VISIBLE)
          bool = true;
      }
      SavedState localSavedState = new SavedState(localParcelable);
      localSavedState.undoVisible = bool;
      // Empty values are left null in the saved state, so restoring them keeps whatever is already
      // set.
      if (!TextUtils.isEmpty(this.text))
        localSavedState.text = this.text;
      if (!TextUtils.isEmpty(this.undoText))
        localSavedState.undoText = this.undoText;
      return localSavedState;
    }
    
    @RemotableViewMethod
    public final void setAutoLinkMask(int paramInt)
    {
      this.editText.setAutoLinkMask(paramInt);
    }

    @RemotableViewMethod
    public void setCompoundDrawablePadding(int paramInt)
    {
      this.editText.setCompoundDrawablePadding(paramInt);
    }

    public void setCustomSelectionActionModeCallback(ActionMode.Callback paramCallback)
    {
      this.editText.setCustomSelectionActionModeCallback(paramCallback);
    }

    /**
     * Takes a View visibility constant and bypasses updateButtonVisibility, which may override it
     * on its next run.
     */
    public void setDeleteButton(int paramInt)
    {
      this.deleteButton.setVisibility(paramInt);
    }
    
    public final void setEditableFactory(Editable.Factory paramFactory)
    {
      this.editText.setEditableFactory(paramFactory);
    }

    public void setEllipsize(TextUtils.TruncateAt paramTruncateAt)
    {
      this.editText.setEllipsize(paramTruncateAt);
    }

    @RemotableViewMethod
    public void setEms(int paramInt)
    {
      this.editText.setEms(paramInt);
    }

    /**
     * Only the inner field changes its enabled state. Both buttons are hidden for either value,
     * and updateButtonVisibility keeps them hidden while the field is disabled.
     */
    @Override
    public void setEnabled(boolean paramBoolean)
    {
      this.editText.setEnabled(paramBoolean);
      this.deleteButton.setVisibility(GONE);
      this.undoButton.setVisibility(GONE);
    }

    @RemotableViewMethod
    public void setError(CharSequence paramCharSequence)
    {
      this.editText.setError(paramCharSequence);
    }

    public void setExtractedText(ExtractedText paramExtractedText)
    {
      this.editText.setExtractedText(paramExtractedText);
    }

    public void setFilters(InputFilter[] paramArrayOfInputFilter)
    {
      this.editText.setFilters(paramArrayOfInputFilter);
    }

    @RemotableViewMethod
    public void setFreezesText(boolean paramBoolean)
    {
      this.editText.setFreezesText(paramBoolean);
    }

    @RemotableViewMethod
    public void setHighlightColor(int paramInt)
    {
      this.editText.setHighlightColor(paramInt);
    }

    /**
     * Resolves the string resource through this view's context before passing it on; an unknown id
     * makes Resources throw NotFoundException.
     */
    public final void setHint(int paramInt)
    {
      this.editText.setHint(getContext().getResources().getText(paramInt));
    }
    
    
    public void setHint(CharSequence paramCharSequence)
    {
      this.editText.setHint(paramCharSequence);
    }

    @RemotableViewMethod
    public final void setHintTextColor(int paramInt)
    {
      this.editText.setHintTextColor(paramInt);
    }

    public final void setHintTextColor(ColorStateList paramColorStateList)
    {
      this.editText.setHintTextColor(paramColorStateList);
    }

    public void setHorizontallyScrolling(boolean paramBoolean)
    {
      this.editText.setHorizontallyScrolling(paramBoolean);
    }

    public void setImeOptions(int paramInt)
    {
      this.editText.setImeOptions(paramInt);
    }

    public void setIncludeFontPadding(boolean paramBoolean)
    {
      this.editText.setIncludeFontPadding(paramBoolean);
    }

    /**
     * The field parses the XML resource with this id; IOException and XmlPullParserException from
     * that parse reach the caller.
     */
    public void setInputExtras(int paramInt)
      throws IOException, XmlPullParserException
    {
      this.editText.setInputExtras(paramInt);
    }

    public void setInputType(int paramInt)
    {
      this.editText.setInputType(paramInt);
    }

    public void setKeyListener(KeyListener paramKeyListener)
    {
      this.editText.setKeyListener(paramKeyListener);
    }

    @RemotableViewMethod
    public void setLines(int paramInt)
    {
      this.editText.setLines(paramInt);
    }

    @RemotableViewMethod
    public final void setLinkTextColor(int paramInt)
    {
      this.editText.setLinkTextColor(paramInt);
    }

    public final void setLinkTextColor(ColorStateList paramColorStateList)
    {
      this.editText.setLinkTextColor(paramColorStateList);
    }

    @RemotableViewMethod
    public final void setLinksClickable(boolean paramBoolean)
    {
      this.editText.setLinksClickable(paramBoolean);
    }

    @RemotableViewMethod
    public void setMaxEms(int paramInt)
    {
      this.editText.setMaxEms(paramInt);
    }

    @RemotableViewMethod
    public void setMaxHeight(int paramInt)
    {
      this.editText.setMaxHeight(paramInt);
    }

    @RemotableViewMethod
    public void setMaxLines(int paramInt)
    {
      this.editText.setMaxLines(paramInt);
    }

    @RemotableViewMethod
    public void setMinEms(int paramInt)
    {
      this.editText.setMinEms(paramInt);
    }

    @RemotableViewMethod
    public void setMinHeight(int paramInt)
    {
      this.editText.setMinHeight(paramInt);
    }

    @RemotableViewMethod
    public void setMinLines(int paramInt)
    {
      this.editText.setMinLines(paramInt);
    }

    public final void setMovementMethod(MovementMethod paramMovementMethod)
    {
      this.editText.setMovementMethod(paramMovementMethod);
    }

    @Override
    public void setOnClickListener(View.OnClickListener paramOnClickListener)
    {
      // The listener setters attach to the inner field, so they fire for interaction with the
      // field and not with the buttons or the container padding.
      this.editText.setOnClickListener(paramOnClickListener);
    }

    @Override
    public void setOnDragListener(View.OnDragListener paramOnDragListener)
    {
      this.editText.setOnDragListener(paramOnDragListener);
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener paramOnEditorActionListener)
    {
      this.editText.setOnEditorActionListener(paramOnEditorActionListener);
    }

    /**
     * The field holds a single focus listener, so this replaces the FocusChangeListener installed
     * in init.
     */
    @Override
    public void setOnFocusChangeListener(View.OnFocusChangeListener paramOnFocusChangeListener)
    {
      this.editText.setOnFocusChangeListener(paramOnFocusChangeListener);
    }

    @Override
    public void setOnKeyListener(View.OnKeyListener paramOnKeyListener)
    {
      this.editText.setOnKeyListener(paramOnKeyListener);
    }

    @Override
    public void setOnLongClickListener(View.OnLongClickListener paramOnLongClickListener)
    {
      this.editText.setOnLongClickListener(paramOnLongClickListener);
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener paramOnTouchListener)
    {
      this.editText.setOnTouchListener(paramOnTouchListener);
    }

    @RemotableViewMethod
    public void setPaintFlags(int paramInt)
    {
      this.editText.setPaintFlags(paramInt);
    }

    public void setPrivateImeOptions(String paramString)
    {
      this.editText.setPrivateImeOptions(paramString);
    }

    public void setRawInputType(int paramInt)
    {
      this.editText.setRawInputType(paramInt);
    }

    public void setSelectAllOnFocus(boolean paramBoolean)
    {
      this.editText.setSelectAllOnFocus(paramBoolean);
    }

    /**
     * Collapses the selection to a single cursor position on the field's Editable.
     */
    public void setSelection(int paramInt)
    {
      Selection.setSelection(this.editText.getText(), paramInt);
    }
    
    public void setShowFocusedInputMethod(boolean paramBoolean)
    {
      this.showFocusedInputMethod = paramBoolean;
    }
    public final void setSpannableFactory(Spannable.Factory paramFactory)
    {
      this.editText.setSpannableFactory(paramFactory);
    }

    /**
     * Resolves the string resource through this view's context, the same way setHint(int) does.
     */
    public final void setText(int paramInt)
    {
      this.editText.setText(getContext().getResources().getText(paramInt));
    }

    
    /**
     * Gives the four views ids in separate blocks of 4096: for paramInt 5 the ids are 5, 4101,
     * 8197 and 12293. They stay distinct from each other while paramInt is between 0 and 4095.
     */
    public void setSkyEditTextId(int paramInt)
    {
      this.editText.setId(0 + paramInt);
      this.deleteButton.setId(4096 + paramInt);
      this.undoButton.setId(8192 + paramInt);
      setId(12288 + paramInt);
    }
    
    
    public void setText(CharSequence paramCharSequence)
    {
      this.editText.setText(paramCharSequence);
    }

    @RemotableViewMethod
    public void setTextColor(int paramInt)
    {
      this.editText.setTextColor(paramInt);
    }

    public void setTextColor(ColorStateList paramColorStateList)
    {
      this.editText.setTextColor(paramColorStateList);
    }
    
    public void setTextIsSelectable(boolean paramBoolean)
    {
      this.editText.setTextIsSelectable(paramBoolean);
    }

    @RemotableViewMethod
    public final void setTextKeepState(CharSequence paramCharSequence)
    {
      this.editText.setTextKeepState(paramCharSequence);
    }

    @RemotableViewMethod
    public void setTextScaleX(float paramFloat)
    {
      this.editText.setTextScaleX(paramFloat);
    }

    @RemotableViewMethod
    public void setTextSize(float paramFloat)
    {
      // The size is passed to EditText.setTextSize(float), which interprets it in sp.
      this.editText.setTextSize(paramFloat);
    }

    
    public void setTypeface(Typeface paramTypeface)
    {
      this.editText.setTypeface(paramTypeface);
    }
        
    /**
     * Like setDeleteButton, it takes a visibility constant and can be overridden by
     * updateButtonVisibility.
     */
    public void setUndoButton(int paramInt)
    {
      this.undoButton.setVisibility(paramInt);
    }
    
    /**
     * Saved state holding the text, the undo text and
     * whether the undo button was visible.
     */
    public static class SavedState extends View.BaseSavedState
    {
      /**
       * Set from the undo button's visibility at save time.
       */
      boolean undoVisible;
      CharSequence text;
      CharSequence undoText;
      
      /**
       * Reads the fields in the same order writeToParcel writes them (the superclass state, the
       * flag as an int, the text, then the undo text), so the two methods must change together.
       */
      SavedState(Parcel paramParcel)
      {
        super(paramParcel);
        this.undoVisible = paramParcel.readInt() != 0;
        this.text = ((CharSequence)TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(paramParcel));
        this.undoText = ((CharSequence)TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(paramParcel));
      }
      
      SavedState(Parcelable paramParcelable)
      {
        super(paramParcelable);
      }
      
      @Override
      public String toString()
      {
        // The string lists only the text values that are non-null.
        String str = "TextView.SavedState{" + Integer.toHexString(System.identityHashCode(this));
        if (this.text != null)
          str = str + " text=" + this.text;
        if (this.undoText != null)
          str = str + " undotext=" + this.undoText;
        return str + "}";
      }
      
      @Override
      public void writeToParcel(Parcel paramParcel, int paramInt)
      {
        super.writeToParcel(paramParcel, paramInt);
        paramParcel.writeInt(this.undoVisible ? 1 : 0);
        // TextUtils.writeToParcel accepts null and keeps span information, which
        // CHAR_SEQUENCE_CREATOR reads back in the Parcel constructor.
        TextUtils.writeToParcel(this.text, paramParcel, paramInt);
        TextUtils.writeToParcel(this.undoText, paramParcel, paramInt);
      }
  
      /**
       * The Parcelable contract requires this static CREATOR field so the framework can rebuild
       * the state from a Parcel.
       */
      public static final Creator CREATOR = new SavedStateCreator();
      
    }
}
