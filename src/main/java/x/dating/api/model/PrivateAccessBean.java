package x.dating.api.model;

/**
 * One entry of GetPrivateAccessRes. No call asks for that answer and nothing reads a field of it.
 */
public class PrivateAccessBean {
}
