package com.fr.process.pdl.processdefine;

import java.io.Serializable;

/**
 * The box a task takes in the process diagram.
 */
public class TaskRect implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    private int x;
    private int y;
    private int width;
    private int height;

    public TaskRect() {
    }

    public TaskRect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * The centre of the box.
     */
    public CenterPoint getCenterPoint() {
        // Integer division rounds down: a box at x 10 with width 5 has its centre at x 12.
        return new CenterPoint(x + width / 2, y + height / 2);
    }

    public boolean contains(int px, int py) {
        // The left and top edges are inside and the right and bottom edges are not: a box at 0
        // that is 10 wide holds x 0 to 9.
        return px >= x && py >= y && px < x + width && py < y + height;
    }
}
