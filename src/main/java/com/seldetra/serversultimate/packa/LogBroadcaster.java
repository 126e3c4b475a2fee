/*
 * Sends a server's log lines and status changes as app broadcasts. Each instance builds one log
 * intent and one status intent from the package name in the settings. Every call fills the same
 * fields before broadcasting a copy: time, sender, the server's id, name and type, a peer address,
 * a data type and the message. The server's general_logging decides which log calls are sent;
 * status broadcasts depend only on silent.
 */
package com.seldetra.serversultimate.packa;

import android.content.Context;
import android.content.Intent;

import com.seldetra.serversultimate.library.dataserializable.DataSaveServers;
import com.seldetra.serversultimate.library.dataserializable.DataSaveSettings;

import java.net.DatagramPacket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Date;

public class LogBroadcaster {
	Context context = null;
	DataSaveServers servers = null;
	DataSaveSettings settings = null;
	Intent logIntent = null;
	Intent statusIntent = null;
	String sender = "";
	
	/**
	 * Suppresses status broadcasts only; the log line from sendStatus still goes out.
	 */
	public boolean silent = false;
	
	public LogBroadcaster(Context context, DataSaveSettings settings, DataSaveServers servers, String sender) {
		this.context = context;
		this.servers = servers;
		this.settings = settings;
		// Receivers listen for the two actions "<package>.log" and "<package>.status".
		logIntent = new Intent(this.settings.general_packagename+".log");
		statusIntent = new Intent(this.settings.general_packagename+".status");
		this.sender = sender;
	}
	
	/**
	 * Sent only when general_logging is "all". obj names the peer: a String is used as it is, a
	 * Socket gives its remote address, a ServerSocket its bound local address, and a
	 * DatagramPacket or InetSocketAddress its address. Any other type, or null, gives "". An
	 * exception, such as a null address from an unconnected socket, leaves "error".
	 */
	public void logUpdate(String message, Object obj) {
		if (servers.general_logging.equals("all")) {
			String connection_ip = "";
			if (obj!=null) {
				connection_ip = "error";
				try {
					if (obj instanceof String)
						connection_ip = (String)obj; 
					else if (obj instanceof Socket)
						connection_ip = ((Socket) obj).getInetAddress().getHostAddress();
					else if (obj instanceof ServerSocket)
						connection_ip = ((ServerSocket) obj).getInetAddress().getHostAddress();
					else if (obj instanceof DatagramPacket)
						connection_ip = ((DatagramPacket) obj).getAddress().getHostAddress();
					else if (obj instanceof InetSocketAddress)
						connection_ip = ((InetSocketAddress) obj).getAddress().getHostAddress();
					else
						connection_ip = "";
				} catch (Exception e) { }
			}
			
			// These extras overwrite the ones left on the shared intent by the previous call.
			logIntent.putExtra("time", new Date().getTime());
			logIntent.putExtra("from", sender);
			logIntent.putExtra("server_uniqueid", servers.general_uniqueid);
			logIntent.putExtra("server_name", servers.general_name);
			logIntent.putExtra("server_type", servers.general_servertype);
			logIntent.putExtra("connection_ip", connection_ip);
			logIntent.putExtra("data_type", "update");
			logIntent.putExtra("data_message", message);
			// Broadcasting a copy lets the next call change logIntent without touching an intent
			// already sent.
			context.sendBroadcast(new Intent(logIntent));
		}
	}
	
	/**
	 * Sent when general_logging is "all" or "onlyerrors", using the same peer rules as logUpdate;
	 * any other setting drops the message.
	 */
	public void logError(String message, Object obj) {
		if (servers.general_logging.equals("all") || servers.general_logging.equals("onlyerrors")) {
			String connection_ip = "";
			if (obj!=null) {
				connection_ip = "error";
				try {
					if (obj instanceof String)
						connection_ip = (String)obj; 
					else if (obj instanceof Socket)
						connection_ip = ((Socket) obj).getInetAddress().getHostAddress();
					else if (obj instanceof ServerSocket)
						connection_ip = ((ServerSocket) obj).getInetAddress().getHostAddress();
					else if (obj instanceof DatagramPacket)
						connection_ip = ((DatagramPacket) obj).getAddress().getHostAddress();
					else if (obj instanceof InetSocketAddress)
						connection_ip = ((InetSocketAddress) obj).getAddress().getHostAddress();
					else
						connection_ip = "";
				} catch (Exception e) { }
			}
			
			logIntent.putExtra("time", new Date().getTime());
			logIntent.putExtra("from", sender);
			logIntent.putExtra("server_uniqueid", servers.general_uniqueid);
			logIntent.putExtra("server_name", servers.general_name);
			logIntent.putExtra("server_type", servers.general_servertype);
			logIntent.putExtra("connection_ip", connection_ip);
			logIntent.putExtra("data_type", "error");
			logIntent.putExtra("data_message", message);
			context.sendBroadcast(new Intent(logIntent));
			
			try {
				// The calling thread is held for 100 ms after each error broadcast.
				Thread.sleep(100);
			} catch (Exception e) { }
		}
	}
	
	/**
	 * Sent whatever general_logging says, tagged "error_stop". The caller is held for 100 ms
	 * before and after the broadcast.
	 */
	public void logErrorStop(String message, Object obj) {
		try {
			Thread.sleep(100);
		} catch (Exception e) { }
		String connection_ip = "";
		if (obj!=null) {
			connection_ip = "error";
			try {
				if (obj instanceof String)
					connection_ip = (String)obj; 
				else if (obj instanceof Socket)
					connection_ip = ((Socket) obj).getInetAddress().getHostAddress();
				else if (obj instanceof ServerSocket)
					connection_ip = ((ServerSocket) obj).getInetAddress().getHostAddress();
				else if (obj instanceof DatagramPacket)
					connection_ip = ((DatagramPacket) obj).getAddress().getHostAddress();
				else if (obj instanceof InetSocketAddress)
					connection_ip = ((InetSocketAddress) obj).getAddress().getHostAddress();
				else
					connection_ip = "";
			} catch (Exception e) { }
		}
		
		logIntent.putExtra("time", new Date().getTime());
		logIntent.putExtra("from", sender);
		logIntent.putExtra("server_uniqueid", servers.general_uniqueid);
		logIntent.putExtra("server_name", servers.general_name);
		logIntent.putExtra("server_type", servers.general_servertype);
		logIntent.putExtra("connection_ip", connection_ip);
		logIntent.putExtra("data_type", "error_stop");
		logIntent.putExtra("data_message", message);
		context.sendBroadcast(new Intent(logIntent));
		
		try {
			Thread.sleep(100);
		} catch (Exception e) { }
	}
	
	/**
	 * A non-empty message is first logged as an update with an empty peer, so that line obeys
	 * general_logging. The status broadcast then carries status as data_type and an empty
	 * connection_ip, unless silent is set.
	 */
	public void sendStatus(String message, String status) {
		if (!message.equals("")) {
			logUpdate(message, "");
		}
		
		if (silent)
			return;
		
		statusIntent.putExtra("time", new Date().getTime());
		statusIntent.putExtra("from", sender);
		statusIntent.putExtra("server_uniqueid", servers.general_uniqueid);
		statusIntent.putExtra("server_name", servers.general_name);
		statusIntent.putExtra("server_type", servers.general_servertype);
		statusIntent.putExtra("connection_ip", "");
		statusIntent.putExtra("data_type", status);
		statusIntent.putExtra("data_message", message);
		context.sendBroadcast(new Intent(statusIntent));
	}
}
