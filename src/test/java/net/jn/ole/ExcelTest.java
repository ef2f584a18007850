/*
 * Tests the Excel import and export of FileUtil and OLEService. A problem sheet is parsed into a
 * course and its four problem banks, and a user sheet is imported together with its departments.
 * Scores are exported to an .xls file and read back. Each import is run twice to check that the
 * second run adds nothing and counts every row as a duplicate.
 */
package net.jn.ole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import net.jn.ole.utils.FileUtil;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExcelTest extends DbTestBase {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final FileUtil fileUtil = new FileUtil();

	/**
	 * Writes an .xls whose first sheet holds the rows; a Number is written as a numeric cell, and
	 * no cell is made for a null.
	 */
	private File sheet(String name, Object[]... rows) throws Exception {
		HSSFWorkbook workbook = new HSSFWorkbook();
		Sheet sheet = workbook.createSheet();
		for (int r = 0; r < rows.length; r++) {
			Row row = sheet.createRow(r);
			for (int c = 0; c < rows[r].length; c++) {
				if (rows[r][c] == null) {
					// Skipped cells are left absent rather than blank, which is how the judge row
					// below has no serial number.
					continue;
				} else if (rows[r][c] instanceof Number) {
					// Numbers are written as doubles, so 110101 becomes a numeric cell that the
					// importer must read back as the text "110101".
					row.createCell(c).setCellValue(((Number) rows[r][c]).doubleValue());
				} else {
					row.createCell(c).setCellValue((String) rows[r][c]);
				}
			}
		}
		File file = folder.newFile(name);
		FileOutputStream out = new FileOutputStream(file);
		workbook.write(out);
		out.close();
		return file;
	}

	private static void assertCounts(Map<String, String> result, String file, int total, int added,
			int duplicates) {
		// The result map holds every value as a string, the success flag and the three counts
		// included.
		assertEquals("true", result.get("Success"));
		assertEquals(file, result.get("FileName"));
		assertEquals(String.valueOf(total), result.get("TotalNum"));
		assertEquals(String.valueOf(added), result.get("NewNum"));
		assertEquals(String.valueOf(duplicates), result.get("DuplicateNum"));
	}

	@Test
	public void problemSheetIsUploadedOnceIntoTheBanksOfItsKinds() throws Exception {
		String[] header = { "序号", "题目", "A", "B", "C", "D", "答案", "解析" };
		// The first three rows give the course's name, type and description. Each kind then has a
		// row naming it, the shared header, and its problems.
		File file = sheet("java.xls",
				new Object[] { "课程名称", "Java" },
				new Object[] { "课程类型", "编程" },
				new Object[] { "课程描述", "Java for beginners" },
				new Object[] { "题型", "单选" }, header,
				new Object[] { 1, "Which is a keyword?", "goto", "run", "go", "jump", "A", "reserved" },
				new Object[] { 2, "Size of int?", "8", "16", "32", "64", "C", "" },
				new Object[] { "题型", "多选" }, header,
				new Object[] { 1, "Which are primitives?", "int", "String", "char", "List", "AC", "" },
				new Object[] { "题型", "填空" }, header,
				new Object[] { 1, "The root class is ___", "", "", "", "", "Object", "" },
				new Object[] { "题型", "判断" }, header,
				new Object[] { null, "Java has pointers", "", "", "", "", "F", "" });

		// There are five problems: two single, one multiple, one filling and one judge, and all of
		// them are new on the first parse.
		assertCounts(fileUtil.parseExcelFile(file), "java.xls", 5, 5, 0);
		assertCounts(service.getUploadProblemsInfo(), "java.xls", 5, 5, 0);
		Map<String, Object> course = service.getCourseByNameExactly("Java");
		// The sheet's type name maps to the one shipped type, whose ID comes back as the Integer
		// 1.
		assertEquals(1, course.get("TypeID"));
		assertEquals("Java for beginners", course.get("Description"));
		String courseID = id(course);
		List<Map<String, Object>> singles = service.getSingleProblemsByCourseID(courseID);
		assertEquals(2, singles.size());
		// Single problems come back in sheet order, so the second one's option C is "32".
		assertEquals("32", singles.get(1).get("OptionC"));
		assertEquals("AC", service.getMultiProblemsByCourseID(courseID).get(0).get("Answer"));
		assertEquals("Object", service.getFillingProblemsByCourseID(courseID).get(0).get("Answer"));
		assertEquals("Java has pointers", service.getJudgeProblemsByCourseID(courseID).get(0).get("Question"));

		// Parsing the same file again finds every problem already stored, giving 0 new and 5
		// duplicates, and it creates no second course.
		assertCounts(fileUtil.parseExcelFile(file), "java.xls", 5, 0, 5);
		assertEquals(1, service.getAllCourses().size());
		assertEquals(2, service.getAllSingleProblems().size());
		assertEquals(1, service.getAllJudgeProblems().size());
	}

	@Test
	public void userSheetIsImportedOnceWithItsDepartments() throws Exception {
		// The first user's credential number and password are numeric cells. The third row repeats
		// that credential number with another name and password.
		File file = sheet("users.xls",
				new Object[] { "序号", "用户名", "部门", "证件号", "密码" },
				new Object[] { 1, "alice", "Physics", 110101, 123456 },
				new Object[] { 2, "bob", "Chemistry", "C-2", "pw-bob" },
				new Object[] { 3, "alice again", "Physics", 110101, "other" });

		// Two users are added, and the third row counts as a duplicate because of its credential
		// number.
		assertCounts(fileUtil.importUsersFromExcel(file), "users.xls", 3, 2, 1);
		assertCounts(service.getImportUsersInfo(), "users.xls", 3, 2, 1);
		assertEquals(2, service.getAllDepartments().size());
		assertEquals("Chemistry", service.getUserByCredentialNumber("C-2").get("Department"));
		// Logging in with the strings "110101" and "123456" succeeds, so the numeric cells were
		// stored as that text.
		Map<String, Object> login = service.loginByCredentialNumber(
				map("CredentialNumber", "110101", "Password", "123456"));
		assertEquals(Constants.LOGIN_RESULT_SUCCESS, login.get("LoginResult"));
		assertEquals("alice", login.get("Username"));
		assertEquals("Physics", login.get("Department"));

		assertCounts(fileUtil.importUsersFromExcel(file), "users.xls", 3, 0, 3);
		assertEquals(2, service.getAllUsers().size());
	}

	@Test
	public void scoresAreExportedToTheDownloadFolder() throws Exception {
		String roundID = round("Java final", course("Java"), Constants.EXAM_STATUS_OPEN);
		String userID = user("alice", "C-1", department("Physics"));
		service.saveScore(map("UserID", userID, "UserRole", Constants.ROLE_USER, "RoundID", roundID, "Score", 88));
		Map<String, Object> score = service.getAllScore().get(0);

		// The returned file name is relative to the Download folder in the working directory, and
		// the finally block deletes the file.
		File file = new File("Download", service.exportScoreToExcel(service.getAllScore()));
		assertTrue(file.getPath(), file.isFile());
		try {
			FileInputStream in = new FileInputStream(file);
			Sheet sheet = new HSSFWorkbook(in).getSheetAt(0);
			in.close();
			String[] header = { "姓名", "部门", "分数", "场次", "科目", "时间" };
			// Every exported cell is text, including the score 88 and the DateTime read back from
			// the stored score.
			Object[] values = { "alice", "Physics", 88, "Java final", "Java", score.get("DateTime") };
			assertEquals(2, sheet.getPhysicalNumberOfRows());
			for (int c = 0; c < header.length; c++) {
				assertEquals(header[c], sheet.getRow(0).getCell(c).getStringCellValue());
				assertEquals(String.valueOf(values[c]), sheet.getRow(1).getCell(c).getStringCellValue());
			}
		} finally {
			file.delete();
		}
	}
}
