/*
 * Contract for codec profile enums: getProfile returns the profile's integer code.
 */
package com.lv.media.codec;

import java.io.Serializable;

public interface CodecProfile extends Serializable {

    int getProfile();

}
