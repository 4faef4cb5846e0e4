/* What the loading step knows of the book: the view type, its sheets and the parameter pane. */
var FR_loading = {rtype: "${rtype}", sheets: ${sheets}, param: ${param}};
