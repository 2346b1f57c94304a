/*
 * Hands friend-channel requests to WhatsApp through Android share intents. sendMessage checks the
 * request, the host activity and the WhatsApp install, then dispatches on reqInfo.type. Text and
 * link requests go to whatsAppSendText and local images and videos to whatsAppSendLocalMedia. An
 * image given as a web address goes to dealNetImg, which downloads it, writes it to a temp PNG,
 * points reqInfo.imagePath at that file and then calls whatsAppSendLocalMedia. Results go back
 * through IT.onPluginRetCallback, including the refusals for share, game center, add friend and
 * friend queries.
 */
package com.tencent.gcloud.msdk.friend;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Patterns;

import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.api.friend.MSDKFriendReqInfo;
import com.tencent.gcloud.msdk.api.friend.MSDKFriendRet;
import com.tencent.gcloud.msdk.core.MSDKInnerCallback;
import com.tencent.gcloud.msdk.core.friend.IFriend;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: WhatsApp好友插件，发送文本、链接、图片和视频消息（需要客户端安装WhatsApp）
 */

public class WhatsAppFriend implements IFriend
{
	/**
	 * Package name used both for the install check and to bind every intent to WhatsApp, so other
	 * apps that accept ACTION_SEND are not offered as targets.
	 */
	private static final String PACKAGE = "com.whatsapp";
	/**
	 * Tag passed to IT.reportLog once sendMessage has dispatched a request.
	 */
	private final String WHATSAPP_FRIEND_REPORT_TYPE = "WhatsAppFriend";

	//WhatsApp存储图片临时文件夹
	private static final String MSDKWhatsAppSendFolderName = "WhatsAppSend";
	//WhatsApp发图片临时文件
	private static final String MSDKWhatsAppSendFileName = "MSDKWhatsAppSendTemp.png";

	/**
	 * 系统库6.0权限适配
	 */
	private static final String MSDK_WHATSAPP_FILE_PROVIDER = ".system.provider";

	/**
	 * 构造，默认初始化
	 */
	public WhatsAppFriend(String seqID)
	{
		// The instance keeps no per-request state; seqID only tags this log line.
		MSDKLog.d("[ " + seqID + " ] WhatsAppFriend initialize");
	}

	/**
	 * WhatsApp不支持游戏内分享，回调不支持的错误码
	 * @param reqInfo {@link MSDKFriendReqInfo}
	 * @param seqID json_seq
	 * @param observerID the list of observers always implemented by client developer
	 */
	@Override
	public void share(MSDKFriendReqInfo reqInfo, String  seqID, int observerID) {
		MSDKLog.d("[ " + seqID + " ] WhatsApp share is not support");
		// Answers at once without reading reqInfo or touching the activity.
		IT.onPluginRetCallback(observerID, new MSDKRet(211, 7), seqID);
	}

	/**
	 * WhatsApp不支持游戏盒子，回调不支持的错误码
	 * @param reqInfo {@link MSDKFriendReqInfo}
	 * @param seqID json_seq
	 * @param observerID the list of observers always implemented by client developer
	 */
	@Override
	public void sendToGameCenter(MSDKFriendReqInfo reqInfo, String  seqID, int observerID) {
		MSDKLog.d("[ " + seqID + " ] WhatsApp sendToGameCenter is not support");
		IT.onPluginRetCallback(observerID, new MSDKRet(215, 7), seqID);
	}

	/**
	 * WhatsApp不支持好友添加，回调不支持的错误码
	 * @param reqInfo {@link MSDKFriendReqInfo}
	 * @param seqID json_seq
	 * @param observerID the list of observers always implemented by client developer
	 */
	@Override
	public void addFriend(MSDKFriendReqInfo reqInfo, String  seqID, int observerID) {
		MSDKLog.d("[ " + seqID + " ] WhatsApp addFriend is not support");
		IT.onPluginRetCallback(observerID, new MSDKRet(214, 7), seqID);
	}

	/**
	 * WhatsApp的发消息(内部区分发文本/发链接/发图片/发视频)
	 * @param reqInfo {@link MSDKFriendReqInfo}
	 * @param seqID json_seq
	 * @param observerID the list of observers always implemented by client developer
	 */
	@Override
	public void sendMessage(MSDKFriendReqInfo reqInfo, String  seqID, int observerID)
	{
		// A null request is rejected before logging, because the log line below calls
		// reqInfo.toString().
		if(reqInfo == null)
		{
			IT.onPluginRetCallback(observerID,
					new MSDKRet(212, 11, 1, "execute MSDKPlatform.initialize() first"), seqID);

			MSDKLog.e("[ " + seqID + " ] WhatsApp sendMessage failed, reqInfo is null");
			return;
		}

		MSDKLog.d("[ " + seqID + " ] WhatsApp sendMessage with args reqInfo : " + reqInfo.toString() + ", observerId : " + observerID);

		// The activity is needed to launch the intent; each send method below looks it up again
		// rather than taking it as an argument.
		Activity activity = MSDKPlatform.getActivity();
		if(activity == null)
		{
			IT.onPluginRetCallback(observerID,
					new MSDKRet(212, 17, 1, "execute MSDKPlatform.initialize() first"), seqID);

			MSDKLog.e("[ " + seqID + " ] WhatsApp sendMessage failed, execute MSDKPlatform.initialize() first");
			return;
		}

		// Checked before dispatch because the intent is bound to this package; with WhatsApp
		// absent, startActivity would throw ActivityNotFoundException.
		if(!MSDKPlatform.Tools.isAppInstalled(PACKAGE))
		{
			IT.onPluginRetCallback(observerID,
					new MSDKRet(212, 15, 1, "need WhatsApp app installed"), seqID);

			MSDKLog.e("[ " + seqID + " ] need WhatsApp app installed");
			return;
		}

		// 10000 is text, 10001 a link, 10002 an image and 10005 a video; any other value is
		// refused.
		switch (reqInfo.type)
		{
			/**
			 * 纯文本消息 / 分享链接
			 */
			case 10000:
			case 10001:
			{
				whatsAppSendText(reqInfo, observerID, seqID);
				break;
			}
			/**
			 * 图片
			 */
			case 10002:
			{
				// matches() requires the whole string to fit the URL pattern, so a file path such
				// as /sdcard/pic.png takes the local branch and only a web address is downloaded.
				// A null path also goes local, where the empty-path check rejects it.
				if(reqInfo.imagePath != null && Patterns.WEB_URL.matcher(reqInfo.imagePath).matches())
				{
					dealNetImg(reqInfo, observerID, seqID);
				}
				else
				{
					whatsAppSendLocalMedia(reqInfo, observerID, seqID);
				}
				break;
			}
			/**
			 * 视频
			 */
			case 10005:
			{
				// Videos are never downloaded: a web address is refused here, and anything else,
				// null included, is treated as a local file and checked in whatsAppSendLocalMedia.
				if(reqInfo.mediaPath != null && Patterns.WEB_URL.matcher(reqInfo.mediaPath).matches())
				{
					IT.onPluginRetCallback(observerID,
							new MSDKRet(212, 11, 1, "WhatsApp send video failed, reqInfo.mediaPath is not local"), seqID);

					MSDKLog.e("[ " + seqID + " ] WhatsApp send video failed, reqInfo.mediaPath is not local");
				}
				else
				{
					whatsAppSendLocalMedia(reqInfo, observerID, seqID);
				}
				break;
			}
			// Unsupported types get an error callback but still fall through to the report below.
			default:
			{
				//WhatsApp不支持的分享类型
				IT.onPluginRetCallback(observerID,
						new MSDKRet(212, 7, -1, "sendMessage type is not support"), seqID);

				MSDKLog.e("[ " + seqID + " ] WhatsApp send type = " + reqInfo.type + " is not support ");
				break;
			}
		}

		// Reached for every request that passed the three checks above, including unsupported
		// types and network images whose download is still running; the early returns above skip
		// it.
		IT.reportLog(WHATSAPP_FRIEND_REPORT_TYPE, seqID, "{\"method\":\"sendMessage\"}");
	}

	/**
	 * WhatsApp不支持在SDK内查询好友，回调不支持的错误码
	 * @param subChannel 子渠道
	 * @param page 当前请求的页数
	 * @param count 每页获取信息的朋友数
	 * @param isInGame 是否只拉取进入游戏的朋友
	 * @param seqID json_seq
	 * @param extra 扩展信息
	 */
	@Override
	public void queryFriends(String subChannel, int page, int count, boolean isInGame, String  seqID, String extra)
	{
		MSDKLog.d("[ " + seqID + " ] WhatsApp queryFriends support by sever not SDK");

		MSDKFriendRet ret = null;
		try
		{
			// The result is built from an empty JSON object and filled by hand with the return
			// code, its message and method ID 213.
			ret = new MSDKFriendRet(new JSONObject());
			ret.retCode = 7;
			ret.retMsg = IT.getRetMsg(ret.retCode);
			ret.methodNameID = 213;
		}
		catch (JSONException e)
		{
			MSDKLog.e("[ " + seqID + " ] WhatsApp queryFriends json exception, e = " + e.getMessage());
		}

		// This method has no observer parameter, so the callback goes to observer ID 202 instead.
		IT.onPluginRetCallback(202, ret, seqID);
	}

	/**
	 * WhatsApp发送纯文本消息/分享链接
	 **/
	public void whatsAppSendText(MSDKFriendReqInfo reqInfo, int observerID, String seqID)
	{
		// Each type checks only its own field, so a text request with an empty link, or a link
		// request with an empty desc, still passes.
		if(10000 == reqInfo.type && IT.isEmpty(reqInfo.desc))
		{
			IT.onPluginRetCallback(observerID,
					new MSDKRet(212, 11, 1, "WhatsApp send text failed, reqInfo.desc is null"), seqID);

			MSDKLog.e("[ " + seqID + " ] WhatsApp send text failed, reqInfo.desc is null");
			return;
		}

		if(10001 == reqInfo.type && IT.isEmpty(reqInfo.link))
		{
			IT.onPluginRetCallback(observerID,
					new MSDKRet(212, 11, 1, "WhatsApp send link failed, reqInfo.link is null"), seqID);

			MSDKLog.e("[ " + seqID + " ] WhatsApp send link failed, reqInfo.link is null");
			return;
		}

		MSDKLog.d("[ " + seqID + " ] whatsAppSendText with args reqInfo : " + reqInfo.toString() + ", observerId : " + observerID);

		// A link travels as plain text in EXTRA_TEXT, exactly like a text message; only the field
		// it is read from differs.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");

		intent.setPackage(PACKAGE);

		/**
		 * 文本消息
		 */
		if(10000 == reqInfo.type)
		{
			intent.putExtra(Intent.EXTRA_TEXT, reqInfo.desc);
		}
		/**
		 * 链接消息
		 */
		else if(10001 == reqInfo.type)
		{
			intent.putExtra(Intent.EXTRA_TEXT, reqInfo.link);
		}

		Activity activity = MSDKPlatform.getActivity();
		if(activity != null)
		{
			activity.startActivity(intent);
			MSDKLog.d("[ " + seqID + " ] whatsAppSendText success ");

			// Success is reported as soon as WhatsApp is launched; startActivity returns no
			// result, so whether the user actually sends is never observed.
			IT.onPluginRetCallback(observerID,
					new MSDKRet(212, 0, 1), seqID);
		}
		else
		{
			MSDKLog.e("[ " + seqID + " ] whatsAppSendText failed, execute MSDKPlatform.initialize() first!");
			IT.onPluginRetCallback(observerID,
					new MSDKRet(212, 17, 1), seqID);
		}
	}

	/**
	 * 下载网络图片并保存为本地文件后发送到WhatsApp
	 * @param reqInfo {@link MSDKFriendReqInfo}
	 * @param observerID 观察者
	 * @param seqID 流水号
	 */
	public void dealNetImg(final MSDKFriendReqInfo reqInfo, final int observerID, final String seqID)
	{
		/**
		 * 纯图片消息
		 */
		if(10002 == reqInfo.type && IT.isEmpty(reqInfo.imagePath))
		{
			IT.onPluginRetCallback(observerID,
					new MSDKRet(212, 11, 1, "WhatsApp send image failed, reqInfo.imagePath is null"), seqID);

			MSDKLog.e("[ " + seqID + " ] WhatsApp send image failed, reqInfo.imagePath is null");
			return;
		}

		MSDKLog.d("[ " + seqID + " ] dealNetImg with args reqInfo : " + reqInfo.toString() + ", observerId : " + observerID);

		// Checked before the download starts; the save step later calls MSDKPlatform.getActivity()
		// again to resolve the storage folder.
		Activity activity = MSDKPlatform.getActivity();
		if(activity == null)
		{
			MSDKLog.d("[ " + seqID + " ] dealNetImg failed, execute MSDKPlatform.initialize() first!");
			IT.onPluginRetCallback(observerID,
					new MSDKRet(212, 17, 1), seqID);
			return;
		}

		// queryBitmap runs asynchronously, and onNotify looks the bitmap up in the returned map by
		// the same URL it requested.
		IT.queryBitmap(new MSDKInnerCallback<HashMap<String, Bitmap>>(seqID) {
			@Override
			public void onResult(MSDKRet ret)
			{
				MSDKLog.d("[ " + seqID + " ] queryBitmap onResult : " + ret.toString());

				// The download result is relabelled with 212, the method ID used by every
				// sendMessage callback in this class, before it is forwarded.
				ret.methodNameID = 212;

				IT.onPluginRetCallback(observerID, ret, seqID);
			}

			@Override
			public void onNotify(HashMap<String, Bitmap> map) {
				// An empty map or no entry for this URL means the download produced no bitmap.
				if(IT.isEmpty(map) || map.get(reqInfo.imagePath) == null)
				{
					MSDKLog.e("[ " + seqID + " ] failed to deal image : " + reqInfo.imagePath);
					IT.onPluginRetCallback(observerID,
							new MSDKRet(212, -1, 1, "failed to deal network image"), seqID);
				}
				else
				{
					FileOutputStream outputStream = null;
					try
					{
						Bitmap bitmap = map.get(reqInfo.imagePath);

						// The folder is not created here; a null or missing folder is reported as
						// a save failure.
						File dirStorePath = IT.getStoragePath(MSDKPlatform.getActivity(), MSDKWhatsAppSendFolderName);
						if (dirStorePath != null && dirStorePath.exists())
						{
							File file = new File(dirStorePath, MSDKWhatsAppSendFileName);
							// The temp file has a fixed name, so each download replaces the
							// previous one; the old file is deleted before the new PNG is written.
							if (file.exists()) { file.delete();}
							outputStream = new FileOutputStream(file);

							//保存为png
							boolean success = bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);

							// PNG is lossless, so the quality value of 100 has no effect; compress
							// returns false when the bitmap cannot be written.
							if (success)
							{
								//重设路径为本地路径
								reqInfo.imagePath = file.getAbsolutePath();
								// reqInfo is changed in place: imagePath now holds the absolute
								// temp path, so the local branch reads the file instead of the
								// URL, and the caller's object keeps that path afterwards.
								whatsAppSendLocalMedia(reqInfo, observerID, seqID);
							}
							else
							{
								MSDKLog.e("[ " + seqID + " ] failed to save bitmap");
								IT.onPluginRetCallback(observerID,
										new MSDKRet(212, 3, 1, "failed to save bitmap"), seqID);
							}
						}
						else
						{
							MSDKLog.e("[ " + seqID + " ] failed to save image : " + reqInfo.imagePath);
							IT.onPluginRetCallback(observerID,
									new MSDKRet(212, 3, 1, "failed to save image"), seqID);
						}
					}
					catch (Exception ex)
					{
						// Any exception from opening, writing or sending ends here and is reported
						// with the same code as the save failures above.
						MSDKLog.e("[ " + seqID + " ] file operation catch exception : " + ex.getMessage());
						IT.onPluginRetCallback(observerID,
								new MSDKRet(212, 3, 1, "catch FileNotFoundException"), seqID);
					}
					finally
					{
						// The stream is closed on every path where it was opened; a close error is
						// only logged because each branch has already reported its result.
						if(outputStream != null)
						{
							try
							{
								outputStream.close();
							}
							catch (Exception e)
							{
								MSDKLog.e("close output stream error : " + e.getMessage());
							}
						}
					}
				}
			}
		}, reqInfo.imagePath);
	}

	/**
	 * 处理本地图片/视频
	 * @param reqInfo {@link MSDKFriendReqInfo}
	 * @param observerID 观察者
	 * @param seqID 流水号
	 */
	public void whatsAppSendLocalMedia(MSDKFriendReqInfo reqInfo, int observerID, String seqID)
	{
		/**
		 * 纯图片消息
		 */
		if(10002 == reqInfo.type && IT.isEmpty(reqInfo.imagePath))
		{
			IT.onPluginRetCallback(observerID,
					new MSDKRet(212, 11, 1, "WhatsApp send image failed, reqInfo.imagePath is null"), seqID);

			MSDKLog.e("[ " + seqID + " ] WhatsApp send image failed, reqInfo.imagePath is null");
			return;
		}

		// Image and video read different fields, imagePath and mediaPath, so each type checks only
		// its own.
		if(10005 == reqInfo.type && IT.isEmpty(reqInfo.mediaPath))
		{
			IT.onPluginRetCallback(observerID,
					new MSDKRet(212, 11, 1, "WhatsApp send video failed, reqInfo.videoPath is null"), seqID);

			MSDKLog.e("[ " + seqID + " ] WhatsApp send video failed, reqInfo.mediaPath is null");
			return;
		}

		MSDKLog.d("[ " + seqID + " ] WhatsAppSendLocalMedia with args reqInfo : " + reqInfo.toString() + ", observerId : " + observerID);

		Intent intent = new Intent(Intent.ACTION_SEND);
		/**
		 * 授权图片临时读取权限
		 */
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// The read grant added above lets WhatsApp open the content URI built below; binding the
		// package keeps that grant to WhatsApp.
		intent.setPackage(PACKAGE);

		String localMediaPath = "";

		// Only image and video set a MIME type and a path here, and sendMessage routes just those
		// two types to this method.
		if(10002 == reqInfo.type)
		{
			intent.setType("image/*");
			localMediaPath = reqInfo.imagePath;
		}
		else if(10005 == reqInfo.type)
		{
			intent.setType("video/*");
			localMediaPath = reqInfo.mediaPath;
		}

		File localMediaFile = new File(localMediaPath);

		// A wrong local path is reported here, before any URI is built.
		if(!localMediaFile.exists())
		{
			MSDKLog.e("[ " + seqID + " ] WhatsAppSendMedia failed, imagePath : " + localMediaFile.getAbsolutePath() + " is not exist");
			IT.onPluginRetCallback(observerID,
					new MSDKRet(212, 11, 1, "localMediaFile is not exist"), seqID);
			return;
		}

		Uri uri = null;
		// From Android 6.0 the file is shared through a FileProvider whose authority is the app's
		// package name plus .system.provider; for package p that is p.system.provider, and it must
		// match a provider the app declares for this folder.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			String providerAuth = MSDKPlatform.getActivity().getApplication().getPackageName() + MSDK_WHATSAPP_FILE_PROVIDER;
			MSDKLog.d("[ " + seqID + " ] providerAuth path : " + providerAuth);
			uri = FileProvider.getUriForFile(MSDKPlatform.getActivity(), providerAuth, localMediaFile);
		}
		else
		{
			// Below Android 6.0 the file is shared as a file URI.
			uri = Uri.fromFile(localMediaFile);
		}

		if(uri == null)
		{
			MSDKLog.e("[ " + seqID + " ] WhatsAppSendMedia failed, uri is null");
			IT.onPluginRetCallback(observerID,
					new MSDKRet(212, 11, 1, "uri is null"), seqID);
			return;
		}
		else
		{
			MSDKLog.d("[ " + seqID + " ] localMediaPath is : " + localMediaPath + " and uri is : " + uri);
			intent.putExtra(Intent.EXTRA_STREAM, uri);
		}

		Activity activity = MSDKPlatform.getActivity();
		if(activity != null)
		{
			activity.startActivity(intent);
			MSDKLog.d("[ " + seqID + " ] WhatsAppSendMedia success ");
			// As with text, success means only that WhatsApp was launched with the attachment.
			IT.onPluginRetCallback(observerID,
					new MSDKRet(212, 0, 1), seqID);
		}
		else
		{
			MSDKLog.e("[ " + seqID + " ] WhatsAppSendMedia failed, execute MSDKPlatform.initialize() first!");
			IT.onPluginRetCallback(observerID,
					new MSDKRet(212, 17, 1), seqID);
		}
	}

	@Override
	public boolean isBackendSupported(int methodID, int type, String seqID) {
		MSDKLog.d("[ " + seqID + " ] WhatsAppFriend isBackendSupported returns false");
		// Returns false for every method ID and type; the arguments are used only for the log
		// line.
		return false;
	}

	@Override
	public boolean needOpenid2Uid(int methodID, MSDKFriendReqInfo reqInfo, String seqID) {
		MSDKLog.d("[ " + seqID + " ] WhatsAppFriend needOpenid2Uid returns false");
		return false;
	}
}
