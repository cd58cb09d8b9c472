/*
 * JUnit test that checks the log files in a directory named by the log.path setting with one
 * FileAnalyzer and fails if any negative keyword is found. setUp reads the directory, an optional
 * configuration file and a path pattern from system properties or environment variables. testFile
 * analyzes each matching file and builds HTML for each file's new errors. It appends that HTML to
 * FileAnalyzer.html in the log directory before asserting that no errors were found.
 */
package de.hybris.fileanalyzer;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileAnalyzerTestCase
{

	private static final Logger LOG = LoggerFactory.getLogger(FileAnalyzerTestCase.class);

	private File logPath;

	private File configurationFile;

	private String filePattern;

	@Before
	public void setUp()
	{
		// For log.path and conf.file, the environment variable is read second, so it overrides a
		// system property of the same name.
		if (this.logPath == null)
		{
			if (System.getProperty("log.path") != null)
			{
				this.logPath = new File(System.getProperty("log.path"));
			}

			if (System.getenv("log.path") != null)
			{
				this.logPath = new File(System.getenv("log.path"));
			}
		}

		Assert.assertNotNull("LogPath cannot be null!", this.logPath);
		Assert.assertTrue("Log path isn't a directory!", this.logPath.isDirectory());
		LOG.info("logPath is set to : {}", this.logPath.getAbsolutePath());

		if (this.configurationFile == null)
		{
			if (System.getProperty("conf.file") != null)
			{
				this.configurationFile = new File(System.getProperty("conf.file"));
			}

			if (System.getenv("conf.file") != null)
			{
				this.configurationFile = new File(System.getenv("conf.file"));
			}
		}

		if (this.filePattern == null)
		{
			// For file.pattern the order is reversed: the system property wins, and the default
			// matches every path.
			if (System.getProperty("file.pattern") != null)
			{
				this.filePattern = System.getProperty("file.pattern");
			}
			else if (System.getenv("file.pattern") != null)
			{
				this.filePattern = System.getenv("file.pattern");
			}
			else
			{
				this.filePattern = ".*";
			}
		}

	}

	@Test
	public void testFile()
	{
		final FileAnalyzer fileAnalyzer = new FileAnalyzer();
		// Without a configuration file, the analyzer loads the standard configuration on each
		// analyzeFile call.
		if (this.configurationFile != null)
		{
			fileAnalyzer.setConfiguration(new Configuration(this.configurationFile));
		}
		final StringBuffer out = new StringBuffer(50);
		int errors = 0;
		final File reportFile = new File(this.logPath, "FileAnalyzer.html");
		for (final File file : getFiles(this.logPath))
		{
			// The pattern must match the whole absolute path, not just the file name. The report
			// page of earlier runs is no log and is not scanned.
			if (Pattern.matches(this.filePattern, file.getAbsolutePath()) && !file.equals(reportFile))
			{
				LOG.info("Checking file : {}", file.getName());
				// The analyzer's error list accumulates across files, so the count before the call
				// marks where this file's errors begin; with 4 earlier errors and 6 afterwards,
				// entries 4 and 5 belong to this file.
				final int earlierErrors = fileAnalyzer.getErrorCount();
				fileAnalyzer.analyzeFile(file);
				boolean firstError = true;
				for (final FileAnalyzerError error : fileAnalyzer.getErrorList().subList(earlierErrors, fileAnalyzer.getErrorCount()))
				{
					if (firstError)
					{
						// A file heading is written only for files that have at least one error.
						out.append("<h2>File " + file.getName() + "</h2>");
						firstError = false;
					}
					out.append(error.toHtml());
					errors++;
				}
			}
		}

		LOG.error("Found {} error(s)!", errors);

		if (errors != 0)
		{
			try
			{
				// The report is written only when errors were found, and it is opened in append
				// mode, so output from repeated runs accumulates in one file.
				final FileWriter fileWriter = new FileWriter(reportFile, true);
				final BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
				bufferedWriter.write(out.toString());
				bufferedWriter.close();
			}
			catch (final Exception e)
			{
				System.err.println("Error: " + e.getMessage());
			}
		}

		Assert.assertEquals("Some negative keywords were found, see final FileAnalyzer Page...", 0, errors);

	}

	/**
	 * Collects the plain files of the directory and recurses only into subdirectories named
	 * fileanalyzer in any letter case. For example, logs/FileAnalyzer/a.log is included but
	 * logs/old/a.log is not.
	 */
	private List<File> getFiles(final File directory)
	{
		final List<File> files = new ArrayList<>();
		for (final File file : directory.listFiles())
		{
			if (file.isDirectory())
			{
				if ("fileanalyzer".equalsIgnoreCase(file.getName()))
				{
					files.addAll(getFiles(file));
				}
			}
			else
			{
				files.add(file);
			}

		}
		return files;
	}

}
