/*
 * Text formatter that accepts only whole numbers. Non-empty text must parse as a BigInteger or
 * parsing fails at offset 0; empty text skips that check, and the superclass does the conversion.
 */
package de.fenrevia.eiv.client;

import java.math.BigInteger;
import java.text.ParseException;

import javax.swing.text.DefaultFormatter;

/**
 * formatter for efn
 * 
 */
public class EFNFormatter extends DefaultFormatter
{
	private static final long	serialVersionUID	= -1747401672974898307L;

	@Override
	public Object stringToValue(String text) throws ParseException
	{
		if (text.length() > 0)
		{
			try
			{
				new BigInteger(text);
			}
			catch (Exception e)
			{
				throw new ParseException("Not a Number.", 0);
			}
		}
		return super.stringToValue(text);
	}

	@Override
	public String valueToString(Object value) throws ParseException
	{
		return super.valueToString(value);
	}
}
