package app.adapter;

import android.widget.Adapter;

/**
 * アダプターの処理結果を受け取るためのコールバックインターフェース。
 *
 * @param <Response> レスポンス
 */
public interface AdapterCallback<Response> {

    /**
     * コールバックのキャンセル時処理を行う。
     *
     * @param adapter アダプター
     */
    void onCancelled(Adapter adapter);

    /**
     * コールバックの成功時処理を行う。
     *
     * @param adapter  アダプター
     * @param response レスポンス
     */
    void onLoadSuccess(Adapter adapter, Response response);

    /**
     * コールバックの失敗時処理を行う。
     *
     * @param adapter   アダプター
     * @param exception 例外
     */
    void onFailure(Adapter adapter, Exception exception);

    /**
     * コールバックの終了時処理を行う。
     *
     * @param adapter アダプター
     */
    void onFinish(Adapter adapter);

}
