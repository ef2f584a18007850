/*
 * Reads, adds and deletes filling problem rows through the shared QueryRunner, taking most SQL
 * from DBConfig.sqlStatements and opening and closing a connection around each statement. Besides
 * listing and lookup, it draws a random sample of a course's problems for ExamHandler and deletes
 * a course's problems for CourseHandler. addFillingProblem calls isExistentFillingProblem first so
 * an identical problem is not stored twice. Caught SQLExceptions are printed and leave null, false
 * or 0 as the result.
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

/**
 * <code>FillingProblemHandler</code>
 * Singleton mode
 * Handle use case regarding filling problem
 */
public class FillingProblemHandler {
	
	public static FillingProblemHandler fillingProblemHandler;
	private QueryRunner runner;
	private MapHandler mapHandler;
	private MapListHandler mapListHandler;

	private FillingProblemHandler() {
		runner = DBHelper.getInstance().getQueryRunner();
		mapHandler = DBHelper.getInstance().getMapHandler();
		mapListHandler = DBHelper.getInstance().getMapListHandler();
	}

	public static FillingProblemHandler getInstance() {
		if (fillingProblemHandler == null) {
			fillingProblemHandler = new FillingProblemHandler();
		}
		return fillingProblemHandler;
	}

	public List<Map<String, Object>> getAllFillingProblems() {
		List<Map<String, Object>> result = null;
		Connection connection = DBConnection.getConnection();
		String sql = DBConfig.sqlStatements.get("GET_ALL_FILLING_PROBLEMS");
		try {
			result = runner.query(connection, sql, mapListHandler);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			DBConnection.close(connection);
		}
		return result;
	}

	/**
	 * Returns the row for the ID as a map, or null when there is none or the query fails.
	 */
	public Map<String, Object> getFillingProblemByID(String id) {
		Map<String, Object> result = null;
		Connection connection = DBConnection.getConnection();
		String sql = DBConfig.sqlStatements.get("GET_FILLING_PROBLEM_BY_ID");
		try {
			result = runner.query(connection, sql, mapHandler, id);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			DBConnection.close(connection);
		}
		return result;
	}

	/**
	 * The keyword is sent as %keyWord% for a match anywhere in the searched text; a null keyword
	 * becomes "%null%".
	 */
	public List<Map<String, Object>> getFillingProblemsByName(String keyWord) {
		List<Map<String, Object>> result = null;
		Connection connection = DBConnection.getConnection();
		String sql = DBConfig.sqlStatements.get("GET_FILLING_PROBLEMS_BY_KEY_WORD");
		try {
			result = runner.query(connection, sql, mapListHandler, "%" + keyWord + "%");
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			DBConnection.close(connection);
		}
		return result;
	}

	public List<Map<String, Object>> getFillingProblemsByCourseID(String courseID) {
		List<Map<String, Object>> result = null;
		Connection connection = DBConnection.getConnection();
		String sql = DBConfig.sqlStatements.get("GET_FILLING_PROBLEMS_BY_COURSE_ID");
		try {
			result = runner.query(connection, sql, mapListHandler, courseID);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			DBConnection.close(connection);
		}
		return result;
	}

	public List<Map<String, Object>> getFillingProblemsByNumber(String courseID, int num) {
		List<Map<String, Object>> result = null;
		Connection connection = DBConnection.getConnection();
		// The count is appended to the SQL text rather than bound as a parameter: num 5 yields
		// "LIMIT 5". ORDER BY RAND() shuffles the course's rows, so each call returns a random
		// pick of at most num problems, all of them when the course has fewer, and an empty list
		// for num 0.
		String sql = "SELECT * FROM tb_OnLineExam_FillingProblem WHERE CourseID = ? ORDER BY RAND() " + "LIMIT " + num;
		try {
			result = runner.query(connection, sql, mapListHandler, courseID);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			DBConnection.close(connection);
		}
		return result;
	}

	public int addFillingProblem(Map<String, String> fillingProblem) {
		int result = 0;
		String courseID = fillingProblem.get("CourseID");
		String question = fillingProblem.get("Question");
		String optionA = fillingProblem.get("OptionA");
		String optionB = fillingProblem.get("OptionB");
		String optionC = fillingProblem.get("OptionC");
		String optionD = fillingProblem.get("OptionD");
		String answer = fillingProblem.get("Answer");
		String description = fillingProblem.get("Description");

		// The duplicate check runs before any connection is opened here; when an identical problem
		// exists nothing is inserted and 0 is returned.
		if (isExistentFillingProblem(fillingProblem)) {
			return result;
		}

		Connection connection = DBConnection.getConnection();
		String sql = DBConfig.sqlStatements.get("ADD_FILLING_PROBLEM");
		try {
			// Arguments follow the placeholder order of ADD_FILLING_PROBLEM: course, question,
			// options A to D, answer, description.
			result = runner.update(connection, sql, courseID, question, optionA, optionB, optionC, optionD, answer, description);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			DBConnection.close(connection);
		}
		return result;
	}

	/**
	 * A problem counts as existing when a row matches its course, question, all four options and
	 * answer; Description is left out, so two problems differing only in description are
	 * duplicates.
	 */
	private boolean isExistentFillingProblem(Map<String, String> fillingProblem) {
		boolean isExistent = false;
		String courseID = fillingProblem.get("CourseID");
		String question = fillingProblem.get("Question");
		String optionA = fillingProblem.get("OptionA");
		String optionB = fillingProblem.get("OptionB");
		String optionC = fillingProblem.get("OptionC");
		String optionD = fillingProblem.get("OptionD");
		String answer = fillingProblem.get("Answer");
		Connection connection = DBConnection.getConnection();
		String sql = DBConfig.sqlStatements.get("IS_EXISTENT_FILLING_PROBLEM");
		try {
			// MapHandler returns null when no row matches, so any returned row means a duplicate;
			// a caught SQLException leaves the result false.
			if (runner.query(connection, sql, mapHandler, courseID, question, optionA, optionB, optionC, optionD, answer) != null) {
				isExistent = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			DBConnection.close(connection);
		}
		return isExistent;
	}

	public int deleteFillingProblemByID(String id) {
		int result = 0;
		Connection connection = DBConnection.getConnection();
		String sql = DBConfig.sqlStatements.get("DELETE_FILLING_PROBLEM_BY_ID");
		try {
			result = runner.update(connection, sql, id);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			DBConnection.close(connection);
		}
		return result;
	}

	public int deleteFillingProblemsByCourseID(String courseID) {
		int result = 0;
		Connection connection = DBConnection.getConnection();
		String sql = DBConfig.sqlStatements.get("DELETE_FILLING_PROBLEMS_BY_COURSE_ID");
		try {
			// Removes the course's filling problems and returns how many rows went; CourseHandler
			// calls this before deleting the course itself.
			result = runner.update(connection, sql, courseID);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			DBConnection.close(connection);
		}
		return result;
	}
	
	/**
	 * Prints the list from getAllFillingProblems, using a new instance made through the private
	 * constructor instead of the shared one from getInstance.
	 */
	public static void main(String[] args) {
		FillingProblemHandler fillingProblemHandler = new FillingProblemHandler();
		List<Map<String, Object>> result = fillingProblemHandler.getAllFillingProblems();
		System.out.println(result);
	}
}
