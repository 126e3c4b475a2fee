// Stand-in for Cling 2's Android configuration (not on Maven Central): jUPnP's default configuration without its
// Android runtime check, with a JDK transport (com.sun.net.httpserver and HttpURLConnection) in place of its Jetty 9 one.
package org.fourthline.cling.android;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.jupnp.DefaultUpnpServiceConfiguration;
import org.jupnp.model.message.Connection;
import org.jupnp.model.message.StreamRequestMessage;
import org.jupnp.model.message.StreamResponseMessage;
import org.jupnp.model.message.UpnpHeaders;
import org.jupnp.model.message.UpnpMessage;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.transport.Router;
import org.jupnp.transport.impl.HttpExchangeUpnpStream;
import org.jupnp.transport.spi.AbstractStreamClientConfiguration;
import org.jupnp.transport.spi.InitializationException;
import org.jupnp.transport.spi.NetworkAddressFactory;
import org.jupnp.transport.spi.StreamClient;
import org.jupnp.transport.spi.StreamServer;
import org.jupnp.transport.spi.StreamServerConfiguration;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class AndroidUpnpServiceConfiguration extends DefaultUpnpServiceConfiguration {

    public AndroidUpnpServiceConfiguration() {
        super(false);
    }

    @Override
    @SuppressWarnings("rawtypes")
    public StreamServer createStreamServer(NetworkAddressFactory networkAddressFactory) {
        return new JdkStreamServer(networkAddressFactory.getStreamListenPort());
    }

    @Override
    @SuppressWarnings("rawtypes")
    public StreamClient createStreamClient() {
        return new JdkStreamClient();
    }

    /** Serves the UPnP descriptions, control and events over com.sun.net.httpserver. */
    static class JdkStreamServer implements StreamServer<StreamServerConfiguration> {
        private final int port;
        private HttpServer server;

        JdkStreamServer(int port) {
            this.port = port;
        }

        @Override
        public synchronized void init(InetAddress bindAddress, final Router router) throws InitializationException {
            try {
                server = HttpServer.create(new InetSocketAddress(bindAddress, port), 0);
                server.setExecutor(Executors.newCachedThreadPool());
                server.createContext("/", exchange -> router.received(new HttpExchangeUpnpStream(router.getProtocolFactory(), exchange) {
                    @Override
                    protected Connection createConnection() {
                        return new ExchangeConnection(exchange);
                    }
                }));
            } catch (IOException e) {
                throw new InitializationException("Could not start the HTTP server: " + e, e);
            }
        }

        @Override
        public synchronized int getPort() {
            return server.getAddress().getPort();
        }

        @Override
        public synchronized void stop() {
            if (server != null)
                server.stop(0);
        }

        @Override
        public StreamServerConfiguration getConfiguration() {
            return () -> port;
        }

        @Override
        public void run() {
            server.start();
        }
    }

    static class ExchangeConnection implements Connection {
        private final HttpExchange exchange;

        ExchangeConnection(HttpExchange exchange) {
            this.exchange = exchange;
        }

        public boolean isOpen() {
            return true;
        }

        public InetAddress getRemoteAddress() {
            return exchange.getRemoteAddress().getAddress();
        }

        public InetAddress getLocalAddress() {
            return exchange.getLocalAddress().getAddress();
        }
    }

    /** Sends UPnP requests over HttpURLConnection. */
    static class JdkStreamClient implements StreamClient<AbstractStreamClientConfiguration> {
        private final AbstractStreamClientConfiguration configuration =
                new AbstractStreamClientConfiguration(Executors.newCachedThreadPool()) {};

        @Override
        public StreamResponseMessage sendRequest(StreamRequestMessage request) {
            try {
                HttpURLConnection conn = (HttpURLConnection) request.getUri().toURL().openConnection();
                conn.setRequestMethod(request.getOperation().getHttpMethodName());
                conn.setConnectTimeout(configuration.getTimeoutSeconds() * 1000);
                conn.setReadTimeout(configuration.getTimeoutSeconds() * 1000);
                for (Map.Entry<String, List<String>> header : request.getHeaders().entrySet())
                    for (String value : header.getValue())
                        conn.addRequestProperty(header.getKey(), value);
                if (request.hasBody()) {
                    conn.setDoOutput(true);
                    byte[] body = request.getBodyType() == UpnpMessage.BodyType.STRING
                            ? request.getBodyString().getBytes("UTF-8") : request.getBodyBytes();
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(body);
                    }
                }
                int status = conn.getResponseCode();
                StreamResponseMessage response = new StreamResponseMessage(new UpnpResponse(status, conn.getResponseMessage()));
                UpnpHeaders headers = new UpnpHeaders();
                for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet())
                    if (header.getKey() != null)
                        for (String value : header.getValue())
                            headers.add(header.getKey(), value);
                response.setHeaders(headers);
                InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
                if (in != null) {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    in.transferTo(body);
                    in.close();
                    if (body.size() > 0) {
                        if (response.isContentTypeMissingOrText())
                            response.setBodyCharacters(body.toByteArray());
                        else
                            response.setBody(UpnpMessage.BodyType.BYTES, body.toByteArray());
                    }
                }
                return response;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public void stop() {
            configuration.getRequestExecutorService().shutdownNow();
        }

        @Override
        public AbstractStreamClientConfiguration getConfiguration() {
            return configuration;
        }
    }
}
