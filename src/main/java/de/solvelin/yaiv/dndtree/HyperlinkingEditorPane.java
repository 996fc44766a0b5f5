/*
 * Editor pane that listens to its own hyperlink events and reacts only to activated links. Links
 * inside HTML frames are handed to the document's frame handling. Any other link is first offered
 * to the application tree and is loaded into the pane only when the tree's goToURL returns false.
 */
package de.solvelin.yaiv.dndtree;

import de.solvelin.yaiv.Investigator;

import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

public class HyperlinkingEditorPane extends JEditorPane implements HyperlinkListener
{
   public HyperlinkingEditorPane()
   {
      super();
      addHyperlinkListener(this);
   }
   public HyperlinkingEditorPane(String url) throws IOException
   {
      super(url);
      addHyperlinkListener(this);
   }

   public HyperlinkingEditorPane(String type, String text)
   {
      super(type, text);
      addHyperlinkListener(this);
   }

   public HyperlinkingEditorPane(URL initialPage) throws IOException
   {
      super(initialPage);
      addHyperlinkListener(this);
   }

   public void hyperlinkUpdate(HyperlinkEvent e)
   {
      if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
      {
         HyperlinkingEditorPane pane = (HyperlinkingEditorPane) e.getSource();
         if (e instanceof HTMLFrameHyperlinkEvent)
         {
            HTMLFrameHyperlinkEvent evt = (HTMLFrameHyperlinkEvent) e;
            HTMLDocument doc = (HTMLDocument) pane.getDocument();
            doc.processHTMLFrameHyperlinkEvent(evt);
         }
         else
         {
            // Links without a URL are ignored. On a load failure the pane shows the exception as
            // HTML, with the stack trace cut after the first line that mentions StaticTools.
            if (e.getURL() != null && !Investigator.getInstance().getTree().getTree().goToURL(e.getURL().toString(), true))
            {
               try
               {
                  pane.setPage(e.getURL());
               }
               catch (Exception ex)
               {
                  ex.printStackTrace();
                  pane.setText(StaticTools.exceptionToHtml(ex, "StaticTools"));
               }
            }
         }
      }
   }
}
