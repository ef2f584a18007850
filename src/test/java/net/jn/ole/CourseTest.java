/*
 * Tests the course and course type calls of OLEService against tables emptied around each test. It
 * covers finding types, adding courses once, finding, listing and updating them, and counting open
 * rounds per course. It also checks that deleting a course removes its rounds, problems and
 * practice scores.
 */
package net.jn.ole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.Test;

public class CourseTest extends DbTestBase {

	@Test
	public void courseTypesAreListedAndFoundByIdAndExactName() {
		List<Map<String, Object>> types = service.getAllTypes();
		// The schema ships one course type, with ID 1, which the course helper uses for every
		// course.
		assertEquals(1, types.size());
		String name = (String) types.get(0).get("Name");
		assertEquals(name, service.getTypeByID("1").get("Name"));
		assertEquals("1", id(service.getTypeByNameExactly(name)));
		// Dropping the first character must find nothing, so this lookup matches the whole name,
		// not a substring.
		assertNull(service.getTypeByNameExactly(name.substring(1)));
	}

	@Test
	public void coursesAreAddedOnceFoundListedAndUpdated() {
		String javaID = course("Java Basics");
		course("Advanced Java");
		// A second course with an existing name adds no row and returns 0.
		assertEquals(0, service.addCourse(map("Name", "Java Basics", "TypeID", "1", "Description", "x")));

		assertEquals("about Java Basics", service.getCourseByID(javaID).get("Description"));
		assertEquals(javaID, id(service.getCourseByNameExactly("Java Basics")));
		// Name search is by substring: "Java" matches both courses, while "Basic" matches only the
		// first.
		assertEquals(2, service.getCoursesByName("Java").size());
		assertEquals(1, service.getCoursesByName("Basic").size());
		assertEquals(2, service.getCoursesByTypeID("1").size());
		List<Map<String, Object>> all = service.getAllCourses();
		assertEquals(2, all.size());
		// Each listed course carries the name of its type as TypeName.
		assertEquals(service.getTypeByID("1").get("Name"), all.get(0).get("TypeName"));

		assertEquals(1, service.updateCourse(map("ID", javaID, "Name", "Java 1", "TypeID", "1",
				"Description", "renamed")));
		assertEquals("Java 1", service.getCourseByID(javaID).get("Name"));
		assertEquals("renamed", service.getCourseByID(javaID).get("Description"));
	}

	@Test
	public void openRoundsNumCountsOnlyOpenRounds() {
		String javaID = course("Java");
		course("C");
		round("Java open", javaID, Constants.EXAM_STATUS_OPEN);
		round("Java closed", javaID, Constants.EXAM_STATUS_CLOSE);

		List<Map<String, Object>> courses = service.getAllCoursesWithOpenRoundsNum();
		// The first course has one open and one closed round, so it counts 1, and the second has
		// none, so it counts 0. This shows rows come in the order the courses were added.
		assertEquals(1, courses.get(0).get("RoundsNum"));
		assertEquals(0, courses.get(1).get("RoundsNum"));
		assertTrue(courses.get(0).get("TypeName") != null);
	}

	@Test
	public void deletingACourseDeletesItsRoundsProblemsAndPracticeScores() {
		String javaID = course("Java");
		String otherID = course("C");
		round("Java R1", javaID, Constants.EXAM_STATUS_OPEN);
		round("C R1", otherID, Constants.EXAM_STATUS_OPEN);
		Map<String, String> problem = map("CourseID", javaID, "Question", "q", "OptionA", "a",
				"OptionB", "b", "OptionC", "c", "OptionD", "d", "Answer", "A", "Description", "");
		service.addSingleProblem(problem);
		service.addMultiProblem(problem);
		service.addFillingProblem(problem);
		service.addJudgeProblem(problem);
		String userID = user("alice", "C-1", department("Physics"));
		service.savePracticeScore(map("UserID", userID, "UserRole", "USER", "CourseID", javaID,
				"PracticeScore", 80));

		// Only this course's round, its four problems and its practice score go, so the other
		// course's round remains.
		assertEquals(1, service.deleteCourseByID(javaID));
		assertNull(service.getCourseByID(javaID));
		assertEquals(0, service.getRoundsByCourseID(javaID).size());
		assertEquals(1, service.getAllRounds().size());
		assertEquals(0, service.getAllSingleProblems().size());
		assertEquals(0, service.getAllMultiProblems().size());
		assertEquals(0, service.getAllFillingProblems().size());
		assertEquals(0, service.getAllJudgeProblems().size());
		assertEquals(0, service.getAllPracticeScore().size());
	}
}
