/*
 * Stand-in for the outside RepeatingKeyEventsFixer that KL7Sim.main installs; no registry serves
 * it. Once installed, a key held down reaches the program as one press (with its key typed) and
 * one release when it is let go: the auto-repeat events the system sends in between (on X11 a
 * release-and-press pair each time, elsewhere repeated presses) are dropped.
 */
package gui;

import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.Timer;

public class RepeatingKeyEventsFixer implements KeyEventDispatcher {

	/**
	 * How long a release is held back waiting for the press of an X11 repeat pair.
	 */
	private static final int RELEASE_DELAY = 30;

	private final Set<Integer> held = new HashSet<Integer>();
	private final Map<Integer, Timer> pendingRelease = new HashMap<Integer, Timer>();
	private boolean dropTyped = false;

	public void install() {
		KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		kfm.addKeyEventDispatcher(this);
		// A key let go while another program had the focus sends no release here.
		kfm.addPropertyChangeListener("focusedWindow", e -> {
			if (e.getNewValue() == null)
				held.clear();
		});
	}

	@Override
	public boolean dispatchKeyEvent(final KeyEvent e) {
		final int code = e.getKeyCode();
		switch (e.getID()) {
		case KeyEvent.KEY_PRESSED:
			Timer t = pendingRelease.remove(code);
			if (t != null || held.contains(code)) {
				// a repeat: X11 pair (release held back) or a repeated press
				if (t != null)
					t.stop();
				dropTyped = true;
				return true;
			}
			held.add(code);
			dropTyped = false;
			return false;
		case KeyEvent.KEY_TYPED:
			if (dropTyped) {
				dropTyped = false;
				return true;
			}
			return false;
		case KeyEvent.KEY_RELEASED:
			if (!held.contains(code))
				return false;
			Timer release = new Timer(RELEASE_DELAY, a -> {
				pendingRelease.remove(code);
				held.remove(code);
				// redispatchEvent passes no dispatcher again, so this release goes straight through
				KeyboardFocusManager.getCurrentKeyboardFocusManager().redispatchEvent(e.getComponent(), e);
			});
			release.setRepeats(false);
			pendingRelease.put(code, release);
			release.start();
			return true;
		default:
			return false;
		}
	}
}
