/*
 * Builds a month of daily keys from a password, a month and a year. One RndXtea, seeded with those
 * three, drives every draw in a fixed order: for each day, shuffled rotor and notch ring lists,
 * offsets and ring positions from 1 to 36, a seven-letter alignment and a five-letter plus
 * five-digit system indicator. Each key's 36-45 check is worked out on a serialized copy of the
 * Box, so the live machine is not touched. The keys are held in keys, written one line a day to
 * the text area, and offered in the day combo. Set machine applies the chosen day to the live Box
 * and then disables itself until enableBook runs.
 */
package gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EtchedBorder;

import kl7.Box;
import kl7.BoxMode;
import kl7.Register;

/**
 * Key list generator: a month of daily keys drawn from a password, each with its 36-45 letter
 * check as the machine gives it.
 */
public class KL7Codebook extends JFrame {
	static final long serialVersionUID = 3315548L;

	/**
	 * Three-letter month names, indexed by month number minus one.
	 */
	private static final String[] months = "JAN FEB MAR APR MAY JUN JUL AUG SEP OCT NOV DEC".split(" ");
	private static final String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	/**
	 * Column titles for the lines keyLine writes, in the same order.
	 */
	private static final String header = "Day Rotors   Alpha ring offsets      Notch rings          Ring positions       Align.  36-45 check System ind.\n";

	private Box box;
	private KL7Sim ksim;
	/**
	 * Null until the first generate; setMachine and save refuse to run while it is.
	 */
	private Key[] keys;
	private JPasswordField password;
	private JComboBox<String> month;
	private JSpinner year;
	private JTextArea list;
	private JComboBox<String> day;
	/**
	 * Kept as a field so enableBook can turn it back on after setMachine disables it.
	 */
	private JButton btnSet;

	/**
	 * Create the frame.
	 */
	public KL7Codebook(Box box, KL7Sim ksim) {
		this.box = box;
		this.ksim = ksim;
		setResizable(false);
		setTitle("KL-7 Codebook");
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setBounds(new java.awt.Rectangle(20, 40, 860, 520));
		JPanel contentPane = new JPanel();
		contentPane.setLayout(null);
		contentPane.setBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.LIGHT_GRAY, Color.DARK_GRAY));
		setContentPane(contentPane);

		JLabel lblPassword = new JLabel("Password:");
		lblPassword.setBounds(10, 14, 70, 16);
		contentPane.add(lblPassword);
		password = new JPasswordField();
		password.setToolTipText("The same password, month and year always give the same key list");
		password.setBounds(85, 10, 170, 26);
		contentPane.add(password);

		LocalDate today = LocalDate.now();
		JLabel lblMonth = new JLabel("Month:");
		lblMonth.setBounds(275, 14, 50, 16);
		contentPane.add(lblMonth);
		month = new JComboBox<String>(new DefaultComboBoxModel<String>(months));
		// getMonthValue runs 1 to 12, so subtracting one gives the combo index.
		month.setSelectedIndex(today.getMonthValue() - 1);
		month.setBounds(325, 10, 80, 27);
		contentPane.add(month);

		JLabel lblYear = new JLabel("Year:");
		lblYear.setBounds(425, 14, 40, 16);
		contentPane.add(lblYear);
		year = new JSpinner(new SpinnerNumberModel(today.getYear(), 1950, 2999, 1));
		// The "#" pattern shows 2024 with no grouping separator.
		year.setEditor(new JSpinner.NumberEditor(year, "#"));
		year.setBounds(465, 10, 80, 27);
		contentPane.add(year);

		JButton btnGenerate = new JButton("Generate");
		btnGenerate.setBounds(580, 10, 120, 27);
		contentPane.add(btnGenerate);
		btnGenerate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				generate();
			}
		});

		list = new JTextArea();
		list.setEditable(false);
		// A monospaced font keeps the columns of keyLine under the header.
		list.setFont(new Font("Courier New", Font.PLAIN, 12));
		JScrollPane scroll = new JScrollPane(list);
		scroll.setBounds(10, 46, 835, 390);
		contentPane.add(scroll);

		JButton btnClose = new JButton("Close");
		btnClose.setBounds(10, 446, 96, 29);
		contentPane.add(btnClose);
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});

		JButton btnSave = new JButton("Save");
		btnSave.setToolTipText("Save the key list to a text file");
		btnSave.setBounds(130, 446, 96, 29);
		contentPane.add(btnSave);
		btnSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});

		JLabel lblDay = new JLabel("Day:");
		lblDay.setBounds(560, 452, 40, 16);
		contentPane.add(lblDay);
		day = new JComboBox<String>();
		day.setBounds(600, 446, 70, 27);
		contentPane.add(day);

		btnSet = new JButton("Set machine");
		btnSet.setToolTipText("Set the machine to the key of the day chosen");
		btnSet.setBounds(695, 446, 150, 29);
		contentPane.add(btnSet);
		btnSet.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setMachine();
			}
		});
	}

	/**
	 * A key for each day of the month, drawn from a RndXtea seeded with password, month and year.
	 */
	void generate() {
		String pw = new String(password.getPassword());
		// An empty password leaves the previous list and keys as they were.
		if (pw.isEmpty()) {
			JOptionPane.showMessageDialog(this, "Give a password.", "No key list generated", JOptionPane.ERROR_MESSAGE);
			return;
		}
		int mon = month.getSelectedIndex() + 1;
		int yr = (Integer) year.getValue();
		// The seed is, for example, "tango/2/2024"; the month goes in unpadded, so changing that
		// format changes every list.
		RndXtea rnd = new RndXtea(pw + "/" + mon + "/" + yr);
		// One key per day: February 2024 gives 29.
		keys = new Key[YearMonth.of(yr, mon).lengthOfMonth()];
		StringBuilder sb = new StringBuilder(header);
		String[] days = new String[keys.length];
		for (int d = 0; d < keys.length; d++) {
			Key k = new Key();
			// Arrays.asList writes through to its array, so the clone keeps the shuffle from
			// reordering the shared Key.rotorNames.
			List<String> r = Arrays.asList(Key.rotorNames.clone());
			// Taking the first eight of a shuffled list gives eight different rotors, so these
			// keys never fail validateRotors.
			Collections.shuffle(r, rnd);
			List<String> n = Arrays.asList(Key.nringNames.clone());
			Collections.shuffle(n, rnd);
			for (int i = 0; i < 8; i++) {
				k.rotors[i] = r.get(i);
				// nextInt(36) gives 0 to 35, so offsets run from 1 to 36; every draw shifts the
				// ones after it, so the order of draws fixes the list for a given seed.
				k.offsets[i] = rnd.nextInt(36) + 1;
			}
			for (int i = 0; i < 7; i++) {
				// The notch ring names are numbers in text form, parsed here into ring numbers.
				k.nrings[i] = Integer.parseInt(n.get(i));
				k.noffs[i] = rnd.nextInt(36) + 1;
			}
			k.bStart = draw(letters, 7, rnd);
			k.sysInd[0] = draw(letters, 5, rnd);
			k.sysInd[1] = draw("0123456789", 5, rnd);
			// Zero-padded, so day 3 reads "03", both in the list and in the window title.
			k.day = String.format("%02d", d + 1);
			k.mon = months[mon - 1];
			k.year = String.valueOf(yr);
			// check sets a Box from k, so all of k's setting must be filled in before this call.
			check(k);
			keys[d] = k;
			days[d] = k.day;
			sb.append(keyLine(k));
		}
		list.setText(sb.toString());
		list.setCaretPosition(0);
		// Day d sits at combo index d, the same index setMachine uses into keys.
		day.setModel(new DefaultComboBoxModel<String>(days));
	}

	/**
	 * Draws count characters from the given string, one at a time and with repeats allowed.
	 */
	private static String draw(String from, int count, RndXtea rnd) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++)
			sb.append(from.charAt(rnd.nextInt(from.length())));
		return sb.toString();
	}

	/**
	 * The 36-45 letter check, found on a copy of the machine as it is wired now: set to the key, on,
	 * rotors at the key's alignment, switched to E, then 45 L's enciphered.
	 */
	void check(Key k) {
		// The copy carries the current wiring, including any customization, while the live machine
		// keeps its rotors, mode and counter.
		Box b = copyOfBox();
		// The steps go O, set, P, alignment, letters, E, the same order CodebookTest drives by
		// hand, so the two outputs can be compared.
		b.setBoxMode(BoxMode.O);
		b.setBox(k);
		b.setBoxMode(BoxMode.P);
		b.setMsgKey(k.bStart);
		b.setReg(Register.LET);
		b.setBoxMode(BoxMode.E);
		// The output comes in spaced groups; with the spaces removed, letters 36 to 45 are indices
		// 35 to 44, kept as two groups of five.
		String out = b.encryptString("L".repeat(45)).replace(" ", "");
		k.checksum[0] = out.substring(35, 40);
		k.checksum[1] = out.substring(40, 45);
	}

	/**
	 * Writing the Box through object streams and reading it back gives a separate deep copy; a
	 * failure is turned into IllegalStateException.
	 */
	private Box copyOfBox() {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(box);
			oos.close();
			return (Box) new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray())).readObject();
		} catch (IOException | ClassNotFoundException e) {
			throw new IllegalStateException("Cannot copy the machine", e);
		}
	}

	/**
	 * One line a day, in the order of Key.dumpKey.
	 */
	static String keyLine(Key k) {
		// The field order and spacing here are what CodebookTest splits on, counting from the end
		// of the line.
		StringBuilder sb = new StringBuilder(k.day + "  ");
		for (int i = 0; i < 8; i++)
			sb.append(k.rotors[i]);
		sb.append(" ");
		for (int i = 0; i < 8; i++)
			sb.append(String.format(" %02d", k.offsets[i]));
		sb.append(" ");
		for (int i = 0; i < 7; i++)
			sb.append(String.format(" %2d", k.nrings[i]));
		sb.append(" ");
		for (int i = 0; i < 7; i++)
			sb.append(String.format(" %2s", Key.nRingMark[k.noffs[i] - 1]));
		// Ends with alignment, check as "ABCDE/FGHIJ" style, then both halves of the system
		// indicator.
		sb.append("  " + k.bStart + " " + k.checksum[0] + "/" + k.checksum[1] + " " + k.sysInd[0] + " " + k.sysInd[1] + "\n");
		return sb.toString();
	}

	/**
	 * Sets the machine to the chosen day's key and names the day in the main window's title.
	 */
	void setMachine() {
		if (keys == null) {
			JOptionPane.showMessageDialog(this, "Generate the key list first.", "No key list", JOptionPane.ERROR_MESSAGE);
			return;
		}
		// keys is not null here, so the day combo holds one entry per key.
		Key k = keys[day.getSelectedIndex()];
		box.setBox(k);
		// The title gets the day as "03 FEB 2024", which the main window shows in brackets.
		ksim.setKeyTitle(k.day + " " + k.mon + " " + k.year);
		ksim.adjustTitle(ksim.getKeyTitle());
		ksim.repaintWin();
		// Stays off until the Codebook button calls enableBook.
		btnSet.setEnabled(false);
		setVisible(false);
	}

	void save() {
		if (keys == null) {
			JOptionPane.showMessageDialog(this, "Generate the key list first.", "No key list", JOptionPane.ERROR_MESSAGE);
			return;
		}
		// Offers a name such as "kl7-keys-FEB2024.txt".
		KL7Rewire.saveText(this, "kl7-keys-" + keys[0].mon + keys[0].year + ".txt", list.getText());
	}

	/**
	 * Called by the Codebook button: Set machine works again.
	 */
	public void enableBook() {
		btnSet.setEnabled(true);
	}

	/**
	 * Later checks copy this Box and Set machine writes to it.
	 */
	public void setNewBox(Box b) {
		box = b;
	}
}
