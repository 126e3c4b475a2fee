// Stand-in for the index page of the DLNA type 2 server (not on Maven Central), written from DlnaServer2's calls:
// lists each media item served, with a link to it.
package media.dlna.server.web;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.vaguehope.dlnatoad.dlnaserver.ContentDirectory;
import com.wireme.mediaserver.ContentNode;

public class IndexServlet extends HttpServlet {
    private final ContentDirectory contentDirectory;

    public IndexServlet(ContentDirectory contentDirectory) {
        this.contentDirectory = contentDirectory;
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        List<ContentNode> items = new ArrayList<ContentNode>();
        for (ContentNode node : contentDirectory.getNodes().values())
            if (node.isItem())
                items.add(node);
        items.sort((a, b) -> a.getItem().getTitle().compareTo(b.getItem().getTitle()));
        response.setContentType("text/html; charset=UTF-8");
        PrintWriter out = response.getWriter();
        out.println("<html><body><h1>" + items.size() + " items</h1><ul>");
        for (ContentNode node : items)
            out.println("<li><a href=\"/" + node.getId() + "\">" + node.getItem().getTitle().replace("<", "&lt;") + "</a></li>");
        out.println("</ul></body></html>");
    }
}
