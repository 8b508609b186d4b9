/*
 * Loads a Live2D model from a JSON settings file, then animates and draws it each frame. load()
 * opens the settings through FileManager and resolves every relative path against modelHomeDir. It
 * then loads model data, textures, expressions, physics, pose, layout, sounds and initial
 * parameter and part values, and sets initialized only at the end. update() restores saved
 * parameters, applies the main motion or eye blink, and saves the result. It then layers
 * expression, drag, sway, breath, tilt, physics, lip sync and pose on top, and rebuilds per-frame
 * curve lists. draw() fades alpha and draws directly or through an offscreen image; startMotion(),
 * hitTest() and drawHitArea() read modelSetting, so load() must have run first.
 */
package com.alvaza.browser.live2dv2;

import android.util.Log;

import app.files.NetworkUtils;

import app.util2.Clock2;

import com.alvaza.browser.live2dv2.utils.android.FileManager;
import com.alvaza.browser.live2dv2.utils.android.ModelSetting;
import com.alvaza.browser.live2dv2.utils.android.ModelSettingJson;
import com.alvaza.browser.live2dv2.utils.android.OffscreenImage;
import com.alvaza.browser.live2dv2.utils.android.SoundManager;

import app.layer.BaseLayer;

import anim.curve.AbstractCurve;
import anim.curve.CurveState;
import curve.CurveTypes;

import ids.PartsId;

import motion.Motion;

import java.io.File;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import jp.live2d.framework.L2DBaseModel;
import jp.live2d.framework.L2DEyeBlink;
import jp.live2d.framework.Live2DFramework;

import live2d.render.GlBuffers;
import live2d.render.Live2DModelRenderer;

import model.Debug;
import model.RenderContext;

import filter.FilterState;

/**
 *
 * Live2D model wrapper that loads, updates and draws a model.
 *
 */
public class LAppModel extends L2DBaseModel {

    /**
     * Public and per instance; load() appends the model name, so each model logs under its own
     * tag.
     */
    public String TAG = "LAppModel ";

    /**
     * Log tag used only by reloadTexture().
     */
    private static final String TEX_TAG = "SampleLive2DManager";


    /**
     * Directory prefix, ending in '/' or empty, that load() builds; every relative path from the
     * settings is appended to it.
     */
    private String modelHomeDir;


    private ModelSetting modelSetting;


    public static Object lock = new Object();


    /**
     * modelSetting stays null until load() succeeds, which hitTest() checks for.
     */
    public LAppModel() {

        if (LAppDefine.DEBUG_LOG) {
            debugMode = true;
        }

        modelSetting = null;
    }


    /**
     * Cleans a relative path taken from the model settings.
     */
    private String cleanRelPath(String path) {
        // Null in gives null out, so callers test the result for null or empty before building a
        // path.
        if (path == null) {
            return null;
        }
        // Removes any query and fragment through NetworkUtils, then trims surrounding whitespace
        // from what remains.
        String cleaned = NetworkUtils.stripQueryAndFragment(path);
        return cleaned != null ? cleaned.trim() : null;
    }


    public String getModelHomeDir() {
        return modelHomeDir;
    }


    /**
     * Loads the model described by the given settings file.
     *
     * @param filepath
     * @throws Exception
     */
    public void load(GL10 gl, String filepath) throws Exception {
        // Both flags flip back only at the end of load(); if any step throws, the model stays
        // marked as updating and not initialized.
        updating = true;
        initialized = false;

        // Backslashes become '/' so that lastIndexOf('/') finds the directory split for either
        // separator; for example "models\a\m.json" becomes "models/a/m.json", ls = 8, and the
        // fallback prefix is "models/a/".
        String path = (filepath == null) ? "" : filepath.replace('\\', '/');
        int ls = path.lastIndexOf('/');

        java.io.File file = new java.io.File(filepath);
        // When the settings path is an existing file, its absolute parent plus a trailing slash is
        // used. Otherwise the prefix up to and including the last slash is used, or "" when there
        // is no slash.
        if (file.isFile()) {
            File parentFile = file.getParentFile();
            if (parentFile != null) {
                modelHomeDir = parentFile.getAbsolutePath().replace('\\', '/');
                if (!modelHomeDir.endsWith("/"))
                    modelHomeDir = modelHomeDir + "/";
            } else {
                // getParentFile() can be null; fall back to path parsing.
                modelHomeDir = (ls >= 0) ? path.substring(0, ls + 1) : "";
            }
        } else {
      
            modelHomeDir = (ls >= 0) ? path.substring(0, ls + 1) : "";
        }

        // The GL handle must reach the PlatformManager before the texture step below calls
        // loadTexture.
        PlatformManager pm = (PlatformManager) Live2DFramework.getPlatformManager();
        pm.setGL(gl);

        if (LAppDefine.DEBUG_LOG)
            Log.d(TAG, "json : " + filepath);

        // ModelSettingJson loading
        try {
            // The stream is closed in finally even when parsing fails; an IOException is logged
            // and rethrown as a plain Exception that carries the path.
            java.io.InputStream in = FileManager.open(filepath);
            try {
                modelSetting = new ModelSettingJson(in);
            } finally {
                in.close();
            }
        } catch (java.io.IOException e) {
            android.util.Log.e(TAG, "load: failed to read model setting: " + filepath, e);
            throw new Exception("Failed to read model setting: " + filepath + " - " + e.getMessage());
        }

        String modelName = modelSetting.getModelName();
        if (modelName != null)
            TAG += modelSetting.getModelName();


        //#Model
        {
            if (LAppDefine.DEBUG_LOG)
                Log.d(TAG, "Load model.");

            // Every later step dereferences live2DModel, so a null result aborts the whole load
            // with the attempted path.
            String path2 = cleanRelPath(modelSetting.getModelFile());
            loadModelData(modelHomeDir + path2);
            if (this.live2DModel == null) {
                throw new Exception("Failed to load model data: " + modelHomeDir + path2);
            }
        }


        //#Texture
        {
            // The loop index i is the texture slot even when an entry is skipped, so slots keep
            // the settings order; a missing file leaves its slot unloaded instead of failing the
            // load.
            String texPaths[] = modelSetting.getTextureFiles();
            for (int i = 0; i < texPaths.length; i++) {
                String p = cleanRelPath(texPaths[i]);
                if (p == null || p.isEmpty()) continue;
                String full = modelHomeDir + p;
                if (!com.alvaza.browser.live2dv2.utils.android.FileManager.exists_resource(full)) {
                    android.util.Log.w(TAG, "load: texture not found, skipping: " + full);
                    continue;
                }
                if (LAppDefine.DEBUG_LOG) {
                    Log.d(TAG, "Load Texture : " + full);
                }
                pm.loadTexture(live2DModel, i, full);
            }
        }


        //#Expression
        {
            // Names and files are paired by index, so the name array must be at least as long as
            // the file array; entries with an empty path are skipped.
            String exps[] = modelSetting.getExpressionNames();
            String path_exps[] = modelSetting.getExpressionFiles();
            for (int i = 0; i < path_exps.length; i++) {
                String ep = cleanRelPath(path_exps[i]);
                if (ep != null && !ep.isEmpty()) {
                    loadExpression(exps[i], modelHomeDir + ep);
                }
            }
        }


        //#Physics
        {
            // Physics and pose are loaded only when the file exists; otherwise they are not set
            // here, and update() skips them when they are null.
            String p = cleanRelPath(modelSetting.getPhysicsFile());
            if (p != null && !p.isEmpty()) {
                String pf = modelHomeDir + p;
                if (com.alvaza.browser.live2dv2.utils.android.FileManager.exists_resource(pf)) {
                    loadPhysics(pf);
                }
            }
        }


        //#Pose
        {
            String p = cleanRelPath(modelSetting.getPoseFile());
            if (p != null && !p.isEmpty()) {
                String pf = modelHomeDir + p;
                if (com.alvaza.browser.live2dv2.utils.android.FileManager.exists_resource(pf)) {
                    loadPose(pf);
                }
            }
        }


        //#layout
        java.util.HashMap<String, Float> layout = new java.util.HashMap<String, Float>();
        // Each key is applied only when present, in the order written: size first, then position,
        // centre and edges.
        if (modelSetting.getLayout(layout)) {
            if (layout.get("width") != null)
                modelMatrix.setWidth(layout.get("width"));
            if (layout.get("height") != null)
                modelMatrix.setHeight(layout.get("height"));

            // Apply optional placement from layout if provided.
            if (layout.get("x") != null) {
                modelMatrix.setX(layout.get("x"));
            }
            if (layout.get("y") != null) {
                modelMatrix.setY(layout.get("y"));
            }
            if (layout.get("center_x") != null) {
                modelMatrix.centerX(layout.get("center_x"));
            }
            if (layout.get("center_y") != null) {
                modelMatrix.centerY(layout.get("center_y"));
            }
            if (layout.get("top") != null) {
                modelMatrix.top(layout.get("top"));
            }
            if (layout.get("bottom") != null) {
                modelMatrix.bottom(layout.get("bottom"));
            }
            if (layout.get("left") != null) {
                modelMatrix.left(layout.get("left"));
            }
            if (layout.get("right") != null) {
                modelMatrix.right(layout.get("right"));
            }
        }


        //#sound
        {
            // A null sound list is allowed; each existing file is preloaded into SoundManager, and
            // missing ones are logged and skipped.
            String paths[] = modelSetting.getSoundPaths();
            if (paths != null) {
                for (int i = 0; i < paths.length; i++) {
                    String sp = cleanRelPath(paths[i]);
                    if (sp == null || sp.isEmpty()) continue;
                    String sf = modelHomeDir + sp;
                    if (com.alvaza.browser.live2dv2.utils.android.FileManager.exists_resource(sf)) {
                        SoundManager.load(sf);
                    } else {
                        android.util.Log.w(TAG, "load: sound not found, skipping: " + sf);
                    }
                }
            }
        }


        //#init
        {
            // Initial parameter values are written by id directly into the freshly loaded model.
            for (int i = 0; i < modelSetting.getInitParamNum(); i++) {
                String id = modelSetting.getInitParamID(i);
                float value = modelSetting.getInitParamValue(i);
                this.live2DModel.setParam(value, id);
            }

            for (int i = 0; i < modelSetting.getInitPartsVisibleNum(); i++) {
                String id = modelSetting.getInitPartsVisibleID(i);
                float value = modelSetting.getInitPartsVisibleValue(i);
                // Unknown parts are skipped.
                int partsIndex = this.live2DModel.context.indexOfParts(PartsId.getId(id));
                if (partsIndex >= 0) {
                    this.live2DModel.setPartOpacity(value, partsIndex);
                }
            }
        }


        // Created last because update() calls eyeBlink whenever the main motion did not update.
        eyeBlink = new L2DEyeBlink();

        updating = false;
        initialized = true;
    }


    /**
     * Release textures and model resources.
     *
     */
    public void release() {
        // Only GL textures are deleted; live2DModel itself is kept. Each slot is zeroed after
        // deletion, so a repeated call skips slots that are already freed.
        if (live2DModel == null) return;
        // Guard against an already invalid/destroyed GL context.
        try {
            Live2DModelRenderer rd = (Live2DModelRenderer) live2DModel;
            GlBuffers manager = rd.buffers;
            for (int i = 0; i < manager.values.length; i++) {
                if (manager.values[i] != 0) {
                    manager.gl.glDeleteTextures(1, manager.values, i);
                    manager.values[i] = 0;
                }
            }
        } catch (Throwable t) {
            Log.w(TAG, "release: deleteTextures failed (GL context may be invalid): " + t.getMessage());
        }
    }


    /**
     * Reloads a texture by file path after model load.
     *
     * @param index        Texture slot used by the model.
     * @param relativePath Path relative to the model directory.
     */
    public void reloadTexture(int index, String relativePath) {
        // Needs a finished load(): both the model and its home directory are required to resolve
        // and upload the texture.
        if (live2DModel == null || modelHomeDir == null) {
            Log.w(TEX_TAG, "reloadTexture skipped: live2DModel=" + (live2DModel != null) + " modelHomeDir=" + modelHomeDir);
            return;
        }
        if (index < 0 || relativePath == null || relativePath.isEmpty()) {
            Log.w(TEX_TAG, "reloadTexture skipped: index=" + index + " relativePath=" + relativePath);
            return;
        }
        // Unlike load(), the path is not passed through cleanRelPath and is appended to
        // modelHomeDir as given.
        String fullPath = modelHomeDir + relativePath;
        Log.d(TEX_TAG, "reloadTexture: checking file: " + fullPath);
        if (!com.alvaza.browser.live2dv2.utils.android.FileManager.exists_resource(fullPath)) {
            Log.w(TEX_TAG, "reloadTexture: file not found: " + fullPath);
            return;
        }

        try {
            PlatformManager pm = (PlatformManager) Live2DFramework.getPlatformManager();
            // Uploading requires the GL handle that load() stored in the PlatformManager; failures
            // are logged and never thrown to the caller.
            if (pm != null && pm.getGL() == null) {
                Log.w(TEX_TAG, "reloadTexture: PlatformManager.gl is null, cannot reload");
                return;
            }
            pm.loadTexture(live2DModel, index, fullPath);
            Log.d(TEX_TAG, "reloadTexture OK: slot=" + index + " path=" + relativePath);
        } catch (Exception e) {
            Log.e(TEX_TAG, "reloadTexture FAILED: slot=" + index + " path=" + relativePath + " err=" + e.getMessage());
        }
    }


    /**
     * Model draw method called from onDrawFrame.
     */
    public void draw(GL10 gl) {
        // The renderer's buffers get the current GL each frame, so draw() and release() issue
        // calls on the live context.
        if (live2DModel == null) return;

        ((Live2DModelRenderer) live2DModel).buffers.gl = gl;

        // accAlpha is the per-frame fade step; reaching either bound stops the fade. For example,
        // alpha 0.95 with step 0.1 gives 1.05, which clamps to 1 and resets the step to 0.
        alpha += accAlpha;
        if (alpha < 0) {
            alpha = 0;
            accAlpha = 0;
        } else if (alpha > 1) {
            alpha = 1;
            accAlpha = 0;
        }

        // A nearly invisible model is not drawn at all.
        if (alpha < 0.001) return;

        // While partly transparent, the model is drawn into a cleared offscreen image and then
        // composited onto the screen with alpha under an identity matrix; hit areas are drawn only
        // in the opaque branch.
        if (alpha < 0.999)
        {
            //支持绘制半透明
            OffscreenImage.setOffscreen(gl);
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

            // Render the normal live2D model.
            gl.glPushMatrix();
            gl.glMultMatrixf(modelMatrix.getArray(), 0);
            live2DModel.draw();
            gl.glPopMatrix();


            OffscreenImage.setOnscreen(gl);

            gl.glPushMatrix();

            gl.glLoadIdentity();
            OffscreenImage.drawDisplay(gl,alpha);

            gl.glPopMatrix();
        } else {
            gl.glPushMatrix();
            gl.glMultMatrixf(modelMatrix.getArray(), 0);

            live2DModel.draw();

            gl.glPopMatrix();

            if (LAppDefine.DEBUG_DRAW_HIT_AREA) {
                drawHitArea(gl);
            }
        }
    }


    /**
     * Tests whether the point lies in the named hit area.
     */
    public boolean hitTest(String areaName, float testX, float testY) {
        // Hits are refused while fading; the first hit area whose name matches decides the result.
        if (alpha < 1) return false;
        if (modelSetting == null) return false;

        int num = modelSetting.getHitAreasNum();
        for (int i = 0; i < num; i++) {
            if (areaName.equals(modelSetting.getHitAreaName(i))) {
                return hitTestSimple(modelSetting.getHitAreaID(i), testX, testY);
            }
        }
        return false;
    }



    /**
     * Reused across calls as the target buffers that GlBuffers.fillBuffer fills for the debug
     * outlines.
     */
    public static FloatBuffer debugBufferVer;
    public static FloatBuffer debugBufferColor;



    /**
     * Draws clickable hit areas for development.
     */
    private void drawHitArea(GL10 gl) {
        // Texturing is switched off and colour arrays on for plain coloured lines; the end of the
        // method restores texturing and switches colour arrays off.
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
        gl.glPushMatrix();
        gl.glMultMatrixf(modelMatrix.getArray(), 0);

        int num = modelSetting.getHitAreasNum();
        for (int i = 0; i < num; i++) {
            String drawID = modelSetting.getHitAreaID(i);
            int drawIndex = live2DModel.indexOfId(drawID);

            if (drawIndex < 0) continue;

            // Only sampled curve states give points: the primary table, or the fallback table when
            // the primary is null; any other state is skipped.
            CurveState state = (CurveState) live2DModel.context.states.get(drawIndex);
            float[] points = null;
            if (state instanceof CurveTypes.Sampled) {
                CurveTypes.Sampled sd = (CurveTypes.Sampled) state;
                points = sd.primaryTable;
                if(points==null) points = sd.fallbackTable;
            }
            if (points == null) continue;


            // The box starts from min = canvas size and max = 0 and then widens over the (x, y)
            // pairs. For example, with a canvas width of 1000 and x values 200 to 400, minX ends
            // at 200 and maxX at 400.
            float cw = (live2DModel.canvas == null) ? 0 : live2DModel.canvas.getCanvasWidth();
            float ch = (live2DModel.canvas == null) ? 0 : live2DModel.canvas.getCanvasHeight();

            float minX = (float) cw;
            float maxX = 0.0f;
            float minY = (float) ch;
            float maxY = 0.0f;

            for (int j = 0; j < points.length; j += 2) {
                float x = points[j];
                float y = points[j + 1];

                if (x < minX) minX = x;
                if (x > maxX) maxX = x;
                if (y < minY) minY = y;
                if (y > maxY) maxY = y;
            }

            // Five vertices return to the first corner, so GL_LINE_STRIP draws a closed
            // half-transparent red rectangle.
            float vertex[] = {
                    minX, minY,
                    maxX, minY,
                    maxX, maxY,
                    minX, maxY,
                    minX, minY,
            };
            float color[] = {
                    1.0f, 0.0f, 0.0f, 0.5f,
                    1.0f, 0.0f, 0.0f, 0.5f,
                    1.0f, 0.0f, 0.0f, 0.5f,
                    1.0f, 0.0f, 0.0f, 0.5f,
                    1.0f, 0.0f, 0.0f, 0.5f,
            };
            gl.glLineWidth(5);
            // A drawing failure is logged and the loop moves on to the next hit area.
            try {
                gl.glVertexPointer(2, GL10.GL_FLOAT, 0, GlBuffers.fillBuffer(debugBufferVer, vertex));
                gl.glColorPointer(4, GL10.GL_FLOAT, 0, GlBuffers.fillBuffer(debugBufferColor, color));
                gl.glDrawArrays(GL10.GL_LINE_STRIP, 0, 5);
            }catch (Throwable t){
                Log.e("LAppModel", "Error drawing debug hit area: " + t.getMessage());
            }
        }
        gl.glPopMatrix();
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
    }


    /**
     * Starts the requested motion.
     *
     * @param group
     * @param no
     * @param priority
     */
    public void startMotion(String group, int no, int priority) {
        String motionRaw = modelSetting.getMotionFile(group, no);
        String motion = cleanRelPath(motionRaw);

        // A missing or empty motion entry returns before any priority reservation is made.
        if (motion == null || motion.equals("")) {
            if (LAppDefine.DEBUG_LOG) Log.d(TAG, "Failed to motion.");
            return;
        }

        // Priority 3 sets the reserve priority directly without asking reserveMotion; any other
        // priority must win the reservation or the call returns.
        if (priority == 3) {
            mainMotionManager.setReservePriority(priority);
        } else if (!mainMotionManager.reserveMotion(priority)) {
            if (LAppDefine.DEBUG_LOG) Log.d(TAG, "Failed to motion.");
            return;
        }


        String name = modelHomeDir + motion;

        // Skip a missing motion file instead of failing.
        if (!com.alvaza.browser.live2dv2.utils.android.FileManager.exists_resource(name)) {
            if (LAppDefine.DEBUG_LOG) Log.d(TAG, "Motion file not found, skipping: " + name);
            // After a successful reservation, a missing or unloadable file resets the reserve
            // priority to 0 before returning.
            mainMotionManager.setReservePriority(0);
            return;
        }

        Motion motion_ = loadMotion(null,name);
        if (null == motion_) {
            android.util.Log.w(TAG, "Failed to load motion.");
            mainMotionManager.setReservePriority(0);
            return;
        }


        // Fade-in and fade-out come from the settings entry for this group and index.
        motion_.setFadeIn(modelSetting.getMotionFadeIn(group, no));
        motion_.setFadeOut(modelSetting.getMotionFadeOut(group, no));

        if (LAppDefine.DEBUG_LOG) Log.d(TAG, "Start motion : " + motion);


        // With a sound entry, the sound is started just before the motion; an empty cleaned sound
        // path starts the motion silently.
        if (modelSetting.getMotionSound(group, no) == null) {
            mainMotionManager.startMotionPrio(motion_, priority);
        }
        else {
            String voice = modelSetting.getMotionSound(group, no);
            voice = cleanRelPath(voice);
            if (voice == null || voice.isEmpty()) {
                mainMotionManager.startMotionPrio(motion_, priority);
                return;
            }
            String voice2 = modelHomeDir + voice;
            if (LAppDefine.DEBUG_LOG) Log.d(TAG, "sound : " + voice);

            SoundManager.play(voice2);

            mainMotionManager.startMotionPrio(motion_, priority);

        }
    }


    /**
     * Starts a random motion from the requested group.
     *
     * @param group
     * @param priority
     */
    public void startRandomMotion(String group, int priority) {
        int max = modelSetting.getMotionNum(group);
        if (max <= 0) {
            return;
        }
        // Picks an index in [0, max); for example, max 3 and random 0.7 give index 2.
        int no = (int) (Math.random() * max);
        startMotion(group, no, priority);
    }


    /**
     * Sets the expression identified by name.
     *
     * @param name
     */
    public void setExpression(String name) {
        // Unknown expression names are ignored.
        if (!expressions.containsKey(name)) return;

        if (LAppDefine.DEBUG_LOG) Log.d(TAG, "Expression : " + name);

        Motion motion = expressions.get(name);
        expressionManager.startMotion(motion, false);
    }


    /**
     * Sets a random expression.
     */
    public void setRandomExpression() {
        if (expressions.isEmpty()) return;
        // The random index selects from the key set's iteration order.
        int no = (int) (Math.random() * expressions.size());
        String[] n = expressions.keySet().toArray(new String[expressions.size()]);
        setExpression(n[no]);
    }


    /**
     * Updates model parameters and model state.
     */
    public void update() {
        if (live2DModel == null) {
            if (LAppDefine.DEBUG_LOG)
                Log.d(TAG, "Failed to update.");
            return;
        }

        // t is elapsed seconds scaled by 2π, so t ≈ 6.283 after one second.
        double timeMSec = Clock2.millisNow() - startTimeMSec;
        double timeSec = timeMSec / 1000.0;
        double t = timeSec * 2 * Math.PI;

        // When the main motion has finished, an idle motion is started at priority 1.
        if (mainMotionManager.isFinished()) {
            startRandomMotion("idle", 1);
        }


        //-----------------------------------------------------------------

        // Load saved params.
        RenderContext mCtx = live2DModel.context;
        float[] mcParams = mCtx.params;
        int outCount = mcParams.length;
        float[] outSaved = mCtx.savedParams;
        // Restores the values saved last frame before the motion writes to them, copying only as
        // many entries as both arrays hold.
        System.arraycopy(outSaved, 0, mcParams, 0, (outCount > outSaved.length) ? outSaved.length : outCount);

        boolean mainMotionUpdated = mainMotionManager.updateParam(live2DModel); // Update main motion.

        {
            // Eye blink runs only on frames where the main motion changed nothing.
            if (!mainMotionUpdated)
                eyeBlink.updateParam(live2DModel); // Update eye blink.
        }

        // Save params for retention.
        mcParams = mCtx.params;
        outCount = mcParams.length;
        outSaved = mCtx.savedParams;

        // savedParams grows to the current parameter count before the copy, so the copy below
        // cannot overrun it.
        if (outCount > outSaved.length) { // Resize savedParams to fit the current model params.
            outSaved = new float[outCount];
            mCtx.savedParams = outSaved;
        }

        System.arraycopy(mcParams, 0, outSaved, 0, outCount);

        // Everything from here on is applied after the save, so expression, drag, sway, physics,
        // lip sync and pose are not stored and are reapplied on top of the restored values each
        // frame.
        if (expressionManager != null)
            expressionManager.updateParam(live2DModel); // Update parameter based on expression.


        //ドラッグによる変化
        //ドラッグによる顔の向きの調整
        live2DModel.addToParam("PARAM_ANGLE_X", dragX * 30, 1);// -30から30の値を加える
        live2DModel.addToParam("PARAM_ANGLE_Y", dragY * 30, 1);
        // The Z angle uses the product of both drag axes, so it moves only when both are non-zero.
        live2DModel.addToParam("PARAM_ANGLE_Z", dragX * dragY * -30, 1);

        //ドラッグによる体の向きの調整
        live2DModel.addToParam("PARAM_BODY_ANGLE_X", dragX * 10, 1);// -10から10の値を加える

        //ドラッグによる目の向きの調整
        live2DModel.addToParam("PARAM_EYE_BALL_X", dragX, 1);// -1から1の値を加える
        live2DModel.addToParam("PARAM_EYE_BALL_Y", dragY, 1);

        //呼吸など
        double cycle = 3.2345; // t / cycle
        double value;

        // Sways at weight 0.5. At t ≈ 6.283, t / 6.5345 ≈ 0.96 and sin ≈ 0.82, so about 12.3 is
        // added to PARAM_ANGLE_X.
        value = (Math.sin(t / 6.5345) * 15.0);
        live2DModel.addToParam("PARAM_ANGLE_X", (float) value, 0.5f);
        value = (8.0 * Math.sin(t / 3.5345));
        live2DModel.addToParam("PARAM_ANGLE_Y", (float) value, 0.5f);
        value = (10.0 * Math.sin(t / 5.5345));
        live2DModel.addToParam("PARAM_ANGLE_Z", (float) value, 0.5f);

        value = (4.0 * Math.sin(t / 15.5345));
        live2DModel.addToParam("PARAM_BODY_ANGLE_X", (float) value, 0.5f);

        // Always falls between 0 and 1, and it scales PARAM_BREATH rather than adding to it.
        value = (0.5 + 0.5 * (Math.sin(t / cycle)));
        live2DModel.multParam("PARAM_BREATH", (float) value, 1);


        //傾き
        live2DModel.addToParam("PARAM_ANGLE_Z", accelX * 90, 0.5f);


        // Physics runs after all the additive inputs, and lip sync and pose come after physics, so
        // each stage sees the stages before it.
        if (physics != null)
            physics.updateParam(live2DModel); // Update physics based on param.

        if (lipSync) {
            // While lip sync is on, the mouth-open parameter is scaled by lipSyncValue at weight
            // 0.8.
            live2DModel.multParam("PARAM_MOUTH_OPEN_Y", lipSyncValue, 0.8f);
        }

        if (pose != null)
            pose.updateParam(live2DModel); // Update param based on pose.


        //-----------------------------------------------------------------
        RenderContext curCtx = live2DModel.context;
        int pc = curCtx.params.length;

        // Each parameter that differs from its previous frame value is flagged dirty and
        // remembered; prevParams and dirty must be at least as long as params.
        for (int i = 0; i < pc; i++) {

            float p = curCtx.params[i];

            if (p != curCtx.prevParams[i]) {
                curCtx.dirty[i] = true;
                curCtx.prevParams[i] = p;
            }
        }


        int drawableCount = curCtx.layers.size();
        int deformerCount = curCtx.curves.size();

        int min = AbstractCurve.getMinValue();
        int max = AbstractCurve.getMaxValue();
        // There is one bucket per possible curve end index; for example, min -2 and max 5 give 8
        // buckets. heads and tails are grown when too short, and every bucket is reset to -1,
        // meaning empty.
        int range = max - min + 1;

        short[] cdi = curCtx.heads;

        if (curCtx.heads == null || cdi.length < range) {
            curCtx.heads = new short[range];
            curCtx.tails = new short[range];
            cdi = curCtx.heads;
        }
        for (int i = 0; i < range; i++) {
            cdi[i] = -1;
            curCtx.tails[i] = -1;
        }

        // links[i] holds the next curve after curve i in its bucket list, and -1 ends the list.
        short[] drViIdxs = curCtx.links;
        if (curCtx.links == null || drViIdxs.length < deformerCount) {

            curCtx.links = new short[deformerCount];
            drViIdxs = curCtx.links;
        }
        for (int i = 0; i < deformerCount; i++) {
            drViIdxs[i] = -1;
        }

        // Each loop keeps only its first exception, prints it after the loop, and carries on with
        // the remaining items.
        Exception ex = null;
        Exception ex2 = null;

        // 描画の俊敏度と更新状態の登録
        for (int i = 0; i < drawableCount; i++) {

            // Layers and filter states are paired by the same index.
            BaseLayer drawable = (BaseLayer) curCtx.layers.get(i);
            FilterState drI = (FilterState) curCtx.filters.get(i);

            try {
                drawable.render(curCtx, drI);
                drawable.renderEdge(curCtx, drI);
            }
            catch (Exception e) {
                if (ex2 == null) {

                    ex2 = e;
                }

            }
        }
        // Render Error
        if (ex2 != null) {

            ex2.printStackTrace();
        }

        // 可動物の俊敏度と更新状態の登録

        for (int i = 0; i < deformerCount; i++) {

            AbstractCurve def = (AbstractCurve) curCtx.curves.get(i);
            CurveState defS = (CurveState) curCtx.states.get(i);
            try {
                def.evaluate(curCtx, defS);

                // Curves whose first done flag is false are reset and appended to the bucket for
                // their end index minus min. For example, curves 2 and 5 in bucket 3 give heads[3]
                // = 2, links[2] = 5 and tails[3] = 5.
                if (!defS.doneFlags[0]) {

                    def.reset(curCtx, defS);

                    // 确认任何渲染列表的尾部
                    int idx = def.getEndIndex(curCtx, defS) - min;

                    short[] tails;
                    int i2;

                    // An end index outside the bucket range is logged with the curve's input
                    // table, and that curve is left out of every list.
                    try {

                        tails = curCtx.tails;
                        i2 = tails[idx];

                    } catch (Exception e) {

                        System.out.printf("error :: %s / %s \t\t\t\t@@ModelContext\n", e.toString(),
                                def.getInputTable().toString());
                        def.getEndIndex(curCtx, defS);
                        continue;
                    }

                    // 如果尾部为-1，则放置在对象的插槽列表中
                    if (i2 == -1) {
                        curCtx.heads[idx] = (short) i;
                    } else {
                        curCtx.links[i2] = (short) i;
                    }

                    // 切换到自己是渲染对象的尾巴
                    tails[idx] = (short) i;
                }
            }
            catch (Exception e) {
                if (ex == null) {

                    // The first curve failure also sets Debug.errorCode to 4000.
                    Debug.errorCode = 4000;
                    ex = e;
                }
            }
        }

        if (ex != null)
        {
            ex.printStackTrace();
        }



        // Dirty flags are cleared at the end of the frame, so the next update flags only the
        // changes made after this one.
        for (int i = curCtx.dirty.length - 1; i >= 0; --i) {
            curCtx.dirty[i] = false;
        }
        curCtx.needsUpdate = false;
    }

}
