/*
 * Loads keyword rules from a properties source into a map from the "positive" or "negative" prefix
 * to a list of KeyWord entries kept in index order. Each constructor gets a stream from a
 * classpath resource, a file or the caller, and passes it to readFileStream. That method loads the
 * Properties, closes the stream and calls readProperties for both prefixes. Calling readFileStream
 * again on the same object appends to the existing lists rather than replacing them. The file
 * check pattern defaults to a regex that matches any string.
 */
package de.hybris.fileanalyzer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Configuration
{

	private static final Logger LOG = LoggerFactory.getLogger(Configuration.class);

	/**
	 * A list is created only when the first keyword for its prefix is found, so a prefix with no
	 * keywords has no entry at all.
	 */
	private final Map<String, List<KeyWord>> keywords = new HashMap<>();

	private String fileCheckPattern = ".*";

	public Configuration(final String config)
	{
		// Looks up /configurations/<config>.properties on the classpath; when that resource is
		// absent the stream is null, readFileStream does nothing and the map stays empty.
		readFileStream(this.getClass().getResourceAsStream("/configurations/" + config + ".properties"));
	}

	public Configuration(final File configurationFile)
	{
		try
		{
			// A missing file is only logged, so the object is still built, with no keywords.
			final FileInputStream inStream = new FileInputStream(configurationFile);
			readFileStream(inStream);
		}
		catch (final FileNotFoundException e)
		{
			LOG.error("An exception occurred", e);
		}
	}

	public Configuration(final InputStream configurationStream)
	{
		// Unlike the other two constructors, a null stream here throws instead of yielding an
		// empty configuration.
		if (configurationStream != null)
		{
			readFileStream(configurationStream);
		}
		else
		{
			throw new NullPointerException("InputStream is null! Cannot initialize Configuration object.");
		}
	}

	public void readFileStream(final InputStream inStream)
	{
		if (inStream != null)
		{
			final Properties properties = new Properties();
			try
			{
				properties.load(inStream);
				// The stream is closed before parsing, because from here on only the loaded
				// Properties are used.
				inStream.close();
				readProperties(properties);
				if (this.keywords.containsKey(Constants.NEGATIVE))
				{
					LOG.debug("Found " + this.keywords.get(Constants.NEGATIVE).size() + " negative keywords!");
				}
				if (this.keywords.containsKey(Constants.POSITIVE))
				{
					LOG.debug("Found " + this.keywords.get(Constants.POSITIVE).size() + " positive keywords!");
				}
			}
			catch (final Exception e)
			{
				// Any failure, including a NumberFormatException from a bad delta or maxlines
				// value, ends loading here; keywords added before the failure stay in the map.
				LOG.error("Exception while reading properties...", e);
				try
				{
					inStream.close();
				}
				catch (final IOException e1)
				{
					LOG.error("Exception while reading properties...", e);
				}
			}
		}
	}

	public Map<String, List<KeyWord>> getKeywords()
	{
		return this.keywords;
	}

	public List<KeyWord> getKeywords(final String prefix)
	{
		// Returns null for a prefix that has no keywords.
		return this.keywords.get(prefix);
	}

	public void readProperties(final Properties properties)
	{
		readProperties(properties, Constants.POSITIVE);
		readProperties(properties, Constants.NEGATIVE);
	}

	/**
	 * Scans indices 0 to 999 and allows gaps, so keys at 0 and 5 both load. For example,
	 * keyword.negative.3.start=ERROR on its own gives start "ERROR", end null, both deltas 0,
	 * maxLines 10, no whitelist words and no label.
	 */
	public void readProperties(final Properties properties, final String prefix)
	{
		// read up to 1000 keywords from properties file...
		for (int i = 0; i < 1000; i++)
		{
			final KeyWord keyword = new KeyWord();
			// An index counts only when its start key exists; other keys for that index are
			// ignored without it.
			if (properties.getProperty("keyword." + prefix + "." + i + ".start") != null)
			{
				keyword.start = properties.getProperty("keyword." + prefix + "." + i + ".start");
				keyword.end = properties.getProperty("keyword." + prefix + "." + i + ".end");
				final String startDelta = properties.getProperty("keyword." + prefix + "." + i + ".start.delta");
				if (startDelta != null && !startDelta.isEmpty())
				{
					keyword.startDelta = Integer.parseInt(startDelta);
				}
				else
				{
					keyword.startDelta = 0;
				}
				final String endDelta = properties.getProperty("keyword." + prefix + "." + i + ".end.delta");
				if (endDelta != null && !endDelta.isEmpty())
				{
					keyword.endDelta = Integer.parseInt(endDelta);
				}
				else
				{
					keyword.endDelta = 0;
				}
				final String maxLines = properties.getProperty("keyword." + prefix + "." + i + ".maxlines");
				if (maxLines != null && !maxLines.isEmpty())
				{
					keyword.maxLines = Integer.parseInt(maxLines);
				}
				else
				{
					keyword.maxLines = 10;
				}

				keyword.whitelistWords = new ArrayList<>();

				// Whitelist indices 0 to 99 are checked with gaps allowed, and empty values are
				// dropped.
				for (int j = 0; j < 100; j++)
				{
					final String whiteListWord = properties.getProperty("keyword." + prefix + "." + i + ".whitelist." + j);
					if (whiteListWord != null && !whiteListWord.isEmpty())
					{
						keyword.whitelistWords.add(whiteListWord);
					}
				}

				final String label = properties.getProperty("keyword." + prefix + "." + i + ".label");
				// An empty label is treated like a missing one.
				if (label != null && !label.isEmpty())
				{
					keyword.label = label;
				}
				else
				{
					keyword.label = null;
				}

				if (!this.keywords.containsKey(prefix))
				{
					this.keywords.put(prefix, new ArrayList<>());
				}
				this.keywords.get(prefix).add(keyword);
				LOG.debug("added keyword '" + keyword.start + "'");
			}
		}
	}

	public String getFileCheckPattern()
	{
		return this.fileCheckPattern;
	}

	public void setFileCheckPattern(final String fileCheckPattern)
	{
		this.fileCheckPattern = fileCheckPattern;
	}

}
