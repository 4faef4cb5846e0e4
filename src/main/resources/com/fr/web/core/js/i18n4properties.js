// the locale texts of the server (filled in by op=emb), read in the page by FR.i18nText(key)
if (window.FR == null) {window.FR = {};}
FR.i18n = ${i18n_props};
FR.i18nText = function (key) {
    var text = FR.i18n[key];
    return text == null ? key : text;
};
