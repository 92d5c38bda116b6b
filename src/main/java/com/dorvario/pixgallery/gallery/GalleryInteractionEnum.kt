/*
 * Declares twelve fixed interaction kinds, in declaration order, as plain constants with no fields
 * or behaviour.
 */
package com.dorvario.pixgallery.gallery

enum class GalleryInteractionEnum {
    UPDATE_GALLERY,
    GALLERY_SELECT_MULTIPLE,
    ITEM_CLICK,
    LONG_CLICK,
    CHECKBOX_CLICK,
    IMAGE_SORT_TIME,
    IMAGE_SORT_COMMENTS,
    IMAGE_SORT_LIKES,
    IMAGES_DOWNLOAD,
    IMAGES_REPORT,
    IMAGES_UNREPORT,
    IMAGES_DELETE,

}
