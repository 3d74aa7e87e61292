/*
 * Receives a login dialog's outcome: a token object, an error message, or a cancel.
 */
package vn.ixvalia.core.socialauth.twitter;

public interface SocialDialogListener {
    public void onComplete(Object o);

    public void onError(String error);

    public void onCancel();
}
