// runs when the parameter pane's query button is clicked: the pane sends its values and the report is calculated again
var form = this.options.form;
if (form && form.parameterCommit) {
    form.parameterCommit();
}
