/*
 * Checked exception whose one constructor takes both a message and a cause.
 */
package csa.tiletools.worldgen.heroextant.framework.data;

public class ExternalStorageException extends Exception
{
	public ExternalStorageException(final String message, final Exception cause)
	{
		super(message, cause);
	}
}
