/*
 * Static helpers that build a read-only viewer for a URL by MIME type and render exceptions as
 * HTML or plain text, with the stack trace cut at a marker line. createComponent returns a
 * hyperlinking HTML pane for text/html, a monospaced text area for other text/ types, and null
 * otherwise. When loading fails it shows the output of exceptionToHtml or exceptionToText instead.
 * xmlQuote escapes text for the HTML output.
 */
package de.solvelin.yaiv.dndtree;

import java.awt.Component;
import java.awt.Font;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.util.StringTokenizer;

import javax.swing.JTextArea;

/**
 * Some useful functions which can be accessed without an object
 */

public class StaticTools
{
   /**
    * Private, so the class has no instances.
    */
   private StaticTools()
   {
   }

   /**
    * mime must not be null, since equals is called on it first.
    */
   public static Component createComponent(String urlStr, String mime)
   {
      if (mime.equals("text/html"))
      {
         HyperlinkingEditorPane textPane = new HyperlinkingEditorPane();
         textPane.setEditable(false); // before setPage loads in the background: a later change rebuilds the views while it loads
         try
         {
            textPane.setPage(urlStr);
         }
         catch (IOException e)
         {
            System.err.println(e);
            e.printStackTrace();
            // On failure the half-set pane is dropped, and a new one shows the escaped stack trace
            // instead.
            textPane = new HyperlinkingEditorPane("text/html", exceptionToHtml(e, "StaticTools"));
         }
         textPane.setEditable(false);
         return textPane;
      }
      if (mime.startsWith("text/"))
      {
         StringBuffer buf = new StringBuffer().append("");
         final JTextArea textPane = new JTextArea();
         BufferedReader br = null;
         try
         {
            URL url = new URL(urlStr);
            br = new BufferedReader(new InputStreamReader(url.openStream()));
            String line = br.readLine();
            while (line != null)
            {
               // Lines are rejoined with '\n', so original line endings become newlines and
               // non-empty text ends with one.
               buf.append(line).append('\n');
               line = br.readLine();
            }
            br.close();
            textPane.setFont(new Font("monospaced", Font.PLAIN, 12));
            textPane.setText(buf.toString());
            textPane.setCaretPosition(0);
         }
         catch (Exception ex)
         {
            System.err.println(ex);
            ex.printStackTrace();
            // The error text is appended after whatever lines were read before the failure, and
            // the monospaced font is not set in this case.
            buf.append(exceptionToText(ex, "StaticTools"));
            textPane.setText(buf.toString());
            try
            {
               if (br != null) br.close();
            }
            catch (IOException e) {}
         }
         textPane.setEditable(false);
         return textPane;
      }
      return null;
   }

   public static String exceptionToHtml(Exception e, String cutoff)
   {
      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter(sw);

      e.printStackTrace(pw);
      pw.flush();

      StringBuffer buf = new StringBuffer();

      buf.append(new StringBuffer("<html><head><title>Error:").append(xmlQuote(e.toString())).append("</title><head><body>\n").toString());
      buf.append(new StringBuffer("<H2>").append(xmlQuote(e.toString())).append("</H2>\n").toString());
      buf.append("<hr>\n<pre>");
      StringTokenizer tk = new StringTokenizer(sw.toString(), "\n");
      while (tk.hasMoreTokens())
      {
         String s = tk.nextToken();
         buf.append(xmlQuote(s)).append('\n');
         // The line containing the cutoff is still printed before stopping. A null cutoff keeps
         // the whole trace, and StringTokenizer drops empty lines.
         if ((cutoff != null) && (s.indexOf(cutoff) != -1))
         {
             break;
         }
      }
      buf.append("</pre></body></html>");
      return buf.toString();
   }

   public static String exceptionToText(Exception e, String cutoff)
   {
      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter(sw);

      e.printStackTrace(pw);
      pw.flush();

      StringBuffer buf = new StringBuffer();

      buf.append(new StringBuffer(e.toString()).append("\n").toString());
      StringTokenizer tk = new StringTokenizer(sw.toString(), "\n");
      while (tk.hasMoreTokens())
      {
         String s = tk.nextToken();
         buf.append(s).append('\n');
         if ((cutoff != null) && (s.indexOf(cutoff) != -1))
         {
             break;
         }
      }
      return buf.toString();
   }


   public static String xmlQuote(String s)
   {
      if (s == null)
      {
         return null;
      }
      StringBuffer res = new StringBuffer();
      int start = 0;
      int current = 0;
      int strlen = s.length();
      while (current < strlen)
      {
         char c = s.charAt(current);
         // Escapes &, < and >, and writes every char above 127 as a decimal reference, so 'a<é'
         // becomes 'a&lt;&#233;'. Quotes are left as they are, and a null input returns null.
         if ((c > 127) || (c == '&') || (c == '<') || (c == '>'))
         {
            // Plain chars since the last escape are copied as one substring rather than one by
            // one.
            if (start < current)
            {
               res.append(s.substring(start, current));
            }
            if (c == '&')
            {
               res.append("&amp;");
            }
            else if (c == '<')
            {
               res.append("&lt;");
            }
            else if (c == '>')
            {
               res.append("&gt;");
            }
            else
            {
               res.append("&#").append(Integer.toString(c)).append(';');
            }
            start = current + 1;
         }
         current++;
      }
      // Copies the unescaped tail that follows the last escape.
      if (start < current)
      {
         res.append(s.substring(start, current));
      }
      return res.toString();
   }
}
