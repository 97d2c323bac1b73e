/*
 * Tests the administrator frame end to end, through its real Swing components and the test
 * database. Each test rebuilds the schema, creates a fresh frame and reaches the frame's private
 * fields by name through get. A click whose listener opens a modal dialog runs later on the event
 * thread through open, which polls for the dialog. choose, close and finish then act on that
 * dialog and wait until the listener returns, so the next check sees its effect. hex produces the
 * encrypted fixtures in the format that decrypt reads.
 */
package com.admin;

import static org.junit.Assert.assertEquals;

import com.tools.RSAUtil;
import com.vanceinfo.school.dao.DBUtil;
import com.vanceinfo.school.dao.impl.ScoreImpl;
import com.vanceinfo.school.dao.impl.TeacherImpl;
import com.vanceinfo.school.hibernate.pojo.Score;

import java.awt.Component;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyPair;
import java.security.interfaces.RSAPublicKey;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Scanner;

import javax.crypto.Cipher;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives the frame as main builds it, on the test database of src/test/resources/db.properties.
 */
public class AdminFrameTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private AdminFrame frame;

	@Before
	public void setUp() throws Exception {
		// Statements are split at every ';', so schema.sql must not contain a semicolon inside a
		// statement or literal. Blank pieces, such as the one after the last ';', are skipped.
		Scanner schema = new Scanner(getClass().getResourceAsStream("/schema.sql"), "UTF-8");
		schema.useDelimiter(";");
		while (schema.hasNext()) {
			String sql = schema.next().trim();
			if (sql.length() > 0)
				exec(sql);
		}
		// The frame is created after the reset, so it never starts against rows left by an earlier
		// test.
		frame = new AdminFrame();
	}

	@After
	public void tearDown() {
		frame.dispose();
	}

	@Test
	public void startOpensTheThreeTabs() throws Exception {
		JTabbedPane tab = get("tab");
		assertEquals("管理员", frame.getTitle());
		assertEquals(3, tab.getTabCount());
		assertEquals("生成CA钥对", tab.getTitleAt(0));
		assertEquals("解密教师公钥", tab.getTitleAt(1));
		assertEquals("成绩解密", tab.getTitleAt(2));
	}

	@Test
	public void generatesTheCaKeyPairInTheChosenFolderThenLoadsIt() throws Exception {
		File dir = tmp.newFolder();
		// choose returns only after the chooser's listener has ended, so the path field is already
		// filled when it is read.
		choose("jb1", dir);
		JTextField path = get("jta1");
		assertEquals(new File(dir, "adminKey.txt"), new File(path.getText()));
		JButton generate = get("jb2");
		generate.doClick();
		RSAPublicKey pb = (RSAPublicKey) RSAUtil.getKeyPair(path.getText()).getPublic();
		JTextField shown = get("jta2");
		assertEquals(pb.getPublicExponent() + "-" + pb.getModulus(), shown.getText());
		shown.setText("");
		// A second click, with the key file now present, shows the same key again, so the existing
		// file is loaded rather than replaced.
		generate.doClick();
		assertEquals(pb.getPublicExponent() + "-" + pb.getModulus(), shown.getText());
	}

	@Test
	public void decryptsTheSelectedTeachersKey() throws Exception {
		KeyPair ca = RSAUtil.generateKeyPair();
		File keyFile = tmp.newFile("adminKey.txt");
		RSAUtil.saveKeyPair(ca, keyFile.getPath());
		RSAPublicKey pb = (RSAPublicKey) RSAUtil.generateKeyPair().getPublic();
		// several blocks of the CA key
		String text = pb.getPublicExponent() + "-" + pb.getModulus();
		// The decimal text of a 2048-bit key is longer than 245 bytes, so hex encrypts it in
		// several blocks.
		exec("INSERT INTO teacher (name, enCodeP_key) VALUES (?, ?)", "张老师", hex(ca.getPublic(), text));
		exec("INSERT INTO teacher (name, enCodeP_key, publicKey) VALUES (?, ?, ?)", "李老师", "ab", "3-33");
		JTabbedPane tab = get("tab");
		// Switching away from the tab and back checks that selecting it again does not add a
		// second table pane.
		tab.setSelectedIndex(1);
		tab.setSelectedIndex(2);
		tab.setSelectedIndex(1);
		int panes = 0;
		for (Component c : ((JPanel) get("jp2")).getComponents())
			if (c instanceof JScrollPane)
				panes++;
		assertEquals(1, panes);
		JTable table = get("table");
		// Both teachers are listed before any refresh.
		assertEquals(2, table.getRowCount());
		choose("jb4", keyFile);
		// 李老师's "ab" does not decrypt: the message shows and the stored key stays
		table.setRowSelectionInterval(1, 1);
		// close returns only after the listener has ended, so the database check below sees its
		// final state.
		close(open("jb5"));
		assertEquals("3-33", new TeacherImpl().findTeacher(2).getPublicKey());
		((JButton) get("jb3")).doClick();
		// jb3 reloads the table, and because 李老师 has a publicKey, only the still-encrypted teacher
		// remains.
		assertEquals(1, table.getRowCount());

		table.setRowSelectionInterval(0, 0);
		((JButton) get("jb5")).doClick();
		// A successful decrypt stores the plain text as publicKey and removes the row from the
		// table.
		assertEquals(text, new TeacherImpl().findTeacher(1).getPublicKey());
		assertEquals(0, table.getRowCount());
	}

	@Test
	public void decryptsTheSelectedScore() throws Exception {
		KeyPair teacher = RSAUtil.generateKeyPair();
		RSAPublicKey pb = (RSAPublicKey) teacher.getPublic();
		exec("INSERT INTO teacher (name, publicKey) VALUES (?, ?)", "张老师",
				pb.getPublicExponent() + "-" + pb.getModulus());
		exec("INSERT INTO student (name) VALUES (?), (?)", "小明", "小红");
		exec("INSERT INTO course (name, teacher_id) VALUES (?, ?)", "数学", 1);
		// The scores are encrypted with the teacher's private key, so the stored public key
		// decrypts them. The two rows are given states 1 and 0.
		exec("INSERT INTO score (stu_id, course_id, enScore, state) VALUES (?, ?, ?, ?), (?, ?, ?, ?)", 1, 1,
				hex(teacher.getPrivate(), "92"), 1, 2, 1, hex(teacher.getPrivate(), "87"), 0);
		((JTabbedPane) get("tab")).setSelectedIndex(2);
		JTable table = get("table2");
		assertEquals(2, table.getRowCount());
		((JButton) get("jb6")).doClick();
		// The row left after jb6 is student 2's, whose state was 0, as the getScore(2, 1) checks
		// below show.
		assertEquals(1, table.getRowCount());

		table.setRowSelectionInterval(0, 0);
		((JButton) get("jb8")).doClick();
		// The decrypt writes the plain number as the score and sets state 2.
		Score score = new ScoreImpl().getScore(2, 1);
		assertEquals(87, score.getScore());
		assertEquals(2, score.getState());
		assertEquals(87, table.getValueAt(1, 6));
	}

	/** Encrypts as the teachers' side does: block by block, hex of the signed number. */
	private static String hex(Key key, String text) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		// ISO-8859-1 maps each char to one byte, so the text must use only those characters;
		// digits and '-' qualify.
		byte[] plain = text.getBytes("iso-8859-1");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// 245 is the most that PKCS#1 v1.5 padding lets a 2048-bit key encrypt in one block (256 -
		// 11).
		for (int i = 0; i < plain.length; i += 245)
			out.write(cipher.doFinal(plain, i, Math.min(245, plain.length - i)));
		// The joined blocks become a signed number, so leading 00 bytes vanish, and a first byte
		// of 80 or more gives a negative number with a leading minus. The decrypting side must
		// undo both; RSAUtil.decrypt restores the bytes.
		return new BigInteger(out.toByteArray()).toString(16);
	}

	private static void exec(String sql, Object... args) throws Exception {
		Connection conn = DBUtil.getConnection();
		try {
			PreparedStatement ps = conn.prepareStatement(sql);
			// Parameters bind by position from 1, and setObject picks the SQL type from each Java
			// value.
			for (int i = 0; i < args.length; i++)
				ps.setObject(i + 1, args[i]);
			// execute accepts both DDL and DML, so schema statements and inserts share this
			// helper.
			ps.execute();
		} finally {
			conn.close();
		}
	}

	@SuppressWarnings("unchecked")
	private <T> T get(String name) throws Exception {
		// getDeclaredField finds only fields declared in AdminFrame itself, and a renamed field
		// throws NoSuchFieldException.
		Field field = AdminFrame.class.getDeclaredField(name);
		field.setAccessible(true);
		// The cast is unchecked, so a wrong target type fails at the caller's assignment, not
		// here.
		return (T) field.get(frame);
	}

	/** Clicks a 浏览 button and picks the file in the chooser it opens. */
	private void choose(String button, final File file) throws Exception {
		// JFileChooser's dialog puts the chooser first in its content pane, so component 0 is the
		// chooser.
		final JFileChooser chooser = (JFileChooser) open(button).getContentPane().getComponent(0);
		finish(new Runnable() {
			public void run() {
				chooser.setSelectedFile(file);
				chooser.approveSelection();
			}
		});
	}

	/** Clicks a button and returns the dialog that its listener opens. */
	private JDialog open(String button) throws Exception {
		final JButton b = get(button);
		// The click runs later on the event thread because a modal dialog blocks the thread that
		// shows it until the dialog closes.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				b.doClick();
			}
		});
		JDialog dialog = null;
		// Polls every 50 ms for up to 200 tries, about ten seconds. It returns null when no dialog
		// shows, and when several are showing, the last one found wins.
		for (int i = 0; dialog == null && i < 200; i++) {
			Thread.sleep(50);
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing())
					dialog = (JDialog) w;
		}
		return dialog;
	}

	/** Closes a message and waits for the click's listener to end. */
	private void close(final JDialog dialog) throws Exception {
		finish(new Runnable() {
			public void run() {
				dialog.dispose();
			}
		});
	}

	/** Ends the open dialog by the action, on the event thread, and waits for the click's listener. */
	private static void finish(Runnable action) throws Exception {
		// The action ends the modal dialog, after which the listener that opened it resumes on the
		// event thread.
		SwingUtilities.invokeAndWait(action);
		// the click's listener ends before this runs
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
	}
}
