/*
 * Stores the file manager's display settings (a view option and two sorting options per file
 * category, plus the detail, extension and hidden flags) in a private SharedPreferences file, and
 * keeps favorite folder paths as rows of FavoritesProvider through the ContentResolver. The
 * ForType methods turn a category code into that category's key: 0 means the general keys, 1 to 5
 * and 8 have their own keys, and any other code falls back to the general keys. Each preference
 * setter commits at once through the one Editor made in the constructor. updateFavorites brings
 * the provider in line with a given path list and then broadcasts a widget update action.
 * resetSettings writes every default back and rebuilds favorites from the default folders that
 * exist.
 */
package com.almero.filemanager;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

public class FileManagerSettings {

    private Context context;
    private SharedPreferences prefs;
    /**
     * A single Editor serves the whole object; every put in this class is followed by its own
     * commit, which writes synchronously, so each setter's value is stored by the time it returns.
     */
    private SharedPreferences.Editor editor;

    public FileManagerSettings(Context context) {
        this.context = context;
        // Every key here lives in the private file filemanager_settings, so any other code that
        // reads these keys has to open the same file name.
        prefs = this.context.getSharedPreferences("filemanager_settings",
                Context.MODE_PRIVATE);
        editor = prefs.edit();
    }
    /**
     * Returns 0 while the key has never been written, which is also the value resetSettings
     * writes.
     */
    public int readViewOption() {
        return prefs.getInt("view_option", 0);
    }
    public void setViewOption(int value) {
        editor.putInt("view_option", value);
        editor.commit();
    }
    /**
     * Codes 1 to 5 and 8 go to the per-category setters, while 0 and any unlisted code (6, 7, 9,
     * negatives) write the general key; for example, setViewOptionForType(7, 2) stores view_option
     * = 2.
     */
    public void setViewOptionForType(int type, int viewOption) {
        switch(type) {
        case 0:
            setViewOption(viewOption);
            break;
        case 1:
            setImgViewOption(viewOption);
            break;
        case 2:
            setMovieViewOption(viewOption);
            break;
        case 3:
            setMusicViewOption(viewOption);
            break;
        case 4:
            setDocViewOption(viewOption);
            break;
        case 5:
            setApkViewOption(viewOption);
            break;
        case 8:
            setDhfViewOption(viewOption);
            break;
        default:
            setViewOption(viewOption);
            break;
        }
    }
    /**
     * Uses the same routing as setViewOptionForType. Because defaults differ by category, an unset
     * type 2 reads 1 from movie_view_option, while an unset type 0 or type 6 reads 0 from
     * view_option.
     */
    public int getViewOptionForType(int type) {
        int ret;
        switch(type) {
        case 0:
            ret = readViewOption();
            break;
        case 1:
            ret = readImgViewOption();
            break;
        case 2:
            ret = readMovieViewOption();
            break;
        case 3:
            ret = readMusicViewOption();
            break;
        case 4:
            ret = readDocViewOption();
            break;
        case 5:
            ret = readApkViewOption();
            break;
        case 8:
            ret = readDhfViewOption();
            break;
        default:
            ret = readViewOption();
            break;
        }
        return ret;
    }

    /**
     * True when sorting_option2 is 0, which includes the case where the key has never been
     * written.
     */
    public boolean isSortingOption2Default() {
		if(this.readSortingOption2() == 0) {
			return true;
		} else {
			return false;
		}
	}
	public int getSortingOption1() {
		return this.readSortingOption1();
	}
    /**
     * Writes any int under a key the caller chooses, in the same file; passing a key used here,
     * such as view_option, overwrites that setting.
     */
    public void setIntPreference(String key, int value) {
        editor.putInt(key, value);
        editor.commit();
    }
    public void setDetailView(boolean detailView) {
        editor.putBoolean("detail", detailView);
        editor.commit();
    }
    public boolean isDetailView() {
        // Detail view counts as on until it has been set to false.
        return prefs.getBoolean("detail", true);
    }
    public void setFileExtension(boolean fileExtension) {
        editor.putBoolean("file_extension", fileExtension);
        editor.commit();
    }
    public boolean isFileExtension() {
        return prefs.getBoolean("file_extension", false);
    }
    public int readSortingOption1() {
        return prefs.getInt("sorting_option1", 0);
    }
    public void setSortingOption1(int value) {
        editor.putInt("sorting_option1", value);
        editor.commit();
    }
    /**
     * Routes codes exactly as the view option methods do. With nothing stored, type 0 and unlisted
     * codes return 0, and types 1 to 5 and 8 return 1.
     */
    public int getSortingOption1ForType(int type) {
        int ret;
        switch(type) {
        case 0:
            ret = readSortingOption1();
            break;
        case 1:
            ret = readImgSortingOption1();
            break;
        case 2:
            ret = readMovieSortingOption1();
            break;
        case 3:
            ret = readMusicSortingOption1();
            break;
        case 4:
            ret = readDocSortingOption1();
            break;
        case 5:
            ret = readApkSortingOption1();
            break;
        case 8:
            ret = readDhfSortingOption1();
            break;
        default:
            ret = readSortingOption1();
            break;
        }
        return ret;
    }
    /**
     * Codes that aren't listed write the general sorting_option1 key, so a wrong code silently
     * changes the general setting instead of a category.
     */
    public void setSortingOption1ForType(int type, int sortingOption1) {
        switch(type) {
        case 0:
            setSortingOption1(sortingOption1);
            break;
        case 1:
            setImgSortingOption1(sortingOption1);
            break;
        case 2:
            setMovieSortingOption1(sortingOption1);
            break;
        case 3:
            setMusicSortingOption1(sortingOption1);
            break;
        case 4:
            setDocSortingOption1(sortingOption1);
            break;
        case 5:
            setApkSortingOption1(sortingOption1);
            break;
        case 8:
            setDhfSortingOption1(sortingOption1);
            break;
        default:
            setSortingOption1(sortingOption1);
            break;
        }
    }

    /**
     * With nothing stored, type 0 and unlisted codes return 0 and listed categories return 1; the
     * matching isXSortingOption2Default checks are therefore false for an unset category but true
     * for the general key.
     */
    public int getSortingOption2ForType(int type) {
        int ret;
        switch(type) {
        case 0:
            ret = readSortingOption2();
            break;
        case 1:
            ret = readImgSortingOption2();
            break;
        case 2:
            ret = readMovieSortingOption2();
            break;
        case 3:
            ret = readMusicSortingOption2();
            break;
        case 4:
            ret = readDocSortingOption2();
            break;
        case 5:
            ret = readApkSortingOption2();
            break;
        case 8:
            ret = readDhfSortingOption2();
            break;
        default:
            ret = readSortingOption2();
            break;
        }
        return ret;
    }
    public void setSortingOption2ForType(int type, int sortingOption2) {
        switch(type) {
        case 0:
            setSortingOption2(sortingOption2);
            break;
        case 1:
            setImgSortingOption2(sortingOption2);
            break;
        case 2:
            setMovieSortingOption2(sortingOption2);
            break;
        case 3:
            setMusicSortingOption2(sortingOption2);
            break;
        case 4:
            setDocSortingOption2(sortingOption2);
            break;
        case 5:
            setApkSortingOption2(sortingOption2);
            break;
        case 8:
            setDhfSortingOption2(sortingOption2);
            break;
        default:
            setSortingOption2(sortingOption2);
            break;
        }
    }
    public void setHidden(boolean hidden) {
        editor.putBoolean("hidden", hidden);
        editor.commit();
    }
    public boolean isHidden() {
        return prefs.getBoolean("hidden", false);
    }
    public int readSortingOption2() {
        return prefs.getInt("sorting_option2", 0);
    }
    public void setSortingOption2(int value) {
        editor.putInt("sorting_option2", value);
        editor.commit();
    }
    /**
     * A null or empty list clears every favorite from the provider.
     */
    public void setFavorites(ArrayList items) {
        updateFavorites(items);
    }
    /**
     * Builds a new list of the _path values from every provider row, in cursor order.
     */
    public ArrayList getFavoritePaths() {
        ArrayList paths = new ArrayList();
        Cursor cursor = context.getContentResolver().query(FavoritesProvider.CONTENT_URI, null,
                null, null, null);
        while (cursor.moveToNext()) {
            paths.add(cursor.getString(cursor.getColumnIndex("_path")));
        }
        cursor.close();
        return paths;
    }
    /**
     * Appends to the caller's list without clearing it first, so entries already in the list stay
     * and may repeat.
     */
    public void loadFavorites(ArrayList list) {
        Cursor cursor = context.getContentResolver().query(FavoritesProvider.CONTENT_URI, null,
                null, null, null);

        while (cursor.moveToNext()) {
            list.add(cursor.getString(cursor.getColumnIndex("_path")));
        }
        cursor.close();
    }

    /**
     * Returns the row id parsed from the last segment of the URI the insert returns, narrowed to
     * int.
     */
    private int insertFavorite(ContentValues cv) {
        return (int) ContentUris.parseId(context.getContentResolver().insert(
                FavoritesProvider.CONTENT_URI, cv));
    }

    /**
     * Runs two passes over the provider. The first inserts each path in new_fav that no row holds.
     * The second queries again, so the newly inserted rows are included, and deletes each row
     * whose path is not in new_fav. For example, rows {/a, /b} with new_fav [/b, /c] insert /c,
     * then delete /a, leaving {/b, /c}.
     */
    private void updateFavorites(ArrayList new_fav) {
        boolean favFound = false;
        if (new_fav == null ||
            new_fav.size() <= 0) {
            clearFavorites();
        } else {
            Cursor cursor;
            String[] fields = new String[] {
                    "_id", "_path"
            };
            cursor = context.getContentResolver().query(FavoritesProvider.CONTENT_URI, fields, null,
                    null, null);
            // Insert to Provider New Favorites
            for (int i = 0; i < new_fav.size(); i++) {
                // When the query returns no cursor, no path is inserted at all.
                if (cursor != null) {
                    // favFound starts false, so when the provider holds no rows this branch is
                    // skipped and every path gets inserted.
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        int idxPath = cursor.getColumnIndex("_path");
                        String path;

                        favFound = false;
                        // The scan doesn't stop at the first match; it reads every row, and any
                        // match keeps favFound true.
                        do {
                            path = (String) cursor.getString(idxPath);
                            if (((String) new_fav.get(i)).equals(path)) {
                                favFound = true;
                            }
                        } while (cursor.moveToNext());
                    }
                    if (favFound == false) {
                        ContentValues cv = new ContentValues();
                        cv.put("_path", (String) new_fav.get(i));
                        insertFavorite(cv);
                    }
                }
            }
            if (cursor != null) {
                cursor.close();
            }

            // Remove from provider Favs not in new Favs
            cursor = context.getContentResolver().query(FavoritesProvider.CONTENT_URI, fields, null,
                    null, null);
            // Paths are compared with equals, so the match is exact and case-sensitive; /sdcard/a
            // and /sdcard/a/ count as different favorites.
            if (cursor != null) {
                cursor.moveToFirst();
                do {
                    int idxPath = cursor.getColumnIndex("_path");
                    String path = (String) cursor.getString(idxPath);

                    favFound = false;
                    for (int j = 0; j < new_fav.size(); j++) {
                        if (((String) new_fav.get(j)).equals(path)) {
                            favFound = true;
                        }
                    }

                    if (favFound == false) {
                        // The position passed is the cursor's current one, so removeFavorite stays
                        // on this row and deletes it by _id; every deleted row also sends its own
                        // widget broadcast, on top of the final one.
                        removeFavorite(cursor, cursor.getPosition());
                    }
                } while (cursor.moveToNext());
                cursor.close();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        // Update App Widget
        Intent intent = new Intent("com.almero.filemanager.FileManager.FAVORITE_APPWIDGET_UPDATE");
        context.sendBroadcast(intent);
    }
    /**
     * Each default folder name is appended to the external storage root, and only folders that
     * exist are kept; if none exist, the list is empty and updateFavorites clears all favorites.
     */
    private void  updateDefaultFavorites() {
        /* Update default tabs */
        ArrayList fav = new ArrayList();
        for (int i = 0; i < FavoritesProvider.DEFAULT_FOLDERS.length; i++) {
            String favFolder = Environment.getExternalStorageDirectory().getAbsolutePath() +
                FavoritesProvider.DEFAULT_FOLDERS[i];
            if (new File(favFolder).exists()) {
                fav.add(favFolder);
            }
        }
        updateFavorites(fav);
        fav.clear();
    }

    private void  clearFavorites() {
        context.getContentResolver().delete(FavoritesProvider.CONTENT_URI, null,null);
    }

    /**
     * Reads _id from the row at index and deletes by a where string built from it, with no
     * selection arguments.
     */
    private void removeFavorite(Cursor cursor, int index) {
        String _whereArg;
        cursor.moveToPosition(index);
        int id = cursor.getInt(cursor.getColumnIndex("_id"));
        _whereArg = "_id=" + id;
        context.getContentResolver().delete(FavoritesProvider.CONTENT_URI, _whereArg, null);

        Intent intent = new Intent("com.almero.filemanager.FileManager.FAVORITE_APPWIDGET_UPDATE");
        context.sendBroadcast(intent);
    }
    
    public int readFavViewOption() {
        // Unlike the general view option, the favorites view option defaults to 1.
        return prefs.getInt("fav_view_option", 1);
    }
    public void setFavViewOption(int value) {
        editor.putInt("fav_view_option", value);
        editor.commit();
    }
    
    public boolean isFavSortingOption2Default() {
		if(this.readFavSortingOption2() == 0) {
			return true;
		} else {
			return false;
		}
	}
    public int getFavSortingOption1() {
		return this.readFavSortingOption1();
    }
    public int readFavSortingOption1() {
        return prefs.getInt("fav_sorting_option1", 0);
    }
    public void setFavSortingOption1(int value) {
        editor.putInt("fav_sorting_option1", value);
        editor.commit();
    }
    public int readFavSortingOption2() {
        return prefs.getInt("fav_sorting_option2", 0);
    }
    public void setFavSortingOption2(int value) {
        editor.putInt("fav_sorting_option2", value);
        editor.commit();
    }

    /* Image */
    // View setting per category
    public int readImgViewOption() {
        // Image defaults are view 0 and both sort options 1, so isImgSortingOption2Default is
        // false until a 0 is stored.
        return prefs.getInt("img_view_option", 0);
    }
    public void setImgViewOption(int value) {
        editor.putInt("img_view_option", value);
        editor.commit();
    }
    /**
     * Returns true only when img_sorting_option2 holds 0; with its default of 1, an unset value
     * gives false.
     */
    public boolean isImgSortingOption2Default() {
		if(this.readImgSortingOption2() == 0) {
			return true;
		} else {
			return false;
		}
	}
	public int getImgSortingOption1() {
		return this.readImgSortingOption1();
	}
	public int readImgSortingOption1() {
        return prefs.getInt("img_sorting_option1", 1);
    }
    public void setImgSortingOption1(int value) {
        editor.putInt("img_sorting_option1", value);
        editor.commit();
    }
    public int readImgSortingOption2() {
        return prefs.getInt("img_sorting_option2", 1);
    }
    public void setImgSortingOption2(int value) {
        editor.putInt("img_sorting_option2", value);
        editor.commit();
    }

    /* Movie */
    public int readMovieViewOption() {
        // Movie, music, document and APK keys all default to 1 for view and for both sort options.
        return prefs.getInt("movie_view_option", 1);
    }
    public void setMovieViewOption(int value) {
        editor.putInt("movie_view_option", value);
        editor.commit();
    }
    public boolean isMovieSortingOption2Default() {
		if(this.readMovieSortingOption2() == 0) {
			return true;
		} else {
			return false;
		}
	}
	public int getMovieSortingOption1() {
		return this.readMovieSortingOption1();
	}
    public int readMovieSortingOption1() {
        return prefs.getInt("movie_sorting_option1", 1);
    }
    public void setMovieSortingOption1(int value) {
        editor.putInt("movie_sorting_option1", value);
        editor.commit();
    }
    public int readMovieSortingOption2() {
        return prefs.getInt("movie_sorting_option2", 1);
    }
    public void setMovieSortingOption2(int value) {
        editor.putInt("movie_sorting_option2", value);
        editor.commit();
    }

    /* Music */
    public int readMusicViewOption() {
        return prefs.getInt("music_view_option", 1);
    }
    public void setMusicViewOption(int value) {
        editor.putInt("music_view_option", value);
        editor.commit();
    }
    public boolean isMusicSortingOption2Default() {
		if(this.readMusicSortingOption2() == 0) {
			return true;
		} else {
			return false;
		}
	}
	public int getMusicSortingOption1() {
		return this.readMusicSortingOption1();
	}
    public int readMusicSortingOption1() {
        return prefs.getInt("music_sorting_option1", 1);
    }
    public void setMusicSortingOption1(int value) {
        editor.putInt("music_sorting_option1", value);
        editor.commit();
    }
    public int readMusicSortingOption2() {
        return prefs.getInt("music_sorting_option2", 1);
    }
    public void setMusicSortingOption2(int value) {
        editor.putInt("music_sorting_option2", value);
        editor.commit();
    }

    /* Document */
    public int readDocViewOption() {
        return prefs.getInt("doc_view_option", 1);
    }
    public void setDocViewOption(int value) {
        editor.putInt("doc_view_option", value);
        editor.commit();
    }
    public boolean isDocSortingOption2Default() {
		if(this.readDocSortingOption2() == 0) {
			return true;
		} else {
			return false;
		}
	}
	public int getDocSortingOption1() {
		return this.readDocSortingOption1();
	}
    public int readDocSortingOption1() {
        return prefs.getInt("doc_sorting_option1", 1);
    }
    public void setDocSortingOption1(int value) {
        editor.putInt("doc_sorting_option1", value);
        editor.commit();
    }
    public int readDocSortingOption2() {
        return prefs.getInt("doc_sorting_option2", 1);
    }
    public void setDocSortingOption2(int value) {
        editor.putInt("doc_sorting_option2", value);
        editor.commit();
    }

    /* APK */
    public int readApkViewOption() {
        return prefs.getInt("apk_view_option", 1);
    }
    public void setApkViewOption(int value) {
        editor.putInt("apk_view_option", value);
        editor.commit();
    }
    public boolean isApkSortingOption2Default() {
		if(this.readApkSortingOption2() == 0) {
			return true;
		} else {
			return false;
		}
	}
	public int getApkSortingOption1() {
		return this.readApkSortingOption1();
	}
	public int readApkSortingOption1() {
        return prefs.getInt("apk_sorting_option1", 1);
    }
    public void setApkSortingOption1(int value) {
        editor.putInt("apk_sorting_option1", value);
        editor.commit();
    }
    public int readApkSortingOption2() {
        return prefs.getInt("apk_sorting_option2", 1);
    }
    public void setApkSortingOption2(int value) {
        editor.putInt("apk_sorting_option2", value);
        editor.commit();
    }

    /* Downloads and Files */
    public int readDhfViewOption() {
        // Dhf matches images: view defaults to 0 and sort options to 1.
        return prefs.getInt("dhf_view_option", 0);
    }
    public void setDhfViewOption(int value) {
        editor.putInt("dhf_view_option", value);
        editor.commit();
    }
    public boolean isDhfSortingOption2Default() {
		if(this.readDhfSortingOption2() == 0) {
			return true;
		} else {
			return false;
		}
	}
	public int getDhfSortingOption1() {
		return this.readDhfSortingOption1();
	}
    public int readDhfSortingOption1() {
        return prefs.getInt("dhf_sorting_option1", 1);
    }
    public void setDhfSortingOption1(int value) {
        editor.putInt("dhf_sorting_option1", value);
        editor.commit();
    }
    public int readDhfSortingOption2() {
        return prefs.getInt("dhf_sorting_option2", 1);
    }
    /**
     * The picker document keys are not reachable through any ForType code and are not rewritten by
     * resetSettings, so they keep their values across a reset.
     */
    public int readPickerDocViewOption() {
        return prefs.getInt("picker_doc_view_option", 1);
    }
    
    public boolean isPickerDocSortingOption2Default() {
		if(this.readPickerDocSortingOption2() == 0) {
			return true;
		} else {
			return false;
		}
	}
    public int getPickerDocSortingOption1() {
		return this.readPickerDocSortingOption1();
	}
    public int readPickerDocSortingOption1() {
        return prefs.getInt("picker_doc_sorting_option1", 1);
    }
    public void setPickerDocSortingOption1(int value) {
        editor.putInt("picker_doc_sorting_option1", value);
        editor.commit();
    }
    public int readPickerDocSortingOption2() {
        return prefs.getInt("picker_doc_sorting_option2", 1);
    }
    public void setPickerDocSortingOption2(int value) {
        editor.putInt("picker_doc_sorting_option2", value);
        editor.commit();
    }
    
    /**
     * Setter for the dhf_sorting_option2 key read by readDhfSortingOption2 above.
     */
    public void setDhfSortingOption2(int value) {
        editor.putInt("dhf_sorting_option2", value);
        editor.commit();
    }
    public void close() {
    }
    @Override
    protected void finalize() throws Throwable{
        super.finalize();
    }
    
    /**
     * Writes the same values the readers use as defaults, so after a reset every reader returns
     * what it would return before anything was stored. The picker document keys are the exception,
     * since they aren't touched. Each setter commits on its own, so this is many separate writes,
     * not one.
     */
    public void resetSettings() {
        setViewOption(0);
        setSortingOption1(0);
        setSortingOption2(0);
        setDetailView(true);
        setFileExtension(false);
        setHidden(false);
        // tabs
        updateDefaultFavorites();
        // Favorites
        setFavViewOption(1);
        setFavSortingOption1(0);
        setFavSortingOption2(0);
        // Images
        setImgViewOption(0);
        setImgSortingOption1(1);
        setImgSortingOption2(1);
        // Movies
        setMovieViewOption(1);
        setMovieSortingOption1(1);
        setMovieSortingOption2(1);
        // Music
        setMusicViewOption(1);
        setMusicSortingOption1(1);
        setMusicSortingOption2(1);
        // Documents
        setDocViewOption(1);
        setDocSortingOption1(1);
        setDocSortingOption2(1);
        // Apks
        setApkViewOption(1);
        setApkSortingOption1(1);
        setApkSortingOption2(1);
        // Downloads and Files
        setDhfViewOption(0);
        setDhfSortingOption1(1);
        setDhfSortingOption2(1);
    }
}
