/*
 * Drives the contextual action mode of the documents list or grid. Entering the mode marks the
 * shared screen as in multi mode, rebuilds selectedItems and pendingItems from checkedStates, and
 * installs a custom title made of a text view and a hidden spinner. Each checked-state change
 * keeps selectedItems, pendingItems and the FileItem flags in step, records the state in
 * checkedStates and refreshes the "n selected" text. When the count drops to zero the mode
 * finishes. During bulk checking, isLastItem is false for all but the final item, so the title is
 * rebuilt once. Leaving the mode clears all three selection collections and restores the list or
 * grid look.
 */
package com.almero.filemanager;

import android.content.Context;
import android.content.res.Configuration;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.almero.filemanager.search.engine.FileItem;
import com.almero.filemanager.view.adapter.CheckableGridAdapter;

import java.util.ArrayList;

class DocumentsMultiChoiceListener implements AbsListView.MultiChoiceModeListener {

  final FileChooserDocuments documents;
  
  private LayoutInflater inflater;
  private TextView selectedText;
  private ActionMode actionMode;
  private View.OnClickListener  clickListener;
  private AdapterView.OnItemSelectedListener spinnerListener;
  /**
   * Package-visible so SelectToggleClickListener can open it; its entries come from spinnerItems.
   */
  Spinner spinner;  
  /**
   * Backing list of spinnerAdapter. The title code puts a placeholder at index 0 and the count
   * text at index 1, while SelectToggleClickListener replaces the contents with a single Select
   * all or Deselect all entry.
   */
  ArrayList spinnerItems;  
  private ArrayAdapter spinnerAdapter;
  /**
   * False while all but the last item of a bulk check pass are being checked, so
   * onItemCheckedStateChanged writes the count text after the final one only; true otherwise.
   */
  boolean isLastItem;
  boolean selectingAll;
  
  DocumentsMultiChoiceListener(FileChooserDocuments documents) {
    this.documents = documents;
    spinnerItems = new ArrayList();
    clickListener = new SelectToggleClickListener(this);
    spinnerListener = new SelectionItemSelectedListener(this);
  }
  
  /**
   * Applies the multi-select look. In view mode 1 listView gets the multi selector and divider,
   * ignores ordinary clicks and the scroll delegate is reset; in view mode 0 only the visible
   * button bar changes. Nothing changes when the matching view is null.
   */
  private void updateModeViews() {
    if(documents.getViewMode() == 1 && documents.listView != null) {
      documents.listView.setSelector(R.drawable.list_selector_bg);
      documents.listView.setIgnoreClick(true);
      documents.scrollDelegate.reset();
      documents.listView.setDivider(
          documents.getResources().getDrawable(R.drawable.pt_list_divider_holo_light_multi));
      documents.listButtonLayout.setVisibility(View.VISIBLE);
      documents.gridButtonLayout.setVisibility(View.GONE);
    } else if(documents.getViewMode() == 0 && documents.gridView != null) {
      documents.listButtonLayout.setVisibility(View.GONE);
      documents.gridButtonLayout.setVisibility(View.VISIBLE);      
    }
  }

  public void finishMode() {
    // Null until onCreateActionMode has run, in which case there is nothing to finish.
    if(actionMode != null) {
      actionMode.finish();      
    }
  }
  
  /**
   * Must run after onCreateActionMode has stored actionMode. In view mode 1 it re-checks every
   * position held in pendingItems. The lists are copied and cleared first because setItemChecked
   * on a modal list calls back into onItemCheckedStateChanged when the state changes, which adds
   * the item again. Example: pending [4, 9] leaves isLastItem false for 4 and sets it true for 9,
   * so the count text is built once, with 2. The config argument is not read.
   */
  public void restoreSelection(Configuration config) {
    actionMode.invalidate();
    if(documents.getViewMode() == 1) {
      documents.selectedItems.clear();
      int size = documents.pendingItems.size();
      ArrayList items = (ArrayList)documents.pendingItems.clone();
      documents.pendingItems.clear();      
      selectingAll = true;
      for(int i=0;i<size;i++) {
        if(i == size - 1) {
          isLastItem = true;
        } else {
          isLastItem = false;
        }
        documents.listView.setItemChecked((Integer)items.get(i), true);
      }      
      selectingAll = false;
      documents.listAdapter.notifyDataSetChanged();
    }
  }

  public void setSelectingAll(boolean value) {
    selectingAll = value;
  }
  
  @Override
  public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
    // No menu items exist because onPrepareActionMode clears the menu, so this reports every click
    // as unhandled.
    return false;
  }

  @Override
  public boolean onCreateActionMode(ActionMode mode, Menu menu) {
    documents.inMultiMode = true;
    documents.gridTouchLocked = true;
    documents.selectedItems.clear();
    documents.pendingItems.clear();
    isLastItem = true;
    documents.actionBar.setCustomView(null);
    // Carries over positions checked before the mode started, in position order, so selectedItems
    // and pendingItems start out parallel.
    if(documents.checkedStates != null && documents.checkedStates.size() > 0) {
      for(int i=0;i<documents.fileItems.size();i++) {
        if(documents.checkedStates.get(i) == true) {
          documents.selectedItems.add((FileItem)documents.fileItems.get(i));
          documents.pendingItems.add(i);
        }
      }
    }
    inflater = (LayoutInflater)documents.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View v = inflater.inflate(R.layout.multimode_title_layout, 
        (ViewGroup)documents.findViewById(R.id.root_multimode));
    selectedText = (TextView)v.findViewById(R.id.dummy_text);
    selectedText.setFocusable(true);
    spinner = (Spinner)v.findViewById(R.id.spinner_multimode);
    // The spinner stays invisible; SelectToggleClickListener opens it with performClick, and
    // SelectionItemSelectedListener acts on the picked entry.
    spinner.setVisibility(View.INVISIBLE);
    selectedText.setOnClickListener(clickListener);
    spinnerAdapter = new ArrayAdapter<String>(documents, 
        R.layout.spinner_text_layout, spinnerItems);
    spinnerAdapter.setDropDownViewResource(R.layout.spinner_text_layout);
    spinner.setAdapter(spinnerAdapter);
    spinner.setOnItemSelectedListener(spinnerListener);        
    mode.setCustomView(v);
    // Index 0 holds a placeholder and index 1 the count, and selecting index 1 shows the count in
    // the closed spinner; selectedText gets the same text.
    if(documents.selectedItems.size() > 0) {
      spinnerItems.clear();
      spinnerItems.add("dummy");
      spinnerItems.add(String.format(
          documents.getString(R.string.n_selected), documents.selectedItems.size()));
      spinner.setSelection(1);
      spinnerAdapter.notifyDataSetChanged();
      selectedText.setText(String.format(
          documents.getString(R.string.n_selected), documents.selectedItems.size()));       
    }    
    // Stored for finishMode and restoreSelection.
    actionMode = mode;    
    updateModeViews();
    // The cast requires gridAdapter to be a CheckableGridAdapter; it receives 2 and the current
    // item count.
    if(documents.getViewMode() == 0 && documents.gridView != null) {
      ((CheckableGridAdapter)documents.gridAdapter).setCheckMode(
          2, documents.fileItems.size());
    }
    // Returning true lets the action mode start.
    return true;
  }

  @Override
  public void onDestroyActionMode(ActionMode mode) {
    // Clears checkedStates along with both selection lists, so the next onCreateActionMode carries
    // nothing over. It then restores the list's normal selector, divider and click handling, hides
    // both button bars and sets the grid adapter back to mode 0.
    documents.inMultiMode = false;
    documents.invalidateOptionsMenu();
    documents.checkedStates.clear();
    documents.selectedItems.clear();
    documents.pendingItems.clear();
    if(documents.getViewMode() == 1) {
      documents.listView.setSelector(R.drawable.list_selector);
      documents.listView.setIgnoreClick(false);
      documents.listView.setDivider(
          documents.getResources().getDrawable(R.drawable.pt_list_divider_holo_light));
    }    
    documents.listButtonLayout.setVisibility(View.GONE);
    documents.gridButtonLayout.setVisibility(View.GONE);    
    if(documents.getViewMode() == 0 && documents.gridView != null) {
      ((CheckableGridAdapter)documents.gridAdapter).setMode(0);
    }
    mode.setCustomView(null);
    documents.initActionBarTitle();    
  }

  @Override
  public void onItemCheckedStateChanged(
      ActionMode mode, int position, long id, boolean check) {
    // Negative positions are ignored.
    if(position >= 0) {      
      FileItem fileItem = (FileItem)documents.fileItems.get(position);
      spinner.setVisibility(View.INVISIBLE);
      if(check) {       
        // The indexOf check keeps a position checked twice from being added twice; pendingItems
        // gets the position appended at the same index, so the two lists stay parallel.
        if(documents.selectedItems.indexOf(fileItem) < 0) {
          fileItem.setChecked(true);
          documents.selectedItems.add(fileItem);
          documents.pendingItems.add(position);
        }
        ((CheckableGridAdapter)documents.gridAdapter).setChecked(position, true, false);
      } else {
        // Removing the same index from both lists depends on them being parallel. An item that is
        // not in selectedItems only updates the grid flag and checkedStates.
        int index = documents.selectedItems.indexOf(fileItem);
        if(index != -1) {
          fileItem.setChecked(false);
          documents.selectedItems.remove(index);
          documents.pendingItems.remove(index);
        }
        ((CheckableGridAdapter)documents.gridAdapter).setChecked(position, false, false);
      }
      int size = documents.selectedItems.size();
      documents.checkedStates.put(position, check);
      // During a bulk pass the title waits for the last item. An empty selection ends the mode,
      // and onDestroyActionMode then clears all selection state.
      if(size > 0 && isLastItem == true) {
        spinnerItems.clear();
        spinnerItems.add("dummy");
        spinnerItems.add(String.format(
            documents.getString(R.string.n_selected), size));
        spinner.setSelection(1);
        spinnerAdapter.notifyDataSetChanged();
        selectedText.setText(String.format(
            documents.getString(R.string.n_selected), size));
      } else if(size == 0) {
        mode.finish();
      }
    }
  }

  @Override
  public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
    // Closes any open options menu and empties the mode's menu, so the mode shows only the custom
    // title; returning false reports that the menu was not updated.
    if(documents.optionsMenu != null) {
      documents.optionsMenu.close();
    }
    menu.clear();
    return false;
  }
}
