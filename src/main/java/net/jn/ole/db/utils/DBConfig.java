/*
 * Loads the database settings and SQL text once, in a static initializer that runs when the class
 * is first used. DB_Config.properties at the classpath root supplies DRIVER, URL, USERNAME and
 * PASSWORD. Per-table properties files under the sql package are merged into sqlStatements, which
 * the handlers query by statement key.
 */
package net.jn.ole.db.utils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.dbutils.QueryLoader;

/**
 * 读取DB_Config.properties以及sql文件夹里的配置文件，并读取数据库配置信息及sql语句
* */

public class DBConfig {
    private static Properties prop = new Properties();
    public static final String DB_CONFIG_FILE = "DB_Config.properties";
    public static final String DRIVER;
    public static final String URL;
    public static final String USERNAME;
    public static final String PASSWORD;
    public static Map<String,String> sqlStatements;
    static{
        // A missing file or a read failure is caught and printed, leaving prop empty so that the
        // four settings below become null.
        try (Reader reader = new InputStreamReader(DBConfig.class.getResourceAsStream("/"+DB_CONFIG_FILE))) {
            prop.load(reader);
        } catch (Exception e) {
            e.printStackTrace();
        }
        DRIVER = prop.getProperty("DRIVER");
        URL = prop.getProperty("URL");
        USERNAME = prop.getProperty("USERNAME");
        PASSWORD = prop.getProperty("PASSWORD");
        //读取sql语句配置文件
        QueryLoader loader = QueryLoader.instance();
        try {
            // putAll overwrites, so a key repeated in a later file replaces the earlier one. If
            // one file throws an IOException, the files after it are not merged.
            sqlStatements = new HashMap<>();
            sqlStatements.putAll(loader.load("/net/jn/ole/db/sql/TypeSqlStatements.properties"));
            sqlStatements.putAll(loader.load("/net/jn/ole/db/sql/CourseSqlStatements.properties"));
            sqlStatements.putAll(loader.load("/net/jn/ole/db/sql/PracticeScoreSqlStatememts.properties"));
            sqlStatements.putAll(loader.load("/net/jn/ole/db/sql/ScoreSqlStatememts.properties"));
            sqlStatements.putAll(loader.load("/net/jn/ole/db/sql/RoundSqlStatements.properties"));
            sqlStatements.putAll(loader.load("/net/jn/ole/db/sql/FillingProblemSqlStatements.properties"));
            sqlStatements.putAll(loader.load("/net/jn/ole/db/sql/SingleProblemSqlStatements.properties"));
            sqlStatements.putAll(loader.load("/net/jn/ole/db/sql/MultiProblemSqlStatements.properties"));
            sqlStatements.putAll(loader.load("/net/jn/ole/db/sql/JudgeProblemSqlStatements.properties"));
            sqlStatements.putAll(loader.load("/net/jn/ole/db/sql/UserSqlStatements.properties"));
            sqlStatements.putAll(loader.load("/net/jn/ole/db/sql/DepartmentSqlStatements.properties"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Prints the loaded settings and the statement map to standard output, as a manual check of
     * the configuration.
     */
    public static void main(String[] args) throws URISyntaxException {
        System.out.println(DRIVER);
        System.out.println(URL);
        System.out.println(USERNAME);
        System.out.println(PASSWORD);
        System.out.println(sqlStatements);
        System.out.println(sqlStatements.keySet());
        System.out.println(sqlStatements.values());
        System.out.println(sqlStatements.entrySet());
    }
}
