/*
 * Reads a GIF block by block from a stream into a list of full-size ARGB frames. read parses the
 * header, then loops over image descriptors and extensions; a graphic control extension fills
 * mDelay, mDisposal and mTransparent for the next image only. Each image's colour indices come
 * from decodeLzw and are painted onto the shared canvas after the previous image's disposal has
 * been applied, and the whole canvas then becomes a frame bitmap. complete can be called after
 * read to drop the decoding buffers while the frames stay.
 */
package jp.obdanor.simeji.widget.gif;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Vector;

/**
 * Decodes an animated GIF (87a/89a) into full frames with their delays: LZW image data, global and
 * local colour tables, transparency, interlacing and the frame disposal methods.
 */
public class GifDecoder {

    public static class GifFrame {
        public Bitmap image;
        /** Display time in ms. */
        public int delay;

        GifFrame(Bitmap image, int delay) {
            this.image = image;
            this.delay = delay;
        }
    }

    /**
     * GIF codes are at most 12 bits wide, so the string table never holds more than 4096 entries.
     */
    private static final int MAX_CODES = 4096;
    /** Delay given to frames that ask for none, as browsers do. */
    private static final int DEFAULT_DELAY = 100;

    private final Vector<GifFrame> mFrames = new Vector<GifFrame>();
    private InputStream mIn;
    private boolean mError;
    private int mWidth;
    private int mHeight;
    private int[] mGlobalTable;
    private int[] mCanvas;
    private int[] mSaved;
    // Graphic control of the next image.
    private int mDelay;
    private int mDisposal;
    private int mTransparent = -1;
    // Area and disposal of the previous image.
    private int mLastDisposal;
    private int mLastX, mLastY, mLastW, mLastH;

    /**
     * Reads the whole GIF from the stream and closes it. Frames decoded before an error are kept.
     */
    public void read(InputStream in) {
        mIn = in;
        mFrames.clear();
        mError = false;
        try {
            readHeader();
            // mError is set by readHeader or readImage when data is unusable, which ends the loop
            // without an exception.
            while (!mError) {
                int code = readByte();
                // 0x2C opens an image descriptor and 0x21 an extension, as the GIF format defines.
                if (code == 0x2C) {
                    readImage();
                } else if (code == 0x21) {
                    readExtension();
                } else {
                    // 0x3B: trailer; anything else: broken file.
                    break;
                }
            }
        } catch (IOException e) {
            // Also reached when the stream ends early, since readByte and readFully throw at the
            // end of data.
            mError = true;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }

    /**
     * Drops what decoding needed and only the frames use no more.
     */
    public void complete() {
        mIn = null;
        mCanvas = null;
        mSaved = null;
        mGlobalTable = null;
    }

    public Vector<GifFrame> getFrames() {
        return mFrames;
    }

    private int readByte() throws IOException {
        int b = mIn.read();
        if (b < 0) {
            throw new IOException("end of GIF data");
        }
        return b;
    }

    private int readShort() throws IOException {
        // Little-endian: the bytes 0x40 then 0x01 give 0x140, that is 320.
        return readByte() | (readByte() << 8);
    }

    private void readFully(byte[] buffer, int length) throws IOException {
        int done = 0;
        while (done < length) {
            int n = mIn.read(buffer, done, length - done);
            if (n < 0) {
                throw new IOException("end of GIF data");
            }
            done += n;
        }
    }

    private int[] readColorTable(int size) throws IOException {
        byte[] rgb = new byte[size * 3];
        readFully(rgb, rgb.length);
        // Always 256 entries, so any byte index is in range; entries past size stay 0, which is
        // fully transparent.
        int[] table = new int[256];
        for (int i = 0; i < size; i++) {
            table[i] = 0xFF000000 | ((rgb[i * 3] & 0xFF) << 16) | ((rgb[i * 3 + 1] & 0xFF) << 8) | (rgb[i * 3 + 2] & 0xFF);
        }
        return table;
    }

    private void readHeader() throws IOException {
        byte[] id = new byte[6];
        readFully(id, 6);
        if (!new String(id, "US-ASCII").startsWith("GIF")) {
            mError = true;
            return;
        }
        mWidth = readShort();
        mHeight = readShort();
        int packed = readByte();
        readByte(); // background colour index: disposal 2 clears to transparent
        readByte(); // pixel aspect ratio
        if ((packed & 0x80) != 0) {
            // The low 3 bits n give 2^(n+1) colours: 0 gives 2 and 7 gives 256.
            mGlobalTable = readColorTable(2 << (packed & 7));
        }
        if (mWidth <= 0 || mHeight <= 0) {
            mError = true;
            return;
        }
        // One canvas serves the whole animation; each image is drawn over what the earlier ones
        // left.
        mCanvas = new int[mWidth * mHeight];
    }

    // Returns the data of the sub-blocks up to the block terminator.
    private byte[] readSubBlocks() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] block = new byte[255];
        int size;
        while ((size = readByte()) > 0) {
            readFully(block, size);
            out.write(block, 0, size);
        }
        return out.toByteArray();
    }

    private void readExtension() throws IOException {
        int label = readByte();
        byte[] data = readSubBlocks();
        if (label == 0xF9 && data.length >= 4) {
            int packed = data[0] & 0xFF;
            mDisposal = (packed >> 2) & 7;
            // The delay is stored in hundredths of a second, low byte first, so a stored 7 gives
            // 70 ms.
            mDelay = ((data[1] & 0xFF) | ((data[2] & 0xFF) << 8)) * 10;
            mTransparent = (packed & 1) != 0 ? data[3] & 0xFF : -1;
        }
    }

    private void readImage() throws IOException {
        int ix = readShort();
        int iy = readShort();
        int iw = readShort();
        int ih = readShort();
        int packed = readByte();
        boolean interlaced = (packed & 0x40) != 0;
        int[] table = (packed & 0x80) != 0 ? readColorTable(2 << (packed & 7)) : mGlobalTable;
        int minCodeSize = readByte();
        byte[] indices = decodeLzw(minCodeSize, readSubBlocks(), iw * ih);
        if (table == null || indices == null) {
            mError = true;
            return;
        }

        // Dispose of the previous image before drawing this one.
        if (mLastDisposal == 2) {
            // Disposal 2 clears the previous image's area to transparent; 3 puts back the canvas
            // saved before that image was drawn.
            fillRect(mLastX, mLastY, mLastW, mLastH, 0);
        } else if (mLastDisposal == 3 && mSaved != null) {
            System.arraycopy(mSaved, 0, mCanvas, 0, mCanvas.length);
        }
        // Saving comes after the previous disposal and before drawing, so a later disposal 3
        // returns to exactly this state.
        if (mDisposal == 3) {
            mSaved = mCanvas.clone();
        }

        int row = 0;
        int pass = 0;
        int step = interlaced ? 8 : 1;
        for (int i = 0; i < ih; i++) {
            int y = iy + row;
            // Rows and columns outside the logical screen are skipped, so an oversized image is
            // clipped.
            if (y < mHeight) {
                for (int x = 0; x < iw && ix + x < mWidth; x++) {
                    int index = indices[i * iw + x] & 0xFF;
                    // Transparent pixels leave whatever is already on the canvas.
                    if (index != mTransparent) {
                        mCanvas[y * mWidth + ix + x] = table[index];
                    }
                }
            }
            // Worked for ih 10: pass 0 gives rows 0 and 8, pass 1 row 4, pass 2 rows 2 and 6, pass
            // 3 rows 1, 3, 5, 7 and 9; the while loop below skips any pass with no rows in a short
            // image.
            row += step;
            // Interlaced rows come in four passes: every 8th from 0, every 8th from 4, every 4th
            // from 2, every 2nd from 1.
            while (interlaced && row >= ih && pass < 3) {
                pass++;
                row = pass == 1 ? 4 : pass == 2 ? 2 : 1;
                step = pass == 1 ? 8 : pass == 2 ? 4 : 2;
            }
        }

        // Each frame holds the whole canvas at this moment, not just this image's rectangle.
        Bitmap image = Bitmap.createBitmap(mCanvas, mWidth, mHeight, Bitmap.Config.ARGB_8888);
        mFrames.add(new GifFrame(image, mDelay > 0 ? mDelay : DEFAULT_DELAY));

        mLastDisposal = mDisposal;
        mLastX = ix;
        mLastY = iy;
        mLastW = iw;
        mLastH = ih;
        // Graphic control values apply to one image only, so they are reset for the next.
        mDelay = 0;
        mDisposal = 0;
        mTransparent = -1;
    }

    private void fillRect(int x0, int y0, int w, int h, int color) {
        // Clipped to the canvas bottom and to the end of each row, so a rectangle past the right
        // edge does not spill into the next row.
        for (int y = y0; y < y0 + h && y < mHeight; y++) {
            int from = y * mWidth + x0;
            Arrays.fill(mCanvas, from, Math.min(from + w, (y + 1) * mWidth), color);
        }
    }

    // Variable-length-code LZW as GIF uses it; returns count colour indices (missing ones 0).
    private static byte[] decodeLzw(int minCodeSize, byte[] data, int count) {
        if (minCodeSize < 1 || minCodeSize > 11) {
            return null;
        }
        byte[] out = new byte[count];
        short[] prefix = new short[MAX_CODES];
        byte[] suffix = new byte[MAX_CODES];
        byte[] stack = new byte[MAX_CODES + 1];
        // For minCodeSize 2: clear is 4, end is 5, the first new code is 6, and codes start 3 bits
        // wide.
        int clear = 1 << minCodeSize;
        int end = clear + 1;
        for (int i = 0; i < clear; i++) {
            suffix[i] = (byte) i;
        }
        int codeSize = minCodeSize + 1;
        int next = clear + 2;
        int old = -1;
        int first = 0;
        int bits = 0;
        int datum = 0;
        int pos = 0;
        int n = 0;
        while (n < count) {
            while (bits < codeSize) {
                if (pos >= data.length) {
                    return out;
                }
                // Bytes are packed least significant bit first, so each new byte goes above the
                // bits still held.
                datum |= (data[pos++] & 0xFF) << bits;
                bits += 8;
            }
            int code = datum & ((1 << codeSize) - 1);
            datum >>>= codeSize;
            bits -= codeSize;

            if (code == clear) {
                codeSize = minCodeSize + 1;
                next = clear + 2;
                old = -1;
                continue;
            }
            if (code == end) {
                break;
            }
            // The first code after a clear must be a single colour; it is written as is and seeds
            // old and first.
            if (old == -1) {
                if (code >= clear) {
                    return out;
                }
                out[n++] = suffix[code];
                old = code;
                first = code;
                continue;
            }
            int in = code;
            int sp = 0;
            if (code >= next) {
                // The code being defined right now: the previous string plus its first byte.
                stack[sp++] = (byte) first;
                code = old;
            }
            // Walks the prefix chain back to a root code, pushing suffixes, so the stack holds the
            // string in reverse.
            while (code >= clear) {
                stack[sp++] = suffix[code];
                code = prefix[code];
            }
            first = suffix[code] & 0xFF;
            stack[sp++] = (byte) first;
            // Once 4096 codes are in use no more are added until a clear code arrives, and
            // decoding goes on with 12-bit codes.
            if (next < MAX_CODES) {
                prefix[next] = (short) old;
                suffix[next] = (byte) first;
                next++;
                // The width grows once the next free code needs another bit: when next reaches 8
                // at width 3, codes become 4 bits wide.
                if (next >= (1 << codeSize) && codeSize < 12) {
                    codeSize++;
                }
            }
            old = in;
            while (sp > 0 && n < count) {
                out[n++] = stack[--sp];
            }
        }
        return out;
    }
}
