/*
 * Holds one process-wide static map from string keys to string values.
 */
package net.jn.ole.vo;

import java.util.HashMap;
import java.util.Map;

/**
 * 导入用户数据实体类
 * */
public class ImportUsersInfo {
	
	/**
	 * Static, so every caller reads and writes this same map instance.
	 */
	public static Map<String, String> importUsersInfo = new HashMap<String, String>(); 
	
}
