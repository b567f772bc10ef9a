/*
 * Pairs an integer filter type code with a display label. The is* checks compare the code with
 * fixed values, and toString returns the label so list adapters show it.
 */
package com.almero.filemanager.search.view;

import com.almero.filemanager.Global;

class SearchFileType {
    public SearchFileType(int type, String label) {
        this.type = type;
        this.label = label;
    }

    public boolean isDocs() {
        return type == 4;
    }

    public boolean isMusic() {
        return type == 2;
    }
    
    public boolean isMovies() {
        // Also needs Global.isStorageEnabled(0), so a type-3 entry reports false whenever that is
        // false.
        return Global.isStorageEnabled(0) && type == 3;
    }
    
    public boolean isImages() {
        return type == 1;
    }

    public boolean isAll() {
        return type == 0;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        return label;
    }

    private final int type;

    private final String label;
}
