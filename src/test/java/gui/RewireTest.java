/*
 * Drives the Rewire dialog through SimTest: Generate needs a name and a password and gives the
 * same 26 records for the same pair, Save writes them to a file, F7 loads that file into the
 * simulator and F8 goes back to the earlier wiring, seen through a fixed encryption.
 */
package gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import kl7.BoxMode;

/**
 * Rewire button: a new wiring saved, then loaded with F7.
 */
class RewireTest extends SimTest {

	@Test
	void generatedWiringLoadsWithF7AndChangesTheCiphertext() throws Exception {
		KL7Rewire rw = get(sim, "reWire");
		JTextArea records = get(rw, "records");
		onEdt(() -> button(get(sim, "layer3"), "Rewire").doClick());
		assertTrue(rw.isShowing());
		// later() is used because the click opens a modal message, which answer() then closes.
		later(() -> button(rw, "Generate").doClick());
		assertEquals("Give a name and a password.", answer());
		String first = fromEdt(() -> {
			((JTextField) get(rw, "name")).setText("Field wiring");
			((JPasswordField) get(rw, "password")).setText("pinboard");
			button(rw, "Generate").doClick();
			return records.getText();
		});
		assertEquals(26, first.split("\n").length);
		onEdt(() -> button(rw, "Generate").doClick());
		assertEquals(first, records.getText());

		File f = File.createTempFile("kl7wire", ".txt");
		// Save opens a file chooser; await waits until choose() has approved f and the click has
		// returned.
		CountDownLatch saved = later(() -> button(rw, "Save").doClick());
		choose(f);
		await(saved);
		assertEquals(first, Files.readString(f.toPath()));

		String before = encryptingCopy();
		later(() -> keyEvent(KeyEvent.KEY_PRESSED, KeyEvent.VK_F7, KeyEvent.CHAR_UNDEFINED, 0));
		choose(f);
		assertTrue(answer().contains("loaded successfully"));
		assertTrue(sim.getTitle().contains("Field wiring"));
		assertNotEquals(before, encryptingCopy());
		// F8 brings up a message that answer() closes; after it, the ciphertext matches the one
		// from before F7.
		later(() -> keyEvent(KeyEvent.KEY_PRESSED, KeyEvent.VK_F8, KeyEvent.CHAR_UNDEFINED, 0));
		answer();
		assertEquals(before, encryptingCopy());
	}

	/**
	 * The same text under the same key, on the machine as wired now; the machine itself is not
	 * stepped.
	 */
	String encryptingCopy() throws Exception {
		kl7.SavedState st = new kl7.SavedState(box());
		st.saveState();
		// saveState comes first, so restoreState also puts back the message key and the mode
		// changed here.
		box().setMsgKey("AAAAAAA");
		box().setBoxMode(BoxMode.E);
		String c = box().encryptString("THE SAME TEXT");
		st.restoreState();
		return c;
	}
}
