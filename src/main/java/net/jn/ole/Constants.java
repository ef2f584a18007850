/*
 * Shared constants: role names, login outcome messages, exam status labels, the practice problem
 * count, and index positions for course, question and user fields.
 */
package net.jn.ole;

/**
 * Constants of variables that seldom change
 * Define them as static final
 */
public class Constants {
	public static final String ROLE_ADMIN = "ADMIN";
	public static final String ROLE_USER = "USER";
	public static final String LOGIN_RESULT_SUCCESS = "Login Success";
	public static final String LOGIN_RESULT_USER_NOT_EXIST = "Login User Not Exist";
	public static final String LOGIN_RESULT_PASSWORD_ERROR = "Login Password Error";
	public static final String EXAM_STATUS_OPEN = "打开";
	public static final String EXAM_STATUS_CLOSE = "关闭";
	public static final int PRACTICE_PROBLEM_NUM = 20;
	
	/**
	 * Course fields are located by row index, while the question and user fields below are located
	 * by column index; the question and user groups reuse the values 1 to 4, so each group applies
	 * to its own layout.
	 */
	public static final int ROW_INDEX_OF_COURSE_NAME = 1;
	public static final int ROW_INDEX_OF_COURSE_TYPE = 2;
	public static final int ROW_INDEX_OF_COURSE_DESCRIPTION = 3;
	
	public static final int COLUMN_INDEX_OF_QUESTION = 1;
	public static final int COLUMN_INDEX_OF_OPTION_A = 2;
	public static final int COLUMN_INDEX_OF_OPTION_B = 3;
	public static final int COLUMN_INDEX_OF_OPTION_C = 4;
	public static final int COLUMN_INDEX_OF_OPTION_D = 5;
	public static final int COLUMN_INDEX_OF_ANSWER = 6;
	public static final int COLUMN_INDEX_OF_DESCRIPTION = 7;
	
	public static final int COLUMN_INDEX_OF_USERNAME = 1;
	public static final int COLUMN_INDEX_OF_DEPT_NAME = 2;
	public static final int COLUMN_INDEX_OF_CREDENTIAL_NUMBER = 3;
	public static final int COLUMN_INDEX_OF_PASSWORD = 4;
}
