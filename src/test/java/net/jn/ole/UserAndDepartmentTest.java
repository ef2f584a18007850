/*
 * Exercises the service's login, user and department operations against the database prepared by
 * DbTestBase, with each test building its own departments and users through inherited helpers. The
 * private score helper gives users both a round score and a practice score, so the delete tests
 * can check which score rows remain. Service results come back as maps keyed by field names, and
 * the tests read those maps directly.
 */
package net.jn.ole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.Test;

public class UserAndDepartmentTest extends DbTestBase {

	/** The users, in order, score 61, 71, ... in an open round of course Waves and in practice. */
	private void score(String... userIDs) {
		String waves = course("Waves");
		String wavesFinal = round("Waves final", waves, Constants.EXAM_STATUS_OPEN);
		// With two users, the first gets 61 and the second 71. The later deletes expect only 71 to
		// remain, so the argument order matters.
		for (int i = 0; i < userIDs.length; i++) {
			service.saveScore(map("UserID", userIDs[i], "UserRole", Constants.ROLE_USER,
					"RoundID", wavesFinal, "Score", 61 + 10 * i));
			service.savePracticeScore(map("UserID", userIDs[i], "UserRole", Constants.ROLE_USER,
					"CourseID", waves, "PracticeScore", 61 + 10 * i));
		}
	}

	@Test
	public void loginByUsernameAndByCredentialNumberGivesIdRoleAndDepartment() throws Exception {
		// The logins below use pw-alice, so this test depends on the user helper storing that
		// password for alice.
		String userID = user("alice", "C-1", department("Physics"));

		Map<String, Object> login = service.login(map("Username", "alice", "Password", "pw-alice"));
		assertEquals(Constants.LOGIN_RESULT_SUCCESS, login.get("LoginResult"));
		// The ID is compared through String.valueOf because the login map may hold it as a number
		// rather than a string.
		assertEquals(userID, String.valueOf(login.get("ID")));
		assertEquals(Constants.ROLE_USER, login.get("Role"));
		assertEquals("Physics", login.get("Department"));

		// Raising PrivId to 1 makes the next login report the admin role, which shows that the
		// role is read from this column.
		sql("UPDATE tb_OnLineExam_User SET PrivId = 1 WHERE Id = ?", userID);
		login = service.loginByCredentialNumber(map("CredentialNumber", "C-1", "Password", "pw-alice"));
		assertEquals(Constants.LOGIN_RESULT_SUCCESS, login.get("LoginResult"));
		assertEquals(Constants.ROLE_ADMIN, login.get("Role"));
	}

	@Test
	public void loginRefusesAWrongPasswordAndAnUnknownUser() {
		user("alice", "C-1", department("Physics"));

		assertEquals(Constants.LOGIN_RESULT_PASSWORD_ERROR,
				service.login(map("Username", "alice", "Password", "wrong")).get("LoginResult"));
		// The uppercase PW-ALICE is refused on both login paths, so password matching is
		// case-sensitive.
		assertEquals(Constants.LOGIN_RESULT_PASSWORD_ERROR,
				service.login(map("Username", "alice", "Password", "PW-ALICE")).get("LoginResult"));
		assertEquals(Constants.LOGIN_RESULT_PASSWORD_ERROR, service.loginByCredentialNumber(
				map("CredentialNumber", "C-1", "Password", "PW-ALICE")).get("LoginResult"));
		// An unknown user gets a different result from a wrong password, whether looked up by name
		// or by credential number.
		assertEquals(Constants.LOGIN_RESULT_USER_NOT_EXIST,
				service.login(map("Username", "bob", "Password", "pw-bob")).get("LoginResult"));
		assertEquals(Constants.LOGIN_RESULT_USER_NOT_EXIST, service.loginByCredentialNumber(
				map("CredentialNumber", "C-9", "Password", "pw-alice")).get("LoginResult"));
	}

	@Test
	public void usersAreAddedFoundUpdatedAndDeleted() {
		String physics = department("Physics");
		String chemistry = department("Chemistry");
		String aliceID = user("alice", "C-1", physics);
		score(aliceID, user("bob", "C-2", chemistry));
		// The credential number C-1 is already taken, so the add returns 0, and the count of 2
		// below confirms that no row was stored.
		assertEquals(0, service.addUser(map("Username", "alice2", "Password", "x",
				"CredentialNumber", "C-1", "DeptID", physics)));

		assertEquals(2, service.getAllUsers().size());
		// Bob is at index 1, so the listing puts alice first.
		assertEquals("Chemistry", service.getAllUsers().get(1).get("Department"));
		// The name search matches part of a name: "lic" finds alice.
		List<Map<String, Object>> byName = service.getUsersByName("lic");
		assertEquals(1, byName.size());
		assertEquals("Physics", byName.get(0).get("Department"));
		Map<String, Object> bob = service.getUserByCredentialNumber("C-2");
		assertEquals("bob", bob.get("Username"));
		assertEquals("Chemistry", bob.get("Department"));
		List<Map<String, Object>> inPhysics = service.getUsersByDepartmentId(physics);
		assertEquals(1, inPhysics.size());
		assertEquals("alice", inPhysics.get(0).get("Username"));

		// The update returns 1 for one changed row. The credential number also changes, so the
		// lookup afterwards uses C-3.
		assertEquals(1, service.updateUser(map("Id", aliceID, "Username", "alicia", "Password", "new",
				"CredentialNumber", "C-3", "DeptID", chemistry)));
		Map<String, Object> alicia = service.getUserByCredentialNumber("C-3");
		assertEquals("alicia", alicia.get("Username"));
		assertEquals("Chemistry", alicia.get("Department"));
		assertEquals(Constants.LOGIN_RESULT_SUCCESS,
				service.login(map("Username", "alicia", "Password", "new")).get("LoginResult"));

		assertEquals(1, service.deleteUser(aliceID));
		assertNull(service.getUserByCredentialNumber("C-3"));
		assertEquals(1, service.getAllUsers().size());
		// Only bob's practice score of 71 remains after alice is deleted, so her scores go with
		// her.
		assertNumbers(service.getAllPracticeScore(), "PracticeScore", 71);
	}

	@Test
	public void departmentsAreAddedOnceListedAndDeletedWithTheirUsers() {
		String physics = department("Physics");
		// A second Physics department is refused with 0, and the listing below still shows two
		// departments.
		assertEquals(0, service.addDepartment(map("DeptName", "Physics")));
		String chemistry = department("Chemistry");
		score(user("alice", "C-1", physics), user("bob", "C-2", chemistry));

		List<Map<String, Object>> departments = service.getAllDepartments();
		assertEquals(2, departments.size());
		assertEquals("Physics", departments.get(0).get("DeptName"));

		// Deleting Physics also removes alice and her scores, leaving only bob's 71 in both score
		// lists.
		assertEquals(1, service.deleteDepartment(physics));
		assertEquals(1, service.getAllDepartments().size());
		assertNull(service.getUserByCredentialNumber("C-1"));
		assertTrue(service.getUserByCredentialNumber("C-2") != null);
		assertNumbers(service.getAllScore(), "Score", 71);
		assertNumbers(service.getAllPracticeScore(), "PracticeScore", 71);
	}
}
