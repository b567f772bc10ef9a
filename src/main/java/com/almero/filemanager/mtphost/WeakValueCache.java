/*
 * Cache whose values are held only weakly: each put wraps the value in a WeakEntry tied to one
 * queue, and get, put and remove first drop entries whose values were collected. The public
 * methods are synchronized on the cache.
 */
package com.almero.filemanager.mtphost;

import java.lang.ref.ReferenceQueue;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class WeakValueCache {

    private final HashMap entries = new HashMap();
    
    private ReferenceQueue queue = new ReferenceQueue();
    
    private void expungeStaleEntries()
    {
        WeakEntry wr = (WeakEntry) queue.poll();
        
        for (; wr != null; wr = (WeakEntry) queue.poll())
            if (entries.get(wr.key) == wr)
                entries.remove(wr.key);
    }
    
    public synchronized Object get(Object obj)
    {
        expungeStaleEntries();
        
        WeakEntry wr = (WeakEntry) entries.get(obj);
        if (wr == null)
            return null;
        else
            return wr.get();
    }
    
    public synchronized Object put(Object key, Object value) {
        
        expungeStaleEntries();
        
        WeakEntry wr = (WeakEntry) entries.put(key, new WeakEntry(key, value, queue));
        
        if (wr == null)
            return null;
        else
            return wr.get();
    }
    
    /**
     * Does not expunge, so the copy can include keys whose values are already gone.
     */
    public synchronized ArrayList keys()
    {
        Set set = entries.keySet();
        ArrayList vector = new ArrayList(set);
        return vector;
    }
    
    public synchronized boolean remove(Object obj) {
        
        expungeStaleEntries();
        
        entries.remove(obj);
        
        return true;
    }
}
