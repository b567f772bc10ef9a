/*
 * Shows storage locations as rows with a label and an icon, where each item is the location's
 * display-name string. getView chooses the icon by comparing the name with the localized internal
 * memory, microSD, OTG storage and current folder strings, then with two host names. setHostNames
 * can replace those host names after construction.
 */
package com.almero.filemanager.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.almero.filemanager.R;

import java.util.List;

public class StorageListAdapter extends ArrayAdapter {

    private Context context;
    private LayoutInflater inflater;
    private int resource;
    private List items;

    /**
     * Both host names are compared in getView, and either one selects the same MTP host icon.
     */
    private String hostName;

    private String alternateHostName;

    public StorageListAdapter(Context context, int resource, List items,String hostName, String alternateHostName) {
        super(context, resource, items);
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.resource = resource;
        this.items = items;
        this.hostName = hostName;
        this.alternateHostName = alternateHostName;
    }
    
    
    /**
     * Items must be Strings; any other element fails this cast with a ClassCastException.
     */
    public String getItemName(int position){
        return (String) items.get(position);
    }
   
    public void setHostNames(String hostName, String alternateHostName){
    	this.hostName = hostName;
    	this.alternateHostName = alternateHostName;
    }

    /**
     * Returns the same name string that getView displays for the position.
     */
    public Object getItem(int position) {
        return this.getItemName(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        StorageViewHolder holder = null;

        // New rows are inflated and their icon and text cached in a StorageViewHolder tag;
        // recycled rows reuse the tag.
        if (convertView == null) {
            convertView = (View) inflater.inflate(resource, parent, false);
            holder = new StorageViewHolder();

            holder.icon = (ImageView) convertView.findViewById(R.id.image);
            holder.text = (TextView) convertView.findViewById(R.id.text);

            convertView.setTag(holder);
        } else {
            holder = (StorageViewHolder) convertView.getTag();
        }

        String itemName = getItemName(position);

        holder.text.setText(itemName);
        
        // Comparisons run in order and stop at the first match. A name matching none of them
        // leaves the icon background untouched, which on a recycled row is whatever was set
        // before.
        if (itemName.equals(context.getResources().getString(R.string.internal_memory))) {
        	holder.icon.setBackgroundResource(R.drawable.icon_internal_storage);
        } else if (itemName.equals(context.getResources().getString(R.string.microsd))) {
            holder.icon.setBackgroundResource(R.drawable.icon_sd_card);
        } else if (itemName.equals(context.getResources().getString(R.string.otg_storage))) {
            holder.icon.setBackgroundResource(R.drawable.icon_usb_memory);
        } else if (itemName.equals(context.getResources().getString(R.string.current_folder))) {
            holder.icon.setBackgroundResource(R.drawable.icon_present_position);
        } else if (itemName.equals(hostName)) {
            holder.icon.setBackgroundResource(R.drawable.icon_mtp_host);
        } else if (itemName.equals(alternateHostName)) {
            holder.icon.setBackgroundResource(R.drawable.icon_mtp_host);
        }

        return convertView;
    }

}
