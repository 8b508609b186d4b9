package com.alvaza.browser.live2dv2;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.android.launcher3.LAppViewTask;
import com.alvaza.browser.launcher3.Launcher;
import com.alvaza.browser.live2dv2.utils.android.AccelHelper;
import com.alvaza.browser.live2dv2.utils.android.TouchManager;

import jp.live2d.framework.L2DMatrix44;
import jp.live2d.framework.L2DTargetPoint;
import jp.live2d.framework.L2DViewMatrix;

import app.tasks.BrowserTask;

public class LAppView extends GLSurfaceView {
	/** Log category. */
	public static final String TAG = "LAppView";
	/** Delegate */
	private LAppLive2DManager delegate;
	private LAppRenderer renderer;
	/** Gesture */
	private TouchManager touchMgr;

	//控制动画拖放
	private L2DTargetPoint dragMgr;
	//设备坐标转变为屏幕坐标
	private L2DMatrix44 deviceToScreen;
	//Live2D Model位置的行列
	private L2DViewMatrix viewMatrix;
	// 画布布局参数
	private float canvasClipTranslateXPx = 0.0f;
	private float canvasClipTranslateYPx = 0.0f;
	private float canvasTranslateXPx = 0.0f;
	private float canvasTranslateYPx = 0.0f;
	private float canvasRotationDegrees = 0.0f;
	private float canvasScale = 1.0f;
	private float canvasBaseWidthPx = 0.0f;
	private float canvasBaseHeightPx = 0.0f;
	private boolean canvasFlipX = false;
	private boolean canvasFlipY = false;
	private boolean backgroundFlipX = false;

	// 加速度
	private AccelHelper accelHelper;

	public GestureDetector gestureDetector;

	private final GestureDetector.SimpleOnGestureListener simpleOnGestureListener
			= new GestureDetector.SimpleOnGestureListener(){

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return super.onDoubleTap(e);
		}

		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true marks every down as handled by the detector.
			super.onDown(e);
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			
			// Uses the position TouchManager last stored rather than the event's own coordinates.
			float x = transformDeviceToViewX(touchMgr.getX());
			float y = transformDeviceToViewY(touchMgr.getY());
			boolean value = false;
			try {
				value = delegate.tapEvent(x, y);
			} catch (Exception ex) {
				ex.printStackTrace();
				return false;
			}
			// The non-short-circuit OR always calls the super method. A throwing tapEvent makes
			// the tap unhandled.
			return super.onSingleTapUp(e) | value;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return super.onSingleTapUp(e);
		}
	};

	/**
	 * Constructor
	 *
	 * @param context Context
	 */
	public LAppView(Context context) {
		super(context);

		setFocusable(true);

		touchMgr = new TouchManager();
		//控制动画拖放
		dragMgr = new L2DTargetPoint();

	}

	/**
	 * Device Coordinate to View Coordinate
	 *
	 * @param deviceX
	 *            Value of X axis
	 * @return changed Value of X axis
	 */
	private float transformDeviceToViewX(float deviceX) {
		// Before setLive2DManager, device pixels pass through unchanged.
		if (deviceToScreen == null || viewMatrix == null) {
			return deviceX;
		}
		float screenX = deviceToScreen.transformX(deviceX); // fild current coordinate
		return viewMatrix.invertTransformX(screenX);
	}

	/**
	 * Device Coordinate to View Coordinate
	 *
	 * @param deviceY
	 *            Value of Y axis
	 * @return changed Value of Y axis
	 */
	private float transformDeviceToViewY(float deviceY) {
		if (deviceToScreen == null || viewMatrix == null) {
			return deviceY;
		}
		float screenY = deviceToScreen.transformY(deviceY); // fild current coordinate
		return viewMatrix.invertTransformY(screenY);
	}

	public float getCanvasTranslateXPx() {
		return canvasTranslateXPx;
	}

	public float getCanvasTranslateYPx() {
		return canvasTranslateYPx;
	}

	public float getCanvasClipTranslateXPx() {
		return canvasClipTranslateXPx;
	}

	public float getCanvasClipTranslateYPx() {
		return canvasClipTranslateYPx;
	}

	public float getCanvasRotationDegrees() {
		return canvasRotationDegrees;
	}

	public float getCanvasScale() {
		return canvasScale;
	}

	public float getCanvasBaseWidthPx() {
		return canvasBaseWidthPx;
	}

	public float getCanvasBaseHeightPx() {
		return canvasBaseHeightPx;
	}

	public L2DViewMatrix getViewMatrix() {
		return viewMatrix;
	}

	public boolean isCanvasFlipX() {
		return canvasFlipX;
	}

	public boolean isCanvasFlipY() {
		return canvasFlipY;
	}

	public boolean isBackgroundFlipX() {
		return backgroundFlipX;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (accelHelper != null) {
			if (LAppDefine.DEBUG_LOG) {
				Log.d(TAG, "stop accelHelper");
			}
			accelHelper.stop();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (accelHelper != null) {
			if (LAppDefine.DEBUG_LOG) {
				Log.d(TAG, "start accelHelper");
			}
			accelHelper.start();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		boolean ret = false;
		// getAction is not masked, so pointer-down and pointer-up actions fall to default. Only
		// ACTION_DOWN forces a true result.
		int touchSingle = event.getAction();
		int pointCount = event.getPointerCount();
		int pointer = event.getPointerCount();

		switch (touchSingle) {
		case MotionEvent.ACTION_DOWN:
			if (pointer == 1) {
				touchesBegan(event.getX(), event.getY());
			} else if (pointer == 2) {
				touchesBegan(event.getX(0), event.getY(0), event.getX(1),
						event.getY(1));
			}
			ret = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (pointCount == 1) {
				touchesMoved(event.getX(), event.getY());
			} else if (pointCount == 2) {
				touchesMoved(event.getX(0), event.getY(0), event.getX(1),
						event.getY(1));
			}
			break;
		case MotionEvent.ACTION_UP:
			touchesEnded();
			break;
		default:
		}

		if (gestureDetector != null) {
			ret |= gestureDetector.onTouchEvent(event);
		}

		return ret;
	}

	/**
	 * Runs on the GL thread. It is silently dropped before setLive2DManager or when task is null.
	 */
	public void runAfterNextRender(Runnable task) {
		if (renderer != null && task != null) {
			queueEvent(new LAppViewTask(this, 12, task));
		}
	}

	public void setBackgroundDriftScale(float horizontalScale, float verticalScale) {
		if (renderer == null) {
			return;
		}
		// Applied on the GL thread. Renderer errors are swallowed so a drift failure cannot stop
		// rendering.
		queueEvent(() -> {
			try {
				renderer.setBackgroundDriftScale(horizontalScale, verticalScale);
			} catch (Throwable ignored) {
				// Ignore background drift failures.
			}
		});
	}

	public void setBackgroundFlipX(boolean flipX) {
		backgroundFlipX = flipX;
	}

	public void setBackgroundGravityDriftConfig(boolean enabled, int mode,
											   float strengthX, float strengthY) {
		if (renderer == null) {
			return;
		}
		queueEvent(() -> {
			try {
				renderer.setBackgroundGravityDriftConfig(enabled, mode, strengthX, strengthY);
			} catch (Throwable ignored) {
				// Ignore background drift failures.
			}
		});
	}

	public void setBackgroundVerticalDriftEnabled(boolean enabled) {
		// Horizontal drift is fixed at 0.25. Vertical drift is either 0.1 or 0.
		setBackgroundDriftScale(0.25f, enabled ? 0.1f : 0f);
	}

	public void setCanvasBaseSizePx(float widthPx, float heightPx) {
		// Non-positive sizes keep the previous value, so one axis can be updated alone.
		if (widthPx > 0f) {
			canvasBaseWidthPx = widthPx;
		}
		if (heightPx > 0f) {
			canvasBaseHeightPx = heightPx;
		}
	}

	public void setCanvasClipOffsetPx(float xPx, float yPx) {
		canvasClipTranslateXPx = xPx;
		canvasClipTranslateYPx = yPx;
	}

	public void setCanvasFlip(boolean flipX, boolean flipY) {
		canvasFlipX = flipX;
		canvasFlipY = flipY;
	}

	public void setCanvasTransform(float scale, float xPx, float yPx, float rotationDegrees) {
		canvasScale = scale;
		canvasTranslateXPx = xPx;
		canvasTranslateYPx = yPx;
		canvasRotationDegrees = rotationDegrees;
	}

	/**
	 * GLSurfaceView allows setRenderer only once, so this must be called a single time and before
	 * the view is attached.
	 */
	public void setLive2DManager(LAppLive2DManager l2dManager) {
		delegate = l2dManager;

		renderer = new LAppRenderer(delegate, this);
		gestureDetector = new GestureDetector(this.getContext(), simpleOnGestureListener);

		deviceToScreen = new L2DMatrix44();
		viewMatrix = new L2DViewMatrix();
		setRenderer(this.renderer);

		// Set viewMatrix
		viewMatrix.setMaxScale(2.0f);
		viewMatrix.setMinScale(0.8f);
		viewMatrix.setMaxScreenRect(-2.0f,
				2.0f,
				-2.0f,
				2.0f);
	}

	public void setupView(
			final int width,
			final int height
	) {
		// Setting for screen
		if(viewMatrix == null || deviceToScreen == null)
			return;

		// Logical X always spans -1..1 and Y scales with the aspect ratio. For 1080x1920, ratio is
		// about 1.778, so Y spans -1.778..1.778.
		float ratio = (float) height / (float) width;
		float left = -1.0f;
		float right = 1.0f;
		float bottom = -ratio;
		float top = ratio;

		// 设置视图的逻辑坐标范围
		viewMatrix.setScreenRect(left, right, bottom, top);

		// 缩放以减少触摸时的移动量
		float screenW = Math.abs(left - right);
		// Moves the device origin to the view centre, then scales so the full width maps to 2
		// logical units. For 1080 px wide, the factor is 2/1080.
		deviceToScreen.identity();
		deviceToScreen.multTranslate(-width / 2.0f, -height / 2.0f);
		deviceToScreen.multScale(screenW / width, -screenW / width);
	}

	/**
	 * Start Accel
	 *
	 * @param activity
	 *            Activity
	 */
	public void startAccel(Activity activity) {
		// Sensors start only on the next onResume, because onResume starts and onPause stops this
		// helper.
		accelHelper = new AccelHelper(activity);
	}

	/**
	 * Event of touched * The parameter of the call is a onTouchesBegan event of the
	 * TouchManager.
	 *
	 * @param x
	 *            Value of X axis
	 * @param y
	 *            Value of Y axis
	 */
	public void touchesBegan(float x, float y) {
		if (LAppDefine.DEBUG_TOUCH_LOG) {
			Log.v(TAG, "touchesBegan x:" + x + " y:" + y);
		}

		// Store the point pressed.
		touchMgr.touchBegan(x, y);

		float testPointX = touchMgr.getX();
		float testPointY = touchMgr.getY();

		float viewX = transformDeviceToViewX(testPointX);
		float viewY = transformDeviceToViewY(testPointY);
		//控制动画拖放
		dragMgr.set(viewX, viewY);
	}

	/**
	 * Event of touched * The parameter of the call is a onTouchesBegan event of the
	 * TouchManager.
	 *
	 * @param x1
	 *            Value of X axis
	 * @param y1
	 *            Value of Y axis
	 * @param x2
	 *            Value of X axis
	 * @param y2
	 *            Value of Y axis
	 */

	public void touchesBegan(float x1, float y1, float x2, float y2) {

		if (LAppDefine.DEBUG_TOUCH_LOG) {
			Log.v(TAG, "touchesBegan x1:" + x1 + " y1:" + y1 + " x2:" + x2
					+ " y2:" + y2);
		}

		touchMgr.touchBegan(x1, y1, x2, y2);

		float x = transformDeviceToViewX(touchMgr.getX());
		float y = transformDeviceToViewY(touchMgr.getY());

		dragMgr.set(x, y);
	}

	/**
	 * Event of Touched * The parameter of the call is a onTouchesEnded event of the
	 * TouchManager.
	 */

	public void touchesEnded() {

		if (LAppDefine.DEBUG_TOUCH_LOG) {
			Log.v(TAG, "touchesEnded");
		}

		//控制动画拖放
		dragMgr.set(0, 0);
	}

	/**
	 * The event of moved * The parameter of the call is a onTouchesMoved event of
	 * the TouchManager.
	 *
	 * @param x
	 *            Value of X axis
	 * @param y
	 *            Value of Y axis
	 */
	public void touchesMoved(float x, float y) {
		if (LAppDefine.DEBUG_TOUCH_LOG) {
			Log.v(TAG, "touchesMoved" + "x:" + x + " y:" + y);
		}

		touchMgr.touchesMoved(x, y);

		float viewX = transformDeviceToViewX(touchMgr.getX());
		float viewY = transformDeviceToViewY(touchMgr.getY());

		//控制动画拖放
		dragMgr.set(viewX, viewY);

		// A flick fires at most once per gesture, because it is disabled after firing. It reports
		// the start point rather than the current one, once the distance passes 100.
		if (touchMgr.isSingleTouch() && touchMgr.isFlickAvailable()) {
			float distance = touchMgr.getFlickDistance();
			if (distance > 100f) {
				float sx = transformDeviceToViewX(touchMgr.getStartX());
				float sy = transformDeviceToViewY(touchMgr.getStartY());
				delegate.flickEvent(sx, sy);
				touchMgr.disableFlick();
			}
		}
	}

	/**
	 * The event of moved * The parameter of the call is a onTouchesMoved event of
	 * the TouchManager.
	 *
	 * @param x1
	 *            Value of X axis
	 * @param y1
	 *            Value of Y axis
	 * @param x2
	 *            Value of X axis
	 * @param y2
	 *            Value of Y axis
	 */
	public void touchesMoved(float x1, float y1, float x2, float y2) {

		if (LAppDefine.DEBUG_TOUCH_LOG) {
			Log.v(TAG, "touchesMoved" + " x1:" + x1 + " y1:" + y1 + " x2:" + x2
					+ " y2:" + y2);
		}

		touchMgr.touchesMoved(x1, y1, x2, y2);

		// Without setupView the pinch is stored but not applied, and the drag target is not
		// updated.
		if(deviceToScreen == null)
			return;

		// Raw deltas are converted into logical units before panning the view matrix.
		float dx = deviceToScreen.getScaleX() * touchMgr.getDeltaX(); // Reflect screen scale in drag
		float dy = deviceToScreen.getScaleY() * touchMgr.getDeltaY(); // Reflect screen scale in drag
		float cx = touchMgr.getScale() * deviceToScreen.transformX(touchMgr.getCenterX());
		float cy = touchMgr.getScale() * deviceToScreen.transformY(touchMgr.getCenterY());
		float scale = touchMgr.getScale();
		if (LAppDefine.DEBUG_TOUCH_LOG) {
			Log.v(TAG, "view  dx:" + dx + " dy:" + dy + " cx:" + cx + " cy:"
					+ cy + " scale:" + scale);
		}
		updateViewMatrix(dx, dy, cx, cy, scale, true);

		float viewX = transformDeviceToViewX(touchMgr.getX());
		float viewY = transformDeviceToViewY(touchMgr.getY());
		//控制动画拖放
		dragMgr.set(viewX, viewY);
	}
	/**
	 * Requires both setLive2DManager and startAccel to have run, since delegate, accelHelper and
	 * renderer are used without checks.
	 */
	public void update() {
		//控制动画拖放
		dragMgr.update();
		delegate.setDrag(dragMgr.getX(), dragMgr.getY());
		accelHelper.update();
		// Shake is reset after the event so one shake triggers one event.
		if (accelHelper.getShake() > 1.5f) {
			if (LAppDefine.DEBUG_LOG) {
				Log.d(TAG, "shake event");
			}
			delegate.shakeEvent();
			accelHelper.resetShake();
		}
		delegate.setAccel(accelHelper.getAccelX(), accelHelper.getAccelY(),
				accelHelper.getAccelZ());
		renderer.setAccel(accelHelper.getAccelX(), accelHelper.getAccelY(),
				accelHelper.getAccelZ());
	}


	public void updateBackground(String uri) {
		// When backgrounds are disabled, null is queued instead of the given uri.
		String safeUri = Launcher.isCustomWallpaperEnabled() ? uri : null;
		if (renderer == null) {
			return;
		}
		queueEvent(new BrowserTask(this, 8, safeUri));
	}

	// ViewMatrix is reflected to rendering
	public void updateViewMatrix(float dx, float dy, float cx, float cy, float scale, boolean doNotifyEvent) {
		// tells the previous MAX and MIN of the live2D model zoom Scale
		boolean isMaxScale = viewMatrix.isMaxScale();
		boolean isMinScale = viewMatrix.isMinScale();

		//根据TouchManager来修正live2D模型尺寸
		viewMatrix.adjustScale(cx, cy, scale);
		viewMatrix.adjustTranslate(dx, dy);

		if (doNotifyEvent) {
			if (!isMaxScale) {
				if (viewMatrix.isMaxScale()) {
					delegate.maxScaleEvent();
				}
			}

			if (!isMinScale) {
				if (viewMatrix.isMinScale()) {
					delegate.minScaleEvent();
				}
			}
		}
	}

	/**
	 * Throwables are swallowed, including a null renderer before setLive2DManager.
	 */
	public static void invokeRunAfterNextRender(LAppView view, Runnable task) {
		try {
			view.renderer.runAfterNextRender(task);
		} catch (Throwable ignored) {
			// Ignore lifecycle-related task failures.
		}
	}

		public static void invokeUpdateBackground(LAppView view, String imagePath) {
			try {
				view.renderer.setBackgroundImagePath(imagePath);
			} catch (Throwable ignored) {
				// Ignore lifecycle-related background update failures.
			}
	}
}
