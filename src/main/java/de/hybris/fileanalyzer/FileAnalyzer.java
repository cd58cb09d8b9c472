/*
 * Scans a text file for each negative keyword of a Configuration and records each hit whose line
 * contains none of the keyword's whitelist words as a FileAnalyzerError with surrounding lines.
 * analyzeFile opens the file once per keyword, and searchNextNegative advances that shared reader
 * to the next hit. readLogPart then opens the file separately to copy the context around the hit.
 * Disable and enable markers in the file suspend matching for a bounded number of lines. Errors
 * accumulate across calls on one instance and can be written as HTML, a status properties file or
 * a JUnit report.
 */
package de.hybris.fileanalyzer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileAnalyzer
{

	private static final Logger LOG = LoggerFactory.getLogger(FileAnalyzer.class);

	private static final String EXCEPTION_OCCURRED = "An exception occurred";

	private static final Pattern SPLIT_PATTERN = Pattern.compile("###");

	/**
	 * 1-based number of the line last read by the shared reader; readLogPart treats it as the hit
	 * line.
	 */
	private int actualLine = 0;

	/**
	 * Set together with actualMaxLines each time a disable marker is read; neither is reset
	 * between keyword passes.
	 */
	private int lastDisableLine = 0;

	private int actualMaxLines = 0;

	private boolean disabled = false;

	/**
	 * Never cleared, so it grows with every analyzeFile call on this instance.
	 */
	private final List<FileAnalyzerError> errorList = new LinkedList<>();

	private static final int DEFAULT_MAX_LINES = 200;

	private BufferedReader bufferedReader = null;

	private Configuration configuration;

	private File logFile;

	/**
	 * Analyze the file with the set configuration, or with the standard configuration file if none is set.
	 */
	public boolean analyzeFile(final File logFile)
	{
		// The default configuration is loaded afresh on each call and is not stored in the
		// configuration field.
		if (this.configuration == null)
		{
			LOG.debug("configuration is null, loading default configuration...");
			return analyzeFile(logFile,
					new Configuration(this.getClass().getResourceAsStream("/configurations/standard.properties")));
		}

		return analyzeFile(logFile, this.configuration);
	}

	public boolean analyzeFile(final File logFile, final Configuration configuration)
	{
		this.logFile = logFile;
		FileReader fileReader = null;

		// Each keyword gets its own reader and a full pass over the file, so a file checked for
		// three keywords is read at least three times, and all hits for the first keyword are
		// listed before those of the second.
		for (final KeyWord keyword : configuration.getKeywords(Constants.NEGATIVE))
		{
			try
			{
				fileReader = new FileReader(logFile);
			}
			catch (final FileNotFoundException e)
			{
				LOG.error(EXCEPTION_OCCURRED, e);
				return false;
			}

			try
			{
				this.bufferedReader = new BufferedReader(fileReader);
			}
			catch (final NullPointerException e)
			{
				LOG.error(EXCEPTION_OCCURRED, e);
				return false;
			}

			// Line count and disable state restart for each pass, so markers are evaluated again
			// from the top of the file.
			this.actualLine = 0;
			this.disabled = false;
			while (searchNextNegative(keyword) != -1)
			{
				// readLogPart uses its own reader and leaves actualLine unchanged, so the line
				// number recorded here is still the hit line.
				this.errorList.add(new FileAnalyzerError(keyword.start, readLogPart(keyword, logFile), this.actualLine));
			}

			try
			{
				this.bufferedReader.close();
			}
			catch (final IOException e)
			{
				LOG.error(EXCEPTION_OCCURRED, e);
			}
		}

		return true;
	}

	/**
	 * Returns the number of the next line that contains keyword.start and none of its whitelist
	 * words, or -1 at end of file or on a read error. The reader stays just after the hit, so the
	 * next call continues from there.
	 */
	private int searchNextNegative(final KeyWord keyword)
	{
		try
		{
			String nextLine = null;
			while ((nextLine = this.bufferedReader.readLine()) != null)
			{
				this.actualLine++;

				// The disable marker is handled before the enable check, so a line holding both
				// markers ends up enabled.
				setMaxLinesForDisabledFileAnalyzer(nextLine);

				if (nextLine.indexOf(Constants.ENABLE_FILEANALYZER) != -1)
				{
					this.disabled = false;
				}

				if (this.disabled && this.actualLine - this.lastDisableLine > this.actualMaxLines)
				{
					this.disabled = false;
				}

				// Keyword and whitelist matching are plain, case-sensitive substring tests.
				if (!this.disabled && nextLine.indexOf(keyword.start) != -1)
				{

					boolean white = false;
					for (final String whiteListWord : keyword.whitelistWords)
					{
						if (nextLine.indexOf(whiteListWord) != -1)
						{
							white = true;
							break;
						}
					}

					if (!white)
					{
						return this.actualLine;
					}
				}
			}
		}
		catch (final IOException e)
		{
			LOG.error(EXCEPTION_OCCURRED, e);
		}

		return -1;
	}

	private void setMaxLinesForDisabledFileAnalyzer(final String nextLine)
	{

		// A later disable marker restarts the window from its own line.
		if (nextLine.contains(Constants.DISABLE_FILEANALYZER))
		{
			this.lastDisableLine = this.actualLine;
			this.disabled = true;

			// "### DISABLE FILEANALYZER ###maxLines=50" splits into "", " DISABLE FILEANALYZER "
			// and "maxLines=50". Spaces around the number are allowed; when the text after "=" is
			// no integer, the marker counts as malformed.
			final String[] disableStringArray = SPLIT_PATTERN.split(nextLine);

			final int disableFileAnalyzerStringArrayLength = 3;
			final int maxLinesIndex = 2;

			// A bare marker with nothing after its last ### yields only two parts, because
			// Pattern.split drops trailing empty strings, so it falls back to 200 lines; text
			// before the first ### still gives three parts and is accepted.
			if (disableStringArray.length == disableFileAnalyzerStringArrayLength && disableStringArray[maxLinesIndex].contains("="))
			{
				// The limit -1 keeps a trailing empty part, so "maxLines=" parses "" and falls
				// back to the default. The text before "=" is not checked, and in "maxLines=5=6"
				// only "5" is used.
				final String[] maxLinesArray = disableStringArray[maxLinesIndex].split("=", -1);
				try
				{
					this.actualMaxLines = Integer.parseInt(maxLinesArray[1].trim());
				}
				catch (final NumberFormatException e)
				{
					LOG.error("Disable string is malformed. FileAnalyzer will be disabled with maxLines={}", DEFAULT_MAX_LINES);
					this.actualMaxLines = DEFAULT_MAX_LINES;
				}
			}
			else
			{
				LOG.error("Disable string is malformed. FileAnalyzer will be disabled with maxLines={}", DEFAULT_MAX_LINES);
				this.actualMaxLines = DEFAULT_MAX_LINES;
			}
		}
	}

	private String readLogPart(final KeyWord keyword, final File logFile)
	{
		int lineFrom = this.actualLine + keyword.startDelta - 1;
		if (lineFrom < 0)
		{
			lineFrom = 0;
		}

		BufferedReader bufferedReader = null;
		FileReader fileReader = null;
		final StringBuilder stringBuilder = new StringBuilder();
		try
		{
			fileReader = new FileReader(logFile);
		}
		catch (final FileNotFoundException e)
		{
			LOG.error(EXCEPTION_OCCURRED, e);
			return null;
		}

		bufferedReader = new BufferedReader(fileReader);

		try
		{
			for (int i = 0; i < lineFrom; i++)
			{
				bufferedReader.readLine();
			}
			// End of file can stop the loop early, so fewer than maxLines lines may appear.
			for (int i = 0; i < keyword.maxLines; i++)
			{
				final String line = bufferedReader.readLine();
				if (line == null)
				{
					break;
				}
				stringBuilder.append((lineFrom + i + 1) + ": " + line + "\n");
				// When the output starts at or before the matched line, i == actualLine - 1 - lineFrom
				// is that line, so the end word stops output only on a later line.
				if (i > Math.abs(this.actualLine - 1 - lineFrom) && keyword.end != null && !keyword.end.isEmpty())
				{
					if (line.indexOf(keyword.end) != -1)
					{
						break;
					}
				}
			}
		}
		catch (final IOException e)
		{
			LOG.error(EXCEPTION_OCCURRED, e);
			return null;
		}

		try
		{
			bufferedReader.close();
			fileReader.close();
		}
		catch (final IOException e)
		{
			LOG.error(EXCEPTION_OCCURRED, e);
		}

		return stringBuilder.toString();
	}

	public int getErrorCount()
	{
		return this.errorList.size();
	}

	public List<FileAnalyzerError> getErrorList()
	{
		// The live list is returned, so callers see later additions; FileAnalyzerTestCase relies
		// on this to slice out each file's errors.
		return this.errorList;
	}

	public String getErrorListAsHtml()
	{
		final StringBuilder errors = new StringBuilder();
		for (final FileAnalyzerError logFileAnalyzerError : this.errorList)
		{
			errors.append(logFileAnalyzerError.toHtml() + "<br/><hr size=1>");
		}
		return errors.toString();
	}

	/**
	 * Saving a property containing test status in given file.
	 */
	public void saveProperty(final String propertyName, final File propertyFile)
	{
		try
		{
			final int errors = getErrorCount();
			final String status = errors == 0 ? "success" : "failed";

			if (!propertyFile.exists())
			{
				propertyFile.createNewFile();
			}

			final FileWriter fstream = new FileWriter(propertyFile, true);
			final BufferedWriter out = new BufferedWriter(fstream);
			out.write(propertyName + ".status=" + status + "\n");
			out.write(propertyName + ".errors=" + errors + "\n");
			out.close();
			fstream.close();
		}
		catch (final IOException e)
		{
			LOG.error(EXCEPTION_OCCURRED, e);
		}
	}

	public void saveJunitReport(final File destination)
	{
		final JunitReport fileAnalyzerJunitReport = new JunitReport();
		fileAnalyzerJunitReport.setErrors(this.errorList);
		// logFile is the file given to the most recent analyzeFile call, while the errors cover
		// every call so far.
		fileAnalyzerJunitReport.setLogFile(this.logFile);
		fileAnalyzerJunitReport.saveJunitReport(destination);
	}

	public void setConfiguration(final Configuration configuration)
	{
		// Until this is set, analyzeFile(File) loads the standard configuration on each call.
		this.configuration = configuration;
	}
}
