/*
 * Keeps name-value pairs sorted by name and writes them in two shapes from the same map. For JSON
 * the map is flattened into members of the object; for XML a list of Property objects is built
 * from it on each call, in map order. Only those property elements take part in XML, as field and
 * getter access is switched off.
 */
package com.ralnoro.commons.rest.util;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Names and their values, sorted by name: in XML one {@code <property name="...">value</property>}
 * each, in JSON one member each.
 */
@XmlRootElement(name = "properties")
@XmlAccessorType(XmlAccessType.NONE)
public class Properties {

    /**
     * A TreeMap keeps names in ascending order, which sets the order of both the XML elements and
     * the JSON members; it does not accept a null name.
     */
    private final Map<String, String> properties = new TreeMap<String, String>();

    public Properties() {
    }

    public Properties(final String name, final String value) {
        put(name, value);
    }

    /**
     * stringPropertyNames takes in defaults as well and skips entries whose key or value is not a
     * String.
     */
    public Properties(final java.util.Properties properties) {
        for (String name : properties.stringPropertyNames()) {
            put(name, properties.getProperty(name));
        }
    }

    /**
     * A repeated name replaces the earlier value.
     */
    public void put(final String name, final String value) {
        properties.put(name, value);
    }

    /**
     * Jackson writes each map entry as a member of the object itself instead of nesting it under a
     * properties member.
     */
    @JsonAnyGetter
    public Map<String, String> getProperties() {
        return properties;
    }

    /**
     * Built fresh from the map on each call, so changes to the returned list are not kept; JSON
     * ignores it, since the map already covers those values.
     */
    @XmlElement(name = "property")
    @JsonIgnore
    public List<Property> getPropertyList() {
        List<Property> list = new ArrayList<Property>(properties.size());
        for (Map.Entry<String, String> e : properties.entrySet()) {
            list.add(new Property(e.getKey(), e.getValue()));
        }
        return list;
    }

    /** One name and its value, as XML. */
    public static class Property {
        /**
         * The name becomes an attribute and the value the element's text.
         */
        @XmlAttribute
        private String name;
        @XmlValue
        private String value;

        public Property() {
        }

        Property(final String name, final String value) {
            this.name = name;
            this.value = value;
        }
    }
}
