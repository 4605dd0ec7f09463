package app.ad.client;

import app.ad.client.shared.model.ResultInfo;

/**
 * Told by an ad client when its ad request fails; the ResultInfo may be null when there is no
 * error detail.
 */
public interface AdListener {
    /**
     * Implementations have to accept a null argument.
     */
    void onAdFailed(ResultInfo resultInfo);
}
