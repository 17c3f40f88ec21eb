/*
 * Scans a Web Start cache directory tree for one application's JNLP launch file and its cached jar
 * and zip files, then reads that JNLP to collect the cached paths of its jars, its properties,
 * arguments and main class. The constructor fixes the order: buildResourceMap walks the tree and
 * fills cacheResourceMap first, and only then can parseJnlpLaunchFile look each jar href up in
 * that map. Construction throws UnsupportedOperationException when no launch file is found or it
 * cannot be read, and the getters hand out unmodifiable views of the collected state.
 */
package evtator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nanoxml.XMLElement;

/**
 * Inspects a web start cache directory to determine the jars, properties
 * and arguments used by an application's jnlp launch file.
 */

public class WebstartCacheInspector {

    /**
     * Keys are cache file names with the "RM" prefix cut off, so "RMapp.jar" is stored as
     * "app.jar" with its full path as the value.
     */
    private Map cacheResourceMap = new HashMap();
    /**
     * Holds only the jars that the JNLP names and that were also found in the cache, keyed by bare
     * file name.
     */
    private Map jnlpResourceJars = new HashMap();
    private Map jnlpProperties = new HashMap();
    private List jnlpArguments = new ArrayList();
    private String jnlpMainClass;
    private String jnlpFilename;
    private File jnlpFile;

    /**
     * Cache file name prefixes; only the jar prefix is used by the code below.
     */
    private static final String JWS_JAR_PREFIX = "RM";
    private static final String JWS_JNLP_PREFIX = "AM";
    private static final String JWS_EXTENSION_PREFIX = "EM";


    public WebstartCacheInspector(File cacheDir, String jnlpFilename) {
        this.jnlpFilename = jnlpFilename;
        this.jnlpFile = buildResourceMap(cacheDir);
        if (jnlpFile != null) {
            parseJnlpLaunchFile(jnlpFile);
        } else {
            throw new UnsupportedOperationException("Couldnt locate application jnlp definition.");
        }
    }

    /**
     * Keeps the text after the last '/', so "lib/app.jar" gives "app.jar"; a null path gives an
     * empty string.
     */
    private String getFilename(String fullPath) {
        if (fullPath == null) {
            return "";
        } else {
            int index = fullPath.lastIndexOf("/");
            if (index> -1 && index < fullPath.length()) {
                fullPath = fullPath.substring(index+1);
            }
        }
        return fullPath;
    }

    /**
     * Depth-first walk that fills cacheResourceMap as a side effect; if several files match, the
     * one found last in listing order is returned, whether it sits in this folder or in a
     * subfolder.
     */
    protected File buildResourceMap(File cacheDir) {
        File jnlpFile = null;
        File[] dirContent = cacheDir.listFiles();
        if (dirContent == null) {
            return null; // not a readable folder: no jnlp file found in it
        }
        for (int i=0, length=dirContent.length; i < length; i++) {
            if (dirContent[i].isDirectory()) {
                File found = buildResourceMap(dirContent[i]);
                if (found != null) {
                    jnlpFile = found;
                }
            } else {
                String filename = dirContent[i].getName();
                // The match is on the name prefix only, so any file whose name begins with the
                // application name counts.
                if (filename.startsWith(jnlpFilename)) {
                    // found the application jnlp launch file
                    jnlpFile = dirContent[i];
                } else {
                    String lowerValue = filename.toLowerCase();
                    // The prefix check is case-sensitive while the extension check ignores case.
                    if (filename.startsWith(JWS_JAR_PREFIX) && (lowerValue.endsWith(".jar") || lowerValue.endsWith(".zip"))) {
                        cacheResourceMap.put(filename.substring(JWS_JAR_PREFIX.length()), dirContent[i].getPath());
                    }
                }
            }
        }
        return jnlpFile;
    }

    /**
     * Only direct resources and application-desc children of the root are read; jars that are
     * absent from the cache are dropped without notice.
     */
    protected void parseJnlpLaunchFile(File jnlpFile) {
        XMLElement xmlTree = new XMLElement();
        try (BufferedReader reader = new BufferedReader(new FileReader(jnlpFile))) {
            xmlTree.parseFromReader(reader);
            for (Enumeration jnlpNodes = xmlTree.enumerateChildren(); jnlpNodes.hasMoreElements();) {
                XMLElement jnlpNode = (XMLElement)jnlpNodes.nextElement();
                if (jnlpNode.getName().equals("resources")) {
                    // look for jar and properties tags
                    for (Enumeration resourceNodes = jnlpNode.enumerateChildren(); resourceNodes.hasMoreElements();) {
                        XMLElement resourceNode = (XMLElement)resourceNodes.nextElement();
                        if (resourceNode.getName().equals("jar")) {
                            String jarHref = getFilename((String)resourceNode.getAttribute("href"));
                            String cacheEntry = (String)cacheResourceMap.get(jarHref);
                            if (cacheEntry != null) {
                                jnlpResourceJars.put(jarHref, cacheEntry);
                            }
                        } else if (resourceNode.getName().equals("property")) {
                            String propertyName = (String)resourceNode.getAttribute("name");
                            // Properties prefixed "jnlpWrapper." are skipped, as are properties
                            // that have no value attribute.
                            if (propertyName!=null && !propertyName.startsWith("jnlpWrapper.")) {
                                String value = (String)resourceNode.getAttribute("value");
                                if (value != null) {
                                    this.jnlpProperties.put(propertyName, value);
                                }
                            }
                        } else if (resourceNode.getName().equals("nativelib")) {
                            // ignore
                        } else if (resourceNode.getName().equals("extension")) {
                            // ignore
                        }
                    }
                } else if (jnlpNode.getName().equals("application-desc")) {
                    // grab the wrapper class name used as main class
                    jnlpMainClass = (String)jnlpNode.getAttribute("main-class");
                    for (Enumeration argumentNodes = jnlpNode.enumerateChildren(); argumentNodes.hasMoreElements();) {
                        XMLElement argNode = (XMLElement)argumentNodes.nextElement();
                        if (argNode.getName().equals("argument")) {
                            jnlpArguments.add(argNode.getContent());
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any read or parse failure is rethrown unchecked, so the constructor fails instead of
            // returning a half-filled inspector.
            e.printStackTrace(System.err);
            throw new UnsupportedOperationException("Couldnt read application jnlp definition: " + e.getMessage());
        }
    }

    public String getJnlpMainClass() {
        return jnlpMainClass;
    }

    /**
     * Each getter returns a read-only view backed by the field, not a copy.
     */
    public Map getJnlpResourceJars() {
        return Collections.unmodifiableMap(jnlpResourceJars);
    }

    public Map getJnlpProperties() {
        return Collections.unmodifiableMap(jnlpProperties);
    }

    public List getJnlpArguments() {
        return Collections.unmodifiableList(jnlpArguments);
    }
}
