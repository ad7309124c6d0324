package gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Scanner;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.AbstractDocument;
import javax.swing.text.DocumentFilter;

import kl7.Box;
import kl7.BoxMode;

public class Kl7AutoType extends JFrame {


	static final long serialVersionUID = 52527904L;
	
	/**
	 * The Box instance and KL7 back-end (class)
	 */
	private KL7Sim ksim;
	private Box box;
	private Kl7AutoType kaut;
	
	private JFileChooser fc;
	private StringBuffer txtBuf;
	private FileInputStream inputStream;

	private Font font = new Font("Courier New", Font.PLAIN, 14);
	
	/**
	 * Pause in milliseconds after each typed character. Start sets it to 600 for Slow and 250 for
	 * Normal, and the typing threads read it before every sleep.
	 */
	private long delay = 250;
	/**
	 * Index 0 is Slow, 1 Normal and 2 Fast. Fast starts no typing thread and outputs the whole
	 * result at once.
	 */
	private final JComboBox<String> fastRun;

	/**
	 * Constructor
	 */
	public Kl7AutoType(KL7Sim ksim, Box box) {
		// this() builds the whole window first. The handlers use ksim, box and fc, which are only
		// set here, so the buttons work only when the frame is built through this constructor.
		this();
		this.ksim = ksim;
		this.box = box;
		fc = new JFileChooser();
		fc.setFileFilter(new TxtFilter());
		// just start with a new string builder
		txtBuf = new StringBuffer("");
		// Kept so the anonymous listeners can pass the frame as dialog parent; inside them, this
		// is the listener.
		kaut = this;
	}

	public Kl7AutoType() {
		// Use the Nimbus look and feel
		try {
			UIManager.setLookAndFeel(
					"javax.swing.plaf.nimbus.NimbusLookAndFeel");
		} // end try
		catch (Exception e) {
			System.err.println("Tough luck: " + e.toString());
			e.printStackTrace(System.err);
			// A failure to load the look and feel leaves the default one in place.
		} // end catch

		setTitle("KL-7 Auto Typing");
		String osName = System.getProperty("os.name");
		// String.matches must fit the whole name, so only an os.name of exactly Linux gets the
		// wider frame. The font check below uses wildcards instead.
		if (osName.matches("Linux")) { 
			setBounds(15, 15, 537, 450);
			setPreferredSize(new Dimension(537, 450));
		} else {
			setBounds(15, 15, 520, 450);
			setPreferredSize(new Dimension(520, 450));
		}
		setVisible(false);
		
		JLabel lblTheKlWill = new JLabel("The KL-7 will only process letters, numbers and spaces in P and E mode, and only letters in D mode.");
		lblTheKlWill.setFont(new Font("SansSerif", Font.PLAIN, 10));
		lblTheKlWill.setHorizontalAlignment(SwingConstants.CENTER);
		if ((osName.matches("Linux.*")) || (osName.matches(".*Windows.*"))) {
			lblTheKlWill.setFont(new Font("Helvetica", Font.PLAIN, 10));
		} else {
			lblTheKlWill.setFont(new Font("Arial Narrow", Font.PLAIN, 12));
		}
		
		getContentPane().add(lblTheKlWill, BorderLayout.NORTH);

		final JTextArea textArea = new JTextArea();
		textArea.setEditable(true);
		textArea.setBorder(new BevelBorder(BevelBorder.LOWERED, null, null, null, null));
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true); 
		textArea.setFont(font);
		JScrollPane scrollText = new JScrollPane(textArea);
		scrollText.setEnabled(true);
		scrollText.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollText.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		getContentPane().add(scrollText, BorderLayout.CENTER);
		
	     DocumentFilter filter = new UppercaseDocumentFilter();
         ((AbstractDocument) textArea.getDocument()).setDocumentFilter(filter);

		
		JPanel panel = new JPanel();
		panel.setAlignmentX(Component.RIGHT_ALIGNMENT);
		getContentPane().add(panel, BorderLayout.SOUTH);
		
		fastRun = new JComboBox<String>();
		fastRun.setFont(new Font("SansSerif", Font.PLAIN, 9));
		fastRun.setModel(new DefaultComboBoxModel<String>(new String[] {"Slow", "Normal", "Fast"}));
		fastRun.setSelectedIndex(1); 
		
		JButton btnGetClipboard = new JButton("Get Clipboard");
		btnGetClipboard.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// put whatever's on the clipboard now into the JTextArea, filtered.
				String clipboardText = "";
				// If the clipboard holds no text, clipboardText stays empty and the text area is
				// cleared.
				Transferable trans = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);

				try {
					if ((trans != null) && trans.isDataFlavorSupported(DataFlavor.stringFlavor)) {
						clipboardText = (String) trans.
								getTransferData(DataFlavor.stringFlavor);
					}
				} catch (IOException ex) {
					JOptionPane.showMessageDialog(null, "Clipboard does not contain usable strings! " + ex.getMessage(), "Clipboard contents unsuitable", JOptionPane.ERROR_MESSAGE);
					return;
				} catch (UnsupportedFlavorException ex1) {
					JOptionPane.showMessageDialog(null, "Clipboard does not contain usable strings! " + ex1.getMessage(), "Clipboard contents unsuitable", JOptionPane.ERROR_MESSAGE);
					return;
				} 
				// if we have a string, process it.
				clipboardText = filterString(clipboardText);
				textArea.setText(clipboardText);
				
			}
		});
	
		JButton btnGetFile = new JButton("Get File");
		btnGetFile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				File inf = null;
				Scanner scr = null;
				int result = fc.showOpenDialog(kaut);
			    switch (result)
			    {
			        case JFileChooser.APPROVE_OPTION: 
			        	// open the selected file
			        	inf = fc.getSelectedFile();

			        	// okay, now, we'll just open this and load it
			        	if (inf.exists()) {
			        		try {
			        			inputStream = new FileInputStream(inf);
								scr = new Scanner(inputStream);
								// read and append to the string builder...
								while (scr.hasNext()) {
									// nextLine drops the line break and none is added back, so the
									// lines of the file are joined end to end.
									txtBuf.append(scr.nextLine());
								} // end while not eof
								textArea.setText(txtBuf.toString());
								// Empties the shared buffer so the next loaded file does not start
								// with this file's text.
								txtBuf.delete(0, txtBuf.length());
								scr.close();
								inputStream.close();
							} catch (IOException exep) {
				    			textArea.setText("");
								JOptionPane.showMessageDialog(null, "Could not read file \"" + inf.getName() + "\" " + exep.getMessage(), "Error reading file", JOptionPane.ERROR_MESSAGE);
			        			exep.printStackTrace();
							} finally {
							    if (scr != null) {
							    	// this closes the file
							        scr.close();
							    }
							    try {
							        if (inputStream != null) {
							            inputStream.close();
							        }
							    } catch (IOException ioexp) {
							    	try {
										if (inputStream != null) {
										    inputStream.close();
										}
									} catch (IOException e1) {
										// nothing more can be done here
									}
							    } // end nested try
							} // end finally
			        	} else {
							JOptionPane.showMessageDialog(null, "File \"" + inf.getName() + "\" does not exist!", "File not found", JOptionPane.ERROR_MESSAGE);
			        	} // end file exists or not...
				        break;
			        case JFileChooser.CANCEL_OPTION:
				        break;
			        case JFileChooser.ERROR_OPTION:
			        	JOptionPane.showMessageDialog(null, "Problem opening or reading file", "Could not use this file", JOptionPane.ERROR_MESSAGE);
				        break;
				} // end switch

			}
		});
		
		JButton btnStart = new JButton("Start");
		btnStart.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				BoxMode bm = box.getBoxMode();
				String s = textArea.getText();
				
				// Filtered with the mode current at Start. The unfiltered s is replaced only in
				// Fast mode.
				String ss = filterString(s);
				
				switch (bm) {
				case P:  
					// localize the string -- filter all inputs to remove invalid characters.
					if (fastRun.getSelectedIndex() == 2) {  // fast run == no animation
						s = ss;
						break;
					}
					if (fastRun.getSelectedIndex() == 0) {
						delay = 600;
					} else {
						delay = 250;
					}
					// strip off illegal characters so as to not erroneously reset the keyboard
					// well, send it as the s that we use, and pick off the "processed" one for fast run.
					setVisible(false);
					// set the run status back to GO in case the user forgot to do it
					ksim.setAbort(false);
					// and now -- ... this thread will pick off each character and send it to the ksim
					Thread thread = new Thread(new PlainThread(ss));
					// The thread runs on its own. The handler goes straight on to setRegLamp and
					// hides the window without waiting for typing to finish.
					thread.start();
					break;
				case E:
					if (fastRun.getSelectedIndex() == 2) {  // fast run == no animation
						s = box.encryptString(ss);
						break;
					}
					if (fastRun.getSelectedIndex() == 0) {
						delay = 600;
					} else {
						delay = 250;
					}
					// strip off illegal characters so as to not erroneously reset the keyboard
					// well, send it as the s that we use, and pick off the "processed" one for fast run.
					setVisible(false);
					// set the run status back to GO in case the user forgot to do it
					ksim.setAbort(false);
					// and now -- ... this thread will pick off each character and send it to the ksim
					Thread thread1 = new Thread(new EncThread(ss));
					thread1.start();
					break;
				case D:
					if (fastRun.getSelectedIndex() == 2) {  // fast run == no animation
						s = box.decryptString(ss);
						break;
					}
					if (fastRun.getSelectedIndex() == 0) {
						delay = 600;
					} else {
						delay = 250;
					}
					// strip off illegal characters so as to not erroneously reset the keyboard
					// well, send it as the s that we use, and pick off the "processed" one for fast run.
					setVisible(false);
					// set the run status back to GO in case the user forgot to do it
					ksim.setAbort(false);
					// and now -- ... this thread will pick off each character and send it to the ksim
					Thread thread2 = new Thread(new DecThread(ss));
					thread2.start();
					break;
				default:
					// any other mode: nothing to type, just close
					setVisible(false);
					// Returning here skips setRegLamp and the output step below.
					return;
				}
				// if this is a fast run, the processed string 's' is output here in one go;
				// otherwise the started thread sends it to the machine one character at a time.
				if (fastRun.getSelectedIndex() == 2) {  // fast run == no animation
					// Reached only in Fast mode, with s holding the plain, encrypted or decrypted
					// text.
					ksim.addOutputText(s);
				}
				// make sure the REG lamps go out and the user can re-key on his own.
				ksim.setRegLamp();
				setVisible(false);
			}
		});
		
		JButton btnClose = new JButton("Close");
		btnClose.setAlignmentX(Component.RIGHT_ALIGNMENT);
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
		
		JButton btnClear = new JButton("Clear");
		btnClear.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				textArea.setText("");
			}
		});
		
		JButton btnSave = new JButton("Save");
		btnSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				File of = null;
				PrintWriter prout = null;
				int result = fc.showSaveDialog(kaut);

			    switch (result)
			    {
				    case JFileChooser.APPROVE_OPTION: 
				    	of = fc.getSelectedFile();
				    	try {
							// PrintWriter does not throw on later write errors, so this catch sees
							// only a failure to create or open the file.
							prout = new PrintWriter(of);
							String s = textArea.getText().toUpperCase();
							// Splits on each single \r or \n, so every line is condensed and
							// wrapped on its own.
							String[] ss = s.split("(\\r|\\n)");
							for (String str : ss) {
								// condense multiple spaces down to one space to save space in file
								str = str.replaceAll("\\s{2,}"," ");
								str = str.replaceAll("\\r"," ");
								  // ...trim length to 60 char lines            
								  if (str.length()>60)  {                 
									  // Each piece runs from i up to and including the last space
									  // at or before k, and k moves 60 past that break. Example: a
									  // 130-character line with spaces at 55 and 110 gives 0..55,
									  // then 56..110. The loop stops at k = 170, and the tail
									  // 111..129 is printed below.
									  int i=0,k=60;               
									  while (k<=str.length())               
									  {                    
										  k=str.lastIndexOf(' ',k);                   
										  if (k < i) {
											  // no space to break at: cut the line hard
											  k = Math.min(i + 59, str.length() - 1);
										  }
										  prout.println(str.substring(i, k+1));
										  i = k+1;
										  k+=60;                    
									  }                  
									  // handle tail of long line
									  if (i < str.length()) {
										  prout.println(str.substring(i));
									  }
								  } else { 
									  // just handle this as a single-line string
									  prout.println(str);
								  }
							} // end for each line...
				    	} catch (IOException ioex1) {
							JOptionPane.showMessageDialog(null, "Could not save to file \"" + of.getName() + "\" " + ioex1.getMessage(), "Error writing file", JOptionPane.ERROR_MESSAGE);
				        	ioex1.printStackTrace();
						} finally {
							if (prout != null) {
								prout.close();
							}
						} // end nested finally
				    	break;
			        case JFileChooser.CANCEL_OPTION:
				        break;
			        case JFileChooser.ERROR_OPTION:
			        	JOptionPane.showMessageDialog(null, "Problem opening or writing to file", "Could not use this file", JOptionPane.ERROR_MESSAGE);
				        break;
			    } // end switch

			}
		});
		
		GroupLayout gl_panel = new GroupLayout(panel);
		gl_panel.setHorizontalGroup(
			gl_panel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_panel.createSequentialGroup()
					.addContainerGap()
					.addComponent(fastRun, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
					.addGap(5)
					.addComponent(btnClear)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(btnGetClipboard)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(btnSave)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(btnGetFile)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(btnStart)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(btnClose)
					.addContainerGap())
		);
		gl_panel.setVerticalGroup(
			gl_panel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_panel.createParallelGroup(Alignment.BASELINE)
					.addComponent(fastRun, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
					.addComponent(btnClear)
					.addComponent(btnGetClipboard)
					.addComponent(btnClose)
					.addComponent(btnStart)
					.addComponent(btnGetFile)
					.addComponent(btnSave))
		);
		panel.setLayout(gl_panel);
		
		JPanel panel_1 = new JPanel();
		getContentPane().add(panel_1, BorderLayout.WEST);
		
		JPanel panel_2 = new JPanel();
		getContentPane().add(panel_2, BorderLayout.EAST);
		
	}

	String filterString(String in) {
		// box must be set even for empty input, since the mode is read first.
		BoxMode bm = box.getBoxMode();
		StringBuffer b = new StringBuffer();
		
		// we take the string and only allow characters we know are valid...
		if ((in.length() == 0) || (in.equals(""))) {
			return (""); // empty string in returns empty string out.
		} // end empty string
		// ---
		for (int i = 0; i < in.length(); i++) {
			char ch = in.charAt(i);
			// Every input character becomes exactly one output character, so the length is kept.
			// Example: "a1-b" becomes "A  B" in D mode and "A1 B" in P or E mode. Whitespace,
			// including line breaks, passes through unchanged.
			if (Character.isLetter(ch)) {
				b.append(Character.toUpperCase(ch));
			} else if (!Character.isWhitespace(ch) && 
						((!Character.isDigit(ch) || 
								(( bm != BoxMode.P) && (bm != BoxMode.E))))) {
				// we just turf it and make a space
				b.append(' ');
			} else { // ch is whitespace, or a digit while we are in P or E mode
				b.append(ch);
			} // end all good chars else bad ch or not in PE with number
		} // end for each char in input
		// ---
		return (b.toString());
	} // end filterString

	void setNewBox(Box b) {
		// Later Start presses and filtering use the new box. A typing thread already running keeps
		// calling ksim.
		this.box = b;
	} // end setNewBox
	
	// --------------------------------------------------------------------------------
	class TxtFilter extends FileFilter
	{
		public boolean accept(File file)
		  {
		    String filename = file.getName();
		    // Directories are accepted so the chooser can still navigate. The suffix test is
		    // case-sensitive, so a name ending in .TXT is not listed.
		    if (file.isDirectory()) return true;
		    return filename.endsWith(".txt");
		  }
		  public String getDescription()
		  {
		    return "*.txt";
		  }
	} // end class TxtFilter

	class PlainThread implements Runnable {       
		private String s;
		
		public PlainThread(String s){
			this.s = s;
		}

		@Override
		public void run() {
			plainString();
			
		}
		
		public void plainString() {
			// Every character is followed by a pause, the last one too. Abort is checked after the
			// pause, so a stop takes effect before the next character. An interrupt is only
			// printed, and typing goes on.
			for (int i = 0; i < s.length(); i++) {
				ksim.plainChar(s.charAt(i));
				try {
					Thread.sleep(delay);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				if (ksim.getAbort() == true) {
					// someone over-rode the command line and shut it down
					break;  // leave the for() loop.
				} // end if try...
			} // end for 
		} // end plain()
	} // end PlainThread inner (nested) class


	class EncThread implements Runnable {       
		private String s;
		
		public EncThread(String s){
			this.s = s;
		}

		@Override
		public void run() {
			encString();
			
		}
		
		public void encString() {
			// Auto run stays on for the whole string. It is switched off after the loop whether
			// the loop ends, is aborted or is interrupted.
			ksim.setAutoRun(true);
			for (int i = 0; i < s.length(); i++) {
				ksim.encryptChar(s.charAt(i));
				try {
					Thread.sleep(delay);
				} catch (InterruptedException e1) {
					// interrupted: stop the auto run
					ksim.setAutoRun(false);
					break;
				}
				if (ksim.getAbort() == true) {
					// someone over-rode the command line and shut it down
					break;  // leave the for() loop.
				} // end if try...
			} // end for 
			ksim.setAutoRun(false);
		} // end encryptstring()
	} // end EncThread inner (nested) class
	
	// --------------------------------------------------------------------------------
	class DecThread implements Runnable {       
		private String s;
		
		public DecThread(String s){
			this.s = s;
		}
		
		@Override
		public void run() {
			decString();
		}
		
		public void decString() {
			// Auto run is not switched on here. It is only switched off when the sleep is
			// interrupted, which ends typing at once.
			for (int i = 0; i < s.length(); i++) {
				ksim.decryptChar(s.charAt(i));
				try {
					Thread.sleep(delay);
				} catch (InterruptedException e1) {
					// interrupted: stop the auto run
					ksim.setAutoRun(false);
					return;
				}
				if (ksim.getAbort() == true) {
					// someone over-rode the command line and shut it down
					break;  // leave the for() loop.
				} // end if try...
			} // end for 
		} // end decrypt
	} // end DecThread inner (nested) class
	
} // end class Kl7AutoType
