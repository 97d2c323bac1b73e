/*
 * Gathers the records an administrator works on: teachers whose uploaded key is still encrypted,
 * and every score that has encrypted text. The teacher list filters TeacherImpl's full list in
 * memory. The score list comes from one join query that builds a new Student, Course, Teacher and
 * Score for each row.
 */
package com.vanceinfo.school.dao.impl;

import com.vanceinfo.school.dao.DBUtil;
import com.vanceinfo.school.hibernate.pojo.Course;
import com.vanceinfo.school.hibernate.pojo.Score;
import com.vanceinfo.school.hibernate.pojo.Student;
import com.vanceinfo.school.hibernate.pojo.Teacher;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AdminImpl {

	/**
	 * 公钥已经加密上传、还未解密的教师
	 */
	public List<Teacher> queryEnCodeTeacherKey() throws SQLException {
		List<Teacher> teachers = new ArrayList<Teacher>();
		for (Teacher t : new TeacherImpl().queryAllTeacher()) {
			// A teacher counts only when enCodeP_key is non-empty and publicKey is null or empty,
			// so setting publicKey removes the teacher from this list.
			if (!isEmpty(t.getEnCodeP_key()) && isEmpty(t.getPublicKey()))
				teachers.add(t);
		}
		return teachers;
	}

	/**
	 * 所有加密的成绩，连同学生、课程及任课教师
	 */
	public List<Score> queryenCodeSore() throws SQLException {
		// The connection is closed in finally, so every row is read into the list before the
		// method returns.
		Connection conn = DBUtil.getConnection();
		try {
			// Rows whose enScore is empty are left out, and so are rows where it is NULL, because
			// NULL <> '' is not true. Rows are ordered by student, then by course.
			ResultSet rs = conn.prepareStatement(
					"SELECT s.stu_id, st.name, s.course_id, c.name, t.id, t.name, t.publicKey,"
							+ " s.enScore, s.score, s.state FROM score s"
							+ " JOIN student st ON st.id = s.stu_id JOIN course c ON c.id = s.course_id"
							+ " JOIN teacher t ON t.id = c.teacher_id"
							+ " WHERE s.enScore <> '' ORDER BY s.stu_id, s.course_id").executeQuery();
			List<Score> scores = new ArrayList<Score>();
			while (rs.next()) {
				Student student = new Student();
				student.setId(rs.getInt(1));
				student.setName(rs.getString(2));
				Teacher teacher = new Teacher();
				teacher.setId(rs.getInt(5));
				teacher.setName(rs.getString(6));
				teacher.setPublicKey(rs.getString(7));
				Course course = new Course();
				course.setId(rs.getInt(3));
				course.setName(rs.getString(4));
				course.setTeacher(teacher);
				Score score = new Score();
				score.setStudent(student);
				score.setCourse(course);
				score.setEnScore(rs.getString(8));
				// getInt returns 0 for a NULL score.
				score.setScore(rs.getInt(9));
				score.setState(rs.getInt(10));
				scores.add(score);
			}
			return scores;
		} finally {
			conn.close();
		}
	}

	private boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
