/*
 * Helpers that turn report cell values, styles and floating elements into Tag trees for HTML
 * output, with the Repository supplying browser traits and resolution and storing images under
 * returned URLs. value2PaintableTag picks an output by value type: painters are drawn or
 * rasterised, attachments become download links, and everything else becomes an image. The style
 * helpers copy Style CSS onto a tag in separate parts (content, border, background), so callers
 * can combine them or leave parts out. writeFloatElement places floating elements as absolutely
 * positioned boxes and reports how far the cell must grow to hold them.
 */
package com.fr.web.core.utils;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.base.TemplateUtils;
import com.fr.base.Utils;
import com.fr.base.background.ColorBackground;
import com.fr.cache.Attachment;
import com.fr.file.ExtraClassManager;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.js.NameJavaScriptGroup;
import com.fr.json.JSONException;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cell.cellattr.core.CellUtils;
import com.fr.report.core.PaintUtils;
import com.fr.stable.fun.AttachmentDownloader;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.BaseHTMLWriterUtils;
import com.fr.web.Browser;
import com.fr.web.fun.DefaultAttachmentDownloader;

import java.awt.Dimension;
import java.awt.Image;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Html 转换的工具类.
 */
public class ReportHTMLWriterUtils {

    /**
     * Constructor.
     */
    private ReportHTMLWriterUtils() {

    }

    /**
     * 绘制背景.
     * 
     * @param tag
     *            标签，用来在上面加背景
     * @param background
     *            背景，绘制的东西
     * @param dim
     *            维度，宽度和高度
     * @param repo
     *            仓库，保存值用
     */
    private static void writeBackground(Tag tag, Background background, Dimension dim, Repository repo) {
        // Forwards to the shared writer with its boolean flag fixed to false.
        BaseHTMLWriterUtils.writeBackground(tag, background, dim, false, repo);
    }

    /**
     * Create file download tag.
     * 
     * @param att
     *            Attachment.
     * @param name
     *            String.
     * @return Tag.
     */
    public static Tag createFileDownloadTag(final Attachment att, final String name) {
        // The attachment ID is appended as is. Rendering the template replaces ${servletURL}, and
        // if rendering fails the error is logged and the unrendered URL is kept.
        String url = "${servletURL}?op=fr_attach&cmd=ah_download&id=" + att.getID();
        // 渲染一次，以支持替换路径自定义参数. ^_^
        try {
            url = TemplateUtils.render(url);
        } catch (Exception exp) {
            FRContext.getLogger().error(exp.getMessage(), exp);
        }

        // An extension downloader registered with ExtraClassManager takes precedence, and the
        // default downloader is used only when none is registered.
        AttachmentDownloader downLoader = ExtraClassManager.getInstance().getAttachmentDownLoader();
        if (downLoader == null) {
            downLoader = DefaultAttachmentDownloader.getInstance();
        }
        String onclick = downLoader.createDownloadScript(url);
        // The name is shown as an underlined blue span with a pointer cursor, and its click runs
        // the downloader's script.
        return new Tag("span").sub(name).css("text-decoration", "underline").css("cursor", "pointer")
                .css("color", "#0000FF").attr("onclick", onclick);
    }

    /**
     * 转换为打印header的html.
     * 
     * @param o
     *            object
     * @param sws
     *            style
     * @param tag
     *            html
     * @param repo
     *            仓库
     */
    public static void value2PaintableTag4Print(Object o, StyleWithSize sws, Tag tag, Repository repo) {
        // Same conversion as the screen variant, except that painters are always rasterised to an
        // image.
        value2PaintableTag(o, sws, tag, repo, true);
    }

    /**
     * 转换为header的html.
     *
     * @param o
     *            object
     * @param sws
     *            style
     * @param tag
     *            html
     * @param repo
     *            仓库
     */
    public static void value2PaintableTag(Object o, StyleWithSize sws, Tag tag, Repository repo) {
        value2PaintableTag(o, sws, tag, repo, false);
    }

    /**
     * 转换为headerhtml.
     *
     * @param o
     *            object
     * @param sws
     *            style
     * @param tag
     *            html
     * @param repo
     *            仓库
     * @param print
     *            是否打印
     */
    private static void value2PaintableTag(Object o, StyleWithSize sws, Tag tag, Repository repo, boolean print) {
        /*
         * 目前更改的方法为：去除painter的边框宽度的一半。
         */
        if (o instanceof Painter) {
            // The painter's width is reduced by half the summed left and right border widths,
            // rounded up. With borders 1 and 2 that is (1+2+1)/2 = 2 px. The caller's
            // StyleWithSize is changed in place.
            if (repo.getBrowser().shouldModifyWidth4PainterAccordingToBorderWidth()) {
                int borderLeft = BaseUtils.getBorderWidth(sws.getStyle().getBorderLeft());
                int borderRight = BaseUtils.getBorderWidth(sws.getStyle().getBorderRight());
                sws.setWidth(sws.getWidth() - (borderLeft + borderRight + 1) / 2);
            }

            // 只要是打印,那么一律用 image 输出
            if (print) {
                // The image is built from the width after any border adjustment above.
                Image image = CellUtils.value2Image(o, repo.getResolution(), sws.getStyle(), sws.getWidth(),
                        sws.getHeight());
                tag.sub(BaseHTMLWriterUtils.createImageTag4RepoWithCheckVml(image, sws.getDimension(), repo));
            } else {
                // On screen the painter writes its own markup into the tag instead of an image.
                PaintUtils.paintTag((Painter) o, repo, sws.getWidth(), sws.getHeight(), sws.getStyle(), tag);
            }
        } else if (o instanceof Attachment) {
            // Attachments are centered in the cell and shown as a download link labelled with the
            // file name.
            tag.css("text-align", "center");
            tag.sub(createFileDownloadTag((Attachment) o, ((Attachment) o).getFilename()));
        } else {
            // Any other value, including null, is drawn with the style's background into an image
            // sized from the StyleWithSize.
            Image image = CellUtils.value2ImageWithBackground(o, repo.getResolution(), sws.getStyle(), sws.getWidth(),
                    sws.getHeight());
            tag.sub(BaseHTMLWriterUtils.createImageTag4RepoWithCheckVml(image, sws.getDimension(), repo));
        }
    }

    /**
     * Write backgroud for tag.
     *
     * @param tag Tag.
     * @param image Image.
     * @param repo Repository.
     */
    public static void writeTagBackground(Tag tag, Image image, Repository repo) {
        // The image is stored in the repository, and the returned URL is used as a single,
        // non-repeating CSS background.
        String url = repo.checkoutObject(image, "image");
        tag.css("background", "url(" + url + ") no-repeat");
    }

    /**
     * 样式转换.
     *
     * @param style
     *            style
     * @param tag
     *            转换后的html
     */
    public static void contentStyle2CssExceptBorderAndBackground(Style style, Tag tag) {
        // Uses a null value and an empty exclusion list, so every content CSS entry is copied and
        // the content class is computed without a cell value.
        contentStyle2Css(style, tag, null);
    }

    private static void contentStyle2Css(Style style, Tag tag, Object value) {
        contentStyle2Css(style, tag, value, new ArrayList());
    }

    /**
     * 除掉 border 和 背景之后的样式转换.
     *
     * @param style
     *            样式
     * @param tag
     *            转换后的节点
     * @param value
     *            单元格的值
     * @param except
     *            不输出的样式名
     */
    private static void contentStyle2Css(Style style, Tag tag, Object value, List except) {
        // The content class may depend on the cell value. Every map entry whose key is not in
        // except is written, with keys and values converted to strings.
        tag.cls(style.getContentClsCss(value));
        Map css = style.getContentStyleCssMap();
        if (!css.isEmpty()) {
            Iterator cssKeys = css.keySet().iterator();
            while (cssKeys.hasNext()) {
                Object key = cssKeys.next();
                if (!except.contains(key)) {
                    tag.css(Utils.objectToString(key), Utils.objectToString(css.get(key)));
                }
            }
        }
    }

    /**
     * 只保留border的节点.
     *
     * @param style
     *            节点style
     * @param tag
     *            生成style
     */
    public static void style2CssOnlyWithBorder(Style style, Tag tag) {
        // Copies only the border class and border CSS, leaving content and background to the other
        // helpers.
        tag.cls(style.getBorderClsCss());
        Map css = style.getBorderStyleCssMap();
        if (!css.isEmpty()) {
            tag.css(css);
        }
    }

    /**
     * 背景样式.
     *
     * @param tag
     *            html tag.
     * @param sws
     *            style.
     * @param cg
     *            cell gui attr.
     * @param repo
     *            store for image.
     * @param value
     *            content value.
     * @param except
     *            some style ignore.
     */
    public static void style2Css4Background(StyleWithSize sws, Tag tag, CellGUIAttr cg, Repository repo, Object value,
            List except) {
        // Content CSS and background are written first and border CSS last.
        style2Css4BackgroundWithoutBorder(sws, tag, cg, repo, value, except);
        style2CssOnlyWithBorder(sws.getStyle(), tag);
    }

    /**
     * 在tag上输出浮动元素.
     *
     * @param fei
     *            浮动元素集合.
     * @param cellWidth
     *            单元格宽度.
     * @param cellHeight
     *            单元格高度.
     * @param table_tag
     *            table的tag.
     * @param t_width
     *            table宽度.
     * @param t_height
     *            table高度.
     * @param repo
     *            仓库.
     * @return int[]{widht,height}.
     */

    public static int[] writeFloatElement(Iterator fei, int cellWidth, int cellHeight, Tag table_tag, int t_width,
            int t_height, Repository repo) {
        // Working copies of the cell size that only grow as elements are placed.
        int cell_width = cellWidth;
        int cell_height = cellHeight;
        while (fei.hasNext()) {
            FloatElement fe = (FloatElement) fei.next();

            // 如果浮动元素上放有JSLink，则PWI的div在onclick是调JS，没超链则还照常
            Tag divTag = null;
            // A non-empty hyperlink group wraps the box in a clickable span that passes the link
            // JSON to FR.doHyperlink, and "{}" is passed if building the JSON fails.
            NameJavaScriptGroup nameHyperlinkGroup = fe.getNameHyperlinkGroup();
            if (nameHyperlinkGroup != null && nameHyperlinkGroup.size() > 0) {
                divTag = new Tag("span");
                String json = "{}";
                try {
                    json = BaseUtils.writeJSLinkContent(nameHyperlinkGroup, repo);
                } catch (JSONException e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                }
                divTag.attr("onclick", "FR.doHyperlink(event ||window.event," + json + ")");
                divTag.css("cursor", "pointer");
            }
            // Distances and sizes are converted to whole pixels at the repository's resolution.
            int left = fe.getLeftDistance().toPixI(repo.getResolution());
            int top = fe.getTopDistance().toPixI(repo.getResolution());
            int width = fe.getWidth().toPixI(repo.getResolution());
            int height = fe.getHeight().toPixI(repo.getResolution());
            // 宽高各加 1 像素
            width += 1;
            height += 1;
            // 调整表格高宽
            cell_width = Math.max(cell_width, left + width);
            // The cell grows to cover each element's far edge: with a cell width of 100, left 80
            // and width 29+1=30, cell_width becomes 110.
            cell_height = Math.max(cell_height, top + height);
            // divContainer is the positioned box. It is added straight to the table tag, or placed
            // inside the link span when there is one.
            Tag divContainer = new Tag("div");
            if (divTag == null) {
                divTag = divContainer;
            } else {
                divTag.sub(divContainer);
            }
            // 输出tag
            table_tag.sub(divTag);
            divContainer.css("overflow", "hidden");
            divContainer.css("position", "absolute");
            // Positions are offset by t_width and t_height, so the caller sets the origin for all
            // elements.
            divContainer.css("left", t_width + left + "px");
            divContainer.css("top", t_height + top + "px");
            divContainer.css("width", width + "px");
            divContainer.css("height", height + "px");
            // Linked elements get z-index 20 so they stack above their siblings.
            if (nameHyperlinkGroup != null && nameHyperlinkGroup.size() > 0) {
                divContainer.css("z-index", "20");
            }
            divContainer.sub(fe.toTag(repo));
        }
        // The size is returned unchanged when the iterator is empty.
        return new int[] { cell_width, cell_height };
    }

    @SuppressWarnings("unused")
    private static boolean shouldModifyBorder(Repository repo, Style style) {
        return repo.getBrowser().isIE() && !repo.getBrowser().isQuirksModel()
                && repo.getBrowser() instanceof Browser
                && ComparatorUtils.equals("8.0", ((Browser) repo.getBrowser()).getVersion())
                && style.getBackground() != null && !(style.getBackground() instanceof ColorBackground);
    }

    private static void style2Css4BackgroundWithoutBorder(StyleWithSize sws, Tag tag, CellGUIAttr cg, Repository repo,
            Object value, List except) {

        // 除掉 border 和 背景之后的样式转换
        contentStyle2Css(sws.getStyle(), tag, value, except);

        // The background is written only when there is no GUI attribute or background preview is
        // enabled. Border CSS is never written here.
        boolean canPreview = cg == null || cg.isPreviewBackground();
        if (canPreview) {
            // background
            writeBackground(tag, sws.getStyle().getBackground(), sws.getDimension(), repo);
        }
    }
}
