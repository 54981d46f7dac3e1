package solnelia.com.msdreamapp.dummy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The sections of the member's profile that ProfileDetailFragment shows.
 */
public class DummyContent {

    /**
     * The sections, in list order.
     */
    public static List<DummyItem> ITEMS = new ArrayList<DummyItem>();

    /**
     * The sections by id.
     */
    public static Map<String, DummyItem> ITEM_MAP = new HashMap<String, DummyItem>();

    static {
        addItem(new DummyItem("1", "Basic Details"));
        addItem(new DummyItem("2", "Locality Details"));
        addItem(new DummyItem("3", "Account Details"));
        addItem(new DummyItem("4", "Other Details"));
    }

    private static void addItem(DummyItem item) {
        ITEMS.add(item);
        ITEM_MAP.put(item.id, item);
    }

    /**
     * A section: its id and the title the list shows.
     */
    public static class DummyItem {
        public String id;
        public String content;

        public DummyItem(String id, String content) {
            this.id = id;
            this.content = content;
        }

        @Override
        public String toString() {
            return content;
        }
    }
}
