/*
 * Holds one media type of the API metadata: a name, a version number and a deprecated flag, all
 * taken from the constructor's version text. getDocUrl reads this type's documentation URL from
 * the ApiMeta held alongside it. Equality and hashing use only name, version and flag, not the
 * ApiMeta.
 */
package com.ralnoro.commons.rest.apimeta;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

import java.util.Objects;

import net.jcip.annotations.Immutable;

@XmlRootElement(name="mediaType")
@Immutable
public class MediaType
{
    public static final String DEPRECATED_SUFFIX = ".deprecated";
    private final ApiMeta apiMeta;
    private final String name;
    private final int version;
    private final boolean deprecated;
    
    /**
     * The no-argument form gives a null name, version 1 and deprecated false.
     */
    public MediaType()
    {
        this(null, null, null);
    }

    /**
     * Null version text gives version 1, not deprecated. Otherwise the text is trimmed and a
     * trailing ".deprecated" is cut off and sets the flag: " 2.deprecated " gives version 2,
     * deprecated true, and "3" gives version 3, false. What is left must parse as an int, or
     * Integer.valueOf throws NumberFormatException.
     */
    public MediaType(ApiMeta apiMeta, String name, String version)
    {
        this.apiMeta = apiMeta;
        this.name = name;
        if ( version == null)
        {
            this.version = 1;
            this.deprecated = false;
        }
        else
        {
            version = version.trim();
            boolean deprecated = 
                    version.endsWith(DEPRECATED_SUFFIX);
            if ( deprecated )
            {
                version = version.substring(0,
                            version.length()-DEPRECATED_SUFFIX.length());
            }
            this.deprecated = deprecated; 
            this.version = Integer.valueOf(version);
        }
    }
    
    @XmlAttribute
    public String getName()
    {
        return name;
    }

    @XmlAttribute
    public int getVersion()
    {
        return version;
    }
    
    @XmlAttribute
    public boolean isDeprecated()
    {
        return this.deprecated;
    }
    
    @XmlAttribute
    public String getDocUrl()
    {
        // The key joins name and version, so name "orders" with version 2 looks up
        // "orders.2.docUrl"; the deprecated flag is not part of the key.
        return apiMeta.get(this.getName() + "." +
                           this.getVersion() + ".docUrl");
    }
    
    @Override
    public String toString()
    {
        return String.format("[%s, version=%d, deprecated=%b]", 
                             getName(), getVersion(), 
                             isDeprecated());
    }
    
    @Override
    public boolean equals(Object other)
    {
        if ( other == null)
        {
            return false;
        }
        else if ( other.getClass() != MediaType.class)
        {
            return false;
        }
        else
        {
            MediaType m = (MediaType)other;
            return Objects.equals(m.getName(), this.getName()) &&
                   m.getVersion() == this.getVersion() &&
                   m.isDeprecated() == this.isDeprecated();
        }
    }

    @Override
    public int hashCode()
    {
        // Hashes the same three fields that equals compares, so equal objects get equal hashes.
        return Objects.hash(getName(), getVersion(), isDeprecated());
    }
    
}
