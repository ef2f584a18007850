/*
 * Gives data access for multiple-choice problems with four options. Each public method opens a
 * connection from DBConnection, runs one SQL statement through the QueryRunner and closes the
 * connection in a finally block. The statement is looked up by key in DBConfig.sqlStatements,
 * except for the random draw, which builds its own. Results are column-name maps per row. A
 * SQLException is printed and swallowed, leaving null for queries and 0 for updates.
 * addMultiProblem calls the private existence check before inserting, and each of the two calls
 * uses its own connection.
 */
package net.jn.ole.db.handlers;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import net.jn.ole.db.DBHelper;
import net.jn.ole.db.utils.DBConfig;
import net.jn.ole.db.utils.DBConnection;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.handlers.MapHandler;
import org.apache.commons.dbutils.handlers.MapListHandler;

// Singleton
public class MultiProblemHandler {
	/**
	 * Holds the single instance; it stays null until getInstance first runs.
	 */
	public static MultiProblemHandler multiProblemHandler;

	/**
	 * Runner and handlers are fetched from DBHelper at construction and reused by every method;
	 * connections are not kept here but opened per call.
	 */
	private QueryRunner runner = DBHelper.getInstance().getQueryRunner();
	private MapHandler mapHandler = DBHelper.getInstance().getMapHandler();
	private MapListHandler mapListHandler = DBHelper.getInstance().getMapListHandler();

	private MultiProblemHandler() {

	}

	/**
	 * 获取MultiProblemHandler实例
	 * 
	 * @return MultiProblemHandler
	 */
	public static MultiProblemHandler getInstance() {
		// The first call creates the instance and every later call returns that same object.
		if (multiProblemHandler == null) {
			multiProblemHandler = new MultiProblemHandler();
		}
		return multiProblemHandler;
	}

	/**
	 * 获取所有的练习多选题
	 * 
	 * @return 所有多选题 List<Map<String, Object>>
	 */
	public List<Map<String, Object>> getAllMultiProblems() {
		List<Map<String, Object>> result = null;

		Connection connection = DBConnection.getConnection();

		String sql = DBConfig.sqlStatements.get("GET_ALL_MULTI_PROBLEMS");

		try {
			// An empty table yields an empty list from MapListHandler, while a SQLException leaves
			// result null.
			result = runner.query(connection, sql, mapListHandler);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			DBConnection.close(connection);
		}

		return result;
	}

	/**
	 * 根据ID获取相应的多选题
	 * 
	 * @param id
	 *            题目ID
	 * @return 根据所给ID获取到的第一条多选题 Map<String, Object>
	 */
	public Map<String, Object> getMultiProblemByID(String id) {
		Map<String, Object> result = null;

		Connection connection = DBConnection.getConnection();

		String sql = DBConfig.sqlStatements.get("GET_MULTI_PROBLEM_BY_ID");

		try {
			// MapHandler returns only the first matching row, or null when the ID is unknown or
			// the query failed.
			result = runner.query(connection, sql, mapHandler, id);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			DBConnection.close(connection);
		}

		return result;
	}

	/**
	 * 根据多选题题目关键词查询相应的多选题
	 * 
	 * @param keyWord
	 *            多选题的关键词
	 * @return 获取到的所有多选题 List<Map<String, Object>>
	 */
	public List<Map<String, Object>> getMultiProblemsByName(String keyWord) {
		List<Map<String, Object>> result = null;

		Connection connection = DBConnection.getConnection();

		String sql = DBConfig.sqlStatements.get("GET_MULTI_PROBLEMS_BY_KEY_WORD");

		try {
			// The keyword is bound with a percent sign on each side, so "sort" becomes "%sort%"
			// and matches it at any position; a null keyword is bound as "%null%".
			result = runner.query(connection, sql, mapListHandler, "%" + keyWord + "%");
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			DBConnection.close(connection);
		}

		return result;
	}

	/**
	 * 根据课程ID获取所有的多选题
	 * 
	 * @param courseID
	 *            课程ID
	 * @return 根据所给课程ID获取的所有多选题 List<Map<String, Object>>
	 */
	public List<Map<String, Object>> getMultiProblemsByCourseID(String courseID) {
		List<Map<String, Object>> result = null;

		Connection connection = DBConnection.getConnection();

		String sql = DBConfig.sqlStatements.get("GET_MULTI_PROBLEMS_BY_COURSE_ID");

		try {
			result = runner.query(connection, sql, mapListHandler, courseID);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			DBConnection.close(connection);
		}

		return result;
	}

	/**
	 * 根据给定数量获取给定数量的不重复的多选题
	 * 
	 * @param courseID
	 *            课程ID
	 * @param num
	 *            要获取的多选题的数量 int
	 * @return 根据所给的课程ID以及多选题的数量获取到的所有多选题 List<Map<String, Object>>
	 */
	public List<Map<String, Object>> getMultiProblemsByNumber(String courseID, int num) {
		List<Map<String, Object>> result = null;

		Connection connection = DBConnection.getConnection();

		// Rows of the course are put in random order by ORDER BY RAND() and LIMIT keeps the first
		// num, so asking for 5 from 3 stored problems returns those 3; num is appended to the
		// statement text and courseID is bound to the placeholder.
		String sql = "SELECT * FROM tb_OnLineExam_MultiProblem WHERE CourseID = ? ORDER BY RAND() LIMIT " + num;

		try {
			result = runner.query(connection, sql, mapListHandler, courseID);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			DBConnection.close(connection);
		}

		return result;
	}

	/**
	 * 添加多选题
	 * 
	 * @param multiProblem
	 *            多选题载体
	 * @return 添加多选题的影响行数 int
	 */
	public int addMultiProblem(Map<String, String> multiProblem) {
		int result = 0;

		// Eight values are read here and bound below in the order courseID, question, optionA to
		// optionD, answer, description, which must match the placeholders of ADD_MULTI_PROBLEM.
		String courseID = multiProblem.get("CourseID");
		String question = multiProblem.get("Question");
		String optionA = multiProblem.get("OptionA");
		String optionB = multiProblem.get("OptionB");
		String optionC = multiProblem.get("OptionC");
		String optionD = multiProblem.get("OptionD");
		String answer = multiProblem.get("Answer");
		String description = multiProblem.get("Description");

		if (isExistentMultiProblem(multiProblem)) {
			// A problem already present is not inserted and yields 0, the same count as a failed
			// insert.
			return result;
		}

		Connection connection = DBConnection.getConnection();

		String sql = DBConfig.sqlStatements.get("ADD_MULTI_PROBLEM");

		try {
			// Runs on a fresh connection, opened after the existence check's connection was
			// closed.
			result = runner.update(connection, sql, courseID, question, optionA, optionB, optionC, optionD, answer,
					description);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			DBConnection.close(connection);
		}

		return result;
	}

	/**
	 * 判断是否存在该多选题
	 * 
	 * @param multiProblem
	 *            多选题载体
	 * @return 真值表示多选题存在，假值表示不存在 boolean
	 */
	private boolean isExistentMultiProblem(Map<String, String> multiProblem) {
		// Defaults to false, so if the lookup throws, the problem is treated as new and
		// addMultiProblem proceeds to insert it.
		boolean isExistent = false;

		// Seven fields take part in the match, including all four options but not Description, so
		// rows differing only in Description are treated as duplicates.
		String courseID = multiProblem.get("CourseID");
		String question = multiProblem.get("Question");
		String optionA = multiProblem.get("OptionA");
		String optionB = multiProblem.get("OptionB");
		String optionC = multiProblem.get("OptionC");
		String optionD = multiProblem.get("OptionD");
		String answer = multiProblem.get("Answer");

		Connection connection = DBConnection.getConnection();

		String sql = DBConfig.sqlStatements.get("IS_EXISTENT_MULTI_PROBLEM");

		try {
			Map<String, Object> result = runner.query(connection, sql, mapHandler, courseID, question, optionA, optionB,
					optionC, optionD, answer);
			// Any row returned by MapHandler means a match exists, since it gives null for an
			// empty result.
			if (result != null) {
				isExistent = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			DBConnection.close(connection);
		}

		return isExistent;
	}

	/**
	 * 根据多选题ID删除多选题
	 * 
	 * @param id
	 *            多选题ID
	 * @return 删除多选题的影响行数 int
	 */
	public int deleteMultiProblemByID(String id) {
		int result = 0;

		Connection connection = DBConnection.getConnection();

		String sql = DBConfig.sqlStatements.get("DELETE_MULTI_PROBLEM_BY_ID");

		try {
			// The count is 0 when no row carries this ID or when the delete failed.
			result = runner.update(connection, sql, id);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			DBConnection.close(connection);
		}

		return result;
	}

	/**
	 * 根据课程ID删除该课程的所有多选题
	 * 
	 * @param courseID
	 *            课程ID
	 * @return 删除多选题的影响行数
	 */
	public int deleteMultiProblemsByCourseID(String courseID) {
		int result = 0;

		Connection connection = DBConnection.getConnection();

		String sql = DBConfig.sqlStatements.get("DELETE_MULTI_PROBLEMS_BY_COURSE_ID");

		try {
			// Deletes every multiple-choice problem of the course at once and returns how many
			// rows were removed.
			result = runner.update(connection, sql, courseID);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			DBConnection.close(connection);
		}

		return result;
	}
}
