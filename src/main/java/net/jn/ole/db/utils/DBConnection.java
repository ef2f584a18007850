/*
 * Opens JDBC connections from the driver, URL, user name and password in DBConfig, and closes
 * them. Failures are printed rather than thrown.
 */
package net.jn.ole.db.utils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * 按DBConfig中的数据库配置信息打开和关闭数据库连接
* */

public class DBConnection {

    public static Connection getConnection() {
        Connection connection = null;
        try {
            Class.forName(DBConfig.DRIVER);
            connection = DriverManager.getConnection(DBConfig.URL, DBConfig.USERNAME, DBConfig.PASSWORD);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This is null when loading the driver or connecting failed, so callers get null instead
        // of an exception.
        return connection;
    }

    public static void close(Connection connection) {
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
