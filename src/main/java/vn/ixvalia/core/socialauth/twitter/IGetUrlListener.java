/*
 * Receives GetUrlTask's outcome on the main thread: either a URL or a failure.
 */
package vn.ixvalia.core.socialauth.twitter;

public interface IGetUrlListener {
    public void onSuccess(String result);

    public void onFail();
}
