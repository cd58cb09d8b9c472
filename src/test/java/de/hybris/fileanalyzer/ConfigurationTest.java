/*
 * Checks how Configuration turns "keyword.<negative|positive>.<index>.<field>" properties into
 * KeyWord objects. It reads them from a File, from an in-memory stream or from a configuration
 * name. Each test builds a Configuration and reads its lists through getKeywords with
 * Constants.NEGATIVE or Constants.POSITIVE. The TemporaryFolder rule gives each test its own
 * folder for property files.
 */
package de.hybris.fileanalyzer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigurationTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void readsAllKeysOfAKeywordFromAFile() throws Exception
	{
		final File file = folder.newFile("my.properties");
		// The file sets every field of negative keyword 0 plus one positive keyword, so a single
		// File-based load is checked for both lists.
		Files.writeString(file.toPath(), "keyword.negative.0.start=FATAL\n" + "keyword.negative.0.end=END\n"
				+ "keyword.negative.0.start.delta=-2\n" + "keyword.negative.0.end.delta=3\n" + "keyword.negative.0.maxlines=4\n"
				+ "keyword.negative.0.whitelist.0=harmless\n" + "keyword.negative.0.whitelist.2=ignored\n"
				+ "keyword.negative.0.label=Fatal errors\n" + "keyword.positive.0.start=Started\n");

		final Configuration configuration = new Configuration(file);

		final KeyWord keyword = configuration.getKeywords(Constants.NEGATIVE).get(0);
		Assert.assertEquals("FATAL", keyword.start);
		Assert.assertEquals("END", keyword.end);
		Assert.assertEquals(-2, keyword.startDelta);
		Assert.assertEquals(3, keyword.endDelta);
		Assert.assertEquals(4, keyword.maxLines);
		// Whitelist index 1 is absent, yet "ignored" at index 2 is still collected, so reading
		// whitelist entries does not stop at the first gap.
		Assert.assertEquals(Arrays.asList("harmless", "ignored"), keyword.whitelistWords);
		Assert.assertEquals("Fatal errors", keyword.label);
		Assert.assertEquals("Started", configuration.getKeywords(Constants.POSITIVE).get(0).start);
	}

	@Test
	public void appliesDefaultsSkipsGapsAndEntriesWithoutStart()
	{
		// Entry 1 has an end but no start and is dropped. Indexes 2 to 4 are missing, yet index 5
		// is still read. Its maxlines value is empty.
		final Configuration configuration = new Configuration(stream("keyword.negative.0.start=A\n"
				+ "keyword.negative.1.end=no start\n" + "keyword.negative.5.start=B\n" + "keyword.negative.5.maxlines=\n"));

		final List<KeyWord> keywords = configuration.getKeywords(Constants.NEGATIVE);
		// The two keywords are index 0 ("A") and index 5 ("B"), in that order.
		Assert.assertEquals(2, keywords.size());
		Assert.assertEquals("B", keywords.get(1).start);
		// Both a missing maxlines (keyword "A") and an empty one (keyword "B") end up as 10.
		Assert.assertEquals(10, keywords.get(0).maxLines);
		Assert.assertEquals(10, keywords.get(1).maxLines);
		Assert.assertEquals(0, keywords.get(0).startDelta);
		Assert.assertNull(keywords.get(0).end);
		Assert.assertNull(keywords.get(0).label);
		Assert.assertTrue(keywords.get(0).whitelistWords.isEmpty());
		// With no positive keys, the per-type lookup returns null rather than an empty list.
		Assert.assertNull(configuration.getKeywords(Constants.POSITIVE));
	}

	@Test
	public void keepsKeywordsReadBeforeABadNumber()
	{
		// "many" cannot be read as a number for keyword 1. Only keyword 0, read before it, is
		// kept.
		final Configuration configuration = new Configuration(
				stream("keyword.negative.0.start=A\n" + "keyword.negative.1.start=B\n" + "keyword.negative.1.maxlines=many\n"));

		Assert.assertEquals(1, configuration.getKeywords(Constants.NEGATIVE).size());
	}

	@Test
	public void loadsTheStandardConfigurationByNameAndNothingForAnUnknownOne()
	{
		// Neither an unknown configuration name nor a missing file throws. Both leave the keyword
		// list empty.
		Assert.assertFalse(new Configuration("standard").getKeywords(Constants.NEGATIVE).isEmpty());
		Assert.assertTrue(new Configuration("no-such-configuration").getKeywords().isEmpty());
		Assert.assertTrue(new Configuration(new File(folder.getRoot(), "missing.properties")).getKeywords().isEmpty());
	}

	/**
	 * Encodes the text as ISO-8859-1 bytes. FileAnalyzerTest also uses this helper to build its
	 * configurations.
	 */
	static ByteArrayInputStream stream(final String text)
	{
		return new ByteArrayInputStream(text.getBytes(StandardCharsets.ISO_8859_1));
	}
}
