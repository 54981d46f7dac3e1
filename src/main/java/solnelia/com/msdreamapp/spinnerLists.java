package solnelia.com.msdreamapp;

/**
 * Spinner entry: an id with the name the spinner shows.
 */
public class spinnerLists {

    private int id;
    private String name;

    public spinnerLists(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return name;
    }
}
