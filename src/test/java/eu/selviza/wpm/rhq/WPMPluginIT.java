/*
 * Starts the plug-in container once for the whole class as a child process, writes two platform
 * data files into a temporary directory passed in as wpm.data.dir, and drives the container by
 * writing commands to its input and reading its output. Each command is followed by readToPrompt,
 * which keeps input and output in step. All tests share that one process and the resources found
 * by the "disc all" sent during setup. The tests then check the loaded types, the discovered
 * platforms and adapters, the collected values and the availability against the text of each
 * reply.
 */
package eu.selviza.wpm.rhq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The plug-in's work through RHQ's real plug-in container: StandaloneContainer started as the README starts it,
 * in target/container with the packaged plug-in jar, on data files written here, and fed typed commands.
 */
public class WPMPluginIT {

	/**
	 * Matches a prompt such as "[3]:10001 > ": a bracketed number, a colon, a number that may be
	 * negative, then " > " at the very end of the text read so far.
	 */
	private static final Pattern PROMPT = Pattern.compile("\\[\\d+\\]:-?\\d+ > $");
	private static Process container;
	private static Reader out;
	private static Writer in;
	/**
	 * Everything the container printed before its first prompt, kept so loadsPluginWithBothTypes
	 * can look for the plug-in load message.
	 */
	private static String loading;

	@BeforeClass
	public static void startContainer() throws Exception {
		File data = Files.createTempDirectory("wpm").toFile();
		// Platform .18 has both platform metrics and both en1 metrics, while .35 lacks memoryUsage
		// and en1.bytesSent, so the tests can check what a missing key gives; ISO-8859-1 is the
		// encoding Properties.load reads from a stream.
		Files.write(new File(data, "192.168.0.18.properties").toPath(), "cpuUsage=42.5\nmemoryUsage=61\nen1.bytesReceived=1024\nen1.bytesSent=2048\n".getBytes("ISO-8859-1"));
		Files.write(new File(data, "192.168.0.35.properties").toPath(), "cpuUsage=7\nen1.bytesReceived=333\n".getBytes("ISO-8859-1"));

		File dir = new File("target/container");
		// Runs under the same Java as the tests, and passes the temporary data directory so the
		// plug-in reads the files written above.
		ProcessBuilder builder = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Dcom.sun.xml.bind.v2.bytecode.ClassTailor.noOptimize=true", "-Dwpm.data.dir=" + data.getAbsolutePath(),
				"-cp", "lib/*", "org.rhq.core.pc.StandaloneContainer");
		// Error output goes to a file rather than an unread pipe, so it cannot fill up and stall
		// the process; only standard output is parsed.
		builder.directory(dir).redirectError(new File(dir, "container.log"));
		container = builder.start();
		out = new InputStreamReader(container.getInputStream(), "UTF-8");
		in = new OutputStreamWriter(container.getOutputStream(), "UTF-8");
		loading = readToPrompt();
		// The discovery result is shared by every test, and its reply is dropped.
		send("disc all");
	}

	@AfterClass
	public static void stopContainer() throws Exception {
		in.write("quit\n");
		in.flush();
		// Gives quit up to 60 seconds to end the process; destroy then stops it if it is still
		// running.
		container.waitFor(60, TimeUnit.SECONDS);
		container.destroy();
	}

	/**
	 * Reads what the container prints up to its next prompt.
	 */
	private static String readToPrompt() throws Exception {
		StringBuilder text = new StringBuilder();
		Matcher prompt = PROMPT.matcher(text);
		// The matcher reads the growing builder, so reset rescans it after each character; reading
		// one character at a time consumes nothing past the prompt.
		while(!prompt.reset().find()) {
			int c = out.read();
			// End of stream before a prompt means the process exited, so the text read so far goes
			// into the failure message.
			if(c < 0)
				throw new AssertionError("the container ended:\n" + text);
			text.append((char) c);
		}
		return text.substring(0, prompt.start());
	}

	private static String send(String command) throws Exception {
		in.write(command + "\n");
		in.flush();
		return readToPrompt();
	}

	/**
	 * The id of the resource with this name under the resource named parentName.
	 */
	private static String id(String name, String parentName) throws Exception {
		String found = send("find r " + name);
		Matcher m = Pattern.compile("(-?\\d+): " + Pattern.quote(name) + " \\(parent= Resource\\[.*, name=" + Pattern.quote(parentName) + ",").matcher(found);
		assertTrue(found, m.find());
		return m.group(1);
	}

	private static String measure(String name, String parentName, String metrics) throws Exception {
		send("set res " + id(name, parentName));
		return send("m m " + metrics);
	}

	private static int count(String regex, String text) {
		// MULTILINE lets ^ and $ match at each line of a reply.
		Matcher m = Pattern.compile(regex, Pattern.MULTILINE).matcher(text);
		int n = 0;
		while(m.find())
			++n;
		return n;
	}

	@Test
	public void loadsPluginWithBothTypes() throws Exception {
		// A lifecycle listener that cannot be created or initialized stops the plug-in from loading.
		assertTrue(loading, loading.contains("Loaded plugin: WPM"));
		String types = send("find t *");
		assertTrue(types, types.contains("WPM Platform (WPM )"));
		assertTrue(types, types.contains("Network Adapter (WPM )"));
	}

	@Test
	public void discoversOnePlatformPerRegistryKey() throws Exception {
		String platforms = send("find rt WPM*");
		// Two platforms, one for each data file.
		assertEquals(platforms, 2, count("^-?\\d+: ", platforms));
		assertEquals(platforms, 1, count("^-?\\d+: 192\\.168\\.0\\.18 ", platforms));
		assertEquals(platforms, 1, count("^-?\\d+: 192\\.168\\.0\\.35 ", platforms));
	}

	@Test
	public void discoversThreeAdaptersUnderEachPlatform() throws Exception {
		for(String platform : new String[] { "192.168.0.18", "192.168.0.35" }) {
			String children = send("chi " + id(platform, "testplatform"));
			List<String> keys = new ArrayList<String>();
			// The backreference \1 requires an adapter's key and its name to be equal.
			Matcher m = Pattern.compile("type=\\{WPM\\}Network Adapter, key=(\\w+), name=\\1, parent=" + Pattern.quote(platform) + "\\]").matcher(children);
			while(m.find())
				keys.add(m.group(1));
			Collections.sort(keys);
			assertEquals(children, Arrays.asList("en0", "en1", "en2"), keys);
		}
	}

	@Test
	public void collectsPlatformMetricsFromItsOwnFile() throws Exception {
		String values = measure("192.168.0.18", "testplatform", "cpuUsage memoryUsage");
		assertTrue(values, values.contains("name=cpuUsage, value=42.5,"));
		assertTrue(values, values.contains("name=memoryUsage, value=61.0,"));
		values = measure("192.168.0.35", "testplatform", "cpuUsage memoryUsage");
		assertTrue(values, values.contains("name=cpuUsage, value=7.0,"));
		// The .35 file has no memoryUsage, so that metric must not appear in the reply.
		assertFalse(values, values.contains("memoryUsage"));
	}

	@Test
	public void collectsAdapterMetricsFromItsOwnPlatformsFile() throws Exception {
		String values = measure("en1", "192.168.0.18", "bytesReceived bytesSent");
		assertTrue(values, values.contains("name=bytesReceived, value=1024.0,"));
		assertTrue(values, values.contains("name=bytesSent, value=2048.0,"));
		values = measure("en1", "192.168.0.35", "bytesReceived bytesSent");
		assertTrue(values, values.contains("name=bytesReceived, value=333.0,"));
		assertFalse(values, values.contains("bytesSent"));
	}

	@Test
	public void reportsEveryResourceUp() throws Exception {
		String avail = send("avail");
		// Eight resources: two platforms plus three adapters under each.
		assertEquals(avail, 8, count("^(192\\.168\\.0\\.(18|35)|en[012])\\( -?\\d+ \\):UP$", avail));
	}
}
