/*
 * Scans QR codes from the back camera. The camera is opened in onResume and released in onPause.
 * The preview starts once both the camera and the SurfaceView's surface exist, from whichever of
 * onResume or surfaceCreated comes second. Every preview frame is then decoded until one yields a
 * code, whose text is returned as the "qrcode" extra before the activity finishes.
 */
package com.example.myzxing_library;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

/**
 * Scans a QR code from the camera preview (NV21 frames) and returns its text as the extra "qrcode".
 */
public class QRCodeScanActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private Camera mCamera;
	private SurfaceHolder mHolder;
	/**
	 * Set and cleared by the surface callbacks; together with a non-null mCamera it decides which
	 * side calls startPreview.
	 */
	private boolean mHasSurface;
	private final QRCodeReader mReader = new QRCodeReader();
	private final Map<DecodeHintType, Object> mHints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode_scan);
		((TextView) findViewById(R.id.tvQRCodeTip)).setText(getIntent().getStringExtra("TipText"));
		mHolder = ((SurfaceView) findViewById(R.id.svQRCodePreview)).getHolder();
		mHolder.addCallback(this);
		mHints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
	}

	@Override
	protected void onResume() {
		super.onResume();
		mCamera = Camera.open();
		// This only rotates what is displayed for portrait; the frames given to onPreviewFrame
		// keep the sensor's orientation.
		mCamera.setDisplayOrientation(90);
		mCamera.setPreviewCallback(this);
		if (mHasSurface) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		// The callback is removed before stopping and releasing so no frame is delivered for a
		// released camera; nulling mCamera keeps surfaceCreated from starting a preview on it.
		mCamera.setPreviewCallback(null);
		mCamera.stopPreview();
		mCamera.release();
		mCamera = null;
		super.onPause();
	}

	private void startPreview() {
		try {
			mCamera.setPreviewDisplay(mHolder);
			mCamera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHasSurface = true;
		// A surface created while paused finds mCamera null; onResume then starts the preview
		// instead.
		if (mCamera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mHasSurface = false;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The whole frame is used as the crop area; only the luminance plane at the start of the
		// NV21 buffer is read, which is enough for a black-and-white code.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false);
		try {
			Result result = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)), mHints);
			// Further frames are stopped at once so no second result is set while finish takes
			// effect.
			camera.setPreviewCallback(null);
			Intent intent = new Intent();
			intent.putExtra("qrcode", result.getText());
			setResult(RESULT_OK, intent);
			finish();
		} catch (ReaderException e) {
			// no QR code in this frame: wait for the next one
		} finally {
			// The same reader serves every frame, so it is reset after each attempt, found or not.
			mReader.reset();
		}
	}
}
