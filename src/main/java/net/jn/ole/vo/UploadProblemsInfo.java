/*
 * Holds one process-wide static map from string keys to string values.
 */
package net.jn.ole.vo;

import java.util.HashMap;

/**
 * 上传试题数据实体类
 * */
public class UploadProblemsInfo {

    /**
     * Static, so all callers share this single HashMap instance.
     */
    public static HashMap<String, String> uploadProblemsInfo = new HashMap<>();
}
