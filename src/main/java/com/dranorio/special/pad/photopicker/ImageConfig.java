package com.dranorio.special.pad.photopicker;

import java.io.Serializable;

/**
 * Picture settings sent to the pickers as "image_config"; no caller sets any option yet.
 */
public class ImageConfig implements Serializable {
    /**
     * Fixed, so a serialized config stays readable after this class changes.
     */
    private static final long serialVersionUID = 1L;
}
