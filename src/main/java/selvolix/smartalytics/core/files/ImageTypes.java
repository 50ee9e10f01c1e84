/*
 * Lower-case image file extensions, written without a leading dot.
 */
package selvolix.smartalytics.core.files;

public interface ImageTypes {

    String[] imageExtensions = {
            "bmp",
            "jpeg",
            "jpg",
            "gif",
            "png",
            "svg",
            "tiff",
            "webp",
    };


}
