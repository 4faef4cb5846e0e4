package com.fr.report.module;

import com.fr.main.TemplateWorkBook;
import com.fr.stable.Actor;
import com.fr.web.core.Reportlet;
import com.fr.web.core.TemplateReportlet;
import com.fr.web.core.TemplateWorkBookSearch;
import com.fr.web.reportlet.ReportletGenerator;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hooks other modules give the engine: reportlet generators (which reportlet serves a path) and
 * template searches (which book is shown for a template, e.g. a scheduled result).
 */
public class EngineModuleFactory {

    /**
     * Copy-on-write lists, so registering can happen while lookups iterate. Iteration follows
     * registration order.
     */
    private static final List<ReportletGenerator> GENERATORS = new CopyOnWriteArrayList<ReportletGenerator>();
    private static final List<TemplateWorkBookSearch> SEARCHES = new CopyOnWriteArrayList<TemplateWorkBookSearch>();

    private EngineModuleFactory() {
    }

    public static void registerReportletGenerator(ReportletGenerator generator) {
        // A null generator, or one equal to a generator already registered, is ignored, so it
        // never runs twice per lookup.
        if (generator != null && !GENERATORS.contains(generator)) {
            GENERATORS.add(generator);
        }
    }

    public static void registerTemplateWorkBookSearch(TemplateWorkBookSearch search) {
        if (search != null && !SEARCHES.contains(search)) {
            SEARCHES.add(search);
        }
    }

    /**
     * The reportlet of a template path: the first registered generator that knows the path, else
     * a reportlet reading the template from the env's reportlets folder.
     */
    public static Reportlet generateReportlet(String path) {
        // The first registered generator that returns non-null wins; later ones are not asked.
        for (ReportletGenerator g : GENERATORS) {
            Reportlet r = g.generate(path);
            if (r != null) {
                return r;
            }
        }
        // The fallback also applies when no generator is registered at all.
        return new TemplateReportlet(path);
    }

    /**
     * The book to calculate for a template: each registered search may put another in its place
     * (a search that gives null leaves the book as it is).
     */
    public static TemplateWorkBook searchTemplateWorkBook(TemplateWorkBook book, Map parameterMap, Actor actor) {
        TemplateWorkBook result = book;
        // Each search gets the book the earlier ones gave, so the last search that answers decides
        // the result.
        for (TemplateWorkBookSearch s : SEARCHES) {
            TemplateWorkBook found = s.search(result, parameterMap, actor);
            if (found != null) {
                result = found;
            }
        }
        return result;
    }
}
