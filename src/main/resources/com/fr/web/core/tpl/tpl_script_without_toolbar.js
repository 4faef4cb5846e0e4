/* Paged view of report session ${sessionID}: fetches a page's HTML from op=page_content (a print preview's from
   op=print_preview&cmd=read_pp_content). */
(function () {
    var servletURL = "${servletURL}";
    var sessionID = "${sessionID}";
    var showToolbar = false;
    var panel = [${panel_config}][0] || {};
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

    function drawBar() {
        if (!showToolbar) {
            bar.style.display = "none";
            return;
        }
        bar.innerHTML = "";
        var prev = document.createElement("button");
        prev.id = "fr-prev";
        prev.appendChild(document.createTextNode("<"));
        prev.disabled = current <= 1;
        prev.onclick = function () { gotoPage(current - 1); };
        var next = document.createElement("button");
        next.id = "fr-next";
        next.appendChild(document.createTextNode(">"));
        next.disabled = current >= total;
        next.onclick = function () { gotoPage(current + 1); };
        var label = document.createElement("span");
        label.id = "fr-pn";
        label.appendChild(document.createTextNode(" " + current + " / " + total + " "));
        bar.appendChild(prev);
        bar.appendChild(label);
        bar.appendChild(next);
    }

    function gotoPage(pn) {
        var xhr = new XMLHttpRequest();
        xhr.open("GET", servletURL + "?" + pageQuery + "&sessionID=" + encodeURIComponent(sessionID) + "&pn=" + pn, true);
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
