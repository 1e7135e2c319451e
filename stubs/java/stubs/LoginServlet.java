/*
 * Stand-in for the host application's login page, which is not part of this project: it stores
 * its query parameters as the session attributes that ParamBuilder reads, as the host does after
 * a login.
 */
package stubs;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LoginServlet extends HttpServlet {
	private static final String[] ATTRIBUTES = { "db_name", "db_report", "db_schema", "rpt_schema", "province_id", "data", "reportParam" };

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		for (String name : ATTRIBUTES) {
			if (request.getParameter(name) != null) {
				request.getSession().setAttribute(name, request.getParameter(name));
			}
		}
		response.setContentType("text/plain");
		response.getWriter().println("logged in");
	}
}
