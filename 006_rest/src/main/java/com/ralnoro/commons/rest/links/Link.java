/*
 * A hypermedia link that pairs an HTTP method and relation with a relative uri and an absolute
 * href, plus optional type and title metadata. It is serialized as XML attributes through JAXB and
 * as JSON through Jackson, which omits null optional values. Constructors go through the setters,
 * which normalize the method and assert the uri and href rules. The shorter constructors derive
 * href by prefixing ApplicationBaseUrl.getUrl() to uri. equals, hashCode and toString each use a
 * subset of the fields.
 */
package com.ralnoro.commons.rest.links;

import com.fasterxml.jackson.annotation.JsonInclude;

import edu.umd.cs.findbugs.annotations.NonNull;
import edu.umd.cs.findbugs.annotations.Nullable;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

@XmlRootElement(name = "link")
public class Link {

    /**
     * Set through setMethod, so it is either upper-case or "GET".
     */
    @NonNull
    private String method;
    @NonNull
    private String rel;
    @NonNull
    private String href;
    /**
     * Path relative to the application base URL, either empty or starting with '/'.
     */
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

    public Link() { }

    public Link(@Nullable String method, @NonNull String rel, @NonNull String uri) {
        // href is the base URL followed by uri. For base "B" and uri "/items", href is "B/items",
        // which ends with uri as setHref asserts. The check below throws even when assertions are
        // disabled, but only after the delegated constructor has stored the values.
        this(method, rel, uri, ApplicationBaseUrl.getUrl() + uri);
        if (uri.length()>0 && !uri.startsWith("/")) {
            throw new IllegalArgumentException("uri must be \"\" or start with '/'");
        }
    }

    public Link(@Nullable String method, @NonNull String rel, @NonNull String uri, @NonNull String href) {
        // setUri runs before setHref so that setHref's suffix assertion can compare against the
        // uri already stored.
        setMethod(method);
        setRel(rel);
        setUri(uri);
        setHref(href);
    }

    public Link(@Nullable String method, @NonNull String rel, @NonNull String uri, @NonNull String href, @Nullable String title) {
        setMethod(method);
        setRel(rel);
        setUri(uri);
        setHref(href);
        setTitle(title);
    }

    public Link(String method, @NonNull String rel) {
        // Links to the application root, so href is the base URL plus "/".
        this(method, rel, "/");
    }

    @XmlAttribute
    @NonNull
    public String getMethod() {
        return method;
    }

    @XmlAttribute(required = true)
    @NonNull
    public String getRel() {
        return rel;
    }

    @XmlAttribute(required = true)
    @NonNull
    public String getHref() {
        // href is null only on a no-arg-constructed link whose href was never set. In that case it
        // is rebuilt from the base URL and uri on each call.
        return href != null ? href : ApplicationBaseUrl.getUrl() + getUri();
    }

    @XmlAttribute
    @NonNull
    public String getUri() {
        return uri;
    }

    @XmlAttribute(required = false)
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @Nullable
    public String getType() {
        return type;
    }

    @XmlAttribute(required = false)
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @Nullable
    public String getResponseType() {
        return responseType;
    }

    @XmlAttribute(required = false)
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @Nullable
    public String getItemType() {
        return itemType;
    }

    @XmlAttribute(required = false)
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @Nullable
    public String getResponseItemType() {
        return responseItemType;
    }

    @XmlAttribute(required = false)
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @Nullable
    public String getTitle() {
        return title;
    }

    public void setMethod(@NonNull String method) {
        // A null or empty method becomes "GET", and anything else is upper-cased, so "post"
        // becomes "POST".
        this.method = method != null && !"".equals(method) ? method.toUpperCase() : "GET";
    }

    public void setRel(@NonNull String rel) {
        assert rel != null;
        this.rel = rel;
    }

    public void setHref(@NonNull String href) {
        // When both are present, href must end with uri. For example, "B/items" passes for uri
        // "/items", and the check is skipped while either one is null.
        assert (href == null || uri == null || href.endsWith(uri));
        this.href = href;
    }

    public void setUri(@NonNull String uri) {
        assert uri != null;
        // Checked only with assertions enabled, unlike the explicit check in the three-argument
        // constructor.
        assert uri.length()==0 || uri.startsWith("/");
        this.uri = uri;
    }

    public void setType(@Nullable String type) {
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

    public void setTitle(@Nullable String title) {
        this.title = title;
    }

    @Override
    public boolean equals(Object obj) {
        // The exact class is compared, so an instance of a subclass is never equal to a Link.
        if (obj == null||(obj.getClass() != Link.class))
            return false;
        if (this == obj)
            return true;

        Link rhs = (Link) obj;
        // responseType, itemType and responseItemType do not take part, so links differing only in
        // those are equal. href goes through getHref, so a derived href compares the same as a
        // stored one.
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
        // Uses getHref, so a link without a stored href shows the derived URL.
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
        // Uses only fields that equals also compares, so equal links hash alike. Any of them may be
        // null.
        return new HashCodeBuilder().append(rel).append(method).append(uri).append(getHref()).toHashCode();
    }
}
