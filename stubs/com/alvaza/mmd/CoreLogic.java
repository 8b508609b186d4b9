// Stand-in for the MMD engine's core (native renderer and physics, not served): an in-memory scene and a play clock, no GL, no native code.
package com.alvaza.mmd;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import java.io.File;
import java.util.ArrayList;

public class CoreLogic {
    public static class PrebuiltScene {
        public MikuModel model;
        public String cacheKey;
        String motion;

        public boolean isCurrent() { return true; }
    }

    public interface SelectionArrowListener {
        void onArrow(float x, float y, boolean visible);
    }

    private static volatile float toonLift;
    private final Context context;
    private final ArrayList<Miku> mikus = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private String baseDir;
    private int selected = -1, nextWorld, screenAngle;
    private long frameSeq;
    private float rotX, rotY, tx, ty, tz, scale = 1f, cameraDist;
    private int durationMs, positionMs;
    private long playStartedAt = -1;
    private boolean hasMedia, looping;
    private Runnable completion;

    public CoreLogic(Context context) { this.context = context; }

    public static void setToonLift(float lift) { toonLift = lift; }

    public static void runDeferred(CoreLogic core) {
    }

    public static void prefetchMotion(String vmdPath) {
    }

    public static boolean needsPhysicsWorld(PrebuiltScene scene) { return false; }

    public ArrayList<Miku> getMiku() { return mikus; }

    public void setBaseDir(String dir) { baseDir = dir; }

    public void setSelectedMiku(int index) { selected = index; }

    public int getSelectedMiku() { return selected; }

    public void removeMikuAt(int index) {
        if (index >= 0 && index < mikus.size()) mikus.remove(index);
        frameSeq++;
    }

    public long getModelFrameSeq() { return frameSeq; }

    /** Removes every model and returns their data. */
    public ArrayList<MikuModel> clear() {
        ArrayList<MikuModel> models = new ArrayList<>();
        for (Miku m : mikus) if (m.model != null) models.add(m.model);
        mikus.clear();
        selected = -1;
        frameSeq++;
        return models;
    }

    public ArrayList<MikuModel> drainEvictedModels() { return new ArrayList<>(); }

    public void releaseSceneCache() {
    }

    public void cacheModelPut(String key, MikuModel model) {
    }

    private File resolve(String dir, String pmxPath) {
        File f = new File(pmxPath);
        return f.isAbsolute() || dir == null ? f : new File(dir, pmxPath);
    }

    public void prepareInto(String dir, String pmxPath, String motion, PrebuiltScene scene) {
        prepareInto(dir, pmxPath, motion, scene, true);
    }

    /** Fails when the .pmx file is missing; the model data itself is not parsed. */
    public void prepareInto(String dir, String pmxPath, String motion, PrebuiltScene scene, boolean ownsMotion) {
        if (pmxPath == null || !resolve(dir, pmxPath).isFile()) throw new IllegalArgumentException("pmx not found: " + pmxPath);
        scene.model = new MikuModel();
        scene.cacheKey = pmxPath + "|" + motion;
        scene.motion = motion;
    }

    public void publishScene(PrebuiltScene scene) {
        publishMiku(prepareMiku(scene, -1, false), scene);
    }

    public Miku prepareMiku(PrebuiltScene scene, int physicsWorldId, boolean inheritPhysics) {
        return new Miku(scene.model);
    }

    /** The first model published into a cleared scene is the main one: the clock runs for its motion's length. */
    public void publishMiku(Miku miku, PrebuiltScene scene) {
        if (mikus.isEmpty()) {
            long length = scene.motion == null ? -1 : com.alvaza.browser.mmd.MMDDancePopupView.vmdDurationMs(new File(scene.motion));
            durationMs = (int) Math.max(0, length);
            positionMs = 0;
            playStartedAt = -1;
        }
        mikus.add(miku);
        if (selected < 0) selected = 0;
        frameSeq++;
    }

    public void loadModelMotion(String pmxPath, String motion) {
        mikus.add(new Miku(new MikuModel()));
        frameSeq++;
    }

    public void loadStage(String pmxPath) {
        mikus.add(new Miku(new MikuModel()));
        frameSeq++;
    }

    public int allocPhysicsWorld() { return nextWorld++; }

    public void freePhysicsWorld(int id) {
    }

    public void freePhysicsWorldOf(Miku miku) {
    }

    public boolean[] previewPhysicsFlags(ArrayList<PrebuiltScene> scenes) { return new boolean[scenes.size()]; }

    // Play clock: uptime based, ends after the main motion's length (its VMD's last keyframe) unless looping.
    public int getDulation() { return durationMs; }

    public int getCurrentPositionMs() {
        if (playStartedAt < 0) return positionMs;
        int pos = positionMs + (int) (SystemClock.uptimeMillis() - playStartedAt);
        return looping ? pos % Math.max(1, durationMs) : Math.min(pos, durationMs);
    }

    public boolean isPlaying() { return playStartedAt >= 0 && (looping || getCurrentPositionMs() < durationMs); }

    public void toggleStartStop() {
        if (isPlaying()) pause();
        else {
            if (positionMs >= durationMs) positionMs = 0;
            playStartedAt = SystemClock.uptimeMillis();
            Runnable done = completion;
            if (done != null && hasMedia && !looping) main.postDelayed(done, durationMs - positionMs);
        }
    }

    public void pause() {
        positionMs = getCurrentPositionMs();
        playStartedAt = -1;
        main.removeCallbacksAndMessages(null);
    }

    public void rewind() { seekTo(0); }

    public void seekTo(int ms) {
        positionMs = Math.max(0, ms);
        if (playStartedAt >= 0) playStartedAt = SystemClock.uptimeMillis();
    }

    /** "file://path": has media when the file exists. */
    public void loadMedia(String uri) {
        String path = uri != null && uri.startsWith("file://") ? uri.substring(7) : uri;
        hasMedia = path != null && new File(path).exists();
    }

    public void setMediaLooping(boolean looping) { this.looping = looping; }

    public boolean hasMedia() { return hasMedia; }

    public void setOnMediaCompletionListener(Runnable listener) { completion = listener; }

    public void loadCamera(String vmd) {
    }

    public void clearCamera() {
    }

    public void loadFaceMotion(String vmd) {
    }

    public void clearFacial() {
    }

    public float getTouchRotY() { return rotY; }
    public void setTouchRotY(float v) { rotY = v; }
    public float getTouchRotX() { return rotX; }
    public void setTouchRotX(float v) { rotX = v; }
    public float getTouchTranslateX() { return tx; }
    public void setTouchTranslateX(float v) { tx = v; }
    public float getTouchTranslateY() { return ty; }
    public void setTouchTranslateY(float v) { ty = v; }
    public float getTouchTranslateZ() { return tz; }
    public void setTouchTranslateZ(float v) { tz = v; }
    public float getTouchScale() { return scale; }
    public void setTouchScale(float v) { scale = v; }
    public float getTouchCameraDist() { return cameraDist; }
    public void setTouchCameraDist(float v) { cameraDist = v; }
    public int getScreenAngle() { return screenAngle; }
    public void setScreenAngle(int angle) { screenAngle = angle; }
}
