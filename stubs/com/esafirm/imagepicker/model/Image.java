// Stand-in for esafirm ImagePicker's Image (com.github.esafirm.android-image-picker is not served
// by any registry here): one picked image, as the path of a file the app can read.
package com.esafirm.imagepicker.model;

/**
 * Holds only a path, while the library's Image also carries an id and a name.
 */
public class Image {

    private final String path;

    public Image(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
