/*
 * Link holds one HAL-style link: method, rel, uri and href, plus optional type, responseType,
 * itemType, responseItemType and title, exposed as XML attributes and as JSON properties whose
 * nulls are left out. The argument constructors go through the setters, so method is always
 * normalized and the assertions on rel, uri and href run when assertions are enabled. The href is
 * either given directly or built from the current ApplicationBaseUrl value followed by the uri,
 * and getHref builds it the same way when href is null. equals, hashCode and toString read href
 * through getHref, so a null href is compared by its derived value.
 */
package com.ralnoro.commons.rest.links;

import com.fasterxml.jackson.annotation.JsonInclude;

import edu.umd.cs.findbugs.annotations.NonNull;
import edu.umd.cs.findbugs.annotations.Nullable;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Represents a JSON HATEOAS link (or relationship), per: http://tools.ietf.org/html/draft-kelly-json-hal-06
 * <p>
 * Intended usage:
 * <li>Use as an interface for a single link.
 * <li>Use ctors for creating a single link. 
 */
@XmlRootElement(name="link")
public class Link {

	@NonNull
	private String method;
	
	@NonNull
	private String rel;
	
	@NonNull
	private String href;
	
	@Nullable
	private String uri;
	
	@Nullable
	private String type;
	
	@Nullable
	private String responseType;
	
	@Nullable
	private String itemType;
	
	@Nullable
	private String responseItemType;
	
	@Nullable
	private String title;
	
	/** ctor */
	public Link() {
	}

	/** ctor */
	public Link(
			final @Nullable String method, 
			final @NonNull String rel, 
			final @NonNull String uri) {
		this(method, rel, uri, ApplicationBaseUrl.getUrl() + uri);
		if (uri.length() > 0 && !uri.startsWith("/"))
			throw new IllegalArgumentException("uri must be \"\" or start with '/'");
	}
	
	/** ctor */
	public Link(
			final @Nullable String method, 
			final @NonNull String rel, 
			final @NonNull String uri,
			final @NonNull String href) {
		setMethod(method);
		setRel(rel);
		setUri(uri);
		setHref(href);
	}
	
	/** ctor */
	public Link(
			final @Nullable String method, 
			final @NonNull String rel, 
			final @NonNull String uri,
			final @NonNull String href,
			final @Nullable String title) {
		setMethod(method);
		setRel(rel);
		setUri(uri);
		setHref(href);
		setTitle(title);
	}
	
	/**
	 * Create a link to the root URI {@code "/"} of the application. The href is the
	 * application base URL followed by the URI.
	 * 
	 * @param method		HTTP method, GET if null or empty
	 * @param rel			link relationship
	 */
	public Link(final String method, final @NonNull String rel) {
		this(method, rel, "/");
	}

	@XmlAttribute
	public @NonNull String getMethod() {
		return method;
	}
	
	@XmlAttribute(required=true)
	public @NonNull String getRel() {
		return rel;
	}
	
	@XmlAttribute(required=true)
	public @NonNull String getHref() {
		// A null href is derived rather than stored, so every call reads the ApplicationBaseUrl
		// value current at that moment.
		return href != null ? href : ApplicationBaseUrl.getUrl() + getUri();
	}
	
	@XmlAttribute
	public @NonNull String getUri() {
		return uri;
	}
	
	@XmlAttribute(required=false)
	@JsonInclude(JsonInclude.Include.NON_NULL)
	public @Nullable String getType() {
		return type;
	}
	
	@XmlAttribute(required=false)
	@JsonInclude(JsonInclude.Include.NON_NULL)
	public @Nullable String getResponseType() {
		return responseType;
	}
	
	@XmlAttribute(required=false)
	@JsonInclude(JsonInclude.Include.NON_NULL)
	public @Nullable String getItemType() {
		return itemType;
	}
	
	@XmlAttribute(required=false)
	@JsonInclude(JsonInclude.Include.NON_NULL)
	public @Nullable String getResponseItemType() {
		return responseItemType;
	}
	
	@XmlAttribute(required=false)
	@JsonInclude(JsonInclude.Include.NON_NULL)
	public @Nullable String getTitle() {
		return title;
	}

	public void setMethod(final @NonNull String method) {
		// A null or "" method becomes "GET". Any other value is upper-cased, so "post" becomes
		// "POST".
		this.method = method == null || "".equals(method) ? "GET" : method.toUpperCase();
	}
	
	/**
	 * Required property!!
	 */
	public void setRel(final @NonNull String rel) {
		assert rel != null;
		this.rel = rel;
	}
	
	public void setHref(final @NonNull String href) {
		assert href == null || uri == null || href.endsWith(uri);
		this.href = href;
	}
	
	public void setUri(final @NonNull String uri) {
		assert uri != null;
		assert uri.length() == 0 || uri.startsWith("/");
		this.uri = uri;
	}
	
	public void setType(final @Nullable String type) {
		this.type = type;
	}
	
	@Nullable
	public void setResponseType(String responseType) {
		this.responseType = responseType;
	}
	
	@Nullable
	public void setItemType(String itemType) {
		this.itemType = itemType;
	}
	
	@Nullable
	public void setResponseItemType(String responseItemType) {
		this.responseItemType = responseItemType;
	}
	
	public void setTitle(final @Nullable String title) {
		this.title = title;
	}
	
	@Override
	public boolean equals(final Object obj) {
		// The classes must match exactly, so an instance of a subclass is never equal to a Link.
		if (obj == null || obj.getClass() != Link.class)
			return false;
	    if (this == obj) {
	        return true;
		}
	    final Link rhs = (Link)obj;
   	    // responseType, itemType and responseItemType take no part in equality, so links that
   	    // differ only in those fields compare equal.
   	    return new EqualsBuilder()
   	    .append(method, rhs.method)
        .append(rel, rhs.rel)
        .append(uri, rhs.uri)
        .append(getHref(), rhs.getHref())
        .append(getType(), rhs.getType())
        .append(getTitle(), rhs.getTitle())
        .isEquals();
	}
	
	@Override
	public String toString() {
	    return new ToStringBuilder(this)
	    .append("method", method)
        .append("rel", rel)
        .append("uri", uri)
        .append("href", getHref())
        .append("type", getType())
        .append("title", getTitle())
        .toString();
	}

	@Override
	public int hashCode() {
		// Uses a subset of the fields in equals, so equal links hash alike. Any of them may be null.
		return new HashCodeBuilder().append(rel).append(method).append(uri).append(getHref()).toHashCode();
	}
}
