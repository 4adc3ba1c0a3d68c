/*
 * Bit flags, one per IFrameworkBase callback with a matching name. IPlusManager extends this
 * interface, and its register takes an int eventFilters made from these bits. Each flag is a
 * distinct single bit, so flags combine with OR: for example ON_KEY_DOWN | ON_KEY_UP = 0x40 | 0x80
 * = 0xC0.
 */
package com.talrabex.android.input.riyu.framework;

interface IEventFilters {
    /**
     * Zero, with no bits set.
     */
    final int EVENT_FILTER_NONE = 0x00;
    final int EVENT_FILTER_ON_CREATE = 0x01;
    final int EVENT_FILTER_ON_DESTROY = 0x01 << 1;
    final int EVENT_FILTER_ON_CREATE_INPUT_VIEW = 0x01 << 2;
    /**
     * START_INPUT_VIEW uses bit 4 and CREATE_CANDIDATES_VIEW uses bit 3, so bit position does not
     * follow declaration order.
     */
    final int EVENT_FILTER_ON_START_INPUT_VIEW = 0x01 << 4;
    final int EVENT_FILTER_ON_CREATE_CANDIDATES_VIEW = 0x01 << 3;
    final int EVENT_FILTER_ON_START_INPUT = 0x01 << 5;
    final int EVENT_FILTER_ON_KEY_DOWN = 0x01 << 6;
    final int EVENT_FILTER_ON_KEY_UP = 0x01 << 7;
    final int EVENT_FILTER_ON_KEY_LONG_PRESS = 0x01 << 8;
    final int EVENT_FILTER_ON_KEYBOARD_KEY_DOWN = 0x01 << 9;
    final int EVENT_FILTER_ON_KEYBOARD_KEY_UP = 0x01 << 10;
    final int EVENT_FILTER_ON_KEYBOARD_KEY_LONG_PRESS = 0x01 << 11;
    final int EVENT_FILTER_ON_FINISH_CANDIDATES_VIEW = 0x01 << 12;
    final int EVENT_FILTER_ON_FINISH_INPUT_VIEW = 0x01 << 13;
    final int EVENT_FILTER_ON_FINISH_INPUT = 0x01 << 14;
    final int EVENT_FILTER_ON_UPDATE_THEME = 0x01 << 15;
    final int EVENT_FILTER_ON_CONFIGURATION_CHANGED = 0x01 << 16;
    final int EVENT_FILTER_ON_UPDATE_SELECTION = 0x01 << 17;
    final int EVENT_FILTER_ON_RESIZE_WINDOW = 0x01 << 18;
    final int EVENT_FILTER_ON_CANDIDATE_WORD_SELECTED = 0x01 << 19;
    final int EVENT_FILTER_ON_PLUS_CLICKED = 0x01 << 20;
    /**
     * The highest bit used is 21, well inside an int.
     */
    final int EVENT_FILTER_ON_LEARNED_CANDIDATE_WORD = 0x01 << 21;
}
