/*
 * Ties the camera's life to the surface. Registering itself as the holder's callback, the view
 * opens the default camera and starts its preview on the holder when the surface is created, and
 * stops and releases it when the surface is destroyed.
 */
package dev.pririvan.minigames.walktheline;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows the back camera's preview while its surface exists, and releases the camera after.
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback {
	private Camera camera;

	public CameraView(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		camera = Camera.open();
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
}
