package com.dranorio.special.pad.photopicker;

/**
 * Selection mode of the pickers; toString gives the number the picker intents send as
 * "select_count_mode".
 */
public enum SelectModel {
    /**
     * These numbers are what the intents carry, so changing one changes what the pickers receive.
     */
    SINGLE(0), MULTI(1);

    private final int value;

    SelectModel(int value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
