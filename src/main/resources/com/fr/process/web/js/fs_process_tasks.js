/* The current user's open workflow tasks in the platform page (op=process&cmd=tasks); a task opens
   with its book and its branches (FSProcess.open), and the list reloads once it was continued. */
(function () {
    if (typeof hasprocess === "undefined" || !hasprocess) {
        return;
    }
    var section = document.createElement("div");
    section.innerHTML = "<h4>My tasks</h4><ul id='fs-process-tasks'></ul>";
    document.getElementById("menu").appendChild(section);

    function load() {
        fetch(servletURL + "?op=process&cmd=tasks", {credentials: "same-origin"})
            .then(function (r) { return r.json(); })
            .then(function (tasks) {
                var ul = document.getElementById("fs-process-tasks");
                ul.innerHTML = "";
                tasks.forEach(function (t) {
                    var li = document.createElement("li"), a = document.createElement("a");
                    a.href = "#";
                    a.textContent = t.processname + ": " + t.name;
                    a.onclick = function () { FSProcess.open(t); return false; };
                    li.appendChild(a);
                    ul.appendChild(li);
                });
            });
    }

    FSProcess.onContinued = load;
    load();
})();
