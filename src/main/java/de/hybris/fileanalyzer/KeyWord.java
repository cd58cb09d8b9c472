/*
 * Plain data holder for one keyword search rule, read through public fields.
 */
package de.hybris.fileanalyzer;

import java.util.List;

public class KeyWord {
    public String start;
    public String end;
    public int startDelta;
    public int endDelta;
    public int maxLines;
    public List<String> whitelistWords;
    public String label;
}
