/*
 * Abstract base adding nothing to AppLinkListener; LineNoticeConfig stores listeners as this type.
 */
package line.notice;

public abstract class AppLinkListenerBase implements AppLinkListener {

}
