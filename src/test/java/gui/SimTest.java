package gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import kl7.Box;
import kl7.BoxMode;

/**
 * Drives a KL7Sim as a user would: key and mouse events to its own listeners, buttons clicked,
 * dialogs answered. Sound is switched off with the sound button, so no step waits on a clip.
 */
abstract class SimTest {
	static {
		// MouseEvent first loaded on the event thread can deadlock with the X toolkit thread
		MouseEvent.getMouseModifiersText(0);
	}

	KL7Sim sim;
	/**
	 * What an action started with later() threw, if anything.
	 */
	static volatile Throwable failure;

	@BeforeEach
	void open() throws Exception {
		sim = fromEdt(KL7Sim::new);
		onEdt(() -> ((AbstractButton) get(sim, "btnSoundToggle")).doClick());
	}

	@AfterEach
	void close() throws Exception {
		onEdt(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
		});
		if (failure != null)
			throw new AssertionError(failure);
	}

	interface Action {
		void run() throws Exception;
	}

	static void onEdt(Action a) throws Exception {
		fromEdt(() -> {
			a.run();
			return null;
		});
	}

	static <T> T fromEdt(Callable<T> c) throws Exception {
		Object[] out = new Object[2];
		EventQueue.invokeAndWait(() -> {
			try {
				out[0] = c.call();
			} catch (Exception e) {
				out[1] = e;
			}
		});
		if (out[1] != null)
			throw (Exception) out[1];
		@SuppressWarnings("unchecked")
		T t = (T) out[0];
		return t;
	}

	/**
	 * Starts an action that opens a modal dialog; await() on the result waits for it to end.
	 */
	static CountDownLatch later(Action r) {
		CountDownLatch done = new CountDownLatch(1);
		EventQueue.invokeLater(() -> {
			try {
				r.run();
			} catch (Throwable t) {
				failure = t;
			} finally {
				done.countDown();
			}
		});
		return done;
	}

	static void await(CountDownLatch done) throws Exception {
		if (!done.await(10, java.util.concurrent.TimeUnit.SECONDS))
			throw new AssertionError("action did not end");
	}

	static void waitFor(BooleanSupplier ok) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!fromEdt(ok::getAsBoolean)) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("waited in vain");
			Thread.sleep(20);
		}
	}

	@SuppressWarnings("unchecked")
	static <T> T get(Object o, String name) throws Exception {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
			for (Field f : c.getDeclaredFields())
				if (f.getName().equals(name)) {
					f.setAccessible(true);
					return (T) f.get(o);
				}
		throw new NoSuchFieldException(name);
	}

	@SuppressWarnings("unchecked")
	static <T extends Component> T find(Container c, Class<T> type, Predicate<T> p) {
		for (Component k : c.getComponents()) {
			if (type.isInstance(k) && p.test((T) k))
				return (T) k;
			if (k instanceof Container) {
				T t = find((Container) k, type, p);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	static AbstractButton button(Container c, String text) {
		return find(c, AbstractButton.class, b -> text.equals(b.getText()));
	}

	static <T extends Component> T showing(Class<T> type) throws Exception {
		Object[] hit = new Object[1];
		waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && (hit[0] = find(w, type, x -> true)) != null)
					return true;
			return false;
		});
		@SuppressWarnings("unchecked")
		T t = (T) hit[0];
		return t;
	}

	/**
	 * Waits for a message dialog, closes it and gives its message.
	 */
	static String answer() throws Exception {
		JOptionPane pane = showing(JOptionPane.class);
		return fromEdt(() -> {
			pane.setValue(JOptionPane.OK_OPTION);
			return String.valueOf(pane.getMessage());
		});
	}

	static void choose(java.io.File f) throws Exception {
		JFileChooser fc = showing(JFileChooser.class);
		onEdt(() -> {
			fc.setSelectedFile(f);
			fc.approveSelection();
		});
	}

	static void click(Component c) throws Exception {
		mouse(c, MouseEvent.MOUSE_PRESSED);
		mouse(c, MouseEvent.MOUSE_RELEASED);
		mouse(c, MouseEvent.MOUSE_CLICKED);
	}

	static void mouse(Component c, int id) throws Exception {
		onEdt(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), 0, 2, 2, 1, false, MouseEvent.BUTTON1)));
	}

	/**
	 * The soft key label that enters ch.
	 */
	JLabel softKey(char ch) throws Exception {
		JPanel layer3 = get(sim, "layer3");
		for (Component c : layer3.getComponents())
			for (MouseListener l : c.getMouseListeners())
				if (l instanceof KL7Sim.SoftMouse && (char) get(l, "ch") == ch)
					return (JLabel) c;
		throw new AssertionError("no soft key " + ch);
	}

	void key(int code) throws Exception {
		onEdt(() -> keyEvent(KeyEvent.KEY_PRESSED, code, KeyEvent.CHAR_UNDEFINED, 0));
	}

	void keyEvent(int id, int code, char ch, int mods) {
		sim.dispatchEvent(new KeyEvent(sim, id, System.currentTimeMillis(), mods, code, ch));
	}

	/**
	 * Types each character as a key press held until the machine has taken it, then let go.
	 */
	void type(String s) throws Exception {
		for (char ch : s.toCharArray()) {
			String before = state();
			int code = KeyEvent.getExtendedKeyCodeForChar(ch);
			onEdt(() -> keyEvent(KeyEvent.KEY_PRESSED, code, ch, 0));
			waitFor(() -> !state().equals(before) && repeatSleeps());
			onEdt(() -> keyEvent(KeyEvent.KEY_RELEASED, code, ch, 0));
		}
	}

	/**
	 * The key's thread has done its work and waits to repeat it.
	 */
	boolean repeatSleeps() {
		Thread t = field("tRpt");
		return t == null || t.getState() == Thread.State.TIMED_WAITING || t.getState() == Thread.State.TERMINATED;
	}

	String state() {
		return sim.getOutputText() + box().getCounter() + box().getReg();
	}

	Box box() {
		return field("rbox");
	}

	<T> T field(String name) {
		try {
			return get(sim, name);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	String tape() throws Exception {
		JTextField t = get(sim, "outputTape");
		return fromEdt(t::getText);
	}

	/**
	 * A Box as the simulator starts, switched on and to E: the reference for ciphertext.
	 */
	static Box encryptingBox() {
		Box b = new Box();
		b.setBoxMode(BoxMode.P);
		b.setBoxMode(BoxMode.E);
		return b;
	}
}
