/*
 * Declares the calls an HTML annotation exposes to native code: rendering with a relative time and
 * uniform location, running JavaScript and returning a string, touch forwarding, scrolling and
 * fullscreen switches, show/hide and load/unload results, and JNI cleanup.
 */
package com.ixtanix.android.vdarsdk;

/**
 * Interface to access native methods of vdar HTML annotations.
 */
public interface VDARHTMLAnnotationNativeInterface {
	public void render(double relativeTime, int uniformLocation);
	public String callJS(String js);
	public void setFullscreen(boolean aBool);
	public boolean show();
	public boolean hide();
	public boolean load();
	public void touchMoved(float x, float y);
	public void touchedUp(float x, float y);
	public void setDisableScrolling(boolean disableScrolling);
	public void touchedDown(float x, float y);
	public boolean unload();
	void clearJNIInstance();
}
