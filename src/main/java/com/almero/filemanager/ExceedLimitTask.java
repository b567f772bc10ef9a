/*
 * Shows a long toast with the exceed_max_count message after an empty background step.
 * doInBackground hands off to runBackground, which returns null, and onPostExecute hands off to
 * showExceedMessage on the UI thread.
 */
package com.almero.filemanager;

import android.os.AsyncTask;
import android.widget.Toast;

class ExceedLimitTask extends AsyncTask<Void, Boolean, Void> {

   final MainView mainView;


   ExceedLimitTask(MainView view) {
      this.mainView = view;
   }

   protected Void runBackground(Void ... params) {
      return null;
   }

   protected void showExceedMessage(Void result) {
      Toast.makeText(this.mainView, R.string.exceed_max_count, Toast.LENGTH_LONG).show();
      super.onPostExecute(result);
   }

  protected Void doInBackground(Void ... params) {
    return runBackground(params);
  }

  protected void onPostExecute(Void result) {
    showExceedMessage(result);
  }
}
