package app.ui.model;

/**
 * One wallpaper of a list page: its title and the thumbnail that the page links.
 */
public class WallpaperItem {
    private String title;
    private String thumbnailUrl;

    public WallpaperItem(String title, String thumbnailUrl) {
        this.title = title;
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }
}
