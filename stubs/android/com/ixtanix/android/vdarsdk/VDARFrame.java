// Stand-in for the vendor's AR SDK (Ixtanix VDARSDK): replaces VDARFrame, a camera frame handed to the recognition.
package com.ixtanix.android.vdarsdk;

import android.media.Image;

import java.nio.ByteBuffer;

public class VDARFrame {

	public enum VDARFrameFormat {
		/** Grey levels, one byte a pixel (the Y plane of the camera image) */
		DirectFormat
	}

	private final int width;
	private final int height;
	private final int orientation;
	private final VDARFrameFormat format;
	private final boolean mirrored;
	private final byte[] buffer;

	public VDARFrame(int width, int height, int orientation, VDARFrameFormat format, boolean mirrored) {
		this.width = width;
		this.height = height;
		this.orientation = orientation;
		this.format = format;
		this.mirrored = mirrored;
		this.buffer = new byte[width * height];
	}

	/** Copies the luminance plane of a YUV camera image into the frame. */
	public void setStandardBufferFromImage(Image image) {
		Image.Plane plane = image.getPlanes()[0];
		ByteBuffer data = plane.getBuffer();
		int rowStride = plane.getRowStride();
		int pixelStride = plane.getPixelStride();
		int rows = Math.min(height, image.getHeight());
		int cols = Math.min(width, image.getWidth());
		for (int y = 0; y < rows; y++) {
			for (int x = 0; x < cols; x++) {
				buffer[y * width + x] = data.get(y * rowStride + x * pixelStride);
			}
		}
	}
}
