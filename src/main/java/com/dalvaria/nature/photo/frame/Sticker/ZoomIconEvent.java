package com.dalvaria.nature.photo.frame.Sticker;

import android.view.MotionEvent;

import sticker.StickerIconEvent;

/**
 * Icon event that zooms and rotates the selected sticker as the icon is dragged around its centre.
 */
public class ZoomIconEvent implements StickerIconEvent {

    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
        stickerView.zoomAndRotateCurrentSticker(event);
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        stickerView.getStickerActionListener().onStickerZoomFinished(stickerView.getCurrentSticker());
    }
}
