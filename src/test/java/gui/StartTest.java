/*
 * Writes a customization file into the working directory before any simulator opens, then checks
 * that a started KL7Sim takes its title, message key and wiring from it.
 */
package gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kl7.Box;

/**
 * Start with a kl7-custom.txt in the working directory.
 */
class StartTest extends SimTest {
	static final File custom = new File("kl7-custom.txt");

	@BeforeAll
	static void writeCustomization() throws Exception {
		String bits = "010011000111010101100110011100010110";
		// The A line gives contacts moved one place left with A appended, and the P line gives
		// contacts reversed.
		Files.write(custom.toPath(), List.of("T=Museum wiring", "A=" + KL7Rewire.contacts.substring(1) + "A", "01=" + bits,
				"P=" + new StringBuilder(KL7Rewire.contacts).reverse()));
	}

	@AfterAll
	static void removeCustomization() {
		custom.delete();
	}

	@Test
	void startAppliesTheCustomizationFile() throws Exception {
		assertTrue(sim.isShowing());
		assertEquals("KL-7 Simulator Museum wiring", sim.getTitle());
		assertEquals("XEGBVEQ", box().getMsgKey());
		Box plain = new Box();
		// A Box with the built-in wiring must encipher the same text differently.
		assertNotEquals(plain.encryptString("SAMETEXT"), box().encryptString("SAMETEXT"));
	}
}
