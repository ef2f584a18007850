/*
 * Assembles the problem set for one exam round: it reads the round, then draws from that round's
 * course the number of each problem kind the round asks for. It holds no database objects itself
 * and relies on RoundHandler and the four problem handlers, returning their lists under the keys
 * FillingProblems, SingleProblems, MultiProblems and JudgeProblems.
 */
package net.jn.ole.db.handlers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <code>ExamHandler</code>
 * Singleton mode
 * Handle use case regarding exam
 */
public class ExamHandler {
	public static ExamHandler examHandler;
	private RoundHandler roundHandler;
	private FillingProblemHandler fillingProblemHandler;
	private SingleProblemHandler singleProblemHandler;
	private MultiProblemHandler multiProblemHandler;
	private JudgeProblemHandler judgeProblemHandler;

	private ExamHandler() {
		roundHandler = RoundHandler.getInstance();
		fillingProblemHandler = FillingProblemHandler.getInstance();
		singleProblemHandler = SingleProblemHandler.getInstance();
		multiProblemHandler = MultiProblemHandler.getInstance();
		judgeProblemHandler = JudgeProblemHandler.getInstance();
	}

	public static ExamHandler getInstance() {
		if (examHandler == null) {
			examHandler = new ExamHandler();
		}
		return examHandler;
	}

	public Map<String, List<Map<String, Object>>> getExamProblems(String roundID) {
		Map<String, List<Map<String, Object>>> result = new HashMap<>();
		
		Map<String, Object> round = roundHandler.getRoundByID(roundID);
		// CourseID and the four count columns are cast to String and parsed, so the round row must
		// supply them as strings and the counts as decimal integers; a FillingNum of "5" asks for
		// five filling problems.
		result.put("FillingProblems", fillingProblemHandler.getFillingProblemsByNumber((String) round.get("CourseID"), Integer.parseInt((String) round.get("FillingNum"))));
		result.put("SingleProblems", singleProblemHandler.getSingleProblemsByNumber((String) round.get("CourseID"), Integer.parseInt((String) round.get("SingleNum"))));
		result.put("MultiProblems", multiProblemHandler.getMultiProblemsByNumber((String) round.get("CourseID"), Integer.parseInt((String) round.get("MultiNum"))));
		result.put("JudgeProblems", judgeProblemHandler.getJudgeProblemsByNumber((String) round.get("CourseID"), Integer.parseInt((String) round.get("JudgeNum"))));

		return result;
	}
}
