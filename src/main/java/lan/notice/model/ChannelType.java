/*
 * Two constants with no fields or behaviour, in ordinal order LINE3RD then LINE.
 */
package lan.notice.model;

public enum ChannelType {
    LINE3RD,
    LINE;
}
