/*
 * Fronts the native context manager: getInstance wraps it, and the other methods forward to it to
 * load, unload, add, remove, enable and disable contexts, save state and reach the journal and
 * bookmarks. The Context, Journal and Bookmarks objects it returns are created with ownership off,
 * while the vectors it returns are owned by the caller. Methods that take container wrappers pass
 * both the native pointer and the Java object.
 */
package com.ixtanix.android.vdarsdk.jni;

import java.util.Observer;

public class ContextController extends VDARObject {
	private long swigCPtr;

	protected ContextController(long cPtr, boolean cMemoryOwn) {
		super(VDARSDKEngineJNI.ContextController_SWIGUpcast(cPtr), cMemoryOwn);
		swigCPtr = cPtr;
	}

	protected static long getCPtr(ContextController obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	protected void finalize() {
		delete();
	}

	/**
	 * Because getInstance turns ownership off, delete on that wrapper only drops the pointer and
	 * never calls delete_ContextController.
	 */
	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				VDARSDKEngineJNI.delete_ContextController(swigCPtr);
			}
			swigCPtr = 0;
		}
		super.delete();
	}

	public String getContextPath(String remoteID) {
		return VDARSDKEngineJNI.ContextController_getContextPath(swigCPtr, this, remoteID);
	}

	public void releaseMemory() {
		VDARSDKEngineJNI.ContextController_releaseMemory(swigCPtr, this);
	}

	/**
	 * Returns null when native code gives a zero pointer; otherwise each call builds a new unowned
	 * Java wrapper, so two calls never return the same Java object.
	 */
	public static ContextController getInstance() {
		long cp = VDARSDKEngineJNI.ContextController_getInstance();
		return (cp == 0) ? null : new ContextController(cp, false);
	}

	public boolean initializeContexts() {
		return VDARSDKEngineJNI.ContextController_initializeContexts(swigCPtr, this);
	}

	/**
	 * Context.getCPtr turns a null context into a zero pointer, and the observer is handed to
	 * native code as is.
	 */
	public boolean previewContext(Context context, Observer contextObserver) {
		return VDARSDKEngineJNI.ContextController_previewContext(swigCPtr, this, Context.getCPtr(context), context, contextObserver);
	}

	public void cancelPreview() {
		VDARSDKEngineJNI.ContextController_cancelPreview(swigCPtr, this);
	}

	/**
	 * A zero native pointer becomes null; otherwise the Context is unowned, so its delete skips
	 * delete_Context.
	 */
	public Context getContext(String contextID) {
		long cp = VDARSDKEngineJNI.ContextController_getContext(swigCPtr, this, contextID);
		return (cp == 0) ? null : new Context(cp, false);
	}

	public Journal getJournal() {
		long cp = VDARSDKEngineJNI.ContextController_getJournal(swigCPtr, this);
		return (cp == 0) ? null : new Journal(cp, false);
	}

	public Bookmarks getBookmarks() {
		long cp = VDARSDKEngineJNI.ContextController_getBookmarks(swigCPtr, this);
		return (cp == 0) ? null : new Bookmarks(cp, false);
	}

	public boolean areRootContextsLoaded() {
		return VDARSDKEngineJNI.ContextController_areRootContextsLoaded(swigCPtr, this);
	}

	public String getContextRootPath() {
		return VDARSDKEngineJNI.ContextController_getContextRootPath(swigCPtr, this);
	}

	public long getNumberOfContexts() {
		return VDARSDKEngineJNI.ContextController_getNumberOfContexts(swigCPtr, this);
	}

	/**
	 * Fills the caller's vector rather than returning one; a null vector is passed as a zero
	 * pointer.
	 */
	public void getContextIDs(StringVector output) {
		VDARSDKEngineJNI.ContextController_getContextIDs(swigCPtr, this, StringVector.getCPtr(output), output);
	}

	public ContextNotificationVector getContextNotifications() {
		// Unlike the context getters, this returns a notification vector that the caller owns.
		return new ContextNotificationVector(VDARSDKEngineJNI.ContextController_getContextNotifications(swigCPtr, this), true);
	}

	/**
	 * The three overloads each call a distinct native entry, so leaving out arguments uses
	 * whatever the native side picks; each returns null for a zero pointer and an unowned Context
	 * otherwise.
	 */
	public Context loadContext(String contextId, boolean forceUpdate, boolean waitForCompletion) {
		long cp = VDARSDKEngineJNI.ContextController_loadContext__SWIG_0(swigCPtr, this, contextId, forceUpdate, waitForCompletion);
		return (cp == 0) ? null : new Context(cp, false);
	}

	public Context loadContext(String contextId, boolean forceUpdate) {
		long cp = VDARSDKEngineJNI.ContextController_loadContext__SWIG_1(swigCPtr, this, contextId, forceUpdate);
		return (cp == 0) ? null : new Context(cp, false);
	}

	public Context loadContext(String contextId) {
		long cp = VDARSDKEngineJNI.ContextController_loadContext__SWIG_2(swigCPtr, this, contextId);
		return (cp == 0) ? null : new Context(cp, false);
	}

	/**
	 * The two overloads call separate native entries, and the shorter one passes no wait flag.
	 */
	public void unloadContext(String contextId, boolean wait) {
		VDARSDKEngineJNI.ContextController_unloadContext__SWIG_0(swigCPtr, this, contextId, wait);
	}

	public void unloadContext(String contextId) {
		VDARSDKEngineJNI.ContextController_unloadContext__SWIG_1(swigCPtr, this, contextId);
	}

	public boolean shouldUpdateContext(String remoteId, long lastUpdateTime) {
		return VDARSDKEngineJNI.ContextController_shouldUpdateContext(swigCPtr, this, remoteId, lastUpdateTime);
	}

	public boolean addContext(String contextId, String name) {
		return VDARSDKEngineJNI.ContextController_addContext__SWIG_0(swigCPtr, this, contextId, name);
	}

	public boolean isValidContextID(String id) {
		return VDARSDKEngineJNI.ContextController_isValidContextID(swigCPtr, this, id);
	}

	public boolean removeContext(String id) {
		return VDARSDKEngineJNI.ContextController_removeContext(swigCPtr, this, id);
	}

	public void unloadAllNonRootContexts() {
		VDARSDKEngineJNI.ContextController_unloadAllNonRootContexts(swigCPtr, this);
	}

	public void unloadAllContexts() {
		VDARSDKEngineJNI.ContextController_unloadAllContexts(swigCPtr, this);
	}

	public boolean save() {
		return VDARSDKEngineJNI.ContextController_save(swigCPtr, this);
	}

	/**
	 * Both the map's native pointer, zero for null, and the Java map are passed.
	 */
	public boolean removeUnnecessaryContexts(StringBoolUnorderedMap availableContexts) {
		return VDARSDKEngineJNI.ContextController_removeUnnecessaryContexts(swigCPtr, this, StringBoolUnorderedMap.getCPtr(availableContexts), availableContexts);
	}

	public void refreshContexts(StringBoolUnorderedMap updatedContexts) {
		VDARSDKEngineJNI.ContextController_refreshContexts(swigCPtr, this, StringBoolUnorderedMap.getCPtr(updatedContexts), updatedContexts);
	}

	public void cleanContexts() {
		VDARSDKEngineJNI.ContextController_cleanContexts(swigCPtr, this);
	}

	public void disableContext(String contextId) {
		VDARSDKEngineJNI.ContextController_disableContext(swigCPtr, this, contextId);
	}

	public void enableContext(String contextId) {
		VDARSDKEngineJNI.ContextController_enableContext(swigCPtr, this, contextId);
	}

	public void disableContexts() {
		VDARSDKEngineJNI.ContextController_disableContexts(swigCPtr, this);
	}

	public void setTagContextMapping(StringVectorStringUnorderedMap tagsToContextsMapping) {
		VDARSDKEngineJNI.ContextController_setTagContextMapping(swigCPtr, this, StringVectorStringUnorderedMap.getCPtr(tagsToContextsMapping), tagsToContextsMapping);
	}

	public void enableContextsWithTags(StringVector tags) {
		VDARSDKEngineJNI.ContextController_enableContextsWithTags(swigCPtr, this, StringVector.getCPtr(tags), tags);
	}

	/**
	 * Overloads addContext with a Runnable handed to native code as is; the two versions call
	 * separate native entries.
	 */
	public boolean addContext(String contextId, String name, Runnable onImportFinished) {
		return VDARSDKEngineJNI.ContextController_addContext__SWIG_1(swigCPtr, this, contextId, name, onImportFinished);
	}

}
