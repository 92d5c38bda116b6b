/*
 * Plays a video from a URL or a file under a cache directory through an Android MediaPlayer and
 * streams its frames into an OpenGL texture via a SurfaceTexture reached by reflection. The
 * constructor picks the source, and init() rebuilds the player, texture and Surface and starts
 * asynchronous preparation. onPrepared then sets the flag that play() and render() wait for.
 * render() latches the newest frame and uploads its transform matrix to a shader uniform on each
 * call. clearJNIInstance() tears everything down, and preparation and completion are forwarded to
 * jniAnnotation on the rendering thread.
 */
package com.ixtanix.android.vdarsdk;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.opengl.GLES20;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import com.ixtanix.android.vdarsdk.jni.VDARVideoAnnotationInternal;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

public class VDARVideoAnnotation implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener{
	static private final String TAG = "VDARVideoAnnotation";
	
	private URL urlObj = null;
	private String filePath = null;
	private MediaPlayer mediaPlayer = null;
	private boolean playing = false;
	/**
	 * -1 means there is no resume position; onPrepared seeks only when this is above 0.
	 */
	private int playedPosition = -1;
	private final boolean restartOnPlay;
	private final boolean loop;
	private Object texture = null;
	private FileInputStream fileInputStream = null;
	private Method texture_updateTexImage = null;
	private Method texture_getTransformMatrix = null;
	/**
	 * Receives the 4x4 texture transform from the SurfaceTexture, 16 floats, passed untransposed
	 * to glUniformMatrix4fv.
	 */
	private float[] floatBuffer = new float[16];
	private Surface surface = null;
	/**
	 * Atomic so that the value written in onPrepared is seen by play() and render(), which may run
	 * on other threads.
	 */
	private AtomicBoolean prepared = new AtomicBoolean(false);
	private int textureID = 0;

	private VDARVideoAnnotationInternal jniAnnotation = null;
	private boolean mRenderingStarted = false; //must be put on true as soon as playing really starts
	
	public VDARVideoAnnotation(VDARVideoAnnotationInternal videoAnnotation, String url, String cachePath, boolean restartOnPlay, boolean loop) {
		this.jniAnnotation = videoAnnotation;
		this.restartOnPlay = restartOnPlay;
		this.loop = loop;
		
		if (url.matches("\\w+://.+")) {
			//This is a full URL
			try {
				urlObj = new URL(url);
			} catch (MalformedURLException e) {
				// urlObj stays null here, so init() returns false unless filePath is set.
				VDARSDKController.log(Log.ERROR,TAG,"Unable to create the URL for video annotation: ");
				VDARSDKController.log(Log.ERROR,TAG,Log.getStackTraceString(e));
			}
		}
		else {
			File f= new File(cachePath + "/" + url);
			if (f.exists()) {
				filePath = cachePath + "/" + url;
			}
			else {
				// Both sources stay null, so every later init() returns false.
				VDARSDKController.log(Log.ERROR,TAG,"Unable to load file for video annotation: " + cachePath + "/" + url);
			}
		}
	}
	
	public VDARVideoAnnotation(VDARVideoAnnotationInternal videoAnnotation, String url, String cachePath, boolean restartOnPlay) {
		this(videoAnnotation,url,cachePath,restartOnPlay, false);
	}

	/**
	 * Probes MediaPlayer for setSurface(Surface) by reflection; the answer is not cached, so each
	 * call repeats the lookup.
	 */
	public static boolean hasVideoSupport() {
		Class cs[] = new Class[1];
		cs[0] = Surface.class;
		try {
			MediaPlayer.class.getDeclaredMethod("setSurface", cs);
			return true;
		} catch (NoSuchMethodException e) {
			//Method doesn't exist
		}
		return false;
	}
	
	/**
	 * matrix is the uniform location that receives the frame's texture transform; nothing happens
	 * until onPrepared has set prepared.
	 */
	public void render(double time, int matrix) {
		// Video support
		if (hasVideoSupport()) {
			if (prepared.get()) {
				// Update the texture and call update transform matrix
				if (texture_updateTexImage == null) {
					try {
						texture_updateTexImage = texture.getClass().getMethod(
								"updateTexImage");
					} catch (Exception e) {
						VDARSDKController.log(Log.ERROR,TAG,"Unable to find method in SurfaceTexture:");
						VDARSDKController.log(Log.ERROR,TAG,Log.getStackTraceString(e));
					}
				}
				try {
					// SurfaceTexture.updateTexImage latches the newest decoded frame into the GL
					// texture and needs the GL context current, so render() must run on the
					// rendering thread.
					texture_updateTexImage.invoke(texture);
				} catch (Exception e) {
					VDARSDKController.log(Log.ERROR,TAG,"Unable to call method in SurfaceTexture:");
					VDARSDKController.log(Log.ERROR,TAG,Log.getStackTraceString(e));
				}
				if (texture_getTransformMatrix == null) {
					Class cs[] = new Class[1];
					cs[0] = floatBuffer.getClass();
					try {
						texture_getTransformMatrix = texture.getClass()
								.getMethod("getTransformMatrix", cs);
					} catch (Exception e) {
						VDARSDKController.log(Log.ERROR,TAG,
								"Unable to find method in SurfaceTexture:");
						VDARSDKController.log(Log.ERROR,TAG,Log.getStackTraceString(e));
					}
				}
				try {
					// Fills floatBuffer with the transform for the frame just latched; it must
					// come after updateTexImage to match that frame.
					texture_getTransformMatrix.invoke(texture, new Object[] { floatBuffer });
				} catch (Exception e) {
					VDARSDKController.log(Log.ERROR,TAG,"Unable to call method in SurfaceTexture:");
					VDARSDKController.log(Log.ERROR,TAG,Log.getStackTraceString(e));
				}

				// Multiply the transformation matrix
				GLES20.glUniformMatrix4fv(matrix, 1, false, floatBuffer, 0);
			}
		}					
	}
	
	private void releaseSurfaceTexture(Object texture) {
		if (!hasVideoSupport()) return;
		
		//Call release
		Class streamT = texture.getClass();
		try {
			Method release = streamT.getDeclaredMethod("release");
			release.invoke(texture);
		} catch (Exception ex) {
			VDARSDKController.log(Log.WARN,TAG,"Error releasing video surface texture: " + ex.getMessage());
		}
	}

	/**
	 * Does nothing when no Surface was created.
	 */
	private void releaseSurface() {
		if (surface != null) {
			Class surfaceT = surface.getClass();
			try {
				Method release = surfaceT.getDeclaredMethod("release");
				release.invoke(surface);
			} catch (Exception ex) {
				VDARSDKController.log(Log.WARN,TAG,"Error releasing surface: " + ex.getMessage());
			}
		}
	}
	
	/**
	 * Loads SurfaceTexture by name and calls its int constructor with the GL texture name; any
	 * failure yields null, which init() treats as no video image.
	 */
	private Object createNewSurfaceTexture(int textureID) {
		if (!hasVideoSupport()) return null;
		
		Class cs[] = new Class[1];
		cs[0] = int.class;
		try {
			Class streamT = getClass().getClassLoader().loadClass("android.graphics.SurfaceTexture");
			Constructor streamC = streamT.getDeclaredConstructor(cs);
			
			return streamC.newInstance(textureID);
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Starts only when prepared, not already playing and a player exists; returns true only when
	 * start() was issued.
	 */
	public boolean play() {
		boolean ret = false;
		if (this.prepared.get() && !this.playing && this.mediaPlayer != null) {
			synchronized (this) {
				this.playing = true;
			}
			if (this.restartOnPlay) {
				// Without this, start() resumes from where stop() paused the player.
				this.mediaPlayer.seekTo(0);
			}
			this.mediaPlayer.start();
			ret = true;
		}
		return ret;
	}

	public double getCurrentPlayingTime() {
		// Converts milliseconds to seconds, e.g. 2500 ms gives 2.5; 0 when there is no player.
		return this.mediaPlayer == null ? 0
				: this.mediaPlayer.getCurrentPosition() / 1000.0;
	}

	/**
	 * Returns false with no source or while playing; true means prepareAsync was issued, not that
	 * the video is ready.
	 */
	public boolean init() {
		if (urlObj ==null && filePath == null) return false;
		if (playing == true) return false;
		// Cleared before the old player is released, so play() and render() ignore the player
		// until the new one is prepared.
		this.prepared.set(false);

		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
		}

		mediaPlayer = new MediaPlayer();
        // From API 17 the first rendered video frame sets mRenderingStarted; on older versions it
        // is set at once.
        if (android.os.Build.VERSION.SDK_INT >= 17) {
            mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mediaPlayer, int i, int i2) {
                    if (i == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        mRenderingStarted = true;
                    }
                    return true;
		        }
            });
        }
        else {
            // prior to android 4.2, we don't know. Expect It worked...
            mRenderingStarted = true;
        }
		
		//Video support
		if (hasVideoSupport()) {
			//Delete texture
			if (textureID != 0 || texture != null || surface != null) {
				// The old Surface and GL texture are released before new ones are made;
				// glDeleteTextures needs the GL context current, like the calls below.
				if (hasVideoSupport()) {
					releaseSurface();
					
					if (textureID != 0) {
						int []textures = new int[1];
						textures[0] = textureID;
						GLES20.glDeleteTextures(1, textures, 0);
					}
				}
				
				surface = null;
				releaseSurfaceTexture(texture);
				texture = null;
				textureID = 0;
			}

			int[] textureArr = new int[1];
			GLES20.glGenTextures(1, textureArr, 0);
			textureID = textureArr[0];

			// glGenTextures leaves 0 when no texture name could be made, so 0 marks failure.
			if (textureID != 0) {
				texture = createNewSurfaceTexture(textureID);
				if (texture != null) {
						Class cs[] = new Class[1];
						cs[0] = texture.getClass();
						try {
							// The Surface(SurfaceTexture) constructor is found by reflection using
							// the texture's runtime class; any failure leaves surface null and is
							// caught by the check below.
							Constructor c = Surface.class
									.getDeclaredConstructor(cs);
							// Create surface
							surface = (Surface) c.newInstance(texture);
						} catch (Exception e) {
						}				
					
					if (surface == null || !surface.isValid()) {
						VDARSDKController.log(Log.ERROR,TAG,"Wrong OpenGL video rendering surface. Video annotation won't play with image.");
					}
					else {
						cs[0] = Surface.class;
						try {
							// Routes decoded frames into the SurfaceTexture; a failure is only
							// logged and setup of the player continues.
							Method setSurface = mediaPlayer.getClass().getDeclaredMethod("setSurface", cs);
							setSurface.invoke(mediaPlayer, surface);
						} catch (Exception e) {
							VDARSDKController.log(Log.WARN,TAG,"Error calling setSurface: " + e.getMessage());
						}
					}
				}
			} else {
				VDARSDKController.log(Log.ERROR,TAG,"No more memory for creating in-memory video texture. Video annotation won't play with image");
			}
		}
		
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);


		try {
			if (filePath != null) {
				// The stream is kept in a field so clearJNIInstance() can close it after the
				// player releases its descriptor.
				fileInputStream = new FileInputStream(filePath);
				mediaPlayer.setDataSource(fileInputStream.getFD());			
			}
			else {
				mediaPlayer.setDataSource(urlObj.toString());
			}
		} catch (IllegalArgumentException e) {
			VDARSDKController.log(Log.ERROR,TAG,"Unable to access video file for video annotation:");
			VDARSDKController.log(Log.ERROR,TAG,Log.getStackTraceString(e));
			// Each failure returns false with the new player created but unprepared.
			return false;
		} catch (IllegalStateException e) {
			VDARSDKController.log(Log.ERROR,TAG,"Unable to access video file for video annotation:");
			VDARSDKController.log(Log.ERROR,TAG,Log.getStackTraceString(e));
			return false;
		} catch (IOException e) {
			VDARSDKController.log(Log.ERROR,TAG,"Unable to access video file for video annotation:");
			VDARSDKController.log(Log.ERROR,TAG,Log.getStackTraceString(e));
			return false;
		}

		mediaPlayer.setLooping(loop);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		// Preparation runs asynchronously; onPrepared is called later on success.
		mediaPlayer.prepareAsync();

		return true;

	}

	public void clearJNIInstance() {
		synchronized (this) {
			// Cleared first so runnables already posted from onPrepared or onCompletion find no
			// target and do nothing.
			jniAnnotation = null;
			
			// The resume position is recorded before the player is stopped and released below,
			// since it can no longer be read afterwards.
			if (playing) {
				stop(); //Stop updates the playing variable
			} else if (!restartOnPlay && mediaPlayer != null) {
				// remember the position of the replay
				if (mediaPlayer.isPlaying()) {
					playedPosition = mediaPlayer.getCurrentPosition();
				} else {
					playedPosition = -1;
				}
			}
			this.prepared.set(false);
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				// The player is released and dropped, so a later init() must build a new one,
				// whose onPrepared seeks to playedPosition.
				mediaPlayer.reset();
				mediaPlayer.release();
				mediaPlayer = null;
			}
			
			if (fileInputStream != null) {
				try {
					fileInputStream.close();
					fileInputStream = null;
				} catch (Exception e) {} //Ignore
			}
			
			//Delete texture
			if (hasVideoSupport()) {
					releaseSurface();
					
					if (textureID != 0) {
						int []textures = new int[1];
						textures[0] = textureID;
						// Deleting the GL texture needs the GL context current on the calling
						// thread.
						GLES20.glDeleteTextures(1, textures, 0);
					}
					
					if (texture != null) {
						releaseSurfaceTexture(texture);
					}						
			}
			surface = null;
			texture = null;
			textureID = 0;

			synchronized (this) {
				playing = false;
			}
		}
	}

	/**
	 * Returns false when not playing; pauses instead of stopping so play() can resume the same
	 * player.
	 */
	public boolean stop() {
		if (!playing)
			return false;
		
		// With restartOnPlay false, pausing at 12000 ms stores 12000, and the next onPrepared
		// seeks there; a player that is not actually playing stores -1.
		if (!restartOnPlay) {
			// remember the position of the replay
			if (mediaPlayer.isPlaying()) {
				playedPosition = mediaPlayer.getCurrentPosition();
			} else {
				playedPosition = -1;
			}
		}		
		
		mediaPlayer.pause();

		synchronized (this) {
			playing = false;
		}
		
		return true;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// jniAnnotation is read inside the runnable because clearJNIInstance() may null it before
		// the runnable runs.
		VDARSDKController.getInstance().runInRenderingThread(new Runnable() {
			@Override
			public void run() {
				if (jniAnnotation != null) {
					jniAnnotation.stop();
				}			
			}
		});
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Restores the position saved by stop() or clearJNIInstance(); 0 and -1 skip the seek.
		if (!restartOnPlay && playedPosition > 0) {
			mp.seekTo(playedPosition);
		}
		VDARSDKController.getInstance().runInRenderingThread(new Runnable() {
			@Override
			public void run() {
				if (jniAnnotation != null) {
					jniAnnotation.prepared();
				}			
			}
		});
		prepared.set(true);
	}

	/**
	 * Returning true marks the error as handled, so MediaPlayer does not go on to call
	 * onCompletion.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		VDARSDKController.log(Log.ERROR,TAG,"Error while playing the file " + this.urlObj + ": " + what + " " + extra);

		return true;
	}

	/**
	 * True at once below API 17; otherwise true only after the player reported its first rendered
	 * video frame.
	 */
	public boolean hasRenderingStarted() {
		return mRenderingStarted;
	}



}
