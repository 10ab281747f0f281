package csa.tiletools.graphics;

import csa.gui.components.ModalInternalFrame;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Asks for the name to save under. OK keeps the entered name, Cancel leaves it empty; both close
 * the modal frame the dialog sits in.
 */
public class MustSaveAsOneDialog extends JPanel
{
    private ModalInternalFrame mDialog = null;
    private JTextField mName = new JTextField(20);
    private String mFilename = "";

    public MustSaveAsOneDialog()
    {
        setLayout(new BorderLayout());
        JPanel line = new JPanel(new FlowLayout());
        line.add(new JLabel("Name:"));
        line.add(mName);
        add(line, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout());
        JButton ok = new JButton("OK");
        ok.addActionListener(e -> {
            mFilename = mName.getText().trim();
            mDialog.dispose();
        });
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(e -> {
            mFilename = "";
            mDialog.dispose();
        });
        buttons.add(ok);
        buttons.add(cancel);
        add(buttons, BorderLayout.SOUTH);
    }

    public void setDialog(ModalInternalFrame modal)
    {
        mDialog = modal;
    }

    /** The entered name; "" after Cancel. */
    public String getFilename()
    {
        return mFilename;
    }
}
