/*
 * Stores and reads single-choice exam questions through the QueryRunner from DBHelper. It uses a
 * MapHandler for one-row lookups and a MapListHandler for lists. Most SQL comes from
 * DBConfig.sqlStatements by key, while the random selection builds its own statement.
 * addSingleProblem calls isExistentSingleProblem first, so an identical question in the same
 * course is not inserted twice. Each method opens and closes its own connection; on an
 * SQLException the stack trace is printed, reads return null and writes return 0.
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
 * 单选题库类，提供对单选题库中单选题进行增删查，没有更新功能
 * <p>
 * 该类设计为单例模式
 */
public class SingleProblemHandler {
  /**
   * Single instance, created on the first getInstance call and reused afterwards.
   */
  public static SingleProblemHandler singleProblemHandler;
  private QueryRunner runner;
  private MapHandler mapHandler;
  private MapListHandler mapListHandler;

  private SingleProblemHandler() {
	runner = DBHelper.getInstance().getQueryRunner();
	mapHandler = DBHelper.getInstance().getMapHandler();
	mapListHandler = DBHelper.getInstance().getMapListHandler();
  }

  public static SingleProblemHandler getInstance() {
	if (singleProblemHandler == null) {
	  singleProblemHandler = new SingleProblemHandler();
	}
	return singleProblemHandler;
  }

  /**
   * 取出所有的单选题，不用传参
   *
   * @return 所有单选题
   */
  public List<Map<String, Object>> getAllSingleProblems() {
	// Stays null when the query throws, so callers must handle null rather than an empty list.
	List<Map<String, Object>> result = null;
	Connection connection = DBConnection.getConnection();
	String sql = DBConfig.sqlStatements.get("GET_ALL_SINGLE_PROBLEMS");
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
   * 根据单选题的ID取出指定单题
   *
   * @param id 单选题的ID
   * @return 指定的单选题
   */
  public Map<String, Object> getSingleProblemByID(String id) {
	Map<String, Object> result = null;
	Connection connection = DBConnection.getConnection();
	String sql = DBConfig.sqlStatements.get("GET_SINGLE_PROBLEM_BY_ID");
	try {
	  // MapHandler returns the first matching row as a map, or null when no row has this ID.
	  result = runner.query(connection, sql, mapHandler, id);
	} catch (SQLException e) {
	  e.printStackTrace();
	} finally {
	  DBConnection.close(connection);
	}
	return result;
  }

  /**
   * 根据单选题内容关键字搜索单选题
   *
   * @param keyWord 关键字
   * @return 搜索结果
   */
  public List<Map<String, Object>> getSingleProblemsByName(String keyWord) {
	List<Map<String, Object>> result = null;
	Connection connection = DBConnection.getConnection();
	String sql = DBConfig.sqlStatements.get("GET_SINGLE_PROBLEMS_BY_KEY_WORD");
	try {
	  // The keyword is wrapped in % wildcards before binding, so for keyWord "sum" the bound value
	  // is "%sum%".
	  result = runner.query(connection, sql, mapListHandler, "%" + keyWord + "%");
	} catch (SQLException e) {
	  e.printStackTrace();
	} finally {
	  DBConnection.close(connection);
	}
	return result;
  }

  /**
   * 根据课程ID取出该课程下所有的单选题
   *
   * @param courseID 课程ID
   * @return 该课程下所有的单选题
   */
  public List<Map<String, Object>> getSingleProblemsByCourseID(String courseID) {
	List<Map<String, Object>> result = null;
	Connection connection = DBConnection.getConnection();
	String sql = DBConfig.sqlStatements.get("GET_SINGLE_PROBLEMS_BY_COURSE_ID");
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
   * 根据课程ID以及不定的数目随机筛选该课程的单选题
   *
   * @param courseID 课程ID
   * @param num      随机的数目
   * @return 随机筛选出来的题目
   */
  public List<Map<String, Object>> getSingleProblemsByNumber(String courseID, int num) {
	List<Map<String, Object>> result = null;
	Connection connection = DBConnection.getConnection();
	// The count is appended to the SQL text as the LIMIT, while courseID is bound. ORDER BY RAND()
	// shuffles the course's rows, so num 5 returns up to five questions, possibly a different set
	// on each call, and fewer when the course has fewer.
	String sql = "SELECT * FROM tb_OnLineExam_SingleProblem WHERE CourseID = ?"
		+ " ORDER BY RAND() LIMIT " + num;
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
   * 添加单选题
   *
   * @param singleProblem 单选题信息的集合
   * @return 影响的行数
   */
  public int addSingleProblem(Map<String, String> singleProblem) {
	int result = 0;
	String courseID = singleProblem.get("CourseID");
	String question = singleProblem.get("Question");
	String optionA = singleProblem.get("OptionA");
	String optionB = singleProblem.get("OptionB");
	String optionC = singleProblem.get("OptionC");
	String optionD = singleProblem.get("OptionD");
	String answer = singleProblem.get("Answer");
	String description = singleProblem.get("Description");
	// A duplicate returns 0 and no row is inserted.
	if (isExistentSingleProblem(singleProblem)) {
	  return result;
	} else {
	  Connection connection = DBConnection.getConnection();
	  String sql = DBConfig.sqlStatements.get("ADD_SINGLE_PROBLEM");
	  try {
		// Description is inserted but is not part of the duplicate check, so two questions that
		// differ only in description count as the same.
		result = runner.update(connection, sql, courseID,
			question, optionA, optionB, optionC, optionD, answer, description);
	  } catch (SQLException e) {
		e.printStackTrace();
	  } finally {
		DBConnection.close(connection);
	  }
	}
	return result;
  }

  /**
   * 根据单选题信息判断单选题是否存在
   * 若一个单选题的课程ID、内容、四个选项、答案都完全一样，那么该单选题存在
   *
   * @param singleProblem 课程ID、内容、四个选项、答案的集合
   * @return 该单选题存在或者不存在
   */
  private boolean isExistentSingleProblem(Map<String, String> singleProblem) {
	boolean isExistent = false;
	String courseID = singleProblem.get("CourseID");
	String question = singleProblem.get("Question");
	String optionA = singleProblem.get("OptionA");
	String optionB = singleProblem.get("OptionB");
	String optionC = singleProblem.get("OptionC");
	String optionD = singleProblem.get("OptionD");
	String answer = singleProblem.get("Answer");
	Connection connection = DBConnection.getConnection();
	String sql = DBConfig.sqlStatements.get("IS_EXISTENT_SINGLE_PROBLEM");
	try {
	  // Any matching row makes MapHandler return a non-null map. A query error leaves the flag
	  // false, so the insert then goes ahead.
	  if (
		  runner.query(connection, sql, mapHandler, courseID, question,
			  optionA, optionB, optionC, optionD, answer) != null) {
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
   * 根据单选题的ID删除单选题
   *
   * @param id 单选题的ID
   * @return 影响的行数
   */
  public int deleteSingleProblemByID(String id) {
	int result = 0;
	Connection connection = DBConnection.getConnection();
	String sql = DBConfig.sqlStatements.get("DELETE_SINGLE_PROBLEM_BY_ID");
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
   * 根据课程的ID删除该课程下的所有单选题
   *
   * @param courseID 课程ID
   * @return 影响的行数
   */
  public int deleteSingleProblemsByCourseID(String courseID) {
	int result = 0;
	Connection connection = DBConnection.getConnection();
	String sql = DBConfig.sqlStatements.get("DELETE_SINGLE_PROBLEMS_BY_COURSE_ID");
	try {
	  // Removes every single-choice question of the course in one statement and returns the count,
	  // or 0 on an SQLException.
	  result = runner.update(connection, sql, courseID);
	} catch (SQLException e) {
	  e.printStackTrace();
	} finally {
	  DBConnection.close(connection);
	}
	return result;
  }
}
