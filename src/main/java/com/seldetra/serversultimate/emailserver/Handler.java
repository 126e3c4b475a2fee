/*
 * Server-side thread that serves clients from a ServerSocket it may share with other handlers.
 * run(processor, greeting) accepts under a lock on the socket and calls startAnotherHandler at
 * once, so another thread can take the next connection. It then sends the optional greeting,
 * passes each received line to the processor and writes the returned lines back, each ended with
 * CRLF. The thread stays in its accept loop until the close flag ends a session or an IOException
 * occurs.
 */
package com.seldetra.serversultimate.emailserver;

import com.seldetra.serversultimate.emailserver.debug.DebugInfo;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

public abstract class Handler extends Thread {
	private final static boolean DEBUG = true;
	protected ServerSocket servSock;
	protected int threadNumber;
	/**
	 * Checked only after a line has been processed and answered, so the current client gets its
	 * last reply before the socket closes.
	 */
	private boolean isCloseSet;
	private boolean isStarted;
	private boolean stop;

	public Handler(ServerSocket sock, int num) {
		servSock = sock;
		threadNumber = num;
		setName("Thread " + threadNumber);
		isCloseSet = false;
		// True from construction, before start() is ever called on the thread.
		isStarted = true;
		stop = false;

		DebugInfo.print(DEBUG, "Handler created. Thread No.:" + threadNumber);
	}

	protected void close(Socket clientSock) {
		try {
			clientSock.close();
			DebugInfo.print(DEBUG, "Handler " + threadNumber + " Client Socket closed.");
		} catch (IOException e) {
			DebugInfo.print(DEBUG, getName() + ": IO Error on socket " + e);
		}
	}

	public boolean closed() {
		return isCloseSet;
	}

	public int getThreadNumber() {
		return threadNumber;
	}

	protected void run(MessageProcessor processor) {
		run(processor, null);
	}

	public void setCloseConnection() {
		DebugInfo.print(DEBUG, getName() + " setCloseConnection()");
		isCloseSet = true;
	}

	public boolean started() {
		return isStarted;
	}

	public void stopThread() {
		DebugInfo.print(DEBUG, getName() + " stopThread()");
		stop = true;
	}

	/*
	 * @param processor - Object that handles the messages.
	 * 
	 * @param greeting - line sent to each client right after it connects, or
	 * null for none.
	 */
	protected void run(MessageProcessor processor, String greeting) {
		accept: while (!stop) {
			Socket clientSock = null;
			try {
				DebugInfo.print(DEBUG, getName() + " waiting");
				// Locking on the shared socket allows only one handler at a time to sit in
				// accept().
				synchronized (servSock) {
					clientSock = servSock.accept();
				}
				// Runs before this client is served, so a new handler is requested for every
				// accepted connection, including repeat accepts by this thread.
				startAnotherHandler();
				DebugInfo.print(DEBUG, getName() + " starting, IP=" + clientSock.getInetAddress());

				DataInputStream inStream = new DataInputStream(clientSock.getInputStream());
				PrintStream outStream = new PrintStream(clientSock.getOutputStream(), true);

				if (greeting != null) {
					outStream.print(greeting + "\r\n");
					outStream.flush();
				}

				String message = null;
				while (true) {
					message = inStream.readLine();
					if (message == null) {
						// client went away, wait for the next one
						close(clientSock);
						continue accept;
					}
					DebugInfo.print(DEBUG, "Server Input: " + message);
					List<String> replies = processor.process(message);
					if (replies != null) {
						for (String reply : replies) {
							DebugInfo.print(DEBUG, "Server Output: " + reply);
							outStream.print(reply + "\r\n");
							outStream.flush();
						}
					}
					// Leaving here closes the client socket and also ends the accept loop, so the
					// thread finishes after this session.
					if (isCloseSet) {
						break;
					}
				}
				close(clientSock);
				break;
			} catch (IOException e) {
				DebugInfo.print(DEBUG, "Handler: " + getName() + ": IO Error on socket " + e);
				if (clientSock != null)
					close(clientSock);
				// Any socket error ends the whole thread, not just the current session. This
				// includes accept() failing after the server socket is closed.
				break;
			}
		}
	}

	/**
	 * Called once per accepted connection; subclasses decide how the next handler is created.
	 */
	protected abstract void startAnotherHandler();
}
