/*
 * Tests saving, updating, finding and deleting practice scores. Before each test, five scores are
 * saved by three users from two departments over two courses. The score lists assert that rows
 * come back in the order they were saved.
 */
package net.jn.ole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.List;
import java.util.Map;

import net.jn.ole.db.handlers.PracticeScoreHandler;

import org.junit.Before;
import org.junit.Test;

public class PracticeScoreTest extends DbTestBase {
	private final PracticeScoreHandler handler = PracticeScoreHandler.getInstance();
	private String physics;
	private String alice;
	private String bob;
	private String javaID;
	private String cID;

	/** alice and bob study physics, carol chemistry. */
	@Before
	public void practise() {
		physics = department("Physics");
		alice = user("alice", "C-1", physics);
		bob = user("bob", "C-2", physics);
		String carol = user("carol", "C-3", department("Chemistry"));
		javaID = course("Java");
		cID = course("C");
		save(alice, javaID, 61);
		save(alice, cID, 62);
		// A user may hold several practice scores for one course, so this third save adds a row
		// instead of replacing the first.
		save(alice, javaID, 63);
		save(bob, javaID, 71);
		save(carol, javaID, 81);
	}

	private int save(String userID, String courseID, int score) {
		return service.savePracticeScore(map("UserID", userID, "UserRole", Constants.ROLE_USER,
				"CourseID", courseID, "PracticeScore", score));
	}

	private static void assertScores(List<Map<String, Object>> rows, int... scores) {
		assertNumbers(rows, "PracticeScore", scores);
	}

	@Test
	public void practiceScoresAreSavedUpdatedAndFound() {
		List<Map<String, Object>> all = service.getAllPracticeScore();
		assertScores(all, 61, 62, 63, 71, 81);
		assertNotNull(all.get(0).get("DateTime"));
		// Saving with ROLE_ADMIN returns 1 yet stores no row, so the count stays at 5.
		assertEquals(1, service.savePracticeScore(map("UserID", bob, "UserRole", Constants.ROLE_ADMIN,
				"CourseID", cID, "PracticeScore", 99)));
		assertEquals(5, service.getAllPracticeScore().size());

		// all.get(3) is the second user's 71, which is changed here to 75.
		assertEquals(1, service.updatePracticeScore(map("ID", id(all.get(3)), "PracticeScore", 75)));
		assertScores(service.getPracticeScoreByUserID(bob), 75);
		assertScores(service.getPracticeScoreByUsername("alice"), 61, 62, 63);
		// An unknown user name gives an empty list rather than null.
		assertScores(service.getPracticeScoreByUsername("nobody"));
		// The department query returns all three scores of the first user and the second user's
		// one, and skips the chemistry user.
		assertScores(service.getPracticeScoreByDepartmentID(physics), 61, 62, 63, 75);
		assertScores(service.getPracticeScoreByCourseID(javaID), 61, 63, 75, 81);
		assertScores(service.getPracticeScoreByUsernameAndCourseID(
				map("Username", "alice", "CourseID", javaID)), 61, 63);
		assertScores(service.getPracticeScoreByUsernameAndCourseID(
				map("Username", "nobody", "CourseID", javaID)));
		List<Map<String, Object>> rows = service.getPracticeScoreByDepartmentIDAndCourseID(
				map("DepartmentID", physics, "CourseID", javaID));
		assertScores(rows, 61, 63, 75);
		assertEquals("bob", rows.get(2).get("Username"));
		assertEquals("Physics", rows.get(2).get("Department"));
		assertEquals("Java", rows.get(2).get("CourseName"));
	}

	@Test
	public void lastPracticeScoreIsTheLatestSaved() throws Exception {
		// Backdates every existing score so that the next save is strictly the newest by DateTime.
		sql("UPDATE tb_OnLineExam_PracticeScore SET DateTime = '2020-01-01 00:00:00'");
		save(alice, javaID, 50);
		Map<String, Object> last = service.getLastPracticeScoreByUserIDAndCourseID(
				map("UserID", alice, "CourseID", javaID));
		assertEquals(50, ((Number) last.get("PracticeScore")).intValue());
		// A user and course with no practice score give null.
		assertNull(service.getLastPracticeScoreByUserIDAndCourseID(map("UserID", bob, "CourseID", cID)));
	}

	@Test
	public void practiceScoresAreDeletedByIdUserAndCourse() {
		List<Map<String, Object>> alices = service.getPracticeScoreByUserID(alice);
		// The first row for this user is the 61, so 62 and 63 are left.
		assertEquals(1, handler.deletePracticeScoreByID(id(alices.get(0))));
		assertScores(service.getPracticeScoreByUserID(alice), 62, 63);
		assertEquals(2, handler.deletePracticeScoreByUserID(alice));
		// Once that user's rows are gone, the two Java scores of the other users remain, and
		// deleting them empties the table.
		assertEquals(2, handler.deletePracticeScoreByCourseID(javaID));
		assertScores(service.getAllPracticeScore());
	}
}
