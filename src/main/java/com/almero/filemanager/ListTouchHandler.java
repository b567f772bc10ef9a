package com.almero.filemanager;

import android.content.Context;
import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.almero.filemanager.view.adapter.SelectableFileAdapter;

/**
 * ListView touch event handler.
 * */
public class ListTouchHandler implements View.OnTouchListener, AbsListView.OnScrollListener {
    private Context context;
    /**
     * Vertical pixel range of the row under the pointer, widened by the divider height on both
     * sides. A move stays on the current row while y lies strictly inside it.
     */
    private int topBound;
    private int bottomBound;
    private Resources resources;
    private boolean normalTouch;
    private boolean scrolling;
    private boolean dragging;
    /**
     * X position past which a touch counts as a checkbox touch; recomputed on every event in
     * onTouch.
     */
    private int touchThreshold;
    private int downPosition;
    private int currentPosition;
    /**
     * State applied to every row a drag crosses: the inverse of the touched row's state at
     * ACTION_DOWN.
     */
    private boolean checkState;
    private int dividerSize;
    /**
     * Adapter position of the first visible child; a child index is the adapter position minus
     * this value.
     */
    private int firstVisible;
    private ScrollDirection scrollDirection;
    private ListView listView = null;
    private SelectableFileAdapter chooserAdapter = null;
    private FavoritesListAdapter alternateAdapter = null;

    /**
     * Chooser variant: only chooserAdapter is set, so alternateAdapter stays null.
     */
    public ListTouchHandler(Context context, ListView listView,
            SelectableFileAdapter adapter) {
        super();
        this.context = context;
        this.listView = listView;
        this.chooserAdapter = adapter;
        normalTouch = true;
        scrolling = false;
        dragging = false;
        resources = this.context.getResources();
        // getDimension returns float pixels; the cast truncates, so 1.5 becomes 1.
        dividerSize = (int) resources
                .getDimension(R.dimen.listview_divider_size);
    }

    /**
     * Favorites variant: only alternateAdapter is set, so chooserAdapter stays null.
     */
    public ListTouchHandler(Context context, ListView listView,
            FavoritesListAdapter adapter) {
        super();
        this.context = context;
        this.listView = listView;
        this.alternateAdapter = adapter;
        normalTouch = true;
        scrolling = false;
        dragging = false;
        resources = this.context.getResources();
        dividerSize = (int) resources
                .getDimension(R.dimen.listview_divider_size);
    }

    /**
     * Compares against currentPosition: a larger position means DOWN, and an equal position counts
     * as UP.
     */
    public ScrollDirection getScrollDirection(int newPosition) {
        int direction = newPosition - currentPosition;
        if (direction > 0) {
            return ScrollDirection.DOWN;
        } else {
            return ScrollDirection.UP;
        }
    }

    /**
     * Returns only the gesture flags to idle; positions and bounds keep their last values.
     */
    public void reset() {
        normalTouch = true;
        scrolling = false;
        dragging = false;
    }

    public void checkItem(int position, boolean state) {
        setItemChecked(position, state);
    }

    /**
     * Widening by the divider keeps a pointer over the divider on the same row. Example: top 100,
     * bottom 180 and divider 2 give bounds 98 to 182. A null view leaves the bounds unchanged.
     */
    public void updateBounds(View view) {
        if (view != null) {
            int listTop = view.getTop();
            int listBottom = view.getBottom();
            topBound = listTop - dividerSize;
            bottomBound = listBottom + dividerSize;
        }
    }

    /**
     * Call once the handler is detached. After this, setItemChecked does nothing.
     */
    public void release() {

        if (context != null) {
            context = null;
        }
        if (listView != null) {
            listView = null;
        }
        if (chooserAdapter != null) {
            chooserAdapter = null;
        }
        if (alternateAdapter != null) {
            alternateAdapter = null;
        }
    }

    /**
     * The chooser adapter is told only when its activity is a multi-folder or multi-file chooser.
     */
    protected void setItemChecked(int position, boolean isChecked) {
        if (listView != null) {
            listView.setItemChecked(position, isChecked);
            if (chooserAdapter != null) {
                if (chooserAdapter.getActivity() instanceof MultiFolderChooser
                        || chooserAdapter.getActivity() instanceof MultiFileChooser) {
                    chooserAdapter.onItemChecked(position, isChecked);
                }
            }
        }
    }

    /**
     * Strict comparisons: a y equal to either bound counts as outside.
     */
    public boolean isWithinBounds(int position) {
        return topBound < position && position < bottomBound;
    }

    /**
     * The argument is a y coordinate, and firstVisible comes from the last event. With no row at
     * y, the child index is negative, getChildAt returns null and the bounds stay as they were.
     */
    public void updateBoundsAt(int position) {
        int index = listView.pointToPosition(0, position);
        View view = listView.getChildAt(index - firstVisible);
        if (view != null) {
            updateBounds(view);
        }
    }

    public boolean isDragging() {
        return dragging;
    }

    public boolean isScrolling() {
        return scrolling;
    }

    /**
     * OnScrollListener interface method.
     * 
     * @see android.widget.AbsListView.OnScrollListener#onScrollStateChanged(AbsListView,
     *      int)
     * */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Track scrolling flag. If the views are scrolling, do not respond to
        // touch events.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            // Finger scrolling does not set the flag; only a fling does.
            scrolling = false;
        } else {
            scrolling = true;
        }
    }

    /**
     * OnScrollListener interface method. Empty.
     * 
     * @see android.widget.AbsListView.OnScrollListener#onScroll(AbsListView,
     *      int, int, int)
     * */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // No op.
    }

    /**
     * Gets called before any of the ListView views receive touch events. Also
     * handles events which go to the checkbox.
     * 
     * @see android.view.View.OnTouchListener#onTouch(View, MotionEvent)
     * */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns true for every checkbox-area event, and for an ACTION_DOWN outside it while no
        // fling runs.
        boolean consumeEvent = false;
        // Compute threshold for checkbox touches. Row item checkboxes are
        // located on the right hand side of the rows. Checkbox width will be
        // different to each device resolution and screen density.
        int checkBoxWidth = (int) resources
                .getDimension(R.dimen.listview_checkbox_width);
        // Example: a 720 px wide display and a 96 px checkbox give 624, so x above 624 is a
        // checkbox touch. The full display width is used, so the list is taken to span the screen.
        touchThreshold = resources.getDisplayMetrics().widthPixels
                - checkBoxWidth;

        // Lock out the views with the flag (to be reset with the ACTION_UP
        // event) when checkbox is touched. A checkbox touch is detected when
        // the event x-position value is greater than the threshold.
        if (event.getX() > touchThreshold) {
            normalTouch = false;
            // Checkbox touches are always consumed.
            consumeEvent = true;
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Do not handle events during scrolling.
                if (!scrolling) {
                    // Set flag to identify dragging action.
                    dragging = true;
                    // Get the item index when user touches the rows.
                    downPosition = listView.pointToPosition(0, (int)event.getY());
                    // pointToPosition is probed at x 0, so only the row height matters.
                    if (downPosition != ListView.INVALID_POSITION) {
                            // In multiple choice mode, a row this chooser cannot pick cancels the
                            // drag. The break still leaves normalTouch false and the event
                            // consumed.
                            if (listView.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE) {
                                if (chooserAdapter.getActivity() instanceof MultiFolderChooser) {
                                    if (chooserAdapter.getFileItem(downPosition).isSelected()) {
                                        // Reset flag as this is not a valid drag action.
                                        dragging = false;
                                        break;
                                    }
                                } else if (chooserAdapter.getActivity() instanceof MultiFileChooser) {
                                    boolean isFolder = chooserAdapter.getFileItem(downPosition).isDirectory();
                                    if (isFolder) {
                                        // Reset flag as this is not a valid drag action.
                                        dragging = false;
                                        break;
                                    }
                                }
                            }
                        // Converts adapter position to child index; example: position 12 with 10
                        // first visible gives child 2.
                        firstVisible = listView.getFirstVisiblePosition();
                        if (firstVisible != ListView.INVALID_POSITION) {
                            View view = listView
                                    .getChildAt(downPosition - firstVisible);
                            if (view != null) {
                                updateBounds(view);
                                view.setPressed(true);
                                view.playSoundEffect(SoundEffectConstants.CLICK);
                                if (chooserAdapter != null) {
                                    boolean itemChecked = chooserAdapter.
                                            isChecked(downPosition);
                                    // Set check state based on this interaction
                                    // with the row: if the row was checked, set
                                    // the check state to unchecked and vice
                                    // versa.
                                    checkState = itemChecked ? false : true;
                                }
                                // Each constructor sets only one adapter, so only one of these
                                // branches runs.
                                if (alternateAdapter != null) {
                                    boolean itemChecked = alternateAdapter.
                                            isChecked(downPosition);
                                    checkState = itemChecked ? false : true;
                                }
                                // currentPosition is the row the next drag step writes first.
                                currentPosition = downPosition;
                            }
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Only the last row is written here; rows crossed earlier were written during
                // ACTION_MOVE.
                if (dragging) {
                    // The user triggered an ACTION_UP event. It could mean that
                    // the user has dragged over the list and would like to
                    // apply check state to multiple rows at once.
                    int upPosition = listView.pointToPosition(0, (int)event.getY());
                    // Reset and return if the drag did not start on a row.
                    if (downPosition == ListView.INVALID_POSITION) {
                        dragging = false;
                        normalTouch = true;
                        break;
                    }
                    // The pointer was lifted outside any row.
                    if (upPosition == ListView.INVALID_POSITION) {
                        dragging = false;
                        normalTouch = true;
                        break;
                    }
                    // Ignore the gesture when it ends on a directory.
                    if (listView.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE) {
                        if (chooserAdapter.getActivity() instanceof MultiFileChooser) {
                            boolean isFolder = chooserAdapter.getFileItem(upPosition)
                                    .isDirectory();
                            if (isFolder) {
                                dragging = false;
                                normalTouch = true;
                                break;
                            }
                        }
                    }
                    // Apply the check state to the last row of the drag.
                    if (chooserAdapter != null
                            && currentPosition < chooserAdapter.getCount()) {
                        // The count check skips a position past the end of the current data.
                        chooserAdapter.setItemChecked(currentPosition, checkState, true);
                    }
                    if (alternateAdapter != null
                            && currentPosition < alternateAdapter.getCount()) {
                        alternateAdapter.setChecked(currentPosition, checkState, true);
                    }
                    // Cleanup.
                    dragging = false;
                    normalTouch = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Do not handle events during ACTION_MOVE unless dragging
                // is enabled: ACTION_MOVE fires after an ACTION_DOWN event.
                if (dragging) {
                    if (downPosition != ListView.INVALID_POSITION) {
                        // Once the pointer leaves the current row, check the
                        // rows it has passed.
                        int newPosition = listView.pointToPosition(0, (int)event.getY());
                        firstVisible = listView.getFirstVisiblePosition();
                        View view = listView.getChildAt(currentPosition
                                - firstVisible);
                        // With no adapter set, the state reads as false.
                        boolean itemCheckState = false;
                        if (chooserAdapter != null) {
                            itemCheckState = chooserAdapter
                                    .isChecked(currentPosition);
                        }
                        if (alternateAdapter != null) {
                            itemCheckState = alternateAdapter
                                    .isChecked(currentPosition);
                        }
                        // Still on the current row: show it pressed only while it lacks the drag
                        // state.
                        if (isWithinBounds((int)event.getY())) {
                            if (itemCheckState != checkState && view != null) {
                                view.setPressed(true);
                            }
                        } else {
                            if (newPosition == ListView.INVALID_POSITION) {
                                // Off the rows, the drag stays put, so only the current row is
                                // written and no range is filled.
                                newPosition = currentPosition;
                            }
                            // Apply the check state to the current row and to
                            // every row between it and the new position.
                            updateBoundsAt((int)event.getY());
                            // In the multi-file chooser, the current row is skipped when it is a
                            // directory.
                            if (chooserAdapter != null) {
                                if (chooserAdapter.getActivity() instanceof MultiFileChooser) {
                                    boolean isFolder = chooserAdapter.getFileItem(currentPosition)
                                        .isDirectory();
                                    if (!isFolder) {
                                        chooserAdapter.setItemChecked(currentPosition,
                                                checkState, true);
                                    }
                                } else {
                                    chooserAdapter.setItemChecked(currentPosition,
                                            checkState, true);
                                }
                            }
                            if (alternateAdapter != null) {
                                alternateAdapter.setChecked(currentPosition, checkState, true);
                            }
                            // Fills rows strictly between currentPosition and newPosition.
                            // Example: a drag from 3 to 7 fills 4, 5 and 6, and 7 is written on
                            // the next row change or on ACTION_UP. Adjacent rows fill nothing.
                            scrollDirection = getScrollDirection(newPosition);
                            if (chooserAdapter != null) {
                                if (scrollDirection == ScrollDirection.DOWN) {
                                    if (currentPosition != newPosition - 1) {
                                        for (int pos = currentPosition + 1; pos < newPosition; pos++) {
                                            if (!(chooserAdapter.getActivity() instanceof MultiFileChooser)
                                                    || !chooserAdapter.getFileItem(pos).isDirectory())
                                            chooserAdapter.setItemChecked(pos, checkState, true);
                                        }
                                    }
                                } else {
                                    if (currentPosition != newPosition + 1) {
                                        for (int pos = currentPosition - 1; pos > newPosition; pos--) {
                                            if (!(chooserAdapter.getActivity() instanceof MultiFileChooser)
                                                    || !chooserAdapter.getFileItem(pos).isDirectory())
                                            chooserAdapter.setItemChecked(pos, checkState, true);
                                        }
                                    }
                                }
                            }
                            if (alternateAdapter != null) {
                                if (scrollDirection == ScrollDirection.DOWN) {
                                    if (currentPosition != newPosition - 1) {
                                        for (int pos = currentPosition + 1; pos < newPosition; pos++) {
                                            alternateAdapter.setChecked(pos, checkState, true);
                                        }
                                    }
                                } else {
                                    if (currentPosition != newPosition + 1) {
                                        for (int pos = currentPosition - 1; pos > newPosition; pos--) {
                                            alternateAdapter.setChecked(pos, checkState, true);
                                        }
                                    }
                                }
                            }
                            // Keeps the fill contiguous across successive move events.
                            currentPosition = newPosition;
                        }
                    }
                }
                break;
            default:
                // No op.
            }
        } else {
            // Outside the checkbox area, only an ACTION_DOWN is consumed; the list handles the
            // rest.
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // This ACTION_DOWN event fired from touching outside the
                // checkbox threshold.
                downPosition = -1;

                // Restore normal touch handling.
                normalTouch = true;

                // Consume the event unless the list is scrolling.
                if (!scrolling) {
                    consumeEvent = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Reset flag as user could have dragged the pointer from
                // checkbox area to the outside.
                dragging = false;
                // Clear pressed states to prevent row interference with other
                // triggered events such as scrolling.
                if (!normalTouch) {
                    // Returning false passes this same event to the list, so the list receives
                    // ACTION_CANCEL instead of the move.
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    // currentPosition and firstVisible are left over from the last checkbox event.
                    View view = listView.getChildAt(currentPosition
                            - firstVisible);
                    if (view != null) {
                        view.setPressed(false);
                    }
                }
                // Cancel the event while a checkbox drag is in progress.
                if (downPosition != -1) {
                    if (!normalTouch) {
                        event.setAction(MotionEvent.ACTION_CANCEL);
                    }
                }
                // Do not consume the event as this would affect the scrolling
                // behavior.
                break;
            case MotionEvent.ACTION_UP:
                // Reset flags.
                dragging = false;
                normalTouch = true;
                // Do not consume the event as this would affect the scrolling
                // behavior.
                break;
            default:
                // No op.
            }
        }
        return consumeEvent;
    }
}
