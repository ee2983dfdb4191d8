// Stands in for the camera (a device, not available here): instead of preview frames it hands the
// scanner one frame decoded from the image file named by the system property "nagoya.camera.image";
// with no such property or file there is no frame (null).
package com.example.nagoya.zxing.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CameraManager {
    public static final String IMAGE_PROPERTY = "nagoya.camera.image";

    /**
     * Returns the current frame, or null when the camera sees nothing.
     */
    public static Bitmap requestFrame() {
        String path = System.getProperty(IMAGE_PROPERTY);
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        // from a stream: decodeFile reaches into FileDescriptor's private field, which the JDK's modules refuse
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
