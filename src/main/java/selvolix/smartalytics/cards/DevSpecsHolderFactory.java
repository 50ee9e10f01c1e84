package selvolix.smartalytics.cards;

import com.google.gson.JsonObject;

import selvolix.smartalytics.charging.GlSurfaceHolder;

/**
 * The OpenGL side of the device specs: the vendor and renderer strings a GL holder reads, the
 * holder itself (factory "ui_devSpecsGlHolderCreator"), and the upload of a specs request.
 */
public class DevSpecsHolderFactory {

    public static String glVendor;
    public static String glRenderer;

    /**
     * A holder whose surface reads the GL strings; once read they go into the specs that
     * DeviceSpecsUploader sends.
     */
    public static GlSurfaceHolder create() {
        return new GlSurfaceHolder().setOnReady(() -> {
            DeviceSpecsUploader.gpuVendor = glVendor;
            DeviceSpecsUploader.gpuRenderer = glRenderer;
        }).attachSurface();
    }

    public static void upload(JsonObject specs) {
        DeviceSpecsUploader.uploadSpecs(specs);
    }
}
