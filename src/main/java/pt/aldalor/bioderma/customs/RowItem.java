package pt.aldalor.bioderma.customs;

/**
 * One row of a plain two-text list: a description and a title.
 */
public class RowItem {

    private String desc;
    private String title;

    public RowItem(String desc, String title) {
        this.desc = desc;
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public String getTitle() {
        return title;
    }
}
