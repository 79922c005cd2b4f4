/*
 * Wraps a list of MediaType values as the <mediaTypes> root element, with each entry as a
 * <mediaType> child and a fixed document version attribute of 1.
 */
package com.ralnoro.commons.rest.apimeta;

import edu.umd.cs.findbugs.annotations.NonNull;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.Collections;
import java.util.List;

import net.jcip.annotations.Immutable;

/**
 * A wrapper for the &lt;mediaTypes&gt;&lt;/mediaTypes&gt; XML 
 * element.
 */
@XmlRootElement(name="mediaTypes")
@Immutable
public class MediaTypes
{
    /**
     * A version number for this document.  
     */
    private static final int API_VERSION = 1;
 
    @NonNull
    private final List<MediaType> mediaTypes;
    
    public MediaTypes(@NonNull List<MediaType> mediaTypes)
    {
        this.mediaTypes = mediaTypes;
    }
    
    public MediaTypes()
    {
        // The no-argument form, which JAXB needs, holds an immutable empty list, so the getter
        // never returns null.
        this.mediaTypes = Collections.emptyList();
    }
 
    @XmlElement(name="mediaType")
    @NonNull
    public List<MediaType> getMediaTypes()
    {
        return this.mediaTypes;
    }
    
    @XmlAttribute
    public int getVersion()
    {
        return API_VERSION;
    }
        
}
