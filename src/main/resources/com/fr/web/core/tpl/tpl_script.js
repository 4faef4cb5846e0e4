/* Paged view of report session ${sessionID}: fetches a page's HTML from op=page_content (a print preview's from
   op=print_preview&cmd=read_pp_content) and draws the toolbars that toolbar_conf lists. */
(function () {
    var servletURL = "${servletURL}";
    var sessionID = "${sessionID}";
    var showToolbar = true;
    var panel = [${panel_config}][0] || {};
    var toolbars = [${toolbar_conf}][0] || [];
    var pageQuery = panel.type == "preview" ? "op=print_preview&cmd=read_pp_content" : "op=page_content";
    var current = 1;
    var total = 1;
    var content = document.getElementById("fr-content");
    var bar = document.getElementById("fr-toolbar");

    function readPageInfo() {
        var info = content.querySelector("script.fr-pageinfo");
        if (info) {
            var o = JSON.parse(info.textContent || info.text);
            current = o.currentPage;
            total = o.totalPage;
        }
    }

    function url(query) {
        return servletURL + "?" + query + "&sessionID=" + encodeURIComponent(sessionID);
    }

    /* The contacts (op=email_widget) whose name holds the word being typed in To; one chosen takes that word's place. */
    function listContacts(to, list) {
        var xhr = new XMLHttpRequest();
        xhr.open("GET", servletURL + "?op=email_widget&filter=" + encodeURIComponent(to.value.split(/[,;]/).pop().trim()), true);
        xhr.onload = function () {
            var users = JSON.parse(xhr.responseText);
            list.innerHTML = "<option value=''>Contacts (" + users.length + ")</option>";
            for (var i = 0; i < users.length; i++) {
                list.options.add(new Option(users[i].text + " <" + users[i].value + ">", users[i].value));
            }
        };
        xhr.send(null);
    }

    /* The e-mail form (op=fr_email&cmd=deal_email), shown and hidden by the e-mail button. */
    function toggleEmailForm() {
        var form = document.getElementById("fr-email");
        if (!form) {
            form = document.createElement("form");
            form.id = "fr-email";
            form.method = "post";
            form.action = servletURL;
            form.target = "_blank";
            form.innerHTML = "<input type='hidden' name='op' value='fr_email'><input type='hidden' name='cmd' value='deal_email'>"
                + "<input type='hidden' name='sessionID'> From <input name='FROM'> To <input name='TO'><select class='fr-contacts'></select> Cc <input name='CC'>"
                + " Subject <input name='SUBJECT'> Message <input name='MESSAGE'> Attach <select name='FORMAT'>"
                + "<option>PDF</option><option>Excel</option><option>Word</option><option value=''>-</option></select>"
                + " <input type='submit' value='Send'>";
            form.elements.sessionID.value = sessionID;
            var to = form.elements.TO, list = form.querySelector(".fr-contacts");
            to.oninput = function () { listContacts(to, list); };
            list.onchange = function () { to.value = to.value.replace(/[^,;]*$/, "") + list.value + ","; listContacts(to, list); };
            listContacts(to, list);
            form.style.display = "none";
            bar.parentNode.insertBefore(form, content);
        }
        form.style.display = form.style.display == "none" ? "" : "none";
    }

    /* What a click on a button of each type does. */
    var actions = {
        first: function () { gotoPage(1); },
        previous: function () { gotoPage(current - 1); },
        next: function () { gotoPage(current + 1); },
        last: function () { gotoPage(total); },
        "export": function (item) { window.open(url("op=export&format=" + item.format)); },
        print: function () { window.open(url("op=export&format=pdf&isPDFPrint=true")); },
        printpreview: function () { window.open(url("op=print_preview&cmd=pw_init_page")); },
        email: toggleEmailForm,
        pagesetup: function () { window.open(url("op=fr_dialog&cmd=page_setup_dialog&reportIndex=0")); }
    };

    /* The page number box: the current page (a number typed there goes to that page) and the count. */
    function pageNavi(span) {
        var box = document.createElement("input");
        box.size = 3;
        box.value = current;
        box.onchange = function () { gotoPage(parseInt(box.value, 10) || current); };
        span.appendChild(box);
        span.appendChild(document.createTextNode(" / " + total + " "));
    }

    function drawButton(holder, item) {
        if (item.invisible || !(item.type == "pagenavi" || actions[item.type])) {
            return;
        }
        var node = document.createElement(item.type == "pagenavi" ? "span" : "button");
        node.className = "fr-" + item.type;
        if (item.type == "pagenavi") {
            pageNavi(node);
        } else {
            node.appendChild(document.createTextNode(item.text));
            node.disabled = item.disabled || (item.type == "first" || item.type == "previous") && current <= 1
                || (item.type == "next" || item.type == "last") && current >= total;
            node.onclick = function () { actions[item.type](item); };
        }
        holder.appendChild(node);
    }

    function drawBar() {
        if (!showToolbar) {
            bar.style.display = "none";
            return;
        }
        bar.innerHTML = "";
        for (var i = 0; i < toolbars.length; i++) {
            var items = toolbars[i].toolbar ? toolbars[i].toolbar.items : [];
            for (var j = 0; j < items.length; j++) {
                drawButton(bar, items[j]);
            }
        }
    }

    function gotoPage(pn) {
        var xhr = new XMLHttpRequest();
        xhr.open("GET", url(pageQuery + "&pn=" + pn), true);
        xhr.onload = function () {
            content.innerHTML = xhr.responseText;
            readPageInfo();
            drawBar();
        };
        xhr.send(null);
    }

    window.FR_gotoPage = gotoPage;
    gotoPage(1);
})();
