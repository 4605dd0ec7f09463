/*
 * Defines the SQLite schema for bookmarks, tags, bookmark–tag pairs and bookmarkApiPair rows, the
 * content URIs for them under one root, and the helpers that create, migrate and fill each table.
 * Each nested table class follows one pattern: a column enum holding name and type, createTable,
 * an upgrade method, getInsertSql producing an INSERT OR REPLACE, and bindValues copying one
 * ContentValues row into a SQLiteStatement. bindValues binds by position, using each enum
 * constant's ordinal()+1, so it needs a statement compiled from the same class's getInsertSql. The
 * enum, the INSERT column list and the CREATE TABLE text must therefore keep one column order.
 * Upgrades from any version below 19 drop all four tables and recreate them empty.
 */
package bookmark.db.contract;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;

import java.util.Date;

/**
 * Each nested table class extends this abstract type and inherits CONTENT_URI, then builds its own
 * URI by appending "/" and its table name.
 */
public abstract class BookmarkContract {
    /**
     * Root content URI shared by all tables; for example, the tag URI is this value followed by
     * /tag.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + "jp.quatenex.welsalio.android.viewer.provider.bookmark.BookmarkProvider");

    /**
     * Schema and binding helpers for the bookmark table, keyed locally by _id, with serverId held
     * unique.
     */
    public static final class BookmarkTable extends BookmarkContract {
        public static final String TABLE_NAME = "bookmark";

        /**
         * Base URI for bookmark rows; buildFilterUri extends it with a FILTER segment.
         */
        public static final Uri BOOKMARK_URI = Uri.parse(CONTENT_URI + "/bookmark");
        /**
         * Query column list in enum order, each name prefixed with "bookmark." so that every
         * column still resolves to this table in a query that joins other tables of this contract,
         * which reuse names such as _id, serverId and typeCode.
         */
        public static final String[] PROJECTION = {
                TABLE_NAME + "." + BookmarkColumn.ID.columnName,
                TABLE_NAME + "." + BookmarkColumn.SERVER_ID.columnName,
                TABLE_NAME + "." + BookmarkColumn.TITLE.columnName,
                TABLE_NAME + "." + BookmarkColumn.FAVICON_URL.columnName,
                TABLE_NAME + "." + BookmarkColumn.LINK_URL.columnName,
                TABLE_NAME + "." + BookmarkColumn.REDIRECT_LINK_URL.columnName,
                TABLE_NAME + "." + BookmarkColumn.ORIGINAL_IMAGE_URL.columnName,
                TABLE_NAME + "." + BookmarkColumn.THUMBNAIL_URL.columnName,
                TABLE_NAME + "." + BookmarkColumn.DESCRIPTION.columnName,
                TABLE_NAME + "." + BookmarkColumn.USER_NICK.columnName,
                TABLE_NAME + "." + BookmarkColumn.SOURCE.columnName,
                TABLE_NAME + "." + BookmarkColumn.USER_PROFILE_URL.columnName,
                TABLE_NAME + "." + BookmarkColumn.SNIPPET.columnName,
                TABLE_NAME + "." + BookmarkColumn.CREATED_DATE.columnName,
                TABLE_NAME + "." + BookmarkColumn.UPDATED_DATE.columnName,
                TABLE_NAME + "." + BookmarkColumn.TYPE_CODE.columnName,
                TABLE_NAME + "." + BookmarkColumn.END_PAGE_URL.columnName,
                TABLE_NAME + "." + BookmarkColumn.TWITTER_ACCOUNT.columnName,
                TABLE_NAME + "." + BookmarkColumn.TWITTER_FULL_NAME.columnName,
                TABLE_NAME + "." + BookmarkColumn.TWITTER_POSTED.columnName,
                TABLE_NAME + "." + BookmarkColumn.TWITTER_USER_PROFILE_URL.columnName,
                TABLE_NAME + "." + BookmarkColumn.TWITTER_CONTENT_TYPE.columnName,
                TABLE_NAME + "." + BookmarkColumn.MEDIA_ORIGINAL_URL.columnName,
                TABLE_NAME + "." + BookmarkColumn.VIDEO_DURATION.columnName,
                TABLE_NAME + "." + BookmarkColumn.LAST_SYNC_DATE.columnName,
                TABLE_NAME + "." + BookmarkColumn.CURRENT_REQUEST_STATUS.columnName,
                TABLE_NAME + "." + BookmarkColumn.OFFICIAL_INFO_JSON.columnName,
                TABLE_NAME + "." + BookmarkColumn.OFFICIAL_INFO_SOURCE_URL.columnName,
                TABLE_NAME + "." + BookmarkColumn.OFFICIAL_INFO_TYPE.columnName,
                TABLE_NAME + "." + BookmarkColumn.LATITUDE.columnName,
                TABLE_NAME + "." + BookmarkColumn.LONGITUDE.columnName,
                TABLE_NAME + "." + BookmarkColumn.SPOT_NAME.columnName,
                TABLE_NAME + "." + BookmarkColumn.ADDRESS.columnName,
                TABLE_NAME + "." + BookmarkColumn.LOCATION_ZOOM.columnName,
                TABLE_NAME + "." + BookmarkColumn.NOTE.columnName,
                TABLE_NAME + "." + BookmarkColumn.WELSALIO_TITLE.columnName,
                TABLE_NAME + "." + BookmarkColumn.HAS_DETAIL.columnName};

        /**
         * Column name and SQLite type for each bookmark column. Declaration order carries meaning:
         * bindValues uses ordinal()+1 as the placeholder index in getInsertSql, so ID binds ?1,
         * TITLE (ordinal 2) binds ?3 and HAS_DETAIL (ordinal 36) binds ?37. Adding, removing or
         * reordering a constant needs the same change in the INSERT column list, the CREATE TABLE
         * text and PROJECTION.
         */
        public enum BookmarkColumn {
            ID("_id", "integer"),
            SERVER_ID("serverId", "integer"),
            TITLE("title", "text"),
            FAVICON_URL("faviconUrl", "text"),
            LINK_URL("linkUrl", "text"),
            REDIRECT_LINK_URL("redirectLinkUrl", "text"),
            ORIGINAL_IMAGE_URL("originalImageUrl", "text"),
            THUMBNAIL_URL("thumbnailUrl", "text"),
            DESCRIPTION("description", "text"),
            USER_NICK("userNick", "text"),
            SOURCE("source", "text"),
            USER_PROFILE_URL("userProfileUrl", "text"),
            SNIPPET("snippet", "text"),
            CREATED_DATE("createdDate", "integer"),
            UPDATED_DATE("updatedDate", "integer"),
            TYPE_CODE("typeCode", "integer"),
            END_PAGE_URL("endPageUrl", "text"),
            TWITTER_ACCOUNT("twitterAccount", "text"),
            TWITTER_FULL_NAME("twitterFullName", "text"),
            TWITTER_POSTED("twitterPosted", "integer"),
            TWITTER_USER_PROFILE_URL("twitterUserProfileUrl", "text"),
            TWITTER_CONTENT_TYPE("twitterContentType", "text"),
            MEDIA_ORIGINAL_URL("mediaOriginalUrl", "text"),
            VIDEO_DURATION("videoDuration", "text"),
            LAST_SYNC_DATE("lastSyncDate", "integer"),
            CURRENT_REQUEST_STATUS("currentRequestStatus", "integer"),
            OFFICIAL_INFO_JSON("officialInfoJson", "text"),
            OFFICIAL_INFO_SOURCE_URL("officialInfoSourceUrl", "text"),
            OFFICIAL_INFO_TYPE("officialInfoType", "text"),
            LATITUDE("latitude", "real"),
            LONGITUDE("longitude", "real"),
            SPOT_NAME("spotName", "text"),
            ADDRESS("address", "text"),
            LOCATION_ZOOM("locationZoom", "integer"),
            NOTE("note", "text"),
            WELSALIO_TITLE("welsalioTitle", "text"),
            HAS_DETAIL("hasDetail", "integer");

            /**
             * Name used in SQL, and also the ContentValues key that bindValues reads for this
             * column.
             */
            public final String columnName;
            /**
             * Declared SQLite type (integer, text or real), written after the name in CREATE
             * TABLE; in SQLite it sets the column's affinity rather than a strict type.
             */
            public final String columnType;

            BookmarkColumn(String name, String type) {
                columnName = name;
                columnType = type;
            }
        }

        /**
         * Creates the bookmark table with every enum column, then a separate index on serverId.
         * Because _id is declared integer and is the PRIMARY KEY, it acts as the rowid alias, so
         * inserting a NULL _id makes SQLite assign a new rowid.
         */
        public static void createTable(SQLiteDatabase db) {
            // The UNIQUE (serverId) constraint is what INSERT OR REPLACE collides on, so inserting
            // a bookmark whose serverId already exists replaces that row. Rows whose serverId is
            // NULL never collide with each other, because SQLite treats NULLs as distinct in
            // unique constraints.
            db.execSQL(
                    "CREATE TABLE " + TABLE_NAME + " (" +
                            BookmarkColumn.ID.columnName + " " + BookmarkColumn.ID.columnType + ", " +
                            BookmarkColumn.SERVER_ID.columnName + " " + BookmarkColumn.SERVER_ID.columnType + ", " +
                            BookmarkColumn.TITLE.columnName + " " + BookmarkColumn.TITLE.columnType + ", " +
                            BookmarkColumn.FAVICON_URL.columnName + " " + BookmarkColumn.FAVICON_URL.columnType + ", " +
                            BookmarkColumn.LINK_URL.columnName + " " + BookmarkColumn.LINK_URL.columnType + ", " +
                            BookmarkColumn.REDIRECT_LINK_URL.columnName + " " + BookmarkColumn.REDIRECT_LINK_URL.columnType + ", " +
                            BookmarkColumn.ORIGINAL_IMAGE_URL.columnName + " " + BookmarkColumn.ORIGINAL_IMAGE_URL.columnType + ", " +
                            BookmarkColumn.THUMBNAIL_URL.columnName + " " + BookmarkColumn.THUMBNAIL_URL.columnType + ", " +
                            BookmarkColumn.DESCRIPTION.columnName + " " + BookmarkColumn.DESCRIPTION.columnType + ", " +
                            BookmarkColumn.USER_NICK.columnName + " " + BookmarkColumn.USER_NICK.columnType + ", " +
                            BookmarkColumn.SOURCE.columnName + " " + BookmarkColumn.SOURCE.columnType + ", " +
                            BookmarkColumn.USER_PROFILE_URL.columnName + " " + BookmarkColumn.USER_PROFILE_URL.columnType + ", " +
                            BookmarkColumn.SNIPPET.columnName + " " + BookmarkColumn.SNIPPET.columnType + ", " +
                            BookmarkColumn.CREATED_DATE.columnName + " " + BookmarkColumn.CREATED_DATE.columnType + ", " +
                            BookmarkColumn.UPDATED_DATE.columnName + " " + BookmarkColumn.UPDATED_DATE.columnType + ", " +
                            BookmarkColumn.TYPE_CODE.columnName + " " + BookmarkColumn.TYPE_CODE.columnType + ", " +
                            BookmarkColumn.END_PAGE_URL.columnName + " " + BookmarkColumn.END_PAGE_URL.columnType + ", " +
                            BookmarkColumn.TWITTER_ACCOUNT.columnName + " " + BookmarkColumn.TWITTER_ACCOUNT.columnType + ", " +
                            BookmarkColumn.TWITTER_FULL_NAME.columnName + " " + BookmarkColumn.TWITTER_FULL_NAME.columnType + ", " +
                            BookmarkColumn.TWITTER_POSTED.columnName + " " + BookmarkColumn.TWITTER_POSTED.columnType + ", " +
                            BookmarkColumn.TWITTER_USER_PROFILE_URL.columnName + " " + BookmarkColumn.TWITTER_USER_PROFILE_URL.columnType + ", " +
                            BookmarkColumn.TWITTER_CONTENT_TYPE.columnName + " " + BookmarkColumn.TWITTER_CONTENT_TYPE.columnType + ", " +
                            BookmarkColumn.MEDIA_ORIGINAL_URL.columnName + " " + BookmarkColumn.MEDIA_ORIGINAL_URL.columnType + ", " +
                            BookmarkColumn.VIDEO_DURATION.columnName + " " + BookmarkColumn.VIDEO_DURATION.columnType + ", " +
                            BookmarkColumn.LAST_SYNC_DATE.columnName + " " + BookmarkColumn.LAST_SYNC_DATE.columnType + ", " +
                            BookmarkColumn.CURRENT_REQUEST_STATUS.columnName + " " + BookmarkColumn.CURRENT_REQUEST_STATUS.columnType + ", " +
                            BookmarkColumn.OFFICIAL_INFO_JSON.columnName + " " + BookmarkColumn.OFFICIAL_INFO_JSON.columnType + ", " +
                            BookmarkColumn.OFFICIAL_INFO_SOURCE_URL.columnName + " " + BookmarkColumn.OFFICIAL_INFO_SOURCE_URL.columnType + ", " +
                            BookmarkColumn.OFFICIAL_INFO_TYPE.columnName + " " + BookmarkColumn.OFFICIAL_INFO_TYPE.columnType + ", " +
                            BookmarkColumn.LATITUDE.columnName + " " + BookmarkColumn.LATITUDE.columnType + ", " +
                            BookmarkColumn.LONGITUDE.columnName + " " + BookmarkColumn.LONGITUDE.columnType + ", " +
                            BookmarkColumn.SPOT_NAME.columnName + " " + BookmarkColumn.SPOT_NAME.columnType + ", " +
                            BookmarkColumn.ADDRESS.columnName + " " + BookmarkColumn.ADDRESS.columnType + ", " +
                            BookmarkColumn.LOCATION_ZOOM.columnName + " " + BookmarkColumn.LOCATION_ZOOM.columnType + ", " +
                            BookmarkColumn.NOTE.columnName + " " + BookmarkColumn.NOTE.columnType + ", " +
                            BookmarkColumn.WELSALIO_TITLE.columnName + " " + BookmarkColumn.WELSALIO_TITLE.columnType + ", " +
                            BookmarkColumn.HAS_DETAIL.columnName + " " + BookmarkColumn.HAS_DETAIL.columnType + ", " +
                            "PRIMARY KEY (" + BookmarkColumn.ID.columnName + "), " +
                            "UNIQUE (" + BookmarkColumn.SERVER_ID.columnName + "));");
            // CREATE INDEX without IF NOT EXISTS fails if this name already exists. It works here
            // because the table was just created, and dropping a table in upgradeTable also drops
            // its indexes.
            db.execSQL("CREATE INDEX bookmark_serverId on bookmark(" + BookmarkColumn.SERVER_ID.columnName + ");");
        }

        /**
         * Migrates from oldVersion. Any version below 19 drops the table with all its rows and
         * rebuilds it empty through createTable, while 19 and above leave it unchanged. For
         * example, oldVersion 18 loses every bookmark, and oldVersion 19 keeps them.
         */
        public static void upgradeTable(SQLiteDatabase db, int oldVersion) {
            if (oldVersion < 19) {
                // IF EXISTS lets this run even on a database where the table was never created.
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
                createTable(db);
            }
        }

        /**
         * Builds INSERT OR REPLACE over all 37 columns in enum order, with 37 positional
         * placeholders (20 on the first line and 17 on the second), so placeholder n belongs to
         * the column whose ordinal is n-1. With OR REPLACE, a row that conflicts on _id or
         * serverId is deleted and the new row takes its place, instead of the insert failing.
         */
        public static String getInsertSql() {
            return "INSERT or replace INTO " + TABLE_NAME + " ( "
                    + BookmarkColumn.ID.columnName + ", " + BookmarkColumn.SERVER_ID.columnName + ", " + BookmarkColumn.TITLE.columnName + ", "
                    + BookmarkColumn.FAVICON_URL.columnName + ", " + BookmarkColumn.LINK_URL.columnName + ", " + BookmarkColumn.REDIRECT_LINK_URL.columnName + ", "
                    + BookmarkColumn.ORIGINAL_IMAGE_URL.columnName + ", " + BookmarkColumn.THUMBNAIL_URL.columnName + ", " + BookmarkColumn.DESCRIPTION.columnName + ", "
                    + BookmarkColumn.USER_NICK.columnName + ", " + BookmarkColumn.SOURCE.columnName + ", " + BookmarkColumn.USER_PROFILE_URL.columnName + ", " + BookmarkColumn.SNIPPET.columnName + ", "
                    + BookmarkColumn.CREATED_DATE.columnName + ", " + BookmarkColumn.UPDATED_DATE.columnName + ", " + BookmarkColumn.TYPE_CODE.columnName + ", "
                    + BookmarkColumn.END_PAGE_URL.columnName + ", " + BookmarkColumn.TWITTER_ACCOUNT.columnName + ", " + BookmarkColumn.TWITTER_FULL_NAME.columnName + ", "
                    + BookmarkColumn.TWITTER_POSTED.columnName + ", " + BookmarkColumn.TWITTER_USER_PROFILE_URL.columnName + ", " + BookmarkColumn.TWITTER_CONTENT_TYPE.columnName + ", "
                    + BookmarkColumn.MEDIA_ORIGINAL_URL.columnName + ", " + BookmarkColumn.VIDEO_DURATION.columnName + ", "
                    + BookmarkColumn.LAST_SYNC_DATE.columnName + ", " + BookmarkColumn.CURRENT_REQUEST_STATUS.columnName + ", "
                    + BookmarkColumn.OFFICIAL_INFO_JSON.columnName + ", " + BookmarkColumn.OFFICIAL_INFO_SOURCE_URL.columnName + ", " + BookmarkColumn.OFFICIAL_INFO_TYPE.columnName + ", "
                    + BookmarkColumn.LATITUDE.columnName + ", " + BookmarkColumn.LONGITUDE.columnName + ", " + BookmarkColumn.SPOT_NAME.columnName + ", "
                    + BookmarkColumn.ADDRESS.columnName + ", " + BookmarkColumn.LOCATION_ZOOM.columnName + ", " + BookmarkColumn.NOTE.columnName + ", "
                    + BookmarkColumn.WELSALIO_TITLE.columnName + ", " + BookmarkColumn.HAS_DETAIL.columnName
                    + " ) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
                    + "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        }

        /**
         * Returns BOOKMARK_URI + "/FILTER/" + word; for example, the word news gives the bookmark
         * URI followed by /FILTER/news. The word is appended exactly as given with no encoding, so
         * a / or ? inside it becomes part of the URI structure.
         */
        public static final Uri buildFilterUri(final String word) {
            return Uri.parse(BOOKMARK_URI + "/FILTER/" + word);
        }

        // LAST_SYNC_DATE and CURRENT_REQUEST_STATUS are left unbound.
        public static void bindValues(SQLiteStatement insertStatement, ContentValues values) {
            // Numeric columns are bound only when present. A missing or null key leaves the slot
            // untouched, so it keeps what the statement already holds: NULL on a new or cleared
            // statement, or the previous row's value on a statement reused without clearBindings.
            // An unbound _id therefore yields a fresh rowid only on a new or cleared statement.
            if (values.getAsLong(BookmarkColumn.ID.columnName) != null) {
                insertStatement.bindLong(BookmarkColumn.ID.ordinal() + 1, values.getAsLong(BookmarkColumn.ID.columnName));
            }
            if (values.getAsLong(BookmarkColumn.SERVER_ID.columnName) != null) {
                insertStatement.bindLong(BookmarkColumn.SERVER_ID.ordinal() + 1, values.getAsLong(BookmarkColumn.SERVER_ID.columnName));
            }
            // Text columns never receive NULL; a missing or null value is stored as the empty
            // string, so readers see "" for these columns.
            String title = values.getAsString(BookmarkColumn.TITLE.columnName);
            insertStatement.bindString(BookmarkColumn.TITLE.ordinal() + 1, title == null ? "" : title);
            String faviconUrl = values.getAsString(BookmarkColumn.FAVICON_URL.columnName);
            insertStatement.bindString(BookmarkColumn.FAVICON_URL.ordinal() + 1, faviconUrl == null ? "" : faviconUrl);
            String linkUrl = values.getAsString(BookmarkColumn.LINK_URL.columnName);
            insertStatement.bindString(BookmarkColumn.LINK_URL.ordinal() + 1, linkUrl == null ? "" : linkUrl);
            String redirectLinkUrl = values.getAsString(BookmarkColumn.REDIRECT_LINK_URL.columnName);
            insertStatement.bindString(BookmarkColumn.REDIRECT_LINK_URL.ordinal() + 1, redirectLinkUrl == null ? "" : redirectLinkUrl);
            String originalImageUrl = values.getAsString(BookmarkColumn.ORIGINAL_IMAGE_URL.columnName);
            insertStatement.bindString(BookmarkColumn.ORIGINAL_IMAGE_URL.ordinal() + 1, originalImageUrl == null ? "" : originalImageUrl);
            String thumbnailUrl = values.getAsString(BookmarkColumn.THUMBNAIL_URL.columnName);
            insertStatement.bindString(BookmarkColumn.THUMBNAIL_URL.ordinal() + 1, thumbnailUrl == null ? "" : thumbnailUrl);
            String description = values.getAsString(BookmarkColumn.DESCRIPTION.columnName);
            insertStatement.bindString(BookmarkColumn.DESCRIPTION.ordinal() + 1, description == null ? "" : description);
            String userNick = values.getAsString(BookmarkColumn.USER_NICK.columnName);
            insertStatement.bindString(BookmarkColumn.USER_NICK.ordinal() + 1, userNick == null ? "" : userNick);
            String source = values.getAsString(BookmarkColumn.SOURCE.columnName);
            insertStatement.bindString(BookmarkColumn.SOURCE.ordinal() + 1, source == null ? "" : source);
            String userProfileUrl = values.getAsString(BookmarkColumn.USER_PROFILE_URL.columnName);
            insertStatement.bindString(BookmarkColumn.USER_PROFILE_URL.ordinal() + 1, userProfileUrl == null ? "" : userProfileUrl);
            String snippet = values.getAsString(BookmarkColumn.SNIPPET.columnName);
            insertStatement.bindString(BookmarkColumn.SNIPPET.ordinal() + 1, snippet == null ? "" : snippet);

            // CREATED_DATE, UPDATED_DATE and TYPE_CODE follow the numeric rule above and are
            // stored as given, with no unit or format conversion.
            if (values.getAsLong(BookmarkColumn.CREATED_DATE.columnName) != null) {
                insertStatement.bindLong(BookmarkColumn.CREATED_DATE.ordinal() + 1, values.getAsLong(BookmarkColumn.CREATED_DATE.columnName));
            }
            if (values.getAsLong(BookmarkColumn.UPDATED_DATE.columnName) != null) {
                insertStatement.bindLong(BookmarkColumn.UPDATED_DATE.ordinal() + 1, values.getAsLong(BookmarkColumn.UPDATED_DATE.columnName));
            }
            if (values.getAsLong(BookmarkColumn.TYPE_CODE.columnName) != null) {
                insertStatement.bindLong(BookmarkColumn.TYPE_CODE.ordinal() + 1, values.getAsLong(BookmarkColumn.TYPE_CODE.columnName));
            }
            String endPageUrl = values.getAsString(BookmarkColumn.END_PAGE_URL.columnName);
            insertStatement.bindString(BookmarkColumn.END_PAGE_URL.ordinal() + 1, endPageUrl == null ? "" : endPageUrl);
            String twitterAccount = values.getAsString(BookmarkColumn.TWITTER_ACCOUNT.columnName);
            insertStatement.bindString(BookmarkColumn.TWITTER_ACCOUNT.ordinal() + 1, twitterAccount == null ? "" : twitterAccount);
            String twitterFullName = values.getAsString(BookmarkColumn.TWITTER_FULL_NAME.columnName);
            insertStatement.bindString(BookmarkColumn.TWITTER_FULL_NAME.ordinal() + 1, twitterFullName == null ? "" : twitterFullName);
            // TWITTER_POSTED is the one integer column among the TWITTER_* text columns, so it
            // uses the conditional long binding instead of the empty-string default.
            if (values.getAsLong(BookmarkColumn.TWITTER_POSTED.columnName) != null) {
                insertStatement.bindLong(BookmarkColumn.TWITTER_POSTED.ordinal() + 1, values.getAsLong(BookmarkColumn.TWITTER_POSTED.columnName));
            }
            String twitterUserProfileUrl = values.getAsString(BookmarkColumn.TWITTER_USER_PROFILE_URL.columnName);
            insertStatement.bindString(BookmarkColumn.TWITTER_USER_PROFILE_URL.ordinal() + 1, twitterUserProfileUrl == null ? "" : twitterUserProfileUrl);
            String twitterContentType = values.getAsString(BookmarkColumn.TWITTER_CONTENT_TYPE.columnName);
            insertStatement.bindString(BookmarkColumn.TWITTER_CONTENT_TYPE.ordinal() + 1, twitterContentType == null ? "" : twitterContentType);

            String mediaOriginalUrl = values.getAsString(BookmarkColumn.MEDIA_ORIGINAL_URL.columnName);
            insertStatement.bindString(BookmarkColumn.MEDIA_ORIGINAL_URL.ordinal() + 1, mediaOriginalUrl == null ? "" : mediaOriginalUrl);
            // VIDEO_DURATION is declared text, so it is read with getAsString and defaults to ""
            // like the other text columns.
            String videoDuration = values.getAsString(BookmarkColumn.VIDEO_DURATION.columnName);
            insertStatement.bindString(BookmarkColumn.VIDEO_DURATION.ordinal() + 1, videoDuration == null ? "" : videoDuration);

            // Binding jumps from ?24 (VIDEO_DURATION) to ?27 (OFFICIAL_INFO_JSON). Slots ?25 and
            // ?26 follow the same keep-prior-value rule as an absent numeric column.
            String officialInfoJson = values.getAsString(BookmarkColumn.OFFICIAL_INFO_JSON.columnName);
            insertStatement.bindString(BookmarkColumn.OFFICIAL_INFO_JSON.ordinal() + 1, officialInfoJson == null ? "" : officialInfoJson);
            String officialInfoSourceUrl = values.getAsString(BookmarkColumn.OFFICIAL_INFO_SOURCE_URL.columnName);
            insertStatement.bindString(BookmarkColumn.OFFICIAL_INFO_SOURCE_URL.ordinal() + 1, officialInfoSourceUrl == null ? "" : officialInfoSourceUrl);
            String officialInfoType = values.getAsString(BookmarkColumn.OFFICIAL_INFO_TYPE.columnName);
            insertStatement.bindString(BookmarkColumn.OFFICIAL_INFO_TYPE.ordinal() + 1, officialInfoType == null ? "" : officialInfoType);

            // LATITUDE and LONGITUDE are real columns, bound with bindDouble and skipped when
            // absent, so a bookmark without a location gets the slot's prior binding rather than
            // 0.0.
            if (values.getAsDouble(BookmarkColumn.LATITUDE.columnName) != null) {
                insertStatement.bindDouble(BookmarkColumn.LATITUDE.ordinal() + 1, values.getAsDouble(BookmarkColumn.LATITUDE.columnName));
            }

            if (values.getAsDouble(BookmarkColumn.LONGITUDE.columnName) != null) {
                insertStatement.bindDouble(BookmarkColumn.LONGITUDE.ordinal() + 1, values.getAsDouble(BookmarkColumn.LONGITUDE.columnName));
            }

            String spotName = values.getAsString(BookmarkColumn.SPOT_NAME.columnName);
            insertStatement.bindString(BookmarkColumn.SPOT_NAME.ordinal() + 1, spotName == null ? "" : spotName);
            String address = values.getAsString(BookmarkColumn.ADDRESS.columnName);
            insertStatement.bindString(BookmarkColumn.ADDRESS.ordinal() + 1, address == null ? "" : address);

            // LOCATION_ZOOM, like HAS_DETAIL below, is an integer column bound only when a value
            // is present.
            if (values.getAsLong(BookmarkColumn.LOCATION_ZOOM.columnName) != null) {
                insertStatement.bindLong(BookmarkColumn.LOCATION_ZOOM.ordinal() + 1, values.getAsLong(BookmarkColumn.LOCATION_ZOOM.columnName));
            }

            String note = values.getAsString(BookmarkColumn.NOTE.columnName);
            insertStatement.bindString(BookmarkColumn.NOTE.ordinal() + 1, note == null ? "" : note);
            String welsalioTitle = values.getAsString(BookmarkColumn.WELSALIO_TITLE.columnName);
            insertStatement.bindString(BookmarkColumn.WELSALIO_TITLE.ordinal() + 1, welsalioTitle == null ? "" : welsalioTitle);

            // HAS_DETAIL has ordinal 36 and fills the last placeholder, ?37.
            if (values.getAsLong(BookmarkColumn.HAS_DETAIL.columnName) != null) {
                insertStatement.bindLong(BookmarkColumn.HAS_DETAIL.ordinal() + 1, values.getAsLong(BookmarkColumn.HAS_DETAIL.columnName));
            }
        }
    }

    /**
     * Schema and binding helpers for the tag table; each row carries a local _id, a unique
     * serverId, the tag text and two ordering values.
     */
    public static final class TagTable extends BookmarkContract {
        public static final String TABLE_NAME = "tag";

        /**
         * Base URI for tag rows: CONTENT_URI followed by /tag.
         */
        public static final Uri TAG_URI = Uri.parse(CONTENT_URI + "/tag");
        /**
         * Unlike the bookmark PROJECTION, these names carry no table prefix, so they resolve
         * unambiguously only where no joined table shares _id, serverId or tagText.
         */
        public static final String[] PROJECTION = {
                TagColumn.ID.columnName,
                TagColumn.SERVER_ID.columnName,
                TagColumn.TAG_TEXT.columnName,
                TagColumn.ORDER_FREQUENCY.columnName,
                TagColumn.ORDER_SETTING.columnName,
                TagColumn.REGISTERED_DATE.columnName};

        /**
         * Tag column names and types. As with BookmarkColumn, ordinal()+1 is the placeholder index
         * in getInsertSql; for example, TAG_TEXT (ordinal 2) binds ?3 and REGISTERED_DATE (ordinal
         * 5) binds ?6.
         */
        public enum TagColumn {
            ID("_id", "integer"),
            SERVER_ID("serverId", "integer"),
            TAG_TEXT("tagText", "text"),
            ORDER_FREQUENCY("orderFrequency", "integer"),
            /**
             * ORDER_SETTING is the only real column in this table and is bound with bindDouble,
             * while ORDER_FREQUENCY is an integer bound with bindLong.
             */
            ORDER_SETTING("orderSetting", "real"),
            REGISTERED_DATE("registeredDate", "integer");

            public final String columnName;
            public final String columnType;

            TagColumn(String name, String type) {
                columnName = name;
                columnType = type;
            }
        }

        /**
         * Creates the tag table with _id as the rowid alias and serverId unique. No extra index is
         * created, because SQLite builds an automatic index for the UNIQUE constraint, which
         * serves lookups by serverId.
         */
        public static void createTable(SQLiteDatabase db) {
            db.execSQL(
                    "CREATE TABLE " + TABLE_NAME + " (" +
                            TagColumn.ID.columnName + " " + TagColumn.ID.columnType + ", " +
                            TagColumn.SERVER_ID.columnName + " " + TagColumn.SERVER_ID.columnType + ", " +
                            TagColumn.TAG_TEXT.columnName + " " + TagColumn.TAG_TEXT.columnType + ", " +
                            TagColumn.ORDER_FREQUENCY.columnName + " " + TagColumn.ORDER_FREQUENCY.columnType + ", " +
                            TagColumn.ORDER_SETTING.columnName + " " + TagColumn.ORDER_SETTING.columnType + ", " +
                            TagColumn.REGISTERED_DATE.columnName + " " + TagColumn.REGISTERED_DATE.columnType + ", " +
                            "PRIMARY KEY (" + TagColumn.ID.columnName + "), " +
                            "UNIQUE (" + TagColumn.SERVER_ID.columnName + ")" +
                            ");");
        }

        /**
         * Same rule as the bookmark table: below version 19 the tag table is dropped with its rows
         * and recreated empty; otherwise nothing changes.
         */
        public static void upgradeTable(SQLiteDatabase db, int oldVersion) {
            if (oldVersion < 19) {
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ';');
                createTable(db);
            }
        }

        /**
         * INSERT OR REPLACE over six columns in enum order with six placeholders; a tag whose
         * serverId matches an existing row replaces that row.
         */
        public static String getInsertSql() {
            return "INSERT or replace INTO " + TABLE_NAME + " ( "
                    + TagColumn.ID.columnName + ", " + TagColumn.SERVER_ID.columnName + ", " + TagColumn.TAG_TEXT.columnName + ", "
                    + TagColumn.ORDER_FREQUENCY.columnName + ", " + TagColumn.ORDER_SETTING.columnName + ", " + TagColumn.REGISTERED_DATE.columnName
                    + " ) VALUES (?, ?, ?, ?, ?, ?)";
        }

        /**
         * Binds one tag row by ordinal()+1. The whole body sits in a try that catches
         * NullPointerException, which the unconditional bindLong calls raise by unboxing a null
         * Long when serverId or registeredDate is absent. That exception stops binding at that
         * point, and the method then returns normally.
         */
        public static void bindValues(SQLiteStatement insertStatement, ContentValues values) {
            try {
                if (values.getAsLong(TagColumn.ID.columnName) != null) {
                    insertStatement.bindLong(TagColumn.ID.ordinal() + 1, values.getAsLong(TagColumn.ID.columnName));
                }
                // serverId is bound with no null check. If it is absent, unboxing throws here, and
                // this call binds none of tagText, orderFrequency, orderSetting or registeredDate.
                insertStatement.bindLong(TagColumn.SERVER_ID.ordinal() + 1, values.getAsLong(TagColumn.SERVER_ID.columnName));
                String tagText = values.getAsString(TagColumn.TAG_TEXT.columnName);
                // A missing tag text is bound as "", as in the other tables.
                insertStatement.bindString(TagColumn.TAG_TEXT.ordinal() + 1, tagText == null ? "" : tagText);
                if (values.getAsLong(TagColumn.ORDER_FREQUENCY.columnName) != null) {
                    insertStatement.bindLong(TagColumn.ORDER_FREQUENCY.ordinal() + 1, values.getAsLong(TagColumn.ORDER_FREQUENCY.columnName));
                }
                // orderSetting is read as a Double and bound only when present.
                if (values.getAsDouble(TagColumn.ORDER_SETTING.columnName) != null) {
                    insertStatement.bindDouble(TagColumn.ORDER_SETTING.ordinal() + 1, values.getAsDouble(TagColumn.ORDER_SETTING.columnName));
                }
                new Date().getTime();
                // registeredDate is required in the same way as serverId; if it is missing, the
                // method ends through the catch after the earlier columns have already been bound.
                insertStatement.bindLong(TagColumn.REGISTERED_DATE.ordinal() + 1, values.getAsLong(TagColumn.REGISTERED_DATE.columnName));
            } catch (NullPointerException ignored) {
                // ignored
            }
        }
    }

    /**
     * Link table pairing a bookmark's serverId with a tag's serverId, plus the tag text. The pair
     * is unique, so INSERT OR REPLACE with an existing pair overwrites that row instead of adding
     * a second one.
     */
    public static final class BookmarkTagPairTable extends BookmarkContract {
        public static final String TABLE_NAME = "bookmarkTagPair";

        public static final Uri BOOKMARK_TAG_PAIR_URI = Uri.parse(CONTENT_URI + "/bookmarkTagPair");
        /**
         * Column list in enum order, without a table prefix.
         */
        public static final String[] PROJECTION = {
                BookmarkTagPairColumn.ID.columnName,
                BookmarkTagPairColumn.BOOKMARK_SERVER_ID.columnName,
                BookmarkTagPairColumn.TAG_SERVER_ID.columnName,
                BookmarkTagPairColumn.TAG_TEXT.columnName};

        /**
         * Ordinals give the bind indexes: ID ?1, BOOKMARK_SERVER_ID ?2, TAG_SERVER_ID ?3, TAG_TEXT
         * ?4.
         */
        public enum BookmarkTagPairColumn {
            ID("_id", "integer"),
            BOOKMARK_SERVER_ID("bookmarkServerId", "integer"),
            TAG_SERVER_ID("tagServerId", "integer"),
            TAG_TEXT("tagText", "text");

            public final String columnName;
            public final String columnType;

            BookmarkTagPairColumn(String name, String type) {
                columnName = name;
                columnType = type;
            }
        }

        /**
         * Creates the pair table with a composite UNIQUE on (bookmarkServerId, tagServerId) and a
         * second index on bookmarkServerId alone.
         */
        public static void createTable(SQLiteDatabase db) {
            db.execSQL(
                    "CREATE TABLE " + TABLE_NAME + " (" +
                            BookmarkTagPairColumn.ID.columnName + " " + BookmarkTagPairColumn.ID.columnType + ", " +
                            BookmarkTagPairColumn.BOOKMARK_SERVER_ID.columnName + " " + BookmarkTagPairColumn.BOOKMARK_SERVER_ID.columnType + ", " +
                            BookmarkTagPairColumn.TAG_SERVER_ID.columnName + " " + BookmarkTagPairColumn.TAG_SERVER_ID.columnType + ", " +
                            BookmarkTagPairColumn.TAG_TEXT.columnName + " " + BookmarkTagPairColumn.TAG_TEXT.columnType + ", " +
                            "PRIMARY KEY (" + BookmarkTagPairColumn.ID.columnName + "), " +
                            "UNIQUE (" + BookmarkTagPairColumn.BOOKMARK_SERVER_ID.columnName + ", " + BookmarkTagPairColumn.TAG_SERVER_ID.columnName + ")" +
                            ");");

            // The index name is built as table + "_" + column, giving
            // bookmarkTagPair_bookmarkServerId, so renaming either one renames the index. As
            // elsewhere, CREATE INDEX without IF NOT EXISTS fails if that name already exists.
            db.execSQL("CREATE INDEX " + TABLE_NAME + "_" + BookmarkTagPairColumn.BOOKMARK_SERVER_ID.columnName + " on " + TABLE_NAME + "(" + BookmarkTagPairColumn.BOOKMARK_SERVER_ID.columnName + ");");
        }

        /**
         * Below version 19 the pair table is dropped and recreated empty, under the same version
         * test that clears the bookmark and tag tables whose server ids it stores.
         */
        public static void upgradeTable(SQLiteDatabase db, int oldVersion) {
            if (oldVersion < 19) {
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ';');
                createTable(db);
            }
        }

        /**
         * Four columns and four placeholders, in enum order.
         */
        public static String getInsertSql() {
            return "INSERT or replace INTO " + TABLE_NAME + " ( "
                    + BookmarkTagPairColumn.ID.columnName + ", " + BookmarkTagPairColumn.BOOKMARK_SERVER_ID.columnName + ", "
                    + BookmarkTagPairColumn.TAG_SERVER_ID.columnName + ", " + BookmarkTagPairColumn.TAG_TEXT.columnName
                    + " ) VALUES (?, ?, ?, ?)";
        }

        /**
         * Binds one pair row. Only _id is optional; both server ids are unboxed unconditionally,
         * and since there is no catch here, a missing one throws NullPointerException to the
         * caller before tagText is bound.
         */
        public static void bindValues(SQLiteStatement insertStatement, ContentValues values) {
            if (values.getAsLong(BookmarkTagPairColumn.ID.columnName) != null) {
                insertStatement.bindLong(BookmarkTagPairColumn.ID.ordinal() + 1, values.getAsLong(BookmarkTagPairColumn.ID.columnName));
            }
            insertStatement.bindLong(BookmarkTagPairColumn.BOOKMARK_SERVER_ID.ordinal() + 1, values.getAsLong(BookmarkTagPairColumn.BOOKMARK_SERVER_ID.columnName));
            insertStatement.bindLong(BookmarkTagPairColumn.TAG_SERVER_ID.ordinal() + 1, values.getAsLong(BookmarkTagPairColumn.TAG_SERVER_ID.columnName));
            String tagText = values.getAsString(BookmarkTagPairColumn.TAG_TEXT.columnName);
            // A missing tag text is stored as "" rather than NULL.
            insertStatement.bindString(BookmarkTagPairColumn.TAG_TEXT.ordinal() + 1, tagText == null ? "" : tagText);
        }
    }

    /**
     * Table of bookmarkServerId, tagServerId, searchText and typeCode rows, unique across all
     * four, with indexes for lookup by bookmark and by the other three columns together.
     */
    public static final class BookmarkApiPairTable extends BookmarkContract {
        public static final String TABLE_NAME = "bookmarkApiPair";

        /**
         * Base URI: CONTENT_URI followed by /bookmarkApiPair.
         */
        public static final Uri BOOKMARK_API_PAIR_URI = Uri.parse(CONTENT_URI + "/bookmarkApiPair");

        /**
         * Ordinals give the bind indexes ?1 to ?5 in this order: ID, BOOKMARK_SERVER_ID,
         * TAG_SERVER_ID, SEARCH_TEXT, TYPE_CODE.
         */
        public enum BookmarkApiPairColumn {
            ID("_id", "integer"),
            BOOKMARK_SERVER_ID("bookmarkServerId", "integer"),
            TAG_SERVER_ID("tagServerId", "integer"),
            SEARCH_TEXT("searchText", "text"),
            TYPE_CODE("typeCode", "integer");

            public final String columnName;
            public final String columnType;

            BookmarkApiPairColumn(String name, String type) {
                columnName = name;
                columnType = type;
            }
        }

        /**
         * Creates the table, a UNIQUE constraint over every column except _id, and two named
         * indexes. CREATE INDEX without IF NOT EXISTS fails if those names already exist, so this
         * runs on a fresh database or after the drop in onUpgrade.
         */
        public static void createTable(SQLiteDatabase db) {
            db.execSQL(
                    "CREATE TABLE " + TABLE_NAME + " (" +
                            BookmarkApiPairColumn.ID.columnName + " " + BookmarkApiPairColumn.ID.columnType + ", " +
                            BookmarkApiPairColumn.BOOKMARK_SERVER_ID.columnName + " " + BookmarkApiPairColumn.BOOKMARK_SERVER_ID.columnType + ", " +
                            BookmarkApiPairColumn.TAG_SERVER_ID.columnName + " " + BookmarkApiPairColumn.TAG_SERVER_ID.columnType + ", " +
                            BookmarkApiPairColumn.SEARCH_TEXT.columnName + " " + BookmarkApiPairColumn.SEARCH_TEXT.columnType + ", " +
                            BookmarkApiPairColumn.TYPE_CODE.columnName + " " + BookmarkApiPairColumn.TYPE_CODE.columnType + ", " +
                            "PRIMARY KEY (" + BookmarkApiPairColumn.ID.columnName + "), " +
                            "UNIQUE (" + BookmarkApiPairColumn.BOOKMARK_SERVER_ID.columnName + ", " + BookmarkApiPairColumn.TAG_SERVER_ID.columnName + ", " + BookmarkApiPairColumn.SEARCH_TEXT.columnName + ", " + BookmarkApiPairColumn.TYPE_CODE.columnName + ")" +
                            ");");

            // Index named bookmarkApiPair_bookmarkServerId, for lookups by bookmark alone.
            db.execSQL("CREATE INDEX " + TABLE_NAME + "_" + BookmarkApiPairColumn.BOOKMARK_SERVER_ID.columnName + " on " + TABLE_NAME + "(" + BookmarkApiPairColumn.BOOKMARK_SERVER_ID.columnName + ");");
            // Index bookmarkApiPair_filters on (tagServerId, searchText, typeCode). Because an
            // index serves its leftmost columns, SQLite can use it for conditions on tagServerId
            // alone, tagServerId with searchText, or all three.
            db.execSQL("CREATE INDEX " + TABLE_NAME + "_filters" + " on " + TABLE_NAME + "(" + BookmarkApiPairColumn.TAG_SERVER_ID.columnName + ", " + BookmarkApiPairColumn.SEARCH_TEXT.columnName + ", " + BookmarkApiPairColumn.TYPE_CODE.columnName + ");");
        }

        /**
         * Unlike the other tables' upgradeTable, this method takes both versions. Below 19 it
         * drops this table and filteredBookmarkCache, recreates only this table, and returns
         * early. From 19 upward it changes no schema and only validates the two versions.
         */
        public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (oldVersion < 19) {
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ';');
                // filteredBookmarkCache is dropped here, but this method does not recreate it.
                db.execSQL("DROP TABLE IF EXISTS filteredBookmarkCache;");
                createTable(db);
                return;
            }
            // Fails when the old version is newer than the target version.
            int targetVersion = oldVersion < newVersion ? newVersion : oldVersion;
            // Worked cases: old 20 to new 21 gives target 21, which equals new, so there is no
            // error. Old 21 to new 21 passes the same way. Old 21 to new 20 gives target 21, which
            // is not 20, so the exception is thrown and the upgrade stops.
            if (targetVersion != newVersion) {
                throw new IllegalStateException("Error upgrading the database to version " + newVersion);
            }
        }

        /**
         * Five columns and five placeholders in enum order; with OR REPLACE, a row matching an
         * existing combination of bookmarkServerId, tagServerId, searchText and typeCode replaces
         * it.
         */
        public static String getInsertSql() {
            return "INSERT or replace INTO " + TABLE_NAME + " ( "
                    + BookmarkApiPairColumn.ID.columnName + ", " + BookmarkApiPairColumn.BOOKMARK_SERVER_ID.columnName + ", "
                    + BookmarkApiPairColumn.TAG_SERVER_ID.columnName + ", " + BookmarkApiPairColumn.SEARCH_TEXT.columnName + ", "
                    + BookmarkApiPairColumn.TYPE_CODE.columnName
                    + " ) VALUES (?, ?, ?, ?, ?)";
        }

        /**
         * Binds one row. _id is optional, while bookmarkServerId, tagServerId and typeCode are
         * unboxed without checks and throw NullPointerException to the caller when absent.
         */
        public static void bindValues(SQLiteStatement insertStatement, ContentValues values) {
            if (values.getAsLong(BookmarkApiPairColumn.ID.columnName) != null) {
                insertStatement.bindLong(BookmarkApiPairColumn.ID.ordinal() + 1, values.getAsLong(BookmarkApiPairColumn.ID.columnName));
            }
            insertStatement.bindLong(BookmarkApiPairColumn.BOOKMARK_SERVER_ID.ordinal() + 1, values.getAsLong(BookmarkApiPairColumn.BOOKMARK_SERVER_ID.columnName));
            insertStatement.bindLong(BookmarkApiPairColumn.TAG_SERVER_ID.ordinal() + 1, values.getAsLong(BookmarkApiPairColumn.TAG_SERVER_ID.columnName));
            String searchText = values.getAsString(BookmarkApiPairColumn.SEARCH_TEXT.columnName);
            // Absent search text is bound as "" rather than NULL. SQLite treats NULLs in a UNIQUE
            // constraint as distinct, so using "" makes rows without search text collide on the
            // four-column key, and OR REPLACE overwrites them instead of storing duplicates.
            insertStatement.bindString(BookmarkApiPairColumn.SEARCH_TEXT.ordinal() + 1, searchText == null ? "" : searchText);
            // typeCode is bound last, at ?5, so a missing typeCode throws only after the other
            // four slots have been set.
            insertStatement.bindLong(BookmarkApiPairColumn.TYPE_CODE.ordinal() + 1, values.getAsLong(BookmarkApiPairColumn.TYPE_CODE.columnName));
        }
    }
}
