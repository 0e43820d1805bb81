package x.dating.api;

public final class R {
    private R() {

    }
}
