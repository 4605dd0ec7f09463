package image.loader;

/**
 * NullCache.
 */
public class NullImageCache implements ImageLoaderConfig.ImageCache {

}
