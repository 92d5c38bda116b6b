/*
 * Shows a web page as an annotation, either drawn into an OpenGL texture or laid directly over the
 * annotation view in fullscreen mode. In texture mode, load creates a GL texture wrapped in a
 * SurfaceTexture and Surface. On the UI thread, a web view is then placed in a Presentation on a
 * virtual display that renders into that surface, and render latches each new frame and uploads
 * its transform to a shader uniform. In fullscreen mode, show and hide attach or detach the web
 * view, positioned from the native annotation's size and position. Touch callbacks become
 * density-scaled MotionEvents dispatched on the UI thread, and state shared across threads is
 * guarded by locking this instance.
 */
package com.ixtanix.android.vdarsdk;

import android.app.Presentation;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.SurfaceTexture;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.opengl.GLES20;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.ixtanix.android.vdarsdk.jni.EventType;
import com.ixtanix.android.vdarsdk.jni.Point;
import com.ixtanix.android.vdarsdk.jni.SceneNode;
import com.ixtanix.android.vdarsdk.jni.VDARHTMLAnnotationInternal;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

/**
 * Provides access to an HTML annotation overlay.
 */
public class VDARHTMLAnnotation implements VDARHTMLAnnotationNativeInterface {
	/**
	 * Native annotation that supplies size, position, hidden state and model path; it is null
	 * after clearJNIInstance, so every use checks it first.
	 */
	private VDARHTMLAnnotationInternal jniAnnotation;
	
	/**
	 * Annotation sizes and touch coordinates are multiplied by this to get pixels; for example, a
	 * width of 300 at density 2.0 gives a 600-pixel buffer.
	 */
	private float mDensity;
	
	/**
	 * Stays null when the path could not be resolved, and load then returns false.
	 */
	private URL urlObject = null;
	private InternalWebView webView = null;
	private boolean disableScrolling = false;
	private boolean isFullscreen = false;
	/**
	 * Reset before each loadUrl so that only the first onPageFinished of a load fires the SHOW
	 * event, not later navigations.
	 */
	private boolean initialPageLoaded = false;
	private VirtualDisplay mVirtualDisplay;
	private InternalWebViewPresentation mWebViewPresentation;
	
	private SurfaceTexture texture = null;
	private Surface surface = null;
	/**
	 * Receives the 4x4 transform matrix from getTransformMatrix, which render passes to
	 * glUniformMatrix4fv.
	 */
	private float floatBuffer[] = new float[16];
	/**
	 * A value of 0 means no texture is allocated, and glDeleteTextures is skipped in that case.
	 */
	private int textureID = 0;
	
	private static final String TAG = VDARHTMLAnnotation.class.getCanonicalName();

    /**
     * Dismiss listener for the webview Presentation
     */
    private final DialogInterface.OnDismissListener mOnDismissListener = new DialogInterface.OnDismissListener() {
        // Releases only if the dismissed dialog is the current presentation, so a late dismissal
        // of an older one cannot tear down a newer virtual display.
        public void onDismiss(DialogInterface dialogInterface) {
            if (dialogInterface == mWebViewPresentation) {
                releasePresentation();
            }
        }
    };

	
	/**
	 * An annotation to display an HTML content on top of the video frame.
	 * 
	 * @param jniAnnotation
	 * @param path (URL or local omsca/ file path)
	 * @param basePath locally unique base path of local files
	 */
	public VDARHTMLAnnotation(VDARHTMLAnnotationInternal jniAnnotation, String path, String basePath) {
		this.jniAnnotation = jniAnnotation;
		setupURL(path, basePath);
		mDensity = VDARSDKController.getAndroidActivity().getResources().getDisplayMetrics().density;
	}

	private void setupURL(String path, String basePath) {
		if (path.matches("\\w+://.+")) {
			try {
				urlObject = new URL(path);
			} catch (MalformedURLException e) {
				VDARSDKController.log(Log.ERROR, TAG, "HTMLAnnotation bad URL: "+path);
				VDARSDKController.log(Log.ERROR, TAG, android.util.Log.getStackTraceString(e));
			}
		} else {
			String pathTemp = basePath+"/"+path;
			File fileTemp = new File(pathTemp);
			if (fileTemp.exists()) {
				String aURLString = "file://"+pathTemp;
				try {
					urlObject = new URL(aURLString);
				} catch (MalformedURLException e) {
					VDARSDKController.log(Log.ERROR, TAG, "HTMLAnnotation bad local URL: "+aURLString);
					VDARSDKController.log(Log.ERROR, TAG, android.util.Log.getStackTraceString(e));
				}
			} else {
				VDARSDKController.log(Log.ERROR, TAG, "HTMLAnnotation, file does not exist: "+basePath+"/"+path);
			}
		}
	}
	
	/**
	 * Runs on the rendering thread with the GL context current. The lock keeps webView and texture
	 * from being swapped by load or unload mid-update. Fullscreen mode has no texture, so it
	 * returns before uploading.
	 */
	public void render(double relativeTime, int uniformLocation) {
		synchronized (this) {
			if (webView == null) return;
			if (isFullscreen) return;

			try {
				texture.updateTexImage();
				texture.getTransformMatrix(floatBuffer);
			} catch (Exception e) {
				VDARSDKController.log(Log.ERROR, TAG, "Unable to update texture image.");
				VDARSDKController.log(Log.ERROR, TAG, android.util.Log.getStackTraceString(e));
			}
		}
		// Runs outside the lock and also after a failed update, in which case it reuses the
		// previous matrix.
		GLES20.glUniformMatrix4fv(uniformLocation, 1, false, floatBuffer, 0);
	}
	
	/**
	 * Returns "" when the script has been queued and null when there is no web view. Because the
	 * script runs later on the UI thread, no result can be returned. webView is checked again
	 * inside because unload may clear it before the runnable runs.
	 */
	public String callJS(final String js) {
		if (webView != null) {
			VDARSDKController.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (webView != null) {
						webView.callJS(js);
					}
				}
			});
			return "";
		}
		return null;
	}
	
	public void setFullscreen(boolean aBool) {		
		this.isFullscreen = aBool;
	}
	
	/**
	 * Always returns true because the work is deferred to the UI thread. In fullscreen mode the
	 * view is added only when it has no parent, so repeated calls do nothing. In texture mode it
	 * shows the presentation, whose content then renders into the surface.
	 */
	public boolean show() {
		VDARSDKController.runOnUiThread(new Runnable() {
			public void run() {
				synchronized (VDARHTMLAnnotation.this) {
					if (isFullscreen && webView != null && jniAnnotation != null) {
						VDARAnnotationView av = VDARSDKController.getInstance().getCurrentAnnotationView();
						if (av != null && webView.getParent() == null) {
							FrameLayout.LayoutParams p = new FrameLayout.LayoutParams((int)jniAnnotation.getWidth(), (int)jniAnnotation.getHeight());
							Point pos = jniAnnotation.getPosition();
							float x = pos.getX();
							float y = pos.getY();
							
							SceneNode parentNode = jniAnnotation.getParentNode();
							if (parentNode != null) {
								// Treats the position as an offset between centers. For example,
								// width 200 at x 0 inside a parent of width 1000 gives 0 - 100 +
								// 500 = 400, which centers the annotation.
								x = x - jniAnnotation.getWidth()/2 + parentNode.getWidth()/2;
								y = y - jniAnnotation.getHeight()/2 + parentNode.getHeight()/2;
							}
							
							p.leftMargin = (int)x;
							p.topMargin = (int)y;
							p.gravity = Gravity.NO_GRAVITY;

							webView.setLayoutParams(p);
							av.addView(webView);
						}
					} else if (!isFullscreen && mWebViewPresentation != null) {
                        mWebViewPresentation.show();
                    }
				}
			}
		});
		return true;
	}
	
	/**
	 * Only the fullscreen view is detached; a texture-mode presentation keeps showing.
	 */
	public boolean hide() {
		VDARSDKController.runOnUiThread(new Runnable() {
			public void run() {
				if (isFullscreen && webView != null) {
					VDARAnnotationView av = VDARSDKController.getInstance().getCurrentAnnotationView();
					if (av != null && webView.getParent() != null) {
						av.removeView(webView);
					}
				}
			}
		});
		return true; 
	}

    /**
     * glDeleteTextures needs the GL context current on the calling thread. The surface and texture
     * are released before the presentation and virtual display that render into them.
     */
    private void releaseTextureAndPresentation() {
        if (surface != null) {
            surface.release();
        }
        if (textureID != 0) {
            int[] textures = new int[1];
            textures[0] = textureID;
            GLES20.glDeleteTextures(1, textures, 0);
        }
        if (texture != null) texture.release();
        texture = null;
        textureID = 0;
        surface = null;
        releasePresentation();
    }

    /**
     * If the dismiss listener fires after this runs, the field is already null or holds a newer
     * presentation, so it does not release again.
     */
    private void releasePresentation() {
        if (mWebViewPresentation != null) {
            try {
                mWebViewPresentation.dismiss();
            } catch (Exception e) {
                Log.e(TAG, "Error dismissing the WebView Presentation", e);
            }
            mWebViewPresentation = null;
        }
        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
            mVirtualDisplay = null;
        }
    }

	
	/**
	 * Returns false only when there is no URL or native object; GL failures are logged but still
	 * return true. Previous resources are released first so a reload does not leak them. As an
	 * example, 320x240 at density 1.5 gives a 480x360 buffer.
	 */
	public boolean load() {
		if (urlObject == null || jniAnnotation == null) return false;

        releaseTextureAndPresentation();
		
		if (!isFullscreen) {
			int[] textures = new int[1];
			GLES20.glGenTextures(1, textures, 0);
			textureID = textures[0];
			if (textureID == 0) {
				VDARSDKController.log(Log.ERROR, TAG, "Error creating gl texture");
				// Returns without creating a web view, so render keeps returning early.
				return true;
			}
			texture = new SurfaceTexture(textureID);
			texture.setDefaultBufferSize((int)(jniAnnotation.getWidth()*mDensity), (int)(jniAnnotation.getHeight()*mDensity));
			synchronized (this) {
				// Assigned under the same lock that the UI-thread code holds when it passes the
				// surface to the virtual display.
				surface = new Surface(texture);
            }
			if (!surface.isValid()) {
				VDARSDKController.log(Log.ERROR, TAG, "Wrong OpenGL HTML rendering surface. HTML annotation won't be displayed correctly.");
				return true;
			}
		}
		
		createWebView();
		
		return true;
	}
	
	private void createWebView() {
		// Cleared at once so render skips frames until the UI thread has built the new view.
		synchronized (this) { webView = null; }
		
		VDARSDKController.runOnUiThread(new Runnable() {
			public void run() {
				if (jniAnnotation == null) return;
				
				synchronized (VDARHTMLAnnotation.this) {
					Context context = VDARSDKController.getAndroidActivity();
					webView = new InternalWebView(context);
					int width = (int) (jniAnnotation.getWidth()*mDensity);
					int height = (int) (jniAnnotation.getHeight()*mDensity);
					
					//measuring the view
					if (!isFullscreen) {
						// In texture mode the view gets an exact pixel size matching the buffer;
						// in fullscreen mode the layout params built in show size it instead.
						int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
						int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
						webView.measure(widthMeasureSpec, heightMeasureSpec);
						webView.layout(0, 0, webView.getMeasuredWidth(), webView.getMeasuredHeight());
					}
					
					initialPageLoaded = false;
					webView.loadUrl(urlObject.toString());
					webView.setBackgroundColor(0x00);
					webView.setHorizontalScrollBarEnabled(!disableScrolling);
					webView.setVerticalScrollBarEnabled(!disableScrolling);
					
					// Attaches right away unless the native annotation is hidden. show posts a
					// further runnable, so the attach happens after this one returns.
					if (isFullscreen && jniAnnotation != null && !jniAnnotation.isHidden()) {
						show();
					} else if (!isFullscreen) {
                        final int VIRTUAL_DISPLAY_DPI = 160;  /* Density: DENSITY_DEFAULT (mdpi) */
                        final DisplayManager displayManager =
                                (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
                        if (displayManager == null) {
                            VDARSDKController.log(Log.ERROR, TAG, "DisplayManager is null");
                            return;
                        }

                        // The display has the same pixel size as the texture buffer and draws into
                        // surface, so whatever the presentation shows ends up in the texture. The
                        // random suffix only varies the name.
                        mVirtualDisplay = displayManager.createVirtualDisplay(
                                "webDisplay" + new Random().nextInt(), width, height,
                                VIRTUAL_DISPLAY_DPI, surface, 0);
                        // Created but not shown here; show displays it.
                        mWebViewPresentation =
                                new InternalWebViewPresentation(context, mVirtualDisplay.getDisplay(), webView);
                        mWebViewPresentation.setOnDismissListener(mOnDismissListener);
					}
				}
			}
		});
	}
	
	/**
	 * Call javascript in the annotation html page.
	 * @param js
	 */
	void evalAnnotationJS(final String js) {
		if (jniAnnotation == null) return;
		
		// The field is reread inside the runnable because clearJNIInstance may null it before the
		// rendering thread runs it.
		VDARSDKController.getInstance().runInRenderingThread(new Runnable() {
			public void run() {
				VDARHTMLAnnotationInternal anAnnotation = jniAnnotation;
				if (anAnnotation != null) {
					anAnnotation.evalAnnotationJS(js);
				}
			}
		});
	}
	
	void openInternalURL(String aURLString) {
		// A local copy keeps a concurrent clear from nulling the field between the check and the
		// call.
		VDARHTMLAnnotationInternal anAnnotation = jniAnnotation;
		if (anAnnotation != null) {
			PlatformHelper.openURL(aURLString, true, false, true, anAnnotation.getModelPath());
		}
	}
	
	void playMovie(String filePath) {
		VDARHTMLAnnotationInternal anAnnotation = jniAnnotation;
		if (anAnnotation != null) {
			PlatformHelper.playMovie(filePath, anAnnotation.getModelPath(), true, 0);
		}
	}
	
	@Override
	public void clearJNIInstance() {
		// After this, load returns false and every callback that checks jniAnnotation skips its
		// work.
		synchronized (this) {
			if (jniAnnotation != null) {
				jniAnnotation.delete();
				jniAnnotation = null;
			}
			
			unload();
		}
	}
	
	private void triggerTouchOnWebView(final float x, final float y, final int actionType) {
		if (webView == null) return;
		
		// Both times are taken on the calling thread, with eventTime 100 ms after downTime. Each
		// call sends one standalone event, so a gesture needs separate down, move and up calls in
		// order.
		final long downTime = SystemClock.uptimeMillis();
		final long eventTime = SystemClock.uptimeMillis() + 100;
		VDARSDKController.runOnUiThread(new Runnable() {
			public void run() {
				// Coordinates are scaled to pixels; for example, (10, 20) at density 2 becomes
				// (20, 40).
				MotionEvent motionEvent = MotionEvent.obtain(
				    downTime, 
				    eventTime, 
				    actionType, 
			        x*mDensity, 
			        y*mDensity, 
				    0
				);
				if (webView != null) {
					webView.dispatchTouchEvent(motionEvent);
				}
				// Returns the event to the pool after dispatch, including when the web view is
				// gone.
				motionEvent.recycle();
			}
		});
	}

	@Override
	public void touchMoved(float x, float y) {
		triggerTouchOnWebView(x, y, MotionEvent.ACTION_MOVE);
	}
	
	@Override
	public void touchedUp(float x, float y) {
		triggerTouchOnWebView(x, y, MotionEvent.ACTION_UP);
	}

	@Override
	public void setDisableScrolling(boolean aBool) {
		this.disableScrolling = aBool;
	}

	@Override
	public void touchedDown(float x, float y) {
		triggerTouchOnWebView(x, y, MotionEvent.ACTION_DOWN);
	}

	@Override
	public boolean unload() {
		// The web view is destroyed later on the UI thread, while the texture and presentation are
		// released immediately on the caller's thread.
		synchronized (this) {
			if (webView != null) {
				VDARSDKController.runOnUiThread(new Runnable() {
					public void run() {
						synchronized (VDARHTMLAnnotation.this) {
							if (webView != null) {
								webView.stopLoading();
								webView.removeAllViews();
								webView.destroy();
				
								webView = null;
							}
						}
					}
				});
			}
			
			initialPageLoaded = false;
			
			releaseTextureAndPresentation();
			
			return true;
		}
	}

    /**
     * Private presentation used to display a VDARWebView on a virtual display
     * @see com.ixtanix.android.vdarsdk.VDARHTMLAnnotation.InternalWebView
     */
    private class InternalWebViewPresentation extends Presentation {

        private final WebView mWebView;

        InternalWebViewPresentation(Context context, Display display, WebView webViewView) {
            super(context, display);
            mWebView = webViewView;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The web view is the whole content and the window is transparent, so only the page's
            // pixels reach the texture.
            setContentView(mWebView);
            final Window window = getWindow();
            if (window != null) window.setBackgroundDrawableResource(android.R.color.transparent);
        }

        /**
         * Overridden with an empty body so the back key does not trigger the dialog's default
         * cancel.
         */
        @Override
        public void onBackPressed() {

        }
    }

	/**
	 * Internal web view.
	 */
	private class InternalWebView extends VDARWebView {
		public InternalWebView(Context context) {
			super(context, VDARHTMLAnnotation.this);
			setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView webView, String url) {
					if (!initialPageLoaded) {
						initialPageLoaded = true;
						
						// SHOW is sent on the rendering thread, and only when the native
						// annotation exists and is not hidden.
						VDARSDKController.getInstance().runInRenderingThread(new Runnable() {
							public void run() {
								if (jniAnnotation != null && !jniAnnotation.isHidden()) {
									jniAnnotation.doJavascriptEvents(EventType.SHOW);
								}
							}
						});
					}
				}
			});
			getSettings().setLoadWithOverviewMode(true);
			getSettings().setUseWideViewPort(true);
		}
		
		public void callJS(final String js) {
			// Goes through the outer field rather than this instance; the caller checks that field
			// for null first.
			VDARHTMLAnnotation.this.webView.executeJS(js);
		}
		
		@Override
		protected void onScrollChanged(int arg0, int arg1, int arg2, int arg3) {
			// Scroll callbacks are dropped when scrolling is disabled in texture mode; in
			// fullscreen mode they always pass through.
			if ((isFullscreen)||(!disableScrolling)) {
				super.onScrollChanged(arg0, arg1, arg2, arg3);
			}
		}
	}
}
