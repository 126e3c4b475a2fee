/*
 * Abstract TCP server thread. The constructor binds the ServerSocket, creates an empty handler
 * list and starts this thread at once. The thread checks the list every 30 s, and stops and
 * removes the handlers that report closed(). Handlers join the list through runHandlers or
 * runNewHandler. endServer marks every handler for closing, empties the list, closes the socket
 * and ends the housekeeping loop. All access to the list goes through methods synchronized on this
 * object.
 */
package com.seldetra.serversultimate.emailserver;

import com.seldetra.serversultimate.emailserver.debug.DebugInfo;
import com.seldetra.serversultimate.emailserver.mail.pop3.POP3Handler;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.LinkedList;
import java.util.List;

public abstract class Server extends Thread {
	private final static boolean DEBUG = true;
	protected List<Handler> handlers;
	protected ServerSocket servSock;
	private int port;
	/**
	 * runHandlers starts exactly this many entries, so the list it gets must hold at least
	 * no_of_threads handlers.
	 */
	protected int no_of_threads; // the number of threads can be run.
	private boolean stop;

	public Server(int aPort, int noOfThreads) {
		port = aPort;
		// A port that cannot be bound ends the whole process through System.exit(1).
		createServerSocket(port);
		no_of_threads = noOfThreads;
		DebugInfo.print(DEBUG, "No of threads can run is: " + no_of_threads);
		handlers = new LinkedList<Handler>();
		stop = false;
		// The housekeeping thread starts inside the constructor, so run() can begin before a
		// subclass constructor has finished.
		start();
	}

	private void displayHandlerStatus(Handler aHandler) {
		boolean isPop3 = aHandler instanceof POP3Handler;
		String handlerName =
				isPop3 ? "POP3Handler" : isPop3 ? "SMTPHandler"
						: "Handler";
		DebugInfo.print(DEBUG, handlerName + " Thread Number: " + aHandler.getThreadNumber() + " started: "
				+ aHandler.started() + " closed: " + aHandler.closed());
	}

	protected void createServerSocket(int aPort) {
		try {
			DebugInfo.print(DEBUG, "Server socket created. Port: " + aPort);
			servSock = new ServerSocket(aPort);
		} catch (IOException e) {
			DebugInfo.print(DEBUG, "Exception: Could not create ServerSocket " + e);
			System.exit(1);
		}
	}

	public synchronized void endServer() {
		for (Handler handler : handlers) {
			// Each handler finishes the session it is serving after its next processed line;
			// closing the socket below makes handlers waiting in accept() fail and exit.
			handler.setCloseConnection();
		}
		handlers.clear();
		try {
			if (servSock != null) {
				servSock.close();
				servSock = null;
			}
		} catch (Exception e) {
		}
		// The run loop sees this only after its current 30 s sleep ends.
		stop = true;
	}

	public synchronized List<Handler> getHandlers() {
		return handlers;
	}

	public int getPortNo() {
		return port;
	}

	/**
	 * Out-of-range positions return false and leave the list unchanged; with three handlers,
	 * positions 0 to 2 are valid and 3 is rejected.
	 */
	public synchronized boolean removeHandler(int pos) {
		if (pos >= 0 && pos < handlers.size()) {
			handlers.remove(pos);
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void run() {
		// Housekeeping checks every 30 s and removes closed handlers, holding the lock that
		// runNewHandler takes.
		while (!stop) {
			synchronized (this) {
			if (handlers.size() > 0) {
				for (int i = 0; i < handlers.size(); i++) {
					displayHandlerStatus(handlers.get(i));
					if (handlers.get(i).closed()) {
						DebugInfo.print(DEBUG, "Server: Handler " + handlers.get(i).getThreadNumber() + " is to be removed.");
						handlers.get(i).stopThread();
						// the next handler shifts into slot i, which is looked at again
						handlers.remove(handlers.get(i--));
					}
				}
			}
			}
			try {
				DebugInfo.print(DEBUG, "Server Sleeping.");
				Thread.sleep(30000);
			} catch (Exception e) {
				DebugInfo.print(DEBUG, "Server: Thread Error");
			}
		}

	}

	protected synchronized void runHandlers(List<Handler> someHandlers) {
		// The list passed in replaces the current one wholesale.
		handlers = someHandlers;
		for (int i = 0; i < no_of_threads; i++) {
			DebugInfo.print(DEBUG, "Server: Handler " + i + " started.");
			handlers.get(i).start();
		}
	}

	public synchronized int runNewHandler(Handler aHandler) {
		aHandler.start();
		handlers.add(aHandler);
		// The index returned is the handler's current position, which shifts down whenever
		// housekeeping removes an earlier entry.
		return handlers.size() - 1;
	}

	public abstract void startServer();
}
