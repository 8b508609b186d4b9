/*
 * Lets the user frame a wallpaper picture in a GestureCropImageView and keeps that framing in the
 * LauncherFlags shared preferences. onCreate reads the settings and wires listeners that receive
 * this activity. It then loads the first image from saved state, the stored wallpaper file or a
 * PNG snapshot of the system wallpaper; later images come from the document picker through
 * onActivityResult. While the activity is resumed and drift is enabled, GravityDriftTask reposts
 * itself on every animation frame and nudges the image by a small accelerometer-driven
 * translation. offsetX, offsetY and zoomScale record what the drift has added, so stopGravityDrift
 * can undo it on the view and saveTransform can strip it from the matrix it writes for
 * restoreTransform to read back.
 */
package com.alvaza.browser.wallpaper;

import util.EditTextUtils;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.launcher3.LauncherFlags;
import com.alvaza.browser.crop.view.GestureCropImageView;
import com.alvaza.browser.live2dv2.utils.android.AccelHelper;
import com.dahai.browser.R;

import app.activity.BaseActivity;
import app.adblock.listeners.ClickListener;
import app.allapps.menu.BackgroundActionRunnable;
import app.files.FileUtils;
import app.popup.style.PopupClickListener;
import app.sniff.ActionClickListener;
import app.wallpaper.ApplyWallpaperClickListener;
import app.wallpaper.CropLeftRunnable;
import app.wallpaper.CropRightRunnable;
import app.wallpaper.InsetsMarginListener;
import app.wallpaper.WallpaperLongClickListener;
import app.wallpaper.WallpaperMenuClickListener;
import app.wallpaper.WallpaperTouchListener;

import java.io.File;
import java.io.FileOutputStream;

public class CustomWallpaperActivity extends BaseActivity {

    /**
     * Used throughout as the number zero, both in int comparisons and as a float offset value.
     */
    public static final int DEFAULT_FLAG = 0;
    /**
     * Matched in onActivityResult so that only results of openImagePicker are handled.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 9201;
    /** 重力漂移最大平移距离的默认值（dp）。 */
    private static final int DEMO05_OFFSET_DP_DEFAULT = 14;

    /**
     * A single shared instance, so the removeCallbacks in stopGravityDrift cancels exactly the
     * frame callback that startGravityDrift and run post.
     */
    public final GravityDriftTask gravityDriftTask = new GravityDriftTask();

    public GestureCropImageView cropView;
    public Uri imageUri;

    public TextView wallpaper_rotate_button;
    public TextView gravityDriftSwitch;
    public TextView fullScreenSwitch;

    public boolean fullScreenEnabled;   // 全屏开关（默认开）
    public boolean flipX, flipY;       // 水平/垂直翻转标记

    public AccelHelper accelHelper;

    /**
     * Factor the drift has scaled the image by; stopGravityDrift and saveTransform divide it out
     * around the view centre when it is not 1, and startGravityDrift resets it to 1.
     */
    public float zoomScale = 1f;
    /**
     * These equal the sum of every translation the drift loop has applied since the last stop,
     * which is exactly what stopGravityDrift and saveTransform subtract.
     */
    public float offsetX, offsetY;             // 重力漂移当前的平移量
    public boolean restorePending;
    /**
     * Read by GravityDriftTask: while true the loop ends itself instead of reposting.
     */
    public boolean userInteracting;
    public Matrix savedMatrix;
    public boolean wallpaperApplied;

    public boolean gravityDriftEnabled;
    public int driftSensitivity;             // 漂移强度（0–200，默认 150）
    public float maxOffsetX, maxOffsetY;
    /**
     * Set by onResume and cleared by onPause; the drift loop exits on the first frame after it
     * becomes false.
     */
    public boolean resumed;
    /**
     * True while a drift frame callback is pending, so startGravityDrift never posts a second
     * loop; it is cleared whenever the loop exits or is removed.
     */
    public boolean driftScheduled;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_wallpaper_activity);
        // Also called from onResume, so the bars are hidden again each time the activity returns
        // to the foreground.
        enterImmersiveMode();

        cropView = findViewById(R.id.custom_wallpaper_crop);
        cropView.setWrapCropBoundsEnabled(false);
        // 放宽缩放倍率范围
        cropView.setMinScaleMultiplier(0.5f);
        cropView.setMaxScaleMultiplier(100f);

        View buttonContainer = findViewById(R.id.custom_wallpaper_button_container);
        TextView picChange = findViewById(R.id.pic_change);
        wallpaper_rotate_button = findViewById(R.id.wallpaper_rotate);
        gravityDriftSwitch = findViewById(R.id.custom_wallpaper_gravity_drift_switch);
        this.fullScreenSwitch = findViewById(R.id.custom_wallpaper_fullscreen_switch);
        TextView resetButton = findViewById(R.id.live2d_reset_button);
        TextView confirmButton = findViewById(R.id.live2d_comfirm);
        TextView cancelButton = findViewById(R.id.live2d_cancel_button);

        // Every read below has a default, so with nothing stored drift and full screen start on
        // and sensitivity is 150.
        SharedPreferences prefs = LauncherFlags.getPrefs();
        gravityDriftEnabled = prefs.getBoolean("custom_wallpaper_gravity_drift", true);
        fullScreenEnabled = prefs.getBoolean("custom_wallpaper_fullscreen", true);
        driftSensitivity = prefs.getInt("custom_wallpaper_gravity_drift_sensitivity", 150);    // 默认强度 150
        // Out-of-range stored values are clamped, e.g. 250 becomes 200 and -5 becomes 0, which
        // keeps the multiplier used in GravityDriftTask between 0 and 2.
        if (driftSensitivity < 0) driftSensitivity = 0;
        else if (driftSensitivity > 200) driftSensitivity = 200;

        // 重力漂移最大平移幅度：dp 转 px
        int offsetXdp = prefs.getInt("custom_wallpaper_gravity_drift_max_offset_dp", DEMO05_OFFSET_DP_DEFAULT);
        // Clamped to 0–30 dp; e.g. the default 14 dp on a screen with density 2.0 gives maxOffsetX
        // = 28 px.
        if (offsetXdp < 0) offsetXdp = 0;
        else if (offsetXdp > 30) offsetXdp = 30;
        android.util.DisplayMetrics dm = getResources().getDisplayMetrics();
        maxOffsetX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                offsetXdp, dm);
        // The vertical limit is converted from 0 dp, so maxOffsetY is 0 px and the vertical target
        // in GravityDriftTask is clamped to 0.
        maxOffsetY = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                DEFAULT_FLAG, dm);

        // Flip flags start from the values saveTransform last wrote.
        flipX = prefs.getBoolean("custom_wallpaper_transform_flip_x", false);
        flipY = prefs.getBoolean("custom_wallpaper_transform_flip_y", false);

        // 从保存的状态恢复翻转标记与全屏开关
        if (savedInstanceState != null) {
            // Saved instance state overrides the preferences, so a recreated activity keeps flips
            // and the full-screen choice that were never saved to preferences.
            flipX = savedInstanceState.getBoolean("userFlipX", flipX);
            flipY = savedInstanceState.getBoolean("userFlipY", flipY);
            fullScreenEnabled = savedInstanceState.getBoolean("fullScreenEnabled", fullScreenEnabled);
        }
        // The null checks let a layout omit either switch; each switch's activated state shows the
        // setting loaded above.
        if (gravityDriftSwitch != null) {
            gravityDriftSwitch.setActivated(gravityDriftEnabled);
            gravityDriftSwitch.setOnClickListener(new ActionClickListener(this, 1, prefs));
        }
        if (fullScreenSwitch != null) {
            fullScreenSwitch.setActivated(fullScreenEnabled);
            fullScreenSwitch.setOnClickListener(new ClickListener(this, 2, prefs));
        }

        // 按钮容器的边距避让系统栏
        if (buttonContainer != null) {
            ViewGroup.LayoutParams rawLp = buttonContainer.getLayoutParams();
            if (rawLp instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) rawLp;
                // The original margins are captured once and handed to the listener, so each
                // insets pass adds the bar sizes to these fixed bases instead of stacking onto
                // margins already enlarged by an earlier pass.
                int baseBottom = lp.bottomMargin;
                int baseEnd = lp.getMarginEnd();
                int baseStart = lp.getMarginStart();
                buttonContainer.setOnApplyWindowInsetsListener(new InsetsMarginListener(baseBottom, baseEnd, baseStart));
                // Requests an insets dispatch now so the listener runs without waiting for the
                // next insets change.
                buttonContainer.requestApplyInsets();
            }
        }

        cropView.setOnTouchListener(new WallpaperTouchListener(this, 0));
        picChange.setOnClickListener(new ApplyWallpaperClickListener(this, 0));
        wallpaper_rotate_button.setOnClickListener(new WallpaperMenuClickListener(this, 0));
        wallpaper_rotate_button.setOnLongClickListener(new WallpaperLongClickListener(this));
        resetButton.setOnClickListener(new PopupClickListener(3, this));
        confirmButton.setOnClickListener(new ApplyWallpaperClickListener(this, 1));
        cancelButton.setOnClickListener(new WallpaperMenuClickListener(this, 1));

        // Restored state takes priority: a recreated activity reloads the image it showed, and if
        // no Uri was saved it loads nothing.
        if (savedInstanceState != null) {
            Uri savedUri = savedInstanceState.getParcelable("currentImageUri");
            if (savedUri != null) {
                loadImage(true, savedUri);
            }
        } else {
            File externalFile = FileUtils.getWallpaperFile();
            Uri defaultUri = null;
            // A missing or zero-length wallpaper file falls through to the system wallpaper.
            if (externalFile.exists() && externalFile.length() > DEFAULT_FLAG) {
                defaultUri = Uri.fromFile(externalFile);
            }
            else {
                try {
                    WallpaperManager wm = WallpaperManager.getInstance(this);
                    Drawable systemWallpaperDrawable = wm.getDrawable();
                    // Without a system wallpaper drawable, an empty screen-sized ARGB bitmap is
                    // saved instead, so there is still something to load.
                    Bitmap base = (systemWallpaperDrawable != null)
                            ? toBitmap(systemWallpaperDrawable)
                            : Bitmap.createBitmap(getResources().getDisplayMetrics().widthPixels,
                            getResources().getDisplayMetrics().heightPixels,
                            Bitmap.Config.ARGB_8888);

                    // The snapshot is written as PNG into cache/pic so it can be loaded through a
                    // file Uri like any other image; a previous snapshot of the same name is
                    // overwritten.
                    File picDir = new File(getCacheDir(), "pic");
                    if (!picDir.exists()) picDir.mkdirs();
                    File previewFile = new File(picDir, "system_wallpaper_preview.png");
                    try (FileOutputStream out = new FileOutputStream(previewFile)) {
                        base.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.flush();
                    }
                    defaultUri = Uri.fromFile(previewFile);
                } catch (Throwable ignored) {
                    // 获取系统壁纸失败时 defaultUri 保持为 null，不加载图片
                }
            }
            // Both startup sources are loaded with isFirstLoad true.
            if (defaultUri != null) {
                loadImage(true, defaultUri);
            }
        }
    }

    /** 按加速度计算目标偏移，并每帧平滑地向目标移动图像。 */
    public final class GravityDriftTask implements Runnable {
        /**
         * Clearing driftScheduled on every early exit lets a later startGravityDrift post the loop
         * again.
         */
        @Override public void run() {
            if (!resumed || !gravityDriftEnabled || cropView == null) {
                driftScheduled = false;
                return;
            }
            if (userInteracting) {
                driftScheduled = false;
                return;
            }

            if (accelHelper != null) accelHelper.update();
            // Only 45% of the configured maximum is used as the travel limit, e.g. 28 px becomes
            // 12.6 px.
            float drawMaxX = maxOffsetX * 0.45f, drawMaxY = maxOffsetY * 0.45f;
            // Sensitivity 0–200 becomes a multiplier 0–2, so the default 150 scales the
            // acceleration by 1.5.
            float R = driftSensitivity / 100f;
            float ax = (accelHelper == null ? 0 : accelHelper.getAccelX()) * R;
            float ay = (accelHelper == null ? 0 : accelHelper.getAccelY()) * R;
            // The horizontal sign is inverted; e.g. X acceleration 0.5 with multiplier 1.5 and
            // limit 12.6 px gives targetX −9.45 px, while 2.0 would give −37.8 px and is clamped
            // to −12.6 px.
            float targetX = -ax * drawMaxX;
            float targetY = ay * drawMaxY;
            if (targetX < -drawMaxX) targetX = -drawMaxX; else if (targetX > drawMaxX) targetX = drawMaxX;
            if (targetY < -drawMaxY) targetY = -drawMaxY; else if (targetY > drawMaxY) targetY = drawMaxY;

            float oldOffsetX = offsetX;
            // The new offset comes from EditTextUtils.interpolate with the target, the current
            // offset and factor 0.15; only its difference from the old offset is applied below.
            float newOffsetX = EditTextUtils.interpolate(targetX, oldOffsetX, 0.15f, oldOffsetX);
            float oldOffsetY = offsetY;
            float newOffsetY = EditTextUtils.interpolate(targetY, oldOffsetY, 0.15f, oldOffsetY);
            // Applying the delta rather than the whole offset keeps offsetX and offsetY equal to
            // the total translation added so far, which is what later gets subtracted.
            float actualDx = newOffsetX - oldOffsetX, actualDy = newOffsetY - oldOffsetY;
            offsetX = newOffsetX;
            offsetY = newOffsetY;

            // Zero deltas skip the view call entirely.
            if (actualDx != DEFAULT_FLAG || actualDy != DEFAULT_FLAG) {
                cropView.postTranslate(actualDx, actualDy);
            }

            // Reposting for the next animation frame keeps the loop running, and driftScheduled
            // stays true while it does.
            cropView.postOnAnimation(this);
        }
    }

    /** 在原有边距上叠加系统栏的尺寸。 */
    public static void applySystemBarMargins(int baseBottom, int baseEnd, int baseStart, View view, WindowInsets insets) {
        // Adds the system bar insets to the base margins it is given: the left inset goes into the
        // start margin, the right into the end margin and the bottom into the bottom margin, while
        // the top inset is unused. API 30 and later read systemBars() insets, older versions the
        // system-window insets. onCreate installs its insets listener only when the params are
        // FrameLayout.LayoutParams, which this cast requires.
        int left;
        int right;
        int bottom;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Insets systemBars = insets.getInsets(WindowInsets.Type.systemBars());
            left = systemBars.left;
            right = systemBars.right;
            bottom = systemBars.bottom;
        } else {
            left = insets.getSystemWindowInsetLeft();
            right = insets.getSystemWindowInsetRight();
            bottom = insets.getSystemWindowInsetBottom();
        }
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        lp.bottomMargin = baseBottom + bottom;
        lp.setMarginEnd(baseEnd + right);
        lp.setMarginStart(baseStart + left);
        // Setting the params back makes the view lay out again with the enlarged margins.
        view.setLayoutParams(lp);
    }

    /**
     * Lets the window draw behind transparent bars and hides them; from Android 9 content also
     * extends into short-edge display cutouts. Below Android 11 the legacy visibility flags give
     * sticky immersion; from 11 the insets controller hides status and navigation bars and shows
     * them only transiently on swipe.
     */
    public final void enterImmersiveMode() {
        getWindow().addFlags(Integer.MIN_VALUE);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().setNavigationBarColor(Color.TRANSPARENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            );
        } else {
            // With this off the window no longer pads content for the bars, which is why the
            // button container applies the insets to its own margins.
            getWindow().setDecorFitsSystemWindows(false);
            WindowInsetsController controller = getWindow().getInsetsController();
            if (controller != null) {
                controller.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                controller.setSystemBarsBehavior(
                        WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                );
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Set before starting the loop because GravityDriftTask exits on its first frame while
        // resumed is false.
        resumed = true;
        enterImmersiveMode();
        if (resumed) {
            // Starts the drift loop when enabled; otherwise stopGravityDrift undoes any leftover
            // offset and releases the accelerometer helper.
            if (gravityDriftEnabled = gravityDriftEnabled) startGravityDrift(); else stopGravityDrift();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        resumed = false;
        // Stopping here removes the drift translation and releases the helper, so while paused the
        // view holds only the user's framing.
        stopGravityDrift();
    }

    /**
     * Creates the accelerometer helper when absent, otherwise calls start on the existing one. It
     * then resets zoomScale and posts the loop only if none is pending, so calling it twice does
     * not run two loops.
     */
    public final void startGravityDrift() {
        if (accelHelper == null) accelHelper = new AccelHelper(this);
        else accelHelper.start();
        if (cropView != null) {
            zoomScale = 1f;
        }
        if (!driftScheduled && cropView != null) {
            driftScheduled = true;
            cropView.postOnAnimation(gravityDriftTask);
        }
    }

    /**
     * Removes the pending frame, then reverses the drift: it translates by −offsetX and −offsetY
     * and, if zoomScale is not 1 and the view has a size, scales by its reciprocal about the view
     * centre. Afterwards the offsets are 0 and zoomScale is 1, and the helper is stopped and
     * dropped, so the next start constructs a fresh one.
     */
    public final void stopGravityDrift() {
        if (cropView != null) cropView.removeCallbacks(gravityDriftTask);
        driftScheduled = false;
        // 撤销漂移产生的平移与缩放
        if (cropView != null) {
            if (offsetX != DEFAULT_FLAG || offsetY != DEFAULT_FLAG) cropView.postTranslate(-offsetX, -offsetY);
            if (zoomScale != 1f && cropView.getWidth() > DEFAULT_FLAG && cropView.getHeight() > DEFAULT_FLAG) {
                float px = cropView.getWidth() / 2f, py = cropView.getHeight() / 2f;
                cropView.postScale(1f / zoomScale, px, py);
            }
        }
        offsetX = offsetY = DEFAULT_FLAG;
        zoomScale = 1f;
        if (accelHelper != null) { accelHelper.stop(); accelHelper = null; }
    }

    /**
     * The Uri is stored before loading, so onSaveInstanceState and resetTransform see it even if
     * setImageURI throws, in which case only a not-found toast is shown. The posted runnable
     * receives isFirstLoad, true for startup images and false for picked ones.
     */
    public final void loadImage(boolean isFirstLoad, Uri uri) {
        imageUri = uri;
        try {
            cropView.setImageURI(uri);
            cropView.post(new BackgroundActionRunnable(this, isFirstLoad, 1));
        } catch (Exception e) {
            Toast.makeText(this, R.string.popup_image_not_exist, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Scales the picture to cover the padded view area and centres it, cropping the overflow.
     * Example: a 1080×1920 area with a 2000×1000 picture gives scale max(0.54, 1.92) = 1.92, a
     * 3840×1920 result and translateX = (1080 − 3840) / 2 = −1380, translateY 0.
     */
    public final void centerCropImage() {
        if (cropView == null) return;
        Drawable drawable = cropView.getDrawable();
        if (drawable == null) return;

        int viewW = cropView.getWidth() - cropView.getPaddingLeft() - cropView.getPaddingRight();
        int viewH = cropView.getHeight() - cropView.getPaddingTop() - cropView.getPaddingBottom();
        int drawableW = drawable.getIntrinsicWidth();
        int drawableH = drawable.getIntrinsicHeight();

        // Before layout, or with a drawable that has no size, these values are 0 or negative, so
        // the work is handed to a posted CropLeftRunnable instead of building a degenerate matrix.
        if (viewW <= DEFAULT_FLAG || viewH <= DEFAULT_FLAG || drawableW <= DEFAULT_FLAG || drawableH <= DEFAULT_FLAG) {
            cropView.post(new CropLeftRunnable(this, 0));
            return;
        }

        float scaleX = (float) viewW / drawableW;
        float scaleY = (float) viewH / drawableH;
        float scale = Math.max(scaleX, scaleY);

        float translateX = (viewW - drawableW * scale) / 2 + cropView.getPaddingLeft();
        float translateY = (viewH - drawableH * scale) / 2 + cropView.getPaddingTop();

        // Scale is applied first and translation after, so translateX and translateY are plain
        // view pixels that already include the left and top padding.
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postTranslate(translateX, translateY);

        cropView.setImageMatrix(matrix);
    }

    /** 将 Drawable 转为 Bitmap；尺寸未知时使用屏幕尺寸。 */
    public final Bitmap toBitmap(Drawable drawable) {
        // A BitmapDrawable's own bitmap is returned directly; any other drawable is rendered into
        // a new ARGB bitmap.
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null) {
                return bitmap;
            }
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // Drawables without an intrinsic size report 0 or −1, so the screen size is used instead.
        if (width <= 0) {
            width = getResources().getDisplayMetrics().widthPixels;
        }
        if (height <= 0) {
            height = getResources().getDisplayMetrics().heightPixels;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Requests any openable image through the storage access framework; the persistable grant flag
     * lets onActivityResult keep access to the chosen document. If no app handles the intent, a
     * toast is shown.
     */
    public final void openImagePicker() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        try {
            startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.image_picker_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results of this activity's picker request that carry data are handled; a
        // cancelled pick leaves the current image unchanged.
        if (requestCode == REQUEST_CODE_PICK_IMAGE && resultCode == RESULT_OK && data != null) {
            Uri selectedUri = data.getData();
            if (selectedUri != null) {
                // Only the read and write grant bits actually returned are persisted; if taking
                // the permission throws, the image is still loaded using the temporary grant.
                int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                if (takeFlags != DEFAULT_FLAG) {
                    try {
                        getContentResolver().takePersistableUriPermission(selectedUri, takeFlags);
                    } catch (Exception ignored) {
                    }
                }
                // A newly picked image starts unflipped and is loaded with isFirstLoad false.
                flipX = false;
                flipY = false;
                loadImage(false, selectedUri);
            }
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // These keys match the ones onCreate reads back.
        super.onSaveInstanceState(outState);
        if (imageUri != null) outState.putParcelable("currentImageUri", imageUri);
        outState.putBoolean("userFlipX", flipX);
        outState.putBoolean("userFlipY", flipY);
        outState.putBoolean("fullScreenEnabled", fullScreenEnabled);
    }

    /** 保存 cropView 当前 matrix（先去除重力漂移带来的平移与缩放）。 */
    public final void saveTransform(SharedPreferences prefs) {
        // Works on a copy of the image matrix with the drift translation and zoom removed, so the
        // stored framing excludes the temporary drift. All nine values are written as
        // comma-separated text, together with derived fields that the legacy path of
        // restoreTransform reads.
        if (cropView == null) return;

        Matrix saved = new Matrix(cropView.getImageMatrix());
        if (offsetX != DEFAULT_FLAG || offsetY != DEFAULT_FLAG) saved.postTranslate(-offsetX, -offsetY);
        if (zoomScale != 1f && cropView.getWidth() > DEFAULT_FLAG && cropView.getHeight() > DEFAULT_FLAG) {
            float px = cropView.getWidth() / 2f, py = cropView.getHeight() / 2f;
            saved.postScale(1f / zoomScale, 1f / zoomScale, px, py);
        }

        // Android matrix value order: index 0 scale X, 1 skew X, 2 translate X, 3 skew Y, 4 scale
        // Y, 5 translate Y.
        float[] V = new float[9];
        saved.getValues(V);

        SharedPreferences.Editor editor = prefs.edit();
        StringBuilder sb = new StringBuilder(128);
        for (int i = DEFAULT_FLAG; i < 9; i++) {
            if (i > DEFAULT_FLAG) sb.append(',');
            sb.append(V[i]);
        }
        editor.putString("pref_custom_wallpaper_transform_matrix", sb.toString());
        editor.putFloat("custom_wallpaper_transform_tx", V[2]);
        editor.putFloat("custom_wallpaper_transform_ty", V[5]);
        float[] vv = new float[9]; saved.getValues(vv);
        // Scale is the length of the first column; e.g. a 2× picture rotated 90° has 0 at index 0
        // and 2 at index 3, giving sqrt(4 + 0) = 2.
        editor.putFloat("custom_wallpaper_transform_scale",
                (float) Math.sqrt(vv[3] * vv[3] + vv[0] * vv[0]));
        float[] vv2 = new float[9]; saved.getValues(vv2);
        // Rotation is −atan2(skew X, scale X) in degrees; in the 2×, 90° example skew X is −2 and
        // scale X 0, so atan2 gives −90° and the stored rotation is 90°.
        editor.putFloat("custom_wallpaper_transform_rotation",
                (float) -(Math.atan2(vv2[1], vv2[0]) * 57.29577951308232));
        editor.putBoolean("custom_wallpaper_transform_flip_x", flipX);
        editor.putBoolean("custom_wallpaper_transform_flip_y", flipY);
        // apply() makes the values visible to preference readers at once but writes them to disk
        // asynchronously.
        editor.apply();
    }

    /** 恢复 matrix 至 cropView。支持 9 个 float 的 csv 矩阵格式和旧的分字段格式。 */
    public final void restoreTransform() {
        // The CSV matrix is preferred: exactly nine parsable values become the image matrix
        // verbatim and the method returns, leaving flipX and flipY unchanged. A wrong part count
        // or any parse failure falls back to the separate fields.
        if (cropView == null) return;
        SharedPreferences prefs = LauncherFlags.getPrefs();
        float[] V = null;
        String csv = prefs.getString("pref_custom_wallpaper_transform_matrix", null);
        if (csv != null) {
            String[] parts = csv.split(",");
            if (parts.length == 9) {
                V = new float[9];
                try {
                    for (int i = 0; i < 9; i++) V[i] = Float.parseFloat(parts[i]);
                } catch (Exception e) { 
                    V = null; 
                }
            }
        }
        if (V != null) {
            Matrix m = new Matrix(); 
            m.setValues(V); 
            cropView.setImageMatrix(m); 
            return;
        }

        // This path composes onto the current image matrix: translate, rotate about the crop
        // rectangle centre, scale about the view centre, then mirror about the view centre for
        // each saved flip. Missing keys default to identity values, and a scale of 0 or less is
        // ignored.
        float tx = prefs.getFloat("custom_wallpaper_transform_tx", 0f);
        float ty = prefs.getFloat("custom_wallpaper_transform_ty", 0f);
        float scale = prefs.getFloat("custom_wallpaper_transform_scale", 1f);
        float rotation = prefs.getFloat("custom_wallpaper_transform_rotation", 0f);
        boolean savedX = prefs.getBoolean("custom_wallpaper_transform_flip_x", false);
        boolean savedY = prefs.getBoolean("custom_wallpaper_transform_flip_y", false);
        float cx = cropView.getWidth() / 2f, cy = cropView.getHeight() / 2f;

        if (tx != 0f || ty != 0f) cropView.postTranslate(tx, ty);
        if (rotation != 0f) {
            cropView.postRotate(rotation, cropView.cropRect.centerX(), cropView.cropRect.centerY());
        }
        if (scale > 0f && scale != 1f) cropView.postScale(scale, cx, cy);
        // 按保存的翻转标记重新应用翻转
        if (savedX) { flipX = true; Matrix fm = new Matrix(cropView.getImageMatrix()); fm.postScale(-1f, 1f, cx, cy); cropView.setImageMatrix(fm); } else flipX = false;
        if (savedY) { flipY = true; Matrix fm = new Matrix(cropView.getImageMatrix()); fm.postScale(1f, -1f, cx, cy); cropView.setImageMatrix(fm); } else flipY = false;
    }

    /** The framing of a first load: the transform saved with the wallpaper, or the picture centred to cover the view. */
    public final void resetToDefault() {
        // Either key counts as a saved framing; with neither, flips are cleared and the picture is
        // centred to cover the view.
        SharedPreferences prefs = LauncherFlags.getPrefs();
        if (prefs.contains("pref_custom_wallpaper_transform_matrix") || prefs.contains("custom_wallpaper_transform_tx")) {
            restoreTransform();
        } else {
            flipX = false;
            flipY = false;
            centerCropImage();
        }
    }

    public final void resetTransform() {
        // Without a loaded image nothing happens; otherwise drift is stopped first so its offset
        // is undone before the view is reset, and the flip flags are cleared.
        if (imageUri == null) return;

        // 中断重力漂移
        stopGravityDrift();

        // 清翻转标记
        flipX = false; flipY = false;

        // 取消待执行的动画并让 cropView 重新布局
        cropView.removeCallbacks(cropView.wrapCropBoundsRunnable);
        // Both pending view runnables are removed so a queued bounds wrap or zoom cannot act after
        // the reset; the view is then marked decoded but not laid out, laid out and redrawn again,
        // and CropRightRunnable is posted to run after that.
        cropView.removeCallbacks(cropView.zoomImageToPositionRunnable);
        cropView.bitmapDecoded = true;
        cropView.bitmapLaidOut = false;
        cropView.requestLayout();
        cropView.invalidate();
        cropView.post(new CropRightRunnable(this, 0));
    }
}
