/*
 * A picker callback: type is TYPE_AGE (1) or TYPE_HEIGHT (2), and it carries the two picked
 * values.
 */
package x.dating.lib.listener;

public interface OnPickedListener {
    int TYPE_AGE = 1;
    int TYPE_HEIGHT = 2;

    void onPicked(int type, int value1, int value2);
}
