/*
 * Runs one set of checks on the single, multiple, filling and judge problem banks by wrapping each
 * bank's OLEService methods in a Bank of method references. It tests adding each problem once,
 * finding problems by ID, keyword, course and in full, and deleting them. It also tests drawing
 * random problems for a course and building practice and exam papers.
 */
package net.jn.ole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Supplier;

import org.junit.Test;

public class ProblemBankTest extends DbTestBase {

	/** The OLEService methods of one of the four problem banks. */
	private static class Bank {
		final String name;
		final Function<Map<String, String>, Integer> add;
		final Function<String, Map<String, Object>> byID;
		final Function<String, List<Map<String, Object>>> byKeyWord;
		final Function<String, List<Map<String, Object>>> byCourse;
		final Supplier<List<Map<String, Object>>> all;
		/**
		 * Takes a course ID and a count, and returns that many distinct random problems of the
		 * course, or all of them when the course holds fewer.
		 */
		final BiFunction<String, Integer, List<Map<String, Object>>> byNumber;
		final Function<String, Integer> deleteByID;
		final Function<String, Integer> deleteByCourse;

		Bank(String name, Function<Map<String, String>, Integer> add,
				Function<String, Map<String, Object>> byID,
				Function<String, List<Map<String, Object>>> byKeyWord,
				Function<String, List<Map<String, Object>>> byCourse,
				Supplier<List<Map<String, Object>>> all,
				BiFunction<String, Integer, List<Map<String, Object>>> byNumber,
				Function<String, Integer> deleteByID, Function<String, Integer> deleteByCourse) {
			this.name = name;
			this.add = add;
			this.byID = byID;
			this.byKeyWord = byKeyWord;
			this.byCourse = byCourse;
			this.all = all;
			this.byNumber = byNumber;
			this.deleteByID = deleteByID;
			this.deleteByCourse = deleteByCourse;
		}
	}

	/**
	 * The banks are built afresh on each call, bound to this test instance's service.
	 */
	private List<Bank> banks() {
		return Arrays.asList(
				new Bank("single", service::addSingleProblem, service::getSingleProblemByID,
						service::getSingleProblemsByName, service::getSingleProblemsByCourseID,
						service::getAllSingleProblems, service::getSingleProblemsByNumber,
						service::deleteSingleProblemByID, service::deleteSingleProblemsByCourseID),
				new Bank("multi", service::addMultiProblem, service::getMultiProblemByID,
						service::getMultiProblemsByName, service::getMultiProblemsByCourseID,
						service::getAllMultiProblems, service::getMultiProblemsByNumber,
						service::deleteMultiProblemByID, service::deleteMultiProblemsByCourseID),
				new Bank("filling", service::addFillingProblem, service::getFillingProblemByID,
						service::getFillingProblemsByName, service::getFillingProblemsByCourseID,
						service::getAllFillingProblems, service::getFillingProblemsByNumber,
						service::deleteFillingProblemByID, service::deleteFillingProblemsByCourseID),
				new Bank("judge", service::addJudgeProblem, service::getJudgeProblemByID,
						service::getJudgeProblemsByName, service::getJudgeProblemsByCourseID,
						service::getAllJudgeProblems, service::getJudgeProblemsByNumber,
						service::deleteJudgeProblemByID, service::deleteJudgeProblemsByCourseID));
	}

	private static Map<String, String> problem(String courseID, String question) {
		return map("CourseID", courseID, "Question", question, "OptionA", "a", "OptionB", "b",
				"OptionC", "c", "OptionD", "d", "Answer", "A", "Description", "why " + question);
	}

	/** Adds count problems of the course to every bank. */
	private void fill(String courseID, int count) {
		for (Bank bank : banks()) {
			for (int i = 0; i < count; i++) {
				// Questions embed the course ID and the index, so no two added problems are
				// repeats of each other.
				bank.add.apply(problem(courseID, "course " + courseID + " question " + i));
			}
		}
	}

	@Test
	public void everyBankAddsOnceFindsAndDeletes() {
		String javaID = course("Java");
		String cID = course("C");
		for (Bank bank : banks()) {
			// The message argument names the bank, so a failure shows which of the four broke.
			assertEquals(bank.name, 1, (int) bank.add.apply(problem(javaID, "What is a class?")));
			assertEquals(bank.name, 0, (int) bank.add.apply(problem(javaID, "What is a class?")));
			bank.add.apply(problem(javaID, "What is an object?"));
			bank.add.apply(problem(cID, "What is a pointer?"));

			List<Map<String, Object>> found = bank.byKeyWord.apply("class");
			// The keyword "class" matches only the first question, not the object or pointer ones.
			assertEquals(bank.name, 1, found.size());
			Map<String, Object> problem = bank.byID.apply(id(found.get(0)));
			assertEquals(bank.name, "What is a class?", problem.get("Question"));
			assertEquals(bank.name, "A", problem.get("Answer"));
			assertEquals(bank.name, "why What is a class?", problem.get("Description"));
			assertEquals(bank.name, 2, bank.byCourse.apply(javaID).size());
			// There are three problems, two of Java and one of C, because the repeat was not
			// stored.
			assertEquals(bank.name, 3, bank.all.get().size());

			assertEquals(bank.name, 1, (int) bank.deleteByID.apply(id(problem)));
			assertNull(bank.name, bank.byID.apply(id(problem)));
			// After the delete by ID only the object question is left in Java, so the course
			// delete removes 1 and the C problem stays.
			assertEquals(bank.name, 1, (int) bank.deleteByCourse.apply(javaID));
			assertEquals(bank.name, 1, bank.all.get().size());
		}
		// The surviving C problem keeps its option values, checked once through the single bank.
		assertEquals("a", service.getSingleProblemsByName("pointer").get(0).get("OptionA"));
	}

	@Test
	public void randomProblemsAreDistinctProblemsOfTheCourseOrAllWhenFewer() {
		String javaID = course("Java");
		fill(javaID, 6);
		fill(course("C"), 6);
		for (Bank bank : banks()) {
			// Draws 4 of the 6 Java problems. The ID set proves no problem is drawn twice, and the
			// course check proves none comes from C.
			List<Map<String, Object>> drawn = bank.byNumber.apply(javaID, 4);
			Set<String> ids = new HashSet<String>();
			for (Map<String, Object> problem : drawn) {
				assertEquals(bank.name, javaID, String.valueOf(problem.get("CourseID")));
				ids.add(id(problem));
			}
			assertEquals(bank.name, 4, ids.size());
			// Asking for 10 from a course holding 6 returns all 6 rather than failing or repeating
			// problems.
			assertEquals(bank.name, 6, bank.byNumber.apply(javaID, 10).size());
		}
	}

	@Test
	public void practicePaperHoldsAtMostTwentyProblemsOfTheCourseOfEachKind() {
		String javaID = course("Java");
		// With 21 problems per kind, the filling, single and multiple kinds hold more than the
		// paper takes.
		fill(javaID, 21);
		fill(course("C"), 3);
		// Java's judge problems are replaced by a single one, so that kind holds fewer than the
		// limit and the paper returns just that one.
		service.deleteJudgeProblemsByCourseID(javaID);
		service.addJudgeProblem(problem(javaID, "true?"));

		Map<String, List<Map<String, Object>>> paper = service.getPracticeProblems(javaID);
		for (String kind : new String[] { "FillingProblems", "SingleProblems", "MultiProblems" }) {
			assertEquals(kind, Constants.PRACTICE_PROBLEM_NUM, paper.get(kind).size());
			for (Map<String, Object> problem : paper.get(kind)) {
				assertEquals(kind, javaID, String.valueOf(problem.get("CourseID")));
			}
		}
		assertEquals(1, paper.get("JudgeProblems").size());
	}

	@Test
	public void examPaperHoldsAsManyProblemsOfTheRoundsCourseAsTheRoundAsks() {
		String javaID = course("Java");
		fill(javaID, 5);
		fill(course("C"), 5);
		// The counts give FillingNum 1, SingleNum 2, MultiNum 3 and JudgeNum 4, which the paper's
		// sizes must match in the kinds order below.
		String roundID = round("Java midterm", javaID, Constants.EXAM_STATUS_OPEN, "1", "2", "3", "4");

		Map<String, List<Map<String, Object>>> paper = service.getExamProblems(roundID);
		String[] kinds = { "FillingProblems", "SingleProblems", "MultiProblems", "JudgeProblems" };
		for (int i = 0; i < kinds.length; i++) {
			assertEquals(kinds[i], i + 1, paper.get(kinds[i]).size());
			for (Map<String, Object> problem : paper.get(kinds[i])) {
				assertEquals(kinds[i], javaID, String.valueOf(problem.get("CourseID")));
			}
		}
	}
}
