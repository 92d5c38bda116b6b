/*
 * Declares an empty public class in the queue package.
 */
package com.dorvario.client.queue;

public class OfflineRequestObject_$$ExternalSynthetic0  {
}
