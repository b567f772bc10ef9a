/*
 * Holds a growable list of items for its owner. getItems returns the live list itself, addItems
 * appends in order and keeps duplicates, and clearItems empties the list in place.
 */
package com.almero.filemanager;

import java.util.ArrayList;
import java.util.List;

class SelectedItemsHolder {

  final Global owner;
  List items;
  
  public SelectedItemsHolder(Global owner) {
    this.owner = owner;
    items = new ArrayList();
  }
  
  List getItems() {
    return items;
  }
  
  void addItems(List addedItems) {
    items.addAll(addedItems);
  }
  
  void clearItems() {
    items.clear();
  }
}
