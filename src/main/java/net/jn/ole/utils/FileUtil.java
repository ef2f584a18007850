/*
 * Imports question banks and user lists from the first sheet of .xls workbooks through Apache POI,
 * writing each row to the database through handler singletons, and exports score lists to a new
 * .xls file. The import methods read rows strictly in order and carry state from row to row in
 * instance fields: the course rows must come before any problem rows, because each problem is
 * tagged with the course ID created at the description row. Each import returns counts of rows,
 * new inserts and duplicates, and copies the same values into a static holder map for other code
 * to read. The stream, workbook and sheet fields are shared by both imports and overwritten by
 * each call.
 */
package net.jn.ole.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.jn.ole.Constants;
import net.jn.ole.db.DBHelper;
import net.jn.ole.db.handlers.CourseHandler;
import net.jn.ole.db.handlers.DepartmentHandler;
import net.jn.ole.db.handlers.FillingProblemHandler;
import net.jn.ole.db.handlers.JudgeProblemHandler;
import net.jn.ole.db.handlers.MultiProblemHandler;
import net.jn.ole.db.handlers.SingleProblemHandler;
import net.jn.ole.db.handlers.UserHandler;
import net.jn.ole.vo.ImportUsersInfo;
import net.jn.ole.vo.UploadProblemsInfo;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

/**
 * 文件辅助类
 */

@SuppressWarnings("resource")
public class FileUtil {
	/**
	 * Kept as a field so the finally blocks of both imports can close it.
	 */
	private FileInputStream fileIn;
	private HSSFWorkbook wb;
	private Sheet sheet;
	/**
	 * Reused across calls on the same object; addCourse receives its Name, TypeID and Description
	 * keys.
	 */
	private Map<String, String> currentCourse = new HashMap<String, String>();
	/**
	 * ID of the course last created, written into every problem row read after it.
	 */
	private String currentCourseID;
	private String currentCourseName;
	private String currentCourseType;
	private String currentCourseDescription;
	/**
	 * rowIndex is an instance field; each import sets it back to 1 before reading its sheet, so
	 * every import on the same object starts at the sheet's first row.
	 */
	private int rowIndex = 1;
	/**
	 * Set by a "题型" row and kept until the next one. On a fresh object, a problem row before any
	 * such row makes contains throw in addCourseProblem; the outer catch then ends the import with
	 * Success false.
	 */
	private String currentProblemType;

	private DBHelper dbHelper = DBHelper.getInstance();

	/**
	 * Handler singletons are fetched once, when the object is built.
	 */
	private CourseHandler courseHandler = CourseHandler.getInstance();
	private SingleProblemHandler singleProblemHandler = SingleProblemHandler
			.getInstance();
	private MultiProblemHandler multiProblemHandler = MultiProblemHandler
			.getInstance();
	private FillingProblemHandler fillingProblemHandler = FillingProblemHandler
			.getInstance();
	private JudgeProblemHandler judgeProblemHandler = JudgeProblemHandler
			.getInstance();

	/**
	 * 
	 * parseExcelFile:解析excel文件，将数据入库并记录入库结果<br/>
	 * 
	 * @param file
	 * @return 解析结果
	 */
	public HashMap<String, String> parseExcelFile(File file) {
		HashMap<String, String> parseResultHM = new HashMap<String, String>();
		// 设置默认值
		boolean success = false;
		int totalNum = 0;
		int newNum = 0;
		int duplicateNum = 0;
		// Holds the handler's insert count for the latest problem row.
		int parseResult = 0;
		String fileName = "";

		try {
			fileName = file.getName();
			fileIn = new FileInputStream(file);
			wb = new HSSFWorkbook(fileIn);
			//指定读取第一个工作表
			sheet = wb.getSheetAt(0);
			//读取所有行
			Iterator<Row> rit = sheet.rowIterator();
			rowIndex = 1;
			
			// rowIndex advances only when it matches one of the course-row constants, so once
			// those rows are passed every later row falls to the last branch.
			while (rit.hasNext()) {
				//读取当前行
				Row row = rit.next();
				//逐行解析
				if (rowIndex == Constants.ROW_INDEX_OF_COURSE_NAME) {
					currentCourseName = parseCell(row.getCell(1));
					currentCourse.put("Name", currentCourseName);
					rowIndex++;
				} else if (rowIndex == Constants.ROW_INDEX_OF_COURSE_TYPE) {
					//分类固定为1
					String typeID = "1";
					currentCourse.put("TypeID", typeID);
					rowIndex++;
				} else if (rowIndex == Constants.ROW_INDEX_OF_COURSE_DESCRIPTION) {
					currentCourseDescription = parseCell(row.getCell(1));
					currentCourse.put("Description", currentCourseDescription);
					// The course is inserted as soon as its description is read, so
					// currentCourseID is set before the problem rows that follow.
					currentCourseID = addCourse(currentCourse);
					rowIndex++;
				} else {
					//判断题型行
					if (parseCell(row.getCell(0)).equals("题型")) {
						currentProblemType = parseCell(row.getCell(1));
					}else if(parseCell(row.getCell(0)).equals("序号")){
						//表头行，跳过
					}else{
						//问题行
						HashMap<String, String> problemHM = new HashMap<String, String>();
						String question = parseCell(row.getCell(Constants.COLUMN_INDEX_OF_QUESTION));
						String optionA = parseCell(row.getCell(Constants.COLUMN_INDEX_OF_OPTION_A));
						String optionB = parseCell(row.getCell(Constants.COLUMN_INDEX_OF_OPTION_B));
						String optionC = parseCell(row.getCell(Constants.COLUMN_INDEX_OF_OPTION_C));
						String optionD = parseCell(row.getCell(Constants.COLUMN_INDEX_OF_OPTION_D));
						String answer = parseCell(row.getCell(Constants.COLUMN_INDEX_OF_ANSWER));
						String description = parseCell(row.getCell(Constants.COLUMN_INDEX_OF_DESCRIPTION));
						
						problemHM.put("CourseID", currentCourseID);
						problemHM.put("Question", question);
						problemHM.put("OptionA", optionA);
						problemHM.put("OptionB", optionB);
						problemHM.put("OptionC", optionC);
						problemHM.put("OptionD", optionD);
						problemHM.put("Answer", answer);
						problemHM.put("Description", description);
						
						System.out.println(problemHM);
						
						//add problem to database
						parseResult = this.addCourseProblem(currentProblemType, problemHM);
						if(parseResult == 1){
							newNum++;
						}else if(parseResult == 0){
							duplicateNum++;
						}
						// Every question row is counted, whatever the insert returned.
						totalNum++;
					}
				}
			}
			// Reached only if every row was handled; after an exception, success stays false but
			// the counts gathered so far are still reported.
			success = true;
		
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// If the FileInputStream constructor threw, fileIn still holds the previous call's
				// stream, closed already, or null.
				if (fileIn != null) {
					fileIn.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		//return parse result
		parseResultHM.put("Success", String.valueOf(success));
		parseResultHM.put("FileName", fileName);
		parseResultHM.put("TotalNum",String.valueOf(totalNum));
		parseResultHM.put("NewNum", String.valueOf(newNum));
		parseResultHM.put("DuplicateNum", String.valueOf(duplicateNum));
		//save uploadproblemsinfo in static Object
		UploadProblemsInfo.uploadProblemsInfo.put("Success", String.valueOf(success));
		UploadProblemsInfo.uploadProblemsInfo.put("FileName", fileName);
		UploadProblemsInfo.uploadProblemsInfo.put("TotalNum",String.valueOf(totalNum));
		UploadProblemsInfo.uploadProblemsInfo.put("NewNum", String.valueOf(newNum));
		UploadProblemsInfo.uploadProblemsInfo.put("DuplicateNum", String.valueOf(duplicateNum));
		
		return parseResultHM;
	}

	/**
	 * 
	 * parseCell:解析单元格 <br/>
	 * 
	 * @param cell
	 * @return 单元格内容，单元格为空时返回空串
	 */
	private String parseCell(Cell cell) {
		String cellContent = "";
		// A missing cell yields "", so the equals checks on column 0 never see null.
		if(cell!=null){
			// Forcing string type changes the cell in the in-memory workbook, so toString returns
			// its text form rather than a numeric rendering.
			cell.setCellType(Cell.CELL_TYPE_STRING);
			cellContent = cell.toString().trim();
		}
		return cellContent;
	}

	private String addCourse(Map<String, String> course) {
		String courseId = "";
		
		// The ID is read back by looking up the exact course name after the insert, since the ID
		// is not taken from the insert call.
		courseHandler.addCourse(course);
		courseId = courseHandler.getCourseByNameExactly(course.get("Name")).get("ID").toString();
		
		return courseId;
	}

	private int addCourseProblem(String problemType,
			HashMap<String, String> problemHM) {
		int count = 0;
		// Substring checks run in this order and the first match wins; a type matching none leaves
		// count at 0.
		if(problemType.contains("单选")){
			count = singleProblemHandler.addSingleProblem(problemHM);
		}else if(problemType.contains("多选")){
			count = multiProblemHandler.addMultiProblem(problemHM);
		}else if(problemType.contains("填空")){
			count = fillingProblemHandler.addFillingProblem(problemHM);
		}else if(problemType.contains("判断")){
			count = judgeProblemHandler.addJudgeProblem(problemHM);
		}
		
		return count;
	}
	
	/**
	 * Row 0 holds the six column titles; list entry i goes to row i + 1 in the same column order.
	 */
	public String exportSocreToExcel(List<Map<String, Object>> scoreList){
		String excelName = "";
		
		HSSFWorkbook wb = new HSSFWorkbook();
		CreationHelper createHelper = wb.getCreationHelper();
		Sheet sheet = wb.createSheet("考试成绩");
		Row row;

		try {
			row = sheet.createRow(0);
			row.createCell(0).setCellValue(
					createHelper.createRichTextString("姓名"));
			row.createCell(1).setCellValue(
					createHelper.createRichTextString("部门"));
			row.createCell(2).setCellValue(
					createHelper.createRichTextString("分数"));
			row.createCell(3).setCellValue(
					createHelper.createRichTextString("场次"));
			row.createCell(4).setCellValue(
					createHelper.createRichTextString("科目"));
			row.createCell(5).setCellValue(
					createHelper.createRichTextString("时间"));

			for (int i = 0; i < scoreList.size(); i++) {
				row = sheet.createRow(i + 1);
				// 每循环一次创建一行
				Map<String, Object> scoreMap = scoreList.get(i);

				// String.valueOf turns a missing key into the text "null" instead of failing.
				String username = String.valueOf(scoreMap.get("Username"));
				row.createCell(0).setCellValue(
						createHelper.createRichTextString(username));

				String department = String.valueOf(scoreMap.get("Department"));
				row.createCell(1).setCellValue(
						createHelper.createRichTextString(department));

				// The score is written as text, not as a numeric cell.
				String score = String.valueOf(scoreMap.get("Score"));
				row.createCell(2).setCellValue(
						createHelper.createRichTextString(score));

				String roundName = String.valueOf(scoreMap.get("RoundName"));
				row.createCell(3).setCellValue(
						createHelper.createRichTextString(roundName));

				String courseName = String.valueOf(scoreMap.get("CourseName"));
				row.createCell(4).setCellValue(
						createHelper.createRichTextString(courseName));

				String dateTime = String.valueOf(scoreMap.get("DateTime"));
				row.createCell(5).setCellValue(
						createHelper.createRichTextString(dateTime));
			}
			Date d = new Date();
			// Every part is zero-padded, down to the millisecond: 2024-03-05 09:07:02.045 gives
			// "20240305090702045.xls".
			excelName = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(d) + ".xls";
			
			// The classpath root folder goes up two levels, to the application root (the project
			// root for target/classes, the web root for WEB-INF/classes). The file is written to
			// that directory's Download folder, which must already exist.
			String excelDirectory = new File(this.getClass().getResource("/").toURI()).getParentFile().getParent();
			try (FileOutputStream fileOut = new FileOutputStream(
					excelDirectory + "/Download/" + excelName)) {
				wb.write(fileOut);
			}
		} catch (IOException | URISyntaxException e) {
			e.printStackTrace();
			excelName = "";
		}
		
		// Returns only the file name, not the full path, or an empty string when no file was
		// written.
		return excelName;
	
	}
	
	/**
	 * 
	 * importUsersFromExcel:导入用户excel<br/>
	 * 
	 * @param file
	 * @return 导入结果
	 */
	public Map<String, String> importUsersFromExcel(File file) {
		Map<String, String> resultHM = new HashMap<String, String>();
		// 设置默认值
		String fileName = "";
		boolean success = false;
		int totalNum = 0;
		int newNum = 0;
		int duplicateNum = 0;
		int parseResult = 0;
		try {
			fileName = file.getName();
			fileIn = new FileInputStream(file);
			wb = new HSSFWorkbook(fileIn);
			//指定读取第一个工作表
			sheet = wb.getSheetAt(0);
			//读取所有行
			Iterator<Row> rit = sheet.rowIterator();
			rowIndex = 1;
			
			while (rit.hasNext()) {
				//读取当前行
				Row row = rit.next();
				//逐行解析
				if (rowIndex == 1) {
					rowIndex++;
				}else{
					HashMap<String, String> userHM = new HashMap<String, String>();
					String username = parseCell(row.getCell(Constants.COLUMN_INDEX_OF_USERNAME));
					String deptName = parseCell(row.getCell(Constants.COLUMN_INDEX_OF_DEPT_NAME));
					String credentialNumber = parseCell(row.getCell(Constants.COLUMN_INDEX_OF_CREDENTIAL_NUMBER));
					String password = parseCell(row.getCell(Constants.COLUMN_INDEX_OF_PASSWORD));

					//将部门名称加入部门表
					Map<String, String> deptHM = new HashMap<String, String>();
					deptHM.put("DeptName", deptName);
					// A department insert is attempted for every user row, even when the name
					// repeats; its ID is then read back by exact name.
					DepartmentHandler.getInstance().addDepartment(deptHM);
					
					userHM.put("Username", username);
					userHM.put("Password", password);
					userHM.put("CredentialNumber", credentialNumber);
					userHM.put("DeptID", DepartmentHandler.getInstance().getDepartmentByDeptNameExactly(deptName).get("ID").toString());
					
					//add user to database
					parseResult = UserHandler.getInstance().addUser(userHM);
					if(parseResult == 1){
						newNum++;
					}else if(parseResult == 0){
						duplicateNum++;
					}
					totalNum++;
				}
			}
			success = true;
		
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fileIn != null) {
					fileIn.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		//return import result
		resultHM.put("Success", String.valueOf(success));
		resultHM.put("FileName", fileName);
		resultHM.put("TotalNum",String.valueOf(totalNum));
		resultHM.put("NewNum", String.valueOf(newNum));
		resultHM.put("DuplicateNum", String.valueOf(duplicateNum));
		//save importusersinfo in static Object
		ImportUsersInfo.importUsersInfo.put("Success", String.valueOf(success));
		ImportUsersInfo.importUsersInfo.put("FileName", fileName);
		ImportUsersInfo.importUsersInfo.put("TotalNum",String.valueOf(totalNum));
		ImportUsersInfo.importUsersInfo.put("NewNum", String.valueOf(newNum));
		ImportUsersInfo.importUsersInfo.put("DuplicateNum", String.valueOf(duplicateNum));
		
		return resultHM;
	}
	
	/**
	 * Imports each path given on the command line in order, reusing one object and discarding the
	 * results.
	 */
	public static void main(String[] args) throws IOException {
		FileUtil fu = new FileUtil();
		ArrayList<String> fileNames = new ArrayList<String>(Arrays.asList(args));
		
		for(String fileName : fileNames){
			fu.parseExcelFile(new File(fileName));
		}

	}
	

}
