/*
 * Sends plain-text mail over SMTPS using the account from the settings. The constructor copies
 * host, port and credentials, then builds a JavaMail session with this object as its
 * authenticator. sendMail runs one MailTask per message on its own thread, waits for it and
 * returns "ok" or the error text. The nested data source feeds the message body to JavaMail from a
 * byte array.
 */
package com.seldetra.serversultimate.packa;

import com.seldetra.serversultimate.library.dataserializable.DataSaveSettings;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Security;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class MailSender extends Authenticator {
    private String host;
    private String username;
    private String password;
    private Session session;
    private int port;
    
    DataSaveSettings settings = null;
    
    Multipart multipart = null;

    static {
        // Runs once when the class loads, registering the provider with java.security for all
        // later use.
        Security.addProvider(new SecurityProvider());
    }
    
    public MailSender(DataSaveSettings settings) {
    	this.settings = settings;
    	username = settings.settings_email_username;
    	port = settings.settings_email_port;
    	password = settings.settings_email_password;
    	host = settings.settings_email_host;
    	createSession();
    }
    
    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        // JavaMail calls this when the session needs credentials.
        return new PasswordAuthentication(username, password);
    }
    
    public void createSession() {
        Properties props = new Properties();
        // smtps with an SSL socket factory and no fallback makes the connection TLS from the first
        // byte on the configured port. quitwait false lets close() return without waiting for the
        // reply to QUIT.
        props.setProperty("mail.transport.protocol", "smtps");
        props.setProperty("mail.host", host);
        props.put("mail.smtp.auth", "true");
        props.put("mail.smtp.port", port);
        props.put("mail.smtp.socketFactory.port", port);
        props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
        props.put("mail.smtp.socketFactory.fallback", "false");
        props.setProperty("mail.smtp.quitwait", "false");
        
        // getDefaultInstance returns the JVM-wide default session, so these properties apply only
        // if no default session existed yet.
        session = Session.getDefaultInstance(props, this);
    }
    
    /**
     * synchronized, so one MailSender sends one message at a time. Returns the disabled notice
     * without sending when email is off, "ok" after a successful send, or otherwise the exception
     * message, which may be null.
     */
    public synchronized String sendMail(String subject, String body, String sender, String recipients) { 
    	if (settings!=null)
	    	if (!settings.settings_email_enable)
	    		return "Email has been disabled on the settings page.";
    	
    	MailTask mt = new MailTask(this, subject, body, sender, recipients);
    	mt.start();
    	try {
    		// If the caller is interrupted, its interrupt flag is set again and the method returns
    		// at once, possibly with "" because the task hasn't finished.
    		mt.join();
    	} catch (InterruptedException e) {
    		Thread.currentThread().interrupt();
    	}
    	return mt.result;
    }
    
    public static class MailTask extends Thread {
    	public String result = "";
    	String subject = "";
        String body = "";
        String sender = "";
        String recipients = "";
        MailSender mailer;
        
        public MailTask(MailSender mailer, String subject, String body, String sender, String recipients) {
            this.mailer = mailer;
            this.subject = subject;
            this.body = body;
        	this.sender = sender;
        	this.recipients = recipients;
        }
        
        @Override
        public void run() {
            try {
            	
            	MimeMessage message = new MimeMessage(mailer.session);
            	// The body is converted to bytes with the platform default charset and sent as
            	// text/plain.
            	DataHandler handler = new DataHandler(new ByteArrayDataSource(body.getBytes(), "text/plain"));
            	message.setSender(new InternetAddress(sender));
            	message.setFrom(new InternetAddress(sender));
            	message.setSubject(subject);
            	message.setDataHandler(handler);
            	
            	// A non-null multipart replaces the plain-text body set above.
            	if (mailer.multipart!=null)
            		message.setContent(mailer.multipart);
            	
            	
            	// A comma after the first character selects list parsing, so two addresses joined
            	// by a comma give two TO recipients; anything else is treated as one address.
            	if (recipients.indexOf(',') > 0)
            		message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
            	else
            		message.setRecipient(Message.RecipientType.TO, new InternetAddress(recipients));
            	
            	Transport transport = mailer.session.getTransport("smtps");
            	try {
            		// Credentials are passed explicitly here, so this connect call doesn't rely on
            		// the session's authenticator.
            		transport.connect(mailer.host, mailer.port, mailer.username, mailer.password);
            		transport.sendMessage(message, message.getAllRecipients());
            	} finally {
            		// Closed in finally so a failed send doesn't leave the connection open.
            		transport.close();
            	}
            	
            	result = "ok";
        	} catch (Exception e) {
        		result = e.getMessage();
        	}
        }
        
        /**
         * Read-only DataSource over the body bytes. Each getInputStream call returns a fresh
         * stream, so JavaMail can read the data more than once. A null content type is reported as
         * application/octet-stream.
         */
        public class ByteArrayDataSource implements DataSource {

        	private byte[] data;
        	private String contentType;

        	public ByteArrayDataSource(byte[] data, String contentType) {
        		this.data = data;
        		this.contentType = contentType;
        	}

        	@Override
        	public String getContentType() {
        		return this.contentType == null ? "application/octet-stream"
        				: this.contentType;
        	}

        	@Override
        	public InputStream getInputStream() throws IOException {
        		return new ByteArrayInputStream(data);
        	}

        	@Override
        	public OutputStream getOutputStream() throws IOException {
        		throw new IOException("Not Supported");
        	}

        	@Override
        	public String getName() {
        		return "ByteArrayDataSource";
        	}
        }
    }
    

}
