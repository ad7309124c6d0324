/*
 * Lets the user pick a message key of seven rotor positions, each one of the 36 ring marks in
 * nRingMark, and writes it to the Box as an int array of mark indices. The field key holds the
 * indices last read from the box. It is reloaded whenever the frame is shown and after Set, and
 * Cancel puts the combo boxes back to it. Set passes the seven selected combo indices to
 * box.setMsgKey, Default sets every rotor to the first mark, and the string button parses the text
 * field through p and markList before taking the same Set path. KeyDocumentFilter limits what can
 * be typed into that text field.
 */
package gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;

import kl7.Box;

public class MsgKeySet extends JFrame {
	static final long serialVersionUID=3512151L;
	/**
	 * Target of every Set, Default and string action, and the source the frame reloads from
	 * whenever it is shown.
	 */
	private Box box;
	private KL7Sim ksim;
	
	private SwingAction setAction;
	private SwingAction cancelAction;
	private SwingAction defaultAction;
	private SwingAction stringAction;
	 
	/**
	 * Ring marks in combo-box order; a rotor position's int value is its index here, so "A" is 0,
	 * "B+" is 2 and "Z+" is 35. markList and every combo model are built from this array, which
	 * keeps their indices equal.
	 */
	private static final String[] nRingMark={
		"A",
		"B",
		"B+",
		"C",
		"D",
		"E",
		"E+",
		"F",
		"G",
		"G+",
		"H",
		"I",
		"J",
		"J+",
		"K",
		"L",
		"M",
		"M+",
		"N",
		"O",
		"O+",
		"P",
		"Q",
		"R",
		"R+",
		"S",
		"T",
		"T+",
		"U",
		"V",
		"W",
		"W+",
		"X",
		"Y",
		"Z",
		"Z+",
		};

	/**
	 * One to seven valid ring marks in a row. Unlike kPat it rejects marks such as "A+" and
	 * accepts a partial key while typing; KeyDocumentFilter.replace tests the whole field against
	 * it.
	 */
	private static final String gkPat="(A|B\\+?|C|D|E\\+?|F|G\\+?|H|I|J\\+?|K|L|M\\+?|N|O\\+?|P|Q|R\\+?|S|T\\+?|U|V|W\\+?|X|Y|Z\\+?){1,7}";
	private static final Pattern gp = Pattern.compile(gkPat);

	/**
	 * Selectors for the seven rotor positions, giving key[0] through key[6] in this order.
	 */
	private JComboBox<String> comboBox;
	private JComboBox<String> comboBox_1;
	private JComboBox<String> comboBox_2;
	private JComboBox<String> comboBox_3;
	private JComboBox<String> comboBox_4;
	private JComboBox<String> comboBox_5;
	private JComboBox<String> comboBox_6;
	 
	/**
	 * Same strings and order as nRingMark, so indexOf turns a parsed mark into its combo index, or
	 * into -1 when the text is not a ring mark.
	 */
	private ArrayList<String> markList;
	/**
	 * Indices of the key last read from the box. Cancel restores the combo boxes from this, so it
	 * has to follow what the box holds, not the current selection.
	 */
	private int[] key;
	
	/**
	 * Exactly seven capital letters, each optionally followed by '+'. It accepts marks such as
	 * "A+" that have no ring mark, so each group is still checked against markList.
	 */
	private static final String kPat = "([A-Z]\\+?)([A-Z]\\+?)([A-Z]\\+?)([A-Z]\\+?)([A-Z]\\+?)([A-Z]\\+?)([A-Z]\\+?)";
    private static final Pattern p = Pattern.compile(kPat);
	private JPanel contentPane;
	private JTextField newKey;
	private CListen cl;

	/**
	 * Create the frame.
	 */
	public MsgKeySet(Box box,KL7Sim ksim) {
	   setResizable(false);
	   setTitle("Message Key Settings");
	   // This array is replaced a few lines below by the box's own key.
	   key=new int[7];
	   markList=new ArrayList<String>(36);
	   int i=0;
	   for (i=0;i<nRingMark.length;i++) markList.add(nRingMark[i]);
	   this.box=box;
	   key=box.getIntKey();
	   System.out.println();
	   this.ksim=ksim;
	   cl=new CListen();
	   setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
	   contentPane = new JPanel();
	   setBackground(Color.LIGHT_GRAY);
	   setBounds(new java.awt.Rectangle(140, 60, 443, 228));
	   setVisible(false);
	   getContentPane().setLayout(null);
	   setContentPane(contentPane);
	   // CListen reloads the key from the box each time the frame is shown.
	   addComponentListener(cl);
	   this.contentPane.setOpaque(true);
	   this.contentPane.setBorder(new BevelBorder(BevelBorder.RAISED, Color.BLACK, null, Color.BLACK, Color.LIGHT_GRAY));
	   // Components are added through getContentPane(), which is contentPane after the
	   // setContentPane call above; with its null layout each one is placed only by its setBounds
	   // pixels, and the frame cannot be resized.
	   contentPane.setLayout(null);

	   this.setVisible(false);
	   contentPane.setBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.LIGHT_GRAY, Color.DARK_GRAY));
	   contentPane.setToolTipText("Rotor letters visible through the cage window aginst the white mark");
	   setFont(new Font("Lucida Grande", Font.BOLD, 15));
	   
	   getContentPane().setLayout(null);
	   
	   JLabel lblNewLabel = new JLabel("Rotors:");
	   lblNewLabel.setFont(new Font("Lucida Grande", Font.ITALIC, 13));
	   lblNewLabel.setHorizontalAlignment(SwingConstants.RIGHT);
	   lblNewLabel.setBounds(6, 37, 57, 16);
	   getContentPane().add(lblNewLabel);
	   
	   JLabel lblSettingMessageKey = new JLabel("Message Rotor Alignment");
	   lblSettingMessageKey.setBounds(6, 6, 239, 19);
	   lblSettingMessageKey.setFont(new Font("Lucida Grande", Font.BOLD, 15));
	   getContentPane().add(lblSettingMessageKey);
	   
	   JLabel label = new JLabel("1");
	   label.setBounds(75, 37, 15, 16);
	   getContentPane().add(label);
	   
	   JLabel label_1 = new JLabel("2");
	   label_1.setBounds(167, 37, 15, 16);
	   getContentPane().add(label_1);
	   
	   JLabel label_2 = new JLabel("3");
	   label_2.setBounds(257, 37, 15, 16);
	   getContentPane().add(label_2);
	   
	   JLabel label_3 = new JLabel("4");
	   label_3.setBounds(345, 37, 23, 16);
	   getContentPane().add(label_3);
	   
	   JLabel label_4 = new JLabel("5");
	   label_4.setBounds(75, 65, 15, 16);
	   getContentPane().add(label_4);
	   
	   JLabel label_5 = new JLabel("6");
	   label_5.setBounds(167, 65, 15, 16);
	   getContentPane().add(label_5);
	   
	   JLabel label_6 = new JLabel("7");
	   label_6.setBounds(257, 65, 15, 16);
	   getContentPane().add(label_6);
	   
	   JLabel label_7 = new JLabel("8");
	   label_7.setBounds(345, 65, 23, 16);
	   getContentPane().add(label_7);
	   
	   comboBox = new JComboBox<String>();
	   comboBox.setModel(new DefaultComboBoxModel<String>(nRingMark));
	   comboBox.setMaximumSize(new Dimension(70, 27));
	   comboBox.setSize(new Dimension(70, 27));
	   comboBox.setFont(new Font("Lucida Grande", Font.BOLD, 12));
	   comboBox.setMinimumSize(new Dimension(70, 27));
	   comboBox.setPreferredSize(new Dimension(70, 27));
	   comboBox.setBounds(85, 33, 70, 27);
	   comboBox.setEditable(false);
	   getContentPane().add(comboBox);
	   
	   comboBox_1 = new JComboBox<String>();
	   comboBox_1.setModel(new DefaultComboBoxModel<String>(nRingMark));
	   comboBox_1.setSize(new Dimension(70, 27));
	   comboBox_1.setEditable(false);
	   comboBox_1.setPreferredSize(new Dimension(70, 27));
	   comboBox_1.setMinimumSize(new Dimension(70, 27));
	   comboBox_1.setMaximumSize(new Dimension(70, 27));
	   comboBox_1.setFont(new Font("Lucida Grande", Font.BOLD, 12));
	   comboBox_1.setBounds(177, 33, 70, 27);
	   getContentPane().add(comboBox_1);
	   
	   comboBox_2 = new JComboBox<String>();
	   comboBox_2.setModel(new DefaultComboBoxModel<String>(nRingMark));
	   comboBox_2.setSize(new Dimension(70, 27));
	   comboBox_2.setEditable(false);
	   comboBox_2.setPreferredSize(new Dimension(70, 27));
	   comboBox_2.setMinimumSize(new Dimension(70, 27));
	   comboBox_2.setMaximumSize(new Dimension(70, 27));
	   comboBox_2.setFont(new Font("Lucida Grande", Font.BOLD, 12));
	   comboBox_2.setBounds(267, 33, 70, 27);
	   getContentPane().add(comboBox_2);
	   
	   // Slot 4 shows a disabled "None" instead of a selector, so the seven combo boxes fill slots
	   // 1 to 3 and 5 to 8: comboBox_3 (key[3]) sits by label 5 and comboBox_6 (key[6]) by label
	   // 8.
	   JLabel lblNone = new JLabel("None");
	   lblNone.setEnabled(false);
	   lblNone.setFont(new Font("Lucida Grande", Font.BOLD, 13));
	   lblNone.setBounds(361, 37, 44, 16);
	   getContentPane().add(lblNone);
	   
	   comboBox_3 = new JComboBox<String>();
	   comboBox_3.setModel(new DefaultComboBoxModel<String>(nRingMark));
	   comboBox_3.setSize(new Dimension(70, 27));
	   comboBox_3.setEditable(false);
	   comboBox_3.setPreferredSize(new Dimension(70, 27));
	   comboBox_3.setMinimumSize(new Dimension(70, 27));
	   comboBox_3.setMaximumSize(new Dimension(70, 27));
	   comboBox_3.setFont(new Font("Lucida Grande", Font.BOLD, 12));
	   comboBox_3.setBounds(85, 61, 70, 27);
	   getContentPane().add(comboBox_3);
	   
	   comboBox_4 = new JComboBox<String>();
	   comboBox_4.setModel(new DefaultComboBoxModel<String>(nRingMark));
	   comboBox_4.setSize(new Dimension(70, 27));
	   comboBox_4.setEditable(false);
	   comboBox_4.setPreferredSize(new Dimension(70, 27));
	   comboBox_4.setMinimumSize(new Dimension(70, 27));
	   comboBox_4.setMaximumSize(new Dimension(70, 27));
	   comboBox_4.setFont(new Font("Lucida Grande", Font.BOLD, 12));
	   comboBox_4.setBounds(177, 61, 70, 27);
	   getContentPane().add(comboBox_4);
	   
	   comboBox_5 = new JComboBox<String>();
	   comboBox_5.setModel(new DefaultComboBoxModel<String>(nRingMark));
	   comboBox_5.setSize(new Dimension(70, 27));
	   comboBox_5.setEditable(false);
	   comboBox_5.setPreferredSize(new Dimension(70, 27));
	   comboBox_5.setMinimumSize(new Dimension(70, 27));
	   comboBox_5.setMaximumSize(new Dimension(70, 27));
	   comboBox_5.setFont(new Font("Lucida Grande", Font.BOLD, 12));
	   comboBox_5.setBounds(267, 61, 70, 27);
	   getContentPane().add(comboBox_5);
	   
	   comboBox_6 = new JComboBox<String>();
	   comboBox_6.setModel(new DefaultComboBoxModel<String>(nRingMark));
	   comboBox_6.setSize(new Dimension(70, 27));
	   comboBox_6.setEditable(false);
	   comboBox_6.setPreferredSize(new Dimension(70, 27));
	   comboBox_6.setMinimumSize(new Dimension(70, 27));
	   comboBox_6.setMaximumSize(new Dimension(70, 27));
	   comboBox_6.setFont(new Font("Lucida Grande", Font.BOLD, 12));
	   comboBox_6.setBounds(355, 61, 70, 27);
	   getContentPane().add(comboBox_6);
	   
	   // Has to come after all seven combo boxes exist, because setIntKey selects in each of them;
	   // the frame first opens showing the box's current key.
	   setIntKey(key);

	   
	   JButton btnSet = new JButton("Set");
	   btnSet.setToolTipText("Set visible rotor positions to the letters selected above");
	   btnSet.setBounds(307, 107, 96, 29);
	   getContentPane().add(btnSet);
	   
	   JButton btnDefault = new JButton("Default");
	   btnDefault.setToolTipText("Set visible rotor positions to default positions (\"AAAAAAA\")");
	   btnDefault.setBounds(174, 107, 96, 29);
	   getContentPane().add(btnDefault);
	   
	   JButton btnCancel = new JButton("Cancel");
	   btnCancel.setToolTipText("Do NOT change the existing message setting (current rotor poitions)");
	   btnCancel.setBounds(37, 107, 100, 29);
	   getContentPane().add(btnCancel);
	   // Each action gets a code that picks its behaviour in actionPerformed: 0 Set, 1 Cancel, 2
	   // Default, 3 set from string.
	   setAction = new SwingAction(0, this);
	   cancelAction = new SwingAction(1, this);
	   defaultAction = new SwingAction(2, this);
	   stringAction = new SwingAction(3, this);
	   
	   btnSet.addActionListener(setAction);
	   btnCancel.addActionListener(cancelAction);
	   
	   btnDefault.addActionListener(defaultAction);
	   
	   JButton btnString = new JButton("Set from string: ");
	   btnString.setToolTipText("Click to intake the message key as a text string of 7 characters.");
	   btnString.setBounds(16, 148, 139, 29);
	   getContentPane().add(btnString);
	   
	   btnString.addActionListener(stringAction);
	   
	   newKey = new JTextField();
	   newKey.setToolTipText("Type 7 letters (message key) here. Then click button to the left.");
	   newKey.setColumns(7);
	   newKey.setBounds(167, 148, 100, 29);
	   newKey.setEditable(true);
	   // The filter keeps the field to upper-case letters and '+' forming one to seven ring marks.
	   DocumentFilter filter = new KeyDocumentFilter();
	   ((AbstractDocument)newKey.getDocument()).setDocumentFilter(filter);
	   getContentPane().add(newKey);
	}
	
 
	/**
	 * Set 7-letters long "rotorSet" into GUI without checking for vallidity
	 */ 
	void setKey(String key){
		// Any other length is reported on standard output and changes nothing.
		if (key.length()!=7){
			System.out.println("msgSetKey: key of wrong length "+key.length()+" (must be 7)");
			return;
		}
		// Each position takes one character, so marks with '+' cannot be chosen this way, and a
		// character that is not in the list leaves that combo's selection as it was, since the
		// combo boxes are not editable. "ABCDEFG" selects indices 0, 1, 3, 4, 5, 7, 8.
		comboBox.setSelectedItem( String.valueOf(key.charAt(0)));
		comboBox_1.setSelectedItem(String.valueOf(key.charAt(1)));
		comboBox_2.setSelectedItem(String.valueOf(key.charAt(2)));
		comboBox_3.setSelectedItem(String.valueOf(key.charAt(3)));
		comboBox_4.setSelectedItem(String.valueOf(key.charAt(4)));
		comboBox_5.setSelectedItem(String.valueOf(key.charAt(5)));
		comboBox_6.setSelectedItem(String.valueOf(key.charAt(6)));
	}

	/**
	 * Selects by index, so each of the first seven entries must be -1 to 35; JComboBox throws
	 * IllegalArgumentException outside that range.
	 */
	void setIntKey(int[] key){
		comboBox.setSelectedIndex(key[0]);
		comboBox_1.setSelectedIndex(key[1]);
		comboBox_2.setSelectedIndex(key[2]);
		comboBox_3.setSelectedIndex(key[3]);
		comboBox_4.setSelectedIndex(key[4]);
		comboBox_5.setSelectedIndex(key[5]);
		comboBox_6.setSelectedIndex(key[6]);
	}
	
	/**
	 * Later actions and the next showing of the frame use the new box; the combo boxes and key
	 * keep the old box's values until that showing.
	 */
	public void setNewBox( Box b){
	  box=b;
	}
	
	
	/**
	 * One class serves all four buttons; the field which picks the behaviour in actionPerformed.
	 */
	private class SwingAction extends AbstractAction {
		static final long serialVersionUID=3315545L;
		private MsgKeySet ms;
		private int which;
		

		public SwingAction(int i,MsgKeySet ms) {
			
			this.ms=ms;
			
			// An unknown code falls back to Cancel. The buttons add these actions only as
			// listeners, so NAME and SHORT_DESCRIPTION do not set their text or tooltips.
			switch (i){
			case 0:
				putValue(NAME, "Set");
				putValue(SHORT_DESCRIPTION, "Button to set rotors for Message Key.");
				this.which=0;
				break; 
			case 1:
				putValue(NAME, "Cancel");
				putValue(SHORT_DESCRIPTION, "Button to leave everything as is.");
				this.which=1;
				break;
			case 2:
				putValue(NAME, "Default");
				putValue(SHORT_DESCRIPTION, "Button to set all the rotors to \"A\" position.");
				this.which=2;
				break;
			case 3:
				putValue(NAME, "String");
				putValue(SHORT_DESCRIPTION, "Button to take the string and use it as 7-char key.");
				this.which=3;
				break;
			default: 
				System.out.println("SwingAction: got wrong index: "+i);
				this.which=1;
				break;
			}
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			  switch(this.which){
				case 0: setTheBox();break;
				// Cancel drops combo changes that were not applied and hides the frame without
				// touching the box.
				case 1: restoreSelection(); ms.setVisible(false);break;
				// Default writes "AAAAAAA" to the box and selects index 0 in every combo. key is
				// not reread here, but the next showing reloads it from the box.
				case 2: setDefaultKey(); ksim.repaintWin(); ms.setVisible(false);break;
				case 3: getKeyFromString();
						 break;
				default: System.out.println("Wrong value - exiting..."); box.dumpBox(); 
					System.exit(-1);break;
			  }
			}
		
		  /**
		   * Reads the text field, not the combo boxes. The text must match p as exactly seven
		   * marks, each group is looked up in markList, and only when all seven are found are the
		   * combos set and the box updated through setTheBox. A '+' can only follow a letter, so
		   * the grouping is unique: "AB+CDEFG" gives indices 0, 2, 3, 4, 5, 7, 8. "A+BCDEFG"
		   * matches p, but "A+" has no index, so it is reported and nothing changes.
		   */
		  void getKeyFromString(){
			    Matcher m;
			    int z=0;
			    int i=0;
			    int[] key=new int[7];	// the saved key stays for Cancel until the box is set
			    String k = newKey.getText();
			    m = p.matcher(k);
			    // Text that is not seven marks, such as six letters, is reported on standard error
			    // and leaves the combos and the box as they were.
			    if (!m.matches()){
			    	System.err.println("msgKey \""+k+"\" is wrong ("+k.length()+")");
			    	return;
			    }
		      for (i=0;i<7;i++){
		    	  k=m.group(i+1);
		    	  z= markList.indexOf(k);
		    	  key[i]=z;
		    	  if (z<0){
				    	System.err.println("msgKey \""+k+"\" in pos "+ (i+1) +" is incorrect ("+k.length()+")");
				    	return;
		    	  }
		      }
		      setIntKey(key);
		      setTheBox();
		  }

		  /**
		   * The box is read back after setMsgKey so that key, and with it Cancel, follow what the
		   * box now holds.
		   */
		  void setTheBox(){
			  if(!setBoxRotors()) return;
			  key=box.getIntKey();
			  ksim.repaintWin();
			  ms.setVisible(false);
		  }

		  /**
		   * Builds the int key from the seven selected indices in combo order and hands it to the
		   * box; as written it returns true in every case.
		   */
		  boolean setBoxRotors(){
				int[] key;
				key = new int[7];
				key[0]=comboBox.getSelectedIndex();
				key[1]=comboBox_1.getSelectedIndex();
				key[2]=comboBox_2.getSelectedIndex();
				key[3]=comboBox_3.getSelectedIndex();
				key[4]=comboBox_4.getSelectedIndex();
				key[5]=comboBox_5.getSelectedIndex();
				key[6]=comboBox_6.getSelectedIndex();
				box.setMsgKey(key);
				return true;
			}
		
		void restoreSelection(){
			setIntKey(key);
		}
		
		  /**
		   * The box takes the string form while the combos are set to index 0, which is "A" in
		   * nRingMark, so both show the same key.
		   */
		  void setDefaultKey(){
				box.setMsgKey("AAAAAAA");
				comboBox.setSelectedIndex(0);
				comboBox_1.setSelectedIndex(0);
				comboBox_2.setSelectedIndex(0);
				comboBox_3.setSelectedIndex(0);
				comboBox_4.setSelectedIndex(0);
				comboBox_5.setSelectedIndex(0);
				comboBox_6.setSelectedIndex(0);
		  }

	}
	
	/**
	 * Only componentShown acts. Each time the frame is shown, key and the combo selections are
	 * reloaded from the box, so the frame starts from the box's current rotors and Cancel returns
	 * to them.
	 */
	private class CListen implements ComponentListener{

		/* (non-Javadoc)
		 * @see java.awt.event.ComponentListener#componentHidden(java.awt.event.ComponentEvent)
		 */
		@Override
		public void componentHidden(ComponentEvent e) {
		}

		/* (non-Javadoc)
		 * @see java.awt.event.ComponentListener#componentMoved(java.awt.event.ComponentEvent)
		 */
		@Override
		public void componentMoved(ComponentEvent e) {
		}

		/* (non-Javadoc)
		 * @see java.awt.event.ComponentListener#componentResized(java.awt.event.ComponentEvent)
		 */
		@Override
		public void componentResized(ComponentEvent e) {
		}

		/* (non-Javadoc)
		 * @see java.awt.event.ComponentListener#componentShown(java.awt.event.ComponentEvent)
		 */
		@Override
		public void componentShown(ComponentEvent e) {
			  key=box.getIntKey();
			  setIntKey(key);
		}
		
	}
	
	/**
	 * Limits the text field to ring-mark input; both methods let the change through first and then
	 * undo part of it.
	 */
	private  class KeyDocumentFilter extends DocumentFilter {
		String newText = "";

		@Override
		public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr) {
			try {
				newText = text.replaceAll("[^a-zA-Z\\+]", "");
				// The inserted text is upper-cased but not stripped of other characters; only its
				// length is limited afterwards.
				fb.insertString(offset, text.toUpperCase(), attr);
				// Each '+' in the inserted text after its first character lowers the count by one,
				// and if the count then exceeds 7 that many characters are removed from offset 7.
				// Inserting "ABCDEFGHI" into an empty field gives a count of 9 and leaves
				// "ABCDEFG".
				int i=fb.getDocument().getLength();
				for (int k=text.indexOf('+', 0);k>0;k=text.indexOf('+',k+1)) i--;
				if (i>7) fb.remove(7,i-7);    // remove any extra characters
			} catch (PatternSyntaxException ex) {
				ex.printStackTrace();
			} catch (BadLocationException ex) {
				ex.printStackTrace();
			}
		}

		@Override
		public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) {
			try {
				// Characters other than letters and '+' are dropped and the rest upper-cased, so
				// typing "a" enters "A" and typing "3" enters nothing.
				newText = text.replaceAll("[^a-zA-Z\\+]", "");
				text = newText;
				fb.replace(offset, length, text.toUpperCase(), attrs);
				int i=fb.getDocument().getLength();
				Document d = fb.getDocument();
				
				// Checks the whole document, not just the new text. If it is not one to seven
				// valid marks, the text just entered is removed. For example, "AA+" becomes "AA".
				Matcher m = gp.matcher(d.getText(0, i));
        	    // An eighth mark typed after "ABCDEFG" fails the pattern and is removed again, as
        	    // is a '+' typed into an empty field. When the filtered text is empty, nothing is
        	    // removed.
        	    if (m.matches()) return;
				fb.remove(offset, text.length());    // remove wrong characters
			} catch (BadLocationException ex) {
				ex.printStackTrace();
			}
		}
	}
}
