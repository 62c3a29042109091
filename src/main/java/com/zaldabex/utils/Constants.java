/*
 * Declares an interface with no members, so implementing it adds nothing.
 */
package com.zaldabex.utils;

public interface Constants {
}
