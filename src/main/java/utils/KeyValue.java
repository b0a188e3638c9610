package utils;

/**
 * Pair of an id and the text shown for it (items of the spinners).
 */
public class KeyValue {

    private int id;
    private String value;

    public KeyValue(int id, String value) {
        this.id = id;
        this.value = value;
    }

    public int getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
