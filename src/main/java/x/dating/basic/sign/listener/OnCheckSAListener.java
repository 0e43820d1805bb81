package x.dating.basic.sign.listener;

/**
 * Single callback that returns a boolean check result to its caller.
 */
public interface OnCheckSAListener {
    boolean onCheckSA();
}
