package csa.tiletools.script;

import csa.tiletools.map.TMap;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import bsh.EvalError;
import bsh.Interpreter;

/**
 * Exports a map through a BeanShell script: the script sees the map as "map", and what it prints
 * is written to the named file. A script that fails writes nothing; its error is shown below.
 */
@SuppressWarnings("serial")
public class ExportFrame extends JFrame
{
	private TMap mMap;

	public ExportFrame(TMap map)
	{
		mMap = map;
		initComponents();
	}

	private void initComponents()
	{
		setTitle("Export " + mMap.getData().getName());
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

		jTextAreaScript = new JTextArea(
			"for (layer : map.getCurrentLayers())\n" +
			"{\n" +
			"  d = layer.getData();\n" +
			"  for (i = 0; i < d.gettileName().size(); i++)\n" +
			"    print(d.getName() + \";\" + d.gettileName().get(i) + \";\" + d.gettileX().get(i) + \";\" + d.gettileY().get(i));\n" +
			"}\n", 20, 60);
		jTextFieldFile = new JTextField(mMap.getData().getName() + ".txt", 30);
		jButtonExport = new JButton("Export");
		jButtonExport.addActionListener(evt -> jButtonExportActionPerformed(evt));
		jLabelStatus = new JLabel(" ");

		JPanel top = new JPanel();
		top.add(new JLabel("File"));
		top.add(jTextFieldFile);
		top.add(jButtonExport);

		getContentPane().add(top, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(jTextAreaScript), BorderLayout.CENTER);
		getContentPane().add(jLabelStatus, BorderLayout.SOUTH);
		pack();
	}

	/**
	 * The output is gathered first, so the file is only written after the script ran through.
	 */
	private void jButtonExportActionPerformed(ActionEvent evt)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Interpreter interpreter = new Interpreter();
		interpreter.setOut(new PrintStream(out, true));
		try
		{
			interpreter.set("map", mMap);
			interpreter.eval(jTextAreaScript.getText());
		}
		catch (EvalError e)
		{
			jLabelStatus.setText(e.getMessage());
			return;
		}
		String filename = jTextFieldFile.getText().trim();
		try (FileOutputStream f = new FileOutputStream(filename))
		{
			out.writeTo(f);
		}
		catch (IOException e)
		{
			jLabelStatus.setText(e.toString());
			return;
		}
		jLabelStatus.setText("Written: " + filename);
	}

	private JTextArea jTextAreaScript;
	private JTextField jTextFieldFile;
	private JButton jButtonExport;
	private JLabel jLabelStatus;
}
