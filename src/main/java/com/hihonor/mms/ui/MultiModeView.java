package com.hihonor.mms.ui;

/**
 * A list with a normal and an edit (multi-selection) mode, such as MultiModeRecycleView.
 */
public interface MultiModeView {
}
