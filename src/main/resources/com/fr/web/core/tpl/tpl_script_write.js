/* Write page of report session ${sessionID}: the sheet from op=fr_write (read_w_content), its write cells as inputs. */
(function () {
    var servletURL = "${servletURL}";
    var sessionID = "${sessionID}";
    var content = document.getElementById("fr-content");
    var bar = document.getElementById("fr-toolbar");
    var message = document.createElement("span");
    var currentRow = -1;
    var marked = [];

    function ask(op, cmd, params, done) {
        var xhr = new XMLHttpRequest();
        xhr.open("GET", servletURL + "?op=" + op + "&cmd=" + cmd + "&sessionID=" + encodeURIComponent(sessionID)
            + "&reportIndex=0" + (params || ""), true);
        xhr.onload = function () { done(xhr.responseText); };
        xhr.send(null);
    }

    // the name of a cell, column and row from 0: (2, 1) is C2
    function cellName(c, r) {
        var s = "";
        for (c++; c > 0; c = Math.floor((c - 1) / 26)) {
            s = String.fromCharCode(65 + (c - 1) % 26) + s;
        }
        return s + (r + 1);
    }

    function cellTd(name) {
        return content.querySelector('td[position="' + name + '-0"]');
    }

    function show(text) {
        message.textContent = " " + text;
    }

    // the cells an answer names take their new values
    function showCells(cells) {
        for (var i = 0; i < cells.length; i++) {
            var td = cellTd(cellName(cells[i].c, cells[i].r));
            if (!td || cells[i].v === undefined) {
                continue;
            }
            var v = cells[i].v === null ? "" : String(cells[i].v);
            var input = td.querySelector("input, select");
            if (input) {
                input.value = v;
            } else {
                (td.querySelector("td[hv]") || td).textContent = v;
            }
        }
    }

    function xmlValue(text, number) {
        if (number && /^-?\d+$/.test(text)) {
            return '<O t="I">' + text + "</O>";
        }
        if (number && /^-?\d*\.\d+$/.test(text)) {
            return '<O t="D">' + text + "</O>";
        }
        return '<O t="S"><![CDATA[' + text.split("]]>").join("]]]]><![CDATA[>") + "]]></O>";
    }

    // the value an editor's cell was written with
    function editorValue(editor) {
        return editor.value === undefined || editor.value === null ? "" : String(editor.value);
    }

    // the value of the cell of the widget of that name under root (its input's, once it has one)
    function masterValue(root, name) {
        var tds = root.querySelectorAll("td[editor]:not(.del)");
        for (var i = 0; i < tds.length; i++) {
            var editor = JSON.parse(tds[i].getAttribute("editor"));
            if (editor.widgetName === name.toUpperCase()) {
                var input = tds[i].querySelector("input, select");
                return input ? input.value : editorValue(editor);
            }
        }
        return null;
    }

    function makeInput(td) {
        var editor = JSON.parse(td.getAttribute("editor"));
        var name = td.getAttribute("position").split("-")[0];
        var row = parseInt(td.parentNode.getAttribute("tridx"), 10);
        // a number is written as one unless the cell held text
        var number = typeof editor.value !== "string" || editor.value === "";
        var input = document.createElement(editor.type === "combo" ? "select" : "input");
        input.name = name;
        var value = editorValue(editor);
        input.value = value;
        if (editor.type === "combo") {
            input.dependence = (editor.dependence || []).join(",").toUpperCase().split(",");
            input.fill = function (first) {
                // a drop-down's items from its widgetUrl (op=fr_report cmd=getdata), as form.html fills them; one that
                // depends on others sends their values (the row's cell of that widget first), so its data set is filtered
                var url = editor.widgetUrl;
                if (editor.dependence) {
                    var values = {};
                    for (var d = 0; d < editor.dependence.length; d++) {
                        var master = masterValue(td.parentNode, editor.dependence[d]);
                        values[editor.dependence[d]] = master === null ? masterValue(content, editor.dependence[d]) || "" : master;
                    }
                    url += "&reload=true&dependence=" + encodeURIComponent(JSON.stringify(values));
                }
                var old = input.value;
                var xhr = new XMLHttpRequest();
                xhr.open("GET", url, true);
                xhr.onload = function () {
                    var items = JSON.parse(xhr.responseText || "[]");
                    input.length = 0;
                    input.add(new Option("", ""));
                    for (var k = 0; k < items.length; k++) {
                        input.add(new Option(items[k].text, items[k].value, false, String(items[k].value) === old));
                    }
                    if (first && input.value !== old) {
                        input.add(new Option(old, old, true, true));
                    } else if (input.value !== old) {
                        // the cell's value isn't one of the new items: it is emptied
                        input.onchange();
                    }
                };
                xhr.send(null);
            };
            input.add(new Option(value, value, true, true));
            input.fill(true);
        }
        input.style.width = "95%";
        input.onfocus = function () {
            currentRow = row;
            drawBar();
        };
        input.onchange = function () {
            var m = /^([A-Z]+)(\d+)$/.exec(name);
            var c = 0;
            for (var i = 0; i < m[1].length; i++) {
                c = c * 26 + m[1].charCodeAt(i) - 64;
            }
            var xml = '<R i="0"><C c="' + (c - 1) + '" r="' + (parseInt(m[2], 10) - 1) + '">'
                + xmlValue(input.value, number) + "</C></R>";
            ask("fr_write", "cal_write_cell", "&reportXML=" + encodeURIComponent(xml), function (text) {
                showCells(JSON.parse(text));
                // the drop-downs that depend on this widget take their items again
                var selects = content.querySelectorAll("select");
                for (var s = 0; s < selects.length; s++) {
                    if (selects[s].dependence.indexOf(editor.widgetName) >= 0) {
                        selects[s].fill(false);
                    }
                }
            });
        };
        td.innerHTML = "";
        td.appendChild(input);
    }

    function load() {
        ask("fr_write", "read_w_content", "", function (text) {
            content.innerHTML = text;
            // a deleted row's cells are marked "del"
            var tds = content.querySelectorAll("td.del");
            for (var i = 0; i < tds.length; i++) {
                tds[i].parentNode.style.display = "none";
            }
            tds = content.querySelectorAll("td[editor]:not(.del)");
            for (i = 0; i < tds.length; i++) {
                makeInput(tds[i]);
            }
            currentRow = -1;
            drawBar();
        });
    }

    // append or delete: a row that holds write cells, the one of the input last in focus
    function rowCommand(cmd) {
        ask("fr_write", cmd, "&row=" + currentRow, function () {
            show("");
            load();
        });
    }

    function submit() {
        for (var i = 0; i < marked.length; i++) {
            marked[i].style.backgroundColor = "";
        }
        marked = [];
        ask("fr_write", "submit_w_data", "", function (text) {
            var answer = JSON.parse(text);
            if (answer.success) {
                show("Submitted");
                return;
            }
            if (!answer.verify) {
                show(answer.error || text);
                return;
            }
            var said = [];
            for (var i = 0; i < answer.verify.length; i++) {
                var v = answer.verify[i];
                if (v.message === undefined) {
                    continue;
                }
                said.push((v.columnrows || []).join(",") + ": " + v.message);
                for (var k = 0; v.columnrows && k < v.columnrows.length; k++) {
                    var td = cellTd(v.columnrows[k]);
                    if (td) {
                        marked.push(td.querySelector("input, select") || td);
                        marked[marked.length - 1].style.backgroundColor = "#f99";
                    }
                }
            }
            show(said.join("; "));
        });
    }

    function button(id, text, onclick, disabled) {
        var b = document.createElement("button");
        b.id = id;
        b.appendChild(document.createTextNode(text));
        b.onclick = onclick;
        b.disabled = disabled;
        bar.appendChild(b);
    }

    function drawBar() {
        bar.innerHTML = "";
        button("fr-submit", "Submit", submit, false);
        button("fr-append", "Append row", function () { rowCommand("append_rc_data"); }, currentRow < 0);
        button("fr-delete", "Delete row", function () { rowCommand("delete_w_data"); }, currentRow < 0);
        message.id = "fr-message";
        bar.appendChild(message);
    }

    load();
})();
