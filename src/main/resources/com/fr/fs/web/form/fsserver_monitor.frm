<?xml version="1.0" encoding="UTF-8"?>
<Form xmlVersion="20140501">
  <TableDataMap>
    <TableData name="monitor" class="com.fr.web.platform.data.MonitorInfor"/>
  </TableDataMap>
  <Widget class="com.fr.form.ui.TextEditor">
    <WidgetName name="usercount"/>
    <WidgetAttr/>
    <widgetValue>
      <databinding><![CDATA[{"dsName":"monitor","key":"usercount"}]]></databinding>
    </widgetValue>
  </Widget>
  <Widget class="com.fr.form.ui.TextEditor">
    <WidgetName name="visitinfor"/>
    <WidgetAttr/>
    <widgetValue>
      <databinding><![CDATA[{"dsName":"monitor","key":"visitinfor"}]]></databinding>
    </widgetValue>
  </Widget>
  <Widget class="com.fr.form.ui.TextEditor">
    <WidgetName name="FreeMemory"/>
    <WidgetAttr/>
    <widgetValue>
      <databinding><![CDATA[{"dsName":"monitor","key":"FreeMemory"}]]></databinding>
    </widgetValue>
  </Widget>
  <Widget class="com.fr.form.ui.TextEditor">
    <WidgetName name="TotalMemory"/>
    <WidgetAttr/>
    <widgetValue>
      <databinding><![CDATA[{"dsName":"monitor","key":"TotalMemory"}]]></databinding>
    </widgetValue>
  </Widget>
  <Widget class="com.fr.form.ui.TextEditor">
    <WidgetName name="MaxMemory"/>
    <WidgetAttr/>
    <widgetValue>
      <databinding><![CDATA[{"dsName":"monitor","key":"MaxMemory"}]]></databinding>
    </widgetValue>
  </Widget>
  <Widget class="com.fr.form.ui.TextEditor">
    <WidgetName name="poolInfo"/>
    <WidgetAttr/>
    <widgetValue>
      <databinding><![CDATA[{"dsName":"monitor","key":"poolInfo"}]]></databinding>
    </widgetValue>
  </Widget>
</Form>
