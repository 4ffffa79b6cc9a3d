package com.brivazo.hdp.bundle.entity;

/** One unpacked package: its folder name and whether its config.json was readable. */
public class BundleUnzipResult {
    public String folderName;
    public boolean isCorrect;
}
