/*
 * Lets the user view and change the rotor cage of the Box: eight columns of rotor and alphabet
 * ring combos, seven notch ring and ring position combos, and a new notch rings checkbox. Each
 * time the window is shown, showBox copies the Box's current setting into the combos, so a Cancel
 * (which only hides) never leaves stale choices behind. Set gathers the combos into a Key with
 * 1-based offsets, ring numbers and positions, checks it for a doubled rotor and then a doubled
 * ring, and only when both pass writes it to the Box and has KL7Sim repaint. setNewBox swaps the
 * Box that both directions use.
 */
package gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

import kl7.Box;

/**
 * Window to pick the rotors, their alphabet ring offsets, the notch rings and their positions
 * from the pinboard. Rotor slot 4 (index 3) has no notch ring, so ring j sits under rotor slot j
 * for j < 3 and under slot j + 1 after it.
 */
public class K4Panel extends JFrame {
	static final long serialVersionUID = 3315546L;
	private Box box;
	private KL7Sim ksim;
	private JPanel contentPane;

	@SuppressWarnings("unchecked")
	private JComboBox<String>[] rotor = new JComboBox[8];
	@SuppressWarnings("unchecked")
	private JComboBox<String>[] offset = new JComboBox[8];
	@SuppressWarnings("unchecked")
	private JComboBox<String>[] nring = new JComboBox[7];
	@SuppressWarnings("unchecked")
	private JComboBox<String>[] nrpos = new JComboBox[7];
	private JCheckBox newRings;

	/**
	 * Create the frame.
	 */
	public K4Panel(Box box, KL7Sim ksim) {
		setResizable(false);
		setTitle("Rotor Cage Setup");
		this.box = box;
		this.ksim = ksim;
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setBounds(new java.awt.Rectangle(100, 60, 600, 262));
		contentPane = new JPanel();
		// With no layout manager every component must be placed by setBounds, and the fixed 600 by
		// 262 frame is sized to hold them.
		contentPane.setLayout(null);
		contentPane.setBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.LIGHT_GRAY, Color.DARK_GRAY));
		setContentPane(contentPane);

		String[] rows = { "Rotor", "Alphabet ring", "Notch ring", "Ring position" };
		for (int r = 0; r < rows.length; r++) {
			JLabel lbl = new JLabel(rows[r] + ":");
			lbl.setFont(new Font("Lucida Grande", Font.ITALIC, 13));
			// Row labels sit at y 34, 66, 98 and 130, four pixels below the combos at 30, 62, 94
			// and 126, so each label lines up with its row.
			lbl.setBounds(10, 34 + r * 32, 105, 16);
			contentPane.add(lbl);
		}
		for (int i = 0; i < 8; i++) {
			// Columns are 58 apart for 56-wide combos; slot 8 starts at 120 + 7 * 58 = 526 and
			// ends at 582, inside the 600-wide frame.
			int x = 120 + i * 58;
			JLabel lbl = new JLabel(String.valueOf(i + 1), SwingConstants.CENTER);
			lbl.setBounds(x, 8, 56, 16);
			contentPane.add(lbl);
			// combo adds the box to contentPane, so contentPane must already be set, as it is
			// above.
			rotor[i] = combo(Key.rotorNames, x, 30);
			offset[i] = combo(Key.indices, x, 62);
			if (i == 3) {
				// slot 4 carries no notch ring
				JLabel lblNone = new JLabel("None", SwingConstants.CENTER);
				lblNone.setEnabled(false);
				lblNone.setBounds(x, 98, 56, 16);
				contentPane.add(lblNone);
				// Skipping here is what keeps nring and nrpos at seven entries for eight slots.
				continue;
			}
			// For example slot index 5 (rotor 6) gets ring index 4.
			int j = i < 3 ? i : i - 1;
			nring[j] = combo(Key.nringNames, x, 94);
			nrpos[j] = combo(Key.nRingMark, x, 126);
		}
		newRings = new JCheckBox("New notch rings (ring letters move with the alphabet ring)");
		newRings.setBounds(10, 162, 450, 24);
		contentPane.add(newRings);

		JButton btnCancel = new JButton("Cancel");
		btnCancel.setToolTipText("Do NOT change the rotor cage");
		btnCancel.setBounds(120, 196, 100, 29);
		contentPane.add(btnCancel);
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});

		JButton btnSet = new JButton("Set");
		btnSet.setToolTipText("Put the rotors and notch rings selected above into the cage");
		btnSet.setBounds(400, 196, 96, 29);
		contentPane.add(btnSet);
		btnSet.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setTheBox();
			}
		});

		// Reloads from the box each time the window opens, as MsgKeySet does.
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent e) {
				// Reloading on show throws away whatever a cancelled visit left in the combos.
				showBox();
			}
		});
	}

	/**
	 * Builds a 56 by 27 combo over the given items at (x, y) and adds it to the panel.
	 */
	private JComboBox<String> combo(String[] items, int x, int y) {
		JComboBox<String> cb = new JComboBox<String>(new DefaultComboBoxModel<String>(items));
		cb.setFont(new Font("Lucida Grande", Font.BOLD, 12));
		cb.setBounds(x, y, 56, 27);
		contentPane.add(cb);
		return cb;
	}

	/**
	 * Shows the setting the box holds now.
	 */
	void showBox() {
		for (int i = 0; i < 8; i++) {
			rotor[i].setSelectedItem(box.getRotor(i));
			// The Box keeps offsets 0-based, the same as the combo index; an index outside the
			// list makes setSelectedIndex throw IllegalArgumentException.
			offset[i].setSelectedIndex(box.getRotorStart(i));
		}
		for (int j = 0; j < 7; j++) {
			// The Box returns the ring number, which sits one below it in the list: ring 11 is
			// index 10.
			nring[j].setSelectedIndex(box.getNRing(j) - 1);
			nrpos[j].setSelectedIndex(box.getNRingPos(j));
		}
		newRings.setSelected(box.getNewNRings());
	}

	/**
	 * Applies the selection through a Key; a rotor or ring chosen twice is refused and the box
	 * stays as it was.
	 */
	void setTheBox() {
		// Key fields are 1-based: offset "36" at index 35 goes in as 36 and comes back from
		// box.getRotorStart as 35.
		Key key = new Key();
		for (int i = 0; i < 8; i++) {
			key.rotors[i] = (String) rotor[i].getSelectedItem();
			key.offsets[i] = offset[i].getSelectedIndex() + 1;
		}
		for (int j = 0; j < 7; j++) {
			key.nrings[j] = nring[j].getSelectedIndex() + 1;
			key.noffs[j] = nrpos[j].getSelectedIndex() + 1;
		}
		key.setNewNRings(newRings.isSelected());
		// -4 means no rotor repeats; any other value indexes Key.rotorNames for the message.
		int k = key.validateRotors();
		if (k != -4) {
			JOptionPane.showMessageDialog(this, "Rotor " + Key.rotorNames[k] + " is chosen twice.", "Rotors not set", JOptionPane.ERROR_MESSAGE);
			// Returning before setBox leaves the Box as it was and keeps the window open for a
			// correction.
			return;
		}
		k = key.validateNRings();
		if (k != -4) {
			JOptionPane.showMessageDialog(this, "Notch ring " + Key.nringNames[k] + " is chosen twice.", "Notch rings not set", JOptionPane.ERROR_MESSAGE);
			return;
		}
		box.setBox(key);
		// The main window shows the cage, so it has to be redrawn once the Box changes.
		ksim.repaintWin();
		setVisible(false);
	}

	/**
	 * The next time the window is shown, showBox reads from this Box.
	 */
	public void setNewBox(Box b) {
		box = b;
	}
}
