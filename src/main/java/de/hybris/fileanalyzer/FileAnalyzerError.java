/*
 * Holds one keyword hit: the keyword text, the hit line number and the numbered context lines
 * produced by readLogPart. toString gives a plain-text form. toHtml escapes angle brackets in the
 * context, turns newlines into breaks and marks both the keyword and the hit line's number in red.
 */
package de.hybris.fileanalyzer;

import com.tecnick.HTMLEntities;

public class FileAnalyzerError
{

	private String message;

	private String keyword;

	private int lineNumber;

	public FileAnalyzerError(final String keyword, final String message, final int lineNumber)
	{
		this.message = message;
		this.keyword = keyword;
		this.lineNumber = lineNumber;
	}

	public String getMessage()
	{
		return this.message;
	}

	public void setMessage(final String message)
	{
		this.message = message;
	}

	public String getKeyword()
	{
		return this.keyword;
	}

	public void setKeyword(final String keyword)
	{
		this.keyword = keyword;
	}

	public int getLineNumber()
	{
		return this.lineNumber;
	}

	public void setLineNumber(final int lineNumber)
	{
		this.lineNumber = lineNumber;
	}

	@Override
	public String toString()
	{
		return "Found negative Keyword '" + this.keyword + "' in line " + this.lineNumber + "!\n" + this.message;
	}

	public String toHtml()
	{
		// Escaping comes first so that the tags inserted below are not escaped themselves.
		String htmlMessage = HTMLEntities.htmlAngleBrackets(this.message);
		htmlMessage = htmlMessage.replaceAll("\n", "<br/>");
		htmlMessage = htmlMessage.replace(this.keyword, "<font color='red'>" + this.keyword + "</font>");
		htmlMessage = htmlMessage.replaceFirst("(^|<br/>)" + this.lineNumber + ": ", "$1<font color='red'>" + this.lineNumber + "</font>: ");
		return "<table style='border:1px solid #F0F0F0'><thead bgcolor='#F0F0F0'><tr><th>Found negative Keyword '"
				+ HTMLEntities.htmlAngleBrackets(this.keyword) + "' in line " + this.lineNumber + "!</th></tr></thead><tr><td>"
				+ htmlMessage + "</td></tr></table>";
	}
}
