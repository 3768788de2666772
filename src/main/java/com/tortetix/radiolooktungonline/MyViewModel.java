/*
 * ViewModel that keeps the sliding panel state in a SavedStateHandle so it survives configuration
 * changes and process recreation.
 */
package com.tortetix.radiolooktungonline;

import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class MyViewModel extends ViewModel {

    private SavedStateHandle mSavedStateHandle;

    // ต้องใช้ constructor นี้ เพื่อให้ ViewModel รู้จัก Handle ของเรา
    public MyViewModel(SavedStateHandle savedStateHandle) {
        this.mSavedStateHandle = savedStateHandle;
    }

    // method สำหรับบันทึกค่าต่างๆ เอาไว้
    public void savePanelState(SlidingUpPanelLayout.PanelState panelState) {
        // Saving and reading share the key "panelState"; getPanelState returns null until a value
        // has been saved.
        mSavedStateHandle.set("panelState", panelState);
    }

    // method สำหรับดึงค่าต่างๆ ที่บันทึกไว้
    public SlidingUpPanelLayout.PanelState getPanelState() {
        return mSavedStateHandle.get("panelState");
    }

}
