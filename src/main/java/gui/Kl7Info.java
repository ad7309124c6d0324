/*
 * Builds an About window whose content is a single HTML label describing the simulator, with an OK
 * button below it. Pressing OK by mouse or by keyboard goes through the MListen handler, which
 * hides the window and, when it was started from main, ends the program. Launched from main, the
 * frame also exits through its close icon. Otherwise the close icon does nothing, and only OK
 * hides the frame. Hiding does not dispose the frame, so it can be shown again with setVisible.
 */
package gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.LineBorder;

/**
 * Window that gives information about the KL-7 simulator
 * @version 5.0
 */
class Kl7Info extends JFrame {
	
	private static final long serialVersionUID = 8289817439574866976L;
		
	private final JPanel contentPane;
		
	/**
	 * Starts with <html>, so the JLabel renders it as HTML, with its font changes, paragraphs and
	 * block quotes.
	 */
	private final String kl7InfoString = 
			"<html><body>" +
	"<b><big><big>KL-7 Cipher Machine" +
	" Simulator</big></big></b>" +
	"<p><font face=\"verdana\">" +
	"<p>Version 5.0" +
	" written by Alex Sample" +
	"<br><br><small>This program emulates TSEC/KL-7 off-line non-reciprocal" +
	" rotor-based cipher machine developed by the National Security Agency (NSA)" +
	" in the US. " +
	"<br><br>There is no warranty whatsoever associated with this program, either explicit or implied." +
	" In no event shall the Licensor be liable to you or any third party for any damages, including but" +
	" not limited to incidental or consequential." +
	"<br><br> This simulator is patterned after and uses GUI " +
	" and Help file of the KL-7 Simulator v4.1.2 written for" +
	" MS Windows by Chris Example:" +
	"<br><Blockquote><font face=\"garamond\">Source: \u00a9 Example, Chris. Cipher Machines & Cryptology," +
	"<br>http://cipher.example/" +	
	"<br> All rights reserved." +
	"<br><br></font></Blockquote>" +
	"<font face=\"verdana\"><small>This program uses information and photos from the Crypto Museum under license CM-500384:" +
	"<Blockquote><font face=\"garamond\">http://www.cryptomuseum.com/crypto/usa/kl7/</font></Blockquote>" +
	"<font face=\"verdana\"><br><small>Usage is granted on the following terms:" +
	"<br><Blockquote><font face=\"garamond\">This program is written for educational and historical research " +
	" purposes and is provided as freeware. It can be used under the following conditions:" +
			" <p><p>It is strictly forbidded to use software or copies or parts of it for commercial purposes or sell or lease this software, or to make profit" +
	" from this software by any means. " +
			"<p><p>Please read the manual (F1 to access Help file) for operating instructions, technical details and the history of KL-7." +
			" <p><p>(C) Chris Example 2011" +
	"</font></Blockquote><br><font face=\"verdana\">(C) Alex Sample 2012" +
	"<p></font></body></html>";
	
	final JLabel jtxt;
	private MListen mls;
	
	private final JLabel label;
	private final JLabel label_1;
	private final JLabel lblNewLabel;
	private final JLabel lblNewLabel_1;
	/**
	 * Read by MListen through the enclosing instance; only main sets it to true.
	 */
	private boolean standAlone = false;
	private final JButton btnClose = new JButton("OK");
	private JPanel panel_1;
	private JLabel lblNewLabel_2;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					Kl7Info frame = new Kl7Info();
					frame.standAlone = true;
					// Overrides the DO_NOTHING_ON_CLOSE set in the constructor, since this runs
					// after construction.
					frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
					frame.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
					// A nonzero status marks that the window could not be built.
					System.exit(-2);
				}
			}
		});
	}
	
	/**
	 * Create the frame.
	 */
	public Kl7Info() {
		try {
			// Set before any component is created, so the components built below take the Nimbus
			// style.
			UIManager.setLookAndFeel("javax.swing.plaf.nimbus.NimbusLookAndFeel");
		} catch (Exception e) {
			System.err.println("Tough luck: " + e.toString());
			e.printStackTrace(System.err);
			// If Nimbus cannot be set, the default look and feel stays.
		}
		setTitle("About KL-7");
		// Without this, the close icon would hide or dispose the frame without going through
		// MListen.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		setBounds(40, 70, 440, 689);
		contentPane = new JPanel();
		
		contentPane.setBounds(new Rectangle(0, 0, 10, 10));
		contentPane.setBorder(new BevelBorder(BevelBorder.RAISED, null, null, null, null));
		setContentPane(contentPane);
		contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.X_AXIS));
			
		final JPanel panel = new JPanel();
		contentPane.add(panel);
		panel.setLayout(new BorderLayout(0, 0));		
		
		label = new JLabel("    ");
		label.setAlignmentX(Component.RIGHT_ALIGNMENT);
		panel.add(label);
	
		label_1 = new JLabel("    ");
		panel.add(label_1);
		
		lblNewLabel = new JLabel("    ");
		panel.add(lblNewLabel);
		
		lblNewLabel_1 = new JLabel("    ");
		panel.add(lblNewLabel_1);
		
		jtxt = new JLabel(kl7InfoString);
		jtxt.setAlignmentX(Component.RIGHT_ALIGNMENT);
		jtxt.setAutoscrolls(true);
		panel.add(jtxt);
		
		// An outer lowered bevel and an inner 4-pixel rounded grey line frame the text.
		jtxt.setBorder(new CompoundBorder(
				new BevelBorder(BevelBorder.LOWERED, null, null,null,null),  
				new LineBorder(new Color(192, 192, 192), 4, true)));
		
		jtxt.setHorizontalAlignment(SwingConstants.CENTER);
	
		// Created before the button, so both of the button's listeners share this one handler.
		mls = new MListen(this);
			
		panel_1 = new JPanel();
		panel.add(panel_1, BorderLayout.SOUTH);
		// Along the X axis, the empty label added first sits left of the button and pushes it to
		// the right.
		panel_1.setLayout(new BoxLayout(panel_1,BoxLayout. X_AXIS));
		
		lblNewLabel_2 = new JLabel("");
		// The 160-pixel minimum and preferred widths keep space left of the button; the 430-pixel
		// maximum lets BoxLayout widen the label when the row has room.
		lblNewLabel_2.setMinimumSize(new Dimension(160, 0));
		lblNewLabel_2.setMaximumSize(new Dimension(430, 29));
		lblNewLabel_2.setSize(new Dimension(160, 29));
		lblNewLabel_2.setRequestFocusEnabled(false);
		lblNewLabel_2.setPreferredSize(new Dimension(160, 16));
		panel_1.add(lblNewLabel_2);
		
		btnClose.setOpaque(true);
		btnClose.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		btnClose.setSize(new Dimension(60, 29));
		panel_1.add(btnClose);
		btnClose.setHorizontalTextPosition(SwingConstants.CENTER);
		btnClose.setAlignmentX(JButton.CENTER_ALIGNMENT);
		// Equal minimum, maximum and preferred sizes pin the button at 60 by 29 pixels, whatever
		// space BoxLayout offers.
		btnClose.setMinimumSize(new Dimension(60, 29));
		btnClose.setMaximumSize(new Dimension(60, 29));
		btnClose.setPreferredSize(new Dimension(60, 29));
		btnClose.setToolTipText("Click to close this window");
		btnClose.setEnabled(true);
		// A mouse listener, and an action listener so that keyboard activation closes too.
		btnClose.addMouseListener(mls);
		// The handler ignores its event, so passing null is harmless; a mouse click fires both
		// listeners, and the second call only hides the already hidden frame again.
		btnClose.addActionListener(e -> mls.mouseClicked(null));
	}
	
	/**
	 * Non-static, so it reads the enclosing frame's standAlone field directly, while ki holds the
	 * frame that it hides.
	 */
	private class MListen extends MouseAdapter {
		
		Kl7Info ki;
		
		public MListen(Kl7Info ki) {
			super();
			this.ki = ki;
		}
			
		@Override
		public void mouseClicked(MouseEvent me) {
			// Hiding comes first; in standalone mode System.exit then ends the program, and
			// otherwise the frame stays alive for later reuse.
			ki.setVisible(false);			
			if (standAlone) {
				System.exit(0);
			}
		}

	}
	
}
