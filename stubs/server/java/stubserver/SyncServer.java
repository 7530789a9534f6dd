/*
 * A small working stand-in for the app's sync server, written from the app's callers
 * (SyncBase, Sync): SOAP 1.1 over HTTP on 127.0.0.1 with the app's encryption.
 *
 * - Login(arg0): arg0 = Base64(RSA-public("treeDes;generatedId;username;password")); the answer
 *   is Base64(RSA-private(DESede(treeDes, "sessionId;generatedId;subscriberId;userId;ROLE;lang")))
 *   for a user of the store's "users" table; wrong credentials give a SOAP fault.
 * - Every other call: arg0 = session id, arg1 = 2, arg2.. = Base64(DESede(treeDes, Java
 *   serialisation of an argument)); the answer is INVALID_SESSION for an unknown session, or
 *   Base64(DESede(treeDes, Java serialisation of the result)); a failure answers a tables.Error.
 *   InsertLogedIn, DeleteLogedIn, Logout, HasAvaibleVersion and GetAvaibleVersion are answered
 *   here, the rest by SyncMethods.call.
 * - GET /IndexWeb/resources/outer_res_<projectId>.zip answers SyncMethods.resourceZip.
 *
 * The private key is read from PRIVATE_KEY, relative to the working directory.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import geox.geoindex.utils.Cryption;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import tables.LogedIn;

public class SyncServer {

	public static final String PRIVATE_KEY = "stubs/server/auth_private.key";

	private static final String SOAP_PATH = "/SyncWebService/WebServiceProceduresPort";
	private static final String RESOURCE_PATH = "/IndexWeb/resources/";
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
	private static final String NAMESPACE = "http://procedure/";
	private static final Pattern RESOURCE_NAME = Pattern.compile("outer_res_(-?\\d+)\\.zip");

	private static class Session {
		final String treeDes;
		final int userId;

		Session(String treeDes, int userId)
		{
			this.treeDes = treeDes;
			this.userId = userId;
		}
	}

	private final Store store;
	/** Sends the resource zips chunked, without a Content-Length, as a streaming server does. */
	public boolean chunkedResources = false;
	private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
	private RSAPrivateKey privateKey;
	private HttpServer server;
	private ExecutorService executor;

	public SyncServer(Store store)
	{
		this.store = store;
	}

	/** Binds 127.0.0.1 on a free port and returns the port. */
	public int start() throws IOException
	{
		try
		{
			privateKey = (RSAPrivateKey) KeyFactory.getInstance("RSA").generatePrivate(
					new PKCS8EncodedKeySpec(Files.readAllBytes(Paths.get(PRIVATE_KEY))));
		}
		catch (GeneralSecurityException e)
		{
			throw new IOException("Cannot read " + PRIVATE_KEY, e);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext(SOAP_PATH, this::handleSoap);
		server.createContext(RESOURCE_PATH, this::handleResource);
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop()
	{
		server.stop(0);
		executor.shutdownNow();
	}

	public String soapUrl()
	{
		return "http://127.0.0.1:" + server.getAddress().getPort() + SOAP_PATH + "?WSDL";
	}

	public String resourceUrl()
	{
		return "http://127.0.0.1:" + server.getAddress().getPort() + RESOURCE_PATH + "outer_res_";
	}

	public Store getStore()
	{
		return store;
	}

	private void handleSoap(HttpExchange exchange) throws IOException
	{
		String method = null;
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Document document = factory.newDocumentBuilder().parse(exchange.getRequestBody());
			Element body = firstChild(document.getDocumentElement(), ENV, "Body");
			Element request = firstChild(body, null, null);
			method = request.getLocalName();
			List<String> params = new ArrayList<String>();
			for (Node node = request.getFirstChild(); node != null; node = node.getNextSibling())
			{
				if (node instanceof Element && node.getLocalName().startsWith("arg"))
				{
					int index = Integer.parseInt(node.getLocalName().substring(3));
					while (params.size() <= index)
						params.add(null);
					Element param = (Element) node;
					boolean nil = "true".equals(param.getAttributeNS(XSI, "nil")) || "true".equals(param.getAttributeNS(XSI, "null"));
					params.set(index, nil ? null : param.getTextContent());
				}
			}
			String answer = "Login".equals(method) ? login(params.get(0)) : answer(method, params);
			sendXml(exchange, 200, "<ns2:" + method + "Response xmlns:ns2=\"" + NAMESPACE + "\"><return>" + escape(answer) + "</return></ns2:" + method + "Response>");
		}
		catch (Exception e)
		{
			System.err.println("stubserver: " + method + ": " + e);
			sendXml(exchange, 500, "<S:Fault><faultcode>S:Server</faultcode><faultstring>" + escape(String.valueOf(e.getMessage())) + "</faultstring></S:Fault>");
		}
	}

	private String login(String param) throws GeneralSecurityException
	{
		String[] fields = new String(rsa(Cipher.DECRYPT_MODE, Base64.getMimeDecoder().decode(param)), StandardCharsets.UTF_8).split(";", 4);
		String treeDes = fields[0];
		Map<String, String> user = store.find("users", "username", fields[2]);
		if (user == null || !fields[3].equals(user.get("password")))
			throw new GeneralSecurityException("Invalid username or password");
		String sessionId = UUID.randomUUID().toString().replace("-", "");
		sessions.put(sessionId, new Session(treeDes, Integer.parseInt(user.get("id"))));
		String reply = sessionId + ";" + fields[1] + ";" + user.get("subscriber_id") + ";" + user.get("id") + ";" + user.get("role") + ";" + user.get("lang");
		byte[] inner = Cryption.EncryptData(reply.getBytes(StandardCharsets.UTF_8), 2, treeDes, null, 0);
		return Base64.getEncoder().encodeToString(rsa(Cipher.ENCRYPT_MODE, inner));
	}

	private String answer(String method, List<String> params) throws IOException
	{
		String sessionId = params.isEmpty() ? null : params.get(0);
		Session session = sessionId == null ? null : sessions.get(sessionId);
		if (session == null)
			return "INVALID_SESSION";
		byte[] result;
		try
		{
			List<Object> args = new ArrayList<Object>();
			for (int i = 2; i < params.size(); i++)
			{
				byte[] data = Cryption.DecryptData(Base64.getMimeDecoder().decode(params.get(i)), 2, session.treeDes, null, 0);
				args.add(new ObjectInputStream(new ByteArrayInputStream(data)).readObject());
			}
			result = serialise(call(method, args, sessionId, session));
		}
		catch (Exception e)
		{
			System.err.println("stubserver: " + method + " failed");
			e.printStackTrace();
			tables.Error error = new tables.Error();
			error.setType(e.getClass().getName());
			error.setDesc(String.valueOf(e.getMessage()));
			result = serialise(error);
		}
		return Base64.getEncoder().encodeToString(Cryption.EncryptData(result, 2, session.treeDes, null, 0));
	}

	private Object call(String method, List<Object> args, String sessionId, Session session) throws Exception
	{
		switch (method)
		{
			case "InsertLogedIn":
				return insertLogedIn((LogedIn) args.get(0));
			case "DeleteLogedIn":
				return deleteLogedIn((LogedIn) args.get(0));
			case "Logout":
				sessions.remove(sessionId);
				return Integer.valueOf(1);
			case "HasAvaibleVersion":
				byte[] newer = newerVersion((String) args.get(0));
				return Integer.valueOf(newer == null ? 0 : newer.length);
			case "GetAvaibleVersion":
				return newerVersion((String) args.get(0));
			default:
				return SyncMethods.call(store, method, args, session.userId);
		}
	}

	/** -3 if the user is logged in on another device, otherwise the loged_in row id. */
	private Integer insertLogedIn(LogedIn logedIn)
	{
		String userId = String.valueOf(logedIn.getUser_id());
		synchronized (store)
		{
			Map<String, String> own = null;
			for (Map<String, String> row : store.rows("loged_in"))
			{
				if (userId.equals(row.get("user_id")))
				{
					if (!Objects.equals(logedIn.getImei(), row.get("imei")))
						return Integer.valueOf(-3);
					own = row;
				}
			}
			if (own != null)
			{
				own.put("version", logedIn.getVersion());
				return Integer.valueOf(own.get("id"));
			}
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("user_id", userId);
			row.put("imei", logedIn.getImei());
			row.put("version", logedIn.getVersion());
			return Integer.valueOf((int) store.insert("loged_in", row));
		}
	}

	/** Removes the user's loged_in rows and returns how many there were. */
	private Integer deleteLogedIn(LogedIn logedIn)
	{
		String userId = String.valueOf(logedIn.getUser_id());
		int count = 0;
		synchronized (store)
		{
			for (Iterator<Map<String, String>> it = store.rows("loged_in").iterator(); it.hasNext();)
			{
				if (userId.equals(it.next().get("user_id")))
				{
					it.remove();
					count++;
				}
			}
		}
		return Integer.valueOf(count);
	}

	/** The package of the newest app_version row if its version_code is above the given one, else null. */
	private byte[] newerVersion(String versionCode)
	{
		Map<String, String> newest = null;
		synchronized (store)
		{
			for (Map<String, String> row : store.rows("app_version"))
			{
				if (newest == null || Integer.parseInt(row.get("version_code")) > Integer.parseInt(newest.get("version_code")))
					newest = row;
			}
		}
		if (newest == null || Integer.parseInt(newest.get("version_code")) <= Integer.parseInt(versionCode))
			return null;
		return Base64.getMimeDecoder().decode(newest.get("apk"));
	}

	private void handleResource(HttpExchange exchange) throws IOException
	{
		byte[] zip = null;
		try
		{
			Matcher matcher = RESOURCE_NAME.matcher(exchange.getRequestURI().getPath().substring(RESOURCE_PATH.length()));
			if (matcher.matches())
				zip = SyncMethods.resourceZip(store, Integer.parseInt(matcher.group(1)));
		}
		catch (Exception e)
		{
			System.err.println("stubserver: resource " + exchange.getRequestURI() + ": " + e);
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
			return;
		}
		if (zip == null)
		{
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", "application/zip");
		exchange.sendResponseHeaders(200, zip.length == 0 ? -1 : chunkedResources ? 0 : zip.length);
		OutputStream os = exchange.getResponseBody();
		os.write(zip);
		os.close();
	}

	/** RSA with the private key, in blocks: (key bytes - 11) in when encrypting, key bytes in when decrypting. */
	private byte[] rsa(int direction, byte[] data) throws GeneralSecurityException
	{
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(direction, privateKey);
		int keyBytes = (privateKey.getModulus().bitLength() + 7) / 8;
		int blockSize = direction == Cipher.ENCRYPT_MODE ? keyBytes - 11 : keyBytes;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int offset = 0; offset < data.length; offset += blockSize)
		{
			byte[] block = cipher.doFinal(data, offset, Math.min(blockSize, data.length - offset));
			out.write(block, 0, block.length);
		}
		return out.toByteArray();
	}

	private static byte[] serialise(Object object) throws IOException
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(object);
		oos.close();
		return bos.toByteArray();
	}

	private static Element firstChild(Element parent, String namespace, String localName) throws IOException
	{
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
		{
			if (node instanceof Element
					&& (localName == null || (localName.equals(node.getLocalName()) && namespace.equals(node.getNamespaceURI()))))
				return (Element) node;
		}
		throw new IOException("No " + (localName == null ? "element" : localName) + " in " + parent.getLocalName());
	}

	private static void sendXml(HttpExchange exchange, int status, String bodyContent) throws IOException
	{
		byte[] xml = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><S:Envelope xmlns:S=\"" + ENV + "\"><S:Body>"
				+ bodyContent + "</S:Body></S:Envelope>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, xml.length);
		OutputStream os = exchange.getResponseBody();
		os.write(xml);
		os.close();
	}

	private static String escape(String text)
	{
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
