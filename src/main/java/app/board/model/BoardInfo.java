/*
 * Holds one board's settings as public mutable fields with defaults. BoardLayout reads headerTitle
 * for the top bar title and headerResId for its background, where 0 selects the bundled default
 * image.
 */
package app.board.model;

/**
 * 게시판별 정보를 나타내는 data object
 */
public class BoardInfo {

    /** 카테고리명*/
    public String category = "";
    public long listSize = 20;
    public boolean includeBody = false;
    public int newMarkTerm = 3;
    public boolean pcView = false;
    public String headerTitle = "";
    /**
     * 0 means no theme drawable.
     */
    public int headerResId = 0;
    
    public BoardInfo(){}
    
    /**
     * @param category 게시판 카테고리명
     */
    public BoardInfo(String category) {
        this.category = category;
    }
    
    @Override
    public String toString() {
        // Lists all seven fields, for logging and debugging.
        return "BoardInfo [category=" + category
                + ", listSize=" + listSize + ", includeBody=" + includeBody
                + ", newMarkTerm=" + newMarkTerm + ", pcView=" + pcView
                + ", headerTitle=" + headerTitle + ", headerResId=" + headerResId + "]";
    }

}
