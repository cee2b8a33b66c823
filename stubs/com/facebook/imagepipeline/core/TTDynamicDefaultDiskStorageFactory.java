// Stands in for the image library fork's TTDynamicDefaultDiskStorageFactory: Fresco's
// DynamicDefaultDiskStorageFactory.
package com.facebook.imagepipeline.core;

public class TTDynamicDefaultDiskStorageFactory extends DynamicDefaultDiskStorageFactory {
}
