package intellsoft.db;

import java.sql.Connection;

import javax.naming.InitialContext;
import javax.sql.DataSource;

/**
 * Opens connections from the javax.sql.DataSources that the host binds under java:comp/env/.
 */
public class ConnectionFactory {

	public static Connection getConnection(String name) throws Exception {
		DataSource ds = (DataSource) new InitialContext().lookup("java:comp/env/" + name);
		return ds.getConnection();
	}
}
