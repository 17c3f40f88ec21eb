package evtator;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Maintains details of the available JRE runtime downloads it loads in from XML config
 * and provides methods to lookup up a particular JRE if it exits.
 */

public class RuntimeMapper {

    /** holds the list of available runtimes and downloads */
    protected Map runtimeLookup = Collections.EMPTY_MAP;
    /** holds the list of java platforms for version matching */
    protected List runtimePlatforms = Collections.EMPTY_LIST;
    
    protected String downloadPath = "downloads/jreFiles/";
    
    private final String CONFIGFILE = "runtimes.xml";

    /**
     * Keeps the empty default collections, so every lookup returns null until loadRuntimesConfig
     * is called.
     */
    public RuntimeMapper() {
        super();
    }
    
    public RuntimeMapper(ServletContext context, String downloadPath) {
        super();
        this.downloadPath = downloadPath;
        loadRuntimesConfig(context);
    }

    /**
     * Loads in the platform version config file details from the XML file.
     * @param context the ServletContext
     */
    protected synchronized void loadRuntimesConfig(ServletContext context) {
        Map lookup = new HashMap();
        List platforms = new ArrayList();
        try {
            SAXBuilder saxBuilder = new SAXBuilder();
            // downloadPath is joined directly to the file name, so it must end with a separator,
            // as the default does.
            InputStream in = context.getResourceAsStream(downloadPath + CONFIGFILE);
            if (in!=null) {
                Document rtDoc = saxBuilder.build(new BufferedInputStream(in));
                Element root = rtDoc.getRootElement();
                List platformElements = root.getChildren("platform");
                for (Iterator i = platformElements.iterator(); i.hasNext();) {
                    Element element = (Element)i.next();
                    String platformVersion = element.getAttributeValue("version");
                    List downloads = new ArrayList();
                    List products = element.getChildren("product");
                    for (Iterator ii = products.iterator(); ii.hasNext();) {
                        Element productElement = (Element)ii.next();
                        String productVersion = productElement.getAttributeValue("version");
                        String vendor = productElement.getAttributeValue("vendor");
                        List jres = productElement.getChildren("jre");
                        for (Iterator jresIt = jres.iterator(); jresIt.hasNext();) {
                            Element jreElement = (Element)jresIt.next();
                            String name = jreElement.getAttributeValue("name");
                            String os = jreElement.getAttributeValue("os");
                            String arch = jreElement.getAttributeValue("arch");
                            String international = jreElement.getAttributeValue("international");
                            // Any value other than "true", in any case, marks the JRE as not
                            // international.
                            if (international == null) { // default to true if not provided in XML
                                international = "true";
                            }
                            downloads.add(new RuntimeDownload(name, platformVersion, productVersion, os, arch,
                                    vendor, international.equalsIgnoreCase("true")));
                        }                                                
                    }
                    // Platforms with no jre entries are skipped, so every list in runtimeLookup is
                    // non-empty. runtimePlatforms keeps the config file order.
                    if (downloads.size() > 0) {
                        platforms.add(platformVersion);
                        lookup.put(platformVersion, downloads);
                    }
                }
                // The collections are built locally and swapped in only when complete. A failed
                // parse therefore leaves the previous lookup in place, which on first load is the
                // empty defaults.
                this.runtimeLookup = lookup;
                this.runtimePlatforms = platforms;
            } else {
                // This is caught just below, so a missing file is only logged and the current
                // lookup is kept.
                throw new Exception("Missing configuration file:"+CONFIGFILE);
            }
            
        } catch (JDOMException je) {
            je.printStackTrace(System.err);
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    /**
     * Determine particular java platform version default based on a
     * given platform version number.
     * 
     * @param platformVersion JNLP platform version to match
     * @return string representation of the java platform version that
     * will be supplied.
     */
    protected String findPlatfrom(String platformVersion) {
        
        // Keys are compared as doubles, so each configured platform version must parse as one.
        // indexOf greater than 0 means a leading '+' or '*' is not read as a range. For example,
        // "1.5+" picks 1.6 over 1.5 when both are configured.
        if (platformVersion.indexOf('+')>0) {
            // find highest version platform greater or equal to the specified minimum
            double version = Double.valueOf(platformVersion.substring(0, platformVersion.indexOf('+'))).doubleValue();
            String bestMatch = null;
            for (Iterator i = runtimeLookup.keySet().iterator(); i.hasNext();) {
                String platform = (String)i.next();
                double doubleVal = Double.valueOf(platform).doubleValue();
                if (doubleVal >= version) {
                    if (bestMatch != null) {
                        if (doubleVal > Double.valueOf(bestMatch).doubleValue()) {
                            bestMatch = platform;
                        }
                    } else {
                        bestMatch = platform;
                    }
                }
            }
            return bestMatch;
            
        } else if (platformVersion.indexOf('*')>0) {
            // find highest version matching the base version supplied
            String version = platformVersion.substring(0, platformVersion.indexOf('*'));
            // '*' is a plain string prefix match, so "1.4*" matches key "1.4". The highest
            // matching key by numeric value wins.
            String bestMatch = null;
            for (Iterator i = runtimeLookup.keySet().iterator(); i.hasNext();) {
                String platform = (String)i.next();
                if (platform.startsWith(version)) {
                    if (bestMatch != null) {
                        if (Double.valueOf(platform).doubleValue() > Double.valueOf(bestMatch).doubleValue()) {
                            bestMatch = platform;
                        }
                    } else {
                        bestMatch = platform;
                    }
                }
            }
            return bestMatch;
            
        } else if (runtimeLookup.containsKey(platformVersion)) {
            // return the exact match
            return platformVersion;
        }
        // else no matching platform version
        return null;
    }
    
    /**
     * Determine best match JRE for the given parameters.
     * 
     * @param platformVersion resolved java platform version, or null to match on product version
     * @param numericVersion product version to match when no platform version is given
     * @param os host operating system
     * @param arch host architecture
     * @param international supports international distribution of JRE
     * @return RuntimeDownload representing download
     */
    protected RuntimeDownload findProduct(String platformVersion, String numericVersion, String os, String arch, boolean international) {
        RuntimeDownload returnVal = null;
        if (platformVersion != null) {
            List downloads = (List)runtimeLookup.get(platformVersion);
            // Expects platformVersion to be a key of runtimeLookup, as findPlatfrom returns. The
            // last os/arch match is kept, and the loop stops early only when the international
            // flag also agrees.
            for (Iterator i = downloads.iterator(); i.hasNext();) {
                RuntimeDownload runtime = (RuntimeDownload)i.next();
                if (os.equals(runtime.getOs()) &&
                        arch.equals(runtime.getArch())) {
                    // keep the os/arch match as a fallback if no international match is found
                    returnVal = runtime;
                    if (international == runtime.isInternational()) {
                        // perfect match
                        break;
                    }
                }
            }
        } else {
            // j is -1 when neither wildcard is present. For "1.4.2+", j is 5 and matchVersion
            // becomes "1.4.2". Both '+' and '*' then act as a product version prefix, not a
            // minimum.
            int j = Math.max(numericVersion.indexOf('*'),numericVersion.indexOf('+'));
            String matchVersion = numericVersion;
            if (j>0) {
                matchVersion = numericVersion.substring(0,j);
            }
            
            // Platforms are searched in config file order. The labelled break ends both loops at
            // the first os/arch/version match whose international flag also agrees; otherwise the
            // last os/arch/version match seen is returned.
            search: for (Iterator ii = runtimePlatforms.iterator(); ii.hasNext();) {
                String version = (String)ii.next();
                List downloads = (List)runtimeLookup.get(version);
                for (Iterator i = downloads.iterator(); i.hasNext();) {
                    RuntimeDownload runtime = (RuntimeDownload)i.next();
                    if (os.equals(runtime.getOs()) &&
                            arch.equals(runtime.getArch())) {
                        if (j==-1) {
                            if (runtime.getProductVersion().equalsIgnoreCase(numericVersion)) {
                                returnVal = runtime;
                                if (international == runtime.isInternational()) {
                                    // perfect match
                                    break search;
                                }
                            }
                        } else {
                            if (runtime.getProductVersion().startsWith(matchVersion)) {
                                returnVal = runtime;
                                if (international == runtime.isInternational()) {
                                    // perfect match
                                    break search;
                                }
                            }
                        }
                    }
                }
            }
        }
        
        return returnVal;
    }

    /**
     * Extract specific details about currently supported runtime downloads.
     */
    public String[][] getRuntimeDetails() {
        // Rows follow the config order of platforms and then of jres. The columns are platform
        // version, product version, vendor, os, arch, locale label and file name.
        List rows = new ArrayList();
        for (Iterator i = runtimePlatforms.iterator(); i.hasNext();) {
            String key = (String)i.next();
            List downloads = (List)runtimeLookup.get(key);
            for (int j=0, size=downloads.size(); j < size; j++) {
                RuntimeDownload runtime = (RuntimeDownload)downloads.get(j);
                String[] row = new String[7];
                row[0] = runtime.getPlatformVersion();
                row[1] = runtime.getProductVersion();
                row[2] = runtime.getVendor();
                row[3] = runtime.getOs();
                row[4] = runtime.getArch();
                row[5] = runtime.isInternational() ? "international" : "en_US";
                row[6] = runtime.getName();
                rows.add(row);
            }
        }                        
        String[][] details = new String[rows.size()][7];
        for (int k=0, size=rows.size(); k < size; k++) {
            details[k] = (String[])rows.get(k);
        }
        return details;
    }
    
    /**
     * @return Returns the downloadPath.
     */
    public String getDownloadPath() {
        return downloadPath;
    }
}
