<?xml version="1.0" encoding="UTF-8"?>
<Form xmlVersion="20140501">
  <TableDataMap>
    <TableData name="visits" class="com.fr.report.log.ReportOpDetailTableData"/>
  </TableDataMap>
  <Widget class="com.fr.form.ui.ComboCheckBox">
    <WidgetName name="logtime"/>
    <WidgetAttr/>
    <widgetValue>
      <databinding><![CDATA[{"dsName":"visits","key":"logtime"}]]></databinding>
    </widgetValue>
  </Widget>
  <Widget class="com.fr.form.ui.ComboCheckBox">
    <WidgetName name="path"/>
    <WidgetAttr/>
    <widgetValue>
      <databinding><![CDATA[{"dsName":"visits","key":"path"}]]></databinding>
    </widgetValue>
  </Widget>
  <Widget class="com.fr.form.ui.ComboCheckBox">
    <WidgetName name="opType"/>
    <WidgetAttr/>
    <widgetValue>
      <databinding><![CDATA[{"dsName":"visits","key":"opType"}]]></databinding>
    </widgetValue>
  </Widget>
</Form>
