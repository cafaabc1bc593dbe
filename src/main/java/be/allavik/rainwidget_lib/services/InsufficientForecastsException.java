/*
 * Checked exception with no message or cause, so only its type tells callers what went wrong.
 */
package be.allavik.rainwidget_lib.services;

public class InsufficientForecastsException extends Exception
{
	private static final long serialVersionUID = 764888619796616784L;

	// Parameterless Constructor
	public InsufficientForecastsException() {}
}
