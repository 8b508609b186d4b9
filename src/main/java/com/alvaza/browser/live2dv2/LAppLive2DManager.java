/*
 * Keeps the Live2D models that the GL view draws and sends input to them, in one of two modes. In
 * single-scene mode, changeModel or onSurfaceChanged sets a reload flag, and the next update(gl)
 * releases the old models and loads one or two new ones into models. In multi-person mode,
 * setMultiPersonRenderTargets stores pairs of screen index and model path. Each update then loads
 * or reuses one scene per screen in an access-ordered cache, where screens with the same path
 * share a scene through a reference count. Multi-person mode takes precedence in update, and the
 * active page's scene is copied into activeModels, which drag, tap, accelerometer and texture
 * calls prefer over models.
 */
package com.alvaza.browser.live2dv2;

import android.app.Activity;
import android.util.Log;

import androidx.activity.n_2;

import com.alvaza.browser.live2d.LAppDelegate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.opengles.GL10;

import jp.live2d.framework.L2DBaseModel;
import jp.live2d.framework.L2DViewMatrix;
import jp.live2d.framework.Live2DFramework;

import live2d.render.Live2DModelRenderer;

import model.Debug;
import model.ModelBase;

public class LAppLive2DManager
{
	/** 日志标记 */
	public static final String TAG = "SampleLive2DManager";

	/** 示例模型切换计数 */
	private int modelCount = -1;

	/** 当前的所有模型列表（单场景 或 回退默认空列表） */
	private ArrayList<LAppModel> models;

	/**
	 * Copy of the active page's scene models in multi-person mode; when it is empty, input
	 * handlers and texture reloads fall back to the single-scene models list.
	 */
	private final ArrayList<LAppModel> activeModels = new ArrayList<>();

	/**
	 * One loaded model group; a single instance is stored under each screen index that uses its
	 * path and once in multiPersonModelScenes under the path.
	 */
	public static final class MultiPersonScreenScene
	{
		public final int screenIndex;
		public final String modelSettingPath;
		/**
		 * Number of screen entries pointing at this scene; the models are released only when a
		 * release brings it down to zero.
		 */
		public int refCount = 1;
		public final ArrayList<LAppModel> models;

		public MultiPersonScreenScene(int screenIndex, String modelSettingPath, ArrayList<LAppModel> models)
		{
			this.screenIndex = screenIndex;
			this.modelSettingPath = modelSettingPath;
			this.models = models;
		}
	}

	/**
	 * 多场景（LRU 缓存）：
	 * - key: screenIndex
	 * - value: scene(modelSettingPath, models, refCount)
	 *
	 * 说明：支持多场景并行渲染；同一 model 路径在多个屏幕场景中可共享实例（refCount 引用计数）。
	 */
	private final LinkedHashMap<Integer, MultiPersonScreenScene> multiPersonScreenScenes =
			new LinkedHashMap<>(16, 0.75f, true);

	/**
	 * modelSettingPath -> scene（用于 refCount 共享）。
	 */
	private final HashMap<String, MultiPersonScreenScene> multiPersonModelScenes = new HashMap<>();

	/**
	 * Paths whose load threw once; they are not retried until setMultiPersonRenderTargets or
	 * releaseModel clears the set.
	 */
	private final HashSet<String> failedModelPaths = new HashSet<>();
	/**
	 * Cap on cached screen scenes, kept in 0..16 by setMaxMultiPersonScreenCacheSize; 0 turns
	 * trimming off.
	 */
	private int maxMultiPersonScreenCount = 16;

	/** 当前活动页索引 */
	private volatile int multiPersonActivePageIndex ;
	private volatile int multiPersonPageStride;
	private volatile int multiPersonScrollX;
	private volatile int multiPersonViewportWidth;
	/**
	 * One-shot flag: requestClearFrame sets it, and consumeClearFrameRequest returns true only for
	 * the first call after each request.
	 */
	private final AtomicBoolean clearFrameRequested = new AtomicBoolean();


	/** 当前GL绘图的视图 */
	private LAppView view;

	/** 自定义模型设置路径 */
	private String customModelSettingPath;

	/** 是否需要重新加载 */
	private boolean reloadFlg;

	/** 待应用的纹理路径（在模型创建之前设置的） */
	private String reloadPendingTexturePath;
	/**
	 * Texture slot paired with reloadPendingTexturePath; both are set together and consumed by
	 * update or reloadModelTexture.
	 */
	private int reloadPendingTextureIndex;

	/**
	 * Screen indexes to render, index-aligned with multiPersonRenderModelPaths and, when present,
	 * multiPersonRenderModelDirNames; null means multi-person mode is off.
	 */
	private volatile int[] multiPersonRenderTargets;
	private volatile String[] multiPersonRenderModelPaths;
	/** 与 model_setting 一一对应的角色目录名（用于按 last_model2_texture 存档） */
	private volatile String[] multiPersonRenderModelDirNames;

	/** 构造 */
	public LAppLive2DManager()
	{
		// Prints the version banner only once per process, because the flag is cleared right
		// after.
		if( Debug.L2D_VERBOSE ){
			System.out.printf( "Live2D version %s ", "2.0.06" );

			Debug.L2D_VERBOSE = false;

			if(Debug.L2D_TARGET_ANDROID){
				System.out.printf( "for Android\n" );
			}else if(Debug.L2D_TARGET_JOGL){
				System.out.printf( "for JOGL\n" );
			}else{
				System.out.printf( "for Java\n" );
			}
		}

		// The platform manager is registered before any model is created, since model loading goes
		// through the framework.
		Live2DFramework.setPlatformManager( new PlatformManager() ) ;
		models = new ArrayList<LAppModel>() ;
	}


	/** 根据 model json 路径加载一个 LAppModel。 */
	private ArrayList<LAppModel> createSingleSceneModels(String modelSettingPath, GL10 gl)
	{
		// Returns null both for a missing path and for a failed load, so callers treat the two
		// cases the same way.
		if (modelSettingPath == null || modelSettingPath.isEmpty()) return null;

		try {
			ArrayList<LAppModel> ms = new ArrayList<>();
			LAppModel m = new LAppModel();
			m.load(gl, modelSettingPath);
			ms.add(m);
			Log.d(TAG, "createSingleSceneModels OK: " + modelSettingPath);
			return ms;
		}catch (Throwable t) {
			Log.e(TAG, "createSingleSceneModels FAILED: " + modelSettingPath + " err=" + t.getMessage(), t);
			return null;
		}
	}

	/**
	 * Points the renderer's buffers at the given GL handle before a release; it does nothing for a
	 * null model or null GL, and any error is swallowed.
	 */
	private static void ensureGLContext(LAppModel m, GL10 gl)
	{
		if (m == null || gl == null) return;
		try {
			ModelBase live2d = m.getLive2DModel();
			if (live2d instanceof Live2DModelRenderer) {
				((Live2DModelRenderer) live2d).buffers.gl = gl;
			}
		} catch (Throwable ignored) {}
	}

	/**
	 * 多场景 LRU：按 screenIndex 绑定 model。
	 * - 命中：模型路径一致直接返回缓存 models
	 * - 未命中：从 modelPath 加载或复用共享的 scene
	 */
	private ArrayList<LAppModel> getOrCreateMultiPersonScreenModelsLocked(int screenIndex, String modelSettingPath, GL10 gl)
	{
		// With the access-ordered map, this get also marks the screen as most recently used, which
		// protects it from trimming.
		MultiPersonScreenScene old = multiPersonScreenScenes.get(screenIndex);
		if (old != null && modelSettingPath.equals(old.modelSettingPath)) {
			return old.models;
		}

		if (failedModelPaths.contains(modelSettingPath)) {
			// 模型路径加载失败过 → 返回 null
			return null;
		}

		// The old scene is released only after the failed-path check, so a screen asked to switch
		// to a failed path keeps its current scene.
		if (old != null) releaseMultiPersonScreenScene(old, gl);

		// Example: screens 0 and 1 both use path P. Screen 0 loads the scene (refCount 1). Screen
		// 1 finds it here and raises refCount to 2. If screen 0 later switches paths, the count
		// drops to 1 and nothing is freed.
		MultiPersonScreenScene shared = multiPersonModelScenes.get(modelSettingPath);
		if (shared != null) {
			shared.refCount++;
			multiPersonScreenScenes.put(screenIndex, shared);
			return shared.models;
		}

		ArrayList<LAppModel> loaded = createSingleSceneModels(modelSettingPath, gl);
		if (loaded != null) {
			for (int mi = 0; mi < loaded.size(); mi++) {
				loaded.get(mi);
			}
			// 尝试恢复上次保存的纹理路径
			int[] targets = multiPersonRenderTargets;
			// Finds the first position in the render targets whose value equals this screen, to
			// look up the matching directory name.
			int pos = -1;
			for (int ti = 0; targets != null && ti < targets.length; ti++) {
				if (targets[ti] == screenIndex) { pos = ti; break; }
			}
			String dirName = (multiPersonRenderModelDirNames != null && pos >= 0 && pos < multiPersonRenderModelDirNames.length)
					? multiPersonRenderModelDirNames[pos] : null;
			if (dirName != null && !dirName.isEmpty()) {
				// Only freshly loaded scenes get the saved texture, applied to slot 0 of each
				// model; shared or cached scenes keep their current textures.
				String savedTex = LAppDelegate.getLastModel2TexturePathFromPrefs(dirName);
				if (savedTex != null && !savedTex.isEmpty()) {
					for (LAppModel sm : loaded) {
						if (sm == null) continue;
						Log.d(TAG, "getOrCreateMultiPersonScreenModelsLocked: applying saved texture for " + dirName + ": " + savedTex);
						sm.reloadTexture(0, savedTex);
					}
				}
			}
			// The new scene is stored under both its path and its screen index; trimming happens
			// later in update, so the cache may briefly exceed the cap.
			MultiPersonScreenScene created = new MultiPersonScreenScene(screenIndex, modelSettingPath, loaded);
			multiPersonModelScenes.put(modelSettingPath, created);
			multiPersonScreenScenes.put(screenIndex, created);
			// LRU 淘汰由 update() 统一调用 trimMultiPersonScreenScenesLocked() 处理
		} else {
			// Remembering the failed path stops update from trying to reload it every frame.
			Log.w(TAG, "getOrCreateMultiPersonScreenModelsLocked: caching failed path: " + modelSettingPath);
			failedModelPaths.add(modelSettingPath);
			// 不放入场景缓存
		}
		return loaded;
	}

	private void releaseMultiPersonScreenScene(MultiPersonScreenScene scene, GL10 gl)
	{
		if (scene == null) return;
		// Decrements first; a scene still used by another screen returns here without any side
		// effect.
		scene.refCount--;
		if (scene.refCount > 0) return;
		scene.refCount = 0;

		// Removing the path entry at zero means the next request for this path loads a fresh
		// scene.
		multiPersonModelScenes.remove(scene.modelSettingPath);
		if (scene.models == null) return;
		for (int i = 0; i < scene.models.size(); i++) {
			LAppModel m = scene.models.get(i);
			ensureGLContext(m, gl);
			m.release();
		}
	}

	private ArrayList<LAppModel> snapshotModelList()
	{
		ArrayList<LAppModel> list;
		synchronized (this) {
			// Copies under the lock so event handlers can iterate the copy while update replaces
			// or clears the live lists.
			list = !activeModels.isEmpty() ? activeModels : this.models;
			if (list == null || list.isEmpty()) return null;
			return new ArrayList<>(list);
		}
	}

	/** 回收场景：控制 LRU 上限，超限后淘汰最久未使用的 scene。 */
	private void trimMultiPersonScreenScenesLocked()
	{
		// A cap of 0 disables eviction entirely instead of emptying the cache.
		if (maxMultiPersonScreenCount <= 0) return;
		while (multiPersonScreenScenes.size() > maxMultiPersonScreenCount) {
			Integer k = null;
			// In an access-ordered LinkedHashMap the first key is the least recently accessed
			// screen, so it is the one evicted.
			for (Integer i : multiPersonScreenScenes.keySet()) { k = i; break; }
			if (k == null) break;
			MultiPersonScreenScene evict = multiPersonScreenScenes.remove(k);
			// Passes null GL, so ensureGLContext skips rebinding and the models are released with
			// whatever GL handle their buffers already hold.
			releaseMultiPersonScreenScene(evict, null);
		}
	}

	/** 根据屏幕索引返回对应的 LAppModel 列表。 */
	public ArrayList<LAppModel> getMultiPersonScreenModels(int screenIndex)
	{
		synchronized (this) {
			MultiPersonScreenScene scene = multiPersonScreenScenes.get(screenIndex);
			return scene == null ? null : scene.models;
		}
	}

	/**
	 * 多场景：把指定屏幕的模型绑定为当前交互模型。
	 */
	public void bindMultiPersonScreenForInteraction(int activeScreenIndex)
	{
		if (activeScreenIndex < 0) return;
		synchronized (this) {
			ArrayList<LAppModel> bound = null;
			MultiPersonScreenScene scene = multiPersonScreenScenes.get(activeScreenIndex);
			if (scene != null) bound = scene.models;
			// Cleared even when the screen has no scene, so handlers then fall back to models
			// instead of acting on a previous page's models.
			activeModels.clear();
			if (bound != null) activeModels.addAll(bound);
		}
	}

	/**
	 * 设置多场景渲染目标与模型路径。
	 * 设置后 update 阶段会从 modelPath 加载并动态映射 screenIndex->model。
	 */
	public void setMultiPersonRenderTargets(int[] renderTargets, String[] renderModelPaths)
	{
		setMultiPersonRenderTargets(renderTargets, renderModelPaths, null);
	}

	public void setMultiPersonRenderTargets(int[] renderTargets, String[] renderModelPaths, String[] renderModelDirNames)
	{
		synchronized (this) {
			// Clearing failures on each call lets paths that failed before be loaded again with
			// the new targets.
			failedModelPaths.clear();
			// Missing, empty or mismatched arrays switch multi-person mode off; cached scenes stay
			// in the cache but are no longer refreshed.
			if (renderTargets == null || renderModelPaths == null || renderTargets.length == 0 || renderTargets.length != renderModelPaths.length) {
				this.multiPersonRenderTargets = null;
				this.multiPersonRenderModelPaths = null;
				this.multiPersonRenderModelDirNames = null;
				activeModels.clear();
				return;
			}
			// The arrays are cloned, so later changes the caller makes to its own arrays do not
			// reach the render thread.
			this.multiPersonRenderTargets = renderTargets.clone();
			this.multiPersonRenderModelPaths = renderModelPaths.clone();
			if (renderModelDirNames != null && renderModelDirNames.length == renderTargets.length) {
				this.multiPersonRenderModelDirNames = renderModelDirNames.clone();
			} else {
				this.multiPersonRenderModelDirNames = null;
			}
			// Drops any pending single-scene reload, because update now takes the multi-person
			// path.
			this.reloadFlg = false;
		}
	}

	public void setMaxMultiPersonScreenCacheSize(int size)
	{
		// Example: -5 becomes 0 (no trimming); 20 becomes 16.
		if (size < 0) size = 0;
		// 上限 16
		if (size > 16) size = 16;
		this.maxMultiPersonScreenCount = size;
		if (size > 0) {
			trimMultiPersonScreenScenesLocked();
		}
	}

	public void setMultiPersonActivePageIndex(int index)
	{
		// Negative indexes are clamped to 0, and the binding takes effect at once instead of
		// waiting for the next update.
		this.multiPersonActivePageIndex = Math.max(0, index);
		bindMultiPersonScreenForInteraction(this.multiPersonActivePageIndex);
	}

	public void setMultiPersonScrollState(int scrollX, int viewportWidth, int pageStride)
	{
		// These values are only stored and exposed through the getters below; nothing in this
		// class reads them.
		this.multiPersonScrollX = Math.max(0, scrollX);
		this.multiPersonViewportWidth = Math.max(0, viewportWidth);
		this.multiPersonPageStride = Math.max(0, pageStride);
	}
	/** 返回指定索引的模型（索引超出范围时返回 null）。 */
	public LAppModel getModel(int no)
	{
		// Reads only the single-scene models list, not activeModels, so in multi-person mode it
		// reflects the fallback list.
		if ( no >= models.size() ) {
			return null;
		}

		return models.get( no ) ;
	}

	/** 返回所有的模型数量。 */
	public int getModelNum()
	{
		return models.size() ;
	}

	public int[] getMultiPersonRenderTargets() { return multiPersonRenderTargets; }
	public String[] getMultiPersonRenderModelDirNames() { return multiPersonRenderModelDirNames; }
	public int getMultiPersonActivePageIndex() { return multiPersonActivePageIndex; }
	public int getMultiPersonScrollX() { return multiPersonScrollX; }
	public int getMultiPersonViewportWidth() { return multiPersonViewportWidth; }
	public int getMultiPersonPageStride() { return multiPersonPageStride; }

	/** 暂停渲染：解除 multi-person 绑定并清空模型列表（不释放模型） */
	public void pauseRendering()
	{
		synchronized (this) {
			reloadFlg = false;
			reloadPendingTexturePath = null;
			// 清除 multi-person 绑定，使 update() 不再尝试加载多角色模型
			multiPersonRenderTargets = null;
			multiPersonRenderModelPaths = null;
			multiPersonRenderModelDirNames = null;
			// 清空模型列表
			activeModels.clear();
			// Models are dropped from the lists without release(), and the multi-person scene
			// cache is kept, so its scenes can be reused if the targets are set again.
			models.clear();
		}
	}

	/** 释放所有的模型及多场景缓存。 */
	public void releaseModel()
	{
		ArrayList<LAppModel> mSnapshot;
		synchronized (this) {
			// Single-scene models are released outside the lock, from a copy taken while holding
			// it.
			mSnapshot = new ArrayList<>(models);
			models.clear();
			activeModels.clear();
		}
		for ( int i = 0; i < mSnapshot.size(); i++ ) {
			mSnapshot.get(i).release();
		}

		// 也清理 multi-person cache（避免释放后状态不一致）
		synchronized (this) {
			HashSet<MultiPersonScreenScene> releasedScenes = new HashSet<>();
			for (MultiPersonScreenScene scene : multiPersonScreenScenes.values()) {
				// The set makes sure a scene shared by several screens is released only once.
				if (scene == null || scene.models == null || !releasedScenes.add(scene)) continue;
				for (int i = 0; i < scene.models.size(); i++) scene.models.get(i).release();
			}
			multiPersonScreenScenes.clear();

			multiPersonModelScenes.clear();

			failedModelPaths.clear();

			multiPersonRenderTargets = null;
			multiPersonRenderModelPaths = null;
			multiPersonRenderModelDirNames = null;
		}
	}

	/** 更改模型（切换到下一个示例模型） */
	public void changeModel()
	{
		reloadFlg=true;
		// modelCount starts at -1, so the first call selects case 0; after case 3 it wraps, since
		// 4 % 4 = 0.
		modelCount++;
	}

	/** 返回 上次设置view画板宽高比（画布的宽和高的比例） 相关的矩阵。 */
	public L2DViewMatrix getViewMatrix()
	{
		return view.getViewMatrix() ;
	}

	/** 模型拖拽事件 */
	public void setDrag( float x , float y )
	{
		ArrayList<LAppModel> mSnapshot = snapshotModelList();
		if (n_2.F(mSnapshot)) return;
		for( int i = 0; i < mSnapshot.size(); i++ )
		{
			LAppModel model = mSnapshot.get(i);
			if(model != null){
				((L2DBaseModel) model).setDrag( x , y ) ;
			}

		}
	}


	public void setCustomModelSettingPath(String path){
		this.customModelSettingPath = path;
	}

	/** 初始配置一些信息 */
	public void onSurfaceChanged( GL10 gl , int w , int h )
	{
		if(LAppDefine.DEBUG_LOG) Log.d(  TAG ,  "onSurfaceChanged " + w + " " + h );
		view.setupView( w , h ) ;
		// On the first surface with no models, a reload is requested so the next update loads a
		// model.
		if ( getModelNum() == 0 )
		{
			changeModel() ;
		}
	}

	/** 创建LAppView，并设置给LAppLive2DManager使用 */
	public LAppView createView( Activity activity )
	{
		view = new LAppView( activity )  ;
		view.setLive2DManager(this);
		view.startAccel( activity );
		return view ;
	}

	/** Uses a view created by the caller; the caller binds it with setLive2DManager. */
	public void setView(LAppView view)
	{
		this.view = view;
	}


	/** 更新各个模型 需要传入实时更新的GL绘图指针 */
	public void update(GL10 gl)
	{
		view.update() ;
		synchronized (this) {
			// 多场景：动态 screenIndex->model（LRU）
			final int[] renderTargets = this.multiPersonRenderTargets;
			final String[] renderModelPaths = this.multiPersonRenderModelPaths;
			// Multi-person mode wins: the single-scene reload below is skipped and reloadFlg is
			// cleared, so a changeModel made in this mode is dropped.
			final boolean useMulti = (renderTargets != null && renderModelPaths != null && renderTargets.length == renderModelPaths.length && renderTargets.length > 0);
			if (useMulti) {
				for (int i = 0; i < renderTargets.length; i++) {
					int targetIndex = renderTargets[i];
					String path = renderModelPaths[i];
					if (targetIndex < 0 || path == null || path.isEmpty()) continue;
					getOrCreateMultiPersonScreenModelsLocked(targetIndex, path, gl);
				}
				trimMultiPersonScreenScenesLocked();
				// Rebinding every frame picks up scenes that were just loaded or evicted for the
				// active page.
				bindMultiPersonScreenForInteraction(multiPersonActivePageIndex);
				// multi-person 模式下也需要处理待应用的纹理
				if (reloadPendingTexturePath != null && !reloadPendingTexturePath.isEmpty()) {
					// The pending texture goes to every model with a home directory in the active
					// scene and stays queued while no models exist yet.
					ArrayList<LAppModel> targetList = !activeModels.isEmpty() ? activeModels : models;
					if (!targetList.isEmpty()) {
						Log.d(TAG, "update(multi): applying pending texture: " + reloadPendingTexturePath);
						for (int pi = 0; pi < targetList.size(); pi++) {
							LAppModel pm = targetList.get(pi);
							if (pm == null || pm.getModelHomeDir() == null) continue;
							pm.reloadTexture(reloadPendingTextureIndex, reloadPendingTexturePath);
						}
						reloadPendingTexturePath = null;
					} else {
						Log.d(TAG, "update(multi): pending texture waiting for models...");
					}
				}
				reloadFlg = false;
				return;
			}

			if (reloadFlg) {
				reloadFlg = false;

				int no = modelCount % 4;
				// A custom path overrides the sample rotation; the pending texture is applied only
				// here, to the first model, after it loads.
				if (customModelSettingPath != null && !customModelSettingPath.isEmpty()) {
					try {
						// releaseModel re-enters this lock, which Java allows, and also clears the
						// multi-person cache and targets.
						releaseModel();
						models.add(new LAppModel());
						models.get(0).load(gl, customModelSettingPath);
						// 应用待处理的纹理路径
						if (reloadPendingTexturePath != null && !reloadPendingTexturePath.isEmpty()) {
							Log.d(TAG, "update: applying pending texture: " + reloadPendingTexturePath);
							models.get(0).reloadTexture(reloadPendingTextureIndex, reloadPendingTexturePath);
							reloadPendingTexturePath = null;
						}
						return;
					} catch (Exception e) {
						Log.e(TAG, "Failed to load model: " + e.getMessage(), e);
						return;
					}
				}
				switch (no) {
					case 0:
						try {
							releaseModel();
							models.add(new LAppModel());
							models.get(0).load(gl, "live2d/haru/haru.model.json");
						} catch (Exception e) {
							Log.e(TAG, "Failed to load model: " + e.getMessage(), e);
						}
						break;
					case 1:
						try {
							releaseModel();
							models.add(new LAppModel());
							models.get(0).load(gl, "live2d/shizuku/shizuku.model.json");
						} catch (Exception e) {
							Log.e(TAG, "Failed to load model: " + e.getMessage(), e);
						}
						break;
					case 2:
						try {
							releaseModel();
							models.add(new LAppModel());
							models.get(0).load(gl, "live2d/wanko/wanko.model.json");
						} catch (Exception e) {
							Log.e(TAG, "Failed to load model: " + e.getMessage(), e);
						}
						break;
					case 3:
						try {
							releaseModel();
							models.add(new LAppModel());
							// Case 3 loads two models, so event handlers then loop over both.
							models.get(0).load(gl, "live2d/haru/haru_01.model.json");
							models.add(new LAppModel());
							models.get(1).load(gl, "live2d/haru/haru_02.model.json");
						} catch (Exception e) {
							Log.e(TAG, "Failed to load model: " + e.getMessage(), e);
						}
						break;
					default:
						break;
				}
			}
		}
	}

	/** 点击 */
	public boolean tapEvent(float x, float y)
	{
		if(LAppDefine.DEBUG_LOG) Log.d( TAG, "tapEvent view x:" + x + " y:" + y);
		ArrayList<LAppModel> mSnapshot = snapshotModelList();
		if (n_2.F(mSnapshot)) return true;
		for (int i = 0; i < mSnapshot.size(); i++)
		{
			// Head takes precedence: a model hit on the head gets only an expression, even if the
			// point also falls in the body area.
			if ( mSnapshot.get(i).hitTest( "head", x , y ) )
			{
				if(LAppDefine.DEBUG_LOG) Log.d(TAG,  "Tap face.");
				mSnapshot.get(i).setRandomExpression() ;
			} else if ( mSnapshot.get(i).hitTest( "body", x , y ) ) {
				if(LAppDefine.DEBUG_LOG) Log.d(TAG,  "Tap body." );
				mSnapshot.get(i).startRandomMotion("tap_body", 2);
			}
		}

		// Returns true even when there are no models or nothing was hit.
		return true;
	}
	/** 应用加速度数据 */
	public void setAccel( float x , float y , float z )
	{
		ArrayList<LAppModel> mSnapshot = snapshotModelList();
		if (n_2.F(mSnapshot)) return;
		for( int i = 0; i < mSnapshot.size(); i++ )
		{
			// Each model is cast to the framework base type to reach setAccel; models are iterated
			// from the snapshot, not the live list.
			L2DBaseModel model = ((L2DBaseModel) mSnapshot.get(i)) ;
			if ( model != null ) {
				model.setAccel( x , y , z ) ;
			}
		}
	}
	public void flickEvent( float x , float y )
	{
		if(LAppDefine.DEBUG_LOG) Log.d( TAG, "flick x:" + x + " y:" + y);
		ArrayList<LAppModel> mSnapshot = snapshotModelList();
		if (n_2.F(mSnapshot)) return;
		for( int i = 0; i < mSnapshot.size(); i++ )
		{
			// Only head hits react to a flick; flicks elsewhere are ignored.
			if ( mSnapshot.get(i).hitTest( "head", x , y ) )
			{
				if(LAppDefine.DEBUG_LOG) Log.d( TAG, "Flick head.");
				mSnapshot.get(i).startRandomMotion( "flick_head", 2 );
			}
		}
	}
	/** 抖动事件触发！ */
	public void shakeEvent()
	{
		if(LAppDefine.DEBUG_LOG)  Log.d( TAG, "Shake event.");
		ArrayList<LAppModel> mSnapshot = snapshotModelList();
		if (n_2.F(mSnapshot)) return;
		for( int i = 0; i < mSnapshot.size(); i++ )
		{
			 // Every model starts a shake motion, with no hit test.
			 mSnapshot.get(i).startRandomMotion( "shake", 3 );
		}
	}
	/** 缩放事件（最小值）*/
	public void minScaleEvent()
	{
		if(LAppDefine.DEBUG_LOG)  Log.d( TAG, "Min scale event.");
		ArrayList<LAppModel> mSnapshot = snapshotModelList();
		if (n_2.F(mSnapshot)) return;
		for( int i = 0; i < mSnapshot.size(); i++ )
		{
			 mSnapshot.get(i).startRandomMotion( "pinch_out", 2 );
		}
	}
	/** 缩放事件（最大值） */
	public void maxScaleEvent()
	{
		if(LAppDefine.DEBUG_LOG)  Log.d( TAG, "Max scale event.");
		ArrayList<LAppModel> mSnapshot = snapshotModelList();
		if (n_2.F(mSnapshot)) return;
		for( int i = 0; i < mSnapshot.size(); i++ )
		{
			 mSnapshot.get(i).startRandomMotion( "pinch_in", 2 );
		}
	}


	/** 暂停事件 */
	public void onPause()
	{
		if(LAppDefine.DEBUG_LOG) Log.d( TAG ,  "onPause" ) ;
		view.onPause() ;
	}

	/** 恢复事件  */
	public void onResume()
	{
		if(LAppDefine.DEBUG_LOG) Log.d( TAG ,  "onResume" ) ;
		view.onResume() ;
	}

	/** 设置待应用的纹理路径 */
	public void setPendingTexture(int textureIndex, String texturePath)
	{
		Log.d(TAG, "setPendingTexture: texIndex=" + textureIndex + " path=" + texturePath);
		// update consumes these values; the path is applied only when it is not empty.
		this.reloadPendingTextureIndex = textureIndex;
		this.reloadPendingTexturePath = texturePath;
	}

	/** 直接热更换纹理 */
	public void reloadModelTexture(int modelIndex, int textureIndex, String texturePath)
	{
		Log.d(TAG, "reloadModelTexture: modelIndex=" + modelIndex + " texIndex=" + textureIndex + " path=" + texturePath);
		// 确定当前活动的模型列表
		ArrayList<LAppModel> targetList = !activeModels.isEmpty() ? activeModels : models;
		Log.d(TAG, "reloadModelTexture: activeModels=" + activeModels.size() + " models=" + models.size() + " usingList=" + targetList.size());
		if (targetList.isEmpty()) {
			// 模型列表为空，存入 pending 等待 update() 处理
			Log.w(TAG, "reloadModelTexture: no models available, saving pending texture");
			this.reloadPendingTexturePath = texturePath;
			this.reloadPendingTextureIndex = textureIndex;
			return;
		}
		// Example: with two models, index 1 changes only the second model; -1 changes both; 5
		// changes neither, but the pending texture is still cleared below.
		if (modelIndex >= 0 && modelIndex < targetList.size()) {
			LAppModel model = targetList.get(modelIndex);
			if (model != null) {
				Log.d(TAG, "reloadModelTexture: targeting model[" + modelIndex + "] homeDir=" + model.getModelHomeDir());
				model.reloadTexture(textureIndex, texturePath);
			}
		} else if (modelIndex < 0) {
			// modelIndex < 0 表示应用到所有模型
			for (int mi = 0; mi < targetList.size(); mi++) {
				LAppModel model = targetList.get(mi);
				if (model != null && model.getModelHomeDir() != null) {
					Log.d(TAG, "reloadModelTexture: targeting all model[" + mi + "] homeDir=" + model.getModelHomeDir());
					model.reloadTexture(textureIndex, texturePath);
				}
			}
		}
		// 清除待应用的纹理
		this.reloadPendingTexturePath = null;
	}

	public void requestClearFrame() {
		clearFrameRequested.set(true);
	}

	public boolean hasClearFrameRequest() {
		return clearFrameRequested.get();
	}

	public boolean consumeClearFrameRequest() {
		// Atomic test-and-clear: if two callers race, only one of them sees true for the same
		// request.
		return clearFrameRequested.compareAndSet(true, false);
	}
}
