/*
 * Counts the selected items of a copied list on a background thread and stores the result in the
 * view's cachedCount. It then sends an empty message, so the handler side runs only after the
 * count is stored.
 */
package com.almero.filemanager;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

class ListLoaderThread extends Thread {
    final MainView view;
    Handler handler;
    List list = new ArrayList();

    public ListLoaderThread(MainView main, Handler myHandler, List lists) {
        this.view = main;
        this.handler = myHandler;
        this.list.addAll(lists);
    }

    public void run() {
        super.run();
        this.view.cachedCount = this.view.countSelectedItems(this.list);
        this.handler.sendMessage(new Message());
    }
}
