/*
 * Drives ApplicationTag's lifecycle by hand against Spring mock servlet objects and Jasper body
 * content, checking the rendered HTML, and runs the taglib Validator on small XML page views.
 */
package com.ralnoro.commons.html;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.commons.html.taglib.ApplicationTag;
import com.ralnoro.commons.html.taglib.ConfigPropertyTag;
import com.ralnoro.commons.html.taglib.HeadContentTag;
import com.ralnoro.commons.html.taglib.Validator;
import com.ralnoro.services.user.StubUserContext;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.servlet.jsp.tagext.PageData;
import javax.servlet.jsp.tagext.ValidationMessage;

import org.apache.jasper.runtime.BodyContentImpl;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletContext;

class ApplicationTagTest {

    private final MockServletContext servletContext = new MockServletContext();
    private final MockHttpServletRequest request = new MockHttpServletRequest(servletContext, "GET", "/app/page.jsp");

    ApplicationTagTest() {
        servletContext.addInitParameter("application-name", "Files");
        request.setContextPath("/app");
    }

    /** Runs the tag as a JSP page would, with config-property tags and a head-content tag inside. */
    private String render(ApplicationTag tag, String... nameValues) throws Throwable {
        // Mirrors the container's order: page context, doStartTag, buffered body, then nested tags
        // whose setParent lets them find this tag, and last doEndTag with doCatch and doFinally.
        // nameValues holds name and value pairs, so an odd count fails on the last index.
        MockHttpServletResponse response = new MockHttpServletResponse();
        MockPageContext page = new MockPageContext(servletContext, request, response);
        tag.setPageContext(page);
        tag.doStartTag();
        BodyContentImpl body = new BodyContentImpl(page.getOut());
        tag.setBodyContent(body);
        for (int i = 0; i < nameValues.length; i += 2) {
            ConfigPropertyTag property = new ConfigPropertyTag();
            property.setPageContext(page);
            property.setParent(tag);
            property.setName(nameValues[i]);
            property.setValue(nameValues[i + 1]);
            property.doStartTag();
        }
        HeadContentTag head = new HeadContentTag();
        head.setPageContext(page);
        head.setParent(tag);
        BodyContentImpl headBody = new BodyContentImpl(body);
        headBody.write("<style>.x{}</style>");
        head.setBodyContent(headBody);
        head.doEndTag();
        body.write("<p>the body</p>");
        try {
            tag.doEndTag();
        } catch (Throwable t) {
            // The bad-interval test relies on doCatch passing the error on; doFinally runs in
            // every case and resets the tag for reuse.
            tag.doCatch(t);
        } finally {
            tag.doFinally();
        }
        page.getOut().flush();
        return response.getContentAsString();
    }

    @Test
    void rendersTheApplicationPage() throws Throwable {
        // An iOS User-Agent sets sas.ios and the useTransitionSplash parameter adds the transition
        // splash. The session's user context supplies capabilities for the application-name
        // component Files plus the extra Reports component.
        request.addHeader("User-Agent", "Mozilla/5.0 (iPad; CPU OS 17_0 like Mac OS X)");
        request.addParameter("useTransitionSplash", "true");
        request.getSession().setAttribute("sasUserContext_s",
                new StubUserContext().grant("Files", "read", "write").grant("Reports", "view"));
        ApplicationTag tag = new ApplicationTag();
        tag.setApplicationId("files");
        tag.setJsViewClass("app.\"View\"");
        tag.setAdditionalCapabilitiesSoftwareComponent("Reports");
        // The interval property is applied to the session itself, as checked below, and the
        // greeting exercises escaping inside a script.
        String html = render(tag, "sas.sessionMaxInActiveInterval", "900", "greeting", "</script><b>");

        assertTrue(html.contains("<style>.x{}</style>\n</head>"), html);
        assertTrue(html.contains("<p>the body</p>\n</body>"), html);
        assertTrue(html.contains("sas.jsViewClass = \"app.\\\"View\\\"\";"), html);
        // JavaScript escaping writes the slash of </script> as \/, while the HTML tag characters
        // stay as they are.
        assertTrue(html.contains("\"greeting\": \"<\\/script><b>\""), html);
        // The capabilities map is written as JSON and then embedded as a string value, so its own
        // quotes come out escaped.
        assertTrue(html.contains("\"sas.userCapabilities\": \"{\\\"Files\\\":[\\\"read\\\",\\\"write\\\"],\\\"Reports\\\":[\\\"view\\\"]}\""), html);
        assertTrue(html.contains("\"sas.sessionTimeoutWarningDuration\": \"60\""), html);
        assertTrue(html.contains("\"sas.sessionTimeoutUrl\": \"http%3A%2F%2Flocalhost%2Fapp%2Ftimeout\""), html);
        assertTrue(html.contains("sas.ios = true;"), html);
        assertTrue(html.contains("<div id=\"splash\" class=\"splash transition\">Loading...</div>"), html);
        assertFalse(html.contains("appSwitcher"), html);
        assertEquals(900, request.getSession().getMaxInactiveInterval());
    }

    @Test
    void rendersTheSwitcherPageUnlessLaunchedFromIt() throws Throwable {
        // With no interval property given, the page reports the session's own 1800 seconds.
        request.getSession().setMaxInactiveInterval(1800);
        ApplicationTag tag = new ApplicationTag();
        tag.setApplicationSwitcherEnabled(true);
        // With the switcher enabled and no launchedFromAppSwitcher parameter, the page boots the
        // switcher: gotoApp names the requested app and sas.appId is replaced. This session holds
        // no user context, so capabilities are empty.
        String html = render(tag, "sas.appId", "files");
        assertTrue(html.contains("gotoApp: \"files\""), html);
        assertTrue(html.contains("\"sas.appId\": \"SASApplicationSwitcherBootstrap\""), html);
        assertTrue(html.contains("discardChangesMessage: \"Discard your unsaved changes and switch applications?\""), html);
        assertTrue(html.contains("\"sas.userCapabilities\": \"\""), html);
        assertTrue(html.contains("\"sas.sessionMaxInActiveInterval\": \"1800\""), html);

        request.addParameter("launchedFromAppSwitcher", "TRUE");
        // The flag is set again because doFinally cleared it after the first render; the uppercase
        // TRUE still counts as set.
        tag.setApplicationSwitcherEnabled(true);
        html = render(tag, "sas.appId", "files");
        assertFalse(html.contains("gotoApp"), html);
        assertTrue(html.contains("\"sas.appId\": \"files\""), html);
    }

    @Test
    void rejectsABadSessionInterval() {
        // A non-numeric interval raises a NumberFormatException naming the property, and it
        // escapes render.
        NumberFormatException e = assertThrows(NumberFormatException.class,
                () -> render(new ApplicationTag(), "sas.sessionMaxInActiveInterval", "soon"));
        assertEquals("Illegal value for config property sas.sessionMaxInActiveInterval", e.getMessage());
    }

    @Test
    void configPropertiesAreReplacedOnlyWhenAsked() throws Throwable {
        ApplicationTag tag = new ApplicationTag();
        // Plain adds and addConfigPropertyIfNotPresent keep the first value, so a stays 1, even
        // against the nested config-property tag's 4; only the override form replaces b.
        tag.addConfigProperty("a", "1");
        tag.addConfigProperty("a", "2");
        tag.addConfigPropertyIfNotPresent("a", "3");
        tag.addConfigProperty("b", "1");
        tag.addConfigProperty("b", "2", true);
        String html = render(tag, "a", "4");
        assertTrue(html.contains("\"a\": \"1\""), html);
        assertTrue(html.contains("\"b\": \"2\""), html);
        assertFalse(render(tag).contains("\"a\""), "doFinally resets the properties");
    }

    private static PageData xmlView(String body) {
        // Wraps the body in a jsp:root element that declares the jsp and sas namespaces, and
        // serves it as UTF-8 bytes, the XML view that a Validator reads.
        String xml = "<jsp:root xmlns:jsp=\"http://java.sun.com/JSP/Page\" xmlns:sas=\"http://ralnoro.com/commons/html\">"
                + body + "</jsp:root>";
        return new PageData() {
            @Override
            public InputStream getInputStream() {
                return new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
            }
        };
    }

    @Test
    void validatorFlagsPropertiesOutsideApplication() {
        assertNull(new Validator().validate("sas", "u", xmlView(
                "<sas:Application><sas:config-property name=\"a\" value=\"1\"/><sas:head-content/></sas:Application>")));
        ValidationMessage[] messages = new Validator().validate("sas", "u", xmlView(
                "<sas:config-property name=\"a\" value=\"1\"/><sas:Application/><sas:head-content/>"));
        // Both misplaced tags are reported in one message, their names joined by a comma.
        assertEquals(1, messages.length);
        assertEquals("config-property, head-content must be nested within Application.", messages[0].getMessage());
        Validator reused = new Validator();
        // Malformed XML yields the taglib's generic error message.
        assertEquals("Error using this taglib.", reused.validate("sas", "u", xmlView("<unclosed>"))[0].getMessage());
        assertNull(reused.validate("sas", "u", xmlView("<sas:Application/>")), "a reused validator forgets the last page");
    }
}
