/* What the loading step knows of the book: the view type, its sheets, the parameter pane and the browser background. */
var FR_loading = {rtype: "${rtype}", sheets: ${sheets}, param: ${param}, browserbg: ${browserbg}};
