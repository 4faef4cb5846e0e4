<?xml version="1.0" encoding="UTF-8"?>
<Form xmlVersion="20140501">
  <TableDataMap>
    <TableData name="people" class="com.fr.data.impl.EmbeddedTableData">
      <Columns>
        <Column name="REGION" class="java.lang.Object"/>
        <Column name="NAME" class="java.lang.Object"/>
      </Columns>
      <Rows>
        <R><V>East</V><V>Anna</V></R>
        <R><V>West</V><V>Bob</V></R>
        <R><V>East</V><V>Carl</V></R>
        <R><V>West</V><V>张三</V></R>
        <R><V>North</V><V>李四</V></R>
        <R><V>North</V><V>Annabel</V></R>
      </Rows>
    </TableData>
  </TableDataMap>
  <Widget class="com.fr.form.ui.ComboBox">
    <WidgetName name="person"/>
    <WidgetAttr/>
    <Dictionary class="com.fr.data.impl.TableDataDictionary">
      <TableDataDictAttr keyColumnIndex="2" valueColumnIndex="2" tableDataName="people"/>
    </Dictionary>
  </Widget>
  <Widget class="com.fr.form.ui.ComboCheckBox">
    <WidgetName name="team"/>
    <WidgetAttr/>
    <Dictionary class="com.fr.data.impl.TableDataDictionary">
      <TableDataDictAttr keyColumnIndex="2" valueColumnIndex="2" tableDataName="people"/>
    </Dictionary>
  </Widget>
  <Widget class="com.fr.form.ui.ComboBox">
    <WidgetName name="total"/>
    <WidgetAttr/>
    <widgetValue>
      <O t="XMLable" class="com.fr.base.Formula">
        <Attributes><![CDATA[=20 * 3 + 1]]></Attributes>
      </O>
    </widgetValue>
  </Widget>
  <Widget class="com.fr.form.ui.NameWidget">
    <WidgetName name="region"/>
    <WidgetAttr/>
    <WidgetConfigName name="regions"/>
  </Widget>
  <Widget class="com.fr.form.ui.ComboBox">
    <WidgetName name="member"/>
    <WidgetAttr/>
    <Dictionary class="com.fr.data.impl.TableDataDictionary">
      <TableDataDictAttr keyColumnIndex="2" valueColumnIndex="2" tableDataName="people">
        <Condition class="com.fr.data.condition.CommonCondition">
          <ColumnName>REGION</ColumnName>
          <Compare op="0"><Parameter><Attributes name="region"/></Parameter></Compare>
        </Condition>
      </TableDataDictAttr>
    </Dictionary>
  </Widget>
  <Widget class="com.fr.form.ui.CheckBox">
    <WidgetName name="agree"/>
    <WidgetAttr/>
    <Text>Agree</Text>
  </Widget>
  <Widget class="com.fr.form.parameter.FormSubmitButton">
    <WidgetName name="query"/>
    <WidgetAttr/>
    <Text>Query</Text>
  </Widget>
</Form>
