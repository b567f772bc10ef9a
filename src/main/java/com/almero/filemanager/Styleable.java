/*
 * Holds attribute id arrays for custom views and dialogs in Android's styleable layout. Each int[]
 * lists attribute ids, and each Name_attr constant is that attribute's index within the Name
 * array. Code that reads a TypedArray obtained with one of these arrays fetches values with the
 * matching index constant. The index constants and the array order must stay in step, or reads
 * return the wrong attribute.
 */
package com.almero.filemanager;

public final class Styleable
{
  /**
   * Single-entry array, so AlwaysOnTop_isDisableList = 0 is its only index.
   */
  public static final int[] AlwaysOnTop = { 2130771972 };  
  /**
   * Seven ids indexed 0 to 6. Its last id is also NumberPicker's first and TimePicker's only id,
   * so the internalLayout indices 6, 0 and 0 point at the same attribute.
   */
  public static final int[] DatePicker = { 2130771973, 2130771974, 2130771975, 2130771976, 2130771977, 2130771978, 2130771979 };
  /**
   * Fourteen ids indexed 0 to 13; for example, NumberPicker_arrowVisible = 13 is the last entry.
   */
  public static final int[] NumberPicker = { 2130771979, 2130771980, 2130771981, 2130771982, 2130771983, 2130771984, 2130771985, 2130771986, 2130771987, 2130771988, 2130771989, 2130771990, 2130771991, 2130771992 };
  /**
   * Fifteen ids indexed 0 to 14 by the ShadowTextView_ constants.
   */
  public static final int[] ShadowTextView = { 2130771996, 2130771997, 2130771998, 2130771999, 2130772000, 2130772001, 2130772002, 2130772003, 2130772004, 2130772005, 2130772006, 2130772007, 2130772008, 2130772009, 2130772010 };
  /**
   * Four ids indexed 0 to 3 by the SkyDialogStyle_ constants.
   */
  public static final int[] SkyDialogStyle = { 2130771968, 2130771969, 2130771970, 2130771971 };
  /**
   * Three ids indexed 0 to 2 by the SortingDialog_ constants.
   */
  public static final int[] SortingDialog = { 2130771993, 2130771994, 2130771995 };
  public static final int[] TimePicker = { 2130771979 };
  public static final int AlwaysOnTop_isDisableList = 0;
  public static final int DatePicker_calendarViewShown = 3;
  public static final int DatePicker_endYear = 1;
  public static final int DatePicker_internalLayout = 6;
  public static final int DatePicker_maxDate = 5;
  public static final int DatePicker_minDate = 4;
  public static final int DatePicker_spinnersShown = 2;
  public static final int DatePicker_startYear = 0;
  public static final int NumberPicker_arrowMarginTopBottom = 12;
  public static final int NumberPicker_arrowVisible = 13;
  public static final int NumberPicker_inputTextSize = 10;
  public static final int NumberPicker_internalLayout = 0;
  public static final int NumberPicker_internalMaxHeight = 6;
  public static final int NumberPicker_internalMaxWidth = 8;
  public static final int NumberPicker_internalMinHeight = 5;
  public static final int NumberPicker_internalMinWidth = 7;
  public static final int NumberPicker_selectionDivider = 2;
  public static final int NumberPicker_selectionDividerHeight = 3;
  public static final int NumberPicker_selectionDividersDistance = 4;
  public static final int NumberPicker_solidColor = 1;
  public static final int NumberPicker_topDownTextSize = 11;
  public static final int NumberPicker_virtualButtonPressedDrawable = 9;
  public static final int ShadowTextView_background = 10;
  public static final int ShadowTextView_foreground = 9;
  public static final int ShadowTextView_innerShadowColor = 0;
  public static final int ShadowTextView_innerShadowDx = 2;
  public static final int ShadowTextView_innerShadowDy = 3;
  public static final int ShadowTextView_innerShadowRadius = 1;
  public static final int ShadowTextView_outerShadowColor = 4;
  public static final int ShadowTextView_outerShadowDx = 6;
  public static final int ShadowTextView_outerShadowDy = 7;
  public static final int ShadowTextView_outerShadowRadius = 5;
  public static final int ShadowTextView_strokeColor = 13;
  public static final int ShadowTextView_strokeJoinStyle = 14;
  public static final int ShadowTextView_strokeMiter = 12;
  public static final int ShadowTextView_strokeWidth = 11;
  public static final int ShadowTextView_typeface = 8;
  public static final int SkyDialogStyle_showDivider = 1;
  public static final int SkyDialogStyle_showLevel = 3;
  public static final int SkyDialogStyle_showPopupBox = 2;
  public static final int SkyDialogStyle_title = 0;
  public static final int SortingDialog_leftBackground = 0;
  public static final int SortingDialog_rightBackground = 1;
  public static final int SortingDialog_selectionImage = 2;
  public static final int TimePicker_internalLayout = 0;
}
