package com.briritor.x8sdk.entity;

/**
 * One error: its group and its code, the code either a bit index (bitFlag) or a plain value.
 */
public class X8ErrorCodeInfo {

    private final int group;
    private final int code;
    private final boolean bitFlag;

    public X8ErrorCodeInfo(int group, int code) {
        this(group, code, true);
    }

    public X8ErrorCodeInfo(int group, int code, boolean bitFlag) {
        this.group = group;
        this.code = code;
        this.bitFlag = bitFlag;
    }

    public int getGroup() {
        return group;
    }

    public int getCode() {
        return code;
    }

    public boolean isBitFlag() {
        return bitFlag;
    }

    @Override
    public String toString() {
        return "X8ErrorCodeInfo{group=" + group + ", code=" + code + ", bitFlag=" + bitFlag + '}';
    }
}
