/*
 * Immutable value for one category: id, name and two image links, set once in the constructor.
 * Only the id and name can be read back, and the name is the text CategoryAdapter shows.
 */
package app.model;

/**
 * One ringtone category from cat_list (CategoryListTask).
 */
public class CategoryItem {

    private final String id;
    private final String name;
    private final String image;
    private final String imageThumb;

    public CategoryItem(String id, String name, String image, String imageThumb) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.imageThumb = imageThumb;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
