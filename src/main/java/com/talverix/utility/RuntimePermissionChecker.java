/*
 * Classifies each requested runtime permission as allowed, refused (a rationale should be shown),
 * or never-show (denied with no rationale, which includes permissions never asked), and reports
 * the outcome through RuntimePermissionListener. Check stores the activity, list and listener. It
 * requests the permissions when any is never-show, and otherwise reports refusal or success. The
 * activity must forward its result to OnRequestPermissionsResult, which classifies the same list
 * again and reports never-show as refuse-and-don't-remind.
 */
package com.talverix.utility;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.HashMap;

public class RuntimePermissionChecker{
    /**
     * The request code of the permission prompt; the activity passes results with it to
     * OnRequestPermissionsResult.
     */
    public static final int PERMISSION_REQUEST_CODE = 101;

	/**
	 * Cleared and refilled by updatePermissionType on every check, so it reflects only the current
	 * mPermissionList.
	 */
	private HashMap<String,PERMISSION_STYLE> mPermissionStatesDic = new HashMap<String,PERMISSION_STYLE>();
    private Activity mActivity;
    private RuntimePermissionListener mListener;
    private String[] mPermissionList;
    private String mUserData;

    /**
     * Precedence is never-show, then refuse, then success; for example, CAMERA granted and
     * LOCATION denied with a rationale gives onUserRefuse.
     */
    public void Check(Activity activity,String[] permissionList,String userData,RuntimePermissionListener listener){
        mActivity = activity;
        mUserData = userData;
        mListener = listener;
        mPermissionList = permissionList;
        updatePermissionType();
        if(hasNeverShow()){
            if(permissionList != null && permissionList.length > 0) {
                // The system returns the answer to the activity's onRequestPermissionsResult with
                // PERMISSION_REQUEST_CODE.
                mActivity.requestPermissions(permissionList, PERMISSION_REQUEST_CODE);
            }
        }else if(hasRefuse()){
            if(mListener != null){
                mListener.onUserRefuse();
            }
        }else{
            if(mListener != null){
                mListener.onSucceed();
            }
        }
    }

    /**
     * The arguments are ignored; the state is read again from the system for the list stored by
     * Check, so Check must come first.
     */
    public void  OnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        updatePermissionType();
        if(hasNeverShow()){
            if(mListener != null){
                mListener.onUserRefuseAndDontRemind();
            }
        }else if(hasRefuse()){
            if(mListener != null){
                mListener.onUserRefuse();
            }
        }else{
           if(mListener != null){
                mListener.onSucceed();
            }
        }
    }

    /**
     * Builds "result:userData:perm1;perm2;"; for example, "ok" with null userData and permissions
     * A and B gives "ok::A;B;". It needs mPermissionList set by Check.
     */
    public String MakeResultStr(String result){
        StringBuilder sb = new StringBuilder();
        sb.append(result);
        sb.append(':');
        if(mUserData != null){
            sb.append(mUserData);
        }
        sb.append(':');
        int iMax = mPermissionList.length;
        for(int i = 0;i<iMax;++i){
            sb.append(mPermissionList[i]);
            sb.append(';');
        }
        return sb.toString();
    }

    private void updatePermissionType(){
        mPermissionStatesDic.clear();
        for(String eachPermission : mPermissionList){
            if(ContextCompat.checkSelfPermission(mActivity, eachPermission) == PackageManager.PERMISSION_GRANTED){
                mPermissionStatesDic.put(eachPermission,PERMISSION_STYLE.ALLOW);
            }else{
                // Denied with a rationale counts as REFUSE; denied with no rationale counts as
                // NERVER_SHOW, covering both "don't ask again" and never-asked.
                if(ActivityCompat.shouldShowRequestPermissionRationale(mActivity, eachPermission)){
                    mPermissionStatesDic.put(eachPermission,PERMISSION_STYLE.REFUSE);
                }else{
                    mPermissionStatesDic.put(eachPermission,PERMISSION_STYLE.NERVER_SHOW);
                }
            }
        }
    }

    /**
     * Scans every permission and returns true if any one is NERVER_SHOW; hasRefuse does the same
     * for REFUSE.
     */
    private boolean hasNeverShow(){
        Boolean result = false;
        for(String eachPermission : mPermissionList){
            if(mPermissionStatesDic.get(eachPermission) == PERMISSION_STYLE.NERVER_SHOW){
                result = true;
            }
        }
        return result;
    }

    private boolean hasRefuse(){
        Boolean result = false;
        for(String eachPermission : mPermissionList){
            if(mPermissionStatesDic.get(eachPermission) == PERMISSION_STYLE.REFUSE){
                result = true;
            }
        }
        return result;
    }


    private enum PERMISSION_STYLE{
        ALLOW,
        REFUSE,
        NERVER_SHOW;
    }

    /**
     * Before Android M this always returns true; from M on, it returns true only when every
     * permission is ALLOW, using a temporary checker that has no listener.
     */
    public static boolean isPermissionsGranted(Activity activity,String[] permissionList){
        boolean result = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            RuntimePermissionChecker checker = new RuntimePermissionChecker();
            checker.mActivity = activity;
            checker.mPermissionList = permissionList;
            checker.updatePermissionType();
            if (!(checker.hasNeverShow() || checker.hasRefuse())) {
                result = true;
            }
        }else{
            result = true;
        }
        return result;
    }
}
