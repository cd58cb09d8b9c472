/*
 * Runs FileAnalyzerMojoTask and FileAnalyzerAntTask against a small log tree and checks the names
 * of the reports they write. The mojo's parameters are injected into its private fields by
 * reflection. The Ant task is configured through its setters. Reports are named
 * "TEST-FileAnalyzer-<log name>.xml".
 */
package de.hybris.fileanalyzer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Maven goal and the Ant task, called as their hosts call them, both run FileAnalyzerTask.
 */
public class FileAnalyzerTaskTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The tree holds "app.log" with an ERROR, "sub/app.log.2" with clean text, and "notes.txt"
	 * with an ERROR. A report for notes.txt therefore shows whether the file pattern let it
	 * through.
	 */
	private File logs() throws Exception
	{
		final File logs = folder.newFolder("logs");
		new File(logs, "sub").mkdir();
		Files.writeString(new File(logs, "app.log").toPath(), "ok\nERROR one\n");
		Files.writeString(new File(logs, "sub/app.log.2").toPath(), "clean\n");
		Files.writeString(new File(logs, "notes.txt").toPath(), "ERROR not scanned\n");
		return logs;
	}

	private static String[] reports(final File results)
	{
		final String[] names = results.list();
		Arrays.sort(names);
		return names;
	}

	/**
	 * getDeclaredField sees only fields declared on the target's own class, so an inherited field
	 * here throws NoSuchFieldException.
	 */
	private static void set(final Object target, final String field, final Object value) throws Exception
	{
		final java.lang.reflect.Field declared = target.getClass().getDeclaredField(field);
		declared.setAccessible(true);
		declared.set(target, value);
	}

	@Test
	public void mavenGoalWritesOneReportPerMatchingFileAndNumbersTakenNames() throws Exception
	{
		final File logs = logs();
		final File results = new File(folder.getRoot(), "results");
		final FileAnalyzerMojoTask mojo = new FileAnalyzerMojoTask();
		set(mojo, "scanDirectory", logs);
		set(mojo, "resultsDirectory", results);
		set(mojo, "filepattern", ".*");

		mojo.execute();
		// The second run finds its report names already taken and adds "_0", so the first run's
		// reports stay in place.
		mojo.execute();

		Assert.assertArrayEquals(new String[] { "TEST-FileAnalyzer-app.log.2.xml", "TEST-FileAnalyzer-app.log.2_0.xml",
				"TEST-FileAnalyzer-app.log.xml", "TEST-FileAnalyzer-app.log_0.xml" }, reports(results));
		final String report = Files.readString(new File(results, "TEST-FileAnalyzer-app.log_0.xml").toPath());
		// Each hit in a report carries the log line number, here "2: ERROR one".
		Assert.assertTrue(report, report.contains("<![CDATA[2: ERROR one\n"));

		final String userDir = System.getProperty("user.dir");
		// With no resultsDirectory, the mojo writes into user.dir. The finally block restores the
		// old value so later tests in the same JVM are not affected.
		System.setProperty("user.dir", folder.newFolder("current").getPath());
		try
		{
			set(mojo, "resultsDirectory", null);
			mojo.execute();
			Assert.assertEquals(2, new File(folder.getRoot(), "current").list().length);
		}
		finally
		{
			System.setProperty("user.dir", userDir);
		}
	}

	@Test
	public void antTaskTakesItsAttributesAndTheOldNames() throws Exception
	{
		final File logs = logs();
		final File results = new File(folder.getRoot(), "results");
		final FileAnalyzerAntTask task = new FileAnalyzerAntTask();
		// These are the older setter names. Only notes.txt matches ".*\.txt", so it is the only
		// report.
		task.setLogpath(logs);
		task.setResultspath(results);
		task.setIncludeRegex(".*\\.txt");
		task.setConfig("standard");
		task.execute();

		Assert.assertArrayEquals(new String[] { "TEST-FileAnalyzer-notes.txt.xml" }, reports(results));

		final File other = new File(folder.getRoot(), "other");
		// The newer setters reuse the same task. An empty includeRegex still yields a report for
		// app.log.2, the only file in "sub".
		task.setScanDirectory(new File(logs, "sub"));
		task.setResultsDirectory(other);
		task.setIncludeRegex("");
		task.execute();

		Assert.assertArrayEquals(new String[] { "TEST-FileAnalyzer-app.log.2.xml" }, reports(other));
	}
}
