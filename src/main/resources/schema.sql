-- 学校数据库 school：教师、学生、课程与成绩（重新载入会清空这些表）
DROP TABLE IF EXISTS score;
DROP TABLE IF EXISTS course;
DROP TABLE IF EXISTS student;
DROP TABLE IF EXISTS teacher;

CREATE TABLE teacher (
	id INT PRIMARY KEY AUTO_INCREMENT,
	name VARCHAR(50) NOT NULL,
	enCodeP_key TEXT,
	publicKey TEXT
);

CREATE TABLE student (
	id INT PRIMARY KEY AUTO_INCREMENT,
	name VARCHAR(50) NOT NULL
);

CREATE TABLE course (
	id INT PRIMARY KEY AUTO_INCREMENT,
	name VARCHAR(50) NOT NULL,
	teacher_id INT NOT NULL,
	FOREIGN KEY (teacher_id) REFERENCES teacher (id)
);

CREATE TABLE score (
	stu_id INT NOT NULL,
	course_id INT NOT NULL,
	enScore TEXT,
	score INT,
	state INT NOT NULL DEFAULT 0,
	PRIMARY KEY (stu_id, course_id),
	FOREIGN KEY (stu_id) REFERENCES student (id),
	FOREIGN KEY (course_id) REFERENCES course (id)
);
