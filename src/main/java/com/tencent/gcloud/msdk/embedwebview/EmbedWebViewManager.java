/*
 * Shows an embedded web view with a tool bar over the current game activity and reports its events
 * back to the game. openUrl rebuilds a ToolBarWebView and its EmbedJsProcessor whenever the
 * platform activity is not the one last bound. It then shows the view in a dialog or in the
 * activity and loads the URL, and afterwards queries a background bitmap. Lifecycle methods
 * forward to the view and bridge, and callJS pushes JSON into the page. The tool bar listener
 * reports close, progress, prompt and share events under the observer id read from the request,
 * and onClose clears the shared fields so the next openUrl starts fresh.
 */
package com.tencent.gcloud.msdk.embedwebview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.api.webview.MSDKWebViewReqInfo;
import com.tencent.gcloud.msdk.api.webview.MSDKWebViewRet;
import com.tencent.gcloud.msdk.core.MSDKInnerCallback;
import com.tencent.gcloud.msdk.core.webview.WebViewInterface;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;
import com.tencent.gcloud.msdk.view.ToolBarWebView;
import com.tencent.gcloud.msdk.view.ToolBarWebViewSetting;
import com.tencent.gcloud.msdk.webview.ShareManager;
import com.tencent.gcloud.msdk.webview.WebViewIPCActivity;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EmbedWebViewManager implements WebViewInterface {

	public static final String KEY_WEBVIEW_BACKGROUND_COLOR = "bgColor";
	public static final String KEY_WEBVIEW_BACKGROUND_PATH = "bgPath";
	public static final String KEY_WEBVIEW_CAN_BACKPRESSED = "canBackPressed";
	public static final String KEY_WEBVIEW_IS_EMBED = "isEmbedWebView";
	public static final String KEY_WEBVIEW_WITH_DIALOG = "withDialog";

	/**
	 * Volatile so that the double-checked locking in getInstance never hands another thread a
	 * partly built instance.
	 */
	private static volatile EmbedWebViewManager instance;

	/**
	 * Held weakly so the manager does not keep an activity alive; openUrl compares it by identity
	 * with the platform activity to decide whether to rebuild the view.
	 */
	private WeakReference<Activity> currentActivity;

	/**
	 * Stays -1 until openUrl reads it from extraJson; every plugin callback and share intent
	 * carries it.
	 */
	private int mObserverId = -1;

	private ToolBarWebView toolBarWebView = null;
	private EmbedJsProcessor mJsBridge = null;

	/**
	 * Path of the background image last applied, so the same path is not queried twice; onClose
	 * resets it.
	 */
	private String backgroundImagePath;

	private EmbedWebViewManager() {
		
	}
	
	public static EmbedWebViewManager getInstance() {

		if (instance == null) {
			synchronized (EmbedWebViewManager.class) {
				if (instance == null) {
					instance = new EmbedWebViewManager();
				}
			}
		}
		return instance;
	}
	
	public void onPause() {
		
		if (toolBarWebView != null) {
			toolBarWebView.onPause();
		}
	}
	
	public void onResume() {
		
		if (toolBarWebView != null) {
			toolBarWebView.onResume();
		}
		if (mJsBridge != null) {
			mJsBridge.onResume();
		}
	}
	
	public void onStop() {
		
		if (mJsBridge != null) {
			mJsBridge.onStop();
		}
	}
	
	/**
	 * Only closes the view; the fields are cleared in EmbedToolBarListener.onClose, not here.
	 */
	public void onDestroy() {
		
		if (toolBarWebView != null) {
			toolBarWebView.close();
		}
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (toolBarWebView != null) {
			toolBarWebView.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void openUrl(final MSDKWebViewReqInfo wbInfo, String seqID, int observerId) {
		
		MSDKLog.d("[ " + seqID + " ] open url start, with observerId" + observerId);
		
		if (wbInfo == null || IT.isEmpty(wbInfo.url)) {
			
			MSDKLog.e("url can not be null");
			return;
		}

		if (MSDKPlatform.getActivity() == null) {
			
			MSDKLog.e("activity can not be null");
			return;
		}

		// Overwritten on every call even when the view is reused, so later callbacks go to the
		// most recent observer.
		mObserverId = IT.getJsonInt(wbInfo.extraJson, "MSDK_KEY_OBSERVER_ID");
		
		if ((currentActivity == null || currentActivity.get() == null || currentActivity.get() != MSDKPlatform.getActivity()) &&
				MSDKPlatform.getActivity() != null) {

			// The web view is bound to another (or no) activity: rebuild it for the current one
			close(); 
			toolBarWebView = new ToolBarWebView(MSDKPlatform.getActivity(), 
					ToolBarWebViewSetting.getShareChannels(wbInfo.extraJson),
					ToolBarWebViewSetting.isX5Enable(wbInfo.extraJson),
					ToolBarWebViewSetting.isX5UploadEnable(wbInfo.extraJson),
					ToolBarWebViewSetting.isPortraitBarEnable(wbInfo.extraJson),
					ToolBarWebViewSetting.isLandscapeBarEnable(wbInfo.extraJson));
			toolBarWebView.setToolBarEnable(ToolBarWebViewSetting.isToolBarEnable(wbInfo.extraJson));
			// The bridge wraps the new view, so JS prompts and callJS messages reach the page just
			// built.
			mJsBridge = new EmbedJsProcessor(toolBarWebView);
			
			toolBarWebView.setToolBarListener(new EmbedToolBarListener());
			currentActivity = new WeakReference<>(MSDKPlatform.getActivity());
		}
		
		if (currentActivity != null && currentActivity.get() != null) {

			MSDKLog.d("start " + String.valueOf(currentActivity.get()));
			// The runnable reads toolBarWebView when it runs, so a view cleared by onClose in the
			// meantime is skipped.
			currentActivity.get().runOnUiThread(new Runnable() {

				@Override
				public void run() {

					if (toolBarWebView != null) {

						if (IT.getJsonBoolean(wbInfo.extraJson, KEY_WEBVIEW_WITH_DIALOG)) {

							MSDKLog.d("open with dialog");

							boolean isBackpress = ToolBarWebViewSetting.isBackpressEnable(wbInfo.extraJson);
							boolean isFullscreen = ToolBarWebViewSetting.isFullscreenEnable(wbInfo.extraJson); 

							// The request flag can only force full screen: extraJson false with
							// isFullScreen true still calls showWithDialog(isBackpress, true).
							if (wbInfo.isFullScreen) {
								isFullscreen = true;
							}

							toolBarWebView.showWithDialog(isBackpress, isFullscreen);
						} else {
							MSDKLog.d("open in activity");
							toolBarWebView.showWithActivity(MSDKPlatform.getActivity());
						}

						toolBarWebView.setWebViewBackgroundColor(IT.getJsonInt(wbInfo.extraJson, KEY_WEBVIEW_BACKGROUND_COLOR));
						toolBarWebView.loadUrl(wbInfo.url);
					}
				}
			});
		}
		
		// Runs after the show is posted; the bitmap query is asynchronous and its result is
		// applied in a later UI task.
		setWebViewBackground(IT.getJsonString(wbInfo.extraJson, KEY_WEBVIEW_BACKGROUND_PATH));
	}
	
	private void setWebViewBackground(final String imagePath) {

		MSDKLog.d("setWebViewBackground：" + imagePath);

		// Opening twice with the same bgPath queries the bitmap once; after onClose the field is
		// null and the path is queried again.
		if (IT.isEmpty(imagePath) || imagePath.equals(backgroundImagePath)) {
			return;
		}

		IT.queryBitmap(new MSDKInnerCallback<HashMap<String, Bitmap>>() {

			@Override
			public void onNotify(final HashMap<String, Bitmap> result) {

				if (IT.isEmpty(result)) {

					MSDKLog.e("query bitmap return null, return");

				} else {

					// The result map is keyed by the requested path; a missing key gives null,
					// which is passed on as is.
					final Bitmap bitmap = result.get(imagePath);

					MSDKPlatform.getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {

							// The view may have been closed while the bitmap was queried.
							if (toolBarWebView != null) {
								toolBarWebView.setWebViewBackground(bitmap);
								// Recorded only once the bitmap is applied, so a failed query lets
								// a later call retry the same path.
								backgroundImagePath = imagePath;
							}
						}
					});
				}
			}

			@Override
			public void onResult(MSDKRet result) {
				MSDKLog.e("query bitmap failed");
			}
		}, imagePath);
	}

	@Override
	public void callJS(final String jsonJsPara) {

		MSDKLog.d("call js:" + jsonJsPara);
		
		// Checked on the caller's thread; mJsBridge is checked again inside the runnable because
		// onClose may clear it before the task runs.
		if (currentActivity == null || currentActivity.get() == null || toolBarWebView == null) {
			MSDKLog.e("EmbedWebView is destroyed:" + jsonJsPara);
			return;
		}

		currentActivity.get().runOnUiThread(new Runnable() {

			@Override
			public void run() {

				if (mJsBridge == null) {
					MSDKLog.e("EmbedWebView is destroyed:" + jsonJsPara);
				} else {
					mJsBridge.sendToJs(jsonJsPara);
				}
			}
		});
	}

	@Override
	public void onShareCallback(final String jsonPara) {

		MSDKLog.d("onShareCallback:" + jsonPara);

		if (currentActivity == null || currentActivity.get() == null || toolBarWebView == null) {
			return;
		}
		
		MSDKRet webViewResult = null;
		
		try {
			// A parse failure leaves webViewResult null, and no toast is shown.
			webViewResult = new MSDKRet(jsonPara);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if (webViewResult != null) {
			
			final int retCode = webViewResult.retCode;
			final Activity activity = currentActivity.get();

			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {

					// The toast is chosen from retCode alone.
					ShareManager.showToast(activity.getApplicationContext(), retCode);
				}
			});
		}
	}
	
	@Override
	public void close() {

		MSDKLog.d("close web view");

		// Does nothing when no activity is bound; otherwise the close is posted to that activity's
		// UI thread.
		if (currentActivity == null || currentActivity.get() == null) {
			
			MSDKLog.e("EmbedWebView is already destroyed");
			return;
		}

		currentActivity.get().runOnUiThread(new Runnable() {

			@Override
			public void run() {

				if (toolBarWebView != null) {
					toolBarWebView.close();
				}
			}
		});
	}
	
	/**
	 * Hands a share request to the game by starting WebViewIPCActivity with the message type, the
	 * JSON payload, the current observer id and an empty sequence id.
	 */
	private void sendMessageToGame(final int what, final String parasJsonMsg) {

		MSDKLog.d("what = " + what + ", parasJsonMsg = " + parasJsonMsg);

		Intent intent = new Intent(MSDKPlatform.getActivity(), WebViewIPCActivity.class);
		intent.putExtra("ipc_webview_msg_type", what);
		intent.putExtra("ipc_webview_msg", parasJsonMsg);
		intent.putExtra("webview_key_observer_id", mObserverId);
		intent.putExtra("webview_key_seq_id", "");

		MSDKPlatform.getActivity().startActivity(intent);
	}
	
	/**
	 * Wraps a page message as a native-operation result with retCode 0 and reports it through the
	 * plugin callback under mObserverId.
	 */
	public void sendJsToGame(String js) {
		
		MSDKLog.d("sendJsToGame:" + js);

		MSDKWebViewRet jsResult = new MSDKWebViewRet();
		jsResult.msgType = EmbedJsProcessor.MSG_JS_OPT_WEBVIEW_NATIVE;
		jsResult.msgJsonData = js;
		jsResult.retCode = 0;
		jsResult.retMsg = "js call webview nativie";
		jsResult.methodNameID = 413;

		IT.onPluginRetCallback(mObserverId, jsResult, "");
	}
	
	/**
	 * Non-static, so its handlers read and clear the manager's own fields.
	 */
	class EmbedToolBarListener implements ToolBarWebView.ToolBarListener {

		@Override
		public void onClose() {

			MSDKLog.d("event from embed tool bar, onClose");

			MSDKWebViewRet webViewRet = new MSDKWebViewRet();
			webViewRet.msgType = EmbedJsProcessor.MSG_JS_OPT_WEBVIEW_CLOSE;
			webViewRet.retCode = 0;
			webViewRet.retMsg = "close webview";
			webViewRet.methodNameID = 411;

			// The close result is reported before the fields are cleared, so it still uses the
			// current mObserverId.
			IT.onPluginRetCallback(mObserverId, webViewRet, "");
			
			// With currentActivity null the next openUrl rebuilds the view, and pending callJS or
			// openUrl tasks find a null view or bridge and skip their work.
			toolBarWebView = null;
			mJsBridge = null;
			if (currentActivity != null) {
				currentActivity.clear();
			}
			currentActivity = null;
			backgroundImagePath = null;

			System.gc();
		}

		@Override
		public void onProgress(int progress) {

			// Progress that arrives after onClose has cleared the view is dropped.
			if (toolBarWebView == null) {
				
				MSDKLog.e("event from embed tool bar, but tool bar WebView is closed!");
				return;
			}
			
			MSDKLog.d("event from embed tool bar, onProgress:" + progress);

			MSDKWebViewRet webViewRet = new MSDKWebViewRet();
			webViewRet.msgType = EmbedJsProcessor.MSG_JS_OPT_EMBED_WEBVIEW_PROGRESS;
			webViewRet.embedProgress = progress;
			webViewRet.embedUrl = toolBarWebView.getUrl();
			webViewRet.retCode = 0;
			webViewRet.retMsg = "webview progress";
			webViewRet.methodNameID = 415;

			IT.onPluginRetCallback(mObserverId, webViewRet, "");
		}
		
		@Override
		public boolean onJsPrompt(String message) {

			MSDKLog.d("event from embed tool bar, onJsPrompt:" + message);

			// Returns false when the bridge is gone; otherwise the bridge's result is returned to
			// the view.
			if (mJsBridge == null) {
				return false;
			}

			return mJsBridge.processJsMessage(message);
		}

		@Override
		public void onShare(String channel) {

			MSDKLog.d("event from embed tool bar, onShare:" + channel);

			if (toolBarWebView == null) {
				
				MSDKLog.d("event from embed tool bar, share failed");
				return;
			}
			
			int msgWhat = 0;

			// Maps the tool bar channel to a message type and a target: Qzone, Moment and Facebook
			// share, QQ and WeChat send, so "Moment" becomes a share to "WeChat". Browser opens
			// the page URL directly and returns, and any other channel leaves msgWhat at 0 and is
			// rejected below.
			switch (channel) {

				case "Qzone":
					msgWhat = EmbedJsProcessor.MSG_JS_OPT_WEBVIEW_SHARE;
					channel = "QQ";
					break;

				case "QQ":
					msgWhat = EmbedJsProcessor.MSG_JS_OPT_WEBVIEW_SEND;
					channel = "QQ";
					break;

				case "Moment":
					msgWhat = EmbedJsProcessor.MSG_JS_OPT_WEBVIEW_SHARE;
					channel = "WeChat";
					break;

				case "WeChat":
					msgWhat = EmbedJsProcessor.MSG_JS_OPT_WEBVIEW_SEND;
					channel = "WeChat";
					break;

				case "Facebook":
					msgWhat = EmbedJsProcessor.MSG_JS_OPT_WEBVIEW_SHARE;
					channel = "Facebook";
					break;

				case "Browser":
					ShareManager.shareToBrowser(MSDKPlatform.getActivity(), toolBarWebView.getUrl());
					return;

				default:
					break;
			}

			if (msgWhat == 0 || !IT.isNonEmpty(channel)) {

				MSDKLog.d("handleShareEvent data error");
				return;
			}
			
			JSONObject jsonObject = new JSONObject();

			try {

				jsonObject.put("channel", channel);
				jsonObject.put("title", toolBarWebView.getTitle());

				String webviewUrl = toolBarWebView.getUrl();
				// Pages loaded from local files are never shared; the method returns before
				// sending anything.
				if (webviewUrl != null && webviewUrl.startsWith("file://")) {
					
					MSDKLog.e("not allow to share illegal URL begins with \"file://\"");
					return;
				}

				jsonObject.put("link", webviewUrl);
				jsonObject.put("type", 10001);
				jsonObject.put("thumbPath", toolBarWebView.getWebViewImagePath());
				jsonObject.put("isToastShow", true);
				jsonObject.put("from_key", 2);

				// Started from the platform activity, not the bound one.
				sendMessageToGame(msgWhat, jsonObject.toString());

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
