/*
 * Looks up, lists, adds and deletes department rows with the shared QueryRunner, fetching SQL by
 * key from DBConfig.sqlStatements and closing the connection in a finally block each time. Adding
 * first checks for an exact name match, and deleting first asks UserHandler to remove the
 * department's users. Caught SQLExceptions are printed and leave null or 0 as the result.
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
 * <code>DepartmentHandler</code>
 * Singleton mode
 * Handle use case regarding department
 */
public class DepartmentHandler {

	public static DepartmentHandler departmentHandler;
	private QueryRunner runner;
	private MapHandler mapHandler;
	private MapListHandler mapListHandler;
	private UserHandler userHandler;

	private DepartmentHandler() {
		runner = DBHelper.getInstance().getQueryRunner();
		mapHandler = DBHelper.getInstance().getMapHandler();
		mapListHandler = DBHelper.getInstance().getMapListHandler();
		userHandler = UserHandler.getInstance();
	}

	public static DepartmentHandler getInstance() {
		if (departmentHandler == null) {
			departmentHandler = new DepartmentHandler();
		}
		return departmentHandler;
	}

	/**
	 * Returns the matching row as a map, or null when none matches or the query fails.
	 */
	public Map<String, Object> getDepartmentByID(String departmentID) {
		Map<String, Object> result = null;
		Connection connection = DBConnection.getConnection();
		String sql = DBConfig.sqlStatements.get("GET_DEPARTMENT_BY_ID");
		try {
			result = runner.query(connection, sql, mapHandler, departmentID);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			DBConnection.close(connection);
		}
		return result;
	}

	public Map<String, Object> getDepartmentByDeptNameExactly(String deptName) {
		Map<String, Object> result = null;
		Connection connection = DBConnection.getConnection();
		String sql = DBConfig.sqlStatements.get("GET_DEPARTMENT_BY_DEPT_NAME_EXACTLY");
		try {
			result = runner.query(connection, sql, mapHandler, deptName);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			DBConnection.close(connection);
		}
		return result;
	}

	public List<Map<String, Object>> getAllDepartments() {
		List<Map<String, Object>> result = null;
		Connection connection = DBConnection.getConnection();
		String sql = DBConfig.sqlStatements.get("GET_ALL_DEPARTMENTS");
		try {
			result = runner.query(connection, sql, mapListHandler);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			DBConnection.close(connection);
		}
		return result;
	}

	public int addDepartment(Map<String, String> department) {
		int result = 0;
		String deptName = department.get("DeptName");
		// An exact-name match means the department already exists; nothing is inserted and 0 is
		// returned, while a successful insert returns 1.
		if (isExistentDepartment(deptName)) {
			return result;
		} else {
			Connection connection = DBConnection.getConnection();
			String sql = DBConfig.sqlStatements.get("ADD_DEPARTMENT");
			try {
				// Only DeptName is inserted; any other entries in the map are ignored.
				result = runner.update(connection, sql, deptName);
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				DBConnection.close(connection);
			}
			return result;
		}
	}

	private boolean isExistentDepartment(String deptName) {
		boolean isExistent = false;
		// A null lookup, whether from no row or from a caught SQLException, counts as not
		// existing, so a failed lookup lets addDepartment go on to insert.
		if (getDepartmentByDeptNameExactly(deptName) != null) {
			isExistent = true;
		}
		return isExistent;
	}

	public int deleteDepartment(String departmentId) {
		int result =0;

		// Users of the department are removed before the department row, so none are left
		// referring to a deleted department; the returned user count is not used.
		userHandler.deleteUserByDepartmentID(departmentId);

		Connection connection = DBConnection.getConnection();
		String sql = DBConfig.sqlStatements.get("DELETE_DEPARTMENT");
		try {
			// Returns the number of department rows removed, 0 for an unknown ID.
			result = runner.update(connection, sql, departmentId);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			DBConnection.close(connection);
		}

		return result;
	}
}
