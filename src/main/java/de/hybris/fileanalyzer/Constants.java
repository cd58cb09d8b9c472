/*
 * Holds the marker strings searched for in scanned lines and the two prefixes that key keyword
 * lists in Configuration.
 */
package de.hybris.fileanalyzer;

public class Constants
{
	public static final String ENABLE_FILEANALYZER = "### ENABLE FILEANALYZER ###";

	public static final String DISABLE_FILEANALYZER = "### DISABLE FILEANALYZER ###";

	public static final String NEGATIVE = "negative";

	public static final String POSITIVE = "positive";
}
