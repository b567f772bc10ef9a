/*
 * Represents one entry shown by the file manager in one of three forms. The first is a local File.
 * The second is a virtual node known only by a path string, which owns a child list. The third is
 * an MTP object built from MtpObjectInfo and tied to an MtpObjectPath node. Flags are stored as
 * bytes so they parcel with writeByte. Media type checks go by extension only, except the 3gp MIME
 * type, which probes the file for a video track. Parcelling keeps the scalar fields and the File
 * but drops objectInfo, path and children.
 */
package com.almero.filemanager.search.engine;

import android.media.MediaMetadataRetriever;
import android.mtp.MtpConstants;
import android.mtp.MtpObjectInfo;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.MimeTypeMap;

import com.almero.filemanager.MimeTypeLookup;
import com.almero.filemanager.mtphost.MtpObjectPath;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileItem implements Parcelable {

	private static byte FLAG_OFF = 0;
	private static byte FLAG_ON = 1;

	private String extension;
	private File file = null;
	private byte selected;
	private byte checked;
	private byte expanded;
	private List children;
	private byte virtual;
	private String virtualPath;
	private byte marked;
	private String thumbPath;
	private byte emptyFolder;
	/**
	 * A single static retriever used by every item, so each call to hasVideoTrack replaces its
	 * data source.
	 */
	private static MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
	/**
	 * Non-null only for items built from MTP info. isDirectory, isRegularFile and getThumbSize
	 * check this first.
	 */
	private MtpObjectInfo objectInfo;
	private int format;
	private int objectHandle;
	private long dateCreated;
	private int thumbSize;
	private MtpObjectPath path;
	private String name;
	private long size;
	private long dateModified;
	
	/**
	 * Parcelable needs this static CREATOR field to rebuild items from a Parcel.
	 */
	public static final Parcelable.Creator CREATOR = new FileItemCreator();
	
	public FileItem(Parcel p){
		readFromParcel(p);
	}
	public FileItem(File f) {
        objectInfo = null;
		this.file = f;
		this.extension = extensionOf(f.getName());
		this.checked = FLAG_OFF;
		this.virtual = FLAG_OFF;
		this.children = null;
		this.expanded = FLAG_OFF;

		this.dateModified = f.lastModified();
		this.name = f.getName();
		this.size = f.length();

        // list() returns null for a plain file, so plain files are also flagged as empty folders.
        String filelist[] = f.list();
        if(filelist ==null || filelist.length == 0){
            this.emptyFolder = FLAG_ON;
        }else
            this.emptyFolder = FLAG_OFF;
	}

	/**
	 * A virtual item has an empty extension, so every media check returns false. Its name stays
	 * null.
	 */
	public FileItem(String path) {
        file =null;
		this.extension = "";
		this.objectInfo = null;
		this.checked = FLAG_OFF;
		this.virtual = FLAG_ON;
		this.virtualPath = path;

		// Only virtual items get a list, so addChild has an effect only on them.
		this.children = new ArrayList();
		this.expanded = FLAG_OFF;
	}

	public FileItem(MtpObjectInfo oInfo, int deviceId, MtpObjectPath path) {
		this.file = null;
		this.objectInfo = oInfo;
		this.format = oInfo.getFormat();
		this.objectHandle = oInfo.getObjectHandle();
		this.dateCreated = oInfo.getDateCreated();
		this.thumbSize = oInfo.getThumbCompressedSize();
		this.path = path;

		this.name = oInfo.getName();
		this.size = FileUtils.toUnsignedLong(oInfo.getCompressedSize());
		this.dateModified = oInfo.getDateModified();
		this.extension = extensionOf(oInfo.getName());
		// Registers this item on its node unless a live item is already stored there.
		this.path.setLastItem(this);
	}

	
	/**
	 * Must read the fields in exactly the order writeToParcel writes them. The MTP object info and
	 * path cannot be parcelled, so after unparcelling they are null.
	 */
	private void readFromParcel(Parcel p){
		
		this.selected = p.readByte();
		// Reads back the File written by writeValue. The class loader lets the Parcel rebuild the
		// object.
		this.file = (File) p.readValue(FileItem.class.getClassLoader());
		this.extension = p.readString();
		this.virtualPath = p.readString();
		this.checked = p.readByte();
		this.marked = p.readByte();
		this.thumbPath = p.readString();
		this.emptyFolder = p.readByte();
		this.virtual = p.readByte();
		this.expanded = p.readByte();
		this.name = p.readString();
		this.size = p.readLong();
		this.dateModified = p.readLong();
		this.format = p.readInt();
		this.objectHandle = p.readInt();
		this.dateCreated = p.readLong();
		this.thumbSize = p.readInt();
	}

	/**
	 * Any non-null value for the has-video key counts as true. A RuntimeException from the
	 * retriever, such as one from a null file, gives false.
	 */
	private boolean hasVideoTrack(File f) {
		try {
			metadataRetriever.setDataSource(f.getAbsolutePath());
			String hasVideo = metadataRetriever
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
			if (hasVideo != null) {
				return true;
			} else {
				return false;
			}
		} catch (RuntimeException ex) {
			return false;
		}
	}

	/**
	 * "a.tar.gz" gives "gz", ".bashrc" gives "bashrc", and "README" gives "".
	 */
	public static String extensionOf(String file) {
		String extension;

		int lastDot = file.lastIndexOf(".");
		if (lastDot != -1) {
			extension = file.substring(lastDot + 1, file.length());
		} else {
			extension = "";
		}
		return extension;
	}

	/**
	 * Cuts the path at the last slash and checks for a dot anywhere before it. Both
	 * "/sdcard/.x/a.jpg" and "/sdcard/my.pics/a.jpg" give true. Needs a local file.
	 */
	public boolean isInHiddenDirectory() {
		String parentPath = file.getAbsolutePath();
		parentPath = parentPath.substring(0, parentPath.lastIndexOf("/"));
		return (parentPath.contains("."));
	}

	/**
	 * Only the handle and creation date are refreshed. The name, size, format and objectInfo keep
	 * their constructor values.
	 */
	public void updateFromInfo(MtpObjectInfo oInfo) {
		if (this.objectHandle != oInfo.getObjectHandle()
				|| this.dateCreated != oInfo.getDateCreated()) {
			this.objectHandle = oInfo.getObjectHandle();
			this.dateCreated = oInfo.getDateCreated();
		}
	}

	public void addChild(FileItem child) {
		if (this.children != null) {
			this.children.add(child);
		}
	}

	public void setThumbPath(String path) {
		this.thumbPath = path;
	}

	public void setEmptyFolder(boolean empty) {

		if (empty == true) {
			this.emptyFolder = FLAG_ON;
		} else {
			this.emptyFolder = FLAG_OFF;
		}
	}

	public boolean isEmptyFolder() {
		return (this.emptyFolder == FLAG_ON) ? true : false;
	}

	public String getThumbPath() {
		return this.thumbPath;
	}

	// [S]Setter

	public void setVirtualPath(String path) {
		this.virtualPath = path;
	}

	public void setExpanded(boolean expanded) {
		if (expanded == true) {
			this.expanded = FLAG_ON;
		} else {
			this.expanded = FLAG_OFF;
		}
	}
	
	

	// [S]Getter

	public Long getSize() {
		return this.size;
	}

	public void setSelected(boolean selected) {
		if (selected == true) {
			this.selected = FLAG_ON;
		} else {
			this.selected = FLAG_OFF;
		}
	}

	public String getName() {
		return this.name;
	}

	public void setChecked(boolean checked) {
		if (checked == true) {
            this.checked = FLAG_ON;
        } else {
            this.checked = FLAG_OFF;
        }
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getExtension() {
		return this.extension;
	}
	


	public void setMarked(boolean marked) {
		if (marked == true) {
			this.marked = FLAG_ON;
		} else {
			this.marked = FLAG_OFF;
		}
	}

	public Long getDateModified() {
		return this.dateModified;
	}

	public File getFile() {
		return this.file;
	}

	public String getVirtualPath() {
		return this.virtualPath;
	}

	public List getChildren() {
		return this.children;
	}

	public MtpObjectInfo getObjectInfo() {
		return this.objectInfo;
	}

	public MtpObjectPath getPath() {
		return this.path;
	}

	/**
	 * Reads objectInfo rather than the thumbSize field, so it returns 0 after unparcelling.
	 */
	public int getThumbSize() {
		return (objectInfo != null) ? objectInfo.getThumbCompressedSize() : 0;
	}

	public int getObjectHandle() {
		return this.objectHandle;
	}

	// [S]getType

	public boolean isExpanded() {
        return (this.expanded == FLAG_ON) ? true : false;
    }
    public boolean isVirtual() {
        return (this.virtual == FLAG_ON) ? true :false;
    }
	public boolean isAudio() {
		if (extension.equalsIgnoreCase("mp3")
				|| extension.equalsIgnoreCase("m4a")
				|| extension.equalsIgnoreCase("wav")
				|| extension.equalsIgnoreCase("ogg")
				|| extension.equalsIgnoreCase("mid")
				|| extension.equalsIgnoreCase("flac")
				|| extension.equalsIgnoreCase("xmf")
				|| extension.equalsIgnoreCase("mxmf")
				|| extension.equalsIgnoreCase("aac")
				|| extension.equalsIgnoreCase("AMR")
				|| extension.equalsIgnoreCase("AWB")
				|| extension.equalsIgnoreCase("QCP")
				|| extension.equalsIgnoreCase("MKA")
				|| extension.equalsIgnoreCase("3GPA")
				|| extension.equalsIgnoreCase("AC3")
				|| extension.equalsIgnoreCase("QCP")
				|| extension.equalsIgnoreCase("EC3")
				|| extension.equalsIgnoreCase("DTS")
				|| extension.equalsIgnoreCase("DTSHD")
				|| extension.equalsIgnoreCase("CPT")
				|| extension.equalsIgnoreCase("DCF")
				|| extension.equalsIgnoreCase("AK3G")
				|| extension.equalsIgnoreCase("midi")
				|| extension.equalsIgnoreCase("SMF")
				|| extension.equalsIgnoreCase("IMY")
				|| extension.equalsIgnoreCase("WMA")
				|| extension.equalsIgnoreCase("SPMID")) {
			return true;
		} else
			return false;
	}

	public boolean isImage() {
		if (extension.equalsIgnoreCase("jpg")
				|| extension.equalsIgnoreCase("gif")
				|| extension.equalsIgnoreCase("png")
				|| extension.equalsIgnoreCase("bmp")
				|| extension.equalsIgnoreCase("jpeg")
				|| extension.equalsIgnoreCase("tiff")
				|| extension.equalsIgnoreCase("tif")) {
			return true;
		} else
			return false;
	}

	/**
	 * DCF and AK3G are also in isAudio's list, so both checks return true for them.
	 */
	public boolean isVideo() {
		if (extension.equalsIgnoreCase("3gp") || extension.equalsIgnoreCase("m4v")
				|| extension.equalsIgnoreCase("wmv") || extension.equalsIgnoreCase("mp4")
				|| extension.equalsIgnoreCase("mkv") || extension.equalsIgnoreCase("avi")
				|| extension.equalsIgnoreCase("skm") || extension.equalsIgnoreCase("ts")
				|| extension.equalsIgnoreCase("divx") || extension.equalsIgnoreCase("k3g")
				|| extension.equalsIgnoreCase("flv")|| extension.equalsIgnoreCase("3GPP")
				|| extension.equalsIgnoreCase("3G2") || extension.equalsIgnoreCase("3GPP2")
				|| extension.equalsIgnoreCase("asf")	|| extension.equalsIgnoreCase("DCF")
				|| extension.equalsIgnoreCase("AK3G") || extension.equalsIgnoreCase("MPEG")
				|| extension.equalsIgnoreCase("MPG") || extension.equalsIgnoreCase("webm")) 
		{
			return true;
		} else
			return false;
	}

	// [S]is state

	public boolean isDirectory() {
        // Virtual items are never directories. An MTP item is a directory when its format is an
        // association.
        boolean isDirectory = false;

		if (objectInfo != null) {
			// MTP object
			isDirectory = (format == MtpConstants.FORMAT_ASSOCIATION) ? true : false;
        } else {
          //local object
         if(virtual != FLAG_ON){
             isDirectory = file.isDirectory();
         }
        }
        return isDirectory;
	}

	/**
	 * For MTP items, any format other than an association counts as a regular file.
	 */
	public boolean isRegularFile() {
        boolean isRegularFile =false;

        if (objectInfo != null) {
			isRegularFile = (format != MtpConstants.FORMAT_ASSOCIATION) ? true : false;
        } else {
            isRegularFile = file.isFile();
        }

        return  isRegularFile;
	}

    public boolean canRead() {
        return  file.canRead();
    }

	/**
	 * Always false for MTP and virtual items, which have no File.
	 */
	public boolean exists() {
		return (file != null) ? file.exists() : false;
	}

	public boolean isSelected() {
		return (this.selected == FLAG_ON) ? true : false;
	}

	public boolean hasExtension() {
		return extension != null && extension.length() > 0;
	}

	public boolean isMediaFile() {
		return isAudio() || isImage() || isVideo();
	}
	
	/**
	 * The fields must be written in the same order readFromParcel reads them. The flag argument is
	 * not used.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flag){
		
		dest.writeByte(this.selected);
		dest.writeValue(this.file);
		dest.writeString(this.extension);
		dest.writeString(this.virtualPath);
		dest.writeByte(this.checked);
		dest.writeByte(this.marked);
		dest.writeString(this.thumbPath);
		dest.writeByte(this.emptyFolder);
		dest.writeByte(this.virtual);
		dest.writeByte(this.expanded);
		dest.writeString(this.name);
		dest.writeLong(this.size);
		dest.writeLong(this.dateModified);
		dest.writeInt(this.format);
		dest.writeInt(this.objectHandle);
		dest.writeLong(this.dateCreated);
		dest.writeInt(this.thumbSize);
	}

	public boolean isChecked(){
		// Compares against 1, the value of FLAG_ON.
		return (checked == 1) ? true : false;
	}
	
	public boolean isMarked() {
        return this.marked == FLAG_ON ? true : false;
    }

	/**
	 * Every extension in the video list below maps to "video/3gpp", so "mkv" gives "video/3gpp".
	 */
	public String getMimeType() {
		String MIMEType;

		// A 3gp file may hold audio only, so look for a video track.
		if (extension.equalsIgnoreCase("3gp")) {
			// An MTP item has no File. The retriever fails on it, the exception is caught, and
			// such items get "audio/3gpp".
			if (hasVideoTrack(file)) {
				MIMEType = "video/3gpp";
			} else {
				MIMEType = "audio/3gpp";
			}
		} 
		else if (extension.equalsIgnoreCase("m4v") || 
			extension.equalsIgnoreCase("wmv") ||
			extension.equalsIgnoreCase("mp4") ||
			extension.equalsIgnoreCase("mkv") ||
			extension.equalsIgnoreCase("avi") ||
			extension.equalsIgnoreCase("skm") ||
			extension.equalsIgnoreCase("ts")  ||
			extension.equalsIgnoreCase("divx")||
			extension.equalsIgnoreCase("k3g") ||
			extension.equalsIgnoreCase("flv") ||
			extension.equalsIgnoreCase("3GPP") ||
			extension.equalsIgnoreCase("3G2") ||
			extension.equalsIgnoreCase("3GPP2")||
			extension.equalsIgnoreCase("asf")||
			extension.equalsIgnoreCase("DCF")||
			extension.equalsIgnoreCase("AK3G")||
			extension.equalsIgnoreCase("MPEG")||
			extension.equalsIgnoreCase("MPG") ||
			extension.equalsIgnoreCase("webm")) {
			MIMEType = "video/3gpp";
		} 
		else if (extension.equalsIgnoreCase("hwp")) {
			MIMEType = "application/x-hwp";
		}  
		else {
			MIMEType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
					extension.toLowerCase());
			if (MIMEType == null) {
				// fall back to the application's own extension table
				MIMEType = MimeTypeLookup.getMimeType(extension
						.toLowerCase());
			}
		}

		// Returns an empty string when no table knows the extension.
		if (MIMEType == null)
			MIMEType = "";
		return MIMEType;
	}
}
