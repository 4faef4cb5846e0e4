// The platform pages' module menu; the page defines servletURL and has a frame #content.

// the page of each module (by its fixed id), opened in the frame
var MODULE_PAGES = {5: 'op=fs_manager&cmd=module_server', 8: 'op=fs_manager&cmd=module_register',
    9: 'op=fs_manager&cmd=module_monitor', 10: 'op=fs_manager&cmd=module_visitor', 11: 'op=fs_manager&cmd=module_log',
    12: 'op=fs_manager&cmd=module_sysexam', 14: 'op=fs_manager&cmd=module_title'};

// a module with its ChildNodes; a root's children come from fs_main module_getmodules
function addModule(ul, module) {
    var li = document.createElement('li');
    var page = MODULE_PAGES[module.id];
    var label = document.createElement(page ? 'a' : 'span');
    label.textContent = module.text;
    if (page) {
        label.href = '#';
        label.onclick = function () {
            document.getElementById('content').src = servletURL + '?' + page;
            return false;
        };
    }
    li.appendChild(label);
    ul.appendChild(li);
    var sub = document.createElement('ul');
    li.appendChild(sub);
    if (module.ChildNodes) {
        module.ChildNodes.forEach(function (m) { addModule(sub, m); });
    } else if (module.parentid === -1) {
        fetch(servletURL + '?op=fs_main&cmd=module_getmodules', {credentials: 'same-origin'})
            .then(function (r) { return r.json(); })
            .then(function (node) {
                if (node && node.id === module.id) {
                    (node.ChildNodes || []).forEach(function (m) { addModule(sub, m); });
                }
            });
    }
}
