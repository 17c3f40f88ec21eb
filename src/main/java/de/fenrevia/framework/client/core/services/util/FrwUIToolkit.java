package de.fenrevia.framework.client.core.services.util;

import de.fenrevia.framework.client.core.ui.util.FrwDefaultUIToolkitImpl;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.table.TableColumn;

/**
 * This is a static delegate class to the concrete <i>IUIToolkit</i>
 * implementation.
 * <p>
 * The given named methods of this delegate class can be used everywhere in your
 * client layer to set and/or change the look and feel of many user interface
 * components. The delegate methods must be implemented in your concrete
 * UIToolkitImpl class, that must be registered with this class.
 * </p>
 */
public class FrwUIToolkit {

    /**
     * Used until registerUIToolkitImpl replaces it for all callers.
     */
    private static IUIToolkit _delegate = new FrwDefaultUIToolkitImpl();

    /**
     * Registers your custom <i>IUIToolkit</i> implementation to this class. It
     * can be used in every package and class.
     * 
     * @param pUIToolkitImpl
     */
    public static void registerUIToolkitImpl(IUIToolkit pUIToolkitImpl) {
        _delegate = pUIToolkitImpl;
    }

    public static void centerComponent(Component pComponent) {
        _delegate.centerComponent(pComponent);
    }

    public static void setValidationFailedLookAndFeel(JComponent pComponent) {
        _delegate.setValidationFailedLookAndFeel(pComponent);
    }

    public static void setDefaultLookAndFeel(JComponent pComponent) {
        _delegate.setDefaultLookAndFeel(pComponent);
    }

    public static void setMandatoryLookAndFeel(JComponent[] pComponents) {
        _delegate.setMandatoryLookAndFeel(pComponents);
    }

    public static void setMandatoryLookAndFeel(JComponent pComponent) {
        _delegate.setMandatoryLookAndFeel(pComponent);
    }

    public static void setMandatoryLookAndFeel(TableColumn[] pColumns) {
        _delegate.setMandatoryLookAndFeel(pColumns);
    }

    public static void setMandatoryLookAndFeel(TableColumn pColumn) {
        _delegate.setMandatoryLookAndFeel(pColumn);
    }

    public static Color getDefaultDeactivationBackground() {
        return _delegate.getDefaultDeactivationBackground();
    }

}
