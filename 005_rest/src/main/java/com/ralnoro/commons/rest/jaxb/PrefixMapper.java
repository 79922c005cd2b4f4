package com.ralnoro.commons.rest.jaxb;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.glassfish.jaxb.runtime.marshaller.NamespacePrefixMapper;

/**
 * Maps provided XML namespaces to provided prefixes.
 * Not thread safe! 
 */
public class PrefixMapper extends NamespacePrefixMapper {

	// Maps namespace URI to predefined prefix
	final private Map<String, String> uriToPrefixMapping = new HashMap<String, String>();

	/**
	 * Set mapping between namespace URI's and prefixes. 
	 * Specified as {@code prefix|uri} strings.
	 */
	public void setMappings(final String[] mappings) {
		if (mappings == null)
			throw new IllegalArgumentException("mappings may not be null");
		for (String mapping : mappings) {
			// The '|' is escaped because split takes a regex. Trailing empty parts are dropped, so
			// "p|" gives one part and is rejected, while "|uri" gives an empty prefix and is
			// accepted.
			String[] parts = mapping.split("\\|");
			if (parts.length != 2)
				throw new IllegalArgumentException(String.format("mapping %s is not in 'prefix|URI' format", mapping));
			final String prefix = parts[0];
			final String uri = parts[1];
			// A later mapping for the same URI replaces the earlier one. Repeated calls add to the
			// map and never clear it.
			uriToPrefixMapping.put(uri, prefix);
		}
	}

	/**
	 * Return namespace uris
	 */
	@Override
	public String[] getPreDeclaredNamespaceUris() {
		String[] supers = super.getPreDeclaredNamespaceUris();
		List<String> result = new ArrayList<String>();
		// Superclass URIs come first, then the mapped URIs in HashMap order.
		result.addAll(Arrays.asList(supers));
		result.addAll(uriToPrefixMapping.keySet());
		return result.toArray(new String[result.size()]);
	}

	@Override
	public String getPreferredPrefix(String namespaceUri, String suggestion, boolean requirePrefix) {
		String prefix = uriToPrefixMapping.get(namespaceUri);
		// Override default behavior in JAXB marshaller.
		if (prefix != null) 
			return prefix;
		// Unmapped namespaces get an empty prefix whatever the suggestion or requirePrefix.
		return ""; // No prefix 
	}

}
