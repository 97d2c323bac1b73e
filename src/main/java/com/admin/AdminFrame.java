/*
 * Swing window for an administrator, built around three tabs. The first creates or loads a CA RSA
 * key pair kept in a file. The second decrypts a teacher's encrypted public key with the CA
 * private key and stores the result. The third decrypts a student's encrypted score with the
 * teacher's public key and marks it decrypted. The constructor creates the components, places and
 * positions them, shows the frame, and only then wires the listeners. Selecting a tab rebuilds its
 * table through addTable or addTable2; the buttons later refill those tables through updateTable
 * or updateTable2, which write into the models the add methods created.
 */
package com.admin;

import com.tools.RSAUtil;
import com.vanceinfo.school.dao.impl.AdminImpl;
import com.vanceinfo.school.dao.impl.ScoreImpl;
import com.vanceinfo.school.dao.impl.TeacherImpl;
import com.vanceinfo.school.hibernate.pojo.Score;
import com.vanceinfo.school.hibernate.pojo.Teacher;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableModel;

public class AdminFrame extends JFrame {

	private JTabbedPane tab;
	private JPanel jp1;
	private JPanel jp2;
	private JPanel jp3;
	private JLabel jl1;
	private JLabel jl2;
	private JLabel jl3;
	private JButton jb1;
	private JButton jb2;
	private JButton jb3;
	private JButton jb4;
	private JButton jb5;
	private JButton jb6;
	private JButton jb8;

	private JTextField jta1;
	private JTextField jta2;
	private JTextField jta3;

	private ResultSet rs;
	/**
	 * Header and row data of the teacher table; addTable fills columnNames, and updateTable reuses
	 * it when it replaces the rows.
	 */
	private Vector columnNames = null; // 列名
	private Vector rows = null; // 存放行

	private ResultSetMetaData metaData;

	private JTable table;
	private JScrollPane scrollpane;

	/**
	 * Header and row data of the score table, shared by addTable2 and updateTable2 in the same
	 * way.
	 */
	private Vector columnNames2 = null; // 列名
	private Vector rows2 = null; // 存放行

	private ResultSetMetaData metaData2;

	private JTable table2;
	private JScrollPane scrollpane2;
	static int j = 0;

	private JFileChooser fc;
	/**
	 * Last file or directory picked by either browse button (jb1 or jb4); each handler copies it
	 * into its own text field at once.
	 */
	private File f;

	/**
	 * 按钮等组件的事件监听
	 */
	public void addActionListener() {
		// Picks a directory and writes "<dir>/adminKey.txt" into jta1, which jb2 reads as the key
		// file path; for example, choosing /keys gives /keys/adminKey.txt.
		jb1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JFileChooser chooser = new JFileChooser();
				chooser.setCurrentDirectory(new java.io.File("."));
				chooser.setDialogTitle("选取CA公私钥存储目录");
				chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				chooser.setAcceptAllFileFilterUsed(false);

				if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
					f = chooser.getSelectedFile();
					jta1.setText(f.getPath() + File.separator + "adminKey.txt");
				} else {
					System.out.println("No Selection ");
				}
			}
		});
		jb2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String path = jta1.getText();
				// A path shorter than 3 characters counts as "nothing chosen"; no other check is
				// made on the path.
				if (path != null && path.length() >= 3) {
					// 获取密钥文件
					File keys = new File(path);
					// 判断密钥文件是否存在，如果存在调用已经存在的密钥对，如果不存在，创建密钥文件
					if (keys.exists()) {
						// 从密钥文件中读取密钥，请保存好CA公私钥
						try {
							KeyPair keyPair = RSAUtil.getKeyPair(path);
							// The public key is shown as decimal "exponent-modulus". denCodeSore
							// splits teacher key strings of this same form on '-'.
							RSAPublicKey pb = (RSAPublicKey) keyPair.getPublic();
							// 公钥指数+"-"+公钥模数
							jta2.setText(pb.getPublicExponent() + "-" + pb.getModulus());
							// Writes the loaded pair back to the same path, so an existing key
							// file is rewritten but not replaced by a new pair.
							RSAUtil.saveKeyPair(keyPair, path);

						} catch (Exception e1) {
							e1.printStackTrace();
						}
					} else {
						try {
							// 生成密钥对
							KeyPair keyPair = RSAUtil.generateKeyPair();
							// 保存至文本
							RSAUtil.saveKeyPair(keyPair, path);
							// The public key is read back from the file rather than taken from
							// keyPair, so the shown value is what was actually saved.
							RSAPublicKey pb = ((RSAPublicKey) RSAUtil.getKeyPair(path).getPublic());
							// 公钥指数+"-"+公钥模数
							jta2.setText(pb.getPublicExponent() + "-" + pb.getModulus());
						} catch (Exception e1) {
							e1.printStackTrace();
							JOptionPane.showMessageDialog(null, "CA公私钥对生成失败");
						}
					}
				} else {
					JOptionPane.showMessageDialog(null, "请选择教师私钥存储目录.");
				}

			}
		});

		/* 随着页面的切换要随时不停的更新页面上的数据 */
		tab.addChangeListener(new ChangeListener() {

			// Each time tab 2 or 3 is selected, its data is queried again and its table is rebuilt
			// from scratch, so any earlier row selection is lost.
			public void stateChanged(ChangeEvent arg0) {
				if (tab.getSelectedComponent() == jp2) {
					TeacherImpl t = new TeacherImpl();
					try {
						List<Teacher> teachers = t.queryAllTeacher();
						addTable(teachers);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
				if (tab.getSelectedComponent() == jp3) {
					AdminImpl aImpl = new AdminImpl();
					try {
						List<Score> scores = aImpl.queryenCodeSore();
						addTable2(scores);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}
		});

		// Picks a single file, the CA key file, into jta3; jb5 then treats a path shorter than 5
		// characters as not chosen.
		jb4.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JFileChooser chooser = new JFileChooser();
				chooser.setCurrentDirectory(new java.io.File("."));
				chooser.setDialogTitle("选取CA公私钥");
				chooser.setAcceptAllFileFilterUsed(false);
				if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
					f = chooser.getSelectedFile();
					jta3.setText(f.getPath());
				} else {
					System.out.println("No Selection ");
				}
			}
		});
		// 执行解密操作
		jb5.addActionListener(new ActionListener() {

			/*** 教师公钥解密 ****/
			public String getTeachePkey(String t_encodePkey, String a_pkey_path) {

				String t_pKey = null;
				try {
					// 从密钥文件中读取密钥，请保存好CA公私钥
					KeyPair keyPair = RSAUtil.getKeyPair(a_pkey_path);
					PrivateKey prk = keyPair.getPrivate();
					// The encrypted key is stored as hex text; BigInteger turns it into bytes in
					// minimal two's-complement form.
					BigInteger b = new BigInteger(t_encodePkey, 16);
					// 16转字符串
					String s = new String(b.toByteArray(), "iso-8859-1");
					// The decrypted bytes become the teacher's key string, using the platform
					// default charset.
					t_pKey = new String(RSAUtil.decrypt(prk, s.getBytes("iso-8859-1")));
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				// On any failure this returns null, and the caller then stores nothing.
				return t_pKey;
			}

			public void actionPerformed(ActionEvent e) {

				if (jta3.getText() == null || jta3.getText().length() < 5) {
					JOptionPane.showMessageDialog(null, "请您选择解密的CA私钥");
				} else {
					// 确定已经选取了教师
					if (table.getSelectedRow() < 0) {
						JOptionPane.showMessageDialog(null, "请您选择需要解密的教师公钥");
					} else {
						// Column 2 of the teacher table holds the encrypted key, following the
						// column order set in addTable.
						String teacherEnCodePkey = (String) table
								.getValueAt(table.getSelectedRow(), 2);
						String tpk = null;
						try {
							// Re-encodes through ISO-8859-1. Hex digits map one-to-one, so the
							// text comes out unchanged.
							tpk = new String(teacherEnCodePkey.getBytes("iso-8859-1"), "iso-8859-1");

						} catch (UnsupportedEncodingException e2) {
							e2.printStackTrace();
						}
						try {
							String t_pkey = getTeachePkey(tpk, jta3.getText());
							if (t_pkey == null) {
								JOptionPane.showMessageDialog(null, "教师公钥解密失败");
								return;
							}
							TeacherImpl timpl = new TeacherImpl();
							// Column 0 holds the teacher id as an Integer, put there by addTable
							// or updateTable.
							int id = (Integer) table.getValueAt(table.getSelectedRow(), 0);
							Teacher teacher = timpl.findTeacher(id);
							teacher.setPublicKey(t_pkey);

							timpl.updateTeacher(teacher);

							// 解密之后更新教师公钥表值
							AdminImpl aImpl = new AdminImpl();
							List<Teacher> teachers = aImpl.queryEnCodeTeacherKey();
							// Writes into dm, so it needs addTable to have run first; selecting
							// the second tab does that.
							updateTable(teachers);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				}
			}
		});

		jb3.addActionListener(new ActionListener() {

			/*** 查询已经加密的公钥 ****/
			public void actionPerformed(ActionEvent e) {
				AdminImpl aImpl = new AdminImpl();
				try {
					List<Teacher> teachers = aImpl.queryEnCodeTeacherKey();
					updateTable(teachers);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		});

		jb8.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Column 5 of the score table holds the hex-encoded encrypted score, and column 4
				// holds the teacher's "exponent-modulus" public key string.
				int row = table2.getSelectedRow();
				if (row < 0) {
					JOptionPane.showMessageDialog(null, "请您选择需要解密的教师公钥");
				} else {
					String enCodeScore = (String) table2.getValueAt(row, 5);
					String t_pkey = (String) table2.getValueAt(row, 4);
					// 解密成绩
					String sore = denCodeSore(enCodeScore, t_pkey);
					if (sore == null) {
						JOptionPane.showMessageDialog(null, "成绩解密失败");
						return;
					}
					// The decrypted text must be decimal digits; anything else makes
					// Integer.valueOf throw NumberFormatException.
					int denCodeScore = Integer.valueOf(sore);
					ScoreImpl si = new ScoreImpl();
					int stuId = (Integer) table2.getValueAt(row, 0);
					int courseId = (Integer) table2.getValueAt(row, 2);
					Score score = si.getScore(stuId, courseId);
					score.setScore(denCodeScore);
					// State 2 marks a score as decrypted, and updateTable2 then shows the plain
					// score in the last column.
					score.setState(2);

					si.updateScore(score);
					// 更新表
					AdminImpl aImpl = new AdminImpl();
					try {
						List<Score> scores = aImpl.queryenCodeSore();
						updateTable2(scores);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}

			public String denCodeSore(String sore, String t_pkey) {
				// 分数解密
				String denCodeSore = null;
				try {

					// Index 1 of the '-' split is the modulus and index 0 the exponent, matching
					// the "exponent-modulus" text built in jb2. For "e-n", e is the exponent and n
					// is the modulus.
					BigInteger pubmodulus = new BigInteger(t_pkey.split("-")[1]);
					BigInteger publicExponen = new BigInteger(t_pkey.split("-")[0]);
					PublicKey pbk = RSAUtil.generateRSAPublicKey(pubmodulus, publicExponen);
					BigInteger b = new BigInteger(sore, 16);
					// 16转字符串
					String s = new String(b.toByteArray(), "iso-8859-1");
					// Decrypts with the teacher's public key; the result is read as ISO-8859-1
					// text and is null if any step throws.
					denCodeSore = new String(RSAUtil.decrypt(pbk, s.getBytes("iso-8859-1")),
							"iso-8859-1");
					System.out.println("解密后" + denCodeSore);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				return denCodeSore;
			}
		});

		jb6.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				AdminImpl aImpl = new AdminImpl();
				try {
					List<Score> scores = aImpl.queryenCodeSore();
					/**
					 * 解密前需要审核,所以只显示状态值在0，等待解密的信息
					 */
					List<Score> tem = new ArrayList<Score>();
					// Keeps only state-0 records, those still awaiting decryption, from the full
					// encrypted-score query.
					for (Score s : scores) {
						if (s.getState() == 0)
							tem.add(s);
					}
					// Passing null clears the model through setRowCount(0) before the filtered
					// rows are loaded; an empty filtered list then leaves the table empty.
					updateTable2(null);
					updateTable2(tem);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		});
	}

	/**
	 * 初始化组件
	 */
	public void init() {
		// Creates every component; add() and setBounds() dereference these fields, so this must
		// run first.
		tab = new JTabbedPane(JTabbedPane.TOP);
		jp1 = new JPanel();
		jp2 = new JPanel();
		jp3 = new JPanel();

		jl1 = new JLabel("选择CA私钥存储位置");
		jl2 = new JLabel("生成的CA公钥");
		jl3 = new JLabel("选择CA私钥：");
		jb1 = new JButton("浏览");
		jb2 = new JButton("点击生成CA公私钥对");
		jb3 = new JButton("单击显示已经加密的教师公钥，而还未解密的记录");
		jb4 = new JButton("浏览");
		jb5 = new JButton("解密");
		jb6 = new JButton("单击显示已经加密签名的成绩，而还未解密的记录");
		jb8 = new JButton("解密");

		jta1 = new JTextField("");
		jta2 = new JTextField("");
		jta3 = new JTextField("");
	}

	/**
	 * 设置组件的位置
	 */
	public void setBounds() {
		// Absolute pixel positions, needed because add() gives each panel a null layout. jb3/jb6
		// at y=20 sit above the 400x160 table placed at y=60.
		jl1.setBounds(40, 50, 120, 30);
		jl2.setBounds(40, 190, 120, 30);
		jb1.setBounds(350, 50, 60, 30);
		jb2.setBounds(180, 120, 154, 30);
		jta1.setBounds(180, 50, 154, 30);
		jta2.setBounds(180, 190, 154, 30);

		jb3.setBounds(70, 20, 340, 30);
		jb4.setBounds(380, 240, 60, 30);
		jb5.setBounds(180, 280, 60, 30);
		jl3.setBounds(40, 240, 120, 30);
		jta3.setBounds(180, 240, 154, 30);

		jb6.setBounds(70, 20, 340, 30);
		jb8.setBounds(180, 280, 60, 30);
	}

	/**
	 * Model behind the teacher table. addTable creates it, and updateTable swaps its data without
	 * creating a new JTable.
	 */
	DefaultTableModel dm = null;

	/**
	 * 更新解密教师公钥的table
	 */
	public void updateTable(List<Teacher> teachers) {

		// A null list leaves the model unchanged; an empty list clears it to a header with no
		// rows.
		rows = new Vector();

		if (teachers != null) {

			for (Teacher t : teachers) {
				Vector newRow = new Vector();
				System.out.println(t.getId());
				newRow.add(t.getId());
				newRow.add(t.getName());
				newRow.add(t.getEnCodeP_key());
				newRow.add(t.getPublicKey());
				rows.add(newRow);
			}

			dm.setDataVector(rows, columnNames);
		}

	}

	/**
	 * Model behind the score table, created by addTable2 and refilled by updateTable2.
	 */
	DefaultTableModel dm1 = null;

	/**
	 * 更新解密成绩的table
	 */
	public void updateTable2(List<Score> scores) {

		rows2 = new Vector();

		if (scores != null) {

			for (Score s : scores) {
				Vector newRow = new Vector();

				newRow.add(s.getStudent().getId());
				newRow.add(s.getStudent().getName());
				newRow.add(s.getCourse().getId());
				newRow.add(s.getCourse().getName());
				newRow.add(s.getCourse().getTeacher().getPublicKey());
				newRow.add(s.getEnScore());
				// Last column by state: 0 shows the needs-decryption label, 2 shows the plain
				// score, and any other state shows the awaiting-review label.
				if (s.getState() == 0)
					newRow.add("需解密");
				else if (s.getState() == 2)
					newRow.add(s.getScore());
				else
					newRow.add("待审核");

				rows2.add(newRow);
			}

			dm1.setDataVector(rows2, columnNames2);
		} else {

			dm1.setRowCount(0);
		}

	}

	/**
	 * 创建表格
	 */
	public void addTable(List<Teacher> teachers) {
		// Rebuilds header, model and JTable from scratch. A null list gives 10 blank rows so the
		// empty grid is still visible.
		columnNames = new Vector();
		columnNames.add("教师编号");
		columnNames.add("教师姓名");
		columnNames.add("需解密教师公钥");
		columnNames.add("教师公钥");
		rows = new Vector();
		if (teachers != null) {

			for (Teacher t : teachers) {
				Vector newRow = new Vector();
				System.out.println(t.getId());
				newRow.add(t.getId());
				newRow.add(t.getName());
				newRow.add(t.getEnCodeP_key());
				newRow.add(t.getPublicKey());

				rows.add(newRow);
			}
			dm = new DefaultTableModel(rows, columnNames);
		} else {
			dm = new DefaultTableModel(columnNames, 10);
		}
		table = new JTable(dm);
		// Removes the previous scroll pane so the panel holds only one table after repeated tab
		// switches.
		if (scrollpane != null)
			jp2.remove(scrollpane);
		scrollpane = new JScrollPane(table);
		scrollpane.setBounds(40, 60, 400, 160);
		jp2.add(scrollpane);
		repaint();
	}

	/**
	 * 创建表格
	 */
	public void addTable2(List<Score> scores) {
		columnNames2 = new Vector();
		columnNames2.add("学生编号");
		columnNames2.add("学生姓名");
		columnNames2.add("课程编号");
		columnNames2.add("课程");
		columnNames2.add("教师公钥");
		columnNames2.add("需解密成绩");
		columnNames2.add("成绩");

		rows2 = new Vector();
		if (scores != null) {
			for (Score s : scores) {
				Vector newRow = new Vector();

				newRow.add(s.getStudent().getId());
				newRow.add(s.getStudent().getName());
				newRow.add(s.getCourse().getId());
				newRow.add(s.getCourse().getName());
				newRow.add(s.getCourse().getTeacher().getPublicKey());
				newRow.add(s.getEnScore());
				// States other than 0 and 2 add no seventh value; DefaultTableModel pads short
				// rows with null, so that cell shows blank here, unlike updateTable2.
				if (s.getState() == 0)
					newRow.add("需解密");
				else if (s.getState() == 2)
					newRow.add(s.getScore());
				rows2.add(newRow);
			}
			dm1 = new DefaultTableModel(rows2, columnNames2);
		} else {

			dm1 = new DefaultTableModel(columnNames2, 10);
		}
		// table2 is replaced on each rebuild; jb8 reads its selected row, so any selection made
		// before a tab switch is gone.
		table2 = new JTable(dm1);
		if (scrollpane2 != null)
			jp3.remove(scrollpane2);
		scrollpane2 = new JScrollPane(table2);
		scrollpane2.setBounds(40, 60, 400, 160);
		jp3.add(scrollpane2);
		repaint();
	}

	/**
	 * 将组建添加到相应位置
	 */
	public void add() {
		// Null layout means children appear only at the bounds given in setBounds().
		jp1.setLayout(null);

		jp1.add(jl1);
		jp1.add(jl2);
		jp1.add(jb1);
		jp1.add(jb2);
		jp1.add(jta1);
		jp1.add(jta2);

		jp2.setLayout(null);
		jp2.add(jb3);
		jp2.add(jb4);
		jp2.add(jb5);// 解密按钮
		jp2.add(jl3);
		jp2.add(jta3);

		jp3.setLayout(null);
		jp3.add(jb6);
		jp3.add(jb8);

		// Tab order matters to the change listener only through the panel objects jp2 and jp3, not
		// through tab indices.
		tab.addTab("生成CA钥对", jp1);// 第一个页面
		tab.addTab("解密教师公钥", jp2);// 第二个页面
		tab.addTab("成绩解密", jp3);// 第三个页面
		add(tab);
	}

	/**
	 * 为自己设置相关信息
	 */
	public void setSelf() {
		repaint();
		setTitle("管理员");
		setVisible(true);
		setBounds(250, 200, 500, 400); // 大小
		// Closing this window ends the whole JVM.
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}

	/**
	 * Order matters: listeners are attached last because addActionListener dereferences the
	 * buttons, tab and fields created in init.
	 */
	public AdminFrame() {
		init();
		add();
		setBounds();
		setSelf();
		addActionListener();
	}

	public static void main(String[] args) {
		// Builds and shows the frame directly from main, not on the Swing event thread.
		new AdminFrame();
	}
}
