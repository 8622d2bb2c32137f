/*
 * Drives the Main window end to end: each test builds Main on the Swing event thread, reads its
 * private fields by reflection through get, and acts on them by clicking buttons, selecting list
 * rows, sending keys to the tree and answering the option-pane dialogs the code opens. Standard
 * output is swapped for a byte buffer before each test and put back after, so tests read what the
 * generated programs print once the terminal run ends. Generated C code is read from the code text
 * area and checked by counting substrings or by compiling it with gcc. Steps that can open a modal
 * dialog are posted with invokeLater, and the test thread then polls for that dialog, since
 * invokeAndWait would block until the dialog closed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Drives the real window of Main on the Swing thread. Runs where pom.xml puts it (target/run),
 * with a stand-in for x-terminal-emulator first on the PATH.
 */
public class MainTest {
	/**
	 * Kept so stop can put the real standard output back after the test.
	 */
	private PrintStream stdout = System.out;
	private ByteArrayOutputStream console = new ByteArrayOutputStream();
	private Main main;

	@Before
	public void start() throws Exception {
		// Autoflush pushes each println into the buffer at once, so lines can poll it while a run
		// is still going.
		System.setOut(new PrintStream(console, true));
		// invokeAndWait returns only after the constructor has finished and the field is set.
		SwingUtilities.invokeAndWait(() -> main = new Main());
	}

	@After
	public void stop() throws Exception {
		System.setOut(stdout);
		// Disposing the frame keeps windows from piling up across tests.
		edt(() -> ((JFrame) get("fr")).dispose());
	}

	@Test
	public void startShowsTheFourCasesWithTheirPictures() throws Exception {
		JFrame fr = get("fr");
		JList<String> lst = get("lst");
		assertTrue(fr.isShowing());
		assertEquals("Fork Generator", fr.getTitle());
		assertTrue(lst.getCellRenderer() instanceof JListRenderer);
		assertEquals(4, lst.getModel().getSize());
		List<String> cells = new ArrayList<String>();
		edt(() -> {
			for (int i = 0; i < 4; i++) {
				JLabel cell = (JLabel) lst.getCellRenderer().getListCellRendererComponent(lst, lst.getModel().getElementAt(i), i, false, false);
				cells.add(cell.getText() + " " + cell.getIcon().getIconWidth() + "x" + cell.getIcon().getIconHeight());
			}
		});
		// Each cell's icon is looked up in the renderer's map by the cell's text, so all four
		// names must have 200x150 pictures.
		assertEquals(Arrays.asList("caso1 200x150", "caso2 200x150", "caso3 200x150", "caso4 200x150"), cells);
		assertEquals(0, lst.getSelectedIndex());
		assertEquals("main", ((JTree) get("tree")).getModel().getRoot().toString());
		List<Object> south = Arrays.asList(((JPanel) get("pSouth1")).getComponents());
		assertEquals(Arrays.asList(get("lblCaso1"), get("btnGen"), get("btnEx"), get("cmbTipo"), get("lblcmd"), get("txtExec")), south);
	}

	@Test
	public void caso1PlusAndMinusEditTheProcessTree() throws Exception {
		DefaultMutableTreeNode root = get("root");
		DefaultMutableTreeNode a = plus(null, "a");
		assertSame(root, a.getParent());
		// "main" is taken, so the name is asked for again
		DefaultMutableTreeNode c = plus(a, "main", "c");
		assertEquals("c", c.toString());
		assertSame(a, c.getParent());
		assertTrue(console.toString().contains("Proceso hoja [c]"));
		select(a);
		assertTrue(console.toString().contains("Proceso no hoja [a]"));
		select(c);
		key('-');
		assertEquals(0, a.getChildCount());
		select(root);
		// Pressing '-' on the root leaves it in place with its one remaining child a.
		key('-');
		assertEquals(1, root.getChildCount());
		assertSame(root, ((JTree) get("tree")).getModel().getRoot());
	}

	@Test
	public void caso1GeneratesAForkPerChild() throws Exception {
		DefaultMutableTreeNode a = plus(null, "a");
		plus(null, "b");
		plus(a, "c");
		tipo(1);
		String c = generate();
		// Splitting on the fork call gives one piece more than it has occurrences, so 3 means one
		// fork for each of the children a, b and c.
		assertEquals(3, c.split("pid = fork\\(\\);").length - 1);
		for (String p : new String[] {"main", "a", "b", "c"}) assertTrue(c.contains("printf(\"proceso [" + p + "] pid="));
		List<String> out = run("proceso [");
		assertEquals(4, out.size());
		// With type 1, main's line is the fourth of four, after the three children's lines.
		assertTrue(out.get(3).startsWith("proceso [main]"));

		tipo(2);
		edt(() -> ((JTextField) get("txtExec")).setText("ls"));
		c = generate();
		// With exec and "ls", each of the four processes gets its own execlp call.
		assertEquals(4, c.split("execlp\\(\"ls\",\"ls\",0\\);").length - 1);
		assertTrue(compiles(c));
	}

	@Test
	public void caso2GeneratesAFanOfChildren() throws Exception {
		// 6 hijos by default; the parent waits for them all, so it prints last
		List<String> out = runWithWait(1, "pid=");
		assertEquals(7, out.size());
		// The parent's line is last; substring(4) drops "pid=" from its first token, so "pid=100
		// ppid=1" gives "100".
		String parent = out.get(6).split(" ")[0].substring(4);
		for (int i = 0; i < 6; i++) assertEquals("ppid=" + parent, out.get(i).split(" ")[1]);
	}

	@Test
	public void caso3GeneratesAPerfectTree() throws Exception {
		// Nivel 2, Grado 2 by default: 2 + 4 children, each reported by the parent that waited for it
		assertEquals(6, runWithWait(2, "proceso pid=").stream().filter(l -> l.endsWith("finalizado!")).count());
	}

	@Test
	public void caso4GeneratesAChainOfChildren() throws Exception {
		// 6 hijos by default, deepest child first, main last: each is the parent of the line before
		List<String> out = runWithWait(3, "pid=");
		assertEquals(7, out.size());
		// Line i's second token, such as "ppid=100", must equal "p" plus the next line's first
		// token "pid=100".
		for (int i = 0; i < 6; i++) assertEquals(out.get(i).split(" ")[1], "p" + out.get(i + 1).split(" ")[0]);
	}

	@Test
	public void whileAndExecCodeCompilesForEveryCase() throws Exception {
		edt(() -> ((JTextField) get("txtExec")).setText("ls"));
		for (int i = 0; i < 4; i++) {
			caso(i);
			tipo(0);
			assertTrue(compiles(generate()));
			// Only list index 1 is also compiled with exec, because the indexes 2 and 3 refuse it.
			if (i == 1) {
				tipo(2);
				assertTrue(compiles(generate()));
			}
		}
	}

	@Test
	public void typeBoxShowsEachMessageAndRefusesExecForCaso3And4() throws Exception {
		String[] tipoMsg = get("tipoMsg");
		JComboBox<String> cmb = get("cmbTipo");
		// In the first case each type opens one dialog holding its tipoMsg entry; 0 comes last, so
		// the box is left on index 0.
		for (int i : new int[] {1, 2, 0}) assertEquals(Arrays.asList(tipoMsg[i]), tipo(i));
		for (int caso : new int[] {2, 3}) {
			caso(caso);
			List<Object> msgs = tipo(2);
			assertEquals(1, msgs.size());
			assertTrue(msgs.get(0).toString().startsWith("Esta opcion no es valida para este caso!"));
			// After the refusal the box is back on index 1.
			assertEquals(1, cmb.getSelectedIndex());
		}
	}

	@Test
	public void bangCompilesAndRunsInTheTerminalOrReportsTheError() throws Exception {
		tipo(1);
		String c = generate();
		// the terminal stays open until "enter" is removed, and the window answers meanwhile
		Files.write(Paths.get("enter"), new byte[0]);
		console.reset();
		// Posted with invokeLater, the click does not block the test thread; the countDown queued
		// behind it runs only after the click handler has returned.
		SwingUtilities.invokeLater(() -> ((JButton) get("btnEx")).doClick());
		CountDownLatch answered = new CountDownLatch(1);
		SwingUtilities.invokeLater(answered::countDown);
		boolean answers = answered.await(10, TimeUnit.SECONDS);
		Files.delete(Paths.get("enter"));
		assertTrue(answers);
		// lines waits for the terminal to close, which happens after "enter" is deleted, and the
		// run must show exactly one main line.
		assertEquals(1, lines("proceso [main]").size());
		assertEquals(c, new String(Files.readAllBytes(Paths.get("caso1.c")), "UTF-8"));
		assertTrue(new File("caso1").canExecute());
		assertTrue(new File("start.sh").canExecute());

		// Without its semicolon the code no longer compiles, and ! must then print nothing but the
		// error line.
		edt(() -> ((JTextArea) get("code")).setText(c.replace("return 0;", "return 0")));
		assertEquals(Arrays.asList("Error! [caso1] no existe o no se puede ejecutar"), run("Error!"));
	}

	@SuppressWarnings("unchecked")
	private <T> T get(String name) {
		try {
			// getDeclaredField only finds fields declared in Main itself, and a wrong name fails
			// the test as an AssertionError.
			Field f = Main.class.getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(main);
		} catch (ReflectiveOperationException ex) {
			throw new AssertionError(ex);
		}
	}

	private void edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	private void caso(int i) throws Exception {
		edt(() -> ((JList<?>) get("lst")).setSelectedIndex(i));
	}

	private String generate() throws Exception {
		edt(() -> ((JButton) get("btnGen")).doClick());
		// doClick runs the handler inside edt, so the text is already filled in when it is read
		// here.
		return ((JTextArea) get("code")).getText();
	}

	// Presses ! and returns the console lines that start with the prefix.
	private List<String> run(String prefix) throws Exception {
		// Clearing the buffer leaves only this run's output to match.
		console.reset();
		edt(() -> ((JButton) get("btnEx")).doClick());
		return lines(prefix);
	}

	// The console lines that start with the prefix, once the terminal has closed or ! reported an error.
	private List<String> lines(String prefix) throws Exception {
		// Polls every 50 ms for up to 20 s; if time runs out it returns whatever lines are there
		// instead of failing.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			if (console.toString().contains("(terminal cerrada)") || console.toString().contains("Error!")) break;
		}
		List<String> lines = new ArrayList<String>();
		for (String l : console.toString().split("\n")) if (l.startsWith(prefix)) lines.add(l);
		return lines;
	}

	// Generates the case with wait() and runs it with !.
	private List<String> runWithWait(int caso, String prefix) throws Exception {
		caso(caso);
		tipo(1);
		generate();
		return run(prefix);
	}

	private boolean compiles(String c) throws Exception {
		Files.write(Paths.get("prueba.c"), c.getBytes("UTF-8"));
		// inheritIO shows gcc's messages in the test output; exit status 0 means the code
		// compiled.
		return new ProcessBuilder("gcc", "-o", "prueba", "prueba.c").inheritIO().start().waitFor() == 0;
	}

	// Picks a type in the box and returns the messages of the dialogs it opens, closing each.
	private List<Object> tipo(int i) throws Exception {
		// Selecting can open a modal dialog, so the change is posted rather than waited for.
		SwingUtilities.invokeLater(() -> ((JComboBox<?>) get("cmbTipo")).setSelectedIndex(i));
		List<Object> msgs = new ArrayList<Object>();
		// Waits up to 5 s for the first dialog and 500 ms for each one after it, and stops at the
		// first wait with none.
		for (Object m; (m = answer(null, msgs.isEmpty() ? 5000 : 500)) != null;) msgs.add(m);
		return msgs;
	}

	private void select(DefaultMutableTreeNode n) throws Exception {
		edt(() -> ((JTree) get("tree")).setSelectionPath(new TreePath(n.getPath())));
	}

	private void key(char c) throws Exception {
		JTree tree = get("tree");
		// The event carries only the character; calling the listeners directly means the tree
		// needs no focus.
		KeyEvent e = new KeyEvent(tree, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, c);
		SwingUtilities.invokeLater(() -> {
			for (KeyListener k : tree.getKeyListeners()) k.keyPressed(e);
		});
		// The empty task returns only once the tasks queued ahead of it have run.
		edt(() -> {});
	}

	// Presses + with the parent selected (none when null), answers each name asked, and returns the new node.
	private DefaultMutableTreeNode plus(DefaultMutableTreeNode parent, String... names) throws Exception {
		if (parent == null) edt(() -> ((JTree) get("tree")).clearSelection());
		else select(parent);
		key('+');
		for (String name : names) assertNotNull(answer(name, 5000));
		// Once every name has been answered, no further dialog may appear within 300 ms.
		assertEquals(null, answer(null, 300));
		edt(() -> {});
		DefaultMutableTreeNode p = parent == null ? (DefaultMutableTreeNode) get("root") : parent;
		// The new node is expected as the parent's last child.
		DefaultMutableTreeNode n = (DefaultMutableTreeNode) p.getLastChild();
		// The new node is left selected, so the next key press or plus acts on it.
		select(n);
		return n;
	}

	// Answers the dialog that shows within the time, with the text where it asks for one, and
	// returns its message; null when none shows.
	private Object answer(String text, long millis) throws Exception {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(50)) {
			for (Window w : Window.getWindows()) {
				if (!(w instanceof JDialog) || !w.isShowing()) continue;
				// The first component of the dialog's content pane is taken to be its JOptionPane.
				JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
				edt(() -> {
					if (text != null) pane.setInputValue(text);
					// Setting the value closes the dialog as if OK had been pressed, and any text
					// set just before becomes the dialog's answer.
					pane.setValue(JOptionPane.OK_OPTION);
				});
				// Returns at the first showing dialog it finds, so one call answers only one
				// dialog.
				return pane.getMessage();
			}
		}
		return null;
	}
}
