/*
 * Runs a complete scan from its constructor. Null arguments are replaced with defaults and the
 * results directory is created. Each file under the scan directory whose relative path matches
 * includeRegex is checked with a fresh FileAnalyzer and a Configuration loaded by name. Each
 * checked file yields one JUnit XML report in the results directory, under a name that does not
 * overwrite existing reports.
 */
package de.hybris.fileanalyzer;

import java.io.File;

import org.apache.tools.ant.DirectoryScanner;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileAnalyzerTask
{

	private static final Logger LOG = LoggerFactory.getLogger(FileAnalyzerTask.class);

	public FileAnalyzerTask(File scanDirectory, File resultsDirectory, String includeRegex, String config)
	{

		// Both directory defaults are the JVM working directory.
		final File currentDirectory = new File(System.getProperty("user.dir"));

		if (scanDirectory == null)
		{
			scanDirectory = currentDirectory;
		}

		if (resultsDirectory == null)
		{
			resultsDirectory = currentDirectory;
		}

		resultsDirectory.mkdirs();

		if (includeRegex == null || includeRegex.isEmpty())
		{
			// String.matches needs the whole path to match, and the dots are unescaped, so
			// "app.log", "app.log.1" and "app.log12" match, and so does "applog".
			includeRegex = "(.*).log(.?)[0-9]*";
		}

		if (config == null)
		{
			config = "standard";
		}

		LOG.info("-------------------------------------------------------------------------");
		LOG.info("Working Directory : " + scanDirectory.getAbsolutePath());
		LOG.info("Results Directory : " + resultsDirectory.getAbsolutePath());
		LOG.info("Include Regex :     " + includeRegex);
		LOG.info("Configuration :     " + config);
		LOG.info("-------------------------------------------------------------------------");
		LOG.info("Scanning for files...");

		final DirectoryScanner directoryScanner = new DirectoryScanner();
		directoryScanner.setBasedir(scanDirectory);
		directoryScanner.scan();
		// The included files are paths relative to scanDirectory, including those in
		// subdirectories, and the regex is tested against the whole relative path.
		for (final String file : directoryScanner.getIncludedFiles())
		{
			if (file.matches(includeRegex))
			{
				final FileAnalyzer fileAnalyzer = new FileAnalyzer();
				LOG.info("checking file : '" + file + "'");
				File fileToCheck = new File(scanDirectory, file);
				// A new Configuration is built for every file, so the named resource is reloaded
				// each time.
				fileAnalyzer.analyzeFile(fileToCheck, new Configuration(config));
				LOG.info("found " + fileAnalyzer.getErrorCount() + " error(s).");
				// The name uses only the file name, so same-named logs in different subdirectories
				// are kept apart by findSuitableName.
				File destination = findSuitableName(resultsDirectory, "TEST-FileAnalyzer-" + fileToCheck.getName(), "xml");
				fileAnalyzer.saveJunitReport(destination);
			}
		}
	}

	/**
	 * Returns name.ext if it does not exist, otherwise the first free name among name_0.ext to
	 * name_999.ext. With app.xml and app_0.xml present it returns app_1.xml, and it throws once
	 * all 1001 names exist.
	 */
	private File findSuitableName(File destination, String filename, String extension)
	{
		File file = new File(destination, filename + "." + extension);
		if (!file.exists())
		{
			return file;
		}
		else
		{
			// max 1000 so no infinite loop...
			for (int i = 0; i < 1000; i++)
			{
				file = new File(destination, filename + "_" + i + "." + extension);
				if (!file.exists())
				{
					return file;
				}
			}
		}
		throw new RuntimeException("Could not find a suitable name (more than 1000 results were created!!!)");
	}

}
