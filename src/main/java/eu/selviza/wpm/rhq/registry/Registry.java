/*
 * Supplies fixed inventory data through static methods: the platform keys, a CPU count per
 * platform, and per-platform lists of mount points, cache names and network adapter names. Each
 * call builds a new LinkedList, so a caller that changes a returned list does not affect later
 * calls. Only the CPU count depends on the key passed in; the list methods ignore platformKey.
 */
package eu.selviza.wpm.rhq.registry;

import java.util.LinkedList;
import java.util.List;

public class Registry {

	public static List<String> getWPMPlatforms() {
		List<String> keys = new LinkedList<String>();

		keys.add("192.168.0.18");
		keys.add("192.168.0.35");
		
		return keys;
	}

	/**
	 * Comparing from the constant side means a null or unknown key falls through to 0 instead of
	 * throwing.
	 */
	public static int getNumCpus(String platformKey) {
		if("192.168.0.18".equals(platformKey))
			return 4;
		else
		if("192.168.0.35".equals(platformKey))
			return 2;
		
		return 0;
	}
	
	public static List<String> getFileSystemsMountingPoints(String platformKey) {
		List<String> mountingPoints = new LinkedList<String>();
		mountingPoints.add("/");
		return mountingPoints;
	}

	public static List<String> getCacheNames(String platformKey) {
		List<String> names = new LinkedList<String>();
		names.add("SelviZa");
		return names;
	}

	/**
	 * Read by NetworkAdapterDiscovery; because this always returns three names, the discovery's
	 * fallback keys are never needed.
	 */
	public static List<String> getNetworkAdaptersNames(String platformKey) {
		
		List<String> names = new LinkedList<String>();
		names.add("en0");
		names.add("en1");
		names.add("en2");
		
		return names;
	}
}
