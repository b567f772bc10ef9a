package com.almero.filemanager.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.drm.DrmManagerClient;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.widget.Toast;

import com.almero.filemanager.R;
import com.almero.filemanager.search.engine.FileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builds a SEND or SEND_MULTIPLE intent, lists the matching activities, then either launches the
 * only one or shows a picker. context and pendingFiles are static and shared, so only one share
 * can be pending.
 */
public class ShareHelper {

    private static Context context;
    public static Dialog shareDialog = null;

    private static List pendingFiles = new ArrayList();

    /**
     * Falls back to "application/" plus the extension, e.g. "zip" gives "application/zip".
     */
    private static String getMimeType(FileItem item) {
        String mimeType = item.getMimeType();
        if (mimeType == null || mimeType.equals("")) {
            mimeType = "application/" + item.getExtension();
        }
        return mimeType;
    }

    private static ArrayList toUriList(List files) {
        ArrayList files_list = new ArrayList();
        for (int i = 0; i < files.size(); i++) {
            Uri data = Uri.fromFile(((FileItem) files.get(i)).getFile());
            files_list.add(data);
        }
        return files_list;
    }

    /**
     * Lists only direct, non-hidden regular files, and subfolders are not walked. A missing or
     * unreadable folder gives an empty list.
     */
    private static List listShareableFiles(String aPath) {
        File dir = new File(aPath);
        List res = new ArrayList();
        if (dir.exists() && dir.canRead() && dir.listFiles() != null) {
            for (File file : dir.listFiles()) {
                if (!file.isHidden()) {
                    FileItem item = new FileItem(file);
                    if (!file.isDirectory()) {
                        res.add(item);
                    }
                }
            }
        }
        return Collections.unmodifiableList(res);
    }

    /**
     * An empty selection does nothing. The selection is copied into pendingFiles, which the
     * YouTube path reads later when a target is picked.
     */
    public static void shareFiles(Activity activity, List selection, DrmManagerClient drmMgr) {
        if (!selection.isEmpty()) {
            context = activity;

            pendingFiles.clear();
            pendingFiles.addAll(selection);

            // With several items, a folder ends the share silently and a DCF, PYV or ODF extension
            // ends it with a toast. Both checks run before the 800 limit.
            if(pendingFiles.size() != 1) {
                for(int i = 0; i < pendingFiles.size(); i++) {
                    if(((FileItem) pendingFiles.get(i)).isDirectory()) {
                        return;
                    }else if(((FileItem) pendingFiles.get(i)).getExtension().equalsIgnoreCase("DCF")
                            || ((FileItem) pendingFiles.get(i)).getExtension().equalsIgnoreCase("PYV")
                            || ((FileItem) pendingFiles.get(i)).getExtension().equalsIgnoreCase("ODF")) {
                       Toast.makeText(activity, R.string.drm_protected, Toast.LENGTH_SHORT).show();
                       return;
                    }
                }

                // At most 800 items go into one share.
                if(pendingFiles.size() > 800) {
                    Toast.makeText(activity, R.string.exceed_max_count, Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent i = new Intent();
                i.setAction("android.intent.action.SEND_MULTIPLE");
                // The type is narrowed only when every item is an image, or every one a video, or
                // every one audio.
                i.setType(getMimeTypeForList(pendingFiles));
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startChooser(i, context.getResources().getString(R.string.share), toUriList(pendingFiles));
            } else {
                // A single item is checked for the protected extensions before the folder check,
                // so a folder with such a name is also refused.
                FileItem item = (FileItem) pendingFiles.get(0);

                if(item.getExtension().equalsIgnoreCase("DCF")
                        || item.getExtension().equalsIgnoreCase("PYV")
                        || item.getExtension().equalsIgnoreCase("ODF")) {
                   Toast.makeText(activity, R.string.drm_protected, Toast.LENGTH_SHORT).show();
                   return;
                }

                if (item.isDirectory()) {
                    String dir = item.getFile().getAbsolutePath();

                    List files = listShareableFiles(dir);

                    // The list is never null here; an empty folder ends the share silently.
                    if(files == null || files.size() <= 0) {
                        return;
                    } else if(files.size() > 800 ) {
                        Toast.makeText(activity, R.string.exceed_max_count, Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        for(int i = 0; i < files.size(); i++) {
                            if(((FileItem) files.get(i)).getExtension().equalsIgnoreCase("DCF") 
                                    || ((FileItem) files.get(i)).getExtension().equalsIgnoreCase("PYV")
                                    || ((FileItem) files.get(i)).getExtension().equalsIgnoreCase("ODF")) {
                               Toast.makeText(activity, R.string.drm_protected, Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }

                        // pendingFiles feeds the YouTube path: the listed files, not the folder.
                        pendingFiles.clear();
                        pendingFiles.addAll(files);
                        Intent i = new Intent();
                        i.setAction("android.intent.action.SEND_MULTIPLE");
                        i.setType("*/*");
                        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startChooser(i, context.getResources().getString(R.string.share),
                                toUriList(files));
                    }
                } else {
                    // A single file is sent as one Uri in the stream extra. Flag value 1 is
                    // FLAG_GRANT_READ_URI_PERMISSION.
                    Intent i = new Intent();
                    i.setAction("android.intent.action.SEND");
                    i.setType(getMimeType(item));
                    i.addFlags(1);
                    i.putExtra("android.intent.extra.STREAM",
                            Uri.fromFile(item.getFile()));
                    startChooser(i, context.getResources().getString(R.string.share), null);
                }
            }
        }
    }

    /**
     * Does nothing without a context. fileUrlArrayList is null for single sends, whose stream is
     * already on the intent.
     */
    private static void startChooser(Intent aIntent, String title,  ArrayList fileUrlArrayList) {
        if (context != null) {
            PackageManager packageManager = context.getPackageManager();
            List resInfos = packageManager.queryIntentActivities(aIntent, 0);

            if (resInfos.size() <= 0) { // Show toast, [There is no apps capable of handling].
                Toast.makeText(context, R.string.no_share_app, Toast.LENGTH_SHORT).show();
            } else {
                Intent targetIntent = new Intent(aIntent);
                if(fileUrlArrayList != null) {
                    targetIntent.putExtra("android.intent.extra.STREAM",
                            fileUrlArrayList);
                }

                // For text/plain, one package is dropped from the matches and re-added from a
                // plain ACTION_SEND query. It is then listed even when it did not match the
                // original intent.
                if(targetIntent.getType().equals("text/plain")) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    List otherResolveInfos = packageManager.queryIntentActivities(intent, 0);
                    for(int i=0; i<resInfos.size(); i++) {
                        ResolveInfo res = (ResolveInfo) resInfos.get(i);
                        if(res.activityInfo.packageName.equals("com.almero.app.smartbeam")) {
                            resInfos.remove(i);
                        }
                    }
                    for(int i=0; i<otherResolveInfos.size();i++) {
                        ResolveInfo res = (ResolveInfo)otherResolveInfos.get(i);
                        if(res.activityInfo.packageName.equals("com.almero.app.smartbeam")) {
                            resInfos.add(res);
                        }
                    }
                }

                // With more than one target, the list is sorted by label and shown as rows indexed
                // into resInfos. The row order and the list order must stay the same.
                if (resInfos.size() > 1) {
                    Collections.sort(resInfos, new ResolveInfo.DisplayNameComparator(packageManager));
                    CharSequence[] labels = new CharSequence[resInfos.size()];
                    Drawable[] icon = new Drawable[resInfos.size()];
                    for (int i = 0; i < resInfos.size(); i++) {
                        ResolveInfo resInfo = (ResolveInfo) resInfos.get(i);
                        labels[i] = resInfo.loadLabel(packageManager).subSequence(0,
                                resInfo.loadLabel(packageManager).length());
                        icon[i] = resInfo.loadIcon(packageManager);
                    }

                    ShareAppAdapter adapter = new ShareAppAdapter(context, labels,
                            icon);

                    // shareDialog stays set until the dismiss listener clears it.
                    shareDialog = new AlertDialog.Builder(context)
                            .setTitle(title)
                            .setAdapter(adapter, new ShareAppClickListener(targetIntent, resInfos))
                            .create();

                    shareDialog.show();
                    shareDialog.setOnDismissListener(new ShareDismissListener());
                } else {
                    // For a single target, text/plain sent to that package is retyped
                    // "binary/raw", the same as on the picker's click path.
                    if (targetIntent.getType().equals("text/plain")
                        && (((ResolveInfo) resInfos.get(0)).activityInfo.packageName.equals("com.almero.app.smartbeam"))) {
                        Intent intent = new Intent(targetIntent);
                        intent.setType("binary/raw");
                        launchShareTarget(intent, (ResolveInfo) resInfos.get(0));
                    }else {
                        launchShareTarget(targetIntent, (ResolveInfo) resInfos.get(0));
                    }
                }
            }
        }
    }

    /**
     * Maps each file to its MediaStore video Uri by matching the DATA path. Files missing from
     * MediaStore are skipped, so the result can be shorter than the input or empty.
     */
    private static ArrayList queryVideoUris(List files){
        ArrayList videoUris = new ArrayList();

        for(int i=0; i < files.size(); i++){
            Cursor videoCursor =  context.getContentResolver().query(
                     MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                     new String[] { MediaStore.Video.Media._ID },
                     MediaStore.Video.Media.DATA + "=? ",
                     new String[] { ((FileItem) files.get(i)).getFile().getAbsolutePath() }, null);

             if(videoCursor != null) {
                 if (videoCursor.moveToFirst()) {
                     int contentIdx = videoCursor.getColumnIndex(MediaStore.Video.Media._ID);
                     int contentId = videoCursor.getInt(contentIdx);
                     String contentUrl = "content://media/external/video/media";
                     Uri videoUrl = Uri.withAppendedPath(Uri.parse(contentUrl), "" + contentId);
                     videoUris.add(videoUrl);
                 }
                 videoCursor.close();
             }
        }
        return videoUris;
    }


    /**
     * For the YouTube app, the stream is replaced by MediaStore video Uris and the activity is
     * started here. It returns true so the caller skips its own launch, and false for any other
     * package.
     */
    private static boolean tryYoutubeShare(Intent aIntent, ResolveInfo info){
        boolean result;

        if(info.activityInfo.packageName.equals("com.google.android.youtube"))
        {
            ArrayList youtubeUris = new ArrayList();
            youtubeUris = queryVideoUris(pendingFiles);
            // A file missing from MediaStore keeps the file Uri already on the intent.
            if(aIntent.getAction() == Intent.ACTION_SEND && !youtubeUris.isEmpty())
                aIntent.putExtra(Intent.EXTRA_STREAM, (Parcelable) youtubeUris.get(0)); // 0 is a first data.
            else if(aIntent.getAction() == Intent.ACTION_SEND_MULTIPLE)
                aIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, youtubeUris);

            aIntent.setComponent(new ComponentName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name));
            context.startActivity(aIntent);
            result = true;        // already started, skip the default launch
        }else{
            result = false;
        }
        return result;
    }

    private static String getMimeTypeForList(List selection) {
        int selSize = selection.size();
        int imageCount = 0, videoCount = 0, audioCount = 0, othersCount = 0;
        FileItem item;

        for (int i = 0; i < selSize; i++) {
            item = (FileItem) selection.get(i);
            if (item.isImage()) {
                imageCount++;
            } else if (item.isVideo()) {
                videoCount++;
            } else if (item.isAudio()) {
                audioCount++;
            } else {
                othersCount++;
            }
        }

        if (selSize == imageCount)
            return "image/*";
        if (selSize == videoCount)
            return "video/*";
        if (selSize == audioCount)
            return "audio/*";

        return "*/*";
    }

    /**
     * Launches by explicit component; a missing activity is only logged. pendingFiles is cleared
     * afterwards either way, so another pick needs a new shareFiles call.
     */
    static void launchShareTarget(Intent aIntent, ResolveInfo info) {
        if (context != null) {
            if(!tryYoutubeShare(aIntent, info))
            {
                try {
                    aIntent.setComponent(new ComponentName(
                                    info.activityInfo.applicationInfo.packageName,
                                    info.activityInfo.name));
                    context.startActivity(aIntent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
            pendingFiles.clear();
        }
    }

}
