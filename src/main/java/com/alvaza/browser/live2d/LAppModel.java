/*
 * Wraps a Live2D Cubism user model for Android. It resolves asset names against either a plain
 * directory or a content tree URI, loads the setting JSON, the moc, expressions (both those the
 * setting lists and those found by scanning the folder), physics, pose, breath, eye blink and lip
 * sync data, and binds textures decoded in a background pool. loadAssets must run first, because
 * it sets the home directory that resolvePath and every folder scan depend on, and it starts
 * texture decoding before setupModel runs. Each frame, update resets parameters to a snapshot and
 * drives the motion manager, an all-motions loop or a play-all queue. It then layers expressions,
 * persistent expressions, drag, breath, physics and pose on top before the model recomputes, and
 * draw multiplies the model matrix into the caller's matrix and renders.
 */
package com.alvaza.browser.live2d;

import android.net.Uri;
import android.opengl.EGL14;

import androidx.documentfile.provider.DocumentFile;

import com.alvaza.browser.live2d.framework.CubismDefaultParameterId;
import com.alvaza.browser.live2d.framework.CubismFramework;
import com.alvaza.browser.live2d.framework.CubismModelSettingJson;
import com.alvaza.browser.live2d.framework.ICubismModelSetting;
import com.alvaza.browser.live2d.framework.effect.CubismBreath;
import com.alvaza.browser.live2d.framework.effect.CubismEyeBlink;
import com.alvaza.browser.live2d.framework.id.CubismId;
import com.alvaza.browser.live2d.framework.id.CubismIdManager;
import com.alvaza.browser.live2d.framework.math.CubismMatrix44;
import com.alvaza.browser.live2d.framework.model.CubismMoc;
import com.alvaza.browser.live2d.framework.model.CubismModel;
import com.alvaza.browser.live2d.framework.model.CubismUserModel;
import com.alvaza.browser.live2d.framework.motion.ACubismMotion;
import com.alvaza.browser.live2d.framework.motion.CubismExpressionMotion;
import com.alvaza.browser.live2d.framework.motion.CubismExpressionMotionManager;
import com.alvaza.browser.live2d.framework.motion.CubismMotion;
import com.alvaza.browser.live2d.framework.motion.CubismMotionQueueEntry;
import com.alvaza.browser.live2d.framework.motion.IBeganMotionCallback;
import com.alvaza.browser.live2d.framework.motion.IFinishedMotionCallback;
import com.alvaza.browser.live2d.framework.rendering.android.CubismOffscreenSurfaceAndroid;
import com.alvaza.browser.live2d.framework.rendering.android.CubismRendererAndroid;
import com.alvaza.browser.live2d.framework.utils.CubismDebug;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import app.text.StringFormatter;

import tasks.FolderScanTask;

import app.files.FileUtils;
import app.files.NetworkUtils;

public class LAppModel extends CubismUserModel {
   /**
    * Model homes already logged by logCanvasDiag. The set is static, so each directory's
    * diagnostics print once per process for all instances; access is synchronized on the set
    * itself.
    */
   private static final Set<String> sCanvasDiagLogged = new LinkedHashSet<>();
   private final CubismOffscreenSurfaceAndroid renderingBuffer = new CubismOffscreenSurfaceAndroid();
   /**
    * Parameter values captured by snapshotDefaultParameters right after loading.
    * resetParametersToDefault writes them back at the start of every update and falls back to
    * loadParameters while this is null.
    */
   private float[] defaultParameterValues;
   /**
    * Set by deleteModel before delete(), so isLoadedValid reports false from then on even while
    * model is still non-null.
    */
   public final AtomicBoolean pendingDelete = new AtomicBoolean(false);
   public static volatile float MOTION_LOOP_REST_SECONDS = 2.0f;
   public static volatile boolean MOTION_LOOP_WANTED = false;
   private String modelHomeDirectory;
   private String modelSettingFileName;
   private ICubismModelSetting modelSetting;
   /**
    * Ordered motion list for the all-motions loop, rebuilt by enableAllMotionsLoop; null when the
    * loop is stopped or found nothing to play.
    */
   private List<MotionRef> allMotionsLoopQueue;
   /**
    * Position of the next queue entry to try, kept modulo the queue size by
    * startNextAllMotionsLoopMotion.
    */
   private int allMotionsLoopIndex;
   private int allMotionsLoopPriority;
   private boolean allMotionsLoopEnabled;
   /**
    * Incremented each time the loop is re-enabled. Finished callbacks capture the value current
    * when their motion started, so callbacks from a superseded queue do not start the rest timer.
    */
   private int allMotionsLoopToken;
   private boolean allMotionsLoopWanted;
   private float allMotionsLoopRestSeconds = 2.0f;
   /**
    * Countdown set from allMotionsLoopRestSeconds when a loop motion finishes; update starts the
    * next loop motion only once it reaches zero.
    */
   private float allMotionsLoopRestRemainingSeconds;
   /**
    * Queue for playAllMotionsOnceSequential. Each finished callback advances through it, and it is
    * set to null when no remaining entry can start.
    */
   private List<MotionRef> playAllQueue;
   private int playAllIndex;
   private int playAllPriority = LAppDefine.Priority.NONE.getPriority();
   /**
    * Generation counter for play-all runs; a finished callback from an earlier run carries a
    * different token and does nothing.
    */
   private int playAllToken;
   /**
    * Seconds the current auto-started motion has played. update uses it to cut the motion off at
    * LAppDelegate.motionMaxPlaySeconds, and it is reset whenever a loop or play-all motion starts.
    */
   private float autoMotionElapsed;
   /**
    * List used by playNextMotionFromAllMotions, built lazily and rebuilt only while null or empty;
    * cachedAllMotionCursor is the next position in it.
    */
   private List<MotionRef> cachedAllMotionRefs;
   private int cachedAllMotionCursor;
   private final CubismId idParamAngleX;
   private final CubismId idParamAngleY;
   private final CubismId idParamAngleZ;
   private final CubismId idParamBodyAngleX;
   private final CubismId idParamEyeBallX;
   private final CubismId idParamEyeBallY;
   /**
    * Name last accepted by setExpression; cycleNextExpression looks it up to find the following
    * entry.
    */
   private volatile String currentExpressionName;
   private final List<CubismId> eyeBlinkIds = new ArrayList<>();
   private final List<CubismId> lipSyncIds = new ArrayList<>();
   /**
    * Motions loaded from the setting, keyed as group + "_" + index, so each group and index pair
    * is parsed only once. Direct file motions are parsed on every start and never stored here.
    */
   private final Map<String, ACubismMotion> motions = new HashMap<>();
   /**
    * Loaded expressions by name. Setting entries are loaded first, and files found in the model
    * directory are added only under names not already present.
    */
   private final Map<String, ACubismMotion> expressions = new HashMap<>();

   /**
    * Expressions reapplied every frame by applyPersistentExpression. Only names already present in
    * expressions are accepted into this set.
    */
   private final Set<String> persistentExpressionNames = new LinkedHashSet<>();
   /**
    * Expressions that Live2dWatermark flagged while loading; cycleNextExpression never offers
    * them.
    */
   private final Set<String> keywordWatermarkExpressionNames = new LinkedHashSet<>();

   /**
    * For each persistent expression, the parameter values captured from the model the first time
    * it is applied. The map is cleared whenever the persistent set is replaced.
    */
   private final Map<String, List<CubismExpressionMotionManager.ExpressionParameterValue>> persistentExpressionValues =
      new HashMap<>();
   /**
    * A single queue entry reused for every persistent expression. It is reset before each
    * evaluation so calculateExpressionParameters sees a started, unfinished motion with no end
    * time.
    */
   private final CubismMotionQueueEntry persistentExpressionEntry = new CubismMotionQueueEntry();
   /**
    * Box around visible drawables as {minX, minY, maxX, maxY} in model coordinates, computed in
    * setupModel right after the moc loads; null if nothing qualified.
    */
   private volatile float[] visibleArtBounds;
   /**
    * Running sum of frame deltas in seconds, passed to persistent expression evaluation as the
    * current time.
    */
   private float userTimeSeconds;

   /**
    * Turns on moc and motion consistency checks and debug logging. It initializes the framework if
    * it has been started but not yet initialized, and caches the default parameter ids that drag
    * input writes to; it throws if the framework was never started or no id manager exists.
    */
   public LAppModel() {
      this.mocConsistency = true;
      this.motionConsistency = true;
      this.debugMode = true;
      if (!CubismFramework.isInitialized()) {
         if (!CubismFramework.isStarted()) {
            throw new IllegalStateException("@t0:MykxvM: CubismFramework has not been started. Call CubismFramework.startUp() first.");
         }

         CubismFramework.initialize();
      }

      CubismIdManager idManager = CubismFramework.getIdManager();
      if (idManager == null) {
         throw new IllegalStateException("@t0:UiUSky: CubismIdManager is null. CubismFramework initialization failed.");
      }

      this.idParamAngleX = idManager.getId(CubismDefaultParameterId.ParameterId.ANGLE_X.getId());
      this.idParamAngleY = idManager.getId(CubismDefaultParameterId.ParameterId.ANGLE_Y.getId());
      this.idParamAngleZ = idManager.getId(CubismDefaultParameterId.ParameterId.ANGLE_Z.getId());
      this.idParamBodyAngleX = idManager.getId(CubismDefaultParameterId.ParameterId.BODY_ANGLE_X.getId());
      this.idParamEyeBallX = idManager.getId(CubismDefaultParameterId.ParameterId.EYE_BALL_X.getId());
      this.idParamEyeBallY = idManager.getId(CubismDefaultParameterId.ParameterId.EYE_BALL_Y.getId());
   }

   /**
    * 持续保持的表情：首次应用时以当前参数值为基准，之后每帧按表情计算并写回参数。
    */
   private void applyPersistentExpression(CubismModel model) {
      if (!this.persistentExpressionNames.isEmpty() && model != null) {
         for (String name : this.persistentExpressionNames) {
            ACubismMotion motion = this.expressions.get(name);
            if (!(motion instanceof CubismExpressionMotion)) {
               continue;
            }

            CubismExpressionMotion expression = (CubismExpressionMotion) motion;
            List<CubismExpressionMotionManager.ExpressionParameterValue> values = this.persistentExpressionValues.get(name);
            // First application only: each parameter gets its overwrite value from the model with
            // a neutral additive of 0 and multiplier of 1, so the formula below starts out
            // reproducing the current value.
            if (values == null) {
               values = new ArrayList<>();

               for (CubismExpressionMotion.ExpressionParameter parameter : expression.getExpressionParameters()) {
                  if (parameter.parameterId == null) {
                     continue;
                  }

                  CubismExpressionMotionManager.ExpressionParameterValue value =
                     new CubismExpressionMotionManager.ExpressionParameterValue();
                  CubismId id = value.parameterId = parameter.parameterId;
                  value.additiveValue = 0.0F;
                  value.multiplyValue = 1.0F;
                  value.overwriteValue = model.getParameterValue(id);
                  values.add(value);
               }

               this.persistentExpressionValues.put(name, values);
            }

            // The fade-in start is set to the current time on every call and the end time to -1,
            // so the entry is never treated as ending.
            this.persistentExpressionEntry.setMotion(expression);
            this.persistentExpressionEntry.isAvailable(true);
            this.persistentExpressionEntry.isFinished(false);
            this.persistentExpressionEntry.isStarted(true);
            this.persistentExpressionEntry.setFadeInStartTime(this.userTimeSeconds);
            this.persistentExpressionEntry.setEndTime(-1.0F);
            expression.calculateExpressionParameters(model, this.userTimeSeconds, this.persistentExpressionEntry, values, 0, 1.0F);

            for (CubismExpressionMotionManager.ExpressionParameterValue value : values) {
               CubismId parameterId = value.parameterId;
               if (parameterId == null) {
                  continue;
               }

               // The final value is (overwrite + additive) * multiply at weight 1, written over
               // whatever the parameter held. For example, overwrite 0.4, additive 0.1 and
               // multiply 2 give 1.0.
               model.setParameterValue(parameterId, (value.overwriteValue + value.additiveValue) * value.multiplyValue, 1.0F);
            }
         }
      }
   }

   /**
    * Binds the batch's cached textures first, then waits on each decode future in submission
    * order, uploads the decoded bitmap and binds it to its model texture slot. A failed decode or
    * upload is logged and skipped, so the remaining slots still bind. A batch without a texture
    * manager, which submitTextureDecodes returns when it bails out early, does nothing.
    */
   private void awaitAndUploadTextures(LAppModel.TextureDecodeBatch batch) {
      if (batch != null && batch.textureManager != null) {
         for (LAppModel.TextureDecodeBatch.Binding binding : batch.cached) {
            ((CubismRendererAndroid) this.getRenderer()).bindTexture(binding.modelTextureIndex, binding.glTextureId);
         }

         for (Future<LAppTextureManager.TextureBitmap> future : batch.futures) {
            LAppTextureManager.TextureBitmap bitmap;
            try {
               // get() blocks until this texture's decode finishes; decodes complete in any order,
               // but binding follows the list order.
               bitmap = future.get();
            } catch (Exception e) {
               LAppPal.printLog("setupTextures: decode task failed: " + e);
               continue;
            }

            if (bitmap != null) {
               LAppTextureManager.TextureInfo info = batch.textureManager.uploadTexture(bitmap);
               if (info == null) {
                  LAppPal.printLog(StringFormatter.start("setupTextures: texture upload failed, skip: ").append(bitmap.filePath).toString());
               } else {
                  ((CubismRendererAndroid) this.getRenderer()).bindTexture(bitmap.modelTextureIndex, info.id);
               }
            }
         }

         ((CubismRendererAndroid)this.getRenderer()).isPremultipliedAlpha(true);
      }
   }

   /**
    * Collects every motion the model can play: each group and index from the setting, followed by
    * motion files found under the model home whose normalized path the setting does not already
    * list. The combined list is then sorted. A setting exception skips only the group or entry
    * that failed, and a missing setting gives an empty list.
    */
   private List<LAppModel.MotionRef> buildAllMotionRefs() {
      ArrayList<LAppModel.MotionRef> refs = new ArrayList<>();
      if (this.modelSetting == null) {
         return refs;
      } else {
         // Normalized paths of motions the setting lists, used to drop scanned files that
         // duplicate them. For example, Motions\Idle.motion3.json and motions/idle.motion3.json
         // both normalize to motions/idle.motion3.json.
         HashSet<String> listedPaths = new HashSet<>();

         int groupCount;
         try {
            groupCount = this.modelSetting.getMotionGroupCount();
         } catch (Throwable e) {
            return refs;
         }

         for (int groupIndex = 0; groupIndex < groupCount; groupIndex++) {
            String groupName;
            try {
               groupName = this.modelSetting.getMotionGroupName(groupIndex);
            } catch (Throwable e) {
               continue;
            }

            if (groupName != null) {
               int motionCount = this.getMotionCountForGroup(groupName);

               for (int motionIndex = 0; motionIndex < motionCount; motionIndex++) {
                  // The ref is added even when its file name cannot be read; only the duplicate
                  // check loses that entry.
                  refs.add(new LAppModel.MotionRef(groupName, motionIndex));

                  try {
                     String fileName = this.modelSetting.getMotionFileName(groupName, motionIndex);
                     if (fileName != null && !fileName.isEmpty()) {
                        listedPaths.add(normalizeMotionPath(fileName));
                     }
                  } catch (Throwable e) {
                  }
               }
            }
         }

         // 目录中未在模型设置里登记的动作文件也加入
         for (LAppModel.MotionRef ref : this.scanMotionDirRefs()) {
            String filePath = ref.filePath;
            if (filePath == null || !listedPaths.contains(normalizeMotionPath(filePath))) {
               refs.add(ref);
            }
         }

         refs.sort(new SwitchingComparator(0, this));
         return refs;
      }
   }

   /**
    * Rounds to one decimal for log output: 12.345 becomes 123.45, rounds to 123, and ends as 12.3.
    */
   private static float canvasDiagRound(float value) {
      return (float)Math.round(value * 10.0F) / 10.0F;
   }

   /**
    * Recursively walks a filesystem directory and adds each file whose lower-cased name ends in
    * .exp3.json, as a path relative to root. A directory whose listFiles returns null is skipped
    * silently.
    */
   private void collectExpressionFiles(File root, File dir, List<String> result) {
      File[] files = dir.listFiles();
      if (files != null) {
         for (File file : files) {
            if (file != null) {
               if (file.isDirectory()) {
                  this.collectExpressionFiles(root, file, result);
               } else if (file.getName().toLowerCase().endsWith(".exp3.json")) {
                  result.add(relativePath(root, file));
               }
            }
         }
      }
   }

   /**
    * The same walk over a document tree. DocumentFile offers no absolute path, so the relative
    * path is built by joining prefix segments with a slash; for example, prefix exp and file
    * smile.exp3.json give exp/smile.exp3.json. Entries without a name are ignored.
    */
   private void collectExpressionFilesContent(DocumentFile dir, String prefix, List<String> result) {
      DocumentFile[] files = dir.listFiles();
      if (files != null) {
         for (DocumentFile file : files) {
            if (file != null) {
               String name = file.getName();
               if (name != null) {
                  if (file.isDirectory()) {
                     if (!prefix.isEmpty()) {
                        name = StringFormatter.join(prefix, "/", name);
                     }

                     this.collectExpressionFilesContent(file, name, result);
                  } else if (name.toLowerCase().endsWith(".exp3.json")) {
                     if (!prefix.isEmpty()) {
                        name = StringFormatter.join(prefix, "/", name);
                     }

                     result.add(name);
                  }
               }
            }
         }
      }
   }

   /**
    * Recursively adds each .motion3.json file under dir as a direct MotionRef with a path relative
    * to root. A file whose bare name equals the setting file name is excluded.
    */
   private void collectMotionFiles(File root, File dir, List<LAppModel.MotionRef> result) {
      File[] files = dir.listFiles();
      if (files != null) {
         for (File file : files) {
            if (file != null) {
               if (file.isDirectory()) {
                  this.collectMotionFiles(root, file, result);
               } else if (file.getName().toLowerCase().endsWith(".motion3.json")
                  && (this.modelSettingFileName == null || !file.getName().equals(this.modelSettingFileName))) {
                  result.add(new MotionRef(relativePath(root, file)));
               }
            }
         }
      }
   }

   /**
    * The document-tree form of collectMotionFiles. The setting-name check compares the bare entry
    * name, before the prefix is joined on.
    */
   private void collectMotionFilesContent(DocumentFile dir, String prefix, List<LAppModel.MotionRef> result) {
      DocumentFile[] files = dir.listFiles();
      if (files != null) {
         for (DocumentFile file : files) {
            if (file != null) {
               String name = file.getName();
               if (name != null) {
                  if (file.isDirectory()) {
                     if (!prefix.isEmpty()) {
                        name = StringFormatter.join(prefix, "/", name);
                     }

                     this.collectMotionFilesContent(file, name, result);
                  } else if (name.toLowerCase().endsWith(".motion3.json")
                     && (this.modelSettingFileName == null || !name.equals(this.modelSettingFileName))) {
                     if (!prefix.isEmpty()) {
                        name = StringFormatter.join(prefix, "/", name);
                     }

                     result.add(new MotionRef(name));
                  }
               }
            }
         }
      }
   }

   /**
    * Scans the current vertex positions of every drawable that is flagged visible and has opacity
    * above 0.01, and returns the enclosing box. If no vertex qualifies, min stays above max and
    * the result is null.
    */
   private float[] computeVisibleArtBounds() {
      CubismModel model = this.model;
      if (model == null) {
         return null;
      } else {
         int drawableCount = model.getDrawableCount();
         float minX = Float.MAX_VALUE;
         float minY = Float.MAX_VALUE;
         float maxX = -3.4028235E38F;
         float maxY = -3.4028235E38F;

         for (int drawable = 0; drawable < drawableCount; drawable++) {
            if (model.getDrawableDynamicFlagIsVisible(drawable)) {
               float drawableOpacity = model.getDrawableOpacity(drawable);
               if (!(drawableOpacity <= 0.01F)) {
                  float[] positions = model.getDrawableVertexPositions(drawable);
                  if (positions != null && positions.length >= 2) {
                     int offset = 0;

                     // Positions are read as interleaved x, y pairs; the offset + 1 bound ignores
                     // an odd trailing value.
                     while (offset + 1 < positions.length) {
                        float x = positions[offset];
                        float y = positions[offset + 1];
                        if (x < minX) {
                           minX = x;
                        }

                        if (x > maxX) {
                           maxX = x;
                        }

                        if (y < minY) {
                           minY = y;
                        }

                        if (y > maxY) {
                           maxY = y;
                        }

                        offset += 2;
                     }
                  }
               }
            }
         }

         return minX > maxX ? null : new float[]{minX, minY, maxX, maxY};
      }
   }

   /**
    * Logs and reads a whole asset file. Every call in this class passes a path already produced by
    * resolvePath.
    */
   private static byte[] createBuffer(String path) {
      LAppPal.printLog("create buffer: " + path);
      return LAppPal.loadFileAsBytes(path);
   }

   /**
    * Rebuilds the loop queue. When there are motions, the loop restarts from the first entry with
    * no pending rest, and the token moves on so finished callbacks from the previous queue are
    * ignored. When there are none, the loop is disabled.
    */
   private void enableAllMotionsLoop() {
      List<MotionRef> refs = buildAllMotionRefs();
      LAppPal.printLog(StringFormatter.start("[MotionLoop] enableAllMotionsLoop: modelSetting=")
            .append(modelSetting != null).append(" queue=").append(refs.size())
            .append(" home=").append(modelHomeDirectory).toString());
      if (refs.isEmpty()) {
         allMotionsLoopEnabled = false;
         allMotionsLoopQueue = null;
      } else {
         allMotionsLoopEnabled = true;
         allMotionsLoopToken++;
         allMotionsLoopQueue = refs;
         allMotionsLoopIndex = 0;
         allMotionsLoopRestRemainingSeconds = 0.0F;
      }
   }

   /**
    * Returns the first setting motion, scanning groups and then indices in setting order, whose
    * file name contains any non-empty keyword ignoring case; keyword Tap matches
    * motions/tap_body.motion3.json. Files found only by the folder scan are not searched. The
    * result is null when nothing matches or there is no setting.
    */
   private MotionRef findMotionByFileNameKeywords(String... keywords) {
      if (this.modelSetting != null && keywords != null && keywords.length != 0) {
         int groupCount;
         try {
            groupCount = this.modelSetting.getMotionGroupCount();
         } catch (Throwable e) {
            return null;
         }

         for (int groupIndex = 0; groupIndex < groupCount; groupIndex++) {
            String groupName;
            try {
               groupName = this.modelSetting.getMotionGroupName(groupIndex);
            } catch (Throwable e) {
               continue;
            }

            if (groupName != null) {
               int motionCount = this.getMotionCountForGroup(groupName);

               for (int motionIndex = 0; motionIndex < motionCount; motionIndex++) {
                  String fileName;
                  try {
                     fileName = this.modelSetting.getMotionFileName(groupName, motionIndex);
                  } catch (Throwable e) {
                     continue;
                  }

                  if (fileName != null && !fileName.isEmpty()) {
                     String lowerFileName = fileName.toLowerCase();

                     for (String keyword : keywords) {
                        if (keyword != null && !keyword.isEmpty() && lowerFileName.contains(keyword.toLowerCase())) {
                           return new MotionRef(groupName, motionIndex);
                        }
                     }
                  }
               }
            }
         }
      }

      return null;
   }

   /**
    * Gives a direct ref's own path, otherwise the setting's file name for its group and index, or
    * null when it cannot be resolved.
    */
   private String getMotionFileNameSafe(LAppModel.MotionRef ref) {
      if (ref == null) {
         return null;
      } else {
         return ref.isDirect() ? ref.filePath : this.getMotionFileNameSafe(ref.group, ref.index);
      }
   }

   /**
    * Opens the content tree named by modelHomeDirectory, descends into the optional subpath stored
    * in it, and collects expression files relative to that folder. It adds nothing if there is no
    * activity or if any subpath segment is missing or not a directory.
    */
   private void listExpressionFilesContent(List<String> result) {
      if (LAppDelegate.getInstance() != null && LAppDelegate.getInstance().getActivity() != null) {
         String treeUri = this.modelHomeDirectory;
         String subPath = "";
         // The part before the separator is the tree URI and the part after it is the folder path
         // inside the tree. A separator at index 0 is not treated as a split.
         int separatorIndex = treeUri.indexOf(124);
         if (separatorIndex > 0) {
            subPath = treeUri.substring(separatorIndex + 1);
            treeUri = treeUri.substring(0, separatorIndex);
         }

         DocumentFile dir = DocumentFile.fromTreeUri(
            LAppDelegate.getInstance().getActivity(), Uri.parse(treeUri)
         );
         if (!subPath.isEmpty()) {
            for (String part : subPath.split("/")) {
               if (!part.isEmpty()) {
                  dir = dir.findFile(part);
                  if (dir == null || !dir.isDirectory()) {
                     return;
                  }
               }
            }
         }

         this.collectExpressionFilesContent(dir, "", result);
      }
   }

   /**
    * Chooses the document-tree walk or the filesystem walk depending on whether the home is a
    * content URI; either way the paths returned are relative to the model home.
    */
   private List<String> listExpressionFilesInModelDir() {
      ArrayList<String> result = new ArrayList<>();
      if (this.modelHomeDirectory.startsWith("content://")) {
         this.listExpressionFilesContent(result);
      } else {
         File dir = new File(this.modelHomeDirectory);
         if (dir.isDirectory()) {
            this.collectExpressionFiles(dir, dir, result);
         }
      }

      return result;
   }

   /**
    * Adds expression files found in the model folder that the setting did not register. The
    * expression name is the file name minus its 10-character .exp3.json suffix, so Smile.exp3.json
    * becomes Smile. A name already loaded from the setting wins, and its file is not read again.
    */
   private void loadExpressionsFromModelDirectory() {
      if (this.modelHomeDirectory != null && !this.modelHomeDirectory.isEmpty()) {
         for (String path : this.listExpressionFilesInModelDir()) {
            int slashIndex = Math.max(path.lastIndexOf(47), path.lastIndexOf(92));
            String fileName;
            if (slashIndex >= 0) {
               fileName = path.substring(slashIndex + 1);
            } else {
               fileName = path;
            }

            String name;
            if (fileName.toLowerCase().endsWith(".exp3.json")) {
               name = fileName.substring(0, fileName.length() - 10);
            } else {
               int dotIndex = fileName.lastIndexOf(46);
               name = fileName;
               if (dotIndex > 0) {
                  name = fileName.substring(0, dotIndex);
               }
            }

            if (!this.expressions.containsKey(name)) {
               byte[] buffer = createBuffer(this.resolvePath(path));
               CubismExpressionMotion expression = this.loadExpression(buffer);
               if (expression != null) {
                  this.expressions.put(name, expression);
                  if (Live2dWatermark.isWatermarkExpression(name, path)) {
                     this.keywordWatermarkExpressionNames.add(name);
                  }
               }
            }
         }
      }
   }

   /**
    * Logs one diagnostic line per model home with canvas and pixel size, pixels per unit, drawable
    * and vertex totals, and the box around all vertices regardless of visibility. It also logs the
    * visible box and the drawables with the most vertices (at most five), each with its box. Any
    * failure is caught and logged rather than propagating into setupModel.
    */
   private void logCanvasDiag() {
      String home = this.modelHomeDirectory;

      try {
         synchronized (sCanvasDiagLogged) {
            // Set.add returns false for a home already seen, so reloading the same folder logs
            // nothing; a null home shares the empty-string key.
            if (!sCanvasDiagLogged.add(home == null ? "" : home)) {
               return;
            }
         }

         CubismModel model = this.model;
         if (model == null) {
            return;
         }

         int drawableCount = model.getDrawableCount();
         int topCount = Math.min(5, drawableCount);
         int[] topIndices = new int[topCount];
         int[] topVertexCounts = new int[topCount];
         float[] topBoxes = new float[topCount * 4];
         float minX = Float.MAX_VALUE;
         float maxX = -3.4028235E38F;
         float minY = Float.MAX_VALUE;
         float maxY = -3.4028235E38F;
         int totalVertices = 0;

         for (int drawable = 0; drawable < drawableCount; drawable++) {
            float[] positions = model.getDrawableVertexPositions(drawable);
            if (positions != null && positions.length >= 2) {
               int vertexCount = positions.length / 2;
               float drawMinX = Float.MAX_VALUE;
               float drawMaxX = -3.4028235E38F;
               float drawMinY = Float.MAX_VALUE;
               float drawMaxY = -3.4028235E38F;

               for (int vertex = 0; vertex < vertexCount; vertex++) {
                  int offset = vertex * 2;
                  float x = positions[offset];
                  float y = positions[offset + 1];
                  if (x < drawMinX) {
                     drawMinX = x;
                  }

                  if (x > drawMaxX) {
                     drawMaxX = x;
                  }

                  if (y < drawMinY) {
                     drawMinY = y;
                  }

                  if (y > drawMaxY) {
                     drawMaxY = y;
                  }
               }

               totalVertices += vertexCount;
               if (drawMinX < minX) {
                  minX = drawMinX;
               }

               if (drawMaxX > maxX) {
                  maxX = drawMaxX;
               }

               if (drawMinY < minY) {
                  minY = drawMinY;
               }

               if (drawMaxY > maxY) {
                  maxY = drawMaxY;
               }

               // 按顶点数保留最大的几个 drawable（降序）
               for (int slot = 0; slot < topCount; slot++) {
                  // Insertion into a descending list. With counts [900, 400, 100] and a new
                  // drawable of 500, slot 1 is the first it beats, so 400 and 100 move down and
                  // 500 takes slot 1. A tie does not displace an earlier entry.
                  if (vertexCount <= topVertexCounts[slot]) {
                     continue;
                  }

                  // Shifting from the end moves each entry before it is overwritten; the entry in
                  // the last slot falls off.
                  for (int shift = topCount - 1; shift > slot; shift--) {
                     topIndices[shift] = topIndices[shift - 1];
                     topVertexCounts[shift] = topVertexCounts[shift - 1];
                     System.arraycopy(topBoxes, (shift - 1) * 4, topBoxes, shift * 4, 4);
                  }

                  topIndices[slot] = drawable;
                  topVertexCounts[slot] = vertexCount;
                  int boxOffset = slot * 4;
                  topBoxes[boxOffset] = drawMinX;
                  topBoxes[boxOffset + 1] = drawMinY;
                  topBoxes[boxOffset + 2] = drawMaxX;
                  topBoxes[boxOffset + 3] = drawMaxY;
                  break;
               }
            }
         }

         StringBuilder builder = new StringBuilder();
         builder.append("[CanvasDiag] dir=");
         builder.append(home);
         builder.append(" canvas=");
         builder.append(canvasDiagRound(model.getCanvasWidth()));
         builder.append('x');
         builder.append(canvasDiagRound(model.getCanvasHeight()));
         builder.append(" pixel=");
         builder.append(canvasDiagRound(model.getCanvasWidthPixel()));
         builder.append('x');
         builder.append(canvasDiagRound(model.getCanvasHeightPixel()));
         builder.append(" ppu=");
         builder.append(canvasDiagRound(model.getPixelPerUnit()));
         builder.append(" drawables=");
         builder.append(drawableCount);
         builder.append(" verts=");
         builder.append(totalVertices);
         builder.append(" allArtBox=x[");
         builder.append(canvasDiagRound(minX));
         builder.append("..");
         builder.append(canvasDiagRound(maxX));
         builder.append("] y[");
         builder.append(canvasDiagRound(minY));
         builder.append("..");
         builder.append(canvasDiagRound(maxY));
         builder.append("]");
         float[] visibleBounds = this.visibleArtBounds;
         if (visibleBounds != null) {
            builder.append(" visibleArtBox=x[");
            builder.append(canvasDiagRound(visibleBounds[0]));
            builder.append("..");
            builder.append(canvasDiagRound(visibleBounds[2]));
            builder.append("] y[");
            builder.append(canvasDiagRound(visibleBounds[1]));
            builder.append("..");
            builder.append(canvasDiagRound(visibleBounds[3]));
            builder.append("]");
         } else {
            builder.append(" visibleArtBox=null");
         }

         for (int slot = 0; slot < topCount; slot++) {
            int drawable = topIndices[slot];
            if (drawable >= 0) {
               builder.append(" | ");
               builder.append(model.getDrawableId(drawable).getString());
               builder.append('#');
               builder.append(drawable);
               builder.append(':');
               builder.append(topVertexCounts[slot]);
               builder.append(" op=");
               builder.append(canvasDiagRound(model.getDrawableOpacity(drawable)));
               builder.append(" vis=");
               builder.append(model.getDrawableDynamicFlagIsVisible(drawable));
               builder.append(" x[");
               int boxOffset = slot * 4;
               builder.append(canvasDiagRound(topBoxes[boxOffset]));
               builder.append("..");
               builder.append(canvasDiagRound(topBoxes[boxOffset + 2]));
               builder.append("]");
               builder.append(" y[");
               builder.append(canvasDiagRound(topBoxes[boxOffset + 1]));
               builder.append("..");
               builder.append(canvasDiagRound(topBoxes[boxOffset + 3]));
               builder.append("]");
            }
         }

         LAppPal.printLog(builder.toString());
      } catch (Throwable e) {
         LAppPal.printLog("[CanvasDiag] failed: " + e);
      }
   }

   /**
    * Lower-cases the path, turns backslashes into slashes and strips every leading slash, so
    * setting paths and scanned paths compare equal. For example, /Motion\Tap.motion3.json becomes
    * motion/tap.motion3.json; null becomes an empty string.
    */
   private static String normalizeMotionPath(String path) {
      if (path == null) {
         return "";
      } else {
         String normalized;
         for (normalized = path.replace('\\', '/').toLowerCase(); normalized.startsWith("/"); normalized = normalized.substring(1)) {
         }

         return normalized;
      }
   }

   /**
    * Finished-callback target for loop motions. It starts the rest countdown only if the loop is
    * still on and the token captured at start is still current.
    */
   private void onAllMotionsLoopFinished(int token) {
      if (this.allMotionsLoopEnabled && token == this.allMotionsLoopToken) {
         this.allMotionsLoopRestRemainingSeconds = this.allMotionsLoopRestSeconds;
      }
   }

   /**
    * Strips the root's absolute path and any leading separators, so root /m and file
    * /m/motion/a.motion3.json give motion/a.motion3.json. A file outside root falls back to its
    * bare name.
    */
   private static String relativePath(File root, File file) {
      String rootPath = root.getAbsolutePath();
      String filePath = file.getAbsolutePath();
      if (filePath.startsWith(rootPath)) {
         filePath = filePath.substring(rootPath.length());

         while (filePath.startsWith(File.separator)) {
            filePath = filePath.substring(1);
         }

         return filePath;
      } else {
         return file.getName();
      }
   }

   /**
    * Restores parameters to their post-load snapshot so every frame starts from the same base
    * before motions and effects add to it.
    */
   private void resetParametersToDefault() {
      if (this.model != null) {
         if (this.defaultParameterValues == null) {
            this.model.loadParameters();
         } else {
            // Clamped to the shorter of the model and the snapshot, so a size mismatch cannot
            // index past either.
            int count = Math.min(this.model.getParameterCount(), this.defaultParameterValues.length);

            for (int i = 0; i < count; i++) {
               this.model.setParameterValue(i, this.defaultParameterValues[i]);
            }
         }
      }
   }

   /**
    * Turns a setting-relative asset name into a path for createBuffer, after dropping any query
    * and fragment. With a filesystem home, the name is appended to the home, which loadAssets ends
    * with a separator. With a content home, the tree is walked segment by segment through the
    * subpath and then the name, and the final document URI string is returned. The result is empty
    * for empty input, no activity or any missing segment, and with no home the name is returned
    * unchanged.
    */
   private String resolvePath(String path) {
      if (path == null) {
         return "";
      } else {
         String relative = NetworkUtils.stripQueryAndFragment(path);
         if (relative != null && !relative.isEmpty()) {
            if (this.modelHomeDirectory != null && !this.modelHomeDirectory.isEmpty()) {
               if (!this.modelHomeDirectory.startsWith("content://")) {
                  StringBuilder builder = new StringBuilder();
                  String home = this.modelHomeDirectory;
                  return StringFormatter.joinInto(builder, home, relative);
               } else if (LAppDelegate.getInstance().getActivity() == null) {
                  return "";
               } else {
                  String treeUri = this.modelHomeDirectory;
                  String subPath = "";
                  int separatorIndex = treeUri.indexOf(124);
                  if (separatorIndex > 0) {
                     subPath = treeUri.substring(separatorIndex + 1);
                     treeUri = treeUri.substring(0, separatorIndex);
                  }

                  DocumentFile file = DocumentFile.fromTreeUri(
                     LAppDelegate.getInstance().getActivity(), Uri.parse(treeUri)
                  );

                  // Leading slashes are stripped, and empty segments are skipped below, so a/b,
                  // /a/b and a//b all reach the same document.
                  while (relative.startsWith("/")) {
                     relative = relative.substring(1);
                  }

                  if (subPath != null && !subPath.isEmpty()) {
                     while (subPath.startsWith("/")) {
                        subPath = subPath.substring(1);
                     }

                     for (String part : subPath.split("/")) {
                        if (part != null && !part.isEmpty()) {
                           file = file.findFile(part);
                           if (file == null) {
                              return "";
                           }
                        }
                     }
                  }

                  String[] parts = relative.split("/");
                  int partCount = parts.length;

                  for (int i = 0; i < partCount; i++) {
                     String part = parts[i];
                     if (part != null && !part.isEmpty()) {
                        file = file.findFile(part);
                        if (file == null) {
                           return "";
                        }
                     }
                  }

                  Uri uri = file.getUri();
                  relative = "";
                  if (uri != null) {
                     relative = uri.toString();
                  }

                  return relative;
               }
            } else {
               return relative;
            }
         } else {
            return "";
         }
      }
   }

   /**
    * Lists motion files under the model home as direct refs, using the document-tree walk for
    * content URIs and the filesystem walk otherwise. The list is empty when there is no home or
    * the home is not a directory.
    */
   private List<LAppModel.MotionRef> scanMotionDirRefs() {
      ArrayList<LAppModel.MotionRef> refs = new ArrayList<>();
      if (this.modelHomeDirectory == null) {
         return refs;
      } else {
         if (this.modelHomeDirectory.startsWith("content://")) {
            this.scanMotionDirRefsContent(refs);
         } else {
            File dir = new File(this.modelHomeDirectory);
            if (!dir.isDirectory()) {
               return refs;
            }

            this.collectMotionFiles(dir, dir, refs);
         }

         return refs;
      }
   }

   /**
    * 递归收集 SAF DocumentFile 下所有 .motion3.json（相对子目录，如 motion/tap/x.motion3.json）。
    */
   private void scanMotionDirRefsContent(List<LAppModel.MotionRef> result) {
      // Uses the same tree URI and subpath split as listExpressionFilesContent, and gives up
      // without results on a missing or non-directory segment.
      if (LAppDelegate.getInstance() != null && LAppDelegate.getInstance().getActivity() != null) {
         String treeUri = this.modelHomeDirectory;
         String subPath = "";
         int separatorIndex = treeUri.indexOf(124);
         if (separatorIndex > 0) {
            subPath = treeUri.substring(separatorIndex + 1);
            treeUri = treeUri.substring(0, separatorIndex);
         }

         DocumentFile dir = DocumentFile.fromTreeUri(
            LAppDelegate.getInstance().getActivity(), Uri.parse(treeUri)
         );
         if (!subPath.isEmpty()) {
            for (String part : subPath.split("/")) {
               if (!part.isEmpty()) {
                  dir = dir.findFile(part);
                  if (dir == null || !dir.isDirectory()) {
                     return;
                  }
               }
            }
         }

         this.collectMotionFilesContent(dir, "", result);
      }
   }

   /**
    * Loads everything the setting describes in a fixed order: the moc (followed by visible bounds
    * and diagnostics), listed expressions, extra expressions from the folder, physics, pose, eye
    * blink, breath, user data and effect ids. An empty file name skips its step. The model is
    * marked initialized only when a model matrix exists after loading.
    */
   private void setupModel(ICubismModelSetting setting) {
      this.modelSetting = setting;
      this.isUpdated = true;
      this.isInitialized = false;
      String modelFileName = setting.getModelFileName();
      if (!modelFileName.equals("")) {
         String modelPath = this.resolvePath(modelFileName);
         LAppPal.printLog(StringFormatter.start("create model: ").append(this.modelSetting.getModelFileName()).toString());
         byte[] buffer = createBuffer(modelPath);
         boolean consistency = this.mocConsistency;
         this.loadModel(buffer, consistency);
         // Computed straight after the moc loads, so the bounds reflect the parameters as loaded,
         // before any motion runs.
         this.visibleArtBounds = this.computeVisibleArtBounds();
         this.logCanvasDiag();
      }

      if (this.modelSetting.getExpressionCount() > 0) {
         int expressionCount = this.modelSetting.getExpressionCount();

         for (int i = 0; i < expressionCount; i++) {
            String expressionName = this.modelSetting.getExpressionName(i);
            String expressionFileName = this.modelSetting.getExpressionFileName(i);
            byte[] buffer = createBuffer(this.resolvePath(expressionFileName));
            CubismExpressionMotion expression = this.loadExpression(buffer);
            if (expression != null) {
               this.expressions.put(expressionName, expression);
               if (Live2dWatermark.isWatermarkExpression(expressionName, expressionFileName)) {
                  this.keywordWatermarkExpressionNames.add(expressionName);
               }
            }
         }
      }

      // Runs after the setting's expressions, so those names take precedence over scanned files
      // with the same name.
      this.loadExpressionsFromModelDirectory();
      String physicsFileName = this.modelSetting.getPhysicsFileName();
      if (!physicsFileName.equals("")) {
         this.loadPhysics(createBuffer(this.resolvePath(physicsFileName)));
      }

      String poseFileName = this.modelSetting.getPoseFileName();
      if (!poseFileName.equals("")) {
         this.loadPose(createBuffer(this.resolvePath(poseFileName)));
      }

      if (this.modelSetting.getEyeBlinkParameterCount() > 0) {
         this.eyeBlink = CubismEyeBlink.create(this.modelSetting);
      }

      this.breath = CubismBreath.create();
      ArrayList<CubismBreath.BreathParameterData> breathParameters = new ArrayList<>();
      breathParameters.add(new CubismBreath.BreathParameterData(this.idParamAngleX, 0.0F, 15.0F, 6.5345F, 0.5F));
      breathParameters.add(
         new CubismBreath.BreathParameterData(this.idParamAngleY, 0.0F, 8.0F, 3.5345F, 0.5F));
      breathParameters.add(
         new CubismBreath.BreathParameterData(this.idParamAngleZ, 0.0F, 10.0F, 5.5345F, 0.5F));
      breathParameters.add(
         new CubismBreath.BreathParameterData(this.idParamBodyAngleX, 0.0F, 4.0F, 15.5345F, 0.5F));
      breathParameters.add(new CubismBreath.BreathParameterData(
            CubismFramework.getIdManager().getId(CubismDefaultParameterId.ParameterId.BREATH.getId()),
            0.5F,
            0.5F,
            3.2345F,
            0.5F
         )
      );
      this.breath.setParameters(breathParameters);
      String userDataFile = this.modelSetting.getUserDataFile();
      if (!userDataFile.equals("")) {
         this.loadUserData(createBuffer(this.resolvePath(userDataFile)));
      }

      // These id lists are passed to every motion through setEffectIds, so they must be filled
      // before any motion is loaded.
      int eyeBlinkCount = this.modelSetting.getEyeBlinkParameterCount();

      for (int i = 0; i < eyeBlinkCount; i++) {
         this.eyeBlinkIds.add(this.modelSetting.getEyeBlinkParameterId(i));
      }

      int lipSyncCount = this.modelSetting.getLipSyncParameterCount();

      for (int i = 0; i < lipSyncCount; i++) {
         this.lipSyncIds.add(this.modelSetting.getLipSyncParameterId(i));
      }

      if (this.modelSetting != null && this.modelMatrix != null) {
         HashMap<String, Float> layout = new HashMap<>();
         if (this.modelSetting.getLayoutMap(layout)) {
            this.modelMatrix.setupFromLayout(layout);
         }

         // Stores the loaded state as the saved parameters that loadParameters restores while no
         // default snapshot exists yet.
         this.model.saveParameters();
         this.motionManager.stopAllMotions();
         this.isUpdated = false;
         this.isInitialized = true;
      } else {
         LAppPal.printLog("Failed to setupModel().");
      }
   }

   /**
    * Decodes and binds all textures synchronously: the decodes are submitted and then waited on at
    * once, with nothing loading alongside them.
    */
   private void setupTextures() {
      LAppModel.TextureDecodeBatch batch = this.submitTextureDecodes(this.modelSetting);
      this.awaitAndUploadTextures(batch);
   }

   /**
    * Copies every parameter value once loading and renderer setup are done; these values become
    * the per-frame base used by resetParametersToDefault.
    */
   private void snapshotDefaultParameters() {
      if (this.model == null) {
         this.defaultParameterValues = null;
      } else {
         int parameterCount = this.model.getParameterCount();
         this.defaultParameterValues = new float[parameterCount];

         for (int i = 0; i < parameterCount; i++) {
            this.defaultParameterValues[i] = this.model.getParameterValue(i);
         }
      }
   }

   /**
    * Plays a motion file directly by path instead of through the setting. FORCE priority overrides
    * any reservation, and other priorities must win reserveMotion or the method returns -1. The
    * file is parsed on every call, a failed checked load is retried without the consistency check,
    * and any failure sets the reservation back to NONE so later motions are not blocked. It
    * returns the motion manager's handle, or -1.
    */
   private int startMotionDirect(
      String filePath, int priority, IFinishedMotionCallback onFinished, IBeganMotionCallback onBegan
   ) {
      if (priority == LAppDefine.Priority.FORCE.getPriority()) {
         this.motionManager.setReservationPriority(priority);
      } else if (!this.motionManager.reserveMotion(priority)) {
         return -1;
      }

      String path = this.resolvePath(filePath);
      byte[] buffer = createBuffer(path);
      if (buffer != null && buffer.length != 0) {
         boolean consistency = this.motionConsistency;
         CubismMotion motion = this.loadMotion(buffer, onFinished, onBegan, consistency);
         if (motion == null && this.motionConsistency) {
            motion = this.loadMotion(buffer, onFinished, onBegan, false);
         }

         if (motion == null) {
            CubismDebug.cubismLogError("Can't start motion (direct) %s", path);
            LAppPal.printLog("[MotionLoop] direct fail(load): " + path);
            this.motionManager.setReservationPriority(LAppDefine.Priority.NONE.getPriority());
            return -1;
         } else {
            motion.setEffectIds(this.eyeBlinkIds, this.lipSyncIds);
            LAppPal.printLog("[MotionLoop] direct ok: " + filePath);
            return this.motionManager.startMotionPriority(motion, priority);
         }
      } else {
         LAppPal.printLog("[MotionLoop] direct fail(no buffer): " + path);
         this.motionManager.setReservationPriority(LAppDefine.Priority.NONE.getPriority());
         return -1;
      }
   }

   private void startNextAllMotionsLoopMotion() {
      if (this.allMotionsLoopEnabled) {
         List<LAppModel.MotionRef> queue = this.allMotionsLoopQueue;
         if (queue != null && !queue.isEmpty()) {
            // Captured so the finished callback can tell whether this queue is still the current
            // one when the motion ends.
            int loopToken = this.allMotionsLoopToken;
            int size = queue.size();
            int startIndex = this.allMotionsLoopIndex % size;
            LAppPal.printLog("[MotionLoop] queueSize=" + size + " startIndex=" + startIndex);

            for (int attempt = 0; attempt < size; attempt++) {
               int index = (startIndex + attempt) % size;
               LAppModel.MotionRef ref = queue.get(index);
               int started;
               if (ref.isDirect()) {
                  started = this.startMotionDirect(
                     ref.filePath,
                     this.allMotionsLoopPriority,
                     motion -> {
                        this.onAllMotionsLoopFinished(loopToken);
                     },
                     null
                  );
               } else {
                  started = this.startMotion(
                     ref.group,
                     ref.index,
                     this.allMotionsLoopPriority,
                     motion -> {
                        this.onAllMotionsLoopFinished(loopToken);
                     },
                     null
                  );
               }

               LAppPal.printLog(
                  StringFormatter.beginFormat("[MotionLoop] try idx=", index, " direct=")
                     .append(ref.isDirect())
                     .append(" ref=")
                     .append(ref.isDirect() ? ref.filePath : ref.group + "_" + ref.index)
                     .append(" started=")
                     .append(started)
                     .toString()
               );
               if (started >= 0) {
                  // For example, with size 4 and index 3 started, the next call begins at (3 + 1)
                  // % 4 = 0.
                  this.allMotionsLoopIndex = (index + 1) % size;
                  this.autoMotionElapsed = 0.0F;
                  return;
               }
            }

            // Every entry failed to start, so the loop turns itself off; update re-enables it the
            // next time the motion manager is idle.
            this.allMotionsLoopEnabled = false;
         } else {
            this.allMotionsLoopEnabled = false;
         }
      }
   }

   /**
    * Advances through the play-all queue. Each entry is consumed whether or not it starts, and the
    * first one that starts registers a callback that calls this method again with the same token
    * and priority, chaining the queue one motion at a time. A stale token does nothing, and the
    * queue is set to null when it runs out without a start.
    */
   private void startNextPlayAllMotion(int token, int priority) {
      if (token == this.playAllToken) {
         List<LAppModel.MotionRef> queue = this.playAllQueue;
         if (queue != null && !queue.isEmpty()) {
            while (this.playAllIndex < queue.size()) {
               LAppModel.MotionRef ref = queue.get(this.playAllIndex);
               // The index advances before the start attempt, so a failing entry is never retried
               // and the callback resumes at the following one.
               this.playAllIndex++;
               int started;
               if (ref.isDirect()) {
                  started = this.startMotionDirect(
                     ref.filePath,
                     priority,
                     motion -> {
                        this.startNextPlayAllMotion(token, priority);
                     },
                     null
                  );
               } else {
                  started = this.startMotion(
                     ref.group,
                     ref.index,
                     priority,
                     motion -> {
                        this.startNextPlayAllMotion(token, priority);
                     },
                     null
                  );
               }

               if (started >= 0) {
                  this.autoMotionElapsed = 0.0F;
                  return;
               }
            }

            this.playAllQueue = null;
         }
      }
   }

   /**
    * Prepares texture binding. Textures the texture manager has already cached under their
    * resolved path become immediate bindings, and the rest are submitted to the shared decode
    * pool. With no setting, no current EGL context or no manager, the batch comes back without a
    * manager, so awaitAndUploadTextures does nothing and needsTextureSetup can trigger a later
    * retry.
    */
   private LAppModel.TextureDecodeBatch submitTextureDecodes(ICubismModelSetting setting) {
      LAppModel.TextureDecodeBatch batch = new LAppModel.TextureDecodeBatch();
      if (setting == null) {
         return batch;
      } else if (EGL14.eglGetCurrentContext() == EGL14.EGL_NO_CONTEXT) {
         LAppPal.printLog("setupTextures: no current EGL context, skip (retry on next surface)");
         return batch;
      } else {
         LAppTextureManager textureManager = LAppDelegate.getInstance().getTextureManager();
         if (textureManager == null) {
            return batch;
         } else {
            batch.textureManager = textureManager;
            int textureCount = setting.getTextureCount();

            for (int i = 0; i < textureCount; i++) {
               String textureFileName = setting.getTextureFileName(i);
               if (textureFileName != null && !textureFileName.isEmpty()) {
                  String path = this.resolvePath(textureFileName);
                  // The cache is keyed by resolved path, so two models sharing a texture file
                  // reuse one GL texture.
                  LAppTextureManager.TextureInfo cachedTexture = textureManager.getCachedTexture(path);
                  if (cachedTexture != null) {
                     batch.cached.add(new LAppModel.TextureDecodeBatch.Binding(i, cachedTexture.id));
                  } else {
                     final int textureIndex = i;
                     batch.futures
                        .add((Future) LAppTextureManager.getTextureDecodePool().submit(
                           new ModelNameCallable(path, textureIndex)));
                  }
               }
            }

            return batch;
         }
      }
   }

   private boolean textureFileProbablyExists(String textureFileName) {
      String path = this.resolvePath(textureFileName);
      if (path == null) {
         return true;
      } else if (path.startsWith("content://")) {
         return true;
      } else {
         String filePath = path;
         if (path.startsWith("file://")) {
            filePath = path.substring(7);
         }

         return new File(filePath).isFile();
      }
   }

   /**
    * Picks the expression after the current one among those that are neither persistent nor
    * watermark, in the HashMap's iteration order. It returns false when nothing is eligible.
    */
   public boolean cycleNextExpression() {
      ArrayList<String> names = new ArrayList<>();

      for (Map.Entry<String, ACubismMotion> entry : this.expressions.entrySet()) {
         if (entry.getValue() instanceof CubismExpressionMotion) {
            String name = entry.getKey();
            if (!this.persistentExpressionNames.contains(name) && !this.keywordWatermarkExpressionNames.contains(name)) {
               names.add(name);
            }
         }
      }

      if (names.isEmpty()) {
         return false;
      } else {
         // A null or ineligible current name gives -1, so the first name is picked. With three
         // names and the current one at index 2, the next is (2 + 1) % 3 = 0.
         int currentIndex = this.currentExpressionName == null ? -1 : names.indexOf(this.currentExpressionName);
         int nextIndex = currentIndex + 1;
         this.setExpression(names.get(nextIndex % names.size()));
         return true;
      }
   }

   /**
    * Flags the model before releasing it, so isLoadedValid turns false before delete runs.
    */
   public void deleteModel() {
      this.pendingDelete.set(true);
      this.delete();
   }

   /**
    * The model matrix is multiplied into the caller's matrix in place, so the caller's matrix is
    * overwritten with the combined MVP and must be rebuilt before reuse.
    */
   public void draw(CubismMatrix44 matrix) {
      if (this.model != null) {
         CubismRendererAndroid renderer = (CubismRendererAndroid) this.getRenderer();
         if (renderer != null) {
            CubismMatrix44.multiply(this.modelMatrix.getArray(), matrix.getArray(), matrix.getArray());
            renderer.setMvpMatrix(matrix);
            renderer.drawModel();
         }
      }
   }

   /**
    * Debug summary such as Idle(3), Tap(2), <default>(1). A group with an empty name prints as
    * <default>, and a group that throws is skipped.
    */
   public String dumpMotionGroups() {
      if (this.modelSetting == null) {
         return "";
      } else {
         int groupCount;
         try {
            groupCount = this.modelSetting.getMotionGroupCount();
         } catch (Throwable e) {
            return "";
         }

         StringBuilder builder = new StringBuilder();

         for (int i = 0; i < groupCount; i++) {
            String groupName;
            try {
               groupName = this.modelSetting.getMotionGroupName(i);
            } catch (Throwable e) {
               continue;
            }

            if (groupName != null) {
               String label = groupName.isEmpty() ? "<default>" : groupName;

               int motionCount = this.getMotionCountForGroup(groupName);
               if (builder.length() > 0) {
                  builder.append(", ");
               }

               builder.append(label);
               builder.append("(");
               builder.append(motionCount);
               builder.append(")");
            }
         }

         return builder.toString();
      }
   }

   public String getCurrentExpressionName() {
      return this.currentExpressionName;
   }

   /**
    * Returns a copy, so callers cannot change the loaded set through it.
    */
   public List<String> getExpressionNames() {
      return new ArrayList<>(this.expressions.keySet());
   }

   public Set<String> getKeywordWatermarkExpressionNames() {
      return new LinkedHashSet<>(this.keywordWatermarkExpressionNames);
   }

   /**
    * Returns 0 for a null group, a missing setting or a setting that throws, which lets the
    * callers here loop over groups without extra checks.
    */
   public int getMotionCountForGroup(String groupName) {
      if (this.modelSetting != null && groupName != null) {
         try {
            return this.modelSetting.getMotionCount(groupName);
         } catch (Throwable e) {
            return 0;
         }
      } else {
         return 0;
      }
   }

   public CubismOffscreenSurfaceAndroid getRenderingBuffer() {
      return this.renderingBuffer;
   }

   public float[] getVisibleArtBounds() {
      return this.visibleArtBounds;
   }

   /**
    * Reads the moc through resolvePath, so loadAssets must already have set the model home.
    */
   public boolean hasMocConsistencyFromFile(String mocFileName) {
      byte[] buffer = createBuffer(this.resolvePath(mocFileName));
      boolean consistent = CubismMoc.hasMocConsistency(buffer);
      if (!consistent) {
         CubismDebug.cubismLogInfo("Inconsistent MOC3.");
      } else {
         CubismDebug.cubismLogInfo("Consistent MOC3.");
      }

      return consistent;
   }

   /**
    * Only a fully opaque model can be hit. The first hit area with a matching name decides the
    * result, and an unknown name gives false.
    */
   public boolean hitTest(String hitAreaName, float x, float y) {
      if (!(this.opacity < 1.0F)) {
         if (this.modelSetting == null) {
            return false;
         } else if (this.getModel() == null) {
            return false;
         } else {
            int hitAreasCount = this.modelSetting.getHitAreasCount();

            for (int i = 0; i < hitAreasCount; i++) {
               if (this.modelSetting.getHitAreaName(i).equals(hitAreaName)) {
                  CubismId hitAreaId = this.modelSetting.getHitAreaId(i);
                  return this.isHit(hitAreaId, x, y);
               }
            }
         }
      }

      return false;
   }

   public boolean isLoadedValid() {
      return this.model != null && !this.pendingDelete.get();
   }

   /**
    * True while unconsumed entries remain. Because the index advances before a motion starts, this
    * turns false as soon as the last entry begins, not when it ends.
    */
   public boolean isPlayAllMotionsRunning() {
      List<LAppModel.MotionRef> queue = this.playAllQueue;
      boolean running;
      if (queue != null && !queue.isEmpty() && this.playAllIndex < queue.size()) {
         running = true;
      } else {
         running = false;
      }

      return running;
   }

   /**
    * Entry point for loading. It sets the model home, parses the setting, loads the model, then
    * creates the renderer and binds textures. On a parse or setup failure it logs and returns
    * without creating a renderer.
    */
   public void loadAssets(String modelPath, String modelSettingFileName) {
      LAppPal.printLog("load model setting: " + modelSettingFileName);
      String path = modelPath != null ? modelPath : "";
      if (path.startsWith("content://")) {
         this.modelHomeDirectory = path;
      } else {
         String filePath = path;
         if (path.startsWith("file://")) {
            filePath = path.substring(7);
         }

         File dir = new File(filePath);
         if (dir.isAbsolute() && dir.isDirectory()) {
            this.modelHomeDirectory = dir.getAbsolutePath();
         } else {
            // A relative or non-directory path is treated as a model name and resolved through
            // LAppLive2DManager.getLive2dModelDir.
            this.modelHomeDirectory = LAppLive2DManager.getLive2dModelDir(modelPath).getAbsolutePath();
         }

         // A trailing separator lets resolvePath append asset names directly; /m/model becomes
         // /m/model/.
         if (!this.modelHomeDirectory.endsWith(File.separator)) {
            this.modelHomeDirectory = StringFormatter.joinInto(new StringBuilder(), this.modelHomeDirectory, File.separator);
         }
      }

      this.modelSettingFileName = modelSettingFileName;
      byte[] buffer = createBuffer(this.resolvePath(modelSettingFileName));

      CubismModelSettingJson setting;
      try {
         setting = new CubismModelSettingJson(buffer);
      } catch (Exception e) {
         LAppPal.printLog(StringFormatter.start("Failed to loadAssets().").append(e.getMessage()).toString());
         return;
      }

      // 先提交纹理解码，与模型加载并行
      LAppModel.TextureDecodeBatch batch = this.submitTextureDecodes(setting);

      try {
         this.setupModel(setting);
      } catch (Exception e) {
         LAppPal.printLog(StringFormatter.start("Failed to loadAssets().").append(e.getMessage()).toString());
         return;
      }

      if (this.model == null) {
         LAppPal.printLog("Failed to loadAssets().");
      } else {
         // The renderer must exist before awaitAndUploadTextures, which binds textures through
         // getRenderer.
         this.setupRenderer(CubismRendererAndroid.create());
         this.awaitAndUploadTextures(batch);
         // Taken after setupModel has stopped all motions, so the snapshot holds the loaded pose.
         this.snapshotDefaultParameters();
         if (this.modelHomeDirectory != null && !this.modelHomeDirectory.startsWith("content://")) {
            File homeDir = new File(this.modelHomeDirectory);
            if (homeDir.isDirectory()) {
               FileUtils.executor.execute(new FolderScanTask(2048, 1, homeDir));
            }
         }
      }
   }

   /**
    * True when some listed texture with a non-empty name has no bound slot in the renderer and its
    * file seems present. This is the state submitTextureDecodes leaves behind when no GL context
    * was current during loading.
    */
   public boolean needsTextureSetup() {
      if (this.modelSetting == null) {
         return false;
      } else {
         CubismRendererAndroid renderer = (CubismRendererAndroid) this.getRenderer();
         if (renderer == null) {
            return false;
         } else {
            Map<Integer, Integer> boundTextures = renderer.getBoundTextures();
            int textureCount = this.modelSetting.getTextureCount();

            for (int i = 0; i < textureCount; i++) {
               String textureFileName = this.modelSetting.getTextureFileName(i);
               if (textureFileName != null && !textureFileName.isEmpty() && !boundTextures.containsKey(i) && this.textureFileProbablyExists(textureFileName)) {
                  return true;
               }
            }

            return false;
         }
      }
   }

   /**
    * Plays every motion once in sorted order. Bumping the token stops callbacks from a previous
    * run from chaining further, and an empty list is only logged together with the group summary.
    */
   public void playAllMotionsOnceSequential(int playAllPriority) {
      List<LAppModel.MotionRef> refs = this.buildAllMotionRefs();
      if (refs.isEmpty()) {
         LAppPal.printLog(StringFormatter.start("playAllMotionsOnceSequential: empty. groups=").append(this.dumpMotionGroups()).toString());
      } else {
         // The token is taken before the queue is replaced, so the first start below already
         // belongs to the new run.
         int token = ++this.playAllToken;
         this.playAllQueue = refs;
         this.playAllIndex = 0;
         this.playAllPriority = playAllPriority;
         this.startNextPlayAllMotion(token, playAllPriority);
      }
   }

   /**
    * Round-robin over the cached list: starting at the cursor, it tries each entry at most once
    * and returns on the first one that starts.
    */
   public boolean playNextMotionFromAllMotions(int priority) {
      if (this.cachedAllMotionRefs == null || this.cachedAllMotionRefs.isEmpty()) {
         this.cachedAllMotionRefs = this.buildAllMotionRefs();
         this.cachedAllMotionCursor = 0;
      }

      List<LAppModel.MotionRef> refs = this.cachedAllMotionRefs;
      if (refs != null && !refs.isEmpty()) {
         int size = refs.size();
         int cursor = this.cachedAllMotionCursor % size;

         for (int attempt = 0; attempt < size; attempt++) {
            LAppModel.MotionRef ref = refs.get(cursor);
            cursor = (cursor + 1) % size;
            // Saved after every attempt, so the next call starts after the last tried entry even
            // when this call fails.
            this.cachedAllMotionCursor = cursor;
            int started;
            if (ref.isDirect()) {
               started = this.startMotionDirect(ref.filePath, priority, null, null);
            } else {
               started = this.startMotion(ref.group, ref.index, priority);
            }

            if (started >= 0) {
               return true;
            }
         }

         return false;
      } else {
         return false;
      }
   }

   /**
    * Order of preference: a setting motion whose file name matches a keyword, then index 0 of the
    * first group whose name matches, then index 0 of the first non-empty group. It returns whether
    * a motion actually started.
    */
   public boolean playPreferredMotionOnce(int priority, String... keywords) {
      LAppModel.MotionRef ref = this.findMotionByFileNameKeywords(keywords);
      if (ref != null) {
         return this.startMotion(ref.group, ref.index, priority) >= 0;
      }

      String groupName = this.resolveMotionGroup(keywords);
      if (groupName == null) {
         groupName = this.resolveAnyMotionGroup();
      }

      // A null group counts as zero motions, so a model without any usable group returns false
      // here.
      if (this.getMotionCountForGroup(groupName) <= 0) {
         return false;
      }

      return this.startMotion(groupName, 0, priority) >= 0;
   }

   /**
    * After the GL context is lost, creates a fresh renderer and redoes textures synchronously. It
    * needs a loaded model and setting, and any error is logged and reported as false.
    */
   public boolean rebindForNewGlContext() {
      if (this.model != null && this.modelSetting != null) {
         try {
            this.setupRenderer(CubismRendererAndroid.create());
            this.setupTextures();
            return true;
         } catch (Throwable e) {
            LAppPal.printLog("rebindForNewGlContext failed: " + e);
            return false;
         }
      } else {
         return false;
      }
   }

   /**
    * Returns the first group in setting order that has at least one motion, or null.
    */
   public String resolveAnyMotionGroup() {
      if (this.modelSetting == null) {
         return null;
      } else {
         int groupCount;
         try {
            groupCount = this.modelSetting.getMotionGroupCount();
         } catch (Throwable e) {
            return null;
         }

         for (int i = 0; i < groupCount; i++) {
            ICubismModelSetting setting = this.modelSetting;
            if (setting == null) {
               return null;
            }

            String groupName;
            try {
               groupName = setting.getMotionGroupName(i);
            } catch (Throwable e) {
               continue;
            }

            if (groupName != null && this.getMotionCountForGroup(groupName) > 0) {
               return groupName;
            }
         }

         return null;
      }
   }

   /**
    * Returns the first group whose name contains any non-empty keyword ignoring case, so idle
    * matches Idle_Main; null when none does.
    */
   public String resolveMotionGroup(String... keywords) {
      if (this.modelSetting != null && keywords != null && keywords.length != 0) {
         int groupCount;
         try {
            groupCount = this.modelSetting.getMotionGroupCount();
         } catch (Throwable e) {
            return null;
         }

         for (int i = 0; i < groupCount; i++) {
            ICubismModelSetting setting = this.modelSetting;
            if (setting == null) {
               return null;
            }

            String groupName;
            try {
               groupName = setting.getMotionGroupName(i);
            } catch (Throwable e) {
               continue;
            }

            if (groupName != null) {
               String lowerGroupName = groupName.toLowerCase();

               for (String keyword : keywords) {
                  if (keyword != null && !keyword.isEmpty() && lowerGroupName.contains(keyword.toLowerCase())) {
                     return groupName;
                  }
               }
            }
         }
      }

      return null;
   }

   /**
    * Starts the named expression at FORCE priority through the expression manager. An unknown name
    * is only logged in debug mode and leaves currentExpressionName unchanged.
    */
   public void setExpression(String expressionName) {
      ACubismMotion motion = this.expressions.get(expressionName);
      if (this.debugMode) {
         LAppPal.printLog("expression: " + expressionName);
      }

      if (motion != null) {
         this.currentExpressionName = expressionName;
         this.expressionManager.startMotionPriority(motion, LAppDefine.Priority.FORCE.getPriority());
      } else if (this.debugMode) {
         LAppPal.printLog("expression " + expressionName + "is null");
      }
   }

   /**
    * 设置需要“保持”的表情。
    * 每次 update 都会重新应用这些表情，避免被其他动作或表情重置。
    */
   public void setPersistentExpressions(Collection<String> names) {
      // Clearing the captured values means each newly persistent expression takes its baseline
      // from the parameters at its next application.
      this.persistentExpressionValues.clear();
      this.persistentExpressionNames.clear();
      if (names != null && !names.isEmpty()) {
         for (String name : names) {
            // Names not yet loaded are dropped, so this only has an effect after loadAssets.
            if (name != null && !name.isEmpty() && this.expressions.containsKey(name)) {
               this.persistentExpressionNames.add(name);
            }
         }
      }
   }

   /**
    * Chooses at random among non-persistent names. Unlike cycleNextExpression, it can pick
    * watermark expressions.
    */
   public void setRandomExpression() {
      if (this.expressions.size() != 0) {
         ArrayList<String> names = new ArrayList<>();

         for (String name : this.expressions.keySet()) {
            if (!this.persistentExpressionNames.contains(name)) {
               names.add(name);
            }
         }

         if (!names.isEmpty()) {
            // nextInt(Integer.MAX_VALUE) is never negative, so the modulo is always a valid index.
            int random = new Random().nextInt(Integer.MAX_VALUE);
            this.setExpression(names.get(random % names.size()));
         }
      }
   }

   /**
    * Re-runs texture setup only when needsTextureSetup finds a listed texture still unbound.
    */
   public void setupTexturesIfNeeded() {
      if (this.needsTextureSetup()) {
         LAppPal.printLog("setupTexturesIfNeeded: retry texture setup (context ready now)");
         this.setupTextures();
      }
   }

   /**
    * Stores the priority and rest time, clamping a negative rest to 0, and rebuilds the queue;
    * calling it again restarts the loop from the first entry.
    */
   public void startAllMotionsLoop(int allMotionsLoopPriority, float restSeconds) {
      this.allMotionsLoopPriority = allMotionsLoopPriority;
      this.allMotionsLoopRestSeconds = Math.max(0.0F, restSeconds);
      this.allMotionsLoopWanted = true;
      this.enableAllMotionsLoop();
   }

   public int startMotion(String group, int index, int priority) {
      return this.startMotion(group, index, priority, null, null);
   }

   public int startRandomMotion(String group, int priority) {
      return this.startRandomMotion(group, priority, null, null);
   }

   /**
    * Disables the loop without stopping the motion now playing. update re-enables it at FORCE
    * priority the next time the motion manager reports finished.
    */
   public void stopAllMotionsLoop() {
      this.allMotionsLoopEnabled = false;
      this.allMotionsLoopQueue = null;
      this.allMotionsLoopWanted = false;
   }

   /**
    * Per-frame step. Parameters are reset to defaults, and then either a new motion is chosen
    * (when the motion manager is idle) or the current one advances. After saving, eye blink,
    * expressions, persistent expressions, drag, breath, physics, lip sync and pose are layered on
    * in that order before the model recomputes. Errors during the parameter stage are logged and
    * end the frame early instead of propagating.
    */
   public void update() {
      if (this.model == null) {
         return;
      }
      
      try {
         // Check if model is still valid by accessing a simple property
         // This throws if the model has already been released
         this.model.getCanvasWidth();
      } catch (Exception e) {
         LAppPal.printLog("LAppModel Model already released, skipping update.");
         return;
      }
      
      float deltaTime = LAppPal.getDeltaTime();
      this.userTimeSeconds += deltaTime;
      this.dragManager.update(deltaTime);
      this.dragX = this.dragManager.getX();
      this.dragY = this.dragManager.getY();

      try {
         this.resetParametersToDefault();
         boolean motionUpdated;
         if (this.motionManager.isFinished()) {
            // An idle manager with no loop running starts the all-motions loop at FORCE priority,
            // resting LAppDelegate.motionLoopIntervalSeconds between motions; the idle-group
            // fallback below runs only if the loop found nothing to play.
            if (!this.allMotionsLoopEnabled) {
               this.startAllMotionsLoop(
                  LAppDefine.Priority.FORCE.getPriority(), LAppDelegate.motionLoopIntervalSeconds
               );
            }

            if (this.allMotionsLoopEnabled && this.allMotionsLoopQueue != null && !this.allMotionsLoopQueue.isEmpty()) {
               // Counts the rest down after a loop motion finishes. For example, a rest of 2.0
               // with 0.016 s frames lasts 125 frames before the next start.
               if (this.allMotionsLoopRestRemainingSeconds > 0.0F) {
                  this.allMotionsLoopRestRemainingSeconds =
                     Math.max(0.0F, this.allMotionsLoopRestRemainingSeconds - deltaTime);
               } else {
                  this.startNextAllMotionsLoopMotion();
               }
            } else {
               String idleGroup = resolveMotionGroup("idle");
               if (idleGroup == null) {
                  idleGroup = resolveAnyMotionGroup();
               }
               if (idleGroup != null) {
                  int startedResult = startRandomMotion(idleGroup, LAppDefine.Priority.IDLE.getPriority());
                  if (startedResult < 0) {
                     String anyGroupName = resolveAnyMotionGroup();
                     if (anyGroupName != null && !anyGroupName.equals(idleGroup)) {
                        startRandomMotion(anyGroupName, LAppDefine.Priority.IDLE.getPriority());
                     }
                  }
               }
            }

            motionUpdated = false;
         } else {
            motionUpdated = this.motionManager.updateMotion(this.model, deltaTime);
            // A positive motionMaxPlaySeconds cuts long auto-played motions short: once that many
            // seconds pass, the next loop or play-all entry is started over the running one.
            if (LAppDelegate.motionMaxPlaySeconds > 0.0F) {
               if (this.allMotionsLoopEnabled && this.allMotionsLoopQueue != null && !this.allMotionsLoopQueue.isEmpty()) {
                  this.autoMotionElapsed += deltaTime;
                  if (this.autoMotionElapsed >= LAppDelegate.motionMaxPlaySeconds && !this.motionManager.isFinished()) {
                     this.autoMotionElapsed = 0.0F;
                     this.startNextAllMotionsLoopMotion();
                  }
               } else if (this.playAllQueue != null && this.playAllIndex < this.playAllQueue.size()) {
                  this.autoMotionElapsed += deltaTime;
                  if (this.autoMotionElapsed >= LAppDelegate.motionMaxPlaySeconds && !this.motionManager.isFinished()) {
                     this.autoMotionElapsed = 0.0F;
                     this.startNextPlayAllMotion(this.playAllToken, this.playAllPriority);
                  }
               }
            }
         }

         this.model.saveParameters();
         this.opacity = this.model.getModelOpacity();
         // Blink is skipped on frames where updateMotion reported that it changed parameters.
         if (!motionUpdated && this.eyeBlink != null) {
            this.eyeBlink.updateParameters(this.model, deltaTime);
         }

         if (this.expressionManager != null) {
            this.expressionManager.updateMotion(this.model, deltaTime);
         }

         // Runs after the expression manager and writes at full weight, so persistent values
         // replace what the current expression produced for the same parameters.
         this.applyPersistentExpression(this.model);
         // Drag is added on top of everything so far. For example, dragX 0.5 and dragY -0.2 add 15
         // to angle X, -6 to angle Y, 3 to angle Z (0.5 * -0.2 * -30), 5 to body angle X, and 0.5
         // and -0.2 to the eye balls.
         this.model.addParameterValue(this.idParamAngleX, this.dragX * 30.0F);
         this.model.addParameterValue(this.idParamAngleY, this.dragY * 30.0F);
         this.model.addParameterValue(this.idParamAngleZ, this.dragX * this.dragY * -30.0F);
         this.model.addParameterValue(this.idParamBodyAngleX, this.dragX * 10.0F);
         this.model.addParameterValue(this.idParamEyeBallX, this.dragX);
         this.model.addParameterValue(this.idParamEyeBallY, this.dragY);
         if (this.breath != null) {
            this.breath.updateParameters(this.model, deltaTime);
         }

         if (this.physics != null) {
            this.physics.evaluate(this.model, deltaTime);
         }

         if (this.lipSync) {
            for (int i = 0; i < this.lipSyncIds.size(); i++) {
               CubismId lipSyncId = this.lipSyncIds.get(i);
               this.model.addParameterValue(lipSyncId, 0.0F, 0.8F);
            }
         }

         if (this.pose != null) {
            this.pose.updateParameters(this.model, deltaTime);
         }
      } catch (IllegalStateException e) {
         LAppPal.printLog(StringFormatter.start("Model parameters update failed - model already released: ").append(e.getMessage()).toString());
         return;
      } catch (Exception e) {
         LAppPal.printLog(StringFormatter.start("Error during model parameters update: ").append(e.getMessage()).toString());
         return;
      }

      try {
         // Recomputes drawables from the parameters set above; a failure here is logged and not
         // rethrown.
         this.model.update();
      } catch (IllegalStateException e) {
         LAppPal.printLog(StringFormatter.start("Model update failed - model already released: ").append(e.getMessage()).toString());
      } catch (Exception e) {
         LAppPal.printLog(StringFormatter.start("Error during model update: ").append(e.getMessage()).toString());
      }
   }

   /**
    * Plays a setting motion by group and index. FORCE priority bypasses the reservation, and other
    * priorities need reserveMotion to succeed. A listed sound plays when sound is enabled, and the
    * method returns the motion manager's handle or -1.
    */
   public int startMotion(String group, int index, int priority, IFinishedMotionCallback onFinished, IBeganMotionCallback onBegan) {
      if (priority == LAppDefine.Priority.FORCE.getPriority()) {
         this.motionManager.setReservationPriority(priority);
      } else if (!this.motionManager.reserveMotion(priority)) {
         if (this.debugMode) {
            LAppPal.printLog("Cannot start motion.");
         }

         return -1;
      }

      String key = group + "_" + index;
      ACubismMotion motion = (CubismMotion) this.motions.get(key);
      // The first start for a key loads and caches the motion. A failed checked load is retried
      // without the consistency check, and a final failure releases the reservation.
      if (motion == null) {
         String fileName = this.modelSetting.getMotionFileName(group, index);
         if (!fileName.equals("")) {
            String path = this.resolvePath(fileName);
            byte[] buffer = createBuffer(path);
            boolean consistency = this.motionConsistency;
            CubismMotion loaded = this.loadMotion(buffer, onFinished, onBegan, consistency);
            if (loaded == null && this.motionConsistency) {
               loaded = this.loadMotion(buffer, onFinished, onBegan, false);
            }

            if (loaded == null) {
               CubismDebug.cubismLogError("Can't start motion %s", path);
               this.motionManager.setReservationPriority(LAppDefine.Priority.NONE.getPriority());
               return -1;
            }

            float fadeInTime = this.modelSetting.getMotionFadeInTimeValue(group, index);
            // A fade time of -1 from the setting leaves the value loaded from the motion file
            // unchanged.
            if (fadeInTime != -1.0F) {
               loaded.setFadeInTime(fadeInTime);
            }

            float fadeOutTime = this.modelSetting.getMotionFadeOutTimeValue(group, index);
            if (fadeOutTime != -1.0F) {
               loaded.setFadeOutTime(fadeOutTime);
            }

            loaded.setEffectIds(this.eyeBlinkIds, this.lipSyncIds);
            this.motions.put(key, loaded);
            motion = loaded;
         }
      } else {
         // A cached motion keeps one handler pair, so each start replaces the callbacks set by the
         // previous caller.
         motion.setBeganMotionHandler(onBegan);
         motion.setFinishedMotionHandler(onFinished);
      }

      String soundFileName = this.modelSetting.getMotionSoundFileName(group, index);
      if (!soundFileName.equals("")) {
         if (LAppDelegate.getInstance().isSoundEnabled()) {
            String soundPath = this.resolvePath(soundFileName);
            new LAppWavFileHandler(soundPath).start();
         }
      }

      if (this.debugMode) {
         LAppPal.printLog("start motion: " + group + "_" + index);
      }

      return this.motionManager.startMotionPriority(motion, priority);
   }

   /**
    * Starts a random motion from the group. An empty group returns -1 before anything is reserved.
    */
   public int startRandomMotion(String group, int priority, IFinishedMotionCallback onFinished, IBeganMotionCallback onBegan) {
      if (this.modelSetting.getMotionCount(group) == 0) {
         return -1;
      } else {
         // nextInt(Integer.MAX_VALUE) is never negative, so the index falls in [0, count); for
         // example, count 3 gives 0, 1 or 2.
         int index = new Random().nextInt(Integer.MAX_VALUE) % this.modelSetting.getMotionCount(group);
         return this.startMotion(group, index, priority, onFinished, onBegan);
      }
   }

   /**
    * Returns null instead of throwing when there is no setting or group, or when the setting
    * throws.
    */
   private String getMotionFileNameSafe(String group, int index) {
      if (this.modelSetting == null || group == null) {
         return null;
      } else {
         try {
            return this.modelSetting.getMotionFileName(group, index);
         } catch (Throwable e) {
            return null;
         }
      }
   }

   /**
    * Static entry point to the instance ordering below, for callers that hold the model but not a
    * comparator.
    */
   public static int compareMotionRefs(LAppModel model, LAppModel.MotionRef first, LAppModel.MotionRef second) {
      return model.compareMotionRefs(first, second);
   }

   /** The decode task of one texture slot, as ModelNameCallable submits it. */
   public static LAppTextureManager.TextureBitmap decodeTextureBitmap(int modelTextureIndex, String filePath) {
      return LAppTextureManager.decodeTextureBitmap(filePath, modelTextureIndex);
   }

   /**
    * Orders refs by motion file name ignoring case, then by group name, then by index. A ref whose
    * file name cannot be resolved compares as an empty name and sorts ahead of the rest.
    */
   private int compareMotionRefs(LAppModel.MotionRef first, LAppModel.MotionRef second) {
      String firstName = this.getMotionFileNameSafe(first);
      String secondName = this.getMotionFileNameSafe(second);
      if (firstName == null) {
         firstName = "";
      }

      if (secondName == null) {
         secondName = "";
      }

      int result = firstName.compareToIgnoreCase(secondName);
      if (result != 0) {
         return result;
      } else {
         // String.valueOf turns a null group of a direct ref into the text null, so two direct
         // refs with equal paths tie here and fall through to index -1 against -1.
         result = String.valueOf(first.group).compareToIgnoreCase(String.valueOf(second.group));
         if (result != 0) {
            return result;
         } else {
            return Integer.compare(first.index, second.index);
         }
      }
   }

   /**
    * 纹理解码批次：已缓存纹理的绑定与待完成的解码任务，之后在 GL 线程上传/绑定。
    */
   public static final class TextureDecodeBatch {
      /**
       * Null until submitTextureDecodes finds a manager; awaitAndUploadTextures treats a null
       * manager as nothing to do.
       */
      public LAppTextureManager textureManager;
      /**
       * Slots whose texture the manager already had cached; these are bound without decoding.
       */
      public final List<LAppModel.TextureDecodeBatch.Binding> cached = new ArrayList<>();
      /**
       * Pending decodes. Each result carries its own model texture slot, so completion order does
       * not matter for binding.
       */
      public final List<Future<LAppTextureManager.TextureBitmap>> futures = new ArrayList<>();

      /**
       * Only submitTextureDecodes creates batches.
       */
      private TextureDecodeBatch() {
      }

      public static final class Binding {
         public final int modelTextureIndex;
         public final int glTextureId;

         public Binding(int modelTextureIndex, int glTextureId) {
            this.modelTextureIndex = modelTextureIndex;
            this.glTextureId = glTextureId;
         }
      }
   }

   /**
    * 动作引用：模型设置中的分组/序号，或直接的动作文件路径。
    */
   public static final class MotionRef {
      /**
       * Group and index are set for setting refs; direct refs have a null group and index -1.
       */
      public final String group;
      public final int index;
      public final String filePath;

      public MotionRef(String group, int index) {
         this.group = group;
         this.index = index;
         this.filePath = null;
      }

      /**
       * A direct ref names a file path and is played through startMotionDirect instead of the
       * setting.
       */
      public boolean isDirect() {
         return this.filePath != null;
      }

      public MotionRef(String filePath) {
         this.group = null;
         this.index = -1;
         this.filePath = filePath;
      }
   }
}
