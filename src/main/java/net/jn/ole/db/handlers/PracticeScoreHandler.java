/*
 * Reads and writes practice-score rows through the shared commons-dbutils QueryRunner, looking up
 * each SQL statement by key in DBConfig.sqlStatements. Query methods fetch rows as maps, then add
 * Username, Department and CourseName to each row by asking UserHandler and CourseHandler once per
 * row. Lookups by username or department first resolve users through UserHandler, then reuse the
 * user-ID queries and concatenate their results. Each database method opens its own connection and
 * closes it in a finally block. When the SQL call throws SQLException, the stack trace is printed
 * and the method returns its initial empty list or 0.
 */
package net.jn.ole.db.handlers;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.jn.ole.db.DBHelper;
import net.jn.ole.db.utils.DBConfig;
import net.jn.ole.db.utils.DBConnection;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.handlers.MapListHandler;

public class PracticeScoreHandler {
	/**
	 * Lazily created singleton, assigned on the first getInstance call and reused after that.
	 */
	public static PracticeScoreHandler practiceScoreHandler;

	private QueryRunner runner;
	private MapListHandler mapListHandler;

	/**
	 * Takes the runner and row handler from the DBHelper singleton, so every query here shares
	 * them.
	 */
	private PracticeScoreHandler() {
		runner = DBHelper.getInstance().getQueryRunner();
		mapListHandler = DBHelper.getInstance().getMapListHandler();
	}

	/**
	 * The first call builds the instance, and every later call returns that same object.
	 */
	public static PracticeScoreHandler getInstance() {
		if (practiceScoreHandler == null) {
			practiceScoreHandler = new PracticeScoreHandler();
		}
		return practiceScoreHandler;
	}

	public List<Map<String, Object>> getAllPracticeScore() {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();

		Connection connection = DBConnection.getConnection();
		String sql = DBConfig.sqlStatements.get("GET_ALL_PRACTICE_SCORE");
		try {
			// MapListHandler turns each result row into a map keyed by column name. The loop below
			// adds display fields to those same maps before they are returned.
			result = runner.query(connection, sql, mapListHandler);
			UserHandler userHandler = UserHandler.getInstance();
			CourseHandler courseHandler = CourseHandler.getInstance();
			// Each row costs one user lookup and one course lookup, so 50 rows trigger 100 extra
			// handler calls.
			for (int i = 0; i < result.size(); i++) {
				Map<String, Object> practiceScoreInfo = result.get(i);
				// String.valueOf turns a numeric ID such as Integer 7 into "7". A missing key
				// becomes the text "null".
				String userID = String.valueOf(practiceScoreInfo.get("UserID"));
				Map<String, Object> user = userHandler.getUserByID(userID);
				practiceScoreInfo.put("Username", user.get("Username"));
				practiceScoreInfo.put("Department", user.get("Department"));

				String courseID = String.valueOf(practiceScoreInfo
						.get("CourseID"));
				Map<String, Object> course = courseHandler
						.getCourseByID(courseID);
				practiceScoreInfo.put("CourseName", course.get("Name"));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			// Closing in finally releases the connection whether the query succeeds or throws.
			DBConnection.close(connection);
		}
		return result;
	}

	public List<Map<String, Object>> getPracticeScoreByUserID(String userID) {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();

		Connection connection = DBConnection.getConnection();
		String sql = DBConfig.sqlStatements.get("GET_PRACTICE_SCORE_BY_USER_ID");
		try {
			result = runner.query(connection, sql, mapListHandler, userID);
			UserHandler userHandler = UserHandler.getInstance();
			CourseHandler courseHandler = CourseHandler.getInstance();
			for (int i = 0; i < result.size(); i++) {
				Map<String, Object> practiceScoreInfo = result.get(i);
				// The user lookup uses the userID argument, not each row's UserID column, so every
				// row gets the same Username and Department.
				Map<String, Object> user = userHandler.getUserByID(userID);
				practiceScoreInfo.put("Username", user.get("Username"));
				practiceScoreInfo.put("Department", user.get("Department"));

				String courseID = String.valueOf(practiceScoreInfo
						.get("CourseID"));
				Map<String, Object> course = courseHandler
						.getCourseByID(courseID);
				practiceScoreInfo.put("CourseName", course.get("Name"));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			DBConnection.close(connection);
		}
		return result;
	}

	public List<Map<String, Object>> getPracticeScoreByUsername(String username) {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();

		UserHandler userHandler = UserHandler.getInstance();
		Map<String, Object> user = userHandler.getUserByUsernameExactly(username);
		// With no exact username match, an empty list is returned and no practice-score query
		// runs.
		if (user == null) {
			result = new ArrayList<Map<String, Object>>();
			return result;
		}
		String userID = String.valueOf(user.get("ID"));
		// Delegating reuses the query and the per-row enrichment of the user-ID lookup.
		result = getPracticeScoreByUserID(userID);
		return result;
	}

	public List<Map<String, Object>> getPracticeScoreByDepartmentID(
			String departmentID) {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();

		UserHandler userHandler = UserHandler.getInstance();
		List<Map<String, Object>> users = userHandler
				.getUsersByDepartmentId(departmentID);
		// Runs one practice-score query per department member and appends the rows in user order.
		// A department with no users yields an empty list.
		Iterator<Map<String, Object>> iterator = users.iterator();
		while (iterator.hasNext()) {
			Map<String, Object> user = iterator.next();
			// The user map must hold a non-null value under the key "Id", because toString is
			// called on it.
			result.addAll(getPracticeScoreByUserID(user.get("Id").toString()));
		}
		return result;
	}

	public List<Map<String, Object>> getPracticeScoreByCourseID(String courseID) {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();

		Connection connection = DBConnection.getConnection();
		String sql = DBConfig.sqlStatements.get("GET_PRACTICE_SCORE_BY_COURSE_ID");
		try {
			result = runner.query(connection, sql, mapListHandler, courseID);
			UserHandler userHandler = UserHandler.getInstance();
			CourseHandler courseHandler = CourseHandler.getInstance();
			for (int i = 0; i < result.size(); i++) {
				Map<String, Object> practiceScoreInfo = result.get(i);
				String userID = String.valueOf(practiceScoreInfo.get("UserID"));
				Map<String, Object> user = userHandler.getUserByID(userID);
				practiceScoreInfo.put("Username", user.get("Username"));
				practiceScoreInfo.put("Department", user.get("Department"));

				// The CourseName comes from the courseID argument, so every row gets the same
				// course name.
				Map<String, Object> course = courseHandler
						.getCourseByID(courseID);
				practiceScoreInfo.put("CourseName", course.get("Name"));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			DBConnection.close(connection);
		}
		return result;
	}

	/**
	 * Expects queryArgs to hold "Username" and "CourseID"; a username with no exact match yields an
	 * empty list.
	 */
	public List<Map<String, Object>> getPracticeScoreByUsernameAndCourseID(
			Map<String, String> queryArgs) {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();

		String username = queryArgs.get("Username");
		Map<String, Object> user = UserHandler.getInstance()
				.getUserByUsernameExactly(username);
		if (user == null) {
			return result;
		}
		// Reads the key "Id" and calls toString on it, so the matched user map must hold a
		// non-null value there.
		String userID = user.get("Id").toString();
		String courseID = queryArgs.get("CourseID");
		result = getPracticeScoreByUserIDAndCourseID(userID, courseID);

		return result;
	}

	/**
	 * Shared by the by-username, by-department and last-score lookups, which all depend on its
	 * enrichment and on the row order of its configured statement.
	 */
	private List<Map<String, Object>> getPracticeScoreByUserIDAndCourseID(
			String userID, String courseID) {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		Connection connection = DBConnection.getConnection();
		String sql = DBConfig.sqlStatements.get("GET_PRACTICE_SCORE_BY_USER_ID_AND_COURSE_ID");
		try {
			// The arguments bind in the order userID, then courseID, and this must match the
			// placeholder order in the configured statement.
			result = runner.query(connection, sql, mapListHandler, userID, courseID);
			UserHandler userHandler = UserHandler.getInstance();
			CourseHandler courseHandler = CourseHandler.getInstance();
			for (int i = 0; i < result.size(); i++) {
				Map<String, Object> practiceScoreInfo = result.get(i);
				Map<String, Object> user = userHandler.getUserByID(userID);
				practiceScoreInfo.put("Username", user.get("Username"));
				practiceScoreInfo.put("Department", user.get("Department"));

				Map<String, Object> course = courseHandler
						.getCourseByID(courseID);
				practiceScoreInfo.put("CourseName", course.get("Name"));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			DBConnection.close(connection);
		}
		return result;
	}

	public List<Map<String, Object>> getPracticeScoreByDepartmentIDAndCourseID(
			Map<String, String> queryArgs) {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		String departmentID = queryArgs.get("DepartmentID");
		String courseID = queryArgs.get("CourseID");

		List<Map<String, Object>> usersByDepartmentIDResult = UserHandler
				.getInstance().getUsersByDepartmentId(departmentID);
		Iterator<Map<String, Object>> userIterator = usersByDepartmentIDResult
				.iterator();
		while (userIterator.hasNext()) {
			Map<String, Object> user = userIterator.next();
			// Issues one user-and-course query per department member. The results are concatenated
			// in the order the users were returned.
			List<Map<String, Object>> practiceScoreByUserIDAndCourseIDResult = getPracticeScoreByUserIDAndCourseID(
					user.get("Id").toString(), courseID);
			result.addAll(practiceScoreByUserIDAndCourseIDResult);
		}
		return result;
	}

	/**
	 * The last element of the result is taken as the latest score, so this relies on the
	 * configured statement's row order. With no rows, it returns null.
	 */
	public Map<String, Object> getLastPracticeScoreByUserIDAndCourseID(
			Map<String, String> queryArgs) {
		// Both UserID and CourseID must be present, since toString is called on each value.
		List<Map<String, Object>> practiceScoreByUserIDAndCourseIDResult = getPracticeScoreByUserIDAndCourseID(
				queryArgs.get("UserID").toString(), queryArgs.get("CourseID")
						.toString());
		if (practiceScoreByUserIDAndCourseIDResult.isEmpty()) {
			return null;
		}
		// For three rows, this returns the element at index 2.
		return practiceScoreByUserIDAndCourseIDResult
				.get(practiceScoreByUserIDAndCourseIDResult.size() - 1);
	}

	public int savePracticeScore(Map<String, Object> practiceScoreMap) {
		int result = 0;

		String userID = String.valueOf(practiceScoreMap.get("UserID"));
		// A missing UserRole becomes the text "null", which is not "ADMIN", so the row is
		// inserted.
		String userRole = String.valueOf(practiceScoreMap.get("UserRole"));
		String courseID = String.valueOf(practiceScoreMap.get("CourseID"));
		String practiceScore = String.valueOf(practiceScoreMap
				.get("PracticeScore"));
		// The timestamp comes from the JVM clock at save time, formatted to the second in the
		// default time zone.
		String dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new Date());

		// 管理员的练习成绩不入库，直接视为成功
		if (userRole.equals("ADMIN")) {
			result = 1;
		} else {
			Connection connection = DBConnection.getConnection();
			String sql = DBConfig.sqlStatements.get("SAVE_PRACTICE_SCORE");
			try {
				// The parameters bind as userID, courseID, practiceScore, dateTime. The return
				// value is the affected-row count, and it stays 0 if the insert throws.
				result = runner.update(connection, sql, userID, courseID, practiceScore,
						dateTime);
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				DBConnection.close(connection);
			}
		}
		return result;
	}

	public int updatePracticeScore(Map<String, Object> practiceScoreMap) {
		int result = 0;
		String id = String.valueOf(practiceScoreMap.get("ID"));
		String practiceScore = String.valueOf(practiceScoreMap
				.get("PracticeScore"));

		Connection connection = DBConnection.getConnection();
		String sql = DBConfig.sqlStatements.get("UPDATE_PRACTICE_SCORE");
		try {
			// The new score binds first and the row ID last, matching the statement's placeholder
			// order.
			result = runner.update(connection, sql, practiceScore, id);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			DBConnection.close(connection);
		}
		return result;
	}

	public int deletePracticeScoreByID(String id) {
		int result = 0;
		Connection connection = DBConnection.getConnection();
		String sql = DBConfig.sqlStatements.get("DELETE_PRACTICE_SCORE_BY_ID");
		try {
			// Returns the number of rows deleted, which is 0 when no row has that ID or the delete
			// throws.
			result = runner.update(connection, sql, id);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			DBConnection.close(connection);
		}
		return result;
	}

	public int deletePracticeScoreByUserID(String userID) {
		int result = 0;
		Connection connection = DBConnection.getConnection();
		String sql = DBConfig.sqlStatements.get("DELETE_PRACTICE_SCORE_BY_USER_ID");
		try {
			// Removes every practice score for the user in one statement and returns the count of
			// deleted rows.
			result = runner.update(connection, sql, userID);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			DBConnection.close(connection);
		}
		return result;
	}

	public int deletePracticeScoreByCourseID(String courseID) {
		int result = 0;
		Connection connection = DBConnection.getConnection();
		String sql = DBConfig.sqlStatements.get("DELETE_PRACTICE_SCORE_BY_COURSE_ID");
		try {
			// Removes every practice score for the course in one statement and returns the count
			// of deleted rows.
			result = runner.update(connection, sql, courseID);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			DBConnection.close(connection);
		}
		return result;
	}
}
