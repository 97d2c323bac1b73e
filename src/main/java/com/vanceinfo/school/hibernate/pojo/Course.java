/*
 * Holds a course's id and name together with its teacher, so a score loaded by AdminImpl carries
 * the teacher and that teacher's public key.
 */
package com.vanceinfo.school.hibernate.pojo;

public class Course {

	private Integer id;
	private String name;
	private Teacher teacher;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Teacher getTeacher() {
		return teacher;
	}

	public void setTeacher(Teacher teacher) {
		this.teacher = teacher;
	}
}
