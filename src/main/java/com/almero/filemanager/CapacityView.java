/*
 * Shows the capacity of each storage volume in a dialog over an otherwise blank activity: internal
 * storage, a second external volume, OTG storage and the storages of an MTP device listed by
 * MtpHostBrowser. showCapacityDialog inflates the layout and binds every view field through
 * findViews, and refreshAll can only run after that because it writes into those fields.
 * refreshAll reads the mount states, shows or hides each row, and fills the rows through
 * updateStorage for local volumes and updateMtpStorage for MTP ones. onResume registers receivers
 * for media and USB-detach broadcasts and refreshes again, and onPause unregisters them. The
 * static getters compute byte counts from StatFs block figures, and formatSize and
 * formatSizeCompact turn those counts into unit strings.
 */
package com.almero.filemanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import device.os.Environment;
import android.os.StatFs;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.almero.filemanager.mtphost.MtpHostBrowser;
import com.almero.filemanager.mtphost.MtpStorage;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Collection;

public class CapacityView extends Activity {

	private LinearLayout mainLayout = null;
	private TextView internalCapacity = null;
	private TextView externalCapacity = null;
	private TextView otgCapacity = null;
	
	private TextView internalUsed = null;
	private TextView externalUsed = null;
	private TextView otgUsed = null;
	
	private TextView internalRemain = null;
	private TextView externalRemain = null;
	private TextView otgRemain = null;
	
	private ProgressBar internalProgress = null;
	private ProgressBar externalProgress = null;
	private ProgressBar otgProgress = null;	
	
	private LinearLayout otgLayout = null;
	
	/**
	 * Mount states cached by refreshAll and read by updateStorage cases 1 and 2. otgState is only
	 * re-read while Global.isStorageEnabled(0) holds; otherwise it keeps its last value.
	 */
	private String externalState = null;
	private String otgState = null;
	
	private ImageView internalIcon = null;
	private ImageView externalIcon = null;
	
	LinearLayout mtpHostLayout = null;
	
	private LinearLayout internalLayout = null;
	private LinearLayout externalLayout = null;
	
	LinearLayout mtpHostInternalLayout = null;
	LinearLayout mtpHostSdcardLayout = null;
	
	private TextView internalMtpCapacity = null;
	private TextView internalMtpUsed = null;
	private TextView internalMtpRemain = null;
	private TextView internalMtpName = null;
	private ProgressBar internalMtpProgress = null;
	private LinearLayout internalMtpCapacityLayout = null;
	private ImageView internalMtpIcon = null;
	
	private TextView externalMtpCapacity = null;
	private TextView externalMtpUsed = null;
	private TextView externalMtpRemain = null;
	private TextView externalMtpName = null;
	private ProgressBar externalMtpProgress = null;
	private LinearLayout externalMtpCapacityLayout = null;
	private ImageView externalMtpIcon = null;
	
	private View internalVsSdSeparator = null;
	private View otgSeparator = null;
	View mtpVsFmSeparator = null;
	private View mtpStorageSeparator = null;
	
	// Refresh the view when storage is mounted/removed or a USB device is detached
	BroadcastReceiver mediaReceiver = new StorageStateReceiver(this);
	BroadcastReceiver usbReceiver = new UsbDetachReceiver(CapacityView.this);
	
	/**
	 * Picks the unit as the floor of log base 1024 of size, then prints size divided by 1024 to
	 * that power with at most one decimal. Example: 1536 gives a log ratio of about 1.06, so group
	 * 1, and 1536/1024 = 1.5 prints as "1.5 KB"; 1023 stays in group 0 as "1,023 B". Zero and
	 * negative sizes return "0 B" early, which also keeps log10 from getting non-positive input.
	 * The units table covers groups 0 to 4.
	 */
	public static String formatSize(long size) {
		if (size <= 0) {
			return "0 B";
		}

		String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
		int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
		
		return new DecimalFormat("#,##0.#").format(size / Math.pow(1024,
				digitGroups)) + " " + units[digitGroups];
	}
	
	/**
	 * pram selects the row: 0 is internal, 1 is the second external volume, 2 is OTG, and any
	 * other value does nothing. The percentage uses integer division, so fractions are truncated.
	 * Example: 3 GB used of 64 GB gives 300/64 = 4, which the floor below then raises to 5 so the
	 * bar stays visible.
	 */
	private void updateStorage(int pram){
		long usedPercent = 0;
		// The internal figures are read for every pram value before the switch; cases 1 and 2
		// overwrite usedPercent with their own volume's ratio.
		long internalUsedSize = getInternalUsedSize();
		usedPercent = 100 * internalUsedSize / getInternalTotalSize();
		
		switch(pram){
			case 0:
				internalCapacity.setText(formatSize(getInternalTotalSize()));
				internalUsed.setText(this.getString(R.string.used)+": "+formatSize(internalUsedSize));
				internalRemain.setText(this.getString(R.string.free)+": "+formatSize(getInternalFreeSize()));
				
				/*Progress is shown as at least 5*/
				if(usedPercent < 5) {
                   usedPercent = 5;
                }
				internalProgress.setProgress((int)usedPercent);
				break;
			case 1:
				/*If external storage was removed, do not update external view*/
				if(Environment.MEDIA_MOUNTED.equals(externalState)){
					long size = getExternalUsedSize();
					usedPercent = 100 * size / getExternalTotalSize();
					externalCapacity.setText(formatSize(getExternalTotalSize()));
					externalUsed.setText(this.getString(R.string.used)+": "+formatSize(size));
					externalRemain.setText(this.getString(R.string.free)+": "+formatSize(getExternalFreeSize()));
					
					/*Progress is shown as at least 5*/
					if(usedPercent < 5) {
                       usedPercent = 5;
                    }
					externalProgress.setProgress((int)usedPercent);
				}
				break;
				
			case 2:
				// The OTG row needs both the feature check and a mounted state, and that state
				// comes from refreshAll's last read.
				if(Global.isStorageEnabled(0)){
					if(Environment.MEDIA_MOUNTED.equals(otgState)) {
						long otgSize = getOtgUsedSize();
						usedPercent = 100 * otgSize / getOtgTotalSize();
						otgCapacity.setText(formatSize(getOtgTotalSize()));
						otgUsed.setText(this.getString(R.string.used)+": "+formatSize(otgSize));
						otgRemain.setText(this.getString(R.string.free)+": "+formatSize(getOtgFreeSize()));
						/*Progress is shown as at least 5*/
						if(usedPercent < 5) {
                           usedPercent = 5;
                        }
						otgProgress.setProgress((int)usedPercent);
					}
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * Looks up every view in the dialog's inflated layout v, not in the activity's content view.
	 * An id that is absent from that layout leaves its field null.
	 */
	private void findViews(View v) {
		mainLayout = (LinearLayout)v.findViewById(R.id.main_layout);
		
		internalCapacity = (TextView)v.findViewById(R.id.tv_internal_catacity);
		
		internalUsed = (TextView)v.findViewById(R.id.tv_internal_used);
		internalRemain = (TextView)v.findViewById(R.id.tv_internal_remain);
		
		internalProgress = (ProgressBar)v.findViewById(R.id.internal_pgbar);
		
		externalUsed = (TextView)v.findViewById(R.id.tv_external_used);
		externalRemain = (TextView)v.findViewById(R.id.tv_external_remain);
		externalCapacity = (TextView)v.findViewById(R.id.tv_external_catacity);
		externalProgress = (ProgressBar)v.findViewById(R.id.external_pgbar);	
		
		otgUsed = (TextView)v.findViewById(R.id.tv_otg_used);
		otgRemain = (TextView)v.findViewById(R.id.tv_otg_remain);
		otgCapacity = (TextView)v.findViewById(R.id.tv_otg_catacity);
		otgProgress = (ProgressBar)v.findViewById(R.id.otg_pgbar);	
		
		otgLayout = (LinearLayout)v.findViewById(R.id.layout_otg_sd);
		
		internalIcon = (ImageView)v.findViewById(R.id.internal);
		externalIcon = (ImageView)v.findViewById(R.id.external);
		/*MTP host storage info*/
		mtpHostLayout = (LinearLayout)v.findViewById(R.id.layout_mtp_host);
		
		internalLayout = (LinearLayout)v.findViewById(R.id.layout_internal);
		externalLayout = (LinearLayout)v.findViewById(R.id.layout_external);
		
		mtpHostInternalLayout = (LinearLayout)v.findViewById(R.id.layout_mtp_host_internal);
		mtpHostSdcardLayout = (LinearLayout)v.findViewById(R.id.layout_mtp_host_sdcard);
		
		internalMtpCapacity = (TextView)v.findViewById(R.id.tv_internal_mtp_catacity);
		internalMtpUsed = (TextView)v.findViewById(R.id.tv_internal_mtp_used);
		internalMtpRemain = (TextView)v.findViewById(R.id.tv_internal_mtp_remain);
		internalMtpName = (TextView)v.findViewById(R.id.tv_internal_mtp_name);
		internalMtpProgress = (ProgressBar)v.findViewById(R.id.internal_mtp_pgbar);
		internalMtpCapacityLayout = (LinearLayout)v.findViewById(R.id.internal_mtp_capacity_layout);
		internalMtpIcon = (ImageView)v.findViewById(R.id.internal_mtp);
		
		externalMtpCapacity = (TextView)v.findViewById(R.id.tv_external_catacity_mtp);
		externalMtpUsed = (TextView)v.findViewById(R.id.tv_external_used_mtp);
		externalMtpRemain = (TextView)v.findViewById(R.id.tv_external_remain_mtp);
		externalMtpName = (TextView)v.findViewById(R.id.tv_external_mtp_name);
		externalMtpProgress = (ProgressBar)v.findViewById(R.id.external_pgbar_mtp);
		externalMtpCapacityLayout = (LinearLayout)v.findViewById(R.id.external_capacity_layout_mtp);
		externalMtpIcon = (ImageView)v.findViewById(R.id.external_mtp);
		
		internalVsSdSeparator = v.findViewById(R.id.internal_vs_sd_separater);
		otgSeparator = v.findViewById(R.id.otg_separater);
		mtpVsFmSeparator = v.findViewById(R.id.mtp_vs_fm_separater);
		mtpStorageSeparator = v.findViewById(R.id.mtp_storage_separater);
	}
	
	/**
	 * Used space is the storage's maximum capacity minus its reported free space. Example: 32 GB
	 * maximum with 8 GB free gives 24 GB used and 100*24/32 = 75%. Unlike the local rows, no 5%
	 * floor is applied. Id 65537 fills the internal MTP row and any other id fills the SD card
	 * row, so when there are several non-65537 storages, the last one written wins.
	 */
	private void updateMtpStorage(MtpStorage mtpStorage) {
		long used = 0;
		long usedPercent = 0;
		
		used = mtpStorage.getMaxCapacity() - mtpStorage.getFreeSpace();
		long max = mtpStorage.getMaxCapacity();
		// A device that has gone reports 0: the bar then stays empty.
		usedPercent = (max > 0) ? 100 * used / max : 0;
		
		// 65537 identifies the internal storage of the MTP device
		if (mtpStorage.getStorageId() == 65537) {
			internalMtpName.setText(mtpStorage.getDeviceDescription());
			internalMtpCapacity.setText(formatSize(mtpStorage.getMaxCapacity()));
			internalMtpRemain.setText(this.getString(R.string.free) + ": "
					+ formatSize(mtpStorage.getFreeSpace()));
			internalMtpUsed.setText(this.getString(R.string.used) + ": "
					+ formatSize(used));
			internalMtpProgress.setProgress((int) usedPercent);
		} else {
			externalMtpName.setText(mtpStorage.getDeviceDescription());
			externalMtpCapacity.setText(formatSize(mtpStorage.getMaxCapacity()));
			externalMtpRemain.setText(this.getString(R.string.free) + ": "
					+ formatSize(mtpStorage.getFreeSpace()));
			externalMtpUsed.setText(this.getString(R.string.used) + ": "
					+ formatSize(used));
			externalMtpProgress.setProgress((int) usedPercent);
		}
	}
	
	/**
	 * Size of the file system holding the directory from Environment.getExternalStorageDirectory,
	 * computed as block count times block size in long arithmetic.
	 */
	public static long getInternalTotalSize() {
		final File path = Environment.getExternalStorageDirectory();
		final StatFs stat = new StatFs(path.getPath());
		
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		return totalBlocks * blockSize;
	}
	
	/**
	 * Works like formatSize, but below GB it prints whole numbers and moves up one unit once the
	 * value would reach four digits. Example: 1,048,000 bytes lands in group 1 as 1023.4 KB;
	 * because that is at least 1000, the group becomes 2, and 1048000/1048576 ≈ 0.9995 prints as
	 * "1 MB". From GB upward one decimal is kept.
	 */
	public static String formatSizeCompact(long size) {
		if (size <= 0) {
			return "0 B";
		}

		String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
		int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
		if (digitGroups < 3 && size / Math.pow(1024, digitGroups) >= 1000) {
			++digitGroups;
		}

		if (digitGroups < 3)
		{
			return new DecimalFormat("#,##0").format(size / Math.pow(1024,
					digitGroups)) + " " + units[digitGroups];	
		}
		else
		{
			return new DecimalFormat("#,##0.#").format(size / Math.pow(1024,
					digitGroups)) + " " + units[digitGroups];	
		}
	}

	/**
	 * Same block arithmetic on the second external volume's directory. In this class it is only
	 * reached after refreshAll has found that volume mounted.
	 */
	public static long getExternalTotalSize() {
		final File path = new File(Environment.get2ndExternalStorageDirectory().getPath());
		final StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		return totalBlocks * blockSize;
	}

	/**
	 * Returns 0 when Global.isStorageEnabled(0) is false, without touching the OTG path.
	 */
	public static long getOtgTotalSize() {
		long blockSize=0;
		long totalBlocks=0;
		if(Global.isStorageEnabled(0)){
			final File path = new File(Environment.getOTGStorageDirectory().getPath());
			final StatFs stat = new StatFs(path.getPath());
			blockSize = stat.getBlockSize();
			totalBlocks = stat.getBlockCount();
		}
		
		return totalBlocks * blockSize;
	}
	
	/**
	 * Returns 0 when the OTG feature is off, because both operands are then 0.
	 */
	public static long getOtgUsedSize() {		
		return getOtgTotalSize() - getOtgFreeSize();
	}
	
	/**
	 * Scans the MTP storage map for id 65537 and returns the first match's capacity, or 0 when the
	 * map has no such storage.
	 */
	public static long getMtpInternalTotalSize() {
		for (MtpStorage mtpStorage : (Collection<MtpStorage>) MtpHostBrowser.getStorageMap().values()) {
			if (mtpStorage.getStorageId() == 65537) {
				return mtpStorage.getMaxCapacity();
			}
		}
		return 0;
	}
	
	public static long getMtpInternalUsedSize() {
		for (MtpStorage mtpStorage : (Collection<MtpStorage>) MtpHostBrowser.getStorageMap().values()) {
			if (mtpStorage.getStorageId() == 65537) {
				return mtpStorage.getMaxCapacity() - mtpStorage.getFreeSpace();
			}
		}
		return 0;
	}
	
	/**
	 * Returns the first storage whose id is not 65537, so with several such storages the result
	 * depends on the map's iteration order. Returns 0 when there is none.
	 */
	public static long getMtpExternalTotalSize() {
		for (MtpStorage mtpStorage : (Collection<MtpStorage>) MtpHostBrowser.getStorageMap().values()) {
			if (mtpStorage.getStorageId() != 65537) {
				return mtpStorage.getMaxCapacity();
			}
		}
		return 0;
	}
	
	public static long getMtpExternalUsedSize() {
		for (MtpStorage mtpStorage : (Collection<MtpStorage>) MtpHostBrowser.getStorageMap().values()) {
			if (mtpStorage.getStorageId() != 65537) {
				return mtpStorage.getMaxCapacity() - mtpStorage.getFreeSpace();
			}
		}
		return 0;
	}
	
	/**
	 * getAvailableBlocks counts the blocks usable by applications, so blocks reserved for the
	 * system end up counted as used by getInternalUsedSize.
	 */
	public static long getInternalFreeSize() {
		final File path = new File(Environment.getExternalStorageDirectory().getPath());
		final StatFs stat = new StatFs(path.getPath());
		
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize;
	}

	/**
	 * Each operand makes its own StatFs read, so total and free come from two separate snapshots.
	 */
	public static long getInternalUsedSize() {		
		return getInternalTotalSize() - getInternalFreeSize();
	}

	
	public static long getExternalFreeSize() {
		final File path = new File(Environment.get2ndExternalStorageDirectory().getPath());
		final StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize;
	}
	
	public static long getExternalUsedSize() {		
		return getExternalTotalSize() - getExternalFreeSize();
	}

	public static long getOtgFreeSize() {
		long blockSize=0;
		long availableBlocks=0;
		if(Global.isStorageEnabled(0)){
			final File path = new File(Environment.getOTGStorageDirectory().getPath());
			final StatFs stat = new StatFs(path.getPath());
			blockSize = stat.getBlockSize();
			availableBlocks = stat.getAvailableBlocks();
		}
		
		return availableBlocks * blockSize;
	}	
	
	/**
	 * Inflates capacity_fm with no parent and binds the fields before show, so the refreshAll call
	 * in onCreate finds them set. setCancelable(false) stops back presses and outside touches from
	 * dismissing the dialog, which leaves closing to CapacityCloseListener and
	 * CapacityKeyListener.
	 */
	private void showCapacityDialog(){
		LayoutInflater factory = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = factory.inflate(R.layout.capacity_fm, null);
		AlertDialog.Builder capacityDialog = new AlertDialog.Builder(this);
		capacityDialog.setTitle(R.string.capacity);
		findViews(view);
		capacityDialog.setPositiveButton(getString(R.string.ok),
				new CapacityCloseListener(this));
		capacityDialog.setCancelable(false);
		capacityDialog.setOnKeyListener(new CapacityKeyListener(this));
		
		capacityDialog.setView(view);
		
		capacityDialog.show();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A bare View is set as the content, so nothing is shown behind the dialog.
		View view = new View(CapacityView.this);
		setContentView(view);
		showCapacityDialog();
		// Must run after showCapacityDialog because it writes into the fields that findViews just
		// set. onResume calls it a second time.
		refreshAll();
	}

	@Override
	protected void onDestroy() {
		if (mainLayout != null) {
			mainLayout = null;
		}
		
		if (internalCapacity != null) {
			internalCapacity = null;
		}
		
		if (externalCapacity != null) {
			externalCapacity = null;
		}
		
		if (otgCapacity != null) {
			otgCapacity = null;
		}
		
		if (internalUsed != null) {
			internalUsed = null;
		}
		
		if (externalUsed != null) {
			externalUsed = null;
		}
		
		if (otgUsed != null) {
			otgUsed = null;
		}
		
		if (internalRemain != null) {
			internalRemain = null;
		}
		
		if (externalRemain != null) {
			externalRemain = null;
		}
		
		if (otgRemain != null) {
			otgRemain = null;
		}
		
		if (internalProgress != null) {
			internalProgress = null;
		}

		if (externalProgress != null) {
			externalProgress = null;
		}
		
		if (otgProgress != null) {
			otgProgress = null;
		}
		
		if (otgLayout != null) {
			otgLayout = null;
		}
		
		if(externalState != null){
			externalState = null;
		}
		
		if(otgState != null){
			otgState = null;
		}
		
		if(internalIcon != null){
			internalIcon = null;
		}
		
		if(externalIcon != null){
			externalIcon = null;
		}
		ViewUnbinder.unbind(getWindow().getDecorView());
		System.gc();
		
		super.onDestroy();
	}	
		
	@Override
	protected void onPause() {
		super.onPause();
		
		// Pairs with the registrations in onResume: each receiver is registered once per resume
		// and removed once per pause.
		unregisterReceiver(mediaReceiver);
		unregisterReceiver(usbReceiver);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		IntentFilter iF = new IntentFilter();
		iF.addAction(Intent.ACTION_MEDIA_MOUNTED);
        iF.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        iF.addAction(Intent.ACTION_MEDIA_REMOVED);
        iF.addAction(Intent.ACTION_MEDIA_EJECT);
        // Media mount broadcasts carry a file: data URI, and an IntentFilter that has actions but
        // no data scheme does not match intents with data. Without this line the receiver would
        // get none of these broadcasts.
        iF.addDataScheme("file");
        registerReceiver(mediaReceiver, iF);
        
        // USB detach gets its own filter because its intent has no file: data and would not match
        // the scheme-restricted filter above.
        IntentFilter usbF = new IntentFilter();
        usbF.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");
        registerReceiver(usbReceiver, usbF);
        // Refreshes after registering, so changes made while paused show up.
        refreshAll();
	}

	/**
	 * The internal row is always filled. The external and OTG rows and their separators are shown
	 * only when mounted, and their contents are filled only then, so a hidden row keeps whatever
	 * text it last had.
	 */
	public void refreshAll(){
		externalState = Environment.get2ndExternalStorageState();
		if(Global.isStorageEnabled(0)){
			otgState = Environment.getOTGStorageState();
		}
		
		updateStorage(0);
		
		/*Hide external views if external storage was removed*/
		if(Environment.MEDIA_MOUNTED.equals(externalState)){
			externalLayout.setVisibility(View.VISIBLE);
			internalVsSdSeparator.setVisibility(View.VISIBLE);
			updateStorage(1);
		} else {
			externalLayout.setVisibility(View.GONE);
			internalVsSdSeparator.setVisibility(View.GONE);
		}
		
		
		/*Hide OTG views if OTG storage was removed*/
		if(Global.isStorageEnabled(0)){
			if(Environment.MEDIA_MOUNTED.equals(otgState)) {
				otgLayout.setVisibility(View.VISIBLE);
				otgSeparator.setVisibility(View.VISIBLE);
				updateStorage(2);
			} else {
				otgSeparator.setVisibility(View.GONE);
				otgLayout.setVisibility(View.GONE);
			}
		} else {
			otgSeparator.setVisibility(View.GONE);
			otgLayout.setVisibility(View.GONE);
		}
		
		/*Show storages of a connected MTP device*/
		if (MtpHostBrowser.getStorageMap().size() > 0) {
			mtpVsFmSeparator.setVisibility(View.VISIBLE);
			mtpHostLayout.setVisibility(View.VISIBLE);
			// Both MTP rows and their separator are hidden first, then shown again only for the storage types present
			// in the map.
			mtpHostInternalLayout.setVisibility(View.GONE);
			mtpHostSdcardLayout.setVisibility(View.GONE);
			mtpStorageSeparator.setVisibility(View.GONE);
			// Each storage updates its own row. Storage 65537 also reveals the separator between
			// the two MTP rows.
			for (MtpStorage mtpStorage : (Collection<MtpStorage>) MtpHostBrowser.getStorageMap().values()) {
				if (mtpStorage.getStorageId() == 65537) {
					mtpHostInternalLayout.setVisibility(View.VISIBLE);
					mtpStorageSeparator.setVisibility(View.VISIBLE);
				} else {
					mtpHostSdcardLayout.setVisibility(View.VISIBLE);
				}
				updateMtpStorage(mtpStorage);
			}
		} else {
			mtpVsFmSeparator.setVisibility(View.GONE);
			mtpHostLayout.setVisibility(View.GONE);
			mtpHostInternalLayout.setVisibility(View.GONE);
			mtpHostSdcardLayout.setVisibility(View.GONE);
		}
	}
}
