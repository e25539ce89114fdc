/*
 * Lists AAC object types, each carrying the integer code that getProfile returns through
 * CodecProfile.
 */
package com.lv.media.codec;

public enum AACCodecProfile implements CodecProfile {

    AACObjectNull(0),
    AACObjectMain(1),
    AACObjectLC(2),
    AACObjectSSR(3),
    AACObjectLTP(4),
    AACObjectHE(5),
    AACObjectScalable(6),
    AACObjectERLC(17),
    AACObjectLD(23),
    AACObjectHE_PS(29),
    AACObjectELD(39),
    AACObjectKhronosExtensions(0X6F000000), // Prefix for Khronos Api Extensions
    AACObjectVendorStartUnused(0x7f000000),
    ;

    AACCodecProfile(int profile) {
        this.profile = profile;
    }

    int profile = 0;

    @Override
    public int getProfile() {
        return profile;
    }

}
