package com.tencent.gcloud.msdk.tools;

import java.io.File;

/**
 * 描述：文件工具
 */
public class FileUtils {

    public static boolean isFileExist(String path) {
        return !IT.isEmpty(path) && new File(path).isFile();
    }
}
