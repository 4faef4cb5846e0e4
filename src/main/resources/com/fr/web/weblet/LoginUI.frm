<?xml version="1.0" encoding="UTF-8"?>
<Form xmlVersion="20140501">
  <Widget class="com.fr.form.ui.TextEditor">
    <WidgetName name="fr_username"/>
    <WidgetAttr/>
  </Widget>
  <Widget class="com.fr.form.ui.Password">
    <WidgetName name="fr_password"/>
    <WidgetAttr/>
  </Widget>
  <Widget class="com.fr.form.ui.FreeButton">
    <WidgetName name="login"/>
    <WidgetAttr/>
    <Text>Login</Text>
    <Listener event="click">
      <JavaScript class="com.fr.js.JavaScriptImpl">
        <Content><![CDATA[// posts the user name and password to the login command of this servlet (op=fr_auth, cmd=ah_login)
var f = document.createElement("form");
f.method = "post";
f.action = location.pathname + "?op=fr_auth&cmd=ah_login";
var names = ["fr_username", "fr_password"];
for (var i = 0; i < names.length; i++) {
    var field = document.createElement("input");
    field.type = "hidden";
    field.name = names[i];
    field.value = document.getElementsByName(names[i].toUpperCase())[0].value;
    f.appendChild(field);
}
document.body.appendChild(f);
f.submit();]]></Content>
      </JavaScript>
    </Listener>
  </Widget>
</Form>
