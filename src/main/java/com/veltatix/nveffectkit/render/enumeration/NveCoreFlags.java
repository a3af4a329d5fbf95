package com.veltatix.nveffectkit.render.enumeration;

/**
 * Flags passed to the render core when it is initialized.
 */
public enum NveCoreFlags {
    /**
     * The values are separate bits, so both flags can be ORed into one int.
     */
    NVE_CORE_FLAGS_SUPPORT_4K(1),
    NVE_CORE_FLAGS_SUPPORT_8K(2);

    private final int flags;

    NveCoreFlags(int flags) {
        this.flags = flags;
    }

    public int getFlags() {
        return flags;
    }
}
