<%@ page contentType="text/html; charset=UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="sas" uri="http://ralnoro.com/commons/html" %>
<sas:Application applicationId="files" jsViewClass="example.FilesView"
        additionalCapabilitiesSoftwareComponent="Reports"
        applicationSwitcherEnabled="${param.appSwitcher == 'true'}">
  <sas:config-property name="sas.appId" value="files"/>
  <sas:config-property name="example.greeting" value="Hello from the example host"/>
  <sas:head-content><title>Files</title></sas:head-content>
  <h1>Files</h1>
  <p>The body of the page, rendered inside the Application template.</p>
</sas:Application>
