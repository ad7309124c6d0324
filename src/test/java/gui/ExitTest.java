/*
 * Each test runs ExitProbe in a JVM of its own on the current classpath, naming a main class and a
 * button. It passes only if that JVM ends within 60 seconds with exit code 0; ExitProbe exits 3 if
 * the click did not end it. The probe's output goes to a temp file and comes back for checks on
 * window titles and text.
 */
package gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * The windows whose buttons end the program, each run in a JVM of its own.
 */
class ExitTest {

	static String run(String main, String button) throws Exception {
		File out = File.createTempFile("kl7probe", ".txt");
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				"gui.ExitProbe", main, button).redirectErrorStream(true).redirectOutput(out).start();
		try {
			// A false return means the child still runs after 60 seconds, and the test fails here.
			assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		} finally {
			// In finally, so a hung child never outlives the test.
			p.destroyForcibly();
		}
		String text = Files.readString(out.toPath());
		// The probe's output becomes the failure message.
		assertEquals(0, p.exitValue(), text);
		return text;
	}

	@Test
	void exitButtonQuitsTheSimulator() throws Exception {
		run("gui.KL7Sim", "Quit the Simulator");
	}

	@Test
	void outputWindowRunsOnItsOwnAndCloseExits() throws Exception {
		String out = run("gui.Kl7Clip", "Close");
		assertTrue(out.contains("title: KL-7 Clipboard text: THIS IS A NICE TEST "), out);
	}

	@Test
	void aboutWindowRunsOnItsOwnAndOkExits() throws Exception {
		String out = run("gui.Kl7Info", "OK");
		assertTrue(out.contains("title: About KL-7"), out);
	}
}
