/*
 * Loads images into ImageViews through Glide and also fetches Bitmaps synchronously. The variants
 * differ in cache use, decode format, size, placeholder and fade. Two static RequestOptions hold
 * settings shared by several loaders, while the other loaders build fresh options on each call.
 * The view loaders return at once and fill the view later, while the getBitmap methods block until
 * decoding finishes.
 */
package top.tordedor.foundation.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;

import java.util.concurrent.ExecutionException;

import top.tordedor.foundation.R;

public class ImageUtil {

    /**
     * Shared centre-crop settings in ARGB_8888 with the error icon; the sized loadImage applies
     * them together with a width and height override.
     */
    private static RequestOptions mOptions = new RequestOptions()
            .centerCrop()
            .format(DecodeFormat.PREFER_ARGB_8888)
            .error(R.mipmap.icon_image_error);
    /**
     * Used by the loadPreImage variants without a placeholder. The decoded image stays out of the
     * memory cache, while the disk cache keeps its default mode.
     */
    private static RequestOptions mPreOptions = new RequestOptions()
            .skipMemoryCache(true)
            .format(DecodeFormat.PREFER_ARGB_8888)
            .error(R.mipmap.icon_image_error);
    private static RequestOptions mPreVideoCoverOptions = new RequestOptions()
            .format(DecodeFormat.PREFER_ARGB_8888)
            .error(R.mipmap.icon_image_error);

    public static void loadImage(ImageView imageView, String url) {
        // Fades the image in over 200 milliseconds. Glide is bound to the view's context, so the
        // request follows that context's lifecycle.
        Glide.with(imageView.getContext())
                .load(url)
                .transition(DrawableTransitionOptions.withCrossFade(200))
                .into(imageView);
    }

    public static void loadImageNoMemory(ImageView imageView, String url) {
        // Skipping both the memory and disk caches means every call fetches and decodes the source
        // again, so a changed file at the same address is always shown fresh.
        Glide.with(imageView.getContext())
                .load(url)
                .apply(new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE))
                .transition(DrawableTransitionOptions.withCrossFade(200))
                .into(imageView);
    }

    public static void loadImageNoMemory(ImageView imageView, Uri url) {
        Glide.with(imageView.getContext())
                .load(url)
                .apply(new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE))
                .transition(DrawableTransitionOptions.withCrossFade(200))
                .into(imageView);
    }

    public static void loadImage(ImageView imageView, int drawRes) {
        Glide.with(imageView.getContext())
                .load(drawRes)
                .transition(DrawableTransitionOptions.withCrossFade(200))
                .into(imageView);
    }

    public static void loadImage(ImageView imageView, Bitmap bitmap) {
        Glide.with(imageView.getContext())
                .load(bitmap)
                .transition(DrawableTransitionOptions.withCrossFade(200))
                .into(imageView);
    }

    public static void loadImage(ImageView imageView, String url, int placeholder) {
        // dontAnimate removes the fade, so the placeholder is replaced by the image immediately.
        RequestOptions options = new RequestOptions()
                .placeholder(placeholder)
                .dontAnimate();
        Glide.with(imageView.getContext()).load(url).apply(options).into(imageView);
    }

    public static void loadImageWithErrorRes(ImageView imageView, String url, int placeholder, int errorRes) {
        RequestOptions options = new RequestOptions()
                .placeholder(placeholder)
                .error(errorRes)
                .dontAnimate();
        Glide.with(imageView.getContext()).load(url).apply(options).into(imageView);
    }

    /**
     * The fade here lasts 100 milliseconds, half that of the other loaders.
     */
    public static void loadImage(ImageView imageView, String url, int width, int height) {
        Glide.with(imageView.getContext())
                .load(url)
                .apply(mOptions.override(width, height))
                .transition(DrawableTransitionOptions.withCrossFade(100))
                .into(imageView);
    }

    /**
     * RGB_565 uses 2 bytes per pixel instead of 4, where the decoder can use it. A 300 by 300
     * thumbnail then needs about 180,000 bytes rather than 360,000.
     */
    public static void loadImageForPhotoWall(ImageView imageView, Uri url, int width, int height, int placeholder) {
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(placeholder)
                .override(width, height)
                .format(DecodeFormat.PREFER_RGB_565)
                .error(R.mipmap.icon_image_error);
        Glide.with(imageView.getContext())
                .load(url)
                .apply(options)
                .transition(DrawableTransitionOptions.withCrossFade(200))
                .into(imageView);
    }

    public static void loadImageForPhotoWall(ImageView imageView, String url, int width, int height, int placeholder) {
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(placeholder)
                .override(width, height)
                .format(DecodeFormat.PREFER_RGB_565)
                .error(R.mipmap.icon_image_error);
        // asBitmap makes Glide produce a Bitmap, so no cross-fade is set here, unlike the Uri
        // version.
        Glide.with(imageView.getContext())
                .asBitmap()
                .load(url)
                .apply(options)
                .into(imageView);
    }

    public static void loadImageWithSignature(ImageView imageView, String url, int width, int height) {
        // ObjectKey(url) adds the URL string to the cache key alongside the model. The placeholder
        // is a grey colour resource.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .signature(new ObjectKey(url))
                .placeholder(R.color.gray_60000000)
                .override(width, height)
                .format(DecodeFormat.PREFER_RGB_565)
                .error(R.mipmap.icon_image_error);
        Glide.with(imageView.getContext())
                .load(url)
                .apply(options)
                .transition(DrawableTransitionOptions.withCrossFade(200))
                .into(imageView);
    }

    public static void loadPreImage(ImageView imageView, String url) {
        Glide.with(imageView.getContext())
                .load(url)
                .apply(mPreOptions)
                .into(imageView);
    }

    public static void loadPreImage(ImageView imageView, int resId) {
        Glide.with(imageView.getContext())
                .load(resId)
                .apply(mPreOptions)
                .into(imageView);
    }

    /**
     * Same cache and format rules as mPreOptions, plus a caller-supplied placeholder drawable.
     */
    public static void loadPreImage(ImageView imageView, String url, Drawable placeholderDrawable) {
        RequestOptions options = new RequestOptions()
                .skipMemoryCache(true)
                .placeholder(placeholderDrawable)
                .format(DecodeFormat.PREFER_ARGB_8888)
                .error(R.mipmap.icon_image_error);
        Glide.with(imageView.getContext())
                .load(url)
                .apply(options)
                .into(imageView);
    }

    public static void loadPreImage(ImageView imageView, int resId, Drawable placeholderDrawable) {
        RequestOptions options = new RequestOptions()
                .skipMemoryCache(true)
                .placeholder(placeholderDrawable)
                .format(DecodeFormat.PREFER_ARGB_8888)
                .error(R.mipmap.icon_image_error);
        Glide.with(imageView.getContext())
                .load(resId)
                .apply(options)
                .into(imageView);
    }

    public static void loadPreImage(ImageView imageView, Uri url) {
        Glide.with(imageView.getContext())
                .load(url)
                .apply(mPreOptions)
                .into(imageView);
    }

    public static void loadPreVideoCover(ImageView imageView, String url) {
        // Uses the view's current drawable as the placeholder, so the previous image stays visible
        // until the new cover replaces it. If the view holds no drawable, the placeholder is null.
        RequestOptions options = new RequestOptions()
                .placeholder(imageView.getDrawable())
                .format(DecodeFormat.PREFER_ARGB_8888)
                .error(R.mipmap.icon_image_error);
        Glide.with(imageView.getContext())
                .load(url)
                .apply(options)
                .into(imageView);
    }

    /**
     * Blocks the calling thread until the source is decoded at full size. Glide rejects get() on
     * the main thread, and load failures surface as ExecutionException.
     */
    public static Bitmap getBitmap(Context context, String path)
            throws ExecutionException, InterruptedException {
        return Glide.with(context)
                .asBitmap()
                .load(path)
                .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .get();
    }

    public static Bitmap getBitmap(Context context, String path, int width, int height)
            throws ExecutionException, InterruptedException {
        // Decodes with the given width and height override and writes nothing to the disk cache.
        RequestOptions options = new RequestOptions()
                .override(width, height)
                .diskCacheStrategy(DiskCacheStrategy.NONE);
        return Glide.with(context)
                .asBitmap()
                .apply(options)
                .load(path)
                .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .get();
    }

    public static Bitmap getBlurBitmap(Context context, String path, int degree)
            throws ExecutionException, InterruptedException {
        // Applies GlideBlurTransformation with the given degree to the loaded bitmap. Like
        // getBitmap, it blocks until done.
        return Glide.with(context)
                .asBitmap()
                .apply(new RequestOptions()
                        .transform(new GlideBlurTransformation(context, degree)))
                .load(path)
                .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .get();
    }

    /**
     * Glide requires clearMemory to run on the main thread. This is an instance method, unlike the
     * rest, so it needs an ImageUtil object.
     */
    public void clearMemoryCache(Context context) {
        Glide.get(context).clearMemory();
    }
}
