package com.ralnoro.commons.examples.rest;

import com.ralnoro.commons.rest.links.BaseUrlConfiguration;
import com.ralnoro.commons.rest.spring.ApiMetaController;

import java.util.List;

import org.apache.catalina.Context;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.startup.Tomcat;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.http.converter.xml.Jaxb2RootElementHttpMessageConverter;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;
import org.springframework.web.servlet.DispatcherServlet;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * Serves ApiMetaController under /apiMeta with Spring MVC on embedded Tomcat. The port comes
 * from the system property server.port (default 8080).
 */
public final class RestApp {

    private RestApp() {
    }

    /** The Spring MVC configuration: the controller, the base-URL interceptor, the converters. */
    @Configuration
    @EnableWebMvc
    public static class WebConfig implements WebMvcConfigurer {

        @Bean
        public ApiMetaController apiMetaController() {
            return new ApiMetaController();
        }

        @Override
        public void addInterceptors(final InterceptorRegistry registry) {
            registry.addInterceptor(new BaseUrlConfiguration());
        }

        @Override
        public void configureMessageConverters(final List<HttpMessageConverter<?>> converters) {
            converters.add(new StringHttpMessageConverter());
            converters.add(new Jaxb2RootElementHttpMessageConverter());
            converters.add(new MappingJackson2HttpMessageConverter());
        }
    }

    /** Starts Tomcat on the port (0 picks a free one) with the DispatcherServlet at /. */
    public static Tomcat start(final int port) throws LifecycleException {
        Tomcat tomcat = new Tomcat();
        tomcat.setBaseDir(System.getProperty("java.io.tmpdir") + "/rest-app-tomcat");
        tomcat.setPort(port);
        tomcat.getConnector();
        Context context = tomcat.addContext("", null);
        // The webapp class loader delegates to this one, which holds the JAXB runtime also
        // when started by exec:java.
        context.setParentClassLoader(RestApp.class.getClassLoader());
        AnnotationConfigWebApplicationContext spring = new AnnotationConfigWebApplicationContext();
        spring.register(WebConfig.class);
        Tomcat.addServlet(context, "dispatcher", new DispatcherServlet(spring)).setLoadOnStartup(1);
        context.addServletMappingDecoded("/", "dispatcher");
        tomcat.start();
        return tomcat;
    }

    public static void main(final String[] args) throws LifecycleException {
        Tomcat tomcat = start(Integer.getInteger("server.port", 8080));
        tomcat.getServer().await();
    }
}
