/*
 * Keeps one registry of named toolbar icons for the whole process, keyed by lowercased name, and
 * serves their images and CSS to browsers. The static constants register the built-in icons
 * through getDefaultIcon during class initialization; addIcon, removeIcon and readXML add or drop
 * custom icons. The first checkInit after a change stacks every icon image into one PNG sprite and
 * writes two stylesheets: one positions each icon inside the sprite, the other points an
 * AlphaImageLoader filter at a per-icon URL. process answers the requests those URLs make. Any
 * change resets mark4Init, so the next call rebuilds the sprite and CSS.
 */
package com.fr.base;

import com.fr.data.DataUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralUtils;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.ListMap;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.Service;
import com.fr.stable.web.BrowserProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * IconManager 。only for 长生命周期 ！！
 */
public class IconManager implements XMLable, Service {

	/**
	 * Tag name for this manager's XML element; writeXML writes the same literal "IM".
	 */
	public static final String XML_TAG = "IM"; // IconManager
	/**
	 * Lowercased name to Icon, kept in insertion order; the index order sets each icon's slot in
	 * the sprite. It is declared before the constants because getDefaultIcon fills it while they
	 * initialize.
	 */
	private static ListMap iconMap = new ListMap();
	/**
	 * Names registered by getDefaultIcon: these icons are reread from their classpath path when
	 * the sprite is built, and writeXML skips them.
	 */
	private static List systemIconList = new ArrayList();
	/**
	 * Each constant loads its image at once and is stored in iconMap under the lowercased name
	 * given here, which also becomes its CSS class suffix.
	 */
	public static final Icon SUBMIT = getDefaultIcon("submit",
			"/com/fr/web/images/save.png");
	public static final Icon SUBMITALL = getDefaultIcon("submitall",
			"/com/fr/web/images/save.png");
	public static final Icon SUBMITFORCILY = getDefaultIcon("submitforcily",
		"/com/fr/web/images/save2.png");
	public static final Icon FIRST = getDefaultIcon("first",
			"/com/fr/web/images/first.png");
	public static final Icon PREVIOUS = getDefaultIcon("previous",
			"/com/fr/web/images/previous.png");
	public static final Icon NEXT = getDefaultIcon("next",
			"/com/fr/web/images/next.png");
	public static final Icon LAST = getDefaultIcon("last",
			"/com/fr/web/images/last.png");
	public static final Icon RELOAD = getDefaultIcon("reload",
			"/com/fr/web/images/reload.png");
	public static final Icon PAGESETUP = getDefaultIcon("pagesetup",
			"/com/fr/web/images/pageSetup.png");
	public static final Icon FLASHPRINT = getDefaultIcon("flashprint",
			"/com/fr/web/images/flashPrint.png");
	public static final Icon PDFPRINT = getDefaultIcon("pdfprint",
			"/com/fr/web/images/pdfPrint.png");
	public static final Icon APPLETPRINT = getDefaultIcon("appletprint",
			"/com/fr/web/images/appletPrint.png");
	public static final Icon PDF = getDefaultIcon("pdf",
			"/com/fr/web/images/pdf.png");
	public static final Icon EXCEL = getDefaultIcon("excel",
			"/com/fr/web/images/excel.png");
	public static final Icon WORD = getDefaultIcon("word",
			"/com/fr/web/images/word.png");
	public static final Icon IMAGE = getDefaultIcon("image",
			"/com/fr/web/images/image.png");
	/**
	 * HTML and BMP share the same image file but are separate entries with separate CSS classes.
	 */
	public static final Icon HTML = getDefaultIcon("html",
			"/com/fr/web/images/bmp.png");
	public static final Icon BMP = getDefaultIcon("bmp",
			"/com/fr/web/images/bmp.png");
	public static final Icon JPG = getDefaultIcon("jpg",
			"/com/fr/web/images/jpg.png");
	public static final Icon GIF = getDefaultIcon("gif",
			"/com/fr/web/images/gif.png");
	public static final Icon PNG = getDefaultIcon("png",
			"/com/fr/web/images/png.png");
	public static final Icon PRINT = getDefaultIcon("print",
			"/com/fr/web/images/print.png");
	public static final Icon EXPORT = getDefaultIcon("export",
			"/com/fr/web/images/export.png");
	public static final Icon EMAIL = getDefaultIcon("email",
			"/com/fr/web/images/email.png");
	/**
	 * Registered under the key "frozzen", so its CSS class is x-emb-frozzen.
	 */
	public static final Icon FROZEN = getDefaultIcon("frozzen",
			"/com/fr/web/images/frozen.png");
	public static final Icon DEFAULT = getDefaultIcon("default",
			"/com/fr/web/images/default.png");
	public static final Icon DELETECOLUMN = getDefaultIcon("deletecolumn",
			"/com/fr/web/images/deleteColumn.png");
	public static final Icon DELETEROW = getDefaultIcon("deleterow",
			"/com/fr/web/images/deleteRow.png");
	public static final Icon APPENDCOLUMN = getDefaultIcon("appendcolumn",
			"/com/fr/web/images/appendColumn.png");
	public static final Icon APPENDROW = getDefaultIcon("appendrow",
			"/com/fr/web/images/appendRow.png");
	public static final Icon VERIFY = getDefaultIcon("verify",
			"/com/fr/web/images/verify.gif");

	// 填报相关图标
	public static final Icon WRITEOFFLINE = getDefaultIcon("writeoffline",
			"/com/fr/web/images/writeOffline.png");
	public static final Icon CLEAR = getDefaultIcon("clear",
			"/com/fr/web/images/writeClear.png");
	public static final Icon UNDO = getDefaultIcon("undo",
			"/com/fr/web/images/writeUndo.png");
	public static final Icon REDO = getDefaultIcon("redo",
			"/com/fr/web/images/writeRedo.png");

	// 进度条
	public static final Icon VIEWPROCESS = getDefaultIcon("viewprocess",
			"/com/fr/web/core/process/reportprocess/web/images/viewprocess.png");//$NON-NLS-1$

	// 下面的图标未知
	public static final Icon ADD = getDefaultIcon("add",
			"/com/fr/web/images/add.png");
	public static final Icon DELETE = getDefaultIcon("delete",
			"/com/fr/web/images/delete.png");
	public static final Icon OK = getDefaultIcon("ok",
			"/com/fr/web/images/ok.png");
	public static final Icon PREVIEW = getDefaultIcon("preview",
			"/com/fr/web/images/preview.png");
	public static final Icon EDIT = getDefaultIcon("edit",
			"/com/fr/web/images/edit.png");
	public static final Icon SORT = getDefaultIcon("sort",
			"/com/fr/web/images/sort.png");
	public static final Icon ASCEND = getDefaultIcon("ascend",
			"/com/fr/web/images/ascend.png");
	public static final Icon DESCEND = getDefaultIcon("descend",
			"/com/fr/web/images/descend.png");
	public static final Icon FILTER = getDefaultIcon("filter",
			"/com/fr/web/images/filter.png");
	public static final Icon SETPRINTEROFFSET = getDefaultIcon("setprinteroffset",
			"/com/fr/web/images/pianyi.png");
	
	/**
	 * Value of the op parameter in every generated URL; actionOP returns it too.
	 */
	public static final String OP = "toolbar_icon";
	/**
	 * Example: the icon "print" gets the CSS class x-emb-print.
	 */
	private static final String ICONCLASSNAME = "x-emb-";// 每个Icon都有一个特定的Class
	/**
	 * Rebuilt by init4Image with the same indexes as iconMap; null where an icon has a blank name.
	 */
	private IconInfo[] iconInfos = null;
	// 所有的Image合并在一张图片中
	private byte[] allInOneImageBytes = null;
	/**
	 * PNG bytes of single icons by lowercased name, filled by getIconImage4Web; addIcon and
	 * removeIcon drop the entry for the name they change.
	 */
	private Map iconImageBytesCacheMap = new HashMap();

	private StringBuffer iconCss = new StringBuffer();// 所有图标的css描述
	private StringBuffer iconCss2 = new StringBuffer();// 使用AlphaImageLoader滤镜的css描述
	/**
	 * Set to 1 only when a non-blank servlet URL was given, because the CSS needs that URL.
	 */
	private int mark4Init = 0; // 标志:<=0时需要重新初始化,1表示已初始化

	public static final int DEFAULT_ICONWIDTH = 16; // 默认宽度
	public static final int DEFAULT_ICONHEIGHT = 16;// 默认高度

	public static final String ICONRESOURCE = "icon_name_";
	private static final int SPACING = 2; // 图片之间的空隙
	/**
	 * Updated on every add or remove, so clients can tell when the icons changed.
	 */
	private static long lastModified = System.currentTimeMillis();// 图标最后修改的时间
	private static boolean cssChange = false;// 判断图标是否改变

	// 当前只允许一份实例
	private static IconManager manager = null;

	/**
	 * Lazily creates the single shared instance; synchronized so concurrent first calls get one
	 * object.
	 */
	synchronized public static IconManager getIconManager() {
		if (manager == null) {
			manager = new IconManager();
		}
		return manager;
	}

	private IconManager() {
	}

	/**
	 * Forces the next checkInit to rebuild the sprite and to start the sprite stylesheet from an
	 * empty buffer.
	 */
	public void refreshCss(){
		this.mark4Init = 0;
		this.iconCss = new StringBuffer();// 所有图标的css描述
	}
	/**
	 * Loads the image at once through the singleton, stores the icon and marks its name as
	 * built-in; the returned icon is the same object held in iconMap.
	 */
	private static Icon getDefaultIcon(String name, String path) {
		name = name.toLowerCase();// 系统图标默认以小写形式存储在Map或List中
		Icon icon = new Icon(name, path);
		Image image = IconManager.getIconManager().getDefaultIconImage(icon);
		icon.setImage(image);
		iconMap.put(name, icon);
		systemIconList.add(name);
		return icon;
	}

	/**
	 * 将所有的icon的图片组合成一张图片并获取对应的css
	 */
	private void init4Image() {
		// Grows while the images are collected: its height becomes the sum of the icon heights
		// plus spacing, and its width becomes the widest icon.
		Dimension d = new Dimension(0, 0);// icon的长宽

		// Both arrays use iconMap's indexes, so entry i of each describes the same icon.
		iconInfos = new IconInfo[iconMap.size()];
		ImageInfo[] imageInfos = new ImageInfo[iconMap.size()];
		collectImageInfo(imageInfos, d);

		// 所有图片合并成一个
		BufferedImage allInOneImage = CoreGraphHelper.createBufferedImage(d.width,
				d.height);

		// Paints each image at the top-left of its own rectangle, so the icons sit one above
		// another at x = 0.
		Graphics2D g2 = allInOneImage.createGraphics();
		Rectangle rect = null;
		Image image = null;
		for (int i = 0; i < iconInfos.length; i++) {
			if (imageInfos[i] != null) {
				rect = imageInfos[i].getRectangle();
				image = imageInfos[i].getImage();
				// 一定得clip一下,否则后面的画法就麻烦了
				Shape clip = g2.getClip();
				g2.clip(rect);
				g2.drawImage(image, rect.x, rect.y, null);
				g2.setClip(clip);// 还原
			}
		}
		allInOneImage.flush();
		g2.dispose();

		// The sprite is encoded as PNG once here, and these bytes are what the toolbar-image.png
		// request returns.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		GeneralUtils.writeImage(allInOneImage, "png",
				baos);
		allInOneImageBytes = baos.toByteArray();

		// 初始化每张IconInfo中的待查询icon的css
		for (int i = 0; i < iconInfos.length; i++) {
			// Builds the background-position from the slot offset, with y negated to shift the
			// sprite upward; for example, the third 16-pixel icon sits at y = 36, so its position
			// is "0px -36px".
			if (imageInfos[i] != null && iconInfos[i] != null) {
				rect = imageInfos[i].getRectangle();
				iconInfos[i].setCss(new StringBuilder().append(rect.x).append("px ") //$NON-NLS-1$
						.append("-").append(rect.y).append("px").toString()); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}

	}

	/**
	 * Walks iconMap in index order and gives each icon with an image the next vertical slot.
	 * Example: two 16×16 icons get slots at y = 0 and y = 18, and d ends 16 wide and 36 tall.
	 */
	private void collectImageInfo(ImageInfo[] imageInfos, Dimension d) {
		Image image = null;
		for (int i = 0; i < iconMap.size(); i++) {
			Icon icon = (Icon) iconMap.getByIndex(i);
			String path = icon.getPath();
			String name = icon.getName();
			// An icon with a blank name gets no IconInfo and no slot, which leaves null at its
			// index.
			if (StringUtils.isBlank(name)) {
				continue;
			}
			// Built-in icons are read again from their resource path, with a leading separator
			// added when the path lacks one.
			if (isSystemIcon(name)) {// 系统图标需要重新读取图片
				if (!path.startsWith("/") && !path.startsWith("\\")) {
					path = File.separator + path;
				}
				image = BaseUtils.readImage(path);
				icon.setImage(image);
			} else {
				image = icon.getImage();
				if (image != null) {
					path = ICONRESOURCE + name;
				}
			}
			// The path "icon_name_" plus the name is the id that the filter URL uses and that
			// process hands to getIconImage4Web.
			iconInfos[i] = new IconInfo(name, ICONRESOURCE + name);
			if (image != null) { // 有效的image,就与d进行计算
				int w = image.getWidth(null);
				// Image.getWidth and getHeight return -1 while the size is not yet known, so 16
				// pixels is used in that case.
				w = (w > -1) ? w : DEFAULT_ICONWIDTH;// 宽度和高度一般不会为-1
				int h = image.getHeight(null);
				h = (h > -1) ? h : DEFAULT_ICONHEIGHT;
				Rectangle rect = new Rectangle(0, d.height, w, h);
				d.height += h + SPACING;
				d.width = (d.width > w) ? d.width : w;
				imageInfos[i] = new ImageInfo(image, rect);
			} else {
				// Without an image the icon takes no space in the sprite and gets no css, so
				// init4Css writes no rule for it.
				imageInfos[i] = null;
			}
		}
	}

	/**
	 * Appends two CSS rules for each icon that has a sprite position: a background rule for the
	 * sprite stylesheet and an AlphaImageLoader filter rule for the other stylesheet.
	 */
	private void init4Css(String servletUrl) {
		for (int i = 0, ilength = iconInfos.length; i < ilength; i++) {
			if (iconInfos[i] != null && iconInfos[i].getCss() != null) {
				// Example for "print" at y = 36:
				// .x-emb-print{background-image:url(<servlet>?op=toolbar_icon&id=toolbar-image.png)
				// !important; … background-position:0px -36px !important;}.
				iconCss.append('.').append(IconManager.ICONCLASSNAME).append(
						iconInfos[i].getName()).append("{background-image:")
						.append("url(").append(getAllInOneImageUrl(servletUrl)).append(") !important;")
						.append("background-repeat:no-repeat !important;")
						.append("background-position:").append(iconInfos[i].getCss()).append(" !important")
						.append(";\n}\n");
				// This rule loads the single icon image through
				// servletUrl?op=toolbar_icon&id=icon_name_<name> and skips the sprite.
				iconCss2.append('.').append(IconManager.ICONCLASSNAME)
						.append(iconInfos[i].getName())
						.append("{\nfilter: progid:DXImageTransform.Microsoft.AlphaImageLoader(src='")
						.append(getAllInOneImagePath(servletUrl, iconInfos[i].getPath()))
						.append("') !important;\n}\n");
			}
		}
	}

	/**
	 * 获取图标对应的css类名
	 * 
	 * @param iconName 图标的名字,不区分大小写
	 * @param servletUrl servlet地址
	 * @return "css:"加类名,找不到时返回空字符串
	 */
	public String getCssInfo(String iconName, String servletUrl) {
		// Returns "" for null; otherwise the name is lowercased and matched against the built
		// IconInfos.
		if (iconName == null) {
			return "";
		}
		iconName = iconName.toLowerCase();
		// Builds the sprite and CSS first, so the lookup sees icons added since the last build.
		checkInit(servletUrl);
		if (iconInfos != null) {
			for (int i = 0; i < iconInfos.length; i++) {
				if (iconInfos[i] != null && iconInfos[i].getName() != null &&
						ComparatorUtils.equals(iconInfos[i].getName(), iconName)) {
					return new StringBuffer().append("css:").append(IconManager.ICONCLASSNAME)
							.append(iconInfos[i].getName()).toString(); //$NON-NLS-1$

				}
			}

		}
		return "";
	}

	/**
	 * 检查初始化
	 * 
	 * @param servletUrl servlet地址
	 */
	private synchronized void checkInit(String servletUrl) {
		// Synchronized so one thread builds at a time. With a blank URL the sprite is rebuilt on
		// every call and the CSS is not built.
		if (mark4Init <= 0) {
			init4Image();
			if (StringUtils.isNotBlank(servletUrl)) {
				init4Css(servletUrl);
				mark4Init = 1;
			}
		}
	}

	/**
	 * Browsers that report transparent-image support get the sprite rules; all others get the
	 * filter rules. bp must not be null.
	 */
	public String getCssFile(String servletUrl, BrowserProvider bp) {
		checkInit(servletUrl);
		if (bp.supportTransparentImage()) {
			return iconCss.toString();
		}
		return iconCss2.toString();
	}

	public static long getLastModified() {
		return lastModified;
	}

	public static boolean isCssChange() {
		return cssChange;
	}

	public static void setCssChange(boolean cssChange) {
		IconManager.cssChange = cssChange;
	}

	/**
	 * 返回所有的图片bytes
	 * 
	 * @param servletUrl servlet地址
	 * @return 合并后图片的bytes
	 */
	public byte[] getAllInOneImageBytes(String servletUrl) {
		// Returns an empty array if no sprite has been built.
		checkInit(servletUrl);
		if (allInOneImageBytes != null) {
			return allInOneImageBytes;
		}
		return new byte[0];
	}

	/**
	 * 返回指定icon的png图片bytes,用于web
	 * 
	 * @param servletUrl
	 *            servlet地址
	 * @param iconName
	 *            这里只能取icon_name_开头的
	 * @return 图片的bytes
	 */
	public byte[] getIconImage4Web(String servletUrl, String iconName) {
		// The name must start with "icon_name_" (process checks this); the prefix is removed
		// before the lowercased name is looked up.
		checkInit(servletUrl);
		iconName = iconName.substring(ICONRESOURCE.length());
		if (iconName == null) {
			return new byte[0];
		}
		iconName = iconName.toLowerCase();
		// Cached bytes are returned until addIcon or removeIcon drops that name.
		if (iconImageBytesCacheMap.containsKey(iconName)) {
			return (byte[]) iconImageBytesCacheMap.get(iconName);
		}

		// Loads the image if needed; names that are unknown or have no image return an empty array
		// and are not cached.
		Image iconImage = getIconImage(iconName);
		if (iconImage != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			GeneralUtils.writeImage(iconImage, "png", baos);
			byte[] bytes = baos.toByteArray();
			iconImageBytesCacheMap.put(iconName, bytes);
			return bytes;
		}
		return new byte[0];
	}

	/**
	 * The URL whose id value process recognizes as a request for the whole sprite.
	 */
	private String getAllInOneImageUrl(String servletUrl) {
		StringBuffer sb = new StringBuffer();
		sb.append(servletUrl).append("?op=").append(IconManager.OP).append("&id=");
		sb.append("toolbar-image.png");
		return sb.toString();
	}

	/**
	 * The id here is the icon's "icon_name_" path, which process routes to getIconImage4Web.
	 */
	private String getAllInOneImagePath(String servletUrl, String imagePath) {
		StringBuffer sb = new StringBuffer();
		sb.append(servletUrl).append("?op=").append(IconManager.OP).append("&id=");
		sb.append(imagePath);
		return sb.toString();
	}

	/**
	 * 是否包含指定的icon
	 * 
	 * @param name
	 *            需要查找的icon的名字
	 * @return icon的名字不区分大小写
	 */
	public boolean contains(String name) {
		// Lowercases the name first, matching how every key is stored.
		if (name == null) {
			return false;
		}
		name = name.toLowerCase();
		return iconMap.containsKey(name);
	}

	/**
	 * 添加自定义图标
	 * 
	 * @param icon
	 *            创建好的icon
	 * @param overload
	 *            是否允许覆盖的布尔值
	 */
	public boolean addIcon(Icon icon, boolean overload) {
		// Rejects a null icon, a blank name or a missing image, so every stored custom icon has an
		// image. The lowercased name is written back into the icon.
		if(icon == null || StringUtils.isBlank(icon.getName()) ||
				  icon.getImage() == null){
			return false;
		}
		String name = icon.getName().toLowerCase();
		icon.setName(name);
		// If the name already exists and overload is false, the call returns false and leaves the
		// map unchanged.
		if (iconMap.containsKey(name)) {// 已经存在的情况
			if (!overload) {
				return false;
			}
		}
		// Stores or replaces the icon, drops its cached bytes and resets mark4Init so the next
		// request rebuilds the sprite and CSS. It also updates the timestamp and sets the change
		// flag.
		iconMap.put(name, icon);
		iconImageBytesCacheMap.remove(name);
		mark4Init = 0;
		lastModified = System.currentTimeMillis();
		IconManager.setCssChange(true);
		return true;
	}

	/**
	 * 删除自定义图标
	 * 
	 * @param name
	 *            需要删除的icon的名字,不区分大小写
	 */
	public boolean removeIcon(String name) {
		// Built-in names can also be removed from iconMap, but they stay in systemIconList.
		if (StringUtils.isBlank(name)) {
			return false;
		}
		name = name.toLowerCase();// 系统图标都是小写
		if (iconMap.remove(name) != null) {
			iconImageBytesCacheMap.remove(name);
			mark4Init = 0;
			lastModified = System.currentTimeMillis();
			IconManager.setCssChange(true);
			return true;
		}
		return false;
	}

	public int getIconCount() {
		return iconMap.size();
	}

	/**
	 * 是否是系统保留图标
	 */
	public boolean isSystemIcon(String iconName) {
		if (iconName == null) {
			return false;
		}
		iconName = iconName.toLowerCase();
		return systemIconList.contains(iconName);
	}

	/**
	 * 获取图标的Image对象
	 * 
	 * @param name
	 *            需要查找的图标,
	 * @return 图标的Image对象
	 */
	public Image getIconImage(String name) {
		// Uses the image already stored on the shared Icon, or reads it from the icon's path and
		// stores it there, so later calls reuse it.
		if (name == null) {
			return null;
		}

		// name不区分大小写
		name = name.toLowerCase();
		Icon icon = getIcon4Self(name);
		if (icon == null) {
			return null;
		}
		Image image = null;
		if (icon.getImage() != null) {
			image = icon.getImage();
		} else {
			String path = icon.getPath();
			if (StringUtils.isBlank(path)) {
				return null;
			}
			if (!path.startsWith("/") && !path.startsWith("\\")) {
				path = File.separator + path;
			}
			image = BaseUtils.readImage(path);
			icon.setImage(image);
		}
		return image;
	}

	/**
	 * Works like getIconImage but takes the Icon directly without a map lookup, which
	 * getDefaultIcon needs while registering the built-ins.
	 */
	public Image getDefaultIconImage(Icon icon) {
		Image image = null;
		if (icon.getImage() != null) {
			image = icon.getImage();
		} else {
			String path = icon.getPath();
			if (StringUtils.isBlank(path)) {
				return null;
			}
			if (!path.startsWith("/") && !path.startsWith("\\")) {
				path = File.separator + path;
			}
			image = BaseUtils.readImage(path);
			icon.setImage(image);
		}
		return image;
	}

	/**
	 * 获取图标对象
	 * 
	 * @param key
	 *            需要查找的图标的名字
	 * @return 图标对象
	 */
	public Icon getIcon(Object key) throws CloneNotSupportedException {
		// Returns a clone, so changes made by the caller do not reach the registered icon; keys
		// that are not Strings give null.
		if (key == null || !(key instanceof String)) {
			return null;
		}
		String iconName = (String) key;
		iconName = iconName.toLowerCase();
		return iconMap.get(iconName) == null ? null : (Icon) ((Icon) iconMap
				.get(iconName)).clone();
	}

	/**
	 * 获取图标对象的引用(不克隆对象)
	 */
	private Icon getIcon4Self(Object key) {
		if (key == null || !(key instanceof String)) {
			return null;
		}
		String iconName = (String) key;
		iconName = iconName.toLowerCase();
		return (Icon) iconMap.get(iconName);
	}

	/**
	 * Names in iconMap's insertion order, all lowercase.
	 */
	public Object[] getIconNames() {
		return iconMap.keySet().toArray();
	}

	/**
	 * 读取XML数据
	 * 
	 * @param reader
	 *            XML读取器
	 */
	public void readXML(XMLableReader reader) {
		// Each child node becomes an Icon that goes through addIcon with overload false, so names
		// already registered, including built-ins, keep their current icon.
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();

			Icon icon = new Icon();// 这里不是用clone,是为了加以区分.
			if (Icon.XML_TAG.equals(tagName)) {
				reader.readXMLObject(icon);
			}
			addIcon(icon, false);
		}
	}

	/**
	 * 写入XML数据
	 * 
	 * @param writer
	 *            XML写入器
	 */
	public void writeXML(XMLPrintWriter writer) {
		// Only custom icons are written, because the built-ins are registered again by static
		// initialization.
		writer.startTAG("IM");
		if (iconMap != null && iconMap.size() > 0) {
			for (int i = 0; i < iconMap.size(); i++) {
				Icon icon = (Icon) iconMap.getByIndex(i);
				if (isSystemIcon(icon.getName())) {
					continue;// 系统图标不写入
				}
				icon.writeXML(writer);
			}
		}
		writer.end();
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return (IconManager) super.clone();
	}

	public String actionOP() {
		return IconManager.OP;
	}

	/**
	 * 供浏览器调用获取Icon图标
	 * 
	 * @param req
	 *            请求
	 * @param res
	 *            响应
	 * @param op
	 *            操作
	 * @param cmd
	 *            命令
	 * @throws Exception
	 *             抛出异常
	 */
	public void process(HttpServletRequest req, HttpServletResponse res, String op, String cmd) throws Exception {
		// The content type is always image/png. An id with the "icon_name_" prefix returns that
		// one icon, "toolbar-image.png" returns the sprite, and any other id returns an empty
		// body. Errors while writing are ignored.
		res.setContentType("image/png");
		String iconId = DataUtils.getHTTPRequestParameter(req, "id");
		byte[] imageBytes = null;
		if (iconId != null) {
			if (iconId.startsWith(ICONRESOURCE)) {
				String servletUrl = DataUtils.createServletURL(req);
				imageBytes = getIconImage4Web(servletUrl, iconId);
			} else if (ComparatorUtils.equals(iconId, "toolbar-image.png")) {
				String servletUrl = DataUtils.createServletURL(req);
				imageBytes = getAllInOneImageBytes(servletUrl);
			}
		}
		if (imageBytes == null) {
			imageBytes = new byte[0];
		}
		OutputStream bos = res.getOutputStream();
		try {
			bos.write(imageBytes);
		} catch (Exception ex) {
			return;
		}
	}

	/**
	 * 图标信息,只在处理图片集合时用到
	 * 
	 */
	private static class IconInfo {
		private String name;
		private String path;
		private String css;

		public IconInfo(String name, String path, String css) {
			setName(name);
			setPath(path);
			setCss(css);
		}

		public IconInfo(String name, String path) {
			this(name, path, null);
		}

		public String getCss() {
			return css;
		}

		public void setCss(String css) {
			this.css = css;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getPath() {
			return path;
		}

		public void setPath(String path) {
			this.path = path;
		}

	}

	/**
	 * 用于IconManager中图标+css的类
	 * 
	 * 用于批量搜集image和Rectangle
	 * 
	 */
	private static class ImageInfo {
		private Image image;
		private Rectangle rectangle;

		public ImageInfo(Image image, Rectangle rectangle) {
			setImage(image);
			setRectangle(rectangle);
		}

		public Image getImage() {
			return image;
		}

		public void setImage(Image image) {
			this.image = image;
		}

		public Rectangle getRectangle() {
			return rectangle;
		}

		public void setRectangle(Rectangle rectangle) {
			this.rectangle = rectangle;
		}

	}
}
