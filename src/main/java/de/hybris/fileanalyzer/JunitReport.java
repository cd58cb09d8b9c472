/*
 * Writes the analyzer errors found in one log file as a JUnit-style XML test report. Callers must
 * call setErrors and setLogFile before saveJunitReport, because it reads both fields.
 * saveJunitReport builds a DOM tree with one failing testcase for each distinct keyword, or a
 * single passing testcase when the error list is empty. It then serialises the tree to the
 * destination file. Any failure while building or writing is logged rather than thrown.
 */
package de.hybris.fileanalyzer;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class JunitReport {
    private static final Logger LOG = LoggerFactory.getLogger(JunitReport.class);
    private File logFile;
    private List<FileAnalyzerError> errors;

    public void saveJunitReport(final File destination) {
        LOG.info("Saving report to {}", destination.getAbsolutePath());

        try {
            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

            Document document = docBuilder.newDocument();

            Node rootNode = document.createElement("testsuite");
            NamedNodeMap testSuiteAttribute = rootNode.getAttributes();
            Attr failures = document.createAttribute("failures");
            // Counts every individual error, not keyword groups, so 5 errors under 2 keywords give
            // failures="5" beside two testcase elements.
            failures.setValue(String.valueOf(errors.size()));
            testSuiteAttribute.setNamedItem(failures);

            Attr errorAttr = document.createAttribute("errors");
            errorAttr.setValue(String.valueOf(errors.size()));
            testSuiteAttribute.setNamedItem(errorAttr);

            Attr tests = document.createAttribute("tests");
            // The tests count is fixed at 1 whatever the number of testcase elements written.
            tests.setValue(String.valueOf(1));
            testSuiteAttribute.setNamedItem(tests);

            Attr name = document.createAttribute("name");
            name.setValue("FileAnalyzerTest");
            testSuiteAttribute.setNamedItem(name);

            // FilenameUtils.getName drops any directory part, so "/var/log/console.log" appears in
            // test names as "console.log".
            String cleanName = cleanFilename(logFile.getName());

            // one test case per keyword, collecting all its matches
            Map<String, List<FileAnalyzerError>> groupedErrors = new HashMap<>();
            // Groups errors by keyword; because this is a HashMap, the testcase elements come out
            // in no defined order.
            for(FileAnalyzerError fileAnalyzerError : errors) {
                String keyword = fileAnalyzerError.getKeyword();
                if (!groupedErrors.containsKey(keyword)) {
                    groupedErrors.put(keyword, new ArrayList<>());
                }
                groupedErrors.get(keyword).add(fileAnalyzerError);
            }

            for(var fileAnalyzerEntry: groupedErrors.entrySet()) {
                Node testCaseNode = document.createElement("testcase");
                NamedNodeMap testCaseNodeAttributes = testCaseNode.getAttributes();
                Attr testCaseName = document.createAttribute("name");
                // For example, keyword "ERROR" in "console.log" gives "Keyword 'ERROR' found in
                // file console.log".
                testCaseName.setValue("Keyword '" + fileAnalyzerEntry.getKey() + "' found in file " + cleanName);
                testCaseNodeAttributes.setNamedItem(testCaseName);

                Node failureNode = document.createElement("failure");
                NamedNodeMap failureNodeAttr = failureNode.getAttributes();
                Attr type = document.createAttribute("type");
                type.setValue("de.hybris.fileanalyzer.FileAnalyzerError");
                failureNodeAttr.setNamedItem(type);
                Attr message = document.createAttribute("message");
                StringBuffer buffer = new StringBuffer();
                for (FileAnalyzerError fileAnalyzerError : fileAnalyzerEntry.getValue()) {
                    // Removes the ESC control character, which XML 1.0 does not allow in text, and
                    // separates messages with a blank line.
                    buffer.append(fileAnalyzerError.getMessage().replace("\u001B", "") + "\n\n");
                }
                // The attribute carries only the count, e.g. "ERROR found 3 times!", while the
                // full message texts go into the CDATA body.
                message.setValue(fileAnalyzerEntry.getKey() + " found " + fileAnalyzerEntry.getValue().size() + " times!");
                failureNodeAttr.setNamedItem(message);
                CDATASection cdataSection = document.createCDATASection(buffer.toString());
                cdataSection.normalize();
                failureNode.appendChild(cdataSection);
                testCaseNode.appendChild(failureNode);
                rootNode.appendChild(testCaseNode);
            }

            // With no errors, a single testcase without a failure child is written so the suite
            // still has one passing entry.
            if (errors.size() == 0) {
                Node testCaseNode = document.createElement("testcase");
                NamedNodeMap testCaseNodeAttributes = testCaseNode.getAttributes();
                Attr testCaseName = document.createAttribute("name");
                testCaseName.setValue("No negative keywords found in file " + cleanName + "!");
                testCaseNodeAttributes.setNamedItem(testCaseName);
                rootNode.appendChild(testCaseNode);
            }

            document.appendChild(rootNode);

            // The default transformer applies no indentation, and FileWriter encodes with the
            // platform default charset.
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            try (FileWriter writer = new FileWriter(destination)) {
                StreamResult result = new StreamResult(writer);
                DOMSource source = new DOMSource(document);
                transformer.transform(source, result);
            }
        } catch (Exception e) {
            // Exceptions, including a NullPointerException from unset fields, end here, so the
            // caller gets no signal and the file may be absent or partial.
            LOG.error("Exception while saving FileAnalyzerJunitReport!", e);
        }
    }

    public void setLogFile(File logFile) {
        this.logFile = logFile;
    }

    public void setErrors(List<FileAnalyzerError> errors) {
        this.errors = errors;
    }

    private String cleanFilename(String filename) {
        return FilenameUtils.getName(filename);
    }
}
