/*
 * Uploads a file, together with a number and a password, as a multipart HTTP POST and reads back
 * an XML reply that lists errors. send keeps the status code and the response body in fields.
 * hasErrors and getErrorString then parse that stored body, so send or setResultText must run
 * before them. Each of these queries parses the body again into a new list.
 */
package de.fenrevia.eiv.client;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * posts a file using multipart post
 * 
 */
public class FilePoster
{
	private String	url;
	private int			statusCode;
	/**
	 * Raw body of the last response, or the text passed to setResultText; the error queries read
	 * only this field.
	 */
	private String	resultText;

	public FilePoster(String url)
	{
		this.url = url;
	}

	public void send(File file, String vnr, String passwd) throws FileNotFoundException, HttpException, IOException
	{
		HttpClient httpClient = new HttpClient();

		PostMethod filePost = new PostMethod(url);

		// Three parts in this order: text fields vnr and passwd, then the file under the name
		// myFile.
		Part[] parts = {new StringPart("vnr", vnr), new StringPart("passwd", passwd), new FilePart("myFile", file)};

		filePost.setRequestEntity(new MultipartRequestEntity(parts, filePost.getParams()));

		try
		{
			// executeMethod blocks until the reply arrives and returns the HTTP status; network
			// failures propagate to the caller and leave both fields unchanged.
			this.statusCode = httpClient.executeMethod(filePost);

			// The body is read while the connection is still held, because it is released in the
			// finally block.
			this.resultText = filePost.getResponseBodyAsString();
		}
		finally
		{
			// Runs on every path, including when executeMethod throws, so the connection is always
			// released.
			filePost.releaseConnection();
		}
	}

	protected int getStatusCode()
	{
		return statusCode;
	}

	protected boolean hasErrors() throws SAXException, ParserConfigurationException, IOException
	{
		// True when the reply holds at least one error element; a body that is not well-formed XML
		// throws instead.
		return !getErrors().isEmpty();
	}

	protected String getErrorString() throws SAXException, ParserConfigurationException, IOException
	{
		// Descriptions are joined with a newline between them and none at the end: two errors give
		// 'first', newline, 'second', and no errors give an empty string.
		StringBuffer buffer = new StringBuffer();

		for (Iterator<UploadError> it = getErrors().iterator(); it.hasNext();)
		{
			UploadError error = it.next();
			buffer.append(error.getDescription());
			if (it.hasNext())
			{
				buffer.append("\n");
			}
		}

		return buffer.toString();
	}

	@SuppressWarnings("unchecked")
	private List<UploadError> getErrors() throws SAXException, ParserConfigurationException, IOException
	{
		DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
		// the response comes from the network, so external entities are not resolved
		builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		builderFactory.setExpandEntityReferences(false);
		DocumentBuilder builder = builderFactory.newDocumentBuilder();
		Document doc = builder.parse(new InputSource(new StringReader(resultText)));

		List list = new LinkedList();

		NodeList errorNodes = doc.getElementsByTagName("error");

		for (int i = 0; i < errorNodes.getLength(); i++)
		{
			UploadError error = new UploadError();

			// The key is the text of the first key element inside this error.
			String key = ((Element) errorNodes.item(i)).getElementsByTagName("key").item(0).getFirstChild().getNodeValue();

			error.setKey(key);

			NodeList argsNode = ((Element) errorNodes.item(i)).getElementsByTagName("args");

			if (argsNode.getLength() != 0)
			{
				// Only the first args element is read; its arg descendants become arguments in
				// document order, each with surrounding whitespace trimmed.
				NodeList argNodes = ((Element) argsNode.item(0)).getElementsByTagName("arg");

				for (int j = 0; j < argNodes.getLength(); j++)
				{
					Node node = argNodes.item(j);
					if (node.getNodeType() == Node.ELEMENT_NODE)
					{
						String argument = ((Element) node).getTextContent().trim();

						error.addArgument(argument);
					}
				}
			}

			list.add(error);
		}

		return list;
	}

	/**
	 * Replaces the body that the error queries parse, without sending anything.
	 */
	protected void setResultText(String resultText)
	{
		this.resultText = resultText;
	}
}
