/*
 * Reads and writes one score row, keyed by student id and course id, and opens a separate
 * connection for each call. SQL errors are rethrown as RuntimeException, so callers never see a
 * checked SQLException.
 */
package com.vanceinfo.school.dao.impl;

import com.vanceinfo.school.dao.DBUtil;
import com.vanceinfo.school.hibernate.pojo.Course;
import com.vanceinfo.school.hibernate.pojo.Score;
import com.vanceinfo.school.hibernate.pojo.Student;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ScoreImpl {

	public Score getScore(Integer stuId, Integer courseId) {
		try {
			Connection conn = DBUtil.getConnection();
			try {
				PreparedStatement ps = conn.prepareStatement(
						"SELECT enScore, score, state FROM score WHERE stu_id = ? AND course_id = ?");
				// Unboxing stuId or courseId throws NullPointerException when either is null.
				ps.setInt(1, stuId);
				ps.setInt(2, courseId);
				ResultSet rs = ps.executeQuery();
				// When no row matches, the method returns null rather than an empty Score.
				if (!rs.next())
					return null;
				// Only the ids are set on the student and the course; their names and the course's
				// teacher stay null.
				Student student = new Student();
				student.setId(stuId);
				Course course = new Course();
				course.setId(courseId);
				Score score = new Score();
				score.setStudent(student);
				score.setCourse(course);
				score.setEnScore(rs.getString(1));
				score.setScore(rs.getInt(2));
				score.setState(rs.getInt(3));
				return score;
			} finally {
				conn.close();
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public void updateScore(Score score) {
		try {
			Connection conn = DBUtil.getConnection();
			try {
				// Only score and state are written, and enScore keeps its stored value. A pair
				// with no row updates nothing and raises no error.
				PreparedStatement ps = conn.prepareStatement(
						"UPDATE score SET score = ?, state = ? WHERE stu_id = ? AND course_id = ?");
				ps.setInt(1, score.getScore());
				ps.setInt(2, score.getState());
				ps.setInt(3, score.getStudent().getId());
				ps.setInt(4, score.getCourse().getId());
				ps.executeUpdate();
			} finally {
				conn.close();
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}
}
