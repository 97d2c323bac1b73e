/*
 * Ties one student and one course to a grade. The grade is held both as encrypted text and, once
 * known, as a number in score, and state marks how far it has got.
 */
package com.vanceinfo.school.hibernate.pojo;

public class Score {

	private Student student;
	private Course course;
	private String enScore; // 用教师私钥加密的成绩
	/**
	 * Filled by JDBC getInt, which turns a NULL grade into 0.
	 */
	private int score;
	private int state; // 0 等待解密，2 已解密，其他 待审核

	public Student getStudent() {
		return student;
	}

	public void setStudent(Student student) {
		this.student = student;
	}

	public Course getCourse() {
		return course;
	}

	public void setCourse(Course course) {
		this.course = course;
	}

	public String getEnScore() {
		return enScore;
	}

	public void setEnScore(String enScore) {
		this.enScore = enScore;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
