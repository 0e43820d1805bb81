/*
 * Callbacks that advance a multi-step flow and report or query its current step.
 */
package x.dating.basic.sign.listener;

public interface OnChangeStepListener {
    void onNext();
    void onStepChanged(int step);
    int getCurrentStep();
}
