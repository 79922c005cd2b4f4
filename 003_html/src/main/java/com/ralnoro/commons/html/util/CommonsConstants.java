package com.ralnoro.commons.html.util;

/**
 * Constants used in the Commons framework.
 * 
 */
public interface CommonsConstants {
    /**
     * URL request parameter prefix from client-side.
     */
	public static final String REQ_PARAM_PREFIX = "sas-commons-";

	/**
	 * URL request parameter to authenticate.
	 */
	public static final String REQ_PARAM_AUTHENTICATE = REQ_PARAM_PREFIX + "auth";

	/**
	 * URL request parameter with destination URL after authentication.
	 */
	public static final String REQ_PARAM_DEST_URL = REQ_PARAM_PREFIX + "destUrl";

	/**
	 * URL request parameter with ticket.
	 */
	public static final String REQ_PARAM_TICKET = "ticket";

	/**
	 * UI5 debug request parameter.
	 */
	public static final String REQ_PARAM_DEBUG = "sap-ui-debug";

	/**
	 * Org-specific theme url parameter.
	 */
	public static final String REQ_PARAM_SAS_THEMEURL = "sap-ui-sas-themeUrl";

	/**
	 * Org-specific shorter named theme url parameter.
	 */
	public static final String REQ_PARAM_SAS_THEMEURL_SHORT = "themeUrl";

	/**
	 * Launched from Appswitcher request parameter.
	 */
	public static final String REQ_PARAM_FROM_APPSWITCHER = "launchedFromAppSwitcher";

	/**
	 * Use transition splash request parameter.
	 */
	public static final String REQ_PARAM_TRANSITION_SPLASH = "useTransitionSplash";

	/**
	 * Registered service name of ServiceRegistry REST.
	 */
	public static final String SERVICE_REGISTRY_REST = "ServiceRegistry REST";

    /**
     * Registered service name of ApplicationTheme REST.
     */
    public static final String APPLICATION_THEME_SERVICE_NAME = "ApplicationThemeService REST";

	/**
	 * Session key for the theme.
	 */
	public static final String SESSION_KEY_THEME = "hc.Theme";
	/**
	 * Session key that has a HashMap which is the theme root cache.
	 */
	public static final String SESSION_KEY_THEME_ROOTS = "hc.ThemeRoots";

	/**
	 * Software component name without a version suffix.
	 */
	public static final String SOFTWARE_COMPONENT_WEB_DOC_NO_VERSION = "Help Viewer for Midtier App";

	public static final String COMMONS_REGISTRY = "HCRestServices";
	public static final String RESOURCE_META_INF_FOLDER = "classpath:META-INF/";
	public static final String EXTENSION_JSON = ".json";

	/**
	 * Servlet context init parameter naming the main software component for capability lookups.
	 */
	public static final String INIT_PARAM_APP_NAME = "application-name";
	public static final String POLICY_DISPLAY_SESSION_TIMEOUT_WARNING = "Policy.DisplaySessionTimeoutWarning";
	public static final String APP_SESSION_TIMEOUT_WARNING_INTERVAL = "App.SessionTimeoutWarningInterval";

	public static final String PREFERENCE_OPENUI_THEME_DEFAULT = "OpenUI.Theme.Default";

	public static final String OPENUI_DEFAULT_THEME = "sas_corporate";

	public static final String REST_SERVLET_URL_MAPPING = "/rest";

	/**
	 * Lower case works because HTTP header names are matched without regard to case.
	 */
	public static final String HTTP_REQ_HEADER_USER_AGENT = "user-agent";

	// Namespace for REST endpoints
	public static final String REST_NAMESPACE_HC = "/commons/apps";

	// Service type for REST
	public static final String SERVICE_TYPE_REST = "REST";
	
	public static final String SESSION_KEY_KEEP_ALIVE_LAST_ACCESS = "hc.KeepAliveLastAccess";
	public static final String SESSION_KEY_KEEP_ALIVE_INTERVAL = "hc.KeepAliveInterval";
	public static final int HTTP_STATUS_TOO_MANY_REQUESTS = 429;
	
	/**
	 * Base media type, with its +json and +xml suffixed variants below.
	 */
	public static final String APPLICATION_SESSION_INFO_VALUE = "application/vnd.sas.session.info";
	public static final String APPLICATION_SESSION_INFO_JSON_VALUE = "application/vnd.sas.session.info+json";
	public static final String APPLICATION_SESSION_INFO_XML_VALUE = "application/vnd.sas.session.info+xml";
	
	public static final String CONTENT_TYPE_FORM_URLENCODED = "application/x-www-form-urlencoded";
	public static final String CHAR_ENCODING_UTF_8 = "UTF-8";
    /**
     * Alias, so code asking for the default encoding follows UTF-8.
     */
    public static final String CHAR_ENCODING_DEFAULT = CHAR_ENCODING_UTF_8;

	/**
	 * Replaces sas.appId in the config when the application switcher page is served.
	 */
	public static final String ID_APPSWITCHER_BOOTSTRAP = "SASApplicationSwitcherBootstrap";

    /**
     * Resolves to "sas-commons-cdps-exclude-request-headers".
     */
    public static final String SAS_COMMONS_CDPS_EXCLUDE_HEADERS = REQ_PARAM_PREFIX + "cdps-exclude-request-headers";

	public static final String OPENUI_CORE_JS = "sap-ui-core.js";
	public static final String THEME_URL_PART = "/themes";

	public static final String HTTP_HEADER_CACHE_CONTROL = "Cache-Control";
	/**
	 * 31536000 seconds = 365 days × 86400 seconds.
	 */
	public static final String MAX_AGE_1_YEAR = "max-age=31536000";
	
	public static final String REQ_PARAM_PRELOAD = "sap-ui-preload";

    /**
     * Property name, not a value. The known hosts are read from it.
     */
    public static final String SAS_WEB_CDPS_KNOWN_HOSTS  = "sas.web.cdps.knownHosts";
    public static final String HTTP_REQ_HEADER_HOST = "Host";
    
    //Prefix added to the query parameter used for cache busting
    public static final String CACHE_BUSTER_PREFIX = "shcb";
    
    public static final String JVM_PROP_RETRY_INTERNAL_URL = "sas.retry.internal.url";
    public static final String JVM_PROP_WEB_HTML_CDPS_USE_INTERNAL_URLS = "sas.web.html.cdps.use.internal.urls";
}
