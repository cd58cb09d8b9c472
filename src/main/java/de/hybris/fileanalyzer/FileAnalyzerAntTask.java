/*
 * Ant task that collects its attributes through setters and passes them to FileAnalyzerTask, whose
 * constructor performs the whole scan and report writing. Attributes left unset stay null, and
 * FileAnalyzerTask replaces them with its defaults.
 */
package de.hybris.fileanalyzer;

import java.io.File;

import org.apache.tools.ant.Task;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileAnalyzerAntTask extends Task
{

	private static final Logger LOG = LoggerFactory.getLogger(FileAnalyzerAntTask.class);

	private File resultsDirectory;

	private File scanDirectory;

	private String includeRegex;

	private String config;

	@Override
	public void execute()
	{
		// All work happens inside the constructor, so the created object is not kept.
		new FileAnalyzerTask(this.scanDirectory, this.resultsDirectory, this.includeRegex, this.config);
	}

	public void setResultsDirectory(final File resultsDirectory)
	{
		this.resultsDirectory = resultsDirectory;
	}

	public void setIncludeRegex(final String includeRegex)
	{
		this.includeRegex = includeRegex;
	}

	public void setConfig(final String config)
	{
		this.config = config;
	}

	public void setScanDirectory(final File scanDirectory)
	{
		this.scanDirectory = scanDirectory;
	}

	// ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~ deprecated ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~

	public void setLogpath(final File scanDirectory)
	{
		// The old attribute names still take effect: they log an error and then set the same
		// fields as their replacements.
		LOG.error("The parameter 'logpath' is deprecated. Please use 'scanDirectory' instead!");
		this.scanDirectory = scanDirectory;
	}

	public void setResultspath(final File resultsDirectory)
	{
		LOG.error("The parameter 'resultspath' is deprecated. Please use 'resultsDirectory' instead!");
		this.resultsDirectory = resultsDirectory;
	}
}
