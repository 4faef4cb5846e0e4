/* The platform manager's process definitions in the platform page: listed from op=process_ob&cmd=all
   (a name shows its JSON), saved from their JSON with cmd=save ("process"; a JSON with an id updates). */
(function () {
    if (typeof hasprocess === "undefined" || !hasprocess || !isAdmin) {
        return;
    }
    var section = document.createElement("div");
    section.innerHTML = "<h4>Processes</h4><ul id='fs-process-list'></ul>"
        + "<textarea id='fs-process-json' rows='8' cols='30' placeholder='{\"name\": ..., \"tasks\": [...]}'></textarea><br>"
        + "<button id='fs-process-save'>Save process</button> <span id='fs-process-answer'></span>";
    document.getElementById("menu").appendChild(section);
    var json = document.getElementById("fs-process-json");

    function list() {
        fetch(servletURL + "?op=process_ob&cmd=all", {credentials: "same-origin"})
            .then(function (r) { return r.json(); })
            .then(function (processes) {
                var ul = document.getElementById("fs-process-list");
                ul.innerHTML = "";
                processes.forEach(function (p) {
                    var li = document.createElement("li"), a = document.createElement("a");
                    a.href = "#";
                    a.textContent = p.name;
                    a.onclick = function () { json.value = JSON.stringify(p, null, 1); return false; };
                    li.appendChild(a);
                    ul.appendChild(li);
                });
            });
    }

    document.getElementById("fs-process-save").onclick = function () {
        fetch(servletURL + "?op=process_ob&cmd=save", {method: "POST", credentials: "same-origin",
            headers: {"Content-Type": "application/x-www-form-urlencoded"}, body: "process=" + encodeURIComponent(json.value)})
            .then(function (r) { return r.text(); })
            .then(function (answer) {
                document.getElementById("fs-process-answer").textContent = answer;
                list();
            });
    };
    list();
})();
