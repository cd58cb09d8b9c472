/*
 * Checks FileAnalyzer, which scans a log file line by line for each configured keyword. Each hit
 * becomes a FileAnalyzerError with its keyword, its line number and a context message of "n: text"
 * lines. Without a passed or set Configuration, analyzeFile uses the standard one. One instance
 * gathers the errors of every analyzeFile call, and its text, HTML, properties and JUnit XML
 * reports are all built from that list.
 */
package de.hybris.fileanalyzer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileAnalyzerTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File log(final String text) throws Exception
	{
		final File file = folder.newFile();
		Files.writeString(file.toPath(), text);
		return file;
	}

	/**
	 * Passes the configuration with the call and requires analyzeFile to return true, which it
	 * does for an existing file.
	 */
	private List<FileAnalyzerError> analyze(final String properties, final String text) throws Exception
	{
		final FileAnalyzer fileAnalyzer = new FileAnalyzer();
		Assert.assertTrue(fileAnalyzer.analyzeFile(log(text), new Configuration(ConfigurationTest.stream(properties))));
		return fileAnalyzer.getErrorList();
	}

	@Test
	public void analyzesAFileWithTheStandardConfiguration() throws Exception
	{
		final FileAnalyzer fileAnalyzer = new FileAnalyzer();
		fileAnalyzer.analyzeFile(log("start\nan ERROR here\nfine\n"));

		Assert.assertEquals(1, fileAnalyzer.getErrorCount());
		final FileAnalyzerError error = fileAnalyzer.getErrorList().get(0);
		Assert.assertEquals("ERROR", error.getKeyword());
		Assert.assertEquals(2, error.getLineNumber());
		Assert.assertEquals("2: an ERROR here\n3: fine\n", error.getMessage());
	}

	@Test
	public void usesTheSetConfigurationAndReportsAMissingFile() throws Exception
	{
		final FileAnalyzer fileAnalyzer = new FileAnalyzer();
		fileAnalyzer.setConfiguration(new Configuration(ConfigurationTest.stream("keyword.negative.0.start=oops\n")));
		fileAnalyzer.analyzeFile(log("ERROR\noops\n"));
		Assert.assertEquals("oops", fileAnalyzer.getErrorList().get(0).getKeyword());
		Assert.assertEquals(1, fileAnalyzer.getErrorCount());

		// A file that does not exist makes analyzeFile return false.
		Assert.assertFalse(fileAnalyzer.analyzeFile(new File(folder.getRoot(), "missing.log")));
	}

	@Test
	public void whitelistWordAnywhereInTheLineSuppressesTheHit() throws Exception
	{
		final List<FileAnalyzerError> errors = analyze("keyword.negative.0.start=ERROR\nkeyword.negative.0.whitelist.0=expected\n",
				"ERROR expected\nERROR real\nexpected later ERROR\n");

		Assert.assertEquals(1, errors.size());
		Assert.assertEquals(2, errors.get(0).getLineNumber());
	}

	@Test
	public void contextStartsAtStartDeltaStopsAtEndWordOrMaxLines() throws Exception
	{
		final String text = "1 end\n2\n3 ERROR end\n4\n5 end\n6\n7\n";
		final String start = "keyword.negative.0.start=ERROR\nkeyword.negative.0.start.delta=-1\n";

		Assert.assertEquals("2: 2\n3: 3 ERROR end\n4: 4\n5: 5 end\n",
				analyze(start + "keyword.negative.0.end=end\n", text).get(0).getMessage());
		Assert.assertEquals("2: 2\n3: 3 ERROR end\n4: 4\n",
				analyze(start + "keyword.negative.0.maxlines=3\n", text).get(0).getMessage());

		final String early = "keyword.negative.0.start=ERROR\nkeyword.negative.0.start.delta=-3\n";
		Assert.assertEquals("1: x\n2: ERROR at two\n3: y\n4: z\n", analyze(early, "x\nERROR at two\ny\nz\n").get(0).getMessage());
		Assert.assertEquals("1: x\n2: ERROR at two\n3: y\n",
				analyze(early + "keyword.negative.0.end=y\n", "x\nERROR at two\ny\nz\n").get(0).getMessage());
	}

	@Test
	public void disableMarkerSkipsItsLinesUntilEnableOrMaxLines() throws Exception
	{
		// Because maxlines is 1, each hit's context is its own line, which keeps the messages
		// short.
		final String keyword = "keyword.negative.0.start=ERROR\nkeyword.negative.0.maxlines=1\n";

		for (final String marker : new String[] { "###maxLines=2", "### maxLines = 2 " })
		{
			final List<FileAnalyzerError> counted = analyze(keyword,
					"### DISABLE FILEANALYZER " + marker + "\nERROR 2\nERROR 3\nERROR 4\n");
			Assert.assertEquals(1, counted.size());
			Assert.assertEquals(4, counted.get(0).getLineNumber());
		}

		final List<FileAnalyzerError> enabled = analyze(keyword,
				"### DISABLE FILEANALYZER ###maxLines=50\nERROR 2\n### ENABLE FILEANALYZER ###\nERROR 4\n");
		Assert.assertEquals(1, enabled.size());
		Assert.assertEquals(4, enabled.get(0).getLineNumber());

		for (final String marker : new String[] { "### ERROR", "###maxLines=" })
		{
			final StringBuilder text = new StringBuilder("### DISABLE FILEANALYZER " + marker + "\n");
			for (int i = 2; i <= 202; i++)
			{
				text.append("ERROR ").append(i).append('\n');
			}
			final List<FileAnalyzerError> malformed = analyze(keyword, text.toString());
			Assert.assertEquals(1, malformed.size());
			Assert.assertEquals(202, malformed.get(0).getLineNumber());
		}
	}

	@Test
	public void eachKeywordScanStartsEnabledAfterAFileEndingInADisabledBlock() throws Exception
	{
		final FileAnalyzer fileAnalyzer = new FileAnalyzer();
		final String text = "line1 Exception first\nline2 ERROR second\n### DISABLE FILEANALYZER ###maxLines=5\nline4 ERROR hidden\n";
		fileAnalyzer.analyzeFile(log(text));
		fileAnalyzer.analyzeFile(log(text));

		final StringBuilder hits = new StringBuilder();
		for (final FileAnalyzerError error : fileAnalyzer.getErrorList())
		{
			hits.append(error.getKeyword()).append(error.getLineNumber()).append(' ');
		}
		Assert.assertEquals("ERROR2 Exception1 ERROR2 Exception1 ", hits.toString());
	}

	@Test
	public void reportsTextHtmlAndProperties() throws Exception
	{
		final FileAnalyzer fileAnalyzer = new FileAnalyzer();
		fileAnalyzer.analyzeFile(log("x <b> ERROR\n"));
		final FileAnalyzerError error = fileAnalyzer.getErrorList().get(0);

		// toString states the hit and then the context. toHtml escapes angle brackets and puts the
		// line number and keyword in red.
		Assert.assertEquals("Found negative Keyword 'ERROR' in line 1!\n1: x <b> ERROR\n", error.toString());
		Assert.assertEquals("<table style='border:1px solid #F0F0F0'><thead bgcolor='#F0F0F0'><tr><th>Found negative Keyword 'ERROR'"
				+ " in line 1!</th></tr></thead><tr><td><font color='red'>1</font>: x &lt;b&gt; <font color='red'>ERROR</font><br/>"
				+ "</td></tr></table>", error.toHtml());
		// The list HTML puts "<br/><hr size=1>" after each error.
		Assert.assertEquals(error.toHtml() + "<br/><hr size=1>", fileAnalyzer.getErrorListAsHtml());

		final File properties = folder.newFile("status.properties");
		Files.writeString(properties.toPath(), "old=1\n");
		// saveProperty keeps existing lines and appends "<prefix>.status" and "<prefix>.errors".
		// The status is failed with errors and success without.
		fileAnalyzer.saveProperty("scan", properties);
		new FileAnalyzer().saveProperty("clean", properties);
		Assert.assertEquals("old=1\nscan.status=failed\nscan.errors=1\nclean.status=success\nclean.errors=0\n",
				Files.readString(properties.toPath()));
	}

	@Test
	public void junitReportHasOneTestcasePerKeywordOrOnePassingOne() throws Exception
	{
		final FileAnalyzer fileAnalyzer = new FileAnalyzer();
		final File logFile = log("ERROR a\nException b\nERROR \u001B[31mc\n");
		fileAnalyzer.analyzeFile(logFile);
		final File report = new File(folder.getRoot(), "report.xml");
		fileAnalyzer.saveJunitReport(report);

		final String xml = Files.readString(report.toPath());
		Assert.assertTrue(xml, xml.contains("<testsuite errors=\"3\" failures=\"3\" name=\"FileAnalyzerTest\" tests=\"1\">"));
		Assert.assertTrue(xml, xml.contains("<testcase name=\"Keyword 'ERROR' found in file " + logFile.getName()
				+ "\"><failure message=\"ERROR found 2 times!\" type=\"de.hybris.fileanalyzer.FileAnalyzerError\"><![CDATA[1: ERROR a\n"));
		Assert.assertTrue(xml, xml.contains("3: ERROR [31mc\n\n\n]]>"));
		Assert.assertTrue(xml, xml.contains("<failure message=\"Exception found 1 times!\""));

		// The same report file is overwritten. With no hits, it holds a single passing testcase
		// and no failure element.
		final FileAnalyzer clean = new FileAnalyzer();
		clean.analyzeFile(log("all fine\n"));
		clean.saveJunitReport(report);
		final String passing = Files.readString(report.toPath());
		Assert.assertTrue(passing, passing.contains("errors=\"0\""));
		Assert.assertTrue(passing, passing.contains("<testcase name=\"No negative keywords found in file "));
		Assert.assertFalse(passing, passing.contains("<failure"));
	}
}
