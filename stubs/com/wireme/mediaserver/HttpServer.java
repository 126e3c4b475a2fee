// Stand-in for the WireMe media server classes (not on Maven Central), written from DlnaServer's calls: serves GET /<id> with the content node's file and its MIME type.
package com.wireme.mediaserver;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Executors;

import org.jupnp.support.model.Res;

import com.seldetra.serversultimate.dlnaserver.DlnaServer;
import com.sun.net.httpserver.HttpExchange;

public class HttpServer {
    private final com.sun.net.httpserver.HttpServer server;

    public HttpServer(int port, final DlnaServer dlnaServer) throws IOException {
        server = com.sun.net.httpserver.HttpServer.create(new InetSocketAddress(port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            try {
                serve(exchange, dlnaServer);
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    private static void serve(HttpExchange exchange, DlnaServer dlnaServer) throws IOException {
        ContentNode node = ContentTree.getNode(exchange.getRequestURI().getPath().substring(1));
        if (!dlnaServer.running || node == null || !node.isItem() || !new File(node.getFullPath()).isFile()) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        File file = new File(node.getFullPath());
        Res res = node.getItem().getFirstResource();
        if (res != null && res.getProtocolInfo() != null)
            exchange.getResponseHeaders().set("Content-Type", res.getProtocolInfo().getContentFormat());
        boolean head = "HEAD".equalsIgnoreCase(exchange.getRequestMethod());
        exchange.sendResponseHeaders(200, head ? -1 : file.length());
        if (!head)
            try (OutputStream out = exchange.getResponseBody()) {
                Files.copy(file.toPath(), out);
            }
    }

    public void stop() {
        server.stop(0);
    }
}
