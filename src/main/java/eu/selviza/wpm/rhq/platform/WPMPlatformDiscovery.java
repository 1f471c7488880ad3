/*
 * Discovers the WPM platforms for RHQ inventory, one resource per key listed by Registry. Each key
 * also serves as the resource name, and every platform gets the fixed description "Operating
 * System". A null or empty key list yields an empty set, because unlike adapter discovery there is
 * no fallback here.
 */
package eu.selviza.wpm.rhq.platform;

import eu.selviza.wpm.rhq.registry.Registry;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.rhq.core.domain.configuration.Configuration;
import org.rhq.core.pluginapi.inventory.DiscoveredResourceDetails;
import org.rhq.core.pluginapi.inventory.InvalidPluginConfigurationException;
import org.rhq.core.pluginapi.inventory.ManualAddFacet;
import org.rhq.core.pluginapi.inventory.ResourceDiscoveryComponent;
import org.rhq.core.pluginapi.inventory.ResourceDiscoveryContext;

/**
 * Raw interface types, so the discovery context carries no parent component type.
 */
public class WPMPlatformDiscovery implements ResourceDiscoveryComponent, ManualAddFacet {
	
	private final Log log = LogFactory.getLog(this.getClass());
	
	@Override
	public Set<DiscoveredResourceDetails> discoverResources(ResourceDiscoveryContext discoveryContext) throws Exception {

		Set<DiscoveredResourceDetails> result = new HashSet<DiscoveredResourceDetails>();
		DiscoveredResourceDetails detail = null;
		String key = null;
		
		List<String> platformsKeys = Registry.getWPMPlatforms();
		if(platformsKeys != null && !platformsKeys.isEmpty()) {
			Iterator<String> itr = platformsKeys.iterator();
			while(itr.hasNext()) {
				key = itr.next();
				// The key set here is the one later read through getResourceKey by
				// WPMPlatformComponent and by adapter discovery as the parent key.
				detail =  new DiscoveredResourceDetails(discoveryContext.getResourceType(), key, key, null, "Operating System", null, null);
				result.add(detail);
			}
		}
		return result;
	}

	@Override
	public DiscoveredResourceDetails discoverResource(Configuration pluginConfiguration, ResourceDiscoveryContext context) throws InvalidPluginConfigurationException {
		return null;
	}

}
