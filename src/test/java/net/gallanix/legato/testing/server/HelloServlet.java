package net.gallanix.legato.testing.server;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Answers with the path of the context that it runs in.
 */
public class HelloServlet extends HttpServlet {

  @Override
  protected void doGet(final HttpServletRequest request, final HttpServletResponse response) throws IOException {
    // The context path ("/app" or "/svc" in the tests) shows which context answered.
    response.getWriter().print("hello " + getServletContext().getContextPath());
  }

}
