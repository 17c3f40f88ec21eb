package de.fenrevia.framework.client.core.services.util;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.table.TableColumn;

/**
 * This is the abstract specification of a concrete implementation of a UI
 * toolkit in this application.
 */
public interface IUIToolkit {    
    /**
     * Every FrwUIToolkit method forwards to one of these, so an implementation must handle all of
     * them.
     */
    void centerComponent(Component pComponent);

    void setValidationFailedLookAndFeel(JComponent pComponent);

    void setDefaultLookAndFeel(JComponent pComponent);

    void setMandatoryLookAndFeel(JComponent[] pComponents);

    void setMandatoryLookAndFeel(JComponent pComponent);

    void setMandatoryLookAndFeel(TableColumn[] pColumns);

    void setMandatoryLookAndFeel(TableColumn pColumn);

    Color getDefaultDeactivationBackground();
}
