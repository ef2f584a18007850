/*
 * Reads and writes user records with SQL statements looked up by key in DBConfig.sqlStatements,
 * getting a connection from DBConnection for each query, running it through the shared QueryRunner
 * and closing the connection in finally. The two login methods fetch a row by username or by
 * credential number and compare the supplied password. On success they add a role from the
 * privilege lookup and a department name from DepartmentHandler, then merge the caller's input
 * into the result. All lookups except the exact-username one add the same Department name to each
 * row. Deletes first remove a user's scores and practice scores through ScoreHandler and
 * PracticeScoreHandler, and SQL errors are printed while the method returns its default value.
 */
package net.jn.ole.db.handlers;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.jn.ole.db.DBHelper;
import net.jn.ole.db.utils.DBConfig;
import net.jn.ole.db.utils.DBConnection;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.handlers.MapHandler;
import org.apache.commons.dbutils.handlers.MapListHandler;

/**
 * 用户数据处理类,用来处理用户表中的数据
 * */
public class UserHandler {
    private UserHandler(){}
    /**
     * Holds the single instance that getInstance creates on its first call and returns on every
     * later call.
     */
    public static UserHandler userHandler = null;//单例模式
    /**
     * Query helpers shared from DBHelper: MapHandler turns the first result row into a
     * column-to-value map, or null when there is no row, and MapListHandler turns every row into a
     * list of such maps.
     */
    private QueryRunner runner = DBHelper.getInstance().getQueryRunner();
    private MapHandler mapHandler = DBHelper.getInstance().getMapHandler();
    private MapListHandler mapListHandler = DBHelper.getInstance().getMapListHandler();
    /**
     * Score handlers used by the delete methods, so that a user's score rows are removed before
     * the user row.
     */
    private ScoreHandler scoreHandler = ScoreHandler.getInstance();
    private PracticeScoreHandler practiceScoreHandler = PracticeScoreHandler.getInstance();

    public static UserHandler getInstance(){
        if(userHandler==null){
            userHandler = new UserHandler();
        }
        return userHandler;
    }

    /**
     * Looks up the user row by the Username entry and tags it with LoginResult. The tag is "Login
     * User Not Exist" when no row is found or the query failed, and "Login Password Error" on a
     * mismatch. Otherwise it is "Login Success", and ID, Role and Department are added.
     */
    public Map<String,Object> login(Map<String,Object> loginUser){
        Map<String,Object> result = null;
        // String.valueOf turns a missing Username key into the text "null", which is then queried
        // as a literal username.
        String username = String.valueOf(loginUser.get("Username"));
        Connection connection = DBConnection.getConnection();
        String sql = DBConfig.sqlStatements.get("LOGIN");
        try {
            result = runner.query(connection,sql,mapHandler,username);
        } catch (SQLException e) {
            e.printStackTrace();
        }finally {
            DBConnection.close(connection);
        }
        //登录结果
        if(result==null){
            // Reached both when no row matched and when the query threw, since result is still
            // null in both cases.
            result = new HashMap<>();
            result.put("LoginResult","Login User Not Exist");
        }else if(result!=null){
            String password = String.valueOf(loginUser.get("Password"));
            // The stored value must be a String equal to the input for the login to succeed.
            if(!password.equals(result.get("Password"))){
                result.put("LoginResult","Login Password Error");
            }else{
                result.put("LoginResult","Login Success");
                result.put("ID",result.get("Id"));
                //角色
                String privilege = String.valueOf(getPrivilegeByID(String.valueOf(result.get("PrivId"))).get("PrivName"));
                // Only a privilege whose PrivName equals this fixed administrator name maps to
                // ADMIN, and every other name yields USER.
                if(privilege.equals("考试系统管理员")){
                    result.put("Role","ADMIN");
                }else{
                    result.put("Role","USER");
                }
                //部门名称
                String department = String.valueOf(DepartmentHandler.getInstance().getDepartmentByID(String.valueOf(result.get("DeptId"))).get("DeptName"));
                result.put("Department",department);
                // DeptId is removed once the readable Department name has been added.
                result.remove("DeptId");
            }
        }
        // Runs on every path, including not-found, so the returned map also holds the caller's
        // input fields.
        mergeLoginInput(result,loginUser);
        return result;
    }

    /**
     * Follows the same flow as login, but finds the row by the CredentialNumber entry with the
     * LOGIN_BY_CREDENTIAL_NUMBER statement; the password check, role and department steps are
     * identical.
     */
    public Map<String,Object> loginByCredentialNumber(Map<String,Object> loginUser){
        Map<String,Object> result = null;
        String credentialNumber = String.valueOf(loginUser.get("CredentialNumber"));
        Connection connection = DBConnection.getConnection();
        String sql = DBConfig.sqlStatements.get("LOGIN_BY_CREDENTIAL_NUMBER");
        try {
            result = runner.query(connection,sql,mapHandler,credentialNumber);
        } catch (SQLException e) {
            e.printStackTrace();
        }finally {
            DBConnection.close(connection);
        }
        //登录结果
        if(result==null){
            result = new HashMap<>();
            result.put("LoginResult","Login User Not Exist");
        }else if(result!=null){
            String password = String.valueOf(loginUser.get("Password"));
            if(!password.equals(result.get("Password"))){
                result.put("LoginResult","Login Password Error");
            }else{
                result.put("LoginResult","Login Success");
                result.put("ID",result.get("Id"));
                //角色
                String privilege = String.valueOf(getPrivilegeByID(String.valueOf(result.get("PrivId"))).get("PrivName"));
                if(privilege.equals("考试系统管理员")){
                    result.put("Role","ADMIN");
                }else{
                    result.put("Role","USER");
                }
                //部门名称
                String department = String.valueOf(DepartmentHandler.getInstance().getDepartmentByID(String.valueOf(result.get("DeptId"))).get("DeptName"));
                result.put("Department",department);
                result.remove("DeptId");
            }
        }
        mergeLoginInput(result,loginUser);
        return result;
    }

    /**
     * Copies each input entry only when its key is absent from the result, so database columns win
     * over input. Password is the exception and is always overwritten with the submitted value.
     * Example: stored Password "abc" and input Password "xyz" give a result Password of "xyz"
     * together with LoginResult "Login Password Error".
     */
    private static void mergeLoginInput(Map<String,Object> result, Map<String,Object> loginUser){
        for(Map.Entry<String,Object> entry : loginUser.entrySet()){
            String key = entry.getKey();
            if("Password".equals(key) || !result.containsKey(key)){
                result.put(key,entry.getValue());
            }
        }
    }

    /**
     * Returns the privilege row for the ID, or null when none matches or the query fails; the
     * login methods read its PrivName.
     */
    private Map<String,Object> getPrivilegeByID(String privilegeID){
        Map<String,Object> result = null;
        Connection connection = DBConnection.getConnection();
        String sql = DBConfig.sqlStatements.get("GET_PRIVILEGE_BY_ID");
        try {
            result = runner.query(connection,sql,mapHandler,privilegeID);
        } catch (SQLException e) {
            e.printStackTrace();
        }finally {
            DBConnection.close(connection);
        }
        return result;
    }

    /**
     * Returns the user row with an added Department name, or null when no row matches. The
     * department lookup runs inside the try, while this method's connection is still open.
     */
    public Map<String,Object> getUserByID(String id){
        Map<String,Object> result = null;
        Connection connection = DBConnection.getConnection();
        String sql = DBConfig.sqlStatements.get("GET_USER_BY_ID");
        try {
            result = runner.query(connection,sql,mapHandler,id);
            if(result!=null){
                String department = String.valueOf(DepartmentHandler.getInstance().getDepartmentByID(String.valueOf(result.get("DeptId"))).get("DeptName"));
                result.put("Department",department);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }finally {
            DBConnection.close(connection);
        }
        return result;
    }

    /**
     * Unlike the other single-row lookups, returns the raw row without a Department entry, or null
     * when no user has exactly this name.
     */
    public Map<String,Object> getUserByUsernameExactly(String username){
        Map<String,Object> result = null;
        Connection connection = DBConnection.getConnection();
        String sql = DBConfig.sqlStatements.get("GET_USER_BY_USERNAME_EXACTLY");
        try {
            result = runner.query(connection,sql,mapHandler,username);
        } catch (SQLException e) {
            e.printStackTrace();
        }finally {
            DBConnection.close(connection);
        }
        return result;
    }

    public List<Map<String,Object>> getUsersByName(String username){
        List<Map<String,Object>> result = null;
        Connection connection = DBConnection.getConnection();
        String sql = DBConfig.sqlStatements.get("GET_USERS_BY_NAME");
        try {
            // Percent signs are SQL wildcards when the statement compares with LIKE; "li" is sent
            // as "%li%".
            result = runner.query(connection,sql,mapListHandler,"%"+username+"%");
            // Runs one department query per user row, and each fills Department in place in the
            // returned list.
            for(int i=0;i<result.size();i++){
                Map<String,Object> user = result.get(i);
                String department = String.valueOf(DepartmentHandler.getInstance().getDepartmentByID(String.valueOf(user.get("DeptId"))).get("DeptName"));
                user.put("Department",department);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }finally {
            DBConnection.close(connection);
        }
        return result;
    }

    /**
     * Also serves the duplicate check in addUser, through isExistentUserWithCredentialNumber.
     */
    public Map<String,Object> getUserByCredentialNumber(String credentialNumber){
        Map<String,Object> result = null;
        Connection connection = DBConnection.getConnection();
        String sql = DBConfig.sqlStatements.get("GET_USER_BY_CREDENTIAL_NUMBER");
        try {
            result = runner.query(connection,sql,mapHandler,credentialNumber);
            if(result!=null){
                //部门名称
                String department = String.valueOf(DepartmentHandler.getInstance().getDepartmentByID(String.valueOf(result.get("DeptId"))).get("DeptName"));
                result.put("Department",department);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }finally {
            DBConnection.close(connection);
        }
        return result;
    }

    public List<Map<String,Object>> getUsersByDepartmentId(String departmentId){
        List<Map<String,Object>> result = null;
        Connection connection = DBConnection.getConnection();
        String sql = DBConfig.sqlStatements.get("GET_USERS_BY_DEPARTMENT_ID");
        try {
            result = runner.query(connection,sql,mapListHandler,departmentId);
            // Same per-row Department fill as in getUsersByName.
            for(int i=0;i<result.size();i++){
                Map<String,Object> user = result.get(i);
                String department = String.valueOf(DepartmentHandler.getInstance().getDepartmentByID(String.valueOf(user.get("DeptId"))).get("DeptName"));
                user.put("Department",department);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }finally {
            DBConnection.close(connection);
        }
        return result;
    }

    public List<Map<String,Object>> getAllUsers(){
        List<Map<String,Object>> result = null;
        Connection connection = DBConnection.getConnection();
        String sql = DBConfig.sqlStatements.get("GET_ALL_USERS");
        try{
            result = runner.query(connection,sql,mapListHandler);
            // Same per-row Department fill as in getUsersByName, so a large table means one
            // department query per user.
            for(int i=0;i<result.size();i++){
                Map<String,Object> user = result.get(i);
                String department = String.valueOf(DepartmentHandler.getInstance().getDepartmentByID(String.valueOf(user.get("DeptId"))).get("DeptName"));
                user.put("Department",department);
            }
        }catch (SQLException e){
            e.printStackTrace();
        }finally {
            DBConnection.close(connection);
        }
        return result;
    }

    /**
     * Inserts a user and returns the affected row count. It returns 0 without inserting when a
     * user with the same credential number already exists, and also when the insert fails.
     */
    public int addUser(Map<String,String> user){
        int result = 0;
        String credentialNumber = user.get("CredentialNumber");//证件号码用来查询用户
        if(isExistentUserWithCredentialNumber(credentialNumber)){//用户已经存在，直接返回
            return result;
        }
        String username = user.get("Username");//用户名
        String password = user.get("Password");//用户密码
        // A missing DeptID becomes the text "null" here.
        String deptID = String.valueOf(user.get("DeptID"));//用户部门
        String privId = "2";//表示是普通用户
        Connection connection = DBConnection.getConnection();
        String sql = DBConfig.sqlStatements.get("ADD_USER");
        try {
            // Arguments are bound in this order, which must match the placeholders of ADD_USER:
            // username, password, credential number, privilege ID, department ID.
            result = runner.update(connection,sql,username,password,credentialNumber,privId,deptID);//调用更新的方法
        } catch (SQLException e) {
            e.printStackTrace();
        }finally {
            DBConnection.close(connection);
        }
        return result;
    }

    /**
     * True when an exact-username lookup returns a row.
     */
    private boolean isExistentUser(String username){
        boolean isExistent = false;
        if(getUserByUsernameExactly(username)!=null){
            isExistent = true;
        }
        return isExistent;
    }

    private boolean isExistentUserWithCredentialNumber(String credentialNumber){
        boolean isExistent = false;
        // Running this lookup also triggers its department query, even though only the null check
        // is used here.
        if(getUserByCredentialNumber(credentialNumber)!=null){
            isExistent = true;
        }
        return isExistent;
    }

    /**
     * Overwrites the user identified by Id with the given fields and returns the affected row
     * count, which is 0 when no row matched or the update failed.
     */
    public int updateUser(Map<String,String> user){
        int result = 0;
        String credentialNumber = user.get("CredentialNumber");//证件号码
        String userId = user.get("Id");
        String username = user.get("Username");
        String password = user.get("Password");
        String deptID = String.valueOf(user.get("DeptID"));//获取这些字段被修改的值
        Connection connection = DBConnection.getConnection();
        String sql = DBConfig.sqlStatements.get("UPDATE_USER");
        try {
            // Argument order must match the placeholders of UPDATE_USER, with userId last.
            result = runner.update(connection,sql,username,password,credentialNumber,deptID,userId);
        } catch (SQLException e) {
            e.printStackTrace();
        }finally {
            DBConnection.close(connection);
        }
        return result;
    }

    public int deleteUser(String userId){
        int result = 0;
        // Each deletion is its own handler call, made in this order: scores, practice scores, then
        // the user row.
        scoreHandler.deleteScoreByUserID(userId);//删除用户的成绩
        practiceScoreHandler.deletePracticeScoreByUserID(userId);//删除用户的练习成绩
        Connection connection = DBConnection.getConnection();
        String sql = DBConfig.sqlStatements.get("DELETE_USER");
        try {
            result = runner.update(connection,sql,userId);//利用runner更新
        } catch (SQLException e) {
            e.printStackTrace();
        }finally {
            DBConnection.close(connection);
        }
        return result;
    }

    /**
     * 根据部门id删除用户
     */
    public int deleteUserByDepartmentID(String departmentId){
        int result = 0;
        // Lists the department's users while they still exist, so their scores can be deleted by
        // user ID before the users themselves are removed.
        for(Map<String,Object> user : getUsersByDepartmentId(departmentId)){//删除部门用户的成绩
            String userId = String.valueOf(user.get("Id"));
            scoreHandler.deleteScoreByUserID(userId);
            practiceScoreHandler.deletePracticeScoreByUserID(userId);
        }
        Connection connection = DBConnection.getConnection();
        String sql = DBConfig.sqlStatements.get("DELETE_USER_BY_DEPARTMENT_ID");
        try {
            // Returns the number of user rows deleted in the department.
            result = runner.update(connection,sql,departmentId);
        } catch (SQLException e) {
            e.printStackTrace();
        }finally {
            DBConnection.close(connection);
        }
        return result;
    }
}
