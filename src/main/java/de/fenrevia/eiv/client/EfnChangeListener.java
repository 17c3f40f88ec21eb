/*
 * Vetoes a property change when the string form of the new value does not parse as a BigInteger;
 * unlike EFNFormatter, an empty string is vetoed too, because BigInteger rejects it.
 */
package de.fenrevia.eiv.client;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.math.BigInteger;

/**
 * vetoes changes whose new value is not a number
 * 
 */
public class EfnChangeListener implements VetoableChangeListener
{
	@Override
	public void vetoableChange(PropertyChangeEvent event) throws PropertyVetoException
	{
		String text = event.getNewValue().toString();

		try
		{
			new BigInteger(text);
		}
		catch (Exception e)
		{
			throw new PropertyVetoException("No characters allowed", event);
		}
	}
}
