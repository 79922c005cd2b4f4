package com.ralnoro.commons.rest.links;

import edu.umd.cs.findbugs.annotations.NonNull;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementWrapper;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Collection of Link instances
 * <p>
 * XML:
 * <pre>
 *	{@code
 *	  <?xml version="1.0" encoding="UTF-8"?>
 *  	<resources version="1">
 *  		<links>
 *  			<link method="GET" rel="self" href="" />
 *  			<link method="GET" rel="services/user/" ... />
 *  		</links>
 *  	</resources>
 *	}
 * </pre>
 * JSON:
 * <pre>
 *	{@code
 *  	{"version":1,"links":[
 *			{"method":"GET","rel":"self","href":""},
 *  		{"method":"GET","rel":"services/user/","href":"","type":"Link"}
 *  	]}
 *	}
 * </pre>
 */
@XmlRootElement(name="resources")
public class Links {

	/**
	 * Immutable empty collection.
	 */
	private static final Links EMPTY = new Links(Collections.unmodifiableList(new ArrayList<Link> ()));

	private static final int SCHEMA_VERSION = 1;

	private int version = SCHEMA_VERSION;
	
	// The instance data. Never null!
	private @NonNull List<Link> links;
	
	/** ctor */
	public Links() {
		// Starts with room for four links.
		this(new ArrayList<Link>(4));
	}

	/** 
	 * ctor 
	 */
	public Links(final @NonNull List<Link> links) {
		// The list is kept, not copied, so later changes by the caller show up here.
		setLinks(links);
	}

	/** 
	 * ctor
	 */
	public Links(final @NonNull Link[] links) {
		// Arrays.asList is fixed-size and backed by the array, so add and clear throw
		// UnsupportedOperationException.
		setLinks(Arrays.asList(links));
	}

	/**
	 * Get the internal implementation version number 
	 * 
	 * @return  number
	 */
	@XmlAttribute
	public int getVersion() { 
		return version; 
	}

	/**
	 * INTERNAL
	 * Set the implementation version
	 * 
	 * @param version
	 * @throws IllegalArgumentException if version != schema version
	 */
	public void setVersion(int version) {
		// Only version 1 is accepted, so input carrying any other version fails during
		// unmarshalling.
		if (version != SCHEMA_VERSION)
			throw new IllegalArgumentException(getClass().getName() + " version != " + SCHEMA_VERSION);
		this.version = version;
	}

	/**
	 * Get all of the Link instances. The url passed through static {@link ApplicationBaseUrl#setUrl(String)} 
	 * will be prefixed to the {@code href}.
	 */
	@XmlElementWrapper(name="links")
	@XmlElement(name="link")
	public @NonNull List<Link> getLinks() {
		return links;
	}

	/**
	 * Add a Link. 
	 * 
   	 * @param link Link to add
	 * @return Links that was added to allow fluent style coding
	 */
	public Links add(@NonNull Link link) {
		// Returns this so calls can be chained.
		links.add(link);
		return this;
	}

	/**
	 * Remove all links
	 */
	public void clear() {
		links.clear();
	}

	/**
	 * Get the number of links in the collection
	 */
	public int size() {
		return links.size();
	}

	/**
	 * Get the Link for the specified index
	 * 
	 * @param index element to return
	 * @return Link
	 * @throws IndexOutOfBoundsException if the index is invalid
	 */
	public Link get(final int index) {
		return links.get(index);
	}

	@Override
	public boolean equals(final Object obj) {
		if (obj == null || obj.getClass() != Links.class)
			return false;
	    if (this == obj) {
	        return true;
		}
		final Links rhs = (Links)obj;
   	    // Equality depends on list order and on Link.equals.
   	    return new EqualsBuilder()
   	    	.append(links, rhs.links)
	        .isEquals();
	}
	
	@Override
	public String toString() {
	    return new ToStringBuilder(this)
    	    .append("elements", links)
	        .toString();
	}

	@Override
	public int hashCode() {
		return links.hashCode();
	}
	
	/**
	 *  INTERNAL: marshalling.
	 */
	public void setLinks(List<Link> links) { 
		// Null becomes a new empty list, so links is never null.
		if (links == null)
			this.links = new ArrayList<Link>(4);
		else
			this.links = links; 
	}

	/**
	 * Shared immutable Links instance of size 0.
	 * 
	 * @return Links instance
	 */
	@NonNull
	public static Links emptyList() {
		// The same instance is returned on every call; its list is unmodifiable, so add and clear
		// throw UnsupportedOperationException.
		return EMPTY;
	}
}
