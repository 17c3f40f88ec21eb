/*
 * A component whose main part takes background colors and that reports whether it is editable.
 */
package de.fenrevia.framework.client.core.ui.components;

import java.awt.Color;

public interface ICompoundComponent {

	public void setBackgroundForMainComponent(Color color);

	public boolean isEditable();
}
