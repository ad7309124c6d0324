package gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;

import kl7.Box;
import kl7.BoxMode;
import kl7.Register;
import kl7.SavedState;

public class KL7Sim extends JFrame
	{
	static final long serialVersionUID = 3315543L;			// serial version UID

	final char FIG = 0x007B;			// '{' - FIGURES
	final char LET = 0x007D;			// '}' - LETTERS
	final char RPT = 0x007E;			// '~' - RPT
	final String digletters = "QWERTYUIOP";
	final String digits = "1234567890";
	final String allowedCust = "ABCDEFGHIJKLMPT";			// card deck letters allowed for customization (NR initial "letter", or "0"/"1", are also allowed, but are checked differently)
	final int interCharDelay = 300;			// delay before repeating a character on pressed RPT
	private static final Font font = new Font( "Menlo", Font.BOLD, 11 );
	private static final Font fontCur = new Font( "Courier New", Font.PLAIN, 15 );			// Font used for the output paper tape
	final String pattern = "^((([A-MP]=)([A-Z0-9]{36}))|(([01][0-9]=)([01]{36})))";			// pattern to check customization records in the file

	private JPanel contentPane;					// Pane that displays the simulator
	private JLayeredPane layeredPane;			// Layered pane with layers of components
	private JPanel layer1;						// Layer 1 for the rotor windows, mode display and counter
	private JPanel layer2;						// Layer 2 for the invisible labels bringing up the rotor panel and the message key setting
	private JPanel layer3;						// Layer 3 for the mode switches, soft keys and buttons
	private JPanel layer4;		// Layer 4 = topmost, to listen to key strokes

	private String outputText;					// output paper tape text (partial string)
	private String fullOutputText;				// full output text to show in the Clipboard
	private JTextField counterDisp;
	private JTextField outputTape;				// display snippet of the paper tape where printing is done
	private JTextArea rwin[];					// 8 rotor output windows
	private JLabel bgPicture;					// background picture
	private JLabel panelPopupLabel;				// invisible label on Layer 2 to give mouse to bring up pinboard panel
	private JLabel msgKeyLabel;					// invisible label on Layer 2 for mouse listening to bring up msgkey setting panel
	private JLabel cntReset;					// invisible label to get mouse for reset of the counter
	private JLabel lblMode;						// mode label that displays what mode it is in
	private JLabel FIG_lamp;					// Lamp that lights up when Reg is in FIG mode
	private JLabel LET_lamp;					// Lamp that lights up when Reg is in LET mode
	private JLabel clipBoardLabel;				// invisible label to receive mouse clicks opening the auto-typing window
	private JLabel lblModeRight;				// mode switch on the right
	private JLabel lblModeLeft;					// mode switch on the left
	private Box rbox;							// Real Box operation

	private K4Panel k4Panel;					// Class to pop up and configure rotors and plate from the pinboard
	private MsgKeySet mkset;					// Class to present MESSAGE/KEY set window for entering message and key components of the IC
	private Kl7AutoType kat;					// Auto-typing window for TX simulation
	private Kl7Clip klp;						// Paper tape full output viewer
	private Kl7Info info;						// Class to pop up information window
	private Register bReg;
	private BoxMode bM;
	private MListen ml;							// listener for mice clicks on rotor output window pops up the box panel, and also on MsgKey label, Counter reset marks and auto-typing label
	private KeyboardInput kin;					// Class to listen for keyboard input
	private MSimpleListener msl;				// Class to listen to mouse clicks on the mode switches

	/**
	 * Runs 0–4: characters printed in the current five-letter group.
	 */
	private int encCounter = 0;			// counts characters of the current 5-character chunk
	private boolean customized = false;         // whether the machine was Customized
	private String mainTitle = "KL-7 Simulator"; // base title of the Window
	private String title = null;    // assembled Simulator title, gets displayed on Windows bar
	private String custTitle = null;    // part of the title dealing with Customization (name of the Customization key)
	private String keyTitle = null;   // part of the title dealing with replication key (name of the key to replicate)
	private final String savedStateFile = "kl7-savedstate.dat";
	private final String customFile = "kl7-custom.txt";     // machine customization file name

	private JButton btnExit;                // click to exit the program and quit the Simulator
	private JButton btnInfo;			// click to bring up the info panel
	private JButton btnHelp;			// click to bring up the help file
	private JButton btnSoundToggle;     // click to Toggle the sound On and Off

	private boolean abortRun = false;		// when to abort the autorun (if set to true in the other thread)
	private boolean autoRun = false;		// whether the thread with automatic typing is running
	private boolean playSound = true;		// whether to play sounds
	private boolean addSpace = false;		// value to trigger adding a space after every 5-characters chunk
	private boolean enableRPT = true;		// whether to enable "repeat" on keys when they are held down (every 300 ms)
	private boolean repeatNext = false;		// for Soft-key mouse holding, use RPT keyboard, or not
	private Thread tRpt = null;		// thread for repeating the held character
	Clip soundRun;				// sound of the running Box
	Clip soundPlain;			// sound of TX plaintext
	Clip soundCipher;			// sound of transmitting ciphertext
	Clip soundStart;			// sound of Box turning on
	Clip soundStop;				// sound of Box turning off

	File sndRun;				// File with sound of the functioning Box (idle)
	File sndPlain;				// File with sound of operator typing plaintext
	File sndCiph;				// File with sound of operator typing ciphertext
	File sndStart;				// File with sound of powering up the machine
	File sndStop;				// File with sound of powering the machine off

	InputStream isSndRun;		// InputStream for Box sound
	InputStream isSndPlain;		// InputStream for TX plaintext sound
	InputStream isSndCipher;	// InputStream for TX ciphertext sound
	InputStream isSndStart;		// InputStream for powering the machine on sound
	InputStream isSndStop;		// InputStream for powering the machine off sound

    AudioInputStream aisSndRun;     // AIS for the running Box sound
    AudioInputStream aisSndPlain;   // AIS for the typing of plaintext sound
    AudioInputStream aisSndCipher;	// AIS for the typing of ciphertext sound
    AudioInputStream aisSndStart;   // AIS for the start of the machine sound
    AudioInputStream aisSndStop;   // AIS for the stopping of the machine sound

	AudioFormat audioFormat;	// Audio format in which the sound files are saved
	DataLine.Info infoSnd;  // line info used to get the audio Clips

	private KL7Codebook codeBook;           // class to generate keys for the KL-7
	private KL7Rewire reWire;           // class to replace interior cables of the machine (rotors, patchboard) to other states

	private ImageIcon modeO;				// mode picture when switch is on O (and the machine is OFF)
	private ImageIcon modeP;				// mode picture when switch is on P (and the machine is in the Plaintext mode)
	private ImageIcon modeE;				// mode picture when switch is on E (and the machine is in the Encrypt mode)
	private ImageIcon modeD;				// mode picture when switch is on D (and the machine is in the Decrypt mode)

	/**
	 * Launch the application, start the main application Window
	 */
	public static void main( String[] args )
		{
		EventQueue.invokeLater( new Runnable()
			{
			public void run()
				{
				try
					{
					new RepeatingKeyEventsFixer().install();
					KL7Sim frame = new KL7Sim();
					frame.setVisible( true );
					}
					catch( Exception e )
					{
					e.printStackTrace();
					// Exit status -1 marks a failure building the window, -2 a failed look and
					// feel, -5 a missing rotor window.
					System.exit( -1 );
					}
				}
			} );
		}

	/**
	 * Create the frame. Execute actions to start the simulator.
	 */
	public KL7Sim()
		{
		try
			{
	 		UIManager.setLookAndFeel("javax.swing.plaf.nimbus.NimbusLookAndFeel");
			}
			catch( Exception e )
			{
			System.err.println( "Tough luck: " + e.toString() );
			e.printStackTrace( System.err );
			}
		rbox = new Box();
		bReg = rbox.getReg();
		bM = rbox.getBoxMode();
		File cust = new File( customFile );
		// Customization runs at startup only for a readable regular file of this name in the
		// working directory.
		if( cust.exists() && cust.isFile() && cust.canRead() )
			{
			customized = true;
			if( !doCustomization( cust ) )
				{
				// On failure a fresh Box replaces the partly customized one, and the custom title
				// is dropped.
				rbox = new Box();
				custTitle = null;
				}
			}
		// Created after customization so they receive the final Box.
		codeBook = new KL7Codebook( rbox, this );		// class to generate keys for the KL-7
		reWire = new KL7Rewire( this );
		setMinimumSize( new Dimension( 545, 565 ) );
		title = mainTitle + " ";		// trailing space necessary to connect main part of title with sub-parts, cooked and customization, if needed
		if( custTitle != null )		// it was passed from the Customization routine, and is here
			title += custTitle;
		setTitle( title );
		setVisible( true );
		setResizable( false );
		setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );
		setBounds( 0, 0, 550, 597 );
		contentPane = new JPanel();
		contentPane.setBorder( new EmptyBorder( 5, 5, 5, 5 ) );
		contentPane.setLayout( new BorderLayout( 0, 0 ) );
		setContentPane( contentPane );
		// Read again because rbox may have been replaced above.
		bReg = rbox.getReg();
		LET_lamp = new JLabel( "" );
		LET_lamp.setBorder( null );
		LET_lamp.setBackground( Color.BLACK );
		LET_lamp.setAlignmentY( Component.TOP_ALIGNMENT );
		LET_lamp.setHorizontalAlignment( SwingConstants.CENTER );
		LET_lamp.setToolTipText( "Machine is in LETTERS mode" );
		LET_lamp.setBounds( 267, 340, 64, 40 );
		LET_lamp.setOpaque( false );
		FIG_lamp = new JLabel( "" );
		FIG_lamp.setBorder( null );
		FIG_lamp.setBackground( Color.BLACK );
		FIG_lamp.setAlignmentY( Component.TOP_ALIGNMENT );
		FIG_lamp.setHorizontalAlignment( SwingConstants.CENTER );
		FIG_lamp.setToolTipText( "Machine is in FIGURES mode" );
		FIG_lamp.setIcon( new ImageIcon( "resources/kl7_FIG_lamp.png" ) );
		FIG_lamp.setBounds( 266, 340, 64, 40 );
		FIG_lamp.setOpaque( true );
		if( bReg == Register.FIG )
			{
			FIG_lamp.setVisible( true );
			LET_lamp.setVisible( false );
			}
			else
			{
			FIG_lamp.setVisible( false );
			LET_lamp.setVisible( true );
			}
		// The two lamps sit at nearly the same spot; exactly one is visible at a time.
		contentPane.add( FIG_lamp );
		contentPane.add( LET_lamp );
		kin = new KeyboardInput();		// class to process alphanumeric keys and function keys on the keyboard
		// The file-system icon set earlier is replaced by the classpath image when that is found,
		// so either source works.
		URL imgURL = getClass().getResource( "/kl7_FIG_lamp.png" );
		if( imgURL != null )
			FIG_lamp.setIcon( new ImageIcon( imgURL, "Lamp" ) );
			else
			System.err.println( "Couldn't find file: /kl7_FIG_lamp.png" );
		outputText = "";			// output paper tape text (partial string)
		fullOutputText = null;			// full output text to show in the Clipboard
		outputTape = new JTextField();
		outputTape.setToolTipText( "Paper tape where output is printed. Click for output Clipboard." );
		outputTape.setOpaque( true );
		outputTape.setHorizontalAlignment( SwingConstants.RIGHT );
		outputTape.setEditable( false );
		outputTape.setDragEnabled( false );
		outputTape.setFocusable( true );
		outputTape.setColumns( 54 );
		outputTape.setBorder( null );
		outputTape.setBackground( Color.WHITE );
		outputTape.setAlignmentX( Component.RIGHT_ALIGNMENT );
		outputTape.setAlignmentY( Component.CENTER_ALIGNMENT );
		outputTape.setBounds( 36, 530, 480, 24 );
		outputTape.setText( "" );
		outputTape.setFont( fontCur );
		contentPane.add( outputTape );
		klp = new Kl7Clip( this );
		klp.setVisible( false );
		klp.addComponentListener( new ComponentAdapter()		// when text needs to be displayed in klp's textArea - pass them through here
			{
			public void componentShown( ComponentEvent e )
				{
				// Until something is printed, the full text starts as whatever the tape shows.
				if( fullOutputText == null )			// no full output text string created yet
					fullOutputText = outputTape.getText();
				// The tape is the tail of the full text, so it must occur in it; a miss means the
				// two were updated separately.
				if( fullOutputText.indexOf( outputTape.getText() ) == -1 )
					JOptionPane.showMessageDialog( contentPane, "Got a problem: full output does not contain the print tape text", "Mismatch between print and stored output", JOptionPane.ERROR_MESSAGE );
				klp.setTextArea( fullOutputText );
				}
			} );
		outputTape.addMouseListener( new MouseAdapter()
			{
			public void mouseClicked( MouseEvent e )
				{
				// The output viewer opens only while the machine is on.
				if( rbox.getBoxMode() != BoxMode.O )
					{
					klp.setVisible( true );
					repaintWin();
					setCounterDisp();
					}
				}
			} );
		layeredPane = new JLayeredPane();
		layeredPane.setAlignmentY( Component.TOP_ALIGNMENT );
		layeredPane.setAlignmentX( Component.LEFT_ALIGNMENT );
		contentPane.add( layeredPane );
		bgPicture = new JLabel( "" );
		bgPicture.setFocusable( false );
		bgPicture.setRequestFocusEnabled( false );
		bgPicture.setIcon( new ImageIcon( "resources/kl7-overall_view.png" ) );
		bgPicture.setBounds( 0, 0, 536, 560 );
		bgPicture.setOpaque( false );
		imgURL = getClass().getResource( "/kl7-overall_view.png" );
		if( imgURL != null )
			bgPicture.setIcon( new ImageIcon( imgURL, "Box" ) );
			else
			System.err.println( "Couldn't find file: /kl7-overall_view.png" );
		// The background sits on layer 0, under layers 1–4; higher numbers are drawn on top.
		layeredPane.add( bgPicture, new Integer( 0 ) );
		layer1 = new JPanel();
		layer1.setLayout( null );
		layer1.setBounds( 0, 0, 536, 560 );
		layer1.setOpaque( false );
		layer1.setVisible( true );
		imgURL = getClass().getResource( "/modeO.png" );
		if( imgURL != null )
			modeO = new ImageIcon( imgURL, "O" );
			else
			{
			System.err.println( "Couldn't find file: /modeO.png" );
			modeO = new ImageIcon( "resources/modeO.png" );
			}
		imgURL = getClass().getResource( "/modeP.png" );
		if( imgURL != null )
			modeP = new ImageIcon( imgURL, "P" );
			else
			{
			System.err.println( "Couldn't find file: /modeP.png" );
			modeP = new ImageIcon( "resources/modeP.png" );
			}
		imgURL = getClass().getResource( "/modeE.png" );
		if( imgURL != null )
			modeE = new ImageIcon( imgURL, "E" );
			else
			{
			System.err.println( "Couldn't find file: /modeE.png" );
			modeE = new ImageIcon( "resources/modeE.png" );
			}
		imgURL = getClass().getResource( "/modeD.png" );
		if( imgURL != null )
			modeD = new ImageIcon( imgURL, "D" );
			else
			{
			System.err.println( "Couldn't find file: /modeD.png" );
			modeD = new ImageIcon( "resources/modeD.png" );
			}
		lblMode = new JLabel( "" );
		lblMode.setToolTipText( "Machine mode: O[ff], P[laintext], E[ncrypt], D[ecrypt]." );
		lblMode.setIcon( modeO );
		lblMode.setBorder( null );
		lblMode.setBounds( 38, 395, 62, 93 );
		lblMode.setOpaque( true );
		lblMode.setVisible( true );
		layer1.add( lblMode );
		lblModeRight = new JLabel( "" );
		lblModeRight.setHorizontalAlignment( SwingConstants.LEFT );
		lblModeRight.setToolTipText( "Click here to turn machine ON (Plaintext mode)" );
		lblModeRight.setBorder( null );
		lblModeRight.setOpaque( false );
		lblModeRight.setEnabled( true );
		lblModeRight.setForeground( Color.ORANGE );
		lblModeRight.setBounds( 72, 400, 46, 69 );
		lblModeLeft = new JLabel( "" );
		lblModeLeft.setHorizontalAlignment( SwingConstants.RIGHT );
		lblModeLeft.setToolTipText( "" );
		lblModeLeft.setBorder( null );
		lblModeLeft.setOpaque( false );
		lblModeLeft.setEnabled( true );
		lblModeLeft.setVisible( false );
		lblModeLeft.setForeground( Color.ORANGE );
		lblModeLeft.setBounds( 20, 400, 45, 69 );
		msl = new MSimpleListener();
		lblModeRight.addMouseListener( msl );
		lblModeLeft.addMouseListener( msl );
		// Eight slots indexed by rotor position. Slot 3 stays null, and repaintWin skips it.
		rwin = new JTextArea[8];
		rwin[0] = new JTextArea();
		rwin[0].setBounds( 233, 240, 15, 48 );
		rwin[0].setBackground( Color.BLACK );
		rwin[0].setForeground( Color.WHITE );
		rwin[0].setAlignmentX( Component.CENTER_ALIGNMENT );
		rwin[0].setAlignmentY( Component.CENTER_ALIGNMENT );
		rwin[0].setRows( 3 );
		rwin[0].setColumns( 1 );
		rwin[0].setVisible( true );
		rwin[0].setOpaque( true );
		rwin[0].setFont( font );
		rwin[0].setBorder( new LineBorder( Color.BLACK, 2 ) );
		rwin[0].setEditable( false );
		rwin[0].setFocusable( false );
		rwin[0].setText( createWinString( rbox.getRotorFullWin( 0 ) ) );
		layer1.add( rwin[0] );
		rwin[1] = new JTextArea();
		rwin[1].setBounds( 262, 240, 15, 48 );
		rwin[1].setBackground( Color.BLACK );
		rwin[1].setForeground( Color.WHITE );
		rwin[1].setAlignmentX( 0.5f );
		rwin[1].setAlignmentY( 0.5f );
		rwin[1].setRows( 3 );
		rwin[1].setColumns( 1 );
		rwin[1].setVisible( true );
		rwin[1].setOpaque( true );
		rwin[1].setFont( font );
		rwin[1].setBorder( new LineBorder( Color.BLACK, 2 ) );
		rwin[1].setEditable( false );
		rwin[1].setFocusable( false );
		rwin[1].setText( createWinString( rbox.getRotorFullWin( 1 ) ) );
		layer1.add( rwin[1] );
		rwin[2] = new JTextArea();
		rwin[2].setBounds( 291, 240, 15, 48 );
		rwin[2].setBackground( Color.BLACK );
		rwin[2].setForeground( Color.WHITE );
		rwin[2].setAlignmentX( 0.5f );
		rwin[2].setAlignmentY( 0.5f );
		rwin[2].setRows( 3 );
		rwin[2].setColumns( 1 );
		rwin[2].setVisible( true );
		rwin[2].setOpaque( true );
		rwin[2].setFont( font );
		rwin[2].setBorder( new LineBorder( Color.BLACK, 2 ) );
		rwin[2].setEditable( false );
		rwin[2].setFocusable( false );
		rwin[2].setText( createWinString( rbox.getRotorFullWin( 2 ) ) );
		layer1.add( rwin[2] );
		rwin[4] = new JTextArea();
		rwin[4].setBounds( 348, 240, 15, 48 );
		rwin[4].setBackground( Color.BLACK );
		rwin[4].setForeground( Color.WHITE );
		rwin[4].setAlignmentX( 0.5f );
		rwin[4].setAlignmentY( 0.5f );
		rwin[4].setRows( 3 );
		rwin[4].setColumns( 1 );
		rwin[4].setVisible( true );
		rwin[4].setOpaque( true );
		rwin[4].setFont( font );
		rwin[4].setBorder( new LineBorder( Color.BLACK, 2 ) );
		rwin[4].setEditable( false );
		rwin[4].setFocusable( false );
		rwin[4].setText( createWinString( rbox.getRotorFullWin( 4 ) ) );
		layer1.add( rwin[4] );
		rwin[5] = new JTextArea();
		rwin[5].setBounds( 377, 240, 15, 48 );
		rwin[5].setBackground( Color.BLACK );
		rwin[5].setForeground( Color.WHITE );
		rwin[5].setAlignmentX( 0.5f );
		rwin[5].setAlignmentY( 0.5f );
		rwin[5].setRows( 3 );
		rwin[5].setColumns( 1 );
		rwin[5].setVisible( true );
		rwin[5].setOpaque( true );
		rwin[5].setFont( font );
		rwin[5].setBorder( new LineBorder( Color.BLACK, 2 ) );
		rwin[5].setEditable( false );
		rwin[5].setFocusable( false );
		rwin[5].setText( createWinString( rbox.getRotorFullWin( 5 ) ) );
		layer1.add( rwin[5] );
		rwin[6] = new JTextArea();
		rwin[6].setBounds( 405, 240, 15, 48 );
		rwin[6].setBackground( Color.BLACK );
		rwin[6].setForeground( Color.WHITE );
		rwin[6].setAlignmentX( 0.5f );
		rwin[6].setAlignmentY( 0.5f );
		rwin[6].setRows( 3 );
		rwin[6].setColumns( 1 );
		rwin[6].setVisible( true );
		rwin[6].setOpaque( true );
		rwin[6].setFont( font );
		rwin[6].setBorder( new LineBorder( Color.BLACK, 2 ) );
		rwin[6].setEditable( false );
		rwin[6].setFocusable( false );
		rwin[6].setText( createWinString( rbox.getRotorFullWin( 6 ) ) );
		layer1.add( rwin[6] );
		rwin[7] = new JTextArea();
		rwin[7].setBounds( 434, 240, 15, 48 );
		rwin[7].setBackground( Color.BLACK );
		rwin[7].setForeground( Color.WHITE );
		rwin[7].setAlignmentX( 0.5f );
		rwin[7].setAlignmentY( 0.5f );
		rwin[7].setRows( 3 );
		rwin[7].setColumns( 1 );
		rwin[7].setVisible( true );
		rwin[7].setOpaque( true );
		rwin[7].setFont( font );
		rwin[7].setBorder( new LineBorder( Color.BLACK, 2 ) );
		rwin[7].setEditable( false );
		rwin[7].setFocusable( false );
		rwin[7].setText( createWinString( rbox.getRotorFullWin( 7 ) ) );
		layer1.add( rwin[7] );
		counterDisp = new JTextField();
		counterDisp.setBounds( 360, 336, 42, 18 );
		// This second call overrides the bounds just set.
		counterDisp.setBounds( 356, 335, 46, 20 );
		counterDisp.setColumns( 4 );
		// Replaced by the real reading in the setCounterDisp() call below.
		counterDisp.setText( "0013" );
		counterDisp.setFont( new Font( "Arial", Font.BOLD, 14 ) );
		counterDisp.setToolTipText( "How many characters encrypted (and/or decrypted) since power-on." );
		counterDisp.setForeground( Color.WHITE );
		counterDisp.setEditable( false );
		counterDisp.setBackground( Color.BLACK );
		counterDisp.setBorder( new EtchedBorder( EtchedBorder.LOWERED, Color.LIGHT_GRAY, Color.GRAY ) );
		counterDisp.setHorizontalAlignment( SwingConstants.CENTER );
		cntReset = new JLabel( "" );
		cntReset.setBounds( 415, 333, 45, 30 );
		cntReset.setBorder( null );
		cntReset.setToolTipText( "Click to reset the Counter to 0." );
		cntReset.setOpaque( false );
		cntReset.setVisible( true );
		kat = new Kl7AutoType( this, rbox );
		clipBoardLabel = new JLabel( "" );
		clipBoardLabel.setBounds( 465, 345, 65, 80 );
		clipBoardLabel.setBorder( null );
		clipBoardLabel.setToolTipText( "Click to open Auto-typing window." );
		clipBoardLabel.setOpaque( false );
		clipBoardLabel.setVisible( true );
		layer1.add( counterDisp );
		layer1.add( cntReset );
		layer1.add( clipBoardLabel );
		layeredPane.add( layer1, new Integer( 1 ) );
		k4Panel = new K4Panel( rbox, this );
		mkset = new MsgKeySet( rbox, this );
		mkset.setVisible( false );
		layer2 = new JPanel();
		layer2.setLayout( null );
		layer2.setBounds( 0, 0, 536, 560 );
		layer2.setOpaque( false );
		layer2.setBackground( Color.YELLOW );
		layer2.setVisible( true );
		layeredPane.add( layer2, new Integer( 2 ) );
		panelPopupLabel = new JLabel( "" );
		panelPopupLabel.setBounds( 223, 150, 236, 150 );
		panelPopupLabel.setOpaque( false );
		panelPopupLabel.setVisible( true );
		panelPopupLabel.setToolTipText( "Click to select and configure rotors." );
		panelPopupLabel.setBackground( Color.RED );
		layer2.add( panelPopupLabel );
		msgKeyLabel = new JLabel( "" );
		msgKeyLabel.setBounds( 223, 303, 236, 28 );
		msgKeyLabel.setOpaque( false );
		msgKeyLabel.setVisible( true );
		msgKeyLabel.setToolTipText( "Click to set rotors (turn machine on first)." );
		msgKeyLabel.setBackground( Color.RED );
		// Built after k4Panel, mkset and kat so it holds those instances.
		ml = new MListen( k4Panel, mkset, kat );
		panelPopupLabel.addMouseListener( ml );
		cntReset.addMouseListener( ml );
		msgKeyLabel.addMouseListener( ml );
		clipBoardLabel.addMouseListener( ml );
		layer2.add( msgKeyLabel );
		setCounterDisp();			// show counter reading number
		layer3 = new JPanel();
		layer3.setLayout( null );
		layer3.setBounds( 0, 0, 536, 560 );
		layer3.setOpaque( false );
		layer3.setBackground( Color.ORANGE );
		layer3.setFocusable( true );
		layer3.add( lblModeLeft );
		layer3.add( lblModeRight );
		layeredPane.add( layer3, new Integer( 3 ) );
		JLabel lblQ = new JLabel( "" );
		lblQ.setOpaque( false );
		lblQ.setBackground( Color.YELLOW );
		lblQ.setHorizontalAlignment( SwingConstants.CENTER );
		lblQ.setBounds( 111, 391, 23, 23 );
		layer3.add( lblQ );
		lblQ.addMouseListener( new SoftMouse( 'Q' ) );
		JLabel lblW = new JLabel( "" );
		lblW.setOpaque( false );
		lblW.setBackground( Color.YELLOW );
		lblW.setHorizontalAlignment( SwingConstants.CENTER );
		lblW.setBounds( 143, 391, 23, 23 );
		layer3.add( lblW );
		lblW.addMouseListener( new SoftMouse( 'W' ) );
		JLabel lblE = new JLabel( "" );
		lblE.setOpaque( false );
		lblE.setBackground( Color.YELLOW );
		lblE.setHorizontalAlignment( SwingConstants.CENTER );
		lblE.setBounds( 175, 391, 23, 23 );
		layer3.add( lblE );
		lblE.addMouseListener( new SoftMouse( 'E' ) );
		JLabel lblR = new JLabel( "" );
		lblR.setOpaque( false );
		lblR.setBackground( Color.YELLOW );
		lblR.setHorizontalAlignment( SwingConstants.CENTER );
		lblR.setBounds( 207, 391, 23, 23 );
		layer3.add( lblR );
		lblR.addMouseListener( new SoftMouse( 'R' ) );
		JLabel lblT = new JLabel( "" );
		lblT.setOpaque( false );
		lblT.setBackground( Color.YELLOW );
		lblT.setHorizontalAlignment( SwingConstants.CENTER );
		lblT.setBounds( 239, 391, 23, 23 );
		layer3.add( lblT );
		lblT.addMouseListener( new SoftMouse( 'T' ) );
		JLabel lblY = new JLabel( "" );
		lblY.setOpaque( false );
		lblY.setBackground( Color.YELLOW );
		lblY.setHorizontalAlignment( SwingConstants.CENTER );
		lblY.setBounds( 271, 391, 23, 23 );
		layer3.add( lblY );
		lblY.addMouseListener( new SoftMouse( 'Y' ) );
		JLabel lblU = new JLabel( "" );
		lblU.setOpaque( false );
		lblU.setBackground( Color.YELLOW );
		lblU.setHorizontalAlignment( SwingConstants.CENTER );
		lblU.setBounds( 303, 391, 23, 23 );
		layer3.add( lblU );
		lblU.addMouseListener( new SoftMouse( 'U' ) );
		JLabel lblI = new JLabel( "" );
		lblI.setOpaque( false );
		lblI.setBackground( Color.YELLOW );
		lblI.setHorizontalAlignment( SwingConstants.CENTER );
		lblI.setBounds( 335, 391, 23, 23 );
		layer3.add( lblI );
		lblI.addMouseListener( new SoftMouse( 'I' ) );
		JLabel lblO = new JLabel( "" );
		lblO.setOpaque( false );
		lblO.setBackground( Color.YELLOW );
		lblO.setHorizontalAlignment( SwingConstants.CENTER );
		lblO.setBounds( 367, 391, 23, 23 );
		layer3.add( lblO );
		lblO.addMouseListener( new SoftMouse( 'O' ) );
		JLabel lblP = new JLabel( "" );
		lblP.setOpaque( false );
		lblP.setBackground( Color.YELLOW );
		lblP.setHorizontalAlignment( SwingConstants.CENTER );
		lblP.setBounds( 399, 391, 23, 23 );
		layer3.add( lblP );
		lblP.addMouseListener( new SoftMouse( 'P' ) );
		JLabel lblA = new JLabel( "" );
		lblA.setOpaque( false );
		lblA.setBackground( Color.YELLOW );
		lblA.setHorizontalAlignment( SwingConstants.CENTER );
		lblA.setBounds( 117, 423, 23, 23 );
		layer3.add( lblA );
		lblA.addMouseListener( new SoftMouse( 'A' ) );
		JLabel lblS = new JLabel( "" );
		lblS.setOpaque( false );
		lblS.setBackground( Color.YELLOW );
		lblS.setHorizontalAlignment( SwingConstants.CENTER );
		lblS.setBounds( 149, 423, 23, 23 );
		layer3.add( lblS );
		lblS.addMouseListener( new SoftMouse( 'S' ) );
		JLabel lblD = new JLabel( "" );
		lblD.setOpaque( false );
		lblD.setBackground( Color.YELLOW );
		lblD.setHorizontalAlignment( SwingConstants.CENTER );
		lblD.setBounds( 181, 423, 23, 23 );
		layer3.add( lblD );
		lblD.addMouseListener( new SoftMouse( 'D' ) );
		JLabel lblF = new JLabel( "" );
		lblF.setOpaque( false );
		lblF.setBackground( Color.YELLOW );
		lblF.setHorizontalAlignment( SwingConstants.CENTER );
		lblF.setBounds( 213, 423, 23, 23 );
		layer3.add( lblF );
		lblF.addMouseListener( new SoftMouse( 'F' ) );
		JLabel lblG = new JLabel( "" );
		lblG.setOpaque( false );
		lblG.setBackground( Color.YELLOW );
		lblG.setHorizontalAlignment( SwingConstants.CENTER );
		lblG.setBounds( 245, 423, 23, 23 );
		layer3.add( lblG );
		lblG.addMouseListener( new SoftMouse( 'G' ) );
		JLabel lblH = new JLabel( "" );
		lblH.setOpaque( false );
		lblH.setBackground( Color.YELLOW );
		lblH.setHorizontalAlignment( SwingConstants.CENTER );
		lblH.setBounds( 277, 423, 23, 23 );
		layer3.add( lblH );
		lblH.addMouseListener( new SoftMouse( 'H' ) );
		JLabel lblJ = new JLabel( "" );
		lblJ.setOpaque( false );
		lblJ.setBackground( Color.YELLOW );
		lblJ.setHorizontalAlignment( SwingConstants.CENTER );
		lblJ.setBounds( 309, 423, 23, 23 );
		layer3.add( lblJ );
		lblJ.addMouseListener( new SoftMouse( 'J' ) );
		JLabel lblK = new JLabel( "" );
		lblK.setOpaque( false );
		lblK.setBackground( Color.YELLOW );
		lblK.setHorizontalAlignment( SwingConstants.CENTER );
		lblK.setBounds( 341, 423, 23, 23 );
		layer3.add( lblK );
		lblK.addMouseListener( new SoftMouse( 'K' ) );
		JLabel lblL = new JLabel( "" );
		lblL.setOpaque( false );
		lblL.setBackground( Color.YELLOW );
		lblL.setHorizontalAlignment( SwingConstants.CENTER );
		lblL.setBounds( 373, 423, 23, 23 );
		layer3.add( lblL );
		lblL.addMouseListener( new SoftMouse( 'L' ) );
		JLabel lblRPT = new JLabel( "" );
		lblRPT.setOpaque( false );
		lblRPT.setBackground( Color.YELLOW );
		lblRPT.setHorizontalAlignment( SwingConstants.CENTER );
		lblRPT.setBounds( 405, 423, 23, 23 );
		lblRPT.addMouseListener( new SoftMouse( RPT ) );
		layer3.add( lblRPT );
		JLabel lblZ = new JLabel( "" );
		lblZ.setOpaque( false );
		lblZ.setBackground( Color.YELLOW );
		lblZ.setHorizontalAlignment( SwingConstants.CENTER );
		lblZ.setBounds( 133, 455, 23, 23 );
		layer3.add( lblZ );
		lblZ.addMouseListener( new SoftMouse( 'Z' ) );
		JLabel lblX = new JLabel( "" );
		lblX.setOpaque( false );
		lblX.setBackground( Color.YELLOW );
		lblX.setHorizontalAlignment( SwingConstants.CENTER );
		lblX.setBounds( 165, 455, 23, 23 );
		layer3.add( lblX );
		lblX.addMouseListener( new SoftMouse( 'X' ) );
		JLabel lblC = new JLabel( "" );
		lblC.setOpaque( false );
		lblC.setBackground( Color.YELLOW );
		lblC.setHorizontalAlignment( SwingConstants.CENTER );
		lblC.setBounds( 197, 455, 23, 23 );
		layer3.add( lblC );
		lblC.addMouseListener( new SoftMouse( 'C' ) );
		JLabel lblV = new JLabel( "" );
		lblV.setOpaque( false );
		lblV.setBackground( Color.YELLOW );
		lblV.setHorizontalAlignment( SwingConstants.CENTER );
		lblV.setBounds( 229, 455, 23, 23 );
		layer3.add( lblV );
		lblV.addMouseListener( new SoftMouse( 'V' ) );
		JLabel lblB = new JLabel( "" );
		lblB.setOpaque( false );
		lblB.setBackground( Color.YELLOW );
		lblB.setHorizontalAlignment( SwingConstants.CENTER );
		lblB.setBounds( 261, 455, 23, 23 );
		layer3.add( lblB );
		lblB.addMouseListener( new SoftMouse( 'B' ) );
		JLabel lblN = new JLabel( "" );
		lblN.setOpaque( false );
		lblN.setBackground( Color.YELLOW );
		lblN.setHorizontalAlignment( SwingConstants.CENTER );
		lblN.setBounds( 293, 455, 23, 23 );
		layer3.add( lblN );
		lblN.addMouseListener( new SoftMouse( 'N' ) );
		JLabel lblM = new JLabel( "" );
		lblM.setOpaque( false );
		lblM.setBackground( Color.YELLOW );
		lblM.setHorizontalAlignment( SwingConstants.CENTER );
		lblM.setBounds( 325, 455, 23, 23 );
		layer3.add( lblM );
		lblM.addMouseListener( new SoftMouse( 'M' ) );
		JLabel lblLET = new JLabel( "" );
		lblLET.setOpaque( false );
		lblLET.setBackground( Color.YELLOW );
		lblLET.setHorizontalAlignment( SwingConstants.CENTER );
		lblLET.setBounds( 357, 455, 23, 23 );
		layer3.add( lblLET );
		lblLET.addMouseListener( new SoftMouse( LET ) );
		JLabel lblFIG = new JLabel( "" );
		lblFIG.setOpaque( false );
		lblFIG.setBackground( Color.YELLOW );
		lblFIG.setHorizontalAlignment( SwingConstants.CENTER );
		lblFIG.setBounds( 389, 455, 23, 23 );
		layer3.add( lblFIG );
		lblFIG.addMouseListener( new SoftMouse( FIG ) );
		JLabel lblSpace = new JLabel( "" );
		lblSpace.setOpaque( false );
		lblSpace.setBackground( Color.YELLOW );
		lblSpace.setHorizontalAlignment( SwingConstants.CENTER );
		lblSpace.setBounds( 145, 485, 255, 23 );
		layer3.add( lblSpace );
		lblSpace.addMouseListener( new SoftMouse( ' ' ) );
		btnExit = new JButton( "" );
		btnExit.setToolTipText( "Quit the Simulator" );
		btnExit.setFont( new Font( "Lucida Grande", Font.BOLD, 9 ) );
		btnExit.setIcon( new ImageIcon( getClass().getResource( "/kl7-exit.png" ) ) );		// image on the button
		btnExit.setFocusable( false );
		btnExit.setContentAreaFilled( false );
		btnExit.setBounds( 505, 0, 30, 24 );
		btnExit.setBorder( new EmptyBorder( 0, 0, 0, 0 ) );
		layer3.add( btnExit );
		btnExit.addActionListener( new ActionListener()
			{
			public void actionPerformed( ActionEvent e )
				{
				System.exit( 0 );
				}
			} );
		info = new Kl7Info();
		btnInfo = new JButton( "" );
		btnInfo.setToolTipText( "About KL-7 Simulator" );
		btnInfo.setIcon( new ImageIcon( getClass().getResource( "/kl7-info.png" ) ) );		// image on the button
		btnInfo.setFocusable( false );
		btnInfo.setContentAreaFilled( false );
		btnInfo.setBounds( 467, 1, 45, 24 );
		btnInfo.setBorder( new EmptyBorder( 0, 0, 0, 0 ) );
		layer3.add( btnInfo );
		btnInfo.addActionListener( new ActionListener()
			{
			public void actionPerformed( ActionEvent e )
				{
				info.setVisible( true );
				}
			} );
		btnHelp = new JButton( "" );
		btnHelp.setToolTipText( "Help file" );
		btnHelp.setIcon( new ImageIcon( getClass().getResource( "/kl7-help.png" ) ) );		// image on the button
		btnHelp.setFocusable( false );
		btnHelp.setContentAreaFilled( false );
		btnHelp.setBounds( 442, 0, 33, 24 );
		btnHelp.setBorder( new EmptyBorder( 0, 0, 0, 0 ) );
		layer3.add( btnHelp );
		btnHelp.addActionListener( new ActionListener()
			{
			public void actionPerformed( ActionEvent e )
				{
				presentAboutFile();
				}
			} );
		final ImageIcon sndOn = new ImageIcon( getClass().getResource( "/kl7-soundON.png" ) );
		final ImageIcon sndOff = new ImageIcon( getClass().getResource( "/kl7-soundOFF.png" ) );
		btnSoundToggle = new JButton( "" );
		btnSoundToggle.setToolTipText( "Click to turn the sound OFF" );
		btnSoundToggle.setIcon( sndOn );		// image on the button
		btnSoundToggle.setFocusable( false );
		btnSoundToggle.setContentAreaFilled( false );
		btnSoundToggle.setBounds( 408, 0, 46, 24 );
		btnSoundToggle.setBorder( new EmptyBorder( 0, 0, 0, 0 ) );
		layer3.add( btnSoundToggle );
		btnSoundToggle.addActionListener( new ActionListener()
			{
			public void actionPerformed( ActionEvent e )
				{
				if( playSound )
					{			// sound is turned ON - now need to turn it OFF
					playSound = false;
					btnSoundToggle.setBounds( 407, 1, 46, 24 );
					btnSoundToggle.setIcon( sndOff );
					btnSoundToggle.setToolTipText( "Click to turn the sound ON" );
					soundRun.stop();
					soundRun.setMicrosecondPosition( 0 );
					}
					else
					{			// sound is turned OFF - now need to turn it ON
					playSound = true;
					btnSoundToggle.setBounds( 407, 0, 46, 24 );
					btnSoundToggle.setIcon( sndOn );
					btnSoundToggle.setToolTipText( "Click to turn the sound OFF" );
					// Rewound so the run sound restarts from the top; it loops only while the
					// machine is on.
					soundRun.setMicrosecondPosition( 0 );
					if( rbox.getBoxMode() != BoxMode.O )
						{			// NOT in the OFF mode
						soundRun.setMicrosecondPosition( 0 );
						soundRun.loop( Clip.LOOP_CONTINUOUSLY );
						}
					}
				repaint();
				}
			} );
		JButton btnCodebook = new JButton( "Codebook" );
		btnCodebook.setBounds( 11, 0, 84, 22 );
		btnCodebook.setFont( new Font( "Lucida Grande", Font.BOLD, 9 ) );
		btnCodebook.setFocusable( false );
		btnCodebook.setToolTipText( "Click to start Codebook generator (generates keys)" );
		layer3.add( btnCodebook );
		btnCodebook.addActionListener( new ActionListener()
			{
			public void actionPerformed( ActionEvent e )
				{
				codeBook.enableBook();
				codeBook.setVisible( true );
				}
			} );
		JButton btnRewire = new JButton( "Rewire" );
		btnRewire.setBounds( 102, 0, 70, 22 );
		btnRewire.setFont( new Font( "Lucida Grande", Font.BOLD, 9 ) );
		btnRewire.setFocusable( false );
		btnRewire.setToolTipText( "Click to start Customizer (generates new wiring for rotors, etc)" );
		layer3.add( btnRewire );
		btnRewire.addActionListener( new ActionListener()
			{
			public void actionPerformed( ActionEvent e )
				{
				reWire.setVisible( true );
				}
			} );
		layer3.setEnabled( true );
		// When sound setup fails, playSound is forced false and the toggle disabled. Every other
		// clip use is guarded by playSound, and the toggle handler is reachable only through this
		// button, so clips that were never opened are not touched.
		if( !setSound() )			// problem setting up the sounds
			{
			playSound = false;
			btnSoundToggle.setBounds( 407, 1, 46, 24 );
			btnSoundToggle.setIcon( sndOff );
			btnSoundToggle.setEnabled( false );
			}
		layer4 = new JPanel();
		layer4.setBounds( 0, 0, 550, 597 );
		layer4.setFocusable( true );
		layer4.setOpaque( false );
		layer4.setVisible( true );
		// layer4 is topmost and has no mouse listeners, so clicks still reach the labels in the
		// lower layers while it carries the key listener.
		layeredPane.add( layer4, new Integer( 4 ) );
		layer4.addKeyListener( kin );
		repaint();
		reqFoc();
		}

	boolean setSound()			// setup AudioStream, AudioClips, etc
		{
		try
			{
			// All five sounds come from the classpath. A failure here returns false before any
			// clip is opened.
			aisSndStart = AudioSystem.getAudioInputStream( getClass().getResource( "/soundstart.wav" ) );
			aisSndStop = AudioSystem.getAudioInputStream( getClass().getResource( "/soundstop.wav" ) );
			aisSndRun = AudioSystem.getAudioInputStream( getClass().getResource( "/soundrun.wav" ) );
			aisSndPlain = AudioSystem.getAudioInputStream( getClass().getResource( "/soundplain.wav" ) );
			aisSndCipher = AudioSystem.getAudioInputStream( getClass().getResource( "/soundcipher.wav" ) );
			audioFormat = aisSndStart.getFormat();
			}
			catch( UnsupportedAudioFileException ex1 )
			{
			JOptionPane.showMessageDialog( rootPane, "Could not import audio file into AudioInputStream! Unsupported audio file. " + ex1.getMessage(), "Cannot create audioInputStream", JOptionPane.ERROR_MESSAGE );
			ex1.printStackTrace();
			return false;
			}
			catch( final IOException ex2 )
			{
			JOptionPane.showMessageDialog( rootPane, "Could not import audio file into AudioInputStream! IOException " + ex2.getMessage(), "Cannot create audioInputStream", JOptionPane.ERROR_MESSAGE );
			ex2.printStackTrace();
			return false;
			}
		try
			{
			infoSnd = new DataLine.Info( Clip.class, audioFormat );
			audioFormat = aisSndStart.getFormat();

			infoSnd = new DataLine.Info( Clip.class, audioFormat );
			// Each clip line is requested with its own file's format, since the files need not
			// share one.
			soundStart = (Clip)AudioSystem.getLine( infoSnd );
			soundStart.open( aisSndStart );
			audioFormat = aisSndStop.getFormat();

			infoSnd = new DataLine.Info( Clip.class, audioFormat );
			soundStop = (Clip)AudioSystem.getLine( infoSnd );
			soundStop.open( aisSndStop );

			audioFormat = aisSndRun.getFormat();
			infoSnd = new DataLine.Info( Clip.class, audioFormat );
			soundRun = (Clip)AudioSystem.getLine( infoSnd );
			soundRun.open( aisSndRun );

			audioFormat = aisSndPlain.getFormat();
			infoSnd = new DataLine.Info( Clip.class, audioFormat );
			soundPlain = (Clip)AudioSystem.getLine( infoSnd );
			soundPlain.open( aisSndPlain );

			audioFormat = aisSndCipher.getFormat();
			infoSnd = new DataLine.Info( Clip.class, audioFormat );
			soundCipher = (Clip)AudioSystem.getLine( infoSnd );
			soundCipher.open( aisSndCipher );

			return true;
			}
			catch( final IOException ex4 )
			{
			JOptionPane.showMessageDialog( rootPane, "Could not get Clip! IO error. " + ex4.getMessage(), "Cannot create audio Clip", JOptionPane.ERROR_MESSAGE );
			ex4.printStackTrace( System.err );
			return false;
			}
			catch( final LineUnavailableException ex3 )
			{
			JOptionPane.showMessageDialog( rootPane, "Could not get Clip! Line unavailable. " + ex3.getMessage(), "Cannot create audio Clip", JOptionPane.ERROR_MESSAGE );
			ex3.printStackTrace( System.err );
			return false;
			}
			catch( final IllegalArgumentException ex3 )
			{
			JOptionPane.showMessageDialog( rootPane, "Could not get audio line! IllegalArgumentException " + ex3.getMessage(), "Cannot create audio DataLine", JOptionPane.ERROR_MESSAGE );
			ex3.printStackTrace();
			return false;
			}
		}

	void reqFoc()			// request focus
		{
		requestFocus();
		setFocusable( true );
		setFocusableWindowState( true );
		// Removing first keeps kin registered once. addKeyListener accepts duplicates, and a
		// second registration would handle every key twice.
		removeKeyListener( kin );
		addKeyListener( kin );
		}

	String getKeyTitle()		// title of the keying that gets replicated
		{
		return keyTitle;
		}

	public void setKeyTitle( String s )		// title of the keying that gets replicated
		{
		if( s != null )
			keyTitle = s;
		}

	/**
	 * Appends one character to the tape and to the full output; the tape keeps the last 52.
	 */
	void printChar( char ch )
		{
		int l = 0, m = 0;
		// Rereading the visible tape means outputText holds at most the shown characters plus this
		// one; fullOutputText is the only complete record.
		outputText = outputTape.getText();
		ch = Character.toUpperCase( ch );
		// Only letters, digits and whitespace reach the tape.
		if( !Character.isLetterOrDigit( ch ) && !Character.isWhitespace( ch ) )
			return;
		// fullOutputText is null after clearing and restarts from whatever the tape still shows.
		if( fullOutputText == null )
			{			// fullOutputText not yet matching the current screen
			if( outputText == null )
				fullOutputText = Character.toString( ch );
				else
				fullOutputText = outputText + Character.toString( ch );
			}
			else
			{
			fullOutputText += ch;
			}
		// Empty, null or NUL-led text starts the tape afresh with this character.
		if( outputText == null || outputText.length() == 0 || outputText.charAt( 0 ) == '\0' )
			outputText = String.valueOf( ch );
			else
			outputText += String.valueOf( ch );
		m = outputText.length();
		// The tape shows only the last 52 characters. With 60 characters, l is 8 and characters 8
		// through 59 are displayed; fullOutputText keeps the whole text.
		l = (m < 52) ? 0 : m - 52;
		outputTape.setText( outputText.substring( l ) );
		}

	/**
	 * Plaintext mode: prints ch. FIG and LET only shift the register.
	 */
	void plainChar( char ch )
		{
		ch = Character.toUpperCase( ch );
		if( ch == FIG )
			rbox.setReg( Register.FIG );
			else
		if( ch == LET )
			rbox.setReg( Register.LET );
		// bReg here is the field as last read by the caller and is not refreshed after the setReg
		// above. FIG and LET are neither letters nor digits, so a shift is never caught by this
		// test.
		if( Character.isLetter( ch ) && bReg == Register.FIG || Character.isDigit( ch ) && bReg == Register.LET )
			return;			// need to shift..
		// Shift and RPT symbols change state only and print nothing.
		if( ch != FIG && ch != LET && ch != RPT )
			{
			if( playSound )
				{
				soundPlain.start();
				try
					{
					// The clip sounds only while this thread sleeps. It is stopped and rewound in
					// finally, so the next start begins at the top even after an interrupt.
					Thread.sleep( 150 );	// sleep for 150 ms
					}
					catch( InterruptedException e )
					{
					}
					finally
					{
					soundPlain.stop();
					soundPlain.setMicrosecondPosition( 0 );
					}
				}
			printChar( ch );
			}
		setRegLamp();
		}

	/**
	 * Encrypt mode: enciphers one keyed character and prints the result in five-letter groups,
	 * with a sound per output character.
	 */
	void encryptChar( char ch )
		{
		bReg = rbox.getReg();
		bM = rbox.getBoxMode();
		if( bM != BoxMode.E )
			{
			System.out.println( "PROBLEM! Machine is not set to encrypt!" );
			return;
			}
		ch = Character.toUpperCase( ch );
		// FIG and LET pass this filter so a register shift is enciphered like any other character.
		// Punctuation is dropped.
		if( !Character.isLetterOrDigit( ch ) && !Character.isWhitespace( ch ) && ch != FIG && ch != LET )		// not proper symbol for encryption
			return;
		String in = "", out;
		// While auto-typing, letters in FIGURES and digits in LETTERS are let through. By hand the
		// operator must shift first.
		if( Character.isLetter( ch ) && bReg == Register.FIG )
			{
			if( !autoRun )
				return;			// we are encrypting a message - cannot type FIG character
			}
			else
		if( Character.isDigit( ch ) && bReg == Register.LET && !autoRun )
			return;			// cannot send LET character - need to change to FIG
		in = String.valueOf( ch );
		out = rbox.encryptString( in );
		setCounterDisp();			// update the number of characters encrypted
		// Every output character counts toward the five-letter group, however many encryptString
		// returns for one input.
		for( int i = 0; i < out.length(); i++ )
			{
			if( addSpace )
				{
				addSpace = false;			// do it only once
				printChar( ' ' );
				}
			printChar( out.charAt( i ) );
			if( playSound )
				{
				soundCipher.start();
				try
					{
					Thread.sleep( 150 );	// sleep for 150 ms
					}
					catch( InterruptedException e )
					{
					}
					finally
					{
					soundCipher.stop();
					soundCipher.setMicrosecondPosition( 0 );
					}
				}
			// Every fifth output character arms addSpace, and the space is printed before the next
			// character rather than now, so a message never ends in a space: "ABCDEFG" prints as
			// "ABCDE FG". The count runs 0–4; it and addSpace are reset by mode changes and by
			// clearing the tape.
			if( ++encCounter == 5 )
				{
				encCounter = 0;
				addSpace = true;
				}
			}
		setRegLamp();
		repaintWin();
		}

	/**
	 * Decrypt mode: deciphers one letter. Output is not grouped.
	 */
	void decryptChar( char ch )
		{
		if( rbox.getBoxMode() != BoxMode.D )
			{
			System.out.println( "PROBLEM! Machine is not set to decrypt!" );
			return;
			}
		if( !Character.isLetter( ch ) )		// not letter - will not decrypt
			return;
		String in = String.valueOf( ch ), out;
		out = rbox.decryptString( in );
		setCounterDisp();			// update the number of characters decrypted
		for( int i = 0; i < out.length(); i++ )
			{
			printChar( out.charAt( i ) );
			if( playSound )
				{
				soundCipher.start();
				try
					{
					Thread.sleep( 150 );	// sleep for 150 ms
					}
					catch( InterruptedException e )
					{
					}
					finally
					{
					soundCipher.stop();
					soundCipher.setMicrosecondPosition( 0 );
					}
				}
			}
		setRegLamp();
		repaintWin();
		}

	/**
	 * While true, encryptChar accepts letters in FIGURES and digits in LETTERS.
	 */
	public void setAutoRun( boolean t )		// set whether the auto-typing thread runs
		{
		autoRun = t;
		}

	public boolean getAutoRun()
		{
		return autoRun;
		}

	public void setRegLamp()
		{
		bReg = rbox.getReg();
		if( bReg == Register.FIG )
			{
			FIG_lamp.setVisible( true );
			LET_lamp.setVisible( false );
			}
			else
			{
			FIG_lamp.setVisible( false );
			LET_lamp.setVisible( true );
			}
		}

	public void setCounterDisp()			// repaint the counter count
		{
		// Zero-padded to four places, so 13 shows as "0013". Readings above 9999 print all their
		// digits.
		counterDisp.setText( String.format( "%04d", rbox.getCounter() ) );
		counterDisp.setVisible( true );
		}

	private String createWinString( char[] inp )
		{
		StringBuffer sb = new StringBuffer( new String( inp ) );
		// Inserting at index 2 before index 1 keeps the second position valid. "ABC" becomes
		// "A\nB\nC", one letter per row of the three-row window. In the other order the second
		// break would land right after the first ("A\n\nBC"). The input needs at least two
		// characters.
		sb.insert( 2, '\n' );
		sb.insert( 1, '\n' );
		return sb.toString();
		}

	public void repaintWin()
		{
		String s;
		for( int i = 0; i < 8; i++ )
			{
			// rwin has eight slots but slot 3 is never created, so it must be skipped here or
			// setText would be called on null.
			if( i == 3 )
				continue;
			s = createWinString( rbox.getRotorFullWin( i ) );
			if( s == null )
				{
				System.err.println( "repaintWin(): HUGE PROBLEM! getRotorFullWin(" + i + ") returned null" );
				System.err.println( "\tRotor: " + rbox.getRotor( i ) );
				System.exit( -5 );
				}
			rwin[i].setText( s );
			}
		repaint();
		}

	char letToDigSubst( char in )		// letter to digit substitution - used in the plaintext mode
		{
		// The position in QWERTYUIOP picks the digit at the same position in 1234567890: 'E' is
		// index 2, giving '3'. A character outside the row returns (char)255, so callers check
		// membership first.
		int i = digletters.indexOf( in );
		if( i != -1 )
			return digits.charAt( i );
		return (char)255;
		}

	char digToLetSubst( char in )		// digit to letter substitution - used in the plaintext mode
		{
		int i = digits.indexOf( in );
		if( i != -1 )
			return digletters.charAt( i );
		return (char)255;
		}

	public String getOutputText()
		{
		return fullOutputText;
		}

	/**
	 * Appends a whole string to both texts, then sets the register from its last non-space
	 * character.
	 */
	public void addOutputText( String s )		// add a string to the output
		{
		String ss = outputTape.getText();
		if( fullOutputText == null )
			fullOutputText = s;
			else
			fullOutputText += s;
		ss += s;
		// Same 52-character window as printChar.
		int i = (ss.length() < 52) ? 0 : ss.length() - 52;
		outputTape.setText( ss.substring( i ) );
		i = s.length() - 1;			// last character in the string
		char ch = s.charAt( i );
		// Trailing spaces are skipped to find the last meaningful character, which sets the
		// register: a final digit leaves FIGURES, anything else LETTERS. An all-space string stops
		// at index 0 and gives LETTERS. s must not be empty, since charAt(-1) throws.
		while( ch == ' ' && i > 0 )
			{
			i--;
			ch = s.charAt( i );
			}
		if( Character.isDigit( ch ) )
			rbox.setReg( Register.FIG );
			else
			rbox.setReg( Register.LET );
		setRegLamp();			// set the REGister lamp
		repaintWin();			// show the rotor's windows in their final states
		setCounterDisp();			// show the counter reading number
		}

	void clearOutputTape()
		{
		outputTape.setText( "" );
		outputText = null;
		fullOutputText = null;
		encCounter = 0;
		addSpace = false;
		}

	/**
	 * Steps the switch one position left, D to E to P to O. At O the mode does not change.
	 */
	void moveModeLeft()
		{
		BoxMode md = rbox.getBoxMode();
		lblModeRight.setVisible( true );
		encCounter = 0;
		addSpace = false;
		if( md == BoxMode.D )
			{
			rbox.setBoxMode( BoxMode.E );
			lblMode.setIcon( modeE );
			lblModeRight.setToolTipText( "Click here to switch machine to Decrypt mode" );
			lblModeLeft.setToolTipText( "Click here to switch machine to Plaintext mode" );
			}
			else
		if( md == BoxMode.E )
			{
			rbox.setBoxMode( BoxMode.P );
			repaintWin();
			setCounterDisp();
			// Leaving Encrypt prints a space to set off the ciphertext, and restarts the grouping.
			printChar( ' ' );
			encCounter = 0;
			lblMode.setIcon( modeP );
			lblModeRight.setToolTipText( "Click here to switch machine to Encrypt mode" );
			lblModeLeft.setToolTipText( "Click here to switch machine OFF" );
			if( playSound )
				{
				soundPlain.start();
				try
					{
					Thread.sleep( 150 );
					}
					catch( InterruptedException e )
					{
					}
					finally
					{
					soundPlain.stop();
					soundPlain.setMicrosecondPosition( 0 );
					}
				}
			}
			else
		if( md == BoxMode.P )
			{			// turn the machine OFF
			lblMode.setIcon( modeO );
			rbox.setBoxMode( BoxMode.O );
			// Switching off returns the register to LETTERS.
			rbox.setReg( Register.LET );			// zeroise
			setRegLamp();
			repaint();
			if( playSound )
				{
				soundRun.stop();
				soundStop.start();
				try
					{
					Thread.sleep( 500 );
					}
					catch( InterruptedException e )
					{
					}
					finally
					{
					soundStop.stop();
					soundStop.setMicrosecondPosition( 0 );
					}
				}
			lblModeRight.setToolTipText( "Click here to turn machine ON (in Plaintext mode)" );
			// O is the leftmost position, so the left switch is hidden there; D, the rightmost,
			// hides the right switch.
			lblModeLeft.setVisible( false );
			lblModeLeft.setToolTipText( "" );
			}
		}

	/**
	 * Steps the switch one position right, O to P to E to D. At D the mode does not change.
	 */
	void moveModeRight()
		{
		BoxMode md = rbox.getBoxMode();
		lblModeLeft.setVisible( true );
		encCounter = 0;
		addSpace = false;
		if( md == BoxMode.O )
			{
			rbox.setBoxMode( BoxMode.P );
			lblMode.setIcon( modeP );
			repaint();
			lblModeRight.setVisible( true );
			lblModeRight.setToolTipText( "Click here to switch machine to Encrypt mode" );
			lblModeLeft.setToolTipText( "Click here to turn machine OFF" );
			if( playSound )
				{
				soundStart.start();
				try
					{
					// The start sound plays in full before the running loop begins, which blocks
					// the calling thread for two seconds.
					Thread.sleep( 2000 );		// time to play the "start" sound
					}
					catch( InterruptedException e )
					{
					}
				soundStart.stop();
				soundStart.setMicrosecondPosition( 0 );
				soundRun.setMicrosecondPosition( 0 );
				soundRun.loop( Clip.LOOP_CONTINUOUSLY );
				}
			}
			else
		if( md == BoxMode.P )
			{
			rbox.setBoxMode( BoxMode.E );
			if( playSound )
				{
				soundPlain.start();
				try
					{
					Thread.sleep( 150 );		// play sound for 150 ms
					}
					catch( InterruptedException e )
					{
					}
				soundPlain.stop();
				soundPlain.setMicrosecondPosition( 0 );
				}
			// Entering Encrypt prints a space so the ciphertext is set off from earlier text.
			printChar( ' ' );
			lblMode.setIcon( modeE );
			lblModeRight.setToolTipText( "Click here to switch machine to Decrypt mode" );
			lblModeLeft.setToolTipText( "Click here to switch machine to Plaintext mode" );
			repaintWin();
			setCounterDisp();
			encCounter = 0;
			}
			else
		if( md == BoxMode.E )
			{
			rbox.setBoxMode( BoxMode.D );
			encCounter = 0;
			lblMode.setIcon( modeD );
			lblModeRight.setToolTipText( "" );
			lblModeRight.setVisible( false );
			lblModeLeft.setToolTipText( "Click here to switch machine to Encrypt mode" );
			}
		}

	public void outDropFocus()			// make the output tape "not focusable" so that keyboard focus stays with the main window
		{
		outputTape.setFocusable( false );
		}

	public BoxMode getBoxMode()
		{
		return rbox.getBoxMode();
		}

	void dispBoxMode()			// display current mode of the Box by setting proper icon on the lblMode
		{
		switch( rbox.getBoxMode() )
			{
			case O:
				lblMode.setIcon( modeO );
				break;
			case P:
				lblMode.setIcon( modeP );
				break;
			case E:
				lblMode.setIcon( modeE );
				break;
			case D:
				lblMode.setIcon( modeD );
				break;
			default:
				;
			}
		lblMode.setVisible( true );
		}

	void dispBoxRegister()			// display current position of the Box Register, LET or FIG
		{
		if( rbox.getReg() == Register.FIG )
			FIG_lamp.setVisible( true );
			else
			FIG_lamp.setVisible( false );
		}

	/**
	 * Rebuilt from the base title each time, so repeated calls do not pile up; a null s leaves out
	 * the key part.
	 */
	public void adjustTitle( String s )		// adjust title bar of the main Window
		{
		title = mainTitle;
		if( custTitle != null )		// it was passed from the Customization routine, and is here
			title += "  " + custTitle;
		if( s != null )
			title += "  (" + s + ")";
		setTitle( title );
		}

	void saveStateToFile()			// save State of the KL-7 Box to file, in serialized form
		{
		File saveTo = new File( savedStateFile );
		FileOutputStream fos = null;
		ObjectOutputStream jos = null;
		try
			{
			// canWrite() is false for a missing file, so the file is created first. An existing
			// file that cannot be written fails both tests and only shows the error.
			if( !saveTo.canWrite() && !saveTo.createNewFile() )
				JOptionPane.showMessageDialog( null, "Cannot save Box state to file \"" + saveTo.getName() + "\"", "Cannot write to file", JOptionPane.ERROR_MESSAGE );
				else
				{
				fos = new FileOutputStream( saveTo );
				jos = new ObjectOutputStream( fos );
				jos.writeObject( rbox );		// write serialized representation of the machine to file
				// Closing before the message means the file is complete while the dialog is up.
				// The later close in finally has no effect on a closed stream.
				jos.close();
				JOptionPane.showMessageDialog( rootPane, "Saved machine state and keying in file " + saveTo.getName(), "Successfully saved state", JOptionPane.PLAIN_MESSAGE );
				}
			}
			catch( IOException exep )
			{
			JOptionPane.showMessageDialog( rootPane, "Cannot save Box state and contents " + exep.getMessage(), "Saving state failed", JOptionPane.ERROR_MESSAGE );
			}
			finally
			{
			try
				{
				if( jos != null )
					jos.close();
				if( fos != null )
					fos.close();
				}
				catch( IOException exep )
				{
				try
					{
					if( fos != null )
						fos.close();
					}
					catch( IOException e )
					{
					}
				}
			}
		}

	void restoreStateFromFile()			// restore State of the KL-7 Box from file, in serialized form
		{
		File readFrom = new File( savedStateFile );

		if( !readFrom.exists() || !readFrom.isFile() || !readFrom.canRead() )
			JOptionPane.showMessageDialog( null, "Cannot open saved Box state (file \"" + readFrom.getName() + "\"", "Cannot read from file", JOptionPane.ERROR_MESSAGE );
			else
			{
			FileInputStream fis = null;
			ObjectInputStream jis = null;
			try
				{
				fis = new FileInputStream( readFrom );
				jis = new ObjectInputStream( fis );
				// Loading replaces rbox, so every panel holding the Box is handed the new one
				// below; otherwise it would keep driving the old machine.
				rbox = (Box)jis.readObject();
				jis.close();
				dispBoxMode();			// restore the display of mode
				dispBoxRegister();			// restore the Reg letters/figures position
				mkset.setNewBox( rbox );
				kat.setNewBox( rbox );
				k4Panel.setNewBox( rbox );
				codeBook.setNewBox( rbox );
				JOptionPane.showMessageDialog( rootPane, "Restored machine state and keying from file " + readFrom.getName(), "Successfully restored state", JOptionPane.PLAIN_MESSAGE );
				}
				catch( ClassNotFoundException exep )
				{
				JOptionPane.showMessageDialog( rootPane, "Cannot restore Box state and contents: class not found " + exep.getMessage(), "Reading saving state failed", JOptionPane.ERROR_MESSAGE );
				}
				catch( IOException exep )
				{
				JOptionPane.showMessageDialog( rootPane, "Cannot restore Box state and contents: IO problem " + exep.getMessage(), "Reading saving state failed", JOptionPane.ERROR_MESSAGE );
				}
				finally
				{
				try
					{
					if( jis != null )
						jis.close();
					if( fis != null )
						fis.close();
					}
					catch( IOException exep )
					{
					try
						{
						if( fis != null )
							fis.close();
						}
						catch( IOException e )
						{
						}
					}
				}
			}
		}

	public boolean getAbort()
		{
		return abortRun;
		}

	public void setAbort( boolean t )
		{
		abortRun = t;
		}

/**
 *      Read customization records from the file and configure the Box with them.
 *
 *      @param inf - the customization file
 *      @return - 'true' if all fine, 'false' if there is a problem with the file
 */
	private boolean doCustomization( File inf )
		{
		FileReader fir = null;
		BufferedReader bir = null;
		boolean retcode = true;
		try
			{
			fir = new FileReader( inf );
			bir = new BufferedReader( fir );
			String s = bir.readLine();
			// An empty file counts as a failure.
			if( s == null )		// something wrong with the file
				return false;
			boolean ret;
			char ch;
			do
				{
				// Title records are tested first because the record pattern accepts only A–M, P
				// and ring records and would reject "T=".
				if( s.matches( "^T=.+" ) )		// match the "Title=" record
					{
					addTitle( s );
					s = bir.readLine();			// read next record from BufferedReader
					}
					else
					{
					// matches() requires the whole line to fit. A rotor or plate record is one
					// letter, '=', and 36 letters or digits (38 characters). A ring record is two
					// digits 00–19, '=', and 36 zeros or ones (39 characters).
					if( !s.matches( pattern ) )
						{
						JOptionPane.showMessageDialog( null, "Malformed record in the customization file " + inf.getName() + "\n\"" + s + "\"", "CUSTOMIZATION FAILED", JOptionPane.ERROR_MESSAGE );
						// Returning here leaves records already applied in the Box and skips
						// reconfigureCage.
						return false;
						}
					ch = s.charAt( 0 );			// record type: '0'/'1' notched ring, 'P' base plate, other letters a rotor
					switch( ch )
						{
						case '0':
						case '1':
							ret = addCustomNotchedRing( s );
							// Records after a failed one are still applied; retcode only keeps the
							// first false.
							if( retcode )
								retcode = ret;			// maintain 1st malformed record setting
							break;
						case 'P':
							ret = addCustomPlate( s );
							if( retcode )
								retcode = ret;			// maintain 1st malformed record setting
							break;
						default:
							ret = addCustomRotor( s );
							if( retcode )
								retcode = ret;			// maintain 1st malformed record setting
							break;
						}
					s = bir.readLine();			// read next record from BufferedReader
					}
				}
				while( s != null );
			bir.close();
			// The cage is rebuilt once, after every record has been applied.
			rbox.reconfigureCage();
			bReg = rbox.getReg();
			bM = rbox.getBoxMode();
			}
			catch( IOException ex )
			{
			ex.printStackTrace();
			retcode = false;
			}
			finally
			{
			try
				{
				if( bir != null )
					bir.close();
				if( fir != null )
					fir.close();
				}
				catch( IOException exex )
				{
				try
					{
					if( fir != null )
						fir.close();
					}
					catch( IOException e )
					{
					}
				}
			}
		return retcode;
		}

/**
 *      Add custom title for the box (as part of customization in the KL7 Simulator main Window title
 *
 *      @param s - customization record (string of text)
 */
	void addTitle( String s )
		{
		// s must be at least two characters long; doCustomization passes only lines matching "T="
		// followed by at least one character.
		String ss = s.substring( 0, 2 );
		if( !ss.equals( "T=" ) )		// not a Title record
			return;			// not Title-matching record
		ss = s.substring( 2 );
		// A title containing '=' is ignored without any message.
		if( ss.indexOf( "=" ) != -1 )		// got something odd in the record
			return;			// not Title-matching record
		custTitle = ss;
		title = mainTitle + "  " + custTitle;
		setTitle( title );			// reset the whole title
		repaint();
		}

/**
 *      Add custom base plate for the box (as part of customization in the KL7 Simulator)
 *
 *      @param s - customization record (string of text)
 */
	boolean addCustomPlate( String s )
		{
		if( !s.startsWith( "P=" ) )
			return false;
		return rbox.setCustomBasePlate( s.substring( 2 ) );
		}

/**
 *      Add custom rotor for the box (as part of customization in the KL7 Simulator)
 *
 *      @param s - customization record (string of text)
 *      @return - true or false depending on the validity of the record (converted as an independent record)
 */
	boolean addCustomRotor( String s )
		{
		int i = s.indexOf( '=' );
		// The key must be the single character before '=', with no further '=' in the wiring.
		if( i == 1 && s.substring( 2 ).indexOf( "=" ) == -1 )
			return rbox.setCustomRotor( s.substring( 0, 1 ), s.substring( 2 ) );
		return false;			// not Rotor-matching record
		}

/**
 *      Add custom Notched Ring for the box (as part of customization in the KL7 Simulator)
 *
 *      @param s - customization record (string of text)
 *      @return - true or false depending on the validity of the record (converted as an independent record)
 */
	boolean addCustomNotchedRing( String s )
		{
		int i = s.indexOf( '=' );
		if( i != 2 )
			return false;
		// From doCustomization the pattern limits the first two characters to [01][0-9], so
		// parseInt cannot fail and ring is 0–19.
		int ring = Integer.parseInt( s.substring( 0, 2 ) );
		return rbox.setCustomNRing( ring, s.substring( 3 ) );
		}

	void presentHelpFile()
		{
		try
			{
			if( Desktop.isDesktopSupported() )
				displayPDFFile( "/KL-7_Help.pdf" );
				else
				JOptionPane.showMessageDialog( rootPane, "AWT Desktop not supported - cannot display PDF file \"KL-7_Help.pd\"!", "Desktop not supported", JOptionPane.ERROR_MESSAGE );
			}
			catch( IOException ex )
			{
			JOptionPane.showMessageDialog( rootPane, "Problem trying to open and display file \"\": " + ex.getMessage(), "Exception trying to open Help file", JOptionPane.ERROR_MESSAGE );
			}
		}

	void presentAboutFile()
		{
		try
			{
			if( Desktop.isDesktopSupported() )
				displayPDFFile( "/KL-About.pdf" );
				else
				JOptionPane.showMessageDialog( rootPane, "AWT Desktop not supported - cannot display PDF file \"KL-About.pdf\"!", "Desktop not supported", JOptionPane.ERROR_MESSAGE );
			}
			catch( IOException ex )
			{
			JOptionPane.showMessageDialog( rootPane, "Problem trying to open and display file \"\": " + ex.getMessage(), "Exception trying to open Help file", JOptionPane.ERROR_MESSAGE );
			}
		}

	void displayPDFFile( String name ) throws IOException
		{
		OutputStream o = null;
		File f = null;
		byte[] buf = new byte[2048];
		int len = 0;
		InputStream fis = getClass().getResourceAsStream( name );
		try
			{
			// Desktop.open needs a file on disk, so the PDF resource is copied to a temp file that
			// is deleted when the JVM exits.
			f = File.createTempFile( name, ".pdf" ); // copy embedded pdf file to temp directory,
			f.deleteOnExit();	// and delete it when the program exits
			o = new FileOutputStream( f );
			try
				{
				// read() returns -1 at the end of the stream; a zero-length read writes nothing
				// and the loop continues.
				while( (len = fis.read( buf )) >= 0 )
					o.write( buf, 0, len );
				o.close();
				}
				catch( IOException iex3 )
				{
				System.err.println( "Exception copying PDF file " + name );
				iex3.printStackTrace();
				o.close();
				fis.close();
				f.delete();
				}
			// Opened only after the copy is closed, so the viewer sees the complete file.
			Desktop.getDesktop().open( f );		// open it with the default viewer
			}
			catch( IOException iex )
			{
			System.err.println( "Exception dealing with PDF file " + name );
			iex.printStackTrace();
			if( o != null )
				o.close();
			fis.close();
			if( f != null )
				f.delete();
			}
			finally
			{
			try
				{
				if( o != null )
					o.close();
				fis.close();
				}
				catch( IOException iex2 )
				{
				System.err.println( "Exception displaying PDF file " + name );
				iex2.printStackTrace();
				}
			}
		}

	// class checks all of the keyboard input, and processes the keys and responds accordingly
	private class KeyboardInput implements KeyListener
		{
		private boolean repeatStroke = false;		// whether the held key is being repeated

		@Override public void keyTyped( KeyEvent e )
			{
			char ch = e.getKeyChar();
			bM = rbox.getBoxMode();
			bReg = rbox.getReg();
			// Delete or Backspace clears the tape and the full text and restarts the five-letter
			// grouping.
			if( ch == KeyEvent.VK_DELETE || ch == KeyEvent.VK_BACK_SPACE )
				{			// clear the paper tape
				outputTape.setText( "" );
				outputText = null;
				fullOutputText = null;
				encCounter = 0;
				addSpace = false;
				}
			}

		@Override public void keyPressed( KeyEvent e )
			{
			bReg = rbox.getReg();
			bM = rbox.getBoxMode();
			int kcode = e.getKeyCode();
			char ch = e.getKeyChar();
			// While OFF, only the mode arrows and F1, F2, F3, F7, F8 and F9 are handled; every
			// other key is ignored.
			if( bM == BoxMode.O && kcode != KeyEvent.VK_LEFT && kcode != KeyEvent.VK_RIGHT			// keys still working while the machine is OFF
					&& kcode != KeyEvent.VK_F1 && kcode != KeyEvent.VK_F2 && kcode != KeyEvent.VK_F3 && kcode != KeyEvent.VK_F7 && kcode != KeyEvent.VK_F8 && kcode != KeyEvent.VK_F9 )
				return;
			if( (Character.isLetterOrDigit( ch ) || Character.isWhitespace( ch )) && !e.isControlDown() )		// it is an alphanumeric key, or space, not a function key
				{
				// Clearing repeatStroke and interrupting stops the thread repeating the previous
				// key.
				repeatStroke = false;		// interrupt the previous thread that loops, if it exists
				if( tRpt != null )
					tRpt.interrupt();
				try
					{
					// The 50 ms pause lets the interrupted thread run its catch block, which
					// clears repeatStroke. Without it that late write could cancel the thread
					// started below. This sleep runs on the thread delivering key events.
					Thread.sleep( 50 );
					}
					catch( InterruptedException ex1 )
					{
					}
				if( enableRPT )
					{
					repeatStroke = true;
					tRpt = new Thread( new CharThread( ch ) );
					tRpt.start();
					}
					else
					processChar( ch );
				}
				else
				{
				if( e.isActionKey() )
					processActionKey( kcode );
					else
				if( e.isShiftDown() )
					{			// this is changing betwen LET and FIG mode: need to convert LET to FIG in this case
					// Shift toggles the register. In Decrypt the register is left alone; in
					// Encrypt the shift is also enciphered.
					if( bReg == Register.LET )
						{
						if( bM != BoxMode.O && bM != BoxMode.D )
							rbox.setReg( Register.FIG );
						if( bM == BoxMode.E )
							encryptChar( FIG );
						}
						else
						{
						if( bM != BoxMode.O && bM != BoxMode.D )
							rbox.setReg( Register.LET );
						if( bM == BoxMode.E )
							encryptChar( LET );			// send LET output to the simulator
						}
					}
				// Insert or Ctrl+Enter saves the state. Escape sets abortRun, which getAbort()
				// reports.
				if( (kcode == KeyEvent.VK_INSERT) || (kcode == KeyEvent.VK_ENTER && e.isControlDown()) )
					saveStateToFile();
					else
					{
					if( kcode == KeyEvent.VK_ESCAPE )
						abortRun = true;
					setRegLamp();			// set the REGister lamp
					repaintWin();			// show the rotor's windows in their final states
					setCounterDisp();			// show the counter reading number
					}
				}
			}

		@Override public void keyReleased( KeyEvent e )
			{
			if( tRpt != null )
				tRpt.interrupt();
			repeatStroke = false;
			}

		/**
		 * Process function keys
		 * @param kcode - key code of the key stroke
		 */
		private void processActionKey( int kcode )
			{
			switch( kcode )
				{
				case KeyEvent.VK_END:
					saveStateToFile();
					break;
				case KeyEvent.VK_HOME:
					restoreStateFromFile();
					break;
				case KeyEvent.VK_F1:
					presentAboutFile();
					break;
				case KeyEvent.VK_F2:
					presentHelpFile();
					break;
				case KeyEvent.VK_F3:
					enableRPT = !enableRPT;			// toggle on/off the RPT
					String str;
					if( enableRPT )
						str = "enabled.";
						else
						str = "disabled.";
					JOptionPane.showMessageDialog( null, "RPT functionality now " + str, "RPT functionality", JOptionPane.PLAIN_MESSAGE );
					break;
				case KeyEvent.VK_F4:
					rbox.resetCounter();
					setCounterDisp();
					break;
				case KeyEvent.VK_F5:
					klp.setVisible( true );
					break;
				case KeyEvent.VK_F6:
					kat.setVisible( true );
					break;
				case KeyEvent.VK_F7:
					JFileChooser fchooser = new JFileChooser();
					int returnVal = fchooser.showOpenDialog( KL7Sim.this );
					if( returnVal == JFileChooser.APPROVE_OPTION )
						{
						File file = fchooser.getSelectedFile();
						// Settings are captured before rewiring and put back only after a
						// successful load, so the current keying survives. On failure they are not
						// restored.
						SavedState sst = new SavedState( rbox );
						sst.saveState();
						// Kept aside so the key part of the title can be rebuilt after the custom
						// title changes.
						String ssTitle = keyTitle;
						if( doCustomization( file ) )
							{
							sst.restoreState();
							k4Panel.setNewBox( rbox );
							kat.setNewBox( rbox );
							mkset.setNewBox( rbox );
							codeBook.setNewBox( rbox );
							customized = true;
							adjustTitle( ssTitle );
							JOptionPane.showMessageDialog( rootPane, "Customization file " + file.getName() + " loaded successfully.", "CUSTOMIZATION SUCCEEDED", JOptionPane.PLAIN_MESSAGE );
							}
							else
							JOptionPane.showMessageDialog( rootPane, "Customization file " + file.getName() + " did not load successfully!\n" + "Complete or partial failure caused by malformed" + " records in the file.", "CUSTOMIZATION FAILED", JOptionPane.ERROR_MESSAGE );
						}
						else
						JOptionPane.showMessageDialog( rootPane, "Customization request cancelled ", "Customization cancelled", JOptionPane.WARNING_MESSAGE );
					break;
				case KeyEvent.VK_F8:
					SavedState sst = new SavedState( rbox );
					sst.saveState();
					// A fresh Box drops all customization. changeBox moves the saved settings onto
					// it before they are restored.
					rbox = new Box();
					sst.changeBox( rbox );
					sst.restoreState();
					customized = false;
					k4Panel.setNewBox( rbox );
					kat.setNewBox( rbox );
					mkset.setNewBox( rbox );
					codeBook.setNewBox( rbox );
					custTitle = null;			// remove customization from the title of the Window
					setTitle( mainTitle );
					if( keyTitle != null )
						adjustTitle( keyTitle );
					JOptionPane.showMessageDialog( rootPane, "Customization removed successfully. Machine is returned to complete compatibility with Sam Example's version.", "CUSTOMIZATION REMOVED", JOptionPane.PLAIN_MESSAGE );
					break;
				case KeyEvent.VK_F9:
					k4Panel.setVisible( true );
					break;
				case KeyEvent.VK_LEFT:
					moveModeLeft();
					// moveModeLeft has already reset encCounter.
					encCounter = 0;
					break;
				case KeyEvent.VK_RIGHT:
					moveModeRight();
					break;
				case KeyEvent.VK_DOWN:			// LET
					if( bM != BoxMode.O && bM != BoxMode.D )
						rbox.setReg( Register.LET );
					if( bM == BoxMode.E )
						encryptChar( LET );			// send LET output to the simulator
					break;
				case KeyEvent.VK_UP:			// FIG
					if( bM != BoxMode.O && bM != BoxMode.D )
						rbox.setReg( Register.FIG );
					if( bM == BoxMode.E )
						encryptChar( FIG );		// send FIG output to the simulator
					break;
				}
			}

		/**
		 * Process character entered from the keyboard
		 * @param ch - processed character
		 */
		private void processChar( char ch )
			{
			if( Character.isLetter( ch ) )
				ch = Character.toUpperCase( ch );
			if( !Character.isLetterOrDigit( ch ) && !Character.isWhitespace( ch ) )
				return;
			if( Character.isDigit( ch ) && bReg == Register.LET )
				return;			// requires '{' key to shift to FIG to enter those chars
			// In Decrypt, letters are accepted in either register, since ciphertext is all
			// letters.
			if( Character.isLetter( ch ) && bReg == Register.FIG && bM != BoxMode.D )
				return;			// requires '}' key to shift to LET to enter those chars, but in the decrypt mode Letters are always shown as letters
			switch( bM )
				{
				case O:
					return;
				case P:
					// In FIGURES the top letter row types digits: 'Q' prints '1' and 'P' prints
					// '0'.
					if( bReg == Register.FIG && digletters.indexOf( ch ) != -1 )		// on Top LET row while machine is in FIGURES mode
						{
						ch = letToDigSubst( ch );			// substitute - display digit instead of the letter in the plaintext mode
						}
					plainChar( ch );
					break;
				case E:
					encryptChar( ch );
					break;
				case D:
					if( !Character.isLetter( ch ) )			// in the decrypt mode we type ciphertext, so only letters need to be allowed
						return;
					decryptChar( ch );
					break;
				default:
					System.err.println( "Got a WEIRD Box mode: " + rbox.getBoxMode() );
				}
			setRegLamp();			// set the REGister lamp
			repaintWin();			// show the rotor's windows in their final states
			}

		class CharThread implements Runnable
			{
			char ch;

			public CharThread( char c )
				{
				ch = c;
				}

			@Override public void run()
				{
				runChar();
				}

			public void runChar()
				{
				// The first pass prints at once because repeatStroke was set true before start.
				// Later passes follow every interCharDelay (300 ms), until keyReleased
				// interrupts the sleep, or the next key's thread takes over (a sound's sleep may have
				// swallowed the interrupt).
				do
					{
					if( repeatStroke )
						processChar( ch );
					try
						{
						Thread.sleep( interCharDelay );
						}
						catch( InterruptedException e )
						{
						repeatStroke = false;
						return;
						}
					}
					while( repeatStroke && tRpt == Thread.currentThread() );
				}

			/**
			 * Clears the flag without interrupting; the thread ends after its current sleep.
			 */
			public void stop()
				{
				repeatStroke = false;
				}
			}

		}

	class MListen implements MouseListener			// listen to the mouse clicks
		{
		private K4Panel k4Panel;
		private MsgKeySet mset;
		private Kl7AutoType kat;

		MListen( K4Panel k4Panel, MsgKeySet ms, Kl7AutoType kat )
			{
			this.k4Panel = k4Panel;
			mset = ms;
			this.kat = kat;
			}

		@Override public void mouseClicked( MouseEvent e )			// dispatch the click by its source label
			{
			if( e.getSource() == panelPopupLabel )
				{
				k4Panel.setVisible( true );
				repaintWin();			// show current state of affairs
				}
				else
			if( e.getSource() == msgKeyLabel )
				{
				// The message key panel opens only while the machine is on.
				if( rbox.getBoxMode() != BoxMode.O )
					mset.setVisible( true );
				repaintWin();			// show current state of affairs
				}
				else
			if( e.getSource() == cntReset )
				{
				rbox.resetCounter();
				setCounterDisp();			// show digits 0000 in the display
				}
				else
			if( e.getSource() == clipBoardLabel )
				{
				// Cleared so an earlier Escape does not abort the next auto-typing run.
				abortRun = false;
				if( rbox.getBoxMode() != BoxMode.O )
					kat.setVisible( true );
				repaintWin();
				}
				else
				System.out.println( "Mouse click in wrong object!" );
			repaintWin();
			repaint();
			}

		@Override public void mouseEntered( MouseEvent e )
			{
			}

		@Override public void mouseReleased( MouseEvent e )
			{
			}

		@Override public void mouseExited( MouseEvent e )
			{
			}

		@Override public void mousePressed( MouseEvent e )
			{
			}
		}

	// mouse clicks on the mode switch (lblModeLeft/lblModeRight) or on the output tape
	class MSimpleListener extends MouseAdapter
		{
		@Override public void mouseClicked( MouseEvent e )
			{
			if( e.getSource() == lblModeRight )
				moveModeRight();
				else
			if( e.getSource() == lblModeLeft )
				moveModeLeft();
				else
			if( e.getSource() == outputTape )
				{
				if( rbox.getBoxMode() != BoxMode.O )
					klp.setTextArea( fullOutputText );			// update its viewing text in case it changed while klp was off
				klp.setVisible( true );
				repaintWin();
				setCounterDisp();
				}
			}

		@Override public void mousePressed( MouseEvent e )
			{
			}

		@Override public void mouseReleased( MouseEvent e )
			{
			}
		}

	// class to enter data from "soft" keys to the main Simulator
	// implements press-and-hold repeating, simulating RPT key - to emulate the repeating press of other keys keeping RPT pressed
	class SoftMouse extends MouseAdapter			// mouse hold-and-clicking on the button (simulating the RPT button on the KL-7 device)
		{
		private char ch;

		public SoftMouse( char c )
			{
			ch = c;
			}

		@Override public void mousePressed( MouseEvent e )
			{
			if( ch == RPT )
				{			// RPT press, must not send a character, only set repeatNext to 'true'
				// RPT only latches repeatNext, and its own release does not clear it. A later
				// press on a letter then starts the repeating thread, and that letter's release
				// ends it. This lets a single mouse pointer do what needs two held keys.
				repeatNext = true;
				return;
				}
			softKeyEntered( ch );
			}

		@Override public void mouseReleased( MouseEvent e )
			{
			if( tRpt != null )
				tRpt.interrupt();
			if( ch != RPT )		// reset the repeating if not RPT key
				repeatNext = false;
			}

		@Override public void mouseClicked( MouseEvent e )
			{
			}

		/**
		 * Handles a soft key press. Nothing happens while OFF; with RPT latched the key repeats on
		 * its own thread, otherwise it is processed once.
		 */
		public void softKeyEntered( char ch )
			{
			bM = rbox.getBoxMode();
			bReg = rbox.getReg();
			if( bM == BoxMode.O )
				return;			// machine is turned off - cannot process anything
			if( ch == FIG || ch == LET )
				{
				// In P a soft FIG/LET only sets the register. In E it falls through and is
				// enciphered as a shift; in D decryptChar drops it because it is not a letter.
				Register rch = ch == FIG ? Register.FIG : Register.LET;
				if( bM == BoxMode.P )
					{
					rbox.setReg( rch );
					setRegLamp();
					return;
					}
				}
			if( ch == RPT )
				{
				repeatNext = true;
				return;
				}
			// FIG and LET never repeat; they are processed once.
			if( enableRPT && repeatNext && (ch != FIG && ch != LET) )
				{
				// The thread keeps the mode and register read at press time and repeats with them
				// even if they change while the key is held.
				tRpt = new Thread( new SoftMouseThread( ch, bM, bReg ) );
				tRpt.start();
				}
				else
				{
				processSoftChar( ch, bM, bReg );
				try
					{
					Thread.sleep( 50 );
					}
					catch( InterruptedException ex1 )
					{
					}
				}
			setRegLamp();
			repaintWin();
			}

		void processSoftChar( char ch, BoxMode bM, Register bReg )
			{
			switch( bM )
				{
				case P:
					if( bReg == Register.FIG && digletters.indexOf( ch ) != -1 )		// on Top LET row while machine is in FIGURES mode
						ch = letToDigSubst( ch );    // substitute - display digit instead of the letter in the plaintext mode
					plainChar( ch );
					break;
				case E:
					// The soft keyboard has no digit keys, so in FIGURES the top row stands for
					// 1–0; 'W' is encrypted as '2'.
					if( bReg == Register.FIG && digletters.indexOf( ch ) != -1 )		// on Top LET row while machine is in FIGURES mode
						ch = letToDigSubst( ch );    // substitute - encrypt digit instead of the letter
					encryptChar( ch );
					break;
				case D:
					if( !Character.isLetter( ch ) )
						return;
					decryptChar( ch );
					break;
				default:
					System.err.println( "Got a WEIRD Box mode: " + rbox.getBoxMode() );
				}
			}

		class SoftMouseThread implements Runnable
			{
			char ch;
			BoxMode bM;
			Register bReg;

			public SoftMouseThread()
				{
				}

			public SoftMouseThread( char ch, BoxMode bM, Register bReg )
				{
				this();
				reconfThread( ch, bM, bReg );
				}

			void reconfThread( char ch, BoxMode bM, Register bReg )
				{
				this.ch = ch;
				this.bM = bM;
				this.bReg = bReg;
				}

			@Override public void run()
				{
				softThread();
				}

			public void softThread()
				{
				// The first pass runs at once, then one character every 300 ms until mouseReleased
				// interrupts the sleep, which also clears repeatNext.
				do
					{
					if( repeatNext )
						processSoftChar( ch, bM, bReg );
					try
						{
						Thread.sleep( interCharDelay );
						}
						catch( InterruptedException ex )
						{
						repeatNext = false;
						return;
						}
					}
					while( repeatNext );
				}
			}
		}
	}
