package com.fr.stable.html;

import org.junit.Test;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/**
 * How a Tag writes itself as HTML.
 */
public class TagTest {

    @Test
    public void writesClassAttributesStyleAndChildrenInOrder() {
        // A LinkedHashMap keeps the style order as put: width before height.
        Map css = new LinkedHashMap();
        css.put("width", "10px");
        css.put("height", null);
        // The later attr("class", ...) replaces the classes cls added, and the null height is left
        // out of the style.
        Tag td = new Tag("td").cls("x-cell").attr("colspan", "2").cls(" fh ").css("color", "red").css(css)
                .attr("class", "only").sub("a<b").sub(new Tag("span").sub("c"));
        // Text children are written as given, so "a<b" stays unescaped.
        assertEquals("<td class=\"only\" colspan=\"2\" style=\"color:red;width:10px;\">a<b<span>c</span></td>", td.toHtml());
    }

    @Test
    public void escapesAttributeValuesButNotText() {
        Tag a = new Tag("a").attr("title", "\"x\" & <y>").attr("href", null).sub("<b>&</b>");
        assertEquals("<a title=\"&quot;x&quot; &amp; &lt;y&gt;\"><b>&</b></a>", a.toHtml());
    }

    @Test
    public void emptyElementsCloseThemselvesAndOthersAlwaysClose() {
        assertEquals("<img src=\"p.png\"/>", new Tag("img").attr("src", "p.png").toHtml());
        assertEquals("<BR/>", new Tag("BR").toHtml());
        // css("top", null) removes the top set before it, leaving only left.
        assertEquals("<div id=\"d\" style=\"left:0;\"></div>", new Tag("div").ids("d").css("left", "0").css("top", "1").css("top", null).toHtml());
        // blank classes are ignored
        assertEquals("<p></p>", new Tag("p").cls("  ").cls(null).toHtml());
    }
}
