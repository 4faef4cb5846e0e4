/*
 * Part of the stand-in for the olap4j XMLA driver (org.olap4j.driver.xmla), which no registry serves:
 * an in-memory cube that a run or a test defines -- dimensions (one hierarchy each, named like the
 * dimension), levels, members, measures and facts. Cells are sums of the facts under the members.
 */
package org.olap4j.driver.xmla;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LocalCube {

    final String name;
    final List<Dim> dimensions = new ArrayList<Dim>();
    final Dim measures;
    final List<Object[]> facts = new ArrayList<Object[]>();

    LocalCube(String name, String[] measureNames) {
        this.name = name;
        measures = new Dim("Measures", new String[]{"MeasuresLevel"}, true);
        for (int i = 0; i < measureNames.length; i++) {
            measures.child(measures.root, measureNames[i]);
        }
    }

    /**
     * A dimension with its levels, top first; an (All) level and member come before them.
     */
    public LocalCube addDimension(String dimension, String[] levels) {
        dimensions.add(new Dim(dimension, levels, false));
        return this;
    }

    /**
     * A fact: the measures' values and, per dimension, the path of member names from the top
     * level ("Product/Drink/Cola"); members are made as needed.
     */
    public LocalCube addFact(double[] values, String... paths) {
        Object[] fact = new Object[dimensions.size() + 1];
        fact[0] = values.clone();
        for (int p = 0; p < paths.length; p++) {
            String[] parts = paths[p].split("/");
            Dim dim = dimension(parts[0]);
            if (dim == null) {
                throw new IllegalArgumentException("No dimension " + parts[0]);
            }
            Mem member = dim.root;
            for (int i = 1; i < parts.length; i++) {
                member = dim.child(member, parts[i]);
            }
            fact[dimensions.indexOf(dim) + 1] = member;
        }
        facts.add(fact);
        return this;
    }

    Dim dimension(String dimension) {
        if ("Measures".equalsIgnoreCase(dimension)) {
            return measures;
        }
        for (int i = 0; i < dimensions.size(); i++) {
            if (dimensions.get(i).name.equalsIgnoreCase(dimension)) {
                return dimensions.get(i);
            }
        }
        return null;
    }

    /**
     * The sum of a measure over the facts under all the members given (one per dimension at most);
     * null when no fact is under them.
     */
    Double value(List<Mem> members) {
        int measure = 0;
        Mem[] under = new Mem[dimensions.size()];
        for (int i = 0; i < members.size(); i++) {
            Mem m = members.get(i);
            if (m.dim == measures) {
                measure = measures.root.children.indexOf(m);
            } else {
                under[dimensions.indexOf(m.dim)] = m;
            }
        }
        double sum = 0;
        boolean found = false;
        for (int f = 0; f < facts.size(); f++) {
            Object[] fact = facts.get(f);
            boolean match = true;
            for (int d = 0; d < under.length && match; d++) {
                match = under[d] == null || (fact[d + 1] != null && ((Mem) fact[d + 1]).isUnder(under[d]));
            }
            if (match) {
                found = true;
                sum += ((double[]) fact[0])[measure];
            }
        }
        return found ? Double.valueOf(sum) : null;
    }

    /**
     * A dimension and its one hierarchy.
     */
    static final class Dim {
        final String name;
        final String[] levels;
        final boolean isMeasures;
        final Mem root;
        final Map<String, List<Mem>> byLevel = new LinkedHashMap<String, List<Mem>>();

        Dim(String name, String[] levels, boolean isMeasures) {
            this.name = name;
            this.levels = levels;
            this.isMeasures = isMeasures;
            root = isMeasures ? new Mem(this, null, "Measures", -1) : new Mem(this, null, "All", 0);
            for (int i = 0; i < levels.length; i++) {
                byLevel.put(levels[i], new ArrayList<Mem>());
            }
        }

        String uniqueName() {
            return "[" + name + "]";
        }

        String hierarchyUniqueName() {
            return isMeasures ? "[Measures]" : "[" + name + "].[" + name + "]";
        }

        String levelUniqueName(int depth) {
            if (isMeasures) {
                return "[Measures].[MeasuresLevel]";
            }
            return hierarchyUniqueName() + ".[" + (depth == 0 ? "(All)" : levels[depth - 1]) + "]";
        }

        String levelName(int depth) {
            return isMeasures ? "MeasuresLevel" : depth == 0 ? "(All)" : levels[depth - 1];
        }

        Mem child(Mem parent, String childName) {
            for (int i = 0; i < parent.children.size(); i++) {
                if (parent.children.get(i).name.equals(childName)) {
                    return parent.children.get(i);
                }
            }
            int depth = isMeasures ? 1 : parent.depth + 1;
            if (!isMeasures && depth > levels.length) {
                throw new IllegalArgumentException("Dimension " + name + " has no level " + depth);
            }
            Mem child = new Mem(this, parent, childName, depth);
            parent.children.add(child);
            byLevel.get(levels[depth - 1]).add(child);
            return child;
        }

        /**
         * The members of the level (by name; "(All)" gives the all member).
         */
        List<Mem> levelMembers(String level) {
            if (!isMeasures && "(All)".equalsIgnoreCase(level)) {
                List<Mem> all = new ArrayList<Mem>();
                all.add(root);
                return all;
            }
            for (Map.Entry<String, List<Mem>> entry : byLevel.entrySet()) {
                if (entry.getKey().equalsIgnoreCase(level)) {
                    return entry.getValue();
                }
            }
            return null;
        }

        /**
         * Every member of the hierarchy, parents before children.
         */
        List<Mem> allMembers() {
            List<Mem> all = new ArrayList<Mem>();
            if (isMeasures) {
                all.addAll(root.children);
            } else {
                root.collect(all);
            }
            return all;
        }
    }

    /**
     * A member.
     */
    static final class Mem {
        final Dim dim;
        final Mem parent;
        final String name;
        final int depth;
        final List<Mem> children = new ArrayList<Mem>();

        Mem(Dim dim, Mem parent, String name, int depth) {
            this.dim = dim;
            this.parent = parent;
            this.name = name;
            this.depth = depth;
        }

        String uniqueName() {
            if (dim.isMeasures) {
                return "[Measures].[" + name + "]";
            }
            return depth == 0 ? dim.hierarchyUniqueName() + ".[All]" : dim.levelUniqueName(depth) + ".[" + name + "]";
        }

        boolean isUnder(Mem ancestor) {
            for (Mem m = this; m != null; m = m.parent) {
                if (m == ancestor) {
                    return true;
                }
            }
            return false;
        }

        void collect(List<Mem> all) {
            all.add(this);
            for (int i = 0; i < children.size(); i++) {
                children.get(i).collect(all);
            }
        }

        List<Mem> siblings() {
            return parent == null ? java.util.Collections.singletonList(this) : parent.children;
        }

        public String toString() {
            return uniqueName();
        }
    }
}
