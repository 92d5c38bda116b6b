/*
 * Wraps a native bookmark list keyed by context identifier, so Java code can add, remove, test and
 * list bookmarks through the native bridge.
 */
package com.ixtanix.android.vdarsdk.jni;

public class Bookmarks extends VDARObject {
	private long swigCPtr;

	protected Bookmarks(long cPtr, boolean cMemoryOwn) {
		super(VDARSDKEngineJNI.Bookmarks_SWIGUpcast(cPtr), cMemoryOwn);
		swigCPtr = cPtr;
	}

	protected static long getCPtr(Bookmarks obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	protected void finalize() {
		delete();
	}

	/**
	 * Frees the native list only when owned; instances from ContextController.getBookmarks are
	 * created unowned, so this skips delete_Bookmarks for them.
	 */
	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				VDARSDKEngineJNI.delete_Bookmarks(swigCPtr);
			}
			swigCPtr = 0;
		}
		super.delete();
	}

	public void addBookmark(String contextId) {
		VDARSDKEngineJNI.Bookmarks_addBookmark(swigCPtr, this, contextId);
	}

	public void removeBookmark(String contextId) {
		VDARSDKEngineJNI.Bookmarks_removeBookmark(swigCPtr, this, contextId);
	}

	public boolean isBookmarked(String contextPath) {
		return VDARSDKEngineJNI.Bookmarks_isBookmarked(swigCPtr, this, contextPath);
	}

	public StringVector getBookmarks() {
		// The returned vector owns its native memory, so deleting it frees that list.
		return new StringVector(VDARSDKEngineJNI.Bookmarks_getBookmarks(swigCPtr, this), true);
	}

}
