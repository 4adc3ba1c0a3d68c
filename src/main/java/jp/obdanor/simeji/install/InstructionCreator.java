/*
 * Builds the paged view that InstructionActivity adds to its container.
 */
package jp.obdanor.simeji.install;

public interface InstructionCreator {
    SimejiViewPager create();
}
