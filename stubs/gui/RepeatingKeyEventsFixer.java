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
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Timer;

public class RepeatingKeyEventsFixer implements KeyEventDispatcher {

	/**
	 * How long a release is held back waiting for the press of an X11 repeat pair.
	 */
	private static final int RELEASE_DELAY = 30;

	private final Set<Integer> held = new HashSet<Integer>();
	private final Map<Integer, KeyEvent> pendingRelease = new LinkedHashMap<Integer, KeyEvent>();
	private final Timer flushTimer = new Timer(RELEASE_DELAY, a -> flush());
	private boolean dropTyped = false;

	public void install() {
		flushTimer.setRepeats(false);
		KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		kfm.addKeyEventDispatcher(this);
		// A key let go while another program had the focus sends no release here.
		kfm.addPropertyChangeListener("focusedWindow", e -> {
			if (e.getNewValue() == null)
				held.clear();
		});
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent e) {
		int code = e.getKeyCode();
		switch (e.getID()) {
		case KeyEvent.KEY_PRESSED:
			KeyEvent release = pendingRelease.get(code);
			// an X11 repeat: the held-back release and this press carry the same time
			if (release != null && e.getWhen() - release.getWhen() < 2) {
				pendingRelease.remove(code);
				dropTyped = true;
				return true;
			}
			// releases held back are real ones once another press comes
			flush();
			if (held.contains(code)) {
				// a repeated press with no release between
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
			pendingRelease.put(code, e);
			flushTimer.restart();
			return true;
		default:
			return false;
		}
	}

	private void flush() {
		flushTimer.stop();
		List<KeyEvent> releases = new ArrayList<KeyEvent>(pendingRelease.values());
		pendingRelease.clear();
		for (KeyEvent r : releases) {
			held.remove(r.getKeyCode());
			// redispatchEvent passes no dispatcher again, so this release goes straight through
			KeyboardFocusManager.getCurrentKeyboardFocusManager().redispatchEvent(r.getComponent(), r);
		}
	}
}
