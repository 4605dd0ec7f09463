/*
 * Applies visit-history changes to the content provider from a background IntentService: callers
 * build an intent carrying a CRUD code and a VisitPageHistory model, and onHandleIntent dispatches
 * on that code. CREATE also caps the history at 100 rows, ordered newest first by visit_date and
 * then legacy_sort_id, trimming the oldest before inserting. UPDATE and DELETE address a single
 * row by the model's id.
 */
package jp.quatenex.welsalio.android.viewer.service.visithistory;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import app.visitpage.data.WelsalioContract;

import jp.quatenex.welsalio.android.viewer.data.visitpage.VisitPageHistory;

/**
 * 閲覧履歴をContentProvider経由で作成・更新・削除する
 */
public class VisitPageHistoryService extends IntentService {

    /**
     * Codes travel as ints in the intent extra and are mapped back by scanning values(), so each
     * code must stay unique.
     */
    public enum CrudType {
        CREATE(1),
        UPDATE(2),
        DELETE(3),
        DELETE_ALL(4),
        ;
        public int code;
        CrudType(int c){ code = c;}
    }
    /**
     * intent bundle key
     */
    private static final String EX_CRUD_TYPE = "bundle.key.crud.type";
    private static final String EX_MODEL = "bundle.key.model";

    public static final String logTag = VisitPageHistoryService.class.getSimpleName();

    public VisitPageHistoryService() {
        super("VisitPageHistoryService");
    }

    /**
     * The model is read back with getSerializableExtra, so it has to survive serialization into
     * the intent.
     */
    public static Intent newCreateIntent(final Context context, VisitPageHistory visitPageHistory){
        Intent intent = new Intent(context, VisitPageHistoryService.class);
        intent.putExtra(EX_CRUD_TYPE, CrudType.CREATE.code);
        intent.putExtra(EX_MODEL, visitPageHistory);
        return intent;
    }

    public static Intent newDeleteAllIntent(final Context context){
        Intent intent = new Intent(context, VisitPageHistoryService.class);
        intent.putExtra(EX_CRUD_TYPE, CrudType.DELETE_ALL.code);
        // An empty model is attached because onHandleIntent drops any intent without EX_MODEL,
        // even though delete-all never reads the model.
        intent.putExtra(EX_MODEL, new VisitPageHistory());
        return intent;
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // Returns before any provider call when there is no intent or no model extra.
        if(intent == null || !intent.hasExtra(EX_MODEL)){ return; }

        VisitPageHistory history = (VisitPageHistory) intent.getSerializableExtra(EX_MODEL);
        int crudTypeCode = intent.getIntExtra(EX_CRUD_TYPE, 0);
        CrudType crudType = null;
        // Finds the CrudType whose code equals the int from the intent.
        for(CrudType t : CrudType.values()){
            if(t.code == crudTypeCode){ crudType  =t; break; }
        }

        switch (crudType){
            case CREATE:{
                final String welsalioId = history.getWelsalioId();
                Cursor c = null;
                try {
                    // Reads all history rows newest first, so cursor position i is the (i+1)-th
                    // newest row and positions from 100 up lie beyond the cap.
                    c = getContentResolver().query(
                            WelsalioContract.VisitPageHistoryColumns.CONTENT_URI,
                            null,
                            null,
                            null,
                            "visit_date DESC, legacy_sort_id DESC"
                    );
                    // A null or empty cursor counts as zero rows, which skips both trimming
                    // branches and goes straight to the insert.
                    int count  = c != null && c.getCount() > 0 ? c.getCount() : 0;


                    //100件を超えていたら超えた分を消す
                    if(count > 100){
                        //新しい順に100位以降を消す
                        for(int i=100; i < count; i++ ) {
                            // moveToFirst followed by the relative move(i) lands on absolute
                            // position i; with 103 rows, for example, i runs from 100 to 102 and
                            // the three oldest rows are deleted.
                            c.moveToFirst();
                            c.move(i);
                            int id = c.getInt(c.getColumnIndex("_id"));
                            String title = c.getString(c.getColumnIndex("title"));
                            Uri deleteUri = Uri.withAppendedPath(
                                    WelsalioContract.VisitPageHistoryColumns.itemUriBase,
                                    Integer.toString(id)
                            );
                            getContentResolver().delete(
                                    deleteUri,
                                    null,
                                    null
                            );
                        }
                        // 100件になったので、下のちょうど100件の処理に進む
                        count = 100;
                    }

                    // ちょうど100件の時、今回保存するまとめが履歴にあるか調べる
                    boolean exist = false;
                    // At exactly 100 rows the oldest is removed only when this welsalio id is not
                    // already in the history.
                    if(count == 100){
                        // TextUtils.equals also treats two null welsalio ids as a match.
                        for(int i=0; i < 100; i++){
                            c.moveToFirst();
                            c.move(i);
                            String savedWelsalioId = c.getString(c.getColumnIndex("welsalio_id"));
                            if(TextUtils.equals(welsalioId, savedWelsalioId)){
                                exist = true;
                                break;
                            }
                        }

                        //履歴に無いまとめの場合は最も古い履歴を消す
                        if(!exist){
                            // Position count-1, which is 99, is the oldest row kept after
                            // trimming; deleting it leaves 99 rows, so the insert below brings the
                            // total back to 100.
                            c.moveToFirst();
                            c.move(count-1);
                            int oldId = c.getInt(c.getColumnIndex("_id"));
                            Uri deleteUri = Uri.withAppendedPath(
                                    WelsalioContract.VisitPageHistoryColumns.itemUriBase,
                                    Integer.toString(oldId)
                            );
                            getContentResolver().delete(
                                    deleteUri,
                                    null,
                                    null
                            );

                        }
                    }
                } finally {
                    // The cursor is closed before the insert, whether the block exits normally or
                    // by exception.
                    if(c != null){ c.close(); }
                }
                // Runs for every CREATE; when the welsalio id was already present, nothing was
                // deleted at the cap before this insert.
                getContentResolver().insert(
                        WelsalioContract.VisitPageHistoryColumns.CONTENT_URI,
                        WelsalioContract.VisitPageHistoryColumns.toContentValues(history)
                );

            }break;
            case UPDATE: {
                // Targets one row by appending the model's id to itemUriBase and writes all of the
                // model's values into it.
                Uri updateUri = Uri.withAppendedPath(
                        WelsalioContract.VisitPageHistoryColumns.itemUriBase,
                        Integer.toString(history.getId())
                );
                getContentResolver().update(
                        updateUri,
                        WelsalioContract.VisitPageHistoryColumns.toContentValues(history),
                        null,
                        null
                );
            }break;
            case DELETE: {
                getContentResolver().delete(
                        Uri.withAppendedPath(
                                WelsalioContract.VisitPageHistoryColumns.itemUriBase,
                                Integer.toString(history.getId())
                        ),
                        null,
                        null
                );
            }break;
            case DELETE_ALL:{
                // Passes the table URI with a null selection, so no row filter is applied to the
                // delete.
                getContentResolver().delete(
                        WelsalioContract.VisitPageHistoryColumns.CONTENT_URI,
                        null,
                        null
                );
            }break;
            default: break;
        }
    }
}
