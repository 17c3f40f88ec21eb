package de.fenrevia.framework.client.core.ui.components;

import javax.swing.JTable;

/**
 * Diese Klasse ergänzt die Klasse JTable von Sun. Sie definiert bestimmte Hilfsmethoden.
 *
 */
public abstract class FrwJTable extends JTable {
	
	/**
	 * Gibt zurück ob der Tabelleninhalt editiert werden darf.
	 */
	public abstract boolean isEditable();

}
