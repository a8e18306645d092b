/*
 * Stand-in for the HtmlSpanner library (net.nightwhistler.htmlspanner), which no package registry
 * serves here. Only the members the app calls: the constructor with a Context, registerHandler and
 * fromHtml. It parses with HtmlCleaner 2.2 and turns the tags the app's texts use into Android
 * spans: paragraphs and line breaks, bold, italic, underline, links and bulleted or numbered lists.
 * Style sheets and scripts are left out.
 */
package net.nightwhistler.htmlspanner;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BulletSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;

import org.htmlcleaner.ContentNode;
import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlSpanner {

    private static final Set<String> SKIPPED = new HashSet<>(Arrays.asList(
            "head", "style", "script", "title", "meta"));
    private static final Set<String> BLOCKS = new HashSet<>(Arrays.asList(
            "p", "div", "ul", "ol", "li", "h1", "h2", "h3", "h4", "h5", "h6", "blockquote"));

    private static final Pattern REFERENCE = Pattern.compile("&(#[0-9]+|#[xX][0-9a-fA-F]+|amp|lt|gt|quot|apos);");
    private static final Map<String, String> XML_ENTITIES = new HashMap<>();

    static {
        XML_ENTITIES.put("amp", "&");
        XML_ENTITIES.put("lt", "<");
        XML_ENTITIES.put("gt", ">");
        XML_ENTITIES.put("quot", "\"");
        XML_ENTITIES.put("apos", "'");
    }

    private final HtmlCleaner cleaner = new HtmlCleaner();
    private final Map<String, TagNodeHandler> handlers = new HashMap<>();

    public HtmlSpanner(Context context) {
        cleaner.getProperties().setOmitComments(true);
    }

    /**
     * The handler gives the spans of every tag of this name, in place of the built-in ones.
     */
    public void registerHandler(String tagName, TagNodeHandler handler) {
        handlers.put(tagName, handler);
    }

    public Spannable fromHtml(String html) {
        final SpannableStringBuilder builder = new SpannableStringBuilder();
        final SpanStack spanStack = new SpanStack();
        appendChildren(cleaner.clean(html), builder, spanStack);

        int end = builder.length();
        while (end > 0 && Character.isWhitespace(builder.charAt(end - 1))) {
            end--;
        }
        builder.delete(end, builder.length());
        spanStack.applySpans(builder);
        return builder;
    }

    private void appendChildren(TagNode node, SpannableStringBuilder builder, SpanStack spanStack) {
        int index = 0;
        for (Object child : node.getChildren()) {
            if (child instanceof ContentNode) {
                appendText(unescape(((ContentNode) child).getContent().toString()), builder);
            } else if (child instanceof TagNode) {
                final TagNode tag = (TagNode) child;
                if ("li".equals(tag.getName())) {
                    index++;
                }
                appendTag(tag, index, builder, spanStack);
            }
        }
    }

    private void appendTag(TagNode node, int index, SpannableStringBuilder builder, SpanStack spanStack) {
        final String name = node.getName();
        if (SKIPPED.contains(name)) {
            return;
        }
        if ("br".equals(name)) {
            builder.append('\n');
            return;
        }

        final boolean block = BLOCKS.contains(name);
        if (block) {
            startLine(builder);
        }
        final TagNode parent = node.getParent();
        final boolean numbered = "li".equals(name) && parent != null && "ol".equals(parent.getName());
        if (numbered) {
            builder.append(String.valueOf(index)).append(". ");
        }

        final int start = builder.length();
        appendChildren(node, builder, spanStack);
        final int end = builder.length();

        final TagNodeHandler handler = handlers.get(name);
        if (handler != null) {
            handler.handleTagNode(node, builder, start, end, spanStack);
        } else {
            pushBuiltInSpan(node, numbered, start, end, spanStack);
        }

        if (block) {
            startLine(builder);
        }
    }

    private static void pushBuiltInSpan(TagNode node, boolean numbered, int start, int end,
                                        SpanStack spanStack) {
        switch (node.getName()) {
            case "b":
            case "strong":
            // Headings only turn bold in this stub; the HtmlSpanner library also sets a larger
            // text size for h1 to h6.
            case "h1":
            case "h2":
            case "h3":
            case "h4":
            case "h5":
            case "h6":
                spanStack.pushSpan(new StyleSpan(Typeface.BOLD), start, end);
                break;
            case "i":
            case "em":
                spanStack.pushSpan(new StyleSpan(Typeface.ITALIC), start, end);
                break;
            case "u":
                spanStack.pushSpan(new UnderlineSpan(), start, end);
                break;
            case "a":
                spanStack.pushSpan(new URLSpan(node.getAttributeByName("href")), start, end);
                break;
            case "li":
                if (!numbered) {
                    spanStack.pushSpan(new BulletSpan(), start, end);
                }
                break;
            default:
                break;
        }
    }

    /**
     * HtmlCleaner turns named entities into characters but keeps the XML ones and character
     * references written out.
     */
    private static String unescape(String text) {
        if (text.indexOf('&') < 0) {
            return text;
        }
        final Matcher matcher = REFERENCE.matcher(text);
        final StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            final String name = matcher.group(1);
            final String value;
            if (name.startsWith("#x") || name.startsWith("#X")) {
                value = new String(Character.toChars(Integer.parseInt(name.substring(2), 16)));
            } else if (name.startsWith("#")) {
                value = new String(Character.toChars(Integer.parseInt(name.substring(1))));
            } else {
                value = XML_ENTITIES.get(name);
            }
            matcher.appendReplacement(result, Matcher.quoteReplacement(value != null ? value : matcher.group()));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    /**
     * Runs of white space shrink to one space, and none starts a line.
     */
    private static void appendText(String text, SpannableStringBuilder builder) {
        final String collapsed = text.replaceAll("\\s+", " ");
        if (collapsed.isEmpty()) {
            return;
        }
        final boolean atLineStart = builder.length() == 0 || builder.charAt(builder.length() - 1) == '\n'
                || builder.charAt(builder.length() - 1) == ' ';
        builder.append(atLineStart && collapsed.startsWith(" ") ? collapsed.substring(1) : collapsed);
    }

    private static void startLine(SpannableStringBuilder builder) {
        int end = builder.length();
        while (end > 0 && builder.charAt(end - 1) == ' ') {
            end--;
        }
        builder.delete(end, builder.length());
        if (builder.length() > 0 && builder.charAt(builder.length() - 1) != '\n') {
            builder.append('\n');
        }
    }
}
