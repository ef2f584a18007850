/*
 * Logs in with the user name and password given as the first two arguments and prints the login
 * result, adding the role and department on success. It then prints each listed course with its
 * type name and its count of open rounds.
 */
package net.jn.ole;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.jn.ole.service.OLEService;

/**
 * 示例：登录，然后列出所有课程及其开放轮次的数量
 * <p>
 * 参数：用户名 密码
 */
public class Example {
	public static void main(String[] args) {
		OLEService service = new OLEService();

		Map<String, Object> loginUser = new HashMap<String, Object>();
		loginUser.put("Username", args[0]);
		loginUser.put("Password", args[1]);
		Map<String, Object> user = service.login(loginUser);
		System.out.println(user.get("LoginResult"));
		if (Constants.LOGIN_RESULT_SUCCESS.equals(user.get("LoginResult"))) {
			System.out.println("Role: " + user.get("Role") + ", Department: " + user.get("Department"));
		}

		// This runs whatever the login result was, so courses are listed even after a failed
		// login.
		List<Map<String, Object>> courses = service.getAllCoursesWithOpenRoundsNum();
		for (Map<String, Object> course : courses) {
			System.out.println(course.get("Name") + " (" + course.get("TypeName") + "): "
					+ course.get("RoundsNum") + " open rounds");
		}
	}
}
