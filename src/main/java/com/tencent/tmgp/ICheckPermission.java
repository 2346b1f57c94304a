package com.tencent.tmgp;

/**
 * Implemented by the game activity: runs a runtime permission check for the Unity side.
 */
public interface ICheckPermission {
    void CheckRuntimePermission(String[] permissionList, String[] txtList, String userData, int remindLevel);
}
