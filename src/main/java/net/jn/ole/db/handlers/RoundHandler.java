/*
 * Reads and writes round records through the shared QueryRunner, looking up each SQL statement by
 * key in DBConfig.sqlStatements. Single-row queries use MapHandler and multi-row queries use
 * MapListHandler. The all-rounds, by-name and by-course list queries add CourseName to each row
 * through CourseHandler. Adding a round is refused when a round with the same name already exists.
 * Deleting a round first removes its scores through ScoreHandler, and deletion by course repeats
 * that per round. Each method uses its own connection, closed in finally. On SQLException it
 * prints the trace and returns null or 0.
 */
package net.jn.ole.db.handlers;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.jn.ole.db.DBHelper;
import net.jn.ole.db.utils.DBConfig;
import net.jn.ole.db.utils.DBConnection;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.handlers.MapHandler;
import org.apache.commons.dbutils.handlers.MapListHandler;

/**
 * 数据库表Round操作单例工具类
 */
public class RoundHandler {
	/**
	 * Lazily created singleton, assigned on the first getInstance call.
	 */
	public static RoundHandler roundHandler;

	private QueryRunner runner;
	private MapHandler mapHandler;
	private MapListHandler mapListHandler;
	/**
	 * Fetched in the constructor, so the ScoreHandler singleton is created no later than the first
	 * RoundHandler.
	 */
	private ScoreHandler scoreHandler;

	private RoundHandler() {
		runner = DBHelper.getInstance().getQueryRunner();
		mapHandler = DBHelper.getInstance().getMapHandler();
		mapListHandler = DBHelper.getInstance().getMapListHandler();
		scoreHandler = ScoreHandler.getInstance();
	}

	public static RoundHandler getInstance() {
		if (roundHandler == null) {
			roundHandler = new RoundHandler();
		}
		return roundHandler;
	}

	/**
	 * 获取在数据库中存储的所有模拟赛信息
	 * 
	 * @return 由Map组成的List
	 */
	public List<Map<String, Object>> getAllRounds() {
		// Starts as null, so a caller gets null, not an empty list, when the query throws.
		List<Map<String, Object>> result = null;

		Connection connection = DBConnection.getConnection();
		String sql = DBConfig.sqlStatements.get("GET_ALL_ROUNDS");
		try {
			result = runner.query(connection, sql,
					mapListHandler);
			CourseHandler courseHandler = CourseHandler.getInstance();
			for (int i = 0; i < result.size(); i++) {
				Map<String, Object> round = result.get(i);
				String courseID = String.valueOf(round.get("CourseID"));
				Map<String, Object> course = courseHandler
						.getCourseByID(courseID);
				// Adds CourseName to the returned row map in place, with one course lookup per
				// round.
				round.put("CourseName", course.get("Name"));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			DBConnection.close(connection);
		}
		return result;
	}

	/**
	 * 根据模拟赛ID从数据库中获取模拟赛信息
	 * 
	 * @param id
	 *            模拟赛ID
	 * @return Map<String, Object>
	 */
	public Map<String, Object> getRoundByID(String id) {
		Map<String, Object> result = null;

		Connection connection = DBConnection.getConnection();
		String sql = DBConfig.sqlStatements.get("GET_ROUND_BY_ID");
		try {
			// MapHandler returns the first row as a map, or null when no row matches.
			result = runner.query(connection, sql, mapHandler, id);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			DBConnection.close(connection);
		}
		return result;
	}

	/**
	 * 根据模拟赛名精确查找数据库中信息
	 * 
	 * @param name
	 *            模拟赛名
	 * @return 该模拟赛的所有信息封装在Map中
	 */
	private Map<String, Object> getRoundByNameExactly(String name) {
		Map<String, Object> result = null;

		Connection connection = DBConnection.getConnection();
		String sql = DBConfig.sqlStatements.get("GET_ROUND_BY_NAME_EXACTLY");
		try {
			result = runner.query(connection, sql, mapHandler, name);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			DBConnection.close(connection);
		}
		return result;
	}

	/**
	 * 根据模拟赛名模糊查找模拟赛信息
	 * 
	 * @param name
	 *            模拟赛名
	 * @return 由Map组成的List，每个Map存放一个模拟赛信息
	 */
	public List<Map<String, Object>> getRoundsByName(String name) {
		List<Map<String, Object>> result = null;

		Connection connection = DBConnection.getConnection();
		String sql = DBConfig.sqlStatements.get("GET_ROUNDS_BY_NAME");
		try {
			// Wrapping the name in % makes the LIKE a substring match, so "final" matches any name
			// containing it. A % or _ inside the name also acts as a wildcard.
			result = runner.query(connection, sql, mapListHandler,
					"%" + name + "%");
			CourseHandler courseHandler = CourseHandler.getInstance();
			for (int i = 0; i < result.size(); i++) {
				Map<String, Object> round = result.get(i);
				String courseID = String.valueOf(round.get("CourseID"));
				Map<String, Object> course = courseHandler
						.getCourseByID(courseID);
				round.put("CourseName", course.get("Name"));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			DBConnection.close(connection);
		}
		return result;
	}

	/**
	 * 通过课程ID获取环节
	 */
	public List<Map<String, Object>> getRoundsByCourseID(String courseID) {
		List<Map<String, Object>> result = null;

		Connection connection = DBConnection.getConnection();
		String sql = DBConfig.sqlStatements.get("GET_ROUNDS_BY_COURSE_ID");
		try {
			result = runner.query(connection, sql, mapListHandler, courseID);
			
			CourseHandler courseHandler = CourseHandler.getInstance();
			
			for(int i = 0; i < result.size(); i++){
				Map<String, Object> round = result.get(i);
				// Every row here shares the courseID argument, so the same course is fetched once
				// per row.
				Map<String, Object> course = courseHandler.getCourseByID(courseID);
				round.put("CourseName", course.get("Name"));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			DBConnection.close(connection);
		}
		return result;
	}

	public List<Map<String, Object>> getOpenRoundsByCourseID(String courseID) {
		List<Map<String, Object>> result = null;

		Connection connection = DBConnection.getConnection();
		String sql = DBConfig.sqlStatements.get("GET_OPEN_ROUNDS_BY_COURSE_ID");
		try {
			// Unlike the other list queries, these rows get no CourseName.
			result = runner.query(connection, sql, mapListHandler, courseID);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			DBConnection.close(connection);
		}
		return result;
	}

	/**
	 * 往数据库中插入一条模拟赛记录
	 */
	public int addRound(Map<String, String> round) {
		int result = 0;

		// A missing Name becomes the text "null", and that text is also what the duplicate check
		// searches for.
		String name = String.valueOf(round.get("Name"));
		// A duplicate name returns 0 without inserting, the same value a failed insert returns.
		if (isExistentRound(name)) {
			return result;
		}
		String courseID = String.valueOf(round.get("CourseID"));
		String fillingNum = String.valueOf(round.get("FillingNum"));
		String singleNum = String.valueOf(round.get("SingleNum"));
		String multiNum = String.valueOf(round.get("MultiNum"));
		String judgeNum = String.valueOf(round.get("JudgeNum"));
		String fillingScore = String.valueOf(round.get("FillingScore"));
		String singleScore = String.valueOf(round.get("SingleScore"));
		String multiScore = String.valueOf(round.get("MultiScore"));
		String judgeScore = String.valueOf(round.get("JudgeScore"));
		String timeOut = String.valueOf(round.get("TimeOut"));
		String status = String.valueOf(round.get("Status"));
		// The creation time always comes from the current clock, and any DateTime in the map is
		// ignored.
		String dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new Date());
		String organizer = String.valueOf(round.get("Organizer"));
		String description = String.valueOf(round.get("Description"));

		Connection connection = DBConnection.getConnection();
		String sql = DBConfig.sqlStatements.get("ADD_ROUND");
		try {
			// Fifteen values are bound in this exact order, which must match the placeholders of
			// the ADD_ROUND statement.
			result = runner.update(connection, sql, name, courseID,
					fillingNum, singleNum, multiNum, judgeNum, fillingScore,
					singleScore, multiScore, judgeScore, timeOut, status,
					dateTime, organizer, description);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			DBConnection.close(connection);
		}
		return result;
	}

	private boolean isExistentRound(String name) {
		boolean isExistent = false;

		Map<String, Object> mapRoundByNameExactly = getRoundByNameExactly(name);
		// Any exact-name row counts as existing, because MapHandler returns null only when no row
		// matches.
		if (mapRoundByNameExactly != null) {
			isExistent = true;
		}

		return isExistent;
	}

	/**
	 * 更新模拟赛信息
	 */
	public int updateRound(Map<String, String> round) {
		int result = 0;

		// Values are read directly, not through String.valueOf, so missing keys bind as SQL NULL.
		// DateTime is taken from the map, not regenerated.
		String id = round.get("ID");
		String name = round.get("Name");
		String courseID = round.get("CourseID");
		String fillingNum = round.get("FillingNum");
		String singleNum = round.get("SingleNum");
		String multiNum = round.get("MultiNum");
		String judgeNum = round.get("JudgeNum");
		String fillingScore = round.get("FillingScore");
		String singleScore = round.get("SingleScore");
		String multiScore = round.get("MultiScore");
		String judgeScore = round.get("JudgeScore");
		String timeOut = round.get("TimeOut");
		String status = round.get("Status");
		String dateTime = round.get("DateTime");
		String organizer = round.get("Organizer");
		String description = round.get("Description");

		Connection connection = DBConnection.getConnection();
		String sql = DBConfig.sqlStatements.get("UPDATE_ROUND");
		try {
			// Sixteen values are bound, with the row ID last, matching the placeholder order of
			// UPDATE_ROUND.
			result = runner.update(connection, sql, name, courseID,
					fillingNum, singleNum, multiNum, judgeNum, fillingScore,
					singleScore, multiScore, judgeScore, timeOut, status,
					dateTime, organizer, description, id);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			DBConnection.close(connection);
		}
		return result;
	}

	/**
	 * 删除一条模拟赛信息
	 */
	public int deleteRoundByID(String id) {
		int result = 0;
		//删除成绩关联信息
		scoreHandler.deleteScoreByRoundID(id);

		// The round row is deleted on a separate connection after its scores, with no shared
		// transaction, so a failure here leaves those scores already removed.
		Connection connection = DBConnection.getConnection();
		String sql = DBConfig.sqlStatements.get("DELETE_ROUND_BY_ID");
		try {
			result = runner.update(connection, sql, id);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			DBConnection.close(connection);
		}
		return result;
	}

	/**
	 * 删除指定课程的模拟赛信息
	 */
	public int deleteRoundsByCourseID(String courseID) {
		int result = 0;
		// Reuses the course query, so each round's ID is read from the ID column of its row map.
		List<Map<String, Object>> rounds = getRoundsByCourseID(courseID);
		for (Map<String, Object> round : rounds) {
			String roundID = String.valueOf(round.get("ID"));
			// Sums the rows removed by each round delete. Three deleted rounds give 3, and score
			// deletions are not counted.
			result += this.deleteRoundByID(roundID);
		}
		return result;
	}

	/**
	 * 通过比赛id获取比赛关联的课程信息
	 */
	public Map<String, Object> getCourseByRoundID(String id) {
		Map<String, Object> result = null;

		Connection connection = DBConnection.getConnection();
		String sql = DBConfig.sqlStatements.get("GET_COURSE_ID_BY_ROUND_ID");
		try {
			// Returns the first row of whatever columns GET_COURSE_ID_BY_ROUND_ID selects, or null
			// when the round ID matches nothing.
			result = runner.query(connection, sql, mapHandler, id);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			DBConnection.close(connection);
		}
		return result;
	}
}
