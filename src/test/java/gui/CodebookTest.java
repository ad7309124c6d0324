/*
 * Drives the codebook the way a user does. It checks that an empty password is refused, that
 * "tango" with February 2024 gives 29 day lines plus a header, and that generating again gives the
 * same text. Then it sets the machine to day 03, enters P, the day's alignment and E by hand,
 * types 45 L's and compares letters 36 to 45 with the listed check. Last, it checks that Set
 * machine is disabled until the Codebook button is pressed again.
 */
package gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/**
 * Codebook button: a month of keys, and a day's check as the machine prints it.
 */
class CodebookTest extends SimTest {

	@Test
	void sameInputsGiveTheSameListAndTheCheckIsTheMachines() throws Exception {
		KL7Codebook book = get(sim, "codeBook");
		JTextArea list = get(book, "list");
		onEdt(() -> button(get(sim, "layer3"), "Codebook").doClick());
		assertTrue(book.isShowing());
		later(() -> button(book, "Generate").doClick());
		// answer reads the message of the dialog that later opened.
		assertEquals("Give a password.", answer());
		String first = fromEdt(() -> {
			((JPasswordField) get(book, "password")).setText("tango");
			((JComboBox<?>) get(book, "month")).setSelectedIndex(1);
			((javax.swing.JSpinner) get(book, "year")).setValue(2024);
			button(book, "Generate").doClick();
			return list.getText();
		});
		String[] lines = first.split("\n");
		assertEquals(30, lines.length); // header and the 29 days of February 2024
		onEdt(() -> button(book, "Generate").doClick());
		assertEquals(first, list.getText());

		// day 03: Set machine, then P, its alignment, E and 45 L's
		String[] day = lines[3].trim().split("\\s+");
		// Counted from the end of the line: the alignment is fourth from last and the check third
		// from last, with its slash removed.
		String align = day[day.length - 4], check = day[day.length - 3].replace("/", "");
		onEdt(() -> {
			((JComboBox<?>) get(book, "day")).setSelectedIndex(2);
			button(book, "Set machine").doClick();
		});
		assertFalse(book.isShowing());
		assertTrue(sim.getTitle().endsWith("(03 FEB 2024)"));
		AbstractButton set = get(book, "btnSet");
		assertFalse(set.isEnabled());
		// From O one step right is P, as modeSwitchStepsOnlyFromPToE shows.
		key(KeyEvent.VK_RIGHT);
		click(get(sim, "msgKeyLabel"));
		MsgKeySet mkset = get(sim, "mkset");
		onEdt(() -> {
			find(mkset, JTextField.class, t -> true).setText(align);
			button(mkset, "Set from string: ").doClick();
		});
		key(KeyEvent.VK_RIGHT);
		type("L".repeat(45));
		// Indices 35 to 44 of the output with spaces removed are letters 36 to 45.
		assertEquals(check, sim.getOutputText().replace(" ", "").substring(35, 45));
		onEdt(() -> button(get(sim, "layer3"), "Codebook").doClick());
		assertTrue(set.isEnabled());
	}
}
