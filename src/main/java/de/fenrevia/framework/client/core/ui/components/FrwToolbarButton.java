/*
 * Flat, icon-only toolbar button that is its own mouse listener. It changes its border as the
 * mouse moves over it: raised while the pointer is over it, lowered while pressed, and an empty
 * 2-pixel border at all other times.
 */
package de.fenrevia.framework.client.core.ui.components;

import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class FrwToolbarButton extends JButton implements MouseListener {

	private Border _raisedBorder = new BevelBorder(BevelBorder.RAISED);
	private Border _loweredBorder = new BevelBorder(BevelBorder.LOWERED);
	private Border _inactiveBorder = new EmptyBorder(2, 2, 2, 2);

	public FrwToolbarButton(Icon icon) {
		super(icon);
		setBorder(_inactiveBorder);
		setMargin(new Insets(1, 1, 1, 1));
		this.addMouseListener(this);
		setRequestFocusEnabled(false);
		setText(null);
	}

	public FrwToolbarButton(Action action) {
		// The action's short description is cast to String and used as the tooltip; it may be
		// null.
		this(action, (String) action.getValue(Action.SHORT_DESCRIPTION));
	}

	public FrwToolbarButton(Action action, String toolTipText) {
		super(action);
		setBorder(_inactiveBorder);
		setMargin(new Insets(1, 1, 1, 1));
		setToolTipText(toolTipText);
		this.addMouseListener(this);
		setRequestFocusEnabled(false);
		// Clears the text the action supplied, so the button shows only its icon.
		setText(null);
	}

	public void mousePressed(MouseEvent e) {
		if (this.isEnabled()) {
			setBorder(_loweredBorder);
		}
	}

	public void mouseReleased(MouseEvent e) {
		if (this.isEnabled()) {
			// Goes back to flat rather than raised, so after a click the button stays flat until
			// the mouse leaves and re-enters.
			setBorder(_inactiveBorder);
		}
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
		if (this.isEnabled()) {
			setBorder(_raisedBorder);
		}
	}

	public void mouseExited(MouseEvent e) {
		// Unlike the other handlers, this ignores the enabled state, so a button disabled while
		// hovered still goes flat.
		setBorder(_inactiveBorder);
	}

}
