/*
 * Holds a selection of resources of one type (id, uri or mixed) together with a URI template, and
 * serializes it to XML through JAXB and to JSON through Jackson. The setters validate as they go.
 * The template must contain {id} and, unless the type is id, must not be empty. Each resource must
 * fit the type, and a null type counts as mixed. uris() turns each stored entry into a URI by
 * filling the template with ids and passing URIs through unchanged. Type, template and resources
 * are checked against each other, so the order of setter calls decides which value is checked
 * against which.
 */
package com.ralnoro.commons.rest.representations;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.ralnoro.commons.rest.links.Link;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementWrapper;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@XmlRootElement(name = "selection")
public class ResourceSelection implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final int RESOURCESELECTION_VERSION = 1;
    /**
     * Both version constants are 1; the version field starts from this one and is compared to it
     * wherever version-1 rules apply.
     */
    private static final int RESOURCESELECTION_VERSION_1 = 1;

    /**
     * The JSON and XML media types are this base value plus a +json or +xml suffix.
     */
    public static final String MEDIA_TYPE_BASE_VALUE = "application/vnd.sas.selection";
    public static final String MEDIA_TYPE_JSON_VALUE = MEDIA_TYPE_BASE_VALUE + "+json";
    public static final String MEDIA_TYPE_XML_VALUE = MEDIA_TYPE_BASE_VALUE + "+xml";

    /**
     * These are the accepted type values; setType swaps an equal argument for the shared constant.
     */
    public static final String MIXED = "mixed";
    public static final String ID = "id";
    public static final String URI = "uri";
    /**
     * toUri replaces this placeholder with a resource id, and every non-null template must contain
     * it.
     */
    public static final String RESOURCE_ID_TEMPLATE = "{id}";
    /**
     * Marks "template not set". It holds "{id}", so it passes validateTemplate for every type.
     * getTemplate reports it as null.
     */
    private static final String NO_TEMPLATE  = "{{" + RESOURCE_ID_TEMPLATE + "}}";

    public static final String REL_DELETE_RESOURCES = "deleteResources";

    private String id;
    private String type;
    /**
     * Starts as the NO_TEMPLATE marker rather than null, so a fresh selection passes template
     * validation for any type.
     */
    private String template = NO_TEMPLATE;
    private final List<String> resources = new ArrayList<String>();
    private List<Link> links;

    private int version = RESOURCESELECTION_VERSION_1;

    public ResourceSelection() {
    }

    /**
     * setTemplate runs while type is still null, which counts as mixed, so the template must be
     * non-empty and contain {id} or an IllegalArgumentException is thrown. A non-null type is then
     * checked against that template and the still-empty resource list.
     */
    public ResourceSelection(String type, String template) {
        setTemplate(template);
        if (type != null)
            setType(type);
    }

    @XmlAttribute
    @JsonProperty
    public String getType() {
        return type;
    }

    /**
     * Rejects null or empty input, then checks the current template and every stored resource
     * against the new type before assigning it. A failure therefore leaves the old type in place;
     * for example, with resource a/b stored, setType("id") throws.
     */
    public void setType(String type) {
        if ((type == null) || (type.length() == 0)) {
            throw new IllegalArgumentException("type must be id, mixed, or uri");
        }

        // An equal string is replaced by the shared constant. Any other non-empty value is kept as
        // given and is only rejected later, by toUri or setVersion, while the version is 1.
        if (MIXED.equals(type)) {
            type = MIXED;
        }  else if (ID.equals(type)) {
            type = ID;
        }  else if (URI.equals(type)) {
            type = URI;
        }

        validateTemplate(template, type);
        validateResources(type);

        this.type = type;
    }

    /**
     * Throws if the template is null or empty for any type but id (null counts as mixed), or if a
     * non-null template lacks {id}; a null template therefore passes only for type id.
     */
    private void validateTemplate(String template, String type)
    {
        if ((!ID.equals(effectiveType(type))) && ((template == null) || (template.length() == 0))) {
            throw new IllegalArgumentException("template may not be null if type is not 'id'");
        }
        if ((template != null) && (template.indexOf(RESOURCE_ID_TEMPLATE) < 0)) {
            throw new IllegalArgumentException("template must include the substring '{id}'");
        }
    }

    // a missing type is treated as 'mixed'
    private String effectiveType(String type)
    {
        return (type == null)
            ? MIXED
            : type;
    }

    @XmlAttribute
    @JsonProperty
    public String getTemplate() {
        // Compared by value, so an unset template reads as null after serialization too.
        return NO_TEMPLATE.equals(template) ? null : template;
    }

    /**
     * Validates against the current type, so a null template is accepted only once the type is id,
     * and toUri then treats it like an unset template.
     */
    public void setTemplate(String template) 
    {
        validateTemplate(template, type);
        this.template = template;
    }

    /**
     * Returns a new list with one URI per stored resource, in the same order; an unknown type at
     * version 1 makes it throw IllegalStateException.
     */
    public List<String> uris()
    {
        List<String> uris = new ArrayList<>();
        for (String resource : resources) {
            uris.add(toUri(resource));
        }
        return uris;
    }

    //
    // map a resource record to its corresponding uri (as appropriate for its type).
    //
    private String toUri(String value)
    {
        final String type = effectiveType(this.type);
        // With no template an id stands for itself.
        final String template = getTemplate() == null ? RESOURCE_ID_TEMPLATE : this.template;
        // With template /files/{id}, the id abc becomes /files/abc; every occurrence of {id} is
        // replaced.
        if (type.equals(ID)) {
            return template.replace(RESOURCE_ID_TEMPLATE, value);
        }
        else if (type.equals(URI)) {
            return value;
        }
        else if (type.equals(MIXED)) {
            // An entry with no slash is taken as an id and filled into the template, while one
            // with a slash, such as /files/abc, is already a URI and is returned unchanged.
            if ((value != null) && (value.indexOf('/') < 0)) {
                return template.replace(RESOURCE_ID_TEMPLATE, value);
            }
            else {
                return value;
            }
        }
        // an unknown type is rejected when version is 1;
        // later versions treat it as mixed
        else {
            if (version == RESOURCESELECTION_VERSION_1) {
                // throwTypeStateException always throws, so at version 1 control never reaches the
                // mixed handling below.
                throwTypeStateException();
            }
            //
            // same as 'mixed'
            //
            if ((value != null) && (value.indexOf('/') < 0)) {
                return template.replace(RESOURCE_ID_TEMPLATE, value);
            }
            else {
                return value;
            }
        }
    }  // toUri

    @XmlElementWrapper(name = "resources")
    @XmlElement(name = "id")
    @JsonProperty
    public List<String> getResources() {
        return resources;
    }

    /**
     * Checks every argument before adding any, so one bad entry throws IllegalArgumentException
     * and leaves the list unchanged. Duplicates are kept, and the method returns this for
     * chaining.
     */
    public ResourceSelection addResources(String... resources) {
        for (String res : resources)  {
            validateResource(res, this.type);
        }

        for (String res : resources) {
            this.resources.add(res);
        }

        return this;
    }

    /**
     * Clear the resources.
     */
    public void clear() {
        resources.clear();
    }

    /**
     * Return the number of resources in the selection.
     */
    public int size() {
        return resources.size();
    }

    private void validateResources(String forType)
    {
        for (String resource : resources) {
            validateResource(resource, forType);
        }
    }

    /**
     * Null or empty entries are always rejected. A uri entry must contain a slash and an id entry
     * must not, while mixed, or a null type, takes either form.
     */
    private void validateResource(String resource, String forType)
    {
        if ((resource == null) || (resource.length() == 0)) {
            throw new IllegalArgumentException("resource may not be null or empty");
        }

        if (URI.equals(effectiveType(forType)) && (resource.indexOf('/') < 0)) {
            throw new IllegalArgumentException("resource must contain '/' when type is uri.");
        }

        if (ID.equals(effectiveType(forType)) && (resource.indexOf('/') >= 0)) {
            throw new IllegalArgumentException("resource may not contain '/' when type is id.");
        }
    }

    /**
     * Refills the same final list rather than replacing it; a null argument just leaves it empty.
     */
    public void setResources(List<String> resources) {
        this.resources.clear();
        if (resources != null) {
            this.resources.addAll(resources);
        }
    }

    @XmlAttribute
    @JsonProperty
    public String getId() {
        return id;
    }

    /**
     * A null or empty id throws IllegalArgumentException with no message.
     */
    public void setId(String id) {
        if ((id == null) || (id.length() == 0)) {
            throw new IllegalArgumentException();
        }
        this.id = id;
    }

    @XmlAttribute
    @JsonProperty
    public int getVersion()
    {
        return version;
    }

    /**
     * The new version is stored first. If it is 1 while the type is neither null nor one of the
     * three known values, the previous version is restored before the IllegalStateException, so
     * the object is left unchanged. For example, with type folder at version 2, setVersion(1)
     * throws and the version stays 2.
     */
    public void setVersion(int version)
    {
        if (version <= 0) {
            throw new IllegalArgumentException("version must be > 0");
        }
        //
        // type state is ok when:
        //   * version is > 1
        //   * type is null (it's ok to clear it)
        //   * type is mixed, id or uri
        //
        final int previous = this.version;
        this.version = version;

        if (type == null)
            return;

        if (type.equals(MIXED) || type.equals(ID) || type.equals(URI))
            return;

        if (version == RESOURCESELECTION_VERSION_1) {
            this.version = previous;
            throwTypeStateException();
        }

    } //setVersion

    private void throwTypeStateException()
    {
        // Always throws; the message quotes the current type.
        throw new IllegalStateException("type value '" + type + "' is not one of '" + MIXED + "', '" + URI + "', or '" + ID + "'");
    }

    @XmlElementWrapper(name = "links")
    @XmlElement(name = "link")
    @JsonProperty
    public List<Link> getLinks() {
        return links;
    }

    /**
     * Creates the list on first use, so getLinks returns null until a link is added or setLinks is
     * called.
     */
    public void addLink(Link link) {
        if (links == null) {
            links = new ArrayList<>();
        }
        links.add(link);
    }

    public void setLinks(List<Link> links) {
        this.links = links;
    }

    @Override
    public int hashCode() {
        // Folds each field into hash = 73 * hash + part, starting from 5, with null counting as 0;
        // it covers the same fields that equals compares.
        int hash = 5;
        hash = 73 * hash + hashCode(id);
        hash = 73 * hash + hashCode(type);
        hash = 73 * hash + hashCode(template);
        hash = 73 * hash + hashCode(resources);
        hash = 73 * hash + hashCode(links);
        hash = 73 * hash + version;
        return hash;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // Requires an exact class match, so an instance of a subclass never equals a plain
        // ResourceSelection.
        if (obj.getClass() != getClass()) {
            return false;
        }
        final ResourceSelection rhs = (ResourceSelection) obj;
        return equals(id, rhs.id)
            && equals(type, rhs.type)
            && equals(template, rhs.template)
            && equals(resources, rhs.resources)
            && equals(links, rhs.links)
            && version == rhs.version;
    }

    private static boolean equals(final Object a, final Object b) {
        // Null-safe equality: two nulls are equal, and null never equals a non-null value.
        return (a == b) || (a != null && a.equals(b));
    }

    private static int hashCode(final Object o) {
        return (o != null) ? o.hashCode() : 0;
    }

    @Override
    public String toString() {
        // Prints the effective type, so a null type shows as mixed, and the raw template field, so
        // an unset template shows as {{{id}}}.
        return "ResourceSelection(V" + version + "): " + id + " type:" + effectiveType(type)
            + " template: " + template
            + " resources: " + resources
            + " links: " + links;
    }
}
