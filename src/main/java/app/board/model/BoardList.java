/*
 * Models a board list as a count plus items, each with a name and display rank. Both toString
 * methods delegate to StringUtils.dumpObject.
 */
package app.board.model;

import util.StringUtils;

import java.util.ArrayList;

/** 
 * 게시판 목록을 나타내는 Model 객체
 */
public class BoardList {

    public int count;
    /**
     * Stays null until assigned.
     */
    public ArrayList<BoardList.BoardItem> items;

    @Override
    public String toString() {

        return StringUtils.dumpObject(this);
    }

    public static class BoardItem {

        /** 게시판 명 */
        public String name;
        /** 게시판의 노출순서 */
        public int rank;

        @Override
        public String toString() {

            return StringUtils.dumpObject(this);
        }
    }
}
