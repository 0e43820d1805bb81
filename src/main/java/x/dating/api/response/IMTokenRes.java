package x.dating.api.response;

/**
 * Answer of getIMToken. Nothing reads a payload from it, so only the envelope is kept.
 */
public class IMTokenRes extends XResp {
}
