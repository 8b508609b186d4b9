/*
 * Runnable that carries one of several unrelated deferred actions, such as settling a launcher
 * swipe, showing OCR text, opening requests, switching a wallpaper model, pausing a GL surface,
 * testing for a blank page, or fetching a link and reporting media URLs. Each case casts the
 * stored target and argument to the classes it expects, so a mismatched pair fails with
 * ClassCastException when run.
 */
package app.tasks;

import android.animation.ObjectAnimator;
import android.opengl.GLSurfaceView;
import android.widget.TextView;

import app.files.NetworkUtils;
import app.files.StringUtils;

import com.android.launcher3.LauncherState;
import com.alvaza.browser.launcher3.Launcher;
import com.alvaza.browser.live2d.LAppLive2DManager;
import com.alvaza.browser.live2dv2.LAppView;
import com.alvaza.browser.sellador.ui.SelladorSettingsActivity;
import com.dahai.browser.R;

import app.ocr.OcrController;

import app.wallpaper.Live2dWallpaperLayerView;
import app.wallpaper.Live2dWallpaperView;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import app.history.BrowserView;
import app.history.BoolResultCallback;
import app.history.FaviconTarget;

import app.sellador.ScriptAdapter;
import app.script.ScriptInfo;
import search.LoadRequest;
import app.sniff.SniffResource;
import app.sniff.JsBridge;

import app.constants.ConstantHolder;

import app.graphics.SysUiScrim;

import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

public final class BrowserTask implements Runnable {
	public final int type;
	public final Object target;
	public final Object argument;

	public BrowserTask(Object target, int type, Object argument) {
		this.type = type;
		this.target = target;
		this.argument = argument;
	}

	@Override
	public final void run() {
		// type selects the deferred action; target and argument depend on it
		LauncherState filter = null;
		CountDownLatch latch;
		switch (type) {
			case 0:
				StateAnimationController ctrl = (StateAnimationController) target;
				filter = (LauncherState) argument;
				// This clears the finished animator and marks the next drag as a new gesture
				// before the drag tracking is reset to IDLE with no moves.
				ctrl.stateAnimator = null;
				ctrl.isNewGesture = true;
				DragStateMachine.DragState state = DragStateMachine.DragState.IDLE;
				ctrl.dragData.setState(state);
				DragData dragdata = ctrl.dragData;
				dragdata.moveCount = 0;
				dragdata.started = false;
				boolean isGesture = true;
				if (!ctrl.isNewGesture && ctrl.toState == filter) {
					isGesture = false;
				}
				// Switches to the picked state without animation, and only if the launcher is not
				// already in it. It then snaps the scrim progress to 1 with a zero-duration
				// animator.
				if (isGesture) {
					if (!ctrl.launcher.isInState(filter)) {
						ctrl.launcher.stateManager.goToState(filter, false);
					}
					SysUiScrim ui = SysUiScrim.get(ctrl.launcher.rootView);
					float[] value = new float[]{
							1.0F};
					ObjectAnimator animator = ObjectAnimator.ofFloat(ui, SysUiScrim.SCRIM_PROGRESS, value);
					// With auto-cancel, starting this animator cancels any running animator on the
					// same scrim property, so the snap to 1 is not overridden.
					animator.setAutoCancel(true);
					animator.setDuration(0L).start();
				}
				break;
			case 1:
				OcrController.FontLoadTarget fontLoadTarget = (OcrController.FontLoadTarget) target;
				String str = (String) argument;
				TextView textView = fontLoadTarget.outer.binding.resultText;
				// Only when the result view exists does this set the text and restore the OCR
				// button: enabled, showing its icon and with its animation cleared.
				if (textView != null) {
					textView.setText(str);
					fontLoadTarget.outer.binding.ocrButton.setEnabled(true);
					fontLoadTarget.outer.binding.ocrButton.setImageResource(R.drawable.ocr256);
					fontLoadTarget.outer.binding.ocrButton.clearAnimation();
				}
				break;
			case 3:
				Launcher launcher = (Launcher) target;
				LoadRequest request = (LoadRequest) argument;
				ConstantHolder<Launcher> holder2 = Launcher.instanceHolder;
				launcher.loadRequest(request);
				break;
			case 4:
				Launcher launcher1 = (Launcher) target;
				String argument1 = (String) argument;
				ConstantHolder<Launcher> holder1 = Launcher.instanceHolder;
				// The URL is wrapped with LoadRequest.create using a null second argument before
				// it is opened.
				launcher1.openRequest(LoadRequest.create(argument1, null));
				break;
			case 5:
				launcher = (Launcher) target;
				SniffResource sniffResource = (SniffResource) argument;
				ConstantHolder<Launcher> holder4 = Launcher.instanceHolder;
				launcher.showSniffResource(sniffResource, true);
				break;
			case 8:
				LAppView lAppView = (LAppView) target;
				String text = (String) argument;
				LAppView.invokeUpdateBackground(lAppView, text);
				break;
			case 10:
				JsBridge bridge = (JsBridge) target;
				String elem = (String) argument;
				// Malformed JSON reports nothing, and any exception ends the loop without being
				// rethrown. Entries that read as empty strings are skipped.
				try {
					JSONArray jsonArray = new JSONArray(elem);
					for (int i = 0; i < jsonArray.length(); i++) {
						String source = jsonArray.optString(i);
						if (!source.isEmpty()) {
							bridge.callback.onUrlFound(source);
						}
					}
				} catch (Exception ignored) {
				}
				break;
			case 11:
				SelladorSettingsActivity settingsActivity = (SelladorSettingsActivity) target;
				ScriptInfo scriptInfo2 = (ScriptInfo) argument;
				ScriptAdapter adapter = SelladorSettingsActivity.adapter;
				settingsActivity.updateScript(scriptInfo2);
				break;
			case 12:
				Live2dWallpaperView wallpaperView = (Live2dWallpaperView) target;
				String dirName = (String) argument;
				int defaultMode = Live2dWallpaperView.MODEL_TYPE_NONE;
				try {
					// Changes the scene only for a non-negative index, so an unknown directory
					// name or a missing manager leaves the current model in place. Any Throwable
					// is swallowed.
					LAppLive2DManager live2DManager = wallpaperView.delegate.getLive2DManager();
					if (live2DManager != null) {
						int modelIndex = live2DManager.getModelIndexByDirName(dirName);
						if (modelIndex >= 0) {
							live2DManager.changeScene(modelIndex);
						}
					}
				} catch (Throwable ignored) {
				}
				break;
			case 13:
				GLSurfaceView surfaceView = (GLSurfaceView) target;
				latch = (CountDownLatch) argument;
				int zeroIndex = Live2dWallpaperLayerView.ZERO_INDEX;
				// The latch is counted down even if onPause throws, so a thread waiting on it is
				// released either way.
				try {
					surfaceView.onPause();
				} catch (Throwable ignored) {
				}
				latch.countDown();
				break;
			case 14:
				BrowserView browserView = (BrowserView) target;
				BrowserView delegate = (BrowserView) argument;
				String defaultUrl = BrowserView.defaultUrl;
				// With no URL in the view and a getTransUrl value that is not an HTTP URL, the
				// page is handled as blank at once. Otherwise the script returns true only when a
				// body exists and has no text, images, video, audio or frames. BoolResultCallback
				// receives that answer together with the getTransUrl value.
				if (delegate != null) {
					String url = delegate.getUrl();
					String transUrl = browserView.getTransUrl();
					if (StringUtils.isEmpty(url) && !NetworkUtils.isHttpUrl(transUrl)) {
						Launcher.handleBlankPage(delegate);
					} else {
						String script = "(function(){ if(!document.body) return false;var t=(document.body.innerText||'').trim();var hasImg=document.getElementsByTagName('img').length>0;var hasMedia=document.getElementsByTagName('video').length>0||document.getElementsByTagName('audio').length>0;var hasFrame=document.getElementsByTagName('iframe').length>0||document.getElementsByTagName('frame').length>0;return t.length==0&&!hasImg&&!hasMedia&&!hasFrame;})();";
						delegate.evaluateJavascript(script, new BoolResultCallback(delegate, transUrl));
					}
				}
				break;
			// Every type without its own case, including 2, 6, 7 and 9, reaches this branch, which
			// blocks on execute() until the request finishes or fails.
			default:
				// Resolves the link and collects direct media URLs from the final address and the body
				FaviconTarget faviconTarget = (FaviconTarget) target;
				String url = (String) argument;
				try {
					OkHttpClient.Builder builder = new OkHttpClient.Builder();
					TimeUnit unit = TimeUnit.SECONDS;
					// Connect and read timeouts are 8 seconds each, and both plain and SSL
					// redirects are followed, so finalUrl is the address after all redirects.
					builder.connectTimeout(8L, unit);
					builder.readTimeout(8L, unit);
					builder.followSslRedirects(true);
					builder.followRedirects(true);
					OkHttpClient client = builder.build();
					Request.Builder requestBuilder = new Request.Builder();
					requestBuilder.url(url);
					requestBuilder.addHeader("User-Agent", "Mozilla/5.0 (Linux; Android 13) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120 Mobile");
					requestBuilder.addHeader("Referer", "https://www.douyin.com/");
					Response responseBody = client.newCall(requestBuilder.build()).execute();
					String finalUrl = responseBody.request().url().toString();
					String contentType = responseBody.header("Content-Type", "");
					// The final address is reported here only when the content type is video,
					// audio or octet-stream and the address matches the host pattern. Before it is
					// reported, the path segment /playwm/ is replaced with /play/.
					if (contentType != null && (contentType.toLowerCase().contains("video/") || contentType.toLowerCase().contains("audio/") || contentType.toLowerCase().contains("application/octet-stream")) && finalUrl.matches(".*(douyinvod|tiktokcdn|bytecdn|v[0-9]+-[a-z.]*douyin|is\\.douyin).*")) {
						faviconTarget.mediaListener.onMediaFound(finalUrl.replace("/playwm/", "/play/"));
					}
					// The body is scanned only for a successful status. The HashSet limits each
					// distinct match to one callback per run, although the address reported above
					// can be reported again if the body contains it.
					if (responseBody.isSuccessful()) {
						ResponseBody bdy = responseBody.body();
						if (bdy != null) {
							String bodyStr = bdy.string();
							Pattern pattern = Pattern.compile("(https?://[^\\s\"'\\\\]+?(?:douyinvod|tiktokcdn|bytecdn|v[0-9]+-[a-z.]*douyin|is\\.douyin)[^\\s\"'\\\\]*)");
							Matcher matcher = pattern.matcher(bodyStr);
							HashSet<String> hashSet = new HashSet<>();
							while (matcher.find()) {
								String match = matcher.group(1);
								if (hashSet.add(match)) {
									faviconTarget.mediaListener.onMediaFound(match);
								}
							}
						}
					}
					responseBody.close();
				} catch (Exception ignored) {
				}
		}
	}
}
