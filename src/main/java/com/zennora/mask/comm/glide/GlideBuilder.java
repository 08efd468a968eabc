/*
 * Builds and runs Glide image loads from a URL string, a content Uri or a drawable resource id.
 * The static with() hands out a RequestManager cached per context string, weakly held, and purges
 * cleared entries on each call. Chained setters record the source, size, shape and placeholder in
 * fields and in a lazily created RequestOptions; a loader method then takes a typed
 * RequestBuilder, applies the options, cross-fade and thumbnail, and picks the source. URLs that
 * ImageUrlSwitch reports as local are rewritten to a proxy URL for a target width and wrapped in
 * WemeetGlideUrl, whose cache key trims "|" segments and signing parameters.
 */
package com.zennora.mask.comm.glide;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.signature.EmptySignature;
import com.bumptech.glide.signature.MediaStoreSignature;
import com.zennora.mask.comm.R;
import com.zennora.mask.comm.glide.transformation.CropCircleTransformation;
import com.zennora.mask.comm.glide.transformation.RoundedCornersTransformation;
import com.zennora.mask.comm.util.AppLog;
import com.zennora.mask.comm.util.ScreenUtils;
import com.zennora.mask.comm.util.UriUtil;

import java.io.File;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class GlideBuilder {
    /**
     * Matches a whole tag string of digits with an optional decimal part followed by "dip", such
     * as "48dip" or "12.5dip"; getWidthByTag converts these to pixels.
     */
    private static final String DIP_MATCH = "[0-9]\\d*\\.?\\d*?dip$";

    public static final String LOG_TAG = "glide_log";

    static {
        // Glide stores its request under this id instead of the plain view tag, which keeps setTag
        // free for the width tags that getWidthByTag reads.
        ViewTarget.setTagId(R.id.glide_view_target_tag_id);
    }

    /**
     * Keyed by context.toString() and holding weak references, so a manager can be collected once
     * nothing else holds it; with() reads and refills this map.
     */
    private static Map<String,WeakReference<RequestManager>> referent = Collections.synchronizedMap(new HashMap<String, WeakReference<RequestManager>>());
    /**
     * Receives the map's references after their managers are collected; with() drains it before
     * each lookup.
     */
    private static ReferenceQueue<RequestManager> queue = new ReferenceQueue<RequestManager>();

    private RequestManager requestManager;
    /**
     * Raw and created once: whichever of the three typed getters runs first fixes its type, and
     * later getter calls return that same instance.
     */
    private RequestBuilder requestBuilder;
    private String url = null;
    private Uri uri = null;
    /**
     * Any value of zero or below means no resource, because the load paths test resId > 0.
     */
    private int resId = -1;
    /**
     * -1 means unset; width lookups then fall back to the view tag or the screen width, and
     * override() touches the options only when both sizes are set.
     */
    private int overrideWidth = -1;
    private int overrideHeight = -1;
    private boolean isSquare = false;
    private boolean hasAnimate = true;
    private Context context;
    private RequestBuilder<Drawable> thumbnailBuilder = null;
    private RequestOptions requestOptions = null;

    private GlideBuilder(Context context, RequestManager requestManager) {
        this.context = context;
        this.requestManager = requestManager;
    }
    private GlideBuilder(Context context) {
        this.context = context;
        this.requestManager = Glide.with(context);
    }

    /**
     * Mutates and returns the same builder, so the options, cross-fade and thumbnail set before a
     * loader call all reach the request.
     */
    private RequestBuilder applyAccessory(RequestBuilder requestBuilder) {
        requestBuilder.apply(getRequestOptions());
        if (hasAnimate) {
            requestBuilder.transition(DrawableTransitionOptions.withCrossFade());
        }
        if (thumbnailBuilder != null) {
            requestBuilder.thumbnail(thumbnailBuilder);
        }

        return requestBuilder;
    }

    private RequestBuilder<Bitmap> getBitmapRequestBuilder() {
        if (requestBuilder == null) {
            requestBuilder = requestManager.asBitmap();
        }
        return requestBuilder;
    }

    private RequestBuilder<Drawable> getDrawableRequestBuilder() {
        if (requestBuilder == null) {
            requestBuilder = requestManager.asDrawable();
        }
        return requestBuilder;
    }

    private RequestBuilder<File> getFileRequestBuilder() {
        if (requestBuilder == null) {
            requestBuilder = requestManager.asFile();
        }
        return requestBuilder;
    }

    private static GlideUrl getGlideUrl(String url) {
        return new WemeetGlideUrl(url);
    }

    /**
     * Created on first use and shared by every option setter, so shape, placeholder, format and
     * size settings accumulate on one object; on API 26 and up hardware bitmaps are turned off so
     * decoded bitmaps stay in ordinary memory.
     */
    private RequestOptions getRequestOptions() {
        if (requestOptions == null) {
            requestOptions = new RequestOptions();
            if (Build.VERSION.SDK_INT >= 26) {
                requestOptions.disallowHardwareConfig();
            }
        }
        return requestOptions;
    }

    /**
     * Width priority is overrideWidth, then an Integer tag taken as pixels, then a "NNdip" string
     * tag; a null or other tag throws. For "48dip" the last three characters are dropped, 48 goes
     * through dip2px, and the float is truncated to an int.
     */
    private int getWidthByTag(View targetView) {
        if (overrideWidth != -1) {
            return overrideWidth;
        }
        Object viewTag = targetView.getTag();
        if (viewTag == null) {
            throw new IllegalArgumentException("view tag is null");
        }
        if ((viewTag instanceof Integer)) {
            return ((Integer)viewTag).intValue();
        }
        if ((viewTag instanceof String)) {
            String str = (String)viewTag;
            if (!str.matches(DIP_MATCH)) {
                throw new IllegalArgumentException(str + " is not match " + DIP_MATCH);
            }
            float f = 0;
            try {
                // strip the trailing "dip" suffix
                f = ScreenUtils.dip2px(targetView.getContext(),
                    Float.parseFloat(str.substring(0, str.length() - 3)));
                return (int) f;
            } catch (NumberFormatException localNumberFormatException) {
                throw new IllegalArgumentException(str + " is illegality tag", localNumberFormatException);
            }
        }
        throw new IllegalArgumentException(targetView.getId() + " is illegality view tag");
    }

    /**
     * Used by the bitmap and file loaders, which pass an explicit width rather than a view.
     */
    private RequestBuilder load(RequestBuilder requestBuilder, int width) {
        applyAccessory(requestBuilder);
        // Bitmap and file resources take no drawable cross-fade.
        requestBuilder.transition(GenericTransitionOptions.withNoTransition());
        if (url != null) {
            // A local URL becomes a proxy URL for the given width and square flag and is wrapped
            // so its cache key follows the proxy string; any other URL is loaded as a plain
            // string.
            if (ImageUrlSwitch.checkLocalUrl(url)) {
                return requestBuilder.load(getGlideUrl(ImageUrlSwitch.getProxyUrl(url, width, isSquare)));
            }
            return requestBuilder.load(url);
        }

        if (uri != null) {
            return requestBuilder.load(uri);
        }
        if (resId > 0) {
            return requestBuilder.load(resId);
        }
        return requestBuilder.load(url);
    }

    /**
     * The view's tag is read only when the URL is local, so views showing other URLs, a Uri or a
     * resource need no width tag.
     */
    private RequestBuilder load(RequestBuilder requestBuilder, View targetView) {
        applyAccessory(requestBuilder);
        if (url != null) {
            if (ImageUrlSwitch.checkLocalUrl(url)) {
                return requestBuilder.load(getGlideUrl(ImageUrlSwitch.getProxyUrl(url,
                        getWidthByTag(targetView), isSquare)));
            }
            return requestBuilder.load(url);
        }

        if (uri != null) {
            return requestBuilder.load(uri);
        }
        if (resId > 0) {
            return requestBuilder.load(resId);
        }

        return requestBuilder.load(url);
    }

    /**
     * Drains the reference queue first, then reuses a live manager for this context string, or
     * creates and registers a new one.
     */
    public static GlideBuilder with(Context context) {
        String str = context.toString();
        RequestManager manager = null;
        Reference<? extends RequestManager> cleared;
        while ((cleared = queue.poll()) != null) {
            // WeakReference equality is identity, so this removes the map entry that held exactly
            // the cleared reference.
            referent.values().remove(cleared);
        }
        if(referent.containsKey(str)){
            // get() returns null once the manager has been collected, and that case falls through
            // to creating a new one below.
            manager = referent.get(str).get();
        }
        if(manager == null){
            manager = Glide.with(context);
            referent.put(str, new WeakReference<RequestManager>(manager, queue));
        }
        return new GlideBuilder(context,manager);
    }

    /**
     * The border color resource is resolved to a color int here, so it needs a non-null context.
     */
    public GlideBuilder cropBorderCircle(int borderWidthDp, int borderColorRes) {
        this.getRequestOptions().transforms(new CropCircleTransformation(this.context,
                borderWidthDp, this.context.getResources().getColor(borderColorRes))).signature(EmptySignature.obtain());
        return this;
    }

    public GlideBuilder cropCircle() {
        this.getRequestOptions().circleCrop().signature(EmptySignature.obtain());
        return this;
    }

    public GlideBuilder decodeFormat(DecodeFormat format) {
        getRequestOptions().format(format);
        return this;
    }

    /**
     * With no context this does nothing and returns the builder unchanged.
     */
    public GlideBuilder defaultPlaceDrawable() {
        if (this.context == null) {
            return this;
        }
        return placeDrawable(new ColorDrawable(this.context.getResources().getColor(R.color.placeColor0)));
    }

    public GlideBuilder hasAnimate(boolean hasAnimate) {
        this.hasAnimate = hasAnimate;
        return this;
    }

    /**
     * Unlike the loader methods, the source order here is uri, then resId, then url, and a URL is
     * passed through with no proxy rewrite; the caller finishes the returned builder.
     */
    public RequestBuilder<Drawable> load() {
        applyAccessory(getDrawableRequestBuilder());
        if (uri != null) {
            return requestBuilder.load(uri);
        }
        if (resId > 0) {
            return requestBuilder.load(resId);
        }
        return requestBuilder.load(url);
    }

    /**
     * A null context or target makes this a silent no-op.
     */
    public void loader(ImageView target) {
        if(context != null && target != null){
            load(getDrawableRequestBuilder(), target).into(target);
        }
    }

    /**
     * With no override width, the proxy URL is sized to the full screen width.
     */
    public void loaderAsBitmap(Target<Bitmap> target) {
        if(context != null && target != null){
            int width;
            if (overrideWidth == -1) {
                width = ScreenUtils.getScreenWidth();
            }else{
                width = overrideWidth;
            }

            load(getBitmapRequestBuilder(), width).into(target);
        }
    }

    /**
     * Loads a drawable and takes the proxy width from the target's ImageView tag.
     */
    public void loaderAsBitmapWithImageView(DrawableImageViewResourceSetCBTarget target) {
        if(context != null && target != null){
            load(getDrawableRequestBuilder(), target.getView())
                    .into(target);
        }
    }

    public void loaderAsFile(Target<File> target) {
        if (context != null && target != null) {
            int width;
            if (overrideWidth == -1) {
                width = ScreenUtils.getScreenWidth();
            } else {
                width = overrideWidth;
            }

            load(getFileRequestBuilder(), width).into(target);
        }
    }

    /**
     * Height is capped at twice the screen height: on a 1920-pixel screen, a request for 5000
     * becomes 3840. The fields are stored even when one size is -1, but then the options are left
     * unchanged.
     */
    public GlideBuilder override(int width, int height) {
        height = Math.min(height, ScreenUtils.getScreenHeight() * 2);
        this.overrideWidth = width;
        this.overrideHeight = height;
        if ((overrideWidth != -1) && (overrideHeight != -1)) {
            getRequestOptions().override(overrideWidth, overrideHeight);
        }
        return this;
    }

    /**
     * One drawable serves as both placeholder and error image; null is ignored.
     */
    public GlideBuilder placeDrawable(Drawable drawable) {
        if (drawable != null) {
            getRequestOptions().placeholder(drawable).error(drawable);
        }
        return this;
    }

    public GlideBuilder res(@DrawableRes int resId) {
        this.resId = resId;
        return this;
    }

    /**
     * Uses a 10dp radius and a 2dp border, which at density 3 gives 30 and 6 pixels.
     */
    public GlideBuilder roundedCorner() {
        float density = Resources.getSystem().getDisplayMetrics().density;
        this.getRequestOptions().transforms(new RoundedCornersTransformation(Math.round(1 * 10 * density),
                Math.round(density * 2))).signature(EmptySignature.obtain());
        return this;
    }

    /**
     * Radius and border are given in dp and rounded to pixels with the system density.
     */
    public GlideBuilder roundedCorner(int radius, int border) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        this.getRequestOptions().transforms(new RoundedCornersTransformation(Math.round(radius * density),
                Math.round(border * density))).signature(EmptySignature.obtain());
        return this;
    }

    public GlideBuilder roundedCorner(int leftTop, int rightTop, int rightBottom, int leftBottom, int border) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        this.getRequestOptions().transforms(new RoundedCornersTransformation(
                    Math.round(leftTop * density),
                    Math.round(rightTop * density),
                    Math.round(rightBottom * density),
                    Math.round(leftBottom * density),
                    Math.round(border * density))).signature(EmptySignature.obtain());
        return this;
    }

    /**
     * Passed to the proxy URL builder together with the width.
     */
    public GlideBuilder setSquare(boolean square) {
        this.isSquare = square;
        return this;
    }

    public GlideBuilder signatureMediaStore() {
        // The current time goes into the signature, so each call yields a new cache key, and
        // results cached by earlier loads do not match it.
        this.getRequestOptions().signature(new MediaStoreSignature("", System.currentTimeMillis(), 0));
        return this;
    }

    /**
     * Attached to the main request in applyAccessory when a loader runs.
     */
    public GlideBuilder thumbnail(RequestBuilder<Drawable> drawableBuilder) {
        this.thumbnailBuilder = drawableBuilder;
        return this;
    }

    public GlideBuilder uri(Uri uri) {
        this.uri = uri;
        return this;
    }

    public GlideBuilder url(String url) {
        this.url = url;
        return this;
    }

    /**
     * The callback runs after the superclass has set the drawable, and only when a request is
     * attached and complete.
     */
    public static class DrawableImageViewResourceSetCBTarget extends DrawableImageViewTarget {
        public interface ResourceSetCallBack {

            void onResourceSet();
        }

        private ResourceSetCallBack callBack;

        public DrawableImageViewResourceSetCBTarget(ImageView imageView) {
            super(imageView);
        }

        public DrawableImageViewResourceSetCBTarget(ImageView imageView, ResourceSetCallBack callBack) {
            super(imageView);
            this.callBack = callBack;
        }

        /**
         * Glide also calls this for placeholders and clears, so the request-complete check keeps
         * the callback from firing before the final image.
         */
        @Override
        public void setDrawable(Drawable drawable) {
            super.setDrawable(drawable);
            if (callBack != null) {
                if ((getRequest() != null) && (getRequest().isComplete())) {
                    callBack.onResourceSet();
                }
            }
        }

        /**
         * Fires the callback after the loaded drawable has been set, under the same
         * complete-request check.
         */
        @Override
        public void setResource(Drawable resource) {
            super.setResource(resource);
            if (callBack != null) {
                if ((getRequest() != null) && (getRequest().isComplete())) {
                    callBack.onResourceSet();
                }
            }
        }
    }

    /**
     * Fetches from the original URL that ImageUrlSwitch recovers, while the cache key is built
     * from the proxy string passed in.
     */
    public static class WemeetGlideUrl extends GlideUrl {

        private String proxyUrl = null;
        private String cacheKey = null;
        public WemeetGlideUrl(String url) {
            super(ImageUrlSwitch.getOriginalUrl(url));
            this.proxyUrl = url;
        }

        /**
         * With a URL object, its string form is kept as the proxy string for cache-key building.
         */
        public WemeetGlideUrl(URL url) {
            super(url);
            this.proxyUrl = url.toString();
        }

        /**
         * Drops up to level trailing "|" segments. "a|b|c" at level 2 gives "a"; "a|b" loses one
         * segment, then finds no more "|" and also gives "a".
         */
        private String getCacheKey(String url, int level) {
            while (true) {
                if (level <= 0) {
                    return url;
                }
                int index = url.lastIndexOf("|");
                if (index == -1) {
                    break;
                }
                url = url.substring(0, index);
                level--;
            }
            return url;
        }

        /**
         * Computed once and memoized. Strings that match the proxy pattern lose two trailing
         * segments; then the sign and t parameters are removed, so signed variants of one image
         * share a single key.
         */
        @Override
        public String getCacheKey() {
            if (cacheKey != null) {
                return cacheKey;
            }
            if (ImageUrlSwitch.checkProxyMatch(proxyUrl)) {
                cacheKey = getCacheKey(proxyUrl, 2);
            } else {
                cacheKey = proxyUrl;
            }
            cacheKey = UriUtil.removeParams(cacheKey, new String[]{"sign", "t"});
            AppLog.i(LOG_TAG, "cacheKey : " + cacheKey);
            return cacheKey;
        }
    }
}
