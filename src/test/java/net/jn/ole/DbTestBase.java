/*
 * Gives each database test one OLEService and clears the tables around every test. It also offers
 * a raw SQL helper and helpers that create a department, user, course or round through the
 * service. Each of these returns the new row's ID by looking the row up again.
 */
package net.jn.ole;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.jn.ole.db.handlers.DepartmentHandler;
import net.jn.ole.db.utils.DBConnection;
import net.jn.ole.service.OLEService;

import org.apache.commons.dbutils.QueryRunner;
import org.junit.After;
import org.junit.Before;

/**
 * Base of the tests: they run against the MariaDB database that .ci/run sets up. Every test
 * starts and ends with empty tables, except the course type and privilege rows the schema ships.
 */
public abstract class DbTestBase {
	/**
	 * Scores and problems come before rounds and courses, and users come before departments, so
	 * rows that refer to others are deleted first.
	 */
	private static final String[] TABLES = { "Score", "PracticeScore", "Round", "SingleProblem",
			"MultiProblem", "FillingProblem", "JudgeProblem", "Course", "User", "Department" };

	protected final OLEService service = new OLEService();

	@Before
	@After
	public void emptyTables() throws SQLException {
		for (String table : TABLES) {
			sql("DELETE FROM tb_OnLineExam_" + table);
		}
	}

	/**
	 * Opens a fresh connection per statement, closes it even when the update throws, and returns
	 * the count of rows changed.
	 */
	protected static int sql(String sql, Object... params) throws SQLException {
		Connection connection = DBConnection.getConnection();
		try {
			return new QueryRunner().update(connection, sql, params);
		} finally {
			DBConnection.close(connection);
		}
	}

	/** A map of key, value pairs. */
	@SuppressWarnings("unchecked")
	protected static <V> Map<String, V> map(Object... keysAndValues) {
		Map<String, V> map = new HashMap<String, V>();
		// Keys sit at even indexes and values at the next odd index. An odd count of arguments
		// throws ArrayIndexOutOfBoundsException, and a repeated key keeps the later value.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], (V) keysAndValues[i + 1]);
		}
		return map;
	}

	/** Asserts that the rows hold these numbers in the column, in this order. */
	protected static void assertNumbers(List<Map<String, Object>> rows, String column, int... numbers) {
		assertEquals(numbers.length, rows.size());
		for (int i = 0; i < numbers.length; i++) {
			assertEquals(numbers[i], ((Number) rows.get(i).get(column)).intValue());
		}
	}

	protected static String id(Map<String, Object> row) {
		return String.valueOf(row.get("ID"));
	}

	protected String department(String name) {
		service.addDepartment(map("DeptName", name));
		return id(DepartmentHandler.getInstance().getDepartmentByDeptNameExactly(name));
	}

	protected String user(String username, String credentialNumber, String deptID) {
		service.addUser(map("Username", username, "Password", "pw-" + username, "CredentialNumber",
				credentialNumber, "DeptID", deptID));
		return id(service.getUserByCredentialNumber(credentialNumber));
	}

	protected String course(String name) {
		service.addCourse(map("Name", name, "TypeID", "1", "Description", "about " + name));
		return id(service.getCourseByNameExactly(name));
	}

	protected String round(String name, String courseID, String status, String... nums) {
		Map<String, String> round = map("Name", name, "CourseID", courseID, "Status", status,
				"FillingScore", "2", "SingleScore", "2", "MultiScore", "3", "JudgeScore", "1",
				"TimeOut", "60", "Organizer", "office", "Description", "about " + name);
		String[] keys = { "FillingNum", "SingleNum", "MultiNum", "JudgeNum" };
		for (int i = 0; i < keys.length; i++) {
			// Missing counts default to "0": passing "1", "2" gives FillingNum 1, SingleNum 2,
			// MultiNum 0 and JudgeNum 0.
			round.put(keys[i], nums.length > i ? nums[i] : "0");
		}
		service.addRound(round);
		// Takes the first round whose name matches. Name search matches substrings, so the names
		// of rounds within one test should not contain one another.
		return id(service.getRoundsByName(name).get(0));
	}
}
