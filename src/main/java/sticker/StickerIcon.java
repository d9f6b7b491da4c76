package sticker;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * An icon shown at one corner of the selected sticker (position 0 top left, 1 top right,
 * 2 bottom left, 3 bottom right); touching it runs its event.
 */
public class StickerIcon {
    private final Drawable drawable;
    private final int position;
    private StickerIconEvent iconEvent;

    public StickerIcon(Drawable drawable, int position) {
        this.drawable = drawable;
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public StickerIconEvent getIconEvent() {
        return iconEvent;
    }

    public void setIconEvent(StickerIconEvent iconEvent) {
        this.iconEvent = iconEvent;
    }

    /** Draws the icon centred on x, y. */
    public void draw(Canvas canvas, float x, float y, float radius) {
        drawable.setBounds((int) (x - radius), (int) (y - radius), (int) (x + radius), (int) (y + radius));
        drawable.draw(canvas);
    }
}
