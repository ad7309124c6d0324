/*
 * Shows the simulator's output text in an editable, word-wrapped text area and lets the user copy
 * it to the system clipboard, write it to a .txt file, or clear it. When the frame is built with a
 * KL7Sim, the constructor pulls the current output text from it, and the buttons call back into
 * it. When the frame is started through main, standAlone is true, no KL7Sim exists, and Close ends
 * the program. Every text change passes through the document filter installed on the text area.
 */
package gui;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.AbstractDocument;
import javax.swing.text.DocumentFilter;

public class Kl7Clip extends JFrame {

	static final long serialVersionUID = 1525591L;

	private JPanel contentPane;

	private String txt;
	/**
	 * Null when the no-argument constructor is used alone; each handler that uses it first checks
	 * standAlone, which main sets to true for exactly that case.
	 */
	private KL7Sim ksim;

	private final JTextArea textArea;

	private final JScrollPane scrollText;

	private Font font = new Font("Courier New", Font.PLAIN, 15);

	private final JFileChooser fc;
	private final TxtFilter tf;

	public static void main(String[] args) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					Kl7Clip frame = new Kl7Clip();
					frame.standAlone = true;
					frame.setVisible(true);
					frame.textArea.setText("This is a nice test.");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public Kl7Clip(KL7Sim ksim) {
		// Delegating first builds every component, so textArea exists before it is filled here.
		this();
		this.ksim = ksim;
		txt = ksim.getOutputText();
		textArea.setText(txt);

	}

	/**
	 * Default false, for frames built with a KL7Sim; only main sets it to true, and then ksim
	 * stays null.
	 */
	private boolean standAlone = false;

	/**
	 * Create the frame.
	 */
	public Kl7Clip() {
		try {
			// Sets the global look and feel before any component is created, so the components
			// built below take the Nimbus style.
			UIManager
					.setLookAndFeel("javax.swing.plaf.nimbus.NimbusLookAndFeel");
		} catch (Exception e) {
			System.err.println("Tough luck: " + e.toString());
			e.printStackTrace(System.err);
			// If Nimbus cannot be set, the default look and feel stays.
		}

		setResizable(false);
		setVisible(false);
		// The window's close icon does nothing; the frame is hidden, or the program ended, only
		// through the Close button.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		setBounds(10, 30, 530, 450);
		setTitle("KL-7 Clipboard");

		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		// With no layout manager, every component keeps the pixel bounds given by setBounds, and
		// the BorderLayout constraint used below has no effect.
		contentPane.setLayout(null);

		final JLabel label = new JLabel("       ");
		label.setBounds(5, 5, 450, 16);
		label.setEnabled(false);
		contentPane.add(label);

		fc = new JFileChooser();
		tf = new TxtFilter();
		fc.setFileFilter(tf);

		textArea = new JTextArea();
		textArea.setBorder(new BevelBorder(BevelBorder.LOWERED, null, null,null,null));
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		textArea.setEnabled(true);
		textArea.setEditable(true);
		textArea.setFont(font);

		scrollText = new JScrollPane(textArea);
		scrollText.setEnabled(true);
		scrollText.setBounds(5, 20 + 1, 519, 360);
		scrollText
				.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollText
				.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		contentPane.add(scrollText, BorderLayout.CENTER);

		DocumentFilter filter = new UppercaseDocumentFilter();
		((AbstractDocument) textArea.getDocument()).setDocumentFilter(filter);

		JButton btnClipboard = new JButton("To Clipboard");
		btnClipboard.setBounds(129, 393, 118, 29);
		btnClipboard.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Copies the whole content; a null owner means no callback when another program
				// later takes the clipboard.
				StringSelection ss = new StringSelection(textArea.getText());
				Toolkit.getDefaultToolkit().getSystemClipboard()
						.setContents(ss, null);
				if (standAlone == false) {
					ksim.outDropFocus();
				}
			}
		});
		contentPane.add(btnClipboard);

		JButton btnClose = new JButton("Close");
		btnClose.setBounds(429, 393, 95, 29);
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (standAlone) {
					System.exit(0);
				} else {
					ksim.outDropFocus();
					setVisible(false);
				}
			}
		});
		contentPane.add(btnClose);

		JButton btnSaveToFile = new JButton("Save to File");
		btnSaveToFile.setBounds(303, 393, 102, 29);
		btnSaveToFile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				PrintWriter prout = null;
				// A cancelled dialog matches no case, so nothing is written, but with a KL7Sim,
				// outDropFocus is still called below.
				int result = fc.showSaveDialog(null);

				switch (result) {
				case JFileChooser.ERROR_OPTION:
					JOptionPane.showMessageDialog(null,
							"Problem opening or saving file",
							"Could not save to this file",
							JOptionPane.ERROR_MESSAGE);
					break;
				case JFileChooser.APPROVE_OPTION:
					File of = fc.getSelectedFile();

					try {
						// Creates the file or truncates an existing one; failure to open throws
						// FileNotFoundException, an IOException handled below.
						prout = new PrintWriter(of);

						// Wrap the text at spaces into lines of about
						// 60 characters each
						String s = textArea.getText();

						// Texts of up to 60 characters are written as a single line.
						if (s.length() > 60) {
							int i = 0;
							int k = 60;
							// For a 100-character text whose only space is at index 55, k=60 finds
							// that space, so characters 0 to 55 are printed and i becomes 56; k
							// becomes 115, past the end, so the loop stops and the tail is printed
							// below. With no space at all, the first line is cut at index 59,
							// giving 60 characters.
							while (k <= s.length()) {
								int limit = k;
								// Searches backward from index k; the space found stays at the end
								// of the printed line.
								k = s.lastIndexOf(' ', k);
								// A result below i means the last space lies in a line already
								// written, or there is none at all (-1).
								if (k < i) {
									// no space in this line: break it at the line width
									k = limit - 1;
								}
								prout.println(s.substring(i, k + 1));
								i = k + 1;
								k = k + 60;
							}
							// Writes the tail left when the next cut point lies past the end of
							// the text.
							if (i < s.length()) {
								prout.println(s.substring(i));
							}

						} else {
							prout.println(s);
						}

					} catch (IOException exep) {
						JOptionPane.showMessageDialog(null,
								"Could not save to file \"" + of.getName()
										+ "\" " + exep.getMessage(),
								"Error writing file", JOptionPane.ERROR_MESSAGE);
						exep.printStackTrace();

					} finally {
						// Runs whether or not writing succeeded; closing flushes the buffered
						// lines to the file.
						if (prout != null)
							prout.close();
					}
					break;
				}
				if (standAlone == false) {
					ksim.outDropFocus();
				}
			}
		});

		contentPane.add(btnSaveToFile);

		JButton btnClear = new JButton("Clear");
		btnClear.setAlignmentX(0.5f);
		btnClear.setToolTipText("Clear the text from (erase) the output tape.");
		btnClear.setBounds(5, 393, 68, 29);
		btnClear.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				textArea.setText("");
				if (standAlone == false) {
					ksim.clearOutputTape();
				}
			}
		});
		contentPane.add(btnClear);

	}

	public void setTextArea(String s) {
		textArea.setText(s);
	}

	/**
	 * Directories are accepted so the user can navigate into them. The suffix check is case
	 * sensitive, so a name ending in .TXT is not listed. The filter only limits what the dialog
	 * shows, and a typed name without .txt is saved as typed.
	 */
	private class TxtFilter extends FileFilter {

		@Override
		public boolean accept(File f) {

			// Allow only directories, or files with extension ".txt"
			String filename = f.getName();
			if (f.isDirectory()) {
				return true;
			}
			return filename.endsWith(".txt");
		}

		@Override
		public String getDescription() {
			return "*.txt";
		}
	}

}
