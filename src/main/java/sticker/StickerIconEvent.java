package sticker;

import android.view.MotionEvent;

import com.dalvaria.nature.photo.frame.Sticker.StickerView;

/**
 * What a sticker icon does while a finger presses, moves on and leaves it.
 */
public interface StickerIconEvent {

    void onActionDown(StickerView stickerView, MotionEvent event);

    void onActionMove(StickerView stickerView, MotionEvent event);

    void onActionUp(StickerView stickerView, MotionEvent event);
}
