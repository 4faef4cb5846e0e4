package com.fr.chart.web;

import com.fr.base.chart.ChartWebSource;
import com.fr.chart.chartattr.Bar2DPlot;
import com.fr.chart.chartattr.Chart;
import com.fr.chart.chartattr.ChartCollection;
import com.fr.chart.chartdata.NormalReportDataDefinition;
import com.fr.chart.chartdata.SeriesDefinition;
import com.fr.data.TableDataSource;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.web.SessionProvider;
import com.fr.stable.web.Weblet;
import com.fr.web.RepositoryDeal;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;
import org.junit.Test;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * pop_chart behind the licence gate: a chart hyperlink kept in the session is answered with the
 * pop-up's title, size and the calculated chart's config.
 */
public class ChartPopIframeActionTest {

    /**
     * A request with the given parameters (and attributes kept).
     */
    static HttpServletRequest request(final Map<String, String> params) {
        // Attributes live in this request object only. setAttribute and getAttribute share this
        // map.
        final Map<String, Object> attributes = new HashMap<String, Object>();
        // Any method not listed answers null. A listed-out method with a primitive return type,
        // such as getContentLength, would make the proxy throw NullPointerException.
        return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
                new Class[]{HttpServletRequest.class}, (proxy, method, args) -> {
                    String name = method.getName();
                    if ("getParameter".equals(name)) {
                        return params.get(args[0]);
                    } else if ("getParameterMap".equals(name)) {
                        // A fresh map on each call, with each value wrapped in a one-element
                        // array.
                        Map<String, String[]> map = new HashMap<String, String[]>();
                        for (Map.Entry<String, String> e : params.entrySet()) {
                            map.put(e.getKey(), new String[]{e.getValue()});
                        }
                        return map;
                    } else if ("getParameterNames".equals(name)) {
                        return Collections.enumeration(params.keySet());
                    } else if ("getAttribute".equals(name)) {
                        return attributes.get(args[0]);
                    } else if ("setAttribute".equals(name)) {
                        attributes.put((String) args[0], args[1]);
                        return null;
                    } else if ("getAttributeNames".equals(name) || "getHeaderNames".equals(name)) {
                        // Both the attribute names and the header names are always empty, even
                        // after setAttribute.
                        return Collections.enumeration(Collections.emptyList());
                    } else if ("getRemoteAddr".equals(name)) {
                        return "127.0.0.1";
                    } else if ("getCharacterEncoding".equals(name)) {
                        return "UTF-8";
                    } else if ("getMethod".equals(name)) {
                        return "GET";
                    }
                    return null;
                });
    }

    static HttpServletResponse response(final ByteArrayOutputStream body) {
        // Bytes go one by one into body. isReady is always true, so writers never wait.
        final ServletOutputStream out = new ServletOutputStream() {
            public boolean isReady() {
                return true;
            }

            public void setWriteListener(WriteListener listener) {
            }

            public void write(int b) {
                body.write(b);
            }
        };
        // Only getOutputStream is answered. Setters such as status or content type are dropped,
        // getWriter is null, and primitive-returning calls throw NullPointerException.
        return (HttpServletResponse) Proxy.newProxyInstance(HttpServletResponse.class.getClassLoader(),
                new Class[]{HttpServletResponse.class}, (proxy, method, args) ->
                        "getOutputStream".equals(method.getName()) ? out : null);
    }

    /**
     * A session as a report page opens it, for a report without data sets.
     */
    private static String openSession() throws Exception {
        // Only createSessionIDInfor and isSessionOccupy are answered; everything else is null.
        Weblet weblet = (Weblet) Proxy.newProxyInstance(Weblet.class.getClassLoader(), new Class[]{Weblet.class},
                (proxy, method, args) -> {
                    if ("createSessionIDInfor".equals(method.getName())) {
                        return new SessionIDInfor() {
                            {
                                // the report's parameters: none
                                parameterMap4Execute = new HashMap();
                            }

                            // No data sets, so the chart must be fully defined by its own values.
                            public TableDataSource getTableDataSource() {
                                return null;
                            }

                            protected Object resolveVariable(Object key, CalculatorProvider calculatorProvider) {
                                return null;
                            }

                            public File exportTemplateAsImage(HttpServletRequest req) {
                                return null;
                            }

                            public void release() {
                            }

                            public String getWebTitle() {
                                return "test";
                            }

                            public String getDuarationPrefix() {
                                return "test";
                            }
                        };
                    }
                    return "isSessionOccupy".equals(method.getName()) ? Boolean.TRUE : null;
                });
        // The session is opened from a request without parameters.
        return SessionDealWith.generateSessionID(request(new HashMap<String, String>()), null, weblet);
    }

    @Test
    public void popChartAnswersTheChartOfTheLink() throws Exception {
        String sessionID = openSession();
        assertNotNull(sessionID);

        NormalReportDataDefinition def = new NormalReportDataDefinition();
        def.setCategoryName(new Object[]{"A", "B"});
        def.addSeriesValue(new SeriesDefinition("s", new Object[]{"3", "5"}));
        Chart chart = new Chart(new Bar2DPlot());
        chart.setFilterDefinition(def);
        ChartHyperPoplink link = new ChartHyperPoplink();
        link.setChartDigTitle("Details");
        link.setWidth(400);
        link.setHeight(240);
        link.setChartCollection(new ChartCollection(chart));

        // the page's script for the link: the link is kept in the session under the id it names
        String js = link.createJS(new RepositoryDeal(request(new HashMap<String, String>()), sessionID, 96));
        // The link id is read from the script text, between single quotes after ChartHyperlink_ID.
        Matcher m = Pattern.compile("ChartHyperlink_ID: '([^']+)'").matcher(js);
        assertTrue(js, m.find());
        String linkID = m.group(1);
        assertTrue(js, js.contains("cmd: 'pop_chart'"));
        // The link's chart is stored under the session and the id as soon as the script is
        // created, before any request for it.
        assertTrue(ChartWebSource.containsChartSource(sessionID, linkID));

        Map<String, String> params = new HashMap<String, String>();
        params.put("ChartHyperlink_ID", linkID);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        new ChartPopIframeAction().actionCMD(request(params), response(body), sessionID);
        JSONObject jo = new JSONObject(body.toString("UTF-8"));
        assertEquals("Details", jo.getString("title"));
        assertEquals(400, jo.getInt("width"));
        // The answer's height is 270, 30 more than the link's 240. The width stays 400.
        assertEquals(270, jo.getInt("height"));
        JSONArray charts = jo.getJSONObject("widget").getJSONArray("charts");
        assertEquals(1, charts.length());
        JSONArray series = charts.getJSONObject(0).getJSONObject("plotGlyph").getJSONArray("series");
        assertEquals(1, series.length());
        // The second point is category B, whose value is 5.
        assertEquals(5, series.getJSONObject(0).getJSONArray("dataPoints").getJSONObject(1).getInt("value"));
    }

    @Test
    public void unknownSessionGetsNoChart() throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("ChartHyperlink_ID", "none");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // The session exists, but "none" was never stored under it, so nothing is written.
        String sessionID = openSession();
        new ChartPopIframeAction().actionCMD(request(params), response(body), sessionID);
        assertEquals("", body.toString("UTF-8"));
    }
}
