/*
 * Renders a Live2D scene on a GLSurfaceView. It draws an optional full-screen background image
 * that drifts with tilt, then draws models clipped by a stencil crop rectangle that follows the
 * canvas transform held by the view. Other threads hand in the background path, accelerometer
 * values and drift settings through fields, and the GL thread picks them up in onDrawFrame. That
 * method first uploads a pending background, then draws either one page per multi-person render
 * target or a single canvas of every model. onSurfaceCreated and onSurfaceChanged upload the
 * background again because textures belong to the GL context, and onSurfaceChanged sets the
 * viewport size used for pixel-to-model conversion and image downsampling.
 */
package com.alvaza.browser.live2dv2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.alvaza.browser.live2d.LAppDelegate;
import live2d.render.GlBuffers;
import com.alvaza.browser.live2dv2.utils.android.OffscreenImage;
import com.alvaza.browser.live2dv2.utils.android.SimpleImage;

import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import jp.live2d.framework.L2DViewMatrix;
import jp.live2d.framework.Live2DFramework;

public class LAppRenderer implements GLSurfaceView.Renderer {

    /**
     * Supplies the view matrix, the models, multi-person page data and clear-frame requests; every
     * frame reads from it, and updateBackgroundDrawRect returns early when it is null.
     */
    private LAppLive2DManager delegate;
    /**
     * Source of the canvas base size, transform and flip flags; every read checks it for null and
     * falls back to identity values or the viewport size.
     */
    private final LAppView view;

    /**
     * Background texture; it is only created, replaced or released on the GL thread inside
     * applyBackground, and null means no background is drawn.
     */
    private SimpleImage bg;

    private GL10 gl;

    // 背景切换：使用标志位在 GL 线程中创建/销毁 GL 资源
    private volatile boolean isBackgroundUpdatePending = false;
    /**
     * Written before isBackgroundUpdatePending is set, so the GL thread that sees the flag also
     * sees this path; a second call before the next frame replaces it, and only the latest path is
     * applied.
     */
    private volatile String nextBackgroundImagePath = null;
    /**
     * Kept so that onSurfaceCreated and onSurfaceChanged can rebuild the texture for a new GL
     * context.
     */
    private String backgroundImagePath;

    /**
     * One-shot callback; it is cleared before it runs, so a runnable that registers another one
     * leaves the new one for a later frame.
     */
    private volatile Runnable afterNextRender;

    /**
     * Latest accelerometer X and Y from setAccel, read once per frame for background drift.
     */
    private float accelX = 0;
    private float accelY = 0;

    /**
     * Drift factors for the mode used while no gravity drift config has been set: offset in model
     * units equals factor times acceleration, with X negated; with 0.25 and accelX 2 the
     * background moves -0.5 units.
     */
    private float backgroundDriftScaleX = 0.25f;
    private float backgroundDriftScaleY = 0.0f;
    private float backgroundDriftMaxOffsetPxX = 0.0f;
    private float backgroundDriftMaxOffsetPxY = 0.0f;
    /**
     * Smoothed drift offset in px, carried across frames; each frame closes 15% of the gap to the
     * target.
     */
    private float backgroundDriftTxPx = 0.0f;
    private float backgroundDriftTyPx = 0.0f;
    private int backgroundDriftSensitivity = 150; // 0..200, 1.0 => 100
    private boolean backgroundDriftEnabled = true;
    /**
     * Chooses the drift mode: once setBackgroundGravityDriftConfig has run, the clamped and
     * smoothed px mode replaces the plain scale mode, and this class never sets it back to false.
     */
    private boolean backgroundDriftConfigSet = false;

    /**
     * Source image size from the bounds decode, before downsampling; 0 when unknown, which makes
     * updateBackgroundDrawRect fill the screen exactly without keeping the aspect ratio.
     */
    private int backgroundImageWidth = 0;
    private int backgroundImageHeight = 0;

    /**
     * Surface size from onSurfaceChanged; it is 0 before that, so pixel conversions fall back to 1
     * unit per px and the background decodes at full size.
     */
    private int viewportWidth = 0;
    private int viewportHeight = 0;

    /**
     * Vertex buffer for the crop rectangle, passed back to GlBuffers.fillBuffer on each call so it
     * can be reused.
     */
    private FloatBuffer cropRectVertexBuffer;

    public LAppRenderer(LAppLive2DManager delegate, LAppView view) {
        this.delegate = delegate;
        this.view = view;
    }

    /** 在 GL 线程中释放旧背景图并上传新的 GL 纹理 */
    private void applyBackground(GL10 gl, String path) {
        // Releasing first keeps one background texture at a time; a failing release is ignored so
        // the new image still loads.
        if (bg != null) {
            try { bg.release(gl); } catch (Throwable ignored) {}
            bg = null;
        }

        // Reset so that a failed bounds decode below leaves the size unknown instead of keeping
        // the old image's size.
        backgroundImageWidth = 0;
        backgroundImageHeight = 0;

        if (path == null || path.isEmpty()) {
            bg = null;
            return;
        }

        // Load image size + aspect ratio for letterbox background fit (cover without stretching)
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // Only the header is read; no bitmap is returned, and a file that cannot be decoded
            // leaves non-positive sizes, which the later steps treat as unknown.
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, bounds);
            backgroundImageWidth = bounds.outWidth;
            backgroundImageHeight = bounds.outHeight;
        } catch (Throwable ignored) {}

        // Load bitmap with downsample to avoid OOM on large images
        try {
            // Before the first onSurfaceChanged the viewport is 0 by 0, so the image decodes at
            // full size; onSurfaceChanged applies it again with the real size.
            int reqW = this.viewportWidth;
            int reqH = this.viewportHeight;
            int inSampleSize = calculateInSampleSize(backgroundImageWidth, backgroundImageHeight, reqW, reqH);
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inSampleSize = inSampleSize;
            // Prefer ARGB_8888 for consistent GL_RGBA handling.
            opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
            opt.inDither = false;
            // inScaled false keeps density scaling from changing the decoded size, so only
            // inSampleSize shrinks it.
            opt.inScaled = false;
            Bitmap bit = BitmapFactory.decodeFile(path, opt);
            if (bit != null) {
                bg = new SimpleImage(gl, bit, true);
            } else {
                bg = null;
            }

            if (bg != null) {
            // Base layout uses Live2D orthographic screen space.
            // Background will use "cover" fit (no stretching; crop when needed).
                bg.setDrawRect(-2, 2, -2, 2);
            // Maps the whole texture; cropping comes from the draw rect reaching past the screen
            // edges, not from the UVs.
            bg.setUVRect(0, 1.0f, 0, 1.0f);
        }
        } catch (Throwable ignored) {
            // Any decode or upload failure, out-of-memory included since Throwable is caught,
            // leaves no background instead of ending the GL thread.
            bg = null;
        }

        updateBackgroundDrawRect();
    }

    /**
     * Doubles the factor while the halved source divided by it still reaches the request on both
     * axes, giving 1 when a size is unknown or the image already fits. Example: source 4000x6000
     * and request 1000x1500 give halves 2000x3000; factors 1 and 2 pass (2000/2=1000,
     * 3000/2=1500), 4 fails, so 4 is returned and the decode is 1000x1500.
     */
    private int calculateInSampleSize(int srcW, int srcH, int reqW, int reqH) {
        if (srcW <= 0 || srcH <= 0 || reqW <= 0 || reqH <= 0) return 1;
        int inSampleSize = 1;
        if (srcH > reqH || srcW > reqW) {
            final int halfH = srcH / 2;
            final int halfW = srcW / 2;
            while ((halfH / inSampleSize) >= reqH && (halfW / inSampleSize) >= reqW) {
                inSampleSize *= 2;
            }
        }
        return Math.max(1, inSampleSize);
    }

    /**
     * Draws one frame: it applies a pending background and clears the color, then takes either the
     * multi-person page path, which returns early, or the single-canvas path; both draw the
     * background outside the stencil, then models inside it, then run afterNextRender.
     */
    @Override
    public void onDrawFrame(javax.microedition.khronos.opengles.GL10 gl) {
        PlatformManager platformManager = (PlatformManager) Live2DFramework.getPlatformManager();
        // The framework's platform manager receives the current GL object each frame, before any
        // model work.
        if (platformManager != null) platformManager.setGL(gl);

        // 若标志位被设置，在此 GL 线程中执行背景资源替换
        if (isBackgroundUpdatePending) {
            applyBackground(gl, nextBackgroundImagePath);
            isBackgroundUpdatePending = false;
        }

        // Per-frame safety: ensure background draw rect updates before any early return.
        updateBackgroundDrawRect();

        // Only color is cleared here; the stencil is cleared per pass below, and depth testing is
        // off.
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

        // Returns with a cleared frame and skips afterNextRender, so a pending callback waits for
        // a later frame that draws.
        if (delegate.consumeClearFrameRequest()) {
            return;
        }

        int[] renderTargets = delegate.getMultiPersonRenderTargets();
        LAppDelegate appDelegate = LAppDelegate.getInstance();
        // Without an app delegate, page 0 is taken as the active page.
        int activePageIndex = appDelegate != null ? appDelegate.getMultiPersonActivePageIndex() : 0;
        if (renderTargets != null && renderTargets.length > 0) {
            // Skip this frame when the active page is not owned by these render targets.
            if (!LAppDelegate.isActivePageOwnedBy(renderTargets, activePageIndex)) {
                return;
            }
        }

        // Runs once per drawn frame before drawing; the frames skipped above do not call it.
        delegate.update(gl);

        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();

        gl.glDisable(GL10.GL_DEPTH_TEST);
        gl.glDisable(GL10.GL_CULL_FACE);

        gl.glEnable(GL10.GL_BLEND);
        // The source color is added unscaled, so this blend expects textures with premultiplied
        // alpha.
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

        // Sets clamped wrapping on whichever 2D texture is bound at this point.
        gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);

        // Convert px (from UI / persisted state) into the model space of L2DViewMatrix.
        // screenWidthPerPixel is how many model-space units correspond to 1 viewport px.
        L2DViewMatrix vm = delegate.getViewMatrix();
        float screenWidthPerPixel = (viewportWidth > 0)
                ? (vm.getScreenRight() - vm.getScreenLeft()) / (float) viewportWidth
                : 0.0f;
        float screenHeightPerPixel = (viewportHeight > 0)
                ? (vm.getScreenTop() - vm.getScreenBottom()) / (float) viewportHeight
                : 0.0f;
        // The fallback of 1 keeps later products from zeroing every offset while the viewport is
        // still 0. Example: screen bounds -1..1 over 1080 px give 2/1080, about 0.00185 units per
        // px.
        if (screenWidthPerPixel == 0.0f) screenWidthPerPixel = 1.0f;
        if (screenHeightPerPixel == 0.0f) screenHeightPerPixel = 1.0f;

        float baseWidthPx = (view == null) ? 0.0f : view.getCanvasBaseWidthPx();
        float baseHeightPx = (view == null) ? 0.0f : view.getCanvasBaseHeightPx();
        // A base size of 0 or less from the view counts as unset, and the whole viewport is used
        // instead.
        if (baseWidthPx <= 0.0f) baseWidthPx = viewportWidth;
        if (baseHeightPx <= 0.0f) baseHeightPx = viewportHeight;

        // Halved because drawCropRect takes half extents around the origin; 1080 px at 2/1080
        // units per px gives a half width of 1.0.
        float baseWidthModel = baseWidthPx * 0.5f * screenWidthPerPixel;
        float baseHeightModel = baseHeightPx * 0.5f * screenHeightPerPixel;

        float scale = (view == null) ? 1.0f : view.getCanvasScale();
        float translateXPx = (view == null) ? 0.0f : view.getCanvasTranslateXPx();
        float translateYPx = (view == null) ? 0.0f : view.getCanvasTranslateYPx();
        float translateXModel = translateXPx * screenWidthPerPixel;
        // Y offsets are negated during conversion while X keeps its sign, so pixel Y and model Y
        // run in opposite directions.
        float translateYModel = -translateYPx * screenHeightPerPixel;

        float translateClipXPx = (view == null) ? 0.0f : view.getCanvasClipTranslateXPx();
        float translateClipYPx = (view == null) ? 0.0f : view.getCanvasClipTranslateYPx();
        float translateClipXModel = translateClipXPx * screenWidthPerPixel;
        // Clip offsets are added only to the crop rect in pass 0, on top of the canvas offset, so
        // they shift the visible window relative to the models.
        float translateClipYModel = -translateClipYPx * screenHeightPerPixel;

        float rotationDegrees = (view == null) ? 0.0f : view.getCanvasRotationDegrees();
        boolean isFlipX = view != null && view.isCanvasFlipX();
        boolean isFlipY = view != null && view.isCanvasFlipY();

        // multi-person：按页裁剪渲染
        renderTargets = delegate.getMultiPersonRenderTargets();
        if (renderTargets != null && renderTargets.length > 0) {
            String[] modelDirs = delegate.getMultiPersonRenderModelDirNames();

            // Background drift
            float bgDxModel = 0.0f;
            float bgDyModel = 0.0f;
            if (bg != null) {
                // Gravity mode: the max offset is scaled to 45% and multiplied by sensitivity/100,
                // the target is clamped to plus or minus max, and the smoothed offset moves 15%
                // toward it. Example: max 40 px, sensitivity 150, accelX 0.5 give max 18 and
                // target -0.5*1.5*18 = -13.5 px, and the first frame moves from 0 to about -2.03
                // px.
                if (backgroundDriftConfigSet) {
                    float maxX = backgroundDriftEnabled ? backgroundDriftMaxOffsetPxX : 0.0f;
                    float maxY = backgroundDriftEnabled ? backgroundDriftMaxOffsetPxY : 0.0f;
                    maxX *= 0.45f;
                    maxY *= 0.45f;
                    float sensitivityScale = backgroundDriftSensitivity / 100.0f;
                    float targetXPx = clamp(-accelX * sensitivityScale * maxX, -maxX, maxX);
                    float targetYPx = clamp(accelY * sensitivityScale * maxY, -maxY, maxY);
                    backgroundDriftTxPx += (targetXPx - backgroundDriftTxPx) * 0.15f;
                    backgroundDriftTyPx += (targetYPx - backgroundDriftTyPx) * 0.15f;
                    bgDxModel = backgroundDriftTxPx * screenWidthPerPixel;
                    bgDyModel = backgroundDriftTyPx * screenHeightPerPixel;
                } else {
                    // Scale mode: the offset in model units comes straight from acceleration,
                    // without clamping or smoothing.
                    float driftScaleX = -backgroundDriftScaleX;
                    float driftScaleY = backgroundDriftScaleY;
                    bgDxModel = driftScaleX * accelX;
                    bgDyModel = driftScaleY * accelY;
                }
            }

            gl.glEnable(GL10.GL_TEXTURE_2D);
            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
            // Stencil and scissor start off so that the background is neither clipped nor masked.
            gl.glDisable(GL10.GL_STENCIL_TEST);
            gl.glDisable(GL10.GL_SCISSOR_TEST);

            // background (drawn once, not clipped)
            if (bg != null) {
                gl.glPushMatrix();
                // Drift applies to the background only, outside the stencil clip.
                gl.glTranslatef(bgDxModel, bgDyModel, 0.0f);
                // Background flip only affects the background layer.
                if (view != null && view.isBackgroundFlipX()) {
                    // Mirroring is applied after the drift translation in matrix order, so the
                    // on-screen drift direction does not change with the flip.
                    gl.glScalef(-1.0f, 1.0f, 1.0f);
                }
                bg.draw(gl);
                gl.glPopMatrix();
            }

            int scrollX = delegate.getMultiPersonScrollX();
            // Page stride in px; 0 or less falls back to one viewport width per page.
            int pageWidthPx = delegate.getMultiPersonPageStride();
            if (pageWidthPx <= 0) pageWidthPx = viewportWidth;

            boolean drewAny = false;
            for (int t = 0; t < renderTargets.length; t++) {
                int pageIndex = renderTargets[t];
                ArrayList<LAppModel> list = delegate.getMultiPersonScreenModels(pageIndex);
                if (list != null && !list.isEmpty()) {
                    drewAny = true;
                    break;
                }
            }
            // Pages are only drawn once at least one has models; afterNextRender still runs below.
            if (drewAny) {

            for (int i = 0; i < renderTargets.length; i++) {
                int pageIndex = renderTargets[i];
                ArrayList<LAppModel> list = delegate.getMultiPersonScreenModels(pageIndex);
                if (list == null || list.isEmpty()) continue;

                // Directory names match targets by position; a shorter or null array leaves that
                // page on the view's canvas transform.
                String modelDirName = (modelDirs != null && i < modelDirs.length) ? modelDirs[i] : null;
                // A saved transform state replaces every canvas value for this page, base size
                // included; without one the view's values are used.
                LAppDelegate.TransformState pageTs = loadTransformStateForModelDirName(modelDirName);

                float pageScale = (pageTs != null) ? pageTs.scale : scale;
                float pageTranslateXPx = (pageTs != null) ? pageTs.translateX : ((view == null) ? 0.0f : view.getCanvasTranslateXPx());
                float pageTranslateYPx = (pageTs != null) ? pageTs.translateY : ((view == null) ? 0.0f : view.getCanvasTranslateYPx());
                float pageRotationDegrees = (pageTs != null) ? pageTs.rotationDegrees : rotationDegrees;
                float pageClipXPx = (pageTs != null) ? pageTs.clipTranslateXPx : ((view == null) ? 0.0f : view.getCanvasClipTranslateXPx());
                float pageClipYPx = (pageTs != null) ? pageTs.clipTranslateYPx : ((view == null) ? 0.0f : view.getCanvasClipTranslateYPx());
                boolean pageIsFlipX = (pageTs != null) ? pageTs.flipX : isFlipX;
                boolean pageIsFlipY = (pageTs != null) ? pageTs.flipY : isFlipY;

                float pageBaseWidthPx = (pageTs != null) ? pageTs.baseWidthPx : baseWidthPx;
                float pageBaseHeightPx = (pageTs != null) ? pageTs.baseHeightPx : baseHeightPx;
                // Saved base sizes may be read as multiples of the viewport by resolveBaseSizePx;
                // the view-derived size is only range-checked.
                pageBaseWidthPx = resolveBaseSizePx(pageBaseWidthPx, viewportWidth, pageTs != null);
                pageBaseHeightPx = resolveBaseSizePx(pageBaseHeightPx, viewportHeight, pageTs != null);

                float pageBaseWidthModel = pageBaseWidthPx * 0.5f * screenWidthPerPixel;
                float pageBaseHeightModel = pageBaseHeightPx * 0.5f * screenHeightPerPixel;

                // Long math keeps page index times stride from overflowing int. Example: stride
                // 1080, page 1, scrollX 500 give a left edge of 1080 and tx 580 px, so the scissor
                // starts at 580 and is min(1080, 1660) - 580 = 500 px wide.
                long pageLeftPx = pageIndex * (long) pageWidthPx;
                long tx = pageLeftPx - scrollX;
                float txModel = tx * screenWidthPerPixel;

                // Scissor: the page's horizontal span in view pixels
                int sx = (int) Math.max(0L, tx);
                int sw = (int) Math.min(viewportWidth, tx + pageWidthPx) - sx;
                int sh = viewportHeight;
                // Pages scrolled fully off screen have no width and are skipped, leaving their
                // stencil untouched.
                if (sw <= 0 || sh <= 0) continue;

                float pageTranslateXModel = pageTranslateXPx * screenWidthPerPixel;
                float pageTranslateYModel = -pageTranslateYPx * screenHeightPerPixel;
                float pageClipTranslateXModel = pageClipXPx * screenWidthPerPixel;
                float pageClipTranslateYModel = -pageClipYPx * screenHeightPerPixel;

                // Pass 0: write clip shape to stencil (so model render is always clipped even if user offsets it).
                {
                    // The scissor bounds the stencil clear, the crop rect and the models to this
                    // page's columns until it is disabled after pass A, so pages do not paint into
                    // each other.
                    gl.glEnable(GL10.GL_SCISSOR_TEST);
                    gl.glScissor(sx, 0, sw, sh);
                    gl.glEnable(GL10.GL_STENCIL_TEST);
                    gl.glClearStencil(0);
                    // The write mask is opened before the clear, which it also governs; the pass
                    // before left it at 0. glClear honours the scissor, so this resets the
                    // stencil only inside this page's span.
                    gl.glStencilMask(0xFF);
                    gl.glClear(GL10.GL_STENCIL_BUFFER_BIT);
                    // Color writes are off, so the crop rect only marks stencil 1 and leaves no
                    // visible pixels.
                    gl.glColorMask(false, false, false, false);
                    gl.glStencilFunc(GL10.GL_ALWAYS, 1, 0xFF);
                    gl.glStencilOp(GL10.GL_REPLACE, GL10.GL_REPLACE, GL10.GL_REPLACE);

                    // Texturing and the texcoord array are turned off because the crop rect
                    // supplies positions only.
                    gl.glDisable(GL10.GL_TEXTURE_2D);
                    gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
                    gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

                    gl.glPushMatrix();
                    // Apply viewMatrix as base
                    gl.glMultMatrixf(vm.getArray(), 0);
                    // Apply page offset + clip translation + user transform
                    applyCanvasTransform(gl,
                            pageClipTranslateXModel + pageTranslateXModel + txModel,
                            pageClipTranslateYModel + pageTranslateYModel,
                            pageScale, pageRotationDegrees, pageIsFlipX, pageIsFlipY);
                    // If this draw fails it is only logged; the stencil stays 0 and pass A draws
                    // nothing for this page.
                    drawCropRect(gl, pageBaseWidthModel, pageBaseHeightModel);
                    gl.glPopMatrix();
                }

                // Pass A: only write content where stencil == 1
                {
                    // Stencil writes are masked off so model geometry cannot widen the clip; the
                    // test keeps only pixels marked 1 in pass 0.
                    gl.glColorMask(true, true, true, true);
                    gl.glStencilFunc(GL10.GL_EQUAL, 1, 0xFF);
                    gl.glStencilOp(GL10.GL_KEEP, GL10.GL_KEEP, GL10.GL_KEEP);
                    gl.glStencilMask(0x00);

                    gl.glEnable(GL10.GL_TEXTURE_2D);
                    gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
                    gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

                gl.glPushMatrix();
                gl.glMultMatrixf(vm.getArray(), 0);
                // Uses the same transform as pass 0 without the clip offset, so the models sit at
                // the canvas offset while the crop rect may be shifted apart from them.
                applyCanvasTransform(gl, pageTranslateXModel + txModel, pageTranslateYModel, pageScale, pageRotationDegrees, pageIsFlipX, pageIsFlipY);

                // Only models on the active page are updated; the others are drawn in their last
                // state.
                boolean isActivePage = (pageIndex == delegate.getMultiPersonActivePageIndex());
                for (int j = 0; j < list.size(); j++) {
                    LAppModel mdl = list.get(j);
                    // Models not yet initialized or currently updating are skipped this frame, and
                    // a failure in one model is swallowed so the rest of the page still draws.
                    if (mdl == null || !mdl.isInitialized() || mdl.isUpdating()) continue;
                    try {
                        if (isActivePage) mdl.update();
                        mdl.draw(gl);
                    } catch (Throwable ignored) {
                    }
                }

                gl.glPopMatrix();
                }

                // Reset per page so that the next page and the next frame start with stencil and
                // scissor off.
                gl.glDisable(GL10.GL_STENCIL_TEST);
                gl.glDisable(GL10.GL_SCISSOR_TEST);
            }
            }

            // Runs even when no page had models, but not after the early returns above.
            Runnable r = afterNextRender;
            if (r != null) {
                afterNextRender = null;
                try {
                    r.run();
                } catch (Throwable ignored) {
                }
            }
            return;
        }

        // single-person：使用 stencil 将模型限制在裁剪矩形内
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        // Scissor is not enabled on this path; the stencil alone bounds the models.
        gl.glDisable(GL10.GL_STENCIL_TEST);

        // background with the same drift as multi-person
        if (bg != null) {
            gl.glPushMatrix();
            float bgDxModel;
            float bgDyModel;
            // Same drift math as the page path, sharing the smoothed offset fields, so the offset
            // carries over if the frame switches paths.
            if (backgroundDriftConfigSet) {
                float maxX = backgroundDriftEnabled ? backgroundDriftMaxOffsetPxX : 0.0f;
                float maxY = backgroundDriftEnabled ? backgroundDriftMaxOffsetPxY : 0.0f;
                maxX *= 0.45f;
                maxY *= 0.45f;
                float sensitivityScale = backgroundDriftSensitivity / 100.0f;
                float targetXPx = clamp(-accelX * sensitivityScale * maxX, -maxX, maxX);
                float targetYPx = clamp(accelY * sensitivityScale * maxY, -maxY, maxY);
                backgroundDriftTxPx += (targetXPx - backgroundDriftTxPx) * 0.15f;
                backgroundDriftTyPx += (targetYPx - backgroundDriftTyPx) * 0.15f;
                bgDxModel = backgroundDriftTxPx * screenWidthPerPixel;
                bgDyModel = backgroundDriftTyPx * screenHeightPerPixel;
            } else {
                bgDxModel = (-backgroundDriftScaleX) * accelX;
                bgDyModel = backgroundDriftScaleY * accelY;
            }
            gl.glTranslatef(bgDxModel, bgDyModel, 0.0f);
            // Background flip only affects the background layer.
            if (view != null && view.isBackgroundFlipX()) {
                gl.glScalef(-1.0f, 1.0f, 1.0f);
            }
            bg.draw(gl);
            gl.glPopMatrix();
        }

        // Pass 0: write clip shape to stencil (crop rect)
        gl.glEnable(GL10.GL_STENCIL_TEST);
        gl.glClearStencil(0);
        // Opened before the clear, which it governs; the last frame left it at 0.
        gl.glStencilMask(0xFF);
        gl.glClear(GL10.GL_STENCIL_BUFFER_BIT);
        gl.glColorMask(false, false, false, false);
        gl.glStencilFunc(GL10.GL_ALWAYS, 1, 0xFF);
        gl.glStencilOp(GL10.GL_REPLACE, GL10.GL_REPLACE, GL10.GL_REPLACE);

        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

        gl.glPushMatrix();
        gl.glMultMatrixf(vm.getArray(), 0);
        // The crop rect gets the clip offset on top of the canvas offset, while the models below
        // get only the canvas offset.
        applyCanvasTransform(gl, translateClipXModel + translateXModel, translateClipYModel + translateYModel,
                scale, rotationDegrees, isFlipX, isFlipY);
        drawCropRect(gl, baseWidthModel, baseHeightModel);
        gl.glPopMatrix();

        // Pass A: only write models where stencil == 1
        gl.glColorMask(true, true, true, true);
        gl.glStencilFunc(GL10.GL_EQUAL, 1, 0xFF);
        gl.glStencilOp(GL10.GL_KEEP, GL10.GL_KEEP, GL10.GL_KEEP);
        gl.glStencilMask(0x00);

        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

        // models (no per-model scissor; use stencil)
        gl.glPushMatrix();
        gl.glMultMatrixf(vm.getArray(), 0);
        applyCanvasTransform(gl, translateXModel, translateYModel, scale, rotationDegrees, isFlipX, isFlipY);

        // Every model that is initialized and not updating is updated and drawn here, with no
        // active-page distinction.
        for (int i = 0; i < delegate.getModelNum(); i++) {
            LAppModel model = delegate.getModel(i);
            if (model == null || !model.isInitialized()) continue;
            if (model.isUpdating()) continue;
            model.update();
            model.draw(gl);
        }

        gl.glPopMatrix();

        gl.glDisable(GL10.GL_STENCIL_TEST);

        // Same one-shot callback handling as the page path.
        Runnable r = afterNextRender;
        if (r != null) {
            afterNextRender = null;
            try {
                r.run();
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Records the new size, seeds the view's canvas base size if unset, builds an orthographic
     * projection from the view matrix's screen bounds, creates the offscreen frame buffer and
     * uploads the background again at the new size; delegate.onSurfaceChanged runs before the view
     * matrix is read.
     */
    @Override
    public void onSurfaceChanged(javax.microedition.khronos.opengles.GL10 gl, int width, int height) {
        delegate.onSurfaceChanged(gl, width, height);
        viewportWidth = width;
        viewportHeight = height;

        // Only a missing base size is seeded from the surface; a size that is already set is kept
        // across resizes.
        if (view != null && (view.getCanvasBaseWidthPx() <= 0.0f || view.getCanvasBaseHeightPx() <= 0.0f)) {
            view.setCanvasBaseSizePx(width, height);
        }

        gl.glViewport(0, 0, width, height);

        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();

        L2DViewMatrix vm = delegate.getViewMatrix();
        gl.glOrthof(vm.getScreenLeft(), vm.getScreenRight(), vm.getScreenBottom(), vm.getScreenTop(), 0.5f, -0.5f);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();

        gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        OffscreenImage.createFrameBuffer(gl, width, height, 0);

        // 初始化/重新上传背景图到 GL（纹理与 GL 上下文绑定）
        applyBackground(gl, backgroundImagePath);

        updateBackgroundDrawRect();
    }

    /**
     * Runs when a GL context is created, and textures from an earlier context do not carry over,
     * so the background is uploaded again; on the first creation the viewport is still 0, so it
     * decodes at full size until onSurfaceChanged reloads it.
     */
    @Override
    public void onSurfaceCreated(javax.microedition.khronos.opengles.GL10 gl, javax.microedition.khronos.egl.EGLConfig config) {
        this.gl = gl;

        PlatformManager platformManager = (PlatformManager) Live2DFramework.getPlatformManager();
        if (platformManager != null) platformManager.setGL(gl);

        // SurfaceCreated 后创建背景纹理
        applyBackground(gl, backgroundImagePath);
    }

    /**
     * Replaces any callback not yet run, so only the latest one runs, on the GL thread at the end
     * of the next frame that draws.
     */
    public void runAfterNextRender(Runnable runnable) {
        afterNextRender = runnable;
    }

    /**
     * z is not stored; only X and Y drive drift.
     */
    public void setAccel(float x, float y, float z) {
        accelX = x;
        accelY = y;
    }

    /**
     * Sets the drift factors used while no gravity drift config is set.
     * Non-finite values become 0.
     */
    public void setBackgroundDriftScale(float driftScaleX, float driftScaleY) {
        if (Float.isNaN(driftScaleX) || Float.isInfinite(driftScaleX)) driftScaleX = 0.0f;
        if (Float.isNaN(driftScaleY) || Float.isInfinite(driftScaleY)) driftScaleY = 0.0f;
        backgroundDriftScaleX = driftScaleX;
        backgroundDriftScaleY = driftScaleY;
    }

    /**
     * Background gravity drift config.
     * @param enabled whether the drift is enabled
     * @param sensitivity drift sensitivity, clamped to 0..200 (100 = 1.0)
     * @param maxOffsetPxX maximum horizontal offset in px
     * @param maxOffsetPxY maximum vertical offset in px
     */
    public void setBackgroundGravityDriftConfig(boolean enabled, int sensitivity, float maxOffsetPxX, float maxOffsetPxY) {
        backgroundDriftConfigSet = true;
        backgroundDriftEnabled = enabled;
        backgroundDriftSensitivity = clampInt(sensitivity, 0, 200);
        // Negative max offsets become 0, which holds that axis still.
        backgroundDriftMaxOffsetPxX = Math.max(0.0f, maxOffsetPxX);
        backgroundDriftMaxOffsetPxY = Math.max(0.0f, maxOffsetPxY);
        // Disabling snaps the smoothed offset back to center right away instead of easing it back.
        if (!backgroundDriftEnabled) {
            backgroundDriftTxPx = 0.0f;
            backgroundDriftTyPx = 0.0f;
        }
    }

    /** 实际 GL 操作发生在 onDrawFrame（GL 线程） */
    public void setBackgroundImagePath(String path) {
        // Empty paths are stored as null, so the GL thread sees a single value for no background.
        if (path == null || path.isEmpty()) {
            this.backgroundImagePath = null;
        } else {
            this.backgroundImagePath = path;
        }
        this.nextBackgroundImagePath = this.backgroundImagePath;
        // Set after the path, so the GL thread that sees the flag reads this path or a newer one.
        isBackgroundUpdatePending = true;
    }

    private static float clamp(float v, float min, float max) {
        if (v < min) return min;
        if (v > max) return max;
        return v;
    }

    private static int clampInt(int v, int min, int max) {
        if (v < min) return min;
        if (v > max) return max;
        return v;
    }

    /**
     * Turns a base size into px. For a saved state, values in (0, 6] are multiplied by the
     * viewport size. Then any value that is not positive, under 60 px or over six viewports
     * becomes the viewport size, and with no viewport a non-positive size becomes 1. Examples with
     * a 1080 px viewport: 1.0 gives 1080, 30 gives 1080, 800 stays 800, 8000 gives 1080.
     */
    private float resolveBaseSizePx(float baseSizePx, int viewportSizePx, boolean savedState) {
        if (savedState && baseSizePx > 0.0f && baseSizePx <= 6.0f && viewportSizePx > 0) {
            baseSizePx = baseSizePx * (float) viewportSizePx;
        }
        if (viewportSizePx > 0) {
            if (baseSizePx <= 0.0f || baseSizePx < 60.0f || baseSizePx > viewportSizePx * 6.0f) {
                baseSizePx = viewportSizePx;
            }
        }
        return baseSizePx <= 0.0f ? 1.0f : baseSizePx;
    }

    /**
     * Multiplies translate, rotate and scale into the current matrix in that order, so each vertex
     * is scaled and flipped first, then rotated about the translated origin, then translated;
     * flips therefore follow the content's own axes. The angle is negated, so positive degrees
     * turn opposite to glRotatef's positive direction.
     */
    private void applyCanvasTransform(GL10 gl, float translateXModel, float translateYModel, float scale,
                                      float rotationDegrees, boolean isFlipX, boolean isFlipY) {
        gl.glTranslatef(translateXModel, translateYModel, 0.0f);
        gl.glRotatef(-rotationDegrees, 0.0f, 0.0f, 1.0f);
        float scaleXSigned = scale * (isFlipX ? -1.0f : 1.0f);
        float scaleYSigned = scale * (isFlipY ? -1.0f : 1.0f);
        gl.glScalef(scaleXSigned, scaleYSigned, 1.0f);
    }

    /**
     * Draws a rectangle centered on the current origin as a four-vertex triangle strip; the order
     * bottom-left, bottom-right, top-left, top-right forms two triangles that cover it. Only a
     * vertex pointer is set, so both callers turn off texturing and the texcoord array first.
     */
    private void drawCropRect(GL10 gl, float halfWidth, float halfHeight) {
        float vertices[] = new float[8];
        int idx = 0;
        vertices[idx++] = -halfWidth;
        vertices[idx++] = -halfHeight;
        vertices[idx++] = halfWidth;
        vertices[idx++] = -halfHeight;
        vertices[idx++] = -halfWidth;
        vertices[idx++] = halfHeight;
        vertices[idx++] = halfWidth;
        vertices[idx++] = halfHeight;

        try {
            cropRectVertexBuffer = GlBuffers.fillBuffer(cropRectVertexBuffer, vertices);
            gl.glVertexPointer(2, GL10.GL_FLOAT, 0, cropRectVertexBuffer);
            gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        } catch (Throwable t) {
            Log.e("LAppRenderer", "Error drawing crop rect: " + t.getMessage());
        }
    }

    /**
     * Returns null for a missing name or any failure, including a null app delegate, which sends
     * the page back to the view's canvas values.
     */
    private LAppDelegate.TransformState loadTransformStateForModelDirName(String modelDirName) {
        if (modelDirName == null || modelDirName.isEmpty()) return null;
        try {
            return LAppDelegate.getInstance().loadTransformStateForModelDirName(modelDirName);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Reads the column-major 4x4 array: m[0],m[1] is the transformed X axis and m[4],m[5] the Y
     * axis, and their lengths are the two scales. The smaller one is returned, with 1 for a short
     * array, a non-positive or non-finite result, or any exception. Example: scale 2 on X and 3 on
     * Y returns 2.
     */
    private float resolveViewMatrixScale(L2DViewMatrix vm) {
        try {
            float[] m = vm.getArray();
            if (m == null || m.length < 16) return 1.0f;
            float scaleX = (float) Math.hypot(m[0], m[1]);
            float scaleY = (float) Math.hypot(m[4], m[5]);
            float scale = Math.min(scaleX, scaleY);
            if (scale <= 0.0f || Float.isNaN(scale) || Float.isInfinite(scale)) return 1.0f;
            return scale;
        } catch (Throwable t) {
            return 1.0f;
        }
    }

    /**
     * Sizes the background to cover the view matrix's screen bounds, divided by the matrix scale,
     * while keeping the image aspect: one side matches and the other overflows and is cropped. It
     * runs every frame, so view matrix changes apply at once. Example: a 2 by 3.2 unit screen with
     * scale 1 and a square image: aspect 1 is at least 0.625, so the rect is 3.2 by 3.2, matching
     * the height and overflowing the width by 0.6 on each side.
     */
    private void updateBackgroundDrawRect() {
        if (bg == null || delegate == null) return;
        L2DViewMatrix vm = delegate.getViewMatrix();
        if (vm == null) return;
        float screenWidth = Math.abs(vm.getScreenRight() - vm.getScreenLeft());
        float screenHeight = Math.abs(vm.getScreenTop() - vm.getScreenBottom());
        // A zero-size screen leaves the previous rect in place.
        if (screenWidth <= 0.0f || screenHeight <= 0.0f) return;

        float scale = resolveViewMatrixScale(vm);
        float invScale = scale > 0.0f ? 1.0f / scale : 1.0f;
        float screenWidthPx = screenWidth * invScale;
        float screenHeightPx = screenHeight * invScale;

        float drawWidthPx = screenWidthPx;
        float drawHeightPx = screenHeightPx;

        if (backgroundImageWidth > 0 && backgroundImageHeight > 0) {
            float screenAspect = screenWidthPx / screenHeightPx;
            float imageAspect = backgroundImageWidth * 1.0f / backgroundImageHeight;
            if (imageAspect >= screenAspect) {
                drawWidthPx = screenHeightPx * imageAspect;
                drawHeightPx = screenHeightPx;
            } else {
                drawWidthPx = screenWidthPx;
                drawHeightPx = screenWidthPx / imageAspect;
            }
        }

        bg.setDrawRect(-drawWidthPx * 0.5f, drawWidthPx * 0.5f, -drawHeightPx * 0.5f, drawHeightPx * 0.5f);
    }
}
