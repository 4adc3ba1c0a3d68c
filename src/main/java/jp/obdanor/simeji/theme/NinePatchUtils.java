package jp.obdanor.simeji.theme;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

/**
 * Nine-patch images of skin files. A compiled nine-patch (with its "npTc" chunk) decodes as it is;
 * a raw one (1 px border of black marks) is turned into a compiled one: the border is read into a
 * chunk, cut off, and the image is decoded again with that chunk, so getNinePatchChunk() gives it.
 */
public final class NinePatchUtils {
    private static final int NO_COLOR = 0x00000001;
    private static final int CHUNK_HEADER_SIZE = 32;

    private NinePatchUtils() {
    }

    /**
     * Decodes the stream. Returns null when it is no image.
     */
    public static Bitmap decodeFromStream(InputStream in) throws IOException {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inScaled = false;
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, opts);
        if (bitmap == null || bitmap.getNinePatchChunk() != null || !isRawNinePatch(bitmap)) {
            return bitmap;
        }
        return compile(bitmap);
    }

    /**
     * Reads the padding (left, top, right, bottom) of a chunk as getNinePatchChunk() gives it.
     * Leaves rect as it is for a missing or short chunk.
     */
    public static void readPaddingFromChunk(byte[] chunk, Rect rect) {
        if (chunk == null || chunk.length < CHUNK_HEADER_SIZE) {
            return;
        }
        ByteBuffer buffer = ByteBuffer.wrap(chunk).order(ByteOrder.nativeOrder());
        rect.left = buffer.getInt(12);
        rect.right = buffer.getInt(16);
        rect.top = buffer.getInt(20);
        rect.bottom = buffer.getInt(24);
    }

    private static boolean isBorderMark(int pixel) {
        return pixel == Color.BLACK;
    }

    // Every border pixel is transparent, black or red (layout bounds, ignored), the corners
    // transparent, and a stretch mark exists.
    private static boolean isRawNinePatch(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (w < 3 || h < 3) {
            return false;
        }
        int[] top = row(bitmap, 0);
        int[] bottom = row(bitmap, h - 1);
        int[] left = column(bitmap, 0);
        int[] right = column(bitmap, w - 1);
        for (int[] line : new int[][] { top, bottom, left, right }) {
            if (line[0] != Color.TRANSPARENT || line[line.length - 1] != Color.TRANSPARENT) {
                return false;
            }
            for (int p : line) {
                if (p != Color.TRANSPARENT && p != Color.RED && !isBorderMark(p)) {
                    return false;
                }
            }
        }
        return !marks(top).isEmpty() || !marks(left).isEmpty();
    }

    private static int[] row(Bitmap bitmap, int y) {
        int[] line = new int[bitmap.getWidth()];
        bitmap.getPixels(line, 0, line.length, 0, y, line.length, 1);
        return line;
    }

    private static int[] column(Bitmap bitmap, int x) {
        int[] line = new int[bitmap.getHeight()];
        bitmap.getPixels(line, 0, 1, x, 0, 1, line.length);
        return line;
    }

    // Start/end pairs of the black runs of a border line, in the coordinates of the inner image.
    private static List<Integer> marks(int[] line) {
        List<Integer> divs = new ArrayList<Integer>();
        boolean in = false;
        for (int i = 1; i < line.length - 1; i++) {
            boolean black = isBorderMark(line[i]);
            if (black != in) {
                divs.add(i - 1);
                in = black;
            }
        }
        if (in) {
            divs.add(line.length - 2);
        }
        return divs;
    }

    // Number of regions along one side that the divs cut it into, as aapt counts them.
    private static int regions(List<Integer> divs, int size) {
        int n = divs.size() + 1;
        if (!divs.isEmpty() && divs.get(0) == 0) {
            n--;
        }
        if (!divs.isEmpty() && divs.get(divs.size() - 1) == size) {
            n--;
        }
        return n;
    }

    private static Bitmap compile(Bitmap raw) throws IOException {
        int w = raw.getWidth() - 2;
        int h = raw.getHeight() - 2;
        List<Integer> xDivs = marks(row(raw, 0));
        List<Integer> yDivs = marks(column(raw, 0));
        List<Integer> xPad = marks(row(raw, raw.getHeight() - 1));
        List<Integer> yPad = marks(column(raw, raw.getWidth() - 1));
        // Without padding marks the padding is the first stretch region, as aapt does.
        List<Integer> xp = xPad.isEmpty() ? xDivs : xPad;
        List<Integer> yp = yPad.isEmpty() ? yDivs : yPad;
        int padLeft = xp.isEmpty() ? 0 : xp.get(0);
        int padRight = xp.isEmpty() ? 0 : w - xp.get(1);
        int padTop = yp.isEmpty() ? 0 : yp.get(0);
        int padBottom = yp.isEmpty() ? 0 : h - yp.get(1);
        int numColors = regions(xDivs, w) * regions(yDivs, h);

        // The chunk as it is stored in a PNG file: big-endian, offsets filled in on loading.
        ByteBuffer chunk = ByteBuffer.allocate(CHUNK_HEADER_SIZE + 4 * (xDivs.size() + yDivs.size() + numColors))
                .order(ByteOrder.BIG_ENDIAN);
        chunk.put((byte) 0).put((byte) xDivs.size()).put((byte) yDivs.size()).put((byte) numColors);
        chunk.putInt(0).putInt(0);
        chunk.putInt(padLeft).putInt(padRight).putInt(padTop).putInt(padBottom);
        chunk.putInt(0);
        for (int x : xDivs) {
            chunk.putInt(x);
        }
        for (int y : yDivs) {
            chunk.putInt(y);
        }
        for (int i = 0; i < numColors; i++) {
            chunk.putInt(NO_COLOR);
        }

        Bitmap inner = Bitmap.createBitmap(raw, 1, 1, w, h);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        inner.compress(Bitmap.CompressFormat.PNG, 100, png);
        byte[] bytes = withChunk(png.toByteArray(), "npTc", chunk.array());
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inScaled = false;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
    }

    // Inserts a chunk right after IHDR (8 bytes signature + 25 bytes IHDR chunk).
    private static byte[] withChunk(byte[] png, String type, byte[] data) {
        int at = 8 + 25;
        ByteBuffer out = ByteBuffer.allocate(png.length + 12 + data.length).order(ByteOrder.BIG_ENDIAN);
        out.put(png, 0, at);
        out.putInt(data.length);
        byte[] typeBytes = type.getBytes();
        out.put(typeBytes).put(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.putInt((int) crc.getValue());
        out.put(png, at, png.length - at);
        return out.array();
    }
}
