<?xml version="1.0" encoding="UTF-8"?>
<Form xmlVersion="20140501">
  <TableDataMap>
    <TableData name="version" class="com.fr.data.VersionInfoTableData"/>
    <TableData name="functions" class="com.fr.web.console.FunctionListTableData"/>
  </TableDataMap>
  <Widget class="com.fr.form.ui.ComboCheckBox">
    <WidgetName name="name"/>
    <WidgetAttr/>
    <widgetValue>
      <databinding><![CDATA[{"dsName":"version","key":"name"}]]></databinding>
    </widgetValue>
  </Widget>
  <Widget class="com.fr.form.ui.ComboCheckBox">
    <WidgetName name="value"/>
    <WidgetAttr/>
    <widgetValue>
      <databinding><![CDATA[{"dsName":"version","key":"value"}]]></databinding>
    </widgetValue>
  </Widget>
  <Widget class="com.fr.form.ui.ComboCheckBox">
    <WidgetName name="function"/>
    <WidgetAttr/>
    <widgetValue>
      <databinding><![CDATA[{"dsName":"functions","key":"name"}]]></databinding>
    </widgetValue>
  </Widget>
  <Widget class="com.fr.form.ui.ComboCheckBox">
    <WidgetName name="support"/>
    <WidgetAttr/>
    <widgetValue>
      <databinding><![CDATA[{"dsName":"functions","key":"support"}]]></databinding>
    </widgetValue>
  </Widget>
</Form>
