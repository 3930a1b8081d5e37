package app.ui.model;

/**
 * An anime (sub category) or one of its characters (tag): its id on the site, its name and its
 * wallpaper count as text.
 */
public class AnimeCategoryItem {
    private int id;
    private String name;
    private String count;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }
}
