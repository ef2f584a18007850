-- 在线考试系统的数据库结构 (MariaDB, utf8mb4)
-- 建库: CREATE DATABASE ole CHARACTER SET utf8mb4; 然后在该库中执行本文件

CREATE TABLE tb_OnLineExam_Type (
  ID INT AUTO_INCREMENT PRIMARY KEY,
  Name VARCHAR(100) NOT NULL
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE tb_OnLineExam_Course (
  ID INT AUTO_INCREMENT PRIMARY KEY,
  Name VARCHAR(100) NOT NULL,
  TypeID INT,
  Description TEXT
) DEFAULT CHARSET=utf8mb4;

-- CourseID 与各题数以文本存储: ExamHandler 把它们当作 String 读取
CREATE TABLE tb_OnLineExam_Round (
  ID INT AUTO_INCREMENT PRIMARY KEY,
  Name VARCHAR(100) NOT NULL,
  CourseID VARCHAR(20),
  FillingNum VARCHAR(10),
  SingleNum VARCHAR(10),
  MultiNum VARCHAR(10),
  JudgeNum VARCHAR(10),
  FillingScore VARCHAR(10),
  SingleScore VARCHAR(10),
  MultiScore VARCHAR(10),
  JudgeScore VARCHAR(10),
  TimeOut VARCHAR(10),
  Status VARCHAR(10),
  DateTime DATETIME,
  Organizer VARCHAR(100),
  Description TEXT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE tb_OnLineExam_SingleProblem (
  ID INT AUTO_INCREMENT PRIMARY KEY,
  CourseID INT,
  Question TEXT,
  OptionA TEXT,
  OptionB TEXT,
  OptionC TEXT,
  OptionD TEXT,
  Answer TEXT,
  Description TEXT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE tb_OnLineExam_MultiProblem LIKE tb_OnLineExam_SingleProblem;

CREATE TABLE tb_OnLineExam_FillingProblem LIKE tb_OnLineExam_SingleProblem;

CREATE TABLE tb_OnLineExam_JudgeProblem (
  ID INT AUTO_INCREMENT PRIMARY KEY,
  CourseID INT,
  Question TEXT,
  Answer TEXT,
  Description TEXT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE tb_OnLineExam_Score (
  ID INT AUTO_INCREMENT PRIMARY KEY,
  UserID INT,
  RoundID INT,
  Score INT,
  DateTime DATETIME
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE tb_OnLineExam_PracticeScore (
  ID INT AUTO_INCREMENT PRIMARY KEY,
  UserID INT,
  CourseID INT,
  PracticeScore INT,
  DateTime DATETIME
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE tb_OnLineExam_User (
  Id INT AUTO_INCREMENT PRIMARY KEY,
  Username VARCHAR(50) NOT NULL,
  Password VARCHAR(100),
  CredentialNumber VARCHAR(50),
  PrivId INT,
  DeptId INT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE tb_OnLineExam_Department (
  ID INT AUTO_INCREMENT PRIMARY KEY,
  DeptName VARCHAR(100) NOT NULL
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE tb_OnLineExam_Privilege (
  ID INT PRIMARY KEY,
  PrivName VARCHAR(50) NOT NULL
) DEFAULT CHARSET=utf8mb4;

-- 上传的课程一律归入类型1 (FileUtil)
INSERT INTO tb_OnLineExam_Type (ID, Name) VALUES (1, '默认类型');
-- 权限1登录为 ADMIN, 新增用户一律为权限2 (UserHandler)
INSERT INTO tb_OnLineExam_Privilege (ID, PrivName) VALUES (1, '考试系统管理员'), (2, '普通用户');
