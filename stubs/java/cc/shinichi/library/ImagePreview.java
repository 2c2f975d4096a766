// Stand-in for ImagePreview (cc.shinichi.library): shows the chosen image full screen by handing
// its URL to the system viewer (ACTION_VIEW).
package cc.shinichi.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.List;

import cc.shinichi.library.bean.ImageInfo;

public class ImagePreview {
    public enum LoadStrategy { Default }

    private Context context;
    private int index;
    private List<ImageInfo> imageInfoList;

    /** A new preview each time, so no Context outlives its start(). */
    public static ImagePreview getInstance() {
        // Unlike the library, whose getInstance returns one shared instance, each call here makes
        // a new one.
        return new ImagePreview();
    }

    public ImagePreview setContext(Context context) {
        this.context = context;
        return this;
    }

    public ImagePreview setIndex(int index) {
        this.index = index;
        return this;
    }

    public ImagePreview setImageInfoList(List<ImageInfo> imageInfoList) {
        this.imageInfoList = imageInfoList;
        return this;
    }

    // The viewer's own options: the system viewer decides these itself.
    public ImagePreview setShowDownButton(boolean show) {
        return this;
    }

    public ImagePreview setLoadStrategy(LoadStrategy loadStrategy) {
        return this;
    }

    public ImagePreview setFolderName(String folderName) {
        return this;
    }

    public ImagePreview setScaleLevel(int min, int medium, int max) {
        return this;
    }

    public ImagePreview setZoomTransitionDuration(int duration) {
        return this;
    }

    public ImagePreview setEnableDragClose(boolean enable) {
        return this;
    }

    public ImagePreview setShowIndicator(boolean show) {
        return this;
    }

    /** Opens the original URL of the image at the index. */
    public void start() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(imageInfoList.get(index).getOriginUrl()));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
