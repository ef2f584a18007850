/*
 * Reads, saves, updates and deletes exam score rows. It uses the QueryRunner and MapListHandler
 * from DBHelper and SQL text looked up by key in DBConfig.sqlStatements. The read methods turn
 * rows into maps and then add Username, Department, RoundName and CourseName by asking the
 * UserHandler, RoundHandler and CourseHandler singletons; the course name is reached through the
 * round's CourseID. Lookups by username, department or course are built on getScoreByUsername,
 * getScoreByUserID and getScoreByUserIDAndRoundID, and they filter in memory. Each database call
 * opens its own connection and closes it in finally, and an SQLException is printed while the
 * method returns its starting value.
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

/**
 * 成绩表的访问类，成绩表没有搜索功能
 * <p>
 * 该类设计为单例模式，查询结果中会补充用户、考试场次和课程的信息。
 */
public class ScoreHandler {
  /**
   * Holds the single instance; it stays null until getInstance first runs.
   */
  public static ScoreHandler scoreHandler;
  private QueryRunner runner;
  private MapListHandler mapListHandler;

  /**
   * Takes the runner and map-list handler from DBHelper once, so every method reuses them.
   */
  private ScoreHandler() {
	runner = DBHelper.getInstance().getQueryRunner();
	mapListHandler = DBHelper.getInstance().getMapListHandler();
  }

  /**
   * Creates the instance on the first call and returns that same object on every later call.
   */
  public static ScoreHandler getInstance() {
	if (scoreHandler == null) {
	  scoreHandler = new ScoreHandler();
	}
	return scoreHandler;
  }

  /**
   * 获取所有的成绩
   *
   * @return 详细成绩列表
   */
  public List<Map<String, Object>> getAllScore() {
	// Starts as an empty list, so the caller gets an empty list rather than null when the query
	// throws.
	List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
	Connection connection = DBConnection.getConnection();
	String sql = DBConfig.sqlStatements.get("GET_ALL_SCORE");
	try {
	  // Each row map in this list is changed in place by the loop below, so the added names appear
	  // in the list that is returned.
	  result = runner.query(connection, sql, mapListHandler);
	  UserHandler userHandler = UserHandler.getInstance();
	  RoundHandler roundHandler = RoundHandler.getInstance();
	  CourseHandler courseHandler = CourseHandler.getInstance();
	  for (int i = 0; i < result.size(); i++) {
		Map<String, Object> scoreInfo = result.get(i);
		// String.valueOf turns a missing UserID into the text "null", which is then passed to the
		// user lookup.
		String userID = String.valueOf(scoreInfo.get("UserID"));
		Map<String, Object> user = userHandler.getUserByID(userID);
		scoreInfo.put("Username", user.get("Username"));
		scoreInfo.put("Department", user.get("Department"));
		String roundID = String.valueOf(scoreInfo.get("RoundID"));
		Map<String, Object> round = roundHandler.getRoundByID(roundID);
		scoreInfo.put("RoundName", round.get("Name"));
		// The course is found in two steps: the score row's RoundID gives the round, and the
		// round's CourseID gives the course name.
		String courseID = String.valueOf(round.get("CourseID"));
		Map<String, Object> course = courseHandler.getCourseByID(courseID);
		scoreInfo.put("CourseName", course.get("Name"));
	  }
	} catch (SQLException e) {
	  e.printStackTrace();
	} finally {
	  DBConnection.close(connection);
	}
	return result;
  }

  /**
   * 根据用户ID获取成绩
   *
   * @param userID 用户ID
   * @return 该用户ID的全部成绩
   */
  public List<Map<String, Object>> getScoreByUserID(String userID) {
	List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
	Connection connection = DBConnection.getConnection();
	String sql = DBConfig.sqlStatements.get("GET_SCORE_BY_USER_ID");
	try {
	  result = runner.query(connection, sql, mapListHandler, userID);
	  UserHandler userHandler = UserHandler.getInstance();
	  RoundHandler roundHandler = RoundHandler.getInstance();
	  CourseHandler courseHandler = CourseHandler.getInstance();
	  for (int i = 0; i < result.size(); i++) {
		Map<String, Object> scoreInfo = result.get(i);
		// Every row belongs to the requested user, so the user is looked up by the parameter
		// rather than by the row's UserID; the lookup is repeated for each row.
		Map<String, Object> user = userHandler.getUserByID(userID);
		scoreInfo.put("Username", user.get("Username"));
		scoreInfo.put("Department", user.get("Department"));
		String roundID = String.valueOf(scoreInfo.get("RoundID"));
		Map<String, Object> round = roundHandler.getRoundByID(roundID);
		scoreInfo.put("RoundName", round.get("Name"));
		String courseID = String.valueOf(round.get("CourseID"));
		Map<String, Object> course = courseHandler.getCourseByID(courseID);
		scoreInfo.put("CourseName", course.get("Name"));
	  }
	} catch (SQLException e) {
	  e.printStackTrace();
	} finally {
	  DBConnection.close(connection);
	}
	return result;
  }

  /**
   * 根据用户名获取成绩
   *
   * @param username 用户名
   * @return 该用户名的全部成绩
   */
  public List<Map<String, Object>> getScoreByUsername(String username) {
	List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
	UserHandler userHandler = UserHandler.getInstance();
	Map<String, Object> user = userHandler.getUserByUsernameExactly(username);
	// An unknown username gives an empty list without querying the score table.
	if (user == null) {
	  result = new ArrayList<Map<String, Object>>();
	} else {
	  // The user's ID column is passed as text to getScoreByUserID, which also adds the user,
	  // round and course names.
	  String userID = String.valueOf(user.get("ID"));
	  result = getScoreByUserID(userID);
	}
	return result;
  }

  /**
   * 根据考试场次获取成绩
   *
   * @param roundID 考试场次
   * @return 该场次的全部成绩
   */
  public List<Map<String, Object>> getScoreByRoundID(String roundID) {
	List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
	Connection connection = DBConnection.getConnection();
	String sql = DBConfig.sqlStatements.get("GET_SCORE_BY_ROUND_ID");
	try {
	  result = runner.query(connection, sql, mapListHandler, roundID);
	  UserHandler userHandler = UserHandler.getInstance();
	  RoundHandler roundHandler = RoundHandler.getInstance();
	  CourseHandler courseHandler = CourseHandler.getInstance();
	  for (int i = 0; i < result.size(); i++) {
		Map<String, Object> scoreInfo = result.get(i);
		String userID = String.valueOf(scoreInfo.get("UserID"));
		Map<String, Object> user = userHandler.getUserByID(userID);
		scoreInfo.put("Username", user.get("Username"));
		scoreInfo.put("Department", user.get("Department"));
		// All rows share the requested round, so the round and its course are looked up by the
		// parameter, once per row.
		Map<String, Object> round = roundHandler.getRoundByID(roundID);
		scoreInfo.put("RoundName", round.get("Name"));
		String courseID = String.valueOf(round.get("CourseID"));
		Map<String, Object> course = courseHandler.getCourseByID(courseID);
		scoreInfo.put("CourseName", course.get("Name"));
	  }
	} catch (SQLException e) {
	  e.printStackTrace();
	} finally {
	  DBConnection.close(connection);
	}
	return result;
  }

  /**
   * 根据某个用户的某次考试获取成绩，其实只取一条记录
   *
   * @param userID  用户ID
   * @param roundID 考试场次ID
   * @return 该用户的该次考试的成绩
   */
  public List<Map<String, Object>> getScoreByUserIDAndRoundID(
	  String userID, String roundID) {
	List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
	Connection connection = DBConnection.getConnection();
	String sql = DBConfig.sqlStatements.get("GET_SCORE_BY_USER_ID_AND_ROUND_ID");
	try {
	  // userID and roundID are bound in that order; the list is empty when the user has no score
	  // for the round.
	  result = runner.query(connection, sql, mapListHandler, userID, roundID);
	  UserHandler userHandler = UserHandler.getInstance();
	  RoundHandler roundHandler = RoundHandler.getInstance();
	  CourseHandler courseHandler = CourseHandler.getInstance();
	  for (int i = 0; i < result.size(); i++) {
		Map<String, Object> scoreInfo = result.get(i);
		Map<String, Object> user = userHandler.getUserByID(userID);
		scoreInfo.put("Username", user.get("Username"));
		scoreInfo.put("Department", user.get("Department"));
		Map<String, Object> round = roundHandler.getRoundByID(roundID);
		scoreInfo.put("RoundName", round.get("Name"));
		String courseID = String.valueOf(round.get("CourseID"));
		Map<String, Object> course = courseHandler.getCourseByID(courseID);
		scoreInfo.put("CourseName", course.get("Name"));
	  }
	} catch (SQLException e) {
	  e.printStackTrace();
	} finally {
	  DBConnection.close(connection);
	}
	return result;
  }

  /**
   * 根据部门ID获取成绩
   * 其实就是把该部门所有的人的所有成绩搜集起来
   *
   * @param departmentID 部门ID
   * @return 该部门的全部成绩
   */
  public List<Map<String, Object>> getScoreByDepartmentID(String departmentID) {
	List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
	UserHandler userHandler = UserHandler.getInstance();
	// Scores are gathered one user at a time, so the result joins each user's getScoreByUserID
	// list in the order the users come back; a department with no users gives an empty list.
	List<Map<String, Object>> users = userHandler.getUsersByDepartmentId(departmentID);
	for (Map<String, Object> user : users) {
	  // The user ID is read from the Id key and passed as text.
	  result.addAll(getScoreByUserID(user.get("Id").toString()));
	}
	return result;
  }

  /**
   * 根据用户名以及某次考试获取成绩
   * 先查询该用户名的全部成绩，再按考试场次筛选
   *
   * @param queryArgs 用户名和某次考试的集合
   * @return 该次考试的该用户名的成绩
   */
  public List<Map<String, Object>> getScoreByUsernameAndRoundID(
	  Map<String, String> queryArgs) {
	List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
	String username = queryArgs.get("Username");
	String roundID = queryArgs.get("RoundID");
	List<Map<String, Object>> scoreByUsernameResult = getScoreByUsername(username);
	for (Map<String, Object> score : scoreByUsernameResult) {
	  // RoundID is compared as text, so a numeric column value 3 matches the string "3"; a missing
	  // RoundID key makes every comparison false and the result empty.
	  if (score.get("RoundID").toString().equals(roundID)) {
		result.add(score);
	  }
	}
	return result;
  }

  /**
   * 根据部门以及某次考试获取成绩
   * 这里与上面的如出一辙
   *
   * @param queryArgs 部门和某次考试的集合
   * @return 该部门的该次考试的成绩
   */
  public List<Map<String, Object>> getScoreByDepartmentIDAndRoundID(
	  Map<String, String> queryArgs) {
	List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
	String departmentID = queryArgs.get("DepartmentID");
	String roundID = queryArgs.get("RoundID");
	List<Map<String, Object>> scoreByDepartmentIDResult =
		getScoreByDepartmentID(departmentID);
	for (Map<String, Object> score : scoreByDepartmentIDResult) {
	  // Same text comparison as in getScoreByUsernameAndRoundID, applied to the whole department's
	  // scores.
	  if (score.get("RoundID").toString().equals(roundID)) {
		result.add(score);
	  }
	}
	return result;
  }

  /**
   * 根据用户名以及某门课程获取成绩
   * 课程并没有储存到成绩里面，需要通过考试场次与该课程ID比较来筛选
   *
   * @param queryArgs 用户名以及某门课程
   * @return 该用户名的某门课程的成绩
   */
  public List<Map<String, Object>> getScoreByUsernameAndCourseID(
	  Map<String, String> queryArgs) {
	List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
	String username = queryArgs.get("Username");
	String courseID = queryArgs.get("CourseID");
	List<Map<String, Object>> scoreByUsername = getScoreByUsername(username);
	RoundHandler roundHandler = RoundHandler.getInstance();
	// The course's rounds are fetched once and reused for every score.
	List<Map<String, Object>> roundsByCourseID = roundHandler.getRoundsByCourseID(courseID);
	for (Map<String, Object> score : scoreByUsername) {
	  String roundID = score.get("RoundID").toString();
	  for (Map<String, Object> round : roundsByCourseID) {
		String myRoundID = round.get("ID").toString();
		// A score is added once for each round in the list with a matching ID. For example, a
		// score with RoundID 4 is kept when the course has rounds 2 and 4, and dropped when it has
		// only round 2.
		if (myRoundID.equals(roundID)) {
		  result.add(score);
		}
	  }
	}
	return result;
  }

  /**
   * 根据部门以及某门课程获取成绩
   * 对该部门的每个用户，逐一查询该课程下每次考试的成绩
   *
   * @param queryArgs 部门以及课程ID
   * @return 该部门的某门课程的成绩
   */
  public List<Map<String, Object>> getScoreByDepartmentIDAndCourseID(
	  Map<String, String> queryArgs) {
	List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
	String departmentID = queryArgs.get("DepartmentID");
	String courseID = queryArgs.get("CourseID");
	UserHandler userHandler = UserHandler.getInstance();
	List<Map<String, Object>> usersByDepartmentID = userHandler.getUsersByDepartmentId(departmentID);
	for (Map<String, Object> user : usersByDepartmentID) {
	  RoundHandler roundHandler = RoundHandler.getInstance();
	  // The round list is fetched again for each user. A department of 3 users and a course with 2
	  // rounds therefore makes 3 round lookups and 6 calls to getScoreByUserIDAndRoundID, each
	  // with its own connection.
	  List<Map<String, Object>> roundsByCourseID = roundHandler.getRoundsByCourseID(courseID);
	  for (Map<String, Object> round : roundsByCourseID) {
		// Round IDs come from the ID key and user IDs from the Id key; a user and round pair with
		// no score adds nothing.
		List<Map<String, Object>> scoreByUserIDAndRoundID =
			getScoreByUserIDAndRoundID(user.get("Id").toString(), round.get("ID").toString());
		result.addAll(scoreByUserIDAndRoundID);
	  }
	}
	return result;
  }

  /**
   * 保存成绩
   * 这里要注意，管理员将不会被记录成绩
   *
   * @param scoreMap 成绩信息集合
   * @return 影响的行数
   */
  public int saveScore(Map<String, Object> scoreMap) {
	int result = 0;
	String userID = String.valueOf(scoreMap.get("UserID"));
	String userRole = String.valueOf(scoreMap.get("UserRole"));
	String roundID = String.valueOf(scoreMap.get("RoundID"));
	// String.valueOf turns each value into text, so a missing key becomes the string "null".
	String score = String.valueOf(scoreMap.get("Score"));
	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	// The score is stamped with the current local time, as text in year-month-day
	// hour:minute:second form.
	String dateTime = simpleDateFormat.format(new Date());
	// Users whose role is exactly ADMIN get no row written, yet 1 is returned as if one row had
	// been saved; a missing role becomes "null" and is written like any other user.
	if (userRole.equals("ADMIN")) {
	  result = 1;
	} else {
	  Connection connection = DBConnection.getConnection();
	  String sql = DBConfig.sqlStatements.get("SAVE_SCORE");
	  try {
		// Parameters are bound in the order userID, roundID, score, time; on an SQLException the
		// method returns 0.
		result = runner.update(connection, sql, userID, roundID, score, dateTime);
	  } catch (SQLException e) {
		e.printStackTrace();
	  } finally {
		DBConnection.close(connection);
	  }
	}
	return result;
  }

  /**
   * 更新成绩
   *
   * @param scoreMap 更新的成绩信息
   * @return 影响的行数
   */
  public int updateScore(Map<String, Object> scoreMap) {
	int result = 0;
	String userID = String.valueOf(scoreMap.get("UserID"));
	String roundID = String.valueOf(scoreMap.get("RoundID"));
	String score = String.valueOf(scoreMap.get("Score"));
	Connection connection = DBConnection.getConnection();
	String sql = DBConfig.sqlStatements.get("UPDATE_SCORE");
	try {
	  // The bound order is score, userID, roundID, so the UPDATE_SCORE statement must take its
	  // placeholders in that order.
	  result = runner.update(connection, sql, score, userID, roundID);
	} catch (SQLException e) {
	  e.printStackTrace();
	} finally {
	  DBConnection.close(connection);
	}
	return result;
  }

  /**
   * 根据ID删除成绩
   *
   * @param id 成绩ID
   * @return 影响的行数
   */
  private int deleteScoreByID(String id) {
	// Called only by deleteScoreByIDs; returns the rows removed, or 0 on an SQLException.
	int result = 0;
	Connection connection = DBConnection.getConnection();
	String sql = DBConfig.sqlStatements.get("DELETE_SCORE_BY_ID");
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
   * 根据ID的集合删除成绩
   *
   * @param ids ID的集合
   * @return 影响的行数
   */
  public int deleteScoreByIDs(List<String> ids) {
	int result = 0;
	for (String id : ids) {
	  // Each ID is deleted with its own connection and no shared transaction, so earlier deletions
	  // stay when a later one fails. A failure adds 0, so deleting ["5","7"] where only 5 exists
	  // returns 1, and an empty list returns 0.
	  result += deleteScoreByID(id);
	}
	return result;
  }

  /**
   * 根据用户ID删除成绩
   *
   * @param userID 用户ID
   * @return 影响的行数
   */
  public int deleteScoreByUserID(String userID) {
	int result = 0;
	Connection connection = DBConnection.getConnection();
	String sql = DBConfig.sqlStatements.get("DELETE_SCORE_BY_USER_ID");
	try {
	  result = runner.update(connection, sql, userID);
	} catch (SQLException e) {
	  e.printStackTrace();
	} finally {
	  DBConnection.close(connection);
	}
	return result;
  }

  /**
   * 根据考试场次删除成绩
   *
   * @param roundID 考试场次
   * @return 影响的行数
   */
  public int deleteScoreByRoundID(String roundID) {
	int result = 0;
	Connection connection = DBConnection.getConnection();
	String sql = DBConfig.sqlStatements.get("DELETE_SCORE_BY_ROUND_ID");
	try {
	  // Returns the number of rows removed for the round, or 0 on an SQLException.
	  result = runner.update(connection, sql, roundID);
	} catch (SQLException e) {
	  e.printStackTrace();
	} finally {
	  DBConnection.close(connection);
	}
	return result;
  }
}
