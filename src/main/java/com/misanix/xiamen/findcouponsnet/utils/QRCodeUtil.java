/*
 * Renders text as a QR code image, crops its white border, optionally stamps a centred logo, and
 * returns a drawable read back from a file saved through FileUtil. createImage encodes with low
 * error correction and UTF-8, and removeBorder trims the matrix to the rectangle around its dark
 * modules. Those modules become black and white pixels in an RGB_565 bitmap. Both paths save the
 * bitmap under the name "qrimage", recycle it, and load the drawable from the saved path.
 */
package com.misanix.xiamen.findcouponsnet.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.File;
import java.util.Hashtable;

public class QRCodeUtil {
    //日志标签
    private final static String TAG = "QRCodeUtils";

    /**
     * 二维码生成
     * @param contents  二维码内容
     * @param imgWidth 二维码宽度
     * @param imgHeight 二维码高度
     * @param logo 二维码logo图 ,没有传null
     * @return 二维码的drawable
     */
    public static Drawable createImage(String contents, int imgWidth, int imgHeight, Bitmap logo) {
        try {
            // Null or empty content returns null without encoding.
            if (contents == null || "".equals(contents) || contents.length() < 1) {
                return null;
            }
            Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
            // 设置容错级别
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
            // 设置编码方式
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            //边框字段 设为0
            hints.put(EncodeHintType.MARGIN, 0);
            // Even with margin 0 the writer can leave white padding when the size isn't a whole
            // multiple of the module count. removeBorder crops that padding, so the final bitmap
            // can be smaller than imgWidth x imgHeight.
            BitMatrix matrix = new QRCodeWriter().encode(contents, BarcodeFormat.QR_CODE, imgWidth, imgHeight, hints);
            matrix = removeBorder(matrix);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            // Set modules become opaque black and the rest opaque white, filled row by row at
            // index y*width+x.
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * width + x] = 0xff000000;
                    } else  {
                        pixels[y * width + x] = 0xffffffff;
                    }
                }
            }

            //生成二维码图片
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            if (logo == null) {
                // The bitmap is recycled once saved, and the drawable comes from the file, so a
                // failed save returns null.
                File file = FileUtil.saveBitmap(bitmap, "qrimage");
                recycleBitmap(bitmap);
                if (file == null) {
                    return null;
                }
                return Drawable.createFromPath(file.getAbsolutePath());
            } else {
                // setQRCodeLogo回收bitmap
                return setQRCodeLogo(bitmap, logo);
            }

        } catch (WriterException e) {
            // Only WriterException is caught here; an encoding failure gives null.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 清除位图
     * @param bitmap 位图
     */
    private static void recycleBitmap(Bitmap bitmap) {
        // recycle frees the pixels, so the bitmap must not be drawn afterwards; System.gc only
        // requests a collection.
        if (bitmap != null) {
            bitmap.recycle();
            System.gc();
        }
    }

    /**
     * 移除白边
     * @param matrix 待移除的矩阵对象
     * @return 移除白边后的矩阵对象
     */
    private static BitMatrix removeBorder(BitMatrix matrix){
        // getEnclosingRectangle gives the left, top, width and height of the set bits, and the
        // loops copy that window to the origin of a new matrix.
        int[] arr = matrix.getEnclosingRectangle();
        int resWidth = arr[2];
        int resHeight = arr[3];
        BitMatrix resMatrix = new BitMatrix(resWidth, resHeight);
        resMatrix.clear();
        for(int i=0; i<resWidth; i++){
            for(int j=0; j<resHeight; j++){
                if (matrix.get(i+arr[0], j+arr[1])){
                    resMatrix.set(i, j);
                }
            }
        }
        return resMatrix;
    }

    /**
     * 设置二维码logo
     * @param bitmap 二维码图片
     * @param logo  logo图片
     * @return 二维码的drawable
     */
    private static Drawable setQRCodeLogo(Bitmap bitmap, Bitmap logo) {
        //获取图片的宽高
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The logo takes a tenth of each side and is centred: on a 500x500 code it is 50x50, drawn
        // at left 225 and top 225.
        int logoWidth = width/10;
        int logoHeight = height/10;
        Bitmap scaledLogo = resizeImage(logo, logoWidth, logoHeight);

        Canvas canvas = new Canvas(bitmap);
        //设置logo的位置，这里是将logo居中
        int left=(bitmap.getWidth()-logoWidth)/2;
        int top=(bitmap.getHeight()-logoHeight)/2;
        // The source rect covers the whole scaled logo, so it is drawn at that size straight onto
        // the QR bitmap itself.
        canvas.drawBitmap(scaledLogo, new Rect(0, 0, logoWidth, logoHeight),
                new Rect(left, top, left+logoWidth, top+logoHeight), null);
        File file = FileUtil.saveBitmap(bitmap, "qrimage");
        // The QR bitmap is recycled here rather than in createImage, which is why the logo path in
        // createImage does not recycle it.
        bitmap.recycle();
        if (file == null) {
            return null;
        }
        return Drawable.createFromPath(file.getAbsolutePath());
    }
    /**
     * 对图片进行重置大小，宽度和高度随意
     *
     * @param origin 原图
     * @param newWidth 新图的宽
     * @param newHeight 新图的高
     * @return new Bitmap
     */
    private static Bitmap resizeImage(Bitmap origin, int newWidth, int newHeight) {
        int height = origin.getHeight();
        int width = origin.getWidth();
        // The x and y factors are separate, so the aspect ratio is not kept: a 200x100 logo scaled
        // to 50x50 uses factors 0.25 and 0.5.
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);// 使用后乘
        // With filter set to true, the scaled pixels are smoothed rather than picked by nearest
        // neighbour.
        return Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
    }
}
