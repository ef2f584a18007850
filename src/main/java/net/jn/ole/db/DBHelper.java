/*
 * Lazily creates one DBHelper that hands out a single QueryRunner, MapHandler and MapListHandler,
 * which the handler classes fetch in their constructors and share.
 */
package net.jn.ole.db;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.handlers.MapHandler;
import org.apache.commons.dbutils.handlers.MapListHandler;

/**
 * <code>DBHelper</code>
 * Singleton mode
 * Provide query runner, MapHandler and MapListHandler
 */
public class DBHelper {
	
	private static DBHelper dbHelper;
	private static QueryRunner runner;
	private static MapHandler mapHandler;
	private MapListHandler mapListHandler;

	/**
	 * The runner and map handler are static fields but are set here, so they stay null until
	 * getInstance first runs.
	 */
	private DBHelper() {
		runner = new QueryRunner();
		mapHandler = new MapHandler();
		mapListHandler = new MapListHandler();
	}

	public static DBHelper getInstance() {
		if (dbHelper == null) {
			dbHelper = new DBHelper();
		}
		return dbHelper;
	}

	public QueryRunner getQueryRunner() {
		return runner;
	}

	public MapHandler getMapHandler() {
		return mapHandler;
	}

	public MapListHandler getMapListHandler() {
		return mapListHandler;
	}
}
