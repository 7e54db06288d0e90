/*
 * Tests UE3JavaHttpRequestHandler against a local HTTP server on a free loopback port that records
 * each request as one line and always answers 201 with an X-Reply header. Before each test the
 * handler's private static shutdown flag and request queue are reset by reflection, because they
 * outlive the activity rebuilt for every test. The cases cover every verb, URL escaping,
 * one-at-a-time ordering, refusal of an unknown verb, status 0 for an unreachable server, and
 * silence after OnDestroy.
 */
package com.fenvera.ue3game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class HttpTest extends AppTestBase
{
	/** What the local server saw of each request: method, path, X-Test header and content. */
	private final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
	private ServerSocket server;
	private String url;

	@Before
	public void startServer() throws Exception
	{
		// A previous test's OnDestroy can leave bAppShutdown set and requests queued; renaming
		// either field breaks this setup.
		Field shutdown = UE3JavaHttpRequestHandler.class.getDeclaredField("bAppShutdown");
		Field queue = UE3JavaHttpRequestHandler.class.getDeclaredField("RequestList");
		shutdown.setAccessible(true);
		queue.setAccessible(true);
		shutdown.set(null, false);
		((LinkedList<?>) queue.get(null)).clear();
		// Port 0 lets the system pick a free port; the socket is bound to loopback only, with a
		// backlog of 50.
		server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		url = "http://127.0.0.1:" + server.getLocalPort();
		// Serves one connection at a time until close makes accept throw, which ends the loop
		// silently; as a daemon thread it cannot keep the JVM alive.
		Thread accept = new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					while (true)
					{
						answer(server.accept());
					}
				}
				catch (Exception closed)
				{
				}
			}
		});
		accept.setDaemon(true);
		accept.start();
	}

	@After
	public void stopServer() throws Exception
	{
		// Closing the socket also ends the accept thread.
		server.close();
	}

	private void answer(Socket socket) throws Exception
	{
		BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
		// The request line splits into method and path; headers are read up to the blank line,
		// keeping only X-Test and Content-Length, compared case-insensitively.
		String[] request = in.readLine().split(" ");
		String header = "";
		int length = 0;
		for (String line = in.readLine(); !line.isEmpty(); line = in.readLine())
		{
			String[] field = line.split(": ", 2);
			header = field[0].equalsIgnoreCase("X-Test") ? field[1] : header;
			length = field[0].equalsIgnoreCase("Content-Length") ? Integer.parseInt(field[1]) : length;
		}
		char[] content = new char[length];
		// Loops because one read may return fewer chars than asked; with ISO_8859_1 each byte is
		// one char, so Content-Length matches the char count.
		for (int read = 0; read < length; read += in.read(content, read, length - read))
		{
		}
		// Recorded as method, path, header and content separated by single spaces, so a request
		// with neither header nor content ends in two spaces.
		seen.add(request[0] + " " + request[1] + " " + header + " " + new String(content));
		// HEAD gets an empty body and every other method gets echo plus its name; Content-Length
		// matches the body and the connection is closed after it.
		String body = request[0].equals("HEAD") ? "" : "echo " + request[0];
		OutputStream out = socket.getOutputStream();
		out.write(("HTTP/1.1 201 Created\r\nX-Reply: yes\r\nContent-Length: " + body.length() + "\r\nConnection: close\r\n\r\n" + body)
				.getBytes(StandardCharsets.ISO_8859_1));
		out.close();
		socket.close();
	}

	@Test
	public void everyVerbReachesTheServerAndReportsItsAnswer() throws Exception
	{
		String[] verbs = {"get", "post", "put", "delete", "head", "options", "trace"};
		for (int i = 0; i < verbs.length; i++)
		{
			// Verbs go in lower case and reach the server in upper case, and the space in the path
			// arrives as %20. Only post (i 1) and put (i 2) send the content, head (i 4) gets an
			// empty body, and i comes back as the fifth argument.
			assertTrue(UE3JavaHttpRequestHandler.Instance.ProcessRequest(url + "/save game", verbs[i], "data", new String[] {"X-Test"}, new String[] {"v"}, i));
			settle();
			String verb = verbs[i].toUpperCase();
			String content = i == 1 || i == 2 ? "data" : "";
			assertEquals(verb + " /save%20game v " + content, seen.get(i));
			Object[] answer = calls("ProcessHttpResponse").get(i).args;
			assertEquals(201, answer[0]);
			assertTrue(((String[]) answer[1])[0].equalsIgnoreCase("X-Reply"));
			assertEquals("yes", ((String[]) answer[2])[0]);
			assertEquals(i == 4 ? "" : "echo " + verb, answer[3]);
			assertEquals(i, answer[4]);
		}
	}

	@Test
	public void percentEscapesAreSentAsGiven() throws Exception
	{
		// An already escaped URL is not escaped again: %20 and %26 reach the server unchanged.
		UE3JavaHttpRequestHandler.Instance.ProcessRequest(url + "/save%20game?q=a%26b", "get", "", new String[0], new String[0], 1);
		settle();
		assertEquals("GET /save%20game?q=a%26b  ", seen.get(0));
	}

	@Test
	public void requestsAtOnceAreAnsweredOneAtATimeInOrder() throws Exception
	{
		// Four requests queued before one settle are served in the order given, each path matching
		// its request number.
		for (int i = 0; i < 4; i++)
		{
			UE3JavaHttpRequestHandler.Instance.ProcessRequest(url + "/" + i, "get", "", new String[0], new String[0], i);
		}
		settle();
		assertEquals(4, calls("ProcessHttpResponse").size());
		for (int i = 0; i < 4; i++)
		{
			assertEquals("GET /" + i + "  ", seen.get(i));
			assertEquals(i, calls("ProcessHttpResponse").get(i).args[4]);
		}
	}

	@Test
	public void unknownVerbIsRefusedAndUnreachableServerGivesStatusZero() throws Exception
	{
		// An unknown verb is refused at once with false. After the server closes, a get reports
		// status 0, a single empty header name and value, empty content and its own request
		// number.
		assertFalse(UE3JavaHttpRequestHandler.Instance.ProcessRequest(url, "fetch", "", new String[0], new String[0], 1));
		server.close();
		UE3JavaHttpRequestHandler.Instance.ProcessRequest(url, "get", "", new String[0], new String[0], 2);
		settle();
		assertArrayEquals(new Object[] {0, new String[] {""}, new String[] {""}, "", 2}, only("ProcessHttpResponse"));
	}

	@Test
	public void noCallbackAfterDestroy() throws Exception
	{
		// OnDestroy right after queuing means the pending request produces no response callback.
		UE3JavaHttpRequestHandler.Instance.ProcessRequest(url, "get", "", new String[0], new String[0], 1);
		UE3JavaHttpRequestHandler.Instance.OnDestroy();
		settle();
		assertTrue(calls("ProcessHttpResponse").isEmpty());
	}
}
