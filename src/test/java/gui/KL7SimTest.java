/*
 * Exercises the main window the way a user does, through the SimTest helpers for keys, clicks, the
 * printed tape, the live Box and the dialog answers. Each test drives the mode switch, keyboard,
 * soft keys, output and auto-typing windows, message key and rotor panels, counter, saved state,
 * customization, help and sound. Results are compared with the Box's own state or with a reference
 * Box set the same way, so the checks hold for any wiring the Box has.
 */
package gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import kl7.Box;
import kl7.BoxMode;
import kl7.Register;

/**
 * The jobs of the main window, each as a user does it.
 */
class KL7SimTest extends SimTest {

	@Test
	void modeSwitchStepsOnlyFromPToE() throws Exception {
		// Clicking right of the mode switch moves it from O to P without counting.
		click(get(sim, "lblModeRight"));
		assertEquals(BoxMode.P, box().getBoxMode());
		assertEquals(0, box().getCounter());
		// The step from P to E counts once, shown as "0001".
		key(KeyEvent.VK_RIGHT);
		assertEquals(BoxMode.E, box().getBoxMode());
		assertEquals("0001", ((JTextField) get(sim, "counterDisp")).getText());
		key(KeyEvent.VK_RIGHT);
		assertEquals(BoxMode.D, box().getBoxMode());
		click(get(sim, "lblModeLeft"));
		key(KeyEvent.VK_LEFT);
		key(KeyEvent.VK_LEFT);
		assertEquals(BoxMode.O, box().getBoxMode());
		// The counter ends at 2 after the round E, D and back through P to O.
		assertEquals(2, box().getCounter());
	}

	@Test
	void plaintextPrintsLettersAndFiguresOnTheTopRow() throws Exception {
		key(KeyEvent.VK_RIGHT);
		// with the sound on, a key let go while its sound plays does not come back under the next
		AbstractButton snd = get(sim, "btnSoundToggle");
		onEdt(snd::doClick);
		// Q goes down, and 40 ms later Q is let go while W is pressed and held for 700 ms while
		// the sound plays.
		onEdt(() -> keyEvent(KeyEvent.KEY_PRESSED, KeyEvent.VK_Q, 'q', 0));
		Thread.sleep(40);
		onEdt(() -> {
			keyEvent(KeyEvent.KEY_RELEASED, KeyEvent.VK_Q, 'q', 0);
			keyEvent(KeyEvent.KEY_PRESSED, KeyEvent.VK_W, 'w', 0);
		});
		Thread.sleep(700);
		onEdt(() -> keyEvent(KeyEvent.KEY_RELEASED, KeyEvent.VK_W, 'w', 0));
		Thread.sleep(600);
		onEdt(snd::doClick);
		// Whatever W printed is removed, so this checks that Q printed only once.
		assertEquals("Q", tape().replace("W", ""));
		onEdt(() -> sim.clearOutputTape());
		type("ab c");
		key(KeyEvent.VK_UP);
		click(softKey('Q'));
		click(softKey('P'));
		type("7");
		key(KeyEvent.VK_DOWN);
		type("d");
		// After UP (figures), soft keys Q and P print 1 and 0 and the typed 7 stays 7; DOWN
		// returns to letters for D.
		assertEquals("AB C107D", tape());
		// Shift alone switches the register to figures and shows the FIG lamp.
		onEdt(() -> keyEvent(KeyEvent.KEY_PRESSED, KeyEvent.VK_SHIFT, KeyEvent.CHAR_UNDEFINED, KeyEvent.SHIFT_DOWN_MASK));
		assertEquals(Register.FIG, box().getReg());
		assertTrue(((JLabel) get(sim, "FIG_lamp")).isVisible());
	}

	@Test
	void encryptPrintsFiveLetterGroupsAndCounts() throws Exception {
		key(KeyEvent.VK_RIGHT);
		key(KeyEvent.VK_RIGHT);
		type("attackatdawn");
		// The tape starts with a space before the groups; the counter reads 13, one for entering E
		// plus 12 letters.
		assertEquals(" " + encryptingBox().encryptString("ATTACKATDAWN"), tape());
		assertEquals(13, box().getCounter());
	}

	@Test
	void decryptRestoresDigitsAndSpaces() throws Exception {
		String cipher = encryptingBox().encryptString("HELLO 1945");
		key(KeyEvent.VK_RIGHT);
		key(KeyEvent.VK_RIGHT);
		key(KeyEvent.VK_RIGHT);
		// Typed without the group spaces, the decryption still gives back the space and the
		// digits.
		type(cipher.replace(" ", ""));
		assertEquals(" HELLO 1945", tape());
	}

	@Test
	void softKeysTypeAndRepeatWhileHeld() throws Exception {
		key(KeyEvent.VK_RIGHT);
		click(softKey('A'));
		assertEquals("A", tape());
		// RPT latched, B held: it repeats until let go
		mouse(softKey('~'), MouseEvent.MOUSE_PRESSED);
		mouse(softKey('B'), MouseEvent.MOUSE_PRESSED);
		waitFor(() -> sim.getOutputText().endsWith("BBB"));
		mouse(softKey('B'), MouseEvent.MOUSE_RELEASED);
		String held = tape();
		// After release the tape must not grow for 700 ms.
		Thread.sleep(700);
		assertEquals(held, tape());
		// a held keyboard key repeats the same way
		onEdt(() -> keyEvent(KeyEvent.KEY_PRESSED, KeyEvent.VK_C, 'c', 0));
		waitFor(() -> sim.getOutputText().endsWith("CCC"));
		onEdt(() -> keyEvent(KeyEvent.KEY_RELEASED, KeyEvent.VK_C, 'c', 0));
		// F3 turns RPT off: a held key prints once
		later(() -> keyEvent(KeyEvent.KEY_PRESSED, KeyEvent.VK_F3, KeyEvent.CHAR_UNDEFINED, 0));
		assertEquals("RPT functionality now disabled.", answer());
		onEdt(() -> keyEvent(KeyEvent.KEY_PRESSED, KeyEvent.VK_D, 'd', 0));
		Thread.sleep(700);
		// With RPT off, D held 700 ms prints once, right after the C's.
		assertTrue(tape().endsWith("CD"));
	}

	@Test
	void outputWindowCopiesSavesAndClears() throws Exception {
		key(KeyEvent.VK_RIGHT);
		String text = "the quick brown fox jumps over the lazy dog and then again over the dog";
		type(text);
		key(KeyEvent.VK_F5);
		Kl7Clip klp = get(sim, "klp");
		assertTrue(klp.isShowing());
		onEdt(() -> button(klp, "To Clipboard").doClick());
		assertEquals(text.toUpperCase(), Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
		File f = File.createTempFile("kl7out", ".txt");
		CountDownLatch saved = later(() -> button(klp, "Save to File").doClick());
		choose(f);
		await(saved);
		List<String> lines = Files.readAllLines(f.toPath());
		assertEquals(2, lines.size());
		// The 71-character text splits into two lines of at most 61, and joining them loses no
		// character.
		assertTrue(lines.get(0).length() <= 61);
		assertEquals(text.toUpperCase(), String.join("", lines));
		onEdt(() -> button(klp, "Clear").doClick());
		assertEquals("", tape());
		assertEquals("", find(klp, JTextArea.class, a -> true).getText());
		// Backspace in the main window clears the tape too
		type("x");
		// A backspace typed in the main window clears the tape and leaves no output text.
		onEdt(() -> keyEvent(KeyEvent.KEY_TYPED, KeyEvent.VK_UNDEFINED, '\b', 0));
		assertEquals("", tape());
		assertNull(sim.getOutputText());
	}

	@Test
	void autoTypingFastEnciphersAndDeciphersAndEscapeAborts() throws Exception {
		Kl7AutoType kat = get(sim, "kat");
		JTextArea text = find(kat, JTextArea.class, a -> true);
		key(KeyEvent.VK_RIGHT);
		key(KeyEvent.VK_RIGHT);
		click(get(sim, "clipBoardLabel"));
		assertTrue(kat.isShowing());
		onEdt(() -> {
			text.setText("meet me at 10");
			// Speed index 2 is the fast run; index 1 below is Normal.
			find(kat, JComboBox.class, c -> true).setSelectedIndex(2);
			button(kat, "Start").doClick();
		});
		String cipher = encryptingBox().encryptString("MEET ME AT 10");
		// The auto-typed cipher matches the reference Box, leading space included.
		assertEquals(" " + cipher, tape());
		// back to letters and the message key the machine started with, then decrypt
		key(KeyEvent.VK_LEFT);
		key(KeyEvent.VK_DOWN);
		click(get(sim, "msgKeyLabel"));
		MsgKeySet mkset = get(sim, "mkset");
		onEdt(() -> {
			find(mkset, JTextField.class, t -> true).setText("XEGBVEQ");
			button(mkset, "Set from string: ").doClick();
		});
		key(KeyEvent.VK_RIGHT);
		key(KeyEvent.VK_RIGHT);
		onEdt(() -> sim.clearOutputTape());
		key(KeyEvent.VK_F6);
		onEdt(() -> {
			text.setText(cipher);
			button(kat, "Start").doClick();
		});
		assertEquals("MEET ME AT 10", tape());
		// a Normal run in P, aborted with Escape after its first letter
		key(KeyEvent.VK_LEFT);
		key(KeyEvent.VK_LEFT);
		key(KeyEvent.VK_DOWN);
		onEdt(() -> sim.clearOutputTape());
		key(KeyEvent.VK_F6);
		onEdt(() -> {
			text.setText("ABCDEFGHIJKLMNOP");
			find(kat, JComboBox.class, c -> true).setSelectedIndex(1);
			button(kat, "Start").doClick();
		});
		// Escape comes only once the first letter is on the tape.
		waitFor(() -> sim.getOutputText() != null);
		key(KeyEvent.VK_ESCAPE);
		Thread.sleep(1000);
		String aborted = tape();
		Thread.sleep(600);
		assertEquals(aborted, tape());
		// The tape must stop growing and stay under 8 of the 16 letters.
		assertTrue(aborted.length() < 8, aborted);
	}

	@Test
	void messageKeyWindowSetsFromStringAndRefusesMalformed() throws Exception {
		click(get(sim, "msgKeyLabel"));
		MsgKeySet mkset = get(sim, "mkset");
		// The message key window does not open in O; one step right to P opens it.
		assertFalse(mkset.isShowing());
		key(KeyEvent.VK_RIGHT);
		click(get(sim, "msgKeyLabel"));
		assertTrue(mkset.isShowing());
		JTextField field = find(mkset, JTextField.class, t -> true);
		AbstractButton fromString = button(mkset, "Set from string: ");
		onEdt(() -> {
			field.setText("AB+CDEFG");
			fromString.doClick();
		});
		// The box holds this key after the eight-character string is accepted.
		assertArrayEquals(new int[] { 0, 2, 3, 4, 5, 7, 8 }, box().getIntKey());
		assertFalse(mkset.isShowing());
		click(get(sim, "msgKeyLabel"));
		onEdt(() -> {
			field.setText("AB+CD");
			fromString.doClick();
		});
		assertTrue(mkset.isShowing());
		// The shorter string is refused: the window stays and the key is unchanged.
		assertArrayEquals(new int[] { 0, 2, 3, 4, 5, 7, 8 }, box().getIntKey());
		onEdt(() -> button(mkset, "Default").doClick());
		assertEquals("AAAAAAA", box().getMsgKey());
	}

	@Test
	void rotorPanelSetsTheCageAndRefusesADoubledRotor() throws Exception {
		key(KeyEvent.VK_F9);
		K4Panel panel = get(sim, "k4Panel");
		assertTrue(panel.isShowing());
		JComboBox<String>[] rotor = get(panel, "rotor");
		JComboBox<String>[] offset = get(panel, "offset");
		JComboBox<String>[] nring = get(panel, "nring");
		// In the default cage, slot 1 holds rotor E.
		assertEquals("E", fromEdt(rotor[0]::getSelectedItem));
		onEdt(() -> {
			rotor[0].setSelectedItem("C");
			offset[7].setSelectedItem("36");
			nring[6].setSelectedItem("11");
			button(panel, "Set").doClick();
		});
		assertFalse(panel.isShowing());
		assertEquals("C", box().getRotor(0));
		// Offset "36" comes back 0-based as 35.
		assertEquals(35, box().getRotorStart(7));
		assertEquals(11, box().getNRing(6));
		// A Key is rebuilt from the Box's 0-based readings plus one; a fresh Box set from it must
		// encipher the same, so the setting round-trips.
		Key key = new Key();
		for (int i = 0; i < 8; i++) {
			key.rotors[i] = box().getRotor(i);
			key.offsets[i] = box().getRotorStart(i) + 1;
		}
		for (int j = 0; j < 7; j++) {
			key.nrings[j] = box().getNRing(j);
			key.noffs[j] = box().getNRingPos(j) + 1;
		}
		key.setNewNRings(false);
		Box ref = new Box();
		ref.setBox(key);
		assertEquals(ref.encryptString("SAMETEXT"), box().encryptString("SAMETEXT"));

		click(get(sim, "panelPopupLabel"));
		assertEquals("C", fromEdt(rotor[0]::getSelectedItem));
		later(() -> {
			rotor[1].setSelectedItem("C");
			button(panel, "Set").doClick();
		});
		assertEquals("Rotor C is chosen twice.", answer());
		// After the refusal, slot 2 keeps rotor H.
		assertEquals("H", box().getRotor(1));
	}

	@Test
	void counterResetsWithF4AndTheMarkRightOfIt() throws Exception {
		key(KeyEvent.VK_RIGHT);
		key(KeyEvent.VK_RIGHT);
		type("abc");
		key(KeyEvent.VK_F4);
		// F4 zeroes the counter; the mark right of it does the same after "d".
		assertEquals("0000", ((JTextField) get(sim, "counterDisp")).getText());
		type("d");
		click(get(sim, "cntReset"));
		assertEquals(0, box().getCounter());
	}

	@Test
	void stateSavedWithEndComesBackWithHome() throws Exception {
		key(KeyEvent.VK_RIGHT);
		key(KeyEvent.VK_RIGHT);
		type("abc");
		String key = box().getMsgKey();
		later(() -> keyEvent(KeyEvent.KEY_PRESSED, KeyEvent.VK_END, KeyEvent.CHAR_UNDEFINED, 0));
		assertTrue(answer().startsWith("Saved machine state"));
		type("defgh");
		later(() -> keyEvent(KeyEvent.KEY_PRESSED, KeyEvent.VK_HOME, KeyEvent.CHAR_UNDEFINED, 0));
		assertTrue(answer().startsWith("Restored machine state"));
		assertEquals(key, box().getMsgKey());
		// At the save the counter was 4, one for entering E plus "abc"; the five letters typed
		// after it are undone.
		assertEquals(4, box().getCounter());
		// Ctrl+Enter saves as well
		new File("kl7-savedstate.dat").delete();
		later(() -> keyEvent(KeyEvent.KEY_PRESSED, KeyEvent.VK_ENTER, '\n', KeyEvent.CTRL_DOWN_MASK));
		assertTrue(answer().startsWith("Saved machine state"));
		assertTrue(new File("kl7-savedstate.dat").isFile());
	}

	@Test
	void customizationRefusesMalformedAndF8KeepsTheKeying() throws Exception {
		File bad = File.createTempFile("kl7bad", ".txt");
		// A rotor record of 3 contacts instead of 36 is refused, followed by a second dialog
		// saying the load failed.
		Files.write(bad.toPath(), List.of("T=Bad", "A=ABC"));
		later(() -> keyEvent(KeyEvent.KEY_PRESSED, KeyEvent.VK_F7, KeyEvent.CHAR_UNDEFINED, 0));
		choose(bad);
		assertTrue(answer().startsWith("Malformed record"));
		assertTrue(answer().contains("did not load successfully"));

		// a key with new notch rings, then a wiring loaded, then removed again
		Key key = new Key();
		String rotors = "MLKJIHGF";
		for (int i = 0; i < 8; i++) {
			key.rotors[i] = rotors.substring(i, i + 1);
			// Offsets 2, 5 up to 23, rings 3 to 9, positions 1, 6 up to 31.
			key.offsets[i] = 3 * i + 2;
		}
		for (int j = 0; j < 7; j++) {
			key.nrings[j] = j + 3;
			key.noffs[j] = 5 * j + 1;
		}
		Box b = new Box();
		onEdt(() -> {
			box().setBox(key);
			b.setBox(key);
		});
		File good = File.createTempFile("kl7good", ".txt");
		// Rotor M, in slot 1 of this key, gets the reversed contacts.
		Files.write(good.toPath(), List.of("T=Other", "M=" + new StringBuilder(KL7Rewire.contacts).reverse()));
		later(() -> keyEvent(KeyEvent.KEY_PRESSED, KeyEvent.VK_F7, KeyEvent.CHAR_UNDEFINED, 0));
		choose(good);
		assertTrue(answer().contains("loaded successfully"));
		assertTrue(sim.getTitle().contains("Other"));
		later(() -> keyEvent(KeyEvent.KEY_PRESSED, KeyEvent.VK_F8, KeyEvent.CHAR_UNDEFINED, 0));
		assertTrue(answer().startsWith("Customization removed"));
		assertFalse(sim.getTitle().contains("Other"));
		box().setBoxMode(BoxMode.E);
		b.setBoxMode(BoxMode.E);
		// After F8 removes the wiring, the keying set earlier is still in place and enciphers like
		// a Box never customized.
		assertEquals(b.encryptString("KEPTKEYING"), box().encryptString("KEPTKEYING"));
	}

	@Test
	void aboutWindowAndHelpFiles() throws Exception {
		onEdt(() -> ((AbstractButton) get(sim, "btnInfo")).doClick());
		Kl7Info info = get(sim, "info");
		assertTrue(info.isShowing());
		click(button(info, "OK"));
		assertFalse(info.isShowing());
		// help is copied out of the jar and handed to the desktop's viewer, or the user is told
		for (int k : new int[] { KeyEvent.VK_F1, KeyEvent.VK_F2 }) {
			CountDownLatch done = later(() -> keyEvent(KeyEvent.KEY_PRESSED, k, KeyEvent.CHAR_UNDEFINED, 0));
			// If the key is not handled within 10 seconds, a dialog is open and its text names the
			// help file.
			if (!done.await(10, TimeUnit.SECONDS))
				assertTrue(answer().contains(".pd"));
		}
	}

	@Test
	void soundButtonTurnsSoundOffAndOn() throws Exception {
		AbstractButton snd = get(sim, "btnSoundToggle");
		// The sound starts off, and each click flips it and its tooltip.
		assertFalse((boolean) get(sim, "playSound"));
		onEdt(snd::doClick);
		assertTrue((boolean) get(sim, "playSound"));
		assertEquals("Click to turn the sound OFF", snd.getToolTipText());
		onEdt(snd::doClick);
		assertFalse((boolean) get(sim, "playSound"));
		assertEquals("Click to turn the sound ON", snd.getToolTipText());
	}
}
