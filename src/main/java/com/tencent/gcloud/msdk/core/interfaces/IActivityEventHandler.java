/*
 * Two callbacks: an Activity result with its codes and Intent, and onDestroy.
 */
package com.tencent.gcloud.msdk.core.interfaces;

import android.content.Intent;

/**
 * 描述：等待Activity结果的处理器
 */
public interface IActivityEventHandler {

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onDestroy();
}
