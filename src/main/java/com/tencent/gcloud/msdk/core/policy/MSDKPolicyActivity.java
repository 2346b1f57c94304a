/*
 * Gates app start behind a privacy-policy screen and a runtime-permission prompt, then forwards to
 * an activity named in this activity's manifest meta-data. onCreate builds the permission list
 * from a string-array resource, filtered against the manifest. shouldShowPolicyLayout then picks
 * the first screen: if the policy was accepted before (a SharedPreferences flag) or a configured
 * result file exists, it goes straight to the permission layout or the target; otherwise the
 * policy layout is left as initialised. Accepting the policy stores the flag and shows the
 * permission layout, whose confirm button requests the missing permissions; a partial grant shows
 * a second layout offering retry, system settings or quit. mPermissions is shared state: each
 * grant check removes granted entries, so after a check it holds only the permissions still
 * pending.
 */
package com.tencent.gcloud.msdk.core.policy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public class MSDKPolicyActivity extends Activity {

    /**
     * Source id sent with every event this activity reports; all of its reports share the single
     * event key below.
     */
    private static final int TDM_REPORT_SRC_ID = 2003;
    // activity event key
    private static final String MSDK_POLICY_ACTIVITY_EVENT             = "MSDK_POLICY_ACTIVITY_EVENT";
    /**
     * Request code passed to ActivityCompat.requestPermissions; onRequestPermissionsResult ignores
     * results carrying any other code.
     */
    private static final int MSDK_PERMISSION_REQUEST_CODE              = 10000;
    /**
     * Private preferences file holding whether the user accepted the policy; only the policy
     * confirm button writes it (true), and nothing here resets it.
     */
    private static final String MSDK_POLICY_PREFERENCES                = "MSDK_POLICY_PREFERENCES";
    private static final String MSDK_POLICY_ALLOWED_KEY                = "MSDK_POLICY_ALLOWED";
    /**
     * Asset files whose bytes readFromHtml decodes for the policy and permission layouts.
     */
    private static final String MSDK_POLICY_CONTENT_FILE               = "msdk_policy_content.html";
    private static final String MSDK_PERMISSION_CONTENT_FILE           = "msdk_permission_content.html";
    /**
     * Meta-data keys read from this activity's manifest entry: target activity class name, result
     * file name and the report-disable flag.
     */
    private static final String MSDK_POLICY_TARGET_ACTIVITY_KEY        = "MSDK_POLICY_TARGET_ACTIVITY";
    private static final String MSDK_RESULT_FILE_NAME_KEY              = "MSDK_RESULT_FILE_NAME";
    private static final String MSDK_POLICY_TDM_REPORT_DISABLE         = "MSDK_POLICY_TDM_REPORT_DISABLE";
    MSDKPolicyLayout mPolicyLayout;
    MSDKPermissionLayout mPermissionlayout;
    private MSDKPermissionLayoutSecond mPermissionlayoutSecond;
    /**
     * Permissions still to be granted: starts as the configured list minus those not declared in
     * the manifest, and shrinks as checkPermissionAllGranted and onRequestPermissionsResult remove
     * granted entries.
     */
    private ArrayList<String> mPermissions;
    private String targetActivity = null;
    /**
     * Holds the synchronous check made in requestPermissions, not the system dialog's answer; the
     * local of the same name in onRequestPermissionsResult shadows it.
     */
    private boolean isAllGranted = false;

    static {
        try {
            // A missing or failing native library is only printed, so the class still loads.
            System.loadLibrary("MinoMex");
        } catch ( Throwable e ){
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate; a missing key yields null, and navigation then only logs the
        // failure while the activity still finishes.
        targetActivity = MSDKPolicyHelper.getMetaDataInActivity( this ).getString( MSDK_POLICY_TARGET_ACTIVITY_KEY );
        MSDKPolicyLog.d( this, MSDKPolicyHelper.MSDK_POLICY_ACTIVITY_TAG, MSDK_POLICY_TARGET_ACTIVITY_KEY + " : " + targetActivity );

        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // On API 28+ content may extend into the display cutout along the short edges, and the
        // layout is drawn as if fullscreen while keeping stable insets.
        if( Build.VERSION.SDK_INT >= 28 ){
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes( lp );
            getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN );
        }

        final int msdkPolicyActivityId = MSDKPolicyResourceUtil.getLayoutId( this, "activity_msdk_policy" );
        setContentView( msdkPolicyActivityId );
        // Reporting is configured before the first event below is sent.
        initTDM();
        MSDKPolicyTDMHelper.reportEvent(this, TDM_REPORT_SRC_ID, MSDK_POLICY_ACTIVITY_EVENT, MSDKPolicyTDMHelper.getEventInfoMap( "action", "onCreate" ) );
        //获取权限列表
        initPermissionsList();
        //初始化隐私政策界面
        initPolicyLayout();
        //弹出隐私政策和权限申请弹窗
        shouldShowPolicyLayout();
    }

    private void initTDM(){

        // Bundle.getBoolean returns false for an absent key, so the disable flag is off unless the
        // manifest sets it.
        boolean tdmReportDisable = MSDKPolicyHelper.getMetaDataInActivity( this ).getBoolean( MSDK_POLICY_TDM_REPORT_DISABLE );
        MSDKPolicyLog.d( this, MSDKPolicyHelper.MSDK_POLICY_ACTIVITY_TAG, MSDK_POLICY_TDM_REPORT_DISABLE + " : " + tdmReportDisable );
        MSDKPolicyTDMHelper.initTDM( getApplicationContext(), tdmReportDisable );

        // Device info starts off; it is switched on only once the policy is accepted, either from
        // the stored flag or the confirm button.
        MSDKPolicyTDMHelper.enableDeviceInfo( this, false );

        MSDKPolicyTDMHelper.enableReport( this, true );
    }

    private void initPermissionsList(){
        MSDKPolicyLog.i( this, MSDKPolicyHelper.MSDK_POLICY_ACTIVITY_TAG, "initPermissionsList" );
        final int permissionListArrayID = MSDKPolicyResourceUtil.getArrayId( this, "msdk_permission_list" );
        String[] permissions  = getResources().getStringArray( permissionListArrayID );
        // Copied into an ArrayList because entries are removed here and on every later grant
        // check, which a bare Arrays.asList list cannot do.
        mPermissions = new ArrayList<>( Arrays.asList( permissions ) );
        MSDKPolicyLog.d( this, MSDKPolicyHelper.MSDK_POLICY_ACTIVITY_TAG, "initPermissionsList with configured permission: " + mPermissions );

        // 过滤掉未在 AndroidManifest 中配置的权限
        for( String permission : permissions ){
            if( !MSDKPolicyHelper.hasPermissionInManifest( this, permission ) ){
                mPermissions.remove( permission );
            }
        }
        MSDKPolicyLog.d( this, MSDKPolicyHelper.MSDK_POLICY_ACTIVITY_TAG, "initPermissionList permissions after filter: " + mPermissions );
    }

    private void shouldShowPolicyLayout(){
        MSDKPolicyLog.i( this, MSDKPolicyHelper.MSDK_POLICY_ACTIVITY_TAG, "shouldShowPolicyLayout" );
        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences( MSDK_POLICY_PREFERENCES, MODE_PRIVATE );
        boolean isPolicyAllowed = sharedPref.getBoolean( MSDK_POLICY_ALLOWED_KEY, false );
        // A previous acceptance re-enables device info that initTDM switched off.
        if( isPolicyAllowed ){
            MSDKPolicyTDMHelper.enableDeviceInfo( this, true );
        }

        boolean isFileExist = false;
        String msdkResultFileName = MSDKPolicyHelper.getMetaDataInActivity( this ).getString( MSDK_RESULT_FILE_NAME_KEY );
        MSDKPolicyLog.d( this, MSDKPolicyHelper.MSDK_POLICY_ACTIVITY_TAG, MSDK_RESULT_FILE_NAME_KEY + " : " + msdkResultFileName );
        // An absent or empty result-file entry counts as no file.
        if ( msdkResultFileName != null && msdkResultFileName.length() > 0 ){
            isFileExist = MSDKPolicyHelper.isFileExist( this, msdkResultFileName );
        }
        MSDKPolicyLog.d( this, MSDKPolicyHelper.MSDK_POLICY_ACTIVITY_TAG, "policy allowed: " + isPolicyAllowed + ", file exists: " + isFileExist );

        MSDKPolicyTDMHelper.reportEvent( this, TDM_REPORT_SRC_ID, MSDK_POLICY_ACTIVITY_EVENT, MSDKPolicyTDMHelper.getEventInfoMap( "action", "shouldShowPolicyLayout" ) );

        // 已经同意过隐私了
        // 或者
        // 有特殊文件存在，说明已经告知过了，用户同意不同意不管
        if( isPolicyAllowed || isFileExist ){
            //判断权限是否已经全部获取,已经全部获取则跳转到目标页面
            String[] permissionArray = mPermissions.toArray( new String[ mPermissions.size() ] );
            // The empty check short-circuits, so an empty list navigates without any check.
            // Otherwise checkPermissionAllGranted also prunes granted entries: configured [CAMERA,
            // RECORD_AUDIO] with CAMERA granted leaves [RECORD_AUDIO] and shows the permission
            // layout. If neither condition above held, nothing happens here and the policy layout
            // is what the user acts on.
            if( !mPermissions.isEmpty() && !checkPermissionAllGranted( permissionArray ) ){
                MSDKPolicyLog.d( this, MSDKPolicyHelper.MSDK_POLICY_ACTIVITY_TAG, "shouldShowPolicyLayout - not all permission granted, go to permission layout" );
                //若授权没有授权完全弹出权限申请弹窗
                initPermissionLayout();
            } else {
                MSDKPolicyLog.d( this, MSDKPolicyHelper.MSDK_POLICY_ACTIVITY_TAG, "shouldShowPolicyLayout - all permission already granted" );
                navigateTargetActivity();
            }
        }
    }

    private void navigateTargetActivity(){
        MSDKPolicyTDMHelper.reportEvent( this, TDM_REPORT_SRC_ID, MSDK_POLICY_ACTIVITY_EVENT, MSDKPolicyTDMHelper.getEventInfoMap( "action", "navigateTargetActivity" ) );
        // Extras of the launching intent are forwarded; finish() runs even if the target class
        // cannot be loaded, since gotoActivityByName only logs failures.
        MSDKPolicyHelper.gotoActivityByName( this, targetActivity, getIntent() );
        finish();
    }

    private void initPolicyLayout(){
        MSDKPolicyLog.i( this, MSDKPolicyHelper.MSDK_POLICY_ACTIVITY_TAG, "initPolicyLayout" );
        final int policyLayoutID = MSDKPolicyResourceUtil.getId( this, "msdk_policy_layout" );
        mPolicyLayout = findViewById( policyLayoutID );
        mPolicyLayout.setOnClickListener( new MSDKPolicyLayout.OnClickListener() {
            @Override
            public void onRejectBtnClick() {
                // Rejecting turns device info off, stores nothing and closes the activity, so the
                // policy screen comes back on the next launch.
                MSDKPolicyTDMHelper.enableDeviceInfo( MSDKPolicyActivity.this, false );
                MSDKPolicyLog.i( MSDKPolicyActivity.this, MSDKPolicyHelper.MSDK_POLICY_ACTIVITY_TAG, "initPolicyLayout - user click reject button" );
                MSDKPolicyTDMHelper.reportEvent( MSDKPolicyActivity.this, TDM_REPORT_SRC_ID, MSDK_POLICY_ACTIVITY_EVENT,
                        MSDKPolicyTDMHelper.getEventInfoMap( "action", "PolicyLayout-onRejectBtnClick") );
                mPolicyLayout.onDestroy();
                finish();
            }

            @Override
            public void onConfirmBtnClick() {
                MSDKPolicyTDMHelper.enableDeviceInfo( MSDKPolicyActivity.this, true );
                MSDKPolicyLog.i( MSDKPolicyActivity.this, MSDKPolicyHelper.MSDK_POLICY_ACTIVITY_TAG, "initPolicyLayout - user click confirm button" );
                MSDKPolicyTDMHelper.reportEvent( MSDKPolicyActivity.this, TDM_REPORT_SRC_ID, MSDK_POLICY_ACTIVITY_EVENT,
                        MSDKPolicyTDMHelper.getEventInfoMap( "action", "PolicyLayout-onConfirmBtnClick") );

                // 保存到 SharedPreferences 中
                SharedPreferences sharedPref = getApplicationContext().getSharedPreferences( MSDK_POLICY_PREFERENCES, MODE_PRIVATE );
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean( MSDK_POLICY_ALLOWED_KEY, true );
                // apply() writes asynchronously; this flag is what lets shouldShowPolicyLayout
                // skip the policy screen on later launches.
                editor.apply();

                if( null != mPolicyLayout ){
                    mPolicyLayout.setLayoutVisibility( View.INVISIBLE );
                }
                // Reuses the permission layout if it was already set up; otherwise
                // initPermissionLayout finds it, wires its listener and hides the policy layout.
                if( null != mPermissionlayout ){
                    mPermissionlayout.setLayoutVisibility( View.VISIBLE );
                } else {
                    initPermissionLayout();
                    mPermissionlayout.setLayoutVisibility( View.VISIBLE );
                }
            }
        });
        // Policy text is loaded even when shouldShowPolicyLayout later skips the policy screen,
        // because this runs first.
        String htmlContent = readFromHtml( this, MSDK_POLICY_CONTENT_FILE );
        mPolicyLayout.setPolicyContentWithHtml( htmlContent );
    }

    private void initPermissionSecondLayout(){
        MSDKPolicyLog.i( this, MSDKPolicyHelper.MSDK_POLICY_ACTIVITY_TAG, "initPermissionSecondLayout" );
        final int permissionLayoutSecondId = MSDKPolicyResourceUtil.getId( this, "msdk_perimission_layout_second" );
        mPermissionlayoutSecond= findViewById( permissionLayoutSecondId );
        mPermissionlayoutSecond.setVisibility( View.VISIBLE );
        mPermissionlayoutSecond.setOnClickListener( new MSDKPermissionLayoutSecond.OnClickListener() {
            @Override
            public void onQuitBtnClick() {
                MSDKPolicyLog.i( MSDKPolicyActivity.this, MSDKPolicyHelper.MSDK_POLICY_ACTIVITY_TAG, "initPermissionSecondLayout - user click quit button" );
                MSDKPolicyTDMHelper.reportEvent( MSDKPolicyActivity.this, TDM_REPORT_SRC_ID, MSDK_POLICY_ACTIVITY_EVENT,
                        MSDKPolicyTDMHelper.getEventInfoMap( "action", "PermissionSecondLayout-onQuitBtnClick") );
                // Quitting closes the activity without reaching the target; the stored policy flag
                // is kept, so the next launch starts at the permission check.
                mPermissionlayoutSecond.onDestroy();
                finish();
            }
            @Override
            public void onSettingBtnClick() {
                MSDKPolicyLog.i( MSDKPolicyActivity.this, MSDKPolicyHelper.MSDK_POLICY_ACTIVITY_TAG, "initPermissionSecondLayout - user click setting button" );
                MSDKPolicyTDMHelper.reportEvent( MSDKPolicyActivity.this, TDM_REPORT_SRC_ID, MSDK_POLICY_ACTIVITY_EVENT,
                        MSDKPolicyTDMHelper.getEventInfoMap( "action", "PermissionSecondLayout-onSettingBtnClick") );
                //进入系统设置
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // Opens this app's system details page via a package: URI; coming back does not
                // re-check permissions until the user presses confirm again.
                Uri mUri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(mUri);
                startActivity(intent);
            }
            @Override
            public void onConfirmBtnClick() {
                MSDKPolicyLog.i( MSDKPolicyActivity.this, MSDKPolicyHelper.MSDK_POLICY_ACTIVITY_TAG, "initPermissionSecondLayout - user click confirm button" );
                // Disabled to block repeat taps while a request is pending;
                // onRequestPermissionsResult re-enables it when permissions are still missing.
                mPermissionlayoutSecond.enableConfirmButton( false );
                MSDKPolicyTDMHelper.reportEvent( MSDKPolicyActivity.this, TDM_REPORT_SRC_ID, MSDK_POLICY_ACTIVITY_EVENT,
                        MSDKPolicyTDMHelper.getEventInfoMap( "action", "PermissionSecondLayout-onConfirmBtnClick") );

                // 权限请求
                String[] permissionArray = mPermissions.toArray( new String[ mPermissions.size() ] );
                // If everything was granted meanwhile, for example in system settings, this goes
                // straight to the target.
                requestPermissions( permissionArray );

                final int requestPermissionMsgID = MSDKPolicyResourceUtil.getStringId( MSDKPolicyActivity.this, "msdk_permission_layout_second_request_permission_msg" );
                String requestPermissionMessage = getResources().getString( requestPermissionMsgID );
                // isAllGranted is the synchronous check just made by requestPermissions, so the
                // toast shows whenever a system request was issued, before the user answers it.
                if( !isAllGranted ){
                    MSDKPolicyHelper.showToast( MSDKPolicyActivity.this, requestPermissionMessage );
                }
            }
        });

        String htmlContent = readFromHtml( this, MSDK_PERMISSION_CONTENT_FILE );
        mPermissionlayoutSecond.setPermissionContentWithHtml( htmlContent );
    }

    private void initPermissionLayout(){
        MSDKPolicyLog.i( this, MSDKPolicyHelper.MSDK_POLICY_ACTIVITY_TAG, "initPermissionLayout" );
        MSDKPolicyTDMHelper.reportEvent( this, TDM_REPORT_SRC_ID, MSDK_POLICY_ACTIVITY_EVENT, MSDKPolicyTDMHelper.getEventInfoMap( "action", "initPermissionLayout" ) );
        //隐藏隐私弹窗
        if( null != mPolicyLayout ){
            // Hidden here because this method can be reached straight from shouldShowPolicyLayout
            // without passing the policy confirm step.
            mPolicyLayout.setVisibility( View.INVISIBLE );
        }

        final int permissionLayoutId = MSDKPolicyResourceUtil.getId( this, "msdk_perimission_layout" );
        mPermissionlayout = findViewById( permissionLayoutId );
        mPermissionlayout.setVisibility( View.VISIBLE );
        mPermissionlayout.setOnClickListener( new MSDKPermissionLayout.OnClickListener() {
            @Override
            public void onConfirmBtnClick() {
                MSDKPolicyLog.i( MSDKPolicyActivity.this, MSDKPolicyHelper.MSDK_POLICY_ACTIVITY_TAG, "initPermissionLayout - user click confirm button" );
                MSDKPolicyTDMHelper.reportEvent( MSDKPolicyActivity.this, TDM_REPORT_SRC_ID, MSDK_POLICY_ACTIVITY_EVENT,
                        MSDKPolicyTDMHelper.getEventInfoMap( "action", "PermissionLayout-onConfirmBtnClick") );
                //请求授权
                String[] permissionArray = mPermissions.toArray( new String[ mPermissions.size() ] );
                // The pending list is pruned again inside requestPermissions before the system is
                // asked.
                requestPermissions( permissionArray );
            }
        });
        String htmlContent = readFromHtml( this, MSDK_PERMISSION_CONTENT_FILE );
        mPermissionlayout.setPermissionContentWithHtml( htmlContent );
    }

    @Override
    public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults )  {
        MSDKPolicyLog.d( this, MSDKPolicyHelper.MSDK_POLICY_ACTIVITY_TAG, "onRequestPermissionsResult: "
                + requestCode + " , " + Arrays.toString( permissions ) + " , " + Arrays.toString( grantResults ) );
        super.onRequestPermissionsResult( requestCode, permissions, grantResults );
        if( requestCode == MSDK_PERMISSION_REQUEST_CODE ){
            boolean isAllGranted = true;
            int position = 0;
            // Results pair with permissions by index, and each granted one leaves mPermissions:
            // asking [CAMERA, RECORD_AUDIO] with [GRANTED, DENIED] leaves [RECORD_AUDIO] and
            // isAllGranted false. An empty result array, as from an interrupted request, counts as
            // not granted.
            if ( grantResults.length > 0 ) {
                for ( int grant : grantResults ) {
                    if ( grant != PackageManager.PERMISSION_GRANTED ) {
                        isAllGranted = false;
                    } else {
                        mPermissions.remove( permissions[ position ] );
                    }
                    position ++;
                }
            } else {
                isAllGranted = false;
            }

            Map<String, String> eventInfo = MSDKPolicyTDMHelper.getEventInfoMap( "action", "onRequestPermissionsResult" );
            // Reports the permissions still pending after pruning.
            eventInfo.put( "permissionsPending", mPermissions.toString() );
            MSDKPolicyTDMHelper.reportEvent( this, TDM_REPORT_SRC_ID, MSDK_POLICY_ACTIVITY_EVENT, eventInfo );

            if( isAllGranted ){
                MSDKPolicyLog.d( this, MSDKPolicyHelper.MSDK_POLICY_ACTIVITY_TAG, "onRequestPermissionsResult - all permission granted" );
                navigateTargetActivity();
            } else {
                MSDKPolicyLog.d( this, MSDKPolicyHelper.MSDK_POLICY_ACTIVITY_TAG, "onRequestPermissionsResult - not all permission granted, go to PermissionLayoutSecond" );
                //跳转权限2弹窗
                if( null != mPermissionlayoutSecond ) {
                    mPermissionlayoutSecond.setLayoutVisibility( View.VISIBLE );
                } else {
                    initPermissionSecondLayout();
                    mPermissionlayoutSecond.setLayoutVisibility( View.VISIBLE );
                }
                mPermissionlayoutSecond.enableConfirmButton( true );
                if( null != mPermissionlayout ) {
                    mPermissionlayout.setVisibility( View.INVISIBLE );
                }
            }
        }
    }

    private void requestPermissions( String[] permissions ){
        MSDKPolicyLog.d( this, MSDKPolicyHelper.MSDK_POLICY_ACTIVITY_TAG, "requestPermissions: " + Arrays.toString( permissions ) );
        // Nothing pending means the target opens with no system request.
        if( permissions.length == 0 ){
            navigateTargetActivity();
            return;
        }

        isAllGranted = checkPermissionAllGranted( permissions );
        if( isAllGranted ){
            //所以权限均已授权，直接跳过申请
            navigateTargetActivity();
        } else {
            // Built after the check has pruned granted entries, so only permissions not yet
            // granted are requested, not the whole input array.
            String[] permissionArray = mPermissions.toArray( new String[ mPermissions.size() ] );
            ActivityCompat.requestPermissions( this, permissionArray, MSDK_PERMISSION_REQUEST_CODE );
        }
    }

    /**
     * Returns true only if every listed permission is currently granted, and true for an empty
     * array. As a side effect it removes each granted one from mPermissions and reports what
     * remains.
     */
    private boolean checkPermissionAllGranted( String[] permissions ) {
        MSDKPolicyLog.d( this, MSDKPolicyHelper.MSDK_POLICY_ACTIVITY_TAG, "checkPermissionAllGranted: " + Arrays.toString( permissions ) );
        boolean isAllGranted = true;
        for( String permission : permissions ){
            if( ContextCompat.checkSelfPermission( this, permission ) != PackageManager.PERMISSION_GRANTED ) {
                isAllGranted = false;
            } else {
                mPermissions.remove( permission );
            }
        }

        Map<String, String> eventInfo = MSDKPolicyTDMHelper.getEventInfoMap( "action", "checkPermissionAllGranted" );
        eventInfo.put( "permissionsPending", mPermissions.toString() );
        MSDKPolicyTDMHelper.reportEvent( this, TDM_REPORT_SRC_ID, MSDK_POLICY_ACTIVITY_EVENT, eventInfo );
        return isAllGranted;
    }

    private String readFromHtml( Context context, String filename ) {
        MSDKPolicyLog.d( context, MSDKPolicyHelper.MSDK_POLICY_ACTIVITY_TAG, "readFromHtml with filename: " + filename );
        byte[] fileContentBytes = MSDKPolicyHelper.readFileFromAssets( context, filename );
        // Decoded with the platform default charset.
        String fileContent = new String( fileContentBytes );
        return fileContent;
    }

    @Override
    protected void onDestroy() {
        MSDKPolicyLog.i( this, MSDKPolicyHelper.MSDK_POLICY_ACTIVITY_TAG, "onDestroy" );
        MSDKPolicyTDMHelper.reportEvent(this, TDM_REPORT_SRC_ID, MSDK_POLICY_ACTIVITY_EVENT, MSDKPolicyTDMHelper.getEventInfoMap( "action", "onDestroy" ) );
        // Each layout that was set up gets its own cleanup before the references are cleared.
        super.onDestroy();

        if( null != mPolicyLayout ) {
            mPolicyLayout.onDestroy();
        }

        if( null != mPermissionlayout ) {
            mPermissionlayout.onDestroy();
        }

        if( null != mPermissionlayoutSecond ) {
            mPermissionlayoutSecond.onDestroy();
        }

        mPolicyLayout = null;
        mPermissionlayout = null;
        mPermissionlayoutSecond = null;
    }
    @Override
    public void onConfigurationChanged( Configuration newConfig) {
        // Only delegates; no layout is rebuilt on a configuration change.
        super.onConfigurationChanged(newConfig);
    }
}
