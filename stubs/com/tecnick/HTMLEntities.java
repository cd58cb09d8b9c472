package com.tecnick;

/**
 * Stand-in for the HTMLEntities class of the tecnick.com HTML utilities, which no registry
 * reachable here serves. It holds only the method that FileAnalyzerError calls.
 */
public class HTMLEntities
{
	/**
	 * Returns the text with each '<' turned into "&lt;" and each '>' into "&gt;".
	 */
	public static String htmlAngleBrackets(final String text)
	{
		return text.replace("<", "&lt;").replace(">", "&gt;");
	}
}
