package de.fenrevia.framework.client.core.ui.components;

import de.fenrevia.framework.client.core.services.util.FileHandler;
import de.fenrevia.framework.client.core.services.util.FrwUIToolkit;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * The FrwAboutBox component shows an about box with title, version and
 * copyright information of the client application.
 * <p>
 * Releasing the mouse on the image label opens the company url through the
 * system shell. The OK button hides the dialog.
 * </p>
 * 
 * @see java.awt.event.MouseListener
 * @see de.fenrevia.framework.client.core.services.util.FileHandler
 * 
 */
public class FrwAboutBox extends JPanel {

    protected JDialog dialog = null;

    protected JPanel centeredPanel = new JPanel();

    protected JPanel titlePanel = new JPanel();

    protected JPanel titlePanelPanel = new JPanel();

    protected JPanel copyrightPanel = new JPanel();

    protected JPanel buttonPanel = new JPanel();

    protected JButton okButton = new JButton("OK");

    protected JLabel titleLabel1 = new JLabel();

    protected JLabel titleLabel2 = new JLabel();

    /**
     * Read only by setTitleString, which takes no parameters; a subclass changes these fields and
     * calls it again.
     */
    protected String titleString1 = "EIV-Punktemeldung";

    protected String titleString2 = "Fortbildung";

    protected JLabel versionLabel = new JLabel();

    protected String versionString = "Version 1.0";

    protected JLabel imageLabel = new JLabel();

    /**
     * Classpath path, resolved through FileHandler.fileURL.
     */
    protected String imageIconPath = "/images/fenrevia/OcGm_a.jpg";

    protected JLabel copyrightLabel = new JLabel();

    protected String copyrightString = "Copyright \u00a9 2005 Example Software GmbH";

    protected String companyUrl = "www.vendor.example";

    public FrwAboutBox() {

        _jbInit();

        _actionInit();

    }

    private void _jbInit() {
        setLayout(new BorderLayout());

        // The setters run before layout, so each label already holds its text or icon when it is
        // added.
        setTitleString();
        setVersionString(versionString);
        setImageIconPath(imageIconPath);
        setCopyrightString(copyrightString);

        centeredPanel.setLayout(new BorderLayout());
        centeredPanel.setBorder(BorderFactory.createEtchedBorder());
        titleLabel1.setFont(new Font("Arial", Font.BOLD, 15));
        titleLabel2.setFont(new Font("Arial", Font.BOLD, 15));

        titlePanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 10));
        copyrightPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 10));
        // Three rows in one column, ten pixels apart: title, subtitle and version.
        titlePanelPanel.setLayout(new GridLayout(3, 0, 0, 10));

        titlePanelPanel.add(titleLabel1);
        titlePanelPanel.add(titleLabel2);
        titlePanelPanel.add(versionLabel);
        titlePanel.add(titlePanelPanel);
        copyrightPanel.add(copyrightLabel);

        centeredPanel.add(imageLabel, BorderLayout.WEST);
        centeredPanel.add(titlePanel, BorderLayout.CENTER);
        centeredPanel.add(copyrightPanel, BorderLayout.SOUTH);

        buttonPanel.add(okButton);
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(11, 0, 0, 0));

        // Outer margin: 12 at top and left, 11 at bottom and right.
        setBorder(BorderFactory.createEmptyBorder(12, 12, 11, 11));
        add(centeredPanel, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);
    }

    public JDialog createDialog() {
        // Built on the first call only; later calls return the same dialog, so the panel is added
        // to a content pane just once.
        if (dialog == null) {
            // No owner frame and modal, so showing the dialog blocks input to other windows until
            // it is hidden.
            dialog = new JDialog((Frame) null, "About", true);
            dialog.getContentPane().setLayout(new BorderLayout());
            dialog.getContentPane().add(this, BorderLayout.CENTER);
            // Packed before centering so that the toolkit sees the final size.
            dialog.pack();
            dialog.setResizable(false);
            FrwUIToolkit.centerComponent(dialog);
        }
        return dialog;
    }

    public void setTitleString() {
        titleLabel1.setText(titleString1);
        titleLabel1.setHorizontalAlignment(SwingConstants.CENTER);

        titleLabel2.setText(titleString2);
        titleLabel2.setHorizontalAlignment(SwingConstants.CENTER);
    }

    public void setVersionString(String versionStringP) {

        this.versionString = versionStringP;
        versionLabel.setText(this.versionString);
        versionLabel.setHorizontalAlignment(SwingConstants.CENTER);
    }

    public void setImageIconPath(String imageIconPathP) {

        this.imageIconPath = imageIconPathP;
        // If the resource is missing, the icon is null and the label shows no image.
        imageLabel.setIcon(FileHandler.loadImageIcon(this.imageIconPath));
        imageLabel.setHorizontalAlignment(SwingConstants.CENTER);
    }

    public void setCopyrightString(String copyrightStringP) {

        this.copyrightString = copyrightStringP;
        copyrightLabel.setText(this.copyrightString);
        copyrightLabel.setHorizontalAlignment(SwingConstants.CENTER);
    }

    /**
     * Only stored here; the value is used on the next mouse release over the image.
     */
    public void setCompanyUrl(String companyUrlP) {
        this.companyUrl = companyUrlP;
    }

    private void _actionInit() {

        imageLabel.addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent e) {
                try {
                    // companyUrl is read at click time, so a later setCompanyUrl takes effect; any
                    // failure to start the command is ignored.
                    Runtime.getRuntime().exec("cmd /c start " + companyUrl);
                } catch (Exception exc) {
                }
            }
        });

        okButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Relies on createDialog having set dialog before the button is pressed.
                dialog.hide();
            }
        });
    }
}
