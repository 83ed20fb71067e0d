package com.zendatro.requestParam;

public enum FileEnum {
    /**
     * Ordinals follow declaration order (0 and 1), so reordering changes ordinal().
     */
    SHAREDFILE,
    PRIVATEFILE
}
