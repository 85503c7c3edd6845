/*
 * A SurfaceView that shows the live preview of an already opened Camera. The constructor first
 * sets display orientation, picture size and JPEG quality on the camera, then registers itself as
 * the holder callback. surfaceCreated attaches the holder and starts the preview, and
 * surfaceDestroyed stops it. The context must be an Activity, since configureCamera casts it to
 * read the display rotation.
 */
package app.model;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.List;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	private SurfaceHolder holder;
	private Camera camera;
	private Context context;
	private int cameraId;
	private boolean firstPreview;

	public CameraPreview(Context context, int cameraId, Camera camera) {
		super(context);
		this.context = context;
		this.cameraId = cameraId;
		this.camera = camera;
		this.firstPreview = true;
		configureCamera();

		// Install a SurfaceHolder.Callback so we get notified when the
		// underlying surface is created and destroyed.
		holder = getHolder();
		holder.addCallback(this);
	}

	/**
	 * Display orientation is the sensor orientation minus the screen rotation, kept in 0..359: a
	 * sensor at 90 with the screen at 270 gives (90 - 270 + 360) % 360 = 180.
	 */
	private void configureCamera() {
		int rotation = 0;
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);

		switch (((Activity) context).getWindowManager().getDefaultDisplay().getRotation()) {
			case Surface.ROTATION_0:
				rotation = 0;
				break;
			case Surface.ROTATION_90:
				rotation = 90;
				break;
			case Surface.ROTATION_180:
				rotation = 180;
				break;
			case Surface.ROTATION_270:
				rotation = 270;
				break;
		}

		int displayOrientation = ((info.orientation - rotation) + 360) % 360;
		camera.setDisplayOrientation(displayOrientation);

		Camera.Parameters parameters = camera.getParameters();
		Camera.Size bestSize = getBestSize();

		// With no width in the 600 to 699 range, the picture size is left at the camera's current
		// setting.
		if (bestSize != null) {
			parameters.setPictureSize(bestSize.width, bestSize.height);
		}
		parameters.setJpegQuality(80);
		camera.setParameters(parameters);
	}

	// Returns the first supported picture size with a width between 600 and 699
	private Camera.Size getBestSize() {
		Camera.Parameters parameters = camera.getParameters();
		List<Camera.Size> sizeList = parameters.getSupportedPictureSizes();

		for (Camera.Size size : sizeList) {
			if (size.width > 599 && size.width < 700) {
				return size;
			}
		}

		return null;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		if (this.holder.getSurface() == null) {
			// preview surface does not exist
			return;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera.setPreviewDisplay(this.holder);
			camera.startPreview();

			// Only on the first creation is the view set to GONE after the preview starts; the
			// flag is then cleared so later creations leave visibility alone.
			if (firstPreview) {
				setVisibility(GONE);
				firstPreview = false;
			}
		} catch (IOException e) {
			Log.d("CAMERA", "Error setting camera preview: " + e.getMessage());
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only the preview is stopped; the Camera passed in is never released by this class.
		if (camera != null) {
			camera.stopPreview();
		}
	}
}
