/*
 * Process-wide state for the file manager. As the Android Application, onCreate runs once to
 * decode the file-type icon bitmaps and bookmark drawables. It also decides whether OTG and MTP
 * storage may be used, and builds the settings, search engine, clipboard holder, MTP browser and
 * thumbnail loader that activities reach through the getters. The two storage flags are static, so
 * isStorageEnabled works without an instance but only reflects real values once onCreate has run.
 * Helpers used across the app cover new-name validation, icon lookup by extension, a per-file size
 * limit check over a selection, and a take-and-clear clipboard.
 */
package com.almero.filemanager;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.almero.filemanager.mtphost.MtpHostBrowser;
import com.almero.filemanager.search.engine.FileItem;
import com.almero.filemanager.search.engine.SearchEngine2;
import com.almero.filemanager.search.engine.ThumbnailLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class Global extends Application {

	// KitKat(API 19) 이상 여부
	public static final boolean isKitKatOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

	// 저장 장치의 활성화 상태
	private static boolean otgStorageEnabled = false, mtpStorageEnabled = false;
	// storageType 0: OTG, 1: MTP
	public static boolean isStorageEnabled( int storageType ) {
		// Type 0 reads the OTG flag and 1 the MTP flag; any other value yields false. Both flags
		// start false and are set only in onCreate.
		return storageType==0 ? otgStorageEnabled :
				storageType==1 ? mtpStorageEnabled : false;
	}

	// 파일/폴더 이름으로 사용 불가한 코드 점 목록
	private static int[] specialCodePoints = { 0x00a9, 0x00ae, 0x203c, 0x2049, 0x2122, 0x2139,
			0x2198, 0x2199, 0x21a9, 0x21aa, 0x231a, 0x231b, 0x23e9, 0x23ea, 0x23eb, 0x23ec,
			0x23f0, 0x23f3, 0x24c2, 0x25aa, 0x25ab, 0x25fb, 0x25fc, 0x25fd, 0x25fe, 0x2600, 0x2601,
			0x2611, 0x2614, 0x2615, 0x261d, 0x263a, 0x2648, 0x2649, 0x264a, 0x264b, 0x264c,
			0x264d, 0x264e, 0x264f, 0x2650, 0x2651, 0x2652, 0x2653, 0x2666, 0x2668, 0x267b,
			0x267f, 0x2693, 0x26a0, 0x26a1, 0x26aa, 0x26ab, 0x26bd, 0x26be, 0x26c4, 0x26c5,
			0x26ce, 0x26d4, 0x26ea, 0x26f2, 0x26f3, 0x26f5, 0x26fa, 0x26fd, 0x2702, 0x2705,
			0x2708, 0x2709, 0x270a, 0x270b, 0x270c, 0x270f, 0x2712, 0x2714, 0x2716, 0x2728,
			0x2733, 0x2734, 0x2744, 0x2747, 0x274c, 0x274e, 0x2753, 0x2754, 0x2755, 0x2757,
			0x2764, 0x2795, 0x2796, 0x2797, 0x27a1, 0x27b0, 0x27bf, 0x2934, 0x2935, 0x2b05,
			0x2b06, 0x2b07, 0x2b1b, 0x2b1c, 0x2b50, 0x2b55, 0x3030, 0x303d, 0x3297, 0x3299,
	};
	/**
	 * Walks the sequence by char index and reads the code point that starts at each index. The
	 * result becomes true once any code point lies above U+FFFF or equals an entry of
	 * specialCodePoints, and it stays true to the end. For example, U+1F600 arrives as a surrogate
	 * pair whose high half yields that supplementary value. An empty sequence returns false and a
	 * null one throws.
	 */
	public static boolean hasSpecialCodePoint( CharSequence cs ) {
		boolean found = false;
		int cp;

		for ( int i = 0, numCodePoints = cs.length(); i < numCodePoints; i++ ) {
			cs.charAt( i );
			cp = Character.codePointAt( cs, i );

			if ( Character.isSupplementaryCodePoint( cp ) ) {
				found = true;
				break;
			}

			for ( int ws : specialCodePoints ) {
				if ( cp == ws ) {
					found = true;
					break;
				}
			}
		}
		return found;
	}

	// 문자열 양쪽 공백 제거
	public static String trimOrEmpty( String strTarget ) {
		// Null, empty and all-blank input all come back as "", so callers can test length() alone;
		// "  a.txt " becomes "a.txt" and "   " becomes "".
		String strResult = "";
		if ( strTarget != null && strTarget.length() > 0 ) {
			strResult = strTarget.trim();
			strResult = strResult != null && strResult.length() > 0
					? strResult : "";
		}
		return strResult;
	}

	// 비트맵(Bitmap)타입 파일아이콘
	private static PathCount[] fileIconTypes = { 
		// 이미지
		new PathCount( "png", R.drawable.file_icon_png ),
		new PathCount( "jpg", R.drawable.file_icon_jpg ),
		new PathCount( "jpeg", R.drawable.file_icon_jpg ),
		new PathCount( "gif", R.drawable.file_icon_gif ),
		new PathCount( "bmp", R.drawable.file_icon_bmp ),
		new PathCount( "tif", R.drawable.file_icon_tif ),
		new PathCount( "tiff", R.drawable.file_icon_tiff ),
		// 압축
		new PathCount( "zip", R.drawable.file_icon_zip ),
		// 기타재생
		new PathCount( "3gp", R.drawable.file_icon_3gp ),
		new PathCount( "acc", R.drawable.file_icon_acc ),
		new PathCount( "apk", R.drawable.file_icon_apk ),
		new PathCount( "doc", R.drawable.file_icon_doc ),
		new PathCount( "docx", R.drawable.file_icon_docx ),
		new PathCount( "flac", R.drawable.file_icon_flac ),
		new PathCount( "hwp", R.drawable.file_icon_hwp ),
		new PathCount( "imy", R.drawable.file_icon_imy ),
		new PathCount( "mid", R.drawable.file_icon_mid ),
		new PathCount( "mp3", R.drawable.file_icon_mp3 ),
		new PathCount( "mp4", R.drawable.file_icon_mp4 ),
		new PathCount( "mxmf", R.drawable.file_icon_mxmf ),
		new PathCount( "ogg", R.drawable.file_icon_ogg ),
		new PathCount( "ota", R.drawable.file_icon_ota ),
		new PathCount( "pdf", R.drawable.file_icon_pdf ),
		new PathCount( "ppt", R.drawable.file_icon_ppt ),
		new PathCount( "pptx", R.drawable.file_icon_pptx ),
		new PathCount( "rtf", R.drawable.file_icon_rtf ),
		new PathCount( "rtttl", R.drawable.file_icon_rtttl ),
		new PathCount( "rtx", R.drawable.file_icon_rtx ),
		new PathCount( "ts", R.drawable.file_icon_ts ),
		new PathCount( "txt", R.drawable.file_icon_txt ),
		new PathCount( "wav", R.drawable.file_icon_wav ),
		new PathCount( "webm", R.drawable.file_icon_webm ),
		new PathCount( "xls", R.drawable.file_icon_xls ),
		new PathCount( "xlsx", R.drawable.file_icon_xlsx ),
		new PathCount( "xmf", R.drawable.file_icon_xmf ),
		new PathCount( "avi", R.drawable.file_icon_avi ),
		new PathCount( "mkv", R.drawable.file_icon_mkv ),
		new PathCount( "skm", R.drawable.file_icon_skm ),
		new PathCount( "wmv", R.drawable.file_icon_wmv ),
		// 기본아이콘
		new PathCount( "default", R.drawable.file_icon_default ), 
		// 기타 아이콘
		new PathCount( "frame", R.drawable.frame_thumb_default ),
		new PathCount( "dhf", R.drawable.file_icon_dhf ),
		new PathCount( "psf", R.drawable.file_icon_psf ),
		// 비디오아이콘
		new PathCount( "video", R.drawable.file_icon_video ),
		new PathCount( "divx", R.drawable.file_icon_video ),
		new PathCount( "k3g", R.drawable.file_icon_video ),
		new PathCount( "flv", R.drawable.file_icon_video ),
		new PathCount( "3GPP", R.drawable.file_icon_video ),
		new PathCount( "3G2", R.drawable.file_icon_video ),
		new PathCount( "3GPP2", R.drawable.file_icon_video ),
		new PathCount( "asf", R.drawable.file_icon_video ),
		new PathCount( "MPEG", R.drawable.file_icon_video ),
		new PathCount( "MPG", R.drawable.file_icon_video ),
		
		// 오디오 아이콘
		new PathCount( "audio", R.drawable.file_icon_audio ),
		new PathCount( "aac", R.drawable.file_icon_audio ),
		new PathCount( "AMR", R.drawable.file_icon_audio ),
		new PathCount( "AWB", R.drawable.file_icon_audio ),
		new PathCount( "QCP", R.drawable.file_icon_audio ),
		new PathCount( "MKA", R.drawable.file_icon_audio ),
		new PathCount( "3GPA", R.drawable.file_icon_audio ),
		new PathCount( "AC3", R.drawable.file_icon_audio ),
		new PathCount( "EC3", R.drawable.file_icon_audio ),
		new PathCount( "DTS", R.drawable.file_icon_audio ),
		new PathCount( "DTSHD", R.drawable.file_icon_audio ),
		new PathCount( "CPT", R.drawable.file_icon_audio ),
		new PathCount( "DCF", R.drawable.file_icon_audio ),
		new PathCount( "AK3G", R.drawable.file_icon_audio ),
		new PathCount( "midi", R.drawable.file_icon_audio ),
		new PathCount( "SMF", R.drawable.file_icon_audio ),
		new PathCount( "WMA", R.drawable.file_icon_audio ),
		new PathCount( "SPMID", R.drawable.file_icon_audio ),
		new PathCount( "m4a", R.drawable.file_icon_audio ), 
		/* 마지막 */
		new PathCount( "", R.drawable.file_icon_default ), 
	};

	// 책갈피 아이콘
	private static int[] bookmarkIcons = { 
		R.drawable.actionbar_icon_addbookmark_b,
		R.drawable.actionbar_icon_addbookmark_w, 
	};

	// OTG 저장장치 사용 불가능 단말 모델명
	private static String[] otgBlockedModels = { 
		"IM-A800S", 
		"IM-A810S", 
		"IM-A810K",
		"IM-A820L",
	};

	// MTP 저장장치 사용 불가능 단말 모델명
	private static String[] mtpBlockedModels = { 
		"IM-A880S", 
		"IM-A870S", "IM-A870K", "IM-A870L", 
		"IM-A860S", "IM-A860K", "IM-A860L", 
		"IM-A850S", "IM-A850K", "IM-A850L"
	};

	// 라이브러리 인스턴스
	private SearchEngine2 searchEngine;
	/**
	 * These stay null until onCreate builds them, so every getter and checkNewFileName need
	 * onCreate to have run first.
	 */
	private MtpHostBrowser mtpHost;
	private ThumbnailLoader searchSession;

	private FileManagerSettings appSettings;
	private SelectedItemsHolder clipboard;

	// extra
	private boolean dirty;
	/**
	 * iconBitmaps runs parallel to fileIconTypes, so index i holds the bitmap for entry i;
	 * defaultIcon is a separate decode of the "default" entry, returned when no extension matches.
	 */
	private Bitmap defaultIcon = null;
	private Bitmap[] iconBitmaps = null;
	private Drawable[] bookmarkDrawables = null;

	// instance operations
	
	// 결과: 0 사용 가능, -1 빈 이름, -2 점으로만 구성, -3 점으로 시작, -4 점으로 끝남, -5 이미 존재
	public int checkNewFileName( String parentPath, String strNewName ) {
		int checkResult = -5;
		
		// Trimming first means a name of only blanks counts as empty (-1), and surrounding blanks
		// never reach the regexes or the existence lookup.
		strNewName = trimOrEmpty( strNewName );
		if ( strNewName.length() <= 0 ) {
			checkResult = -1;
		} else if ( Pattern.compile( "\\.+" ).matcher( strNewName ).matches() ) {
			// The checks run in order and the first fit wins, so ".." gets -2 here rather than -3
			// below.
			checkResult = -2;
		} else if ( Pattern.compile( "\\.+.+" ).matcher( strNewName ).matches() ) {
			// One or more leading dots followed by anything, e.g. ".a" or "..abc"; "a.b" does not
			// match because it must start with a dot.
			checkResult = -3;
		} else if ( Pattern.compile( ".+\\.+" ).matcher( strNewName ).matches() ) {
			// Ends in a dot after at least one other character: "a." gives -4, while "a.b" goes on
			// to the duplicate check.
			checkResult = -4;
		} else if ( mtpHost.isStorageMode() ) {
			// MTP모드인 경우 기기로부터 이름 중복여부 확인
			if ( getMtpHost().hasItemNamed( strNewName ) ) {
				// In MTP storage mode parentPath is not consulted; the duplicate check goes
				// through the MTP browser alone.
				checkResult = -5;
			} else {
				checkResult = 0;
			}
		} else if ( new File( parentPath + "/" + strNewName ).exists() ) {
			// Local mode joins parentPath and the name with "/", e.g. "/sdcard/Docs" and "a.txt"
			// test "/sdcard/Docs/a.txt".
			checkResult = -5;
		} else {
			checkResult = 0;
		}
		
		return checkResult;
	}

	/**
	 * Case-insensitive linear scan of fileIconTypes, whose path is the key and count the drawable
	 * id. The first matching key wins and its index picks the bitmap in iconBitmaps. For example,
	 * "JPEG" matches "jpeg" and returns the jpg icon, and "mpg" matches "MPG". The trailing "" key
	 * lets an empty extension match too. If nothing matches, the result is defaultIcon; null input
	 * returns null.
	 */
	public Bitmap getFileIcon( String extensionName ) {
		if( extensionName == null ) return null;
		
		int index=0;
		for( index=0; index<fileIconTypes.length; index++ ) {
			if( fileIconTypes[index].path.equalsIgnoreCase(extensionName) ) {
				break;
			}
		}
		if( index<fileIconTypes.length ) return iconBitmaps[ index ];
		return defaultIcon;
	}

	public SearchEngine2 getSearchEngine() {
		return searchEngine;
	}
	
	/**
	 * Replaces rather than appends: the holder is cleared before the new items go in.
	 */
	public void setClipboardItems( List items ) {
		clipboard.clearItems();
		clipboard.addItems(items);
	}
	public void setDirty( boolean flag ) {
		this.dirty = flag;
	}
	
	public ThumbnailLoader getSearchSession() {
		return searchSession;
	}
	
	/**
	 * Returns false at the first item over the limit, otherwise true, including for an empty list.
	 * A regular file fails at 4294967295 bytes (2^32 − 1) or more. A directory backed by a File is
	 * listed, each child is wrapped in a FileItem, and the children are checked recursively to any
	 * depth; a null listing counts as empty. A directory that only carries MTP object info goes as
	 * a one-element list to the MTP browser's isWithinSizeLimit.
	 */
	public boolean checkFileSizes( List selection ) {
		FileItem sel;
		File selFolder;
		File[] childFolderList;
		Object selObjectInfo;
		ArrayList list;
		boolean result = true;
		for( int i=0; i<selection.size(); i++ ) {
			sel = (FileItem) selection.get(i);
			if( sel.isRegularFile() ) {
				if( sel.getSize() >= 4294967295L ) return false;
			} else if ( sel.isDirectory() ) {
				if(sel.getFile() != null ) {
					selFolder = sel.getFile();
					list = new ArrayList(); 
					childFolderList = selFolder.listFiles();
					if( childFolderList != null ) {
						for( File file : childFolderList ) {
							list.add( new FileItem( file ) );
						}
					}
					result = checkFileSizes( list );
					if( result == false ) return result;
				} else if ( sel.getObjectInfo() != null ) {
					selObjectInfo = sel.getObjectInfo();
					list = new ArrayList();
					list.add(selObjectInfo);
					result = mtpHost.isWithinSizeLimit(list);
					if( result == false ) return result;
				}
			}
		}
		return result;
	}
	
	public FileManagerSettings getAppSettings() {
		return appSettings;
	}
	
	/**
	 * Copies the holder's items into a new list before calling clearItems, so the caller receives
	 * them and the holder is cleared in one call.
	 */
	public List getClipboardItems() {
		List items = new ArrayList();
		items.addAll( clipboard.getItems() );
		
		clipboard.clearItems();
		
		return items;
	}

	public MtpHostBrowser getMtpHost() {
		return mtpHost;
	}
	
	public boolean isDirty() {
		return dirty;
	}

	/**
	 * Recycles any earlier bitmaps first, then decodes one bitmap per fileIconTypes entry at the
	 * same index, using count as the resource id; entries sharing a resource are still decoded
	 * separately.
	 */
	private void loadFileIcons() {
		recycleFileIcons();
		
		iconBitmaps = new Bitmap[ fileIconTypes.length ];
		for( int i=0; i<fileIconTypes.length; i++ ) {
			iconBitmaps[i] = BitmapFactory.decodeResource( getResources(), fileIconTypes[i].count );
			
			if( fileIconTypes[i].path.equals( "default" )) {
				defaultIcon = BitmapFactory.decodeResource( getResources(), fileIconTypes[i].count );
			}
		}
	}
	
	/**
	 * Recycles and nulls each loaded bitmap, then drops the array; does nothing when no bitmaps
	 * are loaded.
	 */
	private void recycleFileIcons() {
		if( iconBitmaps != null ) {
			for( int i=0; i<iconBitmaps.length; i++ ) {
				if( iconBitmaps[i] != null ) {
					iconBitmaps[i].recycle();
					iconBitmaps[i] = null;
				}
			}
			iconBitmaps = null;
		}
	}

	/**
	 * Drops any earlier array, then loads one Drawable per bookmarkIcons entry, index for index.
	 */
	private void loadBookmarkDrawables() {
		releaseBookmarkDrawables();
		
		bookmarkDrawables = new Drawable[ bookmarkIcons.length ];
		for( int i=0; i<bookmarkIcons.length; i++ ) {
			bookmarkDrawables[i] = getResources().getDrawable( bookmarkIcons[i] );
		}
	}
	
	/**
	 * Exact, case-sensitive match of Build.MODEL against otgBlockedModels; true means OTG is
	 * turned off in onCreate.
	 */
	private boolean isOtgBlockedModel() {
		boolean result = false;
		String modelId = Build.MODEL;
		for( int i=0; i<otgBlockedModels.length; i++ ) {
			if( otgBlockedModels[i].equals(modelId) ) {
				result = true;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Same exact match against mtpBlockedModels, used for the MTP flag.
	 */
	private boolean isMtpBlockedModel() {
		boolean result = false;
		String modelId = Build.MODEL;
		for( int i=0; i<mtpBlockedModels.length; i++ ) {
			if( mtpBlockedModels[i].equals(modelId) ) {
				result = true;
				break;
			}
		}
		return result;
	}

	private void releaseBookmarkDrawables() {
		if( bookmarkDrawables != null ) {
			for( int i=0; i<bookmarkIcons.length; i++ ) {
				if( bookmarkDrawables[i] != null ) {
					bookmarkDrawables[i] = null;
				}
			}
			bookmarkDrawables = null;
		}
	}

	/**
	 * Releases the bookmark drawables and recycles the icon bitmaps before the superclass
	 * finalizer runs.
	 */
	@Override
	protected void finalize() throws Throwable {
		releaseBookmarkDrawables();
		recycleFileIcons();
		super.finalize();
	}

	/**
	 * Icons and drawables load first. Then each static storage flag is set to its resource switch
	 * and-ed with the model blocklist, so a listed model gets false even when the resource says
	 * true. Last, the shared helpers are built with this Application as context.
	 */
	@Override
	public void onCreate() {
		// 최초 실행시 한번만 호출됨
		System.out.println("Application:onCreate");
		super.onCreate();

		// 리소스 로딩
		loadFileIcons();
		loadBookmarkDrawables();

		// 저장장치 사용 가능 여부
		boolean otgAllowed = getApplicationContext().getResources().getBoolean( R.bool.otg_storage );
		if( otgAllowed ) {
			otgAllowed = !isOtgBlockedModel();
		}
		otgStorageEnabled = otgAllowed;

		boolean mtpAllowed = getApplicationContext().getResources().getBoolean( R.bool.mtp_storage );
		if( mtpAllowed ) {
			mtpAllowed = !isMtpBlockedModel();
		}
		mtpStorageEnabled = mtpAllowed;
		
		// 라이브러리 인스턴스 생성
		appSettings = new FileManagerSettings( getApplicationContext() );
		// 검색 엔진
		searchEngine = new SearchEngine2( this );
		// 클립보드 홀더 생성
		clipboard = new SelectedItemsHolder( this );
		// MTP 호스트 브라우저
		mtpHost = new MtpHostBrowser( this );
		// 썸네일 생성기
		searchSession = new ThumbnailLoader( this );
	}

}
