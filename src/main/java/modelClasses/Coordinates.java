package modelClasses;

import java.io.Serializable;

/**
 * A point (x, y) on the logbook grid, in pixels.
 */
public class Coordinates implements Serializable {

    public float x;
    public float y;

    public Coordinates() {
        this.x = 0;
        this.y = 0;
    }

    public Coordinates(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
