/*
 * Loads a native library by name, which may fail with a link or security error.
 */
package app.surface;

public abstract interface NativeLoader
{
  public abstract void loadLibrary(String libraryName) throws UnsatisfiedLinkError, SecurityException;
}
