/*
 * Loads and saves teacher rows over JDBC, opening and closing a connection for each call. Both
 * reads share the SELECT column list and map each row through toTeacher, so a new column must be
 * added to SELECT, toTeacher and updateTeacher alike.
 */
package com.vanceinfo.school.dao.impl;

import com.vanceinfo.school.dao.DBUtil;
import com.vanceinfo.school.hibernate.pojo.Teacher;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TeacherImpl {

	private static final String SELECT = "SELECT id, name, enCodeP_key, publicKey FROM teacher";

	public List<Teacher> queryAllTeacher() throws SQLException {
		Connection conn = DBUtil.getConnection();
		try {
			// Ordering by id gives callers the teachers in a stable order.
			ResultSet rs = conn.prepareStatement(SELECT + " ORDER BY id").executeQuery();
			List<Teacher> teachers = new ArrayList<Teacher>();
			while (rs.next()) {
				teachers.add(toTeacher(rs));
			}
			return teachers;
		} finally {
			conn.close();
		}
	}

	public Teacher findTeacher(int id) throws SQLException {
		Connection conn = DBUtil.getConnection();
		try {
			PreparedStatement ps = conn.prepareStatement(SELECT + " WHERE id = ?");
			ps.setInt(1, id);
			ResultSet rs = ps.executeQuery();
			// An unknown id gives null.
			return rs.next() ? toTeacher(rs) : null;
		} finally {
			conn.close();
		}
	}

	public void updateTeacher(Teacher teacher) throws SQLException {
		Connection conn = DBUtil.getConnection();
		try {
			// All three columns are overwritten from the object, so it must carry current values
			// for each of them, not just the one being changed.
			PreparedStatement ps = conn
					.prepareStatement("UPDATE teacher SET name = ?, enCodeP_key = ?, publicKey = ? WHERE id = ?");
			ps.setString(1, teacher.getName());
			ps.setString(2, teacher.getEnCodeP_key());
			ps.setString(3, teacher.getPublicKey());
			// getId is unboxed here, so a teacher without an id throws NullPointerException.
			ps.setInt(4, teacher.getId());
			ps.executeUpdate();
		} finally {
			conn.close();
		}
	}

	private Teacher toTeacher(ResultSet rs) throws SQLException {
		Teacher teacher = new Teacher();
		teacher.setId(rs.getInt("id"));
		teacher.setName(rs.getString("name"));
		teacher.setEnCodeP_key(rs.getString("enCodeP_key"));
		teacher.setPublicKey(rs.getString("publicKey"));
		return teacher;
	}
}
