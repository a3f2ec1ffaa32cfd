// Host side (not a device part): Robolectric 4.18.1's ShadowWallpaperManager names this SDK 36
// class in its methods, which the SDK 35 framework jar lacks, so the first WallpaperManager in a
// run fails with NoClassDefFoundError. Its name is all the shadow needs under SDK 35.
package android.app.wallpaper;

public final class WallpaperDescription {
}
