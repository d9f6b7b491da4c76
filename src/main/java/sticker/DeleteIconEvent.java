package sticker;

import android.view.MotionEvent;

import com.dalvaria.nature.photo.frame.Sticker.StickerView;

/**
 * Icon event that removes the selected sticker when the finger leaves the icon.
 */
public class DeleteIconEvent implements StickerIconEvent {

    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        stickerView.removeCurrentSticker();
    }
}
