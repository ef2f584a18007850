/*
 * Reads rows of the type table through the QueryRunner from DBHelper. It uses a MapListHandler for
 * the full list and a MapHandler for single-row lookups by ID or exact name. SQL text comes from
 * DBConfig.sqlStatements by key, each call uses its own connection closed in finally, and an
 * SQLException leaves the result null.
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
 * 类型表的访问类，只提供查询功能
 */
public class TypeHandler {
  /**
   * Created on the first getInstance call and reused afterwards.
   */
  public static TypeHandler typeHandler;
  private QueryRunner runner;
  private MapHandler mapHandler;
  private MapListHandler mapListHandler;

  private TypeHandler() {
	this.runner = DBHelper.getInstance().getQueryRunner();
	this.mapHandler = DBHelper.getInstance().getMapHandler();
	this.mapListHandler = DBHelper.getInstance().getMapListHandler();
  }

  public static TypeHandler getInstance() {
	if (typeHandler == null) {
	  typeHandler = new TypeHandler();
	}
	return typeHandler;
  }

  /**
   * 取出所有的类型，不用参数
   *
   * @return 所有类型
   */
  public List<Map<String, Object>> getAllTypes() {
	// Null rather than an empty list when the query throws.
	List<Map<String, Object>> result = null;
	Connection connection = DBConnection.getConnection();
	String sql = DBConfig.sqlStatements.get("GET_ALL_TYPES");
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
   * 根据ID取出某个类型
   *
   * @param id 类型的ID
   * @return 某个类型
   */
  public Map<String, Object> getTypeByID(String id) {
	Map<String, Object> result = null;
	Connection connection = DBConnection.getConnection();
	String sql = DBConfig.sqlStatements.get("GET_TYPE_BY_ID");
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
   * 根据名字精确的查找类型，也就是必须全字符相等才算查找成功
   *
   * @param name 类型名字
   * @return 满足查询条件的类型，查询失败返回null
   */
  public Map<String, Object> getTypeByNameExactly(String name) {
	Map<String, Object> result = null;
	Connection connection = DBConnection.getConnection();
	String sql = DBConfig.sqlStatements.get("GET_TYPE_BY_NAME_EXACTLY");
	try {
	  // Null both when no type has this exact name and when the query fails, so the caller sees
	  // the two cases the same way.
	  result = runner.query(connection, sql, mapHandler, name);
	} catch (SQLException e) {
	  e.printStackTrace();
	} finally {
	  DBConnection.close(connection);
	}
	return result;
  }
}
