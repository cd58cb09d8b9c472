/*
 * Maven goal "run", usable without a project, that passes its injected parameters to
 * FileAnalyzerTask the same way the Ant task does. The filepattern parameter is only checked for
 * presence and logged; its value never reaches the scan.
 */
package de.hybris.fileanalyzer;

import java.io.File;

import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mojo(name = "run", requiresProject = false)
public class FileAnalyzerMojoTask extends AbstractMojo
{

	private static final Logger LOG = LoggerFactory.getLogger(FileAnalyzerMojoTask.class);

	@Parameter(property = "resultsDirectory")
	private File resultsDirectory;

	@Parameter(property = "scanDirectory")
	private File scanDirectory;

	@Parameter(property = "includeRegex")
	private String includeRegex;

	@Parameter(property = "config")
	private String config;

	@Deprecated
	@Parameter(property = "filepattern")
	private String filepattern;

	@Override
	public void execute() throws MojoExecutionException
	{
		if (this.filepattern != null)
		{
			LOG.error("Parameter 'filepattern' is deprecated, use 'includeRegex' instead! Parameter won't be used!");
		}

		// Found errors do not make this goal throw; they appear only in the log output and the
		// report files.
		new FileAnalyzerTask(this.scanDirectory, this.resultsDirectory, this.includeRegex, this.config);
	}

}
