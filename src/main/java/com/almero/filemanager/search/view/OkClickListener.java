/*
 * Returns the entered settings as extras with a successful result and closes the screen.
 */
package com.almero.filemanager.search.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class OkClickListener
  implements View.OnClickListener
{
  final SearchCustomActivity activity;

  OkClickListener(SearchCustomActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(View v)
  {
    Intent intent = new Intent();
    intent.putExtra("nameContainEdit", this.activity.nameEdit.getText().toString());
    intent.putExtra("fileTypeEdit", this.activity.fileTypeEdit.getText().toString());
    // Maps the selected position back to its location type, since positions shift with the
    // optional entries: with types 0, 1, 3 and 4 listed, position 2 yields type 3.
    intent.putExtra("spinner", ((SearchFileType)this.activity.locations.get(this.activity.spinner.getSelectedItemPosition())).getType());
    intent.putExtra("isRecursive", this.activity.recursiveCheckBox.isChecked());
    this.activity.setResult(Activity.RESULT_OK, intent);
    this.activity.finish();
  }
}
