package com.briritor.kernel.store.sqlite.entity;

/**
 * A row of the DataStaticInfo table; only its key is known (see DataStaticInfoDao).
 */
public class DataStaticInfo {
    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
