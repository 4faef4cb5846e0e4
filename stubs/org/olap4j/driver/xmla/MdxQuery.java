/*
 * Part of the stand-in for the olap4j XMLA driver (org.olap4j.driver.xmla), which no registry serves:
 * the MDX the report server sends, worked out on a LocalCube. Understood: with set NAME as SET;
 * select SET on columns, SET on rows from [cube] where (SET, ...); sets {a, b}, (a, b) and
 * CrossJoin(a, b) as cross products, NON EMPTY, a - b, x.members, x.Children, m.NextMember,
 * m.PrevMember, m.FirstSibling, m.LastSibling, m1 : m2, Filter(set, Instr(h.CurrentMember.name,
 * "text") op n) with , or ; between arguments. Members are named by unique name ([D].[H].[L].[M]),
 * by [D].[M] or by their name alone.
 */
package org.olap4j.driver.xmla;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class MdxQuery {

    private final LocalCube cube;
    private final List<String> tokens;
    private int pos;
    private final Map<String, List<List<LocalCube.Mem>>> namedSets = new HashMap<String, List<List<LocalCube.Mem>>>();

    // the result
    final List<List<List<LocalCube.Mem>>> axes = new ArrayList<List<List<LocalCube.Mem>>>();
    final List<List<LocalCube.Mem>> slicer = new ArrayList<List<LocalCube.Mem>>();

    private MdxQuery(LocalCube cube, List<String> tokens) {
        this.cube = cube;
        this.tokens = tokens;
    }

    /**
     * Works out the query on the cube its from clause names (found through cubes).
     */
    static MdxQuery run(Map<String, LocalCube> cubes, String mdx) throws SQLException {
        List<String> tokens = tokenize(mdx);
        int from = -1;
        for (int i = 0; i < tokens.size(); i++) {
            if ("FROM".equalsIgnoreCase(tokens.get(i))) {
                from = i;
            }
        }
        if (from < 0 || from + 1 >= tokens.size()) {
            throw new SQLException("MDX without a from clause: " + mdx);
        }
        String cubeName = unbracket(tokens.get(from + 1));
        LocalCube cube = null;
        for (Map.Entry<String, LocalCube> entry : cubes.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(cubeName)) {
                cube = entry.getValue();
            }
        }
        if (cube == null) {
            throw new SQLException("The cube '" + cubeName + "' cannot be found.");
        }
        MdxQuery query = new MdxQuery(cube, tokens);
        query.parse();
        return query;
    }

    private static String unbracket(String token) {
        // An escaped ]] inside brackets stays doubled in the name here, whereas MDX reads [a]]b]
        // as the name a]b.
        return token.startsWith("[") ? token.substring(1, token.length() - 1) : token;
    }

    static List<String> tokenize(String mdx) throws SQLException {
        List<String> tokens = new ArrayList<String>();
        int i = 0;
        while (i < mdx.length()) {
            char c = mdx.charAt(i);
            if (Character.isWhitespace(c) || c == '\'') {
                i++;
            } else if (c == '[') {
                int end = mdx.indexOf(']', i);
                while (end >= 0 && end + 1 < mdx.length() && mdx.charAt(end + 1) == ']') {
                    end = mdx.indexOf(']', end + 2);
                }
                if (end < 0) {
                    throw new SQLException("Unclosed [ in MDX");
                }
                tokens.add(mdx.substring(i, end + 1));
                i = end + 1;
            } else if (c == '"') {
                int end = mdx.indexOf('"', i + 1);
                if (end < 0) {
                    throw new SQLException("Unclosed \" in MDX");
                }
                tokens.add(mdx.substring(i, end + 1));
                i = end + 1;
            } else if (c == '>' || c == '<') {
                int end = i + 1;
                if (end < mdx.length() && (mdx.charAt(end) == '=' || mdx.charAt(end) == '>')) {
                    end++;
                }
                tokens.add(mdx.substring(i, end));
                i = end;
            } else if ("{}(),;.:-+=&".indexOf(c) >= 0) {
                tokens.add(String.valueOf(c));
                i++;
            } else {
                int end = i;
                while (end < mdx.length() && (Character.isLetterOrDigit(mdx.charAt(end)) || mdx.charAt(end) == '_')) {
                    end++;
                }
                if (end == i) {
                    throw new SQLException("Unexpected '" + c + "' in MDX");
                }
                tokens.add(mdx.substring(i, end));
                i = end;
            }
        }
        return tokens;
    }

    private String peek() {
        return pos < tokens.size() ? tokens.get(pos) : null;
    }

    private boolean accept(String word) {
        if (word.equalsIgnoreCase(peek())) {
            pos++;
            return true;
        }
        return false;
    }

    private String next() throws SQLException {
        if (pos >= tokens.size()) {
            throw new SQLException("Incomplete MDX");
        }
        return tokens.get(pos++);
    }

    private void expect(String word) throws SQLException {
        if (!accept(word)) {
            throw new SQLException("MDX: '" + word + "' expected at '" + peek() + "'");
        }
    }

    private void parse() throws SQLException {
        if (accept("WITH")) {
            while (accept("SET")) {
                String name = next();
                expect("AS");
                namedSets.put(unbracket(name).toUpperCase(), set());
            }
        }
        expect("SELECT");
        do {
            // NON EMPTY keeps every tuple here
            if (accept("NON")) {
                expect("EMPTY");
            }
            List<List<LocalCube.Mem>> set = set();
            expect("ON");
            String axis = next().toUpperCase();
            // Every axis word but COLUMNS or 0 lands on axis 1, so PAGES or 2 replaces the rows,
            // where MDX keeps them as a third axis.
            int index = "COLUMNS".equals(axis) || "0".equals(axis) ? 0 : 1;
            while (axes.size() <= index) {
                axes.add(null);
            }
            axes.set(index, set);
        } while (accept(","));
        expect("FROM");
        next();
        if (accept("WHERE")) {
            List<List<LocalCube.Mem>> where = set();
            // the slicer: the members of each dimension it names, summed
            Map<LocalCube.Dim, List<LocalCube.Mem>> byDim = new HashMap<LocalCube.Dim, List<LocalCube.Mem>>();
            for (int i = 0; i < where.size(); i++) {
                for (int k = 0; k < where.get(i).size(); k++) {
                    LocalCube.Mem m = where.get(i).get(k);
                    List<LocalCube.Mem> list = byDim.get(m.dim);
                    if (list == null) {
                        list = new ArrayList<LocalCube.Mem>();
                        byDim.put(m.dim, list);
                        slicer.add(list);
                    }
                    if (!list.contains(m)) {
                        list.add(m);
                    }
                }
            }
        }
        if (pos < tokens.size()) {
            throw new SQLException("MDX: unexpected '" + peek() + "'");
        }
        for (int i = 0; i < axes.size(); i++) {
            if (axes.get(i) == null) {
                throw new SQLException("MDX: axis " + i + " is missing");
            }
        }
    }

    // set := term (('-' | '+') term)*
    private List<List<LocalCube.Mem>> set() throws SQLException {
        List<List<LocalCube.Mem>> result = term();
        while (true) {
            if (accept("-")) {
                List<List<LocalCube.Mem>> minus = term();
                List<List<LocalCube.Mem>> kept = new ArrayList<List<LocalCube.Mem>>();
                for (int i = 0; i < result.size(); i++) {
                    if (!minus.contains(result.get(i))) {
                        kept.add(result.get(i));
                    }
                }
                result = kept;
            } else if (accept("+")) {
                result = union(result, term());
            } else {
                return result;
            }
        }
    }

    private static List<List<LocalCube.Mem>> union(List<List<LocalCube.Mem>> a, List<List<LocalCube.Mem>> b) {
        List<List<LocalCube.Mem>> result = new ArrayList<List<LocalCube.Mem>>(a);
        for (int i = 0; i < b.size(); i++) {
            if (!result.contains(b.get(i))) {
                result.add(b.get(i));
            }
        }
        return result;
    }

    private static List<List<LocalCube.Mem>> cross(List<List<LocalCube.Mem>> a, List<List<LocalCube.Mem>> b) {
        List<List<LocalCube.Mem>> result = new ArrayList<List<LocalCube.Mem>>();
        for (int i = 0; i < a.size(); i++) {
            for (int k = 0; k < b.size(); k++) {
                List<LocalCube.Mem> tuple = new ArrayList<LocalCube.Mem>(a.get(i));
                tuple.addAll(b.get(k));
                result.add(tuple);
            }
        }
        return result;
    }

    private List<List<LocalCube.Mem>> term() throws SQLException {
        if (accept("{")) {
            List<List<LocalCube.Mem>> result = new ArrayList<List<LocalCube.Mem>>();
            if (accept("}")) {
                return result;
            }
            do {
                // A tuple already in the braces is dropped here, whereas MDX keeps duplicates, so
                // {a, a} holds two tuples there.
                result = union(result, set());
            } while (accept(",") || accept(";"));
            expect("}");
            return result;
        }
        if (accept("(")) {
            List<List<LocalCube.Mem>> result = set();
            while (accept(",") || accept(";")) {
                result = cross(result, set());
            }
            expect(")");
            return result;
        }
        if (accept("NON")) {
            expect("EMPTY");
            return term();
        }
        if (accept("CROSSJOIN")) {
            expect("(");
            List<List<LocalCube.Mem>> result = set();
            while (accept(",") || accept(";")) {
                result = cross(result, set());
            }
            expect(")");
            return result;
        }
        if (accept("FILTER")) {
            expect("(");
            List<List<LocalCube.Mem>> set = set();
            if (!accept(",")) {
                expect(";");
            }
            List<List<LocalCube.Mem>> result = filter(set);
            expect(")");
            return result;
        }
        String token = peek();
        if (token != null && !token.startsWith("[") && namedSets.containsKey(token.toUpperCase())) {
            pos++;
            return namedSets.get(token.toUpperCase());
        }
        List<List<LocalCube.Mem>> result = reference();
        if (accept(":")) {
            List<List<LocalCube.Mem>> to = reference();
            result = range(one(result), one(to));
        }
        return result;
    }

    // Filter(set, Instr(x.CurrentMember.name, "text") op n)
    private List<List<LocalCube.Mem>> filter(List<List<LocalCube.Mem>> set) throws SQLException {
        expect("INSTR");
        expect("(");
        // The hierarchy named before CurrentMember is skipped, and the first member of each tuple
        // is tested below, whereas MDX tests that hierarchy's member in the tuple.
        while (!accept("CURRENTMEMBER")) {
            next();
        }
        expect(".");
        expect("NAME");
        if (!accept(",")) {
            expect(";");
        }
        String text = next();
        text = text.substring(1, text.length() - 1);
        expect(")");
        String op = next();
        int n = Integer.parseInt(next());
        List<List<LocalCube.Mem>> result = new ArrayList<List<LocalCube.Mem>>();
        for (int i = 0; i < set.size(); i++) {
            List<LocalCube.Mem> tuple = set.get(i);
            int at = tuple.get(0).name.indexOf(text) + 1;
            boolean pass = ">=".equals(op) ? at >= n : ">".equals(op) ? at > n : "<=".equals(op) ? at <= n
                    : "<".equals(op) ? at < n : "<>".equals(op) ? at != n : at == n;
            if (pass) {
                result.add(tuple);
            }
        }
        return result;
    }

    private static LocalCube.Mem one(List<List<LocalCube.Mem>> set) throws SQLException {
        if (set.size() != 1 || set.get(0).size() != 1) {
            throw new SQLException("MDX: a member is expected");
        }
        return set.get(0).get(0);
    }

    private List<List<LocalCube.Mem>> range(LocalCube.Mem from, LocalCube.Mem to) throws SQLException {
        List<LocalCube.Mem> level = levelOf(from);
        int a = level.indexOf(from);
        int b = level.indexOf(to);
        if (b < 0) {
            throw new SQLException("MDX: the range ends on another level");
        }
        List<List<LocalCube.Mem>> result = new ArrayList<List<LocalCube.Mem>>();
        for (int i = Math.min(a, b); i <= Math.max(a, b); i++) {
            result.add(single(level.get(i)));
        }
        return result;
    }

    private static List<LocalCube.Mem> levelOf(LocalCube.Mem m) {
        if (m.dim.isMeasures) {
            return m.dim.root.children;
        }
        return m.depth == 0 ? java.util.Collections.singletonList(m) : m.dim.byLevel.get(m.dim.levels[m.depth - 1]);
    }

    private static List<LocalCube.Mem> single(LocalCube.Mem m) {
        List<LocalCube.Mem> tuple = new ArrayList<LocalCube.Mem>();
        tuple.add(m);
        return tuple;
    }

    private static List<List<LocalCube.Mem>> members(List<LocalCube.Mem> list) {
        List<List<LocalCube.Mem>> result = new ArrayList<List<LocalCube.Mem>>();
        for (int i = 0; i < list.size(); i++) {
            result.add(single(list.get(i)));
        }
        return result;
    }

    // a dotted name, then .members / .Children / .NextMember ...
    private List<List<LocalCube.Mem>> reference() throws SQLException {
        List<String> parts = new ArrayList<String>();
        String first = next();
        if (!first.startsWith("[")) {
            throw new SQLException("MDX: unexpected '" + first + "'");
        }
        parts.add(unbracket(first));
        String function = null;
        while (accept(".")) {
            String part = next();
            if (part.startsWith("[")) {
                parts.add(unbracket(part));
            } else if (part.equals("&")) {
                parts.add(unbracket(next()));
            } else {
                function = part.toUpperCase();
                break;
            }
        }
        Object target = resolve(parts);
        if (function == null) {
            if (target instanceof LocalCube.Mem) {
                return members(single((LocalCube.Mem) target));
            }
            throw new SQLException("MDX: " + parts + " is not a member");
        }
        List<List<LocalCube.Mem>> result;
        if ("MEMBERS".equals(function) || "ALLMEMBERS".equals(function)) {
            if (target instanceof LocalCube.Dim) {
                result = members(((LocalCube.Dim) target).allMembers());
            } else if (target instanceof Level) {
                result = members(((Level) target).members);
            } else {
                throw new SQLException("MDX: .members of a member");
            }
        } else if (target instanceof LocalCube.Mem) {
            LocalCube.Mem m = (LocalCube.Mem) target;
            List<LocalCube.Mem> level = levelOf(m);
            int at = level.indexOf(m);
            if ("CHILDREN".equals(function)) {
                result = members(m.children);
            } else if ("NEXTMEMBER".equals(function)) {
                result = at + 1 < level.size() ? members(single(level.get(at + 1))) : members(new ArrayList<LocalCube.Mem>());
            } else if ("PREVMEMBER".equals(function)) {
                result = at > 0 ? members(single(level.get(at - 1))) : members(new ArrayList<LocalCube.Mem>());
            } else if ("FIRSTSIBLING".equals(function)) {
                result = members(single(m.siblings().get(0)));
            } else if ("LASTSIBLING".equals(function)) {
                result = members(single(m.siblings().get(m.siblings().size() - 1)));
            } else {
                throw new SQLException("MDX: function " + function + " is not known");
            }
        } else {
            throw new SQLException("MDX: function " + function + " needs a member");
        }
        return result;
    }

    /**
     * The levels members, as .members of a level gives them.
     */
    private static final class Level {
        final List<LocalCube.Mem> members;

        Level(List<LocalCube.Mem> members) {
            this.members = members;
        }
    }

    private Object resolve(List<String> parts) throws SQLException {
        LocalCube.Dim dim = cube.dimension(parts.get(0));
        if (dim == null) {
            if (parts.size() == 1) {
                LocalCube.Mem m = findMember(null, parts.get(0));
                if (m != null) {
                    return m;
                }
            }
            throw new SQLException("MDX: the dimension '" + parts.get(0) + "' was not found in the cube");
        }
        if (parts.size() == 1) {
            return dim;
        }
        int at = 1;
        if (dim.name.equalsIgnoreCase(parts.get(1)) && !dim.isMeasures) {
            if (parts.size() == 2) {
                return dim;
            }
            at = 2;
        }
        String name = parts.get(at);
        if ("All".equalsIgnoreCase(name) && parts.size() == at + 1 && !dim.isMeasures) {
            return dim.root;
        }
        List<LocalCube.Mem> level = dim.isMeasures ? null : dim.levelMembers(name);
        if (level != null) {
            if (parts.size() == at + 1) {
                return new Level(level);
            }
            for (int i = 0; i < level.size(); i++) {
                if (level.get(i).name.equalsIgnoreCase(parts.get(at + 1))) {
                    return level.get(i);
                }
            }
            throw new SQLException("MDX: no member " + parts);
        }
        LocalCube.Mem m = findMember(dim, name);
        if (m == null) {
            throw new SQLException("MDX: no member " + parts);
        }
        return m;
    }

    private LocalCube.Mem findMember(LocalCube.Dim only, String name) {
        List<LocalCube.Dim> dims = new ArrayList<LocalCube.Dim>(cube.dimensions);
        dims.add(cube.measures);
        for (int d = 0; d < dims.size(); d++) {
            if (only != null && dims.get(d) != only) {
                continue;
            }
            List<LocalCube.Mem> all = dims.get(d).allMembers();
            for (int i = 0; i < all.size(); i++) {
                if (all.get(i).name.equalsIgnoreCase(name)) {
                    return all.get(i);
                }
            }
        }
        return null;
    }

    /**
     * The cell at a column and a row tuple: the slicer's members are summed over.
     */
    Double cell(List<LocalCube.Mem> column, List<LocalCube.Mem> row) {
        List<List<LocalCube.Mem>> combos = new ArrayList<List<LocalCube.Mem>>();
        combos.add(new ArrayList<LocalCube.Mem>());
        for (int i = 0; i < slicer.size(); i++) {
            List<List<LocalCube.Mem>> next = new ArrayList<List<LocalCube.Mem>>();
            for (int c = 0; c < combos.size(); c++) {
                for (int k = 0; k < slicer.get(i).size(); k++) {
                    List<LocalCube.Mem> combo = new ArrayList<LocalCube.Mem>(combos.get(c));
                    combo.add(slicer.get(i).get(k));
                    next.add(combo);
                }
            }
            combos = next;
        }
        Double sum = null;
        for (int c = 0; c < combos.size(); c++) {
            List<LocalCube.Mem> members = new ArrayList<LocalCube.Mem>(combos.get(c));
            members.addAll(column);
            if (row != null) {
                members.addAll(row);
            }
            Double value = cube.value(members);
            if (value != null) {
                sum = Double.valueOf((sum == null ? 0 : sum.doubleValue()) + value.doubleValue());
            }
        }
        return sum;
    }
}
