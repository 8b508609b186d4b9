/*
 * Draws one frame of a model canvas: a background sprite that drifts with tilt input, then the
 * models, either straight to the window or into an offscreen surface that is composited back
 * through a rotated, scaled, stencil-clipped quad. initialize builds the matrices and the sprite
 * shader and must run before initializeSprite, which reads the shader's program id. Each frame,
 * render draws the background and updates the models, while preModelDraw and postModelDraw take
 * the model being drawn and redirect its output when a rendering target other than NONE is
 * selected. The canvas transform fields are shared by setCanvasTransform, the composite, and the
 * clip quad, and render rewrites them for every page in multi-person mode. Touch handlers map
 * device pixels through deviceToScreen and viewMatrix and honour the flip flags.
 */
package com.alvaza.browser.live2d;

import util.EditTextUtils;

import android.opengl.GLES20;
import android.os.SystemClock;
import android.util.Log;

import com.alvaza.browser.launcher3.Launcher;
import com.alvaza.browser.live2d.framework.math.CubismMatrix44;
import com.alvaza.browser.live2d.framework.math.CubismViewMatrix;
import com.alvaza.browser.live2d.framework.rendering.android.CubismOffscreenSurfaceAndroid;

import java.util.ArrayList;

/**
 * 渲染绘制文件
 */
public class LAppView implements AutoCloseable {

    /**
     * Length of the canvas fade-in; computeCanvasFadeAlpha maps 0 to 1000 ms of elapsed uptime
     * onto an alpha of 0 to 1.
     */
    private static final long CANVAS_FADE_IN_DURATION_MS = 1000L;
    /**
     * Used only on the unconfigured drift path: acceleration is multiplied by 4 and clamped to
     * [-1, 1], so an input of 0.25 already reaches the full offset.
     */
    private static final float BACKGROUND_DRIFT_GAIN = 4.0f;
    /**
     * Fallback drift limit as a share of the shorter window side; for a 1080x2340 window that is
     * 32.4 px, which render then multiplies by 0.45 to get about 14.6 px.
     */
    private static final float BACKGROUND_DRIFT_MAX_RATIO = 0.03f;

    /**
     * volatile, so a change made on one thread is seen by the thread that computes the fade alpha.
     */
    private volatile boolean canvasFadeInEnabled = true;

    /**
     * Uptime at which the fade began; any value of 0 or less means no fade is running.
     */
    private volatile long canvasFadeInStartUptimeMs = -1L;

    /**
     * 计算当前画布淡入不透明度
     *
     * @return 0 到 1 的不透明度
     */
    private float computeCanvasFadeAlpha() {
        // With fading disabled every frame is fully opaque and the start time is ignored.
        if (!canvasFadeInEnabled) {
            return 1.0f;
        }
        try {
            // In multi-person mode only page 0 fades; any exception from the delegate is swallowed
            // and the normal timing below still applies.
            final LAppDelegate.MultiPersonRenderTargets multiTargets =
                    delegate.getMultiPersonRenderTargets();
            if (multiTargets != null) {
                final int currentPage = delegate.getMultiPersonActivePageIndex();
                // 多人分屏且活动页不是首页时不淡入，并清除淡入起点
                if (currentPage != 0) {
                    // Clearing the start here means that returning to page 0 later does not resume
                    // a stale fade.
                    if (canvasFadeInStartUptimeMs > 0L) {
                        canvasFadeInStartUptimeMs = -1L;
                    }
                    return 1.0f;
                }
            }
        } catch (Throwable ignored) {
            // 容错
        }
        // The volatile field is read once so the checks and the arithmetic below all see the same
        // value.
        final long start = canvasFadeInStartUptimeMs;
        if (start <= 0L) {
            return 1.0f;
        }
        final long now = SystemClock.uptimeMillis();
        final long elapsed = now - start;
        // A start time equal to or later than now gives full transparency instead of a negative
        // progress.
        if (elapsed <= 0L) {
            return 0.0f;
        }
        // Once the duration has passed, the start time is reset so later frames return 1 at the
        // check above.
        if (elapsed >= CANVAS_FADE_IN_DURATION_MS) {
            canvasFadeInStartUptimeMs = -1L;
            return 1.0f;
        }
        /*
         * 淡入使用平滑步进曲线；
         * smoothstep = 3t² - 2t³；t 为线性进度（0~1）
         */
        final float t = (float) elapsed / (float) CANVAS_FADE_IN_DURATION_MS;
        // Example: 250 ms gives t = 0.25 and alpha 0.0625 × 2.5 = 0.156; 500 ms gives t = 0.5 and
        // alpha 0.5, so the fade starts slowly and eases out.
        return t * t * (3.0f - 2.0f * t);
    }

    /** 交互画布相对屏幕中心的平移（像素） */
    private float canvasTranslateXPx;
    /**
     * Vertical translation in pixels; larger values move the clip quad down, because NDC y is
     * computed as half-height minus screen y.
     */
    private float canvasTranslateYPx;
    /**
     * Unscaled canvas size used for the clip quad; initializeSprite sets it to the window size,
     * setCanvasBaseSizePx can override it, and values of 0 or less fall back to the window size.
     */
    private float canvasBaseWidthPx;
    private float canvasBaseHeightPx;

    /** 仅令裁剪窗口偏移的画布偏移量；与 {@link #canvasTranslateXPx} 合成一个中心，Live2D 模型渲染不使用此偏移量 */
    private float canvasClipTranslateXPx;
    /**
     * Vertical clip-only offset in pixels, added to the window centre together with
     * canvasTranslateYPx.
     */
    private float canvasClipTranslateYPx;

    /** 交互画布相对屏幕中心顺时针旋转角度（度） */
    private float canvasRotationDegrees;

    /** 背板重力漂移输入 */
    private float backgroundAccelX;
    /**
     * Latest vertical tilt input; render uses it only when vertical drift is enabled.
     */
    private float backgroundAccelY;

    /** 跟踪背板重力漂移是否启用垂直视差轴 */
    private boolean backgroundDriftVerticalEnabled = false;

    /** 背板重力漂移是否启用 */
    private boolean backgroundDriftEnabled = true;

    /** 背板重力漂移是否已由用户配置 */
    private boolean backgroundDriftConfigSet = false;

    /** 由用户设置的背板重力漂移灵敏度 0~200 */
    private int backgroundDriftSensitivity = 150;

    /** 用户设置的 X 方向最大漂移偏移（像素）；未配置时回退为按 {@link #BACKGROUND_DRIFT_MAX_RATIO} 计算 */
    private float backgroundDriftMaxOffsetPxX = 0;

    /** 用户设置的 Y 方向最大漂移偏移（像素）；同上 */
    private float backgroundDriftMaxOffsetPxY = 0;

    /** 平滑后的当前漂移偏移（像素） */
    private float backgroundDriftTxPx = 0;
    /**
     * These two offsets carry over between frames on the configured drift path, and they are
     * zeroed when drift is configured off.
     */
    private float backgroundDriftTyPx = 0;

    /**
     * Background and button sprites; every use is null-checked, and initializeSprite sets the two
     * button sprites to null.
     */
    private LAppSprite backSprite;
    private LAppSprite gearSprite;
    private LAppSprite powerSprite;

    /** 用于将离屏缓冲绘制到屏幕的精灵 */
    private LAppSprite renderingSprite;

    /**
     * Created in initialize; while it is still null, updateBackground only records the path.
     */
    private LAppSpriteShader spriteShader;
    /**
     * Keeps the last touch position that the move and end handlers read back.
     */
    private final TouchManager touchManager;
    /** 触摸事件到合成屏幕坐标变换用矩阵 */
    private final CubismMatrix44 deviceToScreen;
    /**
     * Logical view matrix; transformViewX and transformViewY apply its inverse to map screen
     * coordinates to model coordinates.
     */
    private final CubismViewMatrix viewMatrix;

    /**
     * Applied to the composite sprite, to the clip quad size, and, on the view-buffer path, to the
     * supersampling factor.
     */
    private float canvasScale = 1.0f;

    /**
     * Scissor box as x, y, width, height, saved in preModelDraw and restored in postModelDraw.
     */
    private final int[] scissorBoxForOffscreen = new int[4];
    private boolean scissorWasEnabledForOffscreen;

    /** 记录是否取得离屏绘制前的裁剪框；未取得时恢复为全屏裁剪 */
    private boolean scissorBoxCapturedForOffscreen;

    /** 当前视图中切换渲染目标的枚举 */
    private RenderingTarget renderingTarget = RenderingTarget.NONE;

    /** 清除颜色 */
    private final float[] clearColor = new float[4];

    /** 保存视图的离屏表面 */
    private CubismOffscreenSurfaceAndroid renderingBuffer = new CubismOffscreenSurfaceAndroid();

    /**
     * Set when the gear sprite is tapped; the next render clears it and advances the scene.
     */
    private boolean isChangedModel;
    private int windowWidth;
    private int windowHeight;
    private final LAppDelegate delegate;

    /**
     * Remembered so the background can be rebuilt by initialize or initializeSprite once a shader
     * exists; it is null when custom wallpaper is disabled.
     */
    private String pendingBackgroundImagePath;

    /**
     * 渲染目标
     */
    public enum RenderingTarget {
        /**
         * NONE draws models straight into the current framebuffer, MODEL_FRAME_BUFFER uses each
         * model's own buffer, and VIEW_FRAME_BUFFER uses the single shared renderingBuffer.
         */
        NONE,
        MODEL_FRAME_BUFFER,
        VIEW_FRAME_BUFFER,
    }

    /**
     * 构造函数
     */
    public LAppView(LAppDelegate delegate) {
        // The shader and sprites are not created here, so initialize and initializeSprite must
        // follow before rendering.
        this.touchManager = new TouchManager();
        this.deviceToScreen = CubismMatrix44.create();
        this.viewMatrix = new CubismViewMatrix();
        this.delegate = delegate;

        // Transparent black by default; setRenderingTargetClearColor never changes index 3, so
        // offscreen clears keep alpha 0 and the composite leaves the background visible.
        clearColor[0] = 0.0f;
        clearColor[1] = 0.0f;
        clearColor[2] = 0.0f;
        clearColor[3] = 0.0f;
    }

    /**
     * 初始化
     */
    public void initialize() {
        // Drops the old surface so preModelDraw finds it invalid and rebuilds it at the current
        // window size.
        renderingBuffer.destroyOffscreenSurface();

        final int width = delegate.getWindowWidth();
        final int height = delegate.getWindowHeight();
        // Example: 1080x2340 gives a ratio of about 0.4615, so the logical horizontal range is
        // -0.4615 to 0.4615.
        final float ratio = (float) width / (float) height;
        final float left = -ratio;
        final float right = ratio;
        // The vertical range takes the values of LogicalView.LEFT and LogicalView.RIGHT.
        final float bottom = LAppDefine.LogicalView.LEFT.getValue();
        final float top = LAppDefine.LogicalView.RIGHT.getValue();

        viewMatrix.setScreenRect(left,
                right,
                bottom,
                top
        );
        viewMatrix.scale(LAppDefine.Scale.DEFAULT.getValue(), LAppDefine.Scale.DEFAULT.getValue());

        deviceToScreen.loadIdentity();
        // Landscape windows scale by logical width per pixel, portrait windows by logical height
        // per pixel; the negative y factor turns downward device y into upward logical y.
        if (width > height) {
            final float screenW = Math.abs(right - left);
            deviceToScreen.scaleRelative(screenW / width, -screenW / width);
        } else {
            final float screenH = Math.abs(top - bottom);
            deviceToScreen.scaleRelative(screenH / height, -screenH / height);
        }
        // Combined with the scale, the window centre pixel maps to logical 0; for example x = 540
        // on a 1080-wide window becomes 0.
        deviceToScreen.translateRelative(-width * 0.5f, -height * 0.5f);

        // Zoom limits and the movable area of the view matrix.
        viewMatrix.setMaxScale(6.0f);
        viewMatrix.setMinScale(0.1f);

        viewMatrix.setMaxScreenRect(
                -10.0f,
                10.0f,
                -10.0f,
                10.0f
        );

        // Must exist before initializeSprite and before any background sprite is built, since both
        // read its program id.
        spriteShader = new LAppSpriteShader();

        // Rebuilds the background for the new GL state; with a null pending path but an existing
        // sprite, this clears the sprite instead.
        if (pendingBackgroundImagePath != null || backSprite != null) {
            applyBackgroundInternal(pendingBackgroundImagePath);
        }
    }

    /**
     * 解放
     */
    @Override
    public void close() {
        // Only the shader is released here; the sprites and the offscreen surface are not touched.
        if (spriteShader != null)
            spriteShader.close();
    }

    /**
     * 初始化精灵
     */
    public void initializeSprite() {
        // Dereferences spriteShader, so this throws if initialize has not run first.
        final int width = delegate.getWindowWidth();
        final int height = delegate.getWindowHeight();
        // The returned manager is not used.
        delegate.getTextureManager();
        final int programId = spriteShader.getShaderId();

        gearSprite = null;
        powerSprite = null;

        // 画面全体を覆うサイズ
        final float ww = width * 0.5f;
        final float hh = height * 0.5f;
        // Full-window quad centred on the window; it is created with texture id 0 because the real
        // texture id is passed to each renderImmediate call.
        renderingSprite = new LAppSprite(ww, hh, width, height, 0, programId);
        // Resets the base canvas size to the window, so any setCanvasBaseSizePx call must come
        // after this.
        canvasBaseWidthPx = width;
        canvasBaseHeightPx = height;

        if (pendingBackgroundImagePath != null || backSprite != null) {
            applyBackgroundInternal(pendingBackgroundImagePath);
        }
    }

    /**
     * 更新背板
     */
    public void updateBackground(String imagePath) {
        // Disabled custom wallpaper forces a null path, which removes the background.
        if (!Launcher.isCustomWallpaperEnabled()) {
            imagePath = null;
        }
        pendingBackgroundImagePath = imagePath;
        // Before initialize the path is only stored; initialize or initializeSprite applies it
        // later.
        if (spriteShader == null) {
            return;
        }
        applyBackgroundInternal(imagePath);
    }

    /**
     * 加载背板纹理并创建精灵，按纹理比例覆盖整个窗口
     */
    private void applyBackgroundInternal(String imagePath) {
        if (imagePath == null) {
            backSprite = null;
            return;
        }

        final LAppTextureManager textureManager = delegate.getTextureManager();
        if (textureManager == null)
            return;
        // Releases the existing texture for this path before it is created again from the file.
        textureManager.releaseTexture(imagePath);

        final LAppTextureManager.TextureInfo textureInfo =
                textureManager.createTextureFromPngFile(imagePath);
        // A failed load leaves no background rather than the old one.
        if (textureInfo == null) {
            backSprite = null;
            return;
        }

        final int width = delegate.getWindowWidth();
        final int height = delegate.getWindowHeight();

        float bgX = width * 0.5f;
        float bgY = height * 0.5f;
        float bgW = width;
        float bgH = height;

        final float texW = textureInfo.width;
        final float texH = textureInfo.height;
        // If either size is unknown, the sprite simply stretches to the window.
        if (texW > 0 && texH > 0 && width > 0 && height > 0) {
            final float texAspect = texW / texH;
            final float screenAspect = (float) width / (float) height;
            // Cover fit, centred and overflowing the window on one axis. For a 1080x2340 window
            // (aspect 0.4615), a 1920x1080 texture (aspect 1.778) gives a width of 2340 × 1.778 ≈
            // 4160 px; a 1000x3000 texture (aspect 0.333) gives a height of 1080 / 0.333 = 3240
            // px.
            if (texAspect >= screenAspect) {
                bgW = (float) height * texAspect;
            } else {
                bgH = (float) width / texAspect;
            }
        }

        // The texture id and the shader program are bound into the new sprite.
        final int programId = spriteShader.getShaderId();
        backSprite = new LAppSprite(bgX, bgY, bgW, bgH, textureInfo.id, programId);
    }

    /** 更新本次帧重力漂移输入 */
    public void setBackgroundAccel(float accelX, float accelY) {
        // 漂移关闭时输入归零
        if (!backgroundDriftEnabled) {
            // Zero input makes the drift target zero on both render paths, so the background
            // settles back to centre.
            backgroundAccelX = 0;
            backgroundAccelY = 0;
            return;
        }
        backgroundAccelX = accelX;
        backgroundAccelY = accelY;
    }

    /** 记录背板是否镜像翻转 */
    private boolean backgroundFlipX;

    /** 设定画布基准尺寸（像素），非正值忽略 */
    public void setCanvasBaseSizePx(float widthPx, float heightPx) {
        // Each axis is checked on its own, so one dimension can be updated while the other is left
        // as it is.
        if (widthPx > 0) {
            canvasBaseWidthPx = widthPx;
        }
        if (heightPx > 0) {
            canvasBaseHeightPx = heightPx;
        }
    }

    /** 启用或关闭画布淡入 */
    public void setCanvasFadeInEnabled(boolean enabled) {
        // Re-enabling does not start a fade; startCanvasFadeIn must be called.
        canvasFadeInEnabled = enabled;
        if (!enabled) {
            // 关闭时清除淡入起点
            canvasFadeInStartUptimeMs = -1L;
        }
    }

    /** 开始画布淡入；淡入进行中时不重启 */
    public void startCanvasFadeIn() {
        if (!canvasFadeInEnabled) {
            return;
        }
        final long now = SystemClock.uptimeMillis();
        // Example: a fade started 400 ms ago keeps running; one started 1200 ms ago, or with a
        // negative elapsed time, is restarted from now.
        if (canvasFadeInStartUptimeMs > 0L) {
            final long elapsed = now - canvasFadeInStartUptimeMs;
            // 时间回转保护
            if (elapsed >= 0L && elapsed < CANVAS_FADE_IN_DURATION_MS) {
                // 淡入进行中，不重启
                return;
            }
        }
        // uptimeMillis is positive during normal operation, so a stored start always counts as an
        // active fade.
        canvasFadeInStartUptimeMs = now;
    }

    /**
     * 设置画布的缩放、平移与旋转
     */
    public void setCanvasTransform(float scale, float translateXPx, float translateYPx, float rotationDegrees) {
        // In multi-person mode render overwrites these fields for each page, so values set here
        // hold only until the next frame.
        canvasScale = scale;
        canvasTranslateXPx = translateXPx;
        canvasTranslateYPx = translateYPx;
        canvasRotationDegrees = rotationDegrees;
    }

    /** 设置裁剪窗口的额外偏移，不影响 Live2D 模型渲染位置 */
    public void setCanvasClipOffsetPx(float clipTranslateXPx, float clipTranslateYPx) {
        // Only buildCanvasClipQuadNdc reads these; the composite sprite's translation does not
        // include them.
        canvasClipTranslateXPx = clipTranslateXPx;
        canvasClipTranslateYPx = clipTranslateYPx;
    }

    public float getCanvasScale() {
        return canvasScale;
    }

    public float getCanvasTranslateXPx() {
        return canvasTranslateXPx;
    }

    public float getCanvasTranslateYPx() {
        return canvasTranslateYPx;
    }

    public float getCanvasBaseWidthPx() {
        return canvasBaseWidthPx;
    }

    public float getCanvasBaseHeightPx() {
        return canvasBaseHeightPx;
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

    public boolean isBackgroundFlipX() {
        return backgroundFlipX;
    }

    public void setBackgroundFlipX(boolean flipX) {
        backgroundFlipX = flipX;
    }

    /** 背板重力漂移轴是否启用垂直视差 */
    public void setBackgroundDriftVerticalEnabled(boolean enabled) {
        // setBackgroundGravityDriftConfig overwrites this value based on its Y limit.
        backgroundDriftVerticalEnabled = enabled;
    }

    /**
     * 设置背板重力漂移的启停和灵敏度，以及最大偏移像素
     */
    public void setBackgroundGravityDriftConfig(boolean enabled, int sensitivity,
                                          float maxOffsetPxX, float maxOffsetPxY) {
        // From now on render takes the configured path and no longer uses the ratio-based
        // fallback.
        backgroundDriftConfigSet = true;
        backgroundDriftEnabled = enabled;
        // Clamped to 0 to 200, for example 250 becomes 200 and -5 becomes 0; render divides it by
        // 100, giving a gain of 0 to 2.
        backgroundDriftSensitivity = sensitivity < 0 ? 0 : (sensitivity > 200 ? 200 : sensitivity);
        // Negative limits are raised to 0, which disables drift on that axis.
        backgroundDriftMaxOffsetPxX = Math.max(0, maxOffsetPxX);
        backgroundDriftMaxOffsetPxY = Math.max(0, maxOffsetPxY);
        // 最大 Y 偏移大于 0 时启用垂直漂移
        backgroundDriftVerticalEnabled = backgroundDriftMaxOffsetPxY > 0;
        // Zeroing the smoothed offsets makes the background snap back instead of easing back.
        if (!backgroundDriftEnabled) {
            // 关闭时清零平滑后的漂移偏移
            backgroundDriftTxPx = 0;
            backgroundDriftTyPx = 0;
        }
    }

    /**
     * Only RGB changes; the alpha stays at its constructor value.
     */
    public void setRenderingTargetClearColor(float red, float green, float blue) {
        clearColor[0] = red;
        clearColor[1] = green;
        clearColor[2] = blue;
    }

    public void setPendingBackgroundPath(String imagePath) {
        // Stores the path without loading it, applying the same wallpaper-enabled rule as
        // updateBackground.
        pendingBackgroundImagePath = !Launcher.isCustomWallpaperEnabled() ? null : imagePath;
    }

    public float transformScreenX(float deviceX) {
        // Device pixels to logical screen units only, without the view matrix and without flips.
        return deviceToScreen.transformX(deviceX);
    }

    public float transformScreenY(float deviceY) {
        return deviceToScreen.transformY(deviceY);
    }

    public float transformViewX(float deviceX) {
        // Screen units are passed through the inverse view matrix and then mirrored when the
        // canvas is flipped; the window centre maps to 0 either way.
        float screenX = deviceToScreen.transformX(deviceX);
        float logicalX = viewMatrix.invertTransformX(screenX);
        return canvasFlipX ? -logicalX : logicalX;
    }

    public float transformViewY(float deviceY) {
        float screenY = deviceToScreen.transformY(deviceY);
        float logicalY = viewMatrix.invertTransformY(screenY);
        return canvasFlipY ? -logicalY : logicalY;
    }

    public void preModelDraw(LAppModel refModel) {
        // Premultiplied-alpha blending, matching the premultiplied colour that the composite
        // sprite uses.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        if (renderingTarget != RenderingTarget.NONE) {
            // Scissor state is saved before drawing offscreen, so a scissor box set for the window
            // cannot cut into the buffer.
            scissorWasEnabledForOffscreen = GLES20.glIsEnabled(GLES20.GL_SCISSOR_TEST);
            // 离屏绘制期间关闭裁剪测试，postModelDraw 中恢复
            if (scissorWasEnabledForOffscreen) {
                scissorBoxCapturedForOffscreen = false;
                try {
                    // Fills x, y, width, height; if this throws, the flag stays false and
                    // postModelDraw scissors the full window.
                    GLES20.glGetIntegerv(GLES20.GL_SCISSOR_BOX, scissorBoxForOffscreen, 0);
                    scissorBoxCapturedForOffscreen = true;
                } catch (Throwable ignored) {
                    // 取不到裁剪框时 postModelDraw 恢复全屏裁剪
                }
                GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
            }

            // The view target shares a single buffer; the model target uses refModel's buffer, so
            // refModel must not be null then.
            CubismOffscreenSurfaceAndroid useRenderingBuffer = (renderingTarget == RenderingTarget.VIEW_FRAME_BUFFER)
                    ? renderingBuffer
                    : refModel.getRenderingBuffer();

            int ww = delegate.getWindowWidth();
            int wh = delegate.getWindowHeight();
            // 按画布缩放对离屏缓冲过采样，减少放大时的模糊
            final float zoom = (renderingTarget == RenderingTarget.VIEW_FRAME_BUFFER)
                    ? Math.max(1.0f, canvasScale) : 1.0f;
            final float factor;
            // Buckets the zoom into a fixed factor. Example: canvasScale 2.2 gives factor 2.0, so
            // a 1080x2340 window needs a 2160x4680 buffer.
            if (zoom < 1.25f)
                factor = 1.0f;
            else if (zoom < 1.75f)
                factor = 1.5f;
            else if (zoom < 2.5f)
                factor = 2.0f;
            else if (zoom < 3.5f)
                factor = 3.0f;
            else
                factor = 6.0f;
            int requiredWidth = Math.max(1, Math.round(ww * factor));
            int requiredHeight = Math.max(1, Math.round(wh * factor));
            int maxTex = 0;
            int[] tmp = new int[1];
            // Clamps each side to the GPU's texture limit; with a limit of 4096 the example above
            // becomes 2160x4096, which changes the aspect.
            GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, tmp, 0);
            maxTex = tmp[0];
            if (maxTex > 0) {
                requiredWidth = Math.min(requiredWidth, maxTex);
                requiredHeight = Math.min(requiredHeight, maxTex);
            }

            // The surface is recreated only when it is invalid or too small, so a larger buffer
            // from an earlier zoom is kept.
            boolean needsSurface = (!useRenderingBuffer.isValid()
                    || requiredWidth > useRenderingBuffer.getBufferWidth()
                    || requiredHeight > useRenderingBuffer.getBufferHeight());
            if (needsSurface) {
                useRenderingBuffer.createOffscreenSurface(requiredWidth, requiredHeight, null);
            }
            useRenderingBuffer.beginDraw(null);
            // The viewport uses the real buffer size, which can exceed the required size after
            // zooming out.
            int viewportWidth = useRenderingBuffer.getBufferWidth();
            int viewportHeight = useRenderingBuffer.getBufferHeight();
            GLES20.glViewport(0, 0, viewportWidth, viewportHeight);
            // Clears colour to the clear colour, transparent unless changed, so only model pixels
            // reach the composite.
            useRenderingBuffer.clear(clearColor[0], clearColor[1], clearColor[2], clearColor[3]); // 背景クリアカラー
        }
    }

    public void postModelDraw(LAppModel refModel) {
        // Computed before the target check so the fade state (including the multi-person reset)
        // advances even when nothing is composited.
        final float fadeAlpha = computeCanvasFadeAlpha();
        if (renderingTarget != RenderingTarget.NONE) {
            CubismOffscreenSurfaceAndroid useRenderingBuffer = (renderingTarget == RenderingTarget.VIEW_FRAME_BUFFER)
                    ? renderingBuffer
                    : refModel.getRenderingBuffer();
            // 先切换回主屏面，再将离屏绘制结果提交上屏
            useRenderingBuffer.endDraw();
            // The window size is read again here rather than taken from preModelDraw.
            int ww = delegate.getWindowWidth();
            int wh = delegate.getWindowHeight();
            // The viewport must be restored to the window before drawing into the main
            // framebuffer.
            GLES20.glViewport(0, 0, ww, wh);
            // The scissor state saved in preModelDraw is put back before compositing.
            if (scissorWasEnabledForOffscreen) {
                GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
                if (scissorBoxCapturedForOffscreen) {
                    GLES20.glScissor(scissorBoxForOffscreen[0], scissorBoxForOffscreen[1],
                            scissorBoxForOffscreen[2], scissorBoxForOffscreen[3]);
                } else {
                    // 未取得裁剪框时恢复全屏裁剪
                    GLES20.glScissor(0, 0, ww, wh);
                }
            }
            // Only the shared view buffer is composited here; model buffers are composited at the
            // end of render.
            if (renderingTarget == RenderingTarget.VIEW_FRAME_BUFFER && renderingSprite != null) {
                // Covers the full 0 to 1 range, so the whole offscreen image, at whatever
                // supersampled size, maps onto the window-sized quad.
                float[] uvVertex = new float[]{
                        1.0f, 1.0f,
                        0.0f, 1.0f,
                        0.0f, 0.0f,
                        1.0f, 0.0f
                };
                renderingSprite.setWindowSize(ww, wh);
                // Reads and clears one pending GL error flag; it is only logged and does not stop
                // the composite.
                int gl1 = GLES20.glGetError();
                if (gl1 != GLES20.GL_NO_ERROR) {
                    Log.e("Live2D_MP", "[postModelDraw] GL_ERROR=0x"
                            + Integer.toHexString(gl1)
                            + " colorBufferId="
                            + (useRenderingBuffer.getColorBuffer() != null ? useRenderingBuffer.getColorBuffer()[0] : -1));
                }
                // 标记模板缓冲 → 将离屏缓冲 blend 到主屏上
                android.opengl.GLES20.glEnable(android.opengl.GLES20.GL_STENCIL_TEST);
                // Premultiplied blending again, since model drawing may have changed the blend
                // function.
                android.opengl.GLES20.glBlendFunc(android.opengl.GLES20.GL_ONE,
                        android.opengl.GLES20.GL_ONE_MINUS_SRC_ALPHA);
                // 清除模板时临时关闭裁剪测试
                boolean savedScissor = android.opengl.GLES20.glIsEnabled(android.opengl.GLES20.GL_SCISSOR_TEST);
                // glClear obeys the scissor, so the stencil clear would otherwise be limited to
                // the saved box.
                if (savedScissor)
                    android.opengl.GLES20.glDisable(android.opengl.GLES20.GL_SCISSOR_TEST);
                // 每帧清除模板缓冲，避免累积
                android.opengl.GLES20.glClear(android.opengl.GLES20.GL_STENCIL_BUFFER_BIT);
                // 允许写入模板
                android.opengl.GLES20.glStencilMask(0xFF);
                if (savedScissor)
                    android.opengl.GLES20.glEnable(android.opengl.GLES20.GL_SCISSOR_TEST);
                // 标记模板（只写模板）
                android.opengl.GLES20.glColorMask(false, false, false, false);
                // Every pixel covered by the clip quad gets stencil value 1, while colour writes
                // are masked off.
                android.opengl.GLES20.glStencilFunc(android.opengl.GLES20.GL_ALWAYS, 1, 0xFF);
                android.opengl.GLES20.glStencilOp(android.opengl.GLES20.GL_REPLACE,
                        android.opengl.GLES20.GL_REPLACE, android.opengl.GLES20.GL_REPLACE);
                // The clip quad includes the clip-only offset, so the visible window can move
                // independently of the drawn models.
                float[] clipNdc = buildCanvasClipQuadNdc(ww, wh);
                renderingSprite.renderQuad(clipNdc);
                // 在模板内沿画布旋转/位置绘制离屏结果
                android.opengl.GLES20.glColorMask(true, true, true, true);
                // The composite then passes only where the stencil is 1, that is, inside the
                // rotated clip quad.
                android.opengl.GLES20.glStencilFunc(android.opengl.GLES20.GL_EQUAL, 1, 0xFF);
                android.opengl.GLES20.glStencilOp(android.opengl.GLES20.GL_KEEP,
                        android.opengl.GLES20.GL_KEEP, android.opengl.GLES20.GL_KEEP);
                // 画布淡入：按淡入不透明度调制颜色；淡入完成或关闭时为 1
                renderingSprite.setColor(fadeAlpha, fadeAlpha, fadeAlpha, fadeAlpha);
                // 画布按窗口尺寸绘制，缩放、平移与旋转由 setTransform 应用
                renderingSprite.resize(ww * 0.5f, wh * 0.5f, ww, wh);
                // The clip-only offset is left out here, so the models do not move with the clip
                // window.
                renderingSprite.setTransform(canvasScale, canvasTranslateXPx, canvasTranslateYPx,
                        canvasRotationDegrees);
                // Index 0 of the colour buffer array is the texture holding the offscreen image.
                renderingSprite.renderImmediate(useRenderingBuffer.getColorBuffer()[0], uvVertex);
                // 关闭模板测试以免其它绘制受限
                android.opengl.GLES20.glDisable(android.opengl.GLES20.GL_STENCIL_TEST);
            }
            // Keeps scissor enabled when it was on before the offscreen pass, even though the
            // branch above may have toggled it.
            if (scissorWasEnabledForOffscreen) {
                GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
            }
            // Resets the flags so that a pass without saved state cannot restore an old box.
            scissorWasEnabledForOffscreen = false;
            scissorBoxCapturedForOffscreen = false;
        }
    }

    public void render() {
        // Window size in pixels, used for the sprites, the page strips, and the composite.
        int ww = delegate.getWindowWidth();
        int wh = delegate.getWindowHeight();
        // 本帧画布淡入不透明度；alpha=1 即完全显示（无淡入效果）
        final float fadeAlpha = computeCanvasFadeAlpha();
        // Without a background image the drift calculation is skipped, but the smoothed offsets
        // keep their last values.
        if (backSprite != null) {
            backSprite.setWindowSize(ww, wh);
            float driftPxX;
            float driftPxY;
            // 已配置时使用用户设置的最大偏移与灵敏度
            if (backgroundDriftConfigSet) {
                // Example for the configured path: a limit of 40 px gives maxPxX = 18; sensitivity
                // 150 gives gain 1.5; accelX 0.5 gives a target of -13.5 px, within ±18.
                float maxPxX = resolveBackgroundDriftMaxXPx(ww, wh) * 0.45f;
                float maxPxY = 0.0f;
                if (backgroundDriftVerticalEnabled) {
                    maxPxY = resolveBackgroundDriftMaxYPx(ww, wh) * 0.45f;
                }
                float gain = backgroundDriftSensitivity / 100.0f;
                float targetPxX = clamp(-backgroundAccelX * gain * maxPxX, -maxPxX, maxPxX);
                // X is negated and Y is not, so the two axes respond to tilt in opposite senses.
                float targetPxY = clamp(backgroundAccelY * gain * maxPxY, -maxPxY, maxPxY);
                // 每帧向目标偏移平滑逼近，避免加速度突变导致背板跳动
                backgroundDriftTxPx = EditTextUtils.smoothToward(targetPxX, backgroundDriftTxPx, 0.15f,
                        backgroundDriftTxPx);
                backgroundDriftTyPx = EditTextUtils.smoothToward(targetPxY, backgroundDriftTyPx, 0.15f,
                        backgroundDriftTyPx);
                driftPxX = backgroundDriftTxPx;
                driftPxY = backgroundDriftTyPx;
            } else {
                // 未配置时按窗口尺寸回退
                float maxPxX = getBackgroundDriftMaxPx(ww, wh) * 0.45f;
                float normalizedAccelX = clamp(backgroundAccelX * BACKGROUND_DRIFT_GAIN, -1.0f, 1.0f);
                float normalizedAccelY = backgroundDriftVerticalEnabled
                        ? clamp(backgroundAccelY * BACKGROUND_DRIFT_GAIN, -1.0f, 1.0f)
                        : 0.0f;
                driftPxX = -normalizedAccelX * maxPxX;
                // The vertical offset is scaled by the same horizontal limit.
                driftPxY = -normalizedAccelY * maxPxX;
            }
            // Mirroring uses a negative x scale, so the drift offset is applied unchanged.
            float spriteScaleX = 1.0f;
            if (backgroundFlipX) {
                spriteScaleX = -spriteScaleX;
            }
            // Scale x, scale y, drift x, drift y, then zero rotation.
            backSprite.setTransform(spriteScaleX, 1.0f, driftPxX, driftPxY, 0.0f);
        }
        if (gearSprite != null) gearSprite.setWindowSize(ww, wh);
        if (powerSprite != null) powerSprite.setWindowSize(ww, wh);

        // Reads the shared delegate instance; when there is none, the page checks treat the page
        // as owned.
        final LAppDelegate delegateRef = LAppDelegate.getInstance();
        final LAppDelegate.MultiPersonRenderTargets selection = delegateRef != null
                ? delegateRef.getMultiPersonRenderTargets() : null;
        final int activePageIndex = delegateRef != null
                ? delegateRef.getMultiPersonActivePageIndex() : 0;
        // True only when a multi-person selection lists screens and none of them owns the active
        // page.
        boolean pageNotOwned = selection != null
                && selection.screenIndices != null
                && selection.screenIndices.length > 0
                && !LAppDelegate.isActivePageOwnedBy(selection.screenIndices, activePageIndex);
        if (!pageNotOwned) {
            // 活动页不属于本画布时不绘制背景与按钮
            if (backSprite != null) backSprite.render();
            if (gearSprite != null) gearSprite.render();
            if (powerSprite != null) powerSprite.render();
        }
        // The scene changes here, before the model update below draws this frame.
        if (isChangedModel) {
            isChangedModel = false;
            delegate.getLive2DManager().nextScene();
        }
        LAppLive2DManager manager = delegate.getLive2DManager();
        final LAppDelegate.MultiPersonRenderTargets multiTargets = delegate.getMultiPersonRenderTargets();
        // Per-page drawing needs a model directory for every screen index, so the two arrays must
        // have the same non-zero length.
        boolean multiPersonDiscLayers = multiTargets != null
                && multiTargets.screenIndices != null
                && multiTargets.modelDirNames != null
                && multiTargets.screenIndices.length > 0
                && multiTargets.screenIndices.length == multiTargets.modelDirNames.length;
        if (multiPersonDiscLayers) {
            // 多人分屏：按滚动位置逐页裁剪绘制各页模型
            final int scrollX = delegate.getMultiPersonScrollX();
            final int pageWidth = delegate.getMultiPersonPageWidth();
            final int pageStride = delegate.getMultiPersonPageStride();
            final int pageCount = delegate.getMultiPersonPageCount();
            // Without a page width the window width is used, and without a stride the page width
            // is used.
            final int renderPageWidth = pageWidth > 0 ? pageWidth : Math.max(1, ww);
            final int renderPageStride = pageStride > 0 ? pageStride : renderPageWidth;
            // A negative page count means the count is unknown, so page indices have no upper
            // bound.
            final boolean pageIndexesAreLogical = pageCount >= 0;
            final int safePageCount = pageCount >= 0 ? pageCount : 0;
            // Returning here skips the model updates and also the model-buffer composite at the
            // end of this method.
            if (pageNotOwned) {
                return;
            }
            for (int si = 0; si < multiTargets.screenIndices.length; si++) {
                int pageIndex = multiTargets.screenIndices[si];
                // Negative indices, and indices at or beyond a known page count, are skipped.
                if (pageIndex < 0 || (pageIndexesAreLogical && safePageCount > 0 && pageIndex >= safePageCount))
                    continue;
                String dirName = multiTargets.modelDirNames[si];
                if (dirName == null || dirName.isEmpty())
                    continue;
                // 本页左边在屏幕上的位置 = 页索引 * 页间距 - 滚动值
                float floatLeft = pageIndex * renderPageStride - scrollX;
                // Example: stride 1080, scroll 1500 and page 1 give a left of -420, so the strip
                // starts at 0 with width 660; page 2 starts at 660 and is cut to 420 on a
                // 1080-wide window.
                int pageLeft = (int) Math.floor(floatLeft);
                int vpLeft = pageLeft;
                int vpWidth = renderPageWidth;
                // 左侧超出屏幕时裁掉超出部分
                if (pageLeft < 0) {
                    vpWidth += pageLeft;
                    vpLeft = 0;
                }
                if (vpLeft >= ww || vpWidth <= 0)
                    continue;
                if (vpLeft + vpWidth > ww)
                    vpWidth = ww - vpLeft;
                if (vpWidth <= 0)
                    continue;
                // 恢复该模型的画布变换，再按本页位置平移
                delegate.restoreTransformForModelDirName(dirName);
                float pageShiftX = floatLeft;
                setCanvasTransform(getCanvasScale(), getCanvasTranslateXPx() + pageShiftX,
                        getCanvasTranslateYPx(), getCanvasRotationDegrees());
                ArrayList<LAppModel> pageModels = manager.getOrCreateMultiPersonScreenModels(
                        pageIndex, dirName);
                if (pageModels == null || pageModels.isEmpty())
                    continue;
                // The active page is clamped into the valid range, and only the page equal to it
                // receives interaction.
                int interactionPageIndex = delegate.getMultiPersonActivePageIndex();
                if (interactionPageIndex < 0)
                    interactionPageIndex = 0;
                if (safePageCount > 0 && interactionPageIndex >= safePageCount)
                    interactionPageIndex = safePageCount - 1;
                boolean interactive = pageIndex == interactionPageIndex;
                // The scissor limits this page's models to its vertical strip over the full window
                // height.
                android.opengl.GLES20.glEnable(android.opengl.GLES20.GL_SCISSOR_TEST);
                android.opengl.GLES20.glScissor(vpLeft, 0, vpWidth, wh);
                // The scissor is disabled right after the update, so it does not affect any later
                // drawing.
                manager.onUpdateModels(pageModels, interactive);
                android.opengl.GLES20.glDisable(android.opengl.GLES20.GL_SCISSOR_TEST);
            }

            // 将交互绑定到活动页的模型
            int activeInteractionPageIndex = delegate.getMultiPersonActivePageIndex();
            if (activeInteractionPageIndex < 0)
                activeInteractionPageIndex = 0;
            if (pageCount > 0 && activeInteractionPageIndex >= pageCount)
                activeInteractionPageIndex = pageCount - 1;
            // Only a selection with a non-empty directory name and modelType 3 gets bound.
            LAppDelegate.ScreenModelSelection activeSelection =
                    LAppDelegate.getEffectiveScreenModelSelectionFromPrefs(activeInteractionPageIndex);
            String activeDirName = activeSelection != null ? activeSelection.dirName : null;
            if (activeDirName != null && !activeDirName.isEmpty()
                    && activeSelection.modelType == 3) {
                delegate.restoreTransformForModelDirName(activeDirName);
                // The same page shift as in the loop, computed from the clamped active page.
                float activePageShiftX = renderPageStride * activeInteractionPageIndex
                        - scrollX;
                setCanvasTransform(getCanvasScale(), getCanvasTranslateXPx() + activePageShiftX,
                        getCanvasTranslateYPx(), getCanvasRotationDegrees());
                manager.bindMultiPersonScreenForInteraction(activeInteractionPageIndex, activeDirName);
            }
        } else {
            // The single-canvas path, with no per-page scissor or transform changes.
            manager.onUpdate();
        }
        // Each model's own buffer is composited onto the window in model order.
        if (renderingTarget == RenderingTarget.MODEL_FRAME_BUFFER && renderingSprite != null) {
            final float[] uvVertex = new float[]{
                    1.0f, 1.0f,
                    0.0f, 1.0f,
                    0.0f, 0.0f,
                    1.0f, 0.0f
            };
            for (int i = 0; i < manager.getModelNum(); i++) {
                LAppModel model = manager.getModel(i);
                // 首个模型不透明，其余按模型不透明度；再乘以画布淡入
                float spriteAlpha = (i < 1 ? 1.0f : model.getOpacity()) * fadeAlpha;
                renderingSprite.setColor(spriteAlpha, spriteAlpha, spriteAlpha, spriteAlpha);
                // Window size is applied before each draw so the quad matches the current window.
                if (model != null) {
                    renderingSprite.setWindowSize(ww, wh);
                    renderingSprite.renderImmediate(model.getRenderingBuffer().getColorBuffer()[0], uvVertex);
                }
            }
        }
    }

    public void onTouchesBegan(float x, float y) {
        // Records the start point that onTouchesMoved and onTouchesEnded read back.
        touchManager.touchesBegan(x, y);
    }

    public void onTouchesMoved(float x, float y) {
        // The previous point is read before touchesMoved updates it, so the drag target is the
        // point from the last event.
        float x_before = transformViewX(touchManager.getLastX());
        float y_before = transformViewY(touchManager.getLastY());
        touchManager.touchesMoved(x, y);
        delegate.getLive2DManager().onDrag(x_before, y_before);
    }

    public void onTouchesEnded(float x, float y) {
        // 结束拖拽
        LAppLive2DManager live2DManager = delegate.getLive2DManager();
        // Dragging ends by sending a drag target of 0, 0.
        live2DManager.onDrag(0.0f, 0.0f);
        // タッチ終了
        float x1 = deviceToScreen.transformX(touchManager.getLastX());
        float y1 = deviceToScreen.transformY(touchManager.getLastY());
        if (canvasFlipX) {
            x1 = -x1;
        }
        if (canvasFlipY) {
            y1 = -y1;
        }
        LAppPal.printLog("Touches ended x: " + x1 + ", y:" + y1);
        live2DManager.onTap(x1, y1);
        // Hit tests use the raw device coordinates of this event.
        if (gearSprite != null && gearSprite.isHit(x, y)) isChangedModel = true;
        // A hit on the power sprite asks the delegate to deactivate the app.
        if (powerSprite != null && powerSprite.isHit(x, y)) delegate.deactivateApp();
    }

    /**
     * 设置画布翻转状态
     */
    public void setCanvasFlip(boolean flipX, boolean flipY) {
        // The flags affect only touch mapping in this class.
        canvasFlipX = flipX;
        canvasFlipY = flipY;
    }

    /**
     * Read by transformViewX, transformViewY and onTouchesEnded.
     */
    private boolean canvasFlipX;
    private boolean canvasFlipY;

    /**
     * The toggles flip one axis at a time.
     */
    public void toggleCanvasFlipX() {
        canvasFlipX = !canvasFlipX;
    }

    public void toggleCanvasFlipY() {
        canvasFlipY = !canvasFlipY;
    }

    public boolean isCanvasFlipX() {
        return canvasFlipX;
    }

    public boolean isCanvasFlipY() {
        return canvasFlipY;
    }

    public RenderingTarget getRenderingTarget() {
        return renderingTarget;
    }

    public CubismViewMatrix getViewMatrix() {
        return viewMatrix;
    }

    /**
     * Example: assign 0 gives 0.4, 1 gives 0.9, 2 or more is capped at 1.0, and -1 gives -0.1,
     * raised to 0.1.
     */
    public float getSpriteAlpha(int assign) {
        float alpha = 0.4f + 0.5f * assign;
        if (alpha > 1.0f) {
            alpha = 1.0f;
        }
        if (alpha < 0.1f) {
            alpha = 0.1f;
        }
        return alpha;
    }

    public void switchRenderingTarget(RenderingTarget targetType) {
        // Applies from the next preModelDraw, postModelDraw or render call.
        renderingTarget = targetType;
    }

    /** 以当前画布状态计算裁剪窗体；基准尺寸未设置时使用窗口尺寸 */
    private float[] buildCanvasClipQuadNdc(int windowWidth, int windowHeight) {
        // The negated test also sends NaN to the window size.
        float baseWidth = !(canvasBaseWidthPx > 0.0f) ? windowWidth : canvasBaseWidthPx;
        float baseHeight = !(canvasBaseHeightPx > 0.0f) ? windowHeight : canvasBaseHeightPx;
        return buildCanvasClipQuadNdc(baseWidth, baseHeight, canvasScale,
                canvasTranslateXPx, canvasTranslateYPx, canvasClipTranslateXPx, canvasClipTranslateYPx,
                canvasRotationDegrees, windowWidth, windowHeight);
    }

    /**
     * 计算本画布合成所用剪裁窗体的 NDC 矩形
     */
    public static float[] buildCanvasClipQuadNdc(float baseWidthPx, float baseHeightPx,
                                          float canvasScale,
                                          float translateXPx, float translateYPx,
                                          float clipTranslateXPx, float clipTranslateYPx,
                                          float rotationDegrees,
                                          int windowWidth, int windowHeight) {
        // Half extents of the scaled canvas in pixels.
        float w = 0.5f * baseWidthPx * canvasScale;
        float h = 0.5f * baseHeightPx * canvasScale;
        // Centre in pixels: window centre plus the canvas translation plus the clip-only offset.
        float cx = windowWidth * 0.5f + translateXPx + clipTranslateXPx;
        float cy = windowHeight * 0.5f + translateYPx + clipTranslateYPx;
        float rad = (float) Math.toRadians(rotationDegrees);
        float cos = (float) Math.cos(rad);
        float sin = (float) Math.sin(rad);

        // Corners in the order top-left, top-right, bottom-right, bottom-left, in pixel space with
        // y pointing down.
        float[][] corners = new float[][]{
                {-w, -h}, {w, -h}, {w, h}, {-w, h}
        };
        float[] out = new float[8];
        for (int i = 0; i < 4; i++) {
            float x = corners[i][0];
            float y = corners[i][1];
            // Rotating in y-down pixel space makes positive angles turn clockwise on screen.
            float screenX = cx + x * cos - y * sin;
            float screenY = cy + x * sin + y * cos;
            // Example: a 1080x2340 window with base equal to the window, scale 1 and no offsets
            // maps corner (-540, -1170) to pixel (0, 0) and then to NDC (-1, 1).
            out[i * 2] = (screenX - windowWidth * 0.5f) / (windowWidth * 0.5f);
            out[i * 2 + 1] = (windowHeight * 0.5f - screenY) / (windowHeight * 0.5f);
        }
        return out;
    }

    /**
     * Returns 0 for an empty window, so drift is turned off before the first size is known.
     */
    private float getBackgroundDriftMaxPx(int windowWidth, int windowHeight) {
        if (windowWidth <= 0 || windowHeight <= 0) {
            return 0.0f;
        }
        return Math.min(windowWidth, windowHeight) * BACKGROUND_DRIFT_MAX_RATIO;
    }

    /**
     * Once configured, the user's limit is used, or 0 when drift is off; otherwise the ratio-based
     * fallback applies.
     */
    private float resolveBackgroundDriftMaxXPx(int windowWidth, int windowHeight) {
        if (backgroundDriftConfigSet) {
            return backgroundDriftEnabled ? backgroundDriftMaxOffsetPxX : 0.0f;
        }
        return getBackgroundDriftMaxPx(windowWidth, windowHeight);
    }

    private float resolveBackgroundDriftMaxYPx(int windowWidth, int windowHeight) {
        if (backgroundDriftConfigSet) {
            return backgroundDriftEnabled ? backgroundDriftMaxOffsetPxY : 0.0f;
        }
        return getBackgroundDriftMaxPx(windowWidth, windowHeight);
    }

    /**
     * Returns min when value is below it and max when value is above it; NaN passes through
     * unchanged.
     */
    private static float clamp(float value, float min, float max) {
        return value < min ? min : (value > max ? max : value);
    }

    private static int clampInt(int value, int min, int max) {
        return value < min ? min : (value > max ? max : value);
    }

}
