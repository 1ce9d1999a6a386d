/*
 * Holds the settings for one image load as a chainable builder typed by its own subclass T:
 * caching, priority, placeholders, size override, signature, transformations and typed options.
 * Each setter follows one pattern. When isAutoClone is set, it repeats the call on a fresh clone
 * and returns that, leaving this instance unchanged. Otherwise it writes the field, records a bit
 * in flags and calls checkLock. apply uses those bits so that only settings explicitly set on the
 * other instance overwrite local ones.
 */
package image.options;

import a2.ClassMap;
import a2.HashUtil;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;

import d1.OptionKey;
import d1.OptionsMap;
import d1.ResourceType;
import d1.Transformation;

import e3.Preconditions;

import g1.DiskCacheStrategy;

import n1.BitmapDrawableTransformation;
import n1.DecodeFormat;
import n1.DownsampleStrategy;

import r1.GifDrawable;
import r1.GifDrawableTransformation;

import z1.Constants;

public abstract class RequestOptions<T extends RequestOptions<T>> implements Cloneable {

    public float sizeMultiplier = 1.0F;
    public DiskCacheStrategy diskCacheStrategy = DiskCacheStrategy.DEFAULT;
    public Priority priority = Priority.NORMAL;
    public Drawable placeholder;
    public int placeholderId;
    public Drawable fallback;
    public int fallbackId;
    public Drawable errorPlaceholder;
    public int errorId;
    public boolean useMemoryCache = true;
    public int overrideWidth = -1;
    public int overrideHeight = -1;
    public OptionKey signature = Constants.defaultSignature;
    public boolean transitionEnabled;
    public OptionsMap options = new OptionsMap();
    public ClassMap transformations = new ClassMap();
    public Class<?> resourceClass = Object.class;
    /**
     * Bits for explicitly set settings, as apply reads them: 2 size multiplier, 4 disk cache, 8
     * priority, 16/32 placeholder drawable/id, 64/128 fallback drawable/id, 256 memory cache, 512
     * override size, 1024 signature, 2048 transformations, 4096 resource class, 8192/16384 error
     * drawable/id, 32768 theme, 65536 transformations enabled, 131072 transformation required,
     * 262144 skip memory cache, 524288 unlimited pool, 1048576 transition.
     */
    public int flags;
    public Resources.Theme theme;
    public boolean isAutoClone;
    /**
     * While true, any setter running in place on this instance throws from checkLock; clones start
     * unlocked.
     */
    public boolean locked;
    public boolean useUnlimitedPool;
    public boolean transformationsEnabled = true;
    public boolean transformationRequired;
    public boolean resourceClassDefault = true;
    public boolean skipMemoryCache;

    public final T setResourceClass(Class<?> resourceClass) {
        if (isAutoClone) {
            return clone().setResourceClass(resourceClass);
        }
        this.resourceClass = resourceClass;
        this.flags |= 4096;
        checkLock();
        return (T) this;
    }

    public final void checkLock() {
        if (locked) {
            throw new IllegalStateException("You cannot modify locked T, consider clone()");
        }
    }

    public final T transform(Transformation<Bitmap> transformation, boolean async) {
        if (isAutoClone) {
            return clone().transform(transformation, async);
        }
        // The one bitmap transformation is registered under four resource classes: Bitmap
        // directly, Drawable and BitmapDrawable through a wrapper, and GifDrawable through its own
        // wrapper. The change then applies whichever of these types gets decoded.
        BitmapDrawableTransformation wrapper = new BitmapDrawableTransformation(transformation, async);
        putTransformation(Bitmap.class, transformation, async);
        putTransformation(Drawable.class, wrapper, async);
        putTransformation(BitmapDrawable.class, wrapper, async);
        putTransformation(GifDrawable.class, new GifDrawableTransformation(transformation), async);
        checkLock();
        return (T) this;
    }

    public final <Y> T putTransformation(Class<Y> key, Transformation<Y> transformation, boolean async) {
        if (isAutoClone) {
            return (T) ((RequestOptions) clone()).putTransformation(key, transformation, async);
        }
        // Storing sets bit 2048, enables transformations (bit 65536) and clears
        // resourceClassDefault; a true async argument also sets bit 131072 and
        // transformationRequired.
        Preconditions.checkNotNull(transformation);
        transformations.put(key, transformation);
        flags |= 0x800;
        transformationsEnabled = true;
        flags |= 0x10000;
        resourceClassDefault = false;
        if (async) {
            flags |= 0x20000;
            transformationRequired = true;
        }
        checkLock();
        return (T) this;
    }

    public final T setSignature(OptionKey signature) {
        if (isAutoClone) {
            return (T) ((RequestOptions) clone()).setSignature(signature);
        }
        this.signature = signature;
        flags |= 0x400;
        checkLock();
        return (T) this;
    }

    public final T setDiskCacheStrategy(DiskCacheStrategy strategy) {
        if (isAutoClone) {
            return (T) ((RequestOptions) clone()).setDiskCacheStrategy(strategy);
        }
        Preconditions.checkNotNull(strategy);
        this.diskCacheStrategy = strategy;
        this.flags |= 4;
        checkLock();
        return (T) this;
    }

    public final <Y> T setOption(ResourceType<Y> option, Y value) {
        if (isAutoClone) {
            return (T) ((RequestOptions) clone()).setOption(option, value);
        }
        Preconditions.checkNotNull(option);
        Preconditions.checkNotNull(value);
        // A second call with the same key replaces the earlier value; no flag bit is needed
        // because apply merges the options map unconditionally.
        options.map.put(option, value);
        checkLock();
        return (T) this;
    }

    @Override
    public T clone() {
        try {
            // super.clone copies fields shallowly, so both maps are rebuilt here; otherwise edits
            // on the clone would reach this instance. Map entries stay shared, and the clone is
            // left unlocked and not auto-cloning, so it can be changed in place.
            RequestOptions cloned = (RequestOptions) super.clone();
            cloned.options = new OptionsMap();
            cloned.options.map.putAll(this.options.map);
            cloned.transformations = new ClassMap();
            cloned.transformations.putAll(this.transformations);
            cloned.locked = false;
            cloned.isAutoClone = false;
            return (T) cloned;
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    public final RequestOptions dontTransition() {
        if (isAutoClone) {
            return (RequestOptions) clone().dontTransition();
        }
        transitionEnabled = false;
        flags |= 0x100000;
        checkLock();
        return this;
    }

    /**
     * True when value contains any bit of flag, e.g. isSet(0x204, 4) is true and isSet(0x200, 4)
     * is false.
     */
    public static boolean isSet(int value, int flag) {
        return (value & flag) != 0;
    }

    public final RequestOptions downsample(DownsampleStrategy strategy, DecodeFormat format) {
        if (isAutoClone) {
            return clone().downsample(strategy, format);
        }
        // The strategy is stored as a typed option, then the format argument is registered through
        // transform as a non-async bitmap transformation, which also sets the transformation bits.
        ResourceType option = DownsampleStrategy.option;
        Preconditions.checkNotNull(strategy);
        setOption(option, strategy);
        return transform(format, false);
    }

    public final T override(int width, int height) {
        if (isAutoClone) {
            return clone().override(width, height);
        }
        this.overrideWidth = width;
        this.overrideHeight = height;
        // Both dimensions share bit 512, so apply copies them as a pair.
        this.flags |= 512;
        checkLock();
        return (T) this;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof RequestOptions) {
            RequestOptions request = (RequestOptions) obj;
            // Compares every setting except flags, transitionEnabled, resourceClassDefault,
            // isAutoClone and locked, so instances differing only in those are equal; hashCode
            // uses the same fields.
            if (Float.compare(request.sizeMultiplier, this.sizeMultiplier) == 0 && this.placeholderId == request.placeholderId && HashUtil.areEqual(this.placeholder, request.placeholder) && this.fallbackId == request.fallbackId && HashUtil.areEqual(this.fallback, request.fallback) && this.errorId == request.errorId && HashUtil.areEqual(this.errorPlaceholder, request.errorPlaceholder) && this.useMemoryCache == request.useMemoryCache && this.overrideHeight == request.overrideHeight && this.overrideWidth == request.overrideWidth && this.transformationRequired == request.transformationRequired && this.transformationsEnabled == request.transformationsEnabled && this.skipMemoryCache == request.skipMemoryCache && this.useUnlimitedPool == request.useUnlimitedPool && this.diskCacheStrategy.equals(request.diskCacheStrategy) && this.priority == request.priority && this.options.equals(request.options) && this.transformations.equals(request.transformations) && this.resourceClass.equals(request.resourceClass) && HashUtil.areEqual(this.signature, request.signature) && HashUtil.areEqual(this.theme, request.theme)) {
                return true;
            }
        }
        return false;
    }

    public final RequestOptions disableMemoryCache() {
        if (isAutoClone) {
            return clone().disableMemoryCache();
        }
        useMemoryCache = false;
        flags |= 0x100;
        checkLock();
        return this;
    }

    @Override
    public final int hashCode() {
        float f = sizeMultiplier;
        // Starts from 527 (17 × 31) plus the multiplier's bits, then multiplies by 31 and adds
        // each primitive, folding object fields in through HashUtil.combineHash in the order
        // equals uses.
        return HashUtil.combineHash(HashUtil.combineHash(HashUtil.combineHash(HashUtil.combineHash(HashUtil.combineHash(HashUtil.combineHash(HashUtil.combineHash(((((((
                HashUtil.combineHash(HashUtil.combineHash(HashUtil.combineHash((Float.floatToIntBits(f) + 527) * 31
                + placeholderId, placeholder) * 31 + fallbackId, fallback) * 31 + errorId, errorPlaceholder) * 31
                + (useMemoryCache ? 1 : 0)) * 31 + overrideHeight) * 31 + overrideWidth) * 31 + (transformationRequired ? 1 : 0)) * 31
                + (transformationsEnabled ? 1 : 0)) * 31 + (skipMemoryCache ? 1 : 0)) * 31 + (useUnlimitedPool ? 1 : 0),
                diskCacheStrategy), priority), options), transformations), resourceClass), signature), theme);
    }

    public final RequestOptions lowPriority() {
        Priority priority2 = Priority.LOW;
        if (isAutoClone) {
            return clone().lowPriority();
        }
        priority = priority2;
        flags |= 8;
        checkLock();
        return this;
    }

    public final T apply(RequestOptions<?> request) {
        if (isAutoClone) {
            return (T) clone().apply(request);
        }
        // Settings whose bit is clear in request keep this instance's values.
        if (isSet(request.flags, 2)) {
            sizeMultiplier = request.sizeMultiplier;
        }
        if (isSet(request.flags, 262144)) {
            skipMemoryCache = request.skipMemoryCache;
        }
        if (isSet(request.flags, 1048576)) {
            transitionEnabled = request.transitionEnabled;
        }
        if (isSet(request.flags, 4)) {
            diskCacheStrategy = request.diskCacheStrategy;
        }
        if (isSet(request.flags, 8)) {
            priority = request.priority;
        }
        if (isSet(request.flags, 16)) {
            // Each drawable and id pair excludes each other: taking one clears the other's value
            // and bit. Suppose this has placeholderId (bit 32) and request has a placeholder
            // drawable (bit 16). The drawable is copied, placeholderId becomes 0, and flags & -33
            // removes bit 32.
            placeholder = request.placeholder;
            placeholderId = 0;
            flags &= -33;
        }
        if (isSet(request.flags, 32)) {
            placeholderId = request.placeholderId;
            placeholder = null;
            flags &= -17;
        }
        if (isSet(request.flags, 64)) {
            fallback = request.fallback;
            fallbackId = 0;
            flags &= -129;
        }
        if (isSet(request.flags, 128)) {
            fallbackId = request.fallbackId;
            fallback = null;
            flags &= -65;
        }
        if (isSet(request.flags, 256)) {
            useMemoryCache = request.useMemoryCache;
        }
        if (isSet(request.flags, 512)) {
            overrideWidth = request.overrideWidth;
            overrideHeight = request.overrideHeight;
        }
        if (isSet(request.flags, 1024)) {
            signature = request.signature;
        }
        if (isSet(request.flags, 4096)) {
            resourceClass = request.resourceClass;
        }
        if (isSet(request.flags, 8192)) {
            errorPlaceholder = request.errorPlaceholder;
            errorId = 0;
            flags &= -16385;
        }
        if (isSet(request.flags, 16384)) {
            errorId = request.errorId;
            errorPlaceholder = null;
            flags &= -8193;
        }
        if (isSet(request.flags, 32768)) {
            theme = request.theme;
        }
        if (isSet(request.flags, 65536)) {
            transformationsEnabled = request.transformationsEnabled;
        }
        if (isSet(request.flags, 131072)) {
            transformationRequired = request.transformationRequired;
        }
        if (isSet(request.flags, 2048)) {
            // Request's transformations are merged into this map rather than replacing it, and
            // resourceClassDefault follows request.
            transformations.putAll(request.transformations);
            resourceClassDefault = request.resourceClassDefault;
        }
        if (isSet(request.flags, 524288)) {
            useUnlimitedPool = request.useUnlimitedPool;
        }
        // If transformations end up disabled after the merge, all stored ones are dropped with
        // bits 2048 and 131072, and resourceClassDefault resets to true.
        if (!transformationsEnabled) {
            transformations.clear();
            flags &= -2049;
            transformationRequired = false;
            flags &= -131073;
            resourceClassDefault = true;
        }
        // Request's bits are added last, so this instance records every setting either side had
        // set; its options merge in with request's value winning on a shared key.
        flags |= request.flags;
        OptionsMap optionsMap = options;
        OptionsMap arrayMap = request.options;
        optionsMap.map.putAll(arrayMap.map);
        checkLock();
        return (T) this;
    }
}
