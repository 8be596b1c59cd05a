package com.galtelix.roar.ui.utils;

import java.io.IOException;

/**
 * Reads true-colour TGA images, uncompressed (type 2) or run-length encoded (type 10), with 24 or
 * 32 bits per pixel. Pixels come out top row first, left to right, packed into ints in the given
 * channel order; 24-bit images are opaque.
 */
public class TGAReader {

    private static final String TAG = TGAReader.class.getSimpleName();

    private static final int HEADER_SIZE = 18;

    /**
     * Alpha in the top byte, then red, green and blue, as Bitmap.Config.ARGB_8888 takes them.
     */
    public static final Order ARGB = new Order(16, 8, 0, 24);

    public static int getWidth(byte[] buffer) {
        return (buffer[12] & 0xFF) | (buffer[13] & 0xFF) << 8;
    }

    public static int getHeight(byte[] buffer) {
        return (buffer[14] & 0xFF) | (buffer[15] & 0xFF) << 8;
    }

    public static int[] read(byte[] buffer, Order order) throws IOException {
        int idLength = buffer[0] & 0xFF;
        int colorMapType = buffer[1] & 0xFF;
        int imageType = buffer[2] & 0xFF;
        int colorMapLength = (buffer[5] & 0xFF) | (buffer[6] & 0xFF) << 8;
        int colorMapEntryBits = buffer[7] & 0xFF;
        int width = getWidth(buffer);
        int height = getHeight(buffer);
        int depth = buffer[16] & 0xFF;
        int descriptor = buffer[17] & 0xFF;

        if ((imageType != 2 && imageType != 10) || (depth != 24 && depth != 32)) {
            throw new IOException("Unsupported TGA: type " + imageType + ", " + depth + " bits per pixel");
        }

        // The pixels follow the header, the image id and any colour map.
        int offset = HEADER_SIZE + idLength;
        if (colorMapType == 1) {
            offset += colorMapLength * ((colorMapEntryBits + 7) / 8);
        }
        int bytesPerPixel = depth / 8;
        int numPixels = width * height;
        int[] pixels = new int[numPixels];

        try {
            if (imageType == 2) {
                for (int i = 0; i < numPixels; i++) {
                    pixels[i] = readPixel(buffer, offset, bytesPerPixel, order);
                    offset += bytesPerPixel;
                }
            } else {
                // Each packet starts with a byte: the top bit set means one pixel repeated, clear
                // means raw pixels; the low 7 bits are the count minus one.
                int i = 0;
                while (i < numPixels) {
                    int packetHeader = buffer[offset++] & 0xFF;
                    int count = (packetHeader & 0x7F) + 1;
                    if ((packetHeader & 0x80) != 0) {
                        int pixel = readPixel(buffer, offset, bytesPerPixel, order);
                        offset += bytesPerPixel;
                        for (int k = 0; k < count; k++) {
                            pixels[i++] = pixel;
                        }
                    } else {
                        for (int k = 0; k < count; k++) {
                            pixels[i++] = readPixel(buffer, offset, bytesPerPixel, order);
                            offset += bytesPerPixel;
                        }
                    }
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new IOException("Truncated TGA data", e);
        }

        // Rows are stored bottom row first unless descriptor bit 5 is set, and right to left when
        // bit 4 is set.
        boolean isTopToBottom = (descriptor & 0x20) != 0;
        boolean isRightToLeft = (descriptor & 0x10) != 0;
        if (isTopToBottom && !isRightToLeft) {
            return pixels;
        }
        int[] result = new int[numPixels];
        for (int y = 0; y < height; y++) {
            int sourceRow = isTopToBottom ? y : height - 1 - y;
            for (int x = 0; x < width; x++) {
                int sourceColumn = isRightToLeft ? width - 1 - x : x;
                result[y * width + x] = pixels[sourceRow * width + sourceColumn];
            }
        }
        return result;
    }

    /**
     * TGA stores each pixel as blue, green, red and, in 32-bit images, alpha.
     */
    private static int readPixel(byte[] buffer, int offset, int bytesPerPixel, Order order) {
        int blue = buffer[offset] & 0xFF;
        int green = buffer[offset + 1] & 0xFF;
        int red = buffer[offset + 2] & 0xFF;
        int alpha = bytesPerPixel == 4 ? buffer[offset + 3] & 0xFF : 0xFF;
        return red << order.mRedShift | green << order.mGreenShift | blue << order.mBlueShift
                | alpha << order.mAlphaShift;
    }

    /**
     * Where each 8-bit channel goes in a packed pixel int.
     */
    public static final class Order {
        private final int mRedShift;
        private final int mGreenShift;
        private final int mBlueShift;
        private final int mAlphaShift;

        private Order(int redShift, int greenShift, int blueShift, int alphaShift) {
            mRedShift = redShift;
            mGreenShift = greenShift;
            mBlueShift = blueShift;
            mAlphaShift = alphaShift;
        }
    }
}
