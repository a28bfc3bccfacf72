package pt.aldalor.bioderma.customs;

/**
 * One prize range row: description, title, colour text, id and the order it is listed in.
 */
public class RowPrize {

    private String desc;
    private String title;
    private String color;
    private int id;
    private int orderValue;

    public RowPrize(String desc, String title, String color, int id, int orderValue) {
        this.desc = desc;
        this.title = title;
        this.color = color;
        this.id = id;
        this.orderValue = orderValue;
    }

    public String getDesc() {
        return desc;
    }

    public String getTitle() {
        return title;
    }

    public String getColor() {
        return color;
    }

    public int getId() {
        return id;
    }

    public int getOrderValue() {
        return orderValue;
    }
}
