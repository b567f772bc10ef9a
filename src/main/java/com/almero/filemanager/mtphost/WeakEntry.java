/*
 * Weakly holds a cache value but keeps its key strongly, so cleared entries can be located.
 */
package com.almero.filemanager.mtphost;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

class WeakEntry extends WeakReference
{

    public WeakEntry(Object obj, Object obj1, ReferenceQueue referencequeue)
    {
        super(obj1, referencequeue);
        key = obj;
    }

    Object key;
}
