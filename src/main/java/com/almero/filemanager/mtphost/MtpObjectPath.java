/*
 * Keeps a tree of path nodes so that resolving the same slash-separated path again returns the
 * same node object. resolve splits the path and walks down from a shared root through child, which
 * gets or creates each named node in that node's children cache. Each node can also hold a weak
 * reference to the last FileItem built for it. Tree changes and lastItem access lock on the class
 * object, so every node shares one lock. getPathNames and toString rebuild the path by following
 * parent links up to the root.
 */
package com.almero.filemanager.mtphost;

import com.almero.filemanager.search.engine.FileItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MtpObjectPath {
	/**
	 * The root is the only node with a null parent. getPathNames stops there, so the root's own
	 * name never appears in a path.
	 */
	private static MtpObjectPath rootNode = new MtpObjectPath(null, "ROOT");

	private final MtpObjectPath parent;
	private final String name;

	// list childNodes
	private WeakValueCache children;

	/**
	 * Held weakly so the item can still be garbage-collected. getCachedItem then returns null, and
	 * setLastItem may store a new item.
	 */
	private WeakReference lastItem;

	private MtpObjectPath(MtpObjectPath parent, String name) {
		this.parent = parent;
		this.name = name;
	}

	/**
	 * For "/mtphost/3/7/0" this takes four child steps from the root. An empty path returns the
	 * root itself.
	 */
	public static MtpObjectPath resolve(String path) {
		synchronized (MtpObjectPath.class) {
			String[] parts = splitPath(path);
			MtpObjectPath current = rootNode;

			for (int i = 0, n = parts.length; i < n; ++i) {
				current = current.child(parts[i]);
			}
			return current;
		}
	}

	/**
	 * Splits the path into parts.
	 * 
	 * Slashes inside matching braces do not split the path.
	 */
	public static String[] splitPath(String path) {
		int len = path.length();

		if (len == 0) {
			return new String[0];
		}
		// A path that is not empty must start with a slash.
		if (path.charAt(0) != '/') {
			throw new RuntimeException("malformed path:" + path);
		}

		ArrayList parts = new ArrayList();
		int firstChar = 1; // skip the leading slash

		// "/a/{b/c}/d" gives "a", "{b/c}" and "d". A trailing slash adds no empty part, but
		// "/a//b" gives "a", "", "b".
		while (firstChar < len) {
			int nestedBraces = 0;
			int lastChar = firstChar;

			// Advance lastChar to the next separating slash.
			while (lastChar < len) {
				char c = path.charAt(lastChar);

				if (c == '{') {
					nestedBraces++;
				} else if (c == '}') {
					nestedBraces--;
				} else if (nestedBraces == 0 && c == '/') {
					break;
				}
				++lastChar;
			}
			// Reaching the end of the path while a brace is still open fails the whole split.
			if (nestedBraces != 0) {
				throw new RuntimeException("unbalanced brace in path:" + path);
			}
			parts.add(path.substring(firstChar, lastChar));
			firstChar = lastChar + 1; // skip the slash
		}

		String[] result = new String[parts.size()];
		parts.toArray(result); 
		return result;
	}

	/**
	 * Nodes resolved before this call stay in the old tree. Resolving the same path afterwards
	 * gives a different node object.
	 */
	static void resetRoot() {
		synchronized (MtpObjectPath.class) {
			rootNode = new MtpObjectPath(null, "");
		}
	}


	/**
	 * Get-or-create runs under the class lock, so two threads asking for the same name get the
	 * same node.
	 */
	public MtpObjectPath child(String name) {
		synchronized (MtpObjectPath.class) {
			MtpObjectPath child;
			if (this.children == null) {
				this.children = new WeakValueCache();
			} else {
				child = (MtpObjectPath) this.children.get(name);
				if (child != null)
					return child;
			}

			child = new MtpObjectPath(this, name);

			this.children.put(name, child);
			return child;
		}
	}

	/**
	 * Returns null, not an empty list, if child was never called on this node.
	 */
	public ArrayList getChildren() {
		return (this.children != null) ? this.children.keys() : null;
	}
	/**
	 * Only the first live item is kept. A later call changes nothing until that item has been
	 * collected. Compare updateLastItem.
	 */
	public void setLastItem(FileItem item) {
		synchronized (MtpObjectPath.class) {
			if (lastItem == null || lastItem.get() == null)
				this.lastItem = new WeakReference(item);
		}
	}

	/**
	 * Children are keyed by the decimal string of the handle, the same key childByHandle uses.
	 */
	public boolean removeChildHandle(int handle) {
		return this.children.remove(String.valueOf(handle));
	}

	public MtpObjectPath getParent() {
		synchronized (MtpObjectPath.class) {
			return this.parent;
		}
	}

	public MtpObjectPath childByHandle(int handle) {
		return this.child(String.valueOf(handle));
	}

	/**
	 * Unlike setLastItem, this always replaces the stored item and clears the old reference first.
	 * It does nothing only when both the old and new values are null.
	 */
	public void updateLastItem(FileItem item) {
		synchronized (MtpObjectPath.class) {
			if(this.lastItem != null || item != null){
				if (this.lastItem != null) this.lastItem.clear();
				this.lastItem = new WeakReference(item);
			}
		}
	}

	public FileItem getCachedItem() {
		synchronized (MtpObjectPath.class) {
			return (this.lastItem == null) ? null
					: (FileItem) this.lastItem.get();
		}
	}

	/**
	 * Works in two passes: first count the depth, then fill the array from the end. For the node
	 * of "/a/b", n is 2 and the result is ["a", "b"].
	 */
	public String[] getPathNames() {
		MtpObjectPath path = this;

		synchronized (MtpObjectPath.class) {
			int n = 0;
			for (MtpObjectPath i = this; i.parent != null; i = i.parent) {
				++n;
			}
			String[] result = new String[n];
			int i = n - 1;
			while (path.parent != null) {
				result[i] = path.name;
				path = path.parent;
				--i;
			}
			return result;
		}
	}

	public String getName() {
		return this.name;
	}

	@Override
	public String toString() {
		synchronized (MtpObjectPath.class) {
			StringBuilder builder = new StringBuilder();
			String[] names = getPathNames();
			for (int i = 0; i < names.length; i++) {
				builder.append("/").append(names[i]);
			}
			return builder.toString();
		}
	}
}
