/*
 * Wraps a native context, identified by a local path and a remote identifier, and exposes its
 * loading, running, metadata, file list and notification text. The public constructor creates and
 * owns a new native context. Wrappers returned by ContextController are created unowned, so their
 * delete skips delete_Context.
 */
package com.ixtanix.android.vdarsdk.jni;

public class Context extends VDARObject {
	private long swigCPtr;

	protected Context(long cPtr, boolean cMemoryOwn) {
		super(VDARSDKEngineJNI.Context_SWIGUpcast(cPtr), cMemoryOwn);
		swigCPtr = cPtr;
	}

	protected static long getCPtr(Context obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	protected void finalize() {
		delete();
	}

	/**
	 * Synchronized, and it zeroes the pointer, so a second delete or the one from finalize skips
	 * the native free.
	 */
	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				VDARSDKEngineJNI.delete_Context(swigCPtr);
			}
			swigCPtr = 0;
		}
		super.delete();
	}

	public Context(String contextPath, String remoteID) {
		this(VDARSDKEngineJNI.new_Context(contextPath, remoteID), true);
	}

	public boolean load() {
		return VDARSDKEngineJNI.Context_load(swigCPtr, this);
	}

	public boolean run() {
		return VDARSDKEngineJNI.Context_run(swigCPtr, this);
	}

	public String getContextPath() {
		return VDARSDKEngineJNI.Context_getContextPath(swigCPtr, this);
	}

	public boolean hasError() {
		return VDARSDKEngineJNI.Context_hasError(swigCPtr, this);
	}

	public String getRemoteId() {
		return VDARSDKEngineJNI.Context_getRemoteId(swigCPtr, this);
	}

	public String getContextId() {
		return VDARSDKEngineJNI.Context_getContextId(swigCPtr, this);
	}

	public String getName() {
		return VDARSDKEngineJNI.Context_getName(swigCPtr, this);
	}

	public String getDesc() {
		return VDARSDKEngineJNI.Context_getDesc(swigCPtr, this);
	}

	public long getLastUpdated() {
		return VDARSDKEngineJNI.Context_getLastUpdated(swigCPtr, this);
	}

	public String getPreviewImageURL() {
		return VDARSDKEngineJNI.Context_getPreviewImageURL(swigCPtr, this);
	}

	public StringVector getContextFiles() {
		// The vector wrapper owns the returned native list, so the caller frees it by deleting the
		// vector.
		return new StringVector(VDARSDKEngineJNI.Context_getContextFiles(swigCPtr, this), true);
	}

	public void activate() {
		VDARSDKEngineJNI.Context_activate(swigCPtr, this);
	}

	public void ignore() {
		VDARSDKEngineJNI.Context_ignore(swigCPtr, this);
	}

	public String getNotifTitle() {
		return VDARSDKEngineJNI.Context_getNotifTitle(swigCPtr, this);
	}

	public String getNotifMessage() {
		return VDARSDKEngineJNI.Context_getNotifMessage(swigCPtr, this);
	}

}
