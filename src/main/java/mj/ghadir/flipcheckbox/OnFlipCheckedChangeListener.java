/*
 * Callback receiving a FlipCheckBox and its new checked state.
 */
package mj.ghadir.flipcheckbox;

public interface OnFlipCheckedChangeListener {
    void onCheckedChanged(FlipCheckBox flipCheckBox, boolean isChecked);
}
