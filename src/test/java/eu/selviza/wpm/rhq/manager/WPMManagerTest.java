package eu.selviza.wpm.rhq.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.rhq.core.domain.measurement.DataType;
import org.rhq.core.domain.measurement.MeasurementScheduleRequest;

/**
 * The lookup rules of WPMManager, on data files written in a temporary wpm.data.dir.
 */
public class WPMManagerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * The shared singleton can serve every test because the data directory is read from the system
	 * property at each lookup.
	 */
	private final WPMManager manager = WPMManager.getOrCreateWPMManager();
	/**
	 * The request's name, bytesReceived, is the metric name used in every key.
	 */
	private final MeasurementScheduleRequest bytesReceived = new MeasurementScheduleRequest(1, "bytesReceived", 60000, true, DataType.MEASUREMENT);

	@Before
	public void setDataDir() {
		// TemporaryFolder gives each test a new root, so the property is set again each time.
		System.setProperty("wpm.data.dir", folder.getRoot().getPath());
	}

	private void write(String text) throws Exception {
		// Replaces any earlier contents of the file.
		Files.write(new File(folder.getRoot(), "192.168.0.18.properties").toPath(), text.getBytes("ISO-8859-1"));
	}

	@Test
	public void missingFileOrKeyGivesNull() throws Exception {
		// No file has been written yet, so both lookups give null.
		assertNull(manager.getPlatformMeasurementDataNumeric("192.168.0.18", bytesReceived));
		assertNull(manager.getServiceMeasurementDataNumeric("192.168.0.18", "en1", bytesReceived));
		write("cpuUsage=3\n");
		// The file now exists but holds only cpuUsage.
		assertNull(manager.getPlatformMeasurementDataNumeric("192.168.0.18", bytesReceived));
		assertNull(manager.getServiceMeasurementDataNumeric("192.168.0.18", "en1", bytesReceived));
	}

	@Test
	public void platformMetricIsKeyedByNameAndServiceMetricByComponentAndName() throws Exception {
		write("bytesReceived=1\nen1.bytesReceived=2\n");
		assertEquals(1.0, manager.getPlatformMeasurementDataNumeric("192.168.0.18", bytesReceived).getValue(), 0);
		assertEquals(2.0, manager.getServiceMeasurementDataNumeric("192.168.0.18", "en1", bytesReceived).getValue(), 0);
		// The file has no key en0.bytesReceived.
		assertNull(manager.getServiceMeasurementDataNumeric("192.168.0.18", "en0", bytesReceived));
		// No file exists for 192.168.0.35.
		assertNull(manager.getPlatformMeasurementDataNumeric("192.168.0.35", bytesReceived));
	}

	@Test
	public void newValuesShowAtTheNextLookup() throws Exception {
		write("bytesReceived=1\n");
		assertEquals(1.0, manager.getPlatformMeasurementDataNumeric("192.168.0.18", bytesReceived).getValue(), 0);
		// The same manager gives the rewritten value, so nothing from the earlier read is kept.
		write("bytesReceived=5\n");
		assertEquals(5.0, manager.getPlatformMeasurementDataNumeric("192.168.0.18", bytesReceived).getValue(), 0);
	}
}
