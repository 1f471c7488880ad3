package eu.selviza.wpm.rhq.manager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.rhq.core.domain.measurement.MeasurementDataNumeric;
import org.rhq.core.domain.measurement.MeasurementScheduleRequest;

/**
 * Looks metric values up in the WPM data: one file <platformKey>.properties per platform, in the
 * directory named by the system property wpm.data.dir (default wpm). A platform metric's key is the
 * metric name; a service metric's key is <componentKey>.<metric name>.
 */
public class WPMManager {

	private static WPMManager manager;

	/**
	 * Returns the one manager shared by all components, created on the first call.
	 */
	public static synchronized WPMManager getOrCreateWPMManager() {
		if(manager == null)
			manager = new WPMManager();
		return manager;
	}

	public MeasurementDataNumeric getPlatformMeasurementDataNumeric(String platformKey, MeasurementScheduleRequest req) throws IOException {
		return getMeasurementDataNumeric(platformKey, req.getName(), req);
	}

	public MeasurementDataNumeric getServiceMeasurementDataNumeric(String platformKey, String componentKey, MeasurementScheduleRequest req) throws IOException {
		return getMeasurementDataNumeric(platformKey, componentKey + "." + req.getName(), req);
	}

	/**
	 * The file is read at each lookup, so new values show at the next collection. A missing file
	 * or key gives null.
	 */
	private MeasurementDataNumeric getMeasurementDataNumeric(String platformKey, String key, MeasurementScheduleRequest req) throws IOException {
		File file = new File(System.getProperty("wpm.data.dir", "wpm"), platformKey + ".properties");
		if(!file.isFile())
			return null;

		Properties values = new Properties();
		try(InputStream in = new FileInputStream(file)) {
			values.load(in);
		}
		String value = values.getProperty(key);
		if(value == null)
			return null;
		return new MeasurementDataNumeric(req, Double.valueOf(value.trim()));
	}
}
