/*
 * Extends a category with paging state: the last page number loaded, whether a further page
 * exists, and a dirty flag. valueOf builds one from a plain category by copying its id, url, name
 * and description, then resetting that state.
 */
package jp.quatenex.welsalio.android.viewer.data.category;

public class TopCategory extends Category {
    public int lastPageNum;
    public boolean lastHasNext;
    public boolean isDirty;

    public static TopCategory valueOf(Category category) {
        TopCategory topCategory = new TopCategory();
        topCategory.setId(category.getId());
        topCategory.setUrl(category.getUrl());
        topCategory.setName(category.getName());
        topCategory.setDescription(category.getDescription());

        // A fresh copy starts at page 0 with more pages assumed available and the dirty flag
        // cleared, whatever the source category held.
        topCategory.setLastPageNum(0);
        topCategory.setLastHasNext(true);
        topCategory.setIsDirty(false);

        return topCategory;
    }

    @Override
    public String toString() {
        // Only the three paging fields are printed; the inherited id, url, name and description
        // are left out.
        StringBuilder sb = new StringBuilder();
        sb.append(":")
            .append(TopCategory.class.getSimpleName())
            .append("lastPageNum=" + getLastPageNum())
            .append(",lastHasNext=" + getLastHasNext())
            .append(",isDirty=" + getIsDirty());

        return sb.toString();

    }

    public boolean getIsDirty() {
        return isDirty;
    }

    public boolean getLastHasNext() {
        return lastHasNext;
    }

    public int getLastPageNum() {
        return lastPageNum;
    }

    public void setIsDirty(boolean isDirty) {
        this.isDirty = isDirty;
    }

    public void setLastHasNext(boolean hasNext) {
        this.lastHasNext = hasNext;
    }

    public void setLastPageNum(int lastPageNum) {
        this.lastPageNum = lastPageNum;
    }

}
