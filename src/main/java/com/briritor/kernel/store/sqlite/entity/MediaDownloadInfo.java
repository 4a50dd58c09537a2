package com.briritor.kernel.store.sqlite.entity;

/**
 * A row of the MediaDownloadInfo table; only its key is known (see MediaDownloadInfoDao).
 */
public class MediaDownloadInfo {
    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
