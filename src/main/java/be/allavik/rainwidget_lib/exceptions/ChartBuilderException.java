/*
 * Checked exception that carries no message, cause or extra data.
 */
package be.allavik.rainwidget_lib.exceptions;

public class ChartBuilderException extends Exception 
{ 
    // Parameterless Constructor 
    public ChartBuilderException() {} 
}
