/*
 * Sets the visual state of Swing input components (validation failed, default or mandatory) and
 * centers windows on the screen. The colors are read once, in a static block, when the class
 * loads. setMandatoryLookAndFeel tags a component with the IS_MANDATORY client property and gives
 * it a border with a red corner. setDefaultLookAndFeel later reads that tag, together with the
 * component's editable flag, to choose its background. Table columns are marked differently,
 * through a header renderer that paints a similar border.
 */
package de.fenrevia.framework.client.core.ui.util;

import de.fenrevia.framework.client.core.services.util.IUIToolkit;
import de.fenrevia.framework.client.core.ui.components.FrwJTable;
import de.fenrevia.framework.client.core.ui.components.ICompoundComponent;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Toolkit;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * UI-Toolkit-Implementierung.
 */
public class FrwDefaultUIToolkitImpl implements IUIToolkit {

	/**
	 * These colors are static and shared by all instances, and subclasses can reassign them.
	 */
	protected static Color validationFailedBackgroundColor = Color.orange;
	protected static Color defaultBackgroundColor;
	protected static Color defaultInactiveBackgroundColor;
	protected static Color defaultDeactivationBackgroundColor;
	protected static Color mandatoryHighlightColor;
	protected static Color mandatoryShadowColor;
	protected static Color mandatoryBackgroundColor;

	static {
		// These are read once when the class loads, so a later change of look and feel does not
		// update them.
		defaultBackgroundColor = UIManager.getColor("TextField.background");
		defaultInactiveBackgroundColor = UIManager.getColor("TextField.inactiveBackground");
		defaultDeactivationBackgroundColor = new Color(173, 173, 173);
		mandatoryHighlightColor = new Color(255, 0, 0);
		mandatoryShadowColor = new Color(204, 0, 0);
		// This is the same color as the default, so editable mandatory fields differ from others
		// only by their border.
		mandatoryBackgroundColor = defaultBackgroundColor;
	}

	/**
	 * Draws red top and left lines and a filled triangle in the upper-right corner, with darker
	 * red bottom and right lines; the colors are read at paint time. The right inset of 5 keeps
	 * content clear of the triangle, which spans x from width-6 to width-1 and y from 0 to 5.
	 */
	protected static Border mandatoryBorder = new AbstractBorder() {
		public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {

			g.setColor(mandatoryHighlightColor);
			g.drawLine(0, 0, width - 1, 0); // top
			g.drawLine(0, 0, 0, height - 1); // left
			g.fillPolygon(new int[] { width - 6, width - 1, width - 1 }, new int[] { 0, 0, 5 }, 3);
			g.setColor(mandatoryShadowColor);
			g.drawLine(0, height - 1, width, height - 1); // bottom
			g.drawLine(width - 1, 0, width - 1, height); // right
		}

		public Insets getBorderInsets(Component c) {
			return new Insets(1, 1, 1, 5);
		}
	};

	/**
	 * Header variant with white top and left lines, grey bottom and right lines, and the same red
	 * corner triangle. It reads grey only when painting, after class initialization has set that
	 * field, even though grey is declared further down.
	 */
	private static Border mandatoryTableHeaderBorder = new AbstractBorder() {
		public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
			g.setColor(Color.white);
			g.drawLine(0, 0, width - 1, 0); // top
			g.drawLine(0, 0, 0, height - 1); // left
			g.setColor(mandatoryHighlightColor);
			g.fillPolygon(new int[] { width - 6, width - 1, width - 1 }, new int[] { 0, 0, 5 }, 3);
			g.setColor(grey);
			g.drawLine(0, height - 1, width, height - 1); // bottom
			g.drawLine(width - 1, 0, width - 1, height); // right
		}

		public Insets getBorderInsets(Component c) {
			return new Insets(1, 1, 1, 5);
		}
	};
	private static final Color grey = new Color(128,128,128);

	/**
	 * Ignores selection, focus and position: every header it renders is centered text, empty for
	 * null, with the mandatory header border.
	 */
	private class MandatoryTableHeaderRenderer extends DefaultTableCellRenderer {

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			setText(value == null ? "" : value.toString());

			setHorizontalAlignment(SwingConstants.CENTER);
			setBorder(mandatoryTableHeaderBorder);

			return this;
		}
	}

	/**
	 * Uses the size only to work out the position and never resizes the component. For example, an
	 * 800x600 window on a 1920x1080 screen goes to (560, 240), and a window 2000 pixels wide is
	 * treated as 1920 wide, which gives x = 0.
	 */
	public void centerComponent(Component component) {
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension size = component.getSize();
		if (size.height > screen.height)
			size.height = screen.height;
		if (size.width > screen.width)
			size.width = screen.width;
		component.setLocation((screen.width - size.width) / 2, (screen.height - size.height) / 2);
	}

	public void setValidationFailedLookAndFeel(JComponent component) {
		// Combo boxes are colored through their editor component and compound components through
		// their main part. Because JComboBox is checked first, a combo box that also implements
		// ICompoundComponent takes the editor route.
		if (component instanceof JComboBox) {
			((JComboBox) component).getEditor().getEditorComponent().setBackground(validationFailedBackgroundColor);
		} else if (component instanceof ICompoundComponent) {
			((ICompoundComponent) component).setBackgroundForMainComponent(validationFailedBackgroundColor);
		} else {
			component.setBackground(validationFailedBackgroundColor);
		}
	}

	/*
	 * Komponente auf Default-Background-Color setzen.
	 */
	public void setDefaultLookAndFeel(JComponent component) {
		// For each type, an editable component that is not mandatory gets the default background,
		// an editable mandatory one gets the mandatory background, and any component that is not
		// editable gets the inactive background, mandatory or not.
		if (component instanceof JComboBox) {
			if (((JComboBox) component).isEditable() && !isComponentMandatory(component)) {
				((JComboBox) component).getEditor().getEditorComponent().setBackground(defaultBackgroundColor);
			} else if (((JComboBox) component).isEditable() && isComponentMandatory(component)) {
				((JComboBox) component).getEditor().getEditorComponent().setBackground(mandatoryBackgroundColor);
			} else {
				((JComboBox) component).getEditor().getEditorComponent().setBackground(defaultInactiveBackgroundColor);
			}
		} else if (component instanceof JTextField) {
			if (((JTextField) component).isEditable() && !isComponentMandatory(component)) {
				component.setBackground(defaultBackgroundColor);
			} else if (((JTextField) component).isEditable() && isComponentMandatory(component)) {
				component.setBackground(mandatoryBackgroundColor);
			} else {
				component.setBackground(defaultInactiveBackgroundColor);
			}
		} else if (component instanceof JTextArea) {
			if (((JTextArea) component).isEditable() && !isComponentMandatory(component)) {
				component.setBackground(defaultBackgroundColor);
			} else if (((JTextArea) component).isEditable() && isComponentMandatory(component)) {
				component.setBackground(mandatoryBackgroundColor);
			} else {
				component.setBackground(defaultInactiveBackgroundColor);
			}
		} else if (component instanceof FrwJTable) {
			// Editable tables use the UIManager table colors whether or not they are mandatory;
			// read-only tables get the inactive background and a dark grey grid.
			if (((FrwJTable) component).isEditable() && !isComponentMandatory(component)) {
				component.setBackground(UIManager.getColor("Table.background"));
				((FrwJTable) component).setGridColor(UIManager.getColor("Table.gridColor"));
			} else if (((FrwJTable) component).isEditable() && isComponentMandatory(component)) {
				component.setBackground(UIManager.getColor("Table.background"));
				((FrwJTable) component).setGridColor(UIManager.getColor("Table.gridColor"));
			} else {
				component.setBackground(defaultInactiveBackgroundColor);
				((FrwJTable) component).setGridColor(Color.darkGray);
			}
		} else if (component instanceof ICompoundComponent) {
			if (((ICompoundComponent) component).isEditable() && !isComponentMandatory(component)) {
				((ICompoundComponent) component).setBackgroundForMainComponent(defaultBackgroundColor);
			} else if (((ICompoundComponent) component).isEditable() && isComponentMandatory(component)) {
				((ICompoundComponent) component).setBackgroundForMainComponent(mandatoryBackgroundColor);
			} else {
				((ICompoundComponent) component).setBackgroundForMainComponent(defaultInactiveBackgroundColor);
			}
		} else {
			// Any other component type gets the default background, without checking editability
			// or the mandatory tag.
			component.setBackground(defaultBackgroundColor);
		}
	}

	private boolean isComponentMandatory(JComponent component) {
		// Reads the tag set by setMandatoryLookAndFeel. A missing property means not mandatory,
		// and a value that is present must be a Boolean or the cast throws.
		Object value = component.getClientProperty(IS_MANDATORY);
		if (value != null) {
			return ((Boolean) value).booleanValue();
		} else {
			return false;
		}
	}

	public void setMandatoryLookAndFeel(JComponent[] components) {
		for (int i = 0; i < components.length; i++) {
			setMandatoryLookAndFeel(components[i]);
		}
	}

	public void setMandatoryLookAndFeel(JComponent component) {
		// setDefaultLookAndFeel checks this tag later. The component's existing border is
		// replaced, and its background is left unchanged.
		component.putClientProperty(IS_MANDATORY, Boolean.TRUE);
		component.setBorder(mandatoryBorder);
	}

	public void setMandatoryLookAndFeel(TableColumn[] columns) {
		for (int i = 0; i < columns.length; i++) {
			setMandatoryLookAndFeel(columns[i]);
		}
	}

	public void setMandatoryLookAndFeel(TableColumn column) {
		// Each column gets its own renderer instance; no client property is set, so only the
		// header shows the mark.
		column.setHeaderRenderer(new MandatoryTableHeaderRenderer());
	}

	public static final String IS_MANDATORY = "IS_MANDATORY";

	public Color getDefaultDeactivationBackground() {
		return defaultDeactivationBackgroundColor;
	}
}
