/*
 * Tests adding rounds once and finding them by ID, name, course and open status, each with its
 * course name attached. It also tests updating every field of a round, and deleting rounds by ID
 * or by course together with their scores.
 */
package net.jn.ole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.List;
import java.util.Map;

import org.junit.Test;

public class RoundTest extends DbTestBase {

	@Test
	public void roundsAreAddedOnceAndFoundWithTheirCourseName() {
		String javaID = course("Java");
		String cID = course("C");
		String firstID = round("Java midterm", javaID, Constants.EXAM_STATUS_OPEN, "1", "2", "3", "4");
		round("Java final", javaID, Constants.EXAM_STATUS_CLOSE);
		round("C final", cID, Constants.EXAM_STATUS_OPEN);
		// A round named like an existing one adds no row and returns 0, even when only the name
		// and course are given.
		assertEquals(0, service.addRound(map("Name", "Java final", "CourseID", javaID)));

		Map<String, Object> first = service.getRoundByID(firstID);
		assertEquals("Java midterm", first.get("Name"));
		// The third count passed to the round helper is MultiNum, and it comes back as the string
		// "3".
		assertEquals("3", first.get("MultiNum"));
		assertNotNull(first.get("DateTime"));
		// Name search is by substring, so "final" finds both finals in the order they were added.
		List<Map<String, Object>> finals = service.getRoundsByName("final");
		assertEquals(2, finals.size());
		assertEquals("Java", finals.get(0).get("CourseName"));
		assertEquals("C", finals.get(1).get("CourseName"));
		List<Map<String, Object>> javaRounds = service.getRoundsByCourseID(javaID);
		assertEquals(2, javaRounds.size());
		assertEquals("Java", javaRounds.get(1).get("CourseName"));
		// Only the midterm is open, so it alone is returned, while the closed final is not.
		List<Map<String, Object>> open = service.getOpenRoundsByCourseID(javaID);
		assertEquals(1, open.size());
		assertEquals(firstID, id(open.get(0)));
		List<Map<String, Object>> all = service.getAllRounds();
		assertEquals(3, all.size());
		assertEquals("C", all.get(2).get("CourseName"));
		// The round's course is found from the round ID alone.
		assertEquals("C", service.getCourseByRoundID(id(all.get(2))).get("Name"));
	}

	@Test
	public void updateRoundChangesTheRound() {
		String javaID = course("Java");
		String cID = course("C");
		String roundID = round("Java midterm", javaID, Constants.EXAM_STATUS_OPEN);

		Map<String, String> changed = map("ID", roundID, "Name", "C midterm", "CourseID", cID,
				"FillingNum", "5", "SingleNum", "6", "MultiNum", "7", "JudgeNum", "8",
				"FillingScore", "1", "SingleScore", "1", "MultiScore", "1", "JudgeScore", "1",
				"TimeOut", "90", "Status", Constants.EXAM_STATUS_CLOSE,
				"DateTime", "2026-01-02 03:04:05", "Organizer", "dean", "Description", "moved");
		// The update moves the round to the other course and closes it, and exactly one row
		// changes.
		assertEquals(1, service.updateRound(changed));

		Map<String, Object> round = service.getRoundByID(roundID);
		assertEquals("C midterm", round.get("Name"));
		// CourseID comes back as a String here, so it compares equal to the text ID.
		assertEquals(cID, round.get("CourseID"));
		assertEquals("8", round.get("JudgeNum"));
		assertEquals(Constants.EXAM_STATUS_CLOSE, round.get("Status"));
		assertEquals("moved", round.get("Description"));
		// The course the round left keeps its name.
		assertEquals("Java", service.getCourseByID(javaID).get("Name"));
	}

	@Test
	public void deletingRoundsDeletesTheirScores() {
		String javaID = course("Java");
		String first = round("Java R1", javaID, Constants.EXAM_STATUS_OPEN);
		String second = round("Java R2", javaID, Constants.EXAM_STATUS_OPEN);
		String third = round("Java R3", javaID, Constants.EXAM_STATUS_OPEN);
		String userID = user("alice", "C-1", department("Physics"));
		for (String roundID : new String[] { first, second, third }) {
			service.saveScore(map("UserID", userID, "UserRole", "USER", "RoundID", roundID, "Score", 70));
		}

		assertEquals(1, service.deleteRoundByID(first));
		assertNull(service.getRoundByID(first));
		// Deleting the round also deletes its score, leaving the scores of the other two rounds.
		assertEquals(0, service.getScoreByRoundID(first).size());
		assertEquals(2, service.getAllScore().size());

		// The two remaining rounds are deleted, and their scores go with them.
		assertEquals(2, service.deleteRoundsByCourseID(javaID));
		assertEquals(0, service.getAllRounds().size());
		assertEquals(0, service.getAllScore().size());
	}
}
