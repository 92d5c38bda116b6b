/*
 * Plain holder of two public mutable strings, message and metadata.
 */
package com.caltelin.tabgame.model;

public class OperatorCallItem {

    public String message;
    public String metadata;

}
