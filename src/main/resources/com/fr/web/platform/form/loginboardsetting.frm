<?xml version="1.0" encoding="UTF-8"?>
<Form xmlVersion="20140501">
  <Widget class="com.fr.form.ui.CheckBox">
    <WidgetName name="useEmb"/>
    <WidgetAttr/>
    <Text>Use the embedded login page</Text>
  </Widget>
  <Widget class="com.fr.form.ui.TextEditor">
    <WidgetName name="customUrl"/>
    <WidgetAttr/>
  </Widget>
  <Widget class="com.fr.form.ui.FreeButton">
    <WidgetName name="save"/>
    <WidgetAttr/>
    <Text>Save</Text>
    <Listener event="click">
      <JavaScript class="com.fr.js.JavaScriptImpl">
        <Content><![CDATA[// posts the login page setting to op=fr_privilege, cmd=pe_login_option_save (useEmb, customUrl)
var f = document.createElement("form");
f.method = "post";
f.action = location.pathname + "?op=fr_privilege&cmd=pe_login_option_save";
var values = {useEmb: document.getElementsByName("USEEMB")[0].checked,
    customUrl: document.getElementsByName("CUSTOMURL")[0].value};
for (var name in values) {
    var field = document.createElement("input");
    field.type = "hidden";
    field.name = name;
    field.value = values[name];
    f.appendChild(field);
}
document.body.appendChild(f);
f.submit();]]></Content>
      </JavaScript>
    </Listener>
  </Widget>
</Form>
