package pt.aldalor.bioderma.customs;

/**
 * One ranking row: the user's id, name (desc), points text (title), place and whether the place
 * wins a prize this month.
 */
public class RowItemUser {

    private String id;
    private String desc;
    private String title;
    private int position;
    private boolean prized;

    public RowItemUser(String id, String desc, String title, int position, boolean prized) {
        this.id = id;
        this.desc = desc;
        this.title = title;
        this.position = position;
        this.prized = prized;
    }

    public String getid() {
        return id;
    }

    public String getDesc() {
        return desc;
    }

    public String getTitle() {
        return title;
    }

    public int getPosition() {
        return position;
    }

    public boolean isPrized() {
        return prized;
    }
}
