/*
 * Stand-in for the EIV server that the program uploads to; the real server
 * cannot be had. A servlet on embedded Jetty 9.4 at <base-url> =
 * http://localhost:<port>/eiv/:
 *   GET  index.jsp      a plain upload form (VNR, password, file)
 *   POST javaUpload.do  multipart fields vnr, passwd and myFile; checks the
 *                       password, that the file is well-formed XML with root
 *                       "Veranstaltung" and that its VNR equals the field,
 *                       keeps an accepted file in the upload folder and answers
 *                       with an XML document of one <error> per problem found.
 * Signing in is not rebuilt: one password given at start stands in for it.
 * Start: EivServerStub <port> <password> <upload folder>
 */
package eivserver;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.servlet.MultipartConfigElement;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class EivServerStub extends HttpServlet
{
   private static final String FORM = "<html><head><meta charset=\"UTF-8\"><title>EIV-Upload</title></head><body>"
         + "<h1>EIV-Punktemeldung: Datei hochladen</h1>"
         + "<form action=\"javaUpload.do\" method=\"post\" enctype=\"multipart/form-data\">"
         + "<p>VNR: <input name=\"vnr\"></p><p>Passwort: <input type=\"password\" name=\"passwd\"></p>"
         + "<p>Datei: <input type=\"file\" name=\"myFile\"></p><p><input type=\"submit\" value=\"Hochladen\"></p>"
         + "</form></body></html>";

   private final String password;
   private final File uploadDir;

   public EivServerStub(String password, File uploadDir)
   {
      this.password = password;
      this.uploadDir = uploadDir;
   }

   /** starts the server on the given port (0: a free one) */
   public static Server start(int port, String password, File uploadDir) throws Exception
   {
      uploadDir.mkdirs();
      ServletContextHandler context = new ServletContextHandler();
      context.setContextPath("/eiv");
      ServletHolder holder = new ServletHolder(new EivServerStub(password, uploadDir));
      holder.getRegistration().setMultipartConfig(new MultipartConfigElement(System.getProperty("java.io.tmpdir")));
      context.addServlet(holder, "/*");
      Server server = new Server(port);
      server.setHandler(context);
      server.start();
      return server;
   }

   public static void main(String[] args) throws Exception
   {
      if (args.length < 3)
      {
         System.err.println("Aufruf: EivServerStub <port> <passwort> <ablageordner>");
         System.exit(1);
      }
      Server server = start(Integer.parseInt(args[0]), args[1], new File(args[2]));
      System.out.println("EIV-Server-Ersatz unter " + server.getURI() + "/");
      server.join();
   }

   protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException
   {
      if (!"/index.jsp".equals(request.getPathInfo()))
      {
         response.sendError(HttpServletResponse.SC_NOT_FOUND);
         return;
      }
      response.setContentType("text/html; charset=UTF-8");
      response.getWriter().write(FORM);
   }

   protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
   {
      if (!"/javaUpload.do".equals(request.getPathInfo()))
      {
         response.sendError(HttpServletResponse.SC_NOT_FOUND);
         return;
      }
      StringBuilder errors = new StringBuilder();
      Part file = request.getPart("myFile");
      if (!password.equals(request.getParameter("passwd")))
      {
         addError(errors, "error.passwd", null);
      }
      else if (file == null || file.getSubmittedFileName() == null || file.getSize() == 0)
      {
         addError(errors, "error.file.missing", null);
      }
      else
      {
         checkFile(file, request.getParameter("vnr"), errors);
         if (errors.length() == 0)
         {
            try (InputStream in = file.getInputStream())
            {
               Files.copy(in, new File(uploadDir, new File(file.getSubmittedFileName()).getName()).toPath(),
                     StandardCopyOption.REPLACE_EXISTING);
            }
         }
      }
      response.setContentType("text/xml; charset=UTF-8");
      response.getWriter().write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<errors>" + errors + "</errors>\n");
   }

   private void checkFile(Part file, String vnr, StringBuilder errors) throws IOException
   {
      Element root;
      try (InputStream in = file.getInputStream())
      {
         root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
      }
      catch (Exception e)
      {
         addError(errors, "error.file.xml", String.valueOf(e.getMessage()));
         return;
      }
      if (!"Veranstaltung".equals(root.getNodeName()))
      {
         addError(errors, "error.file.root", root.getNodeName());
         return;
      }
      NodeList vnrs = root.getElementsByTagName("VNR");
      String fileVnr = vnrs.getLength() == 0 ? "" : vnrs.item(0).getTextContent().trim();
      if (fileVnr.length() == 0)
      {
         addError(errors, "error.file.vnr", null);
      }
      else if (!fileVnr.equals(vnr == null ? null : vnr.trim()))
      {
         addError(errors, "error.vnr.mismatch", fileVnr);
      }
   }

   private static void addError(StringBuilder errors, String key, String arg)
   {
      errors.append("<error><key>").append(key).append("</key>");
      if (arg != null)
      {
         errors.append("<args><arg>").append(arg.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
               .append("</arg></args>");
      }
      errors.append("</error>");
   }
}
