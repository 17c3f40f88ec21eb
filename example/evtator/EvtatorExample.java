package evtator;

import java.io.File;
import java.util.Arrays;

import org.eclipse.jetty.servlet.ServletContextHandler;

/**
 * Example of the evtator library.
 * <pre>
 * EvtatorExample runtimes &lt;webapp folder&gt; &lt;jnlp version&gt; &lt;os&gt; &lt;arch&gt;
 * EvtatorExample cache &lt;cache folder&gt; &lt;jnlp file name&gt;
 * </pre>
 * The webapp folder holds downloads/jreFiles/runtimes.xml; a Jetty context
 * with that folder as resource base hands in the ServletContext.
 */
public class EvtatorExample {

    public static void main(String[] args) {
        if (args.length == 5 && args[0].equals("runtimes")) {
            ServletContextHandler context = new ServletContextHandler();
            context.setResourceBase(args[1]);
            RuntimeMapper mapper = new RuntimeMapper(context.getServletContext(), "/downloads/jreFiles/");
            String[][] details = mapper.getRuntimeDetails();
            for (int i = 0; i < details.length; i++) {
                System.out.println(Arrays.toString(details[i]));
            }
            String platform = mapper.findPlatfrom(args[2]);
            System.out.println("platform for " + args[2] + ": " + platform);
            RuntimeDownload download = mapper.findProduct(platform, args[2], args[3], args[4], true);
            System.out.println("download: " + (download == null ? null : download.getName()));
        } else if (args.length == 3 && args[0].equals("cache")) {
            WebstartCacheInspector inspector = new WebstartCacheInspector(new File(args[1]), args[2]);
            System.out.println("main class: " + inspector.getJnlpMainClass());
            System.out.println("jars: " + inspector.getJnlpResourceJars());
            System.out.println("properties: " + inspector.getJnlpProperties());
            System.out.println("arguments: " + inspector.getJnlpArguments());
        } else {
            System.err.println("usage: EvtatorExample runtimes <webapp folder> <jnlp version> <os> <arch>");
            System.err.println("       EvtatorExample cache <cache folder> <jnlp file name>");
        }
    }
}
