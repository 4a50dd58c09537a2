package app.section;

/**
 * One group of rows in a sectioned list: its content rows, with a header row first when it has one.
 */
public abstract class Section {
    private boolean hasHeader;

    public Section(boolean hasHeader) {
        this.hasHeader = hasHeader;
    }

    public abstract int getContentItemsTotal();

    /**
     * The rows this section takes in the list, the header included.
     */
    public final int getSectionItemsTotal() {
        return getContentItemsTotal() + (hasHeader ? 1 : 0);
    }

    public boolean hasHeader() {
        return hasHeader;
    }
}
