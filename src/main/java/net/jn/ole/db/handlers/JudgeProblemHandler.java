/*
 * Gives data access for judge problems. Each public method opens a connection from DBConnection,
 * runs one SQL statement through the QueryRunner and closes the connection in a finally block. The
 * statement is looked up by key in DBConfig.sqlStatements, except for the random draw, which
 * builds its own. Rows come back as maps of column name to value, one map per row. A SQLException
 * is printed and swallowed, so callers get null from queries and 0 from updates instead of an
 * exception. Adding first runs a separate existence query on its own connection and skips the
 * insert when a matching row is found.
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
public class JudgeProblemHandler {
	/**
	 * Holds the single instance; it stays null until the first getInstance call creates it.
	 */
	public static JudgeProblemHandler judgeProblemHandler;

	/**
	 * Runner and row handlers are fetched from DBHelper when the instance is built; every method
	 * reuses them while supplying its own connection per call.
	 */
	private QueryRunner runner = DBHelper.getInstance().getQueryRunner();
	private MapHandler mapHandler = DBHelper.getInstance().getMapHandler();
	private MapListHandler mapListHandler = DBHelper.getInstance().getMapListHandler();

	private JudgeProblemHandler() {

	}

	/**
	 * 获取JudgeProblemHandler实例
	 * 
	 * @return JudgeProblemHandler
	 */
	public static JudgeProblemHandler getInstance() {
		// Lazy creation: the first call builds the instance and later calls return that same
		// object.
		if (judgeProblemHandler == null) {
			judgeProblemHandler = new JudgeProblemHandler();
		}
		return judgeProblemHandler;
	}

	/**
	 * 获取所有判断题信息
	 * 
	 * @return 所有判断题 List<Map<String, Object>>
	 */
	public List<Map<String, Object>> getAllJudgeProblems() {
		List<Map<String, Object>> result = null;

		Connection connection = DBConnection.getConnection();

		String sql = DBConfig.sqlStatements.get("GET_ALL_JUDGE_PROBLEMS");

		try {
			// MapListHandler turns each row into a column-name map, so no rows gives an empty
			// list, while a SQLException leaves result null.
			result = runner.query(connection, sql, mapListHandler);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			DBConnection.close(connection);
		}

		return result;
	}

	/**
	 * 根据判断题ID获取判断题
	 * 
	 * @param id
	 *            判断题ID
	 * @return 根据所给ID获取到的第一条判断题 Map<String, Object>
	 */
	public Map<String, Object> getJudgeProblemByID(String id) {
		Map<String, Object> result = null;

		Connection connection = DBConnection.getConnection();

		String sql = DBConfig.sqlStatements.get("GET_JUDGE_PROBLEM_BY_ID");

		try {
			// MapHandler keeps only the first row, so an unknown ID returns null, the same value a
			// failed query yields.
			result = runner.query(connection, sql, mapHandler, id);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			DBConnection.close(connection);
		}

		return result;
	}

	/**
	 * 根据判断题题目关键词查询相应的判断题
	 * 
	 * @param keyWord
	 *            判断题关键词
	 * @return 获取到的所有判断题 List<Map<String, Object>>
	 */
	public List<Map<String, Object>> getJudgeProblemsByName(String keyWord) {
		List<Map<String, Object>> result = null;

		Connection connection = DBConnection.getConnection();

		String sql = DBConfig.sqlStatements.get("GET_JUDGE_PROBLEMS_BY_KEY_WORD");

		try {
			// The keyword is wrapped in percent signs, the SQL wildcard for any run of characters,
			// so "loop" is bound as "%loop%"; a null keyword becomes "%null%".
			result = runner.query(connection, sql, mapListHandler, "%" + keyWord + "%");
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			DBConnection.close(connection);
		}

		return result;
	}

	/**
	 * 根据课程ID获取所有的判断题
	 * 
	 * @param courseID
	 *            课程ID
	 * @return 根据所给课程ID得到的所有判断题 List<Map<String, Object>>
	 */
	public List<Map<String, Object>> getJudgeProblemsByCourseID(String courseID) {
		List<Map<String, Object>> result = null;

		Connection connection = DBConnection.getConnection();

		String sql = DBConfig.sqlStatements.get("GET_JUDGE_PROBLEMS_BY_COURSE_ID");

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
	 * 根据课程ID获取给定数量的判断题
	 * 
	 * @param courseID
	 *            课程ID
	 * @param num
	 *            要获取的题目数量 int
	 * @return 根据所给的课程ID以及题目的数量获取到的所有判断题 List<Map<String, Object>>
	 */
	public List<Map<String, Object>> getJudgeProblemsByNumber(String courseID, int num) {
		List<Map<String, Object>> result = null;

		Connection connection = DBConnection.getConnection();

		// ORDER BY RAND() shuffles the course's rows and LIMIT keeps the first num, so num = 10
		// against 4 stored problems returns all 4 in random order; num is appended to the
		// statement text while courseID is bound to the placeholder.
		String sql = "SELECT * FROM tb_OnLineExam_JudgeProblem WHERE CourseID = ? ORDER BY RAND() LIMIT " + num;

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
	 * 添加判断题
	 * 
	 * @param judgeProblem
	 *            判断题载体
	 * @return 添加判断题的影响行数 int
	 */
	public int addJudgeProblem(Map<String, String> judgeProblem) {
		int result = 0;

		// These values are bound in the order courseID, question, answer, description, which must
		// match the placeholder order of the ADD_JUDGE_PROBLEM statement.
		String courseID = judgeProblem.get("CourseID");
		String question = judgeProblem.get("Question");
		String answer = judgeProblem.get("Answer");
		String description = judgeProblem.get("Description");

		/**
		 * 若该判断题已经存在则不进行添加
		 */
		if (isExistentJudgeProblem(judgeProblem)) {
			// A duplicate reports 0 rows affected, the same count a failed insert gives.
			return result;
		}

		Connection connection = DBConnection.getConnection();

		String sql = DBConfig.sqlStatements.get("ADD_JUDGE_PROBLEM");

		try {
			// The existence check ran on its own connection, already closed by now, so the check
			// and this insert are separate statements.
			result = runner.update(connection, sql, courseID, question, answer, description);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			DBConnection.close(connection);
		}

		return result;
	}

	/**
	 * 判断是否存在该判断题
	 * 
	 * @param judgeProblem
	 *            判断题载体
	 * @return 真值表示判断题存在，假值表示不存在 boolean
	 */
	private boolean isExistentJudgeProblem(Map<String, String> judgeProblem) {
		// Starts false, so a failed lookup reports the problem as absent and addJudgeProblem goes
		// on to insert it.
		boolean isExistent = false;

		// Only CourseID, Question and Answer take part in the match, so two problems that differ
		// only in Description count as the same problem.
		String courseID = judgeProblem.get("CourseID");
		String question = judgeProblem.get("Question");
		String answer = judgeProblem.get("Answer");

		Connection connection = DBConnection.getConnection();

		String sql = DBConfig.sqlStatements.get("IS_EXISTENT_JUDGE_PROBLEM");

		try {
			Map<String, Object> result = runner.query(connection, sql, mapHandler, courseID, question, answer);
			// MapHandler gives null when no row matches, so any returned row means the problem is
			// already stored.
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
	 * 根据判断题ID删除判断题
	 * 
	 * @param id
	 *            判断题ID
	 * @return 删除判断题的影响行数 int
	 */
	public int deleteJudgeProblemByID(String id) {
		int result = 0;

		Connection connection = DBConnection.getConnection();

		String sql = DBConfig.sqlStatements.get("DELETE_JUDGE_PROBLEM_BY_ID");

		try {
			// Returns the number of rows deleted: 0 when no row has this ID or when the statement
			// failed.
			result = runner.update(connection, sql, id);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			DBConnection.close(connection);
		}

		return result;
	}

	/**
	 * 根据课程ID删除该课程的所有判断题
	 * 
	 * @param courseID
	 *            课程ID
	 * @return 删除判断题的影响的行数 int
	 */
	public int deleteJudgeProblemsByCourseID(String courseID) {
		int result = 0;

		Connection connection = DBConnection.getConnection();

		String sql = DBConfig.sqlStatements.get("DELETE_JUDGE_PROBLEMS_BY_COURSE_ID");

		try {
			// Removes every judge problem of the course in one statement, and the count tells how
			// many rows went.
			result = runner.update(connection, sql, courseID);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			DBConnection.close(connection);
		}

		return result;
	}
}
