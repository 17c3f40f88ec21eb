/*
 * Each test builds its input files in a fresh temporary folder through the write helper. The
 * mapper tests write one runtimes.xml of three platforms and five jre entries, serve it through a
 * Jetty servlet context, and check the download table and the platform and product lookups. The
 * inspector tests build a small Web Start cache and check what is read from its jnlp, and that a
 * cache without that jnlp is refused.
 */
package evtator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EvtatorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File write(String path, String content) throws Exception {
        File file = new File(tmp.getRoot(), path);
        // The test paths are nested, and Files.writeString fails when the parent folder does not
        // exist.
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), content);
        return file;
    }

    private RuntimeMapper mapper() throws Exception {
        write("web/downloads/jreFiles/runtimes.xml", "<runtimes>"
                + "<platform version=\"1.8\"><product version=\"1.8.0_202\" vendor=\"Oracle\">"
                + "<jre name=\"jre8-en.tar.gz\" os=\"Linux\" arch=\"amd64\" international=\"false\"/>"
                + "<jre name=\"jre8.tar.gz\" os=\"Linux\" arch=\"amd64\"/>"
                + "<jre name=\"jre8.exe\" os=\"Windows\" arch=\"x86\"/></product></platform>"
                + "<platform version=\"1.7\"><product version=\"1.7.0_80\" vendor=\"Oracle\">"
                + "<jre name=\"jre7.tar.gz\" os=\"Linux\" arch=\"amd64\"/></product></platform>"
                + "<platform version=\"11\"><product version=\"11.0.22\" vendor=\"Temurin\">"
                + "<jre name=\"jre11.tar.gz\" os=\"Linux\" arch=\"amd64\"/></product></platform>"
                + "</runtimes>");
        ServletContextHandler context = new ServletContextHandler();
        // The context serves files from the web folder, so the mapper's path /downloads/jreFiles/
        // resolves to the runtimes.xml written above.
        context.setResourceBase(new File(tmp.getRoot(), "web").getPath());
        return new RuntimeMapper(context.getServletContext(), "/downloads/jreFiles/");
    }

    @Test
    public void runtimeMapperListsTheDownloads() throws Exception {
        String[][] details = mapper().getRuntimeDetails();
        // The test expects one row per jre element, five in all, in document order. The columns
        // are platform, product version, vendor, os, arch, locale and file name. An entry with
        // international="false" gets en_US, and one without the attribute gets international.
        assertEquals(5, details.length);
        assertArrayEquals(new String[] {"1.8", "1.8.0_202", "Oracle", "Linux", "amd64", "en_US", "jre8-en.tar.gz"}, details[0]);
        assertEquals("international", details[1][5]);
        assertEquals("jre11.tar.gz", details[4][6]);
    }

    /** '+' takes the highest platform at or above, '*' the highest of that base, else the exact one */
    @Test
    public void runtimeMapperFindsPlatformAndProduct() throws Exception {
        RuntimeMapper mapper = mapper();
        // Of 1.8, 1.7 and 11, the highest at or above 1.7 is 11. No platform reaches 12, and a
        // plain 1.6 has no exact match.
        assertEquals("11", mapper.findPlatfrom("1.7+"));
        assertNull(mapper.findPlatfrom("12+"));
        assertEquals("1.8", mapper.findPlatfrom("1.8*"));
        assertEquals("1.7", mapper.findPlatfrom("1.7"));
        assertNull(mapper.findPlatfrom("1.6"));

        // The last argument picks between the two Linux amd64 files: true takes jre8.tar.gz, which
        // has no international attribute, and false takes jre8-en.tar.gz.
        assertEquals("jre8.tar.gz", mapper.findProduct("1.8", null, "Linux", "amd64", true).getName());
        assertEquals("jre8-en.tar.gz", mapper.findProduct("1.8", null, "Linux", "amd64", false).getName());
        assertNull(mapper.findProduct("1.8", null, "Linux", "arm64", true));
        // With no platform given, the product version alone selects, either exactly or in the '*'
        // form.
        assertEquals("jre7.tar.gz", mapper.findProduct(null, "1.7.0_80", "Linux", "amd64", true).getName());
        assertEquals("jre7.tar.gz", mapper.findProduct(null, "1.7*", "Linux", "amd64", true).getName());
    }

    @Test
    public void webstartCacheInspectorReadsTheJnlpOfTheCache() throws Exception {
        // Of the three jar hrefs, only app and util get a cached RM-prefixed file, so missing.jar
        // is expected to be left out of the jar map.
        write("cache/http/Dhost/P80/DMapp/AMapp.jnlp", "<jnlp><resources>"
                + "<jar href=\"lib/app.jar\"/><jar href=\"lib/util.jar\"/><jar href=\"lib/missing.jar\"/>"
                + "<property name=\"mode\" value=\"test\"/><property name=\"jnlpWrapper.main\" value=\"x\"/></resources>"
                + "<application-desc main-class=\"de.example.Main\">"
                + "<argument>-verbose</argument><argument>server=1</argument></application-desc></jnlp>");
        File jar = write("cache/http/Dhost/P80/DMapp/RMapp.jar", "");
        write("cache/http/Dhost/P80/DMapp/RMutil.jar", "");
        WebstartCacheInspector inspector = new WebstartCacheInspector(new File(tmp.getRoot(), "cache"), "AMapp");
        assertEquals("de.example.Main", inspector.getJnlpMainClass());
        Map jars = inspector.getJnlpResourceJars();
        assertEquals(2, jars.size());
        // The test expects the keys to be the bare file names of the hrefs and the values to be
        // the paths of the cached jars.
        assertEquals(jar.getPath(), jars.get("app.jar"));
        // The jnlpWrapper.main property is expected to be left out of the properties.
        assertEquals(Map.of("mode", "test"), inspector.getJnlpProperties());
        assertEquals(Arrays.asList("-verbose", "server=1"), inspector.getJnlpArguments());
    }

    @Test(expected = UnsupportedOperationException.class)
    public void webstartCacheInspectorNeedsTheJnlp() throws Exception {
        // A jar is present but no AMapp.jnlp, so the constructor is expected to throw.
        write("cache/RMapp.jar", "");
        new WebstartCacheInspector(new File(tmp.getRoot(), "cache"), "AMapp");
    }
}
