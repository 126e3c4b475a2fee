/*
 * Line-based TCP client. connect() opens a socket to the stored host and port and wraps its
 * streams. send() writes one CRLF-terminated line, receive() reads one line, and converse() does
 * both in order. connect() must come first, because the streams are null until it succeeds.
 */
package com.seldetra.serversultimate.emailserver;

import com.seldetra.serversultimate.emailserver.debug.DebugInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public abstract class Client {
	/**
	 * Always true, so every DebugInfo.print call in this class is enabled.
	 */
	private final static boolean DEBUG = true;

	protected String hostName;
	protected int port;
	private Socket sock;
	private BufferedReader is;
	private PrintWriter os;

	public Client(String name, int num) {
		hostName = name;
		port = num;
		DebugInfo.print(DEBUG, "Client created. Host name: " + hostName + " Port: " + port);
	}

	public void close() {
		try {
			sock.close();
		} catch (Exception e) {
		}
	}

	/**
	 * A connection failure is thrown on as an unchecked error that names the host.
	 */
	public void connect() {
		try {
			sock = new Socket(hostName, port);
			is = new BufferedReader(new InputStreamReader(sock.getInputStream()));
			// Auto-flush is on, although send() also flushes after each line.
			os = new PrintWriter(sock.getOutputStream(), true);
		} catch (Exception e) {
			throw new IllegalStateException("Could not connect to " + hostName + ":" + port, e);
		}
	}

	public List<String> converse(String aMessage) {
		send(aMessage);
		List<String> replies = receive();
		return replies;
	}

	/**
	 * Three outcomes: a list holding exactly one line, an empty list when the stream has ended, or
	 * null on an IOException. Callers must handle each one.
	 */
	public List<String> receive() {
		DebugInfo.print(DEBUG, "receive() requested.");
		String replyText = "";

		try {
			String line = is.readLine();
			// a closed stream gives no reply line
			if (line == null)
				return new ArrayList<String>();
			replyText += line;
			List<String> replies = new ArrayList<String>();
			replies.add(replyText);
			DebugInfo.print(DEBUG, "Got  \"" + replyText + "\"");

			return replies;
		} catch (IOException e) {
			DebugInfo.print(DEBUG, "Client converse() IoException: " + e);
			return null;
		}
	}

	public void send(String aMessage) {
		// Lines are ended with CRLF whatever the platform line separator is.
		os.print(aMessage + "\r\n");
		os.flush();
		DebugInfo.print(DEBUG, "Sent \"" + aMessage + "\"");
	}
}
