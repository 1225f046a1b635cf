package com.solrator.toolkit.util;

import com.solrator.toolkit.exceptions.UserFatalException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * An ini file: "[section]" lines, each followed by its "key=value" lines. Sections and lines keep
 * their order; blank lines and lines before the first section are dropped.
 */
public class IniFile {

    private Vector sectionNames = new Vector();
    private Hashtable sections = new Hashtable();

    public IniFile() {
    }

    /**
     * Reads an ini file, in ISO-8859-1.
     *
     * @exception UserFatalException if the stream cannot be read.
     */
    public IniFile(InputStream is) throws UserFatalException {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(is, "ISO-8859-1"));
            Vector section = null;
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                line = line.trim();
                if (line.startsWith("[") && line.endsWith("]")) {
                    section = getOrAddSection(line.substring(1, line.length() - 1));
                } else if (line.length() > 0 && section != null) {
                    section.addElement(line);
                }
            }
        } catch (IOException e) {
            throw new UserFatalException(e.getMessage());
        }
    }

    private Vector getOrAddSection(String name) {
        Vector section = (Vector)sections.get(name);
        if (section == null) {
            section = new Vector();
            sections.put(name, section);
            sectionNames.addElement(name);
        }
        return section;
    }

    /** Sets a key of a section, replacing its earlier value. */
    public void putString(String section, String key, String value) {
        Vector lines = getOrAddSection(section);
        for (int i = 0; i < lines.size(); i++) {
            if (((String)lines.elementAt(i)).startsWith(key + "=")) {
                lines.setElementAt(key + "=" + value, i);
                return;
            }
        }
        lines.addElement(key + "=" + value);
    }

    public Enumeration getSectionNames() {
        return sectionNames.elements();
    }

    /** The lines of a section, in order, or null when there is no such section. */
    public Vector getSection(String section) {
        return (Vector)sections.get(section);
    }

    /** Writes the file in ISO-8859-1; write errors are not reported. */
    public void writeStream(OutputStream os) {
        PrintWriter out = new PrintWriter(new java.io.OutputStreamWriter(os, java.nio.charset.StandardCharsets.ISO_8859_1));
        for (int i = 0; i < sectionNames.size(); i++) {
            String name = (String)sectionNames.elementAt(i);
            out.print("[" + name + "]\n");
            Vector lines = (Vector)sections.get(name);
            for (int j = 0; j < lines.size(); j++) {
                out.print(lines.elementAt(j) + "\n");
            }
        }
        out.flush();
    }
}
