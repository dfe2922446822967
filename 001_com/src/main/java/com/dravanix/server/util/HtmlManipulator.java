/*
 * Converts HTML to plain text with a chain of regex replacements, strips or keeps the body
 * section, and wraps plain text lines in paragraphs inside a fixed XHTML page.
 */
package com.dravanix.server.util;

import org.apache.commons.text.StringEscapeUtils;
import org.springframework.stereotype.Component;

@Component
public class HtmlManipulator  {


    public String stripHTMLfromString(String input) {
        String text = prepareHTMLForTemplate(input);

        // Puts a line break after every tag not already followed by one, so "<b>x" becomes
        // "<b>\nx" and text from adjacent tags stays on separate lines.
        text = text.replaceAll("(<[^>]*>)(?=[^\r\n])", "$1\n");
        // Runs before the generic tag removal below, so the bullet marker survives.
        text = text.replaceAll("<li[^>]*>", " * ");
        // For example, <a href="x" class="y">text</a> becomes "x", then "text" on a line of its own.
        text = text.replaceAll("<[aA][^>]*(href|HREF)=[\"]([^\"]*)[\"][^>]*>", "$2\n");
        // Turns <p> and any tag containing "br" in either case into a line break.
        text = text.replaceAll("<([pP]|[^>]*[bB][rR][^>]*)>", "\n");
        text = text.replaceAll("<[^>]*(hr|HR)[^>]*>", "\n---\n");
        text = text.replaceAll("<[^>]*>", "");
        // Collapses the runs of breaks left by the steps above into single breaks.
        text = text.replaceAll("\n+", "\n");

        // Entities such as &auml; and &amp; become the characters they stand for.
        return StringEscapeUtils.unescapeHtml4(text);
    }


    public String generateBasicHTMLSkeleton(String text) {
        final StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\">\n");
        stringBuilder.append("<html xmlns=\"http://www.w3.org/1999/xhtml\">\n");
        stringBuilder.append("<head>\n");
        stringBuilder.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/>\n");
        stringBuilder.append("</head>\n");
        stringBuilder.append("<body>\n");

        stringBuilder.append(createParagraphs(text));

        stringBuilder.append("\n</body>\n");
        stringBuilder.append("</html>");
        return stringBuilder.toString();
    }

    public String createParagraphs(String text) {
        // Each line becomes its own paragraph, so "a\nb" yields "<p>a</p>\n<p>b</p>\n" and an
        // empty line yields "<p></p>".
        return text.replaceAll("(?m)^(.*)\n?", "<p>$1</p>\n");
    }

    public String prepareHTMLForTemplate(String input) {
        // The greedy prefix removes everything up to the last plain <body> or <BODY> tag; input
        // without such a tag is left unchanged.
        String text = input.replaceAll("^[\\s\\S]*<(body|BODY)>", "");
        // Keeps everything before the last lowercase </body>, drops the rest and appends a line
        // break.
        text = text.replaceAll("([\\s\\S]*)</body>[\\s\\S]*$", "$1\n");

        return text;
    }

}
