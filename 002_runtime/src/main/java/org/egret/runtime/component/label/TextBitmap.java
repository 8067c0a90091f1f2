/*
 * Renders text into an ARGB bitmap and hands it to native code through setBitmapData. init must
 * run first. It builds the shared TextPaint with size, typeface, italic skew and a doubled stroke
 * width, and measures a reference height. generateTextBitmapData then lays the text out, grows a
 * reused bitmap and canvas when needed, and draws the stroke, bold and fill passes onto it.
 * getTextWidth and cutTextWithWidth measure with the same paint, so they also need init. Fonts are
 * looked up as an absolute file, then as an asset path, then as a family name.
 */
package org.egret.runtime.component.label;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import java.io.File;

import org.egret.runtime.core.AndroidNativePlayer;

public class TextBitmap {
    /**
     * Size of the bitmap now held; it only ever grows, so smaller texts reuse it.
     */
    private int bitmapWidth = 0;//当前位图宽
    private int bitmapHeight = 0;//当前位图高

    private TextPaint paint = null;//画笔
    private float strokeWidth;//描边尺寸
    private boolean bold;//是否加粗
    private Canvas canvas;//画布

    /**
     * Reused across calls and may be larger than the area one text uses.
     */
    private Bitmap bitmap;

    /**
     * 初始化文本位图
     *
     * @param size       字号
     * @param stroke     描边尺寸
     * @param bold       加粗
     * @param italic     斜体
     * @param fontFamily 字体
     */
    public void init(float size, float stroke, boolean bold, boolean italic, String fontFamily) {
        // Example: a stroke of 1.5 becomes 3, so 1.5 is still visible outside the glyphs.
        stroke = 2 * stroke;
        paint = new TextPaint();
        paint.setTextSize(size);//设置字号
        paint.setAntiAlias(true);//抗锯齿
        paint.setTypeface(loadTypeface(fontFamily));//设置字体

        // Bold is only recorded here; generateTextBitmapData applies it as an extra stroke pass in
        // the text colour.
        if (bold) {
            this.bold = bold;
        }
        if (italic) {
            // A negative skew leans glyph tops to the right, giving a faux italic with any
            // typeface.
            paint.setTextSkewX(-0.12f);
        }
        // With no stroke the paint keeps its default FILL style.
        if (stroke > 0) {
            paint.setStyle(Paint.Style.STROKE);//设置为描边模式
            paint.setStrokeWidth(stroke);//设置描边尺寸,这里描边尺寸要乘以2,因为有50%总是绘制在文字之外
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
        }

        // Stores the doubled value, which serves both as the stroke width and as the padding added
        // to the bitmap size.
        this.strokeWidth = stroke;

        //预先量出参考文本的高度
        Rect bounds = new Rect();
        // The reference mixes tall letters and descenders, so the bounds span the full glyph
        // height.
        paint.getTextBounds(TEXT_HEIGHT_REF, 0, TEXT_HEIGHT_REF.length(), bounds);
        textHeight = bounds.height();//计算文本高度
    }

    //高度参考,使用固定字符
    private static final String TEXT_HEIGHT_REF = "SghMNy";

    private int textHeight = 0;//参考文本高度

    /**
     * 生成文本位图数据
     *
     * @param text           文本内容
     * @param textColor      文本颜色
     * @param strokeColor    描边颜色
     */
    public void generateTextBitmapData(String text, int textColor, int strokeColor) {
        // Rounding up keeps the StaticLayout wide enough not to wrap; for example, a desired width
        // of 57.3 gives 58.
        int textWidth = (int)Math.ceil(Layout.getDesiredWidth(text,paint));//文本长度
        StaticLayout layout = new StaticLayout(text, paint, textWidth,
                Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
        int usedWidth = layout.getWidth() + (int) strokeWidth;
        // Height is the first line's height plus the whole stroke; for example, a 20-pixel line
        // with strokeWidth 3 gives 23. Casting to int drops any fraction of the stroke.
        int usedHeight = layout.getLineTop(1) + (int) strokeWidth;
        // Zero-sized text returns without drawing or calling native code, so the previously sent
        // bitmap data is left as it was.
        if (usedWidth == 0 || usedHeight == 0) {
            return;
        }

        // Each dimension grows on its own; for example, a 100x20 bitmap followed by an 80x30 text
        // becomes 100x30.
        if (usedWidth > bitmapWidth || usedHeight > bitmapHeight) {
            if (usedWidth > bitmapWidth) {
                bitmapWidth = usedWidth;
            }
            if (usedHeight > bitmapHeight) {
                bitmapHeight = usedHeight;
            }

            bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
            // A single canvas is kept and pointed at each new bitmap.
            if(canvas == null) {
                canvas = new Canvas(bitmap);
            } else {
                canvas.setBitmap(bitmap);
            }
            // Shifts drawing by half the stroke so the outer half of the stroke lands inside
            // the bitmap, matching the strokeWidth added to the used size. setBitmap resets the
            // matrix, so the shift is made for each new bitmap.
            canvas.translate(strokeWidth / 2, strokeWidth / 2);//将描边的外侧50%挪入位图
        }

        // The glyphs of an earlier text are cleared first.
        bitmap.eraseColor(Color.TRANSPARENT);
        // The stroke is drawn first so the later fill covers its inner half.
        if (strokeWidth > 0) {
            paint.setStyle(Paint.Style.STROKE);//设置为描边模式
            paint.setStrokeWidth(strokeWidth);//设置描边尺寸,这里描边尺寸要乘以2,因为有50%总是绘制在文字之外
            paint.setColor(toOpaqueColor(strokeColor));
            layout.draw(canvas);
        }
        if (bold) {
            paint.setStyle(Paint.Style.STROKE);//设置为描边模式
            // Example: a text size of 20 gives a 1-pixel outline that thickens the glyphs.
            paint.setStrokeWidth(paint.getTextSize() * 0.05f);//设置加粗描边尺寸
            paint.setColor(toOpaqueColor(textColor));
            layout.draw(canvas);
        }

        // Both earlier passes leave the paint in STROKE style, so FILL is set again before the
        // last pass.
        paint.setStyle(Paint.Style.FILL);//绘制填充模式
        paint.setColor(toOpaqueColor(textColor));//设置颜色
        layout.draw(canvas);

        // Passes the used size rather than the bitmap size, since the bitmap may be larger than
        // this text.
        setBitmapData(usedWidth, usedHeight, bitmap);
    }

    /**
     * 测量指定文本的宽度
     *
     * @param text 文本
     */
    public float getTextWidth(String text) {
        return paint.measureText(text);
    }

    /**
     * 取指定文本在给定宽度内可以显示的内容的字节长度(用于文本段落切分)
     *
     * @param text     文本
     * @param maxWidth 最大宽度
     */
    public int cutTextWithWidth(String text, float maxWidth) {
        // The setting stays on the shared paint and so also affects later drawing.
        paint.setSubpixelText(true);
        // breakText measures forward and returns how many characters fit within maxWidth.
        int index = paint.breakText(text, true, maxWidth, null);//这个位置之前可以存在
        // Converts the character count into a byte count in the default charset, which is UTF-8 on
        // Android; for example, "ab你" fitting whole gives 3 characters and 5 bytes.
        return text.substring(0, index).getBytes().length;
    }

    /**
     * 加载字体
     *
     * @param fontFamily 字体
     * @return 字体数据
     */
    private Typeface loadTypeface(String fontFamily) {
        Typeface typeface = null;
        try {
            // Only an absolute path to an existing file is loaded from disk.
            if (fontFamily.startsWith("/") && new File(fontFamily).exists()) {
                typeface = Typeface.createFromFile(fontFamily);
                Log.i("TextBitmap", "font: " + fontFamily);
            } else if (fontFamily.contains("/")) {
                // Relative paths that contain a slash are read from the app's assets through the
                // current player. Any exception, including one from a missing player, is caught
                // and leads to the fallback below.
                AssetManager asset = AndroidNativePlayer.getCurrent().frameLayout.getContext().getAssets();
                if (isAssetPresent(asset, fontFamily)) {//路径类型字体先检查asset内是否存在
                    typeface = Typeface.createFromAsset(asset, fontFamily);
                    Log.i("TextBitmap", "font: " + "assets://" + fontFamily);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (typeface == null) {
            Log.i("TextBitmap", "fontFamily: " + fontFamily);
            // Fallback for plain family names and for paths that failed to load.
            typeface = Typeface.create(fontFamily, Typeface.NORMAL);
        }
        return typeface;
    }

    /**
     * Checks for the asset by listing its parent directory and comparing names; for example,
     * "fonts/a.ttf" lists "fonts" and looks for "a.ttf". Any exception yields false.
     */
    private boolean isAssetPresent(AssetManager assetManager, String filePath) {

        boolean isAssetPresent = false;
        try {
            int lastSlash = filePath.lastIndexOf("/");
            String dirStr = filePath.substring(0, lastSlash);
            String fileNm = filePath.substring(lastSlash + 1);
            String[] list = assetManager.list(dirStr);
            for (String item : list) {
                if (item.equals(fileNm)) {
                    isAssetPresent = true;
                    break;
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return isAssetPresent;
    }

    /**
     * 透明色自动转为不透明
     */
    private int toOpaqueColor(int color) {
        // Forces the alpha byte to ff, so any alpha in the input is ignored; for example,
        // 0x00ff0000 becomes 0xffff0000.
        return color | 0xff000000;
    }

    public static native void setBitmapData(int width, int height, Bitmap data);
}
