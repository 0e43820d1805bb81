package x.dating.api.model;

/**
 * The notice that comes with a login or registration answer. The app only keeps it (XApp) and
 * passes it on (SystemNoticeEvent); nothing reads a field of it.
 */
public class SystemNoticeBean {
}
