/*
 * Acts as the RHQ resource component for a WPM platform, the parent of the network adapter
 * resources, and also as a plugin lifecycle listener. start stores the resource context. getValues
 * reads the platform's resource key and fetches one numeric value per requested schedule from the
 * shared WPMManager, dropping null results. getKey exposes the same key to child components, which
 * pair it with their own key when they query the manager.
 */
package eu.selviza.wpm.rhq.platform;

import eu.selviza.wpm.rhq.manager.WPMManager;

import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.rhq.core.domain.configuration.Configuration;
import org.rhq.core.domain.measurement.AvailabilityType;
import org.rhq.core.domain.measurement.MeasurementDataNumeric;
import org.rhq.core.domain.measurement.MeasurementReport;
import org.rhq.core.domain.measurement.MeasurementScheduleRequest;
import org.rhq.core.pluginapi.configuration.ConfigurationFacet;
import org.rhq.core.pluginapi.configuration.ConfigurationUpdateReport;
import org.rhq.core.pluginapi.inventory.CreateChildResourceFacet;
import org.rhq.core.pluginapi.inventory.CreateResourceReport;
import org.rhq.core.pluginapi.inventory.DeleteResourceFacet;
import org.rhq.core.pluginapi.inventory.InvalidPluginConfigurationException;
import org.rhq.core.pluginapi.inventory.ResourceComponent;
import org.rhq.core.pluginapi.inventory.ResourceContext;
import org.rhq.core.pluginapi.measurement.MeasurementFacet;
import org.rhq.core.pluginapi.operation.OperationContext;
import org.rhq.core.pluginapi.operation.OperationFacet;
import org.rhq.core.pluginapi.operation.OperationResult;
import org.rhq.core.pluginapi.plugin.PluginContext;
import org.rhq.core.pluginapi.plugin.PluginLifecycleListener;
import org.rhq.core.pluginapi.support.SnapshotReportRequest;
import org.rhq.core.pluginapi.support.SnapshotReportResults;
import org.rhq.core.pluginapi.support.SupportFacet;

public class WPMPlatformComponent implements ResourceComponent<WPMPlatformComponent>, MeasurementFacet, OperationFacet, ConfigurationFacet, CreateChildResourceFacet, DeleteResourceFacet, PluginLifecycleListener, SupportFacet {
	
	private final Log log = LogFactory.getLog(this.getClass());
	private static final int CHANGEME = 10;
	/**
	 * Raw ResourceContext assigned in start; both getValues and getKey read it, so calling either
	 * before start throws a NullPointerException.
	 */
	private ResourceContext context;
	
	@Override
	public void initialize(PluginContext context) throws Exception {}
	
	@Override
	public void shutdown() {}
	
	@Override
	public AvailabilityType getAvailability() {
		// Always UP, with no check against the platform.
		return AvailabilityType.UP;
	}

	@Override
	public void start(ResourceContext context) throws InvalidPluginConfigurationException, Exception {
		this.context = context;
		context.getPluginConfiguration();
	}

	@Override
	public void stop() {
	}

	@Override
	public void getValues(MeasurementReport report, Set<MeasurementScheduleRequest> metrics) throws Exception {

		WPMManager manager = WPMManager.getOrCreateWPMManager();
		// The key assigned by WPMPlatformDiscovery, which is one of the platform keys from
		// Registry.
		String platformKey = context.getResourceKey();
		
		for(MeasurementScheduleRequest req : metrics) {
			// Only the platform key is passed, unlike the adapter component, which also passes its
			// own key to the service lookup.
			MeasurementDataNumeric res = manager.getPlatformMeasurementDataNumeric(platformKey, req);
			// Null results are skipped so that unanswered schedules produce no data point.
			if(res != null)
				report.addData(res);
		}
	}
	
	public void startOperationFacet(OperationContext context) {}

	@Override
	public OperationResult invokeOperation(String name, Configuration params) throws Exception {
		OperationResult res = new OperationResult();
		if("dummyOperation".equals(name)) {	}
		return res;
	}

	@Override
	public Configuration loadResourceConfiguration() {
		return null;
	}

	@Override
	public void updateResourceConfiguration(ConfigurationUpdateReport report) {}

	@Override
	public CreateResourceReport createResource(CreateResourceReport report) {
		return null;
	}

	@Override
	public void deleteResource() throws Exception {}

	@Override
	public SnapshotReportResults getSnapshotReport(SnapshotReportRequest request) throws Exception {
		return null;
	}
	
	/**
	 * Called by NetworkAdapterComponent.getValues on its parent, so it depends on start having run
	 * on this component.
	 */
	public String getKey() {
		return context.getResourceKey();
	}
}
