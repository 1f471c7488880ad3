/*
 * Represents one network adapter of a WPM platform in the RHQ plugin API and reports its metrics.
 * The plugin container calls start first, which stores the resource context. getValues then reads
 * the adapter's own resource key from that context and the platform key from the parent
 * WPMPlatformComponent. It asks the shared WPMManager for one numeric value per requested
 * schedule, and requests for which the manager returns null are left out of the report.
 */
package eu.selviza.wpm.rhq.net;

import eu.selviza.wpm.rhq.manager.WPMManager;
import eu.selviza.wpm.rhq.platform.WPMPlatformComponent;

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
import org.rhq.core.pluginapi.support.SnapshotReportRequest;
import org.rhq.core.pluginapi.support.SnapshotReportResults;
import org.rhq.core.pluginapi.support.SupportFacet;

/**
 * The type parameter ties this component to a WPMPlatformComponent parent, which is what lets
 * getValues call getKey on the parent component.
 */
public class NetworkAdapterComponent implements ResourceComponent<WPMPlatformComponent>, MeasurementFacet, OperationFacet, ConfigurationFacet, CreateChildResourceFacet, DeleteResourceFacet, SupportFacet {

	private final Log log = LogFactory.getLog(this.getClass());
	/**
	 * Set only by start; getValues dereferences it, so collecting metrics before start would throw
	 * a NullPointerException.
	 */
	private ResourceContext<WPMPlatformComponent> context;
	
	@Override
	public AvailabilityType getAvailability() {
		// A constant answer with no probe of the adapter, so RHQ never sees this resource as down.
		return AvailabilityType.UP;
	}

	@Override
	public void start(ResourceContext<WPMPlatformComponent> context) throws InvalidPluginConfigurationException, Exception {
		this.context = context;
		context.getPluginConfiguration();
	}

	@Override
	public void stop() {
	}

	@Override
	public void getValues(MeasurementReport report, Set<MeasurementScheduleRequest> metrics) throws Exception {

		// Looked up through the static accessor on every collection instead of being kept in a
		// field, so each call works against whatever manager that accessor returns at that time.
		WPMManager manager = WPMManager.getOrCreateWPMManager();
		// NetworkAdapterDiscovery uses the adapter name as the resource key, so this is a name
		// such as en1.
		String componentKey = context.getResourceKey();
		// The parent's getKey returns the platform's resource key, so the manager gets the pair of
		// platform key and adapter name that identifies this adapter.
		String platformKey = context.getParentResourceComponent().getKey();
		
		for(MeasurementScheduleRequest req : metrics) {
			MeasurementDataNumeric res = manager.getServiceMeasurementDataNumeric(platformKey, componentKey, req);
			// Skipping nulls means a schedule the manager cannot answer simply has no value in
			// this cycle, rather than adding a null entry to the report.
			if(res != null)
				report.addData(res);
		}
		
		for(MeasurementScheduleRequest req : metrics) {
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
}
