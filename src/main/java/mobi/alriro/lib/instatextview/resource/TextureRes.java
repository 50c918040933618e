package mobi.alriro.lib.instatextview.resource;

import mobi.alriro.lib.resource.WBImageRes;

/**
 * A texture image for text or its background.
 */
public class TextureRes extends WBImageRes {
}
