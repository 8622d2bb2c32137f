/*
 * Builds a Swing window that writes C programs showing four fork() process layouts, then compiles
 * them with gcc and runs them in a terminal. Picking a case in the list rebuilds the left pane and
 * the south controls. The generate button sends the list index to the matching doCaso method,
 * which starts from Proceso.getHeaderProgram() and swaps an "@" marker for a generated body. Case
 * 1 reads the process tree that the "+" and "-" keys edit, using sp to refuse repeated processes.
 * The run button saves the text area as a .c file, compiles it and launches the result through a
 * start.sh script.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class Main {
	private JFrame fr = new JFrame("Fork Generator");
	/**
	 * Root process of the tree; dmtn and root refer to the same node, so doCaso1's preorder walk
	 * and the "+" key's default parent are this process.
	 */
	private Proceso fp = new Proceso();
	private DefaultMutableTreeNode dmtn = new DefaultMutableTreeNode(fp);
	private DefaultMutableTreeNode root = dmtn;
	private DefaultTreeModel dtm = new DefaultTreeModel(dmtn);
	private JTree tree = new JTree(dtm);
	private JTextArea code = new JTextArea();
	private JTextArea msg = new JTextArea();
	
	private JTextField txtHijos = new JTextField("6");
	private JTextField txtNivel = new JTextField("2");
	private JTextField txtGrado = new JTextField("2");
	private JTextField txtExec = new JTextField(8);
	
	private JScrollPane scrTree= new JScrollPane(tree);
	private JScrollPane scrCode = new JScrollPane(code);
	private JScrollPane scrMsg = new JScrollPane(msg);
	private JSplitPane split =  new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, scrTree, scrCode);

	private DefaultMutableTreeNode currentNode = null;
	/**
	 * Every Proceso ever added to the tree, seeded with the root in the constructor; the "+" key
	 * refuses a name whose Proceso is already contained here.
	 */
	private Set<Proceso> sp = new HashSet<Proceso>();
	
	private JButton btnGen = new JButton("C");
	private JButton btnEx = new JButton("!");
	private JList<String> lst = new  JList<String>(new String[] {"caso1","caso2","caso3","caso4"} );
	private JScrollPane scrlst = new JScrollPane(lst);
	
	private JPanel pSouth = new JPanel();
	private JPanel pSouth1 = new JPanel();
	private JPanel pSouth2 = new JPanel();
	
	private JLabel lblCaso1 = new JLabel("Use (+) para agregar proceso, (-) para quitar");
	private JLabel lblCaso2 = new JLabel("Indique la cantidad de procesos hijos a generar en abanico");
	private JLabel lblCaso3 = new JLabel("Indique la cantidad de niveles (profundidad) e hijos por nodos");
	private JLabel lblCaso4 = new JLabel("Indique la cantidad de hijos encadenados a generar");
	private JLabel lblcmd = new JLabel("Comando (exec):");
	
	/**
	 * Each entry is both the combo box choice and the C text written into the program, and the
	 * doCaso methods pick their branch by comparing against these strings; index i here matches
	 * the message at index i of tipoMsg.
	 */
	private String[] tipo = {"while(1);","wait();","exec();"};
	private String[] tipoMsg = {
			"Los procesos no finalizan, quedan en loop infinito",
			"Los procesos no generan huerfanos ni zombies, main finaliza ultimo",
			"Indique el nombre del comando por el cual se reemplazaran los procesos"
	};
	
	private JComboBox<String> cmbTipo = new JComboBox<String>(tipo);
	
	public Main() {
		// The renderer gets the icon map keyed by the same "casoN" strings that the list shows.
		lst.setCellRenderer(new JListRenderer(createImageMap()));
		scrlst.setPreferredSize(new Dimension(300,150));
		
		msg.setEditable(false);
		btnGen.setToolTipText("Genera codigo ANSI C");
		btnEx.setToolTipText("Compila, Linkea codigo y ejecuta en Terminal");
		
		// Putting the root in sp keeps a new process equal to the root from being added under it.
		sp.add(fp);
		
		tree.setEditable(false);
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.setShowsRootHandles(true);
		
		split.setOneTouchExpandable(true);
		split.setDividerLocation(150);
		Dimension minimumSize = new Dimension(100, 50);
		scrTree.setMinimumSize(minimumSize);
		scrCode.setMinimumSize(minimumSize);
		
		code.setTabSize(3);
		
		pSouth2.setLayout(new GridLayout(1,1));
		
		pSouth1.add(new JLabel(""));
		pSouth2.add(scrMsg);
		
		pSouth.setLayout(new GridLayout(2,1));
		pSouth.add(pSouth1);
		pSouth.add(pSouth2);
		
		fr.add(scrlst, BorderLayout.WEST);
		fr.add(new JLabel("Seleccione el caso fork() a generar"), BorderLayout.NORTH);
		fr.add(split, BorderLayout.CENTER);
		fr.add(pSouth, BorderLayout.SOUTH);
		
		fr.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});
		
		cmbTipo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Index 2 is exec, and list indices 2 and 3 are caso3 and caso4, whose generators
				// have no exec branch, so the choice falls back to wait.
				if ( cmbTipo.getSelectedIndex() == 2 && (lst.getSelectedIndex() == 2 || lst.getSelectedIndex() == 3) ) {
					JOptionPane.showMessageDialog(null, "Esta opcion no es valida para este caso! (se asume wait(0))", "Forkgen", JOptionPane.INFORMATION_MESSAGE);
					cmbTipo.setSelectedIndex(1);
				} else {
					JOptionPane.showMessageDialog(null, tipoMsg[cmbTipo.getSelectedIndex()], "Forkgen", JOptionPane.INFORMATION_MESSAGE);					
				}
				if ( cmbTipo.getSelectedIndex() == 2 ) txtExec.requestFocus();
			}
		});
		
		lst.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Each case clears pSouth1 and adds the shared buttons and fields again; a Swing
				// component has only one parent, so adding them moves them rather than copying
				// them.
				String caso = lst.getSelectedValue();
				if ( caso.equals("caso1") ) {
					split.setDividerLocation(150);
					split.setLeftComponent(scrTree);
					pSouth1.removeAll();
					
					pSouth1.add(lblCaso1);
					pSouth1.add(btnGen);
					pSouth1.add(btnEx);
					pSouth1.add(cmbTipo);
					pSouth1.add(lblcmd);
					pSouth1.add(txtExec);
					
				} else if ( caso.equals("caso2")  ){
					JPanel pCaso2 = new JPanel();
					pCaso2.setLayout(new GridLayout(10,2));
					pCaso2.add(new JLabel("Hijos:"));
					pCaso2.add(txtHijos);
					// Two cells plus 18 blank labels fill the 10x2 grid, which keeps the Hijos
					// field at the top instead of stretched over the pane.
					for (int i=0;i<18;i++) pCaso2.add(new JLabel(" "));
					split.setDividerLocation(200);
					split.setLeftComponent(pCaso2);
					pSouth1.removeAll();
					
					pSouth1.add(lblCaso2);
					pSouth1.add(btnGen);
					pSouth1.add(btnEx);
					pSouth1.add(cmbTipo);
					pSouth1.add(lblcmd);
					pSouth1.add(txtExec);					
				} else if ( caso.equals("caso3") ) {
					JPanel pCaso3 = new JPanel();
					pCaso3.setLayout(new GridLayout(10,2));
					pCaso3.add(new JLabel("Nivel:"));
					pCaso3.add(txtNivel);
					pCaso3.add(new JLabel("Grado:"));
					pCaso3.add(txtGrado);
					// Four cells plus 16 blanks again fill the 20 grid cells.
					for (int i=0;i<16;i++) pCaso3.add(new JLabel(" "));
					split.setDividerLocation(200);
					split.setLeftComponent(pCaso3);
					pSouth1.removeAll();
					
					pSouth1.add(lblCaso3);
					pSouth1.add(btnGen);
					pSouth1.add(btnEx);
					pSouth1.add(cmbTipo);
					pSouth1.add(lblcmd);
					pSouth1.add(txtExec);					
				} else {
					JPanel pCaso4 = new JPanel();
					pCaso4.setLayout(new GridLayout(10,2));
					pCaso4.add(new JLabel("Hijos:"));
					pCaso4.add(txtHijos);
					for (int i=0;i<18;i++) pCaso4.add(new JLabel(" "));
					split.setDividerLocation(200);
					split.setLeftComponent(pCaso4);
					pSouth1.removeAll();
					
					pSouth1.add(lblCaso4);
					pSouth1.add(btnGen);
					pSouth1.add(btnEx);
					pSouth1.add(cmbTipo);
					pSouth1.add(lblcmd);
					pSouth1.add(txtExec);					
				}
				// Contents changed after the frame was shown, so layout must be recomputed for the
				// new left pane and south row to appear.
				fr.invalidate();
				fr.validate();
			}
		});
		
		btnGen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Dispatch follows the list order caso1..caso4; with no selection (index -1)
				// nothing is generated.
				switch (lst.getSelectedIndex()) {
				case 0:
					doCaso1();
					break;
				case 1:
					doCaso2();
					break;
				case 2:
					doCaso3();
					break;
				case 3:
					doCaso4();
					break;
				}
			}
		});

		btnEx.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String fn,fo;
				String caso = lst.getSelectedValue();
				
				// The source file and the executable are named after the case, e.g. "caso2.c"
				// built into "caso2" in the working directory.
				fn=caso+".c";
				fo=caso;
				
				// An empty text area means nothing was generated yet, so nothing is written or
				// run.
				if ( code.getText().length() > 0 ) {
					try {
						PrintWriter writer = new PrintWriter(fn, "UTF-8");
						writer.print(code.getText());
						writer.close();
						
						new File(fo).delete(); // un ejecutable anterior no indica que este codigo compile
						// Compila y linkea codigo fuente.c
						Process process = new ProcessBuilder("gcc", "-o", fo, fn).start();
						// Only gcc's standard output is copied to the console; reading until end
						// of stream waits for gcc to finish before the executable is checked.
						InputStream is = process.getInputStream();
						InputStreamReader isr = new InputStreamReader(is);
						BufferedReader br = new BufferedReader(isr);
						
						String line = null;
						while ((line = br.readLine()) != null) {
							System.out.println(line);
						}
						br.close();
						
						// si esta ok ejecuta el programa compilado y linkeado
						File f = new File(fo);
						// The old binary was deleted above, so an executable file here can only
						// have come from this compile.
						if ( f.exists() && f.canExecute() ) {
							File file = new File("start.sh");
							FileWriter fw= new FileWriter(file.getAbsoluteFile());
							BufferedWriter bw = new BufferedWriter(fw);
							// The script runs the program and then waits for Enter, so the
							// terminal window stays open to show the output.
							bw.write("#!/bin/bash\n./"+fo+"\nread -p \"Presione Enter para continuar...\"\n");
							bw.close();
							fw.close();
							process = new ProcessBuilder("chmod", "+x", "start.sh").start();
							// Nothing is printed on chmod's standard output, so this read returns
							// only when chmod closes it, meaning start.sh is executable before the
							// terminal is launched.
							process.getInputStream().read(); // fin de la salida de chmod: start.sh ya es ejecutable
							System.out.println("Ejecuto "+file.getCanonicalPath());
							
							// llama start.sh
							process = new ProcessBuilder("x-terminal-emulator","-e",file.getCanonicalPath()).start();
	
							// muestra el resultado en la consola donde se ejecuto la aplicacion, en otro hilo
							// para que la ventana siga respondiendo mientras la terminal esta abierta
							is = process.getInputStream();
							// Reading the terminal's output on the event thread would block the
							// window until the terminal closed; the thread below does it instead.
							isr = new InputStreamReader(is);
							final BufferedReader out = new BufferedReader(isr);
							
							new Thread() {
								public void run() {
									String line = null;
									try {
										while ((line = out.readLine()) != null) {
											System.out.println(line);
										}
										out.close();
									} catch (IOException ex) {
										System.out.println("Error! "+ex.getMessage());
									}
								}
							}.start();
						} else {
							System.out.println("Error! ["+fo+"] no existe o no se puede ejecutar\n");
						}
					} catch (IOException ex) {
						System.out.println("Error! "+ex.getMessage());
					}
				}
			}
		});
		
		tree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				// The selected node may be null when the selection is cleared, so the cast to
				// Proceso happens only after that check.
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
				currentNode = node;
				if ( node == null ) return;
				Object nodeInfo = node.getUserObject();
				Proceso p = (Proceso)nodeInfo;
				if ( node.isLeaf() ) {
					System.out.println("Proceso hoja ["+p.getNombre()+"]");
				} else {
					System.out.println("Proceso no hoja ["+p.getNombre()+"]");
				}
			}
		});
		
		tree.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {
				char c = e.getKeyChar();
				switch(c) {
				case '+':
					{
						DefaultMutableTreeNode parentNode = null;
						TreePath parentPath = tree.getSelectionPath();
						// With no selection the new process goes under the root.
						if (parentPath == null) parentNode = root;
						else parentNode = (DefaultMutableTreeNode) (parentPath.getLastPathComponent());
							
						Proceso p;
						// Asks again until the name gives a Proceso not already in sp; Cancel
						// returns null and leaves without adding anything.
						while(true) {
							String pname = JOptionPane.showInputDialog("Nombre de Proceso:");
							if ( pname == null ) return; // cancelado
							p = new Proceso(pname);
							if ( !sp.contains(p) ) break;
						}
						sp.add(p);
						DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(p);
						// Inserting through the model, not the node, notifies the JTree so the new
						// child shows at the end of its parent's children.
						dtm.insertNodeInto(childNode, parentNode, parentNode.getChildCount());
						//Make sure the user can see the lovely new node.
						tree.scrollPathToVisible(new TreePath(childNode.getPath()));
						break;
					}
				case '-':
					{
						System.out.println("(-)");
						// Si node es root no lo borro
						TreePath currentSelection = tree.getSelectionPath();
						if (currentSelection != null) {
							DefaultMutableTreeNode currentNode = (DefaultMutableTreeNode) (currentSelection.getLastPathComponent());
							MutableTreeNode parent = (MutableTreeNode)(currentNode.getParent());
							// Only the root has no parent, so the root is never removed; removing
							// a node also removes its whole subtree from the model.
							if (parent != null) {
								dtm.removeNodeFromParent(currentNode);
								return;
							}
						}
					}
				}
			}

			public void keyReleased(KeyEvent e) {
			}

			@Override
			public void keyTyped(KeyEvent e) {

			}
		});
		
		// Selecting the first case fires the list listener, which fills the south panel and left
		// pane before the frame is shown.
		lst.setSelectedIndex(0);
		fr.setSize(800,600);
		fr.setLocationRelativeTo(null);
		fr.setExtendedState(JFrame.MAXIMIZED_BOTH);
		fr.setVisible(true);
	}
	
	private Map<String,ImageIcon> createImageMap() {
		Map<String, ImageIcon> map = new HashMap<String, ImageIcon>();
		// Any exception while loading an icon stops the remaining entries, and the partly filled
		// map is still returned.
		try {
			map.put("caso1", new ImageIcon(getClass().getResource("caso1200x150.png")));
			map.put("caso2", new ImageIcon(getClass().getResource("caso2200x150.png")));
			map.put("caso3", new ImageIcon(getClass().getResource("caso3200x150.png")));
			map.put("caso4", new ImageIcon(getClass().getResource("caso4200x150.png")));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return map;
	}
	
	/*
	 * Procesos en arbol.
	 */
	private void doCaso1() {
		StringBuffer sb = new StringBuffer(Proceso.getHeaderProgram());
		// Preorder visits a parent before its children, so each child's "@name" marker is already
		// in sb when the child is reached; the root's marker must come from the header.
		Enumeration<DefaultMutableTreeNode> en =  root.preorderEnumeration();
		String stipo = tipo[cmbTipo.getSelectedIndex()];
		while ( en.hasMoreElements() ) {
			DefaultMutableTreeNode n = en.nextElement();
			Proceso p = (Proceso)n.getUserObject();
			StringBuffer sm = new StringBuffer();
			Util.getTreeTabs(n);
			int level = Util.getNumOfParents(n);
			for (int i=0;i<n.getChildCount();i++) {
				// Each child nests inside the else of the previous one, so indentation grows per
				// child: with level L and two children, the fork blocks sit at L+1 and L+2 tabs,
				// the node's own code at L+3, and the braces close at L+2 then L+1.
				sm.append(Util.repeatChar('\t',(level+i+1))+"pid = fork();\n");
				sm.append(Util.repeatChar('\t',(level+i+1))+"if (pid == 0) {\n");
				Proceso ph = (Proceso)(((DefaultMutableTreeNode)n.getChildAt(i)).getUserObject());
				sm.append(Util.repeatChar('\t',(level+i+1))+"\t// "+ph.getNombre()+"\n");
				// The child's marker is written unindented on its own line and later swapped for
				// the child's generated block.
				sm.append("@"+ph.getNombre()+"\n");
				// agrega wait() por cada hijo en el mismo nivel
				sm.append(Util.repeatChar('\t',(level+i+1))+"} else {\n");
				// With the wait choice, the parent waits in each else branch before forking the
				// next child, so children run one after another.
				if ( stipo.equals(tipo[1]) ) sm.append(Util.repeatChar('\t',(level+i+2))+"wait(0);\n");
			}
			sm.append(Util.repeatChar('\t',(level+n.getChildCount()+1))+"// "+p.getNombre()+"\n");
			sm.append(p.getCode(Util.repeatChar('\t',(level+n.getChildCount()+1))));
			if ( stipo.equals(tipo[0]))
				sm.append(Util.repeatChar('\t',(level+n.getChildCount()+1))+tipo[0]+"\n");
			else if ( stipo.equals(tipo[2]) ) {
				// The exec command text is quoted as given and passed as both file and argv[0].
				String cmd = "\""+txtExec.getText().trim()+"\"";
				sm.append(Util.repeatChar('\t',(level+n.getChildCount()+1))+	"execlp("+cmd+","+cmd+",0);\n");
			}
			// Braces close in reverse order to match the nesting opened in the first loop.
			for (int i=n.getChildCount()-1;i>=0;i--) {
				Proceso ph = (Proceso)(((DefaultMutableTreeNode)n.getChildAt(i)).getUserObject());
				sm.append(Util.repeatChar('\t',(level+i+1))+"} //"+ph.getNombre()+"\n");
			}
			int idx = sb.indexOf("@"+p.getNombre()); // quiza usar lastIndexOf()
			// Replaces the "@" plus the name, 1 + name length characters, leaving the newline
			// after the marker in place.
			sb.replace(idx, idx+p.getNombre().length()+1, sm.toString()); // no toma pname con @, reemplaza por caracteres de sm
			
			System.out.println( p );
		}
		code.setText(sb.toString());
	}
	
	/*
	 * Hijos en abanicos.
	 */
	private void doCaso2() {
		StringBuffer sb = new StringBuffer(Proceso.getHeaderProgram());
		String stipo = tipo[cmbTipo.getSelectedIndex()];
	
		StringBuffer sm = new StringBuffer();
		sm.append("\tint i;\n");
		// The Hijos text goes into the C loop bound as typed; a child breaks out right after its
		// fork, so only the parent forks every time, giving a fan of that many children.
		sm.append("\tfor(i=0;i<"+txtHijos.getText().trim()+";i++) {\n");
		sm.append("\t\tpid = fork();\n");
		sm.append("\t\tif ( pid == 0) break;\n");
		sm.append("\t}\n");
		if ( stipo.equals(tipo[0]) ) {
			sm.append("\tprintf(\"pid=%d ppid=%d\\n\",getpid(),getppid());\n");
			sm.append("\t"+tipo[0]+"\n");
		} else if ( stipo.equals(tipo[1]) ) {
			// Only the parent has pid > 0 after the loop, so it alone waits once per child.
			sm.append("\tif ( pid > 0 ) for(i=0;i<"+txtHijos.getText().trim()+";i++) wait(0);\n");
			sm.append("\tprintf(\"pid=%d ppid=%d\\n\",getpid(),getppid());\n");
		} else {
			String cmd = "\""+txtExec.getText().trim()+"\"";
			sm.append("\tif ( pid == 0 ) execlp("+cmd+","+cmd+",0);\n");
			sm.append("\tprintf(\"pid=%d ppid=%d\\n\",getpid(),getppid());\n");			
		}
		
		int idx = sb.indexOf("@main"); // quiza usar lastIndexOf()
		// Five characters is the length of "@main"; the first occurrence in the header is
		// replaced.
		sb.replace(idx, idx+5, sm.toString()); // no toma pname con @, reemplaza por caracteres de sm
		code.setText(sb.toString());		
	}
		
	/*
	 * Arbol perfecto con w hijos y d profundidad.
	 */
	private void doCaso3() {
		StringBuffer sb = new StringBuffer(Proceso.getHeaderProgram());
		String stipo = tipo[cmbTipo.getSelectedIndex()];

		StringBuffer sm = new StringBuffer();
		List<String> lst = new ArrayList<String>(); 
		sm.append("\tint i;\n");
		sm.append("\tfor(i=0;i<"+txtNivel.getText().trim()+";i++) {\n");
		sm.append("\t\tpid = fork();\n");
		// A non-numeric Grado throws NumberFormatException here and nothing is generated.
		int grado = new Integer(txtGrado.getText().trim());
		// For grado 2 this gives "if (pid>0) {", "pid = fork();" and then "if (pid>0) break;" one
		// tab deeper, so within each level a parent forks grado children and leaves while every
		// child goes on to the next level; grado 1 gives only the break line, and 0 or less adds
		// no check.
		for(int g=0;g<grado;g++) {
			if ( g == grado-1 ) {
				sm.append(Util.repeatChar('\t',g+2)+"if ( pid > 0 ) break;\n");
				break;
			}
			sm.append(Util.repeatChar('\t',g+2)+"if ( pid > 0 ) {\n");
			sm.append(Util.repeatChar('\t',g+3)+"pid = fork();\n");
			lst.add(Util.repeatChar('\t',g+2)+"}\n");
		}
		// Closing braces were saved in opening order and are written back in reverse to close the
		// inner blocks first.
		for (int i=lst.size()-1;i>=0;i--) sm.append(lst.get(i));
		sm.append("\t}\n");
		
		if ( stipo.equals(tipo[0]) ) {
 			sm.append("\tprintf(\"pid=%d ppid=%d\\n\",getpid(),getppid());\n");
 			sm.append("\t"+tipo[0]+"\n");
 		} else {
 			// This branch serves the wait choice; the combo listener turns exec into wait for this
 			// case, and each parent waits for its grado children.
 			sm.append("\tif ( pid > 0 ) {\n\t\tfor(i=0;i<"+grado+";i++) {\n\t\t\tpid_t pidh = wait(0);\n");
 			sm.append("\t\t\tprintf(\"proceso pid=%d hijo de ppid=%d finalizado!\\n\",pidh,getpid());\n");
 			sm.append("\t\t}\n");
 			sm.append("\t}\n");
 		}
		int idx = sb.indexOf("@main"); // quiza usar lastIndexOf()
		sb.replace(idx, idx+5, sm.toString()); // no toma pname con @, reemplaza por caracteres de sm
		code.setText(sb.toString());		
	}
	
	/*
	 * Hijos en cadena
	 */
	private void doCaso4() {
		StringBuffer sb = new StringBuffer(Proceso.getHeaderProgram());
		String stipo = tipo[cmbTipo.getSelectedIndex()];

		StringBuffer sm = new StringBuffer();
		sm.append("\tint i;\n\tpid = fork();\n");
		
		// A non-numeric Hijos throws NumberFormatException here.
		int np = new Integer(txtHijos.getText().trim()); 
		// One fork is already written before the loop, so Hijos 6 gives that first fork plus 5 in
		// the loop, six children in all.
		np--; // resto 1 porque ya la hice dentro de main()
		if ( stipo.equals(tipo[0]) ) {
			sm.append("\tfor(i=0;i<"+np+";i++) {\n");
			// Only the newest child (pid 0) forks again and every parent breaks out, giving a
			// chain where each process has at most one child.
			sm.append("\t\tif ( pid == 0) pid = fork();\n\t\telse break;\n");
			sm.append("\t}\n");
			sm.append("\tprintf(\"pid=%d ppid=%d\\n\",getpid(),getppid());\n");
			sm.append("\t"+tipo[0]+"\n");
		} else if ( stipo.equals(tipo[1]) ) {
			// A parent waits for its child before going on, so in the chain each process ends
			// after the one it created.
			sm.append("\tif ( pid > 0 ) wait(0);\n");
			sm.append("\tfor(i=0;i<"+np+";i++) {\n");
			sm.append("\t\tif ( pid == 0) pid = fork();\n\t\telse wait(0);\n");
			sm.append("\t}\n");
			sm.append("\tif ( pid > 0 ) wait(0);\n");
			sm.append("\tprintf(\"pid=%d ppid=%d\\n\",getpid(),getppid());\n");
		} else {
			sm.append("\tfor(i=0;i<"+np+";i++) {\n");
 			String cmd = "\""+txtExec.getText().trim()+"\"";
 			// A process with pid 0 replaces itself with the command, so it never reaches the next
 			// iteration.
 			sm.append("\t\tif ( pid == 0 ) execlp("+cmd+","+cmd+",0);\n\t\telse break;\n");
 			sm.append("\t}\n");
 			sm.append("\tprintf(\"pid=%d ppid=%d\\n\",getpid(),getppid());\n");
		}
		
		int idx = sb.indexOf("@main"); // quiza usar lastIndexOf()
		sb.replace(idx, idx+5, sm.toString()); // no toma pname con @, reemplaza por caracteres de sm
		code.setText(sb.toString());
	}
	
	public static void main(String[] arg) {
		// The window is built on the event dispatch thread, where Swing components are meant to be
		// created.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				new Main();
			}
		});
	}
	
}
