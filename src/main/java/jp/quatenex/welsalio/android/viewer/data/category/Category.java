/*
 * Holds one category's id, url, name and description behind plain getters and setters. toString
 * prints all four on one line.
 */
package jp.quatenex.welsalio.android.viewer.data.category;

/**
 * A home category as the categories JSON gives it; Gson fills the fields by name (id, url, name,
 * description).
 */
public class Category {
    public long id;
    public String url;
    public String name;
    public String description;

    public long getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append(Category.class.getSimpleName());
        // For example, id 3 with no other fields set gives
        // Category:id=3,url=null,name=null,description=null, because string concatenation prints
        // null fields as null.
        sb.append(":id=" + getId());
        sb.append(",url=" + getUrl());
        sb.append(",name=" + getName());
        sb.append(",description=" + getDescription());
        return sb.toString();
    }
}
