/*
 * Two constants naming list-loading choices: load only if empty, or reload.
 */
package com.caltelin.tabgame.model.lists;

public enum LoadingBehavior {
    LoadListIfEmpty,
    LoadNewList
}
