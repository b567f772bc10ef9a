/*
 * Plain holder that pairs a path string with an integer count; both fields are package-visible and
 * mutable.
 */
package com.almero.filemanager;

class PathCount {
  String path;
  int count;
  
  public PathCount(String path, int count) {
    this.path = path;
    this.count = count;
  }
}
