package com.facebook;

/** Stand-in for the Facebook SDK's Graph reply (no member is read). */
public class Response {
}
