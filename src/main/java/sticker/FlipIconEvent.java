package sticker;

import android.view.MotionEvent;

import com.dalvaria.nature.photo.frame.Sticker.StickerView;

/**
 * Icon event that mirrors the selected sticker horizontally when the finger leaves the icon.
 */
public class FlipIconEvent implements StickerIconEvent {

    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        stickerView.flipCurrentSticker();
    }
}
