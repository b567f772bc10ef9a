/*
 * Applies archive progress and result messages to MainView on the handler's thread. Message 0
 * opens the archive dialog, 2 and 3 update the count, name and progress bar, and 4 and 5 show
 * error alerts. Message 1 closes the dialog, clears the archive and scan lists, and acts on arg1,
 * with obj as the affected file. After a finished zip it relists the parent folder, focuses the
 * new file, and starts a media scan through pendingPath.
 */
package com.almero.filemanager;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.almero.filemanager.search.engine.FileItem;

import java.io.File;
import java.util.List;

class ResultHandler extends Handler {

    final MainView view;

    ResultHandler(MainView mainview) {
        view = mainview;
    }

    @Override
    public void handleMessage(Message message) { 
        // msg stays empty for an arg1 outside 0 to 4, so the toast then shows no text.
        String msg = new String();
        switch (message.what) {
            case 0:
                view.activeDialog = view.createArchiveDialog(message.arg1);
                break;

            case 1:
                if (view.activeDialog != null) {
                    view.activeDialog.dismiss();
                    view.activeDialog = null;
                }
                view.archiveItems.clear();
                view.scanItems.clear();
                File file = null;
                // arg1 0: the folder is relisted from the first visible position, and the item
                // whose path equals obj's is added to focusItems.
                if (message.arg1 == 0) {
                    file = (File)message.obj;
                    List list = view.app.getSearchEngine().listFolder(file.getParent(), view.getFirstVisiblePosition(), true);

                    if (!view.currentFiles.isEmpty())
                        view.currentFiles.clear();
                    for (int j = 0; j < list.size(); j++) {
                        FileItem fileitem = (FileItem)list.get(j);
                        view.currentFiles.add(fileitem);
                        if (fileitem.getFile().getAbsolutePath().equals(file.getAbsolutePath()))
                            view.focusItems.add(fileitem);
                    }

                    if (view.collection != 0)
                        view.inCollectionFolder = true;
                    msg = view.getString(R.string.zip_complete);
                    view.refreshCurrentFiles();
                    // pendingPath must be set before MediaScanClient is created, because the
                    // client reads it once its connection is up.
                    view.pendingPath = file.getAbsolutePath();
                    new MediaScanClient(this);
                } else if (message.arg1 == 2) {
                    // arg1 2 deletes the file in obj and clears focus before the cancel toast.
                    file = (File)message.obj;
                    view.app.getSearchEngine().deleteFile(file.getAbsolutePath());
                    view.focusItems.clear();
                    msg = view.getString(R.string.zip_cancel);
                } else if (message.arg1 == 1) {
                    // arg1 1 and 3 both reopen with navigate mode 4 on the file in obj; only the
                    // toast text differs.
                    file = (File)message.obj;
                    view.navigateTo(4, new FileItem(file));
                    msg = view.getString(R.string.unzip_complete);
                } else if (message.arg1 == 3) {
                    file = (File)message.obj;
                    view.navigateTo(4, new FileItem(file));
                    msg = view.getString(R.string.unzip_cancel);
                } else if (message.arg1 == 4) {
                    // arg1 4 deletes the file in obj, clears focus and navigates with mode 3; its
                    // break skips the toast line below.
                    file = (File)message.obj;
                    view.app.getSearchEngine().deleteFile(file.getAbsolutePath());
                    view.focusItems.clear();
                    msg = view.getString(R.string.zip_error);
                    view.navigateTo(3, null);
                    break;
                }
                Toast.makeText(view, msg, Toast.LENGTH_SHORT).show();
                break;

            case 2:
                // Shows the count as done/total; for example, arg1 3 with cachedCount 10 gives
                // 3/10. The entry name comes from obj.
                String s = String.format("%d", new Object[] {
                    Integer.valueOf(message.arg1)
                });
                s = (new StringBuilder(String.valueOf(s))).append("/").append(view.cachedCount).toString();
                view.zipCountText.setText(s);
                view.zipNameText.setText((String)message.obj);
                break;

            case 3:
                // zipProgress is checked for null before arg1 is set as its progress.
                if (view.zipProgress != null)
                view.zipProgress.setProgress(message.arg1);
                break;

            case 4:
                // arg1 0 reports a zip error and 1 an unzip error; other values show nothing.
                if (message.arg1 == 0)
                {
                    MainView mainview1 = view;
                    int j = R.string.zip_error;
					mainview1.showAlert(j, R.string.execution_error);
                    break;
                }
                if (message.arg1 == 1)
                {
                    MainView mainview1 = view;
                    int j = R.string.unzip_error;
					mainview1.showAlert(j, R.string.execution_error);
                }
                break;
        
            case 5:
                MainView mainview1 = view;
                int j = R.string.unzip_error;
				mainview1.showAlert(j, R.string.lost_zipfile);
                break;
        }
    }
}
