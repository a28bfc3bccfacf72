package pt.aldalor.bioderma.customs;

import java.io.Serializable;

/**
 * An id from the back office with the text shown for it, e.g. a function or a district.
 */
public class Pair implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String value;

    public Pair(String id, String value) {
        this.id = id;
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }
}
