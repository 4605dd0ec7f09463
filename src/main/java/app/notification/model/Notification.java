/*
 * Carries one notice as public fields: id, revision and status text, scheduling and display
 * settings, target rules, banner styling and optional image bytes. Status and type stay as raw
 * strings, and getStatus and getType parse them into enum values on each call, falling back to
 * UNDEFINED or undefined. toString lists most fields on one line for logs.
 */
package app.notification.model;

import app.util.StringUtils;

import java.util.HashMap;
import java.util.List;

public class Notification {

    /**
     * Fields without an initializer take the Java defaults of 0, false or null.
     */
    public long revision;
    public String status;
    public long notificationId;
    public String type;
    public String title;
    public String body;
    public int format;
    public long openTime;
    public long closeTime;
    public String contentUrl;
    public String linkUrl;
    public int buttonType;
    public String marketAppLink;
    public boolean immediately;
    /**
     * May be null; toString then prints nothing after the targets label.
     */
    public List<NotificationTarget> targets;
    public int interval = 0;
    public boolean startupOnly = false;
    public boolean repeat = false;
    public String view = null;
    public String bannerTitle;
    public int bannerTitleColor;
    public String bannerDescription;
    public int bannerDescriptionColor;
    public String bannerBtn1Text;
    public int bannerBtn1Color;
    public String bannerBtn1Url;
    public String bannerBtn2Text;
    public int bannerBtn2Color;
    public String bannerBtn2Url;
    public int bannerBtnType;
    public int bannerBgColor = 0;
    public String countOnType;
    public int weight;
    public HashMap<String, String> dpi;
    /**
     * Not part of toString, so logged text never includes the image bytes.
     */
    public byte[] imageData = null;

    public Notification() {
    }

    /**
     * Parses on every call, so later changes to status are seen; a null status gives UNDEFINED
     * because parse catches the exception.
     */
    public NotificationStatus getStatus() {
        return NotificationStatus.parse(status);
    }

    /**
     * Works like getStatus, ignoring case and giving undefined for null or unknown text.
     */
    public NotificationType getType() {
        return NotificationType.parse(type);
    }

    public String toString() {
        StringBuilder sb = StringUtils.builderOf("id : ");
        sb.append(notificationId);
        sb.append(", revision : ").append(revision);
        sb.append(", status : ").append(status);
        sb.append(", title : ").append(title);
        sb.append(", type : ").append(type);
        sb.append(", body : ").append(body);
        sb.append(", immediately : ").append(immediately);
        sb.append(", format : ").append(format);
        sb.append(", contentUrl : ").append(contentUrl);
        sb.append(", linkUrl : ").append(linkUrl);
        sb.append(", open : ").append(openTime);
        sb.append(", close : ").append(closeTime);
        sb.append(", btnType : ").append(buttonType);
        sb.append(", startupOnly : ").append(startupOnly);
        sb.append(", repeat : ").append(repeat);
        sb.append(", marketAppLink : ").append(marketAppLink);
        sb.append(", interval : ").append(interval);
        sb.append(", targets : ");
        if (targets != null) {
            // Each target's bracketed text is appended with no separator, so two targets print as
            // [type : a, condition : b, value : c][type : d, condition : e, value : f].
            for (NotificationTarget sbj : targets) {
                sb.append(sbj.toString());
            }
        }
        sb.append(", view : ").append(view);
        sb.append(", bgcolor : ").append(bannerBgColor);
        sb.append(", bannerTitle : ").append(bannerTitle);
        sb.append(", bannerTitleColor : ").append(bannerTitleColor);
        sb.append(", bannerDescription : ").append(bannerDescription);
        sb.append(", bannerDescriptionColor : ").append(bannerDescriptionColor);
        sb.append(", bannerBtn1Text : ").append(bannerBtn1Text);
        sb.append(", bannerBtn1Color : ").append(bannerBtn1Color);
        sb.append(", bannerBtn1Url : ").append(bannerBtn1Url);
        sb.append(", bannerBtn2Text : ").append(bannerBtn2Text);
        sb.append(", bannerBtn2Color : ").append(bannerBtn2Color);
        sb.append(", bannerBtn2Url : ").append(bannerBtn2Url);
        sb.append(", bannerBtnType : ").append(bannerBtnType);
        sb.append(", dpi : ").append(dpi);
        sb.append(", countOnType: ").append(countOnType);
        sb.append(", weight: ").append(weight);
        return sb.toString();
    }
}
