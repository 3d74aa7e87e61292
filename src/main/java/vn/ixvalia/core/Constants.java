package vn.ixvalia.core;

/**
 * The SDK's constants; no member is used yet.
 */
public interface Constants {
}
