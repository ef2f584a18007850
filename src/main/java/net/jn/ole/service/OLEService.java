package net.jn.ole.service;

import java.util.List;
import java.util.Map;

import net.jn.ole.db.handlers.CourseHandler;
import net.jn.ole.db.handlers.DepartmentHandler;
import net.jn.ole.db.handlers.ExamHandler;
import net.jn.ole.db.handlers.FillingProblemHandler;
import net.jn.ole.db.handlers.JudgeProblemHandler;
import net.jn.ole.db.handlers.MultiProblemHandler;
import net.jn.ole.db.handlers.PracticeHandler;
import net.jn.ole.db.handlers.PracticeScoreHandler;
import net.jn.ole.db.handlers.RoundHandler;
import net.jn.ole.db.handlers.ScoreHandler;
import net.jn.ole.db.handlers.SingleProblemHandler;
import net.jn.ole.db.handlers.TypeHandler;
import net.jn.ole.db.handlers.UserHandler;
import net.jn.ole.utils.FileUtil;
import net.jn.ole.vo.ImportUsersInfo;
import net.jn.ole.vo.UploadProblemsInfo;

/**
 * 负责系统的各种逻辑处理业务
 *
 */
public class OLEService {

	/**
	 * Every handler comes from its class's getInstance and is set once, when the service is built.
	 * Apart from fu, this class keeps no state of its own, and every method below forwards its
	 * arguments unchanged, with no null or range checks.
	 */
	private TypeHandler typeHandler = TypeHandler.getInstance();
	private CourseHandler courseHandler = CourseHandler.getInstance();
	private RoundHandler roundHandler = RoundHandler.getInstance();
	private SingleProblemHandler singleProblemHandler = SingleProblemHandler
			.getInstance();
	private MultiProblemHandler multiProblemHandler = MultiProblemHandler
			.getInstance();
	private FillingProblemHandler fillingProblemHandler = FillingProblemHandler
			.getInstance();
	private JudgeProblemHandler judgeProblemHandler = JudgeProblemHandler
			.getInstance();
	private ScoreHandler scoreHandler = ScoreHandler.getInstance();

	private PracticeScoreHandler practiceScoreHandler = PracticeScoreHandler
			.getInstance();

	private PracticeHandler practiceHandler = PracticeHandler.getInstance();
	private ExamHandler examHandler = ExamHandler.getInstance();

	private UserHandler userHandler = UserHandler.getInstance();
	private DepartmentHandler departmentHandler = DepartmentHandler
			.getInstance();

	/**
	 * Unlike the handlers, which come from getInstance, each OLEService creates its own FileUtil.
	 * Two service objects therefore never share this field.
	 */
	private FileUtil fu = new FileUtil();

	// ------------类型逻辑---------------

	/**
	 * 获取所有的课程类型信息
	 * 
	 * @return
	 */
	public List<Map<String, Object>> getAllTypes() {
		return this.typeHandler.getAllTypes();
	}

	/**
	 * 根据ID获取类型信息
	 * 
	 * @param id
	 * @return
	 */
	public Map<String, Object> getTypeByID(String id) {
		return this.typeHandler.getTypeByID(id);
	}

	/**
	 * 根据类型名获取类型信息
	 * 
	 * @param name
	 * @return
	 */
	public Map<String, Object> getTypeByNameExactly(String name) {
		// This exact-name lookup returns a single Map.
		return this.typeHandler.getTypeByNameExactly(name);
	}

	// ------------课程逻辑-----------------

	/**
	 * 获取数据库中所有的课程
	 * 
	 * @return
	 */
	public List<Map<String, Object>> getAllCourses() {
		return this.courseHandler.getAllCourses();
	}

	/**
	 * 获取所有课程信息以及开放轮次的数量
	 * 
	 * @return
	 */
	public List<Map<String, Object>> getAllCoursesWithOpenRoundsNum() {
		// Each course map also carries a count of its open rounds, as computed by courseHandler.
		return this.courseHandler.getAllCoursesWithOpenRoundsNum();
	}

	/**
	 * 根据ID获取该课程的详细信息
	 * 
	 * @param id
	 * @return
	 */
	public Map<String, Object> getCourseByID(String id) {
		return this.courseHandler.getCourseByID(id);
	}

	/**
	 * 根据课程名获取课程信息
	 * 
	 * @param name
	 * @return
	 */
	public Map<String, Object> getCourseByNameExactly(String name) {
		// This exact-name lookup returns one Map. getCoursesByName below returns a List of
		// matches.
		return this.courseHandler.getCourseByNameExactly(name);
	}

	/**
	 * 根据课程名获取课程信息
	 * 
	 * @param name
	 * @return
	 */
	public List<Map<String, Object>> getCoursesByName(String name) {
		return this.courseHandler.getCoursesByName(name);
	}

	/**
	 * 根据课程类型ID获取相关的课程信息
	 * 
	 * @param typeID
	 * @return
	 */
	public List<Map<String, Object>> getCoursesByTypeID(String typeID) {
		return this.courseHandler.getCoursesByTypeID(typeID);
	}

	/**
	 * 添加课程信息
	 * 
	 * @param course
	 * @return
	 */
	public int addCourse(Map<String, String> course) {
		return this.courseHandler.addCourse(course);
	}

	/**
	 * 更新课程信息
	 * 
	 * @param course
	 * @return
	 */
	public int updateCourse(Map<String, String> course) {
		return this.courseHandler.updateCourse(course);
	}

	/**
	 * 删除课程信息
	 * 
	 * @param id
	 * @return
	 */
	public int deleteCourseByID(String id) {
		// This calls only courseHandler. Rounds, problems and scores tied to the course are not
		// removed here. Callers that want them gone must also call deleteRoundsByCourseID and the
		// per-type ByCourseID deletes.
		return this.courseHandler.deleteCourseByID(id);
	}

	// ------------轮次逻辑-----------------

	/**
	 * 获取数据库中所有的轮次信息
	 * 
	 * @return
	 */
	public List<Map<String, Object>> getAllRounds() {
		return this.roundHandler.getAllRounds();
	}

	/**
	 * 根据轮次ID获取轮次信息
	 * 
	 * @return
	 */
	public Map<String, Object> getRoundByID(String id) {
		return this.roundHandler.getRoundByID(id);
	}

	/**
	 * 根据名字模糊查询轮次信息List
	 * 
	 * @param name
	 * @return
	 */
	public List<Map<String, Object>> getRoundsByName(String name) {
		// This is a fuzzy name match, so the result may hold many rounds.
		return this.roundHandler.getRoundsByName(name);
	}

	/**
	 * 根据课程ID获取轮次信息List
	 * 
	 * @param courseID
	 * @return
	 */
	public List<Map<String, Object>> getRoundsByCourseID(String courseID) {
		return this.roundHandler.getRoundsByCourseID(courseID);
	}

	/**
	 * 根据课程ID获取所有开放轮次信息List
	 * 
	 * @param courseID
	 * @return
	 */
	public List<Map<String, Object>> getOpenRoundsByCourseID(String courseID) {
		// This returns only the open rounds. getRoundsByCourseID returns all rounds for the
		// course.
		return this.roundHandler.getOpenRoundsByCourseID(courseID);
	}

	/**
	 * 添加轮次信息
	 * 
	 * @param round
	 * @return
	 */
	public int addRound(Map<String, String> round) {
		return this.roundHandler.addRound(round);
	}

	/**
	 * 更新轮次信息
	 * 
	 * @param round
	 * @return
	 */
	public int updateRound(Map<String, String> round) {
		return this.roundHandler.updateRound(round);
	}

	/**
	 * 根据轮次ID删除轮次信息
	 * 
	 * @param id
	 * @return
	 */
	public int deleteRoundByID(String id) {
		// This calls only roundHandler. Exam scores for the round remain until
		// deleteScoreByRoundID is called.
		return this.roundHandler.deleteRoundByID(id);
	}

	/**
	 * 根据课程ID删除轮次信息
	 * 
	 * @param courseID
	 * @return
	 */
	public int deleteRoundsByCourseID(String courseID) {
		// This removes rounds by course in one call. Any exam scores tied to those rounds are not
		// removed here.
		return this.roundHandler.deleteRoundsByCourseID(courseID);
	}

	/**
	 * 根据轮次ID查找课程信息
	 * 
	 * @param id
	 * @return
	 */
	public Map<String, Object> getCourseByRoundID(String id) {
		// The ID given here is a round ID. The result is the course that round belongs to.
		return this.roundHandler.getCourseByRoundID(id);
	}

	// -----------填空题逻辑--------------------

	/**
	 * 获取所有的填空题信息
	 * 
	 * @return
	 */
	public List<Map<String, Object>> getAllFillingProblems() {
		return this.fillingProblemHandler.getAllFillingProblems();
	}

	/**
	 * 根据ID获取填空题信息
	 * 
	 * @param id
	 * @return
	 */
	public Map<String, Object> getFillingProblemByID(String id) {
		return this.fillingProblemHandler.getFillingProblemByID(id);
	}

	/**
	 * 根据关键字模糊匹配填空题
	 * 
	 * @param keyWord
	 * @return
	 */
	public List<Map<String, Object>> getFillingProblemsByName(String keyWord) {
		return this.fillingProblemHandler.getFillingProblemsByName(keyWord);
	}

	/**
	 * 根据相关的课程ID获取填空题
	 * 
	 * @param courseID
	 * @return
	 */
	public List<Map<String, Object>> getFillingProblemsByCourseID(
			String courseID) {
		return this.fillingProblemHandler
				.getFillingProblemsByCourseID(courseID);
	}

	/**
	 * 根据相关的课程ID获取特定数量的填空题
	 * 
	 * @param courseID
	 * @return
	 */
	public List<Map<String, Object>> getFillingProblemsByNumber(
			String courseID, int num) {
		// The num argument goes straight to the handler, so zero, negative or oversized values are
		// handled there, not here. The same applies to the other ByNumber methods.
		return this.fillingProblemHandler.getFillingProblemsByNumber(courseID,
				num);
	}

	/**
	 * 添加填空题信息
	 * 
	 * @param fillingProblem
	 * @return
	 */
	public int addFillingProblem(Map<String, String> fillingProblem) {
		return this.fillingProblemHandler.addFillingProblem(fillingProblem);
	}

	/**
	 * 根据ID删除填空题
	 * 
	 * @param id
	 * @return
	 */
	public int deleteFillingProblemByID(String id) {
		return this.fillingProblemHandler.deleteFillingProblemByID(id);
	}

	/**
	 * 根据相关的课程ID删除填空题
	 * 
	 * @param courseID
	 * @return
	 */
	public int deleteFillingProblemsByCourseID(String courseID) {
		return this.fillingProblemHandler
				.deleteFillingProblemsByCourseID(courseID);
	}

	// ----------------单选题逻辑-----------------------

	/**
	 * 获取所有的单选题信息
	 * 
	 * @return
	 */
	public List<Map<String, Object>> getAllSingleProblems() {
		return this.singleProblemHandler.getAllSingleProblems();
	}

	/**
	 * 根据ID获取单选题信息
	 * 
	 * @param id
	 * @return
	 */
	public Map<String, Object> getSingleProblemByID(String id) {
		return this.singleProblemHandler.getSingleProblemByID(id);
	}

	/**
	 * 根据关键字模糊匹配单选题
	 * 
	 * @param keyWord
	 * @return
	 */
	public List<Map<String, Object>> getSingleProblemsByName(String keyWord) {
		return this.singleProblemHandler.getSingleProblemsByName(keyWord);
	}

	/**
	 * 根据相关的课程ID获取单选题
	 * 
	 * @param courseID
	 * @return
	 */
	public List<Map<String, Object>> getSingleProblemsByCourseID(String courseID) {
		return this.singleProblemHandler.getSingleProblemsByCourseID(courseID);
	}

	/**
	 * 根据相关的课程ID获取特定数量的单选题
	 * 
	 * @param courseID
	 * @return
	 */
	public List<Map<String, Object>> getSingleProblemsByNumber(
			String courseID, int num) {
		// The same rule applies as for the filling problems: num is passed on without any bounds
		// check.
		return this.singleProblemHandler
				.getSingleProblemsByNumber(courseID, num);
	}

	/**
	 * 添加单选题信息
	 * 
	 * @param singleProblem
	 * @return
	 */
	public int addSingleProblem(Map<String, String> singleProblem) {
		return this.singleProblemHandler.addSingleProblem(singleProblem);
	}

	/**
	 * 根据ID删除单选题
	 * 
	 * @param id
	 * @return
	 */
	public int deleteSingleProblemByID(String id) {
		return this.singleProblemHandler.deleteSingleProblemByID(id);
	}

	/**
	 * 根据相关的课程ID删除单选题
	 * 
	 * @param courseID
	 * @return
	 */
	public int deleteSingleProblemsByCourseID(String courseID) {
		return this.singleProblemHandler
				.deleteSingleProblemsByCourseID(courseID);
	}

	// ----------------多选题逻辑-----------------------

	/**
	 * 获取所有的多选题信息
	 * 
	 * @return
	 */
	public List<Map<String, Object>> getAllMultiProblems() {
		return this.multiProblemHandler.getAllMultiProblems();
	}

	/**
	 * 根据ID获取多选题信息
	 * 
	 * @param id
	 * @return
	 */
	public Map<String, Object> getMultiProblemByID(String id) {
		return this.multiProblemHandler.getMultiProblemByID(id);
	}

	/**
	 * 根据关键字模糊匹配多选题
	 * 
	 * @param keyWord
	 * @return
	 */
	public List<Map<String, Object>> getMultiProblemsByName(String keyWord) {
		return this.multiProblemHandler.getMultiProblemsByName(keyWord);
	}

	/**
	 * 根据相关的课程ID获取多选题
	 * 
	 * @param courseID
	 * @return
	 */
	public List<Map<String, Object>> getMultiProblemsByCourseID(String courseID) {
		return this.multiProblemHandler.getMultiProblemsByCourseID(courseID);
	}

	/**
	 * 根据相关的课程ID获取特定数量的多选题
	 * 
	 * @param courseID
	 * @return
	 */
	public List<Map<String, Object>> getMultiProblemsByNumber(String courseID,
			int num) {
		// The same rule applies as for the filling problems: num is passed on without any bounds
		// check.
		return this.multiProblemHandler.getMultiProblemsByNumber(courseID, num);
	}

	/**
	 * 添加多选题信息
	 * 
	 * @param multiProblem
	 * @return
	 */
	public int addMultiProblem(Map<String, String> multiProblem) {
		return this.multiProblemHandler.addMultiProblem(multiProblem);
	}

	/**
	 * 根据ID删除多选题
	 * 
	 * @param id
	 * @return
	 */
	public int deleteMultiProblemByID(String id) {
		return this.multiProblemHandler.deleteMultiProblemByID(id);
	}

	/**
	 * 根据相关的课程ID删除多选题
	 * 
	 * @param courseID
	 * @return
	 */
	public int deleteMultiProblemsByCourseID(String courseID) {
		return this.multiProblemHandler.deleteMultiProblemsByCourseID(courseID);
	}
	
	
	//-----------判断题逻辑-------------------
	
	/**
	 * 获取所有的判断题信息
	 * 
	 * @return
	 */
	public List<Map<String, Object>> getAllJudgeProblems() {
		return this.judgeProblemHandler.getAllJudgeProblems();
	}

	/**
	 * 根据ID获取判断题信息
	 * 
	 * @param id
	 * @return
	 */
	public Map<String, Object> getJudgeProblemByID(String id) {
		return this.judgeProblemHandler.getJudgeProblemByID(id);
	}

	/**
	 * 根据关键字模糊匹配判断题
	 * 
	 * @param keyWord
	 * @return
	 */
	public List<Map<String, Object>> getJudgeProblemsByName(String keyWord) {
		return this.judgeProblemHandler.getJudgeProblemsByName(keyWord);
	}

	/**
	 * 根据相关的课程ID获取判断题
	 * 
	 * @param courseID
	 * @return
	 */
	public List<Map<String, Object>> getJudgeProblemsByCourseID(String courseID) {
		return this.judgeProblemHandler.getJudgeProblemsByCourseID(courseID);
	}

	/**
	 * 根据相关的课程ID获取特定数量的判断题
	 * 
	 * @param courseID
	 * @return
	 */
	public List<Map<String, Object>> getJudgeProblemsByNumber(String courseID,
			int num) {
		// The same rule applies as for the filling problems: num is passed on without any bounds
		// check.
		return this.judgeProblemHandler.getJudgeProblemsByNumber(courseID, num);
	}

	/**
	 * 添加判断题信息
	 * 
	 * @param judgeProblem
	 * @return
	 */
	public int addJudgeProblem(Map<String, String> judgeProblem) {
		return this.judgeProblemHandler.addJudgeProblem(judgeProblem);
	}

	/**
	 * 根据ID删除判断题
	 * 
	 * @param id
	 * @return
	 */
	public int deleteJudgeProblemByID(String id) {
		return this.judgeProblemHandler.deleteJudgeProblemByID(id);
	}

	/**
	 * 根据相关的课程ID删除判断题
	 * 
	 * @param courseID
	 * @return
	 */
	public int deleteJudgeProblemsByCourseID(String courseID) {
		return this.judgeProblemHandler.deleteJudgeProblemsByCourseID(courseID);
	}
	

	// -----------成绩逻辑----------------------

	/**
	 * 获取所有的成绩单信息
	 * 
	 * @return
	 */
	public List<Map<String, Object>> getAllScore() {
		return this.scoreHandler.getAllScore();
	}

	/**
	 * 根据用户ID获取成绩单信息
	 * 
	 * @param userID
	 * @return
	 */
	public List<Map<String, Object>> getScoreByUserID(String userID) {
		return this.scoreHandler.getScoreByUserID(userID);
	}

	/**
	 * 根据用户名获取成绩单信息
	 * 
	 * @param username
	 * @return
	 */
	public List<Map<String, Object>> getScoreByUsername(String username) {
		return this.scoreHandler.getScoreByUsername(username);
	}

	/**
	 * 根据轮次ID获取成绩单信息
	 * 
	 * @param roundID
	 * @return
	 */
	public List<Map<String, Object>> getScoreByRoundID(String roundID) {
		return this.scoreHandler.getScoreByRoundID(roundID);
	}

	/**
	 * 根据系ID获取相关的成绩单 信息
	 * 
	 * @param departmentID
	 * @return
	 */
	public List<Map<String, Object>> getScoreByDepartmentID(String departmentID) {
		return this.scoreHandler.getScoreByDepartmentID(departmentID);
	}

	/**
	 * 根据用户ID和轮次ID获取成绩单信息
	 * 
	 * @param userID
	 * @param roundID
	 * @return
	 */
	public List<Map<String, Object>> getScoreByUserIDAndRoundID(String userID,
			String roundID) {
		// This lookup takes the two IDs as separate strings. The other combined score queries take
		// a Map of query arguments, whose keys are read by the handler.
		return this.scoreHandler.getScoreByUserIDAndRoundID(userID, roundID);
	}

	/**
	 * 根据用户名和轮次ID获取成绩单信息
	 * 
	 * @param queryArgs
	 * @return
	 */
	public List<Map<String, Object>> getScoreByUsernameAndRoundID(
			Map<String, String> queryArgs) {
		// The key names expected in queryArgs are decided by scoreHandler. This method passes the
		// map through as given.
		return this.scoreHandler.getScoreByUsernameAndRoundID(queryArgs);
	}

	/**
	 * 根据系ID和轮次ID获取成绩单信息
	 * 
	 * @param queryArgs
	 * @return
	 */
	public List<Map<String, Object>> getScoreByDepartmentIDAndRoundID(
			Map<String, String> queryArgs) {
		return this.scoreHandler.getScoreByDepartmentIDAndRoundID(queryArgs);
	}

	/**
	 * 根据用户名和课程ID获取成绩单信息
	 * 
	 * @param queryArgs
	 * @return
	 */
	public List<Map<String, Object>> getScoreByUsernameAndCourseID(
			Map<String, String> queryArgs) {
		return this.scoreHandler.getScoreByUsernameAndCourseID(queryArgs);
	}

	/**
	 * 根据系ID和课程ID获取成绩单信息
	 * 
	 * @param queryArgs
	 * @return
	 */
	public List<Map<String, Object>> getScoreByDepartmentIDAndCourseID(
			Map<String, String> queryArgs) {
		return this.scoreHandler.getScoreByDepartmentIDAndCourseID(queryArgs);
	}

	/**
	 * 保存成绩单信息
	 * 
	 * @param scoreMap
	 * @return
	 */
	public int saveScore(Map<String, Object> scoreMap) {
		// saveScore and updateScore both take Map<String, Object>. The course and round writes
		// elsewhere in this class take Map<String, String>.
		return this.scoreHandler.saveScore(scoreMap);
	}

	/**
	 * 更新成绩单信息通过id
	 * 
	 * @param scoreMap
	 * @return
	 */
	public int updateScore(Map<String, Object> scoreMap) {
		return this.scoreHandler.updateScore(scoreMap);
	}

	/**
	 * 删除成绩单信息,可以是多项同时删除
	 * 
	 * @param ids
	 * @return
	 */
	public int deleteScoreByIDs(List<String> ids) {
		// Several IDs can be deleted in one call. What an empty list does is decided by
		// scoreHandler.
		return this.scoreHandler.deleteScoreByIDs(ids);
	}

	/**
	 * 根据用户ID删除考试成绩单
	 * 
	 * @param userID
	 * @return
	 */
	public int deleteScoreByUserID(String userID) {
		return this.scoreHandler.deleteScoreByUserID(userID);
	}

	/**
	 * 根据轮次ID删除考试成绩单
	 * 
	 * @param roundID
	 * @return
	 */
	public int deleteScoreByRoundID(String roundID) {
		// This removes exam scores only. Practice scores are kept by practiceScoreHandler.
		return this.scoreHandler.deleteScoreByRoundID(roundID);
	}

	// ---------------练习分数逻辑----------------------
	/**
	 * 获取所有的练习成绩信息
	 * 
	 * @return
	 */
	public List<Map<String, Object>> getAllPracticeScore() {
		return this.practiceScoreHandler.getAllPracticeScore();
	}

	/**
	 * 根据用户ID获取练习成绩信息
	 * 
	 * @param userID
	 * @return
	 */
	public List<Map<String, Object>> getPracticeScoreByUserID(String userID) {
		return this.practiceScoreHandler.getPracticeScoreByUserID(userID);
	}

	/**
	 * 根据用户名获取练习成绩信息
	 * 
	 * @param username
	 * @return
	 */
	public List<Map<String, Object>> getPracticeScoreByUsername(String username) {
		return this.practiceScoreHandler.getPracticeScoreByUsername(username);
	}

	/**
	 * 根据系ID获取相关的练习成绩信息
	 * 
	 * @param departmentID
	 * @return
	 */
	public List<Map<String, Object>> getPracticeScoreByDepartmentID(
			String departmentID) {
		return this.practiceScoreHandler
				.getPracticeScoreByDepartmentID(departmentID);
	}

	/**
	 * 根据课程ID获取练习成绩信息
	 * 
	 * @param courseID
	 * @return
	 */
	public List<Map<String, Object>> getPracticeScoreByCourseID(String courseID) {
		return this.practiceScoreHandler.getPracticeScoreByCourseID(courseID);
	}

	/**
	 * 根据用户名和课程ID获取练习成绩信息
	 * 
	 * @param queryArgs
	 * @return
	 */
	public List<Map<String, Object>> getPracticeScoreByUsernameAndCourseID(
			Map<String, String> queryArgs) {
		return this.practiceScoreHandler
				.getPracticeScoreByUsernameAndCourseID(queryArgs);
	}

	/**
	 * 根据系ID和课程ID获取练习成绩信息
	 * 
	 * @param queryArgs
	 * @return
	 */
	public List<Map<String, Object>> getPracticeScoreByDepartmentIDAndCourseID(
			Map<String, String> queryArgs) {
		return this.practiceScoreHandler
				.getPracticeScoreByDepartmentIDAndCourseID(queryArgs);
	}

	/**
	 * 根据用户ID和课程ID获取个人上次成绩信息
	 * 
	 * @param queryArgs
	 * @return
	 */
	public Map<String, Object> getLastPracticeScoreByUserIDAndCourseID(
			Map<String, String> queryArgs) {
		// This returns a single Map, not a List. What comes back when the user has no practice
		// score for the course depends on practiceScoreHandler.
		return this.practiceScoreHandler
				.getLastPracticeScoreByUserIDAndCourseID(queryArgs);
	}

	/**
	 * 保存练习成绩信息
	 * 
	 * @param practiceScoreMap
	 * @return
	 */
	public int savePracticeScore(Map<String, Object> practiceScoreMap) {
		// This saves a practice score through a different handler from exam scores, so saveScore
		// and savePracticeScore write separately.
		return this.practiceScoreHandler.savePracticeScore(practiceScoreMap);
	}

	/**
	 * 更新练习成绩单信息通过id
	 * 
	 * @param practiceScoreMap
	 * @return
	 */
	public int updatePracticeScore(Map<String, Object> practiceScoreMap) {
		return this.practiceScoreHandler.updatePracticeScore(practiceScoreMap);
	}

	// ------------------练习题逻辑--------------------
	/**
	 * 根据课程ID获取练习题目组
	 * 
	 * @param courseID
	 * @return
	 */
	public Map<String, List<Map<String, Object>>> getPracticeProblems(
			String courseID) {
		// The result is grouped into named lists of problem maps. The group keys come from
		// practiceHandler.
		return this.practiceHandler.getPracticeProblems(courseID);
	}
	
	/**
	 * 获取该轮次的试卷信息
	 * 
	 * @param roundID
	 * @return
	 */
	public Map<String, List<Map<String, Object>>> getExamProblems(
			String roundID) {
		// The exam paper is keyed by round, not by course. This differs from getPracticeProblems,
		// which takes a course ID.
		return this.examHandler.getExamProblems(roundID);
	}
	

	// --------------用户相关逻辑-------------------
	/**
	 * 用户登录
	 * 
	 * @param loginUser
	 * @return
	 */
	public Map<String, Object> login(Map<String, Object> loginUser) {
		// Login returns a Map, not a boolean. What a failed login returns depends on userHandler.
		return this.userHandler.login(loginUser);
	}
	
	/**
	 * 证件号登录
	 * 
	 * @param loginUser
	 * @return
	 */
	public Map<String, Object> loginByCredentialNumber(
			Map<String, Object> loginUser) {
		// This logs in by credential number instead of username. It otherwise goes through the
		// same handler as login.
		return this.userHandler.loginByCredentialNumber(loginUser);
	}
	
	/**
	 * 获取所有用户
	 * 
	 * @return
	 */
	public List<Map<String, Object>> getAllUsers() {
		return this.userHandler.getAllUsers();
	}

	/**
	 * 根据用户名获取用户
	 * 
	 * @param username
	 * @return
	 */
	public List<Map<String, Object>> getUsersByName(String username) {
		return this.userHandler.getUsersByName(username);
	}

	/**
	 * 根据证件号获取用户
	 * 
	 * @param credentialNumber
	 * @return
	 */
	public Map<String, Object> getUserByCredentialNumber(
			String credentialNumber) {
		// This returns a single user, while getUsersByName returns a List, since several users may
		// match a name.
		return this.userHandler.getUserByCredentialNumber(credentialNumber);
	}

	/**
	 * 根据系ID获取学生用户信息
	 * 
	 * @param departmentId
	 * @return
	 */
	public List<Map<String, Object>> getUsersByDepartmentId(String departmentId) {
		return this.userHandler.getUsersByDepartmentId(departmentId);
	}

	/**
	 * 添加用户
	 * 
	 * @param user
	 * @return
	 */
	public int addUser(Map<String, String> user) {
		return this.userHandler.addUser(user);
	}

	/**
	 * 更新用户信息
	 * 
	 * @param user
	 * @return
	 */
	public int updateUser(Map<String, String> user) {
		return this.userHandler.updateUser(user);
	}

	/**
	 * 根据用户ID删除用户信息
	 * 
	 * @param userId
	 * @return
	 */
	public int deleteUser(String userId) {
		// The user's exam and practice scores are deleted with the user.
		return this.userHandler.deleteUser(userId);
	}
    
	//-------------用户信息导入相关逻辑-----------
	/**
	 * 获取到导入信息
	 * 
	 * @return
	 */
	public Map<String, String> getImportUsersInfo() {
		// This returns the static field itself, not a copy, so every caller shares one reference
		// and sees any later change to it. Nothing in this class fills or clears it; its contents
		// are set elsewhere.
		return ImportUsersInfo.importUsersInfo;
	}

	// -------------系部信息相关逻辑-----------

	/**
	 * 获取所有系部信息
	 * 
	 * @return
	 */
	public List<Map<String, Object>> getAllDepartments() {
		return this.departmentHandler.getAllDepartments();
	}

	/**
	 * 添加系部信息
	 * 
	 * @param department
	 * @return
	 */
	public int addDepartment(Map<String, String> department) {
		return this.departmentHandler.addDepartment(department);
	}

	/**
	 * 删除系部信息
	 * 
	 * @param departmentID
	 * @return
	 */
	public int deleteDepartment(String departmentID) {
		// The department's users are deleted with it, together with their exam and practice scores.
		return this.departmentHandler.deleteDepartment(departmentID);
	}
	
	//------------问题导入相关逻辑----------
	
	public Map<String, String> getUploadProblemsInfo() {
		// Like getImportUsersInfo, this hands back the static field directly with no copy. All
		// callers share the same map, so a change made through one reference is visible to all.
		return UploadProblemsInfo.uploadProblemsInfo;
	}

	// --------------excel导出相关逻辑-----------------
	public String exportScoreToExcel(List<Map<String, Object>> scoreList) {
		// The String result is whatever the FileUtil call returns. This method only forwards the
		// list and does not check it for null or emptiness first.
		return this.fu.exportSocreToExcel(scoreList);
	}


}
