/*
 * Builds one practice set for a course by asking each of four problem handlers for a random draw
 * of the same size and gathering the lists under fixed keys.
 */
package net.jn.ole.db.handlers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.jn.ole.Constants;

// Singleton
public class PracticeHandler {
	public static PracticeHandler practiceHandler;

	/**
	 * The four handler instances are fetched once, when this singleton is first created.
	 */
	private FillingProblemHandler fillingProblemHandler = FillingProblemHandler.getInstance();
	private SingleProblemHandler singleProblemHandler = SingleProblemHandler.getInstance();
	private MultiProblemHandler multiProblemHandler = MultiProblemHandler.getInstance();
	private JudgeProblemHandler judgeProblemHandler = JudgeProblemHandler.getInstance();

	private PracticeHandler() {

	}

	public static PracticeHandler getInstance() {
		if (practiceHandler == null) {
			practiceHandler = new PracticeHandler();
		}
		return practiceHandler;
	}

	public Map<String, List<Map<String, Object>>> getPracticeProblems(String courseID) {
		Map<String, List<Map<String, Object>>> result = new HashMap<String, List<Map<String, Object>>>();

		// Each list holds up to Constants.PRACTICE_PROBLEM_NUM rows, fewer when the course has
		// fewer; for the judge and multi handlers a failed query puts null under its key instead
		// of a list.
		result.put("FillingProblems", fillingProblemHandler.getFillingProblemsByNumber(courseID, Constants.PRACTICE_PROBLEM_NUM));
		result.put("SingleProblems", singleProblemHandler.getSingleProblemsByNumber(courseID, Constants.PRACTICE_PROBLEM_NUM));
		result.put("MultiProblems", multiProblemHandler.getMultiProblemsByNumber(courseID, Constants.PRACTICE_PROBLEM_NUM));
		result.put("JudgeProblems", judgeProblemHandler.getJudgeProblemsByNumber(courseID, Constants.PRACTICE_PROBLEM_NUM));

		return result;
	}
}
