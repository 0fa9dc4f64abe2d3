// Stand-in for AvatarPlaceholder of the com.prineria ggfw UI helper library, which no registry
// serves: a Drawable that shows up to two initials of a name, centred on a background colour.
package com.prineria.ggfw_ui.avatarview;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class AvatarPlaceholder extends Drawable {
    private final String initials;
    private final Paint background = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AvatarPlaceholder(String name, int backgroundColor, int textColor) {
        StringBuilder sb = new StringBuilder();
        if (name != null) {
            for (String word : name.trim().split("\\s+")) {
                if (!word.isEmpty() && sb.length() < 2) {
                    sb.appendCodePoint(Character.toUpperCase(word.codePointAt(0)));
                }
            }
        }
        initials = sb.toString();
        background.setColor(backgroundColor);
        text.setColor(textColor);
        text.setTextAlign(Paint.Align.CENTER);
        text.setFakeBoldText(true);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        canvas.drawRect(bounds, background);
        text.setTextSize(bounds.height() * 0.4f);
        float y = bounds.exactCenterY() - (text.descent() + text.ascent()) / 2;
        canvas.drawText(initials, bounds.exactCenterX(), y, text);
    }

    @Override
    public void setAlpha(int alpha) {
        background.setAlpha(alpha);
        text.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        background.setColorFilter(colorFilter);
        text.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }

    @Override
    public int getIntrinsicWidth() {
        return 96;
    }

    @Override
    public int getIntrinsicHeight() {
        return 96;
    }
}
