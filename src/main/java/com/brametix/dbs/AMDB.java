package com.brametix.dbs;

import com.brametix.config.AppDirConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Entry point of the embedded H2 databases (<data>/db/amdb and <data>/db/mediadb). One connection
 * per database stays open; the schema runs when a database is first opened. The stores are reached
 * through the static getters.
 */
public class AMDB implements IDBConnection {

	/**
	 * Must be declared before the stores, which are built with it; placed after them it would
	 * still be null when they are made.
	 */
	private static final AMDB instance = new AMDB();

	private static final ImageFileDB imageFileDB = new ImageFileDB(instance);
	private static final CategoryDB categoryDB = new CategoryDB(instance);
	private static final ActorDB actorDB = new ActorDB(instance);
	private static final EntDB entDB = new EntDB(instance);

	private final Map<DBType, Connection> connections = new EnumMap<>(DBType.class);

	private AMDB() {
	}

	public static ImageFileDB getImageFileDB() {
		return imageFileDB;
	}

	public static CategoryDB getCategoryDB() {
		return categoryDB;
	}

	public static ActorDB getActorDB() {
		return actorDB;
	}

	public static EntDB getEntDB() {
		return entDB;
	}

	@Override
	public synchronized Connection getConnection(DBType dbType) {
		Connection con = connections.get(dbType);
		if(con == null) {
			// AMDB opens amdb; every other type opens mediadb.
			con = open(dbType == DBType.AMDB ? "amdb" : "mediadb");
			connections.put(dbType, con);
		}
		return con;
	}

	/** Opens the database file with the H2 driver itself (DriverManager does not see it inside OSGi) and creates its tables. */
	private Connection open(String name) {
		File dbDir = new File(AppDirConfig.getInstance().getDataDirPath(), "db");
		dbDir.mkdirs();
		Properties props = new Properties();
		props.setProperty("user", "sa");
		props.setProperty("password", "");
		try {
			Connection con = new org.h2.Driver().connect("jdbc:h2:file:" + new File(dbDir, name).getAbsolutePath(), props);
			try(Statement st = con.createStatement()) {
				// Both databases get the same schema, run on every open, that is on every start,
				// so each statement must also work on tables that already exist. Splitting at ';'
				// means no statement may hold a ';' inside a literal.
				for(String sql : readSchema().split(";")) {
					if(!sql.isBlank()) {
						st.execute(sql);
					}
				}
			}
			return con;
		} catch(SQLException e) {
			throw new RuntimeException(e);
		}
	}

	private String readSchema() {
		try(InputStream in = AMDB.class.getResourceAsStream("schema.sql")) {
			// Comment lines are dropped so that they do not end up in a statement.
			StringBuilder sb = new StringBuilder();
			for(String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
				// Only whole comment lines are dropped; a "--" after code on a line stays.
				if(!line.trim().startsWith("--")) {
					sb.append(line).append('\n');
				}
			}
			return sb.toString();
		} catch(IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** Maps the current row of a result set. */
	interface RowMapper<T> {
		T map(ResultSet rs) throws SQLException;
	}

	/** Runs an INSERT, UPDATE, DELETE or MERGE and returns the changed row count. */
	static int update(Connection con, String sql, Object... params) {
		try(PreparedStatement ps = prepare(con, sql, params)) {
			return ps.executeUpdate();
		} catch(SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/** Runs a SELECT and maps every row. */
	static <T> List<T> query(Connection con, String sql, RowMapper<T> mapper, Object... params) {
		List<T> list = new ArrayList<>();
		// Resources close in reverse order, so the result set closes before its statement.
		try(PreparedStatement ps = prepare(con, sql, params); ResultSet rs = ps.executeQuery()) {
			while(rs.next()) {
				list.add(mapper.map(rs));
			}
		} catch(SQLException e) {
			throw new RuntimeException(e);
		}
		return list;
	}

	private static PreparedStatement prepare(Connection con, String sql, Object... params) throws SQLException {
		PreparedStatement ps = con.prepareStatement(sql);
		for(int i = 0; i < params.length; i++) {
			// JDBC parameters count from 1.
			ps.setObject(i + 1, params[i]);
		}
		return ps;
	}

	/** Escapes the LIKE wildcards (and the escape character '\') of a literal part of a pattern. */
	static String escapeLike(String text) {
		// The backslash is doubled first, so the escapes added next are not doubled again: "a_b%"
		// becomes "a\_b\%".
		return text.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
	}
}
