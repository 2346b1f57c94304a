/*
 * Static utilities used by the policy activity: reading the activity's manifest meta-data,
 * launching an activity by class name, loading asset bytes, checking for a file in app storage and
 * testing whether a permission is declared in the manifest. Several of them log failures and
 * return a fallback (empty Bundle, false or null buffer) instead of throwing.
 */
package com.tencent.gcloud.msdk.core.policy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class MSDKPolicyHelper {
    public final static String MSDK_POLICY_ACTIVITY_TAG        = "MSDKPolicyActivity";
    public final static String MSDK_POLICY_DEBUG               = "MSDK_POLICY_DEBUG";
    public static Bundle getMetaDataInActivity(Context context) {
        /**
         *  读取当前类的AndroidManifest源文件数据
         */
        try {
            // The context must be an Activity; any other context, a lookup failure or absent
            // meta-data all yield an empty Bundle, so callers never get null.
            ActivityInfo info = (((Activity) context).getPackageManager()
                    .getActivityInfo(((Activity) context).getComponentName(), PackageManager.GET_META_DATA));
            if (info.metaData != null) {
                return info.metaData;
            }
        } catch (Exception e) {
            MSDKPolicyLog.e( context, MSDK_POLICY_ACTIVITY_TAG, e.getMessage() );
        }
        return new Bundle();
    }

    public static void gotoActivityByName( Context srcActivity, String nextActivityName, Intent intentData ) {
        MSDKPolicyLog.d( srcActivity, MSDK_POLICY_ACTIVITY_TAG, "gotoActivityByName : " + nextActivityName );
        try {
            // Needs a fully qualified class name; a missing class or a null name is caught and
            // only logged, so no activity starts.
            Class<?> someClass = Class.forName( nextActivityName );
            Intent intent = new Intent( srcActivity, someClass );
            // Copies every extra of the given intent onto the new one.
            intent.putExtras( intentData );
            srcActivity.startActivity( intent );
        } catch (Exception exception) {
            MSDKPolicyLog.d( srcActivity, MSDK_POLICY_ACTIVITY_TAG, exception.getMessage() );
        }
    }

    /**
     * Sizes the buffer from available() and reads until it is full or the asset ends. Returns
     * null when the asset cannot be opened.
     */
    public static byte[] readFileFromAssets( Context context, String filename ) {
        byte[] buffer = null;
        InputStream is = null;

        try {
            is = context.getAssets().open( filename );
            int size = is.available();
            // available() is taken as the full asset length.
            buffer = new byte[ size ];
            int offset = 0;
            int count = 0;
            // read may return fewer bytes than asked, so offset advances until size bytes are in
            // or the stream ends.
            while ( offset < size && ( count = is.read( buffer, offset, size - offset ) ) != -1 ){
                offset += count;
            }
            // -1 means the asset ended before size bytes; the partly filled buffer is still
            // returned with its tail left as zeros.
            if ( count == -1 ){
                MSDKPolicyLog.e( context, MSDK_POLICY_ACTIVITY_TAG, "read from asset error" );
            }
        } catch ( IOException e ) {
            MSDKPolicyLog.e( context, MSDK_POLICY_ACTIVITY_TAG, e.getMessage() );
        } finally {
            if( is != null ){
                try {
                    is.close();
                } catch ( IOException e ) {
                    MSDKPolicyLog.e( context, MSDK_POLICY_ACTIVITY_TAG, e.getMessage() );
                }
            }
        }

        return buffer;
    }

    public static void showToast( Context context, String message ) {
        Toast.makeText( context.getApplicationContext(), message, Toast.LENGTH_SHORT ).show();
    }

    public static boolean isDebug( Context context ){
        // False when the flag is absent or the context is not an Activity.
        return MSDKPolicyHelper.getMetaDataInActivity( context ).getBoolean( MSDKPolicyHelper.MSDK_POLICY_DEBUG, false );
    }

    public static boolean isFileExist( Context context, String fileName) {
        File file = getAbsoluteFilePath( context, fileName );
        return file.exists();
    }

    private static File getAbsoluteFilePath( Context context, String filePath ) {
        File file = new File( filePath );

        // A path that is not an existing regular file is taken as relative to the app's private
        // files directory, so "result.dat" becomes getFilesDir()/result.dat; an existing file path
        // is used as given.
        if ( !file.isFile() ) {
            String applicationPrivatePath = context.getFilesDir().toString();
            file = new File( applicationPrivatePath + File.separator + filePath );
        }

        return file;
    }

    // 判断权限是否在 AndroidManifest 中声明过
    public static boolean hasPermissionInManifest( Context context, String permission ){
        boolean hasPermission = false;

        try {
            // Checks the permissions this package requests in its manifest by exact string match;
            // requestedPermissions is null when none are declared, and lookup errors give false.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo( context.getPackageName(), PackageManager.GET_PERMISSIONS );
            // 获取到权限列表
            String[] requestedPermission = packageInfo.requestedPermissions;
            if( requestedPermission != null ){
                for ( String permissionName : requestedPermission ) {
                    if( permissionName.equals( permission ) ){
                        hasPermission = true;
                        break;
                    }
                }
            }
        } catch ( Exception e ){
            MSDKPolicyLog.e( context, MSDK_POLICY_ACTIVITY_TAG, e.getMessage() );
        }

        return hasPermission;
    }
}
