// Stands in for the image library fork's TTGenericDraweeHierarchy: Fresco's GenericDraweeHierarchy.
package com.facebook.drawee.generic;

public class TTGenericDraweeHierarchy extends GenericDraweeHierarchy {
    TTGenericDraweeHierarchy(GenericDraweeHierarchyBuilder builder) {
        super(builder);
    }
}
