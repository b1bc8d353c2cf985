/*
 * Generic interface with no members, so implementing it adds no behavior.
 */
package com.google.android.gms.common.util;

public interface zzt<T> {
}
