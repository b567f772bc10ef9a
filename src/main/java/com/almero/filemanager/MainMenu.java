/*
 * Home screen of the file manager. Category buttons open MainView filtered by a collection name,
 * or open the recent or favorites screens, and the menu leads to search, settings and capacity. A
 * panel of up to four rows shows used and total space per storage, refilled by updateStorageInfo
 * on every onResume. onResume also registers the media and USB receivers that onPause unregisters,
 * so the two must stay paired. onCreate consumes two boolean intent extras and writes them back as
 * false: one opens favorites at once, the other is held until onResume forwards to MainView.
 */
package com.almero.filemanager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import device.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.almero.filemanager.mtphost.MtpHostBrowser;

import java.util.Set;

public class MainMenu extends Activity implements View.OnClickListener {
	private Menu mOptionsMenu;
	
	private TextView line1Text;
	private TextView line2Text;
	private TextView line3Text;
	private TextView line4Text;
	private TextView line1UsedSize;
	private TextView line2UsedSize;
	private TextView line3UsedSize;
	private TextView line4UsedSize;
	private TextView line1TotalSize;
	private TextView line2TotalSize;
	private TextView line3TotalSize;
	private TextView line4TotalSize;
	private LinearLayout line1Layout;
	private LinearLayout line2Layout;
	private LinearLayout line3Layout;
	private LinearLayout line4Layout;
	private RelativeLayout line2Space;
	private RelativeLayout line3Space;
	private RelativeLayout line4Space;

	/**
	 * The Application object, cast in onCreate; its MTP browser feeds the MTP rows and the check
	 * toast.
	 */
	private Global app;

	/**
	 * One Toast kept across calls so repeated taps reuse a single instance.
	 */
	private Toast toast;
	
	/**
	 * Read from the launching intent in onCreate and cleared in onResume once the forward to
	 * MainView has started.
	 */
	private boolean mtpHostStarted = false;
	/**
	 * In this class it is assigned only in showMtpCheckToast, so it stays null until the first
	 * such call.
	 */
	public MtpHostBrowser mtpHost;

	/**
	 * Receivers for media mount and USB detach events.
	 */
	BroadcastReceiver mediaReceiver = new MediaMountReceiver2( this );
	/**
	 * Both receivers take this activity. They are registered in onResume and unregistered in
	 * onPause; unregisterReceiver on a receiver that is not registered throws, so the calls must
	 * stay balanced.
	 */
	BroadcastReceiver usbReceiver = new UsbReceiver( this );

	/**
	 * updateStorageInfo
	 *   Show Internal/External Storage State.
	 *   count, size.
	 */
	final void updateStorageInfo() {
		// Row 1 shows internal space, row 2 the second external storage, and rows 3 and 4 OTG or
		// MTP. Each row the code reaches is shown when its storage is present and hidden
		// otherwise, so calling this after a mount change brings the panel up to date.
		String state = Environment.getExternalStorageState();

		String strText = "";
		String strUsedSpace = "";
		String strTotalSpace = "";

		if( Environment.MEDIA_MOUNTED.equals(state) ) {
			strText = this.getString(R.string.internal_memory);
			strUsedSpace = CapacityView.formatSizeCompact( CapacityView.getInternalUsedSize() );
			strTotalSpace = CapacityView.formatSizeCompact( CapacityView.getInternalTotalSize() );
			
	        line1Layout.setVisibility(View.VISIBLE);
			line1Text.setText(strText);
			line1UsedSize.setText(strUsedSpace);
			line1TotalSize.setText(strTotalSpace);
		} else {
	        line1Layout.setVisibility(View.GONE);
		}

		// On the one model string excluded here, rows 2 to 4 keep whatever visibility the layout
		// gave them and only row 1 is refreshed.
		if( !Build.MODEL.equals("almero_sdk_addon")) {
			// 추가 외부 저장장치 표시
			state = Environment.get2ndExternalStorageState();
			// A mounted second external storage fills row 2 and its spacer from the external size
			// figures.
			if( Environment.MEDIA_MOUNTED.equals(state) ) {
				strText = this.getString(R.string.microsd);
				strUsedSpace = CapacityView.formatSizeCompact( CapacityView.getExternalUsedSize() );
				strTotalSpace = CapacityView.formatSizeCompact( CapacityView.getExternalTotalSize() );

				line2Layout.setVisibility(View.VISIBLE);
		        line2Space.setVisibility(View.VISIBLE);
				line2Text.setText(strText);
				line2UsedSize.setText(strUsedSpace);
				line2TotalSize.setText(strTotalSpace);
			} else {
				line2Layout.setVisibility(View.GONE);
		        line2Space.setVisibility(View.GONE);
			}
			
			// OTG
			if( Global.isStorageEnabled(0) ) {
				// Reached only when Global's OTG flag is on, and the MTP rows below sit under the
				// same check. A mounted OTG drive takes row 3 and hides row 4.
				state = Environment.getOTGStorageState();
				final String mediaMounted = Environment.MEDIA_MOUNTED;
				if( mediaMounted.equals(state) ) {
					try {
						strText = this.getString(R.string.otg_storage);
						strUsedSpace = CapacityView.formatSizeCompact( CapacityView.getOtgUsedSize() );
						strTotalSpace = CapacityView.formatSizeCompact( CapacityView.getOtgTotalSize() );
	
						line3Layout.setVisibility(View.VISIBLE);
				        line3Space.setVisibility(View.VISIBLE);
						line3Text.setText(strText);
						line3UsedSize.setText(strUsedSpace);
						line3TotalSize.setText(strTotalSpace);

				        line4Layout.setVisibility(View.GONE);
				        line4Space.setVisibility(View.GONE);
					} catch( IllegalArgumentException e ) {
						Toast.makeText(MainMenu.this, R.string.mtp_unexpected_end, Toast.LENGTH_SHORT).show();
						this.finish();
					} 
				} else {
					// The first key gets the MTP internal sizes and the second gets the external
					// sizes. Which name is paired with which figures depends on the key order of
					// the map that reloadStorageMap returns.
					Set keys = app.getMtpHost().reloadStorageMap().keySet();
					// Row count follows the number of MTP storages: one key fills row 3, two keys
					// fill rows 3 and 4, and zero or more than two hide both rows.
					if( keys.size() == 1 ) {
						String tempStorageKey = (String) keys.toArray()[0];
						strText = tempStorageKey;
						strUsedSpace = CapacityView.formatSizeCompact( CapacityView.getMtpInternalUsedSize() );
						strTotalSpace = CapacityView.formatSizeCompact( CapacityView.getMtpInternalTotalSize() );
	
						line3Layout.setVisibility(View.VISIBLE);
				        line3Space.setVisibility(View.VISIBLE);
						line3Text.setText(strText);
						line3UsedSize.setText(strUsedSpace);
						line3TotalSize.setText(strTotalSpace);
				        
				        line4Layout.setVisibility(View.GONE);
				        line4Space.setVisibility(View.GONE);
					} else if( keys.size() == 2 ) {
						// Internal Storage
						String tempStorageKey = (String) keys.toArray()[0];
						strText = tempStorageKey;
						strUsedSpace = CapacityView.formatSizeCompact( CapacityView.getMtpInternalUsedSize() );
						strTotalSpace = CapacityView.formatSizeCompact( CapacityView.getMtpInternalTotalSize() );
	
						line3Layout.setVisibility(View.VISIBLE);
				        line3Space.setVisibility(View.VISIBLE);
						line3Text.setText(strText);
						line3UsedSize.setText(strUsedSpace);
						line3TotalSize.setText(strTotalSpace);
						
						// External Storage
						tempStorageKey = (String) keys.toArray()[1];
						strText = tempStorageKey;
						strUsedSpace = CapacityView.formatSizeCompact( CapacityView.getMtpExternalUsedSize() );
						strTotalSpace = CapacityView.formatSizeCompact( CapacityView.getMtpExternalTotalSize() );
						
						line4Layout.setVisibility(View.VISIBLE);
						line4Space.setVisibility(View.VISIBLE);
				        line4Text.setText(strText);
				        line4UsedSize.setText(strUsedSpace);
				        line4TotalSize.setText(strTotalSpace);
					} else {
						line3Layout.setVisibility(View.GONE);
				        line3Space.setVisibility(View.GONE);
				        
				        line4Layout.setVisibility(View.GONE);
				        line4Space.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	/**
	 * Reloads the MTP storage map on each call and shows the check message only when the map holds
	 * at least one storage, e.g. nothing shows when the map comes back empty. It also stores the
	 * browser in mtpHost.
	 */
	private void showMtpCheckToast() {
		mtpHost = app.getMtpHost();
		if( mtpHost.reloadStorageMap().keySet().size() > 0 ) {
			if( toast == null ) toast = Toast.makeText( this, R.string.mtp_check, Toast.LENGTH_SHORT );
			if( toast != null ) {
				toast.setText( R.string.mtp_check );
				toast.show();
			}
		}
	}

	/**
	 * Request code 1 comes from the favorites screen, started both from onClick and from onCreate.
	 * Results other than RESULT_OK return before the extras are read, since data may then be null.
	 */
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
		Bundle resultBundle;
		String targetPath;
		
		switch (requestCode) {
			// 즐겨찾기 선택 결과
			case 1:
				if( resultCode != RESULT_OK ) return;
				resultBundle = data.getExtras();
				targetPath = resultBundle.getString( "path" );
				break;
		}
	}
	
	@Override
	public void onClick(View view) {
	    // Each category button opens MainView with the GOTO_GOLLECTION_LIST extra naming its
	    // collection, e.g. the image button passes "image". Every button except the plain browse
	    // one shows the MTP check toast first.
	    switch( view.getId() ) {
		    case R.id.main_menu_all:{
		    	Intent intent = new Intent( MainMenu.this, MainView.class );
		    	startActivity( intent);
		    	break;
		    }
	    	case R.id.main_menu_update: {
            	showMtpCheckToast();
	    		Intent intent = new Intent (MainMenu.this, RecentView.class);
	    		startActivity( intent);
	    		break;
	    	}
	    	// Started for a result with request code 1 and an empty path, which onActivityResult
	    	// matches.
	    	case R.id.main_menu_fav: {
            	showMtpCheckToast();
	    		Intent intent = new Intent (MainMenu.this, FavoritesView.class);
	    		intent.putExtra("path", "");
	    		startActivityForResult( intent, 1 );	    		
	    		break;
	    		
	    	}
	    	case R.id.main_menu_image: {
            	showMtpCheckToast();
	    		Intent intent = new Intent (MainMenu.this, MainView.class);
	    		intent.putExtra( "com.almero.filemanager.FileManager.GOTO_GOLLECTION_LIST", "image" );
	    		startActivity( intent );
	    		break;
	    	}
	    	case R.id.main_menu_movie: {
            	showMtpCheckToast();
	    		Intent intent = new Intent (MainMenu.this, MainView.class);
	    		intent.putExtra( "com.almero.filemanager.FileManager.GOTO_GOLLECTION_LIST", "movie" );
	    		startActivity( intent );
	    		break;
	    	}
	    	case R.id.main_menu_music: {
            	showMtpCheckToast();
	    		Intent intent = new Intent( MainMenu.this, MainView.class );
	    		intent.putExtra( "com.almero.filemanager.FileManager.GOTO_GOLLECTION_LIST", "music" );
	    		startActivity( intent );
	    		break;
	    	}
	    	case R.id.main_menu_doc: {
            	showMtpCheckToast();
	    		Intent intent = new Intent( MainMenu.this, MainView.class );
	    		intent.putExtra( "com.almero.filemanager.FileManager.GOTO_GOLLECTION_LIST", "doc" );
	    		startActivity( intent );
	    		break;
	    	}
	    	case R.id.main_menu_apk: {
            	showMtpCheckToast();
	    		Intent intent = new Intent( MainMenu.this, MainView.class );
	    		intent.putExtra( "com.almero.filemanager.FileManager.GOTO_GOLLECTION_LIST", "apk" );
	    		startActivity( intent );
	    		break;
	    	}
	    	case R.id.main_menu_dhf: {
            	showMtpCheckToast();
	    		Intent intent = new Intent( MainMenu.this, MainView.class );
	    		intent.putExtra( "com.almero.filemanager.FileManager.GOTO_GOLLECTION_LIST", "dhf" );
	    		startActivity( intent );
	    		break;
	    	}
	    }
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_menu);

		// All nine buttons route to onClick, which tells them apart by view id.
		findViewById( R.id.main_menu_all ).setOnClickListener( this );
		findViewById(R.id.main_menu_update).setOnClickListener(this);
		findViewById(R.id.main_menu_fav).setOnClickListener(this);
		findViewById(R.id.main_menu_image).setOnClickListener(this);
		findViewById(R.id.main_menu_movie).setOnClickListener(this);
		findViewById(R.id.main_menu_music).setOnClickListener(this);
		findViewById(R.id.main_menu_doc).setOnClickListener(this);
		findViewById(R.id.main_menu_apk).setOnClickListener(this);
		findViewById(R.id.main_menu_dhf).setOnClickListener(this);
		
		// The cast assumes the process Application is Global; updateStorageInfo and
		// showMtpCheckToast rely on app being set here.
		app = (Global)getApplicationContext();

		line1Text = (TextView) findViewById(R.id.main_menu_location_text_1line);
		line2Text = (TextView) findViewById(R.id.main_menu_location_text_2line);
		line3Text = (TextView) findViewById(R.id.main_menu_location_text_3line);
		line4Text = (TextView) findViewById(R.id.main_menu_location_text_4line);
		
		line1UsedSize = (TextView) findViewById(R.id.main_menu_location_used_size_1line);
		line2UsedSize = (TextView) findViewById(R.id.main_menu_location_used_size_2line);
		line3UsedSize = (TextView) findViewById(R.id.main_menu_location_used_size_3line);
		line4UsedSize = (TextView) findViewById(R.id.main_menu_location_used_size_4line);
		
		line1TotalSize = (TextView) findViewById(R.id.main_menu_location_total_size_1line);
		line2TotalSize = (TextView) findViewById(R.id.main_menu_location_total_size_2line);
		line3TotalSize = (TextView) findViewById(R.id.main_menu_location_total_size_3line);
		line4TotalSize = (TextView) findViewById(R.id.main_menu_location_total_size_4line);

		line1Layout = (LinearLayout) findViewById(R.id.main_menu_location_layout_1line);
		line2Layout = (LinearLayout) findViewById(R.id.main_menu_location_layout_2line);
		line3Layout = (LinearLayout) findViewById(R.id.main_menu_location_layout_3line);
		line4Layout = (LinearLayout) findViewById(R.id.main_menu_location_layout_4line);
		
		line2Space = (RelativeLayout) findViewById(R.id.main_menu_location_text_2line_space);
		line3Space = (RelativeLayout) findViewById(R.id.main_menu_location_text_3line_space);
		line4Space = (RelativeLayout) findViewById(R.id.main_menu_location_text_4line_space);
		
		Intent intent = this.getIntent();
		if( intent != null ) {
				// mtphost
				mtpHostStarted = intent.getBooleanExtra( "MtpHostStarted", false );
				// Writing false back onto this activity's intent means a later getIntent here sees
				// false instead of replaying the flag.
				intent.putExtra( "MtpHostStarted", false );

				// When set, favorites opens straight away with the same request code 1 and empty
				// path as the favorites button.
				boolean value = intent.getBooleanExtra( "com.almero.filemanager.FileManager.GOTO_FAVORITE_LIST", false );
				intent.putExtra( "com.almero.filemanager.FileManager.GOTO_FAVORITE_LIST", false );
				if ( value ) {
		    		Intent fav = new Intent (MainMenu.this, FavoritesView.class);
		    		fav.putExtra("path", "");
		    		startActivityForResult( fav, 1 );
				}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		mOptionsMenu = menu;
		// Clearing first keeps repeated calls from adding the items twice; search stays on the
		// action bar while capacity and settings go to the overflow.
		mOptionsMenu.clear();
		MenuItem menuItem;
		// 메뉴 ID 2: 검색, 3: 용량, 4: 설정
		menuItem = mOptionsMenu.add(Menu.NONE, 2, 0, getString(R.string.search));
		menuItem.setIcon(R.drawable.ic_menu_search_holo_light);
		menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menuItem = mOptionsMenu.add(Menu.NONE, 3, 0, getString(R.string.capacity));
		menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		menuItem = mOptionsMenu.add(Menu.NONE, 4, 0,
				getString(R.string.settings));
		menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only search shows the MTP check toast, reusing MainView with the "search" collection;
		// settings and capacity open their own screens.
		switch (item.getItemId()) {
			case 4: {
				Intent intent = new Intent(MainMenu.this, SettingView.class);
				startActivity(intent);
				break;
			}
			case 2: {
            	showMtpCheckToast();
	    		Intent intent = new Intent (MainMenu.this, MainView.class);
	    		intent.putExtra( "com.almero.filemanager.FileManager.GOTO_GOLLECTION_LIST", "search" );
	    		startActivity( intent );
	    		break;
			}
			case 3: {
				Intent intent = new Intent(MainMenu.this, CapacityView.class);
				startActivity(intent);
				break;
			}
			default:
				break;
		}
		
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// broadcasting receivers
		unregisterReceiver( mediaReceiver );
		unregisterReceiver( usbReceiver );
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		// updateStorageInfo runs on every resume, so returning to this screen redraws the panel
		// with the current mounts.
		super.onResume();

		// showing current storage state
		updateStorageInfo();
		
		// broadcasting receivers
		IntentFilter mediaFilter = new IntentFilter();
		mediaFilter.addAction( Intent.ACTION_MEDIA_MOUNTED );
		mediaFilter.addAction( Intent.ACTION_MEDIA_UNMOUNTED );
		mediaFilter.addAction( Intent.ACTION_MEDIA_REMOVED );
		mediaFilter.addAction( Intent.ACTION_MEDIA_EJECT );
		// Media mount broadcasts carry a file: URI, so without this data scheme the filter would
		// match none of them.
		mediaFilter.addDataScheme( "file" );
		registerReceiver( mediaReceiver, mediaFilter );

		IntentFilter usbFilter = new IntentFilter();
		usbFilter.addAction( UsbManager.ACTION_USB_DEVICE_DETACHED );
		registerReceiver( usbReceiver, usbFilter );
		
		if( mtpHostStarted ) {
			// Cleared before starting MainView so the forward happens once, not on every later
			// resume.
			mtpHostStarted = false;
			Intent intent = new Intent( MainMenu.this, MainView.class );
			intent.putExtra( "MtpHostStarted", true );
			startActivity( intent );
		}
	}
}
