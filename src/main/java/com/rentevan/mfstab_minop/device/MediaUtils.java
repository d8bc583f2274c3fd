package com.rentevan.mfstab_minop.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.rentevan.mfstab_minop.R;
import com.rentevan.mfstab_minop.license.LicenseManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MediaUtils {

    /**
     * Returns -1, 0 or 1, comparing dot-separated segments as numbers, so "1.10" > "1.9". A
     * non-numeric segment or a null argument throws and is caught, and the result stays 0.
     */
    public static int compareVersions(String version1, String version2) {
        int res=0;
        try {
            String[] vals1 = version1.split("\\.");
            String[] vals2 = version2.split("\\.");
            int count = Math.min(vals1.length, vals2.length);
            // compare the ordinals up to the length of the shortest version string
            for (int i = 0; i < count; i++) {
                int val1 = Integer.valueOf(vals1[i]);
                int val2 = Integer.valueOf(vals2[i]);
                if (val1 < val2) {
                    res = -1;
                    break;
                }
                if (val1 > val2) {
                    res = 1;
                    break;
                }
            }
            // equal so far: the longer version string is the greater one
            // e.g. "1.2.3" = "1.2.3" or "1.2.3" < "1.2.3.4"
            if (res == 0 && vals1.length != vals2.length) {
                res = vals1.length > vals2.length ? 1 : -1;
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return res;
    }
    /**
     * Worked example: a 1000x800 source with a 250x200 request gives ratios 4 and 4, so 4. Its
     * pixel count 800000/16 = 50000 is within the 100000 cap, so no extra step is taken.
     */
    private static int calculateInSampleSize(BitmapFactory.Options imageOptions, int reqWidth, int reqHeight) {
        final int height = imageOptions.outHeight;
        final int width = imageOptions.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            // Choose the smallest ratio as inSampleSize value, this will guarantee
            // a final image with both dimensions larger than or equal to the
            // requested height and width.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        // This offers some additional logic in case the image has a strange
        // aspect ratio. For example, a panorama may have a much larger
        // width than height. In these cases the total pixels might still
        // end up being too large to fit into memory, so keep increasing
        // inSampleSize until it fits.
        final float totalPixels = width * height;
        final float totalReqPixelsCap = reqWidth * reqHeight * 2;

        // The cap is twice the requested pixel count. The divisor grows by one until the sampled
        // pixel count fits.
        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++;
        }

        return inSampleSize;
    }

    /**
     * Tries the scaled decode first and falls back to a full-size stream decode, which can be much
     * larger. Null input or any exception yields null.
     */
    public static Bitmap decodeBitmapSafe(byte[] imageBytes) {
        try {
            if (imageBytes == null) {
                throw new NullPointerException();
            }
            Bitmap bitmap = decodeScaledBitmap(imageBytes);
            if (bitmap == null) {
                bitmap = decodeBitmapStream(imageBytes);
            }
            return bitmap;
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * isOlderThanOneDay parses this same "dd/MM/yyyy HH:mm" format; keep the two in step.
     */
    public static String getCurrentDateTimeShort(){
            String globalDate = null;
            try {
                SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                Calendar calendar = Calendar.getInstance();
                globalDate = format.format(calendar.getTime());
            } catch (Exception e) {
                globalDate = null;
            }

        return globalDate;
    }

    /**
     * Returns "" when no other user matches. Returns a message when any non-zero id other than
     * userID is found. Returns the localized error string when the engine reports LastError. An
     * exception also returns "", so callers cannot tell it from "no duplicate".
     */
    public static String checkDuplicateFinger(Context context, int userID, List<byte[]> fpList) {
        try {
            String duplicateFingerMsg = "";
            int[] userIds = null;
            userIds = LicenseManager.engine.FindUsersFromICS(fpList);
            if (LicenseManager.engine.LastError.length() > 0) {

                duplicateFingerMsg = context.getResources().getString(R.string.error_msg);
            } else {
                if(userIds!=null && userIds.length>0){
                    for (int i = 0; i < userIds.length; i++) {
                        // Id 0 is treated as "no match", and the caller's own id is not a
                        // duplicate.
                        if(userIds[i]!=userID && userIds[i]!=0){
                            duplicateFingerMsg = "Duplicate finger found with another user";
                        }
                    }
                }else{
                    duplicateFingerMsg = "";
                }
            }
            return duplicateFingerMsg;
        } catch (Exception e) {

            AppLogger.writeErrorLog("isDuplicateIDFound.Error: "+e.toString());
            return "";
        }
    }

    /**
     * Dims the view to half opacity on ACTION_DOWN; every other action, MOVE included, restores
     * full opacity. Returning false leaves click handling to the view itself.
     */
    public static void applyPressAlpha(final View target) {
        target.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint({"NewApi", "ClickableViewAccessibility"})
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (v == target) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        v.setAlpha(0.5f);
                    } else {
                        v.setAlpha(1f);
                    }
                }
                return false;
            }
        });

    }


    /**
     * Returns true when the two times are at least 24 whole hours apart in either direction, since
     * hours is made absolute. 23h59m gives 23, so false. Unparseable text gives false; a null
     * argument is not caught here.
     */
    public static boolean isOlderThanOneDay(String oldDateStr) {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        try {
            Date oldDate = format.parse(oldDateStr);

            Date currentDate = new Date();

            long diff = currentDate.getTime() - oldDate.getTime();
            long seconds = diff / 1000;
            long minutes = seconds / 60;
            long hours = minutes / 60;
            long days = hours / 24;

            if(oldDate.before(currentDate)){
                AppLogger.writeErrorLog("oldDateis previous date");
            }

            if(hours<0) {
                hours = Math.abs(hours);
            }

            if(hours>=24){
                return  true;
            }


        } catch (ParseException e) {
            e.printStackTrace();
        }

        return false;
    }


    /**
     * Input at or below 50 KiB (51200 bytes) is returned unchanged. Larger input is re-encoded as
     * JPEG at quality 100, 95 and so on down to 5, stopping once the output fits. The result can
     * still exceed the limit, and the output is JPEG whatever the input format. Null input returns
     * null.
     */
    public static byte[] compressImage(Context context, byte[] imageByte){
        byte[] outputArr = null;
        try{
            long sizeLimit = 50 * 1024;
            if(imageByte.length > sizeLimit) {
                outputArr = imageByte;
                int quality = 100;
                try {
                    // If decoding fails the bitmap is null, and the exception leaves outputArr as
                    // the original bytes.
                    Bitmap bitmapImg = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length);

                    while (true) {
                        if (outputArr.length <= sizeLimit) { break;} // out of loop
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        bitmapImg.compress(Bitmap.CompressFormat.JPEG, quality, stream);
                        outputArr = stream.toByteArray();
                        quality -= 5;
                        if (quality <= 0) { break; }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else {
                outputArr = imageByte;
            }

        }catch(Exception ex){
            ex.printStackTrace();
        }
        return outputArr;
    }

    /**
     * PNG is lossless, so the quality argument has no effect. A null bitmap or a failure returns
     * null.
     */
    public static byte[] toPngBytes(Bitmap bmp) {
        byte[] result = null;
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
            result = stream.toByteArray();
        } catch (Exception ex) { ex.printStackTrace(); }
        return result;
    }



    /**
     * Reads to end of stream without closing it. A read error returns null and discards any
     * partial data.
     */
    public static byte[] readAllBytes(InputStream inputStream) {
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count;
            while ((count = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, count);
            }
            return outputStream.toByteArray();
        } catch (Exception ignored) { }
        return null;
    }

    /**
     * Uses "yyyy-MM-dd HH:mm", unlike getCurrentDateTimeShort; the two strings cannot be parsed
     * with the same pattern.
     */
    public static String getCurrentDateTimeMinutes(){
        String globalDate = null;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Calendar calendar = Calendar.getInstance();
            globalDate = format.format(calendar.getTime());
        } catch (Exception e) {
            globalDate = null;
        }

        return globalDate;
    }

    /**
     * Fits the image within 250x250 and keeps its aspect ratio. For 1000x500 the ratio is 2,
     * giving 250x125 with inSampleSize 4; images already within 250x250 keep their size.
     */
    public static Bitmap decodeScaledBitmap(byte[] imageBytes) {
        try {

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, this call returns no bitmap and only fills outWidth and
            // outHeight.
            BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
            // Calculate desired size
            int scaledImageHeight =250;
            int scaledImageWidth = 250;
            // _________Before calculate SampleSize the main image size is read_________
            int imageHeight = options.outHeight;
            int imageWidth = options.outWidth;
            // images within the scaled size keep their own dimensions
            int finalHeight = imageHeight;
            int finalWidth = imageWidth;
            // ratio to adjust the height and width of the image to the scaled ones
            float ratio_to_scaled = (float) imageWidth / imageHeight;
            // Get Max if the height and width of the image is larger than the scaled
            // height and width
            if ((imageHeight > scaledImageHeight) || (imageWidth > scaledImageWidth)) {
                // ______________Scale the same dimensions as the original image___________
                // ----The figure below is an algorithm to make the scaled image have the
                // same dimensions as the original image and not cause stretching---
                if (ratio_to_scaled < 1) {

                    finalWidth = (int) (scaledImageHeight / (float) imageHeight * imageWidth);
                    finalHeight = scaledImageHeight;
                } else if (ratio_to_scaled > 1) {

                    finalHeight = (int) (scaledImageWidth / (float) imageWidth * imageHeight);
                    finalWidth = scaledImageWidth;
                } else {
                    finalHeight = scaledImageHeight;
                    finalWidth = scaledImageWidth;
                }
            }
            // Gets the value of inSampleSize by calling the method ----> *calculateInSampleSize()
            options.inSampleSize = calculateInSampleSize(options, finalWidth, finalHeight);
            // after calculating the value of that we need
            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inTempStorage = new byte[16 * 1024];

            Bitmap sampledSrcBitmap;
            try {
                sampledSrcBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
            } catch (OutOfMemoryError error) {
                error.printStackTrace();
                return null;
            }
            // create a new scaled image by the dimensions we specified but it is still inSampleSize not full
            Bitmap scaledBitmap;
            try {
                scaledBitmap = Bitmap.createBitmap(finalWidth, finalHeight, Bitmap.Config.RGB_565);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                return null;
            }

            // After the full decode, outWidth and outHeight hold the sampled size. These ratios
            // therefore stretch the sampled bitmap to exactly finalWidth x finalHeight.
            float ratioX = (float) finalWidth / options.outWidth;
            float ratioY = (float) finalHeight / options.outHeight;
            float middleX = (float) finalWidth / 2;
            float middleY = (float) finalHeight / 2;

            // Change the bitmap scale to fit our final dimensions
            Matrix scaleMatrix = new Matrix();
            scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);
            Canvas canvas = new Canvas(scaledBitmap);
            canvas.setMatrix(scaleMatrix);
            // The bitmap is drawn centred, and the matrix scales about that same centre, so it
            // fills the target exactly.
            canvas.drawBitmap(sampledSrcBitmap, middleX - sampledSrcBitmap.getWidth() / 2, middleY - sampledSrcBitmap.getHeight() / 2,
                    new Paint(Paint.FILTER_BITMAP_FLAG));
            // free the sampled bitmap as soon as possible
            if (sampledSrcBitmap != null)
                sampledSrcBitmap.recycle();

            Matrix matrix = new Matrix(); // matrix is used for rotating the image
            matrix.postRotate(0);
            return Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
        } catch (Exception ignored) { }
        return null;
    }

    /**
     * Decodes at full size with no sampling. Returns null for data that is not an image; a null
     * array is caught and also gives null.
     */
    public static Bitmap decodeBitmapStream(byte[] imageBytes) {
        Bitmap result;
        try {
            InputStream is = new ByteArrayInputStream(imageBytes);
            BitmapFactory.Options options = new BitmapFactory.Options();
            result = BitmapFactory.decodeStream(is, null, options);
        } catch (Exception ex) {
            result = null;
            ex.printStackTrace();
        }
        return result;
    }



}
