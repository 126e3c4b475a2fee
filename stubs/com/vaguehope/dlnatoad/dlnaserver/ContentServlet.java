// Stand-in for the DLNA-toad media server classes (not on Maven Central), written from DlnaServer2's calls:
// the servlet that serves a media item's file by its id.
package com.vaguehope.dlnatoad.dlnaserver;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jupnp.support.model.Res;

import com.wireme.mediaserver.ContentNode;

public class ContentServlet extends HttpServlet {
    private final ContentDirectory contentDirectory;

    public ContentServlet(ContentDirectory contentDirectory) {
        this.contentDirectory = contentDirectory;
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String path = request.getPathInfo() != null ? request.getPathInfo() : request.getServletPath();
        ContentNode node = contentDirectory.getNodes().get(path.startsWith("/") ? path.substring(1) : path);
        if (node == null || !node.isItem() || !new File(node.getFullPath()).isFile()) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        File file = new File(node.getFullPath());
        Res res = node.getItem().getFirstResource();
        response.setContentType(res.getProtocolInfo().getContentFormat());
        response.setContentLength((int) file.length());
        Files.copy(file.toPath(), response.getOutputStream());
    }
}
