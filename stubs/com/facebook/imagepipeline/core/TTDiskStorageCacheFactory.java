// Stands in for the image library fork's TTDiskStorageCacheFactory: Fresco's DiskStorageCacheFactory.
package com.facebook.imagepipeline.core;

public class TTDiskStorageCacheFactory extends DiskStorageCacheFactory {
    public TTDiskStorageCacheFactory(DiskStorageFactory diskStorageFactory) {
        super(diskStorageFactory);
    }
}
