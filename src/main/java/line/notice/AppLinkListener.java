/*
 * Callback that receives an app link string when one arrives.
 */
package line.notice;

public interface AppLinkListener {
	void onAppLink(String appLink);
}
