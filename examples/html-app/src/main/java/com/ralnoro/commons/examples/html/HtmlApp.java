package com.ralnoro.commons.examples.html;

import com.ralnoro.services.user.StubUserContext;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.catalina.Context;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.descriptor.web.FilterDef;
import org.apache.tomcat.util.descriptor.web.FilterMap;

/**
 * Serves the JSP pages under webapp/ (next to this class on the classpath) with embedded Tomcat
 * and Jasper. The port comes from the system property server.port (default 8081).
 */
public final class HtmlApp {

    private HtmlApp() {
    }

    /** Puts the stand-in user context into the session, as the platform does in real use. */
    public static class UserContextFilter implements Filter {
        @Override
        public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
                throws IOException, ServletException {
            HttpSession session = ((HttpServletRequest) request).getSession();
            if (session.getAttribute("sasUserContext_s") == null) {
                session.setAttribute("sasUserContext_s", new StubUserContext()
                        .grant("Files", "files.read", "files.write")
                        .grant("Reports", "reports.view"));
            }
            chain.doFilter(request, response);
        }
    }

    /** Starts Tomcat on the port (0 picks a free one) serving the pages in docBase. */
    public static Tomcat start(int port, File docBase) throws LifecycleException {
        Tomcat tomcat = new Tomcat();
        tomcat.setBaseDir(System.getProperty("java.io.tmpdir") + "/html-app-tomcat-" + port);
        tomcat.setPort(port);
        tomcat.getConnector();
        Context context = tomcat.addWebapp("", docBase.getAbsolutePath());
        // The webapp class loader delegates to this one, which holds the taglib also when
        // started by exec:java.
        context.setParentClassLoader(HtmlApp.class.getClassLoader());
        context.addParameter("application-name", "Files");
        FilterDef filter = new FilterDef();
        filter.setFilterName("userContext");
        filter.setFilter(new UserContextFilter());
        context.addFilterDef(filter);
        FilterMap mapping = new FilterMap();
        mapping.setFilterName("userContext");
        mapping.addURLPattern("/*");
        context.addFilterMap(mapping);
        tomcat.start();
        return tomcat;
    }

    /** The webapp/ folder beside this class. */
    public static File defaultDocBase() throws URISyntaxException {
        return new File(new File(HtmlApp.class.getProtectionDomain().getCodeSource().getLocation().toURI()), "webapp");
    }

    public static void main(String[] args) throws Exception {
        Tomcat tomcat = start(Integer.getInteger("server.port", 8081), defaultDocBase());
        tomcat.getServer().await();
    }
}
