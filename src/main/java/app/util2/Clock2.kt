/*
 * Gathers unrelated helpers in one class that also serves as a ScriptCallback and ConfirmListener.
 * Its instance side only reacts to a received crop URI with a toast and forwards it. The companion
 * object holds state markers, resource attribute id arrays, two 64-entry encoding tables and
 * static utilities. The utilities keep no fields between calls and work on their arguments,
 * platform services and Aria's record store. A few of them call each other: logToFile writes to
 * the path from buildCrashLogPath, getIntSystemProperty narrows getLongSystemProperty, dpToPx
 * delegates to dpToPxScaled, and coroutineToString uses hexIdentityHash. Both interpolation
 * methods must let ParameterBlender.prepare run before fill, because prepare supplies the axis
 * count that fill and every branch depend on.
 */
package app.util2

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.RectF
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.os.Bundle
import android.os.Process
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.app.AppOpsManagerCompat
import androidx.core.graphics.ColorUtils
import androidx.core.util.ObjectsCompat
import com.alvaza.browser.launcher3.Launcher
import com.android.launcher3.LauncherFlags
import com.arialyy.aria.core.AriaConfig
import com.arialyy.aria.core.TaskRecord
import com.arialyy.aria.core.download.DownloadEntity
import com.arialyy.aria.orm.DbEntity
import com.arialyy.aria.util.ALog
import com.arialyy.aria.util.CommonUtil
import com.arialyy.aria.util.DbDataHelper
import com.arialyy.aria.util.DeleteDRecord
import com.arialyy.aria.util.FileUtil
import com.dahai.browser.R
import com.google.android.material.behavior.SwipeDismissBehavior
import com.google.android.material.color.MaterialColors
import com.google.android.material.resources.MaterialAttributes
import app.callback.ScriptCallback
import app.continuation.TaskContext
import app.continuation.TaskContinuation
import app.dispatch.DispatchedWrapper
import app.dispatch.SystemPropsHolder
import app.frames.CallFrame
import app.launcher.PermissionHelper
import app.model.BlendState
import app.popup.anim.ConfirmListener
import app.render.ParameterBlender
import app.state.StateMarker
import app.files.ToastUtils
import app.text.StringFormatter
import util.EditTextUtils
import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.reflect.KClass
import java.io.File
import java.io.FileWriter
import java.io.PrintWriter
import java.io.UnsupportedEncodingException
import java.math.BigInteger
import java.nio.charset.Charset
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Instances act only as callbacks; onUriReceived is the one callback with a body, while onStart
 * and onConfirm do nothing.
 */
class Clock2 : ScriptCallback, ConfirmListener {

  constructor() {
  }

  /**
   * The Int argument is ignored, so the instance is the same as one from the no-argument
   * constructor.
   */
  constructor(value: Int) {
  }

  /**
   * Configures the given behavior rather than storing it. Each Math.min(Math.max(0, x), 1) keeps a
   * fraction within 0..1, so the start fade distance becomes 0.1 and the end fade distance becomes
   * 0.6. The swipe direction is then set to 0.
   */
  constructor(behavior: SwipeDismissBehavior<*>) {
    behavior.setStartAlphaSwipeDistance(Math.min(Math.max(0.0f, 0.1f), 1.0f))
    behavior.setEndAlphaSwipeDistance(Math.min(Math.max(0.0f, 0.6f), 1.0f))
    behavior.setSwipeDirection(0)
  }

  /**
   * Shows the save_tip string resource with the URI's path as its argument before handing the URI
   * on; when Launcher.cropResultListener is null, only the toast appears.
   */
  override fun onUriReceived(uri: Uri) {
    ToastUtils.showResourceToast(R.string.save_tip, uri.path)
    // The confirmed crop goes back to the screen that opened the crop screen.
    Launcher.cropResultListener?.onUriReceived(uri)
  }

  override fun onStart() {
  }

  override fun onConfirm() {
  }

  companion object {

    /**
     * The five markers are created once, when the class is initialized, so every reader sees the
     * same instance for each name.
     */
    @JvmField
    val COMPLETING_ALREADY = StateMarker("COMPLETING_ALREADY")

    @JvmField
    val COMPLETING_WAITING_CHILDREN = StateMarker("COMPLETING_WAITING_CHILDREN")

    @JvmField
    val COMPLETING_RETRY = StateMarker("COMPLETING_RETRY")

    @JvmField
    val TOO_LATE_TO_CANCEL = StateMarker("TOO_LATE_TO_CANCEL")

    @JvmField
    val SEALED = StateMarker("SEALED")

    /**
     * Kotlin runs companion initializers in declaration order, so this runs after the five markers
     * above exist and before any array below is built, once per class initialization.
     */
    init {
      UtilInitializer()
    }

    /**
     * Stored as an IntArray of attribute ids in a fixed order. Any code that reads values by
     * position sees each id at its index, so inserting or reordering entries shifts every later
     * index.
     */
    @JvmField
    val TAB_LAYOUT_ATTRS = intArrayOf(
      R.attr.ntlBadgeBackground, R.attr.ntlBadgeCornerRadius,
      R.attr.ntlBadgeGravity, R.attr.ntlBadgeHeight,
      R.attr.ntlBadgeMarginLeft, R.attr.ntlBadgeMarginRight,
      R.attr.ntlBadgeMarginTop, R.attr.ntlBadgeMaxWidth,
      R.attr.ntlBadgeMinWidth, R.attr.ntlBadgePaddingLeftRight,
      R.attr.ntlBadgeSmallSize, R.attr.ntlBadgeTextColor,
      R.attr.ntlBadgeTextSize, R.attr.ntlBlurRadius,
      R.attr.ntlDefaultTabColor, R.attr.ntlDefaultTabColors,
      R.attr.ntlDividerColor, R.attr.ntlDividerColors,
      R.attr.ntlDividerPadding, R.attr.ntlDividerPaddingBottom,
      R.attr.ntlDividerPaddingLeft, R.attr.ntlDividerPaddingRight,
      R.attr.ntlDividerPaddingTop, R.attr.ntlDividerWidth,
      R.attr.ntlDownSampleFactor, R.attr.ntlDrawOrder,
      R.attr.ntlDrawablePadding, R.attr.ntlIconCrossFade,
      R.attr.ntlIconTint, R.attr.ntlIndicatorColor,
      R.attr.ntlIndicatorColors, R.attr.ntlIndicatorCornerRadius,
      R.attr.ntlIndicatorGravity, R.attr.ntlIndicatorHeight,
      R.attr.ntlIndicatorPaddingBottom, R.attr.ntlIndicatorPaddingTop,
      R.attr.ntlOverlayColor, R.attr.ntlSelectedTabColor,
      R.attr.ntlSelectedTabColors, R.attr.ntlShowDivider,
      R.attr.ntlShowIndicator, R.attr.ntlShowUnderline,
      R.attr.ntlTabBackground, R.attr.ntlTabColorBlendMode,
      R.attr.ntlTabDistributeEvenly, R.attr.ntlTabMode,
      R.attr.ntlTabOffset, R.attr.ntlTabPadding,
      R.attr.ntlTabPaddingBottom, R.attr.ntlTabPaddingLeft,
      R.attr.ntlTabPaddingRight, R.attr.ntlTabPaddingTop,
      R.attr.ntlTabSelectedCenter, R.attr.ntlTabViewLayoutId,
      R.attr.ntlTabViewTextOrImageViewId, R.attr.ntlTextAllCaps,
      R.attr.ntlTextSize, R.attr.ntlTextStyle,
      R.attr.ntlUnderlineColor, R.attr.ntlUnderlineGravity,
      R.attr.ntlUnderlineHeight, R.attr.ntlUnderlineInFront,
      R.attr.ntlUnderlinePaddingBottom, R.attr.ntlUnderlinePaddingTop
    )

    @JvmField
    val ORIENTATION_ATTRS = intArrayOf(android.R.attr.orientation)

    @JvmField
    val ICON_DISPLAY_ATTRS = intArrayOf(
      R.attr.centerVertically, R.attr.iconDisplay,
      R.attr.iconSizeOverride, R.attr.layoutHorizontal
    )

    @JvmField
    val CONTAINER_TYPE_ATTRS = intArrayOf(R.attr.containerType)

    @JvmField
    val VALUE_TEXT_ATTRS = intArrayOf(
      R.attr.textDefault, R.attr.textMax,
      R.attr.textMin, R.attr.textTitle,
      R.attr.textValue
    )

    @JvmField
    val CIRCLE_IMAGE_VIEW_ATTRS = intArrayOf(
      R.attr.civ_border_color, R.attr.civ_border_overlay,
      R.attr.civ_border_width, R.attr.civ_circle_background_color
    )

    @JvmField
    val COLOR_PANEL_VIEW_ATTRS = intArrayOf(
      R.attr.cpv_borderColor, R.attr.cpv_colorShape,
      R.attr.cpv_showOldColor
    )

    @JvmField
    val COLOR_PICKER_VIEW_ATTRS = intArrayOf(
      R.attr.cpv_alphaChannelText, R.attr.cpv_alphaChannelVisible,
      R.attr.cpv_borderColor, R.attr.cpv_sliderColor
    )

    @JvmField
    val MAX_EMPTY_SPACE_ATTRS = intArrayOf(R.attr.maxEmptySpace)

    @JvmField
    val LETTER_ATTRS = intArrayOf(R.attr.a, R.attr.b, R.attr.c)

    @JvmField
    val FOLDER_ICON_ATTRS = intArrayOf(
      R.attr.folderDotColor, R.attr.folderFillColor,
      R.attr.folderIconBorderColor
    )

    /**
     * The name attribute appears both here and in DEVICE_PROFILE_ATTRS, at a different index in
     * each.
     */
    @JvmField
    val GRID_DISPLAY_OPTION_ATTRS = intArrayOf(
      R.attr.dbFile, R.attr.defaultLayoutId,
      R.attr.demoModeLayoutId, R.attr.devicePaddingId,
      R.attr.isScalable, R.attr.name,
      R.attr.numAllAppsColumns, R.attr.numColumns,
      R.attr.numExtendedAllAppsColumns, R.attr.numExtendedHotseatIcons,
      R.attr.numFolderColumns, R.attr.numFolderRows,
      R.attr.numHotseatIcons, R.attr.numRows
    )

    @JvmField
    val DRAWABLE_ATTRS = intArrayOf(R.attr.drawableVisible, R.attr.drawable_size)

    @JvmField
    val INSETTABLE_LAYOUT_ATTRS = intArrayOf(R.attr.layout_ignoreInsets)

    @JvmField
    val SPINNER_ATTRS = intArrayOf(
      R.attr.arrowDrawable, R.attr.arrowTint,
      R.attr.backgroundSelector, R.attr.dropDownListPaddingBottom,
      R.attr.entries, R.attr.hideArrow,
      R.attr.popupTextAlignment, R.attr.textTint
    )

    @JvmField
    val PAGED_VIEW_ATTRS = intArrayOf(R.attr.pageIndicator)

    @JvmField
    val DEVICE_PROFILE_ATTRS = intArrayOf(
      R.attr.allAppsIconSize, R.attr.allAppsIconTextSize,
      R.attr.borderSpacingDps, R.attr.canBeDefault,
      R.attr.iconImageSize, R.attr.iconTextSize,
      R.attr.landscapeIconSize, R.attr.landscapeIconTextSize,
      R.attr.minCellHeightDps, R.attr.minCellWidthDps,
      R.attr.minHeightDps, R.attr.minWidthDps,
      R.attr.name
    )

    @JvmField
    val SCROLLBAR_ATTRS = intArrayOf(R.attr.canThumbDetach)

    /**
     * Holds the same ids in the same order as SEEK_BAR_PREFERENCE_ATTRS. In every array here that
     * mixes both kinds, the framework ids come before the app's own ids.
     */
    @JvmField
    val SEEK_BAR_ATTRS = intArrayOf(
      android.R.attr.layout, android.R.attr.max, R.attr.adjustable,
      R.attr.min, R.attr.seekBarIncrement,
      R.attr.showSeekBarValue, R.attr.updatesContinuously
    )

    @JvmField
    val SHADOW_IMAGE_ATTRS = intArrayOf(
      android.R.attr.src, android.R.attr.shadowColor, android.R.attr.elevation,
      R.attr.darkTintColor
    )

    @JvmField
    val SHADOW_INFO_ATTRS = intArrayOf(
      R.attr.ambientShadowBlur, R.attr.ambientShadowColor,
      R.attr.keyShadowBlur, R.attr.keyShadowColor,
      R.attr.keyShadowOffsetX, R.attr.keyShadowOffsetY
    )

    @JvmField
    val TAG_LAYOUT_ATTRS = intArrayOf(
      R.attr.tag_drawableRight, R.attr.tag_drawableVisible,
      R.attr.tag_layout_bg_color, R.attr.tag_layout_border_color,
      R.attr.tag_layout_border_radius, R.attr.tag_layout_border_width,
      R.attr.tag_layout_fit_num, R.attr.tag_layout_horizontal_interval,
      R.attr.tag_layout_horizontal_reverse, R.attr.tag_layout_mode,
      R.attr.tag_layout_press_feedback, R.attr.tag_layout_random_color,
      R.attr.tag_layout_shape, R.attr.tag_layout_vertical_interval,
      R.attr.tag_view_bg_color, R.attr.tag_view_bg_color_check,
      R.attr.tag_view_border_color, R.attr.tag_view_border_color_check,
      R.attr.tag_view_border_radius, R.attr.tag_view_border_width,
      R.attr.tag_view_horizontal_padding, R.attr.tag_view_icon_padding,
      R.attr.tag_view_text_color, R.attr.tag_view_text_color_check,
      R.attr.tag_view_text_size, R.attr.tag_view_vertical_padding
    )

    @JvmField
    val TAG_VIEW_ATTRS = intArrayOf(
      R.attr.tag_auto_check, R.attr.tag_bg_color,
      R.attr.tag_bg_color_check, R.attr.tag_border_color,
      R.attr.tag_border_color_check, R.attr.tag_border_radius,
      R.attr.tag_border_width, R.attr.tag_checked,
      R.attr.tag_gravity, R.attr.tag_horizontal_padding,
      R.attr.tag_icon, R.attr.tag_icon_change,
      R.attr.tag_icon_padding, R.attr.tag_mode,
      R.attr.tag_press_feedback, R.attr.tag_shape,
      R.attr.tag_text, R.attr.tag_text_check,
      R.attr.tag_text_color, R.attr.tag_text_color_check,
      R.attr.tag_text_size, R.attr.tag_vertical_padding
    )

    @JvmField
    val APP_ICON_SIZE_ATTRS = intArrayOf(R.attr.appIconSize)

    @JvmField
    val STACK_LAYOUT_ATTRS = intArrayOf(
      R.attr.bottomMarginTop, R.attr.itemMarginTop,
      R.attr.widthHeightRate, R.attr.yOffsetStep
    )

    @JvmField
    val CROP_OVERLAY_ATTRS = intArrayOf(
      R.attr.crop_aspect_ratio_x, R.attr.crop_aspect_ratio_y,
      R.attr.crop_circle_dimmed_layer, R.attr.crop_dimmed_color,
      R.attr.crop_frame_color, R.attr.crop_frame_stroke_size,
      R.attr.crop_grid_color, R.attr.crop_grid_column_count,
      R.attr.crop_grid_row_count, R.attr.crop_grid_stroke_size,
      R.attr.crop_show_frame, R.attr.crop_show_grid,
      R.attr.crop_show_oval_crop_frame
    )

    /**
     * base64Encode indexes this table with 6-bit values 0..63, so it must keep at least 64
     * entries.
     */
    @JvmField
    val BASE64_ALPHABET = byteArrayOf(
      65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88,
      89, 90, 97, 98, 99, 100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113, 114, 115, 116,
      117, 118, 119, 120, 121, 122, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 43, 47
    )

    /**
     * Has the same length and first 62 entries as BASE64_ALPHABET; only the last two bytes differ,
     * so only the 6-bit values 62 and 63 encode differently.
     */
    @JvmField
    val BASE64_URL_ALPHABET = byteArrayOf(
      65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88,
      89, 90, 97, 98, 99, 100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113, 114, 115, 116,
      117, 118, 119, 120, 121, 122, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 45, 95
    )

    @JvmField
    val COORDINATOR_LAYOUT_ATTRS = intArrayOf(R.attr.keylines, R.attr.statusBarBackground)

    @JvmField
    val COORDINATOR_LAYOUT_PARAMS_ATTRS = intArrayOf(
      android.R.attr.layout_gravity, R.attr.layout_anchor,
      R.attr.layout_anchorGravity, R.attr.layout_behavior,
      R.attr.layout_dodgeInsetEdges, R.attr.layout_insetEdge,
      R.attr.layout_keyline
    )

    @JvmField
    val BACKGROUND_STYLE_ATTRS = intArrayOf(
      android.R.attr.selectableItemBackground, R.attr.selectableItemBackground
    )

    /**
     * Holds the summary and dependents ids that SWITCH_PREFERENCE_ATTRS also has, but not the
     * switch text ids, so the app-side indexes differ between the two arrays.
     */
    @JvmField
    val CHECKBOX_PREFERENCE_ATTRS = intArrayOf(
      android.R.attr.summaryOn, android.R.attr.summaryOff, android.R.attr.disableDependentsState,
      R.attr.disableDependentsState, R.attr.summaryOff,
      R.attr.summaryOn
    )

    @JvmField
    val DIALOG_PREFERENCE_ATTRS = intArrayOf(
      android.R.attr.dialogTitle, android.R.attr.dialogMessage, android.R.attr.dialogIcon,
      android.R.attr.positiveButtonText, android.R.attr.negativeButtonText, android.R.attr.dialogLayout,
      R.attr.dialogIcon, R.attr.dialogLayout,
      R.attr.dialogMessage, R.attr.dialogTitle,
      R.attr.negativeButtonText, R.attr.positiveButtonText
    )

    @JvmField
    val EDIT_TEXT_PREFERENCE_ATTRS = intArrayOf(R.attr.useSimpleSummaryProvider)

    /**
     * Equals MULTI_SELECT_LIST_PREFERENCE_ATTRS with useSimpleSummaryProvider added at the end, so
     * the first four indexes line up between the two.
     */
    @JvmField
    val LIST_PREFERENCE_ATTRS = intArrayOf(
      android.R.attr.entries, android.R.attr.entryValues, R.attr.entries,
      R.attr.entryValues, R.attr.useSimpleSummaryProvider
    )

    @JvmField
    val MULTI_SELECT_LIST_PREFERENCE_ATTRS = intArrayOf(
      android.R.attr.entries, android.R.attr.entryValues, R.attr.entries,
      R.attr.entryValues
    )

    /**
     * Each of the 16 framework ids has an app-side counterpart later in the array. Four app ids
     * have none: allowDividerAbove, allowDividerBelow, enableCopying and isPreferenceVisible. That
     * makes 36 entries in all.
     */
    @JvmField
    val PREFERENCE_ATTRS = intArrayOf(
      android.R.attr.icon, android.R.attr.persistent, android.R.attr.enabled, android.R.attr.layout,
      android.R.attr.title, android.R.attr.selectable, android.R.attr.key, android.R.attr.summary,
      android.R.attr.order, android.R.attr.widgetLayout, android.R.attr.dependency,
      android.R.attr.defaultValue, android.R.attr.shouldDisableView, android.R.attr.fragment,
      android.R.attr.singleLineTitle, android.R.attr.iconSpaceReserved,
      R.attr.allowDividerAbove, R.attr.allowDividerBelow,
      R.attr.defaultValue, R.attr.dependency,
      R.attr.enableCopying, R.attr.enabled,
      R.attr.fragment, R.attr.icon,
      R.attr.iconSpaceReserved, R.attr.isPreferenceVisible,
      R.attr.key, R.attr.layout, R.attr.order,
      R.attr.persistent, R.attr.selectable,
      R.attr.shouldDisableView, R.attr.singleLineTitle,
      R.attr.summary, R.attr.title, R.attr.widgetLayout
    )

    @JvmField
    val PREFERENCE_FRAGMENT_ATTRS = intArrayOf(
      android.R.attr.layout, android.R.attr.divider, android.R.attr.dividerHeight,
      R.attr.allowDividerAfterLastItem
    )

    @JvmField
    val PREFERENCE_GROUP_ATTRS = intArrayOf(
      android.R.attr.orderingFromXml, R.attr.initialExpandedChildrenCount,
      R.attr.orderingFromXml
    )

    @JvmField
    val PREFERENCE_IMAGE_VIEW_ATTRS = intArrayOf(
      android.R.attr.maxWidth, android.R.attr.maxHeight, R.attr.maxHeight,
      R.attr.maxWidth
    )

    @JvmField
    val SEEK_BAR_PREFERENCE_ATTRS = intArrayOf(
      android.R.attr.layout, android.R.attr.max, R.attr.adjustable,
      R.attr.min, R.attr.seekBarIncrement,
      R.attr.showSeekBarValue, R.attr.updatesContinuously
    )

    /**
     * Holds identical entries in identical order to SWITCH_PREFERENCE_COMPAT_ATTRS.
     */
    @JvmField
    val SWITCH_PREFERENCE_ATTRS = intArrayOf(
      android.R.attr.summaryOn, android.R.attr.summaryOff, android.R.attr.disableDependentsState,
      android.R.attr.switchTextOn, android.R.attr.switchTextOff,
      R.attr.disableDependentsState, R.attr.summaryOff,
      R.attr.summaryOn, R.attr.switchTextOff,
      R.attr.switchTextOn
    )

    @JvmField
    val SWITCH_PREFERENCE_COMPAT_ATTRS = intArrayOf(
      android.R.attr.summaryOn, android.R.attr.summaryOff, android.R.attr.disableDependentsState,
      android.R.attr.switchTextOn, android.R.attr.switchTextOff,
      R.attr.disableDependentsState, R.attr.summaryOff,
      R.attr.summaryOn, R.attr.switchTextOff,
      R.attr.switchTextOn
    )

    // Moves a task's file and its per-thread part files to a new path and updates the stored records
    @JvmStatic
    fun updateTaskFilePath(oldPath: String, type: Int, newPath: String) {
      // Checked first so that a file is never renamed onto itself; the warning goes to the
      // RecordUtil tag and nothing in the store changes.
      if (oldPath == newPath) {
        ALog.w("RecordUtil",
          "\u4fee\u6539\u4efb\u52a1\u8bb0\u5f55\u5931\u8d25\uff0c\u65b0\u6587\u4ef6\u8def\u5f84\u548c\u65e7\u6587\u4ef6\u8def\u5f84\u4e00\u81f4")
        return
      }
      // Looks up the stored record by the old path and the task type; without a record there is
      // nothing to move.
      val record: TaskRecord? = DbDataHelper.getTaskRecord(oldPath, type)
      if (record == null) {
        /**
         * The warning is logged only when StringFormatter.isExistingPath(oldPath) holds; otherwise
         * the call returns silently.
         */
        if (StringFormatter.isExistingPath(oldPath)) {
          ALog.w("RecordUtil",
            "\u4fee\u6539\u4efb\u52a1\u8bb0\u5f55\u5931\u8d25\uff0c\u6587\u4ef6\u3010" + oldPath
              + "\u3011\u5bf9\u5e94\u7684\u4efb\u52a1\u8bb0\u5f55\u4e0d\u5b58\u5728")
        }
        return
      }
      // For a record with isBlock set, the file at oldPath stays where it is, and only the stored
      // paths and the part files below change. For other records, a missing old file is skipped,
      // and the record path is still rewritten.
      if (!record.isBlock) {
        val file = File(oldPath)
        if (file.exists()) {
          file.renameTo(File(newPath))
        }
      }
      // The record is saved with its new path before any thread record is touched.
      record.filePath = newPath
      record.update()
      val threadRecords = record.threadRecords
      // Each part file is named from the task path and the thread id. For example, oldPath
      // /d/a.zip with threadId 2 gives /d/a.zip.2.part, which moves to the same suffix under
      // newPath. Every thread record's taskKey becomes newPath, and all of them are saved in one
      // DbEntity.updateManyData call.
      if (threadRecords != null && !threadRecords.isEmpty()) {
        for (threadRecord in record.threadRecords) {
          threadRecord.taskKey = newPath
          val file = File(String.format("%s.%s.part", oldPath, Integer.valueOf(threadRecord.threadId)))
          if (file.exists()) {
            file.renameTo(File(String.format("%s.%s.part", newPath, Integer.valueOf(threadRecord.threadId))))
          }
        }
        DbEntity.updateManyData(record.threadRecords)
      }
    }

    @JvmStatic
    fun isNonReadMethod(method: String): Boolean {
      // The comparison is case-sensitive: only exact GET and HEAD count as reads, so get, POST or
      // an empty string all return true.
      return method != "GET" && method != "HEAD"
    }

    // Prepends a no-op animator spanning the longest child so the set lasts that long
    @JvmStatic
    fun playSetWithMaxDuration(set: AnimatorSet, list: ArrayList<Animator>) {
      // The filler lasts as long as the latest-ending child. For animators with (duration 300,
      // delay 100) and (duration 200, delay 0) it lasts 400 ms; an empty list gives a 0 ms filler.
      val size = list.size
      var maxDuration = 0L
      for (index in 0 until size) {
        val animator = list[index]
        val startDelay = animator.startDelay
        maxDuration = Math.max(maxDuration, animator.duration + startDelay)
      }
      // A ValueAnimator from 0 to 0 changes no value and only sets how long the set runs. It is
      // inserted at index 0 of the caller's own list, so that list grows by one.
      val filler: Animator = ValueAnimator.ofInt(0, 0)
      filler.duration = maxDuration
      list.add(0, filler)
      set.playTogether(list)
    }

    @JvmStatic
    fun dpToPx(dp: Float, metrics: DisplayMetrics): Int {
      // Same as scale 1: 10 dp on a screen with density 2 gives 20.
      return dpToPxScaled(dp, metrics, 1.0f)
    }

    @JvmStatic
    fun dpToPxScaled(dp: Float, metrics: DisplayMetrics, scale: Float): Int {
      // Negative dp returns -1 without conversion. Otherwise unit 1 (dip in TypedValue) converts
      // dp to pixels, the scale multiplies the pixels and Math.round rounds. For example, 10 dp at
      // density 2 with scale 1.5 gives 30.
      return if (dp < 0.0f) -1 else Math.round(TypedValue.applyDimension(1, dp, metrics) * scale)
    }

    @JvmStatic
    fun wrapResult(state: Any?): Result<Any?> {
      // A FailedState becomes a failed Result carrying its cause; any other value, null included,
      // becomes a success holding the value itself.
      return if (state is FailedState) {
        Result.failure<Any?>(state.cause)
      } else {
        Result.success(state)
      }
    }

    @JvmStatic
    fun regionMatchesIgnoreCase(thisOffset: Int, length: Int, sequence: CharSequence, other: String): Boolean {
      // A String goes to the library regionMatches with ignoreCase, which returns false when
      // either region runs past its text. Other sequences are compared by hand below under the
      // same bounds rules.
      if (sequence is String) {
        return sequence.regionMatches(thisOffset, other, 0, length, ignoreCase = true)
      }
      var offset = thisOffset
      var remaining = length
      val available = sequence.length - offset
      val otherAvailable = other.length
      // Offset and length must not be negative, the sequence must hold length chars from offset,
      // and other must hold length chars from index 0. For example, offset 2 with length 3 needs a
      // sequence of at least 5 chars and an other of at least 3. Length 0 with a valid offset
      // returns true.
      if (offset >= 0 && remaining >= 0 && available >= remaining && otherAvailable >= remaining) {
        var otherIndex = 0
        while (true) {
          if (remaining <= 0) {
            return true
          }
          val thisChar = sequence[offset]
          offset++
          val otherChar = other[otherIndex]
          otherIndex++
          if (thisChar != otherChar && Character.toUpperCase(thisChar) != Character.toUpperCase(otherChar)
            && Character.toLowerCase(thisChar) != Character.toLowerCase(otherChar)) {
            break
          }
          remaining--
        }
        return false
      }
      return false
    }

    @JvmStatic
    fun logToFile(msg: String?, exception: String?) {
      // Each entry is the timestamp, four spaces, then the message and exception text, then a
      // blank line. A null msg or exception prints as null through String.format.
      val text = String.format("\nmsg\u3010%s\u3011\nException\uff1a%s", msg, exception)
      val buffer = StringBuffer()
      val date = Date(System.currentTimeMillis())
      val entry = buffer.append(SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date))
        .append("    ").append(text).append("\n\n")
      var writer: PrintWriter? = null
      try {
        // buildCrashLogPath names the file by the current second, so calls within the same second
        // append to one file and later calls start a new one.
        val file = File(buildCrashLogPath())
        if (!file.exists()) {
          FileUtil.createFile(file)
        }
        // The FileWriter opens in append mode, so earlier entries stay. An Exception while
        // creating or writing is printed rather than thrown, and finally closes the writer only if
        // it was opened.
        val opened = PrintWriter(FileWriter(file.path, true))
        writer = opened
        opened.append(entry)
        opened.flush()
      } catch (e: Exception) {
        e.printStackTrace()
      } finally {
        writer?.close()
      }
    }

    @JvmStatic
    fun sendAccessibilityAnnouncement(eventType: Int, text: String?, view: View?) {
      // Does nothing when view is null or accessibility is off. The event is first filled from the
      // view via onInitializeAccessibilityEvent, and the text is appended only when it is neither
      // null nor empty.
      if (view != null && isAccessibilityEnabled(view.context)) {
        val event = AccessibilityEvent.obtain(eventType)
        view.onInitializeAccessibilityEvent(event)
        if (!TextUtils.isEmpty(text)) {
          event.text.add(text)
        }
        (view.context.getSystemService("accessibility") as AccessibilityManager).sendAccessibilityEvent(event)
      }
    }

    @JvmStatic
    fun sendStateEventToTest(context: Context, state: Int) {
      val sendEnabled = LauncherFlags.IS_RUNNING_IN_TEST_HARNESS
      var manager: AccessibilityManager? = null
      // The event is sent only when LauncherFlags.IS_RUNNING_IN_TEST_HARNESS is set and accessibility is enabled. Otherwise nothing
      // is sent or logged.
      if (sendEnabled) {
        val systemService = context.getSystemService("accessibility") as AccessibilityManager
        if (systemService.isEnabled) {
          manager = systemService
        }
      }
      if (manager == null) {
        return
      }
      // The event carries the state in a Bundle under the key state, the class name
      // TAPL_SWITCHED_TO_STATE and the app's package name. The state is logged under TaplTarget
      // only after sending.
      val bundle = Bundle()
      bundle.putInt("state", state)
      val event = AccessibilityEvent.obtain(16384)
      event.setClassName("TAPL_SWITCHED_TO_STATE")
      event.setParcelableData(bundle)
      event.setPackageName(context.applicationContext.packageName)
      manager.sendAccessibilityEvent(event)
      Log.d("TaplTarget", "sendStateEventToTest: $state")
    }

    @JvmStatic
    fun sha1Hex(text: String): String {
      // The text is encoded with the platform default charset, so the digest of non-ASCII text
      // depends on that charset.
      val bytes = text.toByteArray(Charset.defaultCharset())
      var digest: MessageDigest?
      try {
        digest = MessageDigest.getInstance("SHA-1")
      } catch (e: Exception) {
        e.printStackTrace()
        digest = null
      }
      val hash = digest!!.digest(bytes)
      // The format width is twice the byte count, which is 40 digits for a 20-byte SHA-1 digest,
      // with zero padding. That keeps leading zero bytes that the BigInteger conversion would
      // drop. BigInteger(1, hash) reads the digest as positive, and the hex is upper-cased with
      // the default locale.
      return String.format(StringFormatter.startBuilder("%0").append(hash.size * 2).append("x").toString(), BigInteger(1, hash))
        .uppercase(Locale.getDefault())
    }

    @JvmStatic
    fun jsonToString(value: Any?): String? {
      // Null in gives null out; a JSONObject and any other value both return their toString().
      if (value == null) {
        return null
      }
      if (value is JSONObject) {
        return value.toString()
      }
      return value.toString()
    }

    // Reads a long system property; rejects values that are not base-10 longs or fall outside the range
    @JvmStatic
    fun getLongSystemProperty(name: String, defaultValue: Long, minValue: Long, maxValue: Long): Long {
      // Starts from defaultValue. When the property is absent or reading it throws
      // SecurityException, the default is returned without being checked against the range.
      var value = defaultValue
      val cachedValue = SystemPropsHolder.CACHED_VALUE
      var property: String? = null
      try {
        property = System.getProperty(name)
      } catch (e: SecurityException) {
      }
      if (property != null) {
        val radixLimit = IntRange(2, 36).last
        if (!(10 <= radixLimit)) {
          throw IllegalArgumentException(StringFormatter.beginFormat("radix ", 10, " was not in valid range ")
            .append(IntRange(2, 36)).toString())
        }
        val length = property.length
        var parsed: Long? = null
        // Parses base 10 without throwing; every failure breaks out with parsed still null. Empty
        // text, a lone sign, a leading char below '0' other than + or -, and any non-digit all
        // fail.
        parse@ do {
          if (length == 0) {
            break@parse
          }
          val first = property[0]
          // Digits are accumulated as a negative number so that Long.MIN_VALUE, one step further
          // from zero than Long.MAX_VALUE, can be reached. A positive value's limit is the
          // negation of Long.MAX_VALUE.
          var limit = -9223372036854775807L
          val start: Int
          val negative: Boolean
          if (first < '0') {
            if (length == 1) {
              break@parse
            }
            if (first != '-') {
              if (first != '+') {
                break@parse
              }
              negative = false
            } else {
              limit = Long.MIN_VALUE
              negative = true
            }
            start = 1
          } else {
            start = 0
            negative = false
          }
          var result = 0L
          var limitBeforeMultiply = -256204778801521550L
          var index = start
          // Example: for -42, negative is set and start is 1; result goes 0, -4, -42, and parsed
          // stays -42. For 42, the same -42 is built and then negated to 42.
          while (index < length) {
            val digit = Character.digit(property[index].code, 10)
            if (digit < 0) {
              break@parse
            }
            // These checks reject the text before result * 10 or the digit subtraction could pass
            // the limit, so a number with too many digits fails instead of wrapping around.
            if (result < limitBeforeMultiply) {
              if (limitBeforeMultiply != -256204778801521550L) {
                break@parse
              }
              limitBeforeMultiply = limit / 10
              if (result < limitBeforeMultiply) {
                break@parse
              }
            }
            val multiplied = result * 10
            if (multiplied < limit + digit) {
              break@parse
            }
            result = multiplied - digit
            index++
          }
          parsed = if (negative) result else -result
        } while (false)
        // Unparseable text throws IllegalStateException naming both the property and its raw
        // value.
        if (parsed == null) {
          throw IllegalStateException("System property '$name' has unrecognized value '$property'")
        }
        value = parsed
        // The range is inclusive at both ends; a parsed value outside it throws rather than being
        // clamped.
        if (!(minValue <= value && value <= maxValue)) {
          throw IllegalStateException("System property '$name' should be in range $minValue..$maxValue, but is '$value'")
        }
      }
      return value
    }

    @JvmStatic
    fun getIntSystemProperty(name: String, defaultValue: Int, minValue: Int, maxValue: Int, defaultsMask: Int): Int {
      // Bit 4 of defaultsMask replaces minValue with 1, and bit 8 replaces maxValue with
      // Int.MAX_VALUE; mask 12 ignores both given bounds. Both bounds stay within Int, so a value
      // that passes the range check survives toInt unchanged.
      return getLongSystemProperty(
        name,
        defaultValue.toLong(),
        (if ((defaultsMask and 4) != 0) 1 else minValue).toLong(),
        (if ((defaultsMask and 8) != 0) Int.MAX_VALUE else maxValue).toLong()
      ).toInt()
    }

    @JvmStatic
    fun coroutineToString(continuation: TaskContinuation): String {
      val text: String
      // A DispatchedWrapper's own toString is used as is. Any other continuation gets its toString
      // plus @ and its identity hash in hex. If toString throws, the class name takes its place,
      // so a failing toString does not escape this method.
      if (continuation is DispatchedWrapper) {
        text = continuation.toString()
      } else {
        val result: Result<String> = try {
          Result.success(continuation.toString() + "@" + hexIdentityHash(continuation))
        } catch (e: Throwable) {
          Result.failure(e)
        }
        text = if (result.exceptionOrNull() != null) {
          continuation.javaClass.name + "@" + hexIdentityHash(continuation)
        } else {
          result.getOrThrow()
        }
      }
      return text
    }

    @JvmStatic
    fun parseJsonObject(text: String?): JSONObject? {
      // Null or empty text returns null without parsing. Malformed JSON prints its stack trace and
      // also returns null, so callers cannot tell the two cases apart.
      if (TextUtils.isEmpty(text)) {
        return null
      }
      try {
        return JSONObject(text)
      } catch (e: JSONException) {
        e.printStackTrace()
        return null
      }
    }

    @JvmStatic
    fun parseJsonArray(text: String?): List<JSONObject> {
      // Null, empty or malformed text gives Collections.emptyList(), which cannot be modified.
      val empty = TextUtils.isEmpty(text)
      var array: JSONArray? = null
      if (!empty) {
        try {
          array = JSONArray(text)
        } catch (e: JSONException) {
          e.printStackTrace()
        }
      }
      val list: List<JSONObject>
      if (array == null) {
        list = Collections.emptyList()
      } else {
        val objects = ArrayList<JSONObject>(array.length())
        list = objects
        var index = 0
        // Each element is read as a string and parsed again as an object, so an element that is
        // not a JSON object throws here. The loop then stops, and the list keeps only the objects
        // parsed before it. For example, [{}, 5, {}] yields one object.
        try {
          while (index < array.length()) {
            objects.add(JSONObject(array.getString(index)))
            index++
          }
        } catch (e: JSONException) {
          e.printStackTrace()
        }
      }
      return list
    }

    @JvmStatic
    fun <K, V> firstEntryMap(map: LinkedHashMap<K, V>): Map<K, V> {
      // Takes the first entry in insertion order; an empty map makes next() throw
      // NoSuchElementException. The result is an immutable single-entry map.
      val entry = map.entries.iterator().next()
      return Collections.singletonMap(entry.key, entry.value)
    }

    // Bounding box of x/y pairs, each coordinate rounded to one decimal
    @JvmStatic
    fun computeBounds(points: FloatArray): RectF {
      // Starts inverted, with +infinity at left and top and -infinity at right and bottom, so the
      // first point sets all four edges.
      val bounds = RectF(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.NEGATIVE_INFINITY,
        Float.NEGATIVE_INFINITY)
      var index = 1
      while (index < points.size) {
        // Rounds to one decimal: 1.26 becomes 12.6, rounds to 13, then becomes 1.3. Pairs start at
        // even indexes, so a trailing odd value is never read.
        var x = Math.round(points[index - 1] * 10.0f) / 10.0f
        var y = Math.round(points[index] * 10.0f) / 10.0f
        var left = bounds.left
        if (x < left) {
          left = x
        }
        bounds.left = left
        var top = bounds.top
        if (y < top) {
          top = y
        }
        bounds.top = top
        val right = bounds.right
        // Keeps the larger of x and the current right edge; the same pattern below keeps the
        // larger bottom.
        if (!(x > right)) {
          x = right
        }
        bounds.right = x
        val bottom = bounds.bottom
        if (!(y > bottom)) {
          y = bottom
        }
        bounds.bottom = y
        index += 2
      }
      // sort() swaps left with right and top with bottom wherever they are reversed.
      bounds.sort()
      return bounds
    }

    @JvmStatic
    fun findIntercepted(continuation: TaskContinuation, context: TaskContext, state: Any?): UndispatchedTask? {
      // Returns null unless continuation is a CallFrame and the context carries an element under
      // UndispatchedMarker.KEY.
      if (continuation !is CallFrame) {
        return null
      }
      if (context.get(UndispatchedMarker.KEY) == null) {
        return null
      }
      var frame: CallFrame = continuation
      var undispatched: UndispatchedTask?
      while (true) {
        if (frame !is DispatchedFrame) {
          val caller = frame.callerFrame()
          if (caller != null) {
            if (caller is UndispatchedTask) {
              undispatched = caller
              break
            }
            frame = caller
            continue
          }
        }
        undispatched = null
        break
      }
      if (undispatched != null) {
        Pair(context, state)
      }
      return undispatched
    }

    // Multilinear interpolation of a single value between the blended key points
    @JvmStatic
    fun evaluateBezierCurve(state: BlendState, blender: ParameterBlender, flags: BooleanArray, values: FloatArray): Float {
      // prepare must run first: it returns the number of blended axes, and fill then writes the
      // corner indices and per-axis weights into the state's arrays. With count axes, 2^count
      // values are read; for example, count 3 reads indices 0 to 7.
      val count = blender.prepare(state, flags)
      val indices = state.indices
      val weights = state.weights
      blender.fill(indices, weights, count)
      // With no axes, the single key value at indices[0] is returned as is.
      if (count <= 0) {
        return values[indices[0].toInt()]
      }
      // With one axis, the two end values are combined by weights[0] through
      // EditTextUtils.interpolate.
      if (count == 1) {
        val p0 = values[indices[0].toInt()]
        return EditTextUtils.interpolate(values[indices[1].toInt()], p0, weights[0], p0)
      }
      // With two axes, p2 to p3 are blended by t0 and weighted by t1; the p0 to p1 half goes
      // through StringFormatter.interpolateScaled with 1 - t1 as its weight.
      if (count == 2) {
        val p0 = values[indices[0].toInt()]
        val p1 = values[indices[1].toInt()]
        val p2 = values[indices[2].toInt()]
        val p3 = values[indices[3].toInt()]
        val t0 = weights[0]
        val t1 = weights[1]
        return ((p3 - p2) * t0 + p2) * t1 + StringFormatter.interpolateScaled(p1, p0, t0, p0, 1.0f - t1)
      }
      // With three axes, the two-axis expression is built twice, for p0..p3 and for p4..p7, and
      // the two results are mixed by t2.
      if (count == 3) {
        val p0 = values[indices[0].toInt()]
        val p1 = values[indices[1].toInt()]
        val p2 = values[indices[2].toInt()]
        val p3 = values[indices[3].toInt()]
        val p4 = values[indices[4].toInt()]
        val p5 = values[indices[5].toInt()]
        val p6 = values[indices[6].toInt()]
        val p7 = values[indices[7].toInt()]
        val t0 = weights[0]
        val t1 = weights[1]
        val t2 = weights[2]
        val inverseT1 = 1.0f - t1
        val lower = (((p3 - p2) * t0 + p2) * t1 + StringFormatter.interpolateScaled(p1, p0, t0, p0, inverseT1)) * (1.0f - t2)
        return (((p7 - p6) * t0 + p6) * t1 + StringFormatter.interpolateScaled(p5, p4, t0, p4, inverseT1)) * t2 + lower
      }
      // With four axes, the three-axis step is built for p0..p7 and for p8..p15, and the two are
      // mixed by t3.
      if (count == 4) {
        val p0 = values[indices[0].toInt()]
        val p1 = values[indices[1].toInt()]
        val p2 = values[indices[2].toInt()]
        val p3 = values[indices[3].toInt()]
        val p4 = values[indices[4].toInt()]
        val p5 = values[indices[5].toInt()]
        val p6 = values[indices[6].toInt()]
        val p7 = values[indices[7].toInt()]
        val p8 = values[indices[8].toInt()]
        val p9 = values[indices[9].toInt()]
        val p10 = values[indices[10].toInt()]
        val p11 = values[indices[11].toInt()]
        val p12 = values[indices[12].toInt()]
        val p13 = values[indices[13].toInt()]
        val p14 = values[indices[14].toInt()]
        val p15 = values[indices[15].toInt()]
        val t0 = weights[0]
        val t1 = weights[1]
        val t2 = weights[2]
        val t3 = weights[3]
        val inverseT2 = 1.0f - t2
        val inverseT1 = 1.0f - t1
        val partA = (((p3 - p2) * t0 + p2) * t1 + StringFormatter.interpolateScaled(p1, p0, t0, p0, inverseT1)) * inverseT2
        val partB = ((((p7 - p6) * t0 + p6) * t1 + StringFormatter.interpolateScaled(p5, p4, t0, p4, inverseT1)) * t2 + partA) * (1.0f - t3)
        val partC = (((p11 - p10) * t0 + p10) * t1 + StringFormatter.interpolateScaled(p9, p8, t0, p8, inverseT1)) * inverseT2
        return ((((p15 - p14) * t0 + p14) * t1 + StringFormatter.interpolateScaled(p13, p12, t0, p12, inverseT1)) * t2 + partC) * t3 + partB
      }
      // General case: bit i of a corner index picks weights[i] when set and 1 - weights[i] when
      // clear, so each corner weight is a product over all axes. With two axes and weights 0.25
      // and 0.5, corners 0 to 3 get 0.375, 0.125, 0.375 and 0.125, which sum to 1.
      val corners = 1 shl count
      val cornerWeights = FloatArray(corners)
      for (corner in 0 until corners) {
        var bits = corner
        var weight = 1.0f
        for (axis in 0 until count) {
          weight *= if (bits % 2 == 0) 1.0f - weights[axis] else weights[axis]
          bits /= 2
        }
        cornerWeights[corner] = weight
      }
      val cornerValues = FloatArray(corners)
      for (corner in 0 until corners) {
        cornerValues[corner] = values[indices[corner].toInt()]
      }
      var sum = 0.0f
      for (corner in 0 until corners) {
        sum += cornerWeights[corner] * cornerValues[corner]
      }
      return sum
    }

    // Multilinear interpolation of x/y point arrays between the blended key shapes
    @JvmStatic
    fun evaluateBezierArrays(state: BlendState, blender: ParameterBlender, flags: BooleanArray, pointCount: Int,
                             shapes: ArrayList<*>, out: FloatArray) {
      // Uses the same prepare-then-fill order as evaluateBezierCurve. Each shape is a FloatArray
      // of x/y pairs, and 2 * pointCount floats are read from every chosen shape and written into
      // out from index 0. Both out and each shape therefore need at least that many floats.
      val count = blender.prepare(state, flags)
      val indices = state.indices
      val weights = state.weights
      blender.fill(indices, weights, count)
      val total = pointCount * 2
      var src = 0
      // With zero axes, control falls through to the arraycopy at the end, which copies the shape
      // at indices[0] unchanged.
      if (count > 0) {
        // With one axis, out = (1 - t0) * shape0 + t0 * shape1 for x and y alike; t0 = 0.25 with
        // values 0 and 8 gives 2.
        if (count == 1) {
          val source0 = shapes[indices[0].toInt()] as FloatArray
          val source1 = shapes[indices[1].toInt()] as FloatArray
          val t0 = weights[0]
          val u0 = 1.0f - t0
          var dst = 0
          while (src < total) {
            out[dst] = source0[src] * u0 + source1[src] * t0
            src++
            out[dst + 1] = source0[src] * u0 + source1[src] * t0
            src++
            dst += 2
          }
          return
        }
        if (count == 2) {
          val source0 = shapes[indices[0].toInt()] as FloatArray
          val source1 = shapes[indices[1].toInt()] as FloatArray
          val source2 = shapes[indices[2].toInt()] as FloatArray
          val source3 = shapes[indices[3].toInt()] as FloatArray
          val t0 = weights[0]
          val t1 = weights[1]
          val u0 = 1.0f - t0
          val u1 = 1.0f - t1
          // The corner weights follow the bit order of the general case: w1 uses t0 because bit 0
          // of corner 1 is set, and w2 uses t1 because bit 1 of corner 2 is set.
          val w0 = u1 * u0
          val w1 = u1 * t0
          val w2 = t1 * u0
          val w3 = t1 * t0
          var dst = 0
          while (src < total) {
            out[dst] = source0[src] * w0 + source1[src] * w1 + source2[src] * w2 + source3[src] * w3
            src++
            out[dst + 1] = source0[src] * w0 + source1[src] * w1 + source2[src] * w2 + source3[src] * w3
            src++
            dst += 2
          }
          return
        }
        if (count == 3) {
          val source0 = shapes[indices[0].toInt()] as FloatArray
          val source1 = shapes[indices[1].toInt()] as FloatArray
          val source2 = shapes[indices[2].toInt()] as FloatArray
          val source3 = shapes[indices[3].toInt()] as FloatArray
          val source4 = shapes[indices[4].toInt()] as FloatArray
          val source5 = shapes[indices[5].toInt()] as FloatArray
          val source6 = shapes[indices[6].toInt()] as FloatArray
          val source7 = shapes[indices[7].toInt()] as FloatArray
          val t0 = weights[0]
          val t1 = weights[1]
          val t2 = weights[2]
          val u0 = 1.0f - t0
          val u1 = 1.0f - t1
          val u2 = 1.0f - t2
          // Each pairN fixes the t2 and t1 factors, and multiplying by u0 or t0 completes the
          // weight of corners 2N and 2N+1.
          val pair0 = u2 * u1
          val w0 = pair0 * u0
          val w1 = pair0 * t0
          val pair1 = u2 * t1
          val w2 = pair1 * u0
          val w3 = pair1 * t0
          val pair2 = u1 * t2
          val w4 = pair2 * u0
          val w5 = pair2 * t0
          val pair3 = t2 * t1
          val w6 = pair3 * u0
          val w7 = pair3 * t0
          var dst = 0
          while (src < total) {
            out[dst] = source0[src] * w0 + source1[src] * w1 + source2[src] * w2 + source3[src] * w3 +
              source4[src] * w4 + source5[src] * w5 + source6[src] * w6 + source7[src] * w7
            src++
            out[dst + 1] = source0[src] * w0 + source1[src] * w1 + source2[src] * w2 + source3[src] * w3 +
              source4[src] * w4 + source5[src] * w5 + source6[src] * w6 + source7[src] * w7
            src++
            dst += 2
          }
          return
        }
        if (count == 4) {
          val source0 = shapes[indices[0].toInt()] as FloatArray
          val source1 = shapes[indices[1].toInt()] as FloatArray
          val source2 = shapes[indices[2].toInt()] as FloatArray
          val source3 = shapes[indices[3].toInt()] as FloatArray
          val source4 = shapes[indices[4].toInt()] as FloatArray
          val source5 = shapes[indices[5].toInt()] as FloatArray
          val source6 = shapes[indices[6].toInt()] as FloatArray
          val source7 = shapes[indices[7].toInt()] as FloatArray
          val source8 = shapes[indices[8].toInt()] as FloatArray
          val source9 = shapes[indices[9].toInt()] as FloatArray
          val source10 = shapes[indices[10].toInt()] as FloatArray
          val source11 = shapes[indices[11].toInt()] as FloatArray
          val source12 = shapes[indices[12].toInt()] as FloatArray
          val source13 = shapes[indices[13].toInt()] as FloatArray
          val source14 = shapes[indices[14].toInt()] as FloatArray
          val source15 = shapes[indices[15].toInt()] as FloatArray
          val t0 = weights[0]
          val t1 = weights[1]
          val t2 = weights[2]
          val t3 = weights[3]
          val u0 = 1.0f - t0
          val u1 = 1.0f - t1
          val u2 = 1.0f - t2
          val u3 = 1.0f - t3
          // Each pair fixes the t3 and t2 factors, each triple adds the t1 factor, and each w adds
          // t0. Corner k therefore gets the product its bits select, and the sixteen weights
          // always sum to 1.
          val pair0 = u3 * u2
          val triple0 = pair0 * u1
          val w0 = triple0 * u0
          val w1 = triple0 * t0
          val triple1 = pair0 * t1
          val w2 = triple1 * u0
          val w3 = triple1 * t0
          val pair1 = u3 * t2
          val triple2 = pair1 * u1
          val w4 = triple2 * u0
          val w5 = triple2 * t0
          val triple3 = pair1 * t1
          val w6 = triple3 * u0
          val w7 = triple3 * t0
          val pair2 = u2 * t3
          val triple4 = pair2 * u1
          val w8 = triple4 * u0
          val w9 = triple4 * t0
          val triple5 = pair2 * t1
          val w10 = triple5 * u0
          val w11 = triple5 * t0
          val pair3 = t3 * t2
          val triple6 = u1 * pair3
          val w12 = triple6 * u0
          val w13 = triple6 * t0
          val triple7 = pair3 * t1
          val w14 = u0 * triple7
          val w15 = triple7 * t0
          var dst = 0
          while (src < total) {
            out[dst] = source0[src] * w0 + source1[src] * w1 + source2[src] * w2 + source3[src] * w3 +
              source4[src] * w4 + source5[src] * w5 + source6[src] * w6 + source7[src] * w7 +
              source8[src] * w8 + source9[src] * w9 + source10[src] * w10 + source11[src] * w11 +
              source12[src] * w12 + source13[src] * w13 + source14[src] * w14 + source15[src] * w15
            src++
            out[dst + 1] = source0[src] * w0 + source1[src] * w1 + source2[src] * w2 + source3[src] * w3 +
              source4[src] * w4 + source5[src] * w5 + source6[src] * w6 + source7[src] * w7 +
              source8[src] * w8 + source9[src] * w9 + source10[src] * w10 + source11[src] * w11 +
              source12[src] * w12 + source13[src] * w13 + source14[src] * w14 + source15[src] * w15
            src++
            dst += 2
          }
          return
        }
        // With five or more axes, weights follow the bit rule, then each x at an even index and
        // the y just after it are summed over all corners.
        val corners = 1 shl count
        val cornerWeights = FloatArray(corners)
        for (corner in 0 until corners) {
          var weight = 1.0f
          var bits = corner
          for (axis in 0 until count) {
            weight *= if (bits % 2 == 0) 1.0f - weights[axis] else weights[axis]
            bits /= 2
          }
          cornerWeights[corner] = weight
        }
        val sources = arrayOfNulls<FloatArray>(corners)
        for (corner in 0 until corners) {
          sources[corner] = shapes[indices[corner].toInt()] as FloatArray
        }
        var index = 0
        var dst = 0
        while (index < total) {
          val next = index + 1
          var x = 0.0f
          var y = 0.0f
          for (corner in 0 until corners) {
            val weight = cornerWeights[corner]
            val source = sources[corner]!!
            x += source[index] * weight
            y += weight * source[next]
          }
          index += 2
          out[dst] = x
          out[dst + 1] = y
          dst += 2
        }
        return
      }
      // Copies exactly 2 * pointCount floats, so the source shape must hold at least that many.
      System.arraycopy(shapes[indices[0].toInt()] as FloatArray, 0, out, 0, total)
    }

    @JvmStatic
    fun blendColors(color1: Int, ratio: Float, color2: Int): Int {
      // ratio weights color1, and 1 - ratio weights color2, channel by channel; ratio 0.25 with
      // red 200 in color1 and red 0 in color2 gives 50. toInt truncates each channel, and
      // Color.rgb makes the result opaque, so both input alphas are dropped.
      val inverse = 1.0f - ratio
      val red = Color.red(color2) * inverse + Color.red(color1) * ratio
      val green = Color.green(color2) * inverse + Color.green(color1) * ratio
      val blue = Color.blue(color2) * inverse + Color.blue(color1) * ratio
      return Color.rgb(red.toInt(), green.toInt(), blue.toInt())
    }

    @JvmStatic
    fun randomRangeEmptyMessage(from: Number, until: Number): String {
      // Builds the message for an empty half-open range: from 5 and until 5 give Random range is
      // empty: [5, 5).
      return "Random range is empty: [$from, $until)."
    }

    // Returns 0 when granted, -1 when the permission is denied, -2 when the app op is denied
    @JvmStatic
    fun checkAppOpPermission(context: Context, permission: String): Int {
      // The permission is checked for this process's own pid and uid; a result of -1
      // (PackageManager.PERMISSION_DENIED) leaves result at -1.
      val myPid = Process.myPid()
      val myUid = Process.myUid()
      var packageName: String? = context.packageName
      val checkPermission = context.checkPermission(permission, myPid, myUid)
      var result = -1
      if (checkPermission != -1) {
        // A permission with no matching app op counts as granted on the permission check alone and
        // returns 0.
        val op = AppOpsManagerCompat.permissionToOp(permission)
        if (op != null) {
          // When the context gives no package name, the first package for this uid is used; if the
          // uid has no packages, the method returns -1.
          if (packageName == null) {
            val packagesForUid = context.packageManager.getPackagesForUid(myUid)
            if (packagesForUid == null || packagesForUid.size <= 0) {
              return result
            }
            packageName = packagesForUid[0]
          }
          val currentUid = Process.myUid()
          val currentPackage = context.packageName
          val mode: Int
          // In the branch where the uid and package are this app's own, Android Q and later check
          // the op for the calling uid first. Only when that gives 0 is it checked again for this
          // uid and PermissionHelper's op package name. Otherwise, and before Q,
          // noteProxyOpNoThrow is used for packageName.
          if (currentUid == myUid && ObjectsCompat.equals(currentPackage, packageName)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
              val manager = PermissionHelper.getAppOps(context)
              var checked = PermissionHelper.checkOp(manager, op, Binder.getCallingUid(), packageName)
              if (checked == 0) {
                checked = PermissionHelper.checkOp(manager, op, myUid, PermissionHelper.opPackageName(context))
              }
              mode = checked
            } else {
              mode = AppOpsManagerCompat.noteProxyOpNoThrow(context, op, packageName!!)
            }
          } else {
            mode = AppOpsManagerCompat.noteProxyOpNoThrow(context, op, packageName!!)
          }
          // Any mode other than 0 counts as app-op denial and returns -2, even though the
          // permission itself is granted.
          if (mode != 0) {
            return -2
          }
        }
        result = 0
      }
      return result
    }

    @JvmStatic
    fun hideKeyboard(context: Context?, text: EditText?) {
      // Does nothing when either argument is null; the keyboard is hidden for the window that the
      // text field's token belongs to.
      if (context != null && text != null) {
        (context.getSystemService("input_method") as InputMethodManager)
          .hideSoftInputFromWindow(text.windowToken, 0)
      }
    }

    @JvmStatic
    fun withAlpha(color: Int, alpha: Int): Int {
      // Scales the existing alpha instead of replacing it. alpha 128 on an opaque color gives 128,
      // and on a color whose alpha is 128 it gives 128 * 128 / 255 = 64 by integer division.
      return ColorUtils.setAlphaComponent(color, Color.alpha(color) * alpha / 255)
    }

    @JvmStatic
    fun deleteDownloadRecord(path: String?, type: Int, removeFile: Boolean) {
      // Only types 1, 3, 9 and 12 are handled; any other type returns without checks.
      if (type == 1 || type == 3 || type == 9 || type == 12) {
        val records = DeleteDRecord.getInstance()
        // An empty or null path throws NullPointerException, and a path not starting with / throws
        // IllegalArgumentException, both before the database is queried.
        if (TextUtils.isEmpty(path)) {
          throw NullPointerException("@t0:wNXtCi: \u5220\u9664\u8bb0\u5f55\u5931\u8d25\uff0c\u6587\u4ef6\u8def\u5f84\u4e3a\u7a7a")
        }
        if (!path!!.startsWith("/")) {
          throw IllegalArgumentException(String.format("\u6587\u4ef6\u8def\u5f84\u9519\u8bef\uff0cfilePath\uff1a%s",
            path))
        }
        // Only the first DownloadEntity whose downloadPath equals path is deleted, with removeFile
        // passed through. When none matches, an error is logged under DeleteDRecord's class name
        // and nothing else happens.
        val entity = DbEntity.findFirst(DownloadEntity::class.java, "downloadPath=?", path)
        if (entity == null) {
          ALog.e(CommonUtil.getClassName(records),
            "\u5220\u9664\u4e0b\u8f7d\u8bb0\u5f55\u5931\u8d25\uff0c\u6ca1\u6709\u5728\u6570\u636e\u5e93\u4e2d\u627e\u5230\u5bf9\u5e94\u7684\u5b9e\u4f53\u6587\u4ef6\uff0cfilePath\uff1a"
              + path)
        } else {
          records.deleteRecord(entity, removeFile, true)
        }
      }
    }

    @JvmStatic
    fun base64Encode(data: ByteArray, alphabet: ByteArray): String {
      // The output has four bytes for each started three-byte group, so 4 input bytes give (4 + 2)
      // / 3 * 4 = 8. Every full group up to fullEnd becomes four 6-bit indexes into alphabet.
      val output = ByteArray((data.size + 2) / 3 * 4)
      val fullEnd = data.size - data.size % 3
      var dst = 0
      var src = 0
      while (src < fullEnd) {
        // The and 0xff removes sign extension, so a byte of -1 (0xff) gives index 63 for its top
        // six bits.
        output[dst++] = alphabet[(data[src].toInt() and 0xff) shr 2]
        output[dst++] = alphabet[((data[src].toInt() and 3) shl 4) or ((data[src + 1].toInt() and 0xff) shr 4)]
        output[dst++] = alphabet[((data[src + 1].toInt() and 0xf) shl 2) or ((data[src + 2].toInt() and 0xff) shr 6)]
        output[dst++] = alphabet[data[src + 2].toInt() and 0x3f]
        src += 3
      }
      val remainder = data.size % 3
      // One leftover byte yields two indexes and two padding bytes of 61. Two leftover bytes yield
      // three indexes and one padding byte. No leftover adds nothing.
      if (remainder != 1) {
        if (remainder == 2) {
          output[dst++] = alphabet[(data[fullEnd].toInt() and 0xff) shr 2]
          output[dst++] = alphabet[((data[fullEnd + 1].toInt() and 0xff) shr 4) or ((data[fullEnd].toInt() and 3) shl 4)]
          output[dst] = alphabet[(data[fullEnd + 1].toInt() and 0xf) shl 2]
          output[dst + 1] = 61
        }
      } else {
        output[dst++] = alphabet[(data[fullEnd].toInt() and 0xff) shr 2]
        output[dst++] = alphabet[(data[fullEnd].toInt() and 3) shl 4]
        output[dst] = 61
        output[dst + 1] = 61
      }
      try {
        return String(output, charset("US-ASCII"))
      } catch (e: UnsupportedEncodingException) {
        throw AssertionError(e)
      }
    }

    @JvmStatic
    fun getStyledColor(attr: Int, view: View): Int {
      // The view's canonical class name only appears in the error MaterialColors raises when attr
      // does not resolve in the view's theme.
      return MaterialColors.getColor(view.context, attr, view.javaClass.canonicalName)
    }

    @JvmStatic
    fun getThemeAttrData(context: Context, attr: Int, defaultValue: Int): Int {
      // Returns the raw data of the resolved TypedValue, or defaultValue when the theme does not
      // define the attribute.
      val value = MaterialAttributes.resolve(context, attr)
      if (value != null) {
        return value.data
      }
      return defaultValue
    }

    // Corners followed by edge midpoints of the rect, as x/y pairs
    @JvmStatic
    fun rectToPoints(rect: RectF): FloatArray {
      // Builds eight points as x/y pairs: the corners top-left, top-right, bottom-right and
      // bottom-left, then the midpoints of the top, right, bottom and left edges. For rect (0, 0,
      // 10, 20), the midpoints are (5, 0), (10, 10), (5, 20) and (0, 10).
      val points = FloatArray(16)
      val left = rect.left
      points[0] = left
      val top = rect.top
      points[1] = top
      val right = rect.right
      points[2] = right
      points[3] = top
      points[4] = right
      val bottom = rect.bottom
      points[5] = bottom
      points[6] = left
      points[7] = bottom
      points[8] = rect.width() / 2.0f + rect.left
      points[9] = rect.top
      points[10] = rect.right
      points[11] = rect.height() / 2.0f + rect.top
      val halfWidth = rect.width() / 2.0f
      val currentLeft = rect.left
      points[12] = halfWidth + currentLeft
      points[13] = rect.bottom
      points[14] = currentLeft
      points[15] = rect.height() / 2.0f + rect.top
      return points
    }

    @JvmStatic
    fun hexIdentityHash(value: Any?): String {
      // Uses identityHashCode, so an overridden hashCode has no effect; null gives 0, which prints
      // as 0.
      return Integer.toHexString(System.identityHashCode(value))
    }

    // Java class of the KClass, boxed for primitives
    @JvmStatic
    fun getJavaClass(kClass: KClass<*>): Class<*> {
      // The cast requires a class-based KClass. A primitive class such as int is swapped for its
      // box, so Int::class gives java.lang.Integer, while any non-primitive class is returned
      // unchanged.
      var jClass: Class<*> = (kClass as ClassBasedDeclarationContainer).jClass
      if (!jClass.isPrimitive) {
        return jClass
      }
      when (jClass.name) {
        "double" -> jClass = java.lang.Double::class.java
        "int" -> jClass = java.lang.Integer::class.java
        "byte" -> jClass = java.lang.Byte::class.java
        "char" -> jClass = java.lang.Character::class.java
        "long" -> jClass = java.lang.Long::class.java
        "void" -> jClass = java.lang.Void::class.java
        "boolean" -> jClass = java.lang.Boolean::class.java
        "float" -> jClass = java.lang.Float::class.java
        "short" -> jClass = java.lang.Short::class.java
        else -> {
        }
      }
      return jClass
    }

    @JvmStatic
    fun buildCrashLogPath(): String {
      // The path is the app path from Aria's configured app, then log/AriaCrash_ plus the current
      // time to the second, then .log. No separator is added after the app path. The file is
      // created before the path is returned.
      val args = arrayOfNulls<Any>(2)
      args[0] = CommonUtil.getAppPath(AriaConfig.getInstance().getAPP())
      val date = Date(System.currentTimeMillis())
      args[1] = SimpleDateFormat("yyyy-MM-dd_HH_mm_ss").format(date)
      val path = String.format("%slog/AriaCrash_%s.log", *args)
      FileUtil.createFile(path)
      return path
    }

    @JvmStatic
    fun findToolbarTextView(toolbar: Toolbar, text: CharSequence?): TextView? {
      // Only direct children are checked, in child order, and the first TextView whose text equals
      // text is returned; TextUtils.equals compares the contents.
      var index = 0
      while (index < toolbar.childCount) {
        val child = toolbar.getChildAt(index)
        if (child is TextView) {
          if (TextUtils.equals(child.text, text)) {
            return child
          }
        }
        index++
      }
      return null
    }

    @JvmStatic
    fun millisNow(): Long {
      // Derived from nanoTime rather than the wall clock, so only differences between calls are
      // meaningful; 1,500,000 ns becomes 1 ms by integer division.
      return System.nanoTime() / 1000000L
    }

    @JvmStatic
    fun handleCoroutineException(context: TaskContext, exception: Throwable) {
      var error = exception
      try {
        // An ErrorHandler found in the context takes the exception, and the call ends when the
        // handler returns normally. With no handler, the error goes to FallbackErrorHandler after
        // the try.
        val handler = context.get(ErrorHandler.Key)
        if (handler != null) {
          handler.handleException(context, error)
          return
        }
      } catch (e: Throwable) {
        // If the handler throws a different exception, that exception is wrapped and given to the
        // fallback. The wrapper also carries the original error as a suppressed exception. If the handler
        // rethrows the original itself, the original goes to the fallback unwrapped.
        if (error !== e) {
          val wrapped = RuntimeException("Exception while trying to handle coroutine exception", e)
          wrapped.addSuppressed(error)
          error = wrapped
        }
        FallbackErrorHandler.handle(context, error)
        return
      }
      FallbackErrorHandler.handle(context, error)
    }

    // Builds a script that hides every element matching the given CSS selectors
    @JvmStatic
    fun buildHideElementsScript(selectors: List<String>?): String {
      if (selectors != null && !selectors.isEmpty()) {
        val builder = StringBuilder("(function(){")
        for (selector in selectors) {
          // Backslashes are doubled before quotes are escaped, so the backslash added for a quote
          // is not doubled again. For example, a'b becomes a\'b in the script, which JavaScript
          // reads back as a'b.
          val escaped = selector.replace("\\", "\\\\").replace("'", "\\'")
          builder.append("var n=document.querySelectorAll('")
          builder.append(escaped)
          builder.append("');")
          // Each selector gets its own querySelectorAll and loop, all inside one immediately
          // invoked function, so its variables stay local to it. Both display and visibility are
          // set on every match.
          builder.append("for(var i=0;i<n.length;i++){n[i].style.display='none';n[i].style.visibility='hidden';}")
        }
        return builder.append("})();").toString()
      }
      // A null or empty list gives an empty string rather than an empty function.
      return ""
    }

    @JvmStatic
    fun isAccessibilityEnabled(context: Context): Boolean {
      return (context.getSystemService("accessibility") as AccessibilityManager).isEnabled
    }

    @JvmStatic
    fun isFromSource(event: MotionEvent, source: Int): Boolean {
      // True only when every bit of source is set in the event's source; source 0 always matches.
      return (event.source and source) == source
    }

    @JvmStatic
    fun compositeColor(background: Int, alpha: Float, foreground: Int): Int {
      // alpha scales the foreground's own alpha with rounding: foreground alpha 200 and alpha 0.5
      // give 100. That color is then composited over background.
      return ColorUtils.compositeColors(ColorUtils.setAlphaComponent(foreground, Math.round(Color.alpha(foreground) * alpha)), background)
    }

    // Hash map capacity that holds the expected size without rehashing
    @JvmStatic
    fun growCapacity(expectedSize: Int): Int {
      // Inverts the 0.75 load factor: 12 gives 12 / 0.75 + 1 = 17. Sizes 0 to 2 get one extra
      // slot, so 2 gives 3. Sizes at or above 2^30 give Int.MAX_VALUE, and negative sizes come
      // back unchanged.
      var capacity = expectedSize
      if (capacity >= 0) {
        if (capacity < 3) {
          capacity++
        } else if (capacity < 1073741824) {
          capacity = (capacity / 0.75f + 1.0f).toInt()
        } else {
          capacity = Int.MAX_VALUE
        }
      }
      return capacity
    }

    @JvmStatic
    fun cosineEase(fraction: Float): Float {
      // The input is clamped to 0..1, then 0.5 - cos(pi * f) / 2 eases in and out: 0 gives 0, 0.25
      // gives about 0.146, 0.5 gives 0.5 and 1 gives 1.
      if (fraction < 0.0f) {
        return 0.0f
      }
      if (fraction > 1.0f) {
        return 1.0f
      }
      return (0.5 - Math.cos((fraction * 3.1415927f).toDouble()) * 0.5).toFloat()
    }

    @JvmStatic
    fun clamp(value: Int, min: Int, max: Int): Int {
      // Returns value limited to min..max inclusive, so clamp(12, 0, 10) gives 10. min is tested
      // first, so when min exceeds max, a value below min returns min.
      if (value < min) {
        return min
      }
      if (value > max) {
        return max
      }
      return value
    }
  }
}
