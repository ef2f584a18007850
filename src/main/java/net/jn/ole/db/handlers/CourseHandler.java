/*
 * Reads, creates, updates and deletes course rows through the shared QueryRunner, taking each SQL
 * text from DBConfig.sqlStatements by key and opening and closing a DBConnection around each
 * statement. The listing methods add entries to each course map in place: getAllCourses adds
 * TypeName via TypeHandler, and getAllCoursesWithOpenRoundsNum builds on it to add RoundsNum via
 * RoundHandler. Deleting a course first has six other handlers clear its practice scores, rounds
 * and four problem kinds. Caught SQLExceptions are printed and leave null or 0 as the result.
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
 * <code>CourseHandler</code>
 * Singleton mode
 * Handle use case regarding course
 */
public class CourseHandler {
	
	public static CourseHandler courseHandler;
	private QueryRunner runner;
	private MapHandler mapHandler;
	private MapListHandler mapListHandler;
	private TypeHandler typeHandler;
	private PracticeScoreHandler practiceScoreHandler;
	private RoundHandler roundHandler;
	private FillingProblemHandler fillingProblemHandler;
	private SingleProblemHandler singleProblemHandler;
	private MultiProblemHandler multiProblemHandler;
	private JudgeProblemHandler judgeProblemHandler;

	/**
	 * Collects the shared dbutils objects and the other handler singletons once, so the methods
	 * here reuse the same instances.
	 */
	private CourseHandler() {
		runner = DBHelper.getInstance().getQueryRunner();
		mapHandler = DBHelper.getInstance().getMapHandler();
		mapListHandler = DBHelper.getInstance().getMapListHandler();
		typeHandler = TypeHandler.getInstance();
		practiceScoreHandler = PracticeScoreHandler.getInstance();
		roundHandler = RoundHandler.getInstance();
		fillingProblemHandler = FillingProblemHandler.getInstance();
		singleProblemHandler = SingleProblemHandler.getInstance();
		multiProblemHandler = MultiProblemHandler.getInstance();
		judgeProblemHandler = JudgeProblemHandler.getInstance();
	}

	public static CourseHandler getInstance() {
		if (courseHandler == null) {
			courseHandler = new CourseHandler();
		}
		return courseHandler;
	}

	public List<Map<String, Object>> getAllCourses() {
		List<Map<String, Object>> result = null;
		Connection connection = DBConnection.getConnection();
		String sql = DBConfig.sqlStatements.get("GET_ALL_COURSES");
		try {
			result = runner.query(connection, sql, mapListHandler);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			DBConnection.close(connection);
		}
		for (Map<String, Object> course : result) {
			// TypeID is turned into a string with String.valueOf because getTypeByID takes a
			// String; a numeric 3 becomes "3", and a missing key becomes "null".
			String typeID = String.valueOf(course.get("TypeID"));
			// The course map is changed in place, so the returned rows carry an extra TypeName
			// entry taken from the type's Name.
			course.put("TypeName", typeHandler.getTypeByID(typeID).get("Name"));
		}
		return result;
	}

	/**
	 * RoundsNum counts the open rounds of the course, and costs one query per course on top of
	 * getAllCourses.
	 */
	public List<Map<String, Object>> getAllCoursesWithOpenRoundsNum() {
		List<Map<String, Object>> result = null;
		// Starts from getAllCourses, so each row already has TypeName before RoundsNum is added.
		result = getAllCourses();
		for (Map<String, Object> course : result) {
			String courseID = String.valueOf(course.get("ID"));
			List<Map<String, Object>> rounds = roundHandler.getOpenRoundsByCourseID(courseID);
			// RoundsNum is the size of the open-round list; a course with two open rounds gets
			// RoundsNum 2, and an empty list gives 0.
			course.put("RoundsNum", rounds.size());
		}
		return result;
	}

	public Map<String, Object> getCourseByID(String id) {
		Map<String, Object> result = null;
		Connection connection = DBConnection.getConnection();
		String sql = DBConfig.sqlStatements.get("GET_COURSE_BY_ID");
		try {
			// MapHandler yields the first matching row as a map, or null when no row matches.
			result = runner.query(connection, sql, mapHandler, id);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			DBConnection.close(connection);
		}
		return result;
	}

	public Map<String, Object> getCourseByNameExactly(String name) {
		Map<String, Object> result = null;
		Connection connection = DBConnection.getConnection();
		String sql = DBConfig.sqlStatements.get("GET_COURSE_BY_NAME_EXACTLY");
		try {
			// A null result, from no match or from a caught SQLException, is what isExistentCourse
			// reads as absent.
			result = runner.query(connection, sql, mapHandler, name);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			DBConnection.close(connection);
		}
		return result;
	}

	public List<Map<String, Object>> getCoursesByName(String name) {
		List<Map<String, Object>> result = null;
		Connection connection = DBConnection.getConnection();
		String sql = DBConfig.sqlStatements.get("GET_COURSES_BY_NAME");
		try {
			// The name is wrapped as %name% so the statement can match it anywhere within course
			// names; a name of "java" is sent as "%java%".
			result = runner.query(connection, sql, mapListHandler, "%" + name + "%");
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			DBConnection.close(connection);
		}
		return result;
	}

	public List<Map<String, Object>> getCoursesByTypeID(String typeID) {
		List<Map<String, Object>> result = null;
		Connection connection = DBConnection.getConnection();
		String sql = DBConfig.sqlStatements.get("GET_COURSES_BY_TYPE_ID");
		try {
			result = runner.query(connection, sql, mapListHandler, typeID);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			DBConnection.close(connection);
		}
		return result;
	}

	public int addCourse(Map<String, String> course) {
		int result = 0;
		String name = course.get("Name");
		// Duplicate names are refused: if a course with exactly this name exists, nothing is
		// inserted and 0 is returned, which callers can tell apart from the row count 1 of a
		// successful insert.
		if (isExistentCourse(name)) {
			return result;
		}

		String typeID = course.get("TypeID");
		String description = course.get("Description");
		Connection connection = DBConnection.getConnection();
		String sql = DBConfig.sqlStatements.get("ADD_COURSE");
		try {
			result = runner.update(connection, sql, name, typeID, description);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			DBConnection.close(connection);
		}
		return result;
	}

	/**
	 * Judge the existence of the course by name
	 * @param name course name
	 * @return boolean
	 */
	private boolean isExistentCourse(String name) {
		boolean isExistent = false;
		if (getCourseByNameExactly(name) != null) {
			isExistent = true;
		}
		return isExistent;
	}

	public int updateCourse(Map<String, String> course) {
		int result = 0;
		String id = course.get("ID");
		String name = course.get("Name");
		String typeID = course.get("TypeID");
		String description = course.get("Description");
		Connection connection = DBConnection.getConnection();
		String sql = DBConfig.sqlStatements.get("UPDATE_COURSE");
		try {
			// No duplicate-name check runs before updating; the count of changed rows is returned,
			// 0 when the ID matches nothing.
			result = runner.update(connection, sql, name, typeID, description, id);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			DBConnection.close(connection);
		}
		return result;
	}

	public int deleteCourseByID(String id) {
		int result = 0;
		Connection connection = DBConnection.getConnection();

		// Rows keyed by the course ID are removed through the other handlers before the course row
		// itself, so no practice scores, rounds or problems of the four kinds stay attached to a
		// deleted course.
		practiceScoreHandler.deletePracticeScoreByCourseID(id);
		roundHandler.deleteRoundsByCourseID(id);
		fillingProblemHandler.deleteFillingProblemsByCourseID(id);
		singleProblemHandler.deleteSingleProblemsByCourseID(id);
		multiProblemHandler.deleteMultiProblemsByCourseID(id);
		judgeProblemHandler.deleteJudgeProblemsByCourseID(id);

		String sql = DBConfig.sqlStatements.get("DELETE_COURSE_BY_ID");
		try {
			result = runner.update(connection, sql, id);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			DBConnection.close(connection);
		}
		return result;
	}
}
