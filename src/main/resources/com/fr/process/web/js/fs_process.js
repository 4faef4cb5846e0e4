/* A workflow task in the platform page: its book (op=process_execute&cmd=showbook) opens in the page's
   frame under a bar that continues it (cmd=continue) along one of the task's branches, sending the
   values typed for the process's parameters and for the parameters that name the next tasks' users. */
var FSProcess = {
    /** Called after a task was continued (the task list sets it to reload itself). */
    onContinued: function () {
    },

    open: function (task) {
        document.getElementById("content").src = servletURL + "?op=process_execute&cmd=showbook&processexecutorid="
            + task.processexecutorid + "&taskname=" + encodeURIComponent(task.name);
        fetch(servletURL + "?op=process_ob&cmd=simple&processname=" + encodeURIComponent(task.processname),
            {credentials: "same-origin"})
            .then(function (r) { return r.json(); })
            .then(function (process) { FSProcess.showBar(task, process); });
    },

    showBar: function (task, process) {
        var bar = document.getElementById("fs-process-bar"), content = document.getElementById("content");
        if (!bar) {
            bar = document.createElement("div");
            bar.id = "fs-process-bar";
            content.parentNode.insertBefore(bar, content);
        }
        bar.textContent = task.processname + " / " + task.name + ": ";
        var tasks = {};
        (process.tasks || []).forEach(function (t) { tasks[t.name] = t; });
        var transitions = (tasks[task.name] || {}).transitions || [];
        var names = (process.parameters || []).map(function (p) { return p.name; });
        transitions.forEach(function (tr) {
            var users = (tasks[tr.toTask] || {}).users;
            if (users && users.paraname && users.paraname !== "processStarter" && names.indexOf(users.paraname) < 0) {
                names.push(users.paraname);
            }
        });
        names.forEach(function (name) {
            var input = document.createElement("input");
            input.name = name;
            input.size = 8;
            bar.appendChild(document.createTextNode(" " + name + " "));
            bar.appendChild(input);
        });
        transitions.forEach(function (tr) {
            var button = document.createElement("button");
            button.textContent = tr.name;
            button.onclick = function () { FSProcess.continueTask(task, tr.name, bar); };
            bar.appendChild(document.createTextNode(" "));
            bar.appendChild(button);
        });
    },

    continueTask: function (task, branch, bar) {
        var parameters = [];
        bar.querySelectorAll("input").forEach(function (input) {
            if (input.value !== "") {
                parameters.push({name: input.name, value: input.value});
            }
        });
        fetch(servletURL + "?op=process_execute&cmd=continue", {method: "POST", credentials: "same-origin",
            headers: {"Content-Type": "application/x-www-form-urlencoded"},
            body: "id=" + task.processexecutorid + "&taskname=" + encodeURIComponent(task.name)
                + "&parameters=" + encodeURIComponent(JSON.stringify(parameters))
                + "&branches=" + encodeURIComponent(JSON.stringify([branch]))})
            .then(function (r) { return r.text(); })
            .then(function (answer) {
                bar.textContent = task.processname + " / " + task.name + ": " + answer;
                document.getElementById("content").src = "about:blank";
                FSProcess.onContinued();
            });
    }
};
