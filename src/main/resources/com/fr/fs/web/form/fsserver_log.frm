<?xml version="1.0" encoding="UTF-8"?>
<Form xmlVersion="20140501">
  <TableDataMap>
    <TableData name="log" class="com.fr.web.platform.data.Log"/>
    <TableData name="errors" class="com.fr.report.log.ErrorLogDetailTableData"/>
  </TableDataMap>
  <Widget class="com.fr.form.ui.TextEditor">
    <WidgetName name="logLevel"/>
    <WidgetAttr/>
    <widgetValue>
      <databinding><![CDATA[{"dsName":"log","key":"logLevel"}]]></databinding>
    </widgetValue>
  </Widget>
  <Widget class="com.fr.form.ui.TextEditor">
    <WidgetName name="mailAddress4log"/>
    <WidgetAttr/>
    <widgetValue>
      <databinding><![CDATA[{"dsName":"log","key":"mailAddress4log"}]]></databinding>
    </widgetValue>
  </Widget>
  <Widget class="com.fr.form.ui.ComboCheckBox">
    <WidgetName name="logtime"/>
    <WidgetAttr/>
    <widgetValue>
      <databinding><![CDATA[{"dsName":"errors","key":"logtime"}]]></databinding>
    </widgetValue>
  </Widget>
  <Widget class="com.fr.form.ui.ComboCheckBox">
    <WidgetName name="reportname"/>
    <WidgetAttr/>
    <widgetValue>
      <databinding><![CDATA[{"dsName":"errors","key":"reportname"}]]></databinding>
    </widgetValue>
  </Widget>
  <Widget class="com.fr.form.ui.ComboCheckBox">
    <WidgetName name="message"/>
    <WidgetAttr/>
    <widgetValue>
      <databinding><![CDATA[{"dsName":"errors","key":"message"}]]></databinding>
    </widgetValue>
  </Widget>
</Form>
