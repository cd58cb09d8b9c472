/*
 * Runs FileAnalyzerTestCase through JUnitCore with its inputs passed as system properties:
 * log.path, plus the optional conf.file and file.pattern. Each test checks the run's failure
 * message, which compares the hit count against 0, and the FileAnalyzer.html written into the log
 * folder. The properties are global to the JVM, so clearProperties removes them after every test.
 */
package de.hybris.fileanalyzer;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * Runs FileAnalyzerTestCase through JUnitCore with log.path set, as its users do.
 */
public class FileAnalyzerTestCaseTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void clearProperties()
	{
		System.clearProperty("log.path");
		System.clearProperty("conf.file");
		System.clearProperty("file.pattern");
	}

	@Test
	public void failsWithTheHitsOfTheLogFolderAndItsFileanalyzerSubfolders() throws Exception
	{
		// Of the two subfolders, only the one named "FileAnalyzer" is scanned. The hit in "other"
		// is left out.
		final File logs = folder.newFolder("logs");
		new File(logs, "FileAnalyzer").mkdir();
		new File(logs, "other").mkdir();
		Files.writeString(new File(logs, "FileAnalyzer/deep.log").toPath(), "ERROR deep\n");
		Files.writeString(new File(logs, "other/skipped.log").toPath(), "ERROR skipped\n");
		System.setProperty("log.path", logs.getPath());

		final Result result = JUnitCore.runClasses(FileAnalyzerTestCase.class);

		Assert.assertEquals(1, result.getFailureCount());
		Assert.assertTrue(result.getFailures().get(0).getMessage(),
				result.getFailures().get(0).getMessage().endsWith("expected:<0> but was:<1>"));
		final String html = Files.readString(new File(logs, "FileAnalyzer.html").toPath());
		Assert.assertTrue(html, html.startsWith("<h2>File deep.log</h2>"));
		Assert.assertFalse(html, html.contains("skipped"));

		// Once the only hit is deleted, a rerun in the same test passes.
		Files.delete(new File(logs, "FileAnalyzer/deep.log").toPath());
		Assert.assertTrue(JUnitCore.runClasses(FileAnalyzerTestCase.class).wasSuccessful());
	}

	@Test
	public void countsAndListsEachFilesHitsOnlyUnderThatFile() throws Exception
	{
		final File logs = folder.newFolder("logs");
		Files.writeString(new File(logs, "a.log").toPath(), "ERROR one\n");
		Files.writeString(new File(logs, "b.log").toPath(), "ERROR two\n");
		Files.writeString(new File(logs, "c.log").toPath(), "fine too\n");
		System.setProperty("log.path", logs.getPath());

		final Result result = JUnitCore.runClasses(FileAnalyzerTestCase.class);

		Assert.assertTrue(result.getFailures().get(0).getMessage().endsWith("expected:<0> but was:<2>"));
		final String html = Files.readString(new File(logs, "FileAnalyzer.html").toPath());
		Assert.assertFalse(html, html.contains("c.log"));
		// Splitting on "<table" leaves one piece more than there are tables. Two tables means one
		// per hit, and the clean c.log adds nothing.
		Assert.assertEquals(html, 2, html.split("<table").length - 1);
	}

	@Test
	public void passesWhenTheConfigurationOrPatternLeavesNoHit() throws Exception
	{
		final File logs = folder.newFolder("logs");
		Files.writeString(new File(logs, "app.log").toPath(), "ERROR here\n");
		Files.writeString(new File(logs, "app.txt").toPath(), "FATAL here\n");
		final File configuration = folder.newFile("conf.properties");
		Files.writeString(configuration.toPath(), "keyword.negative.0.start=FATAL\n");
		System.setProperty("log.path", logs.getPath());
		// conf.file replaces the keywords with FATAL alone, and file.pattern limits the scan to
		// ".log" files. app.log has no FATAL and app.txt is not scanned, so no hit occurs and no
		// HTML file is written.
		System.setProperty("conf.file", configuration.getPath());
		System.setProperty("file.pattern", ".*\\.log");

		Assert.assertTrue(JUnitCore.runClasses(FileAnalyzerTestCase.class).wasSuccessful());
		Assert.assertFalse(new File(logs, "FileAnalyzer.html").exists());
	}
}
