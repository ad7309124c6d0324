/*
 * Turns a name and a password into customization records: a T record with the name, 13 rotor
 * records A to M that each hold a permutation of the 36 contacts, 11 notch ring records of 36
 * random 0 or 1 digits, and a P record with a permuted base plate. Only the password seeds the
 * RndXtea, so the same password gives the same wiring under any name. The records text area holds
 * the result until Save passes it to saveText, which KL7Codebook also uses.
 */
package gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

/**
 * Customizer: draws a new wiring from a password and writes it as customization records, the
 * form KL7Sim reads from kl7-custom.txt at start or with F7.
 */
public class KL7Rewire extends JFrame {
	static final long serialVersionUID = 3315547L;

	/**
	 * The 36 contacts of a rotor or the base plate, in the order Rotor reads a custom wiring.
	 */
	static final String contacts = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";

	private JTextField name;
	private JPasswordField password;
	private JTextArea records;

	/**
	 * Create the frame.
	 */
	public KL7Rewire(KL7Sim ksim) {
		setResizable(false);
		setTitle("KL-7 Customizer");
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setBounds(new java.awt.Rectangle(60, 60, 470, 480));
		JPanel contentPane = new JPanel();
		contentPane.setLayout(null);
		contentPane.setBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.LIGHT_GRAY, Color.DARK_GRAY));
		setContentPane(contentPane);

		JLabel lblName = new JLabel("Name:");
		lblName.setBounds(10, 12, 70, 16);
		contentPane.add(lblName);
		name = new JTextField();
		name.setToolTipText("Name of the new wiring, shown in the title of the Simulator");
		name.setBounds(85, 8, 170, 26);
		contentPane.add(name);

		JLabel lblPassword = new JLabel("Password:");
		lblPassword.setBounds(10, 44, 70, 16);
		contentPane.add(lblPassword);
		password = new JPasswordField();
		password.setToolTipText("The same password always gives the same wiring");
		password.setBounds(85, 40, 170, 26);
		contentPane.add(password);

		JButton btnGenerate = new JButton("Generate");
		btnGenerate.setBounds(300, 40, 140, 27);
		contentPane.add(btnGenerate);
		btnGenerate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				generate();
			}
		});

		records = new JTextArea();
		records.setEditable(false);
		records.setFont(new Font("Courier New", Font.PLAIN, 12));
		JScrollPane scroll = new JScrollPane(records);
		scroll.setBounds(10, 76, 445, 330);
		contentPane.add(scroll);

		JButton btnClose = new JButton("Close");
		btnClose.setBounds(10, 414, 96, 29);
		contentPane.add(btnClose);
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});

		JButton btnSave = new JButton("Save");
		btnSave.setToolTipText("Save the records as a customization file (load it with F7)");
		btnSave.setBounds(359, 414, 96, 29);
		contentPane.add(btnSave);
		btnSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});
	}

	/**
	 * Title, rotors A to M, notch rings 01 to 11, then the base plate, one record a line.
	 */
	void generate() {
		String nm = name.getText().trim();
		String pw = new String(password.getPassword());
		// The name is trimmed and the password is not, so spaces in the password change the
		// wiring.
		if (nm.isEmpty() || pw.isEmpty()) {
			JOptionPane.showMessageDialog(this, "Give a name and a password.", "Nothing generated", JOptionPane.ERROR_MESSAGE);
			return;
		}
		// The draws run in a fixed order, rotors then rings then base plate, so reordering them
		// changes every wiring made from an existing password.
		RndXtea rnd = new RndXtea(pw);
		StringBuilder sb = new StringBuilder("T=" + nm + "\n");
		// 13 records, "A=" to "M=", each followed by a shuffled copy of contacts.
		for (char r = 'A'; r <= 'M'; r++)
			sb.append(r + "=" + shuffle(contacts, rnd) + "\n");
		for (int n = 1; n <= 11; n++) {
			// Ring records are named "01=" to "11=".
			sb.append(String.format("%02d=", n));
			for (int i = 0; i < 36; i++)
				sb.append(rnd.nextInt(2));
			sb.append("\n");
		}
		sb.append("P=" + shuffle(contacts, rnd) + "\n");
		records.setText(sb.toString());
	}

	/**
	 * split("") gives one string per character; shuffling the list view and joining it back
	 * returns a permutation of the same characters.
	 */
	static String shuffle(String s, RndXtea rnd) {
		List<String> l = Arrays.asList(s.split(""));
		Collections.shuffle(l, rnd);
		return String.join("", l);
	}

	void save() {
		// The area starts empty and generate refuses to fill it without a name and a password, so
		// empty means nothing has been generated yet.
		if (records.getText().isEmpty()) {
			JOptionPane.showMessageDialog(this, "Generate the records first.", "Nothing to save", JOptionPane.ERROR_MESSAGE);
			return;
		}
		saveText(this, "kl7-custom.txt", records.getText());
	}

	/**
	 * Writes text to a file the user picks, offering the name given.
	 */
	static void saveText(JFrame parent, String offered, String text) {
		// The offered name is only a default in the dialog; any choice but Save returns with
		// nothing written.
		JFileChooser fc = new JFileChooser();
		fc.setSelectedFile(new File(offered));
		if (fc.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION)
			return;
		// Try-with-resources closes the writer; a file that cannot be opened lands in the catch
		// below.
		try (PrintWriter prout = new PrintWriter(fc.getSelectedFile())) {
			prout.print(text);
		} catch (IOException ex) {
			JOptionPane.showMessageDialog(parent, "Could not save to file \"" + fc.getSelectedFile().getName() + "\" " + ex.getMessage(), "Error writing file", JOptionPane.ERROR_MESSAGE);
		}
	}
}
