/*
 * Loads the connection settings once, from db.properties at the classpath root, when the class
 * initializes. Each getConnection call then opens a new JDBC connection from them, and the caller
 * must close it.
 */
package com.vanceinfo.school.dao;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * 数据库连接，设置取自类路径上的 db.properties
 */
public class DBUtil {

	private static final Properties props = new Properties();

	static {
		InputStream in = DBUtil.class.getResourceAsStream("/db.properties");
		try {
			props.load(in);
			in.close();
		} catch (IOException e) {
			// When the read fails, class initialization fails, so every later use of DBUtil fails
			// as well.
			throw new ExceptionInInitializerError(e);
		}
	}

	public static Connection getConnection() throws SQLException {
		return DriverManager.getConnection(props.getProperty("url"), props.getProperty("user"),
				props.getProperty("password"));
	}
}
