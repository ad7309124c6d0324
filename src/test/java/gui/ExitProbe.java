package gui;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JTextArea;

/**
 * Test helper run in its own JVM: starts a main, prints the title and text of its window, then clicks the
 * button whose text or tooltip is args[1]. That click should end the JVM; if it does not, exit 3.
 */
public class ExitProbe {
	public static void main(String[] args) throws Exception {
		// MouseEvent first loaded on the event thread can deadlock with the X toolkit thread
		Class.forName(MouseEvent.class.getName());
		Class.forName(args[0]).getMethod("main", String[].class).invoke(null, (Object) new String[0]);
		for (int i = 0; i < 300; i++) {
			Thread.sleep(100);
			EventQueue.invokeAndWait(() -> {
				for (Frame f : Frame.getFrames()) {
					AbstractButton b = f.isShowing() ? SimTest.find(f, AbstractButton.class,
							x -> args[1].equals(x.getText()) || args[1].equals(x.getToolTipText())) : null;
					if (b == null)
						continue;
					JTextArea t = SimTest.find(f, JTextArea.class, x -> true);
					System.out.println("title: " + f.getTitle() + " text: " + (t == null ? "" : t.getText()));
					for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED })
						b.dispatchEvent(new MouseEvent(b, id, System.currentTimeMillis(), 0, 2, 2, 1, false, MouseEvent.BUTTON1));
				}
			});
		}
		System.exit(3);
	}
}
