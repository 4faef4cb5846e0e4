package com.fr.data.condition;

import com.fr.data.core.Compare;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.general.FArray;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Conditions filtering the rows of a data model, as a data column filter runs them.
 */
public class ConditionTest {

    private DataModel model;
    private Calculator c;

    @Before
    public void setUp() {
        EmbeddedTableData data = new EmbeddedTableData();
        data.addColumn("NAME", String.class);
        data.addColumn("AGE", Integer.class);
        data.addRow(Arrays.asList("Anna", Integer.valueOf(30)));
        data.addRow(Arrays.asList("Bob", Integer.valueOf(20)));
        data.addRow(Arrays.asList("Alina", Integer.valueOf(40)));
        data.addRow(Arrays.asList("Carl", null));
        c = Calculator.createCalculator();
        model = data.createDataModel(c);
    }

    private int[] rows(String column, int op, Object value) {
        return new CommonCondition(column, op, value).evalTableData(model, null, -1, c);
    }

    @Test
    public void compareOperators() {
        assertArrayEquals(new int[]{1}, rows("NAME", Compare.EQUALS, "Bob"));
        assertArrayEquals(new int[]{0, 2, 3}, rows("NAME", Compare.NOT_EQUAL, "Bob"));
        assertArrayEquals(new int[]{2}, rows("AGE", Compare.GREATER_THAN, Integer.valueOf(30)));
        assertArrayEquals(new int[]{0, 2}, rows("AGE", Compare.GREATER_THAN_OR_EQUAL, Integer.valueOf(30)));
        // an empty value sorts before every number
        assertArrayEquals(new int[]{1, 3}, rows("AGE", Compare.LESS_THAN, Integer.valueOf(30)));
        assertArrayEquals(new int[]{0, 1, 3}, rows("AGE", Compare.LESS_THAN_OR_EQUAL, Integer.valueOf(30)));
        assertArrayEquals(new int[]{0, 2}, rows("NAME", Compare.BEGINS_WITH, "A"));
        assertArrayEquals(new int[]{1, 3}, rows("NAME", Compare.NOT_BEGIN_WITH, "A"));
        assertArrayEquals(new int[]{0, 2}, rows("NAME", Compare.ENDS_WITH, "a"));
        assertArrayEquals(new int[]{1, 3}, rows("NAME", Compare.NOT_END_WITH, "a"));
        assertArrayEquals(new int[]{2}, rows("NAME", Compare.CONTAINS, "lin"));
        assertArrayEquals(new int[]{0, 1, 3}, rows("NAME", Compare.NOT_CONTAIN, "lin"));
        FArray names = new FArray(new Object[]{"Bob", "Carl"});
        assertArrayEquals(new int[]{1, 3}, rows("NAME", Compare.IN, names));
        assertArrayEquals(new int[]{0, 2}, rows("NAME", Compare.NOT_IN, names));
        assertArrayEquals(new int[]{3}, rows("AGE", Compare.NULL, null));
        assertArrayEquals(new int[]{0, 1, 2}, rows("AGE", Compare.NOT_NULL, null));
    }

    @Test
    public void textHoldingNumberComparesAsNumber() {
        // a URL's parameter is text: "5" against the ages is the number 5, not text before "20"
        assertArrayEquals(new int[]{0, 1, 2}, rows("AGE", Compare.GREATER_THAN_OR_EQUAL, "5"));
    }

    @Test
    public void equalsEmptyArrayFiltersNothing() {
        // a multi-choice parameter with nothing chosen: no filter, every row stays
        assertArrayEquals(new int[]{0, 1, 2, 3}, rows("NAME", Compare.EQUALS, new FArray()));
        assertArrayEquals(new int[]{0, 1, 2, 3}, rows("NAME", Compare.NOT_EQUAL, new FArray()));
    }

    @Test
    public void notEqualToSeveralValuesKeepsTheRowsEqualsDrops() {
        // a multi-choice parameter with Bob and Carl chosen
        FArray names = new FArray(new Object[]{"Bob", "Carl"});
        assertArrayEquals(new int[]{1, 3}, rows("NAME", Compare.EQUALS, names));
        assertArrayEquals(new int[]{0, 2}, rows("NAME", Compare.NOT_EQUAL, names));
    }

    @Test
    public void joinsRunLeftToRight() throws Exception {
        // (NAME begins with A or NAME = Bob) and AGE > 25: no precedence, in the order given
        ListCondition list = new ListCondition();
        list.addCondition(new CommonCondition("NAME", Compare.BEGINS_WITH, "A"));
        list.addJoinCondition(1, new CommonCondition("NAME", Compare.EQUALS, "Bob"));
        list.addJoinCondition(0, new CommonCondition("AGE", Compare.GREATER_THAN, Integer.valueOf(25)));
        assertArrayEquals(new int[]{0, 2}, list.evalTableData(model, null, -1, c));
        // written to JSON and read back, the or stays an or
        ListCondition parsed = new ListCondition();
        parsed.parseJSON(list.createJSON());
        assertArrayEquals(new int[]{0, 2}, parsed.evalTableData(model, null, -1, c));

        // NAME = Bob or (first AND) ...: a and b or c is (a and b) or c
        ListCondition other = new ListCondition();
        other.addCondition(new CommonCondition("NAME", Compare.BEGINS_WITH, "A"));
        other.addJoinCondition(0, new CommonCondition("AGE", Compare.GREATER_THAN, Integer.valueOf(35)));
        other.addJoinCondition(1, new CommonCondition("NAME", Compare.EQUALS, "Bob"));
        assertArrayEquals(new int[]{1, 2}, other.evalTableData(model, null, -1, c));

        // on a single value
        ListCondition onValue = new ListCondition();
        onValue.addCondition(new CommonCondition(null, Compare.GREATER_THAN, Integer.valueOf(10)));
        onValue.addJoinCondition(1, new CommonCondition(null, Compare.EQUALS, Integer.valueOf(5)));
        onValue.addJoinCondition(0, new CommonCondition(null, Compare.LESS_THAN, Integer.valueOf(3)));
        // (5 > 10 or 5 = 5) and 5 < 3
        assertFalse(onValue.eval(Integer.valueOf(5), c));
        // (2 > 10 or 2 = 5) and 2 < 3
        assertFalse(onValue.eval(Integer.valueOf(2), c));
        // (20 > 10 or 20 = 5) and 20 < 3
        assertFalse(onValue.eval(Integer.valueOf(20), c));
        ListCondition orLast = new ListCondition();
        orLast.addCondition(new CommonCondition(null, Compare.GREATER_THAN, Integer.valueOf(10)));
        orLast.addJoinCondition(0, new CommonCondition(null, Compare.LESS_THAN, Integer.valueOf(3)));
        orLast.addJoinCondition(1, new CommonCondition(null, Compare.EQUALS, Integer.valueOf(5)));
        // (5 > 10 and 5 < 3) or 5 = 5
        assertTrue(orLast.eval(Integer.valueOf(5), c));
    }

    @Test
    public void emptyListAndBadColumn() {
        ListCondition empty = new ListCondition();
        assertEquals(0, empty.getJoinConditionCount());
        assertTrue(empty.eval("anything", c));
        assertArrayEquals(new int[]{0, 1, 2, 3}, empty.evalTableData(model, null, -1, c));

        // a column the model doesn't have lets no row through
        assertArrayEquals(new int[0], rows("NO_SUCH", Compare.EQUALS, "Bob"));
        ListCondition list = new ListCondition();
        list.addCondition(new CommonCondition("NO_SUCH", Compare.EQUALS, "Bob"));
        list.addJoinCondition(1, new CommonCondition("NAME", Compare.EQUALS, "Bob"));
        assertArrayEquals(new int[]{1}, list.evalTableData(model, null, -1, c));
    }
}
