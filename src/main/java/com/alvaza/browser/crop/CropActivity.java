/*
 * Screen for cropping an image, configured through crop.* intent extras. onCreate inflates the
 * crop view and, when bottom controls are shown, gives each button a listener built with this
 * activity; it then applies the saved zoom and rotate preferences and the extras to the image and
 * overlay views, and either loads inputUri into outputUri or opens the file picker. A picked file
 * comes back through onActivityResult and replaces inputUri, which is restored if the new image
 * fails to load. The class also holds the static table of image search engines, plus the OCR
 * engines and uploaders as public fields. finish clears the crop state kept on Launcher.
 */
package com.alvaza.browser.crop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.transition.AutoTransition;

import app.activity.BaseActivity;
import app.crop.EngineStore;
import listeners.CropConfirmClickListener;
import listeners.CropSettingClickListener;
import listeners.ExitCropClickListener;
import listeners.ImageSearchClickListener;
import listeners.OcrClickListener;
import listeners.SaveCropClickListener;
import listeners.SelectFileClickListener;
import listeners.TaiciCleanClickListener;
import listeners.TaiciTextWatcher;
import app.files.ThreadUtils;
import app.files.ToastUtils;
import app.files.NetworkUtils;
import app.launcher2.MaintenanceTask;
import app.ocr.TextinOcrEngine;
import app.ocr.UuOcrEngine;
import androidx.core.content.ContextCompat;
import model.ImageEngine;
import model.PositionedText;
import upload.EjiaUploader;
import upload.ImgbbUploader;
import upload.ZixiaoyunUploader;

import com.alvaza.browser.CandyApplication;
import com.alvaza.browser.crop.view.CropView;
import com.alvaza.browser.crop.view.GestureCropImageView;
import com.alvaza.browser.crop.view.OverlayView;
import com.alvaza.browser.crop.view.TransformImageView;
import com.alvaza.browser.launcher3.Launcher;
import com.dahai.browser.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class CropActivity extends BaseActivity {

    /**
     * Used whenever the crop.CompressionFormatName extra is missing or empty.
     */
    public static final Bitmap.CompressFormat DEFAULT_COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG;

    static {
        // Runs once when the class is loaded, before any instance exists, so AppCompat views
        // created by this screen can take vector drawables from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Each *SearchUrl template carries a {} slot in its query, paired with a *HomeUrl entry page.
     * The fields are static and not final, so a change is seen by every user of this class.
     */
    public static String googleLensUrl = "https://lens.google.com/uploadbyurl?url={}",
            googleHomeUrl = "https://www.google.com/?olud",

    /**
     * 百度识图
     */
    baiduSearchUrl = "https://graph.baidu.com/details?isfromtusoupc=1&tn=pc&carousel=0&promotion_name=pc_image_shituindex&extUiData%5bisLogoShow%5d=1&image={}",
            baiduHomeUrl = "https://graph.baidu.com/pcpage/index?tpl_from=pc",

    /**
     * 搜狗识图
     */
    sogouSearchUrl = "https://pic.sogou.com/ris?query=https%3A%2F%2Fimg03.sogoucdn.com%2Fv2%2Fthumb%2Fretype_exclude_gif%2Fext%2Fauto%3Fappid%3D122%26url%3D{}&flag=1&drag=0",
            sogouHomeUrl = "https://pic.sogou.com/",

    /**
     * SauceNao
     */
    saucenaoSearchUrl = "https://saucenao.com/search.php?db=999&url={}",
            saucenaoHomeUrl = "https://saucenao.com/",

    /**
     * Ascii2D
     */
    ascii2dSearchUrl = "https://ascii2d.net/search/url/{}",
            ascii2dHomeUrl = "https://ascii2d.net",

    /**
     * Tracemoe
     */
    tracemoeSearchUrl = "https://trace.moe/?url={}",
            tracemoeHomeUrl = "https://trace.moe/",


    /**
     * 360识图
     */
    shitu360SearchUrl = "https://st.so.com/stu?imgurl={}",
            shitu360HomeUrl = "https://st.so.com/",

    /**
     * TinEye
     */
    tineyeSearchUrl = "https://www.tineye.com/search?url={}",
            tineyeHomeUrl = "https://www.tineye.com/search?url={}",

    /**
     * IQDB
     */
    iqdbSearchUrl = "https://iqdb.org/?url={}",
            iqdbHomeUrl = "https://iqdb.org/",

    /**
     * IQDB3D
     */
    iqdb3dSearchUrl = "https://3d.iqdb.org/?url={}",
            iqdb3dHomeUrl = "https://3d.iqdb.org";

    /**
     * Keyed by engine name; LinkedHashMap keeps the order of the put calls in initEngines as the
     * iteration order.
     */
    public static final LinkedHashMap<String, ImageEngine> engines = new LinkedHashMap<>();

    /**
     * Fills the shared map and returns it; without the application context the map is returned as
     * it stands. It runs on every onCreate, and re-putting an existing key keeps that key's
     * position but replaces its value with a new ImageEngine.
     */
    public static LinkedHashMap<String, ImageEngine> initEngines() {
        Context context = CandyApplication.appContext;
        if (context == null) {
            return engines;
        }
        // Only Google, Baidu and Tracemoe keep whatever isEnabled the constructor sets; every
        // other entry is switched off below.
        ImageEngine mainEngine = new ImageEngine("Google", googleLensUrl, googleHomeUrl, context.getString(R.string.google_img_engine_remark));
        engines.put("Google", mainEngine);
        engines.put("Baidu", new ImageEngine("Baidu", baiduSearchUrl, baiduHomeUrl, ""));

        ImageEngine sogou = new ImageEngine("Sogou", sogouSearchUrl, sogouHomeUrl, "");
        sogou.isEnabled = false;
        engines.put("Sogou", sogou);

        ImageEngine sauceNao = new ImageEngine("SauceNAO", saucenaoSearchUrl, saucenaoHomeUrl, context.getString(R.string.anime_img_engine_remark));
        sauceNao.isEnabled = false;
        engines.put("SauceNAO", sauceNao);

        ImageEngine ascii2D = new ImageEngine("Ascii2D", ascii2dSearchUrl, ascii2dHomeUrl, context.getString(R.string.anime_img_engine_remark));
        ascii2D.isEnabled = false;
        engines.put("Ascii2D", ascii2D);

        ImageEngine tracemoe = new ImageEngine("Tracemoe", tracemoeSearchUrl, tracemoeHomeUrl, context.getString(R.string.anime_img_engine_remark));
        engines.put("Tracemoe", tracemoe);

        ImageEngine shitu360 = new ImageEngine("ShiTu360", shitu360SearchUrl, shitu360HomeUrl, "");
        shitu360.isEnabled = false;
        engines.put("ShiTu360", shitu360);

        ImageEngine tineye = new ImageEngine("TinEye", tineyeSearchUrl, tineyeHomeUrl, context.getString(R.string.outside_img_engine_remark));
        tineye.isEnabled = false;
        engines.put("TinEye", tineye);

        ImageEngine iqdb = new ImageEngine("IQDB", iqdbSearchUrl, iqdbHomeUrl, "");
        iqdb.isEnabled = false;
        engines.put("IQDB", iqdb);

        ImageEngine iqdb3d = new ImageEngine("IQDB3D", iqdb3dSearchUrl, iqdb3dHomeUrl, "");
        iqdb3d.isEnabled = false;
        engines.put("IQDB3D", iqdb3d);

        return engines;
    }


    /**
     * Unlike the engine templates it has no {} slot; its last query parameter is left empty.
     */
    public static String agilestudioUrl = "https://33.agilestudio.cn/?addAiSubFlag=1&subtitleKeyword=";


    /**
     * Static, so it is built once, on the first onCreate that shows bottom controls, and reused by
     * later instances: one rotation from 0 to 359 degrees about the view's centre, 2 s per turn,
     * linear and repeating without end.
     */
    public static AnimationSet rotateAnimationSet;

    public CropView cropView;
    public GestureCropImageView cropImageView;
    public OverlayView overlayView;

    public LinearLayout confirmContainer;
    public Uri inputUri;
    public Uri outputUri;
    public TextView selectFileButton;
    public ImageView ocrButton;
    public ImageView imageSearchButton;
    public EditText taiciSearchText;
    public ImageView taiciCleanButton;

    public Bitmap.CompressFormat compressFormat = DEFAULT_COMPRESS_FORMAT;
    public int compressQuality = 90;
    /**
     * Kept in step with inputUri, and empty when there is no input image.
     */
    public String inputUriString = "";
    /**
     * Set by transformListener: true after an image finishes loading, false after a load fails.
     */
    public boolean hasInitialized = false;

    public boolean showBottomControls;
    public int cropLogoColor;
    public boolean fixedShape;
    /** Size of a fixed-shape result (crop.MaxSizeX/Y); 0 keeps the picture's own resolution. */
    public int outputWidth, outputHeight;
    public int cropRootBackgroundColor;

    /**
     * Only the load outcome is tracked; rotate and scale callbacks do nothing.
     */
    public TransformImageView.TransformImageListener transformListener = new TransformImageView.TransformImageListener() {
        @Override
        public void onLoadComplete() {
            hasInitialized = true;
        }

        @Override
        public void onLoadFailure(@NonNull Exception e) {
            hasInitialized = false;
        }

        @Override
        public void onRotate(float currentAngle) {

        }

        @Override
        public void onScale(float currentScale) {

        }
    };

    /**
     * Hands recreate to BaseActivity.post, so it runs later rather than inside the caller.
     */
    public static void postToActivity(CropActivity activity) {
        BaseActivity.post(() -> activity.recreate());
    }

    /**
     * Null until onCreate creates it, which happens before its prefs are read for the gesture
     * settings.
     */
    public EngineStore engineStore;

    public UuOcrEngine uuOcrEngine = new UuOcrEngine();

    public TextinOcrEngine textinOcrEngine = new TextinOcrEngine();

    public EjiaUploader ejiaUploader = new EjiaUploader();

    public ImgbbUploader imgbbUploader = new ImgbbUploader();

    public ZixiaoyunUploader zixiaoyunUploader = new ZixiaoyunUploader();

    /**
     * super.finish runs first; clearing the static Launcher fields drops the stored result
     * listener and marks that no crop is in progress.
     */
    @Override
    public final void finish() {
        super.finish();

        Launcher.cropResultListener = null;
        Launcher.isCropping = false;
    }

    @Override
    public final void onCreate(@Nullable Bundle bundle) {

        super.onCreate(bundle);
        this.setContentView(R.layout.crop_activity_photobox);
        // Must be created before engineStore.prefs is read further down in this method.
        engineStore = new EngineStore(this);

        Intent intent = this.getIntent();
        cropLogoColor = intent.getIntExtra("crop.cropLogoColor", ContextCompat.getColor(this, R.color.crop_color_default_logo));
        // The extra asks to hide the controls, so its value is inverted; by default they are
        // shown.
        showBottomControls = !intent.getBooleanExtra("crop.HideBottomControls", false);
        fixedShape = intent.getBooleanExtra("crop.fixedShape", false);
        cropRootBackgroundColor = intent.getIntExtra("crop.cropRootViewBackgroundColor", ContextCompat.getColor(this, R.color.crop_color_crop_background));

        cropView = findViewById(R.id.crop);
        cropImageView = cropView.getCropImageView();
        overlayView = cropView.getOverlayView();
        cropImageView.setTransformImageListener(transformListener);
        ((ImageView) findViewById(R.id.image_view_logo)).setColorFilter(cropLogoColor, PorterDuff.Mode.SRC_ATOP);
        findViewById(R.id.crop_frame).setBackgroundColor(cropRootBackgroundColor);

        // The cast needs crop_frame to sit in a RelativeLayout; without controls the bottom margin
        // kept for them is removed so the frame reaches the bottom.
        if (!showBottomControls) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.crop_frame).getLayoutParams();
            layoutParams.bottomMargin = 0;
            findViewById(R.id.crop_frame).requestLayout();
        }

        if (showBottomControls) {
            ViewGroup wrapper = findViewById(R.id.crop_photobox);

            // crop_controls is inflated into controls_wrapper and attached, so the findViewById
            // calls below find its buttons through the activity.
            wrapper = wrapper.findViewById(R.id.controls_wrapper);
            wrapper.setVisibility(View.VISIBLE);
            LayoutInflater.from(this).inflate(R.layout.crop_controls, wrapper, true);
            new AutoTransition().setDuration(50L);


            ViewGroup wrapperStateAspectRatio = findViewById(R.id.state_aspect_ratio);
            confirmContainer = findViewById(R.id.crop_confirm_container);
            ViewGroup wrapperStateRotate = findViewById(R.id.state_rotate);
            ViewGroup wrapperStateScale = findViewById(R.id.state_scale);

            taiciSearchText = findViewById(R.id.taici_search_text);
            taiciSearchText.addTextChangedListener(new TaiciTextWatcher(this));
            taiciCleanButton = findViewById(R.id.taici_clean_text);
            taiciCleanButton.setOnClickListener(new TaiciCleanClickListener(this));
            // Only the first instance builds the animation set; later ones reuse the static one.
            if (rotateAnimationSet == null) {
                rotateAnimationSet = new AnimationSet(true);
                RotateAnimation rotateAnimation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation.setRepeatCount(Animation.INFINITE);
                rotateAnimation.setStartOffset(0);
                rotateAnimation.setDuration(2000);
                LinearInterpolator linearInterpolator = new LinearInterpolator();
                rotateAnimationSet.setInterpolator(linearInterpolator);
                rotateAnimationSet.addAnimation(rotateAnimation);
            }
            // Each listener receives this activity and works with its public fields.
            ocrButton = findViewById(R.id.ocr_btn);
            ocrButton.setOnClickListener(new OcrClickListener(this));
            imageSearchButton = findViewById(R.id.image_search);
            imageSearchButton.setOnClickListener(new ImageSearchClickListener(this));
            TextView doneButton = findViewById(R.id.save_crop);
            doneButton.setOnClickListener(new SaveCropClickListener(this));
            selectFileButton = findViewById(R.id.image_select_file);
            selectFileButton.setOnClickListener(new SelectFileClickListener(this));
            TextView settingButton = findViewById(R.id.crop_setting);
            settingButton.setOnClickListener(new CropSettingClickListener(this));
            TextView exitButton = findViewById(R.id.exit_crop);
            exitButton.setOnClickListener(new ExitCropClickListener(this));
            TextView confirmButton = findViewById(R.id.crop_confirm);
            confirmButton.setOnClickListener(new CropConfirmClickListener(this));

            //如果是固定比例模式则需要将图片搜索和文字搜索藏起来
            if (fixedShape) {
                findViewById(R.id.so_tai_ci).setVisibility(View.GONE);
                findViewById(R.id.crop_setting_container).setVisibility(View.GONE);
                findViewById(R.id.state_rotate).setVisibility(View.GONE);
                // Fixed-shape mode swaps these panels for the confirm row, which is otherwise left
                // as the layout defines it.
                confirmContainer.setVisibility(View.VISIBLE);

            }
        }

        // Both settings default to true; gestures stay on while at least one of zoom or rotate is
        // enabled.
        boolean enableZoom = engineStore.prefs.getBoolean("enableZoom", true);
        boolean enableRotate = engineStore.prefs.getBoolean("enableRotate", true);
        boolean enableGesture = enableRotate || enableZoom;
        cropImageView.setScaleEnabled(enableZoom);
        cropImageView.setRotateEnabled(enableRotate);

        cropImageView.setGestureEnabled(enableGesture);


        initEngines();

        boolean enabled = NetworkUtils.enabled;
        // Runs off the main thread, so onCreate does not wait for it.
        ThreadUtils.runInBackground(new MaintenanceTask(3));

        this.inputUri = intent.getParcelableExtra("crop.InputUri");
        this.inputUriString = this.inputUri != null ? this.inputUri.toString() : "";
        this.outputUri = intent.getParcelableExtra("crop.OutputUri");
        String compressionFormatName = intent.getStringExtra("crop.CompressionFormatName");
        Bitmap.CompressFormat compressionFormat = null;
        if (!TextUtils.isEmpty(compressionFormatName)) {
            // valueOf needs an exact Bitmap.CompressFormat constant name; any other text throws
            // IllegalArgumentException.
            compressionFormat = Bitmap.CompressFormat.valueOf(compressionFormatName);
        }

        this.compressFormat = compressionFormat == null ? DEFAULT_COMPRESS_FORMAT : compressionFormat;
        this.compressQuality = intent.getIntExtra("crop.CompressionQuality", 90);
        int[] allowedGestures = intent.getIntArrayExtra("crop.AllowedGestures");

        this.cropImageView.setMaxBitmapSize(intent.getIntExtra("crop.MaxBitmapSize", 0));
        this.cropImageView.setMaxScaleMultiplier(intent.getFloatExtra("crop.MaxScaleMultiplier", 10.0F));
        this.cropImageView.setImageToWrapCropBoundsAnimDuration(intent.getIntExtra("crop.ImageToCropBoundsAnimDuration", 500));
        this.overlayView.setFreestyleCropEnabled(intent.getBooleanExtra("crop.FreeStyleCrop", false));
        this.overlayView.setFixedShape(intent.getBooleanExtra("crop.fixedShape", false));
        this.overlayView.setDimmedColor(intent.getIntExtra("crop.DimmedLayerColor", this.getResources().getColor(R.color.crop_color_default_dimmed)));
        this.overlayView.setCircleDimmedLayer(intent.getBooleanExtra("crop.CircleDimmedLayer", false));
        this.overlayView.setShowCropFrame(intent.getBooleanExtra("crop.ShowCropFrame", true));
        this.overlayView.setCropFrameColor(intent.getIntExtra("crop.CropFrameColor", this.getResources().getColor(R.color.crop_color_default_crop_frame)));
        this.overlayView.setCropFrameStrokeWidth(intent.getIntExtra("crop.CropFrameStrokeWidth", this.getResources().getDimensionPixelSize(R.dimen.crop_default_crop_frame_stoke_width)));
        this.overlayView.setShowCropGrid(intent.getBooleanExtra("crop.ShowCropGrid", true));
        this.overlayView.setCropGridRowCount(intent.getIntExtra("crop.CropGridRowCount", 2));
        this.overlayView.setCropGridColumnCount(intent.getIntExtra("crop.CropGridColumnCount", 2));
        this.overlayView.setCropGridColor(intent.getIntExtra("crop.CropGridColor", this.getResources().getColor(R.color.crop_color_default_crop_grid)));
        this.overlayView.setCropGridStrokeWidth(intent.getIntExtra("crop.CropGridStrokeWidth", this.getResources().getDimensionPixelSize(R.dimen.crop_default_crop_grid_stoke_width)));

        // -1 marks a ratio that was not given; only values of 0 or more count.
        float aspectRatioX = intent.getFloatExtra("crop.AspectRatioX", -1.0F);
        float aspectRatioY = intent.getFloatExtra("crop.AspectRatioY", -1.0F);
        int aspectRationSelectedByDefault = intent.getIntExtra("crop.AspectRatioSelectedByDefault", 0);
        ArrayList<PositionedText> aspectRatioList = intent.getParcelableArrayListExtra("crop.AspectRatioOptions");
        // An explicit ratio wins over the preset list. Example: 4 and 3 give 1.333; 0 and 0 give
        // NaN, which becomes 0.
        if (aspectRatioX >= 0.0F && aspectRatioY >= 0.0F) {
            float targetAspectRatio = aspectRatioX / aspectRatioY;
            this.cropImageView.setTargetAspectRatio(Float.isNaN(targetAspectRatio) ? 0 : targetAspectRatio);
        } else if (aspectRatioList != null && aspectRationSelectedByDefault < aspectRatioList.size()) {
            float targetAspectRatio = aspectRatioList.get(aspectRationSelectedByDefault).offsetX / aspectRatioList.get(aspectRationSelectedByDefault).offsetY;
            this.cropImageView.setTargetAspectRatio(Float.isNaN(targetAspectRatio) ? 0 : targetAspectRatio);
        } else {
            // 0 is passed when neither an explicit ratio nor a usable preset is present.
            this.cropImageView.setTargetAspectRatio(0);
        }

        int maxSizeX = intent.getIntExtra("crop.MaxSizeX", 0);
        int maxSizeY = intent.getIntExtra("crop.MaxSizeY", 0);
        // Both limits must be positive; otherwise outputWidth and outputHeight stay 0 and the
        // result keeps the picture's own resolution.
        if (maxSizeX > 0 && maxSizeY > 0) {
            this.cropImageView.setMaxResultImageSizeX(maxSizeX);
            this.cropImageView.setMaxResultImageSizeY(maxSizeY);
            outputWidth = maxSizeX;
            outputHeight = maxSizeY;
        }

        // Both URIs are needed to load. Load success and load failure each return here, so the
        // picker below only opens when that pair is missing.
        if (this.inputUri != null && this.outputUri != null) {
            try {
                cropImageView.loadImage(inputUri, outputUri);
                return;
            } catch (Exception e) {
                ToastUtils.showThrottledResourceToast(R.string.img_load_fail_tip);
                return;
            }
        }
        // selectFileButton is only set when bottom controls are shown, so without them no picker
        // opens automatically.
        if (!intent.getBooleanExtra("crop.NoAutoPick", false) && selectFileButton != null) {
            ToastUtils.showThrottledToast(getString(R.string.select_pic_tip));
            selectFileButton.callOnClick();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // No data means there is nothing to load, for example when the picker is cancelled.
        if (data == null) {
            return;
        }
        // 10000 is the only request code this screen answers; other results are ignored.
        if (requestCode == 10000) {
            if (resultCode == RESULT_OK) {
                Uri uri = data.getData();
                if (uri != null) {
                    // Kept so inputUri and inputUriString can go back to the image that was loaded
                    // before if the new one fails.
                    Uri previousUri = inputUri;
                    inputUri = uri;
                    inputUriString = inputUri.toString();
                    if (cropImageView != null) {
                        try {
                            cropImageView.loadImage(inputUri, outputUri);
                        } catch (Exception e) {
                            e.printStackTrace();
                            inputUri = previousUri;
                            inputUriString = previousUri != null ? previousUri.toString() : "";
                            ToastUtils.showThrottledResourceToast(R.string.img_load_fail_tip);
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        if (cropImageView != null) {
            // These tasks are posted on cropImageView; removing them keeps pending wrap and zoom
            // steps from running after the screen stops.
            cropImageView.removeCallbacks(cropImageView.wrapCropBoundsTask);
            cropImageView.removeCallbacks(cropImageView.zoomImageTask);
        }
    }
}
