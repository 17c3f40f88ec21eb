/*
 * Shows a label with optional text and icon at its top, over a background painted as a gradient
 * from leftColor to rightColor across the right-hand part of the panel. The constructors build the
 * layout first, then set the text and icon. The styled flag only decides whether setTextMessage
 * makes the font bold. The color and ratio setters just store values that paintComponent reads on
 * the next repaint.
 */
package de.fenrevia.framework.client.core.ui.components;

import de.fenrevia.framework.client.core.services.util.FileHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

public class FrwColorGradientPanel extends JPanel {
    private JLabel label = new JLabel();

    private String textMessage = null;

    private String imageIconPath = null;

    private Color leftColor = Color.white;

    private Color rightColor = new Color(113, 138, 204);

    /**
     * Fraction of the width covered by the gradient, kept between 0 and 1 by setGradientRatio.
     */
    private float gradientRatio = 0.4f;

    private boolean styled = false;

    public FrwColorGradientPanel(String messageTextP, String imageIconPathP) {
        jbInit();
        setTextMessage(messageTextP);
        setImageIconPath(imageIconPathP);
    }

    public FrwColorGradientPanel(String messageTextP, Icon imageIconP) {
        jbInit();
        setTextMessage(messageTextP);
        setImageIcon(imageIconP);
    }

    public FrwColorGradientPanel(boolean styledP) {
        jbInit();
        // Set after jbInit; this constructor sets no text or icon.
        this.styled = styledP;
    }

    private void jbInit() {
        setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        setLayout(new BorderLayout());
        setBackground(Color.white);

        label.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        label.setVerticalAlignment(SwingConstants.TOP);
        label.setVerticalTextPosition(SwingConstants.TOP);

        add(label, BorderLayout.CENTER);
    }

    public void setStyled(boolean styledP) {
        this.styled = styledP;
    }

    public boolean isStyled() {
        return this.styled;
    }

    public void setTextMessage(String messageTextP) {
        this.textMessage = messageTextP;
        label.setText(textMessage);
        // Bold is derived from the current font, and switching styled on later does not undo it.
        if (!styled)
            label.setFont(label.getFont().deriveFont(Font.BOLD));
    }

    public String getTextMessage() {
        return this.textMessage;
    }

    public void setImageIconPath(String imageIconPathP) {
        this.imageIconPath = imageIconPathP;
        // A path that resolves to no resource also clears the icon, because loadImageIcon then
        // returns null.
        if (imageIconPath != null)
            label.setIcon(FileHandler.loadImageIcon(imageIconPath));
        else
            label.setIcon(null);
    }

    public void setImageIcon(Icon imageIconP) {
        label.setIcon(imageIconP);
    }

    public String getImageIconPath() {
        return this.imageIconPath;
    }

    public void setLeftColor(Color leftColorP) {
        this.leftColor = leftColorP;
    }

    public Color getLeftColor() {
        return this.leftColor;
    }

    public void setRightColor(Color rightColorP) {
        this.rightColor = rightColorP;
    }

    public Color getRightColor() {
        return this.rightColor;
    }

    public void setGradientRatio(float ratioP) {
        if (ratioP < 0f || ratioP > 1f) {
            throw new IllegalArgumentException("Ratio must be: 0.0f <= r <= 1.0");
        }
        this.gradientRatio = ratioP;
    }

    protected void paintComponent(Graphics g) {
        // Painting on a copy keeps the paint change out of the caller's Graphics; the copy is
        // disposed after the fill.
        Graphics2D g2d = (Graphics2D)g.create();

        // For width 500 and ratio 0.4, gradWidth is 200. The gradient starts at (300, 0) in
        // leftColor and ends at (500, 20) in rightColor, and points beyond either end keep that
        // end's color.
        int gradWidth = (int)(getWidth() * this.gradientRatio);
        g2d.setPaint(new GradientPaint(getWidth() - gradWidth,
                                       0.0f,
                                       leftColor,
                                       getWidth(),
                                       20f,
                                       rightColor));
        Rectangle2D.Double rect = new Rectangle2D.Double(0.0d,
                                                         0.0d,
                                                         getWidth(),
                                                         getHeight());
        // The rectangle covers the whole panel and super.paintComponent is not called, so the
        // gradient replaces the white background.
        g2d.fill(rect);
        g2d.dispose();
    }

    public void setForeground(Color colorP) {
        super.setForeground(colorP);
        // setForeground also runs from the JPanel constructor before label is initialised, hence
        // the null check.
        if (label != null) {
            label.setForeground(colorP);
        }
    }
}
