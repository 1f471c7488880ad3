/*
 * Finds the network adapters of one WPM platform for RHQ inventory. discoverResources takes the
 * parent platform's resource key, asks Registry for that platform's adapter names, and turns each
 * name into a discovered resource. If Registry returns no usable names, a fixed fallback set is
 * added instead, so the returned set is never empty.
 */
package eu.selviza.wpm.rhq.net;

import eu.selviza.wpm.rhq.platform.WPMPlatformComponent;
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

public class NetworkAdapterDiscovery implements ResourceDiscoveryComponent<WPMPlatformComponent>, ManualAddFacet<WPMPlatformComponent> {
	
	private final Log log = LogFactory.getLog(this.getClass());
	
	@Override
	public Set<DiscoveredResourceDetails> discoverResources(ResourceDiscoveryContext<WPMPlatformComponent> discoveryContext) throws Exception {

		Set<DiscoveredResourceDetails> result = new HashSet<DiscoveredResourceDetails>();
		DiscoveredResourceDetails detail = null;
		// This is the key WPMPlatformDiscovery gave the platform, the same value
		// WPMPlatformComponent.getKey returns later.
		String platformKey = discoveryContext.getParentResourceContext().getResourceKey();
		String NAName = null;
		List<String> NANames = Registry.getNetworkAdaptersNames(platformKey);
		
		if(NANames != null && !NANames.isEmpty()) {
			Iterator<String> itr = NANames.iterator();
			while(itr.hasNext()) {
				NAName = itr.next();
				// The name serves as both resource key and display name, with no version,
				// description, plugin configuration or process info; the key comes back to
				// NetworkAdapterComponent through getResourceKey.
				detail =  new DiscoveredResourceDetails(discoveryContext.getResourceType(), NAName, NAName, null, null, null, null);
				result.add(detail);
			}
		}
		
		// Only when the registry gave no names, numNAs = 3 adds keys en0, en1 and en2.
		int numNAs = result.isEmpty() ? 3 : 0;
		// With the Registry shown, three names are always returned, so numNAs is 0 and this loop
		// does not run.
		for(int i = 0; i < numNAs; ++i) {
			detail =  new DiscoveredResourceDetails(discoveryContext.getResourceType(), "en" + i, "en" + i, null, null, null, null);
			result.add(detail);
		}
		
		return result;
	}

	@Override
	public DiscoveredResourceDetails discoverResource(Configuration pluginConfiguration, ResourceDiscoveryContext<WPMPlatformComponent> context) throws InvalidPluginConfigurationException {
		return null;
	}

}
