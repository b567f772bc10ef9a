/*
 * Final class with no fields or methods.
 */
package com.almero.filemanager;

public final class ResourceIds
{  
}
