/*
 * Builds an etched-border panel with a header strip holding a bold title on the left and, if
 * given, a toolbar on the right, with the caller's content filling the area below. The constructor
 * does all of the assembly; afterwards only the title label is kept as a field.
 */
package de.fenrevia.framework.client.core.ui.components;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
 * Ein Rahmen mit einer Titelleiste, die den Titel und optional eine Toolbar
 * zeigt; der Inhalt steht darunter.
 */
public class FrwSimpleInternalFrame extends JPanel {

    private JLabel titleLabel = new JLabel();

    public FrwSimpleInternalFrame(String titleP, JToolBar barP, JComponent contentP) {
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEtchedBorder());

        titleLabel.setText(titleP);
        // deriveFont keeps the current font's family and size and changes only the style to bold.
        titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
        titleLabel.setBorder(BorderFactory.createEmptyBorder(3, 4, 3, 4));

        FrwColorGradientPanel header = new FrwColorGradientPanel(true);
        header.setLeftColor(new Color(113, 138, 204));
        header.setRightColor(Color.white);
        header.setGradientRatio(1f);
        header.setBorder(BorderFactory.createEmptyBorder());
        header.add(titleLabel, BorderLayout.WEST);
        // The toolbar is optional; with null the header shows just the title.
        if (barP != null) {
            // Not floatable so it cannot be dragged out of the header, and not opaque so the
            // gradient shows behind it.
            barP.setFloatable(false);
            barP.setOpaque(false);
            header.add(barP, BorderLayout.EAST);
        }

        add(header, BorderLayout.NORTH);
        add(contentP, BorderLayout.CENTER);
    }
}
