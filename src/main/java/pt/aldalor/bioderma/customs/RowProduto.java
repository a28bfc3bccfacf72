package pt.aldalor.bioderma.customs;

/**
 * One product or badge row: its title, the stored image file name ("null" when none), its id,
 * whether the user has it and the date text shown under the title.
 */
public class RowProduto {

    private String title;
    private String filename;
    private int id;
    private boolean has;
    private String data;

    public RowProduto(String title, String filename, int id, boolean has, String data) {
        this.title = title;
        this.filename = filename;
        this.id = id;
        this.has = has;
        this.data = data;
    }

    public String getTitle() {
        return title;
    }

    public String getFilename() {
        return filename;
    }

    public int getId() {
        return id;
    }

    public String getData() {
        return data;
    }
}
