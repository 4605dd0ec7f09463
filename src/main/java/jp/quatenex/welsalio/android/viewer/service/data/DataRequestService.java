/*
 * Concrete final service class that inherits all of its behavior from BaseDataRequestService.
 */
package jp.quatenex.welsalio.android.viewer.service.data;

import app.datarequest.BaseDataRequestService;

public final class DataRequestService extends BaseDataRequestService{
}
