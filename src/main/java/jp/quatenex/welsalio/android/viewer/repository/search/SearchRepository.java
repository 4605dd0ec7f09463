/*
 * Keeps the search history as one string in the preference repository. Entries are joined by tabs,
 * and each entry holds word, base62id and count joined by PARAMETER_DELIMITER. Every change reads
 * the whole string, decodes it into a SearchQuery list, edits the list and writes it all back. The
 * synchronized public methods hold the class lock across that read-modify-write, while the
 * Internal methods take no lock themselves. Newest entries come first, and the list is capped at
 * MAX_HISTORIES.
 */
package jp.quatenex.welsalio.android.viewer.repository.search;

import java.util.ArrayList;
import java.util.List;

import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.data.search.SearchItem;
import jp.quatenex.welsalio.android.viewer.data.search.SearchQuery;

public class SearchRepository {

    /**
     * Both delimiters pass through String.split as regular expressions, and neither contains a
     * metacharacter.
     */
    public static final String PARAMETER_DELIMITER = "//_____//";

    public static final String LINE_DELIMITER = "\t";

    public static final int MAX_HISTORIES = 100;

    /**
     * Only the word of each stored query reaches the SearchItem; base62id and count are dropped.
     */
    public synchronized static GetSearchHistoryResponse getSearchHistory() {
        List<SearchQuery> querys = getSearchHistoryInternal();

        List<SearchItem> items = new ArrayList<SearchItem>();

        for (SearchQuery query : querys) {
            items.add(new SearchItem(query.getWord()));
        }

        GetSearchHistoryResponse resp = new GetSearchHistoryResponse();

        resp.setItems(items);

        return resp;

    }

    public synchronized static void removeAllSearchHistory() {
        removeAllInternal();
    }

    public synchronized static void addSearchHistory(AddSearchHistoryRequest req) {
        SearchItem item = req.getItem();

        addSearchHistoryInternal(new SearchQuery(item.getKeyword()));
    }

    public synchronized static void deleteSearchHistory(DeleteSearchHistoryRequest req) {
        SearchItem item = req.getItem();

        deleteSearchHistoryInternal(new SearchQuery(item.getKeyword()));
    }

    /**
     * Returns false only for a null query or word. indexOf matches with SearchQuery's equals. When
     * nothing matches, the unchanged list is still written back and true is returned.
     */
    public static boolean deleteSearchHistoryInternal(SearchQuery query) {
        if (query == null || query.getWord() == null) {
            return false;
        }

        List<SearchQuery> searchQueryList = getSearchHistoryInternal();

        int index = searchQueryList.indexOf(query);

        if (0 <= index) {
            searchQueryList.remove(index);
        }

        String preferenceString = convertQueryListToString(searchQueryList);

        App.getPreferenceRepository().setSearchQueryHistory(preferenceString);

        return true;
    }

    /**
     * Any stored entry with the same word is removed before the query goes to index 0. A repeated
     * search therefore moves to the front instead of appearing twice.
     */
    public static boolean addSearchHistoryInternal(SearchQuery query) {
        if (query == null) {
            return false;
        }

        List<SearchQuery> cachedItem = getSearchHistoryInternal();

        SearchQuery lastItem = null;
        for (SearchQuery item : cachedItem) {
            if (item != null && item.getWord() != null) {
                if (item.getWord().equals(query.getWord())) {
                    lastItem = item;
                    break;
                }
            }
        }

        if (lastItem != null) {
            cachedItem.remove(lastItem);
        }

        cachedItem.add(0, query);

        // Each call adds only one entry, so removing one from the end is enough: 100 stored plus a
        // new word gives 101, and the oldest entry is dropped.
        if (cachedItem.size() > MAX_HISTORIES) {
            cachedItem.remove(cachedItem.size() - 1);
        }

        App.getPreferenceRepository().setSearchQueryHistory(convertQueryListToString(cachedItem));

        return true;
    }

    /**
     * An empty string reads back as an empty list in getSearchHistoryInternal.
     */
    public static void removeAllInternal() {
        App.getPreferenceRepository().setSearchQueryHistory("");
    }

    public static List<SearchQuery> getSearchHistoryInternal() {
        List<SearchQuery> result = new ArrayList<SearchQuery>();

        String prefString = App.getPreferenceRepository().getSearchQueryHistory();

        // A null or blank stored string means there is no history.
        if (prefString == null || prefString.trim().length() == 0) {
            return result;
        }

        String[] splittedString = prefString.split(LINE_DELIMITER);

        for (String str : splittedString) {
            SearchQuery query = decodePreferenceString(str, PARAMETER_DELIMITER);

            if (query != null) {
                result.add(query);
            }
        }

        return result;
    }

    public static String convertQueryListToString(List<SearchQuery> querys) {
        StringBuffer sb = new StringBuffer();
        for (SearchQuery query : querys) {
            if (sb.length() > 0) {
                sb.append(LINE_DELIMITER);
            }
            sb.append(encodePreferenceString(query, PARAMETER_DELIMITER));
        }

        return sb.toString();
    }

    /**
     * split drops trailing empty fields, so the field count shows what was stored.
     * "w//_____//id//_____//3" gives three fields, setting base62id "id" and count 3.
     * "w//_____//id//_____//" gives two fields and "w//_____////_____//" gives one, so in both
     * cases only the word is set. base62id and count are set only when the third field parses to a
     * positive number.
     */
    public static SearchQuery decodePreferenceString(String line, String delimiter) {
        if (line == null) {
            return null;
        }

        String[] splittedString = line.split(delimiter);

        SearchQuery result = new SearchQuery();

        if (splittedString == null || splittedString.length == 0) {
            return null;
        }

        if (splittedString.length == 3) {
            result.setWord(splittedString[0]);
            int count = Integer.parseInt(splittedString[2]);
            if (0 < count) {
                result.setBase62id(splittedString[1]);
                result.setCount(count);
            }
        } else {
            result.setWord(splittedString[0]);
        }

        return result;
    }

    /**
     * Always writes three fields. A null base62id and a count of zero or less become empty fields,
     * which decodePreferenceString reads back as unset.
     */
    public static String encodePreferenceString(SearchQuery query, String delimiter) {
        return query.getWord() + delimiter +
                (query.getBase62id() == null ? "" : query.getBase62id()) +
                delimiter +
                (query.getCount() > 0 ? String.valueOf(query.getCount()) : "");
    }
}
