/*
 * Tests exam scores, with five scores saved before each test by three users over three rounds of
 * two courses. It checks how scores are stored with the user, department, round and course names,
 * and finds them by each combination of user, round, department and course. It then updates scores
 * and deletes them by IDs, by user, by round and along with their user.
 */
package net.jn.ole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class ScoreTest extends DbTestBase {
	private String physics;
	private String alice;
	private String bob;
	private String carol;
	private String javaMid;
	private String javaFinal;
	private String cFinal;

	/** alice and bob study physics, carol chemistry; each takes some of three rounds. */
	@Before
	public void takeExams() {
		physics = department("Physics");
		alice = user("alice", "C-1", physics);
		bob = user("bob", "C-2", physics);
		carol = user("carol", "C-3", department("Chemistry"));
		String javaID = course("Java");
		javaMid = round("Java midterm", javaID, Constants.EXAM_STATUS_OPEN);
		javaFinal = round("Java final", javaID, Constants.EXAM_STATUS_OPEN);
		cFinal = round("C final", course("C"), Constants.EXAM_STATUS_OPEN);
		save(alice, javaMid, 61);
		save(alice, javaFinal, 62);
		save(alice, cFinal, 63);
		save(bob, javaMid, 71);
		save(carol, javaMid, 81);
	}

	private int save(String userID, String roundID, int score) {
		return service.saveScore(map("UserID", userID, "UserRole", Constants.ROLE_USER, "RoundID",
				roundID, "Score", score));
	}

	private static void assertScores(List<Map<String, Object>> rows, int... scores) {
		assertNumbers(rows, "Score", scores);
	}

	@Test
	public void savedScoreIsStoredWithItsTimeAndAnAdminsIsNot() {
		List<Map<String, Object>> all = service.getAllScore();
		// Scores are listed in the order they were saved.
		assertScores(all, 61, 62, 63, 71, 81);
		Map<String, Object> first = all.get(0);
		assertNotNull(first.get("DateTime"));
		// Each row is joined to its user's name, department, round name and course name.
		assertEquals("alice", first.get("Username"));
		assertEquals("Physics", first.get("Department"));
		assertEquals("Java midterm", first.get("RoundName"));
		assertEquals("Java", first.get("CourseName"));

		// An ADMIN's score returns 1 yet is not stored, so the count stays at 5.
		assertEquals(1, service.saveScore(map("UserID", bob, "UserRole", Constants.ROLE_ADMIN,
				"RoundID", cFinal, "Score", 99)));
		assertEquals(5, service.getAllScore().size());
	}

	@Test
	public void scoresAreFoundByUserRoundDepartmentAndCourse() {
		assertScores(service.getScoreByUserID(alice), 61, 62, 63);
		assertScores(service.getScoreByUsername("bob"), 71);
		// An unknown user name gives an empty list.
		assertScores(service.getScoreByUsername("nobody"));
		assertScores(service.getScoreByRoundID(javaMid), 61, 71, 81);
		// The department query returns the first user's three scores and the second user's one.
		assertScores(service.getScoreByDepartmentID(physics), 61, 62, 63, 71);
		assertScores(service.getScoreByUserIDAndRoundID(alice, javaFinal), 62);
		assertScores(service.getScoreByUsernameAndRoundID(map("Username", "alice", "RoundID", cFinal)), 63);
		assertScores(service.getScoreByDepartmentIDAndRoundID(
				map("DepartmentID", physics, "RoundID", javaMid)), 61, 71);
		String javaID = id(service.getCourseByNameExactly("Java"));
		// Course queries span rounds, returning the first user's Java midterm and final, 61 and
		// 62, but not the C final's 63.
		assertScores(service.getScoreByUsernameAndCourseID(map("Username", "alice", "CourseID", javaID)),
				61, 62);
		List<Map<String, Object>> rows = service.getScoreByDepartmentIDAndCourseID(
				map("DepartmentID", physics, "CourseID", javaID));
		// Rows follow the saving order: the first user's 61 and 62, then the second user's 71.
		assertScores(rows, 61, 62, 71);
		assertEquals("bob", rows.get(2).get("Username"));
		assertEquals("Physics", rows.get(2).get("Department"));
		assertEquals("Java midterm", rows.get(2).get("RoundName"));
		assertEquals("Java", rows.get(2).get("CourseName"));
	}

	@Test
	public void scoresAreUpdatedAndDeleted() {
		// A score is updated by its user and round, not by its ID.
		assertEquals(1, service.updateScore(map("UserID", bob, "RoundID", javaMid, "Score", 75)));
		assertScores(service.getScoreByUserID(bob), 75);

		List<Map<String, Object>> alices = service.getScoreByUserID(alice);
		// Removes the midterm and final rows in one call and returns how many it removed.
		assertEquals(2, service.deleteScoreByIDs(Arrays.asList(id(alices.get(0)), id(alices.get(1)))));
		assertScores(service.getScoreByUserID(alice), 63);
		assertEquals(1, service.deleteScoreByUserID(alice));
		// Only the other two users' midterm scores remain in that round, so 2 are removed.
		assertEquals(2, service.deleteScoreByRoundID(javaMid));
		assertScores(service.getAllScore());

		save(carol, cFinal, 90);
		// Deleting the user also deletes the score just saved for that user.
		assertEquals(1, service.deleteUser(carol));
		assertScores(service.getScoreByRoundID(cFinal));
	}
}
